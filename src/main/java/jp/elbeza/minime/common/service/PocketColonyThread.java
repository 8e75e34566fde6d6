package jp.elbeza.minime.common.service;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.BaseThread;
import jp.elbeza.minime.common.util.HttpUtils;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * Base of the service threads: a subclass sets moduleName, run() dispatches on it and posts the
 * command map. The wire format is described in RpcThread.
 */
public abstract class PocketColonyThread extends BaseThread {

	/** DES key of the rtoken that login and sign-up replies carry (CryptUtil.decryptDes) */
	protected static final String SERVER_P_KEY = "YOUR_DES_KEY";

	protected PocketColonyCompleteListener completeListener;

	public void setCompleteListener(PocketColonyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * A new command map holding moduleName.
	 */
	protected Map<String, Object> getCommandMap() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		return cmd;
	}

	protected String getUrl() {
		return HttpUtils.makeUrl(moduleName, false, false);
	}

	protected String getSecureUrl() {
		return HttpUtils.makeUrl(moduleName, false, true);
	}

	protected String getSecureBillUrl() {
		return HttpUtils.makeUrl(moduleName, true, true);
	}

	/**
	 * Posts the command (authenticated), binds resultData to resultClass on success and hands
	 * the result to the listener.
	 */
	protected void postRpcData(String url, Map<String, Object> cmd, Class<?> resultClass) {
		JsonResultModel result = new JsonResultModel();
		JSONObject response = postRpcData(url, makeParameters(cmd), result);
		if (result.success && response != null && resultClass != null) {
			try {
				result.setResultData(JsonUtil.parseJson(response.getString("resultData"), resultClass));
			} catch (Exception e) {
				e.printStackTrace();
				result.success = false;
			}
		} else if (result.success && response != null) {
			// with no model the raw resultData is handed on (cook/complete's caller tests it for null)
			result.setResultData(response.opt("resultData"));
		}
		if (completeListener != null) {
			completeListener.onCompleteAction(result);
		}
	}

	/**
	 * Posts the command (authenticated) and hands the result, without data, to the listener.
	 */
	protected void postRpcData(String url, Map<String, Object> cmd) {
		postRpcData(url, cmd, (Class<?>) null);
	}
}
