/*
 * Runs the friends screen, a list with two tabs: the user's own friend list, paged and sorted by a
 * chosen order, and a user search by nickname or by code. getHeader, getBody and getFooter build
 * and scale the views and store many of them in fields, and initList then wires listeners and
 * opens the first tab. Each changeTab, sort pick or search starts a FriendThread request, and its
 * callback hops back to the UI thread to swap the shared friendList model into a fresh
 * FriendsMultipleAdapter or FriendsSearchAdapter. Paging extends the same model in place, and
 * popup confirmations send follow, unfollow or suspend requests that end in a list refresh.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import jp.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import jp.elbeza.minime.activity.adapter.FriendsMultipleAdapter;
import jp.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Acts as the list UI handler for the friends screen, keeping tab, sort, search and popup state in
 * fields between the base class's callbacks.
 */
public class FriendsListwithMultipleAdaptersHandler extends AbstractBaseListUIHandler
{
	/**
	 * Values for friendOption, which records which option popup was last built into
	 * orderOptionLayer.
	 */
	public static final int NONE_OPTION = 0;
	public static final int FRIENDLIST_OPTION = 1;
	public static final int SEARCHLIST_OPTION = 2;
	
	/**
	 * Page size sent as "rowcnt" in every friend-list and search request, so each page asks for 10
	 * rows.
	 */
	public static final int ROWCNT = 10;
	public static final int ROWNO = 10;

	/**
	 * Popup user-data codes read by handlePopupButtons; REQ_CONFIRMED is attached to success
	 * notifications so their dismissal refreshes the list.
	 */
	public static final int REQ_RECEIVE_REJECT	= 2;
	public static final int REQ_SENT_CANCEL     = 3;
	public static final int REQ_ACCEPT_REQUEST  = 4;
	public static final int REQ_SEND_REQUEST    = 5;
	public static final int REQ_FRIEND_REMOVE	= 6;
	public static final int REQ_CONFIRMED       = 7;

	/**
	 * The tab button now shown as selected; it stays null until the first changeTab, and
	 * showOrderOption and refreshList read its id, so they need initList to have run.
	 */
	private View curTabButton = null;
	/**
	 * Starts at NONE_OPTION so the first showOrderOption call always inflates a popup layout.
	 */
	private int friendOption = NONE_OPTION;		//メニュー
	/**
	 * Index into FriendThread.ORDER_CRITERIA and shortConditionNames; loaded from and saved to
	 * CommonServiceLocator so the choice outlasts this screen.
	 */
	private int orderCriteriaIndex = 0;//ソート条件
	/**
	 * 0 searches by nickname with etsearch; any other value searches by code with mycodesearch.
	 */
	private int searchTypeIndex = 0;
	/**
	 * Last submitted search text; refreshList repeats the search only while it is non-empty.
	 */
	private String searchWord = "";
	
	/**
	 * Body container built by getBody; bodyLL is the vertical wrapper holding the count header and
	 * the list, and stays null if getBody gets no list.
	 */
	public CommonListBodyView body = null;
	public LinearLayout bodyLL = null;

    	/**
    	 * Adapter for the friend tab, rebuilt on each full fetch and notified in place when a page
    	 * is appended.
    	 */
    	private FriendsMultipleAdapter adapter = null;
    /**
     * Adapter for the search tab, handled the same way as the friend-tab adapter.
     */
    private FriendsSearchAdapter friendsSearchAdapter = null;
    	/**
    	 * Model shared by both tabs: each full fetch or search replaces it, and the paging methods
    	 * append to its friendList.
    	 */
    	private FriendM friendList;
    	/**
    	 * Image cache handed to both adapters; set in initList.
    	 */
    	private ImageCacheManager cacheManager;
    
    /**
     * Scratch layout-param holders reused across the layout code; each is cast from the view being
     * sized, and then written back to it.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private RadioGroup.LayoutParams rglp;
    private FrameLayout.LayoutParams listFllp;

	private LinearLayout ll;//タイトルレイアウト
	
    private ImageView iv;
    private Button btn;
    private Button btnOption;	//「表示順」
    private Button btnViaFb;	//「FBからフレンドを探す」
    private Button btnOptionR;	//「表示順」
    private TextView titleText;//タイトル文字
    private EditText etsearch;
    private EditText mycodesearch;

    /**
     * Radio group of the option popup now shown; it is replaced each time a popup layout is
     * inflated.
     */
    private RadioGroup orderOptionList = null;
	/**
	 * Translucent overlay added to the background to show an option popup; created once and
	 * reused, with its content swapped per tab.
	 */
	private FrameLayout orderOptionLayer = null;
	private RadioGroup rg;
	private RadioButton radioBtn;
	private FrameLayout fl;
	/**
	 * Views of the empty-list placeholder, captured in fitLayoutEmptyView; changeTab, doSearch and
	 * the fetch callbacks change their text, gravity and visibility.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;

	//ソート条件
	private String [] shortConditionNames;
	//検索タイプ
	private String [] searchTypeNames;
	
	/**
	 * Count banner above the list, created in getBody and kept hidden by changeTab.
	 */
	private TextView i_txt_count;

	/**
	 * No title bitmap, top view or bottom view is given to the base class; the header view carries
	 * the title image.
	 */
	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	/**
	 * Inflates the header and sizes each part by mFactorSW, the screen scale factor; for example,
	 * with a factor of 1.5 the close button becomes 108 by 117 px. It also assigns etsearch,
	 * mycodesearch, btnViaFb, btnOption and btnOptionR, which initList and changeTab use later, so
	 * it must run before them.
	 */
	@Override
	public View getHeader() {
		View list_header = LayoutInflater.from(getBaseContext()).
				inflate(R.layout.hdr_friends_list_remodel, null);
		
        //タイトルレイアウト
        fl = (FrameLayout)list_header.findViewById(R.id.i_lay_title);
        // The title frame gets its background through mRmpManager and a fixed height of 120 scaled
        // units.
        mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // Every size here is written as the design size in units times mFactorSW, truncated to
        // int.
        lllp.height = (int) (120.0 * mFactorSW);
        fl.setLayoutParams(lllp);

		//タイトル
		BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_poketomo);
		if (img != null) {
			iv = (ImageView) list_header.findViewById(R.id.title_friends);
			iv.setImageDrawable(img);
			
			Bitmap bmp = img.getBitmap();
			final int h = bmp.getHeight();
			final int w = bmp.getWidth();
			
			// The title image keeps its bitmap's own size, scaled; it gets a top offset of 10
			// units and no set left position.
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW), (int) (w * mFactorSW), (int) (h * mFactorSW));
		}

        //戻るボタン
        btn = (Button)list_header.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (70.0 * mFactorSW);
        fllp.height = (int) (74.0 * mFactorSW);
        fllp.leftMargin = (int) (18.0 * mFactorSW);
        fllp.topMargin = (int) (10.0 * mFactorSW);
        btn.setLayoutParams(fllp);
        // The back button is sized but hidden; the btn field is then reused for the close button.
        btn.setVisibility(View.GONE);
        
        //閉じるボタン
        btn = (Button)list_header.findViewById(R.id.i_btn_close);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72.0 * mFactorSW);
        fllp.height = (int) (78.0 * mFactorSW);
        fllp.leftMargin = (int) (552.0 * mFactorSW);
        fllp.topMargin = (int) (10.0 * mFactorSW);
        btn.setLayoutParams(fllp);

      //角丸パーツ  1  *****************************************************
        ll = (LinearLayout)list_header.findViewById(R.id.bg_popuplist_1);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int) (22.0 * mFactorSW);
        lllp.setMargins((int) (15.0 * mFactorSW), 0, (int) (15.0 * mFactorSW), 0);
        ll.setLayoutParams(lllp);
      //角丸パーツ  1-1
        iv = (ImageView) list_header.findViewById(R.id.bg_popuplist_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);
      //角丸パーツ  1-2
        iv = (ImageView) list_header.findViewById(R.id.bg_popuplist_mt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);
      //角丸パーツ  1-3
        iv = (ImageView) list_header.findViewById(R.id.bg_popuplist_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
      //角丸パーツ  2  *****************************************************
        ll = (LinearLayout)list_header.findViewById(R.id.bg_popuplist_2);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (15.0 * mFactorSW), 0, (int) (15.0 * mFactorSW), 0);
        ll.setLayoutParams(lllp);
      //角丸パーツ  2-1
        iv = (ImageView) list_header.findViewById(R.id.bg_popuplist_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);
      //角丸パーツ  2-2
        iv = (ImageView) list_header.findViewById(R.id.bg_popuplist_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
	    //検索＋人数大背景 / 検索小背景
	    fl = (FrameLayout)list_header.findViewById(R.id.i_lay_search_plus_count);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (68.0 * mFactorSW);
        lllp.setMargins((int) (3.0 * mFactorSW), 0, (int) (3.0 * mFactorSW), 0);
        fl.setLayoutParams(lllp);

	    //テキスト検索
	    etsearch = (EditText)list_header.findViewById(R.id.i_edt_search);
	    fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
	    fllp.width = (int) (357.0 * mFactorSW);
	    fllp.height = (int) (50.0 * mFactorSW);
	    fllp.leftMargin = (int) (208.0 * mFactorSW);
	    etsearch.setLayoutParams(fllp);
	    etsearch.setPadding((int) (11 * mFactorSW), 0, (int) (10 * mFactorSW), 0);
	    etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));
	    // The nickname field starts hidden; changeTab and the search-type picker show it only on
	    // the search tab with type 0.
	    etsearch.setVisibility(View.GONE);
	    
	    //ポケコード検索
	    mycodesearch = (EditText) list_header.findViewById(R.id.i_mycode_search);
	    fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
	    fllp.width = (int) (357.0 * mFactorSW);
	    fllp.height = (int) (50.0 * mFactorSW);
	    fllp.leftMargin = (int) (208.0 * mFactorSW);
	    mycodesearch.setLayoutParams(fllp);
	    mycodesearch.setPadding((int) (11 * mFactorSW), 0, (int) (10 * mFactorSW), 0);
	    // The code field is not hidden here; changeTab hides it on every tab switch and shows it
	    // only for search type 1.
	    mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));
	    
	    //FBからフレンドを探す
        btnViaFb = (Button)list_header.findViewById(R.id.i_btn_via_fb);
        // The Facebook button is laid out but kept hidden; both tab branches of changeTab also
        // keep it GONE.
        btnViaFb.setBackgroundResource(R.drawable.btn_on_off_via_fb);
        fllp = (FrameLayout.LayoutParams) btnViaFb.getLayoutParams();
        fllp.width = (int) (366.0 * mFactorSW);
        fllp.height = (int) (56.0 * mFactorSW);
        fllp.leftMargin = (int) (0.0 * mFactorSW);
        btnViaFb.setLayoutParams(fllp);
        btnViaFb.setPadding((int) (20.0 * mFactorSW),(int) (10.0 * mFactorSW),(int) (18.0 * mFactorSW),0);
        // Its click still routes through handleButtons to moveToRequestFriend.
        btnViaFb.setVisibility(View.GONE);

        //表示順 - Normal list
        btnOption = (Button)list_header.findViewById(R.id.i_btn_option);
        mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
        fllp.width = (int) (188.0 * mFactorSW);
        fllp.height = (int) (64.0 * mFactorSW);
        fllp.leftMargin = (int) (0.0 * mFactorSW);
        btnOption.setLayoutParams(fllp);
        btnOption.setPadding((int) (20.0 * mFactorSW),(int) (10.0 * mFactorSW),(int) (18.0 * mFactorSW),0);
        btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26.0 * mFactorSW));
        // The search-type button (btnOption) is shown only on the search tab; the sort button
        // (btnOptionR) below is shown only on the friend tab.
        btnOption.setVisibility(View.GONE);

        //表示順 - Friend list
        btnOptionR = (Button)list_header.findViewById(R.id.i_btn_option_r);
        mRmpManager.addBackgroundBitmap(btnOptionR, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams) btnOptionR.getLayoutParams();
        fllp.width = (int) (278.0 * mFactorSW);
        fllp.height = (int) (64.0 * mFactorSW);
        fllp.leftMargin = (int) (280.0 * mFactorSW);
        fllp.rightMargin = (int) (0.0 * mFactorSW);
        btnOptionR.setLayoutParams(fllp);
        btnOptionR.setPadding((int) (20.0 * mFactorSW),(int) (10.0 * mFactorSW),(int) (18.0 * mFactorSW),0);
        btnOptionR.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26.0 * mFactorSW));
        
		// The header is returned to the base class; the widget fields set above stay valid for as
		// long as it is shown.
		return list_header;
	}

	/**
	 * Builds the body view and, when a list is given, wraps it in a vertical LinearLayout: first
	 * the count banner, then the list with weight 1 so it fills the rest of the height.
	 */
	@Override
	public View getBody(View list) {
		
		// The body view is created with the FRIENDS_LIST id and the shared mRmpManager.
		body = new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.FRIENDS_LIST, mRmpManager);

		// The body's top and bottom background pieces are hidden, and the content area loses its
		// bottom margin.
		body.setBgTopVisibility(View.GONE);
		body.setBgBottomVisibility(View.GONE);
		ll = (LinearLayout)body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.bottomMargin = (int) (0.0 * mFactorSW);
        ll.setLayoutParams(fllp);
		
	    // With a null list, only the bare body is returned, and bodyLL and i_txt_count stay unset.
	    if (list != null) {
	        // list view
	        ((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));
	        ((ListView) list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
	        ((ListView)list).setDividerHeight((int) (4.0 * mFactorSW));
	        ((ListView) list).setTag("-99");	//common ca ready - tentative
	        
	        ll = new LinearLayout(getActivity());
	        ll.setOrientation(LinearLayout.VERTICAL);

		    //人数総数表示ヘッダ
	        LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv_layout.width = (int) (558.0 * mFactorSW);
	        tv_layout.height = (int) (42.0 * mFactorSW);
		    i_txt_count = new TextView(getActivity());
		    mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
		    i_txt_count.setTextColor(Color.parseColor("#ffffff"));
		    i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));	//common ca ready - tentative
		    i_txt_count.setGravity(Gravity.CENTER);
            ll.addView(i_txt_count, tv_layout);
	        
		    // Weight 1 with WRAP_CONTENT height lets the list take all the height the banner
		    // leaves.
		    LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		    lv_layout.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW));
		    ll.addView(list, lv_layout);

		    //人数総数表示ヘッダ
		    i_txt_count.setVisibility(View.GONE);

		    // The wrapper is inset 41 units left and right, 10 units at the top and 4 at the
		    // bottom inside the body frame.
		    listFllp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);
		    listFllp.setMargins((int) (41 * mFactorSW), (int) (10 * mFactorSW), (int) (41 * mFactorSW), (int) (4 * mFactorSW));
	        body.addView(ll, listFllp);
	        
	        // The wrapper is kept so other code can reach the list container.
	        bodyLL = ll;
	    }
	    
		return body;
	}

	/**
	 * Inflates the footer holding the two tab buttons, "friends" and "search", which handleButtons
	 * routes to changeTab.
	 */
	@Override
	public View getFooter() {
		
		View list_footer = LayoutInflater.from(getBaseContext()).
				inflate(R.layout.ftr_friends_list_remodel, null);
		
		ll = (LinearLayout)list_footer.findViewById(R.id.bg_footer_friends_list);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (15.0 * mFactorSW), 0, (int) (15.0 * mFactorSW), (int) (10.0 * mFactorSW));
        ll.setLayoutParams(lllp);

        // add friends button
		btn = (Button)list_footer.findViewById(R.id.i_btn_friends_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (306.0 * mFactorSW);
		fllp.height = (int) (139.0 * mFactorSW);
		btn.setLayoutParams(fllp);
		// A top padding of 80 units pushes each tab label down inside its 139-unit-high button.
		btn.setPadding(0, (int) (80 * mFactorSW), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));	//common ca ready - tentative

		// search friends button
		btn = (Button)list_footer.findViewById(R.id.i_btn_search_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (306.0 * mFactorSW);
		fllp.height = (int) (139.0 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int) (80 * mFactorSW), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));	//common ca ready - tentative

        // new icon
		final int i_img_friends_list_new_size = 52;
		final int i_img_friends_list_new_marginTop = 22;
		final int i_img_friends_list_new_marginRight = 5;
		iv = (ImageView)list_footer.findViewById(R.id.i_img_friends_list_new);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (i_img_friends_list_new_size * mFactorSW);
		fllp.height = (int) (i_img_friends_list_new_size * mFactorSW);
		fllp.topMargin = (int) (i_img_friends_list_new_marginTop * mFactorSW);
		fllp.rightMargin = (int) (i_img_friends_list_new_marginRight * mFactorSW);
		iv.setLayoutParams(fllp);

		return list_footer;
	}

	/**
	 * Runs after getHeader and getBody. It logs the analytics event, creates the model, installs
	 * the empty view, restores the sort order, opens the first tab (which starts the first fetch)
	 * and then attaches the search-field listeners.
	 */
	@Override
	public void initList(ListView list, Bundle args) {
		
		// Logs an analytics event each time this screen is set up.
		FlurryAgent.logEvent( getString(R.string.f_show_snsfriendtop) );

		// The adapters get the shared image-cache instance.
		cacheManager = ImageCacheManager.getInstance(getActivity());

		// friendList starts as an empty model, so code that reads it before the first response
		// finds a model object.
		friendList = new FriendM();

		titleText = (TextView) findViewById(R.id.i_txt_title);

		// The screen background is a solid light blue, fully opaque.
		this.setBackgroundColor(0xffa8efff);

		// The empty-state view fills the list's parent and starts hidden; ListView shows it
		// whenever the adapter has no rows.
		RelativeLayout empty = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		empty.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		empty.setVisibility(View.GONE);
		fitLayoutEmptyView(empty);
        ((ViewGroup)list.getParent()).addView(empty); // common ca ready
        // fitLayoutEmptyView has already filled listEmptyViewIcon and listEmptyViewMessage, which
        // changeTab reads on the next line of flow.
        list.setEmptyView(empty);

		// The saved sort order has to be loaded before changeTab, because the friend tab uses it
		// for both the button label and the first request.
		orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();
		DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);
		
		//検索＋人数大背景  -  common ca ready - tentative
		if (args != null && args.getInt("ba_current_tab", 0) > 0) {
			// A positive "ba_current_tab" extra is taken as a view id to open; otherwise the
			// "ba_search_friend" flag chooses the search tab, and with no extras the friend tab
			// opens.
			changeTab(findViewById(args.getInt("ba_current_tab")));
		} else if (args != null && args.getBoolean("ba_search_friend", false)) {
			changeTab(findViewById(R.id.i_btn_search_list));
		} else {
			changeTab(findViewById(R.id.i_btn_friends_list));
		}

		// The nickname field searches on the keyboard's search, next or done action, or on an
		// ENTER or SOFT_RIGHT key down. IME actions arrive with a null event, which is why both
		// forms are tested.
		etsearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event has NULL in IME case, the mID of action is Enter key event.
				boolean handled = false;
				
				if ( (event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE))||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ){

					FlurryAgent.logEvent( getString(R.string.f_tap_snsfriendsearchname) );

					// The field text becomes searchWord; doSearch rejects it when empty.
					searchWord = v.getText().toString();
					doSearch();
					handled = true;
				}
				return handled;
			}
		});
		
		// The code field accepts the same triggers but also checks length before searching.
		mycodesearch.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE))  ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ){
					searchWord = v.getText().toString();
					// Fewer than three characters shows a notification instead of searching; for
					// example "ab" gives the dialog and "abc" runs the search.
					if (!searchWord.equals("") && searchWord.length() > 2) {
						FlurryAgent.logEvent( getString(R.string.f_tap_snsfriendsearchcode) );	
						doSearch();
					} else {
						Bundle data = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02), getString(R.string.l_friend_search_err));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
					handled = true;
				}
				
				return handled;
			}
		});

		// Makes the search-and-count header strip visible once setup is done.
		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
  	}
	
  	/**
  	 * Runs a first-page search for searchWord. With empty text it shows a toast and the list is
  	 * left unchanged.
  	 */
  	private void doSearch(){
		if (searchWord.length() <= 0) {
			// no text to search
			Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
		} else {
			// Before searching, the empty view switches to a centred "no results" message with no
			// icon, so an empty result reads as no matches.
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_search_no_result);
			listEmptyViewMessage.setGravity(Gravity.CENTER);
			// Starts at row 0 with the default callback, showing the loading message.
			searchUserList(searchWord, 0, null, true);
		}  			
  	}
  	
	// fetch friend list
    public void fetchFriendList(final long rowno, final PocketColonyCompleteListener completeListener, boolean isShowLoading) {
		// Loads one page of friends from /rpc/friend/friendlist. A caller-supplied
		// completeListener replaces all of the handling below; without one, a successful reply
		// replaces friendList and a new adapter is installed.
		FriendThread t = new FriendThread("/rpc/friend/friendlist");
    	// orderCriteriaIndex picks both the "orderby" field and the "order" direction from
    	// FriendThread.ORDER_CRITERIA, so it must be a valid index into that array.
    	t.addParam("orderby",FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
    	t.addParam("rowcnt", ROWCNT);
    	t.addParam("rowno",rowno);
    	t.addParam("order",FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
    	
    	if (completeListener != null ) {
    		t.setCompleteListener(completeListener);
    	} else {
			// The default callback runs on the request's completion and posts its UI work to the
			// main thread with runOnUiThread.
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() { //UIスレッドなのでHandler使う必要ない
						public void run() {
							if(result.isSuccess()) {
								// A success replaces the whole model, so this path is for a first
								// page; fetchNewFriendList appends to the model instead.
								friendList = (FriendM)result.getResultData();
								// A successful load clears the stored friend-request badge count,
								// and it is saved only when it was non-zero.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if (badge.frReqCnt > 0) {
									badge.frReqCnt = 0;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
								// compileFriendList turns a null model into an empty one and
								// appends the loader row when more rows remain.
								compileFriendList();
								listEmptyViewIcon.setVisibility(View.VISIBLE);
								listEmptyViewMessage.setVisibility(View.VISIBLE);
				              // A new adapter is built over the new model each time, instead of
				              // the old one being notified.
				              adapter =  new FriendsMultipleAdapter( getListView(), getActivity(), friendList, cacheManager, FriendsListwithMultipleAdaptersHandler.this);
								setNewListData(adapter);
							} else if (isShowLoading) {
								showLoading(false, "");
					            Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
					            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
    	}
    	
    	// The thread starts before the loading message is prepared; the UI work in the callback is
    	// posted to the main thread, after this method returns.
    	t.start();
		
		if (isShowLoading) {
			String message = getString(R.string.m_loading_general_data);
			prepareToReceiveNewListData(message);
		}
    }

  	// fetch friend list
    public void fetchNewFriendList(final long rowno, final PocketColonyCompleteListener completeListener, boolean isShowLoading) {
	    // 최하단 로더 아이템을 빼줌.
		friendList.friendList.remove(friendList.friendList.size()-1);
		adapter.notifyDataSetChanged();
		// Loads the next page and appends it to friendList. The list must be non-empty with a
		// loader row at the end, because that last row is removed first and the adapter notified
		// so the row disappears at once.
		FriendThread t = new FriendThread("/rpc/friend/friendlist");
    	t.addParam("orderby",FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
    	t.addParam("rowcnt", ROWCNT);
    	t.addParam("rowno",rowno);
    	t.addParam("order",FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
    	// Unlike fetchFriendList, there is no caller override here; completeListener is never
    	// read.
    	t.setCompleteListener(new PocketColonyCompleteListener(){
               @Override
               public void onCompleteAction(final JsonResultModel result) {

            	   runOnUiThread(new Runnable() { //UIスレッドなのでHandler使う必要ない
						public void run() {
							// On success the loading display is hidden and the existing adapter is
							// updated in place, so the scroll position is kept.
							if(result.isSuccess()) {
		                           showLoading(false, "");
		                           FriendM friendModel = (FriendM)result.getResultData();
		                           if (friendModel != null) {
		                               // The model takes the reply's rowno and totalcnt, so the
		                               // next page request uses the newest rowno.
		                               friendList.rowno = friendModel.rowno;
		                               friendList.totalcnt = friendModel.totalcnt;
		                               if (friendModel.friendList != null)
		                                   friendList.friendList.addAll(friendModel.friendList);
		                               
		                               // 새 아이템이 남아있는 경우.
		                               if (friendList != null && friendList.friendList != null && friendModel.rowno > 0) {
		                                   // load data
		                                   FriendItem blankModel = new FriendItem();
		                                   // A reply rowno above 0 re-adds the loader row; with
		                                   // rowno 0 none is added and paging stops, since the
		                                   // adapter has no loader to trigger.
		                                   blankModel.ui_loader = true;
		                                   friendList.friendList.add(blankModel);
		                               }
		                               
		                               // Only this notify shows the appended rows; a null model in
		                               // the reply leaves the list without its loader row.
		                               adapter.notifyDataSetChanged();
		                           }
							} else {
								// On failure the loading display is always hidden, but the error
								// dialog appears only when isShowLoading is set.
								showLoading(false, "");
								if (isShowLoading) {
						         Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
						         showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							}
						}
           	   });
            	   
           
               }
           });
        t.start();
        
		if (isShowLoading) {
			String message = getString(R.string.m_loading_general_data);
			prepareToReceiveNewListData(message);
		}
    }

    
	// search user list
	public void searchUserList(String searchWord,final long rowno, final PocketColonyCompleteListener completeListener, boolean isShowLoading) {
		// Runs a first-page user search at /rpc/friend/searchuser. A caller listener replaces the
		// default handling; otherwise the result replaces friendList and a new
		// FriendsSearchAdapter is built for the given word.
		FriendThread t = new FriendThread("/rpc/friend/searchuser");
		t.addParam("rowcnt", ROWCNT);
    	t.addParam("rowno",rowno);
    	t.addParam("order","asc");
		t.addParam("search_word", searchWord);
	    // searchTypeIndex 0 sends "nickname"; any other index sends "mycode". The order is always
	    // ascending.
	    if (searchTypeIndex == 0) {
		    t.addParam("search_type","nickname");
	    } else {
		    t.addParam("search_type","mycode");
	    }
	    
	    if (completeListener != null) {
	    	t.setCompleteListener(completeListener);
	    } else {
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					
					
					runOnUiThread(new Runnable() { //UIスレッドなのでHandler使う必要ない
						public void run() {
							DebugManager.printLog("result.isSuccess()? " + result.isSuccess());
							if(result.isSuccess()) {
								// The empty view's message is made visible only after a successful
								// reply, so "no results" is not shown while the search is loading.
								listEmptyViewMessage.setVisibility(View.VISIBLE);

								// As on the friend tab, the model is replaced and gets a loader
								// row when the reply's rowno is above 0.
								friendList = (FriendM)result.getResultData();
								compileFriendList();

								// The search adapter gets the search word as well as the model.
								friendsSearchAdapter =  new FriendsSearchAdapter( getActivity(), friendList, cacheManager, searchWord, FriendsListwithMultipleAdaptersHandler.this);
								setNewListData(friendsSearchAdapter);
							} else if (isShowLoading) {
								showLoading(false, null);
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
	    }
		
		// The request starts first; the loading message is then shown only when asked for.
		t.start();

		if (isShowLoading) {
			String message = getString(R.string.m_loading_general_data);
			prepareToReceiveNewListData(message);
		}
	}

    // 검색 결과 아이템 추가
	public void searchNewUserList(String searchWord,final long rowno, final PocketColonyCompleteListener completeListener, boolean isShowLoading) {

		// 最後のアイテム（ローディングアイテム）を外す。
		friendList.friendList.remove(friendList.friendList.size()-1);
		// Removes the trailing loader row before the next page is requested; this needs a
		// non-empty list ending with that row.
		friendsSearchAdapter.notifyDataSetChanged();

		// Builds the same request parameters as searchUserList, with the next rowno.
		FriendThread t = new FriendThread("/rpc/friend/searchuser");
		t.addParam("rowcnt", ROWCNT);
    	t.addParam("rowno",rowno);
    	t.addParam("order","asc");
		t.addParam("search_word", searchWord);
	    if (searchTypeIndex == 0) {
		    t.addParam("search_type","nickname");
	    } else {
		    t.addParam("search_type","mycode");
	    }
	    t.setCompleteListener(new PocketColonyCompleteListener(){
	       @Override
	       public void onCompleteAction(final JsonResultModel result) {
	    	   
           	   runOnUiThread(new Runnable() {
           	   public void run() {
           	   // The loading display is hidden on every reply, success or failure.
           	   showLoading(false, "");
	    	   
	       	   if(result.isSuccess()) {
		    	   
				   // A null model in the reply skips the update, leaving the list without its
				   // loader row.
				   FriendM friendModel = (FriendM)result.getResultData();
				   if (friendModel != null) {
	                   friendList.rowno = friendModel.rowno;
	                   friendList.totalcnt = friendModel.totalcnt;
	 				   // Only the first non-null of friendList, blockList and helperList is
	 				   // appended. If all three are null, the method returns without re-adding a
	 				   // loader row.
	 				   if (friendModel.friendList != null)
	 		               friendList.friendList.addAll(friendModel.friendList);
	 				   else if (friendModel.blockList != null)
	 					   friendList.friendList.addAll(friendModel.blockList);
	 				   else if (friendModel.helperList != null)
	 					   friendList.friendList.addAll(friendModel.helperList);
	 				   else
	 					   return;
	 				   
	                   // 새 아이템이 남아있는 경우.
	                   if (friendList != null && friendList.friendList != null && friendModel.rowno > 0) {
	                       // load data
	                       FriendItem blankModel = new FriendItem();
	                       // A reply rowno above 0 re-adds the loader row at the end; rowno 0 ends
	                       // paging.
	                       blankModel.ui_loader = true;
	                       friendList.friendList.add(blankModel);
	                   }
	                   // The existing search adapter is notified in place, so earlier rows and the
	                   // scroll position are kept.
	                   friendsSearchAdapter.notifyDataSetChanged();
	 			}
			} else if (isShowLoading) {
		    	 showLoading(false, "");
	             Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
	             showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	    	   }
           	   }
           	   });
	       }
	   });
		
		t.start();

		if (isShowLoading) {
			String message = getString(R.string.m_loading_general_data);
			prepareToReceiveNewListData(message);
		}
	}
	
	/**
	 * Normalises a freshly received model: null becomes an empty FriendM with an empty list. When
	 * rowno is above 0, a FriendItem flagged ui_loader is appended as the last row, which the
	 * paging methods later remove.
	 */
	private void compileFriendList() {
		// Both adapters receive this model, so a null reply still gives them a non-null list.
		if (friendList == null) {
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendItem>();
		}
	
		// The rowno test makes the loader row depend on the reply's rowno; a reply whose
		// friendList is null is left without the row.
		if (friendList != null && friendList.friendList != null && friendList.rowno > 0) {
			// load data
			FriendItem blankModel = new FriendItem();
			blankModel.ui_loader = true;
			friendList.friendList.add(blankModel);
		}
	}
	
	/**
	 * Routes header and footer clicks. A tab button switches tab and then reaches the final else,
	 * so the method returns false for it. The option buttons toggle the popup, the Facebook button
	 * opens the request flow, and all of these return true.
	 */
	@Override
	public boolean handleButtons(View button) {
		
		if (button.getId() == R.id.i_btn_friends_list || button.getId() == R.id.i_btn_search_list) {
			changeTab(button);
		}
		if (button.getId() == R.id.i_btn_option || button.getId() == R.id.i_btn_option_r) {
			toggleOrderOption();
		} else
		if (button.getId() == R.id.i_btn_via_fb) {
			moveToRequestFriend();
		} else {
			return false;
		}

		return true;
	}
	
	/**
	 * With a Facebook login, one of two Facebook friend-request activities opens, chosen by the
	 * APPID string resource; without one, the common list activity opens on the Facebook-account
	 * settings screen.
	 */
	@SuppressWarnings("deprecation")
	public void moveToRequestFriend(){
    	if (PlanetUIHandler.checkLoginFB()) {
        	
        	// Only APPID "21005" uses the paging request activity; every other value uses the
        	// invitable-friends activity.
        	if(getString(R.string.APPID).equals("21005")){
        		Intent intent = new Intent(getActivity(),FBFriendsRequestActivityWithPaging.class);        
    			startActivity(intent);
        	} else {
        		Intent intent = new Intent(getActivity(),FBFriendsRequestInvitableActivity.class);        
    			startActivity(intent);
        	}

    	} else {
			// The list id and list type extras tell CommonListActivity which handler and layout to
			// use.
			Intent intent = new Intent(getActivity(), CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
			intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens or closes the option popup. More than one child in the background is taken to mean the
	 * overlay is showing, so the background is expected to hold one child otherwise.
	 */
	private void toggleOrderOption() {
		FrameLayout background = getBackground();
		// When closing, the overlay is removed and the close button enabled again, the same as
		// hideOrderOption.
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close).setEnabled(true);
		} else {
			showOrderOption();
		}
	}
	
	/**
	 * Removes the overlay if it is showing, and always enables the close button again; tapping the
	 * dimmed overlay and picking an option both call this.
	 */
	private void hideOrderOption() {
		FrameLayout background = getBackground();
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close).setEnabled(true);
	}

	/**
	 * Shows the option popup for the current tab. The overlay's content is inflated again only
	 * when the tab kind differs from friendOption; otherwise the previous layout and radio state
	 * are reused. The close button is disabled while the popup is up.
	 */
	private void showOrderOption() {
		if (orderOptionLayer == null) {
			orderOptionLayer = new FrameLayout(getBaseContext());
			// 0x77000000 is black at about 47% opacity; tapping anywhere on it dismisses the
			// popup.
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		
		// The friend tab gets the sort popup, and the layout is built once per switch to that tab
		// kind.
		if (curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION) {
			orderOptionLayer.removeAllViews();
			friendOption = FRIENDLIST_OPTION;
			// 순서
		     FrameLayout optionLayout = (FrameLayout) LayoutInflater.from(getBaseContext()).
												inflate(R.layout.cmp_friend_order_option_bg, null);

		     // CA READY
		     fitLayoutOptionList(optionLayout);
		     
		     // The radio ids are assumed to be consecutive, so R.id.i_rdo_1 plus the index checks
		     // the matching button; for example, index 2 checks i_rdo_3.
		     orderOptionList = (RadioGroup) optionLayout.findViewById(R.id.rdo_group);
		     // check() runs before the listener is attached, so marking the current choice does
		     // not start a fetch.
		     orderOptionList.check(R.id.i_rdo_1 + orderCriteriaIndex);
		     orderOptionList.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					hideOrderOption();
					// The reverse mapping: picking i_rdo_4 gives index 3, which then drives the
					// button label, the saved preference and the request's ORDER_CRITERIA entry.
					orderCriteriaIndex = checkedId - R.id.i_rdo_1;
					((Button) findViewById(R.id.i_btn_option_r)).setText(shortConditionNames[orderCriteriaIndex]);
					CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
					DebugManager.printLog("debug03", "orderCriteriaIndex: "+orderCriteriaIndex);
					// A new sort order reloads from row 0 with the loading display, replacing the
					// list.
					fetchFriendList(0, null, true);
				}
			});
		     orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		     
			 // The padding places the sort popup 328 units from the left and 238 from the top of
			 // the overlay.
			 orderOptionLayer.setPadding((int)(328 * mFactorSW), (int)(238 * mFactorSW), 0, 0);
		} else if (curTabButton.getId() == R.id.i_btn_search_list
									&& friendOption != SEARCHLIST_OPTION) {

			// The search tab gets the two-choice search-type popup.
			friendOption = SEARCHLIST_OPTION;
			orderOptionLayer.removeAllViews();
		     FrameLayout optionLayout = (FrameLayout) LayoutInflater.from(getBaseContext()).
												inflate(R.layout.cmp_friend_search_option_bg, null);
		     // CA READY
		     fitLayoutSearchOptionList(optionLayout);

		     orderOptionList = (RadioGroup) optionLayout.findViewById(R.id.rdo_group);
				orderOptionList.check(R.id.i_rdo_1 + searchTypeIndex);

				// Changing the search type clears both fields and searchWord, so text typed for
				// one type is never sent as the other; no search runs until the user submits
				// again.
				orderOptionList.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						etsearch.setText("");		//テキスト検索
						mycodesearch.setText("");	//ポケコード検索
						searchWord = "";			//条件ワード
						
						hideOrderOption();
						// The same id arithmetic as the sort popup: i_rdo_1 gives 0 for nickname
						// and i_rdo_2 gives 1 for code.
						searchTypeIndex = checkedId - R.id.i_rdo_1;
						((Button) findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
						
						//テキスト検索とポケコード検索のスイッチ
						if(searchTypeIndex == 0) {
							etsearch.setVisibility(View.VISIBLE);		//テキスト検索
							mycodesearch.setVisibility(View.GONE);		//ポケコード検索
						} else {
							etsearch.setVisibility(View.GONE);			//テキスト検索
							mycodesearch.setVisibility(View.VISIBLE);	//ポケコード検索
						}
					}
				});
				orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
			 // The search popup sits 41 units from the left, under the search-type button on the
			 // left of the header.
			 orderOptionLayer.setPadding((int)(41 * mFactorSW), (int)(238 * mFactorSW), 0, 0);
		}
	     // The overlay is added to the background at full size, making the background's child
	     // count greater than one, which toggleOrderOption and hideOrderOption test.
	     FrameLayout background = getBackground();
	     FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	     background.addView(orderOptionLayer, params);
	     // The close button stays disabled until one of the hide paths enables it again.
	     findViewById(R.id.i_btn_close).setEnabled(false);
	}

	// 順種類
	void fitLayoutOptionList(View body) {
		//bg_option * optionのbgサイズ
	    ll = (LinearLayout)body.findViewById(R.id.bg_option);
        // Sizes the sort popup frame and its eight radio rows; the frame is 587 units tall to hold
        // eight 64-unit rows below a 48-unit top offset.
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.width = (int) (272.0 * mFactorSW);
        fllp.height = (int) (587.0 * mFactorSW);
        ll.setLayoutParams(fllp);

      //lt
        iv = (ImageView) body.findViewById(R.id.bg_option_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, (int) (25.0 * mFactorSW), (int) (34.0 * mFactorSW), (int) (34.0 * mFactorSW));
	    
      //mt
        iv = (ImageView) body.findViewById(R.id.bg_option_mt_1);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34.0 * mFactorSW);
        lllp.topMargin = (int) (25.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
      //mt sankaku
        iv = (ImageView) body.findViewById(R.id.bg_option_sankaku);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (46.0 * mFactorSW);
        lllp.height = (int) (59.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
      //mt
        iv = (ImageView) body.findViewById(R.id.bg_option_mt_2);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34.0 * mFactorSW);
        lllp.topMargin = (int) (25.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //rt
        iv = (ImageView) body.findViewById(R.id.bg_option_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, (int) (25.0 * mFactorSW), (int) (34.0 * mFactorSW), (int) (34.0 * mFactorSW));
	    
      //ml
        iv = (ImageView) body.findViewById(R.id.bg_option_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //mr
        iv = (ImageView) body.findViewById(R.id.bg_option_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //lb
        iv = (ImageView) body.findViewById(R.id.bg_option_lb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, 0, (int) (34.0 * mFactorSW), (int) (46.0 * mFactorSW));
	    
      //mb
        iv = (ImageView) body.findViewById(R.id.bg_option_mb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //rb
        iv = (ImageView) body.findViewById(R.id.bg_option_rb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, 0, (int) (34.0 * mFactorSW), (int) (46.0 * mFactorSW));
	    
        //ラジオボタン * 順8種類
        rg = (RadioGroup) body.findViewById(R.id.rdo_group);
        // The radio group is offset 19 units left and 48 units down inside the frame, clearing the
        // top border and its pointer piece.
        fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        fllp.leftMargin = (int) (19.0 * mFactorSW);
        fllp.topMargin = (int) (48.0 * mFactorSW);
        rg.setLayoutParams(fllp);

        // Every radio row is 230 by 64 units, with 26-unit text and 12 units of left padding.
        final int radioBtnFontSize = 26;			//common ca ready - tentative
        final int radioBtnFontPandingLeft = 12;		//common ca ready - tentative
	     //radioNo1
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_1);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo2
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_2);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo3
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_3);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo4
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_4);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo5
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_5);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo6
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_6);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo7
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_7);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo8
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_8);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
	}

	// タイプ * 2種類
	void fitLayoutSearchOptionList(View body) {
        //bg_option * optionのbgサイズ
	    ll = (LinearLayout)body.findViewById(R.id.bg_option);
        // The same frame build as the sort popup, but only 200 units tall for two radio rows.
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.width = (int) (272.0 * mFactorSW);
        fllp.height = (int) (200.0 * mFactorSW);
        ll.setLayoutParams(fllp);

      //lt
        iv = (ImageView) body.findViewById(R.id.bg_option_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, (int) (25.0 * mFactorSW), (int) (34.0 * mFactorSW), (int) (34.0 * mFactorSW));
	    
      //mt
        iv = (ImageView) body.findViewById(R.id.bg_option_mt_1);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34.0 * mFactorSW);
        lllp.topMargin = (int) (25.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
      //mt sankaku
        iv = (ImageView) body.findViewById(R.id.bg_option_sankaku);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (46.0 * mFactorSW);
        lllp.height = (int) (59.0 * mFactorSW);
        iv.setLayoutParams(lllp);
        
      //mt
        iv = (ImageView) body.findViewById(R.id.bg_option_mt_2);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34.0 * mFactorSW);
        lllp.topMargin = (int) (25.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //rt
        iv = (ImageView) body.findViewById(R.id.bg_option_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, (int) (25.0 * mFactorSW), (int) (34.0 * mFactorSW), (int) (34.0 * mFactorSW));
	    
      //ml
        iv = (ImageView) body.findViewById(R.id.bg_option_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //mr
        iv = (ImageView) body.findViewById(R.id.bg_option_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //lb
        iv = (ImageView) body.findViewById(R.id.bg_option_lb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, 0, (int) (34.0 * mFactorSW), (int) (46.0 * mFactorSW));
	    
      //mb
        iv = (ImageView) body.findViewById(R.id.bg_option_mb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46.0 * mFactorSW);
        iv.setLayoutParams(lllp);

      //rb
        iv = (ImageView) body.findViewById(R.id.bg_option_rb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutType.LINEAR, iv, 0, 0, (int) (34.0 * mFactorSW), (int) (46.0 * mFactorSW));
	    
        //ラジオボタン
        rg = (RadioGroup) body.findViewById(R.id.rdo_group);
        fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        fllp.leftMargin = (int) (19.0 * mFactorSW);
        fllp.topMargin = (int) (48.0 * mFactorSW);
        rg.setLayoutParams(fllp);

        final int radioBtnFontSize = 26;			//common ca ready - tentative
        final int radioBtnFontPandingLeft = 12;		//common ca ready - tentative
	     //radioNo1
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_1);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
      //radioNo2
        radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_2);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230.0 * mFactorSW);
        rglp.height = (int) (64.0 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (radioBtnFontSize * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
	}
	
	/**
	 * Replaces only the left padding of a view with des, keeping its current top, right and bottom
	 * padding.
	 */
	void setRadioBtnPanding(View btn, int des) {
		int l = btn.getPaddingLeft();
		int t = btn.getPaddingTop();
		int r = btn.getPaddingRight();
		int b = btn.getPaddingBottom();
		btn.setPadding(des, t, r, b);
	}

	/**
	 * Switches to the given tab button. Clicking the current tab does nothing. Any switch clears
	 * all search text and hides both fields; it then sets up the target tab and records it with
	 * PocketColonyDirector. Ids other than the two tab buttons return before the selection
	 * changes.
	 */
	private void changeTab(View button) {

		// The comparison is by reference, so only the same view object counts as the current tab.
		if (curTabButton != button) {
			
		    ((EditText) findViewById(R.id.i_edt_search)).setText("");
			// Clearing searchWord here stops refreshList from repeating an old search after a
			// switch.
			searchWord = "";
			etsearch.setText("");
			mycodesearch.setText("");
			mycodesearch.setVisibility(View.GONE);	//ポケコード検索
			etsearch.setVisibility(View.GONE);		//テキスト検索
		    
			// The count banner is hidden on every switch.
			i_txt_count.setVisibility(View.GONE);
			
			// finalizeScreen resets both of these values to 0.
			PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_FRIEND);
			PocketColonyDirector.getInstance().setCurrentFriendTab(button.getId());

			// The friend tab shows the sort button with the current order's name and sets up a
			// left-aligned "no friends" empty message. It then starts a fresh fetch, which makes
			// that message visible on success.
			if (button.getId() == R.id.i_btn_friends_list) {
				btnViaFb.setVisibility(View.GONE);				//「FBからフレンドを探す」
				btnOptionR.setVisibility(View.VISIBLE);			//順種類
				// The order names are loaded from resources once and cached; orderCriteriaIndex
				// must be in range for this array.
				if (shortConditionNames == null){
					shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
				}
				btnOptionR.setText(shortConditionNames[orderCriteriaIndex]);
				btnOption.setVisibility(View.GONE);				//「表示順」
				if (shortConditionNames == null){
					shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
				}
				

				// The empty message is hidden until the fetch returns, so "no friends" does not
				// flash while loading.
				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setText(R.string.i_list_emp_no_friend);
				listEmptyViewMessage.setGravity(Gravity.LEFT);
				listEmptyViewMessage.setVisibility(View.GONE);

				// Each time the user enters the friend tab, page 0 is fetched again with the
				// loading display.
				fetchFriendList(0, null, true);
				
			} else if (button.getId() == R.id.i_btn_search_list) {
				// The search tab clears the list with a null adapter and shows the search-type
				// button with the current type's name, along with the field that matches the type.
				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setVisibility(View.GONE);
				btnViaFb.setVisibility(View.GONE);
				btnOptionR.setVisibility(View.GONE);	//最近追加順
				etsearch.setVisibility(View.GONE);		//テキスト検索
				
				((EditText) findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);

				btnOption.setVisibility(View.VISIBLE);			//「表示順」
				if (searchTypeNames == null){
					searchTypeNames = getResources().getStringArray(R.array.a_search_type);
				}
				btnOption.setText(searchTypeNames[searchTypeIndex]);
				
				// A null adapter empties the list, so the search tab starts blank until a search
				// runs.
				setNewListData(null);
				
				//テキスト検索とポケコード検索のスイッチ
				if(searchTypeIndex == 0) {
					etsearch.setVisibility(View.VISIBLE);		//テキスト検索
					mycodesearch.setVisibility(View.GONE);		//ポケコード検索
				} else {
					etsearch.setVisibility(View.GONE);			//テキスト検索
					mycodesearch.setVisibility(View.VISIBLE);	//ポケコード検索
				}
				
			} else {
				return;
			}
            
			// The previous tab is deselected and its label colour set to the unselected pink; the
			// new tab gets the selected state and the stronger pink.
			if (curTabButton != null) {
				curTabButton.setSelected(false);
				((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
			}
			
			curTabButton = button;
			((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
			curTabButton.setSelected(true);
		}
	}
	
	/**
	 * Sizes the empty-state crying-boy image to 215 by 216 units and the message with 40-unit
	 * margins and 23-unit text, storing both views in fields for later changes.
	 */
	void fitLayoutEmptyView(View empty) {
		
        //泣き虫
        final int i_img_emp_cryingboy_png_size_w = 215;
        final int i_img_emp_cryingboy_png_size_h = 216;
		listEmptyViewIcon = (ImageView)empty.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
        lllp.width = (int) (i_img_emp_cryingboy_png_size_w * mFactorSW);
        lllp.height = (int) (i_img_emp_cryingboy_png_size_h * mFactorSW);
        listEmptyViewIcon.setLayoutParams(lllp);
        
		listEmptyViewMessage = (TextView)empty.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
        lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), 0);
        listEmptyViewMessage.setLayoutParams(lllp);
        listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23.0 * mFactorSW));	//common ca ready - tentative
	}
	
	/**
	 * Reloads the current tab from row 0: the friend tab always refetches; the search tab repeats
	 * the last search only when searchWord is non-empty, and otherwise does nothing.
	 */
	private void refreshList() {
		// curTabButton must already be set, which initList guarantees by opening a tab.
		if (curTabButton.getId() == R.id.i_btn_friends_list) {
			fetchFriendList(0, null, true);
		} else if (curTabButton.getId() == R.id.i_btn_search_list 
					&& searchWord != null && searchWord.length() > 0) {

			searchUserList(searchWord, 0, null, true);
		}
	}
	
	/**
	 * A RESULT_OK for request code 5 or 12 refreshes the current tab; every result is also passed
	 * on to the base class, whose return value is used.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Closing a dialog opened with DID_PROFILE as user data refreshes the list; every event is
	 * reported as handled.
	 */
	@Override
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userdata, Object userData2) {

		if (userdata == AbstractCommonDialog.DID_PROFILE) {
			refreshList();
		}
		
		return true;
	} 
	
	/**
	 * Hides the soft keyboard from both search fields when an input method is connected, so it
	 * does not stay open after the screen closes.
	 */
	public void onClose() {
		DebugManager.printLog("debug02", "FriendList Remote : public void onClose()  ");
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	    // Both fields are given, because either one may hold the focus, depending on the search
	    // type.
	    if (imm.isAcceptingText()) {
	        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
	        imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
	    }
	}

	/**
	 * Handles popup buttons by the userdata code. For reject, cancel and remove, only the positive
	 * button sends a request and shows a loading message; the callback then shows a success notice
	 * carrying REQ_CONFIRMED, or an error. Unknown codes return false; the others return true.
	 */
	@Override
	public boolean handlePopupButtons(View button, int userdata, Object userData2) {
		switch (userdata) {
			// Rejecting a received request posts /rpc/friend/suspend; userData2 must be an
			// Integer, the other user's id, for the cast.
			case REQ_RECEIVE_REJECT:
				 if (button.getId() == R.id.i_btn_positive) {
				// This listener overrides onComplete; the two unfollow cases below override
				// onCompleteAction and leave onComplete empty.
				FriendThread t = new FriendThread("/rpc/friend/suspend");     	    
				final PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false)
				{
					@Override
					protected void onComplete(final JsonResultModel result, Object obj) {
						
						runOnUiThread(new Runnable() {
							public void run() {
								
								showLoading(false, "");							
								Bundle data;
								if(result.isSuccess())
								{
									data = NotificationDialog.makeBundle(getString(R.string.l_reject_received_request),
															getString(R.string.m_friend_request_rejected), 1, REQ_CONFIRMED);
								}
								else
								{
									data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								}
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						});
					}
				};
				t.addParam("frienduserid", (Integer)userData2);
				t.setCompleteListener(listener);
				t.start();
				// The loading message is shown after the thread starts; the callback hides it on
				// the main thread.
				showLoading(true, getString(R.string.m_friend_rejecting_request));
				 }
				break;
			case REQ_SENT_CANCEL:
				if (button.getId() == R.id.i_btn_positive) {
					     	    
					// Cancelling a sent request and removing a friend both post
					// /rpc/friend/unfollow; only their messages and completion handling differ.
					FriendThread t = new FriendThread("/rpc/friend/unfollow");
					t.addParam("frienduserid", (Integer)userData2);
					final PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false)
					{
						@Override
						@Deprecated
						public void onComplete (JsonResultModel rt, Object obj) {

						}
						
						@Override
						public void onCompleteAction(final JsonResultModel result)
						{
							// Only the cancel path passes the reply to processCommonData, and it
							// does so before moving to the UI thread.
							PocketColonyDirector.getInstance().processCommonData(result);

							runOnUiThread(new Runnable() {
								public void run() {
									
									showLoading(false, null);
									
									Bundle data;
									// The success notice carries REQ_CONFIRMED, so its
									// acknowledgement comes back through the REQ_CONFIRMED case
									// below and refreshes the list.
									if(result.isSuccess())
									{
										data = NotificationDialog.makeBundle(getString(R.string.l_cancel_sent_request),
																getString(R.string.m_friend_request_canceled), 1, REQ_CONFIRMED);
									}
									else
									{
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
					};
					t.setCompleteListener(listener);
					t.start();
					showLoading(true, getString(R.string.m_friend_canceling_request));
				}
				break;
			// The accept code sends no request here and is reported as handled; accepting goes
			// through reqAcceptRequest.
			case REQ_ACCEPT_REQUEST:
			if (button.getId() == R.id.i_btn_positive) {
			}
				break;
			// Reached after a success notice is acknowledged; reloads the current tab.
			case REQ_CONFIRMED:
				refreshList();
				break;
			case REQ_FRIEND_REMOVE:
				if (button.getId() == R.id.i_btn_positive) {  	    
					FriendThread t = new FriendThread("/rpc/friend/unfollow");
					t.addParam("frienduserid", (Integer)userData2);
					final PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
	
						@Override
						@Deprecated
						public void onComplete (JsonResultModel rt, Object obj) {
	
						}
	
						@Override
						public void onCompleteAction(final JsonResultModel result) {
	            		
							runOnUiThread(new Runnable() {
								public void run() {
									
									showLoading(false, null);
									Bundle data;	            		
									if (result.isSuccess()) { 
										data = NotificationDialog.makeBundle(
											getString(R.string.l_remove_friend), 
											getString(R.string.m_friend_removed), 1, REQ_CONFIRMED);
									} else {
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									} 
					                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
					};
					t.setCompleteListener(listener);
					t.start();
		            showLoading(true, getString(R.string.m_friend_removing));
				}
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Accepts a friend request by posting /rpc/friend/follow for friendMid. On success it
	 * refreshes the list and may update planet state; on failure it shows the error message.
	 */
	public void reqAcceptRequest(final Integer friendMid) {
		FriendThread t = new FriendThread("/rpc/friend/follow");
		t.addParam("frienduserid", friendMid);
		// The empty onComplete override means all handling happens in onCompleteAction.
		final PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
			@Override
			@Deprecated
			public void onComplete (JsonResultModel rt, Object obj) {
				
			}

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				runOnUiThread(new Runnable() {
					public void run() {
										
						showLoading(false, null);
						
						if(result.isSuccess()) {
							// The planet state changes only when the director's room mid equals
							// friendMid, harvesting is off and the target tree has foodcnt above
							// 0. It then turns harvesting on, marks the target as a friend ("Y")
							// and notifies the native side.
							if (PocketColonyDirector.getInstance().getRoomMid() == friendMid && 
									!PocketColonyDirector.getInstance().getCanHarvest() && 
									PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0){

								PocketColonyDirector.getInstance().setCanHarvest(true);
								PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
								// This JSON payload is passed with the SET_RELATIONSHIP_CHANGED
								// id, so the native layer is told the relationship is now a
								// friendship.
								String str = "{\"data\":{\"isFriend\":true}}";
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), str);
							}
							// The list reloads after every successful accept, whether or not the
							// planet state changed.
							refreshList();
						} else {
							Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		};
		t.setCompleteListener(listener);
		t.start();
		// The loading message appears right after the request starts and is hidden in the
		// callback.
		showLoading(true, getString(R.string.m_friend_sending_friend));
	}

	/**
	 * Resets the director's current tab and friend tab to 0, undoing the values changeTab records.
	 */
	@Override
	public void finalizeScreen() {
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * Row taps are not handled in this class.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Native UI action requests are ignored on this screen.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
	}
}
