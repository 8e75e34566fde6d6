/*
 * Drives a four-tab friends screen: the friend list, user search with recommendations, sent
 * requests and received requests, plus a panel for linking a Facebook account. getHeader and
 * getBody must run before initList, because they create the search inputs, count label and body
 * layout that initList and changeTab use. changeTab resets the shared search state and starts a
 * FriendThread request; its completion listener installs a new adapter on the UI thread through
 * setNewListData. Friend actions go through handlePopupButtons, and the success dialog routes back
 * there to call refreshList. Linking runs ensureOpenSession, startFbSession, checkIDExist,
 * sendRequestForDonut, then retrieveFBFriendsList and updateFriendsList, and ends in moveNext.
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

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import jp.elbeza.minime.activity.SelectStarsignActivity;
import jp.elbeza.minime.activity.adapter.FBFriendInviteAdapter;
import jp.elbeza.minime.activity.adapter.FBFriendsAdapter;
import jp.elbeza.minime.activity.adapter.FriendsListAdapter;
import jp.elbeza.minime.activity.adapter.FriendsRecommendAdapter;
import jp.elbeza.minime.activity.adapter.FriendsRequestAdapter;
import jp.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import jp.elbeza.minime.activity.adapter.SeparatedListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.ProfileDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FBInvitableFriendM;
import jp.elbeza.minime.service.facebook.FacebookM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.facebook.InviteFriendListM;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsListHandler extends AbstractBaseListUIHandler
{
	/**
	 * Records which popup content is inflated into orderOptionLayer. showOrderOption rebuilds the
	 * popup only when this value differs from the kind the current tab needs, so reopening it on
	 * the same tab reuses the existing radio group.
	 */
	public static final int NONE_OPTION = 0;
	public static final int FRIENDLIST_OPTION = 1;
	public static final int SEARCHLIST_OPTION = 2;
	
	/**
	 * Request codes passed as userdata with the confirmation popups and switched on in
	 * handlePopupButtons. REQ_CONFIRMED is attached to each success notification, so closing that
	 * dialog comes back through handlePopupButtons and reloads the current tab.
	 */
	public static final int REQ_RECEIVE_REJECT = 2;
	public static final int REQ_SENT_CANCEL = 3;
	public static final int REQ_ACCEPT_REQUEST = 4;
	public static final int REQ_SEND_REQUEST = 5;
	public static final int REQ_FRIEND_REMOVE = 6;
	public static final int REQ_CONFIRMED = 7;
	
	/**
	 * Page sizes sent as rowcnt. The alllists and recommenduser calls ask for 20 rows;
	 * searchfriend, searchuser and the request lists ask for 10.
	 */
	public static final int ROWCNT_20 = 20;
	public static final int ROWCNT = 10;	

	public static final int ROWNO = 10;	
	
	/**
	 * Scratch references reused by the layout methods. Each method reassigns them before reading,
	 * so their values between calls carry no meaning. etsearch and mycodesearch are the exception,
	 * because listeners and changeTab keep using them.
	 */
	private ImageView iv;
	private LinearLayout ll;
	private FrameLayout fl;
	private RadioGroup rg;
	private RadioButton radioBtn;
	private Button btn;
	/**
	 * Nickname input and code input share the search slot. On the search tab only one of them is
	 * visible, chosen by searchTypeIndex; every other tab shows etsearch only.
	 */
	private EditText etsearch;
	private EditText mycodesearch;
	private TextView tv;
	private RelativeLayout rl;

	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams fllp;
	private RadioGroup.LayoutParams rglp;
	private FrameLayout.LayoutParams listFllp;

	/**
	 * Loaded lazily in changeTab from string arrays and indexed by searchTypeIndex and
	 * orderCriteriaIndex to label btnOption.
	 */
	private String[] searchTypeNames;
	private String[] shortConditionNames;
	/**
	 * Null until the first successful changeTab. doSearch, showOrderOption and refreshList
	 * dereference it, so they rely on initList having already selected a tab.
	 */
	private View curTabButton = null;
	private int friendOption = NONE_OPTION;
	
	/**
	 * Index into FriendThread.ORDER_CRITERIA and shortConditionNames, restored in initList from
	 * CommonServiceLocator. It is derived as checkedId minus R.id.i_rdo_1, so the seven radio ids
	 * must be consecutive; picking the third button gives 2.
	 */
	private int orderCriteriaIndex = 0;
	/**
	 * 0 selects nickname search and any other value selects code search, both for the visible
	 * input and for the search_type sent by searchUserList.
	 */
	private int searchTypeIndex = 0;
	
	/**
	 * Parts of the list's empty view, captured by fitLayoutEmptyView. changeTab and doSearch
	 * retarget the text, gravity and visibility for each tab.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	
	/**
	 * Id of the user whose request is being accepted. The completion callback reads it to compare
	 * with the current room, so it always holds the id from the most recent accept.
	 */
	private int friendMid = 0;
	/**
	 * Last submitted search text, shared by doSearch, refreshList and the order popup's refetch.
	 * It is reset to "" on every tab change and every search-type change.
	 */
	private String searchWord = "";
	
	/**
	 * Section data kept across alllists fetches. Each fetch replaces their inner lists; an empty
	 * server list becomes one placeholder row.
	 */
	private FriendM miniRecommendationsFriendList  = null;
	private FriendM fbFriendsFriendList = null;
	private AllFriendListsM inviteFBFriendsRecommendationsFriendList = null;
	
	private TextView titleText;
	private TextView i_txt_count;

	/**
	 * Model behind the list currently shown. Every default completion handler replaces it, and
	 * compileFriendList may append a loader row to it.
	 */
	private FriendStatusModel friendStatusList;
	private FriendM friendList;
	
	private ImageCacheManager cacheManager;
	public CommonListBodyView body = null;
	public LinearLayout bodyLL = null;
	
	/**
	 * State carried across the asynchronous Facebook linking steps: registration info from the
	 * director, the existence check result and the session token sent as pw.
	 */
	private PocketColonyDirector.Registration registinfo = null;
	private FacebookM.FacebookAuthModel isIDExist = null;	
	private String FBSvrToken = null;
	
	/**
	 * Built fresh by each successful alllists fetch. MatchInvitedList later appends a section to
	 * this same instance, so it must still be the one from that fetch.
	 */
	private SeparatedListAdapter separatedListAdapter = null;
	
	final private static List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");

	
	@Override
	public Bitmap getTitleBitmap() { return null; }

	@Override
	public View getTop() { return null; }

	@Override
	public View getBottom() { return null; }

	/**
	 * Inflates the header and sizes each child as a design pixel value times mFactorSW; with
	 * mFactorSW 1.5 the 120-high title area becomes 180 px. It also assigns etsearch, mycodesearch
	 * and btnOption, which initList and changeTab need.
	 */
	@Override
	public View getHeader()
	{
		View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list, null);
		fl = (FrameLayout)header.findViewById(R.id.i_lay_title);
		mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(mFactorSW * 120);
		fl.setLayoutParams(lllp);
		
		// The title image is sized from its own bitmap dimensions multiplied by the same factor,
		// so it keeps its aspect ratio at any scale.
		BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_poketomo);
		if (img != null)
		{
			iv = (ImageView)header.findViewById(R.id.title_friends);
			iv.setImageDrawable(img);
			Bitmap bmp = img.getBitmap();
			int height = bmp.getHeight();
			int width = bmp.getWidth();
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int)(mFactorSW * 10), 
					(int)(mFactorSW * width), (int)(mFactorSW * height));
		}
		
		// The back button is sized but hidden. The close button that follows stays enabled, except
		// while the option popup is open.
		btn = (Button)header.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 70);
		fllp.height = (int)(mFactorSW * 74);
		fllp.leftMargin = (int)(mFactorSW * 18);
		fllp.topMargin = (int)(mFactorSW * 10);
		btn.setLayoutParams(fllp);
		btn.setVisibility(View.GONE);

		btn = (Button)header.findViewById(R.id.i_btn_close);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(mFactorSW * 72);
        fllp.height = (int)(mFactorSW * 78);
        fllp.leftMargin = (int)(mFactorSW * 552);
        fllp.topMargin = (int)(mFactorSW * 10);
        btn.setLayoutParams(fllp);

		// The popup frame is built from pieces: the corner images are fixed 22-unit squares, and
		// the top strip and side pieces get only the dimension that does not stretch.
		ll = (LinearLayout)header.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(mFactorSW * 22);
		lllp.setMargins((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), 0);
		ll.setLayoutParams(lllp);						
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);						
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);						
        iv = (ImageView)header.findViewById(R.id.bg_popuplist_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);						
		
        ll = (LinearLayout)header.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), 0);
		ll.setLayoutParams(lllp);						
        iv = (ImageView)header.findViewById(R.id.bg_popuplist_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);						
        iv = (ImageView)header.findViewById(R.id.bg_popuplist_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);		
		
		// This title view is looked up again by id in initList and stored as titleText, which
		// changeTab retitles for each tab.
		tv = (TextView)header.findViewById(R.id.i_txt_title);
		mRmpManager.addBackgroundBitmap(tv, R.drawable.bg_popuplit_category);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 560);
		lllp.height = (int)(mFactorSW * 68);
		lllp.setMargins((int)(mFactorSW * 3), 0, (int)(mFactorSW * 3), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 34));

		fl = (FrameLayout)header.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(mFactorSW * 68);
		lllp.setMargins((int)(mFactorSW * 3), 0, (int)(mFactorSW * 3), 0);
		fl.setLayoutParams(lllp);
		
		etsearch = (EditText)header.findViewById(R.id.i_edt_search);
		fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
		fllp.width = (int)(mFactorSW * 357);
		fllp.height = (int)(mFactorSW * 50);
		etsearch.setLayoutParams(fllp);
		etsearch.setPadding((int)(mFactorSW * 11), 0, (int)(mFactorSW * 10), 0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 24));
		
		mycodesearch = (EditText)header.findViewById(R.id.i_mycode_search);
		fllp = (FrameLayout.LayoutParams)mycodesearch.getLayoutParams();
		fllp.width = (int)(mFactorSW * 357);
		fllp.height = (int)(mFactorSW * 50);
		mycodesearch.setLayoutParams(fllp);
		mycodesearch.setPadding((int)(mFactorSW * 11), 0, (int)(mFactorSW * 10), 0);
		mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 24));		
		
		// Hidden here; changeTab makes it visible only on the friend list and search tabs, which
		// are the only tabs whose popup content showOrderOption builds.
		btnOption = (Button)header.findViewById(R.id.i_btn_option);
		mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
		fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
		fllp.width = (int)(mFactorSW * 188);
		fllp.height = (int)(mFactorSW * 64);
		fllp.leftMargin = (int)(mFactorSW * 15);
		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int)(mFactorSW * 20), (int)(mFactorSW * 10), (int)(mFactorSW * 18), 0);
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 26));
		btnOption.setVisibility(View.GONE);
		
		return header;
	}

	/*===================
	 * Make the updated body
	===================*/		
	@Override
	public View getBody(View list)
	{	
		// Wraps the list in a vertical layout with the count label above it. bodyLL is set only
		// when a list is passed in, and changeTab and fetchAllFriendLists hand bodyLL to the
		// Facebook panel methods.
		body = new CommonListBodyView(this.getActivity(), ListId.FRIENDS_LIST, mRmpManager);
		body.setBgTopVisibility(View.GONE);			
		body.setBgBottomVisibility(View.GONE);
		ll = (LinearLayout)body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.bottomMargin = (int)(mFactorSW * 0);
		ll.setLayoutParams(fllp);
		if (list != null)
		{
			((ListView)list).setSelector(new ColorDrawable(Color.TRANSPARENT));
			((ListView)list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			((ListView)list).setDividerHeight((int)(mFactorSW * 4));
			//用這個tag來找內容
			((ListView)list).setTag("-99");
			
			//新增的LAYOUT		
			ll = new LinearLayout(this.getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv_layout.width = (int)(mFactorSW * 558);
			tv_layout.height = (int)(mFactorSW * 42);
			
			i_txt_count = new TextView(this.getActivity());
			mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
			i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 24));
			i_txt_count.setGravity(Gravity.CENTER);
			ll.addView(i_txt_count, tv_layout);
			
			// Weight 1 lets the list take the height left under the count label, and leaves room
			// for the Facebook panel views added after it.
			LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lv_layout.setMargins((int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2));
			ll.addView(list, lv_layout);
			
			i_txt_count.setVisibility(View.GONE);//預設為不出現

			//新增的LAYOUT
			listFllp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins((int)(mFactorSW * 41), (int)(mFactorSW * 10), (int)(mFactorSW * 41),  (int)(mFactorSW * 4));
			body.addView(ll, listFllp);
			
			// The activity's list header and Facebook panel are appended below the list once, then
			// hidden. Only the search tab shows them again, and only when the account is not
			// linked.
			bodyLL = ll;
			//Fb part
			addFBPart(ll);
			hideFBPart(ll);
		}
		return body;
	}

	@Override
	public View getFooter()
	{
		// Inflates the four tab buttons and their new-item badges, all sized from the same scaled
		// constants. The received-request badge is shown only while the stored badge count is
		// above zero; changeTab clears that count when the received tab opens.
		View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_friends_list, null);
		
		ll = (LinearLayout)footer.findViewById(R.id.bg_footer_friends_list);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), (int)(mFactorSW * 10));
		ll.setLayoutParams(lllp);
		
		btn = (Button)footer.findViewById(R.id.i_btn_friends_list);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 152);
		fllp.height = (int)(mFactorSW * 140);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 18));

		btn = (Button)footer.findViewById(R.id.i_btn_friend_recommend);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 154);
		fllp.height = (int)(mFactorSW * 140);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 18));

		btn = (Button)footer.findViewById(R.id.i_btn_friend_req_sent);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 153);
		fllp.height = (int)(mFactorSW * 140);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 18));

		btn = (Button)footer.findViewById(R.id.i_btn_friend_req_rcvd);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 153);
		fllp.height = (int)(mFactorSW * 140);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 18));

		//new icon
		final int NEW_ICON_SIZE	= 52;
		final int NEW_ICON_MARGIN_TOP = 22;
		final int NEW_ICON_MARGIN_RIGHT = 5;
		iv = (ImageView)footer.findViewById(R.id.i_img_friends_list_new);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.height = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.topMargin = (int)(mFactorSW * NEW_ICON_MARGIN_TOP);
		fllp.rightMargin = (int)(mFactorSW * NEW_ICON_MARGIN_RIGHT);
		iv.setLayoutParams(fllp);

		iv = (ImageView)footer.findViewById(R.id.i_img_friends_recommend_new);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.height = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.topMargin = (int)(mFactorSW * NEW_ICON_MARGIN_TOP);
		fllp.rightMargin = (int)(mFactorSW * NEW_ICON_MARGIN_RIGHT);
		iv.setLayoutParams(fllp);

		iv = (ImageView)footer.findViewById(R.id.i_img_friend_req_sent_new);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.height = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.topMargin = (int)(mFactorSW * NEW_ICON_MARGIN_TOP);
		fllp.rightMargin = (int)(mFactorSW * NEW_ICON_MARGIN_RIGHT);
		iv.setLayoutParams(fllp);

		iv = (ImageView)footer.findViewById(R.id.i_img_friend_req_rcvd_new);		
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.height = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.topMargin = (int)(mFactorSW * NEW_ICON_MARGIN_TOP);
		fllp.rightMargin = (int)(mFactorSW * NEW_ICON_MARGIN_RIGHT);
		iv.setLayoutParams(fllp);

		tv = (TextView)footer.findViewById(R.id.i_img_new_request);		
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.height = (int)(mFactorSW * NEW_ICON_SIZE);
		fllp.topMargin = (int)(mFactorSW * NEW_ICON_MARGIN_TOP);
		fllp.rightMargin = (int)(mFactorSW * NEW_ICON_MARGIN_RIGHT);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 26));

		// The badge info is read once while the footer is built, so a change to the count
		// afterwards shows up only after changeTab updates it or the footer is rebuilt.
		BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		if(badge.frReqCnt > 0) {
			footer.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.VISIBLE);
		}
		else {
			footer.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
		}
		
		return footer;
	}
	
	@Override
	public void initList(ListView list, Bundle args)
	{
		FlurryAgent.logEvent(getString(R.string.f_show_snsfriendtop));
		
		// The order of steps matters. The empty view and its fields are set up, and the saved
		// order index is restored, before changeTab runs the first fetch that uses them.
		cacheManager = ImageCacheManager.getInstance(this.getActivity());
		friendList = new FriendM();
		titleText = (TextView)this.findViewById(R.id.i_txt_title);
		
		setBackgroundColor(0xffa8efff);

		// The empty view is added to the list's parent, so it can take the list's place through
		// setEmptyView when the adapter has no rows.
		RelativeLayout empty = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		empty.setVisibility(View.GONE);
		fitLayoutEmptyView(empty);
		((ViewGroup)list.getParent()).addView(empty);
		list.setEmptyView(empty);
		
		orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();
		DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);

		// A positive ba_current_tab is taken as a view id and must be one of the four tab buttons.
		// ba_search_friend opens the search tab, and anything else opens the friend list.
		if (args != null && args.getInt("ba_current_tab", 0) > 0)
		{
			changeTab(findViewById(args.getInt("ba_current_tab")));
		}
		else if (args != null && args.getBoolean("ba_search_friend", false))
		{
			changeTab(findViewById(R.id.i_btn_friend_recommend));
		}
		else
		{
			changeTab(findViewById(R.id.i_btn_friends_list));
		}

		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// A search runs on an IME search, done or next action with no key event, or on an
				// Enter or soft-left key-down event.
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)) ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{	
					FlurryAgent.logEvent(getString(R.string.f_tap_snsfriendsearchname));
					
					// The text is read when the action fires and stored in the shared searchWord.
					// Empty text reaches doSearch, which only shows a toast.
					searchWord = v.getText().toString();
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)) ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{	
					// Code searches need more than two characters: "ab" shows the error dialog and
					// "abc" searches. Both cases return true, so the editor action is consumed
					// either way.
					searchWord = v.getText().toString();
					if (!searchWord.equals("") && searchWord.length() > 2)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_snsfriendsearchcode));
						doSearch();
					}
					else
					{
						Bundle data = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02),
								getString(R.string.l_friend_search_err));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE); //default is true but this is in order to reset the default setting when revisiting this part so add it here		
	}

	/**
	 * Only the friend list and search tabs fetch; on the request tabs the search bar is hidden and
	 * nothing happens. Before fetching, the empty view switches to the no-result message, and the
	 * friend count reads 0 until the reply arrives.
	 */
	private void doSearch()
	{
		if(searchWord.length() <= 0)
		{
			Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
		}
		else
		{
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_search_no_result);
			listEmptyViewMessage.setGravity(Gravity.CENTER);				
			if(curTabButton.getId() == R.id.i_btn_friends_list)
			{
				i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
				fetchFriendList(searchWord, 0, null, true);
			}
			else if(curTabButton.getId() == R.id.i_btn_friend_recommend)
			{
				searchUserList(searchWord, 0, null, true);
			}
		}
	}
		
	/**
	 * Returns true for the ids it handles so the caller stops dispatching. For the Facebook
	 * connect button, an open session links at once. Otherwise opening the session starts and a
	 * flag is set, so onSessionStateChanged links the account when the session opens.
	 */
	@Override
	public boolean handleButtons(View button)
	{
		if(button.getId() == R.id.i_btn_friends_list ||
				button.getId() == R.id.i_btn_friend_recommend ||
				button.getId() == R.id.i_btn_friend_req_rcvd ||
				button.getId() == R.id.i_btn_friend_req_sent)
		{
			changeTab(button);					
			return true;
		}
		else if (button.getId() == R.id.i_btn_option)
		{			
			toggleOrderOption();
			return true;
		}
		else if (button.getId() == R.id.i_connect_fb)
		{
			if (ensureOpenSession())
			{
				startFbSession();
			}
			else
			{
				registerToFBWhenSessionOpened = true;
			}
			
			return true;
		}   
		
		return false;
	}

	/**
	 * The background has more than one child only while the option layer is attached. In that
	 * state, back closes the popup and re-enables close instead of leaving the screen.
	 */
	@Override
	public boolean onBackPressed()
	{
		boolean ret = true;
		FrameLayout background = getBackground();
		if(background.getChildCount() > 1) //解除search_option別的FRAMELAYOUT沒有被移除
		{
			getBackground().removeView(orderOptionLayer);	
			findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else
		{
			ret = super.onBackPressed();
		}
		return ret;
	}

	private Button btnOption;
	private RadioGroup orderOptionList = null;
	private FrameLayout orderOptionLayer = null;
	
	/**
	 * Uses the same child-count test as onBackPressed to tell whether the popup is showing.
	 */
	private void toggleOrderOption()
	{
		FrameLayout background = getBackground();
		if(background.getChildCount() > 1)
		{
			getBackground().removeView(orderOptionLayer);	
			findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else
		{
			showOrderOption();
		}
	}
	
	/**
	 * The dimmed layer is created once, and a tap on it closes the popup. Its content is inflated
	 * again only when friendOption changes. The request tabs match neither branch, but btnOption
	 * is hidden on those tabs, so this method is not reached from there.
	 */
	private void showOrderOption()
	{
		if (orderOptionLayer == null)
		{
			orderOptionLayer = new FrameLayout(getBaseContext());
			
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideOrderOption();
				}
			});
		}
		
		if (curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION)
		{
			orderOptionLayer.removeAllViews(); //解除search_option所塞入的view
			friendOption = FRIENDLIST_OPTION;
			FrameLayout optionLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, null);
			fitLayoutOptionList(optionLayout);
			orderOptionList = (RadioGroup)optionLayout.findViewById(R.id.rdo_group);
			// Pre-checks the button whose id is i_rdo_1 plus the index; index 2 checks the third
			// button. Because of this the radio ids must stay consecutive.
			orderOptionList.check(R.id.i_rdo_1 + orderCriteriaIndex);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{			
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// A new order closes the popup, relabels the button, saves the choice to
					// CommonServiceLocator and refetches from row 0 with the current searchWord.
					hideOrderOption();
					orderCriteriaIndex = checkedId - R.id.i_rdo_1;
					((Button)findViewById(R.id.i_btn_option)).setText(shortConditionNames[orderCriteriaIndex]);
					CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
					DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);
					fetchFriendList(searchWord, 0, null, true);
				}
			});
			orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			orderOptionLayer.setPadding((int)(mFactorSW * 328), (int)(mFactorSW * 291), 0, 0);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_recommend && friendOption != SEARCHLIST_OPTION){
			friendOption = SEARCHLIST_OPTION;
			orderOptionLayer.removeAllViews(); //解除別的FRAMELAYOUT
			FrameLayout optionLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);
			fitLayoutSearchOptionList(optionLayout);
			
			orderOptionList = (RadioGroup)optionLayout.findViewById(R.id.rdo_group);
			orderOptionList.check(R.id.i_rdo_1 + searchTypeIndex);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{			
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{	
					// Changing the search type clears both inputs and searchWord, so a nickname is
					// never sent as a code. It only swaps the visible input, and nothing is
					// fetched until the user submits.
					etsearch.setText("");
					mycodesearch.setText("");
					searchWord = "";
					hideOrderOption();
					searchTypeIndex = checkedId - R.id.i_rdo_1;
					((Button)findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
					if(searchTypeIndex == 0)
					{
						etsearch.setVisibility(View.VISIBLE);	
						mycodesearch.setVisibility(View.GONE);	
					}
					else
					{
						etsearch.setVisibility(View.GONE);	
						mycodesearch.setVisibility(View.VISIBLE);						
					}					
				}
			});
			orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			orderOptionLayer.setPadding((int)(mFactorSW * 41), (int)(mFactorSW * 291), 0, 0);
		}
		
		FrameLayout background = getBackground();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Attaching the layer makes the background child count greater than one, which is the test
		// used by toggleOrderOption, onBackPressed and hideOrderOption. Close stays disabled until
		// the layer is removed.
		background.addView(orderOptionLayer, params);
		findViewById(R.id.i_btn_close).setEnabled(false);
	}
	
	/**
	 * Builds the popup frame from corner, edge and pointer images around a seven-button radio
	 * group. Every button is 230 by 64 scaled units with a scaled 26-unit font, so the layout must
	 * contain i_rdo_1 to i_rdo_7.
	 */
	void fitLayoutOptionList(View body)
	{
		ll = (LinearLayout)body.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.width = (int)(mFactorSW * 272);
		fllp.height = (int)(mFactorSW * 537);
		ll.setLayoutParams(fllp);
		iv = (ImageView)body.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(mFactorSW * 25), (int)(mFactorSW * 34), (int)(mFactorSW * 34));
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 34);
		lllp.topMargin = (int)(mFactorSW * 25);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 46);
		lllp.height = (int)(mFactorSW * 59);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 34);
		lllp.topMargin = (int)(mFactorSW * 25);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(mFactorSW * 25), (int)(mFactorSW * 34), (int)(mFactorSW * 34));
		
		iv = (ImageView)body.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0 , (int)(mFactorSW * 34), (int)(mFactorSW * 46));

		iv = (ImageView)body.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 46);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0 , (int)(mFactorSW * 34), (int)(mFactorSW * 46));
		
		rg = (RadioGroup)body.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams)rg.getLayoutParams();
		fllp.leftMargin = (int)(mFactorSW * 19);
		fllp.topMargin =(int)( mFactorSW * 48);
		rg.setLayoutParams(fllp);		

		int radioBtnFontSize = 26;
		int radioBtnFontPandingLeft = 12;
		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_3);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_4);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_5);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));
		
		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_6);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_7);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));
	}
	
	/**
	 * The same frame as the order popup but 200 units high, holding the two radio buttons that
	 * correspond to searchTypeIndex 0 and 1.
	 */
	void fitLayoutSearchOptionList(View body)
	{
		ll = (LinearLayout)body.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();	

		fllp.width = (int)(mFactorSW * 272);
		fllp.height = (int)(mFactorSW * 200);
		ll.setLayoutParams(fllp);
		

		iv = (ImageView)body.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(mFactorSW * 25), (int)(mFactorSW * 34), (int)(mFactorSW * 34));
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 34);
		lllp.topMargin = (int)(mFactorSW * 25);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 46);
		lllp.height = (int)(mFactorSW * 59);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 34);
		lllp.topMargin = (int)(mFactorSW * 25);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(mFactorSW * 25), (int)(mFactorSW * 34), (int)(mFactorSW * 34));
		
		iv = (ImageView)body.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0 , (int)(mFactorSW * 34), (int)(mFactorSW * 46));

		iv = (ImageView)body.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 46);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0 , (int)(mFactorSW * 34), (int)(mFactorSW * 46));
		
		rg = (RadioGroup)body.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams)rg.getLayoutParams();
		fllp.leftMargin = (int)(mFactorSW * 19);
		fllp.topMargin =(int)( mFactorSW * 48);
		rg.setLayoutParams(fllp);		

		int radioBtnFontSize = 26;
		int radioBtnFontPandingLeft = 12;
		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));

		radioBtn = (RadioButton)body.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * radioBtnFontSize));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * radioBtnFontPandingLeft));
	}
	
	/**
	 * Replaces only the left padding and keeps the top, right and bottom padding the button
	 * already has.
	 */
	void setRadioBtnPanding(View btn, int des)
	{
		btn.getPaddingLeft();
		int top = btn.getPaddingTop();
		int right = btn.getPaddingRight();
		int bottom = btn.getPaddingBottom();
		
		btn.setPadding(des, top, right, bottom);		
	}
	
	/**
	 * Removes the layer only if it is attached, but re-enables close in both cases, so calling
	 * this twice is harmless.
	 */
	private void hideOrderOption()
	{
		FrameLayout background = getBackground();
		if(background.getChildCount() > 1) //解除search_option別的FRAMELAYOUT沒有被移除
			getBackground().removeView(orderOptionLayer);			

		findViewById(R.id.i_btn_close).setEnabled(true);
	}
	
	/**
	 * Each friend action runs only for the positive button. It starts a FriendThread with
	 * frienduserid and shows a loading message; the reply hides loading on the UI thread and shows
	 * a notification. Returns false only for userdata outside the known codes.
	 */
	@Override
	public boolean handlePopupButtons(View button, int userdata, Object userData2)
	{
		// userdata is the request type, userData2 the target user id
		switch (userdata)
		{
			case REQ_RECEIVE_REJECT:
			{
				if (button.getId() == R.id.i_btn_positive)
				{
					FriendThread t = new FriendThread("/rpc/friend/suspend");
					t.addParam("frienduserid", (Integer)userData2);
					
					// This action overrides onComplete with its extra argument. The other actions
					// override onCompleteAction and leave onComplete empty, so only one path
					// handles the reply.
					t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
						@Override
						protected void onComplete(final JsonResultModel result, Object obj) {
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, "");
									Bundle data;
									if (result.isSuccess())
									{
										data = NotificationDialog.makeBundle(getString(R.string.l_reject_received_request), getString(R.string.m_friend_request_rejected), 1, REQ_CONFIRMED);
									}
									else
									{
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
					});
					t.start();
					showLoading(true, getString(R.string.m_friend_rejecting_request));
				}
				break;
			}
			case REQ_SENT_CANCEL:
			{
				if (button.getId() == R.id.i_btn_positive)
				{
					FriendThread t = new FriendThread("/rpc/friend/unfollow");
					t.addParam("frienduserid", (Integer)userData2);
					
					t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							// Cancelling a sent request also passes the reply to the director's
							// common data processing before the UI is updated.
							PocketColonyDirector.getInstance().processCommonData(result);
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);
									Bundle data;
									if (result.isSuccess())
									{
										data = NotificationDialog.makeBundle(getString(R.string.l_cancel_sent_request), getString(R.string.m_friend_request_canceled), 1, REQ_CONFIRMED);
									}
									else
									{
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
						
						@Override
						@Deprecated
						public void onComplete(JsonResultModel rt, Object obj) {} //prevent from being called
					});
					t.start();
					showLoading(true, getString(R.string.m_friend_canceling_request));
				}
				break;
			}
			case REQ_ACCEPT_REQUEST:
			{	
				if (button.getId() == R.id.i_btn_positive)
				{
					friendMid = (Integer)userData2;
					FriendThread t = new FriendThread("/rpc/friend/follow");
					t.addParam("frienduserid", friendMid);
					DebugManager.printLog("debug03", "friendInfo mid before send: " + friendMid);
					t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);
									Bundle data;
									if (result.isSuccess())
									{
										data = NotificationDialog.makeBundle(getString(R.string.l_accept_received_request), getString(R.string.m_became_friend), 1, REQ_CONFIRMED);
										// When the accepted user's room is the one currently
										// loaded, harvesting is still off and the tree has food
										// left, harvesting is enabled, the planet is marked as a
										// friend and the native side is told with isFriend true.
										if(PocketColonyDirector.getInstance().getRoomMid() == friendMid) {
											if(!PocketColonyDirector.getInstance().getCanHarvest() && PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {
												PocketColonyDirector.getInstance().setCanHarvest(true);
												PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
												String str = "{" +
														"\"data\":{" +
														"\"isFriend\":true" +
														"}}";
												JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), str);
											}
										}
									}
									else
									{
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
						
						@Override
						@Deprecated
						public void onComplete(JsonResultModel rt, Object obj) {}
					});
					t.start();
					showLoading(true, getString(R.string.m_friend_sending_friend));
				}
				break;
			}
			case REQ_FRIEND_REMOVE:
			{
				if (button.getId() == R.id.i_btn_positive)
				{
					// Removing a friend calls the same unfollow endpoint as cancelling a sent
					// request; only the loading and result messages differ.
					FriendThread t = new FriendThread("/rpc/friend/unfollow");
					t.addParam("frienduserid", (Integer)userData2);
					
					t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);
									Bundle data;
									if (result.isSuccess())
									{
										data = NotificationDialog.makeBundle(getString(R.string.l_remove_friend), getString(R.string.m_friend_removed), 1, REQ_CONFIRMED);
									}
									else
									{
										data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							});
						}
						
						@Override
						@Deprecated
						public void onComplete(JsonResultModel rt, Object obj) {} //prevent from being called
					});
					t.start();
					showLoading(true, getString(R.string.m_friend_removing));
				}
				break;
			}
			case REQ_CONFIRMED:
			{
				// Closing a success notification reloads the current tab from row 0.
				refreshList();
				break;
			}
			default:
			{
				return false;
			}
		}
		
		return true;		
	}	

	/**
	 * Reloads whichever tab is current. The search tab repeats the last search if a word is set
	 * and otherwise reloads the alllists sections. Received requests use status follower and sent
	 * requests use follow.
	 */
	private void refreshList()
	{
		if(curTabButton.getId() == R.id.i_btn_friends_list)
		{
			fetchFriendList(searchWord, 0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_recommend)
		{
			if(searchWord != null && searchWord.length() > 0)
			{
				searchUserList(searchWord, 0, null, true);
			}
			else
			{
				fetchAllFriendLists(0, null, true);
			}
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_req_rcvd)
		{
			fetchFriendRequestList("follower", 0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_req_sent)
		{
			fetchFriendRequestList("follow", 0, null, true);
		}
	}
	
	private void changeTab(View button)
	{
		// Selecting the tab that is already current does nothing. Otherwise the Facebook panel,
		// search texts, count label and option button are reset before the branch for the new tab
		// runs.
		if (curTabButton != button)
		{
			hideFBPart(bodyLL);
			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE); //default is true but this is in order to reset the default setting when revisiting this part so add it here
			((EditText)findViewById(R.id.i_edt_search)).setText("");
			searchWord = "";
			etsearch.setText("");
			mycodesearch.setText("");
			i_txt_count.setVisibility(View.GONE);
			etsearch.setVisibility(View.VISIBLE);
			mycodesearch.setVisibility(View.GONE);
			findViewById(R.id.i_btn_option).setVisibility(View.GONE);
			
			PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_FRIEND);
			
			// The tab id is stored in the director. finalizeScreen resets it to 0.
			PocketColonyDirector.getInstance().setCurrentFriendTab(button.getId());
			// The friend list tab shows the count label, puts the search box at the left and the
			// order button at 370 scaled units, and labels the button with the current order name.
			if (button.getId() == R.id.i_btn_friends_list)
			{
				i_txt_count.setVisibility(View.VISIBLE);
				titleText.setText(R.string.l_my_friends_list);
				((EditText)findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_friends);
				
				fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
				fllp.width = (int)(mFactorSW * 357);
				fllp.height = (int)(mFactorSW * 50);
				fllp.leftMargin = (int)(mFactorSW * 1);
				etsearch.setLayoutParams(fllp);
				
				fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
				fllp.width = (int)(mFactorSW * 188);
				fllp.height = (int)(mFactorSW * 64);
				fllp.leftMargin = (int)(mFactorSW * 370);
				btnOption.setLayoutParams(fllp);
				btnOption.setVisibility(View.VISIBLE);
				
				
				i_txt_count.setText(getString(R.string.f_cur_friends, 0));
				
				if (shortConditionNames == null)
				{
					shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
				}

				btnOption.setVisibility(View.VISIBLE);
				btnOption.setText(shortConditionNames[orderCriteriaIndex]);
				// The empty view stays invisible until a successful fetch makes it visible, so the
				// no-friends message does not appear while loading.
				listEmptyViewIcon.setVisibility(View.INVISIBLE);
				listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);
				listEmptyViewMessage.setGravity(Gravity.LEFT);	
				listEmptyViewMessage.setVisibility(View.INVISIBLE);
				fetchFriendList(searchWord, 0, null, true);
			}
			else if (button.getId() == R.id.i_btn_friend_recommend)
			{
				titleText.setText(R.string.l_search_friends);
				((EditText)findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);
				
				i_txt_count.setText(R.string.l_friend_search_02);
				
				//將搜尋欄的位置空出來
				fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
				fllp.width = (int)(mFactorSW * 357);
				fllp.height = (int)(mFactorSW * 50);
				fllp.leftMargin = (int)(mFactorSW * 204);
				etsearch.setLayoutParams(fllp);

				fllp = (FrameLayout.LayoutParams)mycodesearch.getLayoutParams();
				fllp.width = (int)(mFactorSW * 357);
				fllp.height = (int)(mFactorSW * 50);
				fllp.leftMargin = (int)(mFactorSW * 204);
				mycodesearch.setLayoutParams(fllp);					
									
				btnOption.setVisibility(View.VISIBLE);
				
				fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
				fllp.width = (int)(mFactorSW * 188);
				fllp.height = (int)(mFactorSW * 64);
				fllp.leftMargin = (int)(mFactorSW * 1);
				btnOption.setLayoutParams(fllp);
				btnOption.setVisibility(View.VISIBLE);
				
				if (searchTypeNames == null)
				{
					searchTypeNames = getResources().getStringArray(R.array.a_search_type);
				}
				btnOption.setText(searchTypeNames[searchTypeIndex]);
				if(searchTypeIndex == 0)
				{
					etsearch.setVisibility(View.VISIBLE);	
					mycodesearch.setVisibility(View.GONE);	
				}
				else
				{
					etsearch.setVisibility(View.GONE);	
					mycodesearch.setVisibility(View.VISIBLE);						
				}
				
				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setText("");
				// The search tab opens on the recommendation sections, not a search; a search
				// replaces them only when submitted.
				fetchAllFriendLists(0, null, true);
			}
			else if (button.getId() == R.id.i_btn_friend_req_sent)
			{
				titleText.setText(R.string.l_sent_request);
				// The request tabs hide the whole search and option bar.
				findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_send_none);
				listEmptyViewMessage.setGravity(Gravity.CENTER);
				listEmptyViewMessage.setVisibility(View.INVISIBLE);
				fetchFriendRequestList("follow", 0, null, true);
			}
			else if (button.getId() == R.id.i_btn_friend_req_rcvd)
			{
				titleText.setText(R.string.l_received_request);
				findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
				// Opening received requests clears the saved badge count and hides the footer
				// badge, so the badge shows only requests that arrived since this tab was last
				// opened.
				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				if(badge.frReqCnt > 0) {
					findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
					badge.frReqCnt = 0;
					BadgeUtil.getInstance().saveBadgeInfo(badge);						
				}

				listEmptyViewIcon.setVisibility(View.GONE);
				listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_rcvd_none);
				listEmptyViewMessage.setGravity(Gravity.CENTER);

				listEmptyViewMessage.setVisibility(View.INVISIBLE);
				fetchFriendRequestList("follower", 0, null, true);
			}
			else
			{
				return;
			}
			
			// The previous tab is unselected and recolored only after a known button was handled.
			// An unknown id returns before this point and leaves the old tab marked as current.
			if (curTabButton != null)
			{
				curTabButton.setSelected(false);
				((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
			}
			
			curTabButton = button;
			((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
			curTabButton.setSelected(true);
		}
	}
	
	/**
	 * Finds the list by its "-99" tag, reapplies the same scaled 2-unit margins, and hides the
	 * header and panel views owned by the CommonListActivity, which mActivity must be.
	 */
	public void hideFBPart(LinearLayout body)
	{
		//用這個tag來找內容
		ListView lv =(ListView) body.findViewWithTag("-99");
		lllp = (LinearLayout.LayoutParams)lv.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2));
		lv.setLayoutParams(lllp);
		
		((CommonListActivity)mActivity).listViewHeader.setVisibility(View.GONE); 
		((CommonListActivity)mActivity).fbPart.setVisibility(View.GONE); 
	}
	
	/**
	 * Reverse of hideFBPart: it shows the activity's list header and Facebook panel below the
	 * list.
	 */
	public void displayFBPart(LinearLayout body)
	{
		ListView lv =(ListView) body.findViewWithTag("-99");
		lllp = (LinearLayout.LayoutParams)lv.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2));
		lv.setLayoutParams(lllp);
		
		((CommonListActivity)mActivity).listViewHeader.setVisibility(View.VISIBLE); 
		((CommonListActivity)mActivity).fbPart.setVisibility(View.VISIBLE); 
	}	
	
	/**
	 * Uses two scales. List margins use mFactorSW, header sizes use the screen width divided by
	 * 640, and panel sizes use fractions of the raw width. With a 1080 px screen the factor is
	 * 1.6875, the title font 40 px, and the button 648 by 175 px.
	 */
	public void addFBPart(LinearLayout body)
	{
		// Get device width and calculate ratio
		TextView txtView;
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth; 

		double SCR_WIDTH = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0; 		
				
		//用這個tag來找內容
		ListView lv = (ListView)body.findViewWithTag("-99");
		lllp = (LinearLayout.LayoutParams)lv.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2));
		lv.setLayoutParams(lllp);
		
		// These views belong to the activity and can have only one parent, so this runs once for
		// each body created by getBody.
		body.addView(((CommonListActivity)mActivity).listViewHeader);
       	
       	txtView = (TextView)((CommonListActivity)mActivity).listViewHeader.findViewById(R.id.i_txt_title);
       	txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));
       	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtView, (int)(560*SCR_WIDTH), (int)(42*SCR_WIDTH));
       	LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtView, (int)(2*SCR_WIDTH), (int)(2*SCR_WIDTH), 0, (int)(2*SCR_WIDTH));
				
		body.addView(((CommonListActivity)mActivity).fbPart);
		
		btn = (Button)((CommonListActivity)mActivity).fbPart.findViewById(R.id.i_connect_fb);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(x_px * 0.6);
		lllp.height = (int)(x_px * 0.1625);
		lllp.setMargins(0, (int)(2 * SCR_WIDTH), 0, 0);
		btn.setLayoutParams(lllp);
		
		// This local variable hides the i_txt_count field; it refers to the panel's explanatory
		// text, not to the list's count label.
		TextView i_txt_count = (TextView)((CommonListActivity)mActivity).fbPart.findViewById(R.id.i_connect_fb_str);
		lllp = (LinearLayout.LayoutParams)i_txt_count.getLayoutParams();
		lllp.width = (int)(538*SCR_WIDTH);
		lllp.setMargins((int)(0*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, (int)(0*SCR_WIDTH));
		i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * 0.026));
		i_txt_count.setLayoutParams(lllp);		
	}
	
	/**
	 * Row taps are not handled at this level; nothing happens here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, final Object... args)
	{
	}

	/**
	 * Clears the two director values that changeTab sets, so no friend tab counts as current after
	 * the screen closes.
	 */
	@Override
	public void finalizeScreen()
	{
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	/*===================
	* Fetching Friend List Data
	===================*/	
	public void fetchFriendList(final String searchWord, final long rowno, final PocketColonyCompleteListener listener, final boolean showLoading)
	{
		// It is building the JSON parameters
		FriendThread t = new FriendThread("/rpc/friend/searchfriend");
		// ORDER_CRITERIA supplies both the sort field and its direction, so orderCriteriaIndex
		// must stay within that array.
		t.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
		t.addParam("rowcnt", ROWCNT);
		t.addParam("rowno", rowno);
		t.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
		t.addParam("search_word", searchWord);
		
		if (listener != null)
		{
			t.setCompleteListener(listener);	
		}
		else
		{
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if (result.success)
							{
								// It is getting the FriendM class out of the response data.
								friendList = (FriendM)result.getResultData();
								compileFriendList();
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										// Without braces, only the icon line depends on the empty
										// search word; the message is shown and the list's
										// new-item badge hidden on every successful reply.
										if (searchWord.equals(""))
                                            listEmptyViewIcon.setVisibility(View.VISIBLE);
                                        listEmptyViewMessage.setVisibility(View.VISIBLE);
                                        findViewById(R.id.i_img_friends_list_new).setVisibility(View.GONE);
										i_txt_count.setText(getString(R.string.f_cur_friends,  friendList.totalcnt));
										setNewListData(new FriendsListAdapter(getActivity(), friendList, cacheManager, searchWord, FriendsListHandler.this));
									}
								});
							}
							else if (showLoading)
							{
								showLoading(false, "");
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
		}
		
		t.start();
		
		// Runs right after the thread starts, so the loading state is set before any reply can
		// replace the list.
		if (showLoading) prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}
	
	public void fetchInviteFBFriendsRecommendations(int pressedPosition)
	{
		// The paging screen opens only after an alllists fetch has filled the invite list at least
		// once.
		if(inviteFBFriendsRecommendationsFriendList != null)
		{
			Intent intent = new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class);
			startActivity(intent);
		}
	}

	/*===================
	 * Fetching All Friend Lists Data
	===================*/	
	public void fetchAllFriendLists(final long rowno, final PocketColonyCompleteListener listener, final boolean showLoading)
	{
		// It is building the JSON parameters
		FriendThread t = new FriendThread("/rpc/friend/alllists");
		t.addParam("rowcnt", ROWCNT_20);
		
		if (listener != null) 
		{
			t.setCompleteListener(listener);
		}
		else 
		{
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if (result.success)
							{
								// It is getting the AllFriendListsM class out of the response data.
								AllFriendListsM allFriendLists = (AllFriendListsM)result.getResultData();
								if(allFriendLists == null)
									allFriendLists = new AllFriendListsM();
								if(allFriendLists.mini_recommendations == null)
									allFriendLists.mini_recommendations = new ArrayList<>();
								if(allFriendLists.fb_friends == null)
									allFriendLists.fb_friends = new ArrayList<>();
								if(allFriendLists.invite_fb_friends == null)
									allFriendLists.invite_fb_friends= new ArrayList<>();
								
								if(miniRecommendationsFriendList == null)
									miniRecommendationsFriendList = new FriendM();
								if(allFriendLists.mini_recommendations.size() == 0)
								{
									miniRecommendationsFriendList.friendList = new ArrayList<>();
									FriendM.FriendItem fi = new FriendM.FriendItem();
									fi.nickname = "null_&";
									miniRecommendationsFriendList.friendList.add(fi);
								}
								else
								{
									miniRecommendationsFriendList.friendList = allFriendLists.mini_recommendations;
								}
								
								if(fbFriendsFriendList == null)
									fbFriendsFriendList = new FriendM();
								if(allFriendLists.fb_friends.size() == 0)
								{
									FriendM.FriendItem fi = new FriendM.FriendItem();
									fi.nickname = "null_&";
									fbFriendsFriendList.friendList = new ArrayList<>();									
									fbFriendsFriendList.friendList.add(fi);
								}
								else
								{
									fbFriendsFriendList.friendList = allFriendLists.fb_friends;									
								}
								
								if(inviteFBFriendsRecommendationsFriendList == null)
									inviteFBFriendsRecommendationsFriendList = new AllFriendListsM();
								if(allFriendLists.invite_fb_friends.size() == 0)
								{
									AllFriendListsM.FBFriend fi = new AllFriendListsM.FBFriend();
									fi.nickname = "null_&";
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = new ArrayList<>();
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends.add(fi);
								}
								else
								{
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = allFriendLists.invite_fb_friends;									
								}
								
								// The recommendation section is always first. The Facebook
								// sections follow, from server data or from the Graph API.
								separatedListAdapter = new SeparatedListAdapter(getActivity());
											
								separatedListAdapter.addSection("Friend Recommendataion", new FriendsRecommendAdapter(getActivity(), miniRecommendationsFriendList, cacheManager, FriendsListHandler.this));
					
								// An idsource of FB means the account is linked, so the connect
								// panel is hidden. For APPID 21005 both Facebook sections come
								// from this reply; otherwise invitable friends are fetched from
								// the Graph API. An unlinked account gets the connect panel and
								// the recommendation section only.
								if(allFriendLists.idsource != null && allFriendLists.idsource.equals("FB")) {
									hideFBPart(bodyLL);
									if (getString(R.string.APPID).equals("21005"))
									{
										separatedListAdapter.addSection("Invite Facebook Friends", new FBFriendsAdapter(getActivity(), inviteFBFriendsRecommendationsFriendList, cacheManager, FriendsListHandler.this));
										separatedListAdapter.addSection("Facebook Friends on Pokemini", new FriendsRecommendAdapter(getActivity(), fbFriendsFriendList, cacheManager, FriendsListHandler.this));
									}
									else
									{
										retrieveInvitableFBFriendsList();
									}
								}
								else {
									displayFBPart(bodyLL);
								}
								// For APPID 21005, or when the connect panel is shown, the adapter
								// is set here. Otherwise it is set by MatchInvitedList, which is
								// reached on the FB branch above.
								if (getString(R.string.APPID).equals("21005") || allFriendLists.idsource == null || !allFriendLists.idsource.equals("FB"))
									setNewListData(separatedListAdapter);
							}
							else if (showLoading)
							{
								showLoading(false, "");
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
		}
		t.start();
		
		if (showLoading) 
		{ 
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data)); 
		}
	}

	/**
	 * Opens the active session, allowing the login UI, and requests /me/invitable_friends. Each
	 * data entry yields name, id and picture.data.url when present. A non-null response always
	 * reaches MatchInvitedList, even with no friends, while any exception is printed and the list
	 * is left as it was.
	 */
	public void retrieveInvitableFBFriendsList()
	{
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				if (session.isOpened())
				{
					Request request = new Request(session, "/me/invitable_friends", null, HttpMethod.GET,
							new com.facebook.Request.Callback()
					{
						@Override
						public void onCompleted(Response response)
						{
							try
							{
								if (response != null)
								{
									JSONArray dataArray = response.getGraphObject() != null ? (JSONArray) response.getGraphObject().getProperty("data") : null;

									//parse the name and id and url to new updated list
									FBInvitableFriendM friendList = new FBInvitableFriendM();
									
									friendList.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
									if (dataArray != null && dataArray.length() > 0)
									{
										for (int i = 0; i < dataArray.length(); i++)
										{
											JSONObject friend = dataArray.optJSONObject(i);
											FBInvitableFriendM.FBInvitableFriend invitableFriend = new FBInvitableFriendM.FBInvitableFriend();
											invitableFriend.name = friend.optString("name");
											invitableFriend.id = friend.optString("id");
											JSONObject picture = friend.optJSONObject("picture");
											if (picture != null && picture.optJSONObject("data") != null)
												invitableFriend.url= picture.optJSONObject("data").optString("url");
											friendList.friendList.add(invitableFriend); 
										}
									}	
									
									//call the match list function here
									MatchInvitedList(friendList);
								}
							}
							catch (Throwable t)
							{
								t.printStackTrace();
							}
						}
					});

					request.executeAsync();
				}
			}
		});
	}
	
	/**
	 * Fetches the already-invited list and drops each invitable friend whose name equals an
	 * invited friend_fbname. Matching is by display name, so two friends who share a name are both
	 * dropped. The remaining friends, or a single "null_&" row, become a section appended to
	 * separatedListAdapter, which is then installed.
	 */
	public void MatchInvitedList(final FBInvitableFriendM friendList)
	{
		final Activity activity = getActivity();
		FacebookThread t = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");

		t.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showLoading(false, "");

						InviteFriendListM invitedList = (InviteFriendListM) result.getResultData();
						
						if (invitedList != null && invitedList.friendList != null)
						for(AllFriendListsM.FBFriend f: invitedList.friendList)
						{
							for(int i =0; i< friendList.friendList.size();i++)
							{
								if(f.friend_fbname.equals(friendList.friendList.get(i).name))
									friendList.friendList.get(i).remove = true;
							}
						}
						
						FBInvitableFriendM friendListRevise = new FBInvitableFriendM();
						friendListRevise.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
						
						for(int i =0; i< friendList.friendList.size();i++)
						{
							if(friendList.friendList.get(i).remove == false) {
								friendListRevise.friendList.add(friendList.friendList.get(i));
							}
						}
						
						if(friendListRevise.friendList.size() == 0)
						{
							FBInvitableFriendM.FBInvitableFriend fi = new FBInvitableFriendM.FBInvitableFriend();
							fi.name = "null_&";
							friendListRevise.friendList.add(fi);
						}
						
						separatedListAdapter.addSection("Invite Facebook Friends", new FBFriendInviteAdapter(activity, friendListRevise, cacheManager, FriendsListHandler.this, new ArrayList<>(), new ArrayList<>(), false));
						setNewListData(separatedListAdapter);
					}
				});
			}
		});

		t.start();
		
		// Loading is shown once the request starts and hidden when the reply is handled on the UI
		// thread.
		showLoading(true, "");
	}
	
	/*===================
	 * Fetching Friend Recommendation List Data
	===================*/	
	public void fetchRecommendedList(final long rowno, final PocketColonyCompleteListener listener, final boolean showLoading)
	{
		// Loads up to 20 recommended users and shows them with FriendsRecommendAdapter. A null
		// model or null inner list becomes empty, and no loader row is appended because
		// compileFriendList is not called.
		FriendThread t = new FriendThread("/rpc/friend/recommenduser");
		t.addParam("rowcnt", ROWCNT_20);
		
		if (listener != null) 
		{
			t.setCompleteListener(listener);
		}
		else 
		{
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if (result.success)
							{
								friendList = (FriendM)result.getResultData();
								if (friendList == null)
								{
									friendList = new FriendM();
								}
								
								if (friendList.friendList == null)
								{
									friendList.friendList = new ArrayList<FriendM.FriendItem>();
								}
								setNewListData(new FriendsRecommendAdapter(getActivity(), friendList, cacheManager, FriendsListHandler.this));
							}
							else if (showLoading)
							{
								showLoading(false, "");
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
		}
		
		t.start();
		
		if (showLoading)
		{ 
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data)); 
		}
	}

	public void searchUserList(final String searchWord, final long rowno, final PocketColonyCompleteListener listener, final boolean showloading)
	{
		// Requests 10 rows from rowno in ascending order. searchTypeIndex 0 sends search_type
		// nickname and any other index sends mycode.
		FriendThread t = new FriendThread("/rpc/friend/searchuser");
		t.addParam("rowcnt", ROWCNT);
		t.addParam("rowno", rowno);
		t.addParam("order", "asc");
		t.addParam("search_word", searchWord);

		if(searchTypeIndex == 0)
			t.addParam("search_type", "nickname");
		else
			t.addParam("search_type", "mycode");
		
		if (listener != null) 
		{
			t.setCompleteListener(listener);
		}
		else 
		{
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							DebugManager.printLog("result.isSuccess()? " + result.isSuccess());	
							if (result.success)
							{
								friendList = (FriendM)result.getResultData();
								compileFriendList();
								setNewListData(new FriendsSearchAdapter(getActivity(), friendList, cacheManager, searchWord, FriendsListHandler.this));
							}
							else if (showloading)
							{
								showLoading(false, null);
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
		}
		t.start();

		if (showloading) 
		{ 
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data)); 
		}
	}

	/*===================
	 * Fetching FriendRequest List Data
	===================*/	
	public void fetchFriendRequestList(final String status, final long rowno, final PocketColonyCompleteListener listener, final boolean showLoading)
	{
		// status selects the request direction: follow for sent requests and follower for received
		// ones, matching what refreshList and changeTab pass in.
		FriendThread t = new FriendThread("/rpc/friend/list");
		t.addParam("status", status);
		t.addParam("rowcnt", ROWCNT);
		t.addParam("rowno", rowno);
		
		if (listener != null)
		{
			t.setCompleteListener(listener);
		}
		else 
		{
  			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if (result.isSuccess())
							{
								friendList = (FriendM)result.getResultData();
								compileFriendList();
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										listEmptyViewMessage.setVisibility(View.VISIBLE);												
										setNewListData(new FriendsRequestAdapter(getActivity(), friendList, cacheManager, status, FriendsListHandler.this));										
									}
								});
							}
							else if (showLoading)
							{
								showLoading(false, null);
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
				}
			});
		}
		t.start();
		
		if (showLoading) 
		{ 
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data)); 
		}
	}

	private void compileFriendList()
	{
		// A null model becomes an empty one. A model whose inner list is null gets no loader row,
		// because there is no list to append to.
		if (friendList == null)
		{
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}
		
		if (friendList.friendList == null)
		{
			return;
		}

		// a trailing loader row marks that more rows can be fetched
		if (friendList.rowno > 0)
		{
			FriendM.FriendItem blankModel = new FriendM.FriendItem();
			blankModel.ui_loader = true;
			friendList.friendList.add(blankModel);		
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The active Facebook session sees every result that carries data. Request codes 5 and 12
		// with RESULT_OK then reload the current tab before the base class handles the result.
		if ( data != null && Session.getActiveSession() != null ) {
			// Facebook
			Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, resultCode, data);
		}

		if (requestCode == 5 && resultCode == Activity.RESULT_OK)
		{
			refreshList();
		}
		
		if (requestCode == 12 && resultCode == Activity.RESULT_OK)
		{
			refreshList();
		}
		
		return super.onActivityResult( requestCode, resultCode, data );
	}
		
	@Override
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userdata, Object userData2)
	{        		
		// Dialog DID_PROFILE reloads the current tab. This method returns true for every event.
		if (userdata == AbstractCommonDialog.DID_PROFILE)
		{
			// For this dialog id, userData2 must be a ProfileDialog.UserColonianIdSet or the cast
			// throws.
			ProfileDialog.UserColonianIdSet set = (ProfileDialog.UserColonianIdSet)userData2;

			refreshList();
		}
		
		return true;
	}
	
	public void onClose()
	{
		// The keyboard is dismissed for both search inputs, and only while the input method is
		// accepting text.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}
	
	private class FriendStatusModel
	{
		public long[] blockList;
		public long[] frndList;
		public long[] sInvtList;
		public long[] rInvtList;
	}

	void fitLayoutEmptyView(View empty)
	{
		// Captures the empty view's icon and message into fields and sizes them by mFactorSW;
		// initList must call this before changeTab uses the fields.
		listEmptyViewIcon = (ImageView)empty.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)listEmptyViewIcon.getLayoutParams();
		lllp.width = (int)(mFactorSW * 215);
		lllp.height = (int)(mFactorSW * 216);
		listEmptyViewIcon.setLayoutParams(lllp);
		listEmptyViewMessage = (TextView)empty.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 40), (int)(mFactorSW * 40), (int)(mFactorSW * 40), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 23));
	}
	
	// 新しいセッションを作成し、トークンが読み込み済みかログインUIが許可されていればオープンする
	public Session openActiveSession(Activity activity, boolean allowLoginUI,
			List permissions, Session.StatusCallback callback) {
		// A new session is always built rather than reusing the active one. It becomes active and
		// opens for read when a cached token was loaded or the login UI is allowed; otherwise null
		// is returned and nothing opens.
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}
	
    private boolean ensureOpenSession() {
        // Returns true only when an active session is already open. Otherwise it starts opening
        // one for email and user_friends, sends state changes to onSessionStateChanged, and
        // returns false so the caller waits for that callback.
        if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
        	
        	openActiveSession(getActivity(), true, Arrays.asList("email", "user_friends"), new Session.StatusCallback() {
            @Override
                public void call(Session session, SessionState state, Exception exception) {
                    onSessionStateChanged(session, state, exception);
                }
            });
        	
            return false;
        }
        return true;
    }
    
    //サーバに登録するかどうか
    private boolean registerToFBWhenSessionOpened = false; 
    
    private void onSessionStateChanged(Session session, SessionState state, Exception exception)
    {
    	// State changes are ignored unless a connect press is waiting. The flag is cleared before
    	// linking, so later open-state callbacks do not link the account a second time.
    	if (!registerToFBWhenSessionOpened)
    	{
    		return;
    	}
    	    	
    	if (state.isOpened())
    	{
    		registerToFBWhenSessionOpened = false;    		
    		startFbSession();
    	}
    }
    
    /**
     * Returns true when every element of subset is in superset; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
	public void startFbSession() {
		FlurryAgent.logEvent(getString(R.string.f_fb_login));
		
		// The session must be non-null here; callers reach this only after ensureOpenSession
		// returned true or the session reported an open state. A non-empty access token is cached
		// for the server link step.
		Session session = Session.getActiveSession();

		if (session.getAccessToken() != null && session
				.getAccessToken().length() > 0) {
			FBSvrToken = session.getAccessToken();
		}
		if (session.isOpened())
		{
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
	              @Override
	              public void onCompleted(GraphUser user, Response response) {
	                
	            	  FacebookRequestError error = response.getError();
	                  if (error != null) {
	                      // Graph errors become a notification whose text comes from
	                      // SettingFBAccountHandler; no registration data is changed.
	                      String noti = SettingFBAccountHandler.FacebookErrorHandler(error);
	                      
	                      final String result = noti;
	  					  runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", result));
							}
						});
	                  	} 
	                  else if (user != null) 
	                  {
	  					  showLoading(false, "");
	                	  // The director's registration info is initialized only when this handler
	                	  // has none yet, then always read back from the director and filled with
	                	  // the user's id, email and token.
	                	  if (registinfo == null) {
	                		  PocketColonyDirector.getInstance().initializeRegistrationInfo();
	                	  }
	                	  registinfo = PocketColonyDirector.getInstance().registInfo;
	                	  registinfo.linkFB = true;
	                	  registinfo.lid = user.getId();
	                	  registinfo.email = (String)user.getProperty("email");
	                	  registinfo.FBSvrToken = FBSvrToken;
	                	  
	                	  //check if logged before
	                	  checkIDExist();
	                  }
	              }
	          });
		}
	}

	private void checkIDExist()
	{
		// An existence flag of exactly "Y" means the login id already belongs to an account, and
		// the user sees a notice with that nickname in place of "[nickname]". A missing, empty or
		// other flag continues linking through sendRequestForDonut.
		FacebookThread thread = new FacebookThread("/rpc/usr/checkLoginIdExistAuth");
		thread.addParam("loginid", registinfo.lid);
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (result.success)
				{
					isIDExist = (FacebookM.FacebookAuthModel) result.getResultData();
					if (isIDExist == null || isIDExist.existLoginidFlag == null || isIDExist.existLoginidFlag.length() <= 0 || !isIDExist.existLoginidFlag.equals("Y"))
					{
						sendRequestForDonut(registinfo.lid);
					}
					else
					{
						String nickname = isIDExist.existnickname;
						final String noti = getString(R.string.m_login_fbid_exist).replace("[nickname]", nickname);

						runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								Bundle data = NotificationDialog.makeBundle(
										getString(R.string.l_ready_login), 
										noti, 
										1);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);								
							}
						});
					}
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}

				showLoading(false, null);
			}
		});
		thread.start();
	}
	
	private void sendRequestForDonut(String facebookID)
	{
		// The Facebook id preference is saved before the server call; a failure resets it to "-1"
		// through logoutFacebook.
		ResourcesUtil.saveStringPreference("fb_id", facebookID);
		
		FacebookThread t = new FacebookThread("/rpc/setting/connectionFacebook");
		t.addParam("fbid", facebookID);
		// The cached session token goes in the pw parameter. On success, APPID 21005 uploads the
		// friend list before moving on, and other APPIDs go straight to moveNext.
		t.addParam("pw", FBSvrToken);

		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.isSuccess())
				{
					if (getString(R.string.APPID).equals("21005"))
					{
					    retrieveFBFriendsList();
					}
					else
					{
						moveNext();
					}
				}
				else
				{
					// A failed link logs out and shows no dialog, so the user sees only that
					// linking did not complete.
					logoutFacebook();
				}
			}
		});

		t.start();

	}
	
	public void logoutFacebook()
	{
		// Resets the saved id and clears the session's token. With no active session, a new one is
		// made active and closed so any cached token is cleared too.
		ResourcesUtil.saveStringPreference("fb_id", "-1");
		
		Session session = Session.getActiveSession();
		if (session != null) {
		    if (!session.isClosed()) {
		        session.closeAndClearTokenInformation();
		    }
		} else {
		    session = new Session(getActivity());
		    Session.setActiveSession(session);
		    session.closeAndClearTokenInformation();
		}
	}
	
	public void retrieveFBFriendsList()
	{
		// Requests the user's friends and wraps each GraphUser in a FriendInfoHolder for upload. A
		// null user list stops the flow there, and moveNext is not called.
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				if (session.isOpened())
				{
					Request request = Request.newMyFriendsRequest(session,
							new Request.GraphUserListCallback()
					{
						@Override
						public void onCompleted(List<GraphUser> users, Response response)
						{
							if (users != null)
							{
								List<SelectStarsignActivity.FriendInfoHolder> friendsList = new ArrayList<SelectStarsignActivity.FriendInfoHolder>();
								
								for (GraphUser u : users)
								{
									friendsList.add(new SelectStarsignActivity.FriendInfoHolder(u));
								}
								
								updateFriendsList(friendsList);
							}
						}
					});
					request.executeAsync();
				}
			}
		});
	}
	
	public void updateFriendsList(List<SelectStarsignActivity.FriendInfoHolder> friendsList)
	{
		// Sends the whole friend list in one request. Success moves on to the account settings
		// screen, and failure shows the server's error message.
		FacebookThread t = new FacebookThread("/rpc/facebook/friend/addList");
		t.addParam("fbfriendslist", friendsList);

		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (result.success)
				{
					moveNext();
				}
				else
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		});

		t.start();
	}

	public void moveNext()
	{
		// Opens CommonListActivity on the Facebook account settings list without a list type, then
		// finishes this screen, so back does not return here.
		showLoading(false, "");
		
		Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
		intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
		startActivity(intent);
		
		finish();
	}

}
