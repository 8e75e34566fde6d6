/*
 * Picks the name shown for a user across several model types. Where a model has a Facebook name
 * field, a non-empty Facebook name can replace the nickname. Most overloads also replace a null or
 * empty nickname with "" on the passed model itself, so they mutate their argument. Each call logs
 * a numbered marker.
 */
package jp.elbeza.minime.common.util;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FBHelpTargetM;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendRankingM;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import jp.elbeza.minime.service.social.TimelineM;
import jp.elbeza.minime.service.social.VisitorlistM;

import org.apache.commons.lang.StringUtils;

public class FbUtil {
	public static String getUINickname(FriendM.FriendItem friend) {
		DebugManager.printLog("======= getUINickname.1");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		// The Facebook name is used only when the fbfriend flag is set and fbname is non-empty.
		// For example, fbfriend false, fbname "A" and nickname null give "".
		return friend.fbfriend && StringUtils.isNotEmpty(friend.fbname) ? friend.fbname : friend.nickname;
	}
	/**
	 * Applies the same rule to raw values, changing only the local nickname. It logs the same ".1"
	 * marker as the previous overload.
	 */
	public static String getUINickname(boolean fbfriend, String nickname, String fbname) {
		DebugManager.printLog("======= getUINickname.1");
		if (StringUtils.isEmpty(nickname)) {
			nickname = "";
		}
		return fbfriend && StringUtils.isNotEmpty(fbname) ? fbname : nickname;
	}

	public static String getUINickname(AllFriendListsM.FBFriend friend) {
		DebugManager.printLog("======= getUINickname.2");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		// There is no fbfriend flag here, so friend_fbname wins whenever it is non-empty.
		return StringUtils.isEmpty(friend.friend_fbname) ? friend.nickname : friend.friend_fbname;
	}
	public static String getUINickname(FBHelpTargetM.FBFriend friend) {
		DebugManager.printLog("======= getUINickname.3");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		return StringUtils.isEmpty(friend.fbname) ? friend.nickname : friend.fbname;
	}
	public static String getUINickname(FriendRankingM.FriendItem friend) {
		DebugManager.printLog("======= getUINickname.4");
		// The nickname is returned unchanged and is not normalized, so it can be null.
		return friend.nickname;
	}
	public static String getUINickname(TimelineM.Thread friend) {
		DebugManager.printLog("======= getUINickname.5");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		return friend.nickname;
	}
	public static String getUINickname(VisitorlistM.VisitorItem friend) {
		DebugManager.printLog("======= getUINickname.6");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		return friend.nickname;
	}
	public static String getUINickname(VisitorlistM.Thread visitorModel) {
		DebugManager.printLog("======= getUINickname.7");
		// This model's name comes from targetNickname, which is normalized to "" in place.
		if (StringUtils.isEmpty(visitorModel.targetNickname)) {
			visitorModel.targetNickname = "";
		}
		return visitorModel.targetNickname;
	}
	public static String getUINickname(OneToOneTalkM.FriendInfo friend) {
		DebugManager.printLog("======= getUINickname.8");
		if (StringUtils.isEmpty(friend.nickname)) {
			friend.nickname = "";
		}
		// Same rule as the FBHelpTargetM overload: a non-empty fbname wins over the nickname.
		return StringUtils.isEmpty(friend.fbname) ? friend.nickname : friend.fbname;
	}
}
