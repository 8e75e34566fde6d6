/*
 * Runs the settings RPC calls on a background thread. Each static helper builds a SettingThread
 * with a module path and a completion listener, stores its arguments as named parameters, and
 * calls start. When the thread runs, run picks the exec method for the module path. That method
 * copies the parameters it needs into the command map from getCommandMap and posts them with
 * postRpcData, usually naming the SettingM model that the reply is parsed into. The keys a helper
 * stores must match the keys its exec method reads back. Account saving works differently: it
 * hashes the password, posts to the secure URL, and parses and delivers the reply itself.
 */
package jp.elbeza.minime.service.setting;

import android.text.TextUtils;

import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.security.CryptUtil;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * Setting Thread
 */
public class SettingThread extends PocketColonyThread {

    private static final String TAG = SettingThread.class.getSimpleName();

    /**
     * 마이프로필 조회 모듈명
     */
    private static final String MODULE_MYPROFILE = "/rpc/setting/myprofile";

    /**
     * 마이프로필 수정 모듈명
     */
    private static final String MODULE_UPDATE_FROFILE = "/rpc/setting/updateProfileInfo";

    /**
     * 계정설정 조회 모듈명
     */
    private static final String MODULE_GET_ACCOUNT_SETTING = "/rpc/setting/getaccountsetting";

    /**
     * 계정설정 수정 모듈명
     */
    private static final String MODULE_SET_ACCOUNT_INFO = "/rpc/setting/setaccountinfo";

    /**
     * 방명록 조회 모듈명
     */
    private static final String MODULE_VISIT_MESSAGE = "/rpc/setting/visitmessage";

    /**
     * 방명록 수정 모듈명
     */
    private static final String MODULE_UPDATE_VISIT_MESSAGE = "/rpc/setting/updatevisitmessage";

    /**
     * 푸시 알림 조회 모듈명
     */
    private static final String MODULE_PUSH_NOTICE = "/rpc/setting/pushnotice";
    /**
     * Facebook 옵션 조회 모듈명
     */
    public static final String MODULE_FB_OPTIONS_INFO = "/rpc/setting/fboptionsinfo";
    /**
     * Facebook 옵션 변경 모듈명
     */
    public static final String MODULE_FB_OPTIONS_UPDATE = "/rpc/setting/updatefboptions";

    /**
     * 푸시 알림 수정 모듈명
     */
    private static final String MODULE_UPDATE_PUSH_NOTICE = "/rpc/setting/updatepushnotice";

    /**
     * Google account link module. No static helper here starts it, so callers construct the thread
     * with this path and must supply 'access_token' and 'email' parameters themselves before
     * start.
     */
    public static final String MODULE_CHANGE_TO_GOOGLE_ACCOUNT = "/rpc/setting/changetogoogleaccount";

    /**
     * Google account unlink module. Its request carries only the base command map, so no
     * parameters are needed.
     */
    public static final String MODULE_DISCONNECT_GOOGLE_ACCOUNT = "/rpc/setting/exitgoogleaccount";

    /**
     * 코드 프로모션 모듈명
     */
    public static final String MODULE_PROMOTION_CODEREDEMPTION = "/rpc/promotion/coderedemption";

    /**
     * private 생성자
     *
     * @param moduleName Module Name
     * @param listener   Complete Listener
     */
    private SettingThread(String moduleName, PocketColonyCompleteListener listener) {
        // moduleName is the switch key in run, so it must equal one of the MODULE_ constants for
        // any request to be sent.
        this.moduleName = moduleName;
        this.completeListener = listener;

    }

    /**
     * Public entry for modules that have no static helper here, such as the Google and Facebook
     * ones. Unlike the private constructor, it takes no listener argument.
     */
    public SettingThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 마이프로필 조회
     *
     * @param listener Complete Listener
     */
    public static void myProfile(PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_MYPROFILE, listener);
        // start leads to run on the new thread, which sends MODULE_MYPROFILE to execMyProfile and
        // parses the reply as MyProfileResultData.
        thread.start();
    }

    /**
     * 마이프로필 수정
     *
     * @param nickname    별명
     * @param profile     프로필(자기 소개)
     * @param recommendyn 추천 YN - <code>MyProfileResultData</code>의 'RECOMMEND_YN_Y' 또는 'RECOMMEND_YN_N'으로 사용
     * @param listener    Complete Listener
     */
    public static void updateProfileInfo(String nickname, String profile, String recommendyn,
                                         PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_UPDATE_FROFILE, listener);
        // The keys 'nickname', 'profile' and 'recommendyn' are read back by the same names in
        // execUpdateProfile, so the two places must stay in step.
        thread.addParam("nickname", nickname);
        thread.addParam("profile", profile);
        thread.addParam("recommendyn", recommendyn);
        thread.start();
    }

    /**
     * 계정설정 조회
     */
    public static void getAccountSetting(PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_GET_ACCOUNT_SETTING, listener);
        thread.start();
    }

    /**
     * 계정 설정
     */
    public static void setAccountInfo(String email, String password, boolean isChangEmail,
                                      PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_SET_ACCOUNT_INFO, listener);
        thread.addParam("email", email);
        // The raw password is stored here and hashed only in execSetAccountInfo. An empty string
        // is sent as null there instead of as a hash.
        thread.addParam("passwd", password);
        // Kept as a boolean and forwarded unchanged as 'ischangemail'.
        thread.addParam("ischangemail", isChangEmail);
        thread.start();
    }

    /**
     * 방명록 조회
     */
    public static void visitMessage(PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_VISIT_MESSAGE, listener);
        thread.start();
    }

    /**
     * 방명록 수정
     *
     * @param message 방명록
     */
    public static void updateVisitMessage(String message, PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_UPDATE_VISIT_MESSAGE, listener);
        // Read back under the same 'message' key by execUpdateVisitMessage.
        thread.addParam("message", message);
        thread.start();
    }

    /**
     * 푸시 알림 조회
     */
    public static void pushNotice(PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_PUSH_NOTICE, listener);
        thread.start();
    }

    /**
     * Copies every field of data into a parameter named after that field, including the deprecated
     * p06 and p09. data must not be null, since its fields are read directly.
     */
    public static void updatePushNotice(SettingM.PushNoticeResultData.Data data,
                                        PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_UPDATE_PUSH_NOTICE, listener);
        // The quiet-hours start and end strings are forwarded as given; execUpdatePushNotice reads
        // these keys back one by one.
        thread.addParam("pushngstart", data.pushngstart);
        thread.addParam("pushngend", data.pushngend);
        thread.addParam("p01", data.p01);
        thread.addParam("p02", data.p02);
        thread.addParam("p03", data.p03);
        thread.addParam("p04", data.p04);
        thread.addParam("p05", data.p05);
        thread.addParam("p06", data.p06);
        thread.addParam("p07", data.p07);
        thread.addParam("p08", data.p08);
        thread.addParam("p09", data.p09);
        thread.addParam("p10", data.p10);
        thread.addParam("p11", data.p11);
        thread.addParam("p12", data.p12);
        thread.addParam("p13", data.p13);
        thread.addParam("p14", data.p14);
        thread.start();
    }

    /**
     * 코드 프로모션 사용
     *
     * @param code     등록할 코드
     * @param listener 응답 리스너
     */
    public static void updatePromoCode(String code, PocketColonyCompleteListener listener) {
        SettingThread thread = new SettingThread(MODULE_PROMOTION_CODEREDEMPTION, listener);
        // The code string is forwarded unchanged as the 'code' command.
        thread.addParam("code", code);
        thread.start();
    }

    @Override
    public void run() {
        super.run();
        // Java throws NullPointerException when it switches on a null String, so moduleName must
        // be set before start.
        switch (moduleName) {
            case MODULE_MYPROFILE: // 마이프로필 조회
                execMyProfile();
                break;
            case MODULE_UPDATE_FROFILE: // 마이프로필 수정
                execUpdateProfile();
                break;
            case MODULE_GET_ACCOUNT_SETTING: // 계정설정 조회
                execGetAccountSetting();
                break;
            case MODULE_SET_ACCOUNT_INFO: // 계정 설정
                execSetAccountInfo();
                break;
            case MODULE_VISIT_MESSAGE: // 방명록 조회
                execVisitMessage();
                break;
            case MODULE_UPDATE_VISIT_MESSAGE: // 방명록 수정
                execUpdateVisitMessage();
                break;
            case MODULE_PUSH_NOTICE: // 푸시 알림 조회
                execPushNotice();
                break;
            case MODULE_UPDATE_PUSH_NOTICE: // 푸시 알림 수정
                execUpdatePushNotice();
                break;
            case MODULE_CHANGE_TO_GOOGLE_ACCOUNT: // 유저의 구글 플러스 아이디를 등록
                changeToGoogleAccount();
                break;
            case MODULE_DISCONNECT_GOOGLE_ACCOUNT:// 유저의 구글 플러스 아이디를 삭제
                disconnectGoogleAccount();
                break;
            case MODULE_FB_OPTIONS_INFO:// Facebook 옵션 조회
                fbOptionsInfo();
                break;
            case MODULE_FB_OPTIONS_UPDATE:// Facebook 옵션 설정
                updateFbOptions();
                break;
            case MODULE_PROMOTION_CODEREDEMPTION: // 코드 프로모션 request
                exeCodePromotion();
                break;
            // A path not listed above falls through here, so nothing is posted and the listener is
            // not called from this class.
            default:
                break;
        }
    }

    /**
     * 구글 플러스 계정을 진행
     */
    public void changeToGoogleAccount() {

        // Reads 'access_token' and 'email' from the parameters and asks for the reply as
        // AcountInfoResultData, whose hasGoogleAccountSet checks for idsource "GL".
        Map<String, Object> commands = getCommandMap();

        //set the access token
        commands.put("access_token", parameter.get("access_token"));

        //set the email Id
        commands.put("email", parameter.get("email"));

        //post request to server for creating a new account with google plus
        super.postRpcData(super.getUrl(), commands, SettingM.AcountInfoResultData.class);

    }

    /**
     * 구글플러스 계정 삭제
     */
    public void disconnectGoogleAccount() {

        // Sends only the base commands. The reply is parsed as AcountInfoResultData, the same
        // model the account query uses.
        Map<String, Object> commands = getCommandMap();

        //post request to server for removing the google plus account
        super.postRpcData(super.getUrl(), commands, SettingM.AcountInfoResultData.class);

    }

    /**
     * Facebook 옵션 조회
     */
    public void fbOptionsInfo() {
        Map<String, Object> commands = getCommandMap();
        // The reply is parsed as FBOptionsInfoResultData, which holds fpopen and idsource.
        super.postRpcData(super.getUrl(), commands, SettingM.FBOptionsInfoResultData.class);

    }

    /**
     * Facebook 옵션 설정
     */
    public void updateFbOptions() {
        Map<String, Object> commands = getCommandMap();
        // 'fpopen' must be set by whoever builds this thread, because no helper in this class
        // stores it.
        commands.put("fpopen", parameter.get("fpopen"));
        // Update calls like this one pass no result class, unlike the query calls.
        super.postRpcData(super.getUrl(), commands);
    }

    /**
     * 마이프로필 조회
     */
    private void execMyProfile() {

        Map<String, Object> commands = getCommandMap();
        // The reply is parsed as MyProfileResultData, whose hasPermitionToRecommend is true only
        // for recommendyn "Y".
        super.postRpcData(super.getUrl(), commands, SettingM.MyProfileResultData.class);

    }

    /**
     * 마이프로필 수정
     */
    private void execUpdateProfile() {
        Map<String, Object> commands = getCommandMap();
        commands.put("nickname", parameter.get("nickname"));
        commands.put("profile", parameter.get("profile"));
        commands.put("recommendyn", parameter.get("recommendyn"));
        // Posted without a result class, in the same way as the other update calls.
        super.postRpcData(super.getUrl(), commands);

    }

    /**
     * 계정설정 조회
     */
    private void execGetAccountSetting() {
        Map<String, Object> commands = getCommandMap();
        // Same reply model as the Google link and unlink calls, so idsource tells which kind of
        // account is attached.
        super.postRpcData(super.getUrl(), commands, SettingM.AcountInfoResultData.class);

    }

    /**
     * 계정 설정
     */
    private void execSetAccountInfo() {
        // The password becomes null or its MD5 hash. For example, "" is sent as passwd null, and
        // "abc" is sent as CryptUtil.MD5("abc"). This call also reads the 'passwd' parameter
        // through toString, so that parameter must be present.
        Map<String, Object> commands = getCommandMap();
        commands.put("email", parameter.get("email"));

        // 비밀번호가 비어 있으면 null로 넣어줌..
        if (TextUtils.isEmpty(parameter.get("passwd").toString()))
            commands.put("passwd", null);
        else
            commands.put("passwd", CryptUtil.MD5(parameter.get("passwd").toString()));

        // Forwarded as the boolean stored by setAccountInfo.
        commands.put("ischangemail", parameter.get("ischangemail"));

        // 응답 모델 셋
        JsonResultModel result = new JsonResultModel();
        // Unlike the other modules, this one posts to getSecureUrl, runs the commands through
        // makeParameters, and fills result in place. The returned JSONObject is kept so that
        // resultData can be read from it.
        JSONObject resultJsonObj = super.postRpcData(super.getSecureUrl(), super
                .makeParameters(commands), result);

        // Stays null when the call fails or when resultData cannot be parsed. In either case the
        // listener still gets result, but with null result data.
        SettingM.AcountInfoResultData resultObj = null;
        if (result.success) {
            try {
                // resultData is read as a JSON string and converted into AcountInfoResultData by
                // JsonUtil.parseJson.
                String resultData = resultJsonObj.getString("resultData");
                resultObj = (SettingM.AcountInfoResultData) JsonUtil.parseJson(resultData, SettingM.AcountInfoResultData.class);
            } catch (Exception e) {
                // Parse errors are only printed, and delivery to the listener below still happens.
                e.printStackTrace();
            }
        }

        // The listener is called directly here, and only when one was supplied.
        if (completeListener != null) {
            result.setResultData(resultObj);
            completeListener.onCompleteAction(result);
        }

    }

    /**
     * 방명록 조회
     */
    private void execVisitMessage() {
        Map<String, Object> commands = getCommandMap();
        // The reply is parsed as VisitMessageResultData, which carries a single message string.
        super.postRpcData(super.getUrl(), commands, SettingM.VisitMessageResultData.class);

    }

    /**
     * 방명록 수정
     */
    private void execUpdateVisitMessage() {
        Map<String, Object> commands = getCommandMap();
        commands.put("message", parameter.get("message"));
        super.postRpcData(super.getUrl(), commands);

    }

    /**
     * 푸시 알림 조회
     */
    private void execPushNotice() {
        Map<String, Object> commands = getCommandMap();
        // The reply is parsed as PushNoticeResultData, whose nested data object holds the same
        // fields that updatePushNotice sends.
        super.postRpcData(super.getUrl(), commands, SettingM.PushNoticeResultData.class);

    }

    /**
     * 푸시 알림 수정
     */
    private void execUpdatePushNotice() {
        Map<String, Object> commands = getCommandMap();
        // Each key mirrors a field name of PushNoticeResultData.Data, in the order
        // updatePushNotice stored them.
        commands.put("pushngstart", parameter.get("pushngstart"));
        commands.put("pushngend", parameter.get("pushngend"));
        commands.put("p01", parameter.get("p01"));
        commands.put("p02", parameter.get("p02"));
        commands.put("p03", parameter.get("p03"));
        commands.put("p04", parameter.get("p04"));
        commands.put("p05", parameter.get("p05"));
        commands.put("p06", parameter.get("p06"));
        commands.put("p07", parameter.get("p07"));
        commands.put("p08", parameter.get("p08"));
        commands.put("p09", parameter.get("p09"));
        commands.put("p10", parameter.get("p10"));
        commands.put("p11", parameter.get("p11"));
        commands.put("p12", parameter.get("p12"));
        commands.put("p13", parameter.get("p13"));
        commands.put("p14", parameter.get("p14"));
        // Posted without a result class, in the same way as the other updates.
        super.postRpcData(super.getUrl(), commands);

    }

    /**
     * 코드 프로모션 request
     * <p>
     * code<br>
     * - 등록할 코드<br>
     * <p>
     * resultData<br>
     * - rewardSuccess: boolean - 리워드 성공 여부<br>
     * - rewardType: array of string - 리워드 유형 배열<br>
     * - items: array of object<br>
     * - limitsecs: number - 코드 상품 제한시간<br>
     * - dona: number<br>
     * - message: string - 컨텍스트 메시지<br>
     */
    public void exeCodePromotion() {
        Map<String, Object> commands = getCommandMap();
        commands.put("code", parameter.get("code"));
        // The reply is parsed into CodePromoResultData. Its rewardType and items fields are lists,
        // and items holds Item entries with type, number, count and name.
        super.postRpcData(super.getUrl(), commands, SettingM.CodePromoResultData.class);
    }

}
