/*
 * Gathers static helpers that other screens call directly. checkNetworkStatus and checkMaintenance
 * each send the user to a dedicated screen, and both pass their intents through
 * addActivityFlagForSingleActivity so an existing instance is reused. The three inquiry builders
 * make a subject from the app version and a body from resource strings, locale, time zone, device
 * model, OS build and device identifiers. Each of them then goes through getInquiryMailIntent and
 * getMailIntent to produce a mailto SENDTO intent. checkMaintenance's callback writes the static
 * mtncYn and mtncMsg fields, and the period checks compare server time against a base time or a
 * saved preference.
 */
package jp.elbeza.minime.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.MaintenanceActivity;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.service.startup.MaintenanceM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.userinfo.ProfileM;

public class Util {

    /**
     * Shorthand for the two-argument form with key false, so no extra is put on the redirect
     * intent.
     */
    public static boolean checkNetworkStatus(Context context) {
        return checkNetworkStatus(context, false);
    }

    /**
     * Returns true when the locator reports a connection. Otherwise it opens ConnectCheckActivity
     * and returns false, so callers should stop their network work on false. The "ba_network"
     * extra is attached only when key is true, so the receiving screen sees either true or no
     * extra at all.
     */
    public static boolean checkNetworkStatus(Context context, boolean key) {
        boolean result = true;
        CommonServiceLocator comm = CommonServiceLocator.getInstance();
        if (!comm.isNetworkConnected()) {
            Intent intent = new Intent(context, ConnectCheckActivity.class);
            if (key) {
                intent.putExtra("ba_network", key);
            }
            addActivityFlagForSingleActivity(intent);
            // A failed launch is only printed. The method still reports false, because the network
            // is down either way.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = false;
        }
        return result;
    }

    /**
     * Runs cat on /proc/cpuinfo as a child process and joins its output in reads of up to 1024
     * bytes. On IOException it returns the text read so far, which may be empty, instead of
     * signalling an error.
     */
    public static String ReadCPUinfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat",
                    "/proc/cpuinfo"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int len;
            // read returns -1 at end of stream, and len can be shorter than the buffer, so only
            // the first len bytes of each read are converted and printed.
            while((len = in.read(re)) != -1){

                System.out.println(new String(re, 0, len));
                result = result + new String(re, 0, len);
            }
            in.close();
        } catch(IOException ex){
            ex.printStackTrace();
        }
        return result;

    }

    /**
     * Registers a receiver for the app's own broadcasts. From API 33 it is not exported, so other
     * apps can't send to it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * SINGLE_TOP reuses the activity if it is already on top. REORDER_TO_FRONT brings an existing
     * instance in the task forward instead of stacking a second copy, so repeated network or
     * maintenance redirects don't pile up screens.
     */
    public static void addActivityFlagForSingleActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * Starts from the primary UCID and adds each alternative UCID on its own indented line. It
     * adds one only when it is non-empty and not equal to the text built so far. For example, with
     * sub1 equal to the primary and sub2 different, the result has two lines.
     */
    private static String getDeviceIdForInquire() {
        String device_id = getDeviceInfo();
        String device_id_sub1 = CommonServiceLocator.getInstance().getUcidFromMacAddressForInquire();
        String device_id_sub2 = CommonServiceLocator.getInstance().getUcidFromDeviceIdForInquire();

        if (device_id_sub1 != null && !"".equals(device_id_sub1)
                && !device_id_sub1.equals(device_id)) {
            device_id += "\n        " + device_id_sub1;
        }
        if (device_id_sub2 != null && !"".equals(device_id_sub2)
                && !device_id_sub2.equals(device_id)) {
            device_id += "\n        " + device_id_sub2;
        }

        return device_id;
    }

    /**
     * Inquiry Mail Intent
     */
    public static Intent getLoginInquiryMailIntent(String titleArg) {
        // Builds the login-screen inquiry. The nickname, invite code and email headers are written
        // without values, and the email line always uses the non-registered text, because no
        // profile is read here.
        Resources rsc = CommonServiceLocator.getInstance().getApplication().getResources();

        // Email Subject
        String title = rsc.getString(R.string.f_inquiry_mail_title, CommonServiceLocator
                .getInstance().getAppInfo().versionName, titleArg);
        // Email Body
        String device_id = getDeviceIdForInquire();
        // Country and language are the default Locale's display names, so they appear in the
        // device's own language; the time zone is written as its ID string.
        Locale loc = Locale.getDefault();
        TimeZone tz = TimeZone.getDefault();
        String location = loc.getDisplayCountry();
        String language = loc.getDisplayLanguage();
        String timezone = tz.getID();
        StringBuffer sb = new StringBuffer();
        // The body runs in this order: header, user fields, location, language, time zone, blank
        // lines left for the user's message, a dashed separator, then the model, OS and device-id
        // lines and the footer. The Setting variant keeps the same order but adds a second
        // separator line after the header.
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_header)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_colonianname_h2)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_colonianname_h3)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_lemail_h3)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_email_nonregist)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_location)).append(location)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_language)).append(language)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_timezone)).append(timezone)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_receive_info)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_content_h4)).append("\n\n\n\n\n")
                .append("------------------------------------\n")
                .append(rsc.getString(R.string.m_inquiry_mail_body_content_f1)).append("\n\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_system_model_f2, getAndroidModelName()))
                .append("\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_system_os_f3,
                        getAndroidSystemName())).append("\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_user_info_f4, device_id))
                .append("\n")
                .append("\n").append(rsc.getString(R.string.l_inquiry_mail_body_footer));
        String msg = sb.toString();

        return getInquiryMailIntent(title, msg);
    }

    /**
     * Inquiry Mail Intent
     */
    public static Intent getSettingInquiryMailIntent(String email, String titleArg, boolean isOpenid) {
        // Unlike the login variant, this fills the nickname and invite code from the current
        // profile and writes the given email address into the body.
        Resources rsc = CommonServiceLocator.getInstance().getApplication().getResources();

        // Email Subject
        String title = rsc.getString(R.string.f_inquiry_mail_title, CommonServiceLocator
                .getInstance().getAppInfo().versionName, titleArg);
        // Email Body
        if (null == email || "".equals(email)
                || email.endsWith("@mail.example")) {
            // If it's a none registered user, use the default message.
            // In case of Openid user, openid information is shown on the line next to it.
            email = rsc.getString(R.string.l_inquiry_mail_body_email_nonregist);
            // A null or empty address, or one ending in the checked domain, counts as
            // unregistered. The OpenID note is added only in that replaced case, so an OpenID user
            // with a real address gets no note.
            if (isOpenid) {
                email += "\n" + rsc.getString(R.string.l_inquiry_mail_body_openid_info);
            }
        }
        String device_id = getDeviceIdForInquire();
        Locale loc = Locale.getDefault();
        TimeZone tz = TimeZone.getDefault();
        String location = loc.getDisplayCountry();
        String language = loc.getDisplayLanguage();
        String timezone = tz.getID();
        ProfileM info = PocketColonyDirector.getInstance().getMyUserProfile();
        String colonian = "";
        String mycode = "";
        // Without a profile, both fields stay empty strings, so their headers still print with
        // nothing after them.
        if (info != null) {
            colonian = info.nickname;
            mycode = info.invitecode;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_header)).append("\n")
                .append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_colonianname_h2))
                .append(colonian).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_colonianname_h3))
                .append(mycode).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_lemail_h3)).append(email)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_location)).append(location)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_language)).append(language)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_timezone)).append(timezone)
                .append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_receive_info)).append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_content_h4)).append("\n\n\n\n\n")
                .append("------------------------------------\n")
                .append(rsc.getString(R.string.m_inquiry_mail_body_content_f1)).append("\n\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_system_model_f2, getAndroidModelName()))
                .append("\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_system_os_f3,
                        getAndroidSystemName())).append("\n")
                .append(rsc.getString(R.string.f_inquiry_mail_body_user_info_f4, device_id))
                .append("\n").append("\n")
                .append(rsc.getString(R.string.l_inquiry_mail_body_footer));
        String msg = sb.toString();

        return getInquiryMailIntent(title, msg);
    }

    /**
     * Builds the inquiry for a request-header error from a non-registered user; the subject's
     * title argument is empty. The whole body comes from one format resource filled with six
     * values in this order: two non-registered texts, the first account email, model, OS and
     * primary UCID. The resource's placeholders must match that order.
     */
    public static Intent getReqHeaderErrorNRUserInquiryMailIntent() {
        Resources rsc = CommonServiceLocator.getInstance().getApplication().getResources();

        String title = rsc.getString(R.string.f_inquiry_mail_title, CommonServiceLocator
                .getInstance().getAppInfo().versionName, "");
        String nonregistText1 = rsc.getString(R.string.l_inquiry_mail_body_email_nonregist);
        String nonregistText2 = rsc.getString(R.string.l_inquiry_mail_body_email_nonregist2);
        String msg = rsc.getString(R.string.f_reqH_err_nruser_inquiry_mail_content, nonregistText1,
                nonregistText2, getUserDefaultEmail(), getAndroidModelName(), getAndroidSystemName(), getDeviceInfo());
        return getInquiryMailIntent(title, msg);
    }

    public static Intent getInquiryMailIntent(String title, String msg){
        return getMailIntent(CommonServiceLocator.getInstance().getApplication()
                .getResources().getString(R.string.INQUIRY_TO), title, msg);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to apps that handle email; the subject and
     * body travel as extras.
     */
    public static Intent getMailIntent(String email, String title, String msg){
        Uri emailUri = Uri.parse("mailto:" + email);
        Intent i = new Intent(Intent.ACTION_SENDTO, emailUri);
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, msg);
        return i;
    }

    /**
     * Produces text of the form "MODEL (PRODUCT)" from the values held in PC_Variables.SystemInfo.
     */
    public static String getAndroidModelName() {
        return String.format(Locale.getDefault(), "%s (%s)", PC_Variables.SystemInfo.DEVICE_MODEL,
                PC_Variables.SystemInfo.DEVICE_PRODUCT);
    }

    /**
     * The %d placeholder needs the API code to be an integral type; any other type makes
     * String.format throw IllegalFormatConversionException.
     */
    public static String getAndroidSystemName() {
        return String.format(Locale.getDefault(),
                "Android : %s(%d) / Kernal : %s (%s)",
                PC_Variables.SystemInfo.ANDROID_SDK_VERSION,
                PC_Variables.SystemInfo.ADNROID_SDK_API_CODE,
                PC_Variables.SystemInfo.KERNAL_VERSION,
                PC_Variables.SystemInfo.BUILD_NO);
    }

    /**
     * The primary device identifier, which is also the first line of the inquiry's device-id
     * block.
     */
    public static String getDeviceInfo() {
        return CommonServiceLocator.getInstance().getUcid();
    }

    /**
     * Get user's default email address.
     * @return String
     */
    public static String getUserDefaultEmail(){
        // Only the first account on the device is examined. If there is none, or its name is not
        // an email address, the result is an empty string rather than null.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(CommonServiceLocator.getInstance().getApplication())
                .getAccounts();
        String possibleEmail = "";
        if ( accounts != null && accounts.length > 0 ){
            Account account = accounts[0];
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        // The chosen address is written to the debug log.
        DebugManager.printLog("dev / getMailAddr : " + possibleEmail);
        return possibleEmail;
    }

    /**
     * Opens the message URI with the text appended as given, and returns whether an activity
     * accepted it. NEW_TASK lets a non-activity context start it. An ActivityNotFoundException
     * yields false, so the caller can offer another route.
     */
    public static boolean inviteViaLine(Context context, String msg) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("line://msg/text/" + msg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean launched = false;
        try {
            context.startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException e) {
        }
        return launched;
    }

    /**
     * No exception is caught here, so on a device without a store app the
     * ActivityNotFoundException reaches the caller.
     */
    public static void goToLineMarketPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=jp.naver.line.android"));
        context.startActivity(intent);
    }

    /**
     * The review flag is saved only after startActivity returns, so a failed launch leaves
     * "pk_is_reviewd" unset.
     */
    public static void goToReviewPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=jp.elbeza.pocketcolony"));
        context.startActivity(intent);
        ResourcesUtil.saveBoolPreference("pk_is_reviewd", true);
    }

    /**
     * Written only by the checkMaintenance callback. When no model arrives, mtncMsg keeps its
     * previous value, but it goes unused because mtncYn is set to false.
     */
    private static boolean mtncYn = false;
    private static String mtncMsg;

    public static void checkMaintenance(final Activity activity,
            final PocketColonyCompleteListener completeListener) {
        DebugManager.printLog("------------- checkMaintenance ----------------");

        // Fetches the maintenance text file through StartUpThread. The result arrives later on the
        // complete listener, so this method returns before the check finishes.
        StartUpThread appT = new StartUpThread("/maintenance.android.txt");
        appT.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel rt) {
                DebugManager.printLog("------------- checkMaintenance onCompleteAction ----------------");
                // The result is cast straight to MaintenanceM, so the thread must deliver that
                // type or the cast throws.
                MaintenanceM mtnc = (MaintenanceM) rt.getResultData();
                if (mtnc != null) {
                    mtncYn = mtnc.success;
                    String messagehtml = mtnc.messagehtml;
                    // An HTML message takes priority; the plain message is used when the HTML one
                    // is null or empty.
                    if (messagehtml != null && !"".equals(messagehtml)) {
                        mtncMsg = mtnc.messagehtml;
                    } else {
                        mtncMsg = mtnc.message;
                    }
                } else {
                    mtncYn = false;
                }
                // The flag is saved whether it is true or false, so a later read of
                // "pk_now_maintenance" reflects the latest check.
                ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);
                if (mtncYn) {
                    Intent intent = new Intent(activity, MaintenanceActivity.class);
                    intent.putExtra("ba_mtnc_msg", mtncMsg);
                    Util.addActivityFlagForSingleActivity(intent);
                    activity.startActivity(intent);
                    // After the maintenance screen is launched, the current activity finishes and
                    // an "activity_finish" broadcast is sent to any receivers registered for that
                    // action.
                    activity.finish();
                    activity.sendBroadcast(new Intent("activity_finish"));
                }
            }
        });
        // A caller's own listener takes the place of the one above.
        if (completeListener != null) appT.setCompleteListener(completeListener);
        appT.start();
    }

    /**
     * Acts as a throttle based on a saved timestamp. It returns true only while less than time has
     * passed since the stored value, and it restarts the window by saving the current server time
     * whenever it returns false. Example with time 600: with nothing saved, it stores now and
     * returns false. With 1000 saved and now at 1500, the gap of 500 is under 600, so it returns
     * true and saves nothing. At 1700 the gap is 700, so it returns false and saves 1700.
     */
    public static boolean checkWithinPeriodFromNow(String key, long time) {
        boolean result = false;
        try {
            long value = DateUtil.getCurrentServerTime();
            long savedValue = ResourcesUtil.loadLongPreference(key, 0L);
            if (savedValue != 0) {
                if ((value - savedValue) < time) {
                    result = true;
                } else {
                    result = false;
                }
                if (!result) {
                    ResourcesUtil.saveLongPreference(key, value);
                }
            } else {
                ResourcesUtil.saveLongPreference(key, value);
            }
        } catch (Exception e) {
        }
        // Any exception while reading the time or the preferences leaves the result false.
        return result;
    }

    /**
     * The same comparison without a preference: true while server time minus basetime is below
     * time, so a basetime in the future also gives true. Any exception gives false.
     */
    public static boolean checkWithinPeriod(long basetime, long time) {
        boolean result = false;
        try {
            long value = DateUtil.getCurrentServerTime();
            if ((value - basetime) < time) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /** Indicates whether the current device runs Android 2.2+ */
    public static boolean hasFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** Indicates whether the current device runs Android 2.3+ */
    public static boolean hasGingerbread() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Indicates whether the current device runs Android 3.0+ */
    public static boolean hasHoneycomb(){
        // Can use static final constants like HONEYCOMB, declared in later
        // versions of the OS since they are inlined at compile time. This is
        // guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Indicates whether the current device runs Android 3.1+ */
    public static boolean hasHoneycombMR1(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /** Indicates whether the current device runs Android 4.1+ */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Indicates whether the current device runs Android 4.4+ */
    public static boolean hasKitKat() {
        // Each of these helpers compares against the running device's SDK_INT, so each also
        // returns true on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


}
