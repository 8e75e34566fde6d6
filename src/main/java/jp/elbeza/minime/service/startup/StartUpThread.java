/*
 * Runs one of four startup requests, chosen by the module name given to the constructor: a plain
 * HTTP maintenance check, the unauthenticated and authenticated startup RPCs, and the resource
 * download list. Each request builds its parameters, sends them, parses the JSON reply into its
 * model class and hands a JsonResultModel carrying that model to completeListener if one is set.
 * The module-name constants double as URL paths, so the name chosen at construction decides which
 * method runs and, for the maintenance and no-auth calls, which address is used. The auth call
 * also seeds two notification preferences from the reply.
 */
package jp.elbeza.minime.service.startup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.HttpUtils;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.utility.ResourcesUtil;

import org.json.JSONObject;

public class StartUpThread extends PocketColonyThread {

    /**
     * The name must equal one of the four MODULE_ constants below, or run does nothing.
     */
    public StartUpThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Dispatches by exact string match against the path constants, so each thread instance
     * performs one request only.
     */
    @Override
    public void run() {
        if (MODULE_STARTUP_CHECK_MAINTENANCE.equals(moduleName)) {
            checkMaintenace();
        } else if (MODULE_STARTUP_NOAUTH_INFO.equals(moduleName)) {
            startUpNoAuthInfo();
        } else if (MODULE_STARTUP_AUTH_INFO.equals(moduleName)) {
            startUpAuthInfo();
        } else if (MODULE_STARTUP_DOWNLOAD_LIST.equals(moduleName)) {
            downloadList();
        }
    }

    /**
     * Runs the maintenance check directly on the calling thread, unlike run; any other module name
     * is ignored here.
     */
    public void process() {
        if (MODULE_STARTUP_CHECK_MAINTENANCE.equals(moduleName)) {
            checkMaintenace();
        }
    }

    /**********************************************************************************************
     * Function: メンテナンスチェック
     */
    public static final String MODULE_STARTUP_CHECK_MAINTENANCE = "/maintenance.android.txt";

    /**
     * Fetches a static text file with a GET rather than an RPC post, so no auth or command
     * parameters are sent.
     */
    private void checkMaintenace() {
        Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
        String addr = "http://" + context.getResources().getString(R.string.MTNC_HOST);
        addr += MODULE_STARTUP_CHECK_MAINTENANCE;

        String response = HttpUtils.getData(addr);
        DebugManager.printLog("MAINTENANCE [url :" + addr + "] response : " + response);

        // Unlike the RPC methods, this one never sets resultModel.success; a parse exception only
        // leaves item null.
        JsonResultModel resultModel = new JsonResultModel<MaintenanceM>();
        MaintenanceM item = null;
        try {
            item = (MaintenanceM) JsonUtil.parseJson(response, MaintenanceM.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a listener the parsed result is discarded, because nothing else keeps it.
        if (this.completeListener != null) {
            resultModel.setResultData(item);
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**********************************************************************************************
     * Function: StartUp未認証
     */
    public static final String MODULE_STARTUP_NOAUTH_INFO = "/rpc/startup/noauth/info";

    /**
     * Uses the no-auth parameter builder, since this call runs before the user is authenticated.
     */
    private void startUpNoAuthInfo() {
        Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
        String addr = "http://" + context.getResources().getString(R.string.STARTUP_HOST) + MODULE_STARTUP_NOAUTH_INFO;
        // Sends the device's ISO language code, e.g. "ja" for a Japanese locale.
        String language = Locale.getDefault().getLanguage();

        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", this.moduleName);
        // svnno is the current resource id, which the server can compare against its own
        // resources.
        cmd.put("svnno", CommonServiceLocator.getInstance().getRscId());
        cmd.put("lang", language);
        cmd.put("ucid", CommonServiceLocator.getInstance().getUcid());

        JsonResultModel resultModel = new JsonResultModel<StartUpNoAuthM>();
        // postRpcData sets resultModel.success itself; the parsed data is taken from the
        // "resultData" string of the returned object.
        JSONObject response = super.postRpcData(addr, super.makeParametersNoAuth(cmd), resultModel);

        StartUpNoAuthM item = null;
        if (resultModel.success) {
            try {
                item = (StartUpNoAuthM) JsonUtil.parseJson(response.getString("resultData"), StartUpNoAuthM.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that cannot be parsed is reported as a failure, so the listener sees
                // success false with null data.
                resultModel.success = false;
            }
        }

        if (this.completeListener != null) {
            resultModel.setResultData(item);
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**********************************************************************************************
     * Function: StartUp認証
     */
    public static final String MODULE_STARTUP_AUTH_INFO = "/rpc/startup/auth/info";

    /**
     * Uses the authenticated URL and parameter builder from the base class, unlike the no-auth
     * call.
     */
    private void startUpAuthInfo() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", this.moduleName);
        // The device token must be put into parameter by the caller before the thread runs.
        cmd.put("deviceToken", this.parameter.get("deviceToken"));

        JsonResultModel resultModel = new JsonResultModel<StartUpAuthM>();
        JSONObject response = super.postRpcData(super.getUrl(), super.makeParameters(cmd), resultModel);

        StartUpAuthM item = null;
        if (resultModel.success) {
            try {
                item = (StartUpAuthM) JsonUtil.parseJson(response.getString("resultData"), StartUpAuthM.class);
            } catch (Exception e) {
                e.printStackTrace();
                resultModel.success = false;
            }
        }

        // Runs only when the reply parsed and carries notification settings, so a failed call
        // never writes preferences.
        if (resultModel.success && item != null && item.notiSettings != null) {
            // サーバからのPN受信フラグが登録されてない時だけ登録しておく(プッシュ通知設定のラグ防止のため)
            if (!ResourcesUtil.isContainPreference("pk_notification_colonian_info_flag")) {
                // Because existing keys are left alone, a stored false stays false even if the
                // server later sends p07 as true.
                ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", item.notiSettings.p07);
            }
            if (!ResourcesUtil.isContainPreference("pk_notification_galaxy_tree_flag")) {
                ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", item.notiSettings.p13);
            }
        }

        if (this.completeListener != null) {
            resultModel.setResultData(item);
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**
     * Used as the module name for dispatch only; the request address comes from getUrl and the
     * name is not sent in the command.
     */
    public static final String MODULE_STARTUP_DOWNLOAD_LIST = "/rpc/startup/etc/downloadlist";

    /*************************************
     * ダウンロードリスト
     */
    private void downloadList() {
        Map<String, Object> cmd = new HashMap<String, Object>();

        // A caller-supplied svnno overrides the current resource id.
        Object svno = this.parameter.get("svnno");
        if (svno == null) {
            svno = CommonServiceLocator.getInstance().getRscId();
        }

        cmd.put("svnno", svno );

        Object lang = this.parameter.get("lang");

        Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
        // The resource is read even when lang was supplied; it is used only as the fallback.
        String downloadLang = context.getResources().getString(R.string.DOWNLOAD_LANG);

        if (lang == null) {
            lang = downloadLang;
        }

        cmd.put("lang", lang);

        JsonResultModel resultModel = new JsonResultModel<DownloadListM>();
        // This list is requested with no-auth parameters.
        JSONObject response = super.postRpcData(super.getUrl(), super.makeParametersNoAuth(cmd), resultModel);

        DownloadListM item = null;
        if (resultModel.success) {
            try {
                item = (DownloadListM) JsonUtil.parseJson(response.getString("resultData"), DownloadListM.class);
            } catch (Exception e) {
                // Here a parse exception only leaves item null; resultModel.success keeps the
                // value set by postRpcData.
                e.printStackTrace();
            }
        }

        // The listener receives the list with its downloadlist entries, or null when parsing
        // failed or the request did not succeed.
        if (this.completeListener != null) {
            resultModel.setResultData(item);
            completeListener.onCompleteAction(resultModel);
        }
    }
}
