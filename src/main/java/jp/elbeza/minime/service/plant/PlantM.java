/*
 * Holds the response shapes for the plantation calls that PlantThread posts. The outer class
 * carries a list of planted Item entries and is the type that the set-info and delete calls are
 * parsed into. Growpower, Planting and Crop are the response types for the grow-power, planting
 * and crop calls. Each of those three holds a rewarddona value plus a nested Data object with the
 * fields specific to that call.
 */
package jp.elbeza.minime.service.plant;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class PlantM extends ColonyBindResultModel {

	/**
	 * Fixed so that serialized instances stay compatible when this class is edited; each nested
	 * class declares its own.
	 */
	private static final long serialVersionUID = -3969075726036398206L;

	/**
	 * Filled from the set-info response; each Item pairs a seq with its grid position, growth
	 * times and image checksums.
	 */
	public ArrayList<Item> items;

    /* プランテーション操作レスポンスエリア------------------------------------ */

    /**
     * プランテーション生長促進レスポンス
     */
    public static class Growpower extends ColonyBindResultModel {

		private static final long serialVersionUID = -7479197187213235959L;

		public int   rewarddona;         // 報酬道
        /**
         * Call-specific part of the grow-power response, kept apart from the top-level rewarddona.
         */
        public Data data;


        public static class Data extends ColonyBindResultModel{

			private static final long serialVersionUID = -8991138394551581969L;

			/**
			 * bonustime is an int here but a long in Item, so copying Item.bonustime into this
			 * field needs a narrowing cast.
			 */
			public long powertime;
            public int bonustime;
        }
    }

    /**
     * プランテーション植えるレスポンス
     */
    public static class Planting extends ColonyBindResultModel {

		private static final long serialVersionUID = -1612267231614814896L;

		public int   rewarddona;         // 報酬道
        public Data data;

        /**
         * Unlike the other nested Data types, this one extends nothing, so it carries only these
         * four fields.
         */
        public static class Data{
            /**
             * PlantThread's growpower, crop and delete requests each send a parameter named seq,
             * and this is the planting response field of that name.
             */
            public long seq;
            public String eventid;
            public int growtime;
            public long createtime;
        }
    }

    /**
     * プランテーション収穫レスポンス
     */
    public static class Crop extends ColonyBindResultModel {

		private static final long serialVersionUID = -5344133596571133862L;

		public int  rewarddona;        // 報酬道
        public Data data;              // 報酬

        /**
         * Describes the item received from the crop call; its checksum fields match those in Item.
         */
        public static class Data extends ColonyBindResultModel {

			private static final long serialVersionUID = -3132364820406475132L;

			public String eventid;          //アイテムユニークコード
            public String itemname;          //アイテム名
            public int itemno;                 //アイテムナンバー
            public String itemkind;         //アイテム種別
            public String itemtype;		    //アイテムタイプ
            public int pngchksum;            //画像ファイルチェックサム
            public int cbfchksum;            //画像設定ファイルチェックサム
        }
    }

    /**
     * One planted entry in the set-info list; growtime is a long here, while Planting.Data holds
     * it as an int.
     */
    public static class Item extends ColonyBindResultModel {

		private static final long serialVersionUID = -2438291081575031431L;

		public long seq;

        public int gridx;
        public int gridy;
        public int gridz;
        public long growtime;
        public String itemtype;
        public int itemno;
        public String eventid;
        public int pngchksum;            //画像ファイルチェックサム
        public int cbfchksum;            //画像設定ファイルチェックサム
        public long powertime;

        public long bonustime;
        public long createtime;
    }

}
