/*
 * Lets the user choose owned items as compose materials and hands the choice back to the calling
 * screen. onCreate either reuses an item list passed in the intent extras or calls getSetUserItem
 * to fetch the first page of 40. Each fetched page is sent as JSON to native code through
 * nDownloadCompose, and the grid rows are only built once onRequestUiAction receives
 * ON_DOWNLOAD_COMPLETE. Scrolling to the bottom calls loadNextPage, which appends to the same
 * list. Taps toggle single-owned items or open a count popup, and the running totals selectednum
 * and selectedpnt are kept under MAX_COMPOSE_NUM and fullgauge. i_btn_into_pot returns the whole
 * list, with each item's selectednum set.
 */
package jp.elbeza.minime.activity.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.ComposeUserItemAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.service.composegacha.ComposeGachaM.UseritemResultData;
import jp.elbeza.minime.service.composegacha.ComposeGachaThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.view.BubbleProgressBarCompose;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class ComposeItemSelectActivity extends AbstractSubActivity {

	/**
	 * Text sizes are screenWidth * FONT_RATE * n pixels. On a 640 px wide screen 640*5/3200 = 1,
	 * so the size comes out as exactly n px.
	 */
	public final static double FONT_RATE = (double)5/(double)3200;	// 縮尺

    /**
     * Page size passed to every useritem request, both the first fetch and each later page.
     */
    private static final int ROW_COUNT = 40;	// 一回のリスト取得数
    
    private String		 type = null;		// bundleから受け取るコンポーズのタイプ
    /**
     * Passed to setSelectionFromTop only when the first page is built. It counts adapter rows, and
     * that count includes the leading spacer row.
     */
    private int			 selectedPage = 0;	// 選択されたページNo bundleから＞0の場合は、その位置までスクロールする。
    
    /**
     * Caps the sum of selectednum over every selected item, not the count of distinct items.
     */
    private final int MAX_COMPOSE_NUM = 8;	// 最大素材選択数

    /**
     * Grows as pages are appended. Item tags and now_selecting_rowid index into items, and
     * setUserItems stores those same indices in its rows.
     */
    public UseritemResultData mUseritemResultData;			// bundle または interface から取得したアイテムリスト
    /**
     * Point capacity. updateSelectNum shows selectedpnt as a percentage of it, and item taps and
     * the popup limits stop selection at it.
     */
    private int         fullgauge = 0;			// gacha

    private LayoutInflater inflater;
    private ListView listView = null;
    
    /**
     * Keyed by itemno + "_" + itemtype and holds only items whose selectednum is above 0.
     * updateSelectNum derives the totals by summing over this map.
     */
    public HashMap<String, UseritemResultData.Item> selectedItem = new HashMap<String, UseritemResultData.Item>();
    
    private ComposeUserItemAdapter userItemAdapter;
	private BubbleProgressBarCompose i_oth_bar;
    /**
     * Set true in onCreate; it turns on the enter animation there and the exit animation in
     * onBackPressed.
     */
    private boolean calledDirect;
    
    /**
     * True while the count popup is open. Item taps and onClose are ignored then.
     */
    private boolean	now_showing_select_popup = false;
    /**
     * Popup's working count, not yet written to the item. Together with selectpnt it is reset to 0
     * on every commit or cancel.
     */
    int	selectnum = 0;
    int max_selectnum = 0;
    /**
     * Committed totals, recomputed by updateSelectNum.
     */
    int selectednum = 0;
    int selectpnt = 0;
    int max_selectpnt = 0;
    int selectedpnt = 0;
    /**
     * Index into mUseritemResultData.items of the item shown in the count popup.
     */
    int now_selecting_rowid = 0;
    /**
     * Latches once the list end is reached, so loadNextPage runs once per arrival at the bottom.
     * It clears when the list scrolls away from the end.
     */
    boolean scroll_last_flg = false;
    boolean now_showing_warning = false;	// 説明ダイアログ表示中フラグ
    boolean wait_item_nothing_pop = false;	// 説明ダイアログ表示中にlistViewがemptyになった場合は
     										// 説明ダイアログ閉じた後にemptyのダイアログを出す。
    
    private long					 mLastRowNo;  	// インターフェースが終了となったときに維持する行Noの値
    /**
     * Last page fetched by loadNextPage. It is kept until ON_DOWNLOAD_COMPLETE, when
     * setUserItems(false, newlist) turns it into rows.
     */
    private ComposeGachaM.UseritemResultData newlist;
    
    private ImageCacheManager iconImageManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. listView and its empty view must exist before fitLayout, which sizes
        // the empty view's text, and the extras must be read before the list is built or fetched.
        super.onCreate(savedInstanceState);
        iconImageManager = ImageCacheManager.getInstance(this);
        
        // コンテンツの追加
        setContentView(R.layout.scr_act_compose_item_select);

        // 画面下のボタンアクションの設定
        registerLayerActionListener();

        // インフレータの取得
        inflater = 
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // リストの作成
        listView = (ListView) findViewById(R.id.i_list_items);
		// Starts hidden, so the empty text does not flash before the first result arrives.
		View emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        // 画面サイズ調整
        fitLayout();

        // ポップアップ
        FrameLayout fl_bg = ((FrameLayout) findViewById(R.id.i_lay_pop_bg));
        // Cleared first so only one popup background is ever attached.
        fl_bg.removeAllViews();
        View v = inflater.inflate(R.layout.pop_common_bg, null);
    	// Sized before it is attached to the popup background frame.
    	v = fitLayoutPopBg(v);
        fl_bg.addView(v);
        
        // ダイアログサイズ調整
        fitDialogSize();
        
		calledDirect = true;
		
		// ここからが Activity呼び出し時に渡している Bundle。
    	Bundle extra = getIntent().getExtras();
        if(extra != null) {
        	this.type			= extra.getString("ba_type");			// コンポーズのタイプ
        	this.selectedPage	= extra.getInt("ba_page");				// 選択されたページNo
        	this.fullgauge		= extra.getInt("ba_compose_fullgauge");
        	// A list already downloaded by the caller. When it is non-empty, no server request is
        	// made on entry.
        	this.mUseritemResultData	= (UseritemResultData) extra.getSerializable("ba_compose_user_item");	// すでにダウンロード済みで戻ってきている場合の値
        }
        // Only logged; the null or empty type is still passed to the requests and the path lookup.
        if(type == null || "".equals(type)) {
        	DebugManager.printLog("------- type = null error -----------");
        }
 
        if(calledDirect) {
            // ページインアニメーション
            overridePendingTransition(R.anim.ani_enter, 0);
        }
        
        // 画面、ポップアップ共通
    	flay_pop_filter = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
    	// Consumes every touch while the overlay is visible, so the list underneath can't be
    	// tapped through the count popup.
    	flay_pop_filter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
    	});
    	i_oth_bar = (BubbleProgressBarCompose) findViewById(R.id.i_oth_bar);
        // A maximum of 100 matches the percentage computed in updateSelectNum.
        i_oth_bar.setMax(100);
        i_oth_bar.setProgress(0);
        
        // 外からもらってくるデータがすでにロード済みの場合もある。
        selectnum = 0;	// 個数初期化
        // Reused data keeps its selectednum values, so setUserItems(true, ...) rebuilds
        // selectedItem and the earlier picks stay selected. mLastRowNo then takes that list's
        // rowno, so the next page continues after it and later downloads append rows.
        if(this.mUseritemResultData != null && !mUseritemResultData.items.isEmpty()) {
    		setUserItems(true, mUseritemResultData);
    		mLastRowNo = mUseritemResultData.rowno;
        }
        else {
            // mLastRowNo is still 0 here, so this request asks for the first page.
            getSetUserItem();	// アイテムリスト取得(１回目)
        }
        
        // 一度だけ説明画面を表示する
        if( ResourcesUtil.isContainPreference("pk_compose_useritem_warning") == false ||
        		ResourcesUtil.loadBoolPreference("pk_compose_useritem_warning") == false ) {
        		// Saved before showing, so the explanation appears only on the first visit even if
        		// the screen is left at once.
        		ResourcesUtil.saveBoolPreference("pk_compose_useritem_warning", true);
        		// While this is set, an empty result from getSetUserItem is held back until
        		// handlePopupButtons sees the explanation close.
        		now_showing_warning = true;
	    		showWarningPopup();
	    		listView.getEmptyView().setVisibility(View.VISIBLE);
        }
        
    }// end onCreate
    
    /********
     * 注意ダイアログ表示
     ********/
    private void showWarningPopup() {
		// The userdata REQ_CODE_COMPOSE_WARNING is what routes the dialog's close to
		// handlePopupButtons. The same dialog is reopened by i_btn_hint, but without setting
		// now_showing_warning.
		final Bundle data = CautionDialog.makeBundle(
				getString(R.string.l_compose_select_item_notice), 
				getString(R.string.m_compose_select_item_notice));
		data.putBoolean("msg_align_left", true);
		data.putInt("userdata", PC_Variables.REQ_CODE_COMPOSE_WARNING);
		if(!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_CAUTION, data);
		}
    }

    // バックボタン（戻る）
    @Override
    public void onBackPressed() {
        // While the count popup is open, Back acts like its close button and discards the working
        // count. Otherwise it leaves the screen with the exit animation.
        if(flay_pop_filter != null && flay_pop_filter.getVisibility() == View.VISIBLE) {
            View closeBtn = flay_pop_filter.findViewById(R.id.i_btn_pop_close);
            handleButtons(closeBtn);
        } else {
            super.onBackPressed();
            if(calledDirect) {
                // ページ退場アニメーション
                overridePendingTransition(0, R.anim.ani_exit);
            }
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session starts and ends with the activity's visible lifetime.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    // 「閉じる」ボタン押下（ポップアップ表示中は何もしない）
    @Override
    public void onClose(View v) {
    	if(!now_showing_select_popup) {
    		// アクティビティ終了
			super.onClose(v);
    	}
    }
    
    
	@Override
	public void handleButtons(View button) {
		// The base class handles its own buttons first. The branches below only react to the ids
		// of this screen.
		super.handleButtons(button);
		if(button.getId()==R.id.i_btn_pop_close) {
			// ポップアップキャンセル
        	selectnum = 0;
        	selectpnt = 0;
			updateSelectNum(false);
	        flay_pop_filter.setVisibility(View.GONE);
	    	now_showing_select_popup = false;
			
		}
        else if(button.getId()==R.id.i_btn_pop_itemnum_dec) {
        	// Points are recomputed from the count rather than decremented. For example, price 30
        	// and a count of 3 going to 2 gives 60.
        	if(selectnum > 0) {
	        	selectnum--;
	        	selectpnt = selectnum * mUseritemResultData.items.get(now_selecting_rowid).price;
	        	changedSelectNum();
        	}
        }
        else if(button.getId()==R.id.i_btn_pop_itemnum_inc) {
        	DebugManager.printLog("------------ inc selectpnt = "+selectpnt+" max_selectpnt = "+max_selectpnt+" ------------");
        	// The notice appears only when the global slot limit is reached. If max_selectnum was
        	// capped lower by usecnt, presses at that cap do nothing. Example: 5 selected in
        	// total, 2 of them this item, usecnt 3: the limit is 8-5+2=5 and max_selectnum is 3,
        	// so at 3 nothing is shown.
        	if(selectnum >= max_selectnum) {
        		// 最大数を超えた
        		if(selectnum >= (MAX_COMPOSE_NUM-selectednum)+mUseritemResultData.items.get(now_selecting_rowid).selectednum) {
                    if(!isFinishing()) {
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", this.getString(R.string.m_compose_error_select_item_num_over)));
                    }
        		}
        	}
        	else if(selectpnt >= max_selectpnt) {
        		// ポイント超えた。
                if(!isFinishing()) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", this.getString(R.string.m_compose_error_select_item_pnt_over)));
                }
        	}
        	else {
	        	selectnum++;
	        	selectpnt = selectnum * mUseritemResultData.items.get(now_selecting_rowid).price;
	        	changedSelectNum();
        	}
        }
        else if(button.getId()==R.id.i_btn_pop_itemselect) {
        	// 個数が０や最大値を超えていないかチェック
        	if(selectnum < 0) {
        		selectnum = 0;
        	}
        	else if(selectnum > max_selectnum) {
        		selectnum = max_selectnum;
        	}
        	// Commit: the item itself now carries the count. selectnum and selectpnt are reset for
        	// the next popup.
        	UseritemResultData.Item data = mUseritemResultData.items.get(now_selecting_rowid);
			data.selectednum = selectnum;
        	selectnum = 0;
			selectpnt = 0;

        	// ０個以上なら、remove、put
			selectedItem.remove(data.itemno+"_"+data.itemtype);
	        if(data.selectednum > 0) {
	        	selectedItem.put(data.itemno+"_"+data.itemtype, data);
	        }
	        // The adapter redraws the counts from each item's selectednum.
	        userItemAdapter.notifyDataSetChanged();
	        
	        updateSelectNum(false);
	        // ポップアップを閉じる
	        flay_pop_filter.setVisibility(View.GONE);
	    	now_showing_select_popup = false;
        }
        else if(button.getId()==R.id.i_btn_into_pot) {

        	DebugManager.printLog("------------ i_btn_into_pot -------------");
        	// The selection travels inside the returned list, as each item's selectednum. Items
        	// never tapped keep 0.
        	Intent data = new Intent();
        	data.putExtra("ba_compose_user_item", mUseritemResultData);
        	setResult(Activity.RESULT_OK, data);
        	finish();
        }
        else if(button.getId()==R.id.i_btn_hint) {
        	// 説明ウィンドウ
    		showWarningPopup();
        }

	}
    /**
     * With now_selecting_flg true, the points swap the popup item's committed share for its
     * working count. Example: price 20, committed 2, selectnum 4 gives pnt - 40 + 80. num always
     * counts committed picks only.
     */
    private void updateSelectNum(boolean now_selecting_flg) {

		int num = 0;
		int pnt = 0;
        for(Map.Entry<String,UseritemResultData.Item> e : selectedItem.entrySet()) {
        	UseritemResultData.Item data = e.getValue();
        	num += data.selectednum;
        	pnt += data.selectednum*data.price;
        }
        if(now_selecting_flg) {
        	UseritemResultData.Item edit_data = mUseritemResultData.items.get(now_selecting_rowid);
        	pnt += -(edit_data.price*edit_data.selectednum);	// まだ選択コンテナを加えてないので一度引いておく
        	pnt += edit_data.price*selectnum;					// 選択した分だけプラスしておく
        }
        selectednum = num;
		selectedpnt = pnt;
		DebugManager.printLog("----------- selectedpnt = "+pnt+" -----------");
		// Integer percentage. For example, 150 points of a 300 fullgauge sets progress to 50.
		int progress = (pnt*100/fullgauge);
	    i_oth_bar.setProgress(progress);
    }

    // ポップアップの選択個数と残り個数の表示を更新する
    private void changedSelectNum() {
    	((TextView)findViewById(R.id.i_txt_pop_num)).setText(""+selectnum);
    	((TextView)findViewById(R.id.i_txt_pop_itemcount)).setText(""+(mUseritemResultData.items.get(now_selecting_rowid).usecnt - selectnum));
    	updateSelectNum(true);
    }

    ////////////////////////////////////////////////////////////////////////////////////
	//  Message Dialog Handler
	//
	@Override
	protected void handlePopupButtons(View button, int userData, Object userData2) {
    	// REQ_CODE_COMPOSE_WARNING matches the userdata set in showWarningPopup, so only closing the explanation
    	// lands here.
    	if(userData == PC_Variables.REQ_CODE_COMPOSE_WARNING) {
    		// An empty-list notice that arrived while the explanation was open is shown only now
    		// that it has closed.
    		if(now_showing_warning) {
    			now_showing_warning = false;
    			if(wait_item_nothing_pop) {
    				wait_item_nothing_pop = false;
    				showItemNothingPopup();
    			}
    		}
    	}
		
	}//end handlePopupButtons
	
    /****************************************************************************************
     * ITEMS
     ****************************************************************************************/
    
    private void showItemNothingPopup() {
    	// Makes the empty text visible as well as showing the notice.
    	listView.getEmptyView().setVisibility(View.VISIBLE);
        if(!isFinishing()) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", this.getString(R.string.m_compose_error_item_nothing)));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Serverからユーザーアイテム一覧取得
    private void getSetUserItem() {

    	// The empty text stays hidden while loading. The loading indicator shown after the request
    	// is hidden again on both the success and failure paths.
    	listView.getEmptyView().setVisibility(View.GONE);
    	
		ComposeGachaThread.useritem(type, ROW_COUNT, mLastRowNo, new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				
				// Views are touched in the callback, so the work is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						
					    if(result.isSuccess() && obj != null) {
					    	DebugManager.printObject(obj, new String[] {"----------- USERITEMLIST -----------"});
					    	// Replaces the whole list with the first page.
					    	mUseritemResultData	= (UseritemResultData) obj;
						
							showLoading(false, "");
					    	// A null or empty list shows the nothing-to-pick notice at once, or
					    	// defers it while the explanation is open.
					    	if(mUseritemResultData.items == null || mUseritemResultData.items.isEmpty()) {
					    		if(now_showing_warning) {
					    			wait_item_nothing_pop = true;
					    		}
					    		else {
					    			wait_item_nothing_pop = false;
					    			showItemNothingPopup();
					    		}
							}
							else {
								// selectnum を 0 にリセットする
						    	int userItemListSize = mUseritemResultData.items.size();
						    	// Fresh server data starts with nothing selected. The list is then
						    	// sent as JSON to the native download. Rows are not built here;
						    	// they come from onRequestUiAction after ON_DOWNLOAD_COMPLETE.
						    	for(int i = 0; i < userItemListSize; i++) {
						    		mUseritemResultData.items.get(i).selectednum = 0;
						    	}

						    	// 全ページ取得
						    	final String jsonStringForNative = PocketColonyDirector.getInstance().makeStringWithObjValue(mUseritemResultData);

								// JNIでダウンロードマネージャーをキック
								JNIInterface.nDownloadCompose(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), jsonStringForNative);
							}
						
						}
						else {
							// A failed or null result shows a server-error notice and leaves the
							// list unchanged.
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_server_error), getString(R.string.m_compose_error_useritemlist));
							if(!isFinishing()) {
						    	showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						    }
						    showLoading(false, "");
						}
					}
				});
			}
		});
		
		showLoading(true, "");
    }
    
	/**
	 * Overlay that holds the count popup. Its visibility is what onBackPressed checks to know the
	 * popup is open.
	 */
	FrameLayout flay_pop_filter;
	
    /**
     * Adds rows of four indices into mUseritemResultData.items to the adapter, padding with -1.
     * The first page makes a new adapter with a leading spacer row. Later pages reuse the adapter
     * and restore the scroll position after setAdapter.
     */
    private void setUserItems(boolean firstpage, UseritemResultData list) {
    	
    	int offset = 0;
    	
		List<Integer> itemrow  = new ArrayList<Integer>();

		selectednum = 0;
        //選択済みのを再計算
        int position = 0;
        int y = 0;
        if(mUseritemResultData != null && mUseritemResultData.items != null && list != null && list.items != null) {
        	 // list holds the last list.items.size() entries of the full list. For example, 80
        	 // total and a page of 40 gives an offset of 40, so page item 0 is stored as index 40.
        	 offset = mUseritemResultData.items.size() - list.items.size();
        }
        final int FULL_LIN = 4;					// 一行に横に並ぶパーツの数を指定
        DebugManager.printLog("------------- setUserItems -------------");
		int colid = 0;
		int rowid = 0;
		if(firstpage) {
	        userItemAdapter = new ComposeUserItemAdapter(this, iconImageManager, this, type);
	        selectedItem.clear();
			//先頭に空きをとっておく
	        itemrow  = new ArrayList<Integer>();
	        itemrow.add(-1);
	        userItemAdapter.add(itemrow);
		}
		else {
		    // Captures the first visible row and its pixel offset. This relies on at least one
		    // child being laid out.
		    position = listView.getFirstVisiblePosition();
		    y = listView.getChildAt(0).getTop();
		}
        itemrow  = new ArrayList<Integer>();
		for(int i = 0; i < list.items.size(); i++) {
			// 行の切り替わり
			if(colid == 0 && rowid > 0) {
				itemrow = new ArrayList<Integer>();
			}
			UseritemResultData.Item data = list.items.get(i);
			
    		// 選択数が１つでもあるコンテナは、selectedItem mapに加える。
    		if(data.selectednum > 0) {
    			selectedItem.put(data.itemno+"_"+data.itemtype, data);
    			selectednum += data.selectednum;
    			selectedpnt += data.selectednum*data.price;
    		}
    		
			itemrow.add(i+offset);
			colid++;
			if(colid >= FULL_LIN) {
				// 一行まとめをアダプタに設定
		        userItemAdapter.add(itemrow);
				colid = 0;
				rowid++;
			}
		}
		// 最後の詰まり
		if(colid > 0) {
			for(int i = colid; i < FULL_LIN; i++) {
				itemrow.add(-1);
			}
	        userItemAdapter.add(itemrow);
		}
		// Setting the adapter again resets the scroll, which is why later pages restore position
		// and y below.
		listView.setAdapter(userItemAdapter);
		if(firstpage) {
			listView.setScrollingCacheEnabled(false);
			listView.setOnScrollListener(onScrollListener);
			if(selectedPage>0) {
				listView.setSelectionFromTop(selectedPage, 0);
			}
		}
		else {
		    listView.setSelectionFromTop(position, y);
		}
		updateSelectNum(false);	// 選択済み数更新

    }
    
	/**
	 * Fires loadNextPage when the last adapter row becomes visible. totalItemCount includes the
	 * spacer row.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!scroll_last_flg) {
					scroll_last_flg = true;
	            	DebugManager.printLog("----------- last totalItemCount="+totalItemCount+" -----------");
					loadNextPage();
				}
			}
			else {
				scroll_last_flg = false;
			}
		}

	};

	// アイテムのタップ（タグは "xxx-行番号" の形式）
	public View.OnClickListener itemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!now_showing_select_popup) {
				String[] tagAry = ((String) v.getTag()).split("-");
				int rowid = Integer.valueOf(tagAry[1]);
				if(rowid >= 0 && rowid < mUseritemResultData.items.size()) {
					UseritemResultData.Item data = mUseritemResultData.items.get(rowid);
					if(selectednum >= MAX_COMPOSE_NUM && data.selectednum <= 0) {
						// 選択数の上限
						if(!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_compose_error_select_item_num_over)));
						}
					}
					else if(selectedpnt >= fullgauge && data.selectednum <= 0) {
						// ポイントの上限
						if(!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_compose_error_select_item_pnt_over)));
						}
					}
					else if(data.usecnt > 1) {
						// 複数所持している場合は個数選択ポップアップ
						now_selecting_rowid = rowid;
						showItemNumDialog(mUseritemResultData.items.get(rowid));
					}
					else if(data.usecnt == 1) {
						// １個のみの場合は選択／解除を切り替える
						if(data.selectednum == 1) {
							data.selectednum = 0;
							selectedItem.remove(data.itemno+"_"+data.itemtype);
						}
						else {
							data.selectednum = 1;
							selectedItem.put(data.itemno+"_"+data.itemtype, data);
						}
						// Totals are recomputed before the redraw, so the bar and the next tap's
						// cap checks see the toggle.
						updateSelectNum(false);
						userItemAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
    
    /**
     * Requests the page after mLastRowNo. mLastRowNo itself only advances in onRequestUiAction,
     * once the download completes.
     */
    private void loadNextPage() {
    	ComposeGachaThread.useritem(type, ROW_COUNT, mLastRowNo, new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				
				runOnUiThread(new Runnable() {
					public void run() {
						
					    if(result.isSuccess() && obj != null) {
					    	DebugManager.printObject(obj, new String[] {"----------- USERITEMLIST -----------"});
							showLoading(false, "");
							newlist = (UseritemResultData) obj;

			    	    	// New items start unselected. Items already on screen keep their
			    	    	// counts.
			    	    	int userItemListSize = newlist.items.size();
			    	    	for(int i = 0; i < userItemListSize; i++) {
			    	    		newlist.items.get(i).selectednum = 0;
			    	    	}

			        		// アイテムをリストに加える
			        		mUseritemResultData.items.addAll(newlist.items);
			        		mUseritemResultData.rowno = newlist.rowno;
			        		
					    	// Only the new page is sent for download, not the whole list.
					    	final String jsonStringForNative = PocketColonyDirector.getInstance().makeStringWithObjValue(newlist);
							// JNIでダウンロードマネージャーをキック
							JNIInterface.nDownloadCompose(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), jsonStringForNative);
						}
						else {
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_server_error), getString(R.string.m_compose_error_useritemlist));
							if(!isFinishing()) {
							    showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							showLoading(false, "");
						}
					}
				});
			}
		});
		showLoading(true, "");
    }
    
    // 選択個数ポップアップをつくる
    private void showItemNumDialog(UseritemResultData.Item data) {
    	DebugManager.printLog("------------ showItemNumDialog -------------");
    	// Set first so further item taps and onClose are ignored while the popup is built and
    	// shown.
    	now_showing_select_popup = true;
    	
    	// Same itemno + "_" + itemtype key as selectedItem, used here to find the thumbnail.
    	String fname = data.itemno+"_"+data.itemtype;
    	TextView iv;
		if(iconImageManager != null) {

			ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_pop_thumb);
			String path = getPathFromItemKind(fname, type);

			// An unknown type gives an empty path, and the loading icon is shown instead.
			if(path == null || "".equals(path)) {
				DebugManager.printLog("---------- path = null error -----------");
				itv.setResourcePortrait(R.drawable.ico_loading);
			}
			else {
				iconImageManager.findFromLocal(path, itv.getThumbImageView(), true, true, 0, 0);
			}
		}

    	selectnum = data.selectednum;
    	// Free global slots plus this item's own committed count, capped by usecnt. Example: 6
    	// selected in total, 2 of them here, usecnt 5 gives 8-6+2=4.
    	max_selectnum = (MAX_COMPOSE_NUM-selectednum) + data.selectednum;
    	if(max_selectnum > data.usecnt) {
    		// 合成に際し、コンテナ内に存在する個数以上の選択をさせない。
    		max_selectnum = data.usecnt;
    	}
    	selectpnt = data.selectednum*data.price;
    	// Same idea for points. For example, fullgauge 300, selectedpnt 250 and 2 of this item at
    	// price 20 give 50+40=90.
    	max_selectpnt =  (this.fullgauge-this.selectedpnt) + data.selectednum*data.price;
    	iv = (TextView) findViewById(R.id.i_txt_pop_itemcount);
    	// Remaining count starts from the already committed count, matching the popup's initial
    	// number.
    	iv.setText(String.valueOf(data.usecnt - data.selectednum));
    	
    	// 最初の個数は、既に選択もすでに済みの個数を初期値にする。
    	iv = (TextView) findViewById(R.id.i_txt_pop_num);
    	iv.setText(""+data.selectednum);

        flay_pop_filter.setVisibility(View.VISIBLE);
    }
	/**
	 * Maps the type letter P, U or R to a folder-policy image path. Any other value or null
	 * returns "".
	 */
	private String getPathFromItemKind(String fname, String itemkind) {
		DebugManager.printLog("---- fname="+fname+" itemkind="+itemkind+" ----");
		String path = "";
        if (itemkind != null) {
        	// 惑星
            if (itemkind.equals("P")) {
            	path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
            }
            // アイテム
            else if (itemkind.equals("U")) {
            	path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
            }
            // オブジェ
            else if (itemkind.equals("R")) {
            	path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
            }
        }
		return path;
	}

	
    /**
     * ON_DOWNLOAD_COMPLETE follows nDownloadCompose. A positive mLastRowNo means rows already
     * exist, so newlist is appended; otherwise the whole list is built as the first page. super
     * runs for every action.
     */
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object ...args) {
        switch (action) {
            case ON_DOWNLOAD_COMPLETE:
            {
            	if(mLastRowNo > 0) {
            		setUserItems(false, newlist);
            	}
            	else {
            		setUserItems(true, mUseritemResultData);
            	}
        		// Advances the paging cursor only after rows are built, so the next request
        		// continues from the list just shown.
        		mLastRowNo = mUseritemResultData.rowno;
					            	        	
            	break;
            }
            default:
                break;
        }

        super.onRequestUiAction(action, args);
    }
    
	////////////////////////////////////////////////////////////////////////////////////
	// レイアウト
	//
	private void fitLayout() {
    	
		// wXh : 640x1136
		int x_px = PC_Variables.getDisplayMetrics(this).screenWidth;
    	
    	// Scale from a 640-wide design. For example, 1080/640 = 1.6875; the title image and its
    	// margin use it.
    	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/ 640.0f;
    			
		FrameLayout fl;
		LinearLayout ll;
		FrameLayout.LayoutParams fllp;
		LinearLayout.LayoutParams lllp;
		Button btn;
    	TextView tv;
    	BubbleProgressBarCompose bar;

		// ヘッダ
		fl = (FrameLayout) findViewById(R.id.i_lay_header);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		// Sizes are fractions of screen width. For example, on a 1080 px screen the header is
		// (int)(1080*0.1906) = 205 px.
		fllp.height = (int)(x_px*(0.1906));
		fl.setLayoutParams(fllp);

		// ヒントボタン
		btn = (Button) findViewById(R.id.i_btn_hint);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.1094));
		fllp.height = (int)(x_px*(0.1156));
		fllp.setMargins((int)(x_px*(0.0281)), (int)(x_px*(0.0156)), 0, 0);
		btn.setLayoutParams(fllp);

		// 閉じるボタン
		btn = (Button) findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.1125));
		fllp.height = (int)(x_px*(0.1219));
		fllp.setMargins(0,(int)(x_px*(0.0156)), (int)(x_px*(0.0281)), 0);
		btn.setLayoutParams(fllp);
		
		// タイトル画像のリサイズと配置
		BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_itemselect);
		// The title keeps the bitmap's own proportions: its pixel width and height are both scaled
		// by mFactorSW.
		if(img!=null) {
	        ImageView iv = (ImageView)findViewById(R.id.i_img_title);
	        iv.setImageDrawable(img);
	        
	        // 元の画像サイズをbmp size変数にいれる
	        Bitmap bmp = img.getBitmap();
	        int height = bmp.getHeight();
	        int width = bmp.getWidth();

	        	LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, 
					iv, LayoutUtil.NONE_PARAM, (int) (10*mFactorSW), LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM, (int) (width*mFactorSW), (int)(height*mFactorSW));
		}
		
		// コンテンツのポジション
		ll = (LinearLayout) findViewById(R.id.i_lay_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins(0, (int)(x_px*(0.1706)), 0, 0);
		ll.setLayoutParams(fllp);
		
		// 素材選択ステータス
		fl = (FrameLayout) findViewById(R.id.i_lay_bar);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int)(x_px*(0.1406));
		fl.setLayoutParams(fllp);

		// フッター
		fl = (FrameLayout) findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int)(x_px*(0.1563));
		fl.setLayoutParams(lllp);
		
		// 選択決定ボタン
		btn = (Button) findViewById(R.id.i_btn_into_pot);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.5156));
		fllp.height = (int)(x_px*(0.1313));
		btn.setLayoutParams(fllp);

		// ステータスバー
		bar = (BubbleProgressBarCompose) findViewById(R.id.i_oth_bar);
		fllp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		fllp.width = (int)(x_px*(0.8552));
		fllp.height = (int)(x_px*(0.0625));
		fllp.setMargins((int)(x_px*(0.1052)), (int)(x_px*(0.0131)), 0, 0);
        bar.setLayoutParams(fllp);
        // The bar is told the same width as its layout params.
        bar.setBarWidth(fllp.width);
 
        // リスト読み込み中テキスト
        tv = (TextView) listView.getEmptyView();
        // For example, 1080 * 5/3200 * 24 = 40.5, truncated to 40 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*24));
        
	}
	
	/**
	 * Sizes the count popup and its controls from the screen width, the same way fitLayout does.
	 */
	private void fitDialogSize() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout fl;
		FrameLayout.LayoutParams fllp;
		Button btn;
    	LinearLayout.LayoutParams lllp;
    	TextView tv;
		
		// ポップアップ
		fl = (FrameLayout) findViewById(R.id.i_lay_pop);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
    	fllp.width = (int)(x_px*(0.8));
    	fllp.height = (int)(x_px*(0.8516));
    	fl.setLayoutParams(fllp);
		
		// 閉じるボタン
		btn = (Button) findViewById(R.id.i_btn_pop_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.1125));
		fllp.height = (int)(x_px*(0.1219));
		btn.setLayoutParams(fllp);

		// サムネイル
    	ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_pop_thumb);

		lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();
		lllp.width = (int)(x_px*(0.2406));
		lllp.height = (int)(x_px*(0.2125));
		lllp.setMargins(0,0,0,(int)(x_px*(0.02)));
		itv.setLayoutParams(lllp);
    	
    	// フレーム
    	fl = (FrameLayout) findViewById(R.id.i_lay_pop_num_controller);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
    	lllp.width = (int)(x_px*(0.4344));
    	lllp.height = (int)(x_px*(0.1125));
    	lllp.setMargins(0,0,0,(int)(x_px*(0.02)));
    	fl.setLayoutParams(lllp);

		// フレーム( - )
		btn = (Button) findViewById(R.id.i_btn_pop_itemnum_dec);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.1219));
		fllp.height = (int)(x_px*(0.1125));
		btn.setLayoutParams(fllp);

		// フレーム( + )
		btn = (Button) findViewById(R.id.i_btn_pop_itemnum_inc);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*(0.1219));
		fllp.height = (int)(x_px*(0.1125));
		btn.setLayoutParams(fllp);
		
		// フレーム( 数値 )
		tv = (TextView) findViewById(R.id.i_txt_pop_num);
		// On a 640 px screen this is 40 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 40));

		// 選択 ( 選択 )
		btn = (Button) findViewById(R.id.i_btn_pop_itemselect);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(x_px*(0.3813));
		lllp.height = (int)(x_px*(0.1188));
		btn.setLayoutParams(lllp);

		// 個数表示
		tv = (TextView) findViewById(R.id.i_txt_pop_itemcount);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 40));
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, 0, 0, (int)(x_px*(0.02)));
		tv.setLayoutParams(lllp);
	}


	/**
	 * Sizes the popup background pieces. _lt, _rt, _lb and _rb get both dimensions, _mt and _mb
	 * only height, _ml and _mr only width. At 640 px the 0.0344 pieces are (int)22.016 = 22 px.
	 * The view is returned so the caller can attach it directly.
	 */
	private View fitLayoutPopBg(View content) {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		LinearLayout ll;
		FrameLayout.LayoutParams fllp;
		LinearLayout.LayoutParams lllp;
		ImageView iv;
		
		ll = (LinearLayout) content.findViewById(R.id.bg_popup);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width = (int)(x_px*(0.7625));
		fllp.height = (int)(x_px*(0.8234));
		ll.setLayoutParams(fllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		lllp.height = (int)(x_px*(0.0344));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(x_px*(0.0344));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		lllp.height = (int)(x_px*(0.0344));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		lllp.height = (int)(x_px*(0.0719));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(x_px*(0.0719));
		iv.setLayoutParams(lllp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*(0.0344));
		lllp.height = (int)(x_px*(0.0719));
		iv.setLayoutParams(lllp);
	
		return content;
	}

}// end class
