/*
 * Groups the result models for food requests: paging fields, ingredient entries, dish entries and
 * two paged lists built on them. The paged lists extend Paging, so one object carries both a page
 * of rows and the position fields needed to ask for the next page. addData merges such pages into
 * one growing list.
 */
package jp.elbeza.minime.service.food;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FoodM extends ColonyBindResultModel {
	private static final long serialVersionUID = 5042153135573996194L;

	// Page
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = -297186490883445227L;
		public long rowno;
		public String order;
		public String ordertype;
		public int rowcnt;
	}

	// IngredientInfo
	public static class IngredientInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -89967556420771428L;
	
		public int itemno;
		public String itemname;
		public String itemtype;
		public int count;
		public List<Integer> recipeords;
	}
	
	// IngredientList
	public static class IngredientList extends ColonyBindResultModel {
		private static final long serialVersionUID = -5649008661823632286L;
		public int itemno;
		public String itemtype;
		public int count;
		public String fname;
		public int pngchksum;
		public IngredientInfo ingredientinfo;
	}

	/**
	 * @brief 材料一覧　パブリック用
	 */
	public static class IngredientPublicList extends Paging {
		private static final long serialVersionUID = -6079185661861531683L;
		public List<IngredientList> datas;
		
		/**
		 * Appends the rows of a later page and takes its rowno, order and rowcnt, so the next
		 * request continues from there; ordertype keeps its current value. Both datas lists must
		 * be non-null. Example: 20 rows held plus a 20-row page gives 40 rows.
		 */
		public void addData(IngredientPublicList addModel) {
			this.datas.addAll(addModel.datas);
			
			this.rowno = addModel.rowno;
			this.order = addModel.order;
			this.rowcnt = addModel.rowcnt;
	   }
	}

	// DishList
	public static class DishList extends ColonyBindResultModel {
		private static final long serialVersionUID = 946931687393258829L;
		public int itemno;
		public String itemname;
		public String itemtype;
		public int count;
		public String fname;
		public int pngchksum;
		public int stomachpoint;
		public boolean isfood;
		public int	cbfchksum;
	}

	/**
	 * @brief 食べ物一覧　パブリック用
	 */
	public static class DishPublicList extends Paging {
		private static final long serialVersionUID = -7606762832740393289L;
		public List<DishList> datas;
		
		/**
		 * Same merge as IngredientPublicList.addData, applied to dish rows.
		 */
		public void addData(DishPublicList addModel) {
			this.datas.addAll(addModel.datas);
			
			this.rowno = addModel.rowno;
			this.order = addModel.order;
			this.rowcnt = addModel.rowcnt;
	   }
	}

}
