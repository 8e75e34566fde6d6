/*
 * Holds one page of friend data: paging position, total count and five lists of FriendItem
 * entries, plus the string values used for a friend's relation status. FriendThread binds several
 * of its list and search responses to this class. copy builds a new model that shares the same
 * list objects.
 */
package jp.elbeza.minime.service.friend;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FriendM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3249193316826240970L;
    
    // ステータス
    public static final String STATUS_FOLLOW = "follow";
    public static final String STATUS_SUSPEND = "suspend";
    public static final String STATUS_FRIEND = "friend";
    public static final String STATUS_FACEBOOK = "fb_friend";
    public static final String STATUS_FOLLOWER = "follower";
    public static final String STATUS_BLOCK = "block";
    public static final String STATUS_NO_RELATION = "none";
    
    public long rowno;
    public int rowcnt;
    public String order;
    public ArrayList<FriendItem> friendList;
    public ArrayList<FriendItem> blockList;
    public ArrayList<FriendItem> helperList;
    public ArrayList<FriendItem> requestList;
    public ArrayList<FriendItem> newFriendList;
	public int totalcnt;
    
    //friendlistの変数をコピーする
    public static FriendM copy(FriendM oldModel){
    	FriendM newModel = new FriendM();
    	newModel.totalcnt = oldModel.totalcnt;
    	newModel.friendList = oldModel.friendList;
    	newModel.blockList = oldModel.blockList;		
    	newModel.helperList = oldModel.helperList;
    	newModel.requestList = oldModel.requestList;
    	newModel.newFriendList = oldModel.newFriendList;
    	newModel.rowno = oldModel.rowno;
    	newModel.rowcnt = oldModel.rowcnt;
    	newModel.order = oldModel.order;
    	return newModel;
    }
    
    /**
     * String fields default to an empty string rather than null, so they are non-null unless a
     * later assignment sets null.
     */
    public static class FriendItem extends ColonyBindResultModel {
		private static final long serialVersionUID = -9093755653466379706L;
        public int fno;
		public String nickname = "";
		public int mid;
		public int lv;
		public int starsignid;
		public long updatetime;
		public String profile = "";
		public String starsignname = "";
		public String reqmessage = "";
		public boolean friend;
        public String friendstatus = "";
        public long logintime;
        public String fbid = "";
        public String fbname = "";
        public boolean fbfriend = false;
        public long time;
        public boolean treefood = false;
        public boolean cantodaywater;
        public boolean cantodaytouch;
        public boolean du = false;
        public boolean eu = false;
        public boolean ui_loader = false;
    }
}
