package jp.elbeza.minime.service.common;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Reply of the user, planet and room item lists (one page of one item type).
 */
public class ItemM extends ColonyBindResultModel {
	private static final long serialVersionUID = 5180398405466418530L;

	public String itemtype;
	public int total;
	public ArrayList<Item> items;

	public static class Item extends CommonItemM {
		private static final long serialVersionUID = -2163860128497716458L;
	}
}
