/*
 * Runs one user-account RPC on its own thread, chosen in run by matching the module path stored by
 * the constructor. Each handler puts moduleName and values from the inherited parameter map into a
 * command map and posts it. Most build the request with makeParametersNoAuth, while tutorialFinish
 * and unRegistUser post the raw map. login and registUser decrypt the returned rtoken and bind it,
 * with mid and loginid, to PocketColonyDirector and CommonServiceLocator. Handlers that are given
 * a result model pass it to completeListener when one is set, whether the call succeeded or not.
 */
package jp.elbeza.minime.service.user;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.security.CryptUtil;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * ユーザスレッドクラス
 * 
 */
public class UserThread extends PocketColonyThread {

	// --------------------------------------------------------------
	//
	// モジュール名一覧
	//
	// --------------------------------------------------------------

	public static final String MODULE_USR_LOGIN = "/rpc/usr/login";
	public static final String MODULE_USR_OFFER_LIST = "/rpc/usr/offerlist";
	public static final String MODULE_USR_REGIST_USER = "/rpc/usr/registuser";
	public static final String MODULE_USR_TUTORIAL_FINISH = "/rpc/usr/tutorial/finish";
	public static final String MODULE_USR_RESET_PASSWORD = "/rpc/usr/resetpassword";
	public static final String MODULE_USR_VALID_INVITATION = "/rpc/usr/validinvitation";
	public static final String MODULE_USR_UNREGIST = "/rpc/usr/unregistuser";
	public static final String MODULE_USR_VALIDNAME = "/rpc/usr/validname";

	/**
	 * コンストラクタ
	 * 
	 * @param moduleName
	 *            モジュール名
	 */
	public UserThread(String moduleName) {
		this.moduleName = moduleName;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.elbeza.minime.common.service.PocketColonyThread#run()
	 */
	@Override
	public void run() {
		// A module name that matches no constant makes run return without sending any request.
		if (MODULE_USR_OFFER_LIST.equals(moduleName)) {
			offerList();
		} else if (MODULE_USR_REGIST_USER.equals(moduleName)) {
			registUser();
		} else if (MODULE_USR_TUTORIAL_FINISH.equals(moduleName)) {
			tutorialFinish();
		} else if (MODULE_USR_LOGIN.equals(moduleName)) {
			login();
		} else if (MODULE_USR_RESET_PASSWORD.equals(moduleName)) {
			resetPassword();
		} else if (MODULE_USR_VALID_INVITATION.equals(moduleName)) {
			validInvitation();
		} else if (MODULE_USR_UNREGIST.equals(moduleName)) {
			unRegistUser();
		} else if (MODULE_USR_VALIDNAME.equals(moduleName)) {
			validName();
		}
	}


	// --------------------------------------------------------------
	//
	// 実処理
	//
	// --------------------------------------------------------------


	private void offerList() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);

		JsonResultModel res = new JsonResultModel<OfferListM>();

		String url = super.getUrl();
		// Only moduleName is sent; the reply's resultData is parsed into OfferListM.
		JSONObject resultObj = super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);
		OfferListM data = null;

		if (res.success) {
			try {
				String result = resultObj.getString("resultData");
				data = (OfferListM) JsonUtil.parseJson(result, OfferListM.class);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure turns the result into a failure, so the listener sees success
				// false with null data.
				res.success = false;
			}
		}

		if (completeListener != null) {
			res.setResultData(data);
			completeListener.onCompleteAction(res);
		}
	}

	private void registUser() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		// The device id comes from the locator's getUcid, not from the caller's parameters.
		cmd.put("deviceid", CommonServiceLocator.getInstance().getUcid());
		cmd.put("nickname", parameter.get("nickname"));
        cmd.put("idsrc",parameter.get("idsrc"));
		cmd.put("starsignid", parameter.get("starsignid"));
		cmd.put("birthday", parameter.get("birthday"));
		cmd.put("setno", parameter.get("setno"));
		cmd.put("invitationcode", parameter.get("invitationcode"));
		cmd.put("openid", parameter.get("openid"));
		cmd.put("affcode", parameter.get("affcode"));
		cmd.put("affextra", parameter.get("affextra"));

		// idsrc must be present, since equals is called on it. pw is added only when idsrc is
		// "FB".
		if (parameter.get("idsrc").equals("FB")) {
			cmd.put("pw", parameter.get("pw"));
		}

		JsonResultModel res = new JsonResultModel<RegistUserM>();

		// Registration and login post to the secure URL; every other handler uses getUrl.
		String url = super.getSecureUrl();
		JSONObject resultObj = super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);
		RegistUserM data = null;

		if (res.success) {
			try {
				String result = resultObj.getString("resultData");
				data = (RegistUserM) JsonUtil.parseJson(result, RegistUserM.class);
				// サーバーに利用する
				String token = CryptUtil.decryptDes(SERVER_P_KEY, data.rtoken);
				PocketColonyDirector.getInstance().bindLoginInfo(token, data.mid, data.loginid);
				// コロニーアカウント自体を存在させて利用する
				CommonServiceLocator.getInstance().bindElbezaAccount(data.loginid, token, true);
			} catch (Exception e) {
				e.printStackTrace();
				res.success = false;
			}
		}

		if (completeListener != null) {
			res.setResultData(data);
			completeListener.onCompleteAction(res);
		}

	}

	private void tutorialFinish() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);

		String url = super.getUrl();
		// Fire-and-forget: the raw map is posted with no result model and no listener call.
		super.postRpcData(url, cmd);
	}

	private void login() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("deviceid", CommonServiceLocator.getInstance().getUcid());
		cmd.put("loginid", parameter.get("loginid"));
		
		// For "FB" the password is sent as given, for "GL" as its string form, and for any other
		// idsrc as CryptUtil.MD5 of its string form. idsrc must be non-null, and pw must be
		// non-null outside "FB".
		if (parameter.get("idsrc").equals("FB")) {
			String pw = (String) parameter.get("pw");
			cmd.put("pw", parameter.get("pw"));
		} else if (parameter.get("idsrc").equals("GL")) {
			cmd.put("pw", parameter.get("pw").toString());
		} else {
			cmd.put("pw", CryptUtil.MD5(parameter.get("pw").toString()));
		}

		cmd.put("idsrc", parameter.get("idsrc"));

		JsonResultModel res = new JsonResultModel<LoginM>();

		String url = super.getSecureUrl();
		JSONObject resultObj = super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);
		LoginM data = null;

		if (res.success) {
			try {
				String result = resultObj.getString("resultData");
				data = (LoginM) JsonUtil.parseJson(result, LoginM.class);
				// サーバーに利用する
				String token = CryptUtil.decryptDes(SERVER_P_KEY, data.rtoken);
				PocketColonyDirector.getInstance().bindLoginInfo(token, data.mid, data.loginid);
				// コロニーアカウント自体を存在させて利用する
				CommonServiceLocator.getInstance().bindElbezaAccount(data.loginid, token, true);
			} catch (Exception e) {
				e.printStackTrace();
				res.success = false;
			}
		}

		if (completeListener != null) {
			res.setResultData(data);
			completeListener.onCompleteAction(res);
		}
	}

	private void resetPassword() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("deviceid", CommonServiceLocator.getInstance().getUcid());
		cmd.put("loginid", parameter.get("loginid"));

		JsonResultModel res = new JsonResultModel<LoginM>();

		String url = super.getUrl();
		JSONObject resultObj = super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);
		LoginM data = null;

		if (res.success) {
			try {
				String result = resultObj.getString("resultData");
				// Parsed into LoginM, but unlike login nothing is bound, and a parse error leaves
				// res.success unchanged.
				data = (LoginM) JsonUtil.parseJson(result, LoginM.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			res.setResultData(data);
			completeListener.onCompleteAction(res);
		}
	}

	private void validInvitation() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("deviceid", CommonServiceLocator.getInstance().getUcid());
		cmd.put("invitationcode", parameter.get("invitationcode"));

		JsonResultModel res = new JsonResultModel<Object>();

		String url = super.getUrl();
		// Only success or failure is reported. No resultData is parsed, and the listener gets res
		// without data.
		super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);

		if (completeListener != null) {
			completeListener.onCompleteAction(res);
		}
	}

	private void unRegistUser() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ureason", parameter.get("ureason"));

		String url = super.getUrl();
		// Like tutorialFinish, this posts the raw map carrying only the reason and tells no
		// listener.
		super.postRpcData(url, cmd);
	}

	private void validName() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("nickname", parameter.get("nickname"));

		JsonResultModel res = new JsonResultModel<Object>();

		String url = super.getUrl();
		// Sends just the nickname; as with validInvitation, the listener receives res without
		// parsed data.
		super.postRpcData(url, (Map) super.makeParametersNoAuth(cmd), res);

		if (completeListener != null) {
			completeListener.onCompleteAction(res);
		}
	}
}
