/*
 * Turns an alarm-driven launch into a status-bar notification and finishes at once without showing
 * any UI. onCreate reads the title and message extras and posts a notification only when the
 * message is non-empty and the show flag allows it. The full-power-service message also needs a
 * user preference to be on, and posting it records the time in preferences. Tapping the
 * notification opens CoverActivity.
 */
package jp.elbeza.minime.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.utility.ResourcesUtil;

public class PocketColonyAlarmActivity extends FragmentActivity {

	public static final String ALARM_TITLE = "alm_title";
	public static final String ALARM_MESSAGE = "alm_message";
	public static final String ALARM_SHOW_NOTI = "alm_show_noti";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity ends straight away.
		if (extras == null) {
			finish();
			return;
		}

		String title = extras.getString(ALARM_TITLE);
		String msg = extras.getString(ALARM_MESSAGE);

		// The full-power-service message is dropped when the preference
		// "pk_notification_colonian_info_flag" is false.
		if (getString(R.string.m_alarm_full_power_svc).equals(msg) == true) {
			if (ResourcesUtil.loadBoolPreference("pk_notification_colonian_info_flag") == false) {
				finish();
				return;
			}
		}

		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ALARM_SHOW_NOTI defaults to true when it is absent, so only an explicit false suppresses
		// the notification.
		if (msg != null && !msg.equals("") && extras.getBoolean(ALARM_SHOW_NOTI, true)) {
			showNotification(title, msg);
		}

		DebugManager.printLog("debug02", "-------- AlaryActivity " + System.currentTimeMillis() + " ----finish()------");
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Show notification
	 * @param title
	 * @param msg
	 */
	private void showNotification(String title, String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent myIntent = new Intent(this, CoverActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

		if (CommonUtil.isEmptyString(title)) {
			title = getString(R.string.app_name);
		}

		Notification myNotice = new NotificationCompat.Builder(this).setTicker(msg).setContentTitle(title).setContentText(msg)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ico_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setWhen(Calendar.getInstance().getTimeInMillis()).setAutoCancel(true).build();

		// Every notification here uses id 0, so each new one replaces the previous one from this
		// activity.
		nm.notify(0, myNotice);
		
		if (getString(R.string.m_alarm_full_power_svc).equals(msg) == true) {
			DebugManager.printLog("-------- save last pop time " + System.currentTimeMillis() + " ----------");
			// Records when the full-power message was last shown, under
			// "pk_last_full_power_review".
			ResourcesUtil.saveLongPreference("pk_last_full_power_review", System.currentTimeMillis());
		}
	}

	/**
	 * Handle Touch event
	 * @param button
	 */
	public void handleButtons(View button) {
		if (button.getId() == R.id.i_btn_go) {
			startActivity(new Intent(getBaseContext(), CoverActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		} else if (button.getId() == R.id.i_btn_close) {
			finish();
		}
	}
}
