/*
 * Describes the reply that MedalThread binds for both its lazymedalinfo and pushbell calls. One
 * object carries the last entry, its avatar, the last present avatar and an array of all medals,
 * and each nested class gives one of these pieces its own type.
 */
package jp.elbeza.minime.service.medal;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.userinfo.AvatarM;

public class LazyMedalInfoM extends ColonyBindResultModel {
    /** プライベートシリアル */
    private static final long serialVersionUID = 8281865215629634736L;
    
    //最終のプレゼントの情報クラス
    public static class LastAvatarM extends AvatarM{
        /** プライベートシリアル */
        private static final long serialVersionUID = 7197412857708557707L;
        
        /** 「id」 */
        public int seq;
        
        /** 「ニックネーム」 */
        public String nickname;

        /** 「メッセージ」 */
        public String message;
        
    }
	//メダルの最終の人の情報
    public static class lastOne extends ColonyBindResultModel{

		/**
		 * lastOne repeats every Medal field and adds status, but it is not a subclass of Medal, so
		 * one cannot stand in for the other. status is text, so callers compare it as a string.
		 */
		private static final long serialVersionUID = -3715895791885924021L;

        /** 「コロニアンID」 */
        public int colonianid;
        
        /** 「既についたかどうか：true/false」 */
        public String status;
        
        /** 「メダルID」 */
        public int medalid;
        
        /** 「メダル名」 */
        public String name;
        
        /** 「つけた日付」 */
        public long time;
        
        /** 「メダルコロニアン数」 */
        public int userCnt;
        
        /** 「ユーザID」 */
        public int userid;
        
        /** 「ニックネーム」 */
        public String colonianNickname;
        
        /** 「メッセージ」 */
        public String visitMessage;

    }
    
    //メダル情報
    public static class Medal extends ColonyBindResultModel{
        
        /** プライベートシリアル */
        private static final long serialVersionUID = 3320979977534949555L;
        
        /** 「コロニアンID」 */
        public int colonianid;
        
        /** 「メダルID」 */
        public int medalid;
        
        /** 「メダル名」 */
        public String name;
        
        /** 「つけた日付」 */
        public long time;
        
        /** 「メダルコロニアン数」 */
        public int userCnt;
        
        /** 「ユーザID」 */
        public int userid;
        
        /** 「ニックネーム」 */
        public String colonianNickname;
        
        /** 「メッセージ」 */
        public String visitMessage;
        
    }
    
	// 最終のファインド
	public lastOne lastOne;

	// 最終のアバター
	public AvatarM lastOneAvatar;

	/**
	 * A primitive int, so it reads 0 when binding leaves it unset, whereas the object fields
	 * around it may be null.
	 */
	public int lastOnePresent;
	
	//前のプレゼント
	public LastAvatarM lastOnePresentAvatar;

	// すべてのメダル情報
	public Medal[] sumMedalList;

}
