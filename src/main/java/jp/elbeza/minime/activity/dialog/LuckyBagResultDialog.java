/*
 * prepare fills the dialog's list. It clears the rows left from a previous show and reads the
 * purchase result from the bundle. It then inflates one row per won item, with the item's name and
 * an icon loaded from the local cache. The icon path comes from getPathFromItemKind, which picks
 * the image folder by the item's kind.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.service.luckybag.LuckyBagM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * Result of a lucky bag purchase: lists every item won, with its icon and name. The bundle holds
 * the LuckyBagM.BuyResultData under "content".
 */
public class LuckyBagResultDialog extends AbstractCommonDialog {

	public LuckyBagResultDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_luckybag_result);
		((TextView) findViewById(R.id.i_txt_harvest_title)).setText(getString(R.string.l_gacha_result));
		registerButtons(R.id.i_btn_confirm);
		// The back key acts like the confirm button.
		setBackbuttonRefButton(R.id.i_btn_confirm);
	}

	@Override
	public void prepare(Bundle data) {
		// A null bundle returns before the base prepare and leaves the previous rows in place.
		if (data == null) {
			return;
		}
		super.prepare(data);

		LinearLayout list = (LinearLayout) findViewById(R.id.i_lay_list);
		// Cleared first, so showing the dialog again does not stack new rows on top of the old
		// ones.
		list.removeAllViews();
		LuckyBagM.BuyResultData result = (LuckyBagM.BuyResultData) data.getSerializable(DATA_KEY_O_CONTENT);
		// A missing result or item list leaves the list empty.
		if (result == null || result.items == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ImageCacheManager imageManager = ImageCacheManager.getInstance(getContext());
		for (LuckyBagM.BuyResultData.Item item : result.items) {
			View row = inflater.inflate(R.layout.cmp_luckybag_result_item, list, false);
			((TextView) row.findViewById(R.id.i_txt_item_name)).setText(item.itemname);
			// The file name is the item number and type joined by an underscore; for example,
			// itemno 12 and itemtype 3 give 12_3.
			String path = getPathFromItemKind(item.itemkind, item.itemno + "_" + item.itemtype);
			// An unknown kind gives no path, and the row keeps its layout's default image.
			if (path != null) {
				imageManager.findFromLocal(path, (ImageView) row.findViewById(R.id.i_img_item), true, true, 0, 0);
			}
			list.addView(row);
		}
	}

	/** Same item kinds as the gacha result: room, food, planet, closet and face part items. */
	private String getPathFromItemKind(String itemkind, String fname) {
		// The constant comes first in each equals call, so a null kind falls through every branch
		// and gives null.
		if ("R".equals(itemkind) || "F".equals(itemkind) || "I".equals(itemkind)) {
			return PC_ItemFolderPolicy.objectImagePathWithName(fname);
		} else if ("P".equals(itemkind)) {
			return PC_ItemFolderPolicy.planetImagePathWithName(fname);
		} else if ("U".equals(itemkind)) {
			return PC_ItemFolderPolicy.itemImagePathWithName(fname);
		} else if ("FP".equals(itemkind)) {
			return PC_ItemFolderPolicy.itemFacePartPathWithName(fname);
		}
		return null;
	}
}
