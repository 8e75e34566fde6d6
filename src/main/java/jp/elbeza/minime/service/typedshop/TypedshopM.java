/*
 * Public-field models filled from shop RPC JSON. itemList carries a shop id and its items.
 * buySucessList carries the items bought, the gifts and an AmountVo. buyItemList carries an array
 * of items. Each one nests TSItem and extends ColonyBindResultModel, and TypedshopThread parses
 * buySucessList from a response's resultData.
 */
package jp.elbeza.minime.service.typedshop;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.common.AmountVo;

/**
 * 着せ替えショップのAPIモデルクラス
 * 
 */
public class TypedshopM extends ColonyBindResultModel {
	private static final long serialVersionUID = -8535369706244707180L;

	/**
	 * ショップ一覧
	 */
	public static class itemList extends ColonyBindResultModel {
		private static final long serialVersionUID = -5233066540854725505L;
		public int shopid;
		/**
		 * TSItem entries listed for the shop named by shopid.
		 */
		public List<TSItem> datas;
	}

	public static class buySucessList extends ColonyBindResultModel {
		private static final long serialVersionUID = 2163441360205875119L;
		public List<TSItem> datas;
		public List<TSItem> gifts;
		public AmountVo amout;
	}

	public static class buyItemList extends ColonyBindResultModel {
		private static final long serialVersionUID = -6390802687430057526L;
		public TSItem[] buyitem;
	}

	/**
	 * One item as the server sends it, shared by all three response models above.
	 */
	public static class TSItem extends ColonyBindResultModel {
		private static final long serialVersionUID = -6522826561185709351L;
		public int itemno;
		public int price;
		public int currentcnt;
		public int nextcnt;
		public int remain;
		public String path;
		public int pngchksum;
		public String itemkind;
		public String itemtype;
		public String description;
		public String itemname;
		public boolean rareflg;
	}

}
