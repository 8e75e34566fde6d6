/*
 * Response models for the gacha RPC calls made in GachaThread, one nested type per call result:
 * the gacha and series list, collection lookups, purchases, ticket counts, ticket lists and
 * history, and the ticket shop. GachaThread.execBuy fills BuyResultData with JsonUtil.parseJson
 * from the response's "resultData" string, and the other calls pass their GachaM class to
 * postRpcData. Inner Item types hold the rows of list results, and the paged results carry rowno
 * and rowcnt. The helper methods only compare string codes, compare a group number or build a file
 * name; none of them changes a field.
 */
package jp.elbeza.minime.service.gacha;

import android.text.TextUtils;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.common.CommonItemM;

/**
 * GachaM itself holds only a serial id and a tag; its nested classes are the result types.
 */
public class GachaM extends ColonyBindResultModel
{
    private static final long serialVersionUID = -8120427203424393087L;
    private static final String TAG = GachaM.class.getSimpleName();

    /**
     * Result of the ticket shop call, which GachaThread sends to the secure billing URL;
     * ticketEventItem lists the shop entries, each with a price and a productid.
     */
    public static class TicketShopListResultData extends ColonyBindResultModel{
        private static final long serialVersionUID = -3346867464299312765L;
        public int hasGachaTicket;
        public String type;
        public List<TicketEventItem> ticketEventItem;


        public static class TicketEventItem extends ColonyBindResultModel{
            private static final long serialVersionUID = 1052626230897127267L;
            public int tickettype;
            public int itemno;
            public String disp;
            public String itemtype;
            public int price;
            public String productid;
        }

    }

    /**
     * Result of the ticket use history call; GachaThread always sends order "desc" for it, and
     * rowno and rowcnt page through the rows.
     */
    public static class TicketHistoryListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 3782719914329895440L;

        public long rowno;

        public int rowcnt;
        public String order;

        public List<Item> items;

        /**
         * ticketcnt starts at 0, the same value an int field would have without the initializer.
         */
        public int ticketcnt = 0;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -2274811712618472797L;

            public int ticketseq;
            public long createtime;

            public int itemno;
            public String itemname;
            public String itemtype;

            public int mid;
            public String gachaname;
            public int gachano;

            public int rowno;
            public String itemkind;

            public boolean ui_loader;

        }
    }

    /**
     * Result of the ticket list call, paged by rowno and rowcnt.
     */
    public static class TicketListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 3782719914329895440L;
        public long rowno;

        public int rowcnt;
        public String order;

        public List<Item> items;

        public int cnt = 0;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -2274811712618472797L;
            /**
             * ticketseq is a long here but an int in TicketHistoryListResultData.Item, so copying
             * a value from this class to that one needs a narrowing cast.
             */
            public long ticketseq;
            public String ticketname;
            public int ticketid;
            public long expiretime;
            public boolean ui_loader;
        }
    }

    /**
     * Result of the ticket count call, which sends no arguments beyond the command map.
     */
    public static class TicketCntResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 7862646196101928290L;
        public int cnt = 0;
    }

    /**
     * Result type shared by the plain, fb and xmas collection calls, which all send itemno and
     * ownermid.
     */
    public static class CollectionResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 8980209919558697868L;

        public static class Item extends CommonItemM {
            public static final String ITEM_KIND_PLANET = "P";
            public static final String ITEM_KIND_ROOM = "R";
            public static final String ITEM_KIND_FACE_PART = "FP";
            public static final String ITEM_KIND_DISH_FOOD = "F";
            public static final String ITEM_KIND_FOOD_INGREDIENT = "I";
            public static final String ITEM_KIND_USER_ITEM = "U";
            private static final long serialVersionUID = 2327118678970599159L;

            public String itemkind;
            public int weight;
            public float odds;
            public int collectcnt;
            public int secret;

            /**
             * Each isItemKind predicate is an exact match against one code, so an itemkind of "FP"
             * makes only isItemKindFacePart true and not isItemKindDishFood. A null or unknown
             * itemkind makes all six return false, because TextUtils.equals of a non-null constant
             * and null is false.
             */
            public boolean isItemKindUserItem() {
                return TextUtils.equals(ITEM_KIND_USER_ITEM, this.itemkind);
            }

            public boolean isItemKindPlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET, this.itemkind);
            }

            public boolean isItemKindRoom() {
                return TextUtils.equals(ITEM_KIND_ROOM, this.itemkind);
            }

            public boolean isItemKindDishFood() {
                return TextUtils.equals(ITEM_KIND_DISH_FOOD, this.itemkind);
            }

            public boolean isItemKindFacePart() {
                return TextUtils.equals(ITEM_KIND_FACE_PART, this.itemkind);
            }

            public boolean isItemKindFoodIngredient() {
                return TextUtils.equals(ITEM_KIND_FOOD_INGREDIENT, this.itemkind);
            }
        }

        public List<Item> items;
    }

    public static class ListForCollectionResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -6976253571456627269L;

        /**
         * groupno uses the two group constants below, which separate items still within their term
         * from expired ones.
         */
        public static class Item extends ColonyBindResultModel {
            // 有効期限中
            public static final int GROUP_NO_TERM_IS_LEFT = 1;
            // 有効期限切れ
            public static final int GROUP_NO_TERM_IS_EXPIRED = 2;
            private static final long serialVersionUID = 2808881497228923106L;

            public int groupno;
            public int itemno;
            public String itemtype;
            public int pngchksum;
            public String starttime;
            public String endtime;
            public String itemname;

            /**
             * True whenever endtime is null or "", whatever groupno holds.
             */
            public boolean isUnLimited() {
                return TextUtils.isEmpty(endtime);
            }

            // 有効期限切れか判定
            public boolean hasTermExpired() {
                // Only groupno 2 counts as expired; 1, 0 or any other value returns false.
                return this.groupno == GROUP_NO_TERM_IS_EXPIRED;
            }

            /**
             * Joins itemno and itemtype with an underscore: itemno 105 and itemtype "A" give
             * "105_A", and a null itemtype gives "105_null".
             */
            public String buildFileName() {
                return itemno + "_" + itemtype;
            }

        }

        public long rowno;
        public int rowcnt;
        public List<Item> items;
    }

    /**
     * Result of a normal buy. Because it extends BuyWithTicketResultData, it carries item and
     * ticketcnt as well as updateseries and err.
     */
    public static class BuyResultData extends BuyWithTicketResultData {
        private static final long serialVersionUID = -4465963889427151402L;

        public static class UpdateSeries extends ColonyBindResultModel{
            private static final long serialVersionUID = 7175706181220394612L;
            public int seriesid;
            public int buycnt;
        }
        public UpdateSeries updateseries;

        public static class Err extends ColonyBindResultModel{
            private static final long serialVersionUID = -656559868302621124L;
            public int errcode;
            public String errdes;
            public String errdetail;
            public int price;
        }
        public Err err;
    }

    /**
     * Result of a ticket buy; item is the item returned by the call, and ticketcnt is the ticket
     * count returned with it.
     */
    public static class BuyWithTicketResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -7693288990345538631L;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 336371214615546314L;
            public int itemno;
            public String itemtype;
            public int pngchksum;
            public String itemname;
            public String itemkind;

            /**
             * Builds the same itemno + "_" + itemtype name as
             * ListForCollectionResultData.Item.buildFileName, so both results resolve an item to
             * the same file name.
             */
            public String buildFileName() {
                return itemno + "_" + itemtype;
            }

        }

        public Item item;
        public int ticketcnt;

    }

    /**
     * Result of the gacha list call, requested by categoryid with rowno and rowcnt paging;
     * serieslist and gachalist arrive in the same response.
     */
    public static class ListResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 8562129594897989226L;

        public static class Series extends ColonyBindResultModel {
            private static final long serialVersionUID = -3899599604314968806L;

            /**
             * price and cutrate are lists of integers.
             */
            public static class Item extends ColonyBindResultModel {

                public static final String LIMITDISCOUNT_Y = "Y";
                public static final String LIMITDISCOUNT_N = "N";
                private static final long serialVersionUID = -724399488475939387L;

                public int seriesid;
                public String title;
                public List<Integer> price;
                public List<Integer> cutrate;
                public int buycnt;
                public String limitdiscount;

                /**
                 * Returns true only when limitdiscount is exactly "Y"; "N", null or any other
                 * string gives false.
                 */
                public boolean isLimitDiscount() {
                    return TextUtils.equals(this.limitdiscount, LIMITDISCOUNT_Y);
                }

            }

        }

        public static class Gacha extends ColonyBindResultModel {
            private static final long serialVersionUID = -5402672603752382575L;

            public static class Item extends CommonItemM {
                private static final long serialVersionUID = 5126591889068690845L;
                public int seriesid;
                public int dday;
                public int colorno;
                public String limitalert;
                public String detail;
                public int ticketcnt;
            }

        }

        public int categoryid;
        public long rowno;
        public int rowcnt;
        public String order;

        public int totcnt;

        public List<Series.Item> serieslist;
        public List<Gacha.Item> gachalist;
    }
}
