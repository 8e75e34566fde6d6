/*
 * Sends a crash report to the server in the background. sendCrashReport reads fields from the ACRA
 * CrashReportData and the app resources, finds a local IPv4 address and the stage name, and builds
 * an encrypted member id. It stores all of these as parameters of a new instance and starts it. On
 * that thread, run calls the inherited run, then execSendCrashReport copies each parameter into
 * the command map under the same key and posts it. The constructor is private, so sendCrashReport
 * is the only way to create one, and no listener is ever set.
 */
package jp.elbeza.minime.service.upload;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.security.Aes128CryptUtil;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.apache.http.conn.util.InetAddressUtils;

public class SendCrashReportThread extends PocketColonyThread {

	private static final String TAG = SendCrashReportThread.class.getSimpleName();

	/**
	 * Used both as the module name passed to the constructor and as the only case that run
	 * handles.
	 */
	private static final String MODULE_SEND_CRASH_REPORT = "/rpc/upload/sendCrashReport";

	private static final String PARAM_APP_VERSION = "appversion";
	private static final String PARAM_APP_ID = "appid";
	private static final String PARAM_IP = "ip";
	private static final String PARAM_EXCEPTION = "exception";
	private static final String PARAM_LOG_INO = "loginfo";
	private static final String PARAM_DEVICE_INFO = "deviceinfo";
	private static final String PARAM_OS_VERSION = "osversion";
	private static final String PARAM_STAGE = "stage";
	private static final String PARAM_REVISION = "revision";
	private static final String PARAM_EXTRA = "extra";
	private static final String PARAM_UID = "uid";

	/**
	 * 送信リクエスト
	 * @param context
	 * @param crashReportData
	 */
	public static void sendCrashReport(Context context, final CrashReportData crashReportData) {

		// Application Version
		final String appVersion = crashReportData.getProperty(ReportField.APP_VERSION_NAME);

		// Application ID
		final String appId = context.getString(R.string.APPID);

		// IP Address
		final String ipv4 = detectIpv4Address();

		// Exception
		final String exception = crashReportData.getProperty(ReportField.STACK_TRACE);

		// Log
		final String logInfo = crashReportData.getProperty(ReportField.LOGCAT);

		// Device Info
		final String deviceInfo = crashReportData.getProperty(ReportField.PHONE_MODEL);

		// OS Version
		final String osVersion = crashReportData.getProperty(ReportField.ANDROID_VERSION);

		// Stage
		final String stage = detectCurrentStage(context);

		// Revision
		final String revision = context.getString(R.string.GIT_NO);

		// Extra
		String extra = "";
		// extra is a newline-separated block: two memory lines, then the BUILD property. Java
		// string concatenation writes a null property as the text null.
		extra += "TOTAL_MEMORY_SIZE=" + crashReportData.getProperty(ReportField.TOTAL_MEM_SIZE) + "\n";
		extra += "AVAILABLE_MEM_SIZE=" + crashReportData.getProperty(ReportField.AVAILABLE_MEM_SIZE) + "\n";
		extra += crashReportData.getProperty(ReportField.BUILD);

		// MID
		final String encreptedMid = buildEncryptedMid();

		// With a null listener, nothing is told about the outcome and the caller gets no result.
		SendCrashReportThread thread = new SendCrashReportThread(MODULE_SEND_CRASH_REPORT, null);
		thread.addParam(PARAM_APP_VERSION, appVersion);
		thread.addParam(PARAM_APP_ID, appId);
		thread.addParam(PARAM_IP, ipv4);
		thread.addParam(PARAM_EXCEPTION, exception);
		thread.addParam(PARAM_LOG_INO, logInfo);
		thread.addParam(PARAM_DEVICE_INFO, deviceInfo);
		thread.addParam(PARAM_OS_VERSION, osVersion);
		thread.addParam(PARAM_STAGE, stage);
		thread.addParam(PARAM_REVISION, revision);
		thread.addParam(PARAM_EXTRA, extra);
		thread.addParam(PARAM_UID, encreptedMid);
		// start returns at once and run does the network work on the new thread, so
		// sendCrashReport never blocks on the request.
		thread.start();
	}

	/**
	 * コンストラクタ(x) 送信部以外のため、使用不可
	 * @param moduleName
	 * @param completeListener
	 */
	private SendCrashReportThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/**
	 * 各ハンドラ
	 */
	@Override
	public void run() {

		super.run();

		// moduleName is always MODULE_SEND_CRASH_REPORT here, because the private constructor is
		// only called with that value.
		switch (this.moduleName) {
			case MODULE_SEND_CRASH_REPORT:
				execSendCrashReport();
				break;
		}
	}

	/**
	 * MID暗号化
	 * @return
	 */
	private static String buildEncryptedMid() {
		PocketColonyDirector director = PocketColonyDirector.getInstance();

		int mid = 0;
		// Without a director instance, mid stays 0 and is sent unencrypted.
		if (null != director) {
			mid = director.getMyMid();
		}

		String encreptedMid = "";
		// Only a positive mid is encrypted. A value of 0 or below is sent as its decimal text; for
		// example, mid 0 gives "0".
		if (0 < mid) {
			encreptedMid = Aes128CryptUtil.encryptAes("AES128_KEY_PLACEHOLDER", String.valueOf(mid));
		} else {
			encreptedMid = String.valueOf(mid);
		}
		return encreptedMid;
	}

	/**
	 * クラッシュレポート送信
	 */
	private void execSendCrashReport() {
		Map<String, Object> cmd = getCommandMap();

		cmd.put(PARAM_APP_VERSION, parameter.get(PARAM_APP_VERSION));
		cmd.put(PARAM_APP_ID, parameter.get(PARAM_APP_ID));
		cmd.put(PARAM_IP, parameter.get(PARAM_IP));
		cmd.put(PARAM_EXCEPTION, parameter.get(PARAM_EXCEPTION));
		cmd.put(PARAM_LOG_INO, parameter.get(PARAM_LOG_INO));
		cmd.put(PARAM_DEVICE_INFO, parameter.get(PARAM_DEVICE_INFO));
		cmd.put(PARAM_OS_VERSION, parameter.get(PARAM_OS_VERSION));
		cmd.put(PARAM_STAGE, parameter.get(PARAM_STAGE));
		cmd.put(PARAM_REVISION, parameter.get(PARAM_REVISION));
		cmd.put(PARAM_EXTRA, parameter.get(PARAM_EXTRA));
		cmd.put(PARAM_UID, parameter.get(PARAM_UID));

		String url = getUrl();
		final JsonResultModel res = new JsonResultModel();
		// Parameters are built with makeParametersNoAuth rather than makeParameters, as UserThread
		// does for login and registration.
		postRpcData(url, (Map) makeParametersNoAuth(cmd), res);

		if( res.isSuccess() ){
		}
	}

	/**
	 * IPv4情報取得
	 * @return
	 */
	private static String detectIpv4Address() {
		// Returns the first non-loopback address whose text form is IPv4, scanning interfaces and
		// their addresses in enumeration order. With no match, or on SocketException, it returns
		// the empty string.
		String ipv4 = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> ipaddresses = nif.getInetAddresses(); ipaddresses.hasMoreElements(); ) {
					InetAddress ipaddress = ipaddresses.nextElement();
					String hostAddress = ipaddress.getHostAddress();

					boolean isLoopbackAddress = ipaddress.isLoopbackAddress();
					// Testing the text form filters out IPv6 addresses, which the loop then skips.
					boolean isIpv4 = InetAddressUtils.isIPv4Address(hostAddress);

					if (!isLoopbackAddress && isIpv4) {
						return hostAddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipv4;
	}

	/**
	 * ステージ情報取得
	 * @param context
	 * @return
	 */
	private static String detectCurrentStage(Context context) {
		// Stage
		String phase = context.getString(R.string.PHASE);
		// PHASE "R", "B" and "A" map to real, beta and alpha. Any other value gives the empty
		// string, null included, since TextUtils.equals accepts null.
		String stage = (
			(TextUtils.equals(phase, "R")) ? "real" : (
				(TextUtils.equals(phase, "B")) ? "beta" : (
					(TextUtils.equals(phase, "A")) ? "alpha" : ""
				)
			)
		);
		return stage;
	}
}
