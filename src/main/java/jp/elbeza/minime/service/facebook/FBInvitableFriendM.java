/*
 * Model for invitable friends, each with an id, name, url and remove flag, plus a comparator by
 * name.
 */
package jp.elbeza.minime.service.facebook;

import java.util.ArrayList;
import java.util.Comparator;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FBInvitableFriendM extends ColonyBindResultModel{

	public static class FBInvitableFriend extends ColonyBindResultModel {
		public String id;
		public String name;
		public String url;
		public boolean remove = false;
	}

	/**
	 * Orders by String.compareTo, which is case-sensitive, so "Zoe" sorts before "adam"; a null
	 * name throws NullPointerException.
	 */
	public static Comparator<FBInvitableFriend> COMPARE_BY_NAME = new Comparator<FBInvitableFriend>() {
		@Override
		public int compare(FBInvitableFriend one, FBInvitableFriend other) {
			return one.name.compareTo(other.name);
		}
	};

	public ArrayList<FBInvitableFriend> friendList;
}
