package jp.elbeza.minime;

import android.content.Intent;

import jp.elbeza.minime.activity.PocketColonyAlarmActivity;
import jp.elbeza.minime.common.util.GCMCommonIntentService;

/**
 * Receives the game's push messages. Each message is passed to a running AvatarActivity as a
 * "br_push_r" broadcast, and shown as a notification through PocketColonyAlarmActivity.
 */
public class GCMIntentService extends GCMCommonIntentService {

	/** Extra holding the push's code (the message's "pattern"), e.g. "c.m.1" for a forced logout. */
	public static final String PUSH_CODE = "pattern";

	public GCMIntentService() {
		super();
	}

	/** Must be set before the service is created: the base constructor hands it to GCM. */
	public static void setSenderId(String senderId) {
		SENDER_ID = senderId;
	}

	@Override
	protected void processGcmMessage(Intent intent) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");

		Intent push = new Intent(PC_Variables.BR_PUSH_RECIEVE);
		push.putExtra(PUSH_CODE, intent.getStringExtra(PUSH_CODE));
		push.putExtra(PocketColonyAlarmActivity.ALARM_TITLE, title);
		push.putExtra(PocketColonyAlarmActivity.ALARM_MESSAGE, message);
		sendBroadcast(push);

		Intent noti = new Intent(this, PocketColonyAlarmActivity.class);
		noti.setAction("PUSH");
		noti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		noti.putExtra(PocketColonyAlarmActivity.ALARM_TITLE, title);
		noti.putExtra(PocketColonyAlarmActivity.ALARM_MESSAGE, message);
		startActivity(noti);
	}
}
