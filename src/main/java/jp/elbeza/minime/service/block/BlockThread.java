/*
 * Sends block-list requests to the server. Each of the three static factories creates a thread for
 * one RPC path, stores its arguments with addParam, and starts it. run then copies those
 * parameters into the map from getCommandMap and posts it to getUrl(). The list call binds the
 * reply as FriendM, while add and delete post without a reply type.
 */
package jp.elbeza.minime.service.block;

import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.friend.FriendM;

/**
 * Block list: block or unblock a user, and page through the blocked users.
 */
public class BlockThread extends PocketColonyThread {

	private static final String MODULE_BLOCK_ADD = "/rpc/block/add";
	private static final String MODULE_BLOCK_DELETE = "/rpc/block/delete";
	private static final String MODULE_BLOCK_LIST = "/rpc/block/list";

	public static void doBlock(int userid, PocketColonyCompleteListener listener) {
		BlockThread thread = new BlockThread(MODULE_BLOCK_ADD, listener);
		thread.addParam("blockuserid", userid);
		thread.start();
	}

	public static void unBlock(int userid, PocketColonyCompleteListener listener) {
		BlockThread thread = new BlockThread(MODULE_BLOCK_DELETE, listener);
		thread.addParam("blockuserid", userid);
		thread.start();
	}

	public static void list(long rowno, int rowcnt, PocketColonyCompleteListener listener) {
		BlockThread thread = new BlockThread(MODULE_BLOCK_LIST, listener);
		thread.addParam("rowno", rowno);
		thread.addParam("rowcnt", rowcnt);
		thread.start();
	}

	/**
	 * Private, so moduleName and completeListener are set through a factory before start is
	 * called.
	 */
	private BlockThread(String moduleName, PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	@Override
	public void run() {
		Map<String, Object> cmd = getCommandMap();
		// The module name chosen by the factory decides which parameters go into the command, and
		// any other module is sent as a blockuserid request.
		if (MODULE_BLOCK_LIST.equals(moduleName)) {
			cmd.put("rowno", parameter.get("rowno"));
			cmd.put("rowcnt", parameter.get("rowcnt"));
			postRpcData(getUrl(), cmd, FriendM.class);
		} else {
			cmd.put("blockuserid", parameter.get("blockuserid"));
			postRpcData(getUrl(), cmd);
		}
	}
}
