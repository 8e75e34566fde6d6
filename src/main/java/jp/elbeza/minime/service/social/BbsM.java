/*
 * Groups the serializable result models for the category bulletin board, each of which extends
 * ColonyBindResultModel. BbsThread hands ThreadList, ThreadDetail, Comments or BbsPublicList to
 * postRpcData, depending on the request. Paging holds order, rowcnt and rowno, the same names as
 * the keys BbsThread sends for paged requests. Thread and Comment get their shared poster fields
 * from ListCommon.
 */
package jp.elbeza.minime.service.social;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class BbsM extends ColonyBindResultModel {
	
	private static final long serialVersionUID = -2793734701479924874L;

	public static class Paging extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 5148245934164493666L;
		
		public String order;
		public int rowcnt;
		public long rowno;
	}
	
	public static class ListCommon extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 5427273595268059109L;
		
		public int caid;
		public long ct;
		public boolean friend;
		public int mid;
		public String nickname;
		public int starsignid;
		public int tno;
		public boolean ui_loader;
		public String invitationcode;
	}
	
	/**
	 * Inside BbsM, the simple name Thread means this nested model, so code here that needs
	 * java.lang.Thread must use the qualified name. Its own invitationcode field hides the one
	 * declared in ListCommon, so which value is read depends on the static type of the reference.
	 */
	public static class Thread extends ListCommon
	{
		private static final long serialVersionUID = 2610056231467302906L;
		public int commentCnt;
		public String  invitationcode;
		public String btx;
	}
	
	public static class Comment extends ListCommon
	{

		private static final long serialVersionUID = 3376634730421346037L;
		public int cno;
		public String ctx;
	}

	public static class ThreadList extends Paging
	{

		private static final long serialVersionUID = 7284568284048202771L;
		public List<Thread> threadList;
	}

	/**
	 * Result type for thread detail. Unlike Comments, it pairs the comment list with the Thread it
	 * belongs to and with catName.
	 */
	public static class ThreadDetail extends Paging
	{
		private static final long serialVersionUID = -8511306731587690565L;
		public Thread thread;
		public List<Comment> commentList;
		public String catName;
	}
	
	public static class Comments extends Paging
	{

		private static final long serialVersionUID = 804783564595883184L;
		public List<Comment> commentList;
	}
	
	public static class FavoriteList extends ColonyBindResultModel {

		private static final long serialVersionUID = 9078206796388807746L;
		public long update_time;
		public int mid;
		public long fav_seq;
		public String cat_name;
		public int	catid;

	}
	
	public static class CategoryList extends ColonyBindResultModel {

		private static final long serialVersionUID = 6190794987243319320L;
		public int catid;
		public String cat_name;
		public int bbs_cnt;
		public int sort_no;
		public int parent_catid;
		public int appid;
		public int child_catcnt;
		public boolean is_fav;
	}
	
	/**
	 * Result type for the board list request. FavoriteList and CategoryList entries both carry
	 * catid and cat_name, and CategoryList also has its own is_fav flag.
	 */
	public static class BbsPublicList extends ColonyBindResultModel {

		private static final long serialVersionUID = -5106563827457889452L;
		public List<FavoriteList> favoriteList;
		public List<CategoryList> categoryList;
	}

}
