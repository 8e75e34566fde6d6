/*
 * Runs one request against a member's own board per instance, chosen by the module path given to
 * the constructor. run matches that path against the MODULE_MYBBS_ constants and calls one private
 * builder. The builder puts moduleName and the needed values from the inherited parameter map into
 * a new HashMap and posts it to getUrl(). List and detail calls pass a MyBbsM model class, and the
 * add, delete and exist calls pass Object.class.
 */
package jp.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

public class MyBbsThread extends PocketColonyThread{
	
	public static final String MODULE_MYBBS_THREAD_LIST = "/rpc/social/mybbs/thread/list";
	public static final String MODULE_MYBBS_THREAD_ADD = "/rpc/social/mybbs/thread/add";
	public static final String MODULE_MYBBS_THREAD_DELETE = "/rpc/social/mybbs/thread/delete";
	public static final String MODULE_MYBBS_THREAD_DETAIL = "/rpc/social/mybbs/thread/detail";
	public static final String MODULE_MYBBS_COMMENT_LIST = "/rpc/social/mybbs/comment/list";
	public static final String MODULE_MYBBS_COMMENT_ADD = "/rpc/social/mybbs/comment/add";
	public static final String MODULE_MYBBS_COMMENT_DELETE = "/rpc/social/mybbs/comment/delete";
	public static final String MODULE_MYBBS_THREAD_EXIST = "/rpc/social/mybbs/thread/exist";

	/**
	 * An unrecognized moduleName leaves run with nothing to send.
	 */
	public MyBbsThread(String moduleName) {
		
		super();
		
		this.moduleName = moduleName;

	}
	
	/**
	* モジュールごとに、分岐処理を行う
	*/
	@Override
	public void run() {

		// equals is called on the constant, so a null moduleName falls through every branch
		// without throwing.
		if (MODULE_MYBBS_THREAD_LIST.equals(moduleName))
		{
			myBbsThreadList();
		}
		else if(MODULE_MYBBS_THREAD_ADD.equals(moduleName))
		{
			myBbsThreadAdd();
		}
		else if(MODULE_MYBBS_THREAD_DELETE.equals(moduleName))
		{
			myBbsThreadDelete();
		}
		else if(MODULE_MYBBS_THREAD_DETAIL.equals(moduleName))
		{
			myBbsThreadDetail();
		}
		else if(MODULE_MYBBS_COMMENT_LIST.equals(moduleName))
		{
			myBbsCommentList();
		}
		else if(MODULE_MYBBS_COMMENT_ADD.equals(moduleName))
		{
			myBbsCommentAdd();
		}
		else if(MODULE_MYBBS_COMMENT_DELETE.equals(moduleName))
		{
			myBbsCommentDelete();
		}
		else if(MODULE_MYBBS_THREAD_EXIST.equals(moduleName))
		{
			myBbsThreadExist();
		}
	}

	/**
	 * マイ掲示板一覧の取得
	 */
	private void myBbsThreadList(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		// omid takes the place of the catid used by BbsThread. Together with rowcnt, rowno and
		// order, it matches the field names of MyBbsM.Paging.
		cmd.put("omid", parameter.get("omid"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, MyBbsM.ThreadList.class);
	}
	
	/**
	 * マイ掲示板に投稿
	 */
	private void myBbsThreadAdd(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		cmd.put("text", parameter.get("text"));
		
		// Write calls pass Object.class as the result type instead of a MyBbsM model.
		super.postRpcData(super.getUrl(), cmd, Object.class);
	}
	
	/**
	 * マイ掲示板の投稿削除
	 */
	private void myBbsThreadDelete(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd, Object.class);
	}
	
	/**
	 * マイ掲示板のスレッド詳細
	 */
	private void myBbsThreadDetail(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd, MyBbsM.ThreadDetail.class);
	}
	
	/**
	 * マイ掲示板のコメントリスト取得
	 */
	private void myBbsCommentList(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		// tno picks the thread whose comments are paged through rowcnt, rowno and order.
		cmd.put("tno", parameter.get("tno"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, MyBbsM.Comments.class);
	}
	
	/**
	 * マイ掲示板のコメント追加
	 */
	private void myBbsCommentAdd(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		cmd.put("tno", parameter.get("tno"));
		cmd.put("text", parameter.get("text"));
		
		super.postRpcData(super.getUrl(), cmd, Object.class);
	}
	
	/**
	 * マイ掲示板のコメント削除
	 */
	private void myBbsCommentDelete(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("omid", parameter.get("omid"));
		// A comment delete sends cno together with omid and tno.
		cmd.put("cno", parameter.get("cno"));
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd, Object.class);
	}
	
	/**
	 * マイ掲示板の存在確認
	 */
	private void myBbsThreadExist(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		// The existence check is the only builder here that sends no omid, just moduleName and
		// tno.
		cmd.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), cmd, Object.class);
	}
}
