/*
 * Result model for a paged list of friends, where currentTime, order, rowno, rowcnt and totalcnt
 * describe the page and fblist holds the entries, each with IDs, names, a Long time and display
 * flags such as ui_loader.
 */
package jp.elbeza.minime.service.facebook;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FBHelpTargetM extends ColonyBindResultModel {

	public static class FBFriend extends ColonyBindResultModel{
		public String fbid;
		public String mid;
		public String fbname;
				public String nickname;
		public Long time;
		public String create_time;
		public boolean getSticked = false;
		public boolean ui_loader;
		public boolean getProfile = false;

	}

	public Long currentTime;
	public String order;
	public long rowno;
	public int rowcnt;
	public int totalcnt;

	public ArrayList<FBFriend> fblist;
}
