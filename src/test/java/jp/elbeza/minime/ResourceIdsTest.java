package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt's R keeps the value that the R pieces give each name the code uses (numbers in the code rely on them). */
public class ResourceIdsTest {

    @Test
    public void generatedIdsKeepThePiecesValues() throws Exception {
        Pattern type = Pattern.compile("class (\\w+) \\{");
        Pattern entry = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        int checked = 0;
        for (File f : new File("src/main/java/jp/elbeza/minime").listFiles((d, n) -> n.matches("R(\\.\\d)?\\.java"))) {
            String cls = null;
            for (String line : Files.readAllLines(f.toPath())) {
                Matcher t = type.matcher(line);
                if (t.find()) cls = t.group(1);
                Matcher e = entry.matcher(line);
                if (!e.find() || cls == null) continue;
                Class<?> c;
                try {
                    c = Class.forName("jp.elbeza.minime.R$" + cls);
                    c.getField(e.group(1));
                } catch (ReflectiveOperationException unused) {
                    continue; // a name that neither the code nor a numeric run uses
                }
                assertEquals(cls + "." + e.group(1), (int) Long.decode(e.group(2)).longValue(), c.getField(e.group(1)).getInt(null));
                checked++;
            }
        }
        assertTrue("names checked: " + checked, checked > 2000);
    }
}
