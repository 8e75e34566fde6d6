/*
 * Shows a two-button popup whose body text comes from a Bundle made with makeBundle. prepare sets
 * that text only when it is non-empty. The constructor lays out every view once by scaling
 * coordinates from a 640 px wide design to the screen width, using 30-design-px body text.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;

public class ReviewDialog extends AbstractCommonDialog {
    public static final String DATA_KEY_S_CONTENT = "content";
    /**
     * Scale factor from the 640 px design width. A 1080 px screen gives 1.6875, turning 30 px text
     * into 50 px.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    public ReviewDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_review);
        registerButtons(R.id.i_review_btn_confirm);
        registerButtons(R.id.i_review_btn_later);
        setBackbuttonRefButton(R.id.i_review_btn_later);

        fitLayout();
    }

    @Override
    public void prepare(Bundle data) {
        // A null Bundle skips everything, including super.prepare. Empty content leaves the
        // layout's default text in place.
        if (data != null) {
            super.prepare(data);

            if (!TextUtils.isEmpty(data.getString(DATA_KEY_S_CONTENT))) {
                ((TextView)findViewById(R.id.i_txt_content)).setText(data.getString(DATA_KEY_S_CONTENT));
            }
        }
    }

    public static Bundle makeBundle(String content) {
        Bundle args = new Bundle();
        args.putString(DATA_KEY_S_CONTENT, content);

        return args;
    }

    /**
     * Adds an int under the literal key "userdata" on top of the content Bundle.
     */
    public static Bundle makeBundle(String content, int userdata) {
        Bundle args = makeBundle(content);
        args.putInt("userdata", userdata);

        return args;
    }

    /*
     * method for sizing
     */
    private void fitLayout() {
        // The buttons sit at x 40 and x 306, each 226 px wide, so they end at 532 and leave a 40
        // px margin inside the 572 px panel. Text starts at y 217, above the buttons at y 406.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(572 * mFactorSW), (int)(532 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * mFactorSW));
        findViewById(R.id.i_txt_content).setPadding((int)(30 * mFactorSW), (int)(5 * mFactorSW), (int)(15 * mFactorSW), (int)(10 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_content), LayoutUtil.NONE_PARAM, (int)(217 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_review_btn_later), (int)(40 * mFactorSW), (int)(406 * mFactorSW), (int)(226 * mFactorSW), (int)(86 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_review_btn_confirm), (int)(306 * mFactorSW), (int)(406 * mFactorSW), (int)(226 * mFactorSW), (int)(86 * mFactorSW));
    }
}
