/*
 * Performs user-info RPC calls on a separate thread, one call per instance, picked by moduleName.
 * Profile and avatar send ownermid and photo share sends only the module name. Each posts to
 * getUrl with the result class ProfileM, AvatarM or AvatarM.PhotoShare. Only the profile call has
 * a static starter, and an unknown module name makes run do nothing.
 */
package jp.elbeza.minime.service.userinfo;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class UserInfoThread extends PocketColonyThread {
	public static final String MODULE_USERINFO_PROFILE = "/rpc/userinfo/profile";
	public static final String MODULE_USERINFO_AVATAR = "/rpc/userinfo/avatar";
	public static final String MODULE_REPORT_PHOTOSHARE = "/rpc/social/share/photoshare";

	/**
	 * addParam runs before start so ownermid is in place when run reads it from parameter.
	 */
	public static void profile(int ownerMid, PocketColonyCompleteListener listener){
		UserInfoThread thread = new UserInfoThread(MODULE_USERINFO_PROFILE, listener);
		thread.addParam("ownermid", ownerMid);
		thread.start();
	}

	public UserInfoThread(String moduleNmae, PocketColonyCompleteListener listener){
		moduleName = moduleNmae;
		completeListener = listener;
	}

	/**
	 * Creates a thread with no listener; for the avatar module the caller must add ownermid before
	 * starting it.
	 */
	public UserInfoThread(String moduleName) {
		this(moduleName, null);
	}

	@Override
	public void run() {
		if (MODULE_USERINFO_PROFILE.equals(moduleName))  {
			execProfile();

		} else if (MODULE_USERINFO_AVATAR.equals(moduleName)) {
			avatar();

		} else if (MODULE_REPORT_PHOTOSHARE.equals(moduleName)) {
			photoShare();
		}

	}

	private void execProfile() {
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, ProfileM.class);
	}

	private void avatar() {
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, AvatarM.class);
	}

	private void photoShare() {
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), cmd, AvatarM.PhotoShare.class);
	}
	
}
