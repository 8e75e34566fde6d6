/*
 * A collection popup that lists composed gacha items three per row with the owned count shown in a
 * corner. prepare keeps the CollectionResultData and item kind from the Bundle, and
 * onAttachedToWindow scales the layout and, only when data exists, builds the list. setData turns
 * item indices into rows for ComposeCollectionAdapter, using -1 for blank cells and padding rows.
 * All sizes in fitLayout are fixed fractions of the screen width.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.ComposeCollectionAdapter;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.utility.ImageCacheManager;

public class ComposeCollectionDialog extends AbstractCommonDialog{
	public static final double FONT_RATE = 0.039;
	
	/**
	 * Collection result from the "userdata2" Bundle entry; null means setData is skipped and the
	 * list stays empty.
	 */
	ComposeGachaM.CollectionResultData composedItemList;
	
	ComposeCollectionAdapter composeCollectionAdapter = null;
	
	/**
	 * Item kind passed to the adapter; read only when composedItemList is present.
	 */
	String itemkind = null;
	
	ListView listView = null;
	
	ImageCacheManager iconImageManager;
	
	Activity owner;
	
	public ComposeCollectionDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_compose_collection);
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
		
		// Null when the dialog is built from a non-Activity context; that value is then passed to
		// ImageCacheManager.getInstance.
		owner = context instanceof Activity ? (Activity)context : null;
		
		iconImageManager = ImageCacheManager.getInstance(owner);
		
		listView = (ListView)findViewById(R.id.i_list_items);
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// Unlike the other dialogs, data is used without a null check, so callers must pass a
		// Bundle.
		composedItemList = (ComposeGachaM.CollectionResultData)data.get("userdata2");
		if(composedItemList != null)
			itemkind = data.getString("ba_itemkind");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Layout and data are set on attach; data is set only when prepare has filled
		// composedItemList.
		fitLayout();
		// Layout is scaled on every attach, but rows are built only when prepare found collection
		// data.
		if(composedItemList != null)
			setData();
	}
	
	
	/**
	 * Rows are lists of item indices, with -1 as a blank cell; e.g. 7 items give [-1], [0,1,2],
	 * [3,4,5], [6,-1,-1], [-1], and 0 items give just [-1], [-1].
	 */
	private void setData(){

		composeCollectionAdapter = new ComposeCollectionAdapter(getOwnerActivity(), iconImageManager, composedItemList.items, itemkind);
		

		int colid=0,rowid=0;
		List<Integer> rowitems = new ArrayList<Integer>();
		// A single blank row at the top of the list, before any item rows.
		rowitems.add(-1); // 空白行
		composeCollectionAdapter.add(rowitems);

		// コレクション所持合成アイテムリストを走査
		int composedItemListSize = composedItemList.items.size();
		// A fresh list is needed because the first row object is already held by the adapter; it
		// serves the first item row while rowid is 0.
		rowitems = new ArrayList<Integer>();
		for(int i=0;i<composedItemListSize;i++){
			// 2行目以降

			if(colid==0 && rowid>0) {
				// 新規アイテムリストの場合
				rowitems = new ArrayList<Integer>();
			}

			// アイテムのインデックスを１行にセット
			rowitems.add(i);
			colid++;

			// After the third index the row is handed to the adapter and colid resets, so the next
			// item starts a new list.
			if(colid>=3){
				// 1行３アイテムを超えたので改行
				colid=0;
				rowid++;
				composeCollectionAdapter.add(rowitems);
			}
		}

		/** 最後の行に空白を追加 */
		if(colid>0){
			// 最終行に空きが存在する場合

			for(;colid<3;colid++){
				// 最終行を埋めるように空きを設定
				rowitems.add(-1);  // 空白行
			}

			// 最終行を設定
			composeCollectionAdapter.add(rowitems);
		}

		// New list again for a blank row at the bottom, since the previous row object belongs to
		// the adapter.
		rowitems = new ArrayList<Integer>();
		rowitems.add(-1); // 空白行

		composeCollectionAdapter.add(rowitems);

		
		listView.setAdapter(composeCollectionAdapter);
		listView.setScrollingCacheEnabled(false);

		/** 右下のコレクション数の設定 */
		TextView tv = (TextView)findViewById(R.id.i_txt_num);
		// Shows the number of items, not the number of rows, e.g. 7 for the example above.
		tv.setText(String.valueOf(composedItemListSize));

		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the popup directly, with no state to restore.
		dismiss();
	}
	
	/**
	 * Sizes are fractions of the screen width, e.g. on 640px the popup is 624px wide, the center
	 * 600x825, the top band 124px and the bottom 64px high.
	 */
	private void fitLayout(){
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		/* subFrame */
		{
			FrameLayout framelayout = null;
	
			{
				/** popup全体 */
				framelayout = (FrameLayout)findViewById(R.id.i_lay_popup);
				ViewGroup.LayoutParams params = framelayout.getLayoutParams();
				params.width = (int) (x_px * 0.9750); // 幅
			
				framelayout.setLayoutParams(params);
			}
			{
				/** popup内のセンター */
				framelayout = (FrameLayout)findViewById(R.id.i_lay_center);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)framelayout.getLayoutParams();
				params.width = (int) (x_px * 0.9375); // 幅
				params.height = (int) (x_px * 1.2906); // 高さ
				params.setMargins(0, (int) (x_px * 0.0281), 0, 0);
		
				framelayout.setLayoutParams(params);
			}
			{
				/** popup内:コレクション文字・枠枠 */
				framelayout = (FrameLayout)findViewById(R.id.i_lay_top);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)framelayout.getLayoutParams();
				params.height = (int) (x_px * 0.1938); // 高さ
				
				framelayout.setLayoutParams(params);
			}
			{
				/** popup内:下 */
				framelayout = (FrameLayout)findViewById(R.id.i_lay_bottom);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)framelayout.getLayoutParams();
				params.height = (int) (x_px * 0.1); // 高さ
				
				framelayout.setLayoutParams(params);
			}

			{
				/** popup:□ボタン */
				Button btn = (Button)findViewById(R.id.i_btn_close);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)btn.getLayoutParams();
				params.width = (int) (x_px * 0.1125); // 幅
				params.height = (int) (x_px * 0.1219); // 高さ
				
				btn.setLayoutParams(params);
			}

			{
				/** popupコレクション内文字 */
				TextView tv = (TextView)findViewById(R.id.i_txt_num);
				// Text size is width × 0.039 × 3.4, e.g. 640px gives (int)84.864 = 84px.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 3.4));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tv.getLayoutParams();
				params.setMargins(0, 0, (int) (x_px * 0.06), (int) (x_px * 0.0510) );
				tv.setLayoutParams(params);
			}

			
			{
				/** popup画面内:リスト画面 */
				ListView list = (ListView)findViewById(R.id.i_list_items);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)list.getLayoutParams();
				// Top margin of 0.1059 of the width, e.g. 67px on 640px, pushes the list below the
				// title band.
				params.setMargins(0, (int) (x_px * 0.10590), 0, 0);
				list.setLayoutParams(params);
			}
		}
	}
}
