/*
 * Model classes for the /rpc/dailylogin/info success response. DailyLoginInfoPublic wraps one
 * DailyLoginInfo under loginbonus. That object carries a list of DailyLogin entries, a list of
 * Reward entries, and the period and index fields. DailyLoginThread passes DailyLoginInfoPublic to
 * postRpcData. Each class extends ColonyBindResultModel and keeps its own serialVersionUID.
 */
package jp.elbeza.minime.service.dailylogin;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Model Class　｜ログインボーナス
 *
 */
public class DailyLoginM extends ColonyBindResultModel {
	private static final long serialVersionUID = -5062635538137373479L;



	// /rpc/dailylogin/info｜成功時
	public static class Reward extends ColonyBindResultModel {
		private static final long serialVersionUID = -1597981005395473635L;

		public int count;				//終点アイテム数量
		public String itemkind;			//終点アイテム種別
		public String itemname;			//終点アイテム名
		public int itemno;				//終点アイテムno
		public String itemtype;			//終点アイテムタイプ
		public int pngchksum;			//終点アイテムサムネ PNGチェックサム
	}



	// /rpc/dailylogin/info｜成功時
	public static class DailyLogin extends ColonyBindResultModel {
		private static final long serialVersionUID = -5649241501410584276L;

		public String itemkind;			//アイテム種別
		public int itemno;				//アイテムno
		public String itemtype;			//アイテムタイプ
		public int pngchksum;			//アイテムサムネ PNGチェックサム
		public int sealid;				// スタンプID
	}



	//	/rpc/dailylogin/info｜成功時
	public static class DailyLoginInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 8492890412019342712L;

		public int bonusid;		// ログインボーナスマスターID
		public String checkterm;	// 期間チェック
		/**
		 * Like every object field here, this list is null until it is assigned, so iterate it only
		 * after a null check.
		 */
		public List<DailyLogin> datas;
		public long endtime;		// 終了時刻
		public long gettime;		// 前回の取得時刻
		public List<Reward> rewards;
		public long starttime;		// 開始時刻
		public int targetidx;		// ログイン回目
	}

	// /rpc/dailylogin/info｜成功時
	public static class DailyLoginInfoPublic extends ColonyBindResultModel {
		private static final long serialVersionUID = 15209605866120590L;

		public DailyLoginInfo loginbonus;

	}

}
