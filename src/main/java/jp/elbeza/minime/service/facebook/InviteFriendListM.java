/*
 * Paged list of FBFriend entries, bound from the already-invited reply and shown by
 * BaseFBFriendsWithPagingAdapter.
 */
package jp.elbeza.minime.service.facebook;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class InviteFriendListM extends ColonyBindResultModel {

	public ArrayList<AllFriendListsM.FBFriend> friendList;
	public long rowno;
	public int rowcnt;
	public int totalcnt;
	public String order;
}
