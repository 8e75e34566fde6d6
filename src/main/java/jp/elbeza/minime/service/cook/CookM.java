/*
 * Model classes for the cooking RPC results, all static nested classes that can be built without a
 * CookM instance. CookProcPublic gathers Cooker, CookProc, Ingredient, Point and Dish into one
 * object. CookThread passes CookProcPublic to postRpcData for /rpc/cook/proc. Each class that
 * extends ColonyBindResultModel fixes its own serialVersionUID.
 */
package jp.elbeza.minime.service.cook;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class CookM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4755439634316609571L;

	/**
	 * Plain holder of ordering and row-position fields; unlike every other nested class here, it
	 * extends nothing.
	 */
	public static class Paging {
		public String order;
		public String ordertype;
		public int rowcnt;
		public long rowno;
	}

	public static class Point extends ColonyBindResultModel {
		private static final long serialVersionUID = 6144295990916779921L;

		public int cookpoint;
		public int presentpoint;
		public int rate;
	}

	// /rpc/cook/proc｜成功時
	public static class Cooker extends ColonyBindResultModel {
		private static final long serialVersionUID = -8848349985406255614L;

		public int cbfchksum;
		public int cookertype;
		public int itemno;
		public String itemtype;
	}

	// /rpc/cook/proc｜成功時
	public static class CookProc extends ColonyBindResultModel {
		private static final long serialVersionUID = -5138575220956329929L;

		public String act1;
		public String act2;
		public String act3;
		/**
		 * Declared short, unlike the int cbfchksum fields in Cooker, Ingredient and Dish, so it
		 * can only hold values in the short range.
		 */
		public short act3cbfchksum;
		public String act4;
		public int destx0;
		public int destx2;
		public int desty0;
		public int desty2;
		public String dir1;
		public String dir3;
		public String dir4;
		public String effect3;
		/**
		 * Also short, so the same range limit applies as for act3cbfchksum.
		 */
		public short eft3cbfchksum;
		public int putx;
		public int puty;
		public int putz;
	}

	// /rpc/cook/proc｜成功時
	public static class CookProcPublic extends ColonyBindResultModel {
		private static final long serialVersionUID = 568078835734342572L;

		/**
		 * CookThread names this class for the proc call, so the cook result is read through these
		 * five members, each typed by another nested model.
		 */
		public Cooker cooker;
		public CookProc cookproc;
		public Ingredient food;
		public Point point;
		public Dish resultfood;
	}

	public static class Ingredient extends ColonyBindResultModel {
		private static final long serialVersionUID = -7950349287529549548L;

		public int cbfchksum;
		public int count;
		public String fname;
		public int itemno;
		public String itemtype;
		public int pngchksum;
	}

	// /rpc/cook/proc｜成功時
	public static class Dish extends ColonyBindResultModel {
		private static final long serialVersionUID = 8276549800885837736L;

		public int cbfchksum;
		public int count;
		public String fname;
		public boolean isfood;
		public String itemname;
		public int itemno;
		public String itemtype;
		public int pngchksum;
		public int stomachpoint;
	}

}
