/*
 * Describes planet data. PlanetM is the home reply, with both avatars, counts, badge and the
 * target planet's info and image. The nested classes model parts of that reply and the result
 * types PlanetThread uses for watering, tree feeding, item update, tree info and review
 * confirmation. Placed items appear as PlanetItem lists in both TargetPlanetInfo and
 * TargetPlanetImage. getUpdateModel goes the other way, turning a map of "itemno_itemtype" strings
 * into an UpdateModel of UpdateItem entries. ReviewModel and UpdateModel are plain classes rather
 * than ColonyBindResultModel subclasses.
 */
package jp.elbeza.minime.service.planet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.service.userinfo.AvatarM;

public class PlanetM extends ColonyBindResultModel {
    private static final long serialVersionUID = -9094878421601434199L;

    public AvatarM myAvatar;
    public int todayVisitorCount;
    public int marketsoldcnt;
    public AvatarM targetAvatar;
    public String targetFbid;
    public int targetMid;
    public TargetPlanetInfo targetPlanetInfo;
    public TargetPlanetImage targetPlanetImage;
    public int fbWaitingCnt;
    public boolean wishList = false;
    public ArrayList<EventInfos> eventinfos;
    public boolean reviewevent = false;
    public boolean accsetting = false;
    public String reviewpopupmsg;
    public String accsettingmsg;
    public BadgeM badge;
    public DonaPremiumM donaPremium;

    /**
     * One placed item. The same type fills planetsetlist in both TargetPlanetImage and
     * TargetPlanetInfo.
     */
    public static class PlanetItem extends ColonyBindResultModel {
        private static final long serialVersionUID = -6617898545578198773L;

        public String itemtype;
        public int itemno;
        public int pngchksum;
        public int cbfchksum;
    }

    public static class TargetPlanetImage extends ColonyBindResultModel {
        private static final long serialVersionUID = 990480700275748722L;

        public ArrayList<PlanetItem> planetsetlist;
    }

    public static class EventInfos extends ColonyBindResultModel {
        private static final long serialVersionUID = 990480700275748728L;

        public String iconpath;
        public String linkurl;
    }

    /**
     * Besides being nested in PlanetM, this is the result type PlanetThread uses for the item
     * update and tree info calls.
     */
    public static class TargetPlanetInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = -8828778089719500852L;

        public int mid;
        public String friendyn;
        public String nickname;
        public String invitecode;
        public String profile;
        public long epochtime;
        public boolean isMyColony;
        public ArrayList<PlanetItem> planetsetlist;
        public TreeInfo treeinfo;
        public boolean canwater;
        public boolean canharvest;
        public int leftwatercnt;
        public int exp;
        public int level;
        public String starsignname;
        public int starsignid;
        public String usertype;
        public String useyn;
    }

    /**
     * Tree state nested in TargetPlanetInfo. canwater and canharvest also appear on
     * TargetPlanetInfo, GiveWater and GetTreeFood, so each reply carries its own copy.
     */
    public static class TreeInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 317108336376545180L;

        public boolean canwater;
        public boolean canharvest;
        public int lv;
        public int exp;
        public int expmin;
        public int expmax;
        public int maxlv;
        public int expmaxlv;
        public int treeitemseq;
        public int foodcnt;
        public int foodlimit;
        public String fooditemtype;
        public int fooditemno;
        public String fooditemname;
        public int harvestdonacost;
        public int wateringdonacost;
        public int treepngchksum;
        public String treeitemname;
        public int treeitemno;
        public String lastchecktime;
    }

    /**
     * PlanetThread uses this as the result type for the review confirmation call. It is a plain
     * class with one count field.
     */
    public static class ReviewModel {
        public int ticketcnt;
    }

    /**
     * Builds an update model from values of the form "itemno_itemtype".
     */
    public static UpdateModel getUpdateModel(HashMap<String,String> updatePlanetItemList) {
        // A null map returns null instead of an empty model, so callers must handle both outcomes.
        if(updatePlanetItemList == null) {
            return null;
        }
        UpdateModel updateItemList = new UpdateModel();
        // The array is sized from the map, so an empty map gives an UpdateModel whose items array
        // has length zero.
        updateItemList.items = new UpdateModel.UpdateItem[updatePlanetItemList.size()];
        // Only the values are used, and the keys just drive the walk. Entries come out in HashMap
        // iteration order, not the order in which they were put in.
        Iterator iterator = updatePlanetItemList.keySet().iterator();
        int updateInt = 0;
        while(iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = updatePlanetItemList.get(key);
            // Splits on underscores. For "1203_bg" this gives ["1203","bg"], while "12_a_b" gives
            // three parts and "b" is dropped. A value with no underscore leaves one part, so
            // reading strValue[1] throws ArrayIndexOutOfBoundsException, and a null value throws
            // NullPointerException.
            String[] strValue = value.split("_");
            // UpdateItem is an inner, non-static class, so each instance must be made through the
            // owning UpdateModel.
            updateItemList.items[updateInt] = updateItemList.new UpdateItem();
            // parseInt throws NumberFormatException when the part before the first underscore is
            // not a whole number, as in "abc_bg".
            updateItemList.items[updateInt].itemno = Integer.parseInt(strValue[0]);
            updateItemList.items[updateInt].itemtype = strValue[1];
            updateInt++;
        }
        return updateItemList;
    }

    /**
     * Holds the items getUpdateModel builds. Unlike the reply types, it does not extend
     * ColonyBindResultModel.
     */
    public static class UpdateModel {
        public UpdateItem[] items;
        public class UpdateItem{
            public int itemno;
            public String itemtype;
        }
    }

    public static class GiveWater extends ColonyBindResultModel {
        private static final long serialVersionUID = -5085395533080613398L;

        public boolean canwater;
        public boolean canharvest;
        public boolean iswatered;
        public int leftwatercnt;
        public Data data;
        public int rewarddona;

        /**
         * Precondition: data must be non-null, since its toString is called directly.
         */
        @Override
        public String toString() {
            return "GiveWater{" +
                    "canwater=" + canwater +
                    ", canharvest=" + canharvest +
                    ", iswatered=" + iswatered +
                    ", leftwatercnt=" + leftwatercnt +
                    ", rewarddona=" + rewarddona +
                    ", data=" + data.toString() +
                    '}';
        }

        public static class Data extends ColonyBindResultModel {
            private static final long serialVersionUID = -7675511790878603253L;

            public int ownermid;
            public int itemseq;
            public int fooditemno;
            public String fooditemtype;
            public int foodcnt;
            public int exp;
            public long harvesttime;
            public int itemexp;
            public int expmin;
            public int expmax;
            public int lv;
            public int getfooditemno;
            public int getfoodcnt;
            public String getfooditemtype;
            public String getfooditemname;
            public int getfoodlimit;
            public int pngchksum;
            public int maxlv;
            public int expmaxlv;
            public int harvestdonacost;
            public int wateringdonacost;

            @Override
            public String toString() {
                return "Data{" +
                        "ownermid=" + ownermid +
                        ", itemseq=" + itemseq +
                        ", fooditemno=" + fooditemno +
                        ", fooditemtype='" + fooditemtype + '\'' +
                        ", foodcnt=" + foodcnt +
                        ", harvesttime=" + harvesttime +
                        ", itemexp=" + itemexp +
                        ", expmin=" + expmin +
                        ", expmax=" + expmax +
                        ", lv=" + lv +
                        ", getfooditemno=" + getfooditemno +
                        ", getfooditemtype='" + getfooditemtype + '\'' +
                        ", getfoodcnt=" + getfoodcnt +
                        ", getfooditemname='" + getfooditemname + '\'' +
                        ", getfoodlimit=" + getfoodlimit +
                        ", pngchksum=" + pngchksum +
                        ", exp=" + exp +
                        ", maxlv=" + maxlv +
                        ", expmaxlv=" + expmaxlv +
                        ", harvestdonacost=" + harvestdonacost +
                        ", wateringdonacost=" + wateringdonacost +
                        '}';
            }
        }
    }

    /**
     * Reply type for the tree-food call. Its Data is a separate class from GiveWater.Data, with
     * its own smaller field set.
     */
    public static class GetTreeFood extends ColonyBindResultModel {
        private static final long serialVersionUID = 5516689631316176275L;

        public int rewarddona;
        public boolean canwater;
        public boolean canharvest;
        public Data data;

        public static class Data extends ColonyBindResultModel {
            private static final long serialVersionUID = -3096236537876515613L;

            public int treelv;
            public int itemexp;
            public int leftfoodcnt;
            public int usefoodcnt;
            public int wateringdonacost;
            public int harvestdonacost;
        }
    }
}
