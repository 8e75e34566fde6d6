/*
 * Shows a full-screen logout notice whose button asks for confirmation in a non-cancelable dialog.
 * A positive answer clears session state through ServiceLocator's doLogout, starts IntroActivity
 * flagged as returning from another page, and finishes this screen. The back key does nothing
 * here.
 */
package jp.elbeza.minime.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BigBackgroundActivity;
import jp.elbeza.minime.activity.IntroActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class LogoutActivity extends BigBackgroundActivity {
	//======================================================================================================
	//
	//            Activity Life Cycle
	//
	//======================================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_logout);

		// layout display adjustment 
		_fitLayout() ;
		// 背景
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5"));
	}
	
	/**
	 * Takes a View so it can act as a click handler; it responds only to the logout button.
	 */
	public void confirmLogout(View view) {
		if (view.getId() == R.id.i_btn_logout) {
			// The dialog is tagged REQ_CODE_GOTO_LOGIN, which is how handlePopupButtons recognises the answer to
			// this logout question.
			if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle("", getString(R.string.m_logout),
                    2, PC_Variables.REQ_CODE_GOTO_LOGIN));		
		}
	}
	
	@Override
	protected void handlePopupButtons(View button, int userData, Object userData2) {
		if (userData == PC_Variables.REQ_CODE_GOTO_LOGIN) {
			
			if (button.getId() == R.id.i_btn_positive) {					
				//Cleanup all values
				ServiceLocator.getInstance().doLogout();
												
				Intent intent = new Intent(LogoutActivity.this, IntroActivity.class);
				intent.putExtra("bundle_param_return_from_other_page", true);
				startActivity(intent);				
				// Finishing removes this screen, so back from IntroActivity does not return to it.
				finish();
			}
		}
		super.handlePopupButtons(button, userData, userData2);
	}	

	/**
	 * Empty override so the back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {	}

	 private void _fitLayout()
	{
		// Ratio of screen width to the 640-wide design: a 1080-wide screen gives 1.6875, so the
		// 640x1136 background becomes 1080x1917.
		float SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f ;
		 
		 LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background), (int)(640*SC_FACTOR) , (int)(1136*SC_FACTOR)) ;
		 
		 LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_scr_notice), (int)(564*SC_FACTOR), (int)(698*SC_FACTOR)) ;

		 // The logout button is 384x102 design pixels with an 18-pixel top offset; the left
		 // position is left unchanged.
		 LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_logout), LayoutUtil.NONE_PARAM, (int)(18*SC_FACTOR),(int)(384*SC_FACTOR), (int)(102*SC_FACTOR)) ;
	}
	 
}
