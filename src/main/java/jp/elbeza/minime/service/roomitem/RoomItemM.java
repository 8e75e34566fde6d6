/*
 * Describes the room item lists and coordinate data that RoomItemThread requests, plus two
 * comparison helpers and a converter. ItemList.equals compares two item lists by content
 * regardless of order, using Item.equals on each pair. getUpdateModel copies the same fields that
 * Item.equals compares into plain UpdateItem records.
 */
package jp.elbeza.minime.service.roomitem;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.common.CommonItemM;

public class RoomItemM extends ColonyBindResultModel {
	private static final long serialVersionUID = -2526166096973958558L;
	public String category;
	public boolean validyn;
	public String itemtype;
	public int rowcnt;
	public int total;
	public int rowno;
	public String order;
	public ArrayList<Item> items;

	public static class ItemList extends ArrayList<Item> {
		
		/**
		 * This overloads equals rather than overriding it, so collections and callers of
		 * Object.equals don't use it. Lists match when they have the same size and each target
		 * item uses up one distinct equal item in a copy of this list, so duplicates count.
		 * Example: this [A,A,B] and target [A,B,B] both have size 3, but the second B finds
		 * nothing left to match, so the result is false. A null targetList throws
		 * NullPointerException.
		 */
		public boolean equals(ArrayList<Item> targetList) {
			boolean result = false;
			if (this.size() == targetList.size()) {
				ItemList checkList = new ItemList();
				// A working copy, so matched items can be removed without changing this list.
				checkList.addAll(this);
				
				for (Item targetItem : targetList) {
					boolean find = false;
					for (int i = 0; i < checkList.size(); i++) {
						Item thisItem = checkList.get(i);
						if (targetItem.equals(thisItem)) {
							checkList.remove(thisItem);
							find = true;
							break;
						}
					}
					
					if (!find) {
						return result;
					}
				}
						
				if (checkList.size() == 0) {
					result = true;
				}
			}
			
			return result;
		}
	}
	
	public static class Item extends CommonItemM {
		private static final long serialVersionUID = 6301970050809724318L;
		public String dir;
		public boolean islock;
		public int itemkind;
		public boolean fixed;
		public int gridx;
		public int gridy;
		public int gridz;
		public boolean relocation;
		
		/**
		 * Also an overload, taking Item. dir is compared null-safely, but targetItem.itemtype must
		 * be non-null or NullPointerException follows; itemkind, fixed and relocation are ignored.
		 */
		public boolean equals(Item targetItem) {
			return (targetItem.itemno == itemno
					&& (targetItem.dir == null ? dir == null : targetItem.dir.equals(dir)) 
					&& targetItem.itemtype.equals(itemtype) 
					&& targetItem.gridx == gridx 
					&& targetItem.gridy == gridy 
					&& targetItem.gridz == gridz 
					&& targetItem.islock == islock 
					);
		}
	}
	
	public static class CoordiInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -2301235158133847804L;
			
		public int price;
		public int maxcnt;
		public int maxfreecnt;
		public int freecnt;
		public int coordicnt;
	}
	
	public static class CoordiList extends ColonyBindResultModel {
		private static final long serialVersionUID = 4792100498862701464L;
			
		public int rowcnt;
		public int rowno;
		public String order;
		public int coordicnt;
		public ArrayList<CoordiThumb> coordinatelist;
	}
	
	public static class CoordiThumb extends ColonyBindResultModel {
		private static final long serialVersionUID = -8744657383813601110L;
		
		public int coordseq;
		public String photopath;
	}
	
	
	/*
	 * アイテム一覧からアップデート用モデルを作成
	 */
	public static UpdateModel getUpdateModel(ArrayList<Item> curItems) {
		// A null list gives null rather than an empty model, and an empty list gives a model with
		// an empty items list. Order is kept, and itemkind, fixed and relocation are dropped.
		UpdateModel um;
		if (curItems == null) {
			um = null;
		} else {
			um = new UpdateModel();
			um.items = new ArrayList<>();
			
			for (Item item : curItems) {
				UpdateModel.UpdateItem ui = new UpdateModel.UpdateItem();
				ui.itemno = item.itemno;
				ui.gridx = item.gridx;
				ui.gridy = item.gridy;
				ui.gridz = item.gridz;
				ui.dir = item.dir;
				ui.islock = item.islock;
				ui.itemtype = item.itemtype;
				um.items.add(ui);
			}
		}
		
		return um;
	}
	 
	/*
	 * アップデート用データ構造
	 */
	public static class UpdateModel {
		
		public ArrayList<UpdateItem> items;
		
		
		public static class UpdateItem {
			public int itemno;
			public String itemtype;
			public int gridx;
			public int gridy;
			public int gridz;
			public String dir;
			public boolean islock;
		}
	}
}
