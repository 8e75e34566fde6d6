/*
 * Checks the small rules the screens rest on, straight from the utility classes: time-ago units,
 * item folder groups, string trimming and checks, and date text; one test lays out the two custom
 * text views in a Robolectric activity to see them widen for longer text. The shared display
 * metrics are replaced only inside that test and always put back.
 */
package jp.elbeza.minime.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.minime.view.OutlineTextView;

/** The date, time, string and item-folder rules that the screens rest on, and the text views' sizing. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void timeAgoPicksTheLargestWholeUnitAndClampsTheFuture() {
        // A hundred days in milliseconds, so subtracting 31 days still gives a positive time.
        long now = 100L * 24 * 3600 * 1000;
        // A time five seconds in the future is clamped: SECONDS with value 0.
        assertEquals(TimeUtil.TimeAgo.TimeAgoType.SECONDS, TimeUtil.getTimeAgo(now, now + 5000).type);
        assertEquals(0, TimeUtil.getTimeAgo(now, now + 5000).value);
        assertEquals(TimeUtil.TimeAgo.TimeAgoType.MINUTES, TimeUtil.getTimeAgo(now, now - 61_000).type);
        // 5,400,000 ms is 90 minutes, which counts as one whole hour.
        assertEquals(1, TimeUtil.getTimeAgo(now, now - 5_400_000).value);
        assertEquals(TimeUtil.TimeAgo.TimeAgoType.DAYS, TimeUtil.getTimeAgo(now, now - 30L * 86_400_000).type);
        // Thirty days still count in days; thirty-one give FAR.
        assertEquals(TimeUtil.TimeAgo.TimeAgoType.FAR, TimeUtil.getTimeAgo(now, now - 31L * 86_400_000).type);
    }

    @Test
    public void itemFoldersHold250IdsEach() {
        // Each folder holds 250 ids: 1 to 250 fall in 250, 251 in 500; a negative number or text
        // that is no number falls in the first folder, and "501" in 750.
        assertEquals(250, PC_ItemFolderPolicy.folderGroupWithNumber(1));
        assertEquals(250, PC_ItemFolderPolicy.folderGroupWithNumber(250));
        assertEquals(500, PC_ItemFolderPolicy.folderGroupWithNumber(251));
        assertEquals(250, PC_ItemFolderPolicy.folderGroupWithNumber(-3));
        assertEquals(750, PC_ItemFolderPolicy.folderGroupWithString("501"));
        assertEquals(250, PC_ItemFolderPolicy.folderGroupWithString("abc"));
    }

    @Test
    public void stringRules() {
        assertTrue(StringUtil.isEmailValidator("someone@example.com"));
        assertFalse(StringUtil.isEmailValidator("someone@"));
        assertTrue(StringUtil.isEmptyString(""));
        // A blank is not empty: only a string of length zero is.
        assertFalse(StringUtil.isEmptyString(" "));
        assertEquals("ab", StringUtil.trimUni("\u3000 ab \n"));
        String s = "ab";
        // With nothing to trim, trimUni hands back the same instance.
        assertSame(s, StringUtil.trimUni(s));
        // trimOnlySpace empties a string made only of spaces, the ideographic one included, and
        // leaves any other string as it is.
        assertEquals("", StringUtil.trimOnlySpace(" \u3000"));
        assertEquals(" a ", StringUtil.trimOnlySpace(" a "));
    }

    @Test
    public void datesRoundTripAndBadTextGivesNull() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time of day, so the date equals the one parsed from eight digits.
        c.clear();
        c.set(2001, Calendar.FEBRUARY, 3);
        Date d = c.getTime();
        assertEquals("20010203", DateUtil.dateToYYYYMMDD(d));
        assertEquals(d, DateUtil.stringToDate("20010203", "yyyyMMdd"));
        assertEquals(null, DateUtil.stringToDate("not a date", "yyyyMMdd"));
    }

    /** A bigger number or a text set later gets its room at the next layout, as on the planet's level badge. */
    @Test
    public void textViewsTakeTheWidthOfALongerTextOnTheNextLayout() {
        // The global metrics are swapped for a 640-wide screen and restored in finally, since
        // other code reads them.
        PC_Variables.MyDisplayMetrics kept = PC_Variables.displayMetrics;
        PC_Variables.displayMetrics = new PC_Variables.MyDisplayMetrics();
        PC_Variables.displayMetrics.screenWidth = 640;
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout row = new LinearLayout(activity);
            NumberDrawingView level = new NumberDrawingView(activity);
            level.setPrefix("ico_number");
            OutlineTextView title = new OutlineTextView(activity);
            row.addView(level);
            row.addView(title);
            activity.setContentView(row);
            level.setDrawText("1");
            // Layout happens only when the main looper runs, so each change is followed by idle.
            shadowOf(Looper.getMainLooper()).idle();
            int levelWidth = level.getWidth();

            level.setDrawText("100");
            shadowOf(Looper.getMainLooper()).idle();
            // Three digits take three times the width of one.
            assertEquals(3 * levelWidth, level.getWidth());
            title.setText("Lv");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(title.getWidth() > 0);
        } finally {
            PC_Variables.displayMetrics = kept;
        }
    }
}
