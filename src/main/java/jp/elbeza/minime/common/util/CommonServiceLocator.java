/*
 * Process-wide singleton created by init(Application); getInstance returns null before that. The
 * constructor reads the installed version into one AppInfo. That object is never replaced, and
 * writers of its header and version fields lock on it. Default shared preferences hold the device
 * id, the auto-login account and several int settings that read 0 when unset. doElbezaAutoLogin
 * runs ReqHeaderThread, which builds a command from the stored account and posts it over https. On
 * success it stores the reply's header in AppInfo, where RpcThread.makeParameters sends its
 * userkey as ut and isLogined requires it.
 */
package jp.elbeza.minime.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.ReqHeaderCompleteListener;

/**
 * Shared library locator: preferences, app info, device id, data registry and the
 * req-header (auto-login) exchange. Null until init(Application).
 */
public class CommonServiceLocator {

	/**
	 * Used both as the command's moduleName and as the path that makeUrl appends to the https
	 * host.
	 */
	public static final String MODULE_REQ_HEADER = "/rpc/usr/reqheader";
	/** server token saved by PocketColonyDirector.bindLoginInfo */
	public static final String PREF_SERVER_TOKEN = "pk_server_token";

	private static final String PREF_UCID = "pk_ucid";
	private static final String PREF_ACCOUNT_ID = "pk_account_id";
	private static final String PREF_ACCOUNT_SECRET = "pk_account_secret";
	private static final String PREF_ACCOUNT_IS_TOKEN = "pk_account_is_token";
	private static final String PREF_RSC_ID = "pk_rsc_id";
	private static final String PREF_POLICY_VERSION = "pk_policy_version";
	private static final String PREF_ORDER_CRITERIA = "pk_order_criteria";
	private static final String PREF_ORDER_CRITERIA_FRIENDS = "pk_order_criteria_friends";

	private static CommonServiceLocator instance;

	private final Application application;
	/**
	 * Shared by every caller and locked on by the writers of its header and version fields.
	 */
	private final AppInfo appInfo = new AppInfo();
	/**
	 * Access goes through the synchronized putData and getData, so it can be used from worker
	 * threads.
	 */
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Set only by doSuccessLogin and never cleared here; isLogined also needs a session header, so
	 * clearing the header is enough to log out.
	 */
	private boolean logined = false;

	private CommonServiceLocator(Application application) {
		this.application = application;
		try {
			// On failure the version code stays 0 and versionName stays null, which getUserAgent
			// then prints as "null".
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			appInfo.clientVersionCode = info.versionCode;
			appInfo.versionName = info.versionName;
		} catch (Exception e) {
			DebugManager.printError("package info", e);
		}
	}

	public static synchronized void init(Application application) {
		instance = new CommonServiceLocator(application);
	}

	public static CommonServiceLocator getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public SharedPreferences getConfig() {
		return PreferenceManager.getDefaultSharedPreferences(application);
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void putData(String key, Object value) {
		synchronized (dataMap) {
			dataMap.put(key, value);
		}
	}

	public Object getData(String key) {
		synchronized (dataMap) {
			return dataMap.get(key);
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network or a network that is not connected all give false.
		NetworkInfo ni = (cm == null) ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public String getUserAgent() {
		return application.getPackageName() + "/" + appInfo.versionName + " (" + appInfo.clientVersionCode
				+ "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String getUcid() {
		String ucid = getConfig().getString(PREF_UCID, null);
		// The first call, or a call after the value was removed, builds and stores the id; later
		// calls return the stored value.
		if (TextUtils.isEmpty(ucid)) {
			ucid = makeUcid();
			getConfig().edit().putString(PREF_UCID, ucid).commit();
		}
		return ucid;
	}

	/** Base64 SHA-256 of the device's ANDROID_ID, or of a random id when it has none */
	public String makeUcid() {
		String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId)) {
			// With the random fallback a rebuilt id differs from the previous one, for example
			// after rebindUcid.
			androidId = UUID.randomUUID().toString();
		}
		// The package name is appended before hashing, so one device id gives a different ucid per
		// package; 32 SHA-256 bytes become 44 Base64 characters.
		return hash(androidId + application.getPackageName());
	}

	public void rebindUcid() {
		// Overwrites the stored id without checking it, so the next request's ucid changes if
		// makeUcid gives a new value.
		getConfig().edit().putString(PREF_UCID, makeUcid()).commit();
	}

	public String getUcidFromMacAddressForInquire() {
		try {
			WifiManager wm = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any exception, including a missing service or connection info, gives null.
			String mac = wm.getConnectionInfo().getMacAddress();
			return TextUtils.isEmpty(mac) ? null : hash(mac + application.getPackageName());
		} catch (Exception e) {
			return null;
		}
	}

	public String getUcidFromDeviceIdForInquire() {
		try {
			TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			return TextUtils.isEmpty(deviceId) ? null : hash(deviceId + application.getPackageName());
		} catch (Exception e) {
			return null;
		}
	}

	private static String hash(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.encodeToString(md.digest(src.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public String getGcmRegistrationId() {
		// Empty string when no registration id has been stored.
		return getConfig().getString(GCMCommonIntentService.REG_KEY, "");
	}

	public boolean isLogined() {
		return logined && appInfo.getHeader() != null;
	}

	/**
	 * Stores the account for auto-login: the server token (secretIsServerToken) or a new password.
	 */
	public void bindElbezaAccount(String loginid, String secret, boolean secretIsServerToken) {
		// commit writes synchronously; doLogout passes nulls, and a null string value removes that
		// key.
		getConfig().edit()
				.putString(PREF_ACCOUNT_ID, loginid)
				.putString(PREF_ACCOUNT_SECRET, secret)
				.putBoolean(PREF_ACCOUNT_IS_TOKEN, secretIsServerToken)
				.commit();
	}

	/**
	 * Exchanges the stored account for a session header on a worker thread; the listener
	 * always gets the result.
	 */
	public void doElbezaAutoLogin(final ReqHeaderCompleteListener listener) {
		// Returns at once; the listener is called on the worker thread, not the caller's.
		new ReqHeaderThread(listener).start();
	}

	public void doSuccessLogin() {
		logined = true;
	}

	public int getRscId() {
		// Reads 0 when never set, as do the policy version and both order criteria indexes.
		return getConfig().getInt(PREF_RSC_ID, 0);
	}

	public void setRscId(int rscId) {
		getConfig().edit().putInt(PREF_RSC_ID, rscId).commit();
	}

	public int getPolicyVersion() {
		return getConfig().getInt(PREF_POLICY_VERSION, 0);
	}

	public void setPolicyVersion(int version) {
		getConfig().edit().putInt(PREF_POLICY_VERSION, version).commit();
	}

	public int getOrderCriteriaIndex() {
		return getConfig().getInt(PREF_ORDER_CRITERIA, 0);
	}

	public void setOrderCriteriaIndex(int index) {
		getConfig().edit().putInt(PREF_ORDER_CRITERIA, index).commit();
	}

	public int getOrderCriteriaIndexFriendsOnly() {
		return getConfig().getInt(PREF_ORDER_CRITERIA_FRIENDS, 0);
	}

	public void setOrderCriteriaIndexFriendsOnly(int index) {
		getConfig().edit().putInt(PREF_ORDER_CRITERIA_FRIENDS, index).commit();
	}

	/**
	 * POST https://RPC_SSLHOST/rpc/usr/reqheader (enc=N) with loginid, token and ucid; the
	 * reply's header (userkey, encryptKtime) becomes the session header.
	 */
	private class ReqHeaderThread extends BaseThread {

		private final ReqHeaderCompleteListener listener;

		ReqHeaderThread(ReqHeaderCompleteListener listener) {
			this.moduleName = MODULE_REQ_HEADER;
			this.listener = listener;
		}

		@Override
		public void run() {
			SharedPreferences pref = getConfig();
			// If the account was stored with secretIsServerToken true, its secret is the token;
			// otherwise the token saved by bindLoginInfo is used. After doLogout the flag reads
			// false, so the saved server token is taken.
			String token = pref.getBoolean(PREF_ACCOUNT_IS_TOKEN, false)
					? pref.getString(PREF_ACCOUNT_SECRET, null)
					: pref.getString(PREF_SERVER_TOKEN, null);

			Map<String, Object> cmd = new HashMap<String, Object>();
			cmd.put("moduleName", moduleName);
			cmd.put("loginid", pref.getString(PREF_ACCOUNT_ID, null));
			cmd.put("token", token);
			cmd.put("ucid", getUcid());

			JsonResultModel result = new JsonResultModel();
			// Posted without session authentication because the session header is exactly what
			// this call obtains.
			postRpcData(HttpUtils.makeUrl(moduleName, false, true), makeParametersNoAuth(cmd), result);
			// Only a successful reply that carries a header replaces the stored one; a failure
			// leaves any earlier header in place.
			if (result.isSuccess() && result.getHeader() != null) {
				synchronized (appInfo) {
					appInfo.setHeader(result.getHeader());
				}
			}
			// The listener gets the result whether or not the exchange succeeded.
			if (listener != null) {
				listener.onCompleteReqHeader(result);
			}
		}
	}
}
