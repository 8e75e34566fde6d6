/*
 * Result models for the visitor list and visitor ranking requests. VisitorList and VisitorRankList
 * both extend Paging, so they carry order, rowcnt and rowno beside their own lists. VisitorList
 * holds Thread entries, each with a targetMid, status and actiondate. VisitorRankList holds
 * VisitorItem entries with score, rank and brank.
 */
package jp.elbeza.minime.service.social;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class VisitorlistM extends ColonyBindResultModel {


	private static final long serialVersionUID = 843651065136094686L;

	public static class Paging extends ColonyBindResultModel {

		private static final long serialVersionUID = -5222045675027746016L;
		
		public String order;
		public int rowcnt;
		public long rowno;
	}
	
	public static class VisitorItem extends ColonyBindResultModel {
 
		private static final long serialVersionUID = -358775852090798130L;
		
		public int mid;
		public String nickname;
		public int starsignid;
		public int score;
		public int rank;	
		public int brank;
		public int time;
		public String fbid;
		public boolean treefood;
		public boolean friend;
		public boolean ui_loader;
	}
	
	public static class Thread extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -358775852090698130L;
		public int mid;
		public int targetMid;
		public String status;
		public long actiondate;
		public String fbid;
		public String targetNickname;
		public boolean treefood;
		public int targetStarSignid;
		public int type;
		public boolean ui_loader;
		public boolean fpopen;
	}

	/**
	 * Besides the ranking page, it carries myRanking and myBeforeRanking, plus endTime and
	 * currentTime as long values.
	 */
	public static class VisitorRankList extends Paging
	{

		private static final long serialVersionUID = -1339130042996987492L;
		
		public List<VisitorItem> rankingList;

		public long endTime;
		public long currentTime;
		public int myBeforeRanking;
		public int myRanking;
	}

	public static class VisitorList extends Paging{


		private static final long serialVersionUID = -1339130042996977492L;
		
		/**
		 * お手入れ回数
		 */
		public int todayVisitorCount;
		
		public List<Thread> visitorList;
	}
	
}
