/*
 * Groups the request and response types for the present calls in PresentThread. faceItem is built
 * by callers and sent as the itemlist parameter. InfoResultData and DoPresentResultData are the
 * parse targets of the info and dopresent calls, and PresentList and PresentDetail are those of
 * the list and detail calls. Paging and ListType supply the listtype field by inheritance, so
 * PresentList carries the paging fields as well as its items, and PresentDetail carries listtype
 * plus one PresentItem.
 */
package jp.elbeza.minime.service.present;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class PresentM extends ColonyBindResultModel {

    private static final long serialVersionUID = -7182531086098595909L;

    /**
     * The only type here with a constructor taking arguments; PresentThread's face-part helpers
     * send a list of these as itemlist.
     */
    public static class faceItem{
        public int itemno;
        public String itemtype;

        public faceItem(int itemno ,String itemtype){
            this.itemno = itemno;
            this.itemtype = itemtype;
        }
    }

    public static class ListType extends ColonyBindResultModel {

		private static final long serialVersionUID = 6757457399503611233L;

		public String listtype;
    }

    public static class DoPresentResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 1405540087922422632L;

        /**
         * canharvest and canwater appear both here and inside Data; each is filled only if the
         * parsed resultData has the key at that level.
         */
        public boolean canharvest;
        public boolean canwater;
        public Data data;

        public static class Data extends ColonyBindResultModel {

            private static final long serialVersionUID = 6560905189965220995L;

            public boolean canharvest;
            public boolean canwater;
            public int harvestdonacost;
            public int itemexp;
            public int leftfoodcnt;
            public int treelv;
            public int usefoodcnt;
            public int wateringdonacost;
        }
    }

    public static class InfoResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 2220431180506369456L;

        /**
         * One entry per item in the info response; deliveryfee is a single value for the whole
         * response.
         */
        public List<Item> datas;
        public int deliveryfee;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = -5709031382085047307L;

            public int count;
            public String itemkind;
            public String itemname;
            public int itemno;
            public String itemtype;
            public int pngchksum;
            public String presentyn;

            /**
             * Joins the number and type with an underscore, so itemno 12 with itemtype "A" gives
             * "12_A"; a null itemtype gives "12_null".
             */
            public String buildFileName() {
                return itemno + "_" + itemtype;
            }

            /**
             * Extends the buildFileName form with two dash-separated parts, so itemno 12, itemtype
             * "A", type "png" and key "k" give "12_A-png-k".
             */
            public String buildKeyWithPng(String type, String key) {
                return itemno + "_" + itemtype + "-" + type + "-" + key;
            }
        }
    }

    /**
     * Inherits all four Paging fields, so the list response can carry the same rowno, rowcnt,
     * order and listtype that presentList sends.
     */
    public static class PresentList extends Paging {

		private static final long serialVersionUID = 5869632119073949098L;

		public List<PresentItem> presentlist;
    }

    /**
     * Extends ListType, so the detail response carries listtype alongside the single item in data.
     */
    public static class PresentDetail extends ListType {

		private static final long serialVersionUID = 883605788482169219L;

		public PresentItem data;
    }

    /**
     * These four fields share their names with the four paging keys that PresentThread.presentList
     * copies into its command.
     */
    public static class Paging extends ColonyBindResultModel {

		private static final long serialVersionUID = 4562668678692449101L;

		public long rowno;              // 検索開始行数
        public int rowcnt;              // 検索件数
        public String order;            // 検索方法
        public String listtype;         // リスト種別
    }

    public static class PresentItem extends ColonyBindResultModel {

		private static final long serialVersionUID = 184089402842061514L;

		public int mid;
        public int starsignid;              // 星座ID
        public String nickname;             // ユーザー名
        public String itemkind;             // アイテム種別

        public int itemseq;            // アイテム番号
        public String itemtype;             // アイテム番号枝番

        public long create_time;            // アイテム取得日の時間
        public String itemname;             // アイテム名
        public String message;

        /**
         * presentDetail sends a parameter named seq, and this is the list item field of that name.
         */
        public int seq;
        public int itemno;
        public int pngchksum;

        // プレゼント確認。
        public boolean checked;
        public boolean ui_loader;

    }
}
