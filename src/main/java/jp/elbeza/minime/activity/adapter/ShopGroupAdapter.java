/*
 * Supplies group-icon cells to a PagingListView, where each item holds two drawable ids: a normal
 * image and a selected image. New cells are sized to an equal share of the screen width and start
 * with the selected image. displayItemSelected switches between the two images, and
 * displayItemDisabled sets the icon to about half alpha. Empty slots use the first item's normal
 * icon but are made invisible, so they take up space without showing anything.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.view.PagingListView;

public class ShopGroupAdapter extends PagingListView.PagingListAdapter {
	/**
	 * Drawable resource ids for the two states of one group icon.
	 */
	public static class GroupIconListVo extends PagingListView.PagingListItemVo {
		public int normal;
		public int selected;

		public GroupIconListVo(int normal, int selected) {
			this.normal = normal; this.selected = selected;
		}
	}

	private int itemWidth, itemHeight;
	private LayoutInflater inflater;
	private List<GroupIconListVo> list;
	Activity context;

	public ShopGroupAdapter(Activity context, List<GroupIconListVo> list, int rows, int cols) {
		super(context, list, rows, cols);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Screen width split evenly over commonShopGroupItems cells. If that count were 4 on a 720
		// px screen, the width is 180 and the height is (int)(180 * 0.6889) = 124.
		itemWidth = PC_Variables.getDisplayMetrics(context).screenWidth / PC_Variables.commonShopGroupItems;
		itemHeight = (int)(itemWidth * 0.6889);
	}

	@Override
	public View getItemView(int index, View convertedView) {
		// Size is applied only when a cell is first inflated; recycled cells keep it.
		if (convertedView == null) {
			convertedView = inflater.inflate(R.layout.itm_shop_group, null);

			FrameLayout fl = (FrameLayout)convertedView.findViewById(R.id.i_lay_item);
			FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
			fllp.width = itemWidth;
			fllp.height = itemHeight;
			fl.setLayoutParams(fllp);
		}

		GroupIconListVo item = list.get(index);
		if (item != null) {
			ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_content);
			iv.setImageResource(item.selected);
		}
		return convertedView;
	}

	@Override
	public View getItemEmptyView(int index, View convertedView) {
		if (convertedView == null) {
			convertedView = inflater.inflate(R.layout.itm_shop_group, null);
		}
		// Reads item 0 whatever the index, so the list must not be empty.
		GroupIconListVo item = list.get(0);
		ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_content);
		iv.setImageResource(item.normal);
		convertedView.setVisibility(View.INVISIBLE);
		return convertedView;
	}

	@Override
	public void displayItemDisabled(View convertedView, boolean disabled, int index) {
		if (convertedView != null) {
			// An alpha of 127 is about half of the opaque value 255.
			if (disabled) {
				((ImageView)convertedView.findViewById(R.id.i_img_content)).setAlpha(127);
			} else {
				((ImageView)convertedView.findViewById(R.id.i_img_content)).setAlpha(255);
			}
		}
	}

	@Override
	public void displayItemSelected(View convertedView, boolean selected, int index) {
		if (convertedView != null) {
			GroupIconListVo item = list.get(index);
			ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_content);
			if (selected) {
				iv.setImageResource(item.selected);
			} else {
				iv.setImageResource(item.normal);
			}
		}
	}

	@Override
	public int getItemViewWidth() {
		return itemWidth;
	}
}
