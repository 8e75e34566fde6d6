/*
 * Shows a recipe's details in a popup and lets the player buy or inspect ingredients, claim the
 * recipe, or start cooking. prepare reads the recipe and counts from a Bundle; onAttachedToWindow
 * then reads recipe, so prepare must have supplied a non-null one before the dialog is shown.
 * onAttachedToWindow builds the frame, sizes every view as a fraction of screen width, and fills
 * the icon, start button and detail area. Depending on disptype, the detail area is either a
 * checklist of conditions (type 2) or four ingredient/cooker slots. Slot taps carry a
 * dash-separated tag that onButtonClick splits to open a buy or info dialog on the owner activity.
 * Starting to cook goes through onCookStart, which fetches the player's skills on a background
 * thread before forwarding the start click or offering a skill choice.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.service.recipe.RecipeThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * レシピ情報ポップアップ
 */
public class RecipeDialog extends AbstractCommonDialog {
	
	/**
	 * Bundle keys for skill data; in the code shown, prepare reads none of these.
	 */
	public static final String DATA_HAVE_SKILL_M_2 = "haveSkillM2";
	public static final String DATA_HAVE_SKILL_M_3 = "haveSkillM3";
	public static final String DATA_HAVE_SKILL_M_4 = "haveSkillM4";
	public static final String DATA_HAVE_SKILL_M_5 = "haveSkillM5";
	/**
	 * Bundle key for a skill count; prepare does not read it, and the skillnum field is set from
	 * the server list in onCookStart.
	 */
	public static final String DATA_SKILLNUM = "skillnum";

	// 自分のお部屋のデータか判定
	public static final String DATA_ISFROMMYROOM = "isFromMyRoom";

	/**
	 * Bundle key for how many times the recipe can be cooked; prepare reads it only when a recipe
	 * is present.
	 */
	public static final String DATA_COOKABLENUM = "cookablenum";
	
	// data
	private RecipeM.RecipeList recipe;
	/**
	 * Filled from DATA_ISFROMMYROOM in prepare and reassigned in onAttachedToWindow before the
	 * start button's handler is chosen.
	 */
	private boolean isFromMyRoom;
	/**
	 * Set in onCookStart to the size of the fetched skill list, and used there to pick the colour
	 * of the "no skill" choice.
	 */
	private int skillnum;
	/**
	 * Stays 0 unless prepare finds a recipe; 0 leaves the start button dimmed for the cooking
	 * types and keeps the cooking listeners unset.
	 */
	private int cookablenum = 0;
	
	/**
	 * Ingredient and cooker data of the recipe; drives the four slots, the cook-point message and
	 * the buy/info dialogs.
	 */
	private RecipeM.RecipeInfo recipeInfoDetail;
	/**
	 * Condition data of the recipe; drives the type-2 checklist, the lock check and the cook
	 * points quoted in the claim confirmation.
	 */
	private RecipeM.ConditionList conditionInfo;

	// 画面幅に対する文字サイズの比率
	private final double FONT_RATE;
	
	/**
	 * Kept for resource lookups, and cast to RecipeActivity in finalize, so it must be that
	 * activity.
	 */
	private Context context;

	/**
	 * Inflates the layout and hands the close and start buttons to the base class, which routes
	 * their clicks; the back key acts like the close button.
	 */
	public RecipeDialog(Context context) {
		super(context);
		// Equals 1/640, so a size of n means n pixels on a 640-px-wide screen, scaled to the real
		// width; on a 1080-px screen, 1080 × 0.0015625 × 24 = 40.5, which becomes 40 px.
		FONT_RATE = 0.0015625;
		setContentView(R.layout.pop_recipe_info);

		// ボタンの登録
		registerButtons(R.id.i_btn_close, R.id.i_btn_recipe_start);

		// Backボタンの対象指定
		setBackbuttonRefButton(R.id.i_btn_close);
		this.context = context;
	}

	/**
	 * Call before the dialog is attached; onAttachedToWindow and every show* method dereference
	 * recipe.
	 */
	@Override
	public void prepare(Bundle data) {
		// データから必要なデータを取得
		super.prepare(data);
		// A missing key reads as false.
		isFromMyRoom = data.getBoolean(DATA_ISFROMMYROOM);
		// The recipe arrives under the generic "userdata2" key; if it is absent, recipeInfoDetail,
		// conditionInfo and cookablenum keep whatever values they already had.
		recipe = (RecipeM.RecipeList) data.get("userdata2");
		if (recipe != null) {
			recipeInfoDetail = recipe.recipeinfo;
			conditionInfo = recipe.conditioninfo;
			cookablenum = data.getInt(DATA_COOKABLENUM);
		}
	}

	// スタートボタン
	public void showStartButton() {
		// Picks the button image from disptype. Types 1 and 5 share one image, and 3 and 4 share
		// another. Any other type returns before the button or message is touched.
		int btn_img_id = 0;

		switch (recipe.disptype) {
		case 1:
			btn_img_id = R.drawable.btn_recipe_recipeget_withcook;
			break;

		case 2:
			btn_img_id = R.drawable.btn_recipe_recipeget;
			break;

		case 3:
			btn_img_id = R.drawable.btn_recipe_cookstart;
			break;

		case 4:
			btn_img_id = R.drawable.btn_recipe_cookstart;
			break;

		case 5:
			btn_img_id = R.drawable.btn_recipe_recipeget_withcook;
			break;

		default:
			return;
		}

		Button button = (Button) findViewById(R.id.i_btn_recipe_start);
		// mutate() gives this drawable its own state, so the alpha change does not spread to other
		// users of the same resource.
		Drawable d = context.getResources().getDrawable(btn_img_id).mutate();
		// Alpha 60 of 255 gives a dimmed, disabled look; onAttachedToWindow reads this same
		// background afterwards and may raise it back to 255.
		d.setAlpha(60);
		button.setBackgroundDrawable(d);
		button.setEnabled(false);

		// 調理ポイントなしの文言
		TextView tv = (TextView)findViewById(R.id.i_txt_recipe_info_message);
		// The "no cook points" note appears for every handled type except 2 (the condition
		// checklist) whenever cangetcookpnt is false.
		if (recipe.disptype != 2 && recipeInfoDetail.cangetcookpnt == false) {
			tv.setText(context.getResources().getString( R.string.m_recipe_cookpoint_nothing ));
			tv.setVisibility(View.VISIBLE);
		}
		else {
			tv.setVisibility(View.GONE);
		}
	}

	// レシピアイコン
	public void showRecipeIcon() {
		// Types 1, 2 and 5 show a blank thumbnail with a category badge; the other types show the
		// dish image and, when positive, its stomach points as digit images.
		ItemThumbView thumb = (ItemThumbView) findViewById(R.id.i_lay_cooking);
		
		if (recipe.disptype == 1 || recipe.disptype == 2 || recipe.disptype == 5) {
			cacheManager.findFromLocal("blank_item_thumb",
					thumb.getThumbImageView(), true, true, 0, 0);

			// カテゴリーアイコン
			ImageView iv = (ImageView)findViewById(R.id.i_img_food_category);
			// Categories 10 to 50 map to five badges; any other value leaves the view's previous
			// image in place while still making it visible.
			switch(recipe.category) {
			case 10:
				iv.setImageResource(R.drawable.cook_9_1_2x);
				break;
			case 20:
				iv.setImageResource(R.drawable.cook_9_2_2x);
				break;
			case 30:
				iv.setImageResource(R.drawable.cook_9_3_2x);
				break;
			case 40:
				iv.setImageResource(R.drawable.cook_9_4_2x);
				break;
			case 50:
				iv.setImageResource(R.drawable.cook_9_5_2x);
				break;
			}
			// The badge is shown even when no case above matched.
			iv.setVisibility(View.VISIBLE);
			
			RelativeLayout stNumLay = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
			stNumLay.setVisibility(View.GONE);

		} else {
			// Without a cache manager no dish image can be loaded, so only the stomach-point area
			// is hidden.
			if (cacheManager != null) {
				// Builds the missing image name as itemno_itemtype and writes it back into the
				// recipe, so later calls reuse it.
				if (recipe.fname == null) {
					recipe.fname = recipe.itemno + "_" + recipe.itemtype;
				}
				cacheManager.findFromLocal(
						PC_ItemFolderPolicy
								.objectImagePathWithNameRecipe(recipe.fname),
						thumb.getThumbImageView(), true, true,
						0, 0);

				ImageView iv = (ImageView)findViewById(R.id.i_img_food_category);
				iv.setVisibility(View.GONE);
				// 満杯まんぷく数
				if (recipe.stomachpoint > 0) {
					// Hidden when stomachpoint is 0 or negative; digitToImage draws the number
					// into this layout.
					RelativeLayout stNumLay = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
					stNumLay.setVisibility(View.VISIBLE);
					ImageUtil.digitToImage(context, stNumLay, recipe.stomachpoint);
				}
				else {
					RelativeLayout stNumLay = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
					stNumLay.setVisibility(View.GONE);
				}
			} else {
				RelativeLayout stNumLay = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
				stNumLay.setVisibility(View.GONE);
			}
		}
	}

	// レシピ詳細 
	public void showRecipeDetail() {

		// All sizes in this method are fractions of the screen width, for example padding 0.03 on
		// a 640-px screen gives (int)19.2 = 19 px.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// The stomach-point line appears first in the description for both branches.
		String stomach_pnt_str = context.getResources().getString( R.string.l_recipe_stomach_point ) + " +" + recipe.stomachpoint;

		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_recipe_necessary);

		// Clearing first keeps repeated calls from stacking a second table under the first.
		fl.removeAllViews();

		// 条件一覧を表示する場合
		if (recipe.disptype == 2) {
			((TextView)findViewById(R.id.i_recipe_info_title_label)).setText(conditionInfo.itemname);

			// In the checklist branch the owned count is always shown as 0.
			int num = 0;
			String own_num_str = context.getResources().getString( R.string.f_recipe_own_num,
					num );
			((TextView)findViewById(R.id.i_txt_recipe_desc)).setText(stomach_pnt_str +"\n" + own_num_str);

			fl.setPadding((int)(x_px * 0.03), 0,(int)(x_px * 0.03), 0);

			TableLayout tableLayout =  new TableLayout(context);
			tableLayout.setLayoutParams(new TableLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			fl.addView(tableLayout);

			// Checkbox squares are 6% of width, e.g. 38 px on 640 px; text sits 1% of width to
			// their right.
			int checkboxsize = (int)(x_px * 0.06);
			int txtmargin = (int)(x_px * 0.01);

			// One row per condition: a checked or unchecked box depending on clear, then the
			// description truncated with an ellipsis at the end.
			for ( RecipeM.Condition con : conditionInfo.conditions ) {
				TableRow tr =  new TableRow(context);
				tableLayout.addView(
						tr, 
						new TableLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				ImageView iv = new ImageView(context);
				if (con.clear == true) {
					iv.setImageResource(R.drawable.img_checkboxon);
				}
				else {
					iv.setImageResource(R.drawable.img_checkboxoff);
				}
				tr.addView(iv,
						new TableRow.LayoutParams(
								checkboxsize,
								checkboxsize));

				TextView tv = new TextView(context);
				tv.setEllipsize(TextUtils.TruncateAt.END);

				TableRow.LayoutParams tlp = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				tlp.setMargins(txtmargin, 0, 0, 0);

				tv.setTextColor( Color.parseColor("#3d2a18") );
				tv.setText(con.desc);
				DebugManager.printLog("debug03", "recipi item txt : " + con.desc);
				tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) );

				tr.addView(tv, tlp);

			}

		} // if recipe disptype
		// 必要な材料を表示する場合
		else {
			((TextView)findViewById(R.id.i_recipe_info_title_label)).setText(recipeInfoDetail.itemname);

			// Counts of 0 or less are shown as 0.
			int num = 0;
			if (recipeInfoDetail.count > 0) {
				num = recipeInfoDetail.count;
			}
			String own_num_str = context.getResources().getString( R.string.f_recipe_own_num,
					num );
			((TextView)findViewById(R.id.i_txt_recipe_desc)).setText(stomach_pnt_str +"\n" + own_num_str);

			fl.setPadding((int)(x_px * 0.02), 0,(int)(x_px * 0.02), 0);

			TableLayout tableLayout =  new TableLayout(context);
			tableLayout.setLayoutParams(new TableLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			// Stretching all four columns spreads the four slots evenly across the table.
			for ( int i = 0 ; i < 4 ; i++ ) {
				tableLayout.setColumnStretchable(i, true);
			}
			fl.addView(tableLayout);
			// Adds a top margin of 2% of width above the slot row.
			FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)tableLayout.getLayoutParams();
			fllp.setMargins(0, (int)(x_px * 0.02), 0, 0);

			TableRow itemimgRow =  new TableRow(context);

			LayoutInflater inflater = LayoutInflater.from(getContext());
			final int ITEMNUM = 4;
			// Always builds four slots. Indexes below foods.size() are foods, and the index equal
			// to foods.size() is the cooker when cookertype is nonzero; any remaining slots stay
			// empty. With 2 foods and a cooker, slots 0–1 are foods, 2 is the cooker and 3 is
			// empty. With 4 or more foods, only the first 4 show and no cooker slot exists.
			for ( int itemcount = 0 ; itemcount < ITEMNUM ; itemcount++ ) {
				LinearLayout incLayout
				= (LinearLayout)inflater.inflate(R.layout.ico_recipe_necessary_item_x,null);
				FrameLayout ico_fl = (FrameLayout)incLayout.findViewById(R.id.i_lay_recipe_icon_bgi);
				// The icon frame is a square of 17.1% of width, about 109 px on 640 px.
				ico_fl.setLayoutParams(culLayoutParamsSizeFromX(ico_fl,0.171,0.171));

				// An empty fname marks an empty slot, which is skipped by the image block below.
				String fname = "";
				int ownnum = 0;
				int buyflg = 0;
				String itemtype = "";

				// 食材
				if (itemcount < recipeInfoDetail.foods.size()) {
					// Food images are looked up by itemno followed by "_object".
					fname = recipeInfoDetail.foods.get(itemcount).itemno + "_object";
					ownnum = recipeInfoDetail.foods.get(itemcount).count;
					itemtype = "food";
					// Foods of type "shop" or "plant" get a buy button whatever their owned count;
					// any other type gets an info button.
					if (recipeInfoDetail.foods.get(itemcount).type.equals("shop")) {
						buyflg = 1;
					}
					if (recipeInfoDetail.foods.get(itemcount).type.equals("plant")) {
						buyflg = 1;
					}
				}
				// 鍋
				else if (itemcount == recipeInfoDetail.foods.size() && recipeInfoDetail.cooker.cookertype != 0 ) {
					fname = recipeInfoDetail.cooker.itemno + "_object";
					// A cooker's count is reduced to owned (1) or not owned (0).
					if ( recipeInfoDetail.cooker.count > 0 ) {
						ownnum = 1;
					}
					else {
						ownnum = 0;
					}
					itemtype = "cooker";

					// A cooker gets a buy button only when none is owned.
					if (ownnum <= 0) {
						buyflg = 1;
					}
				}


				// 画像をセット
				if (!fname.equals("")) {
					// Only slots with an item get an image, count, button and click handlers.
					ImageView iv
					= new ImageView(context);
					// Image views take the slot index 0–3 as their id.
					iv.setId(itemcount);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (cacheManager != null) {
						cacheManager.findFromLocal(
								PC_ItemFolderPolicy.objectImagePathWithName(fname),
								iv, false);
					}

					// The image is 17.1% × 15.1% of width, centred in the frame.
					ico_fl.addView(iv,new FrameLayout.LayoutParams(
							(int)(x_px * 0.171),(int)(x_px * 0.151),Gravity.CENTER));

					// 所持数(テキスト)
					TextView tv = new TextView(context);
					// The owned count is drawn in the frame's top-right corner, in the same scaled
					// font as the rest of the popup.
					tv.setText(ownnum + "");
					tv.setTextColor( Color.parseColor("#ff0170") );
					tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) );

					FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					tvlp.gravity = Gravity.RIGHT;
					tvlp.rightMargin = (int)(x_px * 0.006 );
					tv.setLayoutParams(tvlp);

					ico_fl.addView(tv);

					// ボタンをセット
					Button btn = (Button)incLayout.findViewById(R.id.i_btn_recipe_food_buy);
					// buyflg selects both the button image and the "buy"/"info" word in the tag.
					if (buyflg == 1) {
						btn.setBackgroundResource(R.drawable.btn_recipe_buy);

						// onButtonClick splits this tag on "-", so no part may contain a dash. For
						// example, "tag_recipe_necessary_item-buy-food-1" splits into kind "buy",
						// type "food" and index 1.
						final String tag = "tag_recipe_necessary_item-buy-" + itemtype + "-" + itemcount;
						btn.setTag(tag);
						// The frame carries the same tag, so tapping the icon does the same as
						// tapping its button.
						ico_fl.setTag(tag);
					}
					else {
						btn.setBackgroundResource(R.drawable.btn_recipe_shousai);

						final String tag = "tag_recipe_necessary_item-info-" + itemtype + "-" + itemcount;
						btn.setTag(tag);
						ico_fl.setTag(tag);
					}

					// The button is 15% × 6.25% of width, with a top margin of 2% of width below
					// the icon.
					LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
					lllp.width = (int)(x_px * 0.15);
					lllp.height =(int)(x_px * 0.0625);
					lllp.setMargins(0, (int)(x_px * 0.02), 0, 0);
					btn.setLayoutParams(lllp);

					// Both listeners read the tag from the tapped view rather than capturing
					// itemcount.
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							final String tag = (String)v.getTag();
							onButtonClick(tag);

						}
					});
					ico_fl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							final String tag = (String)v.getTag();
							onButtonClick(tag);

						}
					});

					// A fog overlay is added last, so it covers both the image and the count when
					// none is owned.
					if (ownnum <= 0) {
						FrameLayout fl_fog = new FrameLayout(context);
						fl_fog.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bgi_recipe_item_fog_x));
						ico_fl.addView(fl_fog,new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT));
					}

					btn.setVisibility(View.VISIBLE);
				} // if itemimg

				// Empty slots are still added, so the four columns line up.
				itemimgRow.addView(incLayout);

			} // for
			// The single row of four slots forms the whole table.
			tableLayout.addView(
					itemimgRow, 
					new TableLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

		} // else recipe disptype

	} // showRecipeDetail

	/**
	 * Handles slot taps by decoding the tag built in showRecipeDetail and looking the item up
	 * again in recipeInfoDetail.
	 */
	private void onButtonClick(String tag) {
		// Part 0 is the fixed prefix; parts 1–3 hold the kind, the item type and the slot index.
		String[] tagAry = tag.split("-");

		String btnkindstr = tagAry[1];
		String foodtype = tagAry[2];
		// For foods the index points into foods; for the cooker it equals foods.size() and is not
		// used.
		int itemindex = Integer.valueOf(tagAry[3]);

		// 購入
		if ( btnkindstr.equals("buy") ) {
			// The buy path copies the item's fields into a Bundle for the purchase dialog; an
			// unknown item type returns without showing anything.
			Bundle args = new Bundle();
			String name;
			int price;
			int id;
			String type;
			int ownnum;
			String itemtype;

			switch ( foodtype ) {
			case "food":
				name = recipeInfoDetail.foods.get(itemindex).itemname;
				price = recipeInfoDetail.foods.get(itemindex).price;
				id = recipeInfoDetail.foods.get(itemindex).itemno;
				type = "food";
				ownnum = recipeInfoDetail.foods.get(itemindex).count;
				itemtype = recipeInfoDetail.foods.get(itemindex).itemtype;
				break;
			case "cooker":
				name = recipeInfoDetail.cooker.itemname;
				price = recipeInfoDetail.cooker.price;
				id = recipeInfoDetail.cooker.itemno;
				type = "cooker";
				ownnum = recipeInfoDetail.cooker.count;
				itemtype = recipeInfoDetail.cooker.itemtype;
				break;
			default:
				return;
			}

			args.putString("recipeitembuy_name",name);
			args.putInt("recipeitembuy_id",id);
			args.putInt("recipeitembuy_price",price);
			args.putString("recipeitembuy_type",type);
			args.putInt("recipeitembuy_ownnum",ownnum);
			args.putString("recipeitembuy_itemtype",itemtype);

			// The dialog is not shown when the owner activity is finishing.
			if (!getOwnerActivity().isFinishing()) {
				getOwnerActivity().showDialog(DID_RECIPE_BUY_ITEM, args);
			}

		} // if btnkindstr
		// 詳細
		else if (btnkindstr.equals("info")) {
			// The info path covers foods without a buy button and a cooker that is already owned.
			String title = "";
			String desc = "";

			// 食材の場合
			if (foodtype.equals("food")) {
				title = recipeInfoDetail.foods.get(itemindex).itemname;

				// Only foods of type "tree" or "quest" get an explanation; any other type leaves
				// the description empty.
				if (recipeInfoDetail.foods.get(itemindex).type.equals("tree")) {
					desc = context.getResources().getString( R.string.m_recipe_ingredient_info_tree );
				}
				else if (recipeInfoDetail.foods.get(itemindex).type.equals("quest")) {
					desc = context.getResources().getString( R.string.m_recipe_ingredient_info_quest );
				}

				// The count 1 here goes with the one-element buttonNames array, as 2 goes with two
				// names in the confirmation dialogs.
				Bundle data = NotificationDialog.makeBundle(title,desc,1);

				// ボタン名
				String[] buttonNames = new String[1];
				buttonNames[0] = getString(R.string.l_ok_space);
				data.putStringArray("buttonNames",buttonNames);

				// ダイアログID
				data.putInt("userdata", DID_RECIPE_MESSAGE);

				// 表示
				if (!getOwnerActivity().isFinishing()) {
					getOwnerActivity().showDialog(DID_NOTIFICATION, data);
				}
			}

			// 鍋の場合
			if (foodtype.equals("cooker")) {
				// The cooker info always shows the fixed "already owned" text, because only an
				// owned cooker gets an info button.
				title = context.getResources().getString( R.string.l_recipe_cooker_info_title );
				desc = context.getResources().getString( R.string.m_recipe_cooker_info_own );

				Bundle data = NotificationDialog.makeBundle(title,desc,1);
				// ボタン名
				String[] buttonNames = new String[1];
				buttonNames[0] = getString(R.string.l_ok_space);
				data.putStringArray("buttonNames",buttonNames);

				// ダイアログID
				data.putInt("userdata", DID_RECIPE_MESSAGE);

				// 表示
				if (!getOwnerActivity().isFinishing()) {
					getOwnerActivity().showDialog(DID_NOTIFICATION, data);
				}
			}

		} // if btnkindstr
	} // onButtonClick

	/**
	 * Heights are also fractions of the width, so the popup keeps the same shape on any aspect
	 * ratio; the base layout is 0.9406 × 1.0625 of width, 601 × 680 px on a 640-px screen.
	 */
	private void fitDialogSize() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// ベースレイアウト
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_recipe_info);
		// culLayoutParamsSizeFromX edits the view's own params in place; passing them back to
		// setLayoutParams triggers a new layout.
		fl.setLayoutParams(culLayoutParamsSizeFromX(fl,0.9406,1.0625));

		// ポップアップ閉じるボタン
		Button btn = (Button)findViewById(R.id.i_btn_close);
		btn.setLayoutParams(culLayoutParamsSizeFromX(btn,0.1125,0.1219));

		// ポップアップレイアウト1
		LinearLayout ll = (LinearLayout)findViewById(R.id.i_lay_necessary) ;
		ll.setLayoutParams(culLayoutParamsSizeFromX(ll,0.7844,0.3781));

		TextView tv = (TextView)findViewById(R.id.i_txt_recipe_necessary_item);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) ); 
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins((int)(x_px * 0.03), (int)(x_px * 0.02), 0 , 0);
		tv.setLayoutParams(lllp);

		// ポップアップタイトルレイアウト
		TextView tv1 = (TextView)findViewById(R.id.i_recipe_info_title_label);
		// The title uses 26 on the 640 scale, while the other texts use 24.
		tv1.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 26) ); 
		tv1.setLayoutParams(culLayoutParamsSizeFromX(tv1,0.7844,0.0688));
		// Gives the title a top margin of 4.22% and a bottom margin of 1% of width.
		tv1.setLayoutParams(culLayoutParamsMargin_LinearLayout( (LinearLayout.LayoutParams)tv1.getLayoutParams(),0.0,0.0422,0.0,0.01));

		// ポップアップ調理に必要な材料 / 食材/調理器具の取得方法
		TextView tv2 = (TextView)findViewById(R.id.i_txt_recipe_necessary_item);
		tv2.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) ); 

		// ポップアップレイアウト2
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.i_lay_cook_info) ;
		ll1.setLayoutParams(culLayoutParamsSizeFromX(ll1,0.7844,0.2594));		

		// アイテムイメージ
		ItemThumbView thumb =(ItemThumbView) (findViewById(R.id.i_lay_cooking));
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)thumb.getLayoutParams();
		// The dish thumbnail is 24.06% × 21.25% of width; the category badge below is a 15%
		// square.
		fllp.width =(int)(x_px * 0.2406);
		fllp.height=(int)(x_px * 0.2125);
		thumb.setLayoutParams(fllp);		

		// カテゴリーアイコン
		ImageView iv1 = (ImageView)findViewById(R.id.i_img_food_category);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)iv1.getLayoutParams();
		fllp1.width =(int)(x_px * 0.15);
		fllp1.height=(int)(x_px * 0.15);
		iv1.setLayoutParams(fllp1);


		// 満腹%数ラベル
		TextView tv3 = (TextView)findViewById(R.id.i_txt_recipe_info);
		tv3.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) ); 
		tv3.setLayoutParams(culLayoutParamsMargin_LinearLayout( (LinearLayout.LayoutParams)tv3.getLayoutParams(),0.0,0.02,0.0,0.0));

		// 情報
		TextView tv4 = (TextView)findViewById(R.id.i_txt_recipe_desc);
		tv4.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) );
		tv4.setLayoutParams(culLayoutParamsMargin_LinearLayout( (LinearLayout.LayoutParams)tv4.getLayoutParams(),0.0,0.02,0.0,0.0));

		// 注意書き
		TextView tv5 = (TextView)findViewById(R.id.i_txt_recipe_info_message);
		tv5.setTextSize( TypedValue.COMPLEX_UNIT_PX ,(int)(x_px * FONT_RATE * 24) );

		// つくる/もらう ボタン
		Button btn1 = (Button)findViewById(R.id.i_btn_recipe_start);
		btn1.setLayoutParams(culLayoutParamsSizeFromX(btn1,0.5281,0.1219));	
		btn1.setLayoutParams(culLayoutParamsMargin_LinearLayout( (LinearLayout.LayoutParams)btn1.getLayoutParams(),0.0,0.0391,0.0,0.0));
	}

	/**
	 * Sizes the nine-piece frame: corner pieces are 3.44% of width wide, top pieces 3.44% tall and
	 * bottom pieces 7.19% tall. Middle pieces are sized in one direction only and fill the other.
	 * Returns the same view it was given.
	 */
	private View fitLayoutBg(View content) {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// ベースレイアウト
		LinearLayout ll = (LinearLayout)content.findViewById(R.id.bg_popup) ;
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		// The frame (0.9031 × 1.0344 of width) is slightly smaller than the dialog layout sized in
		// fitDialogSize.
		fllp.width =  (int)(x_px * 0.9031);
		fllp.height = (int)(x_px * 1.0344);
		ll.setLayoutParams(fllp);

		// 左上
		ImageView iv = (ImageView)content.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =  (int)(x_px * 0.0344);
		lllp.height = (int)(x_px * 0.0344);
		iv.setLayoutParams(lllp);

		// 上真ん中
		ImageView iv1 = (ImageView)content.findViewById(R.id.bg_popup_mt);
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)iv1.getLayoutParams();
		lllp1.height = (int)(x_px * 0.0344);
		iv1.setLayoutParams(lllp1);

		// 右上
		ImageView iv2 = (ImageView)content.findViewById(R.id.bg_popup_rt);
		LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)iv2.getLayoutParams();
		lllp2.width =  (int)(x_px * 0.0344);
		lllp2.height = (int)(x_px * 0.0344);
		iv2.setLayoutParams(lllp2);		

		// 左真ん中
		ImageView iv3 = (ImageView)content.findViewById(R.id.bg_popup_ml);
		LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams)iv3.getLayoutParams();
		lllp3.width = (int)(x_px * 0.0344);
		iv3.setLayoutParams(lllp3);

		// 真ん中右
		ImageView iv4 = (ImageView)content.findViewById(R.id.bg_popup_mr);
		LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams)iv4.getLayoutParams();
		lllp4.width = (int)(x_px * 0.0344);
		iv4.setLayoutParams(lllp4);

		// 左下
		ImageView iv5 = (ImageView)content.findViewById(R.id.bg_popup_lb);
		LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams)iv5.getLayoutParams();
		lllp5.width =  (int)(x_px * 0.0344);
		lllp5.height = (int)(x_px * 0.0719);
		iv5.setLayoutParams(lllp5);

		// 下真ん中
		ImageView iv6 = (ImageView)content.findViewById(R.id.bg_popup_mb);
		LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams)iv6.getLayoutParams();
		lllp6.height = (int)(x_px * 0.0719);
		iv6.setLayoutParams(lllp6);

		// 右下
		ImageView iv7 = (ImageView)content.findViewById(R.id.bg_popup_rb);
		LinearLayout.LayoutParams lllp7= (LinearLayout.LayoutParams)iv7.getLayoutParams();
		lllp7.width =  (int)(x_px * 0.0344);
		lllp7.height = (int)(x_px * 0.0719);
		iv7.setLayoutParams(lllp7);		

		// Returning content lets the caller reassign and add it in one flow.
		return content;
	}

	/**
	 * Overload for containers; the TextView overload below also covers Button, which extends
	 * TextView.
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(ViewGroup v,double rate_x,double rate_y) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		lp.width  = (int)(x_px * rate_x);
		lp.height = (int)(x_px * rate_y);

		return lp;
	}

	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(TextView v,double rate_x,double rate_y) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		lp.width  = (int)(x_px * rate_x);
		lp.height = (int)(x_px * rate_y);

		return lp;
	}

	/**
	 * Sets all four margins as fractions of screen width on the given params and returns them for
	 * setLayoutParams.
	 */
	private ViewGroup.LayoutParams culLayoutParamsMargin_LinearLayout( 
			LinearLayout.LayoutParams lp,double rate_left,double rate_top,double rate_right,double rate_bottom) {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		lp.setMargins((int)(x_px * rate_left),(int)(x_px * rate_top),(int)(x_px * rate_right),(int)(x_px * rate_bottom));

		return lp;
	}

	/**
	 * Builds the whole popup each time it is attached. The order matters: showStartButton dims the
	 * button before the code below decides whether to enable it.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		LayoutInflater inflater = (LayoutInflater)getOwnerActivity()
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		FrameLayout  fl_bg = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing first keeps a second attach from stacking another frame.
		fl_bg.removeAllViews();

		View v = inflater.inflate( R.layout.pop_common_bg, null );
		v = fitLayoutBg(v);
		fl_bg.addView(v);
		// Sizing runs after the frame is added and before content is filled in.
		fitDialogSize();
		showRecipeIcon();

		showStartButton();

		showRecipeDetail();

		// スタートボタン
		Button button = (Button) findViewById(R.id.i_btn_recipe_start);
		// For types 1–5 this is the mutated drawable set in showStartButton; other types keep the
		// layout's own background.
		Drawable alpha = button.getBackground();

		// Cooking types (1, 3, 4, 5) are enabled only when the dish can be cooked at least once;
		// type 2 is enabled when its conditions are not locked.
		if ( ((recipe.disptype == 1) 
				|| (recipe.disptype == 3) 
				|| (recipe.disptype == 4) 
				|| (recipe.disptype == 5)) &&  cookablenum > 0 )  {
			alpha.setAlpha(255);
			button.setEnabled(true);
		}
		else if (recipe.disptype == 2 && conditionInfo.islock == false) {
			alpha.setAlpha(255);
			button.setEnabled(true);
		}
		else {
			alpha.setAlpha(60);
			button.setEnabled(false);
		}

		// Re-setting the background applies the alpha chosen above.
		button.setBackgroundDrawable(alpha);
		// Drops the base-class listener, so each branch below installs exactly one handler.
		button.setOnClickListener(null);
		// Types 3 and 4 start cooking through this dialog's own handler.
		if ((recipe.disptype == 4 || recipe.disptype == 3) && cookablenum > 0) {
			isFromMyRoom = true;

			// レシピ詳細からのリクエストの場合
			if (!isFromMyRoom) {
				// Asks for confirmation to go home; the recipe travels as userdata2 so the handler
				// of DID_RECIPE_GOHOME_CONF receives it.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Plays the click sound itself, since this listener replaces the
						// base-class handling.
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

						Bundle data =
								NotificationDialog.makeBundle(context.getResources().getString( R.string.l_recipe_gohome ),
										context.getResources().getString(R.string.m_recipe_gohome),
										2);


						String[] buttonNames = new String[2];
						buttonNames[0] = getString(R.string.l_recipe_gohome_cancel);
						buttonNames[1] = getString(R.string.l_recipe_gohome_ok);
						data.putStringArray("buttonNames",buttonNames);
						data.putInt("userdata",DID_RECIPE_GOHOME_CONF);
						data.putSerializable("userdata2",recipe);
						if (!getOwnerActivity().isFinishing()) {
							getOwnerActivity().showDialog(DID_NOTIFICATION, data);
						}
					}
				});	
			} 
			else {
				// Because isFromMyRoom was just set to true, this branch is the one that runs for
				// types 3 and 4 with a positive cookablenum.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCookStart();
					}
				});
			}
		} 
		else if (recipe.disptype == 2 && conditionInfo.islock == false) {
			// もらう
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logs the tap to Flurry, then asks for confirmation, quoting the cook points
					// needed.
					FlurryAgent.logEvent(getString(R.string.f_tap_cookrecipeget));
					Bundle data =
							NotificationDialog.makeBundle(context.getResources().getString( R.string.l_recipe_get_conf_title ),
									context.getResources().getString(R.string.f_recipe_get_conf_message,
											conditionInfo.needcookpnt),
									2);

					// ボタン名
					String[] buttonNames = new String[2];
					// Index 0 is the "no" choice and index 1 is the confirm choice.
					buttonNames[0] = getString(R.string.l_recipe_get_conf_no);
					buttonNames[1] = getString(R.string.l_recipe_get_conf_ok);
					data.putStringArray("buttonNames",buttonNames);

					// ダイアログID
					data.putInt("userdata",DID_RECIPE_GET_CONF);

					// data2
					data.putSerializable("userdata2",recipe);

					// 表示
					if (!getOwnerActivity().isFinishing()) {
						getOwnerActivity().showDialog(DID_NOTIFICATION, data);
					}
				}
			});
		}
		else if ((recipe.disptype == 5 || recipe.disptype == 1) && cookablenum > 0) {
			// つくる
			registerButtons(R.id.i_btn_recipe_start);
		}
		else{
			// Both remaining branches hand the button back to the base class, which dispatches its
			// clicks through the common dialog listener.
			registerButtons(R.id.i_btn_recipe_start);
		}
	} // onAttachedToWindow

	// cook start
	private void onCookStart() {
		// スキルXが存在しているか一覧取得リクエスト
		RecipeThread t = new RecipeThread( "/rpc/recipe/skill/mylist" );
		// The listener is built with the owner activity and false.
		t.setCompleteListener( new PocketColonyListener(getOwnerActivity(),false) {
			@Override
			protected void onComplete( JsonResultModel result, Object obj ) {
				// The reply is handled on a non-UI thread, so all view and dialog work is posted
				// to the UI thread.
				getOwnerActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.isSuccess()) {
							RecipeM.SkillMyPublicList skillmylist = (RecipeM.SkillMyPublicList)obj;
							// With no skills, or when only one can be cooked, the dialog closes
							// and forwards the start button to the common listener, the same as an
							// ordinary press of that button.
							if (skillmylist == null || skillmylist.list.size() <= 0) {
								// 何もないので実際のつくるの処理を実行
								dismiss();
								if (mOnCommonDialogListener != null) { 
									mOnCommonDialogListener.onButtonClick( findViewById(R.id.i_btn_recipe_start) , userData, userData2 );
								}
							}
							// ひとつでもあれば習得、選択ポップアップを表示する
							else {
								// スキルを使用のポップアップ
								if (cookablenum > 1) {
									// The choice dialog opens only when more than one can be
									// cooked; with exactly one, the else branch below cooks
									// directly.
									Bundle data = NotificationVariableDialog.makeBundle(
											context.getResources().getString( R.string.l_recipe_use_skill ),
											context.getResources().getString(R.string.m_recipe_use_skill)
											);

									// Records the number of fetched skills, which decides the
									// colour of the first choice below.
									skillnum = skillmylist.list.size();
									// 作れる数以下のスキルだけを選択肢に加える
									int listnum = 2;
									for (RecipeM.SkillMyList s:skillmylist.list) {
										if ( s.resultcnt <= cookablenum ) {
											listnum += 1;
										}
									}

									// The three arrays stay parallel: name, tag and button
									// drawable for each choice, in the same index order.
									String[] skillnameArray = new String[listnum];
									String[] buttonTagArray = new String[listnum];
									int[] colorArray = new int[listnum];

									int sid = 0;
									skillnameArray[sid] = new String(getString(R.string.l_recipe_use_skill_no));
									// Tags have the form skillid_resultcnt; "0_1" means cook once
									// without a skill, and "-1_0" below means cancel.
									buttonTagArray[sid] = new String("0_1");
									if (skillnum <= 0) {
										// 使用なし　( 習得スキル0のとき ) 
										colorArray[sid] = R.drawable.btn_pop_positive_378_x;
									}
									else {
										colorArray[sid] = R.drawable.btn_pop_uncertain_378_x;
									}
									++sid;
									// This second pass must use the same resultcnt filter as the
									// count above, or sid would go past listnum.
									for (RecipeM.SkillMyList s:skillmylist.list) {
										if ( s.resultcnt <= cookablenum ) {
											skillnameArray[sid] = new String(getString(
													R.string.f_recipe_use_skill_m_x,s.resultcnt));
											buttonTagArray[sid] = new String(s.skillid + "_" + s.resultcnt); 
											colorArray[sid] = R.drawable.btn_pop_uncertain_378_x;
											++sid;
										}
									}
									skillnameArray[sid] = new String(getString(R.string.l_recipe_use_skill_cancel));
									buttonTagArray[sid] = new String("-1_0");
									colorArray[sid] = R.drawable.btn_pop_negative_378_x;
									++sid;

									// The handler of DID_RECIPE_USE_SKILL reads the chosen entry's
									// tag and the recipe passed as userdata2.
									data.putStringArray("buttonNames",skillnameArray);
									data.putStringArray("buttonTags",buttonTagArray);
									data.putIntArray("buttonColors",colorArray);

									data.putInt("userdata",DID_RECIPE_USE_SKILL);
									data.putSerializable("userdata2",recipe);

									// ダイアログを表示
									if (!getOwnerActivity().isFinishing()) {
										getOwnerActivity().showDialog(DID_NOTIFICATION_VARIABLE, data);
									}
								}
								else {
									// 実際のつくるの処理を実行
									dismiss();
									if (mOnCommonDialogListener != null) { 
										mOnCommonDialogListener.onButtonClick( findViewById(R.id.i_btn_recipe_start) , userData, userData2 );
									}
								}
							}
						} else {
							// On failure, an error built from the result is shown with an empty
							// title.
							if (!getOwnerActivity().isFinishing()) {
								getOwnerActivity().showDialog(DID_NOTIFICATION,
									NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Runs when the garbage collector finalizes the dialog, not when it is dismissed, and tells
	 * the RecipeActivity the dialog is closed.
	 */
	@Override
	public void finalize() {
		((RecipeActivity)context).dialogClosed();
		super.finalize();
	}
}
