/*
 * Offer-list response that UserThread.offerList parses from resultData, holding a total and two
 * lists of the same Item type.
 */
package jp.elbeza.minime.service.user;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * オファー一覧のAPIモデルクラス
 * 
 */
public class OfferListM extends ColonyBindResultModel {

	private static final long serialVersionUID = 4294526067085198154L;

	public int total;
	public ArrayList<Item> facepartslist;
	public ArrayList<Item> useritemlist;

	/**
	 * One offered entry, used by both facepartslist and useritemlist.
	 */
	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 5523194278319920492L;
		public String itemtype;
		public int coloridx;
		public int setno;
		public int itemno;
		public String fname;
	}
}
