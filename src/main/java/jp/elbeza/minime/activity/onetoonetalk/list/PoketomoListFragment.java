/*
 * Shows a paged, searchable, sortable list of friends and hands the tapped one to the host
 * activity to start a one-to-one talk. Each fetch goes through fetchFriend, which sends the query
 * text, a page size of 20, the last row number and the chosen sort order to
 * FriendThread.searchFriend. The reply reaches SearchFriendCompleteListener, which on the UI
 * thread appends new rows, stores the next row number and picks which empty view to show. A new
 * query or sort order clears the list, resets the row number and bumps mFetchGeneration, so
 * replies to the earlier search are dropped; scrolling down near the end asks for the next page.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.activity.onetoonetalk.dialog.NotificationDialogFragment;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

public class PoketomoListFragment extends ListFragment implements View.OnClickListener, TextView.OnEditorActionListener, OnListScrollListener.OnListScrollDerectionDetectLIstener {
	private final static String TAG = PoketomoListFragment.class.getSimpleName();

	/**
	 * Request code handed to NotificationDialogFragment with this fragment as target when a friend
	 * fetch fails.
	 */
	private static final int REQUEST_CODE_FAIL_FETCH_FRIEND = 100;


	/** 次のリストを読み込み始める、リスト末尾からのインデックス */
	private static final int RELOAD_POSITION = 5;

	/**
	 * Index into both mSortStringsResources and FriendThread.ORDER_CRITERIA; the click handler
	 * maps the seven sort views to 0..6 in the same order as the list below, and the default 0
	 * matches the label set in onViewCreated.
	 */
	private int mSortCritariaIndex;
	/**
	 * True while a search request is out; fetchFriend sends nothing while it is set.
	 */
	private boolean mNowFriendLoading = false;
	/**
	 * Bumped on every new query or sort change; each reply listener captures the value at creation
	 * and is ignored if it no longer matches.
	 */
	private int mFetchGeneration;
	/**
	 * Row offset sent with the next search; 0 for a fresh list, then replaced by the rowno of each
	 * accepted reply.
	 */
	private long mLastRowNo;
	private Button mSortSelectorButton;
	private EditText mQEditText;
	private ViewGroup mSortOrderContainer;
	private PocketColonyListener mPocketColonyCompleteListener;
	private PoketomoListAdapter mAdapter;
	private View mActualEmptyView;
	private View mSearchResultEmptyView;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnStartOneToOneTalkButtonClickListener mOnStartOneToOneTalkButtonClickListener;

	/**
	 * Scratch references reused by fitLayout for each view it resizes; they hold no state between
	 * calls.
	 */
	private TextView tv;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;

	/** ソート項目の文字サイズと左右パディング（640px幅基準） */
	private int radioBtnFontSize = 26;
	private int radioBtnFontPandingLeft = 12;

	/**
	 * Each pair is a sort option's string resource and the label resource; only the second is read
	 * here, to set the sort button text.
	 */
	private List<Pair<Integer, Integer>> mSortStringsResources = new ArrayList<Pair<Integer, Integer>>() {
		private static final long serialVersionUID = -6617793478459402899L;

		{
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_name, R.string.onetoonetalk_poketomo_sort_name_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_new, R.string.onetoonetalk_poketomo_sort_new_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_old, R.string.onetoonetalk_poketomo_sort_old_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_star, R.string.onetoonetalk_poketomo_sort_star_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_level_desc, R.string.onetoonetalk_poketomo_sort_level_desc_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_level_asc, R.string.onetoonetalk_poketomo_sort_level_asc_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_login, R.string.onetoonetalk_poketomo_sort_login_label));
		}
	};

	/**
	 * Registered for OneToOneTalkActivity.ACTION_CLOSE_ACTIVITY in onActivityCreated and
	 * unregistered in onDestroy; it only drops focus from the search box and hides the soft
	 * keyboard.
	 */
	private BroadcastReceiver mBroadcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mQEditText.clearFocus();
			hideKeyboard();
		}
	};


	public static PoketomoListFragment newInstance() {
		final PoketomoListFragment fragment = new PoketomoListFragment();

		return fragment;
	}

	/**
	 * Both host interfaces are optional; if the activity is not an IAbsoluteActivity,
	 * mPocketColonyCompleteListener stays null and fetchFriend passes no reply listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnStartOneToOneTalkButtonClickListener) {
			mOnStartOneToOneTalkButtonClickListener = (OnStartOneToOneTalkButtonClickListener) activity;
		}

		if (activity instanceof IAbsoluteActivity) {
			mPocketColonyCompleteListener = new SearchFriendCompleteListener(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_poketomo_list, container, false);

		fitLayout(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Context context = getActivity();
		// The adapter starts empty; rows are added only by search replies.
		mAdapter = new PoketomoListAdapter(context, new ArrayList<FriendM.FriendItem>());

		setListAdapter(mAdapter);

		// The ListFragment's own empty view is kept hidden; this fragment shows mActualEmptyView
		// or mSearchResultEmptyView instead, chosen after a reply.
		getListView().getEmptyView().setVisibility(View.GONE);

		mOnScrollListener = new OnListScrollListener(this);
		getListView().setOnScrollListener(mOnScrollListener);
		mQEditText = (EditText) view.findViewById(R.id.q_text_edit);
		mQEditText.setOnEditorActionListener(this);

		mSortOrderContainer = (ViewGroup) view.findViewById(R.id.sort_order_container);
		mSortOrderContainer.setVisibility(View.GONE);
		mSortSelectorButton = (Button) view.findViewById(R.id.sort_selector_button);
		mSortSelectorButton.setOnClickListener(this);

		mActualEmptyView = view.findViewById(R.id.actual_empty);
		mSearchResultEmptyView = view.findViewById(R.id.search_result_is_empty);

		mActualEmptyView.setVisibility(View.GONE);
		mSearchResultEmptyView.setVisibility(View.GONE);


		view.findViewById(R.id.sort_by_name_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_new_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_old_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_star_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_lebel_desc_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_lebel_asc_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_login_text_view).setOnClickListener(this);
		view.findViewById(R.id.make_friend_button).setOnClickListener(this);

		// Index 0 matches the default value of mSortCritariaIndex, so the button text agrees with
		// the sort order of the first fetch.
		changeButtonLabel(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OneToOneTalkActivity.ACTION_CLOSE_ACTIVITY);
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// The receiver is registered before the first fetch, and the first page is requested with
		// mLastRowNo still 0.
		localBroadcastManager.registerReceiver(mBroadcaseReceiver, intentFilter);

		this.fetchFriend();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		final Context context = getActivity();
		// The activity may already be gone here, so unregistering and hiding the keyboard are
		// skipped then, as both need a Context.
		if(context != null) {
			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.unregisterReceiver(mBroadcaseReceiver);

			hideKeyboard();
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including any view id the switch does not handle.
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

		int viewId = v.getId();
		switch (viewId) {
		case R.id.sort_selector_button:
			onSortSelectorButtonClick();
			break;
		case R.id.make_friend_button:
			onMakeFriendButtonClick();
			break;
		case R.id.sort_by_name_text_view:
			sorByTexttClick(0);
			break;
		case R.id.sort_by_new_text_view:
			sorByTexttClick(1);
			break;
		case R.id.sort_by_old_text_view:
			sorByTexttClick(2);
			break;
		case R.id.sort_by_star_text_view:
			sorByTexttClick(3);
			break;
		case R.id.sort_by_lebel_desc_text_view:
			sorByTexttClick(4);
			break;
		case R.id.sort_by_lebel_asc_text_view:
			sorByTexttClick(5);
			break;
		case R.id.sort_by_login_text_view:
			sorByTexttClick(6);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// A soft keyboard action arrives with no KeyEvent, so SEARCH or NEXT is checked then; a
		// hardware key arrives with an event, and ENTER or SOFT_RIGHT counts as submitting the
		// query.
		if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT))
				|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			handled = true;

			// Starts a new search: clears rows, resets the offset, bumps the generation so any
			// reply in flight is discarded, and clears the loading flag so fetchFriend is not
			// blocked by that earlier request.
			mAdapter.clear();
			getListView().getEmptyView().setVisibility(View.GONE);
			mLastRowNo = 0;
			mFetchGeneration++;
			mNowFriendLoading = false;
			this.fetchFriend();
		}

		// Returns true only for a submit, consuming it; other actions fall through to the default
		// handling.
		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The keyboard is hidden and the partner passed on only when the host activity implements
		// the listener; otherwise a tap does nothing.
		final FriendM.FriendItem partner = mAdapter.getItem(position);
		if (mOnStartOneToOneTalkButtonClickListener != null) {
			hideKeyboard();
			mOnStartOneToOneTalkButtonClickListener.onStartOneToOneTalkButtonClickListener(partner);
		}
	}

	@Override
	public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fetches when the last visible row is within RELOAD_POSITION of the end: with 20 rows and
		// 8 visible, first row 8 gives 16 > 15 and fetches, first row 7 gives 15 > 15 and does
		// not. Repeated calls while a page loads are dropped by the loading flag.
		if (firstVisibleItem + visibleItemCount > totalItemCount - RELOAD_POSITION) {
			this.fetchFriend();
		}
	}

	private void onSortSelectorButtonClick() {
		hideKeyboard();
		showHideSortOrderContainer();
	}

	private void showHideSortOrderContainer() {
		final int visible = mSortOrderContainer.getVisibility();
		if (visible == View.VISIBLE) {
			mSortOrderContainer.setVisibility(View.GONE);
		} else {
			mSortOrderContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggling the container here closes it, as it was open for the option to be clicked. Choosing
	 * the current option only closes it; a new option resets paging the same way a new query does.
	 */
	private void sorByTexttClick(int index) {
		showHideSortOrderContainer();

		if (mSortCritariaIndex != index) {
			mSortCritariaIndex = index;

			changeButtonLabel(index);

			mLastRowNo = 0;
			mFetchGeneration++;
			mNowFriendLoading = false;
			mAdapter.clear();
			getListView().getEmptyView().setVisibility(View.GONE);
			this.fetchFriend();
		}
	}

	private void onMakeFriendButtonClick() {
		final Context context = getActivity();
		final Intent intent = new Intent(context, CommonListActivity.class);
		// Opens the common list screen as the friends list with the friend-search flag set.
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
		intent.putExtra("ba_search_friend", true);
		context.startActivity(intent);
	}

	private void changeButtonLabel(int index) {
		// Throws for an index outside 0..6, the seven entries added above.
		final  Pair<Integer, Integer> labelResourcePair = mSortStringsResources.get(index);
		mSortSelectorButton.setText(labelResourcePair.second);
	}

	private void hideKeyboard() {
		// Needs an attached activity, since getActivity() is dereferenced directly.
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			final IBinder windowToken = mQEditText.getWindowToken();
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	private void fetchFriend() {
		// The query is read from the box at fetch time, so a paging call uses whatever text is
		// there now, even if it was never submitted.
		final String q = mQEditText.getText().toString();
		getListView().getEmptyView().setVisibility(View.GONE);
		mSearchResultEmptyView.setVisibility(View.GONE);
		mActualEmptyView.setVisibility(View.GONE);

		// Only one search is in flight at a time. The flag is cleared in
		// SearchFriendCompleteListener.onComplete, or when the query or sort order changes, so
		// paging calls are dropped until a reply arrives.
		if (mNowFriendLoading != true) {
			mNowFriendLoading = true;
			// The reply listener is built here, so it captures the current mFetchGeneration at
			// request time.
			final FriendThread.OrderStringPair sortBy = FriendThread.ORDER_CRITERIA[mSortCritariaIndex];
			FriendThread.searchFriend(q, 20, mLastRowNo,  sortBy, mPocketColonyCompleteListener != null ? new SearchFriendCompleteListener(getActivity()) : null);
		}
	}

	private void fitLayout(final View v) {
		if (PC_Variables.getDisplayMetrics(null) != null) {
			// Scale factor for layouts drawn at 640 px wide; on a 1080 px screen it is 1.6875, so
			// the 34 px title text becomes (int)57.375 = 57. If no display metrics exist, nothing
			// is resized and the layout keeps its XML sizes.
			double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

			//タイトル
			tv = (TextView) v.findViewById(R.id.title_text_view);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));
			LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(560 * mFactorSW), (int)(68 * mFactorSW));

			LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, v.findViewById(R.id.search_form),
					LayoutUtil.NONE_PARAM, (int)(8 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(8 * mFactorSW));

			//検索欄
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.q_text_edit), LayoutUtil.NONE_PARAM, (int)(52 * mFactorSW));

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.sort_selector_button),
					(int)(10 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(188 * mFactorSW), (int)(64 * mFactorSW));
			//ソート項目ボタン
			Button btn = (Button)v.findViewById(R.id.sort_selector_button);
			// The sort button padding is set directly; its bottom padding (15) is larger than the
			// top (10).
			btn.setPadding((int)(8 * mFactorSW), (int)(10 * mFactorSW), (int)(8 * mFactorSW), (int)(15 * mFactorSW));

			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popup_contents_top), (int)(23 * mFactorSW));
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popup_contents_bottom), (int)(24 * mFactorSW));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.make_friend_button), (int)(284 * mFactorSW), (int)(92 * mFactorSW));

			//並び変え項目ボタン
			iv = (ImageView)v.findViewById(R.id.bg_option_lt);
			// The corner images of the sort popup frame get fixed 34 px squares with a 25 px top
			// offset, matching the top margin of the two edge pieces on either side of the pointer
			// image.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

			iv = (ImageView)v.findViewById(R.id.bg_option_mt_1);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.height = (int)(34 * mFactorSW); lllp.topMargin = (int)(25 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_sankaku);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.width = (int)(46 * mFactorSW); lllp.height = (int)(59 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_mt_2);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.height = (int)(34 * mFactorSW); lllp.topMargin = (int)(25 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_rt);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

			iv = (ImageView)v.findViewById(R.id.bg_option_ml);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.width = (int)(34 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_mr);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.width = (int)(34 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_lb);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

			iv = (ImageView)v.findViewById(R.id.bg_option_mb);
			lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lllp.height = (int)(46 * mFactorSW); iv.setLayoutParams(lllp);

			iv = (ImageView)v.findViewById(R.id.bg_option_rb);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_name_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			// At 1.6875 the option text becomes (int)43.875 = 43 px and the side padding
			// (int)20.25 = 20 px; the same values are applied to all seven options.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_new_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_old_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_star_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_lebel_desc_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_lebel_asc_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));

			tv = (TextView) v.findViewById(R.id.sort_by_login_text_view);
			LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tv, (int)(64 * mFactorSW));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(radioBtnFontSize * mFactorSW));
			setRadioBtnPanding(tv, (int)(radioBtnFontPandingLeft * mFactorSW));


		}
	}

	/**
	 * Sets equal left and right padding and keeps the view's current top and bottom padding.
	 */
	void setRadioBtnPanding (View btn, int des) {
		int top = btn.getPaddingTop();
		int bottom = btn.getPaddingBottom();
		btn.setPadding(des, top, des, bottom);
	}


	/**
	 * Implemented by a host activity that starts the talk; picked up in onAttach.
	 */
	public interface OnStartOneToOneTalkButtonClickListener {
		public void onStartOneToOneTalkButtonClickListener(FriendM.FriendItem partner);
	}

	private class SearchFriendCompleteListener extends PocketColonyListener {
		/**
		 * Field initialisers run on construction, so this is the generation when the request was
		 * sent, not when the reply arrives.
		 */
		private final int mGeneration = mFetchGeneration;

		public SearchFriendCompleteListener(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onComplete(final JsonResultModel result, final Object obj) {
			// The reply may arrive after the fragment is detached; then it is dropped without
			// touching views or state.
			final Activity activity = PoketomoListFragment.this.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A stale reply leaves the loading flag alone; the reset that bumped the
						// generation already cleared it.
						if (mGeneration != mFetchGeneration) {
							return;
						}
						// Loading flag reset
						mNowFriendLoading = false;
						if (result.isSuccess() == true && obj != null) {
							final FriendM friendsList = (FriendM) obj;
							// rowno保持
							mLastRowNo = friendsList.rowno;
							if(friendsList.friendList == null) {
								showErrorDialog();
							} else {
								final int previousItemCount = mAdapter.getCount();
								// Rows whose mid matches a row already in the adapter are skipped,
								// so overlapping pages do not show a friend twice; each check
								// scans the whole adapter.
								for (FriendM.FriendItem friend : friendsList.friendList) {
									final int existsItemCount = mAdapter.getCount();
									boolean friendExists = false;
									for (int i = 0; i < existsItemCount; i++) {
										final FriendM.FriendItem existsUser = mAdapter.getItem(i);
										if (existsUser.mid == friend.mid) {
											friendExists = true;
											break;
										}
									}
									if (friendExists == false) {
										mAdapter.add(friend);
									}
								}

								final int count = mAdapter.getCount() - previousItemCount;

								final int adapterItemCount = mAdapter.getCount();
								try {
									// Scrolls to the first row of the page just received. With 20
									// rows before and 20 new ones, 40 - 20 = 20. count excludes
									// rows skipped as duplicates, so with 5 duplicates the target
									// is 35 - 15 = 20.
									getListView().setSelection(adapterItemCount - count);
								} catch (IllegalStateException e) {
									DebugManager.printStackTrace(e);
								}

								mAdapter.notifyDataSetChanged();

								final String q = mQEditText.getText().toString();
								// An empty result with no query shows the no-friends view, with a
								// query the no-match view; when rows exist, both stay hidden as
								// set in fetchFriend.
								if (mAdapter.isEmpty() == true) {
									if (TextUtils.isEmpty(q) == true) {
										mSearchResultEmptyView.setVisibility(View.GONE);
										mActualEmptyView.setVisibility(View.VISIBLE);
									} else {
										mSearchResultEmptyView.setVisibility(View.VISIBLE);
										mActualEmptyView.setVisibility(View.GONE);
									}
								}
							}
						} else {
							// A failed result or a missing payload also shows the error dialog.
							showErrorDialog();
						}
					}
				});
			}
		}

		private void showErrorDialog() {
			final Fragment targetFragment = PoketomoListFragment.this;
			// The dialog is shown through this fragment's manager with this fragment as target and
			// REQUEST_CODE_FAIL_FETCH_FRIEND as the request code.
			final FragmentManager fragmentManager = targetFragment.getFragmentManager();
			final int messageResourceId = R.string.onetoonetalk_fail_fetch_friend;
			NotificationDialogFragment.showMe(fragmentManager, targetFragment, REQUEST_CODE_FAIL_FETCH_FRIEND, messageResourceId);
		}
	}
}
