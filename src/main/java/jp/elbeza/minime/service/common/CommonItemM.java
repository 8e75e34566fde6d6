package jp.elbeza.minime.service.common;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Shop, inventory and shopping-list item.
 */
public class CommonItemM extends ColonyBindResultModel {
	private static final long serialVersionUID = 2408437105837621450L;

	public int itemno;
	public String itemtype;
	public String itemname;
	/** owned or selected quantity */
	public int count;
	/** copies in use */
	public int cntf;
	public int price;
	/** buy category: "A" avatar, "R" room, or a face-part kind */
	public String btype;
	public int pngchksum;
	public int cbfchksum;
	public int clientseq;
	public int itemseq;
	public int stomachpoint;
	/** "Y" / "N" */
	public String newyn;
	/** "Y" / "N" */
	public String presentyn;
	public String fname;
	public String disp;

	// shopping list state
	public boolean ui_checked;
	public boolean isGumball;
	public boolean isOwned;
	public boolean isSelected;
	public boolean isPresentable;
	public boolean isChangableCount;

	public static class CommonItemList extends ArrayList<CommonItemM> {
		private static final long serialVersionUID = -6304618260173355723L;
	}

	public String buildFileName() {
		return itemno + "_" + itemtype;
	}

	public String buildKeyWithPng(String type, String key) {
		return itemno + "_" + itemtype + "-" + type + "-" + key;
	}

	public boolean isNew() {
		return "Y".equals(newyn);
	}

	public boolean isPresent() {
		return "Y".equals(presentyn);
	}
}
