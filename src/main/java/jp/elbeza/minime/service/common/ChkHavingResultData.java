package jp.elbeza.minime.service.common;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Reply of the shop/chkhaving calls: how many of each item the user owns.
 */
public class ChkHavingResultData extends ColonyBindResultModel {
	private static final long serialVersionUID = -3306913569721420788L;

	public ArrayList<Item> itemlist;

	public static class Item extends CommonItemM {
		private static final long serialVersionUID = 7470385981542216235L;
		public int cnt;
	}
}
