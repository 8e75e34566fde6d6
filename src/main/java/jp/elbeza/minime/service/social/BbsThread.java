/*
 * Runs one bulletin-board RPC per instance. The constructor stores the module path, and run
 * compares it with the MODULE_ constants and calls the private builder that matches. Each builder
 * puts moduleName into a new HashMap, copies its request-specific keys from the inherited
 * parameter map, and posts the map to getUrl() through postRpcData. Nothing in this class fills
 * the parameter map, so the keys each builder reads have to be set on it before run executes.
 */
package jp.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * 掲示板
 */
public class BbsThread extends PocketColonyThread{
	
	/**
	 * Each constant serves both as the key that run compares against and as the moduleName value
	 * written into the request body.
	 */
	public static final String MODULE_BBS_LIST = "/rpc/social/bbs/list";
	public static final String MODULE_BBS_FAVORITE_ADD = "/rpc/social/bbs/favorite/add";
	public static final String MODULE_BBS_FAVORITE_DELETE = "/rpc/social/bbs/favorite/delete";
	public static final String MODULE_BBS_THREAD_LIST = "/rpc/social/bbs/thread/list";
	public static final String MODULE_BBS_THREAD_ADD = "/rpc/social/bbs/thread/add";
	public static final String MODULE_BBS_THREAD_DELETE = "/rpc/social/bbs/thread/delete";
	public static final String MODULE_BBS_THREAD_DETAIL = "/rpc/social/bbs/thread/detail";
	public static final String MODULE_BBS_COMMENT_LIST = "/rpc/social/bbs/comment/list";
	public static final String MODULE_BBS_COMMENT_ADD = "/rpc/social/bbs/comment/add";
	public static final String MODULE_BBS_COMMENT_DELETE = "/rpc/social/bbs/comment/delete";
	public static final String MODULE_BBS_THREAD_EXIST = "/rpc/social/bbs/thread/exist";
	/**
	 * The report path is under /rpc/social/notify rather than the bbs paths, but this class still
	 * dispatches it.
	 */
	public static final String MODULE_BBS_REPORT = "/rpc/social/notify";
	
	/**
	 * Expects one of the MODULE_ constants; any other value builds an instance whose run sends
	 * nothing.
	 */
	public BbsThread(String moduleName) {
		
		super();
		
		this.moduleName = moduleName;

	}
	
	/**
	* モジュールごとに、分岐処理を行う
	*/
	@Override
	public void run() {
		// The constant is the receiver of equals, so a null moduleName matches nothing instead of
		// throwing. With no match at all, run returns without sending a request.
		if (MODULE_BBS_LIST.equals(moduleName))
		{
			bbsList();
		}
		else if(MODULE_BBS_FAVORITE_ADD.equals(moduleName))
		{
			favoriteAdd();
		}
		else if(MODULE_BBS_FAVORITE_DELETE.equals(moduleName))
		{
			favoriteDelete();
		}
		else if(MODULE_BBS_THREAD_LIST.equals(moduleName))
		{
			threadList();
		}
		else if(MODULE_BBS_THREAD_ADD.equals(moduleName))
		{
			threadAdd();
		}
		else if(MODULE_BBS_THREAD_DELETE.equals(moduleName))
		{
			threadDel();
		}
		else if(MODULE_BBS_THREAD_DETAIL.equals(moduleName))
		{
			threadDetail();
		}
		else if(MODULE_BBS_COMMENT_LIST.equals(moduleName))
		{
			commentList();
		}
		else if(MODULE_BBS_COMMENT_ADD.equals(moduleName))
		{
			commentAdd();
		}
		else if(MODULE_BBS_COMMENT_DELETE.equals(moduleName))
		{
			commentDel();
		}
		else if(MODULE_BBS_THREAD_EXIST.equals(moduleName))
		{
			threadExist();
		}
		else if(MODULE_BBS_REPORT.equals(moduleName))
		{
			threadReport();
		}
	}

	/**
	 * 掲示板一覧を取得する
	 */
	private void bbsList(){
		
		Map<String, Object> cmd = new HashMap<String, Object>();
		
		cmd.put("moduleName", moduleName);

		// The board list sends only moduleName, with no paging or category keys.
		super.postRpcData(super.getUrl(), cmd, BbsM.BbsPublicList.class);
		
	}

	/**
	 * お気に入りに追加する
	 */
	private void favoriteAdd(){
		
		Map<String, Object> cmd = new HashMap<String, Object>();
		
		cmd.put("moduleName", moduleName);
		// Favorite add and delete build identical bodies apart from moduleName; both use the
		// two-argument postRpcData with no result class.
		cmd.put("catid", parameter.get("catid"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * お気に入りから削除する
	 */
	private void favoriteDelete(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * カテゴリに属するスレッド一覧を取得する
	 */
	private void threadList(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		// rowcnt, rowno and order are copied as given and use the same names as the Paging fields
		// of BbsM.ThreadList.
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, BbsM.ThreadList.class);
	}

	/**
	 * カテゴリスレッドに追加する
	 */
	private void threadAdd(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		// Creating a thread sends catid and text but no tno, unlike the other thread operations.
		cmd.put("text", parameter.get("text"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * カテゴリスレッドを削除する
	 */
	private void threadDel(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		// Thread delete and thread detail send the same keys, catid and tno; only detail passes a
		// result class, BbsM.ThreadDetail.
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd);
	}

	/**
	 * カテゴリスレッド詳細
	 */
	private void threadDetail(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd, BbsM.ThreadDetail.class);
	}

	
	
	/**
	 * カテゴリコメント取得
	 */
	private void commentList(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		// Uses the same paging keys as threadList, plus tno to choose the thread whose comments
		// are listed.
		cmd.put("tno", parameter.get("tno"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, BbsM.Comments.class);
	}
	
	/**
	 * カテゴリコメント追加
	 */
	private void commentAdd(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		cmd.put("tno", parameter.get("tno"));
		cmd.put("text", parameter.get("text"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * カテゴリコメント削除
	 */
	private void commentDel(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("catid", parameter.get("catid"));
		// A comment delete sends cno together with catid and tno.
		cmd.put("cno", parameter.get("cno"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * カテゴリスレッド存在確認
	 */
	private void threadExist(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		// Sends the same keys as threadDetail, but through the two-argument postRpcData with no
		// result class.
		cmd.put("catid", parameter.get("catid"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
	
	/**
	 * 不適切な投稿を通報する
	 */
	private void threadReport()
	{
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		// The report is the only builder in this class that sends no catid; it carries tno, cno
		// and order.
		cmd.put("tno", parameter.get("tno"));
		cmd.put("cno", parameter.get("cno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd);
	}
}
