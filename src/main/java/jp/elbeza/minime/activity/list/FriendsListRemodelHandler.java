/*
 * Drives a friends screen with two tabs. One tab lists the user's friends, pending requests and
 * newly added friends; the other searches all users by nickname or by code. getHeader, getBody and
 * getFooter build the views and scale them by mFactorSW. initList must run after them, because it
 * wires listeners on the header's search fields and calls changeTab, which uses views those
 * builders stored in fields. Each tab change or refresh starts a FriendThread request whose
 * listener, on the UI thread, replaces the shared friendList, adds a loader row through
 * compileFriendList and passes a new adapter to setNewListData. The reject, cancel and remove
 * popups send their own requests, and their success dialogs lead back to refreshList.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import jp.elbeza.minime.activity.adapter.FriendsListAdapter;
import jp.elbeza.minime.activity.adapter.FriendsRequestAdapter;
import jp.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import jp.elbeza.minime.activity.adapter.SeparatedListAdapter;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.ProfileDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Screen handler for the base list UI, which calls its view builders, button and dialog hooks, and
 * finalizeScreen.
 */
public class FriendsListRemodelHandler extends AbstractBaseListUIHandler {

	/**
	 * Popup userdata codes dispatched in handlePopupButtons; REQ_CONFIRMED is put into the
	 * follow-up success dialog's bundle, and its case reloads the list.
	 */
	public static final int REQ_RECEIVE_REJECT = 2;
	public static final int REQ_SENT_CANCEL = 3;
	public static final int REQ_ACCEPT_REQUEST = 4;
	public static final int REQ_SEND_REQUEST = 5;
	public static final int REQ_FRIEND_REMOVE = 6;

	public static final int REQ_CONFIRMED = 7;

	/**
	 * ROWCNT is the page size, sent as rowcnt by both the friend-list and the user-search request.
	 */
	public static final int ROWCNT = 10;
	public static final int ROWCNT_20 = 20;
	public static final int ROWNO = 10;

	/**
	 * Record which content orderOptionLayer currently holds, so showOrderOption rebuilds the popup
	 * only when the active tab needs the other kind.
	 */
	public static final int NONE_OPTION = 0;
	public static final int FRIENDLIST_OPTION = 1;
	public static final int SEARCHLIST_OPTION = 2;

	/**
	 * Scratch view and layout-param fields: the builder and fit methods reassign them for one view
	 * after another, so after any such method they hold whichever view was sized last.
	 */
	private Button btnViaFB;
	private Button btn;
	private Button btnOption;
	private Button btnOptionR;
	private TextView tv;
	private ImageView iv;
	private FrameLayout fl;
	private LinearLayout ll;
	private RadioButton radioBtn;
	private RadioGroup rg;
	private FriendM friendList;
	private EditText etsearch;
	private TextView i_txt_count;

	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private RadioGroup.LayoutParams rglp;
	private RelativeLayout.LayoutParams rllp;

	/**
	 * The selected tab button, i_btn_friends_list or i_btn_search_list; null until initList's
	 * first changeTab, and refreshList and showOrderOption branch on its id.
	 */
	private View curTabButton = null;

	private ImageCacheManager cacheManager;
	/**
	 * Starts at NONE_OPTION, so the first showOrderOption on either tab builds the popup content.
	 */
	private int friendOption = NONE_OPTION;

	/**
	 * Index into FriendThread.ORDER_CRITERIA and shortConditionNames; initList loads it from
	 * CommonServiceLocator, and picking a new order writes it back there.
	 */
	private int orderCriteriaIndex = 0; // 並び順にインデックス命名;
	private String[] shortConditionNames;// 並び順の名前

	/**
	 * 0 means nickname search with etsearch shown; any other value means code search with
	 * mycodesearch shown. It is also the offset of the checked radio button in the search popup.
	 */
	private int searchTypeIndex = 0;// 検索条件インデックス
	private String[] searchTypeNames;// 検索条件の名前

	private int friendMid = 0;

	/**
	 * The word last submitted from either field; changeTab and a search-type change reset it to
	 * the empty string, and refreshList repeats a search only while it is non-empty.
	 */
	private String searchWord = "";// 検索ワード;

	/**
	 * Public handles to the body view and to the vertical wrapper that holds the count text and
	 * the list.
	 */
	public CommonListBodyView body = null;
	public LinearLayout bodyLL = null;
	private SeparatedListAdapter separatedListAdapter = null;

	/**
	 * Radio group inside the popup currently built; replaced whenever showOrderOption rebuilds the
	 * popup content.
	 */
	private RadioGroup orderOptionList = null;
	private FrameLayout orderOptionLayer = null;
	/**
	 * Code-search field, shown in place of etsearch when searchTypeIndex is not 0.
	 */
	private EditText mycodesearch;

	/**
	 * The title, top and bottom slots are unused by this screen, so each of these returns null.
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
	 * Set by fitLayoutEmptyView; changeTab, doSearch and the list listeners switch their
	 * visibility and text, so fitLayoutEmptyView has to run before the first changeTab.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;

	/**
	 * Inflates the header and sizes each part by mFactorSW, a scale applied to design pixels. For
	 * example, with mFactorSW 1.5 the title bar height of 120 becomes 180 pixels. It keeps the
	 * search fields and option buttons in fields for initList and changeTab.
	 */
	@Override
	public View getHeader() {
		View header = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.hdr_friends_list_remodel, null);

		fl = (FrameLayout) header.findViewById(R.id.i_lay_title);
		mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (120.0 * mFactorSW);
		fl.setLayoutParams(lllp);

		BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(
				R.drawable.title_poketomo);
		// The title image is sized from its own bitmap: a 200 by 80 bitmap at mFactorSW 0.5 is
		// laid out 100 by 40.
		if (img != null) {
			// タイトル
			iv = (ImageView) header.findViewById(R.id.title_friends);
			iv.setImageDrawable(img);
			Bitmap bmp = img.getBitmap();
			int h = bmp.getHeight();
			int w = bmp.getWidth();

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM,
					(int) (10 * mFactorSW), (int) (w * mFactorSW),
					(int) (h * mFactorSW));
		}

		// 戻るボタン
		btn = (Button) header.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70 * mFactorSW);
		fllp.height = (int) (74 * mFactorSW);
		fllp.leftMargin = (int) (18 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);
		// The back button is sized but hidden; the close button set up next is the exit, and
		// showOrderOption disables it while the popup is open.
		btn.setVisibility(View.GONE);

		// クローズボタン
		btn = (Button) header.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		// 帯
		ll = (LinearLayout) header.findViewById(R.id.bg_popuplist_1);
		// The header frame is built from 22-pixel corner and edge pieces, scaled like everything
		// else, with 15-pixel side margins.
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (22 * mFactorSW);
		lllp.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) header.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) header.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) header.findViewById(R.id.bg_popuplist_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		ll = (LinearLayout) header.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) header.findViewById(R.id.bg_popuplist_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) header.findViewById(R.id.bg_popuplist_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		// Holds the search fields and option buttons; initList makes it visible as its last step.
		fl = (FrameLayout) header.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (68 * mFactorSW);
		lllp.setMargins((int) (3 * mFactorSW), 0, (int) (3 * mFactorSW), 0);
		fl.setLayoutParams(lllp);

		// 検索エディットテキスト (配置)
		etsearch = (EditText) header.findViewById(R.id.i_edt_search);
		fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
		fllp.width = (int) (357 * mFactorSW);
		fllp.height = (int) (50 * mFactorSW);
		fllp.leftMargin = (int) (208 * mFactorSW);
		etsearch.setLayoutParams(fllp);

		etsearch.setPadding((int) (11 * mFactorSW), 0, (int) (10 * mFactorSW),
				0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (24 * mFactorSW));
		// Starts hidden; when the search tab opens, changeTab shows etsearch or mycodesearch
		// according to searchTypeIndex.
		etsearch.setVisibility(View.GONE);
		
		// 検索エディットテキスト (配置)
		mycodesearch = (EditText) header.findViewById(R.id.i_mycode_search);
		// Same size and position as etsearch, so the two fields share one spot; changeTab and the
		// search-type listener show at most one of them at a time.
		fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
		fllp.width = (int) (357 * mFactorSW);
		fllp.height = (int) (50 * mFactorSW);
		fllp.leftMargin = (int) (208 * mFactorSW);
		mycodesearch.setLayoutParams(fllp);

		mycodesearch.setPadding((int) (11 * mFactorSW), 0, (int) (10 * mFactorSW),
				0);
		mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (24 * mFactorSW));

		// FBボタン（配置＆サイズ）
		btnViaFB = (Button) header.findViewById(R.id.i_btn_via_fb);
		// A 366-pixel-wide button at the left edge; changeTab shows it only on the friends tab,
		// and handleButtons routes it to moveToRequestFriend.
		btnViaFB.setBackgroundResource(R.drawable.btn_on_off_via_fb);

		fllp = (FrameLayout.LayoutParams) btnViaFB.getLayoutParams();
		fllp.width = (int) (366 * mFactorSW);
		fllp.height = (int) (56 * mFactorSW);
		fllp.leftMargin = (int) (0 * mFactorSW);

		btnViaFB.setLayoutParams(fllp);
		btnViaFB.setPadding((int) (20 * mFactorSW), (int) (10 * mFactorSW),
				(int) (18 * mFactorSW), 0);

		// オプションボタン（配置＆サイズ）
		btnOption = (Button) header.findViewById(R.id.i_btn_option);
		// btnOption (left, search type) and btnOptionR (left margin 370, friend order) share size
		// and background; changeTab shows the one that fits the tab, and both open the popup
		// through handleButtons.
		mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);

		fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
		fllp.width = (int) (188 * mFactorSW);
		fllp.height = (int) (64 * mFactorSW);
		fllp.leftMargin = (int) (0 * mFactorSW);
		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int) (20 * mFactorSW), (int) (10 * mFactorSW),
				(int) (18 * mFactorSW), 0);
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (26 * mFactorSW));
		btnOption.setVisibility(View.GONE);

		btnOptionR = (Button) header.findViewById(R.id.i_btn_option_r);
		mRmpManager.addBackgroundBitmap(btnOptionR, R.drawable.btn_name_zyun);

		fllp = (FrameLayout.LayoutParams) btnOptionR.getLayoutParams();
		fllp.width = (int) (188 * mFactorSW);
		fllp.height = (int) (64 * mFactorSW);
		fllp.leftMargin = (int) (370 * mFactorSW);
		fllp.rightMargin = (int) (0 * mFactorSW);
		btnOptionR.setLayoutParams(fllp);
		btnOptionR.setPadding((int) (20 * mFactorSW), (int) (10 * mFactorSW),
				(int) (18 * mFactorSW), 0);
		btnOptionR.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (26 * mFactorSW));

		return header;

	}

	/**
	 * Wraps the list in a CommonListBodyView. Given a list, it puts a count TextView and the list
	 * into a vertical LinearLayout and adds that wrapper to the body; given null, it returns the
	 * bare body and i_txt_count stays unset. changeTab calls i_txt_count, so this must first run
	 * with a non-null list.
	 */
	@Override
	public View getBody(View list) {

		body = new CommonListBodyView(getActivity(), ListId.FRIENDS_LIST,
				mRmpManager);
		body.setBgTopVisibility(View.GONE);
		body.setBgBottomVisibility(View.GONE);

		// Removes the content background's bottom margin so the list area reaches the footer edge.
		ll = (LinearLayout) body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.bottomMargin = (int) (0 * mFactorSW);
		ll.setLayoutParams(fllp);

		if (list != null) {
			((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));
			((ListView) list).setDivider(getResources().getDrawable(
					R.drawable.divider_pop_list));
			((ListView) list).setDividerHeight((int) (4 * mFactorSW));
			((ListView) list).setTag("-99");

			// A new vertical LinearLayout replaces the scratch ll; the count text on top is 558 by
			// 42 design pixels.
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			final LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv_layout.width = (int) (558 * mFactorSW);
			tv_layout.height = (int) (42 * mFactorSW);
			i_txt_count = new TextView(getActivity());
			mRmpManager.addBackgroundBitmap(i_txt_count,
					R.drawable.bg_kensaku_info);

			i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (24 * mFactorSW));
			i_txt_count.setGravity(Gravity.CENTER);
			ll.addView(i_txt_count, tv_layout);

			// Weight 1 with WRAP_CONTENT height lets the list take the height left under the count
			// text.
			final LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			lv_layout.setMargins((int) (2 * mFactorSW),
					(int) (2 * mFactorSW), (int) (2 * mFactorSW),
					(int) (2 * mFactorSW));
			ll.addView(list, lv_layout);
			// Hidden at creation; changeTab hides it again on every tab switch.
			i_txt_count.setVisibility(View.GONE);
			// Insets the wrapper 41 pixels left and right, 10 at the top and 4 at the bottom, all
			// scaled.
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			listFllp.setMargins((int)(41 * mFactorSW), (int)(10 * mFactorSW), (int)(41 * mFactorSW), (int)(4 * mFactorSW));
			body.addView(ll, listFllp);
			bodyLL = ll;

		}

		return body;
	}

	/**
	 * Builds the footer with the two tab buttons, each 306 by 139 design pixels at 20-pixel text.
	 */
	@Override
	public View getFooter() {
		View footer = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.ftr_friends_list_remodel, null);

		ll = (LinearLayout) footer.findViewById(R.id.bg_footer_friends_list);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();

		lllp.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW),
				(int) (10 * mFactorSW));

		ll.setLayoutParams(lllp);

		int btnFite_btnWidth = 306;
		int btnFite_btnHeight = 139;
		int btnFite_btnPandingTop = 80;
		int btnFite_btnfontSize = 20;
		btn = (Button) footer.findViewById(R.id.i_btn_friends_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (btnFite_btnWidth * mFactorSW);
		fllp.height = (int) (btnFite_btnHeight * mFactorSW);
		btn.setLayoutParams(fllp);
		// The 80-pixel top padding pushes the label into the lower part of the tall button.
		btn.setPadding(0, (int) (btnFite_btnPandingTop * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (btnFite_btnfontSize * mFactorSW));

		btn = (Button) footer.findViewById(R.id.i_btn_search_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (btnFite_btnWidth * mFactorSW);
		fllp.height = (int) (btnFite_btnHeight * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int) (btnFite_btnPandingTop * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (btnFite_btnfontSize * mFactorSW));

		// Marker icon on the friends tab, 52 pixels square, 22 down from the top and 5 in from the
		// right.
		int newIconSize = 52;
		int marginTopInt = 22;
		int marginRightInt = 5;
		iv = (ImageView) footer.findViewById(R.id.i_img_friends_list_new);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (newIconSize * mFactorSW);
		fllp.height = (int) (newIconSize * mFactorSW);
		fllp.topMargin = (int) (marginTopInt * mFactorSW);
		fllp.rightMargin = (int) (marginRightInt * mFactorSW);
		iv.setLayoutParams(fllp);

		return footer;
	}

	/**
	 * Sets up state and listeners once the views exist, then selects the first tab. Order matters:
	 * the empty view is fitted and orderCriteriaIndex loaded before changeTab, because changeTab
	 * uses the empty-view widgets and fetchFriendList reads the index.
	 */
	@Override
	public void initList(ListView list, Bundle bundle) {
		// Logs a Flurry event for opening this screen.
		FlurryAgent.logEvent(this.getString(R.string.f_show_snsfriendtop));
		cacheManager = ImageCacheManager.getInstance(getActivity());

		// friendList is non-null from here until a response replaces it, and compileFriendList
		// puts an empty one in place if a response gives null.
		friendList = new FriendM();

		titleText = (TextView) this.findViewById(R.id.i_txt_title);

		this.setBackgroundColor(0xFFA8EFFF);

		// Empty View
		RelativeLayout empty = (RelativeLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.emp_icon_text, null);
		// The empty view fills its parent and starts hidden; setEmptyView then lets the ListView
		// show it whenever the adapter is empty.
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		empty.setVisibility(View.GONE);

		// Manually sizing for empty view
		this.fitLayoutEmptyView(empty);

		((ViewGroup) list.getParent()).addView(empty);
		list.setEmptyView(empty);

		// check orderCriteria

		orderCriteriaIndex = CommonServiceLocator.getInstance()
				.getOrderCriteriaIndex();

		DebugManager.printLog("debug03", "orderCriteriaIndex: "
				+ orderCriteriaIndex);

		// Tab choice: a positive ba_current_tab is used as a view id for changeTab; otherwise
		// ba_search_friend selects the search tab; otherwise, including for a null bundle, the
		// friends tab. A view matching neither tab id leaves no tab selected.
		if (bundle != null && bundle.getInt("ba_current_tab", 0) > 0) {
			changeTab(this.findViewById(bundle.getInt("ba_current_tab")));
		} else if (bundle != null && bundle.getBoolean("ba_search_friend")) {
			changeTab(this.findViewById(R.id.i_btn_search_list));
		} else
		{
			changeTab(this.findViewById(R.id.i_btn_friends_list));
		}

		// search from keyboard
		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(final TextView v, int actionId,
							KeyEvent event) {
						// && binds tighter than ||, so this matches an IME search, next or done
						// action that comes with no key event, or any Enter or soft-left key-down
						// event.
						if (event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) || event != null
										&& event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							FlurryAgent.logEvent(FriendsListRemodelHandler.this
									.getString(R.string.f_tap_snsfriendsearchname));

							// Nickname search accepts any text; doSearch turns an empty string
							// into a toast instead of a request.
							searchWord = v.getText().toString();
							doSearch();
							return true;
						}
						return false;
					}
				});
		// Code search uses the same key test as etsearch but needs more than two characters. "ab"
		// (length 2) shows the error dialog and sends nothing, while "abc" (length 3) is logged
		// and searched.
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId,
					KeyEvent event) {
				if (event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) || event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// searchWord is stored before the length check, so a rejected entry still
					// replaces the word that refreshList would repeat.
					searchWord = v.getText().toString();
					if(searchWord.equals("") || searchWord.length()<=2){
						Bundle b = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02), getString(R.string.l_friend_search_err));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
					}else{
						FlurryAgent.logEvent(FriendsListRemodelHandler.this
								.getString(R.string.f_tap_snsfriendsearchcode));
						doSearch();
					}
					// Returns true for each matched key, accepted or not, so the editor takes no
					// further action on it.
					return true;
				}
				return false;
			}
		});
		this.findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);

	}

	/**
	 * Starts a new search from row 0 with loading shown. Before sending, it switches the empty
	 * view to the no-result message, centred and without the icon, so an empty result reads as a
	 * search miss.
	 */
	private void doSearch() {
		if (searchWord.length() > 0) {
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_search_no_result);
			listEmptyViewMessage.setGravity(Gravity.CENTER);

			searchUserList(searchWord, 0, null, true);
		} else {
			Toast.makeText(getBaseContext(), R.string.m_input_name,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests one page of the user's friends from rowno, ordered by the ORDER_CRITERIA entry at
	 * orderCriteriaIndex. A listener passed by the caller replaces the default handling
	 * completely; with null, the default listener rebuilds the whole sectioned list. With bLoading
	 * true the loading state is shown and failures open a dialog; with bLoading false a failure
	 * shows nothing.
	 */
	public void fetchFriendList(long rowno,
			PocketColonyCompleteListener pocketColonyListener, final boolean bLoading) {
		FriendThread friendThread = new FriendThread("/rpc/friend/friendlist");
		// orderby and order both come from the same ORDER_CRITERIA entry, so orderCriteriaIndex
		// must be a valid index into that array.
		friendThread.addParam("orderby",
				FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
		friendThread.addParam("rowcnt", ROWCNT);
		friendThread.addParam("rowno", rowno);
		friendThread
				.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);

		if (pocketColonyListener != null) {
			friendThread.setCompleteListener(pocketColonyListener);
		} else {
			friendThread
					.setCompleteListener(new PocketColonyCompleteListener() {
						@Override
						public void onCompleteAction(
								final JsonResultModel result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On success friendList is replaced by the response, and the
									// sections below are built from it.
									if (result.success) {
										// 検索でない場合はBADGEを０にする。
										friendList = (FriendM) result
												.getResultData();

										// Showing the friend list clears the stored friend-request
										// badge count; it is saved only when it was above zero.
										BadgeM mbadge = BadgeUtil.getInstance()
												.getBadgeInfo();
										if (mbadge.frReqCnt > 0) {
											mbadge.frReqCnt = 0;
											BadgeUtil.getInstance()
													.saveBadgeInfo(mbadge);
										}

										// Adds the loader row to friendList.friendList before the
										// sections are built, so only the main friends section can
										// contain it.
										compileFriendList();

										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												listEmptyViewIcon
														.setVisibility(View.VISIBLE);
												listEmptyViewMessage
														.setVisibility(View.VISIBLE);

												// Up to three sections, each added only when it has
												// rows: requests, new friends, then all friends.
												// With 2 requests, 0 new friends and 15 friends in
												// all, the adapter gets a request section titled
												// with 2 and a friends section titled with totalcnt
												// 15.
												separatedListAdapter = new SeparatedListAdapter(
														getActivity());

												String titleSection = "";

												// Each extra section gets a copy of friendList whose
												// friendList field is swapped for a fresh list
												// filled from requestList or newFriendList, so that
												// adapter sees only its own rows.
												FriendM requestList = FriendM
														.copy(friendList);
												requestList.friendList = new ArrayList<FriendM.FriendItem>();
												if (friendList.requestList != null) {
													requestList.friendList
															.addAll(friendList.requestList);
												}

												if (requestList.friendList != null
														&& requestList.friendList
																.size() > 0) {
													// Request list and New
													// Friend list show all
													// item, don't need load
													// more
													titleSection = getString(
															R.string.friend_list_title_friend_request,
															friendList.requestList.size());
													// Request rows go to FriendsRequestAdapter with this
													// handler, through which row actions can reach
													// reqAcceptRequest and the popup codes.
													separatedListAdapter
															.addSection(
																	titleSection,
																	new FriendsRequestAdapter(
																			getActivity(),
																			requestList,
																			cacheManager,
																			"follower",
																			FriendsListRemodelHandler.this));
												}

												// New friends are built the same way from
												// newFriendList and shown by FriendsListAdapter with
												// the true flag and no section adapter.
												FriendM newFriendList = FriendM
														.copy(friendList);
												newFriendList.friendList = new ArrayList<FriendM.FriendItem>();
												if (friendList.newFriendList != null) {
													newFriendList.friendList
															.addAll(friendList.newFriendList);
												}

												if (newFriendList.friendList != null
														&& newFriendList.friendList
																.size() > 0) {
													titleSection = getString(
															R.string.friend_list_title_new_friends,
															friendList.newFriendList.size());
													separatedListAdapter.addSection(
															titleSection,
															new FriendsListAdapter(
																	getActivity(),
																	newFriendList,
																	cacheManager,
																	searchWord,
																	FriendsListRemodelHandler.this,
																	true, null));
												}

												// Only the main friends section gets
												// separatedListAdapter; the earlier comment notes
												// that this section can load more.
												if (friendList.friendList != null
														&& friendList.friendList
																.size() > 0) {
													// Friend list can have load
													// more
													titleSection = getString(
															R.string.friend_list_title_friends,
															friendList.totalcnt);
													separatedListAdapter
															.addSection(
																	titleSection,
																	new FriendsListAdapter(
																			getActivity(),
																			friendList,
																			cacheManager,
																			searchWord,
																			FriendsListRemodelHandler.this,
																			false,
																			separatedListAdapter));
												}

												// Runs even when no section was added, which
												// installs an empty adapter so the empty view
												// appears.
												setNewListData(separatedListAdapter);
											}
										});

									} else if (bLoading) {
										// Failure clears the loading state and shows the server
										// error, but only when the call was made with bLoading.
										showLoading(false, "");
										Bundle b = NotificationDialog
												.makeBundle(
														"",
														ErrorMessageUtil
																.makeErrorMessage(result));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
									}
								}
							});

						}
					});
		}
		friendThread.start();
		// Loading is prepared after the thread is started, with a generic loading message.
		if (bLoading)
			prepareToReceiveNewListData(this
					.getString(R.string.m_loading_general_data));
	}

	/**
	 * Searches all users for search_word, one ROWCNT page from rowno, in ascending order.
	 * search_type is nickname when searchTypeIndex is 0 and mycode otherwise, matching the field
	 * that is shown. The default listener shows the results through FriendsSearchAdapter; a caller
	 * listener replaces it, and with bLoading false errors are not shown.
	 */
	public void searchUserList(final String search_word, long rowno,
			PocketColonyCompleteListener pocketColonyListener, final boolean bLoading) {
		FriendThread friendThread = new FriendThread("/rpc/friend/searchuser");

		friendThread.addParam("rowcnt", ROWCNT);
		friendThread.addParam("rowno", rowno);
		friendThread.addParam("order", "asc");
		friendThread.addParam("search_word", search_word);
		if (searchTypeIndex == 0) {
			// nickname
			friendThread.addParam("search_type", "nickname");
		} else {
			// mycode
			friendThread.addParam("search_type", "mycode");
		}

		if (pocketColonyListener != null) {
			friendThread.setCompleteListener(pocketColonyListener);
		} else {
			friendThread
					.setCompleteListener(new PocketColonyCompleteListener() {
						@Override
						public void onCompleteAction(
								final JsonResultModel result) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DebugManager.printLog("result.isSuccess()? "
											+ result.isSuccess());
									// On success the empty-view message is made visible, so an
									// empty result shows the text last set by doSearch or
									// changeTab.
									if (result.success) {
										listEmptyViewMessage
												.setVisibility(View.VISIBLE);
										friendList = (FriendM) result
												.getResultData();

										// Adds the loader row when the response's rowno is
										// positive, the same rule as for the friend list.
										compileFriendList();

										setNewListData(new FriendsSearchAdapter(
												getActivity(), friendList,
												cacheManager, search_word,
												FriendsListRemodelHandler.this));

									} else if (bLoading) {
										showLoading(false, null);
										Bundle b = NotificationDialog
												.makeBundle(
														"",
														ErrorMessageUtil
																.makeErrorMessage(result));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
									}
								}
							});

						}
					});

		}
		friendThread.start();
		if (bLoading)
			prepareToReceiveNewListData(this
					.getString(R.string.m_loading_general_data));

	}

	/**
	 * Prepares friendList after a response: null becomes an empty FriendM with an empty list, and
	 * when rowno is above zero a FriendItem flagged ui_loader is appended. For example, a page of
	 * 10 friends with rowno 10 gives 11 rows, the last a loader; with rowno 0 it stays at 10. Each
	 * call on the same object would add another loader, so it runs once per response.
	 */
	private void compileFriendList() {
		if (friendList == null) {
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}

		// append a loader row when more items remain
		if (friendList.friendList != null && friendList.rowno > 0) {
			FriendM.FriendItem loader = new FriendM.FriendItem();
			loader.ui_loader = true;
			friendList.friendList.add(loader);
		}

	}

	/**
	 * Tab buttons are passed to changeTab but then reach the final else. The method returns true
	 * only for the two option buttons and the FB button, and false for everything else, the tabs
	 * included.
	 */
	@Override
	public boolean handleButtons(View button) {
		if (button.getId() == R.id.i_btn_friends_list
				|| button.getId() == R.id.i_btn_search_list) {
			changeTab(button);
		}
		if (button.getId() == R.id.i_btn_option || button.getId() == R.id.i_btn_option_r) {
			toggleOrderOption();
		} else if (button.getId() == R.id.i_btn_via_fb) {
			this.moveToRequestFriend();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * When checkLoginFB is true, opens one of two request activities, chosen by whether the APPID
	 * string resource equals one set value. Otherwise it opens CommonListActivity on the FB
	 * account settings list with no list type.
	 */
	public void moveToRequestFriend() {
		if (PlanetUIHandler.checkLoginFB()) {

			if (this.getString(R.string.APPID).equals("21005")) {
				Intent intent = new Intent(getActivity(),
						FBFriendsRequestActivityWithPaging.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(getActivity(),
						FBFriendsRequestInvitableActivity.class);

				startActivity(intent);
			}

		} else {
			Intent intent = new Intent(getActivity(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
			intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
			startActivity(intent);
		}
	}

	/**
	 * A background child count above one is taken to mean orderOptionLayer is showing, so the tap
	 * removes it and re-enables close; otherwise the popup opens.
	 */
	private void toggleOrderOption() {
		FrameLayout background = getBackground();
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close).setEnabled(true);
		} else {
			showOrderOption();
		}
	}

	/**
	 * Removes the layer the same way, but re-enables the close button even when no popup was open.
	 */
	private void hideOrderOption() {
		FrameLayout background = getBackground();
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close).setEnabled(true);
	}

	/**
	 * Creates the popup layer once, then fills it for the current tab: friend order on the friends
	 * tab, search type on the search tab. Content is rebuilt only when friendOption shows that the
	 * other kind is built, so reopening on the same tab reuses the views and their checked state.
	 * The layer is then added over the background, and the close button stays disabled until the
	 * popup is hidden.
	 */
	private void showOrderOption() {
		if (orderOptionLayer == null) {
			orderOptionLayer = new FrameLayout(this.getBaseContext());
			// Half-transparent black veil over the screen; a tap anywhere on it closes the popup.
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		if (curTabButton.getId() == R.id.i_btn_friends_list
				&& friendOption != FRIENDLIST_OPTION) {
			orderOptionLayer.removeAllViews();
			friendOption = FRIENDLIST_OPTION;

			FrameLayout cmp_order_option = (FrameLayout) LayoutInflater.from(
					getBaseContext()).inflate(
					R.layout.cmp_friend_order_option_bg, null);

			fitLayoutOptionList(cmp_order_option);
			orderOptionList = (RadioGroup) cmp_order_option
					.findViewById(R.id.rdo_group);
			// radio button ids are consecutive starting at R.id.i_rdo_1
			orderOptionList.check(R.id.i_rdo_1 + orderCriteriaIndex);
			// Picking an order closes the popup, relabels btnOptionR, saves the index through
			// CommonServiceLocator and reloads the friend list from row 0 with loading. For
			// example, checking i_rdo_3 gives index 2 and the label shortConditionNames[2].
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							hideOrderOption();
							orderCriteriaIndex = checkedId - R.id.i_rdo_1;
							((Button) findViewById(R.id.i_btn_option_r))
									.setText(shortConditionNames[orderCriteriaIndex]);
							// store order
							CommonServiceLocator.getInstance()
									.setOrderCriteriaIndex(orderCriteriaIndex);
							DebugManager.printLog("debug03",
									"orderCriteriaIndex: " + orderCriteriaIndex);
							fetchFriendList(0, null, true);
						}
					});

			orderOptionLayer.addView(cmp_order_option, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// The padding places the popup content 328 across and 238 down in design pixels; the
			// search popup uses 41 across with the same 238.
			orderOptionLayer.setPadding((int) (328 * mFactorSW),
					(int) (238 * mFactorSW), 0, 0);

		} else if (curTabButton.getId() == R.id.i_btn_search_list
				&& friendOption != SEARCHLIST_OPTION) {

			friendOption = SEARCHLIST_OPTION;

			orderOptionLayer.removeAllViews();
			FrameLayout cmp_order_option = (FrameLayout) LayoutInflater.from(
					this.getBaseContext()).inflate(
					R.layout.cmp_friend_search_option_bg, null);
			fitLayoutSearchOptionList(cmp_order_option);
			orderOptionList = (RadioGroup) cmp_order_option
					.findViewById(R.id.rdo_group);
			orderOptionList.check(R.id.i_rdo_1 + searchTypeIndex);

			// Changing the search type clears both fields and searchWord, relabels btnOption and
			// shows the matching field, but starts no search; the user has to submit again.
			orderOptionList
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							etsearch.setText("");
							mycodesearch.setText("");
							searchWord = "";
							hideOrderOption();
							searchTypeIndex = checkedId - R.id.i_rdo_1;
							((Button) findViewById(R.id.i_btn_option))
									.setText(searchTypeNames[searchTypeIndex]);
							if(searchTypeIndex==0){
								etsearch.setVisibility(View.VISIBLE);
								mycodesearch.setVisibility(View.GONE);
							}else{
								etsearch.setVisibility(View.GONE);
								mycodesearch.setVisibility(View.VISIBLE);
							}
							
						}
					});

			orderOptionLayer.addView(cmp_order_option, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			orderOptionLayer.setPadding((int) (41 * mFactorSW),
					(int) (238 * mFactorSW), 0, 0);

		}

		// MATCH_PARENT on both axes lets the veil cover the whole background and catch taps
		// outside the popup.
		FrameLayout background = getBackground();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		background.addView(orderOptionLayer, params);
		// Disabled while the popup is up; hideOrderOption and toggleOrderOption turn it back on.
		findViewById(R.id.i_btn_close).setEnabled(false);
	}

	/**
	 * Sizes the friend-order popup. The panel is 272 by 537, framed by 34-pixel corner and edge
	 * pieces with a pointer piece. It holds seven radio buttons, i_rdo_1 to i_rdo_7, each 230 by
	 * 64 with 26-pixel text and a 12-pixel left padding. Through the listener's subtraction, these
	 * seven buttons give orderCriteriaIndex values 0 to 6.
	 */
	void fitLayoutOptionList(View layout) {
		ll = (LinearLayout) layout.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width = (int) (272 * mFactorSW);
		fllp.height = (int) (537 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0,
				(int) (25 * mFactorSW), (int) (34 * mFactorSW),
				(int) (34 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (46 * mFactorSW);
		lllp.height = (int) (59 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0,
				(int) (25 * mFactorSW), (int) (34 * mFactorSW),
				(int) (34 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);

		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		// ラジオボタンの追加
		rg = (RadioGroup) layout.findViewById(R.id.rdo_group);
		// The group sits 19 pixels in and 48 down inside the frame, clear of the top edge pieces.
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int) (19 * mFactorSW);
		fllp.topMargin = (int) (48 * mFactorSW);
		rg.setLayoutParams(fllp);

		int radioBtnFontSize = 26;
		int radioBtnFontPandingLeft = 12;
		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_1);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_2);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_3);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_4);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_5);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_6);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_7);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));
	}

	/**
	 * Uses the same frame and radio styling as fitLayoutOptionList, but the panel is 200 pixels
	 * tall and only i_rdo_1 and i_rdo_2 are sized. These two buttons correspond to searchTypeIndex
	 * 0 and 1.
	 */
	void fitLayoutSearchOptionList(View layout) {
		ll = (LinearLayout) layout.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width = (int) (272 * mFactorSW);
		fllp.height = (int) (200 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0,
				(int) (25 * mFactorSW), (int) (34 * mFactorSW),
				(int) (34 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (46 * mFactorSW);
		lllp.height = (int) (59 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0,
				(int) (25 * mFactorSW), (int) (34 * mFactorSW),
				(int) (34 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);

		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		iv = (ImageView) layout.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		// ラジオボタンの追加
		rg = (RadioGroup) layout.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int) (19 * mFactorSW);
		fllp.topMargin = (int) (48 * mFactorSW);
		rg.setLayoutParams(fllp);

		int radioBtnFontSize = 26;
		int radioBtnFontPandingLeft = 12;

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_1);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

		radioBtn = (RadioButton) layout.findViewById(R.id.i_rdo_2);

		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int) (230 * mFactorSW);
		rglp.height = (int) (64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (radioBtnFontSize * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (radioBtnFontPandingLeft * mFactorSW));

	}

	/**
	 * Replaces only the left padding with des and keeps the current top, right and bottom padding.
	 */
	void setRadioBtnPanding(View v, int des) {
		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();

		v.setPadding(des, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Switches to the given tab unless it is already current. For any new button it first resets
	 * search state: both fields are cleared and hidden, searchWord is emptied, the count text is
	 * hidden and the tab is recorded in PocketColonyDirector. The friends tab then shows the FB
	 * and order buttons and reloads the friend list. The search tab shows the type button and its
	 * matching field, and empties the list until a search runs.
	 */
	private void changeTab(View button) {
		if (curTabButton != button) {
			((EditText) findViewById(R.id.i_edt_search)).setText("");
			searchWord = "";
			etsearch.setText("");
			mycodesearch.setText("");
			mycodesearch.setVisibility(View.GONE);
			etsearch.setVisibility(View.GONE);
			i_txt_count.setVisibility(View.GONE);
			// Both the tab value and the friend tab id are recorded in PocketColonyDirector;
			// finalizeScreen sets both back to 0.
			PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_FRIEND);
			PocketColonyDirector.getInstance().setCurrentFriendTab(
					button.getId());

			if (button.getId() == R.id.i_btn_friends_list) {
				btnViaFB.setVisibility(View.VISIBLE);
				btnOptionR.setVisibility(View.VISIBLE);

				// Loaded on first use; orderCriteriaIndex must lie within the a_friend_order array
				// for the label lookup.
				if (shortConditionNames == null) {
					shortConditionNames = getResources().getStringArray(
							R.array.a_friend_order);
				}
				btnOptionR.setText(shortConditionNames[orderCriteriaIndex]);

				btnOption.setVisibility(View.GONE);

				if (shortConditionNames == null) {
					shortConditionNames = getResources().getStringArray(
							R.array.a_friend_order);
				}

				// Change list to friend when click event of button "共通友達リスト"
				// or "検索結果user"
				listEmptyViewIcon.setVisibility(View.GONE);
				// The empty view reads as no friends, left-aligned, and stays hidden until
				// fetchFriendList's success handler shows it.
				listEmptyViewMessage.setText(R.string.i_list_emp_no_friend);
				listEmptyViewMessage.setGravity(Gravity.LEFT);
				listEmptyViewMessage.setVisibility(View.GONE);
				fetchFriendList(0, null, true);
			} else if (button.getId() == R.id.i_btn_search_list) {

				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setVisibility(View.GONE);

				btnViaFB.setVisibility(View.GONE);
				btnOptionR.setVisibility(View.GONE);

				etsearch.setVisibility(View.GONE);
				((EditText) findViewById(R.id.i_edt_search))
						.setHint(R.string.m_search_friend_in_users);

				btnOption.setVisibility(View.VISIBLE);

				// Loaded on first use; searchTypeIndex picks the label, so it must lie within
				// a_search_type.
				if (searchTypeNames == null) {
					searchTypeNames = getResources().getStringArray(
							R.array.a_search_type);
				}
				btnOption.setText(searchTypeNames[searchTypeIndex]);
				// Passing null drops the previous tab's rows; results appear only after a search.
				setNewListData(null);
				
				if(searchTypeIndex==0){
					etsearch.setVisibility(View.VISIBLE);
					mycodesearch.setVisibility(View.GONE); 
				}else{
					etsearch.setVisibility(View.GONE);   
					mycodesearch.setVisibility(View.VISIBLE);
					
				}
				
			} else {
				// Any other view returns here after the reset above, leaving curTabButton and the
				// highlight as they were.
				return;
			}

			// Deselects and recolours the old tab, then selects and highlights the new one; both
			// casts require the tab views to be Buttons.
			if (curTabButton != null) {
				curTabButton.setSelected(false);
				((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
			}
			curTabButton = button;
			((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
			curTabButton.setSelected(true);

		}
	}

	private TextView titleText;

	/**
	 * Finds the empty view's icon and message, keeps them in fields and scales them: icon 215 by
	 * 216, message with 40-pixel margins and 23-pixel text.
	 */
	void fitLayoutEmptyView(View layout) {
		listEmptyViewIcon = (ImageView) layout
				.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		lllp.width = ((int) (215 * mFactorSW));
		lllp.height = ((int) (216 * mFactorSW));
		listEmptyViewIcon.setLayoutParams(lllp);

		listEmptyViewMessage = (TextView) layout
				.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage
				.getLayoutParams();
		lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW),
				(int) (40 * mFactorSW), 0);

		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (23 * mFactorSW));

	}

	/**
	 * Repeats the request for the current tab from row 0 with loading. On the search tab it does
	 * nothing while searchWord is empty, so the emptied list stays as it is.
	 */
	private void refreshList() {
		if (curTabButton.getId() == R.id.i_btn_friends_list) {
			fetchFriendList(0, null, true);

		} else if (curTabButton.getId() == R.id.i_btn_search_list) {
			if (searchWord != null && searchWord.length() > 0) {
				searchUserList(searchWord, 0, null, true);
			}
		}

	}

	/**
	 * Results with request code 5 or 12 and RESULT_OK reload the current tab; every result is then
	 * passed to the base class, whose answer is returned.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			refreshList();
		}
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userdata,
			Object userData2) {
		// An event with userdata DID_PROFILE reloads the current tab; every event is reported as
		// handled by returning true.
		if (userdata == AbstractCommonDialog.DID_PROFILE) {
			ProfileDialog.UserColonianIdSet setId = (ProfileDialog.UserColonianIdSet) userData2;
			refreshList();

		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Hides the soft keyboard for both search fields if the input method is taking text; calling
	 * it for each field covers whichever field has focus.
	 */
	public void onClose() {
		DebugManager.printLog("debug02",
				"FriendList Remote : public void onClose()  ");
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etsearch.getWindowToken(),
					0);
			imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(),
					0);
		}
	}

	/**
	 * Confirmation handler for row actions. For reject, cancel and remove, only the positive
	 * button sends a request, using the friend id taken from data as an Integer, and shows a
	 * loading message. The result opens a notification dialog whose bundle carries REQ_CONFIRMED,
	 * and that code's case here reloads the list. Unknown codes return false; known codes return
	 * true whichever button was pressed.
	 */
	@Override
	public boolean handlePopupButtons(View view, int userdata, Object data) {
		switch (userdata) {
		case REQ_RECEIVE_REJECT:
		{
			if (view.getId() == R.id.i_btn_positive) {
				// Reject calls the suspend endpoint; this listener overrides onComplete, while the
				// cancel and remove listeners override onCompleteAction.
				FriendThread t = new FriendThread("/rpc/friend/suspend");
				t.addParam("frienduserid", (Integer) data);
				t.setCompleteListener(new PocketColonyListener(
						(AbsoluteActivity) this.getActivity(), false) {
					@Override
					protected void onComplete(final JsonResultModel result, Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								Bundle b = null;
								// Success builds a titled dialog tagged REQ_CONFIRMED; failure
								// builds an untitled one with the server error and no follow-up
								// code.
								if (result.isSuccess()) {
									b = NotificationDialog
											.makeBundle(
													getString(R.string.l_reject_received_request),
													getString(R.string.m_friend_request_rejected),
													1,
													REQ_CONFIRMED);
								} else {
									b = NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil
															.makeErrorMessage(result));
								}
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
							}
						});
					}
				});
				t.start();
				showLoading(true,
						getString(R.string.m_friend_rejecting_request));
			}
		}
			break;
		case REQ_SENT_CANCEL:
		{
			if (view.getId() == R.id.i_btn_positive) {
				// Cancel and remove both call unfollow with the same parameter, and only their
				// dialog texts differ. Cancel also hands the result to processCommonData before
				// updating the UI.
				FriendThread t = new FriendThread("/rpc/friend/unfollow");
				t.addParam("frienduserid", (Integer) data);
				t.setCompleteListener(new PocketColonyListener(
						(AbsoluteActivity) this.getActivity(), false) {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						PocketColonyDirector.getInstance().processCommonData(
								result);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, null);
								Bundle b = null;

								if (result.isSuccess()) {
									b = NotificationDialog
											.makeBundle(
													getString(R.string.l_cancel_sent_request),
													getString(R.string.m_friend_request_canceled),
													1,
													REQ_CONFIRMED);
								} else {
									b = NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil
															.makeErrorMessage(result));
								}
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
							}
						});

					}

					@Override
					@Deprecated
					public void onComplete(JsonResultModel rt, Object obj) {
					}
				});
				t.start();
				showLoading(true, getString(R.string.m_friend_canceling_request));
			}
		}
			break;
		case REQ_ACCEPT_REQUEST:
		{
			if (view.getId() == R.id.i_btn_positive) {
			}

		}
			break;
		case REQ_FRIEND_REMOVE:
		{
			if (view.getId() == R.id.i_btn_positive) {
				FriendThread t = new FriendThread("/rpc/friend/unfollow");
				t.addParam("frienduserid", (Integer) data);
				t.setCompleteListener(new PocketColonyListener(
						(AbsoluteActivity) this.getActivity(), false) {
					@Override
					public void onCompleteAction(final JsonResultModel result) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, null);

								Bundle b = null;
								if (result.isSuccess()) {
									b = NotificationDialog
											.makeBundle(
													getString(R.string.l_remove_friend),
													getString(R.string.m_friend_removed),
													1,
													REQ_CONFIRMED);
								} else {
									b = NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil
															.makeErrorMessage(result));
								}
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
							}
						});

					}

					@Override
					@Deprecated
					public void onComplete(JsonResultModel rt, Object obj) {
					}
				});
				t.start();
				showLoading(true, getString(R.string.m_friend_removing));
			}
		}
			break;
		// Reached from the success dialogs above; reloads whichever tab is current.
		case REQ_CONFIRMED: {
			// Refresh list
			refreshList();
		}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... data) {
	}

	/**
	 * Accepts a request by following friendMid. On success, if the room being viewed belongs to
	 * that friend, harvesting is not yet allowed and the tree still has food, it allows
	 * harvesting, marks the planet's friendyn as "Y" and tells the native layer that the
	 * relationship changed. Every success then reloads the list; a failure shows an error dialog.
	 */
	public void reqAcceptRequest(final Integer friendMid) {
		FriendThread t = new FriendThread("/rpc/friend/follow");
		t.addParam("frienduserid", friendMid);
		t.setCompleteListener(new PocketColonyListener(
				(AbsoluteActivity) this.getActivity(), false) {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						if (result.isSuccess()) {
							if (PocketColonyDirector.getInstance().getRoomMid() == friendMid.intValue()
									&& PocketColonyDirector.getInstance()
											.getCanHarvest() == false
									&& PocketColonyDirector
											.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {

								PocketColonyDirector.getInstance()
										.setCanHarvest(true);
								PocketColonyDirector
										.getInstance()
										.getPlanetInfo().targetPlanetInfo.friendyn = "Y";

								// JSON payload passed to the native layer under the
								// SET_RELATIONSHIP_CHANGED id.
								String str = "{\"data\":{\"isFriend\":true}}";

								JNIInterface
										.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(),
												str);
							}

							refreshList();
						} else {
							Bundle b = NotificationDialog
									.makeBundle(
											"",
											ErrorMessageUtil
													.makeErrorMessage(result));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
						}
					}
				});

			}

			@Override
			@Deprecated
			public void onComplete(JsonResultModel rt, Object data) {
			}
		});
		// The loading message is shown right after the request starts and cleared in the listener
		// on both outcomes.
		t.start();
		showLoading(true, getString(R.string.m_friend_sending_friend));
	}

	@Override
	public void finalizeScreen() {
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
}
