/*
 * Reacts when this app's own package is replaced by an update. It reads the stored UCID through
 * CommonServiceLocator and asks it to rebind when the value equals one fixed string. Other actions
 * are only logged.
 */
package jp.elbeza.minime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.util.CommonServiceLocator;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Compared with the stored UCID after an update. A match triggers rebindUcid.
	 */
	private final String NG_UCID="JqejPFRrNSRKIJ2wD2xUpw47vjcgbE0PUPacG2hEXIU=";
	private final String tag = "UpdateBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugManager.printLog(tag,"onReceive.... UCID "+ tag+ " [" + action + "]");
		
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			final String OLD_UCID;
			try {
				OLD_UCID = CommonServiceLocator.getInstance().getUcid();
				DebugManager.printLog(tag,"OLD_UCID ["+OLD_UCID + "]");
				
				if (NG_UCID.equals(OLD_UCID)) {
					CommonServiceLocator.getInstance().rebindUcid();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
