/*
 * Popup dialog showing one recipe food's thumbnail, stomach-point badge, owned count and eat,
 * present and close buttons. A caller passes the food in prepare(), which must run before the
 * window attaches because both display methods read dish. On attach, onAttachedToWindow inflates
 * the shared popup background, sizes every view as a fraction of screen width, then fills the icon
 * and text. On detach it notifies the owning RecipeActivity through the context saved in the
 * constructor.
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

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.food.FoodM;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * 未所有状態・在庫 レシピ食べ物詳細ダイアログ
 */
public class RecipeFoodStockDialog extends AbstractCommonDialog {
	/**
	 * Cached from the constructor's context; showFoodDetail loads its label strings and the
	 * present-button drawable from it.
	 */
	private Resources res;
	/**
	 * Kept both for ImageUtil.digitToImage and for the cast to RecipeActivity in
	 * onDetachedFromWindow.
	 */
	private Context context;
	
	/**
	 * Set only in prepare and only when a dish was supplied; otherwise it keeps its previous
	 * value, false on a new instance. fitDialogSize applies it to the eat button.
	 */
	private boolean diableEat;
	
	/**
	 * Must be non-null by the time the window attaches, since showFoodIcon and showFoodDetail
	 * dereference it unconditionally.
	 */
	private FoodM.DishList dish;
	
	/**
	 * Constructor.
	 */
	public RecipeFoodStockDialog(Context context) {
		super(context);

		// The layout is set first so the button ids registered next resolve against it.
		setContentView(R.layout.pop_food_info);
		registerButtons(R.id.i_btn_close);
		registerButtons(R.id.i_btn_eat, R.id.i_btn_present, R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);

		res = context.getResources();
		this.context = context;
	}// method end()
	
	
	/**
	 * prepare before onAttachedToWindow
	 */
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);

		// The food arrives under the bundle key "userdata2" and is cast directly.
		dish = (FoodM.DishList)data.get("userdata2");
		if(dish!=null) {
			// Defaults to false, so the eat button stays enabled unless the caller passes true.
			diableEat = data.getBoolean("ba_disable_eat", false);
		}
		
	}
	

	/**
	 * 食べ物アイコン描画
	 */
	public void showFoodIcon() {
		String fname = dish.fname;
		
		// When cacheManager is null, neither the image nor the stomach badge is touched, and the
		// badge keeps the visibility set in the layout.
		if(cacheManager!=null) {
			ItemThumbView foodThumb = (ItemThumbView)findViewById(R.id.i_img_food);
			
			cacheManager.findFromLocal(PC_ItemFolderPolicy.objectImagePathWithNameRecipe(fname), foodThumb.getThumbImageView(), true, true, 0, 0);
			// The badge appears only for positive points; for example 0 hides it with GONE so it
			// takes no space, while 12 makes it visible and renders the digits into it.
			if(dish.stomachpoint>0) {
				RelativeLayout stNumLay = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
			    stNumLay.setVisibility(View.VISIBLE);
				ImageUtil.digitToImage(context, stNumLay, dish.stomachpoint);
			} else {
				((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
			}
		}
	}// method end()
	
	
	/**
	 * 食べ物詳細を描画
	 */
	public void showFoodDetail() {
		
		((TextView)findViewById(R.id.i_txt_food_name)).setText(dish.itemname);
		// For stomachpoint 3 the first line reads the label followed by " +3".
		String stomach_pnt_str = res.getString(R.string.l_recipe_stomach_point) + " +" + dish.stomachpoint;
		
		// Negative counts are shown as 0 in the owned-count line.
		int num = 0;
		if(dish.count>0) {
			num = dish.count;
		}
		String own_num_str = res.getString(R.string.f_recipe_own_num, num);
		((TextView)findViewById(R.id.i_txt_food_desc)).setText(stomach_pnt_str + '\n' + own_num_str);
		Button btn_present = (Button)findViewById(R.id.i_btn_present);
		// mutate() gives this button its own drawable state, so the alpha change does not alter
		// other users of the same resource.
		Drawable d = res.getDrawable(R.drawable.btn_recipe_present).mutate();
		// Presenting needs at least two owned; count 1 dims the button to alpha 60 of 255 and
		// disables it, count 2 restores full opacity.
		if(dish.count<2) {
			d.setAlpha(60);
			btn_present.setEnabled(false);
		} else {
			d.setAlpha(255);
			btn_present.setEnabled(true);
		}
		btn_present.setBackgroundDrawable(d);
		
	}// method end()
	

	/**
	 * regulate size of this Dialog.
	 */
	private void fitDialogSize() {
		// Every size below scales with screen width so proportions match on all devices; the (int)
		// casts truncate, e.g. 720 px gives an outer frame of 576 by 613 px.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout popFoodInfoLayout = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams popFoodInfoParams = popFoodInfoLayout.getLayoutParams();
		popFoodInfoParams.width = (int)(x_px * 0.8);
		popFoodInfoParams.height = (int)(x_px * 0.8516);
		popFoodInfoLayout.setLayoutParams(popFoodInfoParams);

		FrameLayout popLayout = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams popParams = (FrameLayout.LayoutParams)popLayout.getLayoutParams();
		// The inner popup is slightly smaller than the outer frame: 549 by 592 px on a 720 px
		// screen.
		popParams.width = (int)(x_px * 0.7625);
		popParams.height = (int)(x_px * 0.8234);
		popLayout.setLayoutParams(popParams);


		
		// Close button
		Button closeButton = (Button)findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
		closeParams.width = (int)(x_px * 0.1125);
		closeParams.height = (int)(x_px * 0.1219);
		closeButton.setLayoutParams(closeParams);

		// Dialog Content Layout
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.i_lay_content);
		FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
		// Equal side margins of 7.81% of width, 56 px each at 720 px.
		contentParams.setMargins((int)(x_px * 0.0781), 0, (int)(x_px * 0.0781), 0);
		contentLayout.setLayoutParams(contentParams);

		// food image
		ItemThumbView foodThumb = (ItemThumbView)findViewById(R.id.i_img_food);
		FrameLayout.LayoutParams foodThumbParams = (FrameLayout.LayoutParams)foodThumb.getLayoutParams();
		foodThumbParams.width = (int)(x_px * 0.2406);
		foodThumbParams.height = (int)(x_px * 0.2125);
		foodThumb.setLayoutParams(foodThumbParams);

		// food name
		TextView foodNameText = (TextView)findViewById(R.id.i_txt_food_name);
		// size of text
		foodNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * 0.0015625 * 24));
		// The text size above is x_px times 0.0375, 27 px on a 720 px screen; the name gets a top
		// margin of 2% of width.
		LinearLayout.LayoutParams foodNameParams = (LinearLayout.LayoutParams)foodNameText.getLayoutParams();
		foodNameParams.setMargins(0, (int)(x_px * 0.0200), 0, 0);
		foodNameText.setLayoutParams(foodNameParams);

		// food discription
		TextView foodDescText = (TextView)findViewById(R.id.i_txt_food_desc);
		// size of text
		foodDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * 0.0015625 * 24));
		LinearLayout.LayoutParams foodDescParams = (LinearLayout.LayoutParams)foodDescText.getLayoutParams();
		foodDescParams.setMargins(0, (int)(x_px * 0.0219), 0, 0);
		foodDescText.setLayoutParams(foodDescParams);

		// food layout with eat button
		RelativeLayout stockButtonLayout = (RelativeLayout)findViewById(R.id.i_lay_food_stock_btn);
		LinearLayout.LayoutParams stockButtonParams = (LinearLayout.LayoutParams)stockButtonLayout.getLayoutParams();
		stockButtonParams.setMargins(0, (int)(x_px * 0.0300), 0, 0);
		stockButtonLayout.setLayoutParams(stockButtonParams);

		Button eatButton = (Button)findViewById(R.id.i_btn_eat);
		RelativeLayout.LayoutParams eatParams = (RelativeLayout.LayoutParams)eatButton.getLayoutParams();
		eatParams.width = (int)(x_px * 0.2813);
		eatParams.height = (int)(x_px * 0.1719);
		eatButton.setLayoutParams(eatParams);
		// Eat enablement is decided here, during attach, not in showFoodDetail.
		eatButton.setEnabled(!diableEat);
		
		// Same size as the eat button; its enabled state and dimming are set afterwards by
		// showFoodDetail from the owned count.
		Button presentButton = (Button)findViewById(R.id.i_btn_present);
		RelativeLayout.LayoutParams presentParams = (RelativeLayout.LayoutParams)presentButton.getLayoutParams();
		presentParams.width = (int)(x_px * 0.2813);
		presentParams.height = (int)(x_px * 0.1719);
		presentButton.setLayoutParams(presentParams);
	}// method end()


	/**
	 * fit layout base background
	 * 
	 * @param content
	 *            content view
	 */
	private View fitLayoutBg(final View content) {
		// Sizes the nine background pieces: corners are 3.44% square, the bottom row 7.19% tall,
		// and for edge pieces only the dimension given here is set.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		ImageView topLeftImage = (ImageView)content.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams topLeftParams = (LinearLayout.LayoutParams)topLeftImage.getLayoutParams();
		topLeftParams.width = (int)(x_px * 0.0344);
		topLeftParams.height = (int)(x_px * 0.0344);
		topLeftImage.setLayoutParams(topLeftParams);

		ImageView topMiddleImage = (ImageView)content.findViewById(R.id.bg_popup_mt);
		LinearLayout.LayoutParams topMiddleParams = (LinearLayout.LayoutParams)topMiddleImage.getLayoutParams();
		topMiddleParams.height = (int)(x_px * 0.0344);
		topMiddleImage.setLayoutParams(topMiddleParams);

		ImageView topRightImage = (ImageView)content.findViewById(R.id.bg_popup_rt);
		LinearLayout.LayoutParams topRightParams = (LinearLayout.LayoutParams)topRightImage.getLayoutParams();
		topRightParams.width = (int)(x_px * 0.0344);
		topRightParams.height = (int)(x_px * 0.0344);
		topRightImage.setLayoutParams(topRightParams);

		ImageView middleLeftImage = (ImageView)content.findViewById(R.id.bg_popup_ml);
		LinearLayout.LayoutParams middleLeftParams = (LinearLayout.LayoutParams)middleLeftImage.getLayoutParams();
		middleLeftParams.width = (int)(x_px * 0.0344);
		middleLeftImage.setLayoutParams(middleLeftParams);

		ImageView middleRightImage = (ImageView)content.findViewById(R.id.bg_popup_mr);
		LinearLayout.LayoutParams middleRightParams = (LinearLayout.LayoutParams)middleRightImage.getLayoutParams();
		middleRightParams.width = (int)(x_px * 0.0344);
		middleRightImage.setLayoutParams(middleRightParams);

		ImageView bottomLeftImage = (ImageView)content.findViewById(R.id.bg_popup_lb);
		LinearLayout.LayoutParams bottomLeftParams = (LinearLayout.LayoutParams)bottomLeftImage.getLayoutParams();
		bottomLeftParams.width = (int)(x_px * 0.0344);
		bottomLeftParams.height = (int)(x_px * 0.0719);
		bottomLeftImage.setLayoutParams(bottomLeftParams);

		ImageView bottomMiddleImage = (ImageView)content.findViewById(R.id.bg_popup_mb);
		LinearLayout.LayoutParams bottomMiddleParams = (LinearLayout.LayoutParams)bottomMiddleImage.getLayoutParams();
		bottomMiddleParams.height = (int)(x_px * 0.0719);
		bottomMiddleImage.setLayoutParams(bottomMiddleParams);

		ImageView bottomRightImage = (ImageView)content.findViewById(R.id.bg_popup_rb);
		LinearLayout.LayoutParams bottomRightParams = (LinearLayout.LayoutParams)bottomRightImage.getLayoutParams();
		bottomRightParams.width = (int)(x_px * 0.0344);
		bottomRightParams.height = (int)(x_px * 0.0719);
		bottomRightImage.setLayoutParams(bottomRightParams);

		// Returns the same view it received; onAttachedToWindow ignores the result.
		return content;
	}// method end()


	/**
	 * get pop_common_bg background and add to Layout.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// getOwnerActivity() returns null when no owner activity was set, so the dialog must have
		// one before it is shown.
		final LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout bgLayout = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing first stops repeated attaches from stacking several background copies.
		bgLayout.removeAllViews();
		final View bgView = inflater.inflate(R.layout.pop_common_bg, null);
		// The background is sized before being added, while it still has no parent.
		fitLayoutBg(bgView);
		bgLayout.addView(bgView);

		// Sizing runs before content is filled; showFoodDetail must follow so its present-button
		// state is the one left in place.
		fitDialogSize();

		showFoodIcon();
		showFoodDetail();

	}// method end() 


	/**
	 * Runs on the UI thread when the dialog window is removed on dismiss. The context passed
	 * to the constructor must be a RecipeActivity, or the cast throws.
	 */
	@Override
	public void onDetachedFromWindow() {
		// The superclass detach runs before the activity is told the dialog closed.
		super.onDetachedFromWindow();
		((RecipeActivity)context).dialogClosed();
	}// method end() 


	@Override
	public void finalize() {
		// Only defers to the superclass; the dialog releases nothing of its own here.
		super.finalize();
	}// method end() 

}
