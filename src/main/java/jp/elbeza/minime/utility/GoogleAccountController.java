/*
 * Checks whether Google Play services are usable on the device, and if so launches the account
 * picker limited to Google accounts. Missing, outdated or disabled services show an error dialog
 * instead. The chosen account is delivered to the host activity's onActivityResult, and
 * accountName is not set anywhere in this class.
 */
package jp.elbeza.minime.utility;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;

public class GoogleAccountController {

	private Activity activity;
	public String  accountName;
	
	public GoogleAccountController(Activity activity) {
		
		this.activity = activity;
		
	}
	
	public void checkStatus() {
		
		DebugManager.printLog("------------ checkStatus --------------");
		
		int googleCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		// Any other result code matches no case and does nothing, showing no dialog.
		switch(googleCode) {
		case ConnectionResult.SUCCESS:
			DebugManager.printLog("------------ SUCCESS --------------");
			getAccountNames();
			break;
		case ConnectionResult.SERVICE_MISSING:
			DebugManager.printLog("------------ SERVICE_MISSING --------------");
			showGoogleErrorDialog();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			DebugManager.printLog("------------ SERVICE_VERSION_UPDATE_REQUIRED --------------");
			showGoogleErrorDialog();
			break;
		case ConnectionResult.SERVICE_DISABLED:
			DebugManager.printLog("------------ SERVICE_DISABLED --------------");
			showGoogleErrorDialog();
			break;
		}
	}
	
	private void showGoogleErrorDialog() {
		
		// Skips the dialog when there is no activity or it is already finishing.
		if(activity != null && !activity.isFinishing()) {
			// The dialog's outcome is reported under REQ_CODE_GOOGLE_ACCOUNT_ERROR.
			activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", activity.getResources().getString(R.string.l_setting_account_google_error), 1, PC_Variables.REQ_CODE_GOOGLE_ACCOUNT_ERROR));
		}
	}
	
	public void getAccountNames(){
		
		DebugManager.printLog("------------ getAccountNames --------------");
		
		// "com.google" limits the choice to Google accounts; alwaysPromptForAccount is false, so a
		// sole account may be chosen without prompting.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
		// The picked account comes back through the activity's onActivityResult under
		// REQ_CODE_ACCOUNT_PICKER.
		activity.startActivityForResult(intent, PC_Variables.REQ_CODE_ACCOUNT_PICKER);
	}
}
