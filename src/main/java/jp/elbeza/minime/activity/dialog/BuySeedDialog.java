/*
 * A purchase popup for one seed item that lets the user pick a quantity and shows the running
 * total price on the confirm button. The constructor inflates and scales the layout, prepare reads
 * the item from a Bundle and fills the texts, and onAttachedToWindow loads the item thumbnail, so
 * prepare must run before the dialog is attached. The plus and minus buttons change item.count in
 * place between 1 and 50 and refresh the labels through calItemCount. Close and the back key
 * restore the count saved in prepare and dismiss the dialog.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

public class BuySeedDialog extends AbstractCommonDialog{	
	public static final String DATA_KEY_0_SEED_ITEM = "seedItem";
	
	/**
	 * Seed item from the prepare Bundle; its count field is the live quantity, changed directly by
	 * the plus and minus handlers.
	 */
	private CommonItemM item;
	
	private TextView txtItemCount;
	private Button btnItemPrice;
	
	/**
	 * Scale from a 640px-wide design to the real screen width, e.g. 1080px gives 1.6875, so a
	 * 22-unit corner becomes (int)37.125 = 37px.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
	
	/**
	 * Count at the time prepare ran, kept so closing the popup can undo any plus or minus changes.
	 */
	private int initialCount = 0;

	public BuySeedDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_buy_seed);
		
		// Must follow setContentView, because fitLayout looks up views that exist only once the
		// layout is inflated.
		fitLayout();

		registerButtons(R.id.i_btn_confirm);
	}

	@Override
	public void prepare(Bundle data) {
		if(data == null) return;
		
		super.prepare(data);
		
		// The Bundle must hold a CommonItemM under DATA_KEY_0_SEED_ITEM; the lines below read its
		// itemname, price and count without a null check.
		item = (CommonItemM)data.getSerializable(DATA_KEY_0_SEED_ITEM);
			
		((TextView)findViewById(R.id.i_txt_item_name)).setText(item.itemname);
		((TextView)findViewById(R.id.i_txt_purchase_price)).setText(String.valueOf(item.price));
		
		txtItemCount = ((TextView)findViewById(R.id.i_txt_seed_count));
		txtItemCount.setText(String.valueOf(item.count));
		
		btnItemPrice = ((Button)findViewById(R.id.i_btn_confirm));
		// Total is unit price times quantity, e.g. price 30 and count 2 show 60 through the
		// m_seed_item_total_count format.
		btnItemPrice.setText(getString(R.string.m_seed_item_total_count, item.price * item.count));
		
		// Saved after the labels are filled, so the close handler can restore exactly this
		// starting value.
		initialCount = item.count;

		((Button)findViewById(R.id.i_btn_seed_count_minus)).setOnClickListener(clickListener);
		((Button)findViewById(R.id.i_btn_seed_count_plus)).setOnClickListener(clickListener);
		((Button)findViewById(R.id.i_btn_close_pop)).setOnClickListener(clickListener);
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Thumbnail path is built from btype plus "itemno_itemtype"; item must already be set by
		// prepare when the window attaches.
		String path = PC_ItemFolderPolicy.getPathByBtype(item.btype, item.itemno+"_"+item.itemtype);
		ItemThumbView itemPic = (ItemThumbView)findViewById(R.id.i_img_item);
		
		// With no path for this item type no image is requested, and the thumb view keeps whatever
		// the layout shows.
		if(path != null) {
			cacheManager.findFromLocal(path, itemPic.getThumbImageView(), true, true, 0, 0);
		}
	}
	
	
	/** Private Methods **/

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//アイテムの個数ををマイナス
			if (v.getId() == R.id.i_btn_seed_count_minus){
				// Lower bound: at count 1 a minus press does nothing, so the quantity never drops
				// below one.
				if(item.count > 1){
					calItemCount(--item.count);
				}	
			}
			//アイテムの個数をプラス
			else if (v.getId() == R.id.i_btn_seed_count_plus){
				// Upper bound: at 49 a plus press gives 50 and updates the total; at 50 further
				// presses are ignored.
				if(item.count < 50){
					calItemCount(++item.count);
				}
			}
			// ポップアップを閉じる
			else if (v.getId() == R.id.i_btn_close_pop){
				// Undo the quantity changes before dismissing, so the caller's item object leaves
				// with its original count.
				item.count = initialCount;
				dismiss();
			}
		}
	};

	/**
	 * 個数と価格を表示
	 */
	private void calItemCount(int cnt){
		// Both labels read item.count, which the click handler has already incremented or
		// decremented before calling.
		txtItemCount.setText(String.valueOf(item.count));		
		btnItemPrice.setText(getString(R.string.m_seed_item_total_count, item.price * item.count));	
	}

	/**
	 * Every size is a design value for a 640px-wide screen times mFactorSW, truncated to whole
	 * pixels by the int cast.
	 */
	private void fitLayout(){
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));				//角丸
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), (int)(400 * mFactorSW), (int)(22 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));				//角丸
		
		//商品名
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_item), (int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW));
		// Dimensions given as NONE_PARAM get no scaled size here; only the other value comes from
		// mFactorSW.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), LayoutUtil.NONE_PARAM, (int)(100 * mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
		((TextView)findViewById(R.id.i_txt_purchase_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * mFactorSW));
		((TextView)findViewById(R.id.i_txt_seed_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
		findViewById(R.id.i_txt_purchase_price).setPadding((int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);		//角丸対応
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);	//角丸対応
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));				//角丸
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));				//角丸
		
		//数量増減ボタン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_minus), (int)(78 * mFactorSW), (int)(72 * mFactorSW));
		//数量増減ボタン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_plus), (int)(78 * mFactorSW), (int)(72 * mFactorSW));
		//アイテム数
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_seed_count), (int)(278 * mFactorSW), (int)(70 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_pop), (int)(72 * mFactorSW), (int)(78 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_pop), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(-5 * mFactorSW), (int)(-5 * mFactorSW));
		
		//確認ボタン
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int)(278 * mFactorSW), (int)(78 * mFactorSW));
		((Button)findViewById(R.id.i_btn_confirm)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
		((Button)findViewById(R.id.i_btn_confirm)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
	}
	
	@Override
	public void onBackPressed() {
		View btn = findViewById(R.id.i_btn_close_pop);
		// Back acts like the close button only when it exists and is enabled, so it also restores
		// the original count.
		if(btn != null && btn.isEnabled()){
			clickListener.onClick(btn);
		}
	}
}
