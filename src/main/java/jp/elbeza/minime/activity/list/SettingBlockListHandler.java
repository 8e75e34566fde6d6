/*
 * Drives a two-tab settings screen that lists the users the current user has blocked and searches
 * for users to block. getTop, getBody and getFooter build the search bar, the list with its count
 * label and the two tab buttons, storing each view in a field; initList then wires the empty view
 * and both search fields and opens the block-list tab, so it must run after those three. Tab taps
 * arrive through handleButtons and switch between fetchBlockUserList, which pages blocked users
 * through BlockThread, and fechtSearchUserList, which posts a search through FriendThread. Both
 * callbacks put the page in listblock and hand it to a new SettingBlockListAdapter on the UI
 * thread, and an unblock confirmed in a popup removes the matching row from that same listblock. A
 * dimmed overlay on the screen background chooses between nickname and mycode search.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.AbstractActivity;
import jp.elbeza.minime.activity.adapter.SettingBlockListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.block.BlockThread;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * The Class SettingBlockListHandler.
 */
public class SettingBlockListHandler extends AbstractBaseListUIHandler {
	/** The imm. */
	InputMethodManager imm;
	
	/** The Constant ROWCNT. */
	public static final int ROWCNT = 20;
	
	/** The et search. */
	private EditText etsearch;
	
	/**
	 * Search field for the mycode search type, shown in place of etsearch when searchTypeIndex is
	 * not 0; its text must be longer than two characters before a search is sent.
	 */
	private EditText mycodesearch;

	/** The search word. */
	private String searchWord = "";
	
	/** The list view. */
	private ListView listView = null;
	
	/** The block list button. */
	private Button btnBlockList;
	
	/** The block search button. */
	private Button btnBlockSearch;
	
	/** The list empty view message. */
	private TextView listEmptyViewMessage;
	
	/** The btn option. */
	private Button btnOption;
	
	/** The cache manager. */
	private ImageCacheManager cacheManager;
	
	/** The i txt count. */
	private TextView i_txt_count;
	
	/** The body. */
	private CommonListBodyView body = null;
	
	/** The listblock. */
	private FriendM listblock = null;
	
	/** The block user id. */
	private int blockUserId = -1;
	
	/** The ll topper search. */
	private LinearLayout ll_topper_search;
	
	/** The search type index. */
	private int searchTypeIndex = 0;
	
	/** The search type names. */
	private String [] searchTypeNames;
	
	/** The cur tab button. */
	private View curTabButton = null;
	
	/** The from profile. */
	private boolean fromProfile = false;
	
	/** The order option list. */
	private RadioGroup orderOptionList = null;
	
	/** The order option layer. */
	private FrameLayout orderOptionLayer = null;
	
	/**
	 * Scratch references reused by the layout methods below; each use re-reads the view's current
	 * layout params before changing them, so a value left from an earlier use never carries over.
	 */
	private FrameLayout fl;
	
	private FrameLayout.LayoutParams fllp;
	
	private ImageView iv;
	
	/**
	 * Margins for the wrapper holding the count label and the list inside body, set once in
	 * getBody.
	 */
	private FrameLayout.LayoutParams listFllp;
	
	private LinearLayout ll;
	
	private LinearLayout.LayoutParams lllp;
	
	private RadioButton radioBtn;
	
	private RadioGroup rg;
	
	private RadioGroup.LayoutParams rglp;

	/**
	 * Decodes the title image from resources again on every call.
	 */
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_block);
	}
	
	/**
	 * Inflates the header strip with the search bar and scales every piece by mFactorSW, so the
	 * design sizes become pixels: with mFactorSW at 1.5 a 22-unit corner becomes 33 pixels.
	 * etsearch, mycodesearch, btnOption and ll_topper_search are set here and used later by
	 * initList and _changeTab.
	 */
	@Override
	public View getTop() {
		View topper = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_blocklist_top, null);
		ll = (LinearLayout) topper.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int)(22*mFactorSW);
		lllp.setMargins((int)(15*mFactorSW), 0, (int)(15*mFactorSW), 0);
		ll.setLayoutParams(lllp);
		iv = (ImageView) topper.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22*mFactorSW);
		lllp.height = (int)(22*mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) topper.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(22*mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) topper.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22*mFactorSW);
		lllp.height = (int)(22*mFactorSW);
		iv.setLayoutParams(lllp);
		
		ll_topper_search = (LinearLayout) topper.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams) ll_topper_search.getLayoutParams();
		lllp.setMargins((int)(15*mFactorSW), 0, (int)(15*mFactorSW), 0);
		ll_topper_search.setLayoutParams(lllp);
		
		
		iv = (ImageView) topper.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) topper.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22*mFactorSW);
		iv.setLayoutParams(lllp);

		fl = (FrameLayout) topper.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int)(68*mFactorSW);
		fl.setLayoutParams(lllp);

		etsearch = (EditText) topper.findViewById(R.id.i_edt_search);
		fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
		fllp.width = (int)(357*mFactorSW);
		fllp.height = (int)(50*mFactorSW);
		etsearch.setLayoutParams(fllp);
		etsearch.setPadding((int)(11*mFactorSW), 0, (int)(10*mFactorSW), 0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		
		mycodesearch = (EditText) topper.findViewById(R.id.i_mycode_search);
		fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
		fllp.width = (int)(357*mFactorSW);
		fllp.height = (int)(50*mFactorSW);
		mycodesearch.setLayoutParams(fllp);
		mycodesearch.setPadding((int)(11*mFactorSW), 0, (int)(10*mFactorSW), 0);
		mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		
		btnOption = (Button) topper.findViewById(R.id.i_btn_option);
		fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
		fllp.width = (int)(188*mFactorSW);
		fllp.height = (int)(64*mFactorSW);
		fllp.leftMargin = (int)(15*mFactorSW);
		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int)(20*mFactorSW), (int)(10*mFactorSW), (int)(18*mFactorSW), 0);
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
		// The type selector stays hidden until the search tab is chosen; _changeTab makes it
		// visible and sets its margin again there.
		btnOption.setVisibility(View.GONE);
		return topper;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Keeps the given list in listView and nests it below the count label in a vertical
	 * LinearLayout, which is then added to a CommonListBodyView; only that body is returned, so
	 * the list is shown through the wrapper.
	 */
	@Override
	public View getBody(View list) {
		listView = (ListView)list;
		setBackgroundColor(0xFFE1CDFD);

		mBtnHeaderBack.setVisibility(View.VISIBLE);
		
		// Held for _hideInput, which does nothing while this is still null.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		body = new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.BLOCK_LIST, this.mRmpManager);
		body.setBgBottomVisibility(View.GONE);
	    body.setBgTopVisibility(View.GONE);
	    body.setBgContentVisibility(View.VISIBLE);
	    ll = (LinearLayout) body.findViewById(R.id.bg_content);
	    fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.topMargin = (int)(10*mFactorSW);
		fllp.bottomMargin = (int)(5*mFactorSW);
		ll.setLayoutParams(fllp);
	    
		// With a null list nothing is nested, the returned body holds no list, and i_txt_count
		// stays null.
		if(listView!=null) {
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			listView.setDividerHeight((int)(4*mFactorSW));
			//list
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams tv_count_layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tv_count_layout.width = (int)(558*mFactorSW);
			tv_count_layout.height = (int)(42*mFactorSW);
			
		    i_txt_count = new TextView(getActivity());
		    i_txt_count.setBackgroundResource(R.drawable.bg_kensaku_info);
		    i_txt_count.setTextColor(Color.parseColor("#ffffff"));
		    i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		    i_txt_count.setGravity(Gravity.CENTER);
		    
		    ll.addView(i_txt_count, tv_count_layout);
		    
		    LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    // Weight 1 lets the list take all the height left under the fixed 42-unit count label.
		    lv_layout.weight = 1.0f;
		    lv_layout.setMargins((int)(2*mFactorSW), (int)(2*mFactorSW), (int)(2*mFactorSW), (int)(2*mFactorSW));
		    ll.addView(list, lv_layout);
		    
		    // Hidden until the block-list tab is opened; _changeTab shows it there and hides it
		    // again on the search tab.
		    i_txt_count.setVisibility(View.GONE);
		    
			listFllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.LEFT|Gravity.TOP);
			listFllp.setMargins((int)(41*mFactorSW), (int)(10*mFactorSW), (int)(41*mFactorSW), (int)(5*mFactorSW));
			body.addView(ll, listFllp);
		}
		return body;
	}
	
	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	/**
	 * Builds the two tab buttons; a top padding of 80 out of 140 units pushes each label into the
	 * lower part of its button. handleButtons matches their ids to switch tabs.
	 */
	@Override
	public View getFooter() {
		View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_setting_block_list, null);
		footer.setPadding((int)(15*mFactorSW), 0, (int)(15*mFactorSW), (int)(10*mFactorSW));
		
		btnBlockList = (Button) footer.findViewById(R.id.i_btn_block_list);
		LayoutUtil.setSize(LayoutType.FRAME, btnBlockList, (int)(305*mFactorSW), (int)(140*mFactorSW));
		btnBlockList.setPadding(0, (int)(80*mFactorSW), 0, 0);
		btnBlockList.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18*mFactorSW));

		btnBlockSearch = (Button) footer.findViewById(R.id.i_btn_block_search);
		LayoutUtil.setSize(LayoutType.FRAME, btnBlockSearch, (int)(307*mFactorSW), (int)(140*mFactorSW));
		btnBlockSearch.setPadding(0, (int)(80*mFactorSW), 0, 0);
		btnBlockSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18*mFactorSW));

		return footer;
	}

	/**
	 * 初期化.
	 *
	 * @param list リストビュー
	 * @param data Activityから渡される情報
	 */
	@Override
	public void initList(ListView list, Bundle data){
		// Shared image cache handed to every SettingBlockListAdapter created in this class.
		cacheManager = ImageCacheManager.getInstance(this.getActivity());
		
		// The enter animation depends on the ba_from_profile extra, and onBackPressed picks the
		// matching exit animation from the same flag.
		fromProfile = data.getBoolean("ba_from_profile", false);
		if(fromProfile) {
			overridePendingTransition(R.anim.ani_enter, 0);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
				
		
		// The empty view is added to the list's own parent so that setEmptyView can show it
		// whenever the adapter has no rows; fitLayoutEmptyView also stores its message TextView,
		// which _changeTab needs.
		RelativeLayout empty = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text, null);
		empty.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		empty.setVisibility(View.GONE);
		
		fitLayoutEmptyView(empty);

		((ViewGroup)list.getParent()).addView(empty);
		list.setEmptyView(empty);
		
		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean result = false;
				
				// A null event means a soft-keyboard action (search, next or done). A non-null
				// event is a hardware key, acted on at key down only. Either one starts a search from row 0.
				if( ( event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) ) || 
						( event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) ){
					// Nickname search sends whatever was typed; if that is empty,
					// fechtSearchUserList returns without a request, yet the action is still
					// consumed.
					searchWord = v.getText().toString();
					SettingBlockListHandler.this.fechtSearchUserList(0, null, true);
					result = true;
				}
				return result;
			}
		});
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean result = false;
				
				// Same trigger test as the nickname field above.
				if( ( event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) ) || 
						( event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) ){
					searchWord = v.getText().toString();
					// Mycode search needs more than two characters: "ab" opens the notification
					// dialog, while "abc" starts a search from row 0.
					if(!searchWord.equals("")  && searchWord.length() > 2){
						SettingBlockListHandler.this.fechtSearchUserList(0, null, true);
					}else{
						Bundle data = NotificationDialog.makeBundle( getString(R.string.l_friend_search_type_long_02), getString(R.string.l_friend_search_err) );
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
					result = true;
				}
				return result;
			}
		});
		
		// Opening the block-list tab here sends the first fetch; curTabButton is still null, so no
		// previous tab is reset.
		_changeTab(btnBlockList);

	}//initList
	
	/**
	 * Close pressed.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean onClosePressed() {
		// Hides the keyboard for both fields before the activity closes.
		_hideInput();
		closeActivity();
		return true;
	}
	
	/**
	 * Back pressed.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean onBackPressed() {
		// The background holds a second child only while the search-type overlay is shown, so one
		// back press first dismisses the overlay and only a later one leaves the screen.
		FrameLayout background = getBackground();
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		} else {
			_hideInput();
			finish();
			// The exit animation mirrors the enter animation chosen in initList.
			if(fromProfile){
				overridePendingTransition(0, R.anim.ani_exit);
			}else{
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		
		return true;
	}
	
	/**
	 * _hide input.
	 */
	private void _hideInput() {
		// Hides the keyboard from both search fields, since either one may hold focus depending on
		// the search type.
		if(imm!=null) {
			imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}
	
	@Override
	public void finalizeScreen() {
	}
	
	/**
	 * Handle buttons.
	 *
	 * @param v view
	 * @return true, if successful
	 */
	@Override
	public boolean handleButtons(View v) {
		// Both tab buttons go to _changeTab, which ignores a tap on the tab already selected; any
		// other view returns false.
		if (v.getId() == R.id.i_btn_block_list
				|| v.getId() == R.id.i_btn_block_search) {
			_changeTab(v);
		}
		else if(v.getId() == R.id.i_btn_option) {
			toggleOrderOption();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Toggles the search-type overlay with the same child-count test as onBackPressed; closing it
	 * here also enables the i_btn_close view.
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
	 * Creates the overlay layer once and reuses it, but inflates a fresh option panel on every
	 * opening; removeAllViews drops the previous panel first so only one is shown. A tap on the
	 * dim area around the panel closes it.
	 */
	private void showOrderOption() {
		if (orderOptionLayer == null) {
			orderOptionLayer = new FrameLayout(getBaseContext());
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		orderOptionLayer.removeAllViews();
		
		FrameLayout optionLayout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);
		
		
		fitLayoutSearchOptionList(optionLayout);

		orderOptionList = (RadioGroup) optionLayout.findViewById(R.id.rdo_group);
		// The radio ids are treated as consecutive: index 0 checks i_rdo_1 and index 1 checks the
		// id one above it, and onCheckedChanged reverses this by subtraction.
		orderOptionList.check(R.id.i_rdo_1+searchTypeIndex);
		orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing the type clears both fields and searchWord, so a word typed for one
				// type is never sent as the other.
				etsearch.setText("");
				mycodesearch.setText("");
				searchWord = "";
				hideOrderOption();
				// For example, checking the id i_rdo_1 + 1 gives index 1, which shows mycodesearch
				// and makes fechtSearchUserList send search_type mycode.
				searchTypeIndex = checkedId - R.id.i_rdo_1;

				((Button)findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
				if(searchTypeIndex == 0) {
					etsearch.setVisibility(View.VISIBLE);
					mycodesearch.setVisibility(View.GONE);
				}else{
					etsearch.setVisibility(View.GONE);
					mycodesearch.setVisibility(View.VISIBLE);					
				}

			}
		});
		orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Offsets the panel 41 units from the left and 203 units from the top of the background.
		orderOptionLayer.setPadding((int)(41*mFactorSW), (int)(203*mFactorSW), 0, 0);
		
		FrameLayout background = getBackground();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Adding the layer raises the background's child count above one, which is the test every
		// dismissing path checks.
		background.addView(orderOptionLayer, params);
	}

	/**
	 * Removes the overlay only when it is shown; the close button's enabled state is left as it
	 * is.
	 */
	private void hideOrderOption() {
		
		FrameLayout background = getBackground();
		if (background.getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
		
		

	}
	
	/**
	 * Handle popup buttons.
	 *
	 * @param v view
	 * @param dialog dialog type
	 * @param tagObj dialog obje
	 * @return true, if successful
	 */
	@Override
	public boolean handlePopupButtons( View v, int dialog, Object tagObj ){
		boolean result = false;
		// Dialog POP_REQ_REMOVE_BLOCK_SET's positive button carries the user id as an Integer in
		// tagObj. Any other button or dialog is reported as not handled.
		if( dialog == AbstractCommonDialog.POP_REQ_REMOVE_BLOCK_SET && v.getId() == R.id.i_btn_positive){
			// tagObj must be a non-null Integer here, since it is unboxed into _setUserUnblock's
			// int parameter.
			Integer uid = (Integer) tagObj;
			_setUserUnblock(uid);
			result = true;
		}
		return result;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action,
			Object... params) {
	}
	
	/**
	 * Load to move to planet.
	 *
	 * @param userid user id
	 * @param mycode my code
	 */
	public void loadToMoveToPlanet(final int userid, String mycode) {
		// Delegates to the hosting activity, which must be an AbstractActivity for the cast to
		// succeed.
		AbstractActivity act = (AbstractActivity)getActivity();
		act.loadToMoveToPlanet(userid, mycode);
	}

	/**
	 * _change tab.
	 *
	 * @param v view
	 */
	synchronized private void _changeTab(View v) {
		// The method is synchronized and returns at once when v is already the current tab, so
		// repeated taps do not reload.
		if (curTabButton != v) {
			// The previous tab is dimmed only when v is one of the two tab buttons; initList
			// passes btnBlockList while curTabButton is still null.
			if (curTabButton != null && (v.getId() == R.id.i_btn_block_list || v.getId() == R.id.i_btn_block_search)) {
				((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
				curTabButton.setSelected(false);
			}

			curTabButton = v;
			((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
			curTabButton.setSelected(true);
			
			// Every tab switch discards the previous search word.
			searchWord = "";
			if (v.getId() == R.id.i_btn_block_list) {
				ll_topper_search.setVisibility(View.GONE);
				i_txt_count.setVisibility(View.VISIBLE);
				listEmptyViewMessage.setText(R.string.i_list_emp_block_user_none);
				// The empty message stays invisible until the fetch callback makes it visible, so
				// the "none" text does not appear before the data arrives.
				listEmptyViewMessage.setVisibility(View.INVISIBLE);
				//load
				this.fetchBlockUserList(0,null,true);
			}
			else if (v.getId() == R.id.i_btn_block_search) {
				// The search tab starts with no message and an adapter with null data and an empty
				// search word, until a search is sent.
				listEmptyViewMessage.setText("");
				listEmptyViewMessage.setVisibility(View.INVISIBLE);
				
				ll_topper_search.setVisibility(View.VISIBLE);
				i_txt_count.setVisibility(View.GONE);
				
				etsearch.setText("");
				mycodesearch.setText("");
				fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
				fllp.width = (int)(357*mFactorSW);
				fllp.height = (int)(50*mFactorSW);
				// The fields start 204 units from the left while the option button spans about 1
				// to 189 units, so the button sits to the left of the text field.
				fllp.leftMargin = (int)(204*mFactorSW);
				etsearch.setLayoutParams(fllp);
				
				fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
				fllp.width = (int)(357*mFactorSW);
				fllp.height = (int)(50*mFactorSW);
				fllp.leftMargin = (int)(204*mFactorSW);
				mycodesearch.setLayoutParams(fllp);
				
				fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
				fllp.width = (int)(188*mFactorSW);
				fllp.height = (int)(64*mFactorSW);
				fllp.leftMargin = (int)(1*mFactorSW);
				btnOption.setLayoutParams(fllp);

				btnOption.setVisibility(View.VISIBLE);
				// The type names are loaded on the first visit to this tab; onCheckedChanged also
				// indexes this array, and the option button that opens the overlay becomes visible
				// only in this branch.
				if(searchTypeNames == null ){
					searchTypeNames = getResources().getStringArray(R.array.a_search_type);
				}
				btnOption.setText(searchTypeNames[searchTypeIndex]);
				if(searchTypeIndex == 0) {
					etsearch.setVisibility(View.VISIBLE);
					mycodesearch.setVisibility(View.GONE);
				}else{
					etsearch.setVisibility(View.GONE);
					mycodesearch.setVisibility(View.VISIBLE);					
				}
				// The final argument true marks search mode; the block-list adapters are created
				// with false.
				listView.setAdapter(new SettingBlockListAdapter(this.getActivity(), null, this.cacheManager, searchWord, this,true));
			}
				
		}
	}
	
	/**
	 * ブロックユーザーリスト取得.
	 *
	 * @param rowno the rowno
	 * @param listener the listener
	 * @param showLoading the show loading
	 */
	public void fetchBlockUserList(long rowno, PocketColonyCompleteListener listener, boolean showLoading) {
		// A negative rowno sends nothing. When a listener is supplied, the result goes straight to
		// it and none of the handling below runs; otherwise this screen's callback replaces
		// listblock.
		if(rowno >= 0){
			if(listener != null) {
				// Both branches request 20 rows, the same number as ROWCNT.
				BlockThread.list(rowno, 20, listener);
			} else {
				PocketColonyCompleteListener blockLisner = new PocketColonyCompleteListener() {
					
					/**
					 * On complete action.
					 *
					 * @param result result Json data
					 */
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						// All view changes from the completion are posted to the UI thread through
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							
							/**
							 * Run.
							 */
							@Override
							public void run() {
								showLoading(false, "");
								if(result.success){
									listblock = (FriendM)result.getResultData();
									if(listblock != null)
										i_txt_count.setText(getString(R.string.f_current_blocked_user, listblock.totalcnt));
									// friendList is pointed at the same list object as blockList,
									// since _setUserUnblock later searches friendList for the row
									// to remove.
									if(listblock!= null && listblock.blockList !=null ){
										listblock.friendList = listblock.blockList;
										// When the reply's rowno is above 0, one blank FriendItem
										// with ui_loader set is appended as the last row, so a
										// page of 20 users shows 21 rows.
										if( listblock.rowno > 0 ){
											FriendItem blankModel = new FriendItem();
											blankModel.ui_loader = true;
											listblock.friendList.add(blankModel);
										}
									}
									// Initialize layout
									runOnUiThread(new Runnable() {
										
										/**
										 * Run.
										 */
										@Override
										public void run() {
											listEmptyViewMessage.setVisibility(View.VISIBLE);
											// A new adapter is built for each result instead of
											// updating the old one.
											listView.setAdapter(new SettingBlockListAdapter(getActivity(), SettingBlockListHandler.this.listblock, cacheManager, searchWord, SettingBlockListHandler.this,false));
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										
										/**
										 * Run.
										 */
										@Override
										public void run() {
											// On failure the list and count keep their old
											// contents and the server's error is shown in a
											// dialog.
											showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
								}
							}
						});
					}
				};
				BlockThread.list(rowno, 20, blockLisner);
			}
			
			// The loading indicator is switched on after the request has started; the callback
			// built here switches it off.
			if(showLoading)
				this.showLoading(true, "");
		}
	}
	
	/**
	 * 設定ユーザーブロック.
	 *
	 * @param userid the userid
	 */
	public void setUserBlock(int userid) {
		// Sends a block request for userid and shows the loading indicator until the reply; a
		// failure opens an error dialog, and the lists on this screen are not refetched here.
		PocketColonyCompleteListener setBlockLisner = new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					
					/**
					 * Run.
					 */
					@Override
					public void run() {
						if(!result.success) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1));
						}
						showLoading(false, "");
					}
				});
			}
		};
		BlockThread.doBlock(userid, setBlockLisner);
		showLoading(true, "");
	}
	
	/**
	 * _set user unblock.
	 *
	 * @param userid the userid
	 */
	private void _setUserUnblock(int userid) {
		// Kept in a field so the callback can find the row to remove once the server replies; a
		// second unblock sent before the first reply replaces this value.
		this.blockUserId = userid;
		PocketColonyCompleteListener setUnBlockLisner = new PocketColonyCompleteListener() {
			
			/**
			 * On complete action.
			 *
			 * @param result result Json data
			 */
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					
					/**
					 * Run.
					 */
					@Override
					public void run() {
						if(result.success){
							// The count is lowered locally instead of refetching: for example 5
							// blocked users become 4 and the label is redrawn.
							listblock.totalcnt--;
							i_txt_count.setText(getString(R.string.f_current_blocked_user, listblock.totalcnt));
							// The last item whose mid equals blockUserId is kept; if none matches,
							// delList remains the blank FriendItem made here, and removal happens
							// only when its mid is above 0.
							FriendItem delList = new FriendItem();
							for (FriendItem frd : listblock.friendList) {
								if (frd.mid == blockUserId) {
									delList = frd;
								}
							}
							if (delList != null && delList.mid > 0) {
								listblock.friendList.remove(delList);
								((SettingBlockListAdapter)listView.getAdapter()).notifyDataSetChanged();
							}
						} else {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						// The indicator is cleared whether the unblock succeeded or failed.
						showLoading(false, "");
					}
				});
			}
		};
		BlockThread.unBlock(userid, setUnBlockLisner);
		showLoading(true, "");
	}
	
	/**
	 * ユーザー検索リスト取得.
	 *
	 * @param rowno the rowno
	 * @param listener the listener
	 * @param showLoading the show loading
	 */
	public void fechtSearchUserList(long rowno, PocketColonyCompleteListener listener, final boolean showLoading) {
		// Sends nothing for a negative rowno or an empty searchWord. The request asks for 20 rows
		// from rowno in ascending order, with search_type nickname when searchTypeIndex is 0 and
		// mycode otherwise.
		if(rowno >= 0 ) {
			if(!"".equals(searchWord)){
				// The no-result text is set before sending and made visible in the callback, so
				// the empty view shows it when nothing matches.
				listEmptyViewMessage.setText(R.string.i_list_search_no_result);
				listEmptyViewMessage.setGravity(Gravity.CENTER);
				FriendThread t = new FriendThread("/rpc/friend/searchuser");
				t.addParam("rowcnt", 20);
				t.addParam("rowno", rowno);
				t.addParam("order", "asc");
				t.addParam("search_word", searchWord);
				if(searchTypeIndex == 0) {
					t.addParam("search_type", "nickname");
				}else{
					t.addParam("search_type", "mycode");		
				}
				if (listener != null) {
					t.setCompleteListener(listener);
				} else {
					// The default callback handles the result in onCompleteAction below, while the
					// deprecated onComplete is left empty.
					t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
						@Override
						public void onCompleteAction(final JsonResultModel rt) {
							SettingBlockListHandler.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(rt.success){
										// A successful reply without data becomes an empty
										// FriendM, so the adapter in this branch always receives a
										// non-null model.
										listblock = null;
										listblock = (FriendM)rt.getResultData();
										if(listblock == null) {
											listblock = new FriendM();
										}
										// Same loader-row rule as the block list: a positive rowno
										// appends one blank FriendItem with ui_loader set.
										if( listblock.friendList!= null && listblock.rowno > 0 ){
											FriendItem blankModel = new FriendItem();
											blankModel.ui_loader = true;
											listblock.friendList.add(blankModel);
										}
										listEmptyViewMessage.setVisibility(View.VISIBLE);
										listView.setAdapter(new SettingBlockListAdapter(SettingBlockListHandler.this.getActivity(), SettingBlockListHandler.this.listblock, cacheManager, searchWord, SettingBlockListHandler.this,true));
									} else {
										// Errors are shown only for calls that also showed the
										// loading indicator; other failures show nothing, and the
										// indicator is cleared either way.
										if(showLoading){
											SettingBlockListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage(rt) ));
										}
									}
									SettingBlockListHandler.this.showLoading(false, "");
								}
							});
						}
						@Override
						@Deprecated
						public void onComplete(JsonResultModel rt,Object obj){}
					});
				}
				// The thread is started before the indicator is shown, as in fetchBlockUserList.
				t.start();
				if (showLoading)
					showLoading(true, "");
				
			}
		}
	}
	
	/**
	 * Scales the option panel's framed background and its two radio buttons by mFactorSW and gives
	 * each frame piece its bitmap through mRmpManager; only the passed view is changed, so it runs
	 * on each freshly inflated panel.
	 */
	void fitLayoutSearchOptionList(View body) {
		ll = (LinearLayout) body.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width = (int)(272*mFactorSW);
		fllp.height = (int)(200*mFactorSW);
		ll.setLayoutParams(fllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25*mFactorSW), (int)(34*mFactorSW), (int)(34*mFactorSW));
		iv = (ImageView) body.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34*mFactorSW);
		lllp.topMargin = (int)(25*mFactorSW);
		iv.setLayoutParams(lllp);

		// The sankaku piece is 59 units tall, equal to the 25-unit top margin plus the 34-unit
		// height of the top pieces beside it.
		iv = (ImageView) body.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku );
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(46*mFactorSW);
		lllp.height = (int)(59*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) body.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34*mFactorSW);
		lllp.topMargin = (int)(25*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) body.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25*mFactorSW), (int)(34*mFactorSW), (int)(34*mFactorSW));
		
		iv = (ImageView) body.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) body.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) body.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34*mFactorSW), (int)(46*mFactorSW));
		
		iv = (ImageView) body.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(46*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) body.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34*mFactorSW), (int)(46*mFactorSW));
		
		// option list
		rg = (RadioGroup) body.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int)(19*mFactorSW);
		fllp.topMargin = (int)(48*mFactorSW);
		rg.setLayoutParams(fllp);

		// Both radio buttons get a 26-unit font and a 12-unit left padding, for example 18 pixels
		// of padding at mFactorSW 1.5.
		final int radioBtnFontSize = 26;
		final int radioBtnFontPandingLeft = 12;
		radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230*mFactorSW);
		rglp.height = (int)(64*mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(radioBtnFontSize*mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(radioBtnFontPandingLeft*mFactorSW));
		
		radioBtn = (RadioButton) body.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230*mFactorSW);
		rglp.height = (int)(64*mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(radioBtnFontSize*mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(radioBtnFontPandingLeft*mFactorSW));

	}
	
	/**
	 * Replaces only the left padding with des and keeps the top, right and bottom padding the
	 * button already has.
	 */
	void setRadioBtnPanding(View btn, int des) {
		btn.getPaddingLeft();
		int top = btn.getPaddingTop();
		int right = btn.getPaddingRight();
		int bottom = btn.getPaddingBottom();

		btn.setPadding(des, top, right, bottom);
	}
	
	/**
	 * Stores the empty view's message TextView in listEmptyViewMessage; _changeTab and
	 * fechtSearchUserList change its text, so this must run before either, which initList does by
	 * calling it before _changeTab.
	 */
	void fitLayoutEmptyView(View empty) {
		listEmptyViewMessage = (TextView) empty.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40*mFactorSW), (int)(40*mFactorSW), (int)(40*mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
	}
}
