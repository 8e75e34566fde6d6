/*
 * Groups the response shapes for the compose gacha requests as nested classes with public fields.
 * ListResultData holds groups that each hold items, CollectionResultData and UseritemResultData
 * hold item lists, and ComposeitemResultData holds a completion flag and one item.
 * ComposeGachaThread passes these nested classes as the target types when it posts its requests.
 * The outer class declares no data of its own, and Y/N and kind codes stay as strings tested by
 * small helper methods.
 */
package jp.elbeza.minime.service.composegacha;

import android.text.TextUtils;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class ComposeGachaM extends ColonyBindResultModel {

    private static final String TAG = ComposeGachaM.class.getSimpleName();

    private static final long serialVersionUID = 7283338708405356597L;

    public static class ListResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 8609431307305250348L;

        /**
         * Declared without an initializer, so it is null until something sets it.
         */
        public List<Group> cgglist;

        public static class Group extends ColonyBindResultModel {

            private static final long serialVersionUID = -9030159220223138800L;

            public static final String NEW_YN_Y = "Y";
            public static final String NEW_YN_N = "N";

            public int cggno;
            public String detail;

            /**
             * COLORNO
             */
            public int colorno;

            /**
             * 상점순서
             */
            public int shoporder;

            /**
             * "Y" - 신상품 "N" - 일반상품
             */
            public String newyn;

            /**
             * 기간한정 이벤트 기간(시작 일자)
             */
            public long starttime;
            /**
             * 기간한정 이벤트 기간(마지막 일자)
             */
            public long endtime;
            public List<Item> cglist;

            /**
             * TextUtils.equals gives false when only one side is null, so a missing newyn gives
             * false, as does any value other than exactly Y, such as lower-case y.
             */
            public boolean isNew() {
                return TextUtils.equals(newyn, NEW_YN_Y);
            }
        }

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 4076216704363105281L;

            public static final String ITEM_KIND_P = "P";
            public static final String ITEM_KIND_U = "U";
            public static final String ITEM_KIND_R = "R";

            public int cgno;
            public int price;
            public String itemkind;
            public int colorno;
            public int gaugefull;

            /**
             * The three kind checks compare against U, R and P exactly, so at most one is true; a
             * null itemkind or any other string makes all three return false.
             */
            public boolean isFasionItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_U);
            }

            public boolean isRoomItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_R);
            }

            public boolean isPlanetItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_P);
            }
        }
    }

    public static class CollectionResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 136473595773267332L;

        public static final String GOT_N = "N";
        public static final String GOT_Y = "Y";

        public List<Item> items;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 3849937107952034078L;

            public int itemno;
            public int price;
            public int weight;
            public int collectcnt;
            public String itemname;
            public int pngchksum;
            public String itemkind;
            public String itemtype;
            public String gotyn;

            /**
             * Compares against the constant on the enclosing CollectionResultData, since this Item
             * declares none; null or N gives false.
             */
            public boolean hasGot() {
                return TextUtils.equals(gotyn, CollectionResultData.GOT_Y);
            }
        }
    }

    public static class ComposeitemResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -4071913400223983457L;

        /**
         * ComposeGachaThread fills this class by parsing the resultData string of the compose
         * reply.
         */
        public boolean complete;
        public Item data;

        /**
         * Unlike the other nested Item classes, this one neither extends ColonyBindResultModel nor
         * declares a serialVersionUID.
         */
        public static class Item {
            public int itemno;
            public String itemname;
            public int pngchksum;
            public String itemkind;
            public String itemtype;
            public int ticketcnt;
        }
    }

    public static class UseritemResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 7459128695577672348L;

        /**
         * rowno is a long and rowcnt an int, the same types ComposeGachaThread.useritem takes for
         * them.
         */
        public long rowno;
        public int rowcnt;
        public String order;
        public List<Item> items;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 1384483298031464238L;

            /**
             * This Item declares its own Y and N constants, which hasGot uses, while
             * CollectionResultData keeps them on the outer class.
             */
            public static final String GOT_N = "N";
            public static final String GOT_Y = "Y";

            public int itemno;
            public int price;
            public int selectednum;
            public int usecnt;
            public String itemname;
            public int pngchksum;
            public String itemkind;
            public String itemtype;
            public String gotyn;

            public boolean hasGot() {
                return TextUtils.equals(gotyn, GOT_Y);
            }
        }
    }
}
