/*
 * Holds the room state and the action replies that RoomThread posts for. RoomM itself is the room
 * info reply, and each room action has a nested class: Bath for shower, Sleep for bed, Toilet and
 * Touch. Every class extends ColonyBindResultModel and exposes public fields. The four action
 * classes share one shape, a Data object plus rewarddona, and differ only in Data's fields.
 */
package jp.elbeza.minime.service.room;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class RoomM extends ColonyBindResultModel {
	/**
	 * A fixed serialVersionUID keeps serialized forms matching across builds while fields stay
	 * compatible; each nested class declares its own.
	 */
	private static final long serialVersionUID = 737116650512482664L;

	public Badge badge;
	public boolean canTouch;// true:撫でられる
	public int level;
	/* 自分の部屋かどうか */
	public boolean isMyColony;

	public boolean wishList = false;

	/**
	 * Furniture placed in this room; each Item carries its grid position, direction and lock flag.
	 */
	public ArrayList<Item> items;
	
	public static class Badge extends ColonyBindResultModel {
		private static final long serialVersionUID = -6107656425216321381L;

		public boolean minimailnewcount;
		public boolean newscount;
		public boolean presentcount;
		public boolean bbsnewcount;
		public boolean newshopitem;
	}
	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 4946575298849545007L;
		
		public long itemseq;
		public int itemno;
		public int gridx;
		public int gridy;
		public int gridz;
		public String dir;
		public boolean islock;
		public String itemtype;
		public int pngchksum;
		public int clientseq;
		public int cbfchksum;
		
	}
	
	/**
	 * Reply for RoomThread.touch; its Data holds only the insert flag.
	 */
	public static class Touch extends ColonyBindResultModel {
		private static final long serialVersionUID = 6540523236987757300L;

		public Data data;
		public int rewarddona;
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 6180370485166977923L;

			public boolean insert;
		}
	}
	
	/**
	 * Reply for the shower action; Data pairs updatebath with stomach, and Sleep and Toilet below
	 * use the same layout for bed and toilet.
	 */
	public static class Bath extends ColonyBindResultModel {
		private static final long serialVersionUID = 7498866489109970239L;

		public Data data;
		public int rewarddona;
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = -3463462911534495073L;

			public long updatebath;
			public int stomach;
		}
	}
	
	public static class Sleep extends ColonyBindResultModel {
		private static final long serialVersionUID = -3789752924808002490L;

		public Data data;
		public int rewarddona;
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2173549558405988085L;

			public long updatesleep;
			public int stomach;
		}
	}
	
	public static class Toilet extends ColonyBindResultModel {
		private static final long serialVersionUID = -622216137681677103L;

		public Data data;
		public int rewarddona;
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2672479685117118252L;

			public long updatetoilet;
			public int stomach;
		}
	}

}
