/*
 * Holds the Application and the latest startup version info in a process-wide singleton, and
 * getInstance returns null until init has run. bindServerHost copies the reply's hosts into the
 * static Variables fields. doVersionCheck pushes the force-update flag and minimum version into
 * the shared AppInfo under that object's lock. isReviewVersion compares the stored review code
 * with the installed version. doLogout clears the login state held by the director and by the
 * common locator.
 */
package jp.elbeza.minime.common;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.GCMCommonIntentService;
import jp.elbeza.minime.service.startup.VersionInfoM;

/**
 * App-specific locator: the Application, server hosts, version check and logout.
 * Set up by PocketColonyApplication.onCreate before any screen.
 */
public class ServiceLocator {

	/**
	 * Replaced by each init call, which also drops any version info stored on the old instance.
	 */
	private static ServiceLocator instance;

	private Application application;
	/**
	 * The last non-null info passed to bindServerHost or doVersionCheck; isReviewVersion and
	 * connectWebSocket read it.
	 */
	private VersionInfoM versionInfo;
	private boolean tapjoyIsAvailable = false;

	private ServiceLocator(Application application) {
		this.application = application;
	}

	public static synchronized void init(Application application) {
		instance = new ServiceLocator(application);
	}

	public static ServiceLocator getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public AssetManager getAssetManager() {
		return application.getAssets();
	}

	public void bindServerHost(VersionInfoM versioninfo) {
		// A null argument leaves both the stored info and every host unchanged.
		if (versioninfo == null) return;
		versionInfo = versioninfo;
		Variables.RPC_HOST = versioninfo.rpcUrl;
		Variables.RPC_SSLHOST = versioninfo.rpcSslUrl;
		Variables.RPC_HOST_BILLING = versioninfo.billSslUrl;
		Variables.RPC_HOST_BILLING_CHARGE = versioninfo.billUrl;
	}

	public void doVersionCheck(VersionInfoM versioninfo) {
		if (versioninfo == null) return;
		versionInfo = versioninfo;
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		// Locks the shared AppInfo so both fields change together; once serverMinVersionCode
		// leaves -1, AppInfo.isForceUpdate stops returning false by default.
		synchronized (appInfo) {
			appInfo.setForceUpdate(versioninfo.forceUpdate);
			appInfo.serverMinVersionCode = versioninfo.minVersionCode;
		}
	}

	/** this build is the one under store review */
	public boolean isReviewVersion() {
		// A review code of 0 or less means no build is under review; for example, a review code of
		// 120 with installed code 120 gives true, and with 121 gives false.
		return versionInfo != null && versionInfo.reviewVersionCode > 0
				&& versionInfo.reviewVersionCode == CommonServiceLocator.getInstance().getAppInfo().clientVersionCode;
	}

	/**
	 * The push web socket: nothing in the client reads from it, so only the address is checked.
	 */
	public void connectWebSocket() {
		if (versionInfo != null && versionInfo.websocketActive && !TextUtils.isEmpty(versionInfo.websocketUrl)) {
			DebugManager.printLog("connectWebSocket : " + versionInfo.websocketUrl);
		}
	}

	public void doLogout() {
		PocketColonyDirector dir = PocketColonyDirector.getInstance();
		// The steps clear the director's login info and user key, then the stored account, then
		// the session header. After that makeParameters stops sending ut, and isLogined turns
		// false because it needs a header.
		dir.bindLoginInfo(null, 0, null);
		dir.setMyUserKey(null);
		CommonServiceLocator comm = CommonServiceLocator.getInstance();
		comm.bindElbezaAccount(null, null, false);
		comm.getAppInfo().setHeader(null);
	}

	public boolean isTapjoyIsAvailable() {
		return tapjoyIsAvailable;
	}

	public void setTapjoyIsAvailable(boolean tapjoyIsAvailable) {
		this.tapjoyIsAvailable = tapjoyIsAvailable;
	}

	public void startGCM(Activity activity) {
		try {
			// checkDevice throws on a device that cannot use GCM; the catch only logs it.
			GCMRegistrar.checkDevice(activity);
			String regId = GCMRegistrar.getRegistrationId(activity);
			// With no stored id a registration is requested using the sender id resource;
			// otherwise the existing id is given to the intent service and bound at once.
			if (TextUtils.isEmpty(regId)) {
				GCMRegistrar.register(activity, activity.getString(R.string.GCM_SENDER_ID));
			} else {
				GCMCommonIntentService.setRegistrationId(regId);
				GCMCommonIntentService.bindRegistrationId(activity);
			}
		} catch (Exception e) {
			DebugManager.printError("startGCM", e);
		}
	}

	public int getMarketId() {
		return Variables.MARKETID;
	}
}
