package jp.elbeza.minime;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Debug log output through android.util.Log. Silent unless debug is on (debuggable build),
 * except the forms called with force = true.
 */
public final class DebugManager {

	private static final String TAG = "PocketColony";

	public static boolean debug = true;

	private DebugManager() {
	}

	public static void printLog(String msg) {
		printLog(TAG, msg);
	}

	public static void printLog(String tag, String msg) {
		if (debug) Log.d(tag, String.valueOf(msg));
	}

	public static void printLogConnectionDetail(String msg) {
		printLog(TAG, msg);
	}

	public static void printLogConnectionDetail(String tag, String msg) {
		printLog(tag, msg);
	}

	public static void printError(String msg) {
		printError(TAG, msg);
	}

	public static void printError(String tag, String msg) {
		if (debug) Log.e(tag, String.valueOf(msg));
	}

	public static void printError(String msg, Throwable e) {
		printError(TAG, msg, e);
	}

	public static void printError(String tag, String msg, Throwable e) {
		if (debug) Log.e(tag, String.valueOf(msg), e);
	}

	public static void printStackTrace(Throwable e) {
		if (debug) Log.e(TAG, "", e);
	}

	/**
	 * Returns the stack trace as text (one element a line) and logs it when debug or force.
	 */
	public static String printStackTrace(String tag, StackTraceElement[] st, boolean force) {
		StringBuilder sb = new StringBuilder();
		if (st != null) {
			for (StackTraceElement e : st) {
				sb.append(e.toString()).append('\n');
			}
		}
		String text = sb.toString();
		if (debug || force) Log.e(tag, text);
		return text;
	}

	public static String printObject(Object o, String... title) {
		return printObject(o, false, title);
	}

	public static String printObject(String title, Object o) {
		return printObject(o, false, title);
	}

	/**
	 * Returns the titles followed by the object: the JSON of the app's own models and of
	 * collections, the toString of anything else. Logs it when debug or force.
	 */
	public static String printObject(Object o, boolean force, String... title) {
		StringBuilder sb = new StringBuilder();
		if (title != null) {
			for (String t : title) {
				sb.append(t);
			}
		}
		String body = String.valueOf(o);
		if (o instanceof java.util.Collection || o instanceof java.util.Map
				|| (o != null && !(o instanceof Class) && o.getClass().getName().startsWith("jp.elbeza."))) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
				body = mapper.writeValueAsString(o);
			} catch (Exception e) {
				// keep toString
			}
		}
		sb.append(body);
		String text = sb.toString();
		if (debug || force) Log.d(TAG, text);
		return text;
	}

	public static void toast(Context context, String msg) {
		if (debug) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void printMemoryStatus(Activity activity) {
		if (!debug) return;
		Runtime rt = Runtime.getRuntime();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) am.getMemoryInfo(mi);
		Log.d(TAG, "memory total:" + rt.totalMemory() + " free:" + rt.freeMemory() + " max:" + rt.maxMemory()
				+ " avail:" + mi.availMem + " low:" + mi.lowMemory);
	}
}
