/*
 * Shows the one-to-one talk threads stored in a local table and keeps that table in step with the
 * server. onActivityCreated clears the stored last update time and starts a cursor loader over the
 * table. The first onResume, and each qualifying scroll down, asks the server for talks newer than
 * the stored time. The server listener writes each item into the table, stores the largest ut seen
 * and sends a local broadcast whose receiver restarts the loader. A delete keeps the message id
 * pending through a confirm dialog and the server call, then starts the local delete task;
 * callbacks to the host activity are bound in onAttach.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListRow;
import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.minime.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import jp.elbeza.minime.activity.onetoonetalk.list.OnListScrollListener.OnListScrollDerectionDetectLIstener;
import jp.elbeza.minime.activity.onetoonetalk.list.TalkListAdapter.Mode;
import jp.elbeza.minime.activity.onetoonetalk.list.TalkListAdapter.OnDeleteButtonClickListener;
import jp.elbeza.minime.activity.onetoonetalk.list.asynctask.DeleteTalkListAsyncTask;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM.DeleteTalkResultData;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM.TalkListResultData;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.SoundEffectManager;

/**
 * 1対1トークリストを表示する
 */
public class TalkListFragment extends ListFragment implements
												LoaderCallbacks<Cursor>,
                                                OnClickListener,
												OnDeleteButtonClickListener,
                                                OnListScrollDerectionDetectLIstener{
	
	/**
	 * Also used as the prefix of PREF_KEY_LAST_UT.
	 */
	private static final String TAG = TalkListFragment.class.getCanonicalName();
	
	/**
	 * このフラグメントのインスタンスを取得するメソッド
	 * @return 1対1トークリスト画面のインスタンス
	 */
	public static TalkListFragment getInstance() {
		return new TalkListFragment();
	}
	
	/**
	 * フラグメントタグ
	 */
	public static final String FRAGMENT_TAG = TalkListFragment.class.getCanonicalName();
	
	/**
	 * 1対1トーク一覧リストItemをクリックしたことを伝えるリスナー
	 */
	public static interface OnTalkThreadItemClickListener {
		
		/**
		 * 1対1トーク一覧リストItemをクリックしたことを伝えるメソッド
		 * @param pair ItemをクリックしたFriendItem
		 * @param nmc Itemをクリックしたときの未読件数
		 */
		public void onTalkThreadItemClickListener(FriendItem pair, int nmc);
	}
	
	/**
	 * 1対1トークを開始ボタンをクリックしたことを知らせるリスナー
	 */
	public static interface OnStartTalkButtonClickListener {
		
		/**
		 * 1対1トークを開始ボタンをクリックしたことを知らせるメソッド
		 */
		public void onStartTalkButtonClick();
	}
	
	/**
	 * 1対1トークリストに遷移したことを通知するリスナー
	 */
	public static interface OnTalkListEnterListener {
		
		/**
		 * 1対1トークリストに遷移したときに通知するメソッド（毎回）
		 */
		public void onTalkListEnter();
	} 
	
	/**
	 * Called at the end of every onLoadFinished with the row count and the adapter mode after any
	 * reset to NORMAL.
	 */
	public static interface OnLoadTalkListCompleteListener {
		
		/**
		 * 1対1トーク一覧ローダー完了通知
		 * @param count 一覧件数がが返ってきたらそのまま、何も返ってこなかったら 0(ゼロ)
		 */
		public void onLoadTalkListComplete(int count, Mode mode);
	}
	
	/**
	 * 1対1トーク一覧リストItemをクリックしたことを伝えるリスナー
	 */
	private OnTalkThreadItemClickListener mOnTalkThreadItemClickListener;
	
	/**
	 * 1対1トークを開始ボタンをクリックしたことを知らせるリスナー
	 */
	private OnStartTalkButtonClickListener mOnStartTalkButtonClickListener;
	
	/**
	 * 1対1トークリストに遷移したことを通知するリスナー
	 */
	private OnTalkListEnterListener mOnTalkListEnterListener;
	
	/**
	 * 1対1トークリストのローダー完了通知リスナー
	 */
	private OnLoadTalkListCompleteListener mOnLoadTalkListCompleteListener;

    /**
     * Built in onViewCreated with this fragment as its direction listener; of the three callbacks
     * only onScrollDown does anything.
     */
    private OnListScrollListener mOnListScrollListener;

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Each callback field is set only when the activity implements that interface; otherwise
    	// it stays null and the matching event is dropped.
    	if(activity instanceof OnStartTalkButtonClickListener) {
    		mOnStartTalkButtonClickListener = (OnStartTalkButtonClickListener)activity;
    	}
    	
    	if(activity instanceof OnTalkThreadItemClickListener) {
    		mOnTalkThreadItemClickListener = (OnTalkThreadItemClickListener)activity;
    	}
    	
    	if(activity instanceof OnTalkListEnterListener) {
    		mOnTalkListEnterListener = (OnTalkListEnterListener)activity;
    	}
    	
    	if(activity instanceof OnLoadTalkListCompleteListener) {
    		mOnLoadTalkListCompleteListener = (OnLoadTalkListCompleteListener)activity;
    	}
    	
    	// The two server listeners exist only for an IAbsoluteActivity host; otherwise they stay
    	// null and null is what talkList and deleteTalk receive.
    	if(activity instanceof IAbsoluteActivity) {    		
    		mTalkListPocketColonyListener = new TalkListPocketColonyListener(activity);
    		mDeleteMessageListCompleteListener = new DeleteTalkPocketColonyListener(activity);
    	}
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
    	// The receiver is registered only between onResume and onPause, so a broadcast sent while
    	// paused reaches no receiver here.
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(ACTION_GET_TALK_LIST_COMPLETE);
    	intentFilter.addAction(ACTION_EDIT_BUTTON_CLICK);
    	intentFilter.addAction(ACTION_CANCEL_BUTTON_CLICK);
    	intentFilter.addAction("action_delete_talk_list_complete");
    	LocalBroadcastManager localBroadcastManager = 
    				LocalBroadcastManager.getInstance(activity);
    	localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    	
    	// mFirst is set true again in onActivityCreated, so the server fetch runs on the first
    	// resume after each activity creation, not on every resume.
    	if(mFirst) {
    		mFirst = false;
    		fetchTalkList();
    	}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
    	LocalBroadcastManager localBroadcastManager = 
    				LocalBroadcastManager.getInstance(activity);
    	localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, 
														ViewGroup container,
														Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_talk_list, 
																container, 
																false);
		fitLayout(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept hidden until a load finds no rows.
		mEmptyView = view.findViewById(android.R.id.empty);
		mEmptyView.setVisibility(View.GONE);

        mOnListScrollListener = new OnListScrollListener(this);
        getListView().setOnScrollListener(this.mOnListScrollListener);
		
		mTalkPlusButton = (ImageButton)view.findViewById(R.id.talk_plus_button);
		mTalkPlusButton.setVisibility(View.VISIBLE);
    	mTalkPlusButton.setOnClickListener(this);
    	View startTalkButton = view.findViewById(R.id.start_talk_button);
    	startTalkButton.setOnClickListener(this);    	
    	
    	if(mOnTalkListEnterListener != null) {
    		mOnTalkListEnterListener.onTalkListEnter();
    	}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its cursor already moved to the clicked position, and the row is
		// read from it.
		Cursor cursor = (Cursor)mAdapter.getItem(position);
		TalkListRow row = TalkListRow.generateFromCursor(cursor);
		int nmc = row.nmc;
		
		FriendItem pair = new FriendItem();
		// mid is narrowed to int for FriendItem.
		pair.mid = (int)row.friendinfo.mid;
		pair.nickname = row.friendinfo.nickname;
		pair.starsignid = row.friendinfo.starsignid;
		// friendstatus becomes the string "friend" or "none".
		if(row.friendinfo.isFriend()) {
			pair.friendstatus = "friend";
		} else {
			pair.friendstatus = "none";
		}
		
		if(mOnTalkThreadItemClickListener != null) {
			mOnTalkThreadItemClickListener.onTalkThreadItemClickListener(pair, nmc);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mFirst = true;

		// Removing the stored time makes the first fetch after creation read the default 0, so the
		// whole list is requested.
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		Editor editor = pref.edit();
		editor.remove(PREF_KEY_LAST_UT);
		editor.commit();
		
		// The adapter starts with no cursor; this fragment is its delete button listener.
		mAdapter = new TalkListAdapter(getActivity(), null, this);
		setListAdapter(mAdapter);
		
		// Loading the table does not wait for the server; rows already stored show first.
		loadTalkList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ConfirmDialogFragment reports back here with the pressed DialogInterface button as
		// resultCode. Only the delete request is handled. Any other resultCode leaves the pending
		// id set.
		switch(requestCode){ 
		case REQUEST_CODE_DELETE_TALK_LIST: 
			switch(resultCode) {
			case DialogInterface.BUTTON_POSITIVE:
				deleteTalkThread();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mDeketedMsgNo = -1;
				break;
			}
			
			break;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// getListView throws IllegalStateException when the content view does not exist; the
		// exception is only logged and the loader is still created.
		try {
            ListView listView = getListView();
            View emptyView = listView.getEmptyView();
            emptyView.setVisibility(View.GONE);
		} catch (IllegalStateException e) {
			DebugManager.printStackTrace(e);
		}
		
		Activity activity = getActivity();
		TalkListLoader loader = new TalkListLoader(activity);
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor; the loader owns and closes its cursors.
		mAdapter.swapCursor(data);
        // Visibility starts from the non-empty layout and is then overridden. With 0 rows in
        // NORMAL the empty view shows and list and plus button hide; with 3 rows in EDIT the list
        // shows but the plus button stays hidden.
        getListView().setVisibility(View.VISIBLE);
		mTalkPlusButton.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		
		if(data == null || data.getCount() == 0) {
			mTalkPlusButton.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);			
			// An empty list cannot stay in edit mode.
			mAdapter.changeMode(Mode.NORMAL);
		}
		
		// Read after the possible reset, so an empty result always reports NORMAL.
		Mode mode = mAdapter.getCurrentMode();
		if(mode == Mode.EDIT) {
			mTalkPlusButton.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
		
		if(mOnLoadTalkListCompleteListener != null) {
			// A null cursor counts as 0 rows.
			int count = data != null ? data.getCount() : 0;
			mOnLoadTalkListCompleteListener.onLoadTalkListComplete(count, mode);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
		mTalkPlusButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every click, before the button is told apart.
		SoundEffectManager manager = SoundEffectManager.getInstance();
		manager.playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

		switch(v.getId()) {
		case R.id.talk_plus_button:
			// Only the plus button logs the analytics event; both buttons then notify the host.
			FlurryAgent.logEvent(getString(R.string.f_tap_sns1on1friendselect));
			onStartTalkButtonClick();
			break;
		case R.id.start_talk_button:
			onStartTalkButtonClick();
			break;
		}
	}

    /**
     * The edit and cancel actions are public so other components can broadcast them; the
     * list-complete action is private to this class.
     */
    public static final String ACTION_EDIT_BUTTON_CLICK
    				= "action_edit_button_click";
    public static final String ACTION_CANCEL_BUTTON_CLICK
    				= "action_cancel_button_click";
    private static final String ACTION_GET_TALK_LIST_COMPLETE
    				= "action_get_talk_list_complete";
    /**
     * Request code of the fetch-failure dialog; onActivityResult has no case for it.
     */
    private static final int REQUEST_CODE_GET_TALK_LIST = 100;
	public static final String PREF_KEY_LAST_UT = TalkListFragment.TAG + ".pref_key_last_ut";
	private static final int LOADER_ID_LOAD_TALK_LIST = 200;
	/**
	 * How many rows before the end a downward scroll starts a new fetch.
	 */
	private static final int RELOAD_POSITION = 5;
	
	private static final int REQUEST_CODE_DELETE_TALK_LIST = 110;
	
	/**
	 * Id of the thread waiting for deletion; -1 means none. Set by the delete button, cleared on
	 * cancel, on server failure and once the local delete task has started.
	 */
	private long mDeketedMsgNo = -1;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	// Both completion actions restart the loader so the cursor re-reads the table; the
        	// delete action is matched by its literal string.
        	if(TextUtils.equals(action, ACTION_GET_TALK_LIST_COMPLETE)
        		|| TextUtils.equals(action, "action_delete_talk_list_complete")) {
        		
        		LoaderManager loaderManager = getLoaderManager();
				loaderManager.restartLoader(LOADER_ID_LOAD_TALK_LIST, null, TalkListFragment.this);
        		
        	} else if(TextUtils.equals(action, ACTION_CANCEL_BUTTON_CLICK)) { 
        		
        		// Cancel returns to NORMAL, and the plus button comes back only when the adapter
        		// has rows, so it stays hidden over the empty view.
        		mAdapter.changeMode(Mode.NORMAL);
        		
        		if(!mAdapter.isEmpty()) {
        			mTalkPlusButton.setVisibility(View.VISIBLE);
        		}
        		
        	} else if(TextUtils.equals(action, ACTION_EDIT_BUTTON_CLICK)) {
        		
        		// Edit hides the plus button before the adapter switches to EDIT.
        		mTalkPlusButton.setVisibility(View.GONE);
        		mAdapter.changeMode(Mode.EDIT);
        		
        	}
        }
    };
    private boolean mFirst = true;
	private View mEmptyView;
	private TalkListAdapter mAdapter;
	private ImageButton mTalkPlusButton;
	
	private PocketColonyListener mTalkListPocketColonyListener;
	private PocketColonyCompleteListener mDeleteMessageListCompleteListener;

	@Override
	public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 rows, the condition is first + visible > 15: first 8 with 8 visible gives 16 and
        // fetches, first 5 with 8 visible gives 13 and does not. Every scroll-down callback that
        // meets the condition sends a request.
        if (firstVisibleItem + visibleItemCount > (totalItemCount - RELOAD_POSITION)) {
            this.fetchTalkList();
        }
    }

    private void onStartTalkButtonClick() {
		if(mOnStartTalkButtonClickListener != null) {
			mOnStartTalkButtonClickListener.onStartTalkButtonClick();
		}
	}
	
	/**
	 * Handles the talkList result on the UI thread; nothing happens once the fragment has no
	 * activity.
	 */
	private class TalkListPocketColonyListener extends PocketColonyListener {
		
		public TalkListPocketColonyListener(Activity activity) {
			super(activity, false);
		}
		
		@Override
		protected void onComplete(final JsonResultModel result, final Object obj) {
			final Activity activity = TalkListFragment.this.getActivity();
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On failure a dialog is shown, and the table and stored time stay as they
						// were.
						if(!result.isSuccess()) {
							FragmentManager fragmentManager = TalkListFragment.this.getFragmentManager();
							ConfirmDialogFragment.showMe(fragmentManager, 
																	TalkListFragment.this, 
																	REQUEST_CODE_GET_TALK_LIST, 
																	R.string.onetoonetalk_fail_get_talk_list);
							return;
						}
						
						TalkListResultData resultData = (TalkListResultData)obj;
						TalkListTable table = new TalkListTable(activity);
						// Seeding with 0 keeps Collections.max from an empty list, which would
						// throw. Items with ut 100 and 250 store 250; with no items the stored
						// time becomes 0.
						List<Long> utList = new ArrayList<Long>();
						utList.add(0L);
						if(resultData.usermsglist != null) {
							for(TalkListResultData.Item item : resultData.usermsglist) {
								// Null items, or items without friendinfo, are neither written nor
								// counted toward the stored time.
								if(item != null && item.friendinfo != null) {
									
									// When isFbFriend holds and fbname is non-empty, fbname
									// replaces nickname before the row is written.
									if(item.friendinfo.isFbFriend() && !TextUtils.isEmpty(item.friendinfo.fbname)) {
										item.friendinfo.nickname = item.friendinfo.fbname;
									}
									
									table.insertOrUpdate(item);
									utList.add(item.ut);
								}
							}
						}
						
						Long lastUt = Collections.max(utList);
						SharedPreferences pref = 
								PreferenceManager.getDefaultSharedPreferences(activity);
						Editor editor = pref.edit();
						editor.putLong(PREF_KEY_LAST_UT, lastUt);
						editor.commit();
						
						// The receiver above answers this by restarting the loader.
						Intent intent = new Intent(ACTION_GET_TALK_LIST_COMPLETE);
						LocalBroadcastManager localBroadcastManager = 
									LocalBroadcastManager.getInstance(activity);
						localBroadcastManager.sendBroadcast(intent);
					}
				});
			}
		}
	}
	
	/**
	 * Requests talks after the stored time, or from 0 when none is stored;
	 * TalkListPocketColonyListener handles the answer.
	 */
	private void fetchTalkList() {
		Activity activity = getActivity();
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(activity);
		long lastUt = pref.getLong(PREF_KEY_LAST_UT, 0);
		OneToOneTalkThread.talkList(lastUt, mTalkListPocketColonyListener);
	}
	
	private void loadTalkList() {
		LoaderManager loaderManager = getLoaderManager();
		// Destroying first means initLoader builds a fresh loader instead of reusing a retained
		// one and its old cursor.
		loaderManager.destroyLoader(LOADER_ID_LOAD_TALK_LIST);
		loaderManager.initLoader(LOADER_ID_LOAD_TALK_LIST, null, this);
	}

	@Override
	public void onDeleteButtonClickListener(int msgid) {
		// The id is held until the dialog answer arrives in onActivityResult, because this
		// fragment is the dialog's target with REQUEST_CODE_DELETE_TALK_LIST.
		mDeketedMsgNo = msgid;
		FragmentManager fragmentManager = getFragmentManager();
		ConfirmDialogFragment.showMe(fragmentManager, 
										TalkListFragment.this, 
										REQUEST_CODE_DELETE_TALK_LIST, 
										R.string.onetoonetalk_confirm_remove_all, 
										true);
	}
	
	/**
	 * メッセージ集（トーク)を全削除する
	 */
	private class DeleteTalkPocketColonyListener extends PocketColonyListener {
		
		public DeleteTalkPocketColonyListener(Activity activity) {
			super(activity, false);
		}
		
		/**
		 * The local delete runs with the pending id only when the server call succeeds; on failure
		 * the pending id is cleared and a toast tells of it.
		 */
		@Override
		protected void onComplete(final JsonResultModel result, final Object obj) {
			final Activity activity = TalkListFragment.this.getActivity();
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(!result.isSuccess()) {
							mDeketedMsgNo = -1;
							Toast.makeText(activity, R.string.onetoonetalk_fail_remove, Toast.LENGTH_LONG).show();
							return;
						}
						
						// The result is cast but not read; only success matters.
						@SuppressWarnings("unused")
						DeleteTalkResultData resultData = (DeleteTalkResultData)obj;
						
						// The task takes the pending id before it is cleared; clearing first would
						// hand it -1.
						DeleteTalkListAsyncTask task = new DeleteTalkListAsyncTask(mDeketedMsgNo);
						task.execute(activity);
						mDeketedMsgNo = -1;
					}
				});
			}
		}
	}
	
	private void deleteTalkThread(){
		// Only a pending id (not -1) is sent to the server.
		if(mDeketedMsgNo > -1){
			OneToOneTalkThread.deleteTalk(mDeketedMsgNo, mDeleteMessageListCompleteListener);	
		}
	}
	/**
	 * Scales a 640-wide design to the screen width. At 1080 wide the factor is 1.6875, so the plus
	 * button becomes 482 by 158 with margins 25 and 1. Without display metrics the XML sizes are
	 * kept.
	 */
	private void fitLayout(View v) {
    	if( PC_Variables.getDisplayMetrics(null) == null ) return;
    	
    	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
    	
    	LayoutUtil.setMarginAndSize(LayoutType.RELATIVE, v.findViewById(R.id.talk_plus_button), 
    															LayoutUtil.NONE_PARAM, (int)(15*mFactorSW), 
    															LayoutUtil.NONE_PARAM, (int)(1*mFactorSW), 
    															(int)(286*mFactorSW), (int)(94*mFactorSW));
    	
    	LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.empty_text), 
																(int)(390*mFactorSW), (int)(34*mFactorSW));
    	LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.empty_pic), 
																(int)(348*mFactorSW), (int)(350*mFactorSW));
    	LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.start_talk_button), 
																(int)(412*mFactorSW), (int)(88*mFactorSW));
    }
}
