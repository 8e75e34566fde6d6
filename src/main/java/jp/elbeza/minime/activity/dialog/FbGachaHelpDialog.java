/*
 * Shows a fixed help popup whose only control is a confirm button, which the back button also
 * triggers. Sizes are fixed numbers scaled by screen width / 640, so a 600-pixel-wide popup at 640
 * px becomes 1012 px at 1080 px.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;

public class FbGachaHelpDialog extends AbstractCommonDialog {

    public static final String DATA_KEY_S_TITLE = "title";
    public static final String DATA_KEY_S_CONTENT = "content";


    /**
     * A field initializer runs before the constructor body, so this factor is set when fitLayout
     * uses it.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;


    public FbGachaHelpDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_fb_gacha_help);
        registerButtons(R.id.i_btn_confirm);
        setBackbuttonRefButton(R.id.i_btn_confirm);
        
        fitLayout();
    }

    @Override
    public void prepare(final Bundle data) {
        // Hands only a non-null bundle to the base class.
        if(null != data) {
            super.prepare(data);
        }
    }



    /**
     * Returns an empty Bundle.
     */
    public static Bundle makeBundle() {
        Bundle args = new Bundle();
        return args;
    }
    
    private void fitLayout() {
    	
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.bg_popup), (int)(600 * mFactorSW), (int)(835 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), (int)(72 * mFactorSW), (int)(78 * mFactorSW));
		// Only the last two margins are set, both negative after scaling: at 1080 px, -1 and -20
		// become -1 and -33.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(-1  * mFactorSW), (int)(-20 * mFactorSW));
    }
}
