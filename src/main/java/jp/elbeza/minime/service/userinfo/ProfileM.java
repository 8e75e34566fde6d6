/*
 * Models a user's profile as bound from the profile RPC, including friend state, block flag and
 * world-tree data. The helper methods compare the raw string fields with TextUtils.equals against
 * fixed codes, so a null field makes every check false instead of throwing. FriendStatus ties each
 * friend-state constant to its wire string.
 */
package jp.elbeza.minime.service.userinfo;

import android.text.TextUtils;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class ProfileM extends ColonyBindResultModel {

	private static final long serialVersionUID = -4099933111827989317L;
	public int mid;				//integer	(1) M ID
	public String nickname;			//string	(2) ニックネーム	
	public String profile;			//string	(3) プロフィール
	public String tags;				//string	(4) タグ
	public int starsignid;			//integer	(5) 星座ID
	public String starsignname;		//string	(6) 星座名
	public String friendstatus;		//string	(7) フレンド状態（none：なし、follow：フォロー、follower：フォロワー、friend：フレンド、suspend：フレンド申請中）


	//コロニーバインド項目「ファミリーバインド」情報
	public String fbid;				//string	(8)

	//コロニーバインド項目「移行１」情報
	public String invitecode;			//string	(9) 招待コード

	//コロニーバインド項目「Mライン１」情報
	public String useyn;			//string	(10)
	public String usertype;			//string	(11)

	//コロニーバインド項目「ビジュアル１」情報
	public int treeitemno;			//integer	(12)	せかいじゅアイテムNo
	public String treeitemname;		//string	(13)	せかいじゅアイテム名
	public int treepngchksum;		//integer	(14)	せかいじゅアイテムPNGデータチェックサム
	public int exp;					//	Mのせかいじゅ経験値
	public int lv;

	//コロニーバインド項目「拒否リスト」情報
	public static final String BLOCK_Y = "Y";	
	public static final String BLOCK_N = "N";	
	public String block;			//該当ロケーションのユーザーを拒否しているかどうかを表す。 Y：拒否している N：拒否していない
	public String marketurl;
	public boolean dnticket;
	
	/**
	 * True only for exactly "Y"; "N", null or any other value, including lowercase "y", gives
	 * false.
	 */
	public boolean isBlock(){
		return TextUtils.equals(block, BLOCK_Y);
	}
	
	public boolean isFriendStatusNone(){
		return isFriendStatusWith(FriendStatus.NONE);
	}
	
	public boolean isFriendStatusFriend(){
		return isFriendStatusWith(FriendStatus.FRIEND);
	}
	
	public boolean isFriendStatusFollow(){
		return isFriendStatusWith(FriendStatus.FOLLOW);
	}
	
	public boolean isFriendStatusFollower(){
		return isFriendStatusWith(FriendStatus.FOLLOWER);
	}
	
	public boolean isFriendStausSupend(){
		return isFriendStatusWith(FriendStatus.SUSPEND);
	}
	
	/**
	 * Matching is exact and case-sensitive: a friendstatus of "Friend" matches none of the
	 * constants, so all five checks return false for it.
	 */
	public boolean isFriendStatusWith(FriendStatus friendStatus){
		return TextUtils.equals(friendstatus, friendStatus.getValue());
	}
	
	/**
	 * Each constant's value is the lowercase code listed in the friendstatus field comment, and
	 * getValue returns it unchanged.
	 */
	public enum FriendStatus {
		NONE("none"),
		FOLLOW("follow"),
		FOLLOWER("follower"),
		FRIEND("friend"),
		SUSPEND("suspend");
		private String mValue;
		private FriendStatus(String value){
			mValue = value;
		}
		public String getValue(){
			return mValue;
		}

	}

}
