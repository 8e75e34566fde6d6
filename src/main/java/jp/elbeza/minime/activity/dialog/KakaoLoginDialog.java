/*
 * Shows a login popup with three buttons, all registered with the base dialog's button handling,
 * and makes the exit button the target of the back key. Popup and button sizes come from a
 * 640-unit design width scaled to the actual screen.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;

public class KakaoLoginDialog extends AbstractCommonDialog {
	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_S_CONTENT = "content";
	
	/**
	 * Screen width divided by 640; every design size below is multiplied by it and truncated to
	 * int.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
	
	public KakaoLoginDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_kakao_login);
		registerButtons(R.id.btn_kakao_login);
		registerButtons(R.id.btn_kakao_login_other);
		registerButtons(R.id.btn_kakao_login_exit);
        // The back key acts as a press of the exit button, so back and exit take the same path in
        // the base class.
        setBackbuttonRefButton(R.id.btn_kakao_login_exit);
        
        fitLayout();
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
	}
	
    private void fitLayout() {
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.kakao_bg_popup),
                (int)(516*mFactorSW), (int)(348*mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login),
                (int) (14*mFactorSW), 
                (int) (14*mFactorSW), 
                LayoutUtil.NONE_PARAM, 
                LayoutUtil.NONE_PARAM, 
                (int) (488*mFactorSW), 
                (int) (103*mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login_other),
                (int) (14*mFactorSW), 
                (int) (7*mFactorSW), 
                LayoutUtil.NONE_PARAM, 
                LayoutUtil.NONE_PARAM, 
                (int) (488*mFactorSW), 
                (int) (103*mFactorSW));
        

        // The exit button is narrower, 384 wide with a 118 margin, so its right edge lands at 502,
        // level with the 14 plus 488 of the two buttons above it.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login_exit),
                (int) (118*mFactorSW), 
                (int) (7*mFactorSW), 
                LayoutUtil.NONE_PARAM, 
                LayoutUtil.NONE_PARAM, 
                (int) (384*mFactorSW), 
                (int) (103*mFactorSW));
        
    }
}
