/*
 * Result model for paged friend lists, where rowno, rowcnt, totalcnt and order describe the page,
 * alongside two FriendItem lists and a list of FBFriend invite candidates; FBGachaThread binds
 * both of its replies to this class.
 */
package jp.elbeza.minime.service.facebook;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.friend.FriendM;

public class AllFriendListsM extends ColonyBindResultModel {

	public static class ListHeader extends ColonyBindResultModel{
		public String headerName = null;

		public ListHeader(String h) {
			headerName = h;
		}

	}

	public static class FBFriend extends ColonyBindResultModel{
		/**
		 * 	FB友達ID
		 */
		public String friend_fbid;
		/**
		 * 	FB友達名
		 */
		public String friend_fbname;
		/**
		 * 	最終友達になった時間
		 */
		public String create_time;
		public String nickname;
		/**
		 * When true, BaseFBFriendsWithPagingAdapter shows a loading row for this entry instead of
		 * friend data and asks its subclass for the next page.
		 */
		public boolean ui_loader;
		public boolean getSticked = false;
	}

	public String idsource;
	public long rowno;
	public int rowcnt;
	public int totalcnt;
	public String order;

	public ArrayList<FriendM.FriendItem> fb_friends;
	public ArrayList<FriendM.FriendItem> mini_recommendations;
	public ArrayList<FBFriend> invite_fb_friends;
}
