/*
 * Shows one recipe ingredient in a popup: prepare stores the ingredient taken from the Bundle, and
 * when the dialog is attached to its window it builds the framed background, scales every view as
 * a fraction of screen width, then fills in the icon and the detail text. The present button is
 * enabled only when at least two of the ingredient are owned. prepare must run before the dialog
 * is attached, because both show methods read the stored ingredient. On detach the owning
 * RecipeActivity is told through dialogClosed.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.food.FoodM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * レシピトップ画面の全レシピ材料表示用ダイアログ
 */
public class IngredientDialog extends AbstractCommonDialog {

	/**
	 * Set by prepare and read by showFoodIcon and showFoodDetail during onAttachedToWindow.
	 */
	private FoodM.IngredientList ingredient;
	private Resources res;
	/**
	 * Kept so onDetachedFromWindow can cast it to RecipeActivity, so the dialog must be created
	 * with a RecipeActivity as its context.
	 */
	private Context context;
	
	

	
	/**
	 * Views exist from this point, so later finds succeed. The close and present buttons are
	 * handed to the base class, and the back key is mapped to the close button.
	 */
	public IngredientDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_food_info);
		registerButtons(R.id.i_btn_close, R.id.i_btn_present);
		setBackbuttonRefButton(R.id.i_btn_close);
		res = context.getResources();
		this.context = context;
	}



	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// A value of another type under "userdata2" throws ClassCastException here, while a
		// missing key gives null.
		ingredient = (FoodM.IngredientList)data.get("userdata2");
		if (ingredient == null) {
			// 材料以外が渡された。
		}
	}
	
	
	/** 材料アイコン部分を表示 */
	public void showFoodIcon() {
		// The image name joins item number and type with an underscore, e.g. itemno 12 and
		// itemtype 3 give "12_3", which the folder policy turns into a path.
		String fname = ingredient.itemno + "_" + ingredient.itemtype;
		// Without a cacheManager from the base class no image is requested, and the thumbnail
		// keeps whatever the layout shows.
		if (cacheManager != null) {
			ItemThumbView itv = (ItemThumbView)findViewById(R.id.i_img_food);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.objectImagePathWithName(fname), itv.getThumbImageView(), true, true, 0, 0);
		}
		
		((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
	}
	
	
	
	/** 材料詳細部分を表示 */
	public void showFoodDetail() {
		((TextView)findViewById(R.id.i_txt_food_name)).setText(ingredient.ingredientinfo.itemname);
		// Negative counts are shown as 0, e.g. a count of -1 displays as owning 0.
		int num = 0;
		if (ingredient.ingredientinfo.count > 0) {
			num = ingredient.ingredientinfo.count;
		}
		String own_num_str = res.getString(R.string.f_recipe_own_num, num);
		
		// ソートしてから内容物を連結
		String ordliststr = "";
		// Sorts the ingredient's own list in place, so the caller's list is reordered too; e.g.
		// [5, 2, 9] becomes the text "2, 5, 9".
		Collections.sort(ingredient.ingredientinfo.recipeords);
		for (int ord : ingredient.ingredientinfo.recipeords) {
			// The separator goes before every element except the first; an empty list leaves the
			// label with nothing after it.
			if (ordliststr.equals("") == false) ordliststr += ", ";
			ordliststr += ord;
		}
		
		String relative_recipe_str = res.getString(R.string.l_recipe_relative_recipe) + ordliststr;
		((TextView)findViewById(R.id.i_txt_food_desc)).setText(own_num_str + "\n" + relative_recipe_str);
		
		findViewById(R.id.i_btn_eat).setVisibility(View.GONE);
		
		// プレゼントボタンについても処理 ( 0 or 1個はそのレシピにプレゼントできないので、 1 でも 0 扱い )
		Button btn = (Button)findViewById(R.id.i_btn_present);
		// Fresh params replace the layout's and the ones set in fitDialogSize, adding centering;
		// at 640 px screen width the button is 180 x 110 px after truncation.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(0.2813 * PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth),
				(int)(0.1719 * PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		btn.setLayoutParams(lp);
		// mutate gives this dialog its own drawable state, so changing alpha here does not fade
		// the same drawable used elsewhere.
		Drawable d = res.getDrawable(R.drawable.btn_recipe_present).mutate();
		// Counts of 1, 0 and negatives all take this branch: the button is disabled and drawn at
		// alpha 60 of 255.
		if (ingredient.ingredientinfo.count < 2) {
			d.setAlpha(60);
			btn.setEnabled(false);
		} else {
			d.setAlpha(255);
			btn.setEnabled(true);
		}

		btn.setBackgroundDrawable(d);
	}
	
	
	
	/**
	 * ダイアログのサイズを調整する
	 */
	private void fitDialogSize() {
		
		// Only screen width is used, so every size scales linearly with width; e.g. at 640 px the
		// outer frame becomes 512 x 545 px.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
		vglp.width = (int)(x_px * 0.8);
		vglp.height = (int)(x_px * 0.8516);
		
		fl.setLayoutParams(vglp);
		
		
		FrameLayout pop = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)pop.getLayoutParams();
		lp2.width = (int)(x_px * 0.7625);
		lp2.height = (int)(x_px * 0.8234);
		pop.setLayoutParams(lp2);
		
		
		Button btn = (Button)findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams)btn.getLayoutParams();
		lpc.width = (int)(x_px * 0.1125);
		lpc.height = (int)(x_px * 0.1219);
		btn.setLayoutParams(lpc);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.i_lay_content);
		FrameLayout.LayoutParams lpcont = (FrameLayout.LayoutParams)ll.getLayoutParams();
		lpcont.setMargins((int)(x_px * 0.0781), 0, (int)(x_px * 0.0781), 0);
		ll.setLayoutParams(lpcont);
		
		ItemThumbView itv = (ItemThumbView)findViewById(R.id.i_img_food);
		FrameLayout.LayoutParams lpm = (FrameLayout.LayoutParams)itv.getLayoutParams();
		lpm.width = (int)(x_px * 0.2406);
		lpm.height = (int)(x_px * 0.2125);
		itv.setLayoutParams(lpm);
		
		TextView txt = (TextView)findViewById(R.id.i_txt_food_name);
		// 0.0015625 is 1/640, so the text is 24 px at 640 px width and proportionally larger on
		// wider screens.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * 0.0015625 * 24.0));
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llp.setMargins(0, (int)(x_px * 0.02), 0, 0);
		txt.setLayoutParams(llp);
		
		txt = (TextView)findViewById(R.id.i_txt_food_desc);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * 0.0015625 * 24.0));
		llp = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llp.setMargins(0, (int)(x_px * 0.0219), 0, 0);
		txt.setLayoutParams(llp);
		
		// The cast assumes the stock-button row sits in a LinearLayout.
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.i_lay_food_stock_btn);
		llp = (LinearLayout.LayoutParams)rl.getLayoutParams();
		llp.setMargins(0, (int)(x_px * 0.03), 0, 0);
		rl.setLayoutParams(llp);
		
		btn = (Button)findViewById(R.id.i_btn_eat);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
		rlp.width = (int)(x_px * 0.2813);
		rlp.height = (int)(x_px * 0.1719);
		btn.setLayoutParams(rlp);
		
		// These params are replaced again by showFoodDetail, which runs after this method.
		btn = (Button)findViewById(R.id.i_btn_present);
		rlp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
		rlp.width = (int)(x_px * 0.2813);
		rlp.height = (int)(x_px * 0.1719);
		btn.setLayoutParams(rlp);
		
		
	}
	
	/**
	 * ダイアログの背景を調整する
	 */
	private View fitLayoutBg(View content) {
		// Resizes the eight border pieces of the shared frame: corners are square at 3.44% of
		// width, the top and side edges take one dimension each, and the bottom row is taller at
		// 7.19%.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		ImageView imgv = (ImageView)content.findViewById(R.id.bg_popup_lt);
		
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mt);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_rt);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		

		imgv = (ImageView)content.findViewById(R.id.bg_popup_ml);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mr);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_lb);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mb);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_rb);
		
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		// Returns the same view it was given, now resized.
		return content;
	}	
	
	
	
	
	/**
	 * Order matters: background, then sizes, then content, so that showFoodDetail's present-button
	 * params win over fitDialogSize's.
	 */
	@Override
	public void onAttachedToWindow() {
		
		super.onAttachedToWindow();
				
		//ダイアログの背景登録
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout fl_bg = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing first keeps a second attach from stacking another background copy.
		fl_bg.removeAllViews();
		// Inflated without a parent; addView then gives it the FrameLayout's default layout
		// parameters.
		View v = inflater.inflate(R.layout.pop_common_bg, null);
		v = fitLayoutBg(v);
		fl_bg.addView(v);
		
		//ダイアログサイズの調整
		fitDialogSize();

		//材料アイコン表示
		showFoodIcon();
		
		//材料詳細部分を表示
		showFoodDetail();
		
	}
	
	
	@Override
	public void onDetachedFromWindow() {
		
		// Notifies the recipe screen after every detach, whichever button closed the dialog.
		super.onDetachedFromWindow();
		
		((RecipeActivity)context).dialogClosed();
	}
	
	
	@Override
	public void finalize() {
		
		super.finalize();
	}
}
