/*
 * Result models for the timeline request. TimelineThread passes TimelineList, which extends Paging
 * with order, rowcnt and rowno and holds a list of the nested Thread entries. Each entry carries a
 * message id, text, type, title and poster fields. Inside TimelineM, the name Thread means this
 * nested class, not java.lang.Thread.
 */
package jp.elbeza.minime.service.social;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class TimelineM extends ColonyBindResultModel {
	
	private static final long serialVersionUID = -8363790436380151242L;

	public static class Paging extends ColonyBindResultModel {

		private static final long serialVersionUID = 8761431731622243820L;
		
		public String order;
		public int rowcnt;
		public long rowno;
	}
	
	public static class Thread extends ColonyBindResultModel {

		private static final long serialVersionUID = -1431459750286275881L;
		
		public int messageId;
		public long ct;
		public List<Integer> keyList;
		public String messageText;
		public int mid;
		public boolean friend;
		public String nickname;
		public int starsignid;
		public String type;
		public String title;
		public int tno;
		public boolean ui_loader;

	}

	public static class TimelineList extends Paging{

		private static final long serialVersionUID = -2787883746877863046L;
		
		public List<Thread> timelineList;
	}

}
