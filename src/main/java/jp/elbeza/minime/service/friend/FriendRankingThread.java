/*
 * Issues friend ranking and dona calls: a thread is made for one module path, and run maps that
 * path to a handler that builds a HashMap with moduleName and any needed parameter values, then
 * calls postRpcData. The list, received-user and send calls pass a FriendRankingM result class;
 * check-last-week and both accept calls pass none. The constructor sets no listener.
 * ORDER_CRITERIA offers ready orderby/order pairs.
 */
package jp.elbeza.minime.service.friend;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

public class FriendRankingThread extends PocketColonyThread {
	
	/** フレンドランキング取得 */
	public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list";
	/** 先週トップ3入賞かどうかを検索する */
	public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek";
	/** ドナを送ったフレンド一覧 */
	public static final String MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST = "/rpc/donapresent/receiveduserlist";
	/** ドナを受け取る */
	public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA = "/rpc/donapresent/acceptdona";
	/** ドナ全部受け取る */
	public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL = "/rpc/donapresent/acceptalldona";
	/** ドナを送る */
	public static final String MODULE_FRIEND_RANKING_SEND_DONA = "/rpc/donapresent/senddona";

	/**
	 * Seven field and direction pairs; level and updatetime appear in both directions, the others
	 * only in one.
	 */
	public static final OrderStringPair[] ORDER_CRITERIA = new OrderStringPair[] {
		new OrderStringPair("colonianName", "desc"),
		new OrderStringPair("updatetime", "desc"),
		new OrderStringPair("updatetime", "asc"),
		new OrderStringPair("starSignid", "desc"),
		new OrderStringPair("level", "desc"),
		new OrderStringPair("level", "asc"),
		new OrderStringPair("logintime", "desc"),
	};
	
	public static class OrderStringPair {
		public String orderby;
		public String order;

		public OrderStringPair(String orderby, String order) {
			this.orderby = orderby;
			this.order = order;
		}
	}
	
	/**
	 * Parameters must be added before run, since handlers that need values read them from the
	 * inherited parameter map when run executes.
	 */
	public FriendRankingThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// Plain if/else on equals; an unknown module name, or null, falls through without a call,
		// since equals on the constant returns false for null.
		if (MODULE_FRIEND_RANKING_LIST.equals(moduleName)) {
			friendRankingList();
		} else if (MODULE_FRIEND_RANKING_CHECKLASTWEEK.equals(moduleName)) {
			friendChecklastWeek();
		} else if (MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST.equals(moduleName)) {
			receiveDonaUserList();
		} else if (MODULE_FRIEND_RANKING_ACCEPT_DONA.equals(moduleName)) {
			acceptDona();
		} else if (MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL.equals(moduleName)) {
			acceptDonaAll();
		} else if (MODULE_FRIEND_RANKING_SEND_DONA.equals(moduleName)) {
			sendDona();
		}
	}

	/**
	 * @brief ランキング上位一覧
	 */
	public void friendRankingList() {
		final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        
		cmd.put("rowno", parameter.get("rowno"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("order", parameter.get("order"));

        // Response bound to RankingList, whose Paging fields return the position for the next
        // page.
        super.postRpcData(super.getUrl(), cmd, FriendRankingM.RankingList.class);
	}

	/**
	 * @brief 先週トップ3入賞かどうかを検索する
	 */
	public void friendChecklastWeek() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
        
		// Called without a result class, unlike friendRankingList.
		super.postRpcData(super.getUrl(), cmd);
	}
	/**
	 * ドナを送ったフレンド一覧
	 */
	public void receiveDonaUserList(){
		Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        
        super.postRpcData(super.getUrl(), cmd, FriendRankingM.DonaUserList.class);
	}
	/**
	 * ドナを受け取る
	 */
	public void acceptDona(){
		Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        // Sends the sender's user id and receivedtime; acceptDonaAll sends neither.
        cmd.put("frienduserid", parameter.get("frienduserid"));
        cmd.put("receivedtime", parameter.get("receivedtime"));
        
        super.postRpcData(super.getUrl(), cmd);
	}
	/**
	 * ドナ全部受け取る
	 */
	public void acceptDonaAll(){
		Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        
        super.postRpcData(super.getUrl(), cmd);
	}
	/**
	 * ドナを送る
	 */
	public void sendDona(){
		Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("frienduserid", parameter.get("frienduserid"));
        
        // Response bound to LeftInfo, the wrapper around the LeftinfoItem counts.
        super.postRpcData(super.getUrl(), cmd, FriendRankingM.LeftInfo.class);
	}
}
