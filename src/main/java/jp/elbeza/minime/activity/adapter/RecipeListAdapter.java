/*
 * Renders recipes as a grid of four icons per list row. Each entry in items is a list of indexes
 * into recipes.datas, where a negative index is an empty cell. getView inflates each row layout
 * once, caches its four cell holders in a ViewHolder, and calls makeRecipeItem to fill each cell
 * from its RecipeList. makeRecipeItem picks the label, blink effect, background and icon from
 * disptype and category. All sizes are taken from the screen width in the constructor. When a row
 * near the end is shown, the activity is asked for the next page, whose data comes back through
 * addData and add.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.adapter.RecipeListAdapter.ViewHolder.RecipeItem;
import jp.elbeza.minime.service.recipe.RecipeM.RecipeList;
import jp.elbeza.minime.service.recipe.RecipeM.RecipePublicList;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class RecipeListAdapter extends BaseAdapter {
	/**
	 * Fraction of the screen width used for the icon square and the thumbnail width; on a 720px
	 * screen it gives (int) 165.6 = 165px.
	 */
	public static final double ICON_SIZE_RATE = 0.23;

	Activity context;
	/**
	 * One entry per displayed row; getView reads columns 0 to 3, so each entry needs at least four
	 * indexes.
	 */
	private List<List> items;
	private LayoutInflater inflater;
	private ImageCacheManager iconImageManager;

	int thumbsize_x, iconsize, subcatsize;
	int categorythumbsize;
	int getlabel_width, getlabel_height;
	FrameLayout.LayoutParams category_icon_lp;
	FrameLayout.LayoutParams cook_icon_lp;
	AnimationSet getlabelanim;
	Animation aniblinkbg;
	int x_px, thumbsize_y;
	/**
	 * The recipes.rowno value for which the next page was last requested; starting at -1 lets the
	 * first near-end display with rowno ≥ 0 send a request.
	 */
	long showedRowno = -1;
	private RecipeActivity activity;
	private RecipePublicList recipes = null;


	public RecipeListAdapter(Activity context, ImageCacheManager iconImageManager, RecipePublicList recipes, RecipeActivity activity) {
		DebugManager.printLog("-------------- RecipeListAdapter ------------");
		this.context = context;
		this.items = new ArrayList<List>();

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager = iconImageManager;




		// On a 720px-wide screen: iconsize 165, thumbsize_x 165, thumbsize_y (int) 145.7 = 145,
		// categorythumbsize 108, label 165 x (int) 36.7 = 36, subcatsize 54.
		iconsize = (int) (ICON_SIZE_RATE * PC_Variables.getDisplayMetrics(context).screenWidth);
		thumbsize_x = (int) (ICON_SIZE_RATE * PC_Variables.getDisplayMetrics(context).screenWidth);
		thumbsize_y = (int) (ICON_SIZE_RATE * PC_Variables.getDisplayMetrics(context).screenWidth *0.88);
		categorythumbsize = (int) (0.15*PC_Variables.getDisplayMetrics(context).screenWidth);

		getlabel_width = iconsize;
		getlabel_height = (int) (iconsize / 4.5);

		subcatsize  = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.075);

		// tilts the level / "get" label diagonally across the icon corner
		RotateAnimation rotate = new RotateAnimation(0, -45,
				getlabel_width / 2 , getlabel_height / 2);
		rotate.setDuration(0);
		rotate.setFillAfter(true);

		// Shifts the label so its centre ends offset px from the item's top-left corner; with
		// iconsize 165 the offset is 33, dx = 33 - 82 = -49 and dy = 33 - 18 = 15.
		int offset = iconsize/5;
		TranslateAnimation translate = new TranslateAnimation(0, offset - getlabel_width/2, 0, offset - getlabel_height/2);
		translate.setDuration(0);
		translate.setStartOffset(0);
		translate.setFillAfter(true);


		// Both parts have zero duration and fill after, so the label is drawn rotated and shifted
		// at once and stays that way.
		getlabelanim = new AnimationSet(true);
		getlabelanim.addAnimation(rotate);
		getlabelanim.addAnimation(translate);
		getlabelanim.setFillAfter(true);


		// Shared by every cell: the category image is a centred 108px square on a 720px screen,
		// and a recipe thumbnail is centred at 165x145.
		category_icon_lp = new FrameLayout.LayoutParams(categorythumbsize, categorythumbsize, Gravity.CENTER);
		cook_icon_lp = new FrameLayout.LayoutParams(thumbsize_x, thumbsize_y, Gravity.CENTER);

		aniblinkbg = AnimationUtils.loadAnimation(context, R.anim.anim_blink);

		this.recipes = recipes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, and getView then leaves the row unbound.
		return ((items == null) || (position < 0) || (position >= items.size())) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The integers must be indexes into recipes.datas, or negative for an empty cell.
	 */
	public void add(List<Integer> list) {
		items.add(list);
	}

	/**
	 * Appends to the same model that the row indexes point into, so rows passed to add may refer
	 * to the new entries.
	 */
	public void addData(RecipePublicList newRecipe) {
		recipes.addData(newRecipe);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		RecipeItem incItem;
		ViewHolder viewHolder;
		// Only a fresh row builds its four cell holders; sizes, text sizes and the click listener
		// are set once here and kept when the row is recycled.
		if (v == null) {
			v = inflater.inflate(R.layout.itm_recipe_row, null);
			viewHolder = new ViewHolder();
			viewHolder.recipeItem = new RecipeItem[4];
			for (int i = 0; i < 4; i ++) {
				viewHolder.recipeItem[i] = viewHolder.new RecipeItem();
				// the four column containers have consecutive view ids
				viewHolder.recipeItem[i].layRecipeItemCol = (FrameLayout) v.findViewById(R.id.i_lay_recipe_item_col_1 + i);

				incItem = viewHolder.recipeItem[i];
				incItem.layRecipeItem = (LinearLayout)inflater.inflate(R.layout.itm_recipe_item, null);
				incItem.layRecipeIconBgi = (FrameLayout) incItem.layRecipeItem.findViewById(R.id.i_lay_recipe_icon_bgi);
				incItem.txtRecipeItemLevel= (TextView) incItem.layRecipeItem.findViewById(R.id.i_txt_recipe_item_level);
				incItem.layRecipeGetLabel = (FrameLayout) incItem.layRecipeItem.findViewById(R.id.i_lay_recipe_get_label);
				incItem.layRecipeGetEffect = (FrameLayout) incItem.layRecipeItem.findViewById(R.id.i_lay_recipe_get_effect);
				incItem.imgRecipeCategorySub =(ImageView) incItem.layRecipeItem.findViewById(R.id.i_img_recipe_category_sub);
				incItem.imgRecipeCategory = (ImageView) incItem.layRecipeItem.findViewById(R.id.i_img_recipe_category);
				incItem.imgRecipeCategoryDigi = (RelativeLayout) incItem.layRecipeItem.findViewById(R.id.i_lay_stomachpoint_number);
				incItem.layRecipeItemFog = (FrameLayout) incItem.layRecipeItem.findViewById(R.id.i_lay_recipe_item_fog);
				incItem.txtRecipeItemNo = (TextView) incItem.layRecipeItem.findViewById(R.id.i_txt_recipe_item_no);
				incItem.imgRecipeGetEffect = (ImageView) incItem.layRecipeItem.findViewById(R.id.i_img_recipe_get_effect);

				LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) incItem.layRecipeIconBgi.getLayoutParams();
				lllp.width = iconsize;
				lllp.height = iconsize;
				// Top margin of screenWidth/48, which is 15px on a 720px screen.
				lllp.setMargins(0, PC_Variables.getDisplayMetrics(context).screenWidth/48, 0,0);
				incItem.layRecipeIconBgi.setLayoutParams(lllp);

				FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) incItem.txtRecipeItemLevel.getLayoutParams();
				fllp.width = getlabel_width;
				fllp.height = getlabel_height;
				incItem.txtRecipeItemLevel.setLayoutParams(fllp);

				// screenWidth * 0.0015625 is screenWidth/640, so this is 24px scaled from a
				// 640px-wide screen; 720px gives (int) 27.0 = 27.
				incItem.txtRecipeItemLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 24));

				// Hidden by default; makeRecipeItem shows them only for display types that need
				// them.
				incItem.layRecipeGetLabel.setVisibility(View.GONE);
				incItem.layRecipeGetEffect.setVisibility(View.GONE);
				incItem.txtRecipeItemNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 24 ));
				// The activity's listener receives the item layout, whose tag makeRecipeItem sets
				// to identify the recipe.
				incItem.layRecipeItem.setOnClickListener(activity.recipeOnClickListener);
			}
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		final List<Integer> itemrow = (List) getItem(position);

		if (itemrow != null) {
			int rowid;

			for (int col = 0; col < 4; col ++) {
				// The same item layout is added back to its column on every bind, so it must be
				// detached first; addView throws if the child still has a parent.
				viewHolder.recipeItem[col].layRecipeItemCol.removeAllViews();
				// Cleared so a recycled cell does not keep the previous recipe's image or digits,
				// including when the category matches no case below.
				viewHolder.recipeItem[col].imgRecipeCategory.setImageDrawable(null);
				viewHolder.recipeItem[col].imgRecipeCategoryDigi.setVisibility(View.GONE);
				rowid = itemrow.get(col);
				LinearLayout incLayout = makeRecipeItem(rowid, viewHolder.recipeItem[col]);
				viewHolder.recipeItem[col].layRecipeItemCol.addView(incLayout);
			}

			// request the next page once the list is scrolled near its end
			if (recipes.rowno > showedRowno && (position >= getCount() - 5)) {
				// Storing rowno before the request stops later rows from sending it again; another
				// fetch happens only once rowno grows. With 40 rows, positions 35 to 39 qualify.
				showedRowno = recipes.rowno;
				activity.getNewRecipeListJson();
			}
		}
		return v;
	}

	/**
	 * Fills and returns the cell's own layout for recipe rowid; a negative rowid hides the cell.
	 */
	LinearLayout makeRecipeItem(int rowid, RecipeItem recipeItemviewHolder) {
		LinearLayout incLayout = recipeItemviewHolder.layRecipeItem;

		if (rowid < 0) {
			incLayout.setVisibility(View.GONE);
		} else {
			incLayout.setVisibility(View.VISIBLE);

			RecipeList row = recipes.datas.get(rowid);

			boolean getflg = false;
			// Types 1, 3 and 4 show no label. Type 2 locked shows "Lv.<needlevel>" at 24 scale.
			// Type 2 unlocked and type 5 show the get text at 22 scale with the blink effect. Any
			// other type shows the label with no effect.
			if (row.disptype == 1 || row.disptype == 3 || row.disptype == 4) {

				recipeItemviewHolder.imgRecipeGetEffect.clearAnimation();
				recipeItemviewHolder.layRecipeGetLabel.setVisibility(View.GONE);
				recipeItemviewHolder.layRecipeGetEffect.setVisibility(View.GONE);

			} else {
				// The shared set is restarted on each bind so the recycled label is tilted again.
				recipeItemviewHolder.txtRecipeItemLevel.startAnimation(getlabelanim);
				recipeItemviewHolder.layRecipeGetLabel.setVisibility(View.VISIBLE);

				if (row.disptype == 2) {
					if (row.islock) {
						recipeItemviewHolder.txtRecipeItemLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								(int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 24));
						recipeItemviewHolder.txtRecipeItemLevel.setText("Lv." + row.needlevel);
					} else {
						recipeItemviewHolder.txtRecipeItemLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								(int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 22));
						recipeItemviewHolder.txtRecipeItemLevel.setText(R.string.l_recipe_get);
						getflg = true;
					}
				} else if (row.disptype == 5) {
					getflg = true;
					recipeItemviewHolder.txtRecipeItemLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 22));
					recipeItemviewHolder.txtRecipeItemLevel.setText(R.string.l_recipe_get);
				}
				if (getflg) {
					recipeItemviewHolder.imgRecipeGetEffect.startAnimation(aniblinkbg);
					recipeItemviewHolder.layRecipeGetEffect.setVisibility(View.VISIBLE);
					// The effect image's bitmap background is set to tile in both directions.
					RecipeListAdapter.fixBackgroundRepeat(recipeItemviewHolder.imgRecipeGetEffect);
				} else {
					recipeItemviewHolder.imgRecipeGetEffect.clearAnimation();
					recipeItemviewHolder.layRecipeGetEffect.setVisibility(View.GONE);
				}
			}

			// Every type except 3 and 4 gets the generic background and one of five category
			// images, for categories 10 to 50, sized by category_icon_lp.
			if (row.disptype != 3 && row.disptype != 4) {

				recipeItemviewHolder.layRecipeIconBgi.setBackgroundResource(R.drawable.bgi_recipe_item_icon_x);
				recipeItemviewHolder.imgRecipeCategorySub.setVisibility(View.INVISIBLE);
				switch (row.category) {
				case 10:
					recipeItemviewHolder.imgRecipeCategory.setImageResource(R.drawable.cook_9_1_2x);
					break;
				case 20:
					recipeItemviewHolder.imgRecipeCategory.setImageResource(R.drawable.cook_9_2_2x);
					break;
				case 30:
					recipeItemviewHolder.imgRecipeCategory.setImageResource(R.drawable.cook_9_3_2x);
					break;
				case 40:
					recipeItemviewHolder.imgRecipeCategory.setImageResource(R.drawable.cook_9_4_2x);
					break;
				case 50:
					recipeItemviewHolder.imgRecipeCategory.setImageResource(R.drawable.cook_9_5_2x);
					break;
				default:
					break;
				}

				recipeItemviewHolder.imgRecipeCategory.setLayoutParams(category_icon_lp);
			} else {
				// Types 3 and 4 get a background and corner sub-icon for the category, plus the
				// recipe's own image from the local cache, sized as a thumbnail; an id of 0 means
				// no case matched.
				int bgid = 0;
				int ct_icon_id = 0;

				switch (row.category) {
				case 10:
					bgid = R.drawable.bgi_recipe_item_icon_ct1_x;
					ct_icon_id = R.drawable.cook_cat_1_2x;
					break;
				case 20:
					bgid = R.drawable.bgi_recipe_item_icon_ct2_x;
					ct_icon_id = R.drawable.cook_cat_2_2x;
					break;
				case 30:
					bgid = R.drawable.bgi_recipe_item_icon_ct3_x;
					ct_icon_id = R.drawable.cook_cat_3_2x;
					break;
				case 40:
					bgid = R.drawable.bgi_recipe_item_icon_ct4_x;
					ct_icon_id = R.drawable.cook_cat_4_2x;
					break;
				case 50:
					bgid = R.drawable.bgi_recipe_item_icon_ct5_x;
					ct_icon_id = R.drawable.cook_cat_5_2x;
					break;
				default:
					break;
				}

				if (bgid != 0) {
					recipeItemviewHolder.layRecipeIconBgi.setBackgroundResource(bgid);
				}
				if (ct_icon_id != 0) {
					recipeItemviewHolder.imgRecipeCategorySub.setImageResource(ct_icon_id);
					recipeItemviewHolder.imgRecipeCategorySub.setVisibility(View.VISIBLE);
				} else {
					recipeItemviewHolder.imgRecipeCategorySub.setVisibility(View.INVISIBLE);
				}

				// With no image path the cell shows neither an image nor the stomach-point digits.
				String path = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(row.fname);
				if (path != null) {
					iconImageManager.findFromLocal(path, recipeItemviewHolder.imgRecipeCategory, false);

					recipeItemviewHolder.imgRecipeCategory.setLayoutParams(cook_icon_lp);

					// The digits are built as images only for a positive stomachpoint.
					if (row.stomachpoint > 0) {
						recipeItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);
						ImageUtil.digitToImage(context, recipeItemviewHolder.imgRecipeCategoryDigi, row.stomachpoint);
					} else {
						recipeItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
					}
				} else {
					DebugManager.printLog("--------- path = null ---------");
					recipeItemviewHolder.imgRecipeCategory.setImageDrawable(null);
					recipeItemviewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
				}
			}

			// The fog overlay appears only on type 3, so type 4 shows the same icon without it.
			if (row.disptype == 3) {
				recipeItemviewHolder.layRecipeItemFog.setVisibility(View.VISIBLE);
			} else {
				recipeItemviewHolder.layRecipeItemFog.setVisibility(View.GONE);
			}

			recipeItemviewHolder.txtRecipeItemNo.setText("No." + row.order);
			// For example "tag_recipe_item-12-305" carries both the datas index and the item
			// number for the click listener.
			incLayout.setTag("tag_recipe_item-" + rowid + "-" + row.itemno);
		}
		return incLayout;
	}

	/**
	 * A per-row cache of four cell holders; RecipeItem is an inner class, so it is created with
	 * viewHolder.new.
	 */
	public class ViewHolder {
		public RecipeItem[] recipeItem;

		public class RecipeItem {
			public FrameLayout layRecipeItemCol;
			public LinearLayout layRecipeItem;
			public FrameLayout layRecipeIconBgi;
			public TextView txtRecipeItemLevel;
			public FrameLayout layRecipeGetLabel;
			public FrameLayout layRecipeGetEffect;
			public ImageView imgRecipeCategorySub;
			public ImageView imgRecipeCategory;
			public RelativeLayout imgRecipeCategoryDigi;
			public FrameLayout layRecipeItemFog;
			public TextView txtRecipeItemNo;
			public ImageView imgRecipeGetEffect;
		}
	}

	/**
	 * mutate() runs before the tile mode is changed, so other drawables that share this bitmap's
	 * state keep their own tiling. A background that is not a BitmapDrawable is left alone.
	 */
	public static void fixBackgroundRepeat(View view) {
	    Drawable bg = view.getBackground();
	    if(bg != null) {
	        if(bg instanceof BitmapDrawable) {
	            BitmapDrawable bmp = (BitmapDrawable) bg;
	            bmp.mutate(); // make sure that we aren't sharing state anymore
	            bmp.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
	        }
	    }
	}

}
