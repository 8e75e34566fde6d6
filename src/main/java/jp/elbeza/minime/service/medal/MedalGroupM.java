/*
 * Holds medal reply shapes: a group record and a medal record, each with a list wrapper whose
 * entries sit under the field data.
 */
package jp.elbeza.minime.service.medal;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class MedalGroupM extends ColonyBindResultModel {

    /** プライベートシリアル */
    private static final long serialVersionUID = -6889076899321764832L;


    /**
     * MedalGroupの具体情報
     */
	public static class MedalGroup extends ColonyBindResultModel {
        /** プライベートシリアル */
        private static final long serialVersionUID = -8868773294817569002L;

        /**
         * Group key; MedalThread.medalInfo sends a value under the matching name medalGroupid when
         * asking for medals.
         */
        public int      medalGroupid;
		public String   name;
		public int      userCnt;
	}

    /**
     * 　メダルGroupリスト
     */
	public static class MedalGroupList extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = 5192849776151726938L;

        /** メダルグループ */
        public List<MedalGroup> data;
	}
	
    /**
     * MEDALの具体情報
     */
	public static class Medal extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -36303728378490169L;

		/**
		 * medalid is the per-medal key, the same name the Medal class in LazyMedalInfoM uses.
		 */
		public int      medalid;
		public String   name;
		public int      userCnt;
		/**
		 * Medal has tp where MedalGroup has none; otherwise the two records share name and
		 * userCnt.
		 */
		public String   tp;
	}

    /**
     * 　メダルリスト
     */
	public static class Medalist extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = 3034178209268166928L;

        /** メダル詳細 */
        public List<Medal> data;
	}
}
