/*
 * Result models for the friend ranking and dona calls made by FriendRankingThread: RankingList
 * carries a page of ranked friends with paging fields, LeftInfo wraps the left-info item returned
 * after sending dona, and DonaUserList lists the friends who sent dona.
 */
package jp.elbeza.minime.service.friend;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FriendRankingM extends ColonyBindResultModel {
    private static final long serialVersionUID = -932867671138490213L;

    public static class LeftinfoItem extends ColonyBindResultModel {
      	private static final long serialVersionUID = 4695070487304191128L;
        public long timeseconds;
        public String timestring;
        public int givingdonacnt;
        public int recvdonacnt;
    }

    public static class weeklypointItem extends ColonyBindResultModel {
      	private static final long serialVersionUID = 269758249374418200L;
        public int tp;
        public int pp;
        public int bp;
        public int wp;
        public int mp;
        public int pointSum;
    }
    
	public static class FriendItem extends ColonyBindResultModel {
		private static final long serialVersionUID = 7502378562494220345L;
        public int fno;
		public String nickname;
		public int mid;
		public int lv;
		public int starsignid;
		public String profile;
		public String starsignname;
		public int rank;
		public weeklypointItem weeklyfriendpoint;
		public boolean cangivedonaflag;
		public boolean alreadygavedonaflag;
		public boolean ui_loader;
		public long receivedtime;
		/** このユーザからのドナを受け取ったかどうか */
		public boolean alreadyReceiveDona = false;
    }
	
	/**
	 * Paging fields inherited by RankingList; FriendRankingThread.friendRankingList sends the same
	 * three names as request keys.
	 */
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = 2028739444452904627L;
		public long rowno;
		public int rowcnt;
		public String order;
	}

	/**
	 * Wrapper needed because sendDona binds its response to a class whose leftinfo field holds the
	 * item.
	 */
	public static class LeftInfo extends ColonyBindResultModel {
	  	private static final long serialVersionUID = 8721670365368832542L;
		public LeftinfoItem leftinfo;
	}

	/**
	 * @brief ランキング
	 */
	public static class RankingList extends Paging {
		private static final long serialVersionUID = -5284412090052723515L;
		public List<FriendItem> friendList;
		public int totalcnt;
		public LeftinfoItem leftinfo;
		public boolean lastweek;
	}
	
	/**
	 * @brief ドナを送ったフレンド一覧
	 */
	public static class DonaUserList extends ColonyBindResultModel {
		private static final long serialVersionUID = 3089656742449413807L;
		public List<FriendItem> friendList;
	}
}
