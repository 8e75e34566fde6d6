/*
 * Groups the result types of the coordinate RPC modules: CoordiInfo for info, CoordList with
 * CoordiThumb rows for list, CoordiSeq for add and CoordiDetail for detail. The outer class
 * itself, which declares no data fields, is used for delete.
 */
package jp.elbeza.minime.service.useritem;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.userinfo.AvatarM;

public class CoordinationM extends ColonyBindResultModel {
	private static final long serialVersionUID = -3074255914097347297L;
	
	public static class CoordList extends ColonyBindResultModel{
		private static final long serialVersionUID = -8556268291755760615L;
		public int coordicnt;
		public ArrayList<CoordiThumb> coordinatelist;
		/**
		 * rowcnt, rowno and order mirror the paging parameters the list request sends.
		 */
		public int rowcnt;
		public int rowno;
		public String order;
	}
	
	public static class CoordiThumb extends CoordiSeq {
		private static final long serialVersionUID = 5715074024893089074L;
		public int coordseq;
		public String photopath;
		public int version;
	}
	
	public static class CoordiDetail extends ColonyBindResultModel {
		private static final long serialVersionUID = 8081947101525845321L;
		/**
		 * Reuses AvatarM's Face and Item, so a detail's facepartslist can be passed straight to
		 * AvatarM.getUpdateModel.
		 */
		public ArrayList<AvatarM.Face> facepartslist;
		public ArrayList<AvatarM.Item> useritemlist;
	}
	
	public static class CoordiInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 4838244099313989749L;
		public int cnt;
		public int coordicnt;
		public int maxcnt;
	}
	
	public static class CoordiSeq extends ColonyBindResultModel {
		private static final long serialVersionUID = -5749379631926573935L;
		public long coordseq;
	}
}
