/*
 * Runs one friend gacha RPC per thread. The module name, given to the public constructor or set by
 * the static helpers, makes run() pick a private method. That method builds a parameter map with
 * moduleName plus any values copied from parameter, then posts it to getUrl() with the result
 * class to bind, or with none. ticketList and collection are the only callers of the private
 * listener constructor. They add their parameters before start(), so run() finds them when it
 * reads parameter.
 */
package jp.elbeza.minime.service.fbgacha;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.gacha.GachaM;

public class FbGachaThread extends PocketColonyThread {
	public static final String MODULE_FB_GACHA_TARGETLIST = "/rpc/fbgacha/helptargetlist";
	public static final String MODULE_FB_GACHA_REQEUST_HELP = "/rpc/fbgacha/requesthelp";
	public static final String MODULE_FB_GACHA_WAITING_HELP = "/rpc/fbgacha/waitinghelplist";
	public static final String MODULE_FB_GACHA_CONFIRM_HELP = "/rpc/fbgacha/confirmhelp";
	public static final String MODULE_FB_GACHA_GACHA_INFO = "/rpc/fbgacha/info";
	public static final String MODULE_FB_GACHA_FRIEND_TURN = "/rpc/fbgacha/freeaction";
	public static final String MODULE_FB_GACHA_DONA_TURN = "/rpc/fbgacha/buyaction";
	public static final String MODULE_FB_GACHA_COLLECTION = "/rpc/fbgacha/collectionlist";
	public static final String MODULE_FB_GACHA_COLL_DETIAL = "/rpc/fbgacha/collection";

	public static final String MODULE_FB_GACHA_TICKET_LIST = "/rpc/fbgacha/ticketlist";
	public static final String MODULE_FB_GACHA_TICKET_CNT = "/rpc/fbgacha/ticketcnt";
	public static final String MODULE_FB_GACHA_TICKET_TURN = "/rpc/fbgacha/buywithticket";
	public static final String MODULE_FB_GACHA_TICKET_PRODUCT = "/rpc/fbgacha/gticketlist";

	public FbGachaThread(String module) {
		this.moduleName = module;
	}
	
	/**
	 * Private, so only the static helpers below attach a listener at construction.
	 */
	private FbGachaThread(String moduleName, PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		this.completeListener = listener;
	}
	
	@Override
	public void run() {
		// Module names are compared by equals, so the constants must be used as given. A name
		// matching none of the branches makes run() return without posting.
		if (MODULE_FB_GACHA_TARGETLIST.equals(moduleName)) {
			targetList();
		} else if (MODULE_FB_GACHA_REQEUST_HELP.equals(moduleName)) {
			requestHelp();
		} else if (MODULE_FB_GACHA_WAITING_HELP.equals(moduleName)) {
			watingHelp();
		} else if (MODULE_FB_GACHA_CONFIRM_HELP.equals(moduleName)) {
			confirmHelp();
		} else if (MODULE_FB_GACHA_GACHA_INFO.equals(moduleName)) {
			gachaInfo();
		} else if (MODULE_FB_GACHA_FRIEND_TURN.equals(moduleName)) {
			friendTurn();
		} else if (MODULE_FB_GACHA_DONA_TURN.equals(moduleName)) {
			donaTurn();
		} else if (MODULE_FB_GACHA_COLLECTION.equals(moduleName)) {
			gachaColl();
		} else if (MODULE_FB_GACHA_COLL_DETIAL.equals(moduleName)) {
			gachaCollDetail();
		} else if (MODULE_FB_GACHA_TICKET_LIST.equals(moduleName)) {
			gachaTicketList();
		} else if (MODULE_FB_GACHA_TICKET_CNT.equals(moduleName)) {
			// チケット数の取得は送信しない
		} else if (MODULE_FB_GACHA_TICKET_TURN.equals(moduleName)) {
			ticketTurn();
		} else if (MODULE_FB_GACHA_TICKET_PRODUCT.equals(moduleName)) {
			gachaTicketProduct();
		}
	}

	/**
	 * ヘルプ対象リスト取得
	 */
	private void targetList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("rowcnt", parameter.get("rowcnt"));
		param.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), param, FbGachaM.TargetList.class);
	}
	
	/**
	 * リクエストヘルプ
	 */
	private void requestHelp() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		// Uses the two-argument postRpcData, passing no result class.
		super.postRpcData(super.getUrl(), param);
	}
	
	/**
	 * ヘルプ待ちリスト
	 */
	private void watingHelp() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("rowcnt", parameter.get("rowcnt"));
		param.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), param, FbGachaM.WaitingHelpList.class);
	}
	
	/**
	 * ヘルプ確認
	 */
	private void confirmHelp() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("mids", parameter.get("mids"));
		// The cast gives null the static type Class<?>, so the call resolves to the three-argument
		// postRpcData with no result model named.
		super.postRpcData(super.getUrl(), param, (Class<?>)null);
	}
	
	/**
	 * フレンドガチャインフォ
	 */
	private void gachaInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), param, FbGachaM.FbGachaInfo.class);
	}

	/**
	 * フレンドガチャターン（フレンドお助け）
	 */
	private void friendTurn() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		// pks is forwarded unchanged from parameter, and nothing in this class adds it, so the
		// caller must.
		param.put("pks", parameter.get("pks"));
		super.postRpcData(super.getUrl(), param, FbGachaM.FbGachaTurnResult.class);
	}
	
	/**
	 * フレンドガチャターン（ドナ）
	 */
	private void donaTurn() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), param, (Class<?>)null);
	}
	
	/**
	 * フレンドガチャコレクションリスト取得
	 */
	private void gachaColl() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), param, (Class<?>)null);
	}

	private void gachaCollDetail() {
		// Starts from getCommandMap() rather than a new map holding moduleName as the other
		// methods do. itemno and ownermid are the values added by collection().
		Map<String, Object> param = getCommandMap();
		param.put("itemno", parameter.get("itemno"));
		param.put("ownermid", parameter.get("ownermid"));
		// Binds to GachaM.CollectionResultData from the gacha package, not to a FbGachaM model.
		postRpcData(getUrl(), param, GachaM.CollectionResultData.class);
	}
	
	/**
	 * チケットリスト
	 */
	private void gachaTicketList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("rowcnt", parameter.get("rowcnt"));
		param.put("rowno", parameter.get("rowno"));
		// rowcnt and rowno come from ticketList() when the thread is started there.
		super.postRpcData(super.getUrl(), param, FbGachaM.FbGachaTicketList.class);
	}
	
	/**
	 * ターン
	 */
	private void ticketTurn() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		// Sends only moduleName and binds to FbGachaTicTurnResult, which carries ticketcnt and a
		// fbGachaItem.
		super.postRpcData(super.getUrl(), param, FbGachaM.FbGachaTicTurnResult.class);
	}
	
	private void gachaTicketProduct() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		super.postRpcData(super.getUrl(), param, FbGachaM.FbGachaTicketProduct.class);
	}
	
	/**
	 * Starts a ticket list request with the given rowcnt and rowno, reporting to listener. Both
	 * parameters are added before start(), so gachaTicketList reads them when run() dispatches.
	 */
	public static void ticketList(int rowcnt, long rowno, PocketColonyCompleteListener listener) {
		FbGachaThread thread = new FbGachaThread(MODULE_FB_GACHA_TICKET_LIST, listener);
		thread.addParam("rowcnt", rowcnt);
		thread.addParam("rowno", rowno);
		thread.start();
	}
	
	/**
	 * Follows the same pattern for the collection detail call, passing itemno, and ownerMid under
	 * the key ownermid, both read by gachaCollDetail.
	 */
	public static void collection(int itemno, int ownerMid, PocketColonyCompleteListener listener) {
		FbGachaThread thread = new FbGachaThread(MODULE_FB_GACHA_COLL_DETIAL, listener);
		thread.addParam("itemno", itemno);
		thread.addParam("ownermid", ownerMid);
		thread.start();
	}
}
