/*
 * Runs one fbgacha RPC in the background. The constructor fixes the module path and an optional
 * completion listener, and run calls the superclass's run before calling the request method for
 * that path. Each request copies either paging values or an item number and owner ID from
 * parameter into a command map. It then posts the map to getUrl, binding the reply to
 * AllFriendListsM.
 */
package jp.elbeza.minime.service.facebook;

import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class FBGachaThread extends PocketColonyThread {

	public static final String MODULE_FB_GACHA_COLLECTION_LIST = "/rpc/fbgacha/listforcollection";
	public static final String MODULE_FB_GACHA_COLLECTION_DETAIL = "/rpc/fbgacha/collection";

	public FBGachaThread(String moduleName, PocketColonyCompleteListener listener){
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	public FBGachaThread(String moduleName){
		this(moduleName, null);
	}

	@Override
	public void run() {
		super.run();

		// A module name that matches neither constant sends no request, and switching on a null
		// name throws NullPointerException.
		switch (moduleName){
			case MODULE_FB_GACHA_COLLECTION_LIST :
				getFBGachaCollectionList();
				break;

			case MODULE_FB_GACHA_COLLECTION_DETAIL :
				getFBGachaCollectionDetail();
				break;
		}
	}

	public void getFBGachaCollectionList(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("rowcnt", parameter.get ("rowcnt"));
		cmd.put("rowno", parameter.get ("rowno"));


		
		super.postRpcData(super.getUrl(), cmd, AllFriendListsM.class);
	}

	public void getFBGachaCollectionDetail(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("itemno", parameter.get ("itemno"));
		cmd.put("ownermid", parameter.get ("ownermid"));


		
		super.postRpcData(super.getUrl(), cmd, AllFriendListsM.class);
	}
}
