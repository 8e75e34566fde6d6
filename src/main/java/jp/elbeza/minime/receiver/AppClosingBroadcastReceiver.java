/*
 * Lets an activity close itself when either of two broadcast actions arrives. Static factories
 * build bare intents that carry those actions. Each receiver instance is bound to one activity and
 * calls finish on it when a matching action is received.
 */
package jp.elbeza.minime.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class AppClosingBroadcastReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = AppClosingBroadcastReceiver.class.getSimpleName();

    /**
     * Prefixing with the class's canonical name keeps these action strings distinct from other
     * apps' actions.
     */
    public static final String ACTION_APP_CLOSE = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_APP_CLOSE";
    public static final String ACTION_INTRO_CLOSE = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_INTRO_CLOSE";

    /**
     * A weak reference means a registered receiver does not keep a dead activity alive. get() can
     * therefore return null.
     */
    private WeakReference<Activity> mActivityReference;

    public static Intent createAppClosingSenderIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_APP_CLOSE);
        return intent;
    }
    public static Intent createIntroClosingSenderIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_INTRO_CLOSE);
        return intent;
    }

    public AppClosingBroadcastReceiver(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are handled the same way. TextUtils.equals also accepts a null action
        // without throwing.
        if(TextUtils.equals(action, ACTION_APP_CLOSE) || TextUtils.equals(action, ACTION_INTRO_CLOSE)) {
            Activity activity = mActivityReference.get();
            if(activity != null) {
                activity.finish();
            }
        }
    }
}
