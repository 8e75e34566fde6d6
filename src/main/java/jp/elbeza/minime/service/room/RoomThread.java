/*
 * Runs one room RPC per thread, and the module path given at construction decides in run which
 * request is built and which class is passed to postRpcData. Room info, list and action calls put
 * moduleName plus caller parameters into a fresh map and post to getUrl. The two shop paths are
 * private, so they are reached only through the static shopBuy and shopChkhaving helpers. These
 * add itemnolist and start the thread; shopBuy posts to getSecureBillUrl and then reports to the
 * listener.
 */
package jp.elbeza.minime.service.room;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.common.ChkHavingResultData;
import jp.elbeza.minime.service.common.ItemM;

public class RoomThread extends PocketColonyThread {
	public static final String MODULE_ROOM_SET_INFO = "/rpc/room/setinfo";
	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_SHOWER = "/rpc/room/action/shower";
	public static final String MODULE_ROOM_TOILET = "/rpc/room/action/toilet";
	public static final String MODULE_ROOM_BED = "/rpc/room/action/bed";
	public static final String MODULE_ROOM_TOUCH = "/rpc/room/action/touch";
	private static final String MODULE_SHOP_BUY = "/rpc/room/shop/buy";
	private static final String MODULE_SHOP_CHKHAVING = "/rpc/room/shop/chkhaving";

	/**
	 * Starts a purchase thread at once; itemNoList is sent as itemnolist, and completeListener is
	 * called on that thread after the post returns.
	 */
	public static void shopBuy(List<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
		RoomThread thread = new RoomThread(RoomThread.MODULE_SHOP_BUY, completeListener);
		thread.addParam("itemnolist", itemNoList);
		thread.start();
	}

	/**
	 * Starts a possession check thread for the item numbers; the listener is stored, but
	 * execShopChkhaving does not call it itself.
	 */
	public static void shopChkhaving(List<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
		RoomThread thread = new RoomThread(RoomThread.MODULE_SHOP_CHKHAVING, completeListener);
		thread.addParam("itemnolist", itemNoList);
		thread.start();
	}

	private RoomThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}
	/**
	 * Public entry for the room paths; it leaves completeListener null, so run reads ownermid or
	 * the list fields from parameter, which the caller supplies before starting.
	 */
	public RoomThread(String tModuleName) {
		this(tModuleName, null);
	}
	
	@Override
	public void run() {
		if (MODULE_ROOM_SET_INFO.equals(moduleName)) {
			roomInfo();
		} else if (MODULE_ROOM_ITEM_LIST.equals(moduleName)) {
			itemList();
		} else if (MODULE_ROOM_SHOWER.equals(moduleName)) {
        	shower();
        } else if (MODULE_ROOM_TOILET.equals(moduleName)) {
        	toilet();
        } else if (MODULE_ROOM_BED.equals(moduleName)) {
        	bed();
        } else if (MODULE_ROOM_TOUCH.equals(moduleName)) {
        	touch();
        }
		
		// This runs after the if chain rather than inside it, and the shop paths match none of the
		// if branches, so at most one request is sent per run. A String switch on a null
		// moduleName throws NullPointerException, so moduleName must be set.
		switch (moduleName) {
			case MODULE_SHOP_BUY:
				execShopBuy();
				break;
			case MODULE_SHOP_CHKHAVING:
				execShopChkhaving();
				break;
		}
	}

	private void roomInfo() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, RoomM.class);
	}
	
	/**
	 * Sends the filter and paging fields category, itemtype, rowcnt, rowno and order as given,
	 * with ItemM as the reply class.
	 */
	private void itemList() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("category", parameter.get("category"));
		cmd.put("itemtype", parameter.get("itemtype"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		super.postRpcData(super.getUrl(), cmd, ItemM.class);
	}
	
	private void shower() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, RoomM.Bath.class);
	}
	
	private void toilet() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, RoomM.Toilet.class);
	}
	
	private void bed() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, RoomM.Sleep.class);
	}
	
	private void touch() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), cmd, RoomM.Touch.class);
	}
	
	/**
	 * Starts from getCommandMap rather than a new map, and wraps it with makeParameters before
	 * posting to getSecureBillUrl. The same resultModel instance goes to postRpcData and then to
	 * the listener, so the listener receives the object the post worked on. A null listener just
	 * skips the callback.
	 */
	private void execShopBuy() {
		Map<String, Object> command = getCommandMap();
		command.put("itemnolist", parameter.get("itemnolist"));

		JsonResultModel resultModel = new JsonResultModel();
		super.postRpcData(super.getSecureBillUrl(), super.makeParameters(command), resultModel);

		if (completeListener != null) {
			completeListener.onCompleteAction(resultModel);
		}
	}
	
	private void execShopChkhaving() {
		Map<String, Object> command = getCommandMap();
		command.put("itemnolist", parameter.get("itemnolist"));

		postRpcData(getUrl(), command, ChkHavingResultData.class);
	}
	
	
}
