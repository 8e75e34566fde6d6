/*
 * Runs one user-item or shop RPC per thread instance. run switches on moduleName, and each branch
 * copies a fixed set of keys from parameter into a command map and posts it with the class the
 * result should be bound to. Shop ownership check and purchase have static starters and private
 * module names. Every other module is started by callers who build the thread with the public
 * constructor and add the parameters themselves. Purchase alone goes through the secure billing
 * URL and notifies the listener directly.
 */
package jp.elbeza.minime.service.useritem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.common.ChkHavingResultData;
import jp.elbeza.minime.service.common.ItemM;

public class UserItemThread extends PocketColonyThread {
	/**
	 * Private, so these two modules are reachable only through shopChkHaving and shopBuy.
	 */
	private static final String MODULE_SHOP_CHKHAVING = "/rpc/useritem/shop/chkhaving";
	private static final String MODULE_SHOP_BUY = "/rpc/useritem/shop/buy";
	public static final String MODULE_USER_ITEM_LIST = "/rpc/useritem/item/list";
	public static final String MODULE_ITEM_UPDATE = "/rpc/useritem/item/update";
	public static final String MODULE_SHOP_ITEMLIST = "/rpc/useritem/shop/itemlist";

	public static final String MODULE_USER_ITEM_COORDINATE_INFO = "/rpc/useritem/coordinate/info";
	public static final String MODULE_USER_ITEM_COORDINATE_LIST = "/rpc/useritem/coordinate/list";
	public static final String MODULE_USER_ITEM_COORDINATE_ADD = "/rpc/useritem/coordinate/add";
	public static final String MODULE_USER_ITEM_COORDINATE_DELETE = "/rpc/useritem/coordinate/delete";
	public static final String MODULE_USER_ITEM_COORDINATE_DETAIL = "/rpc/useritem/coordinate/detail";
	
	
	/**
	 * The list is stored under itemnolist, the key execShopChkHaving reads back.
	 */
	public static void shopChkHaving(List<Integer> itemNoList, PocketColonyCompleteListener listener) {
		UserItemThread th = new UserItemThread(MODULE_SHOP_CHKHAVING, listener);
		th.addParam("itemnolist", itemNoList);
		th.start();
	}
	

	public static void shopBuy(List<Integer> itemNoList, PocketColonyCompleteListener listner){
		UserItemThread th = new UserItemThread(MODULE_SHOP_BUY, listner);
		th.addParam("itemnolist", itemNoList);
		th.start();
	}

	/**
	 * Outside this class, only the static starters can attach a listener through this constructor.
	 */
	private UserItemThread(String moduleName, PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	public UserItemThread(String moduleName) {
		this(moduleName, null);
	}

	@Override
	public void run() {
		// A switch on a String throws NullPointerException if moduleName is null, and a name
		// matching no case leaves run without posting anything.
		switch (moduleName){
			case MODULE_USER_ITEM_LIST : userItemList(); break;
			case MODULE_USER_ITEM_COORDINATE_INFO : coordiInfo(); break;
			case MODULE_USER_ITEM_COORDINATE_DELETE : coordiDelete(); break;
			case MODULE_USER_ITEM_COORDINATE_ADD : coordiAdd(); break;
			case MODULE_USER_ITEM_COORDINATE_DETAIL : coordiDetail(); break;
			case MODULE_USER_ITEM_COORDINATE_LIST : coordiList(); break;
			
			case MODULE_SHOP_CHKHAVING :	execShopChkHaving(); break;
			case MODULE_SHOP_BUY :			execShopBuy(); break;
			case MODULE_ITEM_UPDATE :		userItemUpdate(); break;
			case MODULE_SHOP_ITEMLIST :		shopItemList(); break;
		}
	}
	
	/**
	 * Differs from shopItemList only in also sending searchword.
	 */
	private void userItemList(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("category", parameter.get("category"));
        cmd.put("itemtype", parameter.get("itemtype"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		cmd.put("searchword", parameter.get("searchword"));
		
		super.postRpcData(super.getUrl(), cmd, ItemM.class);
	}
	
	private void shopItemList(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("category", parameter.get("category"));
        cmd.put("itemtype", parameter.get("itemtype"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, ItemM.class);
	}
	
	/**
	 * faceitems and items share their names with UpdateItemModel's fields, as in coordiAdd.
	 */
	private void userItemUpdate(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("faceitems", parameter.get("faceitems"));
        cmd.put("items", parameter.get("items"));
        
		super.postRpcData(super.getUrl(), cmd, ItemM.class);
	}
	
	private void coordiInfo(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), cmd, CoordinationM.CoordiInfo.class);
	}
	
	/**
	 * The result binds to the outer CoordinationM, which declares no data fields of its own.
	 */
	private void coordiDelete(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("coordseq", parameter.get("coordseq"));
		super.postRpcData(super.getUrl(), cmd, CoordinationM.class);
	}
	
	/**
	 * The result binds to CoordiSeq, whose only field is coordseq, the same key that detail and
	 * delete send.
	 */
	private void coordiAdd(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("faceitems", parameter.get("faceitems"));
        cmd.put("items", parameter.get("items"));
        cmd.put("photopath", parameter.get("photopath"));
        cmd.put("version", parameter.get("version"));

		super.postRpcData(super.getUrl(), cmd, CoordinationM.CoordiSeq.class);
	}
	
	private void coordiDetail(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("coordseq", parameter.get("coordseq"));
		super.postRpcData(super.getUrl(), cmd, CoordinationM.CoordiDetail.class);
	}
	
	private void coordiList(){
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), cmd, CoordinationM.CoordList.class);
		
	}

	// 所持アイテム有無チェック
	private void execShopChkHaving() {
		// Starts from getCommandMap instead of a fresh map holding moduleName, unlike the other
		// builders above.
		Map<String, Object> cmd = getCommandMap();
		cmd.put("itemnolist", parameter.get("itemnolist"));

		postRpcData(getUrl(), cmd, ChkHavingResultData.class);

	}

	// アイテム購入実行
	private void execShopBuy(){
		Map<String, Object> cmd = getCommandMap();
		cmd.put("itemnolist", parameter.get("itemnolist"));
		
        // As with recoverByDona in the energy thread, this path posts a JsonResultModel through
        // makeParameters to the secure billing URL. It then hands that same instance to the
        // listener itself, so with no listener the result is not delivered.
        JsonResultModel resultModel = new JsonResultModel();
        super.postRpcData(super.getSecureBillUrl(), super.makeParameters(cmd), resultModel);
        
        if (completeListener != null) {
    		completeListener.onCompleteAction(resultModel);
        }
		
	}


}
