/*
 * Feeds a list where every row shows four dish cells, each cell pointing into the shared dish data
 * by index. Callers append whole rows with add, each row a list of at least four indexes, where a
 * negative index means an empty cell, and append dish records with addData. getView inflates a row
 * once, builds and sizes four cells from the screen width, and keeps them in a ViewHolder; each
 * later bind refills the cells through makeCookItem. Binding a row among the last five, after the
 * dish list's rowno has moved past the last requested value, asks the activity for the next page,
 * and cell clicks go to the activity's cookOnClickListener.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.food.FoodM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class CookListAdapter extends BaseAdapter {


	private final Activity context;

	/**
	 * One entry per list row; elements 0 to 3 are indexes into dishes.datas, or negative for a
	 * blank cell.
	 */
	private List<List> items = null;

	private LayoutInflater inflater = null;

	private ImageCacheManager iconImageManager = null;

	/**
	 * Pixel sizes taken from screen width: on a 640 px wide screen iconsize and thumbsize_x are
	 * (int)147.2 = 147, and thumbsize_y is (int)(147.2 * 0.88) = 129.
	 */
	int iconsize;
	int thumbsize_x;
	int thumbsize_y;
	int getlabel_height;
	int getlabel_width;
	private FoodM.DishPublicList dishes = null;
	private RecipeActivity activity = null;
	/**
	 * The rowno value at which the last next-page request was made; starting at -1 lets the first
	 * qualifying bind send a request whenever rowno is zero or more.
	 */
	long showedRowno = -1;

	public CookListAdapter(Activity context,
			ImageCacheManager iconImageManager,
			FoodM.DishPublicList dishes, RecipeActivity activity) {
		this.context = context;
		this.items = new ArrayList<List>();
		this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager = iconImageManager;
		this.iconsize = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		this.thumbsize_x = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		this.thumbsize_y = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.23 * 0.88);
		this.dishes = dishes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		if(items == null || items.isEmpty()){
			return 0;
		} else {
			return items.size();
		}
	}
	@Override
	public Object getItem(int position) {
		// Out-of-range positions at or past the end give null instead of throwing.
		if(items == null || items.isEmpty() || items.size() <= position){
			return null;
		} else {
			return items.get(position);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView reads indexes 0 to 3 of every row, so each list added here needs at least four
	 * elements.
	 */
	public void add(List<Integer> list){
		items.add(list);
	}

	/**
	 * Only extends the dish data; the new dishes appear once rows that index them are passed to
	 * add.
	 */
	public void addData(FoodM.DishPublicList newdishes){
		dishes.addData(newdishes);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		CookListAdapter.ViewHolder viewHolder;

		// Cells are built and sized only for freshly inflated rows; recycled rows reuse them
		// through the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.itm_recipe_row, null);
			viewHolder = new CookListAdapter.ViewHolder();
			viewHolder.cookItem = new CookListAdapter.ViewHolder.CookItem[4];
			for (int i = 0; i < 4; i++) {
				viewHolder.cookItem[i] = viewHolder.new CookItem();
				// Adding i to the first column id depends on the four column wrapper ids being
				// consecutive values in R.
				viewHolder.cookItem[i].layCookItemCol = (FrameLayout)v.findViewById( R.id.i_recipe_col_wrap_01 + i );
				// Each cell inflates its own item layout, kept in the holder and re-attached to
				// its column on every bind.
				viewHolder.cookItem[i].layCookItem = (LinearLayout)inflater.inflate(R.layout.ico_recipe_stock_item_x, null);
				viewHolder.cookItem[i].layRecipeStockItemBg = (FrameLayout)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_lay_recipe_stock_item_bg );
				viewHolder.cookItem[i].layRecipeStockItemNum = (FrameLayout)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_lay_recipe_stock_item_num );
				viewHolder.cookItem[i].layRecipeStockItemImg = (FrameLayout)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_lay_recipe_stock_item_img );				
				viewHolder.cookItem[i].txtRecipeStockItemNum = (TextView)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_txt_recipe_stock_item_num );
				viewHolder.cookItem[i].imgRecipeStockItemImg = (ImageView)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_img_recipe_stock_item_img );
				viewHolder.cookItem[i].imgRecipeCategoryDigi = (RelativeLayout)viewHolder.cookItem[i].layCookItem.findViewById( R.id.i_lay_stomachpoint_number );
				LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)viewHolder.cookItem[i].layRecipeStockItemBg.getLayoutParams();
				lllp.height = iconsize;
				viewHolder.cookItem[i].layRecipeStockItemBg.setLayoutParams(lllp);
				lllp = (LinearLayout.LayoutParams)viewHolder.cookItem[i].layRecipeStockItemNum.getLayoutParams();
				// Number strip height is 4.7% of screen width, so 30 px on a 640 px screen.
				lllp.height = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.047);
				viewHolder.cookItem[i].layRecipeStockItemNum.setLayoutParams(lllp);
				FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)viewHolder.cookItem[i].layRecipeStockItemImg.getLayoutParams();
				fllp.width  = iconsize;
				fllp.height = iconsize;
				viewHolder.cookItem[i].layRecipeStockItemImg.setLayoutParams(fllp);
				// Width * 0.0015625 * 24 equals width / 640 * 24, so the text is 24 px on a 640 px
				// screen and (int)40.5 = 40 px on a 1080 px screen.
				viewHolder.cookItem[i].txtRecipeStockItemNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 24));
				fllp = (FrameLayout.LayoutParams)viewHolder.cookItem[i].imgRecipeStockItemImg.getLayoutParams();
				fllp.width  = this.thumbsize_x;
				fllp.height = this.thumbsize_y;
				fllp.setMargins(0, (int)(PC_Variables.getDisplayMetrics(context).screenWidth * 0.02), 0, 0);
				viewHolder.cookItem[i].imgRecipeStockItemImg.setLayoutParams(fllp);
				viewHolder.cookItem[i].layCookItem.setOnClickListener(activity.cookOnClickListener);
			}
			v.setTag(viewHolder);
		} else {
			viewHolder = (CookListAdapter.ViewHolder) v.getTag();
		}

		List<Integer> itemrow = items.get(position);

		LinearLayout incLayout = null;
		for (int i = 0; i < 4; i++) {
			// The same cell layout is re-added each bind, and addView throws on a view that still
			// has a parent, so the column is emptied first.
			viewHolder.cookItem[i].layCookItemCol.removeAllViews();
			int rowid = itemrow.get(i);
			incLayout = makeCookItem(rowid, viewHolder.cookItem[i]);
			viewHolder.cookItem[i].layCookItemCol.addView(incLayout);
		}
		// Request the next page once the list is scrolled near its end
		if (dishes.rowno > showedRowno) {
			// With 20 rows, positions 15 to 19 qualify; recording rowno stops repeat requests for
			// the same page until the dish list's rowno grows.
			if(position >= (this.getCount()) - 5){
				showedRowno = dishes.rowno;
				activity.getNewCookListJson();
			}
		}

		return v;
	}

	LinearLayout makeCookItem(int rowid, ViewHolder.CookItem cookItemviewHolder){
		LinearLayout layCookItem = null;
		FoodM.DishList row = null;
		String path = null;

		// A blank cell hides the count and the digit panel, clears the image and sets a null tag,
		// so a click carries no dish.
		if(rowid < 0){
			cookItemviewHolder.txtRecipeStockItemNum.setVisibility(View.GONE);
			cookItemviewHolder.layCookItem.setTag(null);
			cookItemviewHolder.imgRecipeStockItemImg.setImageBitmap(null);
			layCookItem = cookItemviewHolder.layCookItem;
			cookItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);

		} else {
			String num_suf = context.getResources().getString(R.string.l_recipe_item_num_suf);
			// rowid must be a valid index into dishes.datas.
			row = dishes.datas.get(rowid);
			path = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(row.fname);
			if(path != null){
				iconImageManager.findFromLocal( path, cookItemviewHolder.imgRecipeStockItemImg , false);
				// Digit images appear only for a positive stomachpoint, and only when an image
				// path exists.
				if(row.stomachpoint > 0){
					cookItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);
					ImageUtil.digitToImage(context, cookItemviewHolder.imgRecipeCategoryDigi, row.stomachpoint);
				} else {
					cookItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
				}
			} else {
				cookItemviewHolder.imgRecipeStockItemImg.setImageBitmap(null);
				cookItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
			}

			cookItemviewHolder.txtRecipeStockItemNum.setText(num_suf + " " +row.count);
			cookItemviewHolder.txtRecipeStockItemNum.setVisibility(View.VISIBLE);
			// The click tag encodes rowid and itemno as "tag_cook_item-<rowid>-<itemno>".
			cookItemviewHolder.layCookItem.setTag("tag_cook_item-"+rowid+"-"+row.itemno);
			layCookItem = cookItemviewHolder.layCookItem;

		}
		return layCookItem;
	}
	/**
	 * Holds the four cells of one row; CookItem is an inner class, so cells are created through a
	 * ViewHolder instance.
	 */
	public class ViewHolder {

		public CookItem[] cookItem;

		public class CookItem{
			public FrameLayout layCookItemCol;
			public LinearLayout layCookItem;
			public FrameLayout layRecipeStockItemBg;
			public FrameLayout layRecipeStockItemNum;
			public FrameLayout layRecipeStockItemImg;
			public TextView txtRecipeStockItemNum;
			public ImageView imgRecipeStockItemImg;
			public RelativeLayout imgRecipeCategoryDigi;
		}
	}

}
