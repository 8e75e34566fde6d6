/*
 * Drives in-app purchases of the game currency and tickets and keeps them recoverable until the
 * game server confirms the charge. Store response codes and purchase states are mapped to app
 * codes, and every step appends a timestamped line to a local text log. A purchase is saved first
 * in a JSON retry list, kept in a string preference, before it is sent to "/rpc/bill/startcharge".
 * chargeDonaAction handles fresh purchases, retryDonaChargeAction and retryDonaCharge replay the
 * stored list one head entry at a time, and sendBillFailLog reports failures and uploads the
 * zipped log. All state is static and shared: the isBilling flag, iabHelper, gachaHandler,
 * donaList and the retry list, whose rewrites are guarded by lock.
 */
package jp.elbeza.minime.utility.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.avatar.FbGachaUIHandler;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.common.util.HttpUtils;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.bill.util.SkuDetails;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.apache.commons.io.IOUtils;

/**
 * Every member is static, so the billing flag, the store helper, the gacha handler and the
 * persisted retry list are shared by all activities that call in here.
 */
public class BillingUtility {
    public static final String TAG = BillingUtility.class.getSimpleName();

    /**
     * App-level result codes that convertAndroidMarketReusltCode produces from raw store
     * responses; sendBillFailLog picks its dialog by testing ranges of these values, so their
     * numeric order matters.
     */
    public static final class AndroidMarketResult {
        // the results for billing
        public static final int RESULT_OK               = 20000;
        public static final int RESULT_USER_CANCELED    = 20010;
        public static final int RESULT_SERVICE_UNAVAILABLE  = 20020;
        public static final int RESULT_BILLING_UNAVAILABLE  = 20030;
        public static final int RESULT_ITEM_UNAVAILABLE = 20040;
        public static final int RESULT_DEVELOPER_ERROR  = 20050;
        public static final int RESULT_ERROR    = 20060;
        public static final int RESULT_ITEM_ALREADY_OWNED   = 20070;
        public static final int RESULT_ITEM_NOT_OWNED   = 20080;
        /**
         * The two verification codes sit in the 300xx range next to AndroidPurchaseState but do
         * not overlap it (30040/30041 against 30000–30030), so the range tests in sendBillFailLog
         * keep them apart.
         */
        public static final int VERIFY_FAIL_ON_SERVER   = 30040;
        public static final int VERIFY_FAIL_ON_CLIENT   = 30041;
    }

    /**
     * Codes produced by convertAndroidMarketPurchaseState; sendBillFailLog treats 30010 to 30020
     * (canceled and refunded) as store-side failures.
     */
    public static final class AndroidPurchaseState {
        public static final int PURCHASED = 30000;
        public static final int CANCELED = 30010;
        public static final int REFUNDED = 30020;
        public static final int PURCHASED_REQUESTED = 30030;
    }

    /**
     * Dialog ids passed to Activity.showDialog with a NotificationDialog bundle; the success
     * dialog also receives the new balance under "ba_dona_balance".
     */
    public static final int BIILING_SUCCESS = 28777;
    public static final int BIILING_ERROR = 28776;

    /**
     * Failure dialog ids; only BIILING_RETRY_FAIL_DIALOG carries the Purchase itself, stored under
     * BILLING_RETRY_FAIL_DATA, so the dialog can trigger another attempt.
     */
    public static final int BIILING_FAIL_DIALOG     = 28770;
    public static final int BIILING_RETRY_FAIL_DIALOG   = 28771;
    public static final int BIILING_FAIL_ALREADY_PURCHASE   = 28772;
    public static final int BIILING_FAIL_INVALID_TXINFO = 28773;
    public static final int BIILING_RETRY_FAIL_OVER_MAX = 28774;
    public static final int BIILING_RETRY_FAIL_UNEXPECTED   = 28775;

    /**
     * True while a purchase is in progress; both accessors synchronize on the class, and this file
     * only clears it, on charge completion, pending completion, failure reporting and the
     * exception path of chargeDonaAction.
     */
    private static boolean isBilling = false;

    public static synchronized boolean isBilling() {
        return isBilling;
    }

    public static synchronized void setBilling(boolean isBilling) {
        BillingUtility.isBilling = isBilling;
    }

    /**
     * Last list handed to getDonaListFromGoogle; the method writes prices straight into those same
     * item objects.
     */
    private static ArrayList<ShopItemsAdapter.ShopItemsListVo> donaList;

    /**
     * Must be assigned before cosnumeChargedDona or either getDonaListFromGoogle overload runs,
     * because both call it without a null check.
     */
    public static IabHelper iabHelper;

    /**
     * Server chargeresult values: 10 means charged, while 100 and -6 are routed to
     * failRetryChargeDona, which removes the purchase from the retry list and shows the
     * already-charged or invalid-transaction dialog.
     */
    private static final int E_CODE2_1 = 100;
    private static final int E_CODE2_2 = -6;
    private static final int CHARGE_SUCCESS = 10;

    /**
     * validateRetryMaxCnt allows a stored purchase another attempt only while its retry count is
     * below this value.
     */
    private static final int RETRY_MAX_CNT = 3;
    /**
     * Preference key under which the retry list is stored as {"retryList":[...]}.
     */
    public static final String KEY_RETRY_CHARGE_DONA = "retryChargeDona";

    public static String BILLING_RETRY_FAIL_DATA = "data";

    /**
     * makeFile appends to retry.txt and zipFile packs it into plog.zip, both in the download temp
     * directory; the text file keeps growing until an upload succeeds.
     */
    private static final String logFile = FileUtil.getDownloadRscTmpDir() + "/retry.txt";
    private static final String logZipFile = FileUtil.getDownloadRscTmpDir() + "/plog.zip";

    /**
     * Item types derived from SKU substrings by getProductItemType; a SKU matching none of them
     * yields 0, which the charge flows treat as a plain currency purchase.
     */
    public static final int BILL_ITEM_TYPE_TICKET = 502;
    public static final int BILL_ITEM_TYPE_FB_TICKET = 503;
    public static final int BILL_ITEM_TYPE_ITEM_TICKET = 504;
    public static final int BILL_ITEM_TYPE_ITEM_EVENT = 505;

    /**
     * Handles the store's 0 to 8 response codes plus helper codes -1011 and -1003; for example 7
     * becomes 20070, while an unlisted code such as 42 keeps the initial RESULT_ERROR (20060) and
     * is written to the log.
     */
    public static int convertAndroidMarketReusltCode(int code) {
        int returnCode = AndroidMarketResult.RESULT_ERROR;
        switch (code) {
        case -1011:
            returnCode = AndroidMarketResult.VERIFY_FAIL_ON_SERVER;
            break;

        case -1003:
            returnCode = AndroidMarketResult.VERIFY_FAIL_ON_CLIENT;
            break;

        case 0:
            returnCode = AndroidMarketResult.RESULT_OK;
            break;

        case 1:
            returnCode = AndroidMarketResult.RESULT_USER_CANCELED;
            break;

        case 2:
            returnCode = AndroidMarketResult.RESULT_SERVICE_UNAVAILABLE;
            break;

        case 3:
            returnCode = AndroidMarketResult.RESULT_BILLING_UNAVAILABLE;
            break;

        case 4:
            returnCode = AndroidMarketResult.RESULT_ITEM_UNAVAILABLE;
            break;

        case 5:
            returnCode = AndroidMarketResult.RESULT_DEVELOPER_ERROR;
            break;

        case 6:
            returnCode = AndroidMarketResult.RESULT_ERROR;
            break;

        case 7:
            returnCode = AndroidMarketResult.RESULT_ITEM_ALREADY_OWNED;
            break;

        case 8:
            returnCode = AndroidMarketResult.RESULT_ITEM_NOT_OWNED;
            break;

        default:
            // Unknown codes are logged so they can be seen in the uploaded file; returnCode is
            // still the RESULT_ERROR it was initialised with.
            String debugMsg = String.format(Locale.getDefault(), "billing /response code from google :  : %s",  code);
            makeFile(debugMsg);
        }

        return returnCode;
    }

    /**
     * Builds a readable line and appends the mapped app code, so 1 gives "PURCHASE REQUEST TO
     * ANDROID FAIL : RESULT_USER_CANCELED (20010)"; unknown codes get an extra log line through
     * the nested conversion.
     */
    public static String convertAndroidMarketReusltCodeToMsg(int code) {
        final StringBuffer sb = new StringBuffer();

        switch (code) {
        case -1011:
            sb.append("VERIFY ANDROID RECIPE FAIL ON SERVER");
            break;

        case -1003:
            sb.append("VERIFY ANDROID RECIPE FAIL ON CLINENT");
            break;

        case 0:
            sb.append("PURCHASE REQUEST TO ANDROID SUCCESS");
            break;

        case 1:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_USER_CANCELED");
            break;

        case 2:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_SERVICE_UNAVAILABLE");
            break;

        case 3:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_BILLING_UNAVAILABLE");
            break;

        case 4:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_UNAVAILABLE");
            break;

        case 5:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_DEVELOPER_ERROR");
            break;

        case 6:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ERROR");
            break;

        case 7:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_ALREADY_OWNED");
            break;

        case 8:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_NOT_OWNED");
            break;

        default:
            sb.append("PURCHASE REQUEST TO ANDROID FAIL : UNKNOWN");
            break;
        }

        sb.append(" (").append(convertAndroidMarketReusltCode(code)).append(")");

        return sb.toString();
    }

    /**
     * Only PURCHASED, CANCELED and REFUNDED are mapped; any other state returns -1.
     */
    public static int convertAndroidMarketPurchaseState(IABConsts.PurchaseState purchaseState) {
        int returnCode = -1;

        switch (purchaseState) {
        case PURCHASED:
            returnCode = AndroidPurchaseState.PURCHASED;
            break;

        case CANCELED:
            returnCode = AndroidPurchaseState.CANCELED;
            break;

        case REFUNDED:
            returnCode = AndroidPurchaseState.REFUNDED;
            break;
        }

        return returnCode;
    }

    /**
     * Same pattern as the response-code message: a fixed text followed by the mapped code in
     * parentheses, with -1 shown for unlisted states.
     */
    public static String convertAndroidMarketPurchaseStateToMsg(IABConsts.PurchaseState purchaseState) {
        final StringBuffer sb = new StringBuffer();

        switch (purchaseState) {
        case PURCHASED:
            sb.append("ANDROID  PURCHASE SUCCESS");
            break;

        case CANCELED:
            sb.append("ANDROID  PURCHASE CANCELED");
            break;

        case REFUNDED:
            sb.append("ANDROID  PURCHASE REFUND");
            break;

        default:
            sb.append("ANDROID  PURCHASE ERROR : UNKNOWN");
            break;
        }

        sb.append(" (").append(convertAndroidMarketPurchaseState(purchaseState)).append(")");

        return sb.toString();
    }

    /**
     * Monitor for the read-modify-write steps on the retry-list preference; havePurchasedDona
     * reads without it.
     */
    public static Object lock = new Object();

    /**
     * Logs to both the debug output and the file.
     */
    public static void makeFile(String string) {
        makeFile(string, true);
    }

    /**
     * Opens the log in append mode on every call and writes "[yyyy-MM-dd HH:mm:ss] : message";
     * errors while opening, writing or closing are swallowed, so logging does not interrupt the
     * billing flow.
     */
    public static void makeFile(String string, boolean printYn) {
        if (printYn)
            DebugManager.printLog(TAG, string);

        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new FileWriter(logFile, true));
            out.write("[" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "] : " + string);
            out.newLine();

        } catch (Exception e) {
            return;

        }
        finally {
            try {
                out.close();
            } catch (Exception ignore) {}

        }
    }

    /**
     * Writes logFile as a single entry into logZipFile, replacing any earlier zip, and copies it
     * in 2048-byte chunks; failures are printed and leave whatever was written.
     */
    private static void zipFile() {
        int BUFFER_SIZE = 2048;

        ZipOutputStream zos = null;
        BufferedInputStream bis = null;

        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logZipFile)));

            byte[] buf = new byte[BUFFER_SIZE];
            int cnt;

            // The entry name is the part after the last slash, that is "retry.txt".
            String entryName = logFile.substring(logFile.lastIndexOf("/") + 1);
            bis = new BufferedInputStream(new FileInputStream(logFile));

            ZipEntry zipEntry = new ZipEntry(entryName);
            zos.putNextEntry(zipEntry);

            while ((cnt = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
                zos.write(buf, 0, cnt);
            }

            zos.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            try {
                bis.close();
            } catch (Exception ignore) {}

            try {
                zos.close();
            } catch (Exception ignore) { }

        }
    }

    /**
     * Deletes the zip only if it exists; errors are printed, not thrown.
     */
    private static void removeZipfile() {
        try {
            final File zipDirFile = new File(logZipFile);
            if (zipDirFile.exists()) {
                zipDirFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void removeTxtfile() {
        try {
            final File txtDirFile = new File(logFile);
            if (txtDirFile.exists()) {
                txtDirFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful upload, so the next failure report starts from an empty log.
     */
    private static void removeAllFiles() {
        removeZipfile();
        removeTxtfile();
    }

    /**
     * Set by chargeDonaAction; retryDonaCharge has no handler parameter and uses this field to
     * spin the gacha after a successful retry of a Facebook ticket purchase.
     */
    public static FbGachaUIHandler gachaHandler = null;

    /**
     * Reports whether the retry list already holds an entry with the same developer payload; a
     * missing or empty preference, or any exception while parsing, gives false.
     */
    @SuppressWarnings("unchecked")
    public static boolean havePurchasedDona(Purchase purchase) {
        try {
            String debugMsg = "billing / searchedDona >>>>>>>>>>> "+purchase.getDeveloperPayload();
            makeFile(debugMsg);
            RetryBillingModel retryBillingModel = null;

            // Missing or empty data is treated as an empty retry list.
            String data = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
            if (null != data && !"".equals(data)) {
                retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(data, RetryBillingModel.class);
            }

            if (null != retryBillingModel && !retryBillingModel.retryList.isEmpty()) {
                for (Purchase pur : retryBillingModel.retryList) {
                    if (pur.getDeveloperPayload().equals(purchase.getDeveloperPayload())) {
                        makeFile("billing /  >> searched! : "+purchase.getDeveloperPayload());
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        makeFile("billing /  >> NOT searched! : "+purchase.getDeveloperPayload());
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void addPurchasedDona(Purchase purchase) {
        try {
            // Example: stored [A(cnt 1), B(cnt 0)] and adding A saves [A(cnt 2), B(cnt 0)]; if the
            // incoming purchase has an empty payload, the other stored entries are not copied and
            // only it is saved.
            final ArrayList<Purchase> list = new ArrayList<Purchase>();

            list.add(purchase);

            // The load, merge and save run under lock so two concurrent callers cannot each
            // overwrite the other's change.
            synchronized (lock) {
                String data = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
                if (null != data && !"".equals(data)) {
                    RetryBillingModel retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(data, RetryBillingModel.class);

                    if (null != retryBillingModel && !retryBillingModel.retryList.isEmpty()) {
                        for (Purchase pur : retryBillingModel.retryList) {
                            if (pur.getDeveloperPayload().equals(purchase.getDeveloperPayload())) {
                                // The stored copy is incremented first and its count copied to the
                                // incoming purchase, because only the incoming object is written
                                // back.
                                pur.setRetryCnt(pur.getRetryCnt()+1);;
                                purchase.setRetryCnt(pur.getRetryCnt());
                            } else {
                                 if (!CommonUtil.isEmptyString(purchase.getDeveloperPayload())) {
                                     list.add(pur);
                                 }
                            }
                        }
                    }
                }

                // Shape that RetryBillingModel parses back into retryList.
                Map<String, Object> json = new HashMap<String, Object>();
                json.put("retryList", list);

                String jsonStr = JsonUtil.makeJson(json);

                ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, jsonStr);

                String debugMsg = "billing / addPurchasedDona >>>>>>>>>>> "+jsonStr;
                makeFile(debugMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static void removePurchaseDonaWithCnkey(String cnKey) {
        try {
            synchronized (lock) {
                String data = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
                final ArrayList<Purchase> list = new ArrayList<Purchase>();

                if (null != data && !"".equals(data)) {
                    String debugMsg = "billing / 11111 removePurchaseDonaWithCnkey : "+data;
                    makeFile(debugMsg);
                    RetryBillingModel retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(data, RetryBillingModel.class);

                    if (null != retryBillingModel && !retryBillingModel.retryList.isEmpty()) {
                        for (Purchase pur : retryBillingModel.retryList) {
                            if (!pur.getDeveloperPayload().equals(cnKey)) {
                                list.add(pur);
                            }
                        }
                    }
                }

                Map<String, Object> json = new HashMap<String, Object>();
                json.put("retryList", list);
                String jsonStr =  JsonUtil.makeJson(json);

                ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, jsonStr);

                String debugMsg = "billing / 22222 removePurchaseDonaWithCnkey : "+jsonStr + "removed cnkey : "+cnKey;
                makeFile(debugMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static void removeAllNoCnKeyPurchaseDona() {
        try {
            synchronized (lock) {
                String data = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
                final ArrayList<Purchase> list = new ArrayList<Purchase>();

                if (null != data && !"".equals(data)) {
                    String debugMsg = "billing / 11111 removeAllNoCnKeyPurchaseDona : "+data;
                    makeFile(debugMsg);
                    RetryBillingModel retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(data, RetryBillingModel.class);

                    if (null != retryBillingModel && !retryBillingModel.retryList.isEmpty()) {
                        for (Purchase pur : retryBillingModel.retryList) {
                            if (!CommonUtil.isEmptyString(pur.getDeveloperPayload())) {
                                list.add(pur);
                            }
                        }
                    }
                }

                Map<String, Object> json = new HashMap<String, Object>();
                json.put("retryList", list);
                String jsonStr =  JsonUtil.makeJson(json);

                ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, jsonStr);

                String debugMsg = "billing / 22222 removeAllNoCnKeyPurchaseDona : "+jsonStr;
                makeFile(debugMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored list, or null when the preference is missing, empty or holds an empty
     * list, or when parsing fails, so callers check for both null and empty.
     */
    public static ArrayList<Purchase> loadRetryDonaChargeList() {
        ArrayList<Purchase> list = null;

        try {
            // Reading under lock keeps this from interleaving with a rewrite by the add or remove
            // methods.
            synchronized (lock) {
                String data = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);

                if (null != data && !"".equals(data)) {
                    String debugMsg = "billing / loadRetryDonaChargeList (get from file) : "+data;
                    makeFile(debugMsg);
                    RetryBillingModel retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(data, RetryBillingModel.class);

                    makeFile(DebugManager.printObject(retryBillingModel, true, new String[]{"billing / loadRetryDonaChargeList (json -> object) : "}));

                    if (null != retryBillingModel && !retryBillingModel.retryList.isEmpty()) {
                        list = retryBillingModel.retryList;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reports a failed purchase to the server, clears the billing flag, queues a dialog chosen by
     * errorcode, then zips and uploads the local log from the calling thread.
     */
    public static void sendBillFailLog(final Activity activity,
                                       final String chargeno,
                                       final int errorcode,
                                       final String errordesc,
                                       final int txstatus) {
        try {
            String debugMsg = String.format(Locale.getDefault(),
                    "billing / sendBillFailLog chargeno : %s "+
                            " / error code : %d / errordesc : %s, txstatux : %d ", chargeno, errorcode, errordesc, txstatus);
            makeFile(debugMsg);

            // The failure report runs on its own thread and has no completion listener, so its
            // outcome is not checked here.
            BillThread t = new BillThread("/rpc/bill/chargefail");
            t.addParam("xcno", chargeno);
            t.addParam("errcode", errorcode);
            t.addParam("errdesc", errordesc);
            t.start();

            setBilling(false);

            // Example choices: 20010 shows the cancel dialog; 20070 or 30020 fall in the
            // store-failure ranges; 30040 or 30041 copy the charge number to the clipboard and
            // show it; any other code shows no dialog, but loading is still hidden.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorcode == AndroidMarketResult.RESULT_USER_CANCELED) {
                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_ERROR,
                                    NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_cancel), activity.getString(R.string.l_buy_dona_cancel_msg)));
                    } else if ((errorcode > AndroidMarketResult.RESULT_USER_CANCELED && errorcode <= AndroidMarketResult.RESULT_ITEM_NOT_OWNED) ||
                                errorcode >= AndroidPurchaseState.CANCELED && errorcode <= AndroidPurchaseState.REFUNDED) {
                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_ERROR,
                                    NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_fail_with_google)));
                    } else if (errorcode == AndroidMarketResult.VERIFY_FAIL_ON_SERVER ||
                            errorcode == AndroidMarketResult.VERIFY_FAIL_ON_CLIENT) {
                        ClipboardUtil.setText(activity, "chargeNo: " + chargeno + " \n");

                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_ERROR,
                                    NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, chargeno)));
                    }

                    ((IAbsoluteActivity)activity).showLoading(false, "");
                }
            });

            // The zip must exist before the upload reads it.
            zipFile();

            final String addr = PocketColonyDirector.getInstance().getServerUploadDomain() + "/rpc/uploadclientlog";
            DebugManager.printLog("-------------- sendBillFailLog addr = " + addr + " ----------------");

            // The whole zip is read into memory and sent under the name built by makeFileName.
            final String retUrl = HttpUtils.postS3FileLogData(addr, makeFileName(errorcode),
                    IOUtils.toByteArray(new FileInputStream(logZipFile)));

            DebugManager.printLog("---------- retUrl = " + retUrl + " -----------");

            // A non-empty URL counts as an accepted upload, so both files are deleted; otherwise
            // only the zip is removed and the text log keeps its lines for the next report.
            if (retUrl.length() > 0) {
                removeAllFiles();
            } else {
                removeZipfile();
            }
        } catch (Exception e) {
            // Any failure during reporting or upload still hides the loading indicator.
            DebugManager.printLog(e.getLocalizedMessage());

            ((IAbsoluteActivity)activity).showLoading(false, "");
        }
    }

    /**
     * Produces "<mid>_C_<yyyyMMddHHmmss>.zip" for a user cancel and "<mid>_N_<...>.zip" for every
     * other code.
     */
    private static String makeFileName(int result) {
        String fileName = PocketColonyDirector.getInstance().getMyMid() + "_";

        if (result == AndroidMarketResult.RESULT_USER_CANCELED) {
            fileName += "C";
        } else {
            fileName += "N";
        }

        fileName += "_" + DateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".zip";
        return fileName;
    }

    /**
     * Overload for purchases that need no gacha handler; gachaHandler is then set to null.
     */
    public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderid) {
        chargeDonaAction(activity, purchase, orderid, null);
    }

    /**
     * Saves the purchase in the retry list before contacting the server, so if the request fails
     * or the app dies the charge can be replayed later with the same payload and order id.
     */
    public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderid, final FbGachaUIHandler fbHandler) {
        try {
            addPurchasedDona(purchase);

            gachaHandler = fbHandler;

            String debugMsg = String.format(Locale.getDefault(),
                    "billing / startCharge chargeno : %s  / orderid : %s", purchase.getDeveloperPayload(), orderid);
            makeFile(debugMsg);

            // xcno is the purchase's developer payload, which is also the key used to find and
            // remove the entry from the retry list.
            BillThread t = new BillThread("/rpc/bill/startcharge");
            t.addParam("xcno", purchase.getDeveloperPayload());
            t.addParam("donano", purchase.getItemno());
            t.addParam("orderid", orderid);

            // Mapping sent to the server: gacha and item tickets both send "ticket", Facebook
            // gacha sends "fbticket", item events send "direct" plus the seed event user data, and
            // plain currency sends "".
            String itemtype = "";

            final int billItemType = getProductItemType(purchase.getSku());
            Log.d("hung", "charge billItemType "+String.valueOf(billItemType)+" "+purchase.getSku());
            if (billItemType == BILL_ITEM_TYPE_TICKET) {
                itemtype = "ticket";
            } else if (billItemType == BILL_ITEM_TYPE_FB_TICKET) {
                itemtype = "fbticket";
            } else if (billItemType == BILL_ITEM_TYPE_ITEM_TICKET) {
                itemtype = "ticket";
            } else if (billItemType == BILL_ITEM_TYPE_ITEM_EVENT) {
                itemtype = "direct";

                String userdata = PocketColonyDirector.getInstance().getSeedEventUserData();
                t.addParam("userdata", userdata);
            }

            t.addParam("itemtype", itemtype);

            // Runs after the server replies; the billing flag is cleared before any UI work so a
            // new purchase can start.
            t.setCompleteListener(new PocketColonyListener(activity, false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    setBilling(false);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (result.isSuccess()) {
                                final BillM.ChargeInfo rt = (BillM.ChargeInfo)obj;

                                // Only a confirmed charge removes the entry; every other result
                                // leaves it in the retry list unless failRetryChargeDona removes
                                // it.
                                if (rt.chargeresult == CHARGE_SUCCESS) {
                                    removePurchaseDonaWithCnkey(purchase.getDeveloperPayload());

                                    // Facebook gacha purchases show no dialog; the handler, when
                                    // present, spins the gacha instead.
                                    if (billItemType == BILL_ITEM_TYPE_FB_TICKET) {
                                        DebugManager.printLog("debug04", "  88888888888 charge ok");
                                        if (fbHandler != null)
                                            fbHandler.turnGacha(true, null);
                                    }
                                    else if (billItemType == BILL_ITEM_TYPE_ITEM_EVENT) {
                                        DebugManager.printLog("debug04", "  88888888888 charge ok" + rt.toString());

                                        // The returned item is copied into a PlantM.Crop stored on
                                        // the director, and the same data is serialised and
                                        // wrapped for the native side.
                                        if (rt.data != null) {

                                            String seedResult = PocketColonyDirector.getInstance().makeStringWithObjValueNoData(rt.data);
                                            PlantM.Crop obj = new PlantM.Crop();
                                            obj.data = new PlantM.Crop.Data();
                                            obj.rewarddona = 0;

                                            obj.data.pngchksum = rt.data.pngchksum;
                                            obj.data.itemname = rt.data.itemname;
                                            obj.data.itemno = rt.data.itemno;
                                            obj.data.itemkind = rt.data.itemkind;
                                            obj.data.cbfchksum = rt.data.cbfchksum;
                                            obj.data.itemtype = rt.data.itemtype;
                                            obj.data.eventid = rt.data.eventid;
                                            PocketColonyDirector.getInstance().setPlantCropObj(obj);

                                            // The native receiver expects a success envelope, so
                                            // the serialised data becomes {"success":1,"data":...}
                                            // and is sent as UTF-8 bytes.
                                            seedResult = "{\"success\":1,\"data\":"+seedResult+"}";

                                            DebugManager.printLog("debug04", "  88888888888 native seedResult : " + seedResult);
                                            JNIInterface.purchaseGumballTicketSetReceive(seedResult.getBytes(Charset.forName("UTF-8")));
                                        }
                                    }
                                    else {
                                        // Ticket purchases only choose the dialog text; plain
                                        // currency also updates the cached amount and pushes the
                                        // new total to the native layer.
                                        Bundle bundle = null;

                                        if (billItemType == BILL_ITEM_TYPE_TICKET) {
                                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_charge_dona_success));
                                        } else if (billItemType == BILL_ITEM_TYPE_ITEM_TICKET) {
                                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_charge_item_ticket_success));
                                        } else {
                                            AmountVo amt = PocketColonyDirector.getInstance().getAmount();

                                            amt.setDonapayamt(rt.donapayamt);
                                            amt.setDonafreeamt(rt.donafreeamt);

                                            // Example: donapayamt 100 and donafreeamt 20 give
                                            // {"data":{"donut":120}}.
                                            int newDont = rt.donapayamt + rt.donafreeamt;
                                            String donatJson = "{\"data\":{\"donut\":"+newDont+"}}";
                                            DebugManager.printLog("debug03", "666666666 new native dont: " + donatJson);

                                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), donatJson);

                                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_charge_dona_success));
                                        }

                                        // All three non-gacha cases add the paid-plus-free total
                                        // to the dialog bundle.
                                        bundle.putInt("ba_dona_balance", rt.donapayamt + rt.donafreeamt);
                                        bundle.putBoolean("buttonColors", true);

                                        if (!activity.isFinishing())
                                            activity.showDialog(BIILING_SUCCESS, bundle);
                                    }
                                } else if (rt.chargeresult == E_CODE2_1|| rt.chargeresult == E_CODE2_2) {
                                    // The three-argument overload shows a popup; for 100 and -6
                                    // failRetryChargeDona also removes the entry from the retry
                                    // list.
                                    failRetryChargeDona(activity, rt.chargeresult, purchase);
                                } else {
                                    // Any other charge result shows the generic error and keeps
                                    // the entry in the retry list for a later retry.
                                    if (!activity.isFinishing())
                                        activity.showDialog(BIILING_FAIL_DIALOG,
                                                NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_error_with_ccn)));
                                }
                            } else {
                                // A failed request also keeps the entry, since addPurchasedDona
                                // already stored it.
                                if (!activity.isFinishing())
                                    activity.showDialog(BIILING_FAIL_DIALOG,
                                            NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_error_with_ccn)));
                            }

                            ((IAbsoluteActivity)activity).showLoading(false, "");
                        }
                    });
                }
            });

            // The loading indicator is shown after the request starts; every listener path hides
            // it again.
            t.start();
            ((IAbsoluteActivity)activity).showLoading(true, "");
        } catch (Exception e1) {
            // Unexpected errors clear the billing flag and show the charge number, which is also
            // copied to the clipboard so it can be quoted to support.
            setBilling(false);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ((IAbsoluteActivity)activity).showLoading(false, "");

                    ClipboardUtil.setText(activity, "chargeNo: " + purchase.getDeveloperPayload() + " \n");

                    if (!activity.isFinishing())
                        activity.showDialog(BIILING_RETRY_FAIL_UNEXPECTED,
                                NotificationDialog.makeBundle(
                                        activity.getString(R.string.l_buy_dona_error),
                                        activity.getString(R.string.f_retry_dona_charge_fail_2, purchase.getDeveloperPayload())));
                }
            });
        }
    }

    /**
     * Handles only the head of the stored list; valid entries go to retryDonaCharge, which calls
     * back here once that entry is settled, so the list is drained one purchase at a time.
     */
    public static void retryDonaChargeAction(final Activity activity) {
        try {
            final ArrayList<Purchase> targetList = loadRetryDonaChargeList();

            if (null != targetList && !targetList.isEmpty()) {
                final Purchase target = targetList.get(0);
                makeFile(DebugManager.printObject(target, true, new String[]{"billing / RETRY CHARGE : consume target >> "}));

                // A retry needs both the charge number and the order id; without either the entry
                // cannot be replayed.
                if (!StringUtil.isEmptyString(target.getDeveloperPayload()) &&
                    !StringUtil.isEmptyString(target.getOrderId())) {
                    retryDonaCharge(activity, target);
                } else {
                    // An unusable entry is consumed at the store, reported in a dialog and removed
                    // before moving on.
                    cosnumeChargedDona(target);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!activity.isFinishing())
                                activity.showDialog(BIILING_RETRY_FAIL_UNEXPECTED,
                                        NotificationDialog.makeBundle(
                                                activity.getString(R.string.l_buy_dona_error),
                                                activity.getString(R.string.f_retry_dona_charge_fail_2, target.getDeveloperPayload())));

                        }
                    });

                    // Removing by payload when there is one, or else dropping every empty-payload
                    // entry, always removes the head, so the recursion shrinks the list and stops
                    // when it is empty.
                    if (!StringUtil.isEmptyString(target.getDeveloperPayload())) {
                        removePurchaseDonaWithCnkey(target.getDeveloperPayload());
                    } else {
                        removeAllNoCnKeyPurchaseDona();
                    }

                    retryDonaChargeAction(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: an entry stored with count 0 is retried at counts 0, 1 and 2, since
     * addPurchasedDona moves it to the front with the count raised; at count 3 it is removed and
     * consumed, and false is returned.
     */
    private static boolean validateRetryMaxCnt(Purchase target) {
        boolean returnVal = true;

        if (target.getRetryCnt() < RETRY_MAX_CNT) {
            addPurchasedDona(target);
        } else {
            removePurchaseDonaWithCnkey(target.getDeveloperPayload());
            cosnumeChargedDona(target);
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Entry point for one stored purchase; once over the limit it moves on to the next entry,
     * otherwise it sends the same startcharge request as a fresh purchase.
     */
    public static void retryDonaCharge(final Activity activity, final Purchase target) {
        if (!validateRetryMaxCnt(target)) {
            String debugMsg = String.format(Locale.getDefault(),
                    "billing / over retry max limit !! chargeno : %s  ", target.getDeveloperPayload());
            makeFile(debugMsg);

            // Entries flagged as store retries are dropped without a popup.
            if (!target.isGoogleRetry()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ClipboardUtil.setText(activity, "chargeNo: " + target.getDeveloperPayload() + " \n");

                        Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error),
                                activity.getString(R.string.f_retry_dona_charge_fail_2, target.getDeveloperPayload()));

                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_RETRY_FAIL_OVER_MAX, bundle);
                    }
                });
            }

            // Continue with the next stored entry after dropping this one.
            retryDonaChargeAction(activity);
        } else {
            String debugMsg = String.format(Locale.getDefault(),
                    "billing / retry chargeno : %s  ", target.getDeveloperPayload());
            makeFile(debugMsg);

            try {
                BillThread t = new BillThread("/rpc/bill/startcharge");
                t.addParam("xcno", target.getDeveloperPayload());
                t.addParam("orderid", target.getOrderId());
                t.addParam("donano", target.getItemno());

                // Here gacha and item tickets map to "ticket", Facebook gacha to "fbticket", and
                // every other SKU sends an empty item type with no user data.
                String itemtype = "";

                final int billItemType = getProductItemType(target.getSku());
                Log.d("hung", "billItemType "+String.valueOf(billItemType));
                if (billItemType == BILL_ITEM_TYPE_TICKET) {
                    itemtype = "ticket";
                } else if (billItemType == BILL_ITEM_TYPE_FB_TICKET) {
                    itemtype = "fbticket";
                } else if (billItemType == BILL_ITEM_TYPE_ITEM_TICKET) {
                    itemtype = "ticket";
                }

                t.addParam("itemtype", itemtype);
                t.setCompleteListener(new PocketColonyListener(activity, false) {
                    @Override
                    public void onComplete(final JsonResultModel result, final Object obj) {

                        // Common server data is processed before the result is examined, on the
                        // listener's thread.
                        PocketColonyDirector.getInstance().processCommonData(result);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The purchase is consumed at the store whatever the server
                                // answers; the retry-list entry still keeps the payload and order
                                // id needed for another attempt.
                                cosnumeChargedDona(target);

                                if (result.isSuccess()) {
                                    final BillM.ChargeInfo chargeinfo = (BillM.ChargeInfo)obj;

                                    // On success the entry is removed and the same dialog or
                                    // balance updates as in chargeDonaAction are applied.
                                    if (chargeinfo.chargeresult == CHARGE_SUCCESS) {
                                        removePurchaseDonaWithCnkey(target.getDeveloperPayload());

                                        if (billItemType == BILL_ITEM_TYPE_FB_TICKET) {
                                            if (gachaHandler != null)
                                                gachaHandler.turnGacha(true, null);
                                        } else {
                                            Bundle bundle = null;

                                            if (billItemType == BILL_ITEM_TYPE_TICKET) {
                                                bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_charge_dona_success));
                                            } else if (billItemType == BILL_ITEM_TYPE_ITEM_TICKET) {
                                                bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_charge_item_ticket_success));
                                            } else {
                                                AmountVo amt = PocketColonyDirector.getInstance().getAmount();

                                                amt.setDonapayamt(chargeinfo.donapayamt);
                                                amt.setDonafreeamt(chargeinfo.donafreeamt);
                                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), "{\"data\":{\"donut\":" + (chargeinfo.donapayamt + chargeinfo.donafreeamt) + "}}");

                                                bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_charge_dona_success));
                                            }

                                            bundle.putInt("ba_dona_balance", chargeinfo.donapayamt + chargeinfo.donafreeamt);
                                            bundle.putBoolean("buttonColors", true);
                                            if (!activity.isFinishing())
                                                activity.showDialog(BIILING_SUCCESS, bundle);
                                        }

                                        // Continue draining the retry list after a successful
                                        // retry.
                                        retryDonaChargeAction(activity);
                                    } else {
                                        // Without a popup, codes 100 and -6 remove the entry
                                        // silently; any other code calls retryDonaCharge again,
                                        // which raises the count until RETRY_MAX_CNT stops it.
                                        failRetryChargeDona(activity, chargeinfo.chargeresult, target, false);
                                    }
                                } else {
                                    failRetryChargeDona(activity, 0, target, false);
                                }
                            }
                        });
                    }
                });

                t.start();
            } catch (Exception e) {
                e.printStackTrace();

                // A failure to build or start the request is handled like a failed server reply.
                failRetryChargeDona(activity, 0, target, false);
            }
        }
    }

    /**
     * Used for fresh purchases, where the user should see a popup.
     */
    private static void failRetryChargeDona(Activity activity, int ecode, Purchase purchase) {
        failRetryChargeDona(activity, ecode, purchase, true);
    }

    /**
     * Consumes on a new thread because the helper call runs synchronously; failures are written to
     * the log file with the stack trace, without printing.
     */
    public static void cosnumeChargedDona(final Purchase target)  {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.consume(target);
                } catch (Exception e) {
                    makeFile(DebugManager.printStackTrace(TAG, e.getStackTrace(), true), false);

                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Decides what happens to a purchase the server did not charge: 100 and -6 remove it from the
     * retry list, and any other code keeps it and either asks the user or retries at once.
     */
    private static void failRetryChargeDona(final Activity activity, int ecode, final Purchase target, final boolean showPop) {
        String debugMsg = String.format(Locale.getDefault(),
                "billing / fail charge dona from elbeza server !! chargeno : %s  / ecode : %d ",
                target.getDeveloperPayload(), ecode);
        makeFile(debugMsg);

        // Code 100: the entry is removed, and the popup text depends on whether the SKU was a
        // gacha ticket, an item ticket or currency.
        if (ecode == E_CODE2_1) {
            removePurchaseDonaWithCnkey(target.getDeveloperPayload());
            if (showPop) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Bundle bundle = null;

                        int billItemType = getProductItemType(target.getSku());

                        if (billItemType == BILL_ITEM_TYPE_TICKET) {
                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_already_dona_charged));
                        } else if (billItemType == BILL_ITEM_TYPE_ITEM_TICKET) {
                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_already_item_ticket_charged));
                        } else {
                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_already_dona_charged));
                        }

                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_FAIL_ALREADY_PURCHASE, bundle);
                    }
                });
            }
        } else if (ecode == E_CODE2_2) {
            // Code -6: the entry is removed and the charge number is copied to the clipboard and
            // shown.
            removePurchaseDonaWithCnkey(target.getDeveloperPayload());
            if (showPop) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ClipboardUtil.setText(activity, "chargeNo: " + target.getDeveloperPayload() + " \n");


                        Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error),
                                activity.getString(R.string.f_invalid_txinfo_dona_charged, target.getDeveloperPayload()));

                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_FAIL_INVALID_TXINFO, bundle);
                    }
                });
            }
        } else {
            // Other codes keep the entry; the popup passes the Purchase to the dialog so it can
            // start another attempt, and without a popup retryDonaCharge runs immediately.
            if (showPop) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_retry_dona_charge_fail));
                        bundle.putSerializable(BILLING_RETRY_FAIL_DATA, target);

                        if (!activity.isFinishing())
                            activity.showDialog(BIILING_RETRY_FAIL_DIALOG, bundle);
                    }
                });
            } else {
                retryDonaCharge(activity, target);
            }
        }
    }

    /**
     * Asks the server for a charge number for a purchase that lacks one; when xcno comes back it
     * becomes the developer payload, the purchase is stored and the retry list is replayed.
     */
    public static void pendingDonaCharge(final Activity activity, final Purchase target) {
        try {
            String debugMsg = String.format(Locale.getDefault(),
                    "billing / pending orderid : %s", target.getOrderId());
            makeFile(debugMsg);

            BillThread t = new BillThread("/rpc/bill/pending");

            t.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // Cleared first so the flag is reset on every reply, successful or not.
                    setBilling(false);

                    PocketColonyDirector.getInstance().processCommonData(result);

                    if (result.isSuccess()) {
                        final BillM.PendingInfo rt = (BillM.PendingInfo)result.getResultData();

                        // An empty or missing xcno ends here after hiding loading; nothing is
                        // stored.
                        if (null != rt.xcno && !"".equals(rt.xcno)) {
                            target.setDeveloperPayload(rt.xcno);
                            addPurchasedDona(target);

                            retryDonaChargeAction(activity);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((IAbsoluteActivity)activity).showLoading(false, "");
                                }
                            });
                            return;
                        }
                    } // end of if (result.isSuccess()) {

                    // Reached after a failed reply or after retry processing has been started.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IAbsoluteActivity)activity).showLoading(false, "");
                        }
                    });
                }
            });

            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a non-null, non-empty payload; the payload itself is not checked any further.
     */
    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        boolean result = (payload != null && !"".equals(payload));

        return result;
    }

    /**
     * Listener that only logs the consume outcome and response code; it changes no billing state.
     */
    public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            makeFile("billing /Consume finished. Purchase: [" + purchase + "], / result: " + result);

            if (result.isSuccess()) {
                makeFile("billing /Consume successful. Provisioning.");
            }
            else {
                if (result.getResponse() == 8) {

                }
                makeFile("billing / Error while consuming [ errorcode ] :" + result.getResponse());
            }
            makeFile("billing /End consumption flow.");
        }
    };

    /**
     * Fills store prices into the server-provided items: collects every productid, asks the helper
     * for all SKU details in one call, then writes price text into subtitle and an int into price.
     */
    public static void getDonaListFromGoogle(ArrayList<ShopItemsAdapter.ShopItemsListVo> donaListFromCCN) {
        donaList = donaListFromCCN;

        List<String> targetSKUs = new ArrayList<String>();

        // Each item's userdata must be a BillM.DonaInfo; the cast fails otherwise.
        for(ShopItemsAdapter.ShopItemsListVo donaItem : donaList) {
            BillM.DonaInfo dona = (BillM.DonaInfo)donaItem.userdata;
            targetSKUs.add(dona.productid);
        }

        // No query is made when the list is empty.
        if (targetSKUs.size() > 0) {
            try {
                Inventory inv = iabHelper.getSKUDetails(targetSKUs);

                for(ShopItemsAdapter.ShopItemsListVo donaItem : donaList) {
                    BillM.DonaInfo dona = (BillM.DonaInfo)donaItem.userdata;

                    if (inv.hasDetails(dona.productid)) {
                        SkuDetails detail = inv.getSkuDetails(dona.productid);

                        donaItem.subtitle = detail.getPrice();
                        // Integer.parseInt throws on a price string that is not a plain integer;
                        // the catch then ends the loop, and items already processed keep their
                        // values.
                        dona.price = Integer.parseInt(detail.getPrice());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup for the public currency list, setting only the numeric price.
     */
    public static void getDonaListFromGoogle(BillM.PublicDonaList model) {
        List<String> targetSKUs = new ArrayList<String>();

        for(BillM.DonaInfo item : model.donaList) {
            targetSKUs.add(item.productid);
        }

        if (targetSKUs.size() > 0) {
            try {
                Inventory inv = iabHelper.getSKUDetails(targetSKUs);

                for(BillM.DonaInfo item : model.donaList) {
                    if (inv.hasDetails(item.productid)) {
                        SkuDetails detail = inv.getSkuDetails(item.productid);
                        item.price = Integer.parseInt(detail.getPrice());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Classifies a SKU by substring in this order, for example "x.gachaticket.1" gives 502,
     * "x.fbgacha.3" gives 503 and "x.item.5" gives 505; null or no match gives 0.
     */
    public static int getProductItemType(String productid) {
        int billItemType = 0;

        if (productid != null) {
            DebugManager.printLog("---------- getProductItemType productid = " + productid + " -----------");
            if (productid.indexOf(".gachaticket.") >= 0) {
                billItemType = BILL_ITEM_TYPE_TICKET;
            } else if (productid.indexOf(".fbgacha.") >= 0) {
                billItemType = BILL_ITEM_TYPE_FB_TICKET;
            } else if (productid.indexOf(".itemticket.") >= 0) {
                billItemType = BILL_ITEM_TYPE_ITEM_TICKET;
            } else if (productid.indexOf(".item.") >= 0) {
                billItemType = BILL_ITEM_TYPE_ITEM_EVENT;
            }
        }

        return billItemType;
    }
}
