/*
 * Holds the reply shapes for the three lucky-bag calls made by LuckyBagThread: a purchase result,
 * a list of bags, and a bare remaining count.
 */
package jp.elbeza.minime.service.luckybag;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class LuckyBagM {

	private static final String TAG = LuckyBagM.class.getSimpleName();

	/**
	 * Bound from the buy reply, which returns remaincnt and the items together; its nested Item is
	 * a different class from ListResultData.Item despite the shared name.
	 */
	public static class BuyResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = 7654941829296319063L;

		public int remaincnt;

		public List<Item> items;

		public static class Item {

			public String itemtype;

			public int itemno;

			public String itemkind;

			public String itemname;

			public int pngchksum;
		}
	}

	public static class ListResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = 5512887171635966172L;

		public List<Item> list;

		public static class Item {

			public int bagid;

			public String title;

			public int price;

			public int totcnt;

			public int remaincnt;

			public int itemamt;

			public int pngchksum;

			public String bagdesc;
		}
	}

	public static class CountResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = -5906415594089700866L;

		public int remaincnt;
	}
}
