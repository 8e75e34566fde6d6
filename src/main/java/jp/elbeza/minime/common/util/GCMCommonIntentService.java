/*
 * Base GCM intent service for registration, unregistration and incoming messages; subclasses
 * supply processGcmMessage. On registration it sends the id through DtokenThread when logged in,
 * then keeps it in a static field and saves it to preferences. registrationId and gcmMsg are
 * static, shared by every instance and read through static getters. SENDER_ID is read once by the
 * constructor, so it must be set before the service is created.
 */
package jp.elbeza.minime.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.elbeza.minime.DebugManager;

public abstract class GCMCommonIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    protected static String registrationId;
    protected static String gcmMsg;
    protected static String SENDER_ID = "";
    public static final String REG_KEY = "registration_id";

    public GCMCommonIntentService() {
        super(SENDER_ID);
    }
    public static String getRegistrationId() {
        return registrationId;
    }
    public static void setRegistrationId(String regId) {
        registrationId = regId;
    }
    /**
     * Uses the locator's config preferences, falling back to the default shared preferences when
     * that is null. It writes the current static registrationId, even if null, and swallows errors
     * while saving.
     */
    public static void bindRegistrationId(Context context) {

        SharedPreferences shrdPref = CommonServiceLocator.getInstance().getConfig();
        if(shrdPref == null) {
            shrdPref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        SharedPreferences.Editor editor = shrdPref.edit();
        editor.putString(REG_KEY, registrationId);
        try {
            CommonUtil.preferenceCommit(editor);
        }catch (Exception e){

        }
    }
    public static String getGcmMsg() {
        return gcmMsg;
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        DebugManager.printLog(TAG, "Device registered to GCM : gcmService = " + this);
        DebugManager.printLog(TAG, "Device registered to GCM : regId = " + regId);

        // DTOKEN 등록 프로세스를 시작합니다.
        if(CommonServiceLocator.getInstance().isLogined()) {
            DtokenThread dtoken = new DtokenThread();
            dtoken.processDtoken(regId);
        }

        // DtokenThread's success path has already saved the old static id, so the id is set and
        // saved again here.
        GCMCommonIntentService.setRegistrationId(regId);
        GCMCommonIntentService.bindRegistrationId(context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        DebugManager.printLog(TAG, "gcm / Device unregistered");
        // This check only chooses a log message; nothing is cleared.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            DebugManager.printLog(TAG, "Ignoring unregister callback");
        }
    }


    @Override
    protected void onMessage(Context context, Intent intent) {
        DebugManager.printLog(TAG, "gcm / Received message");

        // gcmMsg keeps the "pattern" extra of the most recent message, or null if absent, and each
        // message overwrites it.
        String patt = intent.getStringExtra("pattern");

        gcmMsg = patt;
        DebugManager.printObject(intent, "GCM Message : ");

        processGcmMessage(intent);

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        DebugManager.printLog(TAG, "gcm / Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        DebugManager.printLog(TAG, "gcm / Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        DebugManager.printLog(TAG, "gcm / Received recoverable error: " + errorId);
        // The retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    abstract protected void processGcmMessage(Intent intent);
}
