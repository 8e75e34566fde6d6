/*
 * Models the avatar data returned by the RPC layer: the owner's mid, face parts, worn item list
 * and four long update values, plus nested request and result types. getUpdateModel turns a Face
 * list and a list of item name strings into an UpdateItemModel. Its faceitems and items fields
 * carry the same names as the parameters sent for item update and coordinate add.
 */
package jp.elbeza.minime.service.userinfo;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class AvatarM extends ColonyBindResultModel {
	private static final long serialVersionUID = -1347213190994144665L;
	public int mid;
	public ArrayList<Face> facepartslist;
	public ArrayList<Item> useritemlist;
	public long updatestomach;
	public long updatetoilet;
	public long updatesleep;
	public long updatebath;
	
	// Builds the update request model; item names are "<itemno>_<itemtype>"
	public static UpdateItemModel getUpdateModel(ArrayList<Face> facepartsList, ArrayList<String> itemList){
		UpdateItemModel updateModel = new UpdateItemModel();
		if(facepartsList != null){
			updateModel.faceitems = new ArrayList<>();
			for(int index = 0; index < facepartsList.size(); index++){
				Face face = facepartsList.get(index);
				UpdateItemModel.FaceParts faceParts = new UpdateItemModel.FaceParts();
				faceParts.coloridx = face.coloridx;
				faceParts.itemno = face.itemno;
				faceParts.itemtype = face.itemtype;
				updateModel.faceitems.add(faceParts);
			}
		}
		
		if(itemList != null){
			updateModel.items = new ArrayList<>();
			for(int index = 0; index < itemList.size(); index++){
				// For "12_hat" at position 3, the item gets itemno 12, itemtype "hat" and orderidx
				// 3. Text after a second underscore is ignored, a name with no underscore throws
				// ArrayIndexOutOfBoundsException, and a non-numeric prefix throws
				// NumberFormatException.
				String[] fnames = itemList.get(index).split("_");
				UpdateItemModel.Item item = new UpdateItemModel.Item();
				// orderidx records the position in itemList, so the list order is the order sent.
				item.orderidx = index;
				item.itemno = Integer.parseInt(fnames[0]);
				item.itemtype = fnames[1];
				updateModel.items.add(item);
			}
		}
		
		return updateModel;
	}
	
	public static class UpdateItemModel {
		public ArrayList<FaceParts> faceitems;
		public ArrayList<Item> items;
		
		public static class FaceParts {
			public String itemtype;
			public int itemno;
			public int coloridx;
		}

		public static class Item {
			public int orderidx;
			public String itemtype;
			public int itemno;
		}
	}
	
	
	// コロニーバインド項目「フェイスパーツ」情報
	public static class Face extends ColonyBindResultModel {
		private static final long serialVersionUID = 1375217583303357144L;
		public String itemtype;
		public int itemno;
		public int coloridx;
		public String itemname;
	}
	
	// コロニーバインド項目「着せ替えアイテムリスト」情報
	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 2420020724979637388L;
		public String itemtype;
		public int itemno;
		public String itemname;
		public String fname;
		public int cbfchksum;
		public int pngchksum;
	}
	
	public static class PhotoShare extends ColonyBindResultModel {
		private static final long serialVersionUID = -5106533327457889452L;
		public int ticketcnt;
	}
	
}
