/*
 * Shows a bulletin board screen with two tabs: the board of one user (the owner passed in the
 * intent, or else the signed-in user) in a pull-to-refresh list, and all public boards as an
 * expandable category list with a favorites group on top. onCreate scales every view from a
 * 640-pixel design width, wires up both lists, then selects the left tab through changeBoard.
 * changeBoard stores the chosen tab under BOARD_TAG in CommonServiceLocator and calls loadList.
 * loadList reads the tab back, switches the views and starts a background request when its cached
 * data is missing or a refresh is forced. Request results arrive through PocketColonyListener
 * callbacks, and the lists are updated inside runOnUiThread. Results from screens started here
 * clear the matching cache so the next loadList fetches again.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.BoardThirdListAdapter;
import jp.elbeza.minime.activity.adapter.MyzipListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.MyzipWriteActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.social.BbsM;
import jp.elbeza.minime.service.social.BbsM.BbsPublicList;
import jp.elbeza.minime.service.social.BbsM.CategoryList;
import jp.elbeza.minime.service.social.BbsM.FavoriteList;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.service.social.MyBbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;

public class BoardActivity extends AbstractActivity {

	/**
	 * Page size sent as rowcnt when fetching a user's board threads.
	 */
	public static final int ROWCNT = 10; 
	/**
	 * Key under which the selected tab is stored in CommonServiceLocator: 0 for the user's board,
	 * 1 for all boards. loadList treats a missing value as 0.
	 */
	private static final String BOARD_TAG = "BOARD_TAG";
	/**
	 * Request codes checked in onActivityResult to decide which cached list to drop; of these,
	 * only MYZIP_CHANGED is passed to startActivityForResult in this class.
	 */
	public static int MYZIP_COMMERNT_CHANGED = 1;
	public static int MYZIP_CHANGED = 2;
	public static int BOARD_CHANGED = 3;

	/**
	 * Scale factor from the 640-pixel design width to the real screen width, and every fitLayout
	 * method multiplies its design values by it. For example, a 720-pixel screen gives 1.125, so a
	 * 34-pixel font becomes (int)38.25 = 38.
	 */
	private double SCR_WIDTH = 0.0;

	/**
	 * Scratch references reused by the fitLayout methods while sizing one view after another; each
	 * call overwrites them.
	 */
	private Button btn;
	private ImageView iv;
	private TextView tv;
	private LinearLayout ll;
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;

	private ImageCacheManager imageCacheManager;
	private PullToRefreshListView pullableLv;
	private ExpandableListView expableLv;
	private BoardThirdListAdapter adapterPublic;
	/**
	 * Cached response of the all-boards request; null makes loadList fetch it again.
	 */
	private BbsM.BbsPublicList listCategory;
	/**
	 * Cached threads of the shown user's board; a null or empty threadList makes loadList fetch it
	 * again.
	 */
	private MyBbsM.ThreadList   myBbsThread;
	
	private TextView  pubBBSSubTitle;
	private View vfoot;
	private TextView textTitle;
	/**
	 * Tab chosen by the last loadList call: 0 is the user's board, 1 is all boards.
	 */
	private int tag;
	/**
	 * When this is false and the shown board is not the signed-in user's, the tabs are hidden and
	 * loadList forces tab 0.
	 */
	private boolean isShowAllBbs = true;
	/**
	 * Owner whose board is shown; isMyBbs compares it with the signed-in user's id.
	 */
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	
    /**
     * Boxed key of the favorites group in childMap, matching the catid -1 given to the favorites
     * parent item.
     */
    private Integer MINUS_1 = -1;
    /**
     * Group and child data for the expandable all-boards list, filled by analizeBbsPubList;
     * childMap is keyed by the parent's catid.
     */
    List<BbsM.CategoryList> parentList = new ArrayList<BbsM.CategoryList>();
    Map<Integer, ArrayList<BbsM.CategoryList>> childMap = new HashMap<Integer, ArrayList<BbsM.CategoryList>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //下地画面のBbsm
        bbsowner_userid = getIntent().getIntExtra("ba_userid",0);
        bbsowner_coloniannickname = getIntent().getStringExtra("ba_nickname");
        
        DebugManager.printLog("-------------- BoardActivity  userid=" + bbsowner_userid + " colonianid=" + " nickname=" + bbsowner_coloniannickname + " --------------");
        
	    if(bbsowner_userid == 0)
	    {
	    	bbsowner_userid = PocketColonyDirector.getInstance().getMyMid();
	    	bbsowner_coloniannickname = PocketColonyDirector.getInstance().getMyUserProfile().nickname;
	    }
        
        // キャッシュ初期化
        imageCacheManager = ImageCacheManager.getInstance(this);

        // Computed before any fitLayout call, because all of those methods read it.
        SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(this).screenWidth / 640.0; // 小数点以下を保持させたいため、(doubleの)640で割る
        setContentView(R.layout.scr_act_board_new);

        // レイアウトを揃える
        fitLayoutHeader();
        fitLayoutTab();
        fitLayoutContentBg();
        fitLayoutContents();
        
        registerLayerActionListener();
        // Starts with an empty thread list so the size check in loadList can run before the first
        // response arrives.
        myBbsThread   = new MyBbsM.ThreadList();
        myBbsThread.threadList = new ArrayList<MyBbsM.Thread>(); 
        textTitle 	  = (TextView)findViewById(R.id.i_txt_title);
        pubBBSSubTitle= (TextView)findViewById(R.id.info); 
		vfoot         = findViewById(R.id.i_btn_write);
		
		pullableLv   = (PullToRefreshListView)findViewById(R.id.i_lst_main_list);
		pullableLv.setBackgroundColor(0xFFF6F6F6);
		ListView _list = null;
		if(pullableLv != null){
			_list = pullableLv.getRefreshableView();
			_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
			_list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			_list.setDividerHeight((int)(SCR_WIDTH * 4)); // 4
			_list.setBackgroundColor(0xFFF6F6F6);
			_list.setCacheColorHint(0);
			_list.setFadingEdgeLength(0);
			_list.setVerticalFadingEdgeEnabled(false);
		}
		pullableLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// main list setting
		        pullableLv.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
		        		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				loadList(false);
			}
		});
		// The ListView shows this view when its adapter has no rows. It is added to the list's
		// parent so it can take the list's place.
		RelativeLayout empty = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		empty.setVisibility(View.GONE);
		// Must run before changeBoard below, because loadList uses the listEmptyViewIcon and
		// listEmptyViewMessage fields that this call sets.
		fitLayoutEmptyView(empty);
		((ViewGroup)_list.getParent()).addView(empty);
		_list.setEmptyView(empty);
		
		// フッターを追加
		View vline = new View(getBaseContext());
		// Footer view drawn with the list-end line image after the last row.
		vline.setBackgroundResource(R.drawable.bgi_list_end_line_x); // bgi_list_end_line_x
		pullableLv.getRefreshableView().addFooterView(vline);

		expableLv    = (ExpandableListView)findViewById(R.id.i_lst_main_exlist);
		expableLv.setGroupIndicator(null); // 親要素のマークを表示しないようにする
		
		expableLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		expableLv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		expableLv.setChildDivider(getResources().getDrawable(R.drawable.divider_pop_list_child));
		expableLv.setDividerHeight((int)(SCR_WIDTH * 4)); // 4
		expableLv.setBackgroundColor(0xFFF6F6F6);
		expableLv.setCacheColorHint(0);
		expableLv.setFadingEdgeLength(0);
		expableLv.setVerticalFadingEdgeEnabled(false);
		
		// The adapter is created once and kept; later loads only swap its data through setData.
		adapterPublic= new BoardThirdListAdapter(this);
		
		expableLv.setAdapter(adapterPublic);

		// 自分の掲示板でない かつ 他人の掲示板も表示するでない場合は自分の掲示板のみを表示
		LinearLayout tabView = (LinearLayout)findViewById(R.id.i_lay_tab_buttons);
		// While isShowAllBbs is true the tabs are shown for every board. The title text replaces
		// the tabs only when both conditions hold.
		if(!isMyBbs() && !isShowAllBbs){
			tabView.setVisibility(View.GONE); // 表示しない
			textTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.bg_popuplist_top).setVisibility(View.VISIBLE);
		}else{
			tabView.setVisibility(View.VISIBLE);	// 表示
			textTitle.setVisibility(View.GONE);
		}
		
		// Selects the left tab, which also runs the first load with the loading overlay.
		changeBoard(true);
    }
    
    @Override
    protected void onResume() {
    	registerLayerActionListener();
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 掲示板のタイプを区分する
	private void loadList(boolean loading) {
		// マイ掲示板またはフルボード表示
		if(isMyBbs() || isShowAllBbs){
	        // loading is true for tab switches and for returns from other screens, and false for
	        // pull-to-refresh. When it is false the data is always fetched again; when it is true,
	        // cached data is reused. The tab comes from CommonServiceLocator, defaults to 0, and
	        // is forced to 0 when only the user's board may be shown.
	        tag=(Integer) ((CommonServiceLocator.getInstance().getData(BOARD_TAG) == null) ? 0 : CommonServiceLocator.getInstance().getData(BOARD_TAG));
		}else{
			tag = 0;
		}
		if(tag == 0) {
			// マイ掲示板
			// footerを表示
			setTabButton(true);
			// Hidden until a request succeeds; the success callback makes the icon and message
			// visible again.
			listEmptyViewIcon.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_self_board_none);
			vfoot.setVisibility(View.VISIBLE);
			pubBBSSubTitle.setVisibility(View.GONE);
			// The title names the board owner by nickname.
			textTitle.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));
			
		    // The title is measured against the full screen width to pick its font size.
		    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, MeasureSpec.AT_MOST);
		    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		    
		    textTitle.measure(widthMeasureSpec, heightMeasureSpec);
			double mFactorSW = ((double) PC_Variables.getDisplayMetrics(null).screenWidth) / 640.0;
			// A title wider than 77% of the screen gets the smaller 24-pixel design size. For
			// example, on a 640-pixel screen a 500-pixel title is 0.78 of the width, so the font
			// drops from 34 to 24.
			if((double)textTitle.getMeasuredWidth()/(double)PC_Variables.getDisplayMetrics(null).screenWidth > 0.77)
			{
				textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
			}else{
				textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));
			}
			pullableLv.setVisibility(View.VISIBLE);
			expableLv.setVisibility(View.GONE);
			// 一覧データが無い場合、若しくはリフレッシュ時は取得処理
			if(myBbsThread.threadList == null || myBbsThread.threadList.size() <= 0 || !loading){
				// Always requests the first page: rowno 0, ROWCNT rows, newest first.
				MyBbsThread myBbsT = new MyBbsThread("/rpc/social/mybbs/thread/list");
				// 自分の掲示板のみ表示の時は、自分の掲示板を表示
		    	myBbsT.addParam("omid", bbsowner_userid);
				myBbsT.addParam("rowcnt", ROWCNT);
				myBbsT.addParam("rowno", 0);
				myBbsT.addParam("order", "desc");
				myBbsT.setCompleteListener(new PocketColonyListener(this, false){
					@Override
					protected void onComplete(JsonResultModel result, Object param) {}
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						if(result.success) {
							// The cached list is replaced, not appended to.
							myBbsThread = (MyBbsM.ThreadList)result.getResultData();
							// A positive rowno in the response is taken to mean that more rows
							// remain to be fetched.
							if(myBbsThread != null && myBbsThread.threadList != null && myBbsThread.rowno > 0){ // まだ取得してないデータあり
								// 次にデータを読み込むためのフラグ要素を追加
								MyBbsM.Thread blankModel = new MyBbsM.Thread();
								blankModel.ui_loader = true;
								myBbsThread.threadList.add(blankModel);
							}
							runOnUiThread(new Runnable(){
								public void run() {
									listEmptyViewIcon.setVisibility(View.VISIBLE);
									listEmptyViewMessage.setVisibility(View.VISIBLE);
								    // A new adapter is built for each response, holding the
								    // owner's id and nickname.
								    pullableLv.setAdapter(new MyzipListAdapter(BoardActivity.this, myBbsThread, imageCacheManager, bbsowner_userid, bbsowner_coloniannickname));
									pullableLv.onRefreshComplete();
									// The write button is enabled on success and disabled on
									// failure.
									vfoot.setEnabled(true);
									showLoading(false, "");
								}
							});
						}else{
							runOnUiThread(new Runnable(){
								public void run() {
									showLoading(false, "");
									// On failure the list is hidden and an error dialog built from
									// the result is shown, unless the activity is finishing.
									pullableLv.setVisibility(View.INVISIBLE);
									vfoot.setEnabled(false);
									pullableLv.onRefreshComplete();
									// お知らせダイアログ表示
									if(!isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								}
							});
						}
					}
				});
				myBbsT.start();
				// Pull-to-refresh passes false, so it gets no overlay here; it relies on the
				// list's own header, which onRefreshComplete closes.
				if(loading)
					showLoading(true, "");
			}
		}else if(tag == 1) {
			// 全掲示板
			FlurryAgent.logEvent(getString(R.string.f_show_snsallbbs));
			setTabButton(false);
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setVisibility(View.GONE);
			//footerを非表示
			vfoot.setVisibility(View.GONE);
			//全ボードタイトルを表示
			pubBBSSubTitle.setVisibility(View.VISIBLE);
			pullableLv.setVisibility(View.GONE);
			expableLv.setVisibility(View.VISIBLE);
			// 一覧データが無い場合は取得処理
			if(listCategory == null || !loading) {
				BbsThread bbsAllThread = new BbsThread("/rpc/social/bbs/list");
				bbsAllThread.setCompleteListener(new PocketColonyListener(this, false){
					@Override
					protected void onComplete(JsonResultModel result, Object param) {}
					@Override
					public void onCompleteAction(JsonResultModel result) {
						showLoading(false, "");
						runOnUiThread(new Runnable(){
							public void run() {								
								if(result.success) {
									listCategory = (BbsM.BbsPublicList)result.getResultData();
									if(listCategory != null){
										// analizeBbsPubList adds to parentList and childMap.
										// onActivityResult clears both for BOARD_CHANGED before
										// its reload.
										analizeBbsPubList(listCategory);
										pubBBSSubTitle.setVisibility(View.VISIBLE);
										// The same list and map objects are handed to the adapter
										// each time, then notifyDataSetChanged redraws the list.
										adapterPublic.setData(parentList, childMap);
										adapterPublic.notifyDataSetChanged(); // リストビューを更新
									}
								}else{
									runOnUiThread(new Runnable(){
										public void run() {
											pubBBSSubTitle.setVisibility(View.INVISIBLE);
											// お知らせダイアログ表示
											if(!isFinishing())
												showDialog(AbstractCommonDialog.DID_NOTIFICATION,
														NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
								}
							}
						});
					}
				});
				bbsAllThread.start();
				// The overlay is turned on after the request starts; the completion callback turns
				// it off.
				showLoading(true, "");   // プログレスON
			}
		}
	}

    // 各機能ボタンが押された時の処理
    @Override
    public void handleButtons(View view) {
        // Buttons are matched by id, and super.handleButtons runs afterwards for every view,
        // whether matched or not.
        if (view.getId() == R.id.i_btn_write) {
			Intent intent = new Intent(this, MyzipWriteActivity.class);
			intent.putExtra("omid", bbsowner_userid);
			// The result comes back to onActivityResult with MYZIP_CHANGED, which drops the cached
			// threads so the board reloads.
			startActivityForResult(intent, MYZIP_CHANGED);
		}else if(view.getId() == R.id.i_btn_tab_left || view.getId() == R.id.i_btn_tab_right) {
			// The left tab selects the user's board and the right tab selects all boards.
			changeBoard(view.getId() == R.id.i_btn_tab_left);
        }else if (view.getId() == R.id.i_btn_close_header) {
            onClose(null);
		}else if (view.getId() == R.id.i_btn_note_header) {
			prohibition(view);
		}
		super.handleButtons(view);
    }

	/**
	 * Stores the tab choice before calling loadList, which reads it back from
	 * CommonServiceLocator. loadList(true) reuses cached data, so switching back to a tab shows
	 * its earlier list without a new request, unless a user's board came back with no threads.
	 */
	public void changeBoard(boolean isLeftTab){
		// タグをセットして、書き込み板のダイアログリストをセット
		if(isLeftTab) {
			// マイ掲示板
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
			//プロフ掲示板
			FlurryAgent.logEvent(getString(R.string.f_show_snsmybbs));
		}else{
			// 全掲示板
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);
			//フルボードボタン
			FlurryAgent.logEvent(getString(R.string.f_show_snsotherbbs));
		}
		loadList(true);
	}

	/**
	 * The selected state marks the active tab; exactly one of the two is selected.
	 */
	public void setTabButton(boolean leftSelected){
		findViewById(R.id.i_btn_tab_left).setSelected(leftSelected);
		findViewById(R.id.i_btn_tab_right).setSelected(!leftSelected);
	}
	
	/**
	 * Shows a caution dialog with the prohibition title and text; it is skipped when the activity
	 * is finishing.
	 */
	public void prohibition(View view){
	    if(!isFinishing()) {
	    	showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_prohibition), getString(R.string.m_prohibiton_info)));
	    }
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK clears a cache and reloads; the profile exit code closes the screen, and
		// any other result does nothing.
		if (resultCode == RESULT_OK){
			// Dropping threadList makes the null check in loadList fetch the user's board again.
			if(requestCode == MYZIP_COMMERNT_CHANGED || requestCode == MYZIP_CHANGED){
				myBbsThread.threadList = null;
			}else if(requestCode == BOARD_CHANGED){
				// Clearing all three makes loadList fetch again, and analizeBbsPubList then
				// rebuilds from empty groups.
				listCategory = null;
				parentList.clear();
				childMap.clear();
			}
			// For any other OK request code this only redraws the current tab from its cache.
			loadList(true);
		}else if(resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE){
			finish();
		}
	}
	
	@Override
	public void onClose(View view) {
		// After closing, the bottom tab is reset to index 0.
		super.onClose(view);
	        // Bottumタブの設定を現在タブに戻す
	    PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	@Override
	public void onBackPressed() {
		// Back calls the base onClose directly, so unlike onClose in this class it does not reset
		// the bottom tab.
		super.onClose(null);
	}
	
	@Override
	protected void onStart() {
		// The Flurry session is started here and ended in onStop, so each start-to-stop period of
		// the screen counts as one session.
		super.onStart();
		// Flurry ---------------------------------
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Flurry
		FlurryAgent.onEndSession(this);
	}

	/**
	 * True when the shown board belongs to the signed-in user.
	 */
	private boolean isMyBbs(){
		return bbsowner_userid == PocketColonyDirector.getInstance().getMyMid();
	}

    /**
     * Sizes the header from design values: it is 122 pixels tall, the title image is scaled from
     * its bitmap's own pixel size, and the note and close buttons are placed at their design
     * positions.
     */
    private void fitLayoutHeader() {
        // ヘッダーの位置＆サイズを合わせる
        fl = (FrameLayout)findViewById(R.id.i_lay_title); // header hht 122
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 122); // header hht 122
        fl.setLayoutParams(lllp);

		// The title image keeps its bitmap proportions. For example, a 400x80 bitmap on a
		// 960-pixel screen (factor 1.5) is sized 600x120.
		BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_kejiban);
		if(img != null){
	        iv = (ImageView)findViewById(R.id.i_board_title); // タイトル画像の位置、サイズを合わせる
			Bitmap bmp = img.getBitmap();
			int height = bmp.getHeight();
			int width  = bmp.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * 10), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * width), (int)(SCR_WIDTH * height));
		}
        // subボタン配置位置修正
        btn = (Button)findViewById(R.id.i_btn_note_header); // 禁止事項ボタン top 10 l 18
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(SCR_WIDTH * 18), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 70), (int)(SCR_WIDTH * 74));
        btn = (Button)findViewById(R.id.i_btn_close_header); // 閉じるボタン
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(SCR_WIDTH * 552), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 72), (int)(SCR_WIDTH * 78));
    }

    /**
     * The tab bar is 114 design pixels tall, each tab is inset 15 from its outer edge, and the
     * labels are 30 pixels.
     */
    private void fitLayoutTab() {
    	// サイズを合わせる
        ll = (LinearLayout)findViewById(R.id.i_lay_tab_buttons); // タブの設定
        lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 114); // タブの設定 (layout) hht 114
        ll.setLayoutParams(lllp);
        
        // マイZIPボタン設定
        btn = (Button)findViewById(R.id.i_btn_tab_left); // マイタブ
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.setMargins((int)(SCR_WIDTH * 15), 0, 0, 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 30)); // 30
        btn.setText(R.string.l_myzipboard);
        
        // 全ZIPボタン設定
        btn = (Button)findViewById(R.id.i_btn_tab_right); // フルボードボタン
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.setMargins(0, 0, (int)(SCR_WIDTH * 15), 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 30));
        btn.setText(R.string.l_fullboard);
    }

    /**
     * The frame around the list is built from eight image pieces. Corners and edges are 22 design
     * pixels thick, except the bottom row, which is 46.
     */
    private void fitLayoutContentBg() {
        // リスト設定
        ll = (LinearLayout)findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins((int)(SCR_WIDTH * 15), 0, (int)(SCR_WIDTH * 15), (int)(SCR_WIDTH * 15));
		ll.setLayoutParams(fllp);
		// リストBG背景サイズ合わせ (lt,mt,rt)ま、　(ml,mr)ま、（mb,lb,rb) 22
		{
			iv = (ImageView)findViewById(R.id.bg_popuplist_lt);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        lllp.height = (int)(SCR_WIDTH * 22); // 22
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_mt);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.height = (int)(SCR_WIDTH * 22); // 22
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_rt);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        lllp.height = (int)(SCR_WIDTH * 22); // 22
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_ml);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_mr);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_lb);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        lllp.height = (int)(SCR_WIDTH * 46); // 46
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_mb);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.height = (int)(SCR_WIDTH * 46); // 46
	        iv.setLayoutParams(lllp);
	        iv = (ImageView)findViewById(R.id.bg_popuplist_rb);
	        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
	        lllp.width = (int)(SCR_WIDTH * 22); // 22
	        lllp.height = (int)(SCR_WIDTH * 46); // 46
	        iv.setLayoutParams(lllp);
		}
    }

    /**
     * The title and info line are 558 wide with margins of 41 on both sides, filling the 640
     * design width exactly (41 + 558 + 41). The category list uses narrower margins of 32 and a
     * bottom margin of 54.
     */
    private void fitLayoutContents() {
        tv = (TextView)findViewById(R.id.i_txt_title); // タイトルの位置、サイズを合わせる
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width  = (int)(SCR_WIDTH * 558);
        lllp.height = (int)(SCR_WIDTH * 68);
		lllp.setMargins((int)(SCR_WIDTH * 41), (int)(SCR_WIDTH * 22), (int)(SCR_WIDTH * 41), (int)(SCR_WIDTH * 1));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 34));
		
        tv = (TextView)findViewById(R.id.info);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(SCR_WIDTH * 41), (int)(SCR_WIDTH * 0), (int)(SCR_WIDTH * 558), (int)(SCR_WIDTH * 48));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28)); // 28
        
		PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.i_lst_main_list);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, list,  (int)(SCR_WIDTH * 41), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 41) , (int)(SCR_WIDTH * 2)); // main list
		
		ExpandableListView exList = (ExpandableListView)findViewById(R.id.i_lst_main_exlist);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, exList,  (int)(SCR_WIDTH * 32), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 32) , (int)(SCR_WIDTH * 54)); // 全掲示板リスト
        
        btn = (Button)findViewById(R.id.i_btn_write); // 書き込みボタン
        // The write button is sized 286x94 in design pixels.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, btn, (int)(SCR_WIDTH * 177), (int)(SCR_WIDTH * 15), LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * 60), (int)(SCR_WIDTH * 286), (int)(SCR_WIDTH * 94));
    }
    
    /**
     * Builds the expandable list data from the all-boards response in two passes over
     * categoryList. The favorites group with catid -1 always comes first, followed by each
     * top-level category (parent_catid 0) in response order, each with an empty child list. The
     * second pass adds leaf categories (child_catcnt 0) under their parent when that parent is a
     * top-level group. It also copies each favorite leaf, and each favorite top-level category
     * without children, into the favorites group and sets is_fav.
     */
    private void analizeBbsPubList(BbsPublicList listCategory){
        
    	// Parent要素追加
    	BbsM.CategoryList favGroupItem = new BbsM.CategoryList();
    	favGroupItem.catid 		= -1;
    	favGroupItem.cat_name = getString(R.string.l_board_favor_title);
    	parentList.add(favGroupItem);

        // Child要素追加
    	ArrayList<CategoryList> childItemEmpty = new ArrayList<CategoryList>();
        // The favorites group gets a child list even when no favorite is found, so childMap holds
        // a list for every parent.
        childMap.put(MINUS_1, childItemEmpty);

        // With no categories, only the favorites group is added.
        if(listCategory != null && listCategory.categoryList != null && listCategory.categoryList.size() != 0)
        {
	        Iterator<CategoryList> it         = listCategory.categoryList.iterator();
	        // A second iterator over the same list; the second pass needs every parent list from
	        // the first pass to exist already.
	        Iterator<CategoryList> itInChild  = listCategory.categoryList.iterator();
	        while(it.hasNext()) {
	        	
	            CategoryList parItem = it.next();
	            if(parItem.parent_catid == 0){ // 親要素のみ追加
	            	parentList.add(parItem);
	            	ArrayList<CategoryList> childItem = new ArrayList<CategoryList>();
	                childMap.put(parItem.catid, childItem);
	            }
	        }
            while(itInChild.hasNext()) {
	            CategoryList chiItem = itInChild.next();
	            if(chiItem.parent_catid > 0){ // 子要素のみ追加
		            // Children whose parent is not a top-level group, and categories that have
		            // children of their own, are skipped.
		            if(chiItem.child_catcnt == 0 && childMap.containsKey(chiItem.parent_catid)){
		            	// Example: category 5 with parent 1, listed in favoriteList, goes into
		            	// both childMap[-1] and childMap[1] with is_fav set. A catid listed twice
		            	// in favoriteList is added to the favorites group twice.
		            	for(FavoriteList favItem : listCategory.favoriteList) {
		            		if(favItem.catid == chiItem.catid) {

		            			chiItem.is_fav = true;
		            			
	            		    	// Both branches end with the item added to the favorites list; the
	            		    	// empty case just puts a fresh list in first.
	            		    	if(childMap.get(MINUS_1).isEmpty()) {
	    		                	ArrayList<CategoryList> childList = new ArrayList<CategoryList>();
	    		                	childMap.put(MINUS_1, childList);
	    		                	childMap.get(MINUS_1).add(chiItem);
	    		                }
	    		                else{
	    		                	childMap.get(MINUS_1).add(chiItem);
	    		                }	
			                }
			            }
		            	childMap.get(chiItem.parent_catid).add(chiItem);
		            }
	            }
	            
	            // A top-level category without children never appears under a group of its own; it
	            // is shown only in favorites.
	            if(chiItem.parent_catid == 0 && chiItem.child_catcnt == 0){ // 子を持たない親要素はお気に入りのみ追加
	            	for(FavoriteList favItem : listCategory.favoriteList) {
	            		if(favItem.catid == chiItem.catid) {
	            			
	            			chiItem.is_fav = true;
	            			
	    				    if(childMap.get(MINUS_1).isEmpty()) {
	                        	ArrayList<CategoryList> childList = new ArrayList<CategoryList>();
	                        	childMap.put(MINUS_1, childList);
	                        	childMap.get(MINUS_1).add(chiItem);
	                        }
	                        else{
	                        	childMap.get(MINUS_1).add(chiItem);
	                        }		
		                }
		            }
	            }
	        }
        }
   }
    
	/**
	 * Sizes the empty view's icon (215x216 design pixels) and message and keeps both in fields.
	 * onCreate calls this before the first loadList, which switches their visibility.
	 */
	void fitLayoutEmptyView(View empty) {
		listEmptyViewIcon    = (ImageView) empty.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams)listEmptyViewIcon.getLayoutParams();
		lllp.width  = (int)(SCR_WIDTH * 215);
		lllp.height = (int)(SCR_WIDTH * 216);
		listEmptyViewIcon.setLayoutParams(lllp);

		listEmptyViewMessage = (TextView)   empty.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 0));
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 26));
	}

}
