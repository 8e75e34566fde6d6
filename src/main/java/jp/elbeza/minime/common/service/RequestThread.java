package jp.elbeza.minime.common.service;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.BaseThread;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONObject;

/**
 * Relays an HTTP request of the native engine: the JSON content plus moduleName=uri is posted
 * (authenticated) to url+uri, and the reply's JSON goes back through JNIInterface.receive.
 * run() works on the calling thread; runDelegator() on a new one.
 */
public class RequestThread extends BaseThread {

	private static final String tag = RequestThread.class.getSimpleName();

	private final String url;
	private final int requestId;
	private final String jsonContent;

	public RequestThread(Activity activity, String url, String uri, int requestId, String jsonContent) {
		this.url = url;
		this.moduleName = uri;
		this.requestId = requestId;
		this.jsonContent = jsonContent;
	}

	@Override
	public void run() {
		String reply = null;
		try {
			Map<String, Object> cmd = TextUtils.isEmpty(jsonContent)
					? new HashMap<String, Object>() : JsonUtil.parseJson(jsonContent);
			cmd.put("moduleName", moduleName);
			JSONObject response = postRpcData(url + moduleName, makeParameters(cmd), new JsonResultModel());
			if (response != null) {
				reply = response.toString();
			}
		} catch (Exception e) {
			DebugManager.printError(tag, "request " + moduleName, e);
		}
		if (reply == null) {
			reply = "{\"success\":0,\"ecode\":" + ECODE_NETWORK + "}";
		}
		try {
			JNIInterface.receive(requestId, reply.getBytes("UTF-8"));
		} catch (Exception e) {
			DebugManager.printError(tag, "receive " + moduleName, e);
		}
	}

	public void runDelegator() {
		start();
	}
}
