/*
 * Result model passed by DonaPresentThread for all four donapresent calls. friendList holds
 * FriendList entries, which the comment ties to a successful receiveduserlist call.
 */
package jp.elbeza.minime.service.donapresent;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 数珠受け取り
 *
 */
public class DonaPresentM extends ColonyBindResultModel {
	private static final long serialVersionUID = -3975272572531062461L;

	// /rpc/donapresent/receiveduserlist｜成功時
	public ArrayList<FriendList> friendList;

	public static class FriendList extends ColonyBindResultModel {
		private static final long serialVersionUID = -2600949176990517052L;

		public int lv;
		public int mid;
		public String nickname;
		public String profile;
		public long receivedtime;
		public int starsignid;
		public String starsignname;
	}

}
