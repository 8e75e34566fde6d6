/*
 * Groups the result models for the friend gacha RPCs as nested classes, all extending
 * ColonyBindResultModel. FbGachaInfo and the two help lists carry FbList entries plus endTime and
 * currentTime. The turn results wrap a fbGachaItem, GachaInfo nests an IapData, and
 * FbGachaTicketList holds fbGachaTic entries with its paging fields.
 */
package jp.elbeza.minime.service.fbgacha;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FbGachaM extends ColonyBindResultModel {
	private static final long serialVersionUID = -3969079546036398206L;

	/**
	 * One entry in the fblist of FbGachaInfo, TargetList and WaitingHelpList.
	 */
	public static class FbList extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395409L;
		public boolean ui_loader;
		public String fbid;
		public String fbname;
		public long time;
		public int mid;
		public long rowno;
	}

	public static class GachaInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395410L;
		public int itemno;
		public String itemname;
		public int colorno;
		public String itemtype;
		public int pngchksum;
		public String newyn;
		public int spintimes;
		public int fbticketcnt;
		public IapData iap;
		public String detail;
		public int fbcountperspin;
	}

	public static class IapData extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395411L;
		public int itemno;
		public int appid;
		public String dispname;
		public String itemtype;
		public double price;
		public String productid;
		public int tier;
	}


	public static class FbGachaInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395408L;
		public int fbgachaNo;
		public GachaInfo gachaInfo;
		public int totalHelpCount;
		public long endTime;
		public long currentTime;
		public ArrayList<FbList> fblist;
	}

	/**
	 * Has the same fields as WaitingHelpList. FbGachaThread binds it as the result of the help
	 * target list call, which sends rowcnt and rowno.
	 */
	public static class TargetList extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395406L;
		public int fbgachaNo;
		public boolean order;
		public long rowno;
		public int rowcnt;
		public long endTime;
		public long currentTime;
		public ArrayList<FbList> fblist;
	}

	/**
	 * Result of the waiting help list call, which also sends rowcnt and rowno.
	 */
	public static class WaitingHelpList extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395407L;
		public int fbgachaNo;
		public boolean order;
		public long rowno;
		public int rowcnt;
		public long endTime;
		public long currentTime;
		public ArrayList<FbList> fblist;
	}

	public static class fbGachaItem extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395413L;
		public int itemno;
		public String itemname;
		public String itemkind;
		public String itemtype;
		public int pngchksum;

		/**
		 * Joins itemno and itemtype with an underscore: itemno 12 and itemtype "hair" give
		 * "12_hair", and a null itemtype gives "12_null".
		 */
		public String buildFileName() {
			return "" + itemno + "_" + itemtype;
		}
	}

	public static class fbGachaTic extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395415L;
		public int ticketid;
		public String ticketname;
		public int ticketseq;
		public String tickettype;
		public boolean ui_loader;
		public long expiretime;
	}

	/**
	 * Result of the free action turn. FbGachaTicTurnResult is the ticket turn counterpart,
	 * carrying ticketcnt instead of fbgachaNo.
	 */
	public static class FbGachaTurnResult extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395412L;
		public int fbgachaNo;
		public fbGachaItem item;
	}

	public static class FbGachaTicTurnResult extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395416L;
		public int ticketcnt;
		public fbGachaItem item;
	}

	public static class FbGachaTicketProduct extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395418L;
		public String productid;
		public double price;
		public int tickettype;
		public String itemtype;
		public int itemno;
		public String disp;
	}

	/**
	 * Result of the ticket list call; rowno and rowcnt mirror the paging values that
	 * FbGachaThread.ticketList sends.
	 */
	public static class FbGachaTicketList extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395413L;
		public long rowno;
		public int cnt;
		public int rowcnt;
		public String order;
		public List<fbGachaTic> items;
	}
}
