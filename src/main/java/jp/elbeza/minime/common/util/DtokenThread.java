/*
 * Sends the device push token to the dtoken RPC endpoint through BaseThread's authenticated
 * parameter builder. The request carries the module path, the token and a device id from the
 * service locator. On success it saves GCMCommonIntentService's static registration id to
 * preferences. Outcomes are only logged and nothing is thrown back.
 */
package jp.elbeza.minime.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.model.JsonResultModel;

public class DtokenThread extends BaseThread {

	private static final String tag = DtokenThread.class.getSimpleName();

	public void processDtoken(String deviceToken) {
		try {
			// A null token is sent as "".
			String token = (deviceToken == null) ? "" : deviceToken;

			StringBuilder url = new StringBuilder();
			url.append("https://").append(Variables.RPC_HOST).append("/rpc/secure/dtoken");

			Map<String, Object> cmd = new HashMap<String, Object>();
			cmd.put("moduleName", "/rpc/secure/dtoken");
			cmd.put("deviceToken", token);
			cmd.put("deviceId", CommonServiceLocator.getInstance().makeUcid());
			Map params = super.makeParameters(cmd);

			JsonResultModel res = new JsonResultModel();
			super.postRpcData(url.toString(), params, res);
			// res is never null here, so the branch depends only on isSuccess. A failure logs the
			// ecode field.
			if (res != null && res.isSuccess()) {
				Context context = CommonServiceLocator.getInstance().getApplication().getApplicationContext();
				// This stores the static registration id of GCMCommonIntentService, not the
				// deviceToken argument.
				GCMCommonIntentService.bindRegistrationId(context);
				DebugManager.printLog(tag, "dToken complete!");
			} else {
				DebugManager.printLog(tag, "dToken failed: " + res.ecode);
			}
		} catch (Exception e) {
			DebugManager.printLog(tag, "dToken failed: " + e);
		}
	}


}
