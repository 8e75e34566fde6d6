/*
 * Holds a face parts listing (category, order, paging counters and an item list) and builds the
 * payload for updating faces. getUpdateModel copies each AvatarM.Face into an
 * UpdateItemModel.FaceParts, so the update model carries only colour index, item number and item
 * type.
 */
package jp.elbeza.minime.service.faceparts;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.userinfo.AvatarM;

/**
 * フェイスパーツ情報
 */
public class FacePartsM extends ColonyBindResultModel {
	private static final long serialVersionUID = -524497729221070451L;

	public String category;
	public String order;
	public int rowno;
	public int rowcnt;
	public int totcnt;
	public ArrayList<FacePartsList> facepartslist;

	public static class FacePartsList extends CommonItemM {
		private static final long serialVersionUID = -7395649437057374735L;

		public FacePartsList() {
			super();
		}
	}
	
	/**
	 * Walks fpList in order, copying coloridx, itemno and itemtype into a new FaceParts each time.
	 * Two faces in give two FaceParts in the same order. An empty list gives an empty but non-null
	 * faceitems, and a null list throws NullPointerException at size().
	 */
	public static UpdateItemModel getUpdateModel(ArrayList<AvatarM.Face> fpList) {
		UpdateItemModel model = new UpdateItemModel();
		model.faceitems = new ArrayList<UpdateItemModel.FaceParts>();
		
		for (int i=0; i<fpList.size(); i++) {
			AvatarM.Face item = fpList.get(i);
			UpdateItemModel.FaceParts faceParts = new UpdateItemModel.FaceParts();
			faceParts.coloridx = item.coloridx;
			faceParts.itemno = item.itemno;
			faceParts.itemtype = item.itemtype;
			model.faceitems.add(faceParts);
		}
		return model;
	}
	
	public static class UpdateItemModel {
		public ArrayList<FaceParts> faceitems;
		
		public static class FaceParts {
			public int coloridx;
			public int itemno;
			public String itemtype;
		}
	}
}
