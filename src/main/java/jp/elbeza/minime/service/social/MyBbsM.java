/*
 * Holds result models for a member's own board, shaped like BbsM but keyed by omid instead of
 * catid. Paging and Thread add omid, and ThreadDetail carries onickname where BbsM carries
 * catName. MyBbsThread passes ThreadList, ThreadDetail and Comments to postRpcData. Here
 * invitationcode sits on Thread and Comment rather than on the shared ListCommon.
 */
package jp.elbeza.minime.service.social;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class MyBbsM extends ColonyBindResultModel {
	
	private static final long serialVersionUID = 7207613182077361302L;

	public static class Paging extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 1841714378924451898L;
		
		public String order;
		public int rowcnt;
		public long rowno;
		public int omid;
	}
	
	public static class ListCommon extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 4403568286675626239L;
		
		public long ct;
		public boolean friend;
		public int mid;
		public String nickname;
		public int starsignid;
		public int tno;
		public boolean ui_loader;
	}
	
	public static class Thread extends ListCommon
	{
		private static final long serialVersionUID = 5715458423354400347L;
		public String  invitationcode;
		public int commentCnt;
		public String btx;
		public int omid;
	}
	
	public static class Comment extends ListCommon
	{

		private static final long serialVersionUID = 8284879535301708482L;
		public int cno;
		public String ctx;
		public String  invitationcode;
	}
	
	public static class ThreadList extends Paging
	{
		private static final long serialVersionUID = -2162442491903664755L;
		public List<Thread> threadList;
		
	}

	public static class threadExist
	{
	}
	
	/**
	 * ThreadDetail inherits omid from Paging, and its thread also has omid, so the owner id can
	 * appear at both levels.
	 */
	public static class ThreadDetail extends Paging
	{
		private static final long serialVersionUID = 5066159033605007065L;
		public Thread thread;
		public List<Comment> commentList;
		public String onickname;

	}

	public static class Comments extends Paging
	{
		private static final long serialVersionUID = -7685238026073490756L;
		public List<Comment> commentList;
	}
  }
