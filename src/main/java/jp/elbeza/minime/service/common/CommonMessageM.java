package jp.elbeza.minime.service.common;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.dailylogin.DailyLoginM;
import jp.elbeza.minime.service.quest.QuestM;

/**
 * A server message of the common data (level up, quest, login bonus, ...), queued by
 * PocketColonyDirector and kept by CommonMessageStorage.
 */
public class CommonMessageM extends ColonyBindResultModel {
	private static final long serialVersionUID = -5206839178830924873L;

	public int msid;
	/** epoch ms */
	public long regtime;
	/** "P_8001", "P_8101", "P_REVIEW", ... */
	public String code;
	public CommonMessageData data;

	public static class CommonMessageData extends ColonyBindResultModel {
		private static final long serialVersionUID = 1398406364870735183L;

		public String title;
		public String message;
		public String detail;
		public String startMsg;
		public String completeMsg;
		public String npcname;
		public String bgimg;
		/** "N": no quest-start animation */
		public String popYn;
		public int npcid;
		public int questid;
		public int sno;
		public int dsid;
		public int bonusid;
		public int targetidx;
		public long time;
		public long ymd;
		public Long endtime;
		public int afterStomachMax;
		public int stomachMaxLimit;
		public int friendCnt;
		public int nextFriendCnt;
		public ArrayList<Object> openList;
		public ArrayList<LoginBonusItem> rewards;
		public ArrayList<LoginBonusItem> datas;
		public QuestReward[] rewardList;

		/** a login-bonus item: a daily-login reward with its stamp */
		public static class LoginBonusItem extends DailyLoginM.Reward {
			private static final long serialVersionUID = -4403474883787802451L;
			public int sno;
			public int sealid;
			public long time;
		}

		/** a quest reward, as in the quest list */
		public static class QuestReward extends QuestM.reward {
			private static final long serialVersionUID = -7726000719596584733L;
		}
	}
}
