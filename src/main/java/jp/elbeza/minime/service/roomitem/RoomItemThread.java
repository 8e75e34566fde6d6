/*
 * Runs one room item or coordinate RPC per thread, and run picks the request from the module path
 * passed to the constructor. The item list, shop list and room update calls build a new map
 * starting with moduleName, while the coordinate calls start from getCommandMap. Read calls pass a
 * reply class (RoomItemM, CoordiInfo or CoordiList); update, add and delete post without one. No
 * completeListener is set here.
 */
package jp.elbeza.minime.service.roomitem;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

public class RoomItemThread extends PocketColonyThread {
	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_SHOP_LIST = "/rpc/room/shop/itemlist";
	public static final String MODULE_ROOM_ITEM_UPDATEROOM = "/rpc/room/item/updateroom";
	public static final String MODULE_ROOM_COORDINATE_INFO = "/rpc/room/coordinate/info";
	public static final String MODULE_ROOM_COORDINATE_DETAIL = "/rpc/room/coordinate/detail";
	public static final String MODULE_ROOM_COORDINATE_LIST = "/rpc/room/coordinate/list";
	public static final String MODULE_ROOM_COORDINATE_DELETE = "/rpc/room/coordinate/delete";
	public static final String MODULE_ROOM_COORDINATE_ADD = "/rpc/room/coordinate/add";

	/**
	 * Sets only moduleName; run reads the request fields from parameter, so they must be in place
	 * before the thread starts.
	 */
	public RoomItemThread(String tModuleName) {
		moduleName = tModuleName;
	}
	
	@Override
	public void run() {
		// The room item list and the shop item list share one builder, and only the moduleName put
		// into the map differs. A path that matches no branch sends nothing.
		if (MODULE_ROOM_ITEM_LIST.equals(moduleName) || MODULE_ROOM_SHOP_LIST.equals(moduleName)) {
			roomitemList();
		} else if (MODULE_ROOM_ITEM_UPDATEROOM.equals(moduleName)) {
			updateRoom();
		} else if (MODULE_ROOM_COORDINATE_INFO.equals(moduleName)) {
			coordinationInfo();
		} else if (MODULE_ROOM_COORDINATE_LIST.equals(moduleName)) {
			coordinationList();
		} else if (MODULE_ROOM_COORDINATE_DETAIL.equals(moduleName)) {
			coordinationDetail();
		} else if (MODULE_ROOM_COORDINATE_ADD.equals(moduleName)) {
			coordinationAdd();
		} else if (MODULE_ROOM_COORDINATE_DELETE.equals(moduleName)) {
			coordinationDelete();
		}
	}

	private void roomitemList() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("itemtype", parameter.get("itemtype"));
		cmd.put("category", parameter.get("category"));
		cmd.put("order", parameter.get("order"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), cmd, RoomItemM.class);
	}
	
	private void updateRoom() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("items", parameter.get("items"));
		// Posts without a reply class, so no model is bound for this call.
		super.postRpcData(super.getUrl(), cmd);		
	}
	
	private void coordinationInfo() {
		Map<String, Object> cmd = super.getCommandMap();
		super.postRpcData(super.getUrl(), cmd, RoomItemM.CoordiInfo.class);
	}
	
	private void coordinationList() {
		Map<String, Object> cmd = super.getCommandMap();
		cmd.put("order", parameter.get("order"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), cmd, RoomItemM.CoordiList.class);
	}
	
	private void coordinationDetail() {
		Map<String, Object> cmd = super.getCommandMap();
		cmd.put("coordseq", parameter.get("coordseq"));
		// The detail reply is bound to RoomItemM itself, so a saved coordinate comes back in the
		// same shape as an item list.
		super.postRpcData(super.getUrl(), cmd, RoomItemM.class);
	}
	
	/**
	 * Sends the photo and thumbnail paths along with items, and like updateRoom it posts without a
	 * reply class.
	 */
	private void coordinationAdd() {
		Map<String, Object> cmd = super.getCommandMap();
		cmd.put("photopath", parameter.get("photopath"));
		cmd.put("thumbpath", parameter.get("thumbpath"));
		cmd.put("items", parameter.get("items"));
		super.postRpcData(super.getUrl(), cmd);		
	}
	
	private void coordinationDelete() {
		Map<String, Object> cmd = super.getCommandMap();
		cmd.put("coordseq", parameter.get("coordseq"));
		super.postRpcData(super.getUrl(), cmd);		
	}
}
