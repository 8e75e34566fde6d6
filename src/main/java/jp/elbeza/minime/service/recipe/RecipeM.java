/*
 * Passive data holders for recipe and skill RPC responses. RecipeThread names these classes as the
 * types responses are read into, so the public field names must match the payload keys. A recipe
 * list entry nests its RecipeInfo, which holds a Cooker and a list of Food, each Food holding a
 * Seed; the entry also nests its ConditionList. The same Condition type backs both recipe and
 * skill condition lists. RecipePublicList is the only type with behaviour: addData merges a
 * further page into an existing list.
 */
package jp.elbeza.minime.service.recipe;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * レシピ、スキルのデータモデル
 *
 */
public class RecipeM extends ColonyBindResultModel {
    private static final long serialVersionUID = 2506318377746748475L;

    // レシピリスト
    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 8433305118747806222L;
        public String listtype;
        public long rowno;
        public String order;
        public int rowcnt;
    }

    public static class RecipePublicList extends Paging {
        private static final long serialVersionUID = 2164199832938358680L;
        public int recipecnt;
        public int cookpnt;
        public List<RecipeList> datas;

        /**
         * Merges a later page into this list. Entries from l.datas are appended after the current
         * entries, while the counts and paging fields are overwritten with l's values, so this
         * object ends up describing the latest page read. For example, 20 held entries plus a page
         * of 20 give 40 entries carrying l's rowno. Both this.datas and l.datas must be non-null,
         * or addAll throws NullPointerException. Nothing removes duplicates, so merging the same
         * page twice lists its entries twice.
         */
        public void addData(RecipePublicList l) {
            this.recipecnt  = l.recipecnt;
            this.cookpnt    = l.cookpnt;
            this.datas.addAll(l.datas);
            this.listtype   = l.listtype;
            this.rowno      = l.rowno;
            this.order      = l.order;
            this.rowcnt     = l.rowcnt;
        }
    }

    public static class RecipeList extends ColonyBindResultModel {
        private static final long serialVersionUID = 3232985371063231307L;
        public int recipeid;
        public String fname;
        public int pngchksum;
        public boolean islock;
        public boolean ismaster;
        public int disptype;
        public int order;
        public int itemno;
        public int needlevel;
        public String itemtype;
        public int category;
        public int stomachpoint;
        public boolean cancook;
        public RecipeInfo recipeinfo;
        public ConditionList conditioninfo;
    }

    public static class RecipeInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 2278790724040123813L;
        public int count;
        public int itemno;
        public String itemtype;
        public int pngchksum;
        public String itemname;
        public Cooker cooker;
        public int stomachpoint;
        public boolean cangetcookpnt;
        public List<Food> foods;
    }

    public static class Cooker extends ColonyBindResultModel {
        private static final long serialVersionUID = -2191813860862796569L;
        public int count;
        public int itemno;
        public String itemtype;
        public int pngchksum;
        public String itemname;
        public int price;
        public int cookertype;
    }

    public static class Food extends ColonyBindResultModel {
        private static final long serialVersionUID = -4611428734483986743L;
        public int count;
        public int itemno;
        public String itemtype;
        public int pngchksum;
        public String itemname;
        public int price;
        public int decrement;
        public String type;
        public Seed seed;
    }

    public static class Seed extends ColonyBindResultModel {
        private static final long serialVersionUID = -6197546455603938395L;
        public int itemno;
        public String itemtype;
        public String itemname;
        public int price;
        public int pngchksum;
    }

    public static class ConditionList extends ColonyBindResultModel {
        private static final long serialVersionUID = -3517803546090405450L;
        public int recipeid;
        public String itemname;
        public int category;
        public int stomachpoint;
        public int count;
        public int needcookpnt;
        public boolean islock;
        public List<Condition> conditions;
    }

    /**
     * Shared by ConditionList and SkillConditionList, so a field change here affects both recipe
     * and skill condition responses.
     */
    public static class Condition extends ColonyBindResultModel {
        private static final long serialVersionUID = 2471190831426692917L;
        public String desc;
        public boolean clear;
    }

    //スキルリスト
    public static class SkillPublicList extends ColonyBindResultModel {
        private static final long serialVersionUID = -4017863180970172826L;
        public int recipecnt;
        public int cookpnt;
        public List<SkillList> datas;
    }

    public static class SkillList extends ColonyBindResultModel {
        private static final long serialVersionUID = 583187842749776947L;
        public int skillid;
        public int needlevel;
        public String fname;
        public String skilltitle;
        public boolean islock;
        public int pngchksum;
        public boolean ismaster;
        public String skillinfo;
        public SkillConditionList conditioninfo;
    }

    public static class SkillConditionList extends ColonyBindResultModel {
        private static final long serialVersionUID = -5255056089578224495L;
        public int skillid;
        public String skilltitle;
        public String skillinfo;
        public int needlevel;
        public boolean islock;
        public int needcookpnt;
        public List<Condition> conditions;
    }

    //スキルマイリスト
    public static class SkillMyPublicList extends ColonyBindResultModel {
        private static final long serialVersionUID = 129682797685611779L;
        public List<SkillMyList> list;
    }

    public static class SkillMyList extends ColonyBindResultModel {
        private static final long serialVersionUID = 5485785162570547006L;
        public int skillid;
        public int resultcnt;
    }
}
