/*
 * Shows a popup announcing a daily-shop gift item. The constructor inflates the layout, sizes
 * every view in proportion to the screen width and makes the back button act like the confirm
 * button. prepare then reads a serialized TypedshopM.TSItem from the Bundle and fills in the red
 * title with its current count, its thumbnail from the local image cache, its name, a hint picked
 * by item kind, and its next count. The bundle must carry that item under
 * DATA_KEY_O_COMMONSHOP_GIFT before prepare runs.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.typedshop.TypedshopM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.view.ItemThumbView;

public class DailyShopGiftDialog extends AbstractCommonDialog {
	
	public static final String DATA_KEY_O_COMMONSHOP_GIFT = "commonshop_gift";
	/**
	 * Equals 1/640, so a size of 30 gives 30 px on a 640-pixel-wide screen; on a 1080-pixel screen
	 * it gives (int)(1080 * 0.0015625 * 30) = 50 px.
	 */
	public static final double FONT_RATE = 0.0015625;
	
	private final String ITEM_KIND_ACC = "U";
	private final String ITEM_KIND_ROOM = "R";
	private final String ITEM_KIND_SEED = "S";
	private final String ITEM_KIND_FOOD = "F";
	private final String ITEM_KIND_PLANET = "P";
	private final String ITEM_KIND_INGREDIENT = "I";
	
	/**
	 * Null when the dialog was built from a non-Activity context; it is only passed on to
	 * ImageCacheManager.getInstance.
	 */
	private Activity owner;
	private TypedshopM.TSItem gift;
	
	public DailyShopGiftDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_dailyshop_gift);
		fitLayout();
		
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
		// Run last so that layout, sizing and button registration are done before the owner is
		// captured.
		owner = context instanceof Activity ? (Activity) context : null;
	}
	
	@Override
	public void prepare(Bundle data) {
		cacheManager = ImageCacheManager.getInstance(owner);
		// The title, thumbnail, name, hint and next-count lines below all read from this item.
		gift = (TypedshopM.TSItem) data.getSerializable(DATA_KEY_O_COMMONSHOP_GIFT);
		
		((TextView) findViewById(R.id.i_txt_gift_title)).setText(getString(R.string.l_dailyshop_gift_title, gift.currentcnt));
		((TextView) findViewById(R.id.i_txt_gift_title)).setTextColor(Color.RED);
		
		ItemThumbView imgGoods = ((ItemThumbView) findViewById(R.id.i_img_gift_goods));
		cacheManager.findFromLocal(gift.path, imgGoods.getThumbImageView(), true, true, 0, 0);
		
		((TextView) findViewById(R.id.i_txt_gift_name)).setText(getString(R.string.l_dailyshop_gift_name, gift.itemname));
		((TextView) findViewById(R.id.i_txt_gift_desc)).setText(getString(R.string.f_check_gacha_where, getGiftComment(gift.itemkind)));
		((TextView) findViewById(R.id.i_txt_gift_next)).setText(getString(R.string.l_dailyshop_gift_next_cnt, gift.nextcnt));
	}
	
	/**
	 * @param itemkind 아이템의 종류 = "U"(옷),"R"(방),"S"(씨),"F"(음식),"P"(행성),"I"(재료)
	 */
	private String getGiftComment(String itemkind) {
		// Stays empty for any kind not matched below, including null, because each test calls
		// equals on the constant.
		String comment = "";
		
		if(ITEM_KIND_ACC.equals(itemkind)) {
			comment = getString(R.string.l_check_where_closet);
		} else if(ITEM_KIND_ROOM.equals(itemkind)) {
			comment = getString(R.string.l_check_where_interior);
		} else if(ITEM_KIND_PLANET.equals(itemkind)) {
			comment = getString(R.string.l_planet);
		} else if(ITEM_KIND_SEED.equals(itemkind)) {
			comment = getString(R.string.l_check_where_room);
		} else if(ITEM_KIND_FOOD.equals(itemkind) || ITEM_KIND_INGREDIENT.equals(itemkind)) {
			comment = getString(R.string.l_check_where_freezer);
		}
		
		return comment;
	}
	
	private void fitLayout() {
		// Every size and margin below is a fraction of this width, so the popup keeps its
		// proportions on any screen; each (int) cast truncates.
		final int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout ll;
		LinearLayout.LayoutParams lllp;
		FrameLayout.LayoutParams fllp;
		ItemThumbView itv;
		TextView tv;
		ImageButton imgbtn;
		int margin;
		
		ll = (LinearLayout) findViewById(R.id.i_lay_pop);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// Makes the popup about 88% of the screen wide and about 104% of the screen width tall; at
		// 640 px that is 566 by 664.
		fllp.width = (int)(x_px * 0.8844);
		fllp.height = (int)(x_px * 1.0375);
		ll.setLayoutParams(fllp);
		
		tv = (TextView) findViewById(R.id.i_txt_gift_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// The large top margin, 227 px at 640 px width, pushes the title well down inside the
		// popup.
		lllp.setMargins(0, (int)(x_px * 0.355), 0, 0);
		tv.setLayoutParams(lllp);
		// These casts assume the popup's parent is a FrameLayout and the views below sit in
		// LinearLayouts; another parent type throws ClassCastException.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 30));
		
		itv = (ItemThumbView) findViewById(R.id.i_img_gift_goods);
		lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();
		lllp.width = (int)(x_px * 0.2406);
		lllp.height = (int)(x_px * 0.2125);
		lllp.setMargins(0, (int)(x_px * 0.0263), 0, 0);
		itv.setLayoutParams(lllp);
		
		tv = (TextView) findViewById(R.id.i_txt_gift_name);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int)(x_px * 0.02), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 24));
		
		tv = (TextView) findViewById(R.id.i_txt_gift_desc);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		margin = (int)(x_px * 0.01);
		lllp.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 24));
		
		imgbtn = (ImageButton) findViewById(R.id.i_btn_confirm);
		lllp = (LinearLayout.LayoutParams) imgbtn.getLayoutParams();
		lllp.width = (int)(x_px * 0.4344);
		lllp.height = (int)(x_px * 0.1218);
		lllp.setMargins(0, (int)(x_px * 0.02), 0, 0);
		imgbtn.setLayoutParams(lllp);
		
		tv = (TextView) findViewById(R.id.i_txt_gift_next);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		margin = (int)(x_px * 0.01);
		lllp.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 24));
	}
}
