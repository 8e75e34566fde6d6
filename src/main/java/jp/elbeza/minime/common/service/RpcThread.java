package jp.elbeza.minime.common.service;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.CHeader;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.HttpUtils;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserInfoVo;
import jp.elbeza.minime.service.common.UserLevelVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base thread of the RPC layer: posts one request and reads the reply's envelope.
 *
 * WIRE FORMAT
 * Request: POST {http|https}://host{moduleName} (https for getSecureUrl, getSecureBillUrl and any
 * https URL), application/x-www-form-urlencoded; charset=UTF-8. HttpUtils URL-encodes each value
 * once more before the form encoding, so a server form-decodes the body and then URL-decodes each
 * value again. Fields:
 *   cmd   Base64(AES-128/ECB/PKCS5Padding(key, UTF-8 JSON of the command map)), see Aes128CryptUtil.
 *         The command map holds "moduleName", the module's parameters and "versioncode".
 *   enc   "N": key = CheaderUtil.AES_PUBLIC_KEY.
 *         "Y": key = CheaderUtil.getAesPramCMDKey(encryptKtime of the session header).
 *   ucid  the device id (CommonServiceLocator.getUcid()), always sent.
 *   ut    the session header's userkey, sent once a header exists. The server finds the
 *         session (its ktime, so the "Y" key, and its user) by it.
 * Reply: HTTP 200 (gzip allowed), a JSON object:
 *   success     1/0 (true/false also read)
 *   ecode       int, 0 on success
 *   message     text shown when disptp is "T"
 *   disptp      "C" default text + [ecode], "T" message
 *   time        server now, epoch seconds
 *   resultData  the module's payload, bound by field name to the model class of the call
 *   header      {"userkey","encryptKtime"}: the session header (reply of /rpc/usr/reqheader)
 *   commonData  optional on any reply:
 *               {"amount":{"donapayamt","donafreeamt","anidona"},
 *                "userLevel":{"userColonianLevel","userLevelExp","currentLevelMaxExp","maxLevelMaster"},
 *                "stomach":{"stomach","stomachMax","rate","past_second","regenerateBaseTime"},
 *                "userInfo":{"nickname","starSignid","cookPoint"},
 *                "clientdata":"...",
 *                "messages":[{"msid","regtime"(ms),"code","data":{...CommonMessageData}}]}
 * No reply, another status, or a body that is not a JSON object: success=false, ecode=9100.
 * A failed "Y" call with ecode 6001..6099 or 6301 (session header refused) also broadcasts
 * "CHEADER_E" with the message.
 */
public class RpcThread extends Thread {

	private static final String tag = RpcThread.class.getSimpleName();

	/** network or protocol failure; callers retry */
	public static final int ECODE_NETWORK = 9100;

	/**
	 * Base request fields: ucid, and ut once a session header exists.
	 */
	protected Map<String, Object> makeParameters() {
		Map<String, Object> params = new HashMap<String, Object>();
		CommonServiceLocator locator = CommonServiceLocator.getInstance();
		params.put("ucid", locator.getUcid());
		CHeader header = locator.getAppInfo().getHeader();
		if (header != null) {
			params.put("ut", header.getUserkey());
		}
		return params;
	}

	/**
	 * Posts ready-made request fields and fills result from the reply's envelope.
	 *
	 * @return the whole reply, or null when there was none
	 */
	protected JSONObject postRpcData(String url, Map<String, Object> params, JsonResultModel result) {
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				form.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		String body = url.startsWith("https") ? HttpUtils.postSSLData(url, form) : HttpUtils.postData(url, form);
		DebugManager.printLogConnectionDetail(tag, "response : " + body);

		JSONObject response = null;
		try {
			response = new JSONObject(body);
		} catch (Exception e) {
		}
		if (response == null) {
			result.success = false;
			result.ecode = ECODE_NETWORK;
			return null;
		}
		bindEnvelope(response, result);

		if (!result.success && "Y".equals(form.get("enc"))
				&& ((result.ecode > 6000 && result.ecode < 6100) || result.ecode == 6301)) {
			CommonServiceLocator.getInstance().getApplication()
					.sendBroadcast(new Intent("CHEADER_E").putExtra("msg", result.message));
		}
		return response;
	}

	private static void bindEnvelope(JSONObject json, JsonResultModel result) {
		result.success = json.optBoolean("success") || json.optInt("success") == 1;
		result.ecode = json.optInt("ecode");
		result.message = optString(json, "message");
		result.disptp = optString(json, "disptp");
		result.time = json.optLong("time");
		result.setHeader((CHeader) bind(json.optJSONObject("header"), CHeader.class));

		JSONObject common = json.optJSONObject("commonData");
		if (common != null) {
			result.setAmount((AmountVo) bind(common.optJSONObject("amount"), AmountVo.class));
			result.setUserLevel((UserLevelVo) bind(common.optJSONObject("userLevel"), UserLevelVo.class));
			result.setStomach((StomachVo) bind(common.optJSONObject("stomach"), StomachVo.class));
			result.setUserInfo((UserInfoVo) bind(common.optJSONObject("userInfo"), UserInfoVo.class));
			result.setClientdata(optString(common, "clientdata"));
			JSONArray messages = common.optJSONArray("messages");
			if (messages != null) {
				ArrayList<CommonMessageM> list = new ArrayList<CommonMessageM>();
				for (int i = 0; i < messages.length(); i++) {
					CommonMessageM message = (CommonMessageM) bind(messages.optJSONObject(i), CommonMessageM.class);
					if (message != null) {
						list.add(message);
					}
				}
				result.setMessages(list);
			}
		}
	}

	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	private static Object bind(JSONObject json, Class<?> type) {
		if (json == null) {
			return null;
		}
		try {
			return JsonUtil.parseJson(json.toString(), type);
		} catch (Exception e) {
			DebugManager.printError(tag, "bind " + type.getSimpleName(), e);
			return null;
		}
	}
}
