package jp.elbeza.minime.utility;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.util.CommonServiceLocator;

/**
 * Unit conversions based on the application's display metrics, plus a one-shot text truncation.
 */
public class ViewUtil {

    private static final String tag = ViewUtil.class.getCanonicalName();

    /**
     * Converts the input pixel value to dp with the device's display metrics
     *
     * @return the resulting dp value
     */
    public static int pixcelToDP(int pixel) {
        DisplayMetrics outMetrics = CommonServiceLocator.getInstance().getApplication()
                .getResources().getDisplayMetrics();
        // Divides by the screen density; the cast truncates rather than rounds.
        int result = (int) (pixel / outMetrics.density);

        DebugManager.printLog(tag, String.format(Locale.getDefault(), "%d px -> %d dp", pixel, result));
        return result;
    }

    /**
     * Change 'dp' to 'pixel' base on device's screen density
     *
     * @return 'pixel' index by input 'dp'
     */
    public static int DPtoPixcel(int DP) {
        DisplayMetrics outMetrics = CommonServiceLocator.getInstance().getApplication()
                .getResources().getDisplayMetrics();
        // The cast truncates rather than rounds. 10 dp at density 1.5 gives 15 px, but 3 dp at
        // density 1.33 gives 3.99, which becomes 3.
        int result = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DP, outMetrics);

        DebugManager.printLog(tag, String.format(Locale.getDefault(), "%d dp -> %d px", DP, result));
        return result;
    }

    /**
     * Change 'sp' to 'pixel' base on device's screen density
     *
     * @return 'pixel' index by input 'sp'
     */
    public static int SPtoPixcel(int SP) {
        DisplayMetrics outMetrics = CommonServiceLocator.getInstance().getApplication()
                .getResources().getDisplayMetrics();
        // Scaled by scaledDensity, so the user's font size setting changes the result, with the
        // same truncation.
        int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SP, outMetrics);
        DebugManager.printLog(tag, String.format(Locale.getDefault(), "%d sp -> %d px", SP, result));
        return result;
    }

    /**
     * Runs once on the first pre-draw, when layout and line count are known. Text is kept up to
     * the end of 0-based line checkLine, minus its last three characters, then "..." is added.
     * Example: checkLine 2 with line 2 ending at offset 90 keeps characters 0 to 86 plus "...".
     */
    public static void applyContentViewEllipsize(final TextView content, final int checkLine) {
        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = content.getViewTreeObserver();
                // Removing the listener first keeps the setText below from triggering it again.
                obs.removeOnPreDrawListener(this);

                if (content.getLineCount() > checkLine) {
                    String text;
                    int lineEndIndex = content.getLayout().getLineEnd(checkLine);
                    // Text of three characters or fewer gets "..." appended without any cut.
                    if (content.getText().length() > 3) {
                        text = content.getText().subSequence(0, Math.max(0, lineEndIndex - 3)) + "...";
                    } else {
                        text = content.getText() + "...";
                    }
                    content.setText(text);
                }
                // Returning false cancels this frame so the shortened text is drawn on the next
                // pass.
                return false;
            }
        });
    }

}
