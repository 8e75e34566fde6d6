/*
 * Issues friend-related server calls: static helpers (follow, unFollow, searchFriend, request)
 * create a thread with a listener, add the request values under fixed keys and start it, while
 * other callers build a thread with a module path and add parameters themselves. run calls
 * super.run and then switches on moduleName to one handler per path. Each handler takes its base
 * map from getCommandMap, copies the keys it needs from the inherited parameter map and calls
 * postRpcData, binding list-type responses to FriendM or to the imported AllFriendListsM,
 * InviteFriendListM or FBHelpTargetM. The keys a helper adds must match the ones its handler reads
 * back.
 */
package jp.elbeza.minime.service.friend;

import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FBHelpTargetM;
import jp.elbeza.minime.service.facebook.InviteFriendListM;

public class FriendThread extends PocketColonyThread {
	
	/** フレンドユーザのリスト取得 */
    public static final String MODULE_REMODEL_FRIEND_LIST = "/rpc/friend/friendlist";
	/** フレンド申請を送る */
	private static final String MODULE_FRIEND_REQUEST = "/rpc/friend/request";
	/** フレンドをフォローする */
	public static final String MODULE_FRIEND_FOLLOW = "/rpc/friend/follow";
	/** フレンドのフォローを外す */
	public static final String MODULE_FRIEND_UNFOLLOW = "/rpc/friend/unfollow";
	/** フレンドと一時停止する */
	public static final String MODULE_FRIEND_SUSPEND = "/rpc/friend/suspend";
	/** フレンドの一覧を取得する */
	public static final String MODULE_FRIEND_LIST = "/rpc/friend/list";
	/** フレンド候補のユーザ一覧を取得 */
	public static final String MODULE_FRIEND_SEARCHUSER = "/rpc/friend/searchuser";
	/** フレンド候補のユーザ一覧だけを取得するモード */
	public static final String MODULE_FRIEND_RECOMMEND = "/rpc/friend/recommenduser";
	/** フレンドランキング取得 */
	public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list";
	/** 先週トップ3入賞かどうかを検索する */
	public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek";
	/** FBから友達一覧を取得する */
	public static final String MODULE_ALL_FRIEND_LISTS = "/rpc/friend/alllists";
	/** C(FBフレンドのアプリ未インストールユーザ)に招待をする */
	public static final String MODULE_FB_INVITE_LISTS = "/rpc/friend/fbinvitelist";
	/** コロニーフレンド検索 */
	public static final String MODULE_FRIEND_SEARCH = "/rpc/friend/searchfriend";
	/** 助けてほしい人一覧を取得 */
	public static final String MODULE_HELP_TARGET_LISTS = "/rpc/fbgacha/helptargetlist";
	/** 助けて申請 */
	public static final String MODULE_REQUEST_HELP = "/rpc/fbgacha/requesthelp";
	
	/**
	 * フォローを外す
	 * @param userId
	 * @param listener
	 */
	public static void unFollow(final int userId, final PocketColonyCompleteListener listener) {
		// Adds frienduserid, the key execUnfollow reads.
		final FriendThread thread = new FriendThread(MODULE_FRIEND_UNFOLLOW, listener);
		thread.addParam("frienduserid", userId);
		thread.start();
	}
	
	/**
	 * 自分ではなくTAのユーザーIDを持っておく
	 * @param userId
	 * @param listener
	 */
	public static void follow(final int userId, final PocketColonyCompleteListener listener) {
		// The id passed is the other user's, stored under frienduserid for friendFollow.
		final FriendThread thread = new FriendThread(MODULE_FRIEND_FOLLOW, listener);
		thread.addParam("frienduserid", userId);
		thread.start();
	}
	
	/**
	 * FriendThread用のコンパレーターオブジェクト
	 */
	public static final OrderStringPair ORDER_CRITERIA[] = new OrderStringPair[] {
		new OrderStringPair("colonianName", "asc"),
		new OrderStringPair("harvest", "desc"),
		new OrderStringPair("visited", "desc"),
		new OrderStringPair("updatetime", "desc"),
		new OrderStringPair("updatetime", "asc"),
		new OrderStringPair("starSignid", "asc"),
		new OrderStringPair("level", "desc"),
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
	 * @param nickname
	 * @param rowcount
	 * @param rowno
	 * @param criteria
	 * @param listener
	 */
	public static void searchFriend(final String nickname, final int rowcount, final long rowno, final OrderStringPair criteria, final PocketColonyCompleteListener listener) {
		// Example: with ORDER_CRITERIA[6] the request carries orderby level and order desc.
		// criteria must be non-null, since its fields are read here on the calling thread.
		final FriendThread thread = new FriendThread(MODULE_FRIEND_SEARCH, listener);
		thread.addParam("search_word", nickname);
		thread.addParam("rowcnt", rowcount);
		thread.addParam("rowno", rowno);
		thread.addParam("orderby", criteria.orderby);
		thread.addParam("order", criteria.order);
		thread.start();
	}
	
	/**
	 * フレンド申請を送る
	 * @param userId 
	 * @param message
	 * @param listener
	 */
	public static void request(final int userId, final String message, final PocketColonyCompleteListener listener) {
		// The message travels with the request under the key message, which friendRequest reads
		// back.
		final FriendThread thread = new FriendThread(MODULE_FRIEND_REQUEST, listener);
		thread.addParam("frienduserid", userId);
		thread.addParam("message", message);
        thread.start();
	}
	
	
	/**
	 * Stores the path and listener in inherited fields; no handler in this class calls the
	 * listener itself.
	 */
	public FriendThread(String MODULE_NAME, final PocketColonyCompleteListener listener) {
		this.moduleName = MODULE_NAME;

		this.completeListener = listener;
	}
	
	/**
	 * For callers that need no listener; they must add the parameters their handler reads before
	 * starting.
	 */
	public FriendThread(String MODULE_NAME) {
		this(MODULE_NAME, null);
	}
	
	@Override
	public void run() {
		// The parent's run executes before any handler is dispatched.
		super.run();
		
		// Switching on a String throws NullPointerException when moduleName is null; an unmatched
		// path runs nothing. Case labels must be compile-time constants, which the static final
		// path strings are.
		switch(moduleName) {
	        case MODULE_FRIEND_SEARCH:          execSesarchFriend(); break;
	        case MODULE_FRIEND_REQUEST:         friendRequest(); break;
	        case MODULE_FRIEND_FOLLOW:          friendFollow(); break;
	        case MODULE_FRIEND_UNFOLLOW:        execUnfollow(); break;
	        case MODULE_FRIEND_SUSPEND:			friendSuspend(); break;
	        case MODULE_FRIEND_LIST:            friendList(); break;
	        case MODULE_FRIEND_SEARCHUSER:    	friendSearchUser(); break;
	        case MODULE_FRIEND_RECOMMEND:		friendRecommend(); break;
	        case MODULE_FRIEND_RANKING_LIST:	friendRankingList(); break;
	        case MODULE_FRIEND_RANKING_CHECKLASTWEEK:    friendChecklastWeek(); break;
	        case MODULE_ALL_FRIEND_LISTS:       allFriendLists(); break;
	        case MODULE_FB_INVITE_LISTS:        fbInviteLists();   break;
	        case MODULE_HELP_TARGET_LISTS:      helpTargetList(); break;
	        case MODULE_REQUEST_HELP:           requestHelp(); break;
            case MODULE_REMODEL_FRIEND_LIST:    remodelFriendList();    break;
        }
	}
	
	/**
	 * Only rowcnt is sent; the response binds to AllFriendListsM.
	 */
	public void allFriendLists() {
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("rowcnt", parameter.get("rowcnt"));
		super.postRpcData(super.getUrl(), cmd, AllFriendListsM.class);
	}
	
	public void fbInviteLists() {
	    
	    Map<String, Object> cmd = getCommandMap();
	    cmd.put("rowcnt", parameter.get("rowcnt"));
	    cmd.put("rowno", parameter.get("rowno"));
	    
	    // Paged by rowno and rowcnt; the response binds to InviteFriendListM.
	    super.postRpcData(super.getUrl(), cmd, InviteFriendListM.class);
        
    }
	
	public void execSesarchFriend() {
	    
	    // Reads the five keys searchFriend adds, so a thread made elsewhere for this path needs
	    // the same keys: orderby, order, rowcnt, rowno and search_word.
	    Map<String, Object> cmd = getCommandMap();
	    cmd.put("orderby", parameter.get("orderby"));
	    cmd.put("rowcnt", parameter.get("rowcnt"));
	    cmd.put("rowno", parameter.get("rowno"));
	    cmd.put("order", parameter.get("order"));
	    cmd.put("search_word", parameter.get("search_word"));
	    
        super.postRpcData(super.getUrl(), cmd, FriendM.class);
	    
	}
	
	/**
	 * フレンド申請を送る
	 */
	public void friendRequest() {
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("frienduserid", parameter.get("frienduserid"));
		cmd.put("message", parameter.get("message"));
		// No result class is passed, as for follow, unfollow, suspend and requestHelp.
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * フレンドをフォローする
	 */	
	public void friendFollow() {
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("frienduserid", parameter.get("frienduserid"));

		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * フレンドのフォローを外す
	 */
	public void execUnfollow() {
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("frienduserid", parameter.get("frienduserid"));

		super.postRpcData(super.getUrl(), cmd);
	}	
	
	/**
	 * フレンドと一時停止する
	 */
	public void friendSuspend() {
		final Map<String, Object> cmd = getCommandMap();
    	cmd.put("frienduserid", parameter.get("frienduserid"));
    	
		super.postRpcData(super.getUrl(), cmd);	
	}

	/**
	 * フレンドの一覧を取得する
	 */
    public void remodelFriendList() {
        // Uses orderby and order, like execSesarchFriend, while friendList filters by status
        // instead of ordering.
        Map<String, Object> cmd = getCommandMap();
        cmd.put("order", parameter.get("order"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("orderby", parameter.get("orderby"));
        
        super.postRpcData(super.getUrl(), cmd, FriendM.class);
    }
	/**
	 * フレンドの一覧を取得する
	 */
	public void friendList() {
		final Map<String, Object> cmd = getCommandMap();
		// The status filter is sent as given along with paging; no order key is sent.
		cmd.put("status", parameter.get("status"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));

		super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}

	/**
	 * フレンド候補のユーザ一覧を取得
	 */
	public void friendSearchUser() {
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		cmd.put("search_word", parameter.get("search_word"));
		// search_type is sent alongside search_word; this path also fills rowcnt, rowno and order,
		// but no orderby.
		cmd.put("search_type", parameter.get("search_type"));

		super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}
	
	/**
	 * フレンド候補のユーザ一覧だけを取得するモード
	 */
	public void friendRecommend() {
		// Sends only rowcnt, with no rowno or order.
		final Map<String, Object> cmd = getCommandMap();
		cmd.put("rowcnt", parameter.get("rowcnt"));
		super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}
	
	/**
	 * フレンドランキング取得
	 */
	public void friendRankingList() {
		// Same keys as FriendRankingThread.friendRankingList, but the response binds to FriendM
		// rather than RankingList.
		final Map<String, Object> cmd = getCommandMap();
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("order", parameter.get("order"));
        
        super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}
	
	/**
	 * 先週トップ3入賞かどうかを検索する
	 */
	public void friendChecklastWeek() {
		// Sends only the base command map.
		final Map<String, Object> cmd = getCommandMap();
        super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}
	
	/**
	 * 助けてほしい人一覧を取得
	 */
	public void helpTargetList() {
	    
	    Map<String, Object> cmd = getCommandMap();
	    cmd.put("rowno", parameter.get("rowno"));
	    cmd.put("rowcnt", parameter.get("rowcnt"));
	    // mids is passed through unchanged from the parameter map.
	    cmd.put("mids", parameter.get("mids"));
        super.postRpcData(super.getUrl(), cmd, FBHelpTargetM.class);
        
    }
	
	/**
	 * 助けて申請
	 */
	public void requestHelp() {
	    
	    Map<String, Object> cmd = getCommandMap();
	    // Sends mids with no paging keys and no result class.
	    cmd.put("mids", parameter.get("mids"));
	    super.postRpcData(super.getUrl(), cmd);
        
    }

}
