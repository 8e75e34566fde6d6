/*
 * Performs one Facebook or account RPC per thread, with run comparing moduleName against the path
 * constants and calling the matching request method. Each method puts moduleName and values taken
 * from parameter into a command map and posts it through the superclass. Requests that give a
 * result class or null leave the reply to the superclass. requestForDonaAfterFBRegistering and the
 * two no-auth checks instead wrap the map with makeParametersNoAuth, collect the outcome in a
 * JsonResultModel and hand it to completeListener themselves.
 */
package jp.elbeza.minime.service.facebook;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class FacebookThread extends PocketColonyThread {

	public static final String MODULE_FB_CONNECT = "/rpc/setting/connectionFacebook";
	public static final String MODULE_FBFRIENDSLISTUPDATE = "/rpc/facebook/friend/addList";
	public static final String MODULE_FBSENDINVITEDONA = "/rpc/facebook/friend/sendInviteDona";
	// facebook
	public static final String MODULE_CHECKALREADYINVITEDLIST = "/rpc/friend/fbAlreadyinvitedlist";
	public static final String MODULE_CONNECTIONFACEBOOK= "/rpc/setting/connectionFacebook";
	public static final String MODULE_CHECKFACEBOOKIDEXISTNOAUTH = "/rpc/usr/checkFacebookIdExistNoAuth";
	public static final String MODULE_CHECKFACEBOOKIDEXISTAUTH = "/rpc/usr/checkFacebookIdExistAuth";
	public static final String MODULE_CHECKLOGINIDEXISTNOAUTH = "/rpc/usr/checkLoginIdExistNoAuth";
	public static final String MODULE_CHECKLOGINIDEXISTAUTH = "/rpc/usr/checkLoginIdExistAuth";

	public FacebookThread(String moduleName, PocketColonyCompleteListener listener){
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	public FacebookThread(String moduleName){
		this.moduleName = moduleName;
	}

	@Override
	public void run() {

		// The constant comes first in each comparison, so a null moduleName matches no branch and
		// run does nothing.
		if (MODULE_FBFRIENDSLISTUPDATE.equals(moduleName)) {
			upFBFriendsList();
		} else if (MODULE_FBSENDINVITEDONA.equals(moduleName)) {
			sendFBRequestList();
		} else if (MODULE_CONNECTIONFACEBOOK.equals(moduleName)) {
			// MODULE_FB_CONNECT holds the same path as MODULE_CONNECTIONFACEBOOK, so threads built
			// with either constant take this branch.
			requestForDonaAfterFBRegistering();
		} else if (MODULE_CONNECTIONFACEBOOK.equals(moduleName)) {
			fbConnect();
		} else if (MODULE_CHECKFACEBOOKIDEXISTAUTH.equals(moduleName)) {
			checkFBExistAuth();
		} else if (MODULE_CHECKFACEBOOKIDEXISTNOAUTH.equals(moduleName)) {
			checkFBExistNoAuth();
		} else if (MODULE_CHECKLOGINIDEXISTNOAUTH.equals(moduleName)) {
			checkLoginIDExistNoAuth();
		} else if (MODULE_CHECKLOGINIDEXISTAUTH.equals(moduleName)) {
			checkLoginIDExistAuth();
		} else if (MODULE_CHECKALREADYINVITEDLIST.equals(moduleName)) {
			checkAlreadyInvitedList();
		}
	}

	public void checkAlreadyInvitedList(){
		// Builds a new HashMap rather than using getCommandMap, so the command holds just
		// moduleName.
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), cmd, InviteFriendListM.class);
	}

	public void checkLoginIDExistAuth(){
		// Like checkAlreadyInvitedList, this uses a fresh map, carrying moduleName and the loginid
		// parameter, and binds the reply to FacebookAuthModel.
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("loginid", parameter.get("loginid"));
		super.postRpcData(super.getUrl(), cmd, FacebookM.FacebookAuthModel.class);
	}

	public void requestForDonaAfterFBRegistering(){
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("fbid", parameter.get("fbid"));
		// The pw parameter is cast to String, so a value of another type throws ClassCastException
		// before any request is made.
		String FBSvrToken = (String) parameter.get("pw");
		cmd.put("pw", FBSvrToken);

		JsonResultModel<Object> result = new JsonResultModel<Object>();
		// Unlike the other requests, this one goes to getSecureUrl with no-auth parameters, and
		// its outcome is gathered in result rather than bound to a class.
		super.postRpcData(super.getSecureUrl(), (Map) super.makeParametersNoAuth(cmd), result);

		// The listener is notified here directly with that result; with no listener, the outcome
		// is not passed on.
		if (completeListener != null) {
			completeListener.onCompleteAction(result);
		}
	}

	/**
	 * Sends the fbfriendslist parameter under moduleName and gives no model class for the reply.
	 */
	public void upFBFriendsList() {
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);
		cmd.put("fbfriendslist", parameter.get("fbfriendslist"));
		super.postRpcData(super.getUrl(), cmd, (Class) null);
	}

	/**
	 * Same as upFBFriendsList, plus the fbname parameter.
	 */
	public void sendFBRequestList() {
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);
		cmd.put("fbfriendslist", parameter.get("fbfriendslist"));
		cmd.put("fbname", parameter.get("fbname"));
		super.postRpcData(super.getUrl(), cmd, (Class) null);
	}


	/**
	 * Sends only the fbid parameter with moduleName and gives no model class for the reply.
	 */
	public void fbConnect() {
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);
		cmd.put("fbid", parameter.get("fbid"));
		super.postRpcData(super.getUrl(), cmd, (Class) null);
	}

	/**
	 * Sends the command map with only moduleName added and binds the reply to FacebookAuthModel.
	 */
	public void checkFBExistAuth(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);

		super.postRpcData(super.getUrl(), cmd, FacebookM.FacebookAuthModel.class);
	}

	public void checkFBExistNoAuth(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);
		// Adds the device identifier from CommonServiceLocator to the unauthenticated request.
		cmd.put("deviceid", CommonServiceLocator.getInstance().getUcid());

		JsonResultModel<Object> result = new JsonResultModel<Object>();
		JSONObject responce = super.postRpcData(super.getUrl(), (Map) super.makeParametersNoAuth(cmd), result);

		FacebookM.FacebookAuthModel item = null;
		// resultData is parsed into a FacebookAuthModel only on success; a parse failure is
		// printed and leaves item null.
		if (result.success) {
			try {
				item = (FacebookM.FacebookAuthModel) JsonUtil.parseJson(responce.getString("resultData"), FacebookM.FacebookAuthModel.class);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// The listener always gets the result, with resultData set to the parsed item, or to null
		// when the call or the parsing failed.
		if(completeListener!=null){
			result.setResultData(item);
			completeListener.onCompleteAction(result);
		}
	}


	/**
	 * Follows checkFBExistNoAuth step for step, but sends the loginid parameter instead of the
	 * device identifier.
	 */
	public void checkLoginIDExistNoAuth(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("moduleName", moduleName);
		cmd.put("loginid", parameter.get("loginid"));

		JsonResultModel<Object> result = new JsonResultModel<Object>();
		JSONObject responce = super.postRpcData(super.getUrl(), (Map) super.makeParametersNoAuth(cmd), result);

		FacebookM.FacebookAuthModel item = null;
		if (result.success) {
			try {
				item = (FacebookM.FacebookAuthModel) JsonUtil.parseJson(responce.getString("resultData"), FacebookM.FacebookAuthModel.class);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		if(completeListener!=null){
			result.setResultData(item);
			completeListener.onCompleteAction(result);
		}
	}
}
