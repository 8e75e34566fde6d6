/*
 * Lets the user pick how many of up to five items to harvest by tapping a row of five image slots.
 * prepare reads the available count from the bundle. onAttachedToWindow then enables that many
 * slots, selects the first and resets the shared count to 1. onClick selects every slot up to the
 * tapped one. The chosen count lives in a static field, so it outlives the dialog and is read
 * through getHarvestCount; onDetachedFromWindow clears the available count and dismisses the
 * dialog.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;

public class HarvestCountDialog extends AbstractCommonDialog implements View.OnClickListener {
	/**
	 * Must equal the length of imgNum, because both loops index imgNum from 0 up to this bound.
	 */
	private static final int MAX_MENU_COUNT = 5;
	private int food_cnt;
	/**
	 * Static, so every instance shares one value and callers can still read the choice after the
	 * dialog is gone; it keeps its last value until the next attach or setHarvestCount.
	 */
	private static int harvestCount = 0;
	/**
	 * Ratio of the actual screen width to a 640-pixel design width; on a 1080-pixel screen it is
	 * 1.6875, so a 100-pixel design size becomes 168 after truncation.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.f;
	
	public HarvestCountDialog ( Context context ) {
		super( context );
		
		setContentView( R.layout.pop_harvest_count );
		registerButtons( R.id.i_btn_positive );
		registerButtons( R.id.i_btn_confirm );
		setBackbuttonRefButton(null);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare( data );
		// Bundle.getInt returns 0 for a missing key, and a count of 0 disables all five slots on
		// the next attach.
		food_cnt = data.getInt("ba_harvest_count");
		DebugManager.printLog("debug02","prepare food_cnt"+food_cnt);
	}
	
	int startNum = R.drawable.btn_apple_01_off;
	/**
	 * Slot ids in left-to-right order; the slot at position i stands for a count of i+1.
	 */
	private int[] imgNum = { R.id.i_img_apple_01, R.id.i_img_apple_02, R.id.i_img_apple_03, R.id.i_img_apple_04, R.id.i_img_apple_05 };
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		DebugManager.printLog("debug02","onAttachedToWindow food_cnt"+food_cnt);
		for ( int i = 0; i < MAX_MENU_COUNT; i++ ) {
			
			ImageView img = (ImageView)findViewById( imgNum[i] );
			
			// slots beyond the available food count are disabled
			if(i > (food_cnt-1)){
				img.setBackgroundResource(R.drawable.btn_apple_none);
				img.setOnClickListener(null);
			}else{
				if(i==0){
					img.setBackgroundResource(R.drawable.btn_apple_01_x);
				}else if(i==1){
					img.setBackgroundResource(R.drawable.btn_apple_02_x);
				}else if(i==2){
					img.setBackgroundResource(R.drawable.btn_apple_03_x);
				}else if(i==3){
					img.setBackgroundResource(R.drawable.btn_apple_04_x);
				}else if(i==4){
					img.setBackgroundResource(R.drawable.btn_apple_05_x);
				}
				img.setOnClickListener( this );
			}
			
			// The first slot is selected and the count reset to 1 on every attach, whatever
			// food_cnt is, so a previous choice never carries into a new showing.
			if( i == 0){
				img.setSelected( true );
				harvestCount = 1;
			}else{
				img.setSelected( false );
			}
		}
		
		fitLayout();
	}
	
	@Override
	public void onClick(View v) {
		// The first pass sets the count from the tapped slot and deselects every other slot; the
		// second pass reselects slots 0 through count-1 so the selection reads as a filled run.
		// Tapping the third apple gives harvestCount 3, with slots 0 to 2 selected and slots 3 and
		// 4 cleared. A view that is not in imgNum leaves the count unchanged and only redraws the
		// run.
		for ( int i = 0; i < MAX_MENU_COUNT; i++ ) {
			if( v.getId() == imgNum[i] ) {
				harvestCount = i+1;
			}else{
				ImageView img = (ImageView)findViewById( imgNum[i] );
				img.setSelected( false );
			}
		}

		for ( int i = 0; i < harvestCount; i++ ) {
			ImageView img = (ImageView)findViewById( imgNum[i] );
			img.setSelected( true );
		}
	}
	
	public static int getHarvestCount() {
		return harvestCount;
	}
	
	/**
	 * Presets or clears the shared count for callers; the next attach overwrites it with 1.
	 */
	public static void setHarvestCount( int cnt ) {
		harvestCount = cnt;
	}
	
	private void fitLayout(){
		// Each size, margin and text size below is a design-pixel value multiplied by mFactorSW
		// and truncated to int, so the popup keeps its proportions on any screen width.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12.0*mFactorSW), (int)(18.0*mFactorSW), (int)(12.0*mFactorSW), 0);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), LayoutUtil.NONE_PARAM, (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), LayoutUtil.NONE_PARAM, (int)(100.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_title), (int)(561.0*mFactorSW), (int)(76.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_ml), (int)(561.0*mFactorSW), (int)(23.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_mm), (int)(561.0*mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_mr), (int)(561.0*mFactorSW), (int)(24.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_01), (int)(100.0*mFactorSW), (int)(92.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_02), (int)(100.0*mFactorSW), (int)(92.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_03), (int)(100.0*mFactorSW), (int)(92.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_04), (int)(100.0*mFactorSW), (int)(92.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_05), (int)(100.0*mFactorSW), (int)(92.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM);
	    LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM);
	    
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72.0*mFactorSW), (int)(78.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(-1.0*mFactorSW), (int)(-20.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive), (int)(278.0*mFactorSW), (int)(78.0*mFactorSW));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive), LayoutUtil.NONE_PARAM, (int)(10.0*mFactorSW));
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the count means that a later attach without a fresh prepare shows no enabled
		// slots; the dialog also dismisses itself whenever it leaves the window.
		food_cnt = 0;
		DebugManager.printLog("debug02","onDetachedFromWindow food_cnt"+food_cnt);
		dismiss();
	}

}
