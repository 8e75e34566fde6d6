/*
 * Shows the one-to-one message history with one partner, pages more of it in as the user scrolls,
 * and lets the user send messages and delete their own messages. The partner and an unread count
 * arrive as fragment arguments. The first fetch runs in onActivityCreated, unless the user has
 * been sent to the cover screen or is community-banned. Every fetch, send and delete goes through
 * OneToOneTalkThread with one of three PocketColonyListener subclasses, which apply the result on
 * the UI thread. Partner state (block, retired, friend) is learned from each successful list reply
 * and then gates the compose dialog. While resumed, a Timer refetches every five minutes; while
 * paused, a local broadcast receiver refetches instead.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.minime.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import jp.elbeza.minime.activity.onetoonetalk.dialog.CreateMessageDialogFragment;
import jp.elbeza.minime.activity.onetoonetalk.dialog.MessageLongClickDialogFragment;
import jp.elbeza.minime.activity.onetoonetalk.dialog.NotificationDialogFragment;
import jp.elbeza.minime.activity.onetoonetalk.list.asynctask.InsertTalkListIfNotExistsTask;
import jp.elbeza.minime.activity.onetoonetalk.list.asynctask.UpdateTalkListUnreadCountAsyncTask;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM.FriendInfo;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM.MessageListResultData;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM.MessageListResultData.Item;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.SoundEffectManager;

/**
 * チャットのメッセージリストを表示するFragment.
 *
 */
public class MessageListFragment extends ListFragment implements View.OnClickListener,
                                                                 MessageListAdapter.OnMessageLongClickListener,
                                                                 OnListScrollListener.OnListScrollDerectionDetectLIstener,
                                                                 MessageListAdapter.OnColonianImageClickListener {

    /**
     * Called once from onActivityCreated, only when a partner was passed in, and before the
     * start-up auth check, so it fires even if the fragment then moves to the cover screen.
     */
    public static interface OnMessageListEnterListener {
        public void onMessageListEnterListener();
    }

    private static final String TAG = MessageListFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = MessageListFragment.class.getCanonicalName();

    /** The key of partner user model */
    private static final String ARG_PARAM_USER = "arg_param_user";

    /** The key of unread count that user model */
    private static final String ARG_PARAM_UNREAD_COUNT = "arg_param_unread_count";

    /** The sort order of pulldown and list */
    private static final String ORDER = "asc";

    /**
     * The count of the elements to obtain.
     * 
     */
    private static final int PAGE_UNIT = 30;

    /**
     * When Pull down from the first index or Pull up from the last index less than
     * reload position, the reloading is start.
     * 
     */
    private static final int RELOAD_POSITION = 2;

    /** 画面が表示している間に、会話リストを定期的に更新するタイマーの実行間隔(ミリ秒). */
    private static final long REFRESH_TIME = 5 * 60 * 1000;

    /** [ConfirmDialog]リクエストコード. */
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 199;

    /** [CreateMessageDialog]リクエストコード. */
    private static final int REQUEST_CODE_CREATE_MESSAGE = 399;

    /** [ConfirmDialog]リクエストコード. */
    private static final int REQUEST_CODE_DELETE_MESSAGE = 599;

    /** [MessageLongClickDialog]リクエストコード. */
    private static final int REQUEST_CODE_MESSAGE_LONG_CLICK = 799;

    /**
     * Disabled by setClickable(false) plus setSelected(true) in three places: partner mid 0 or 9,
     * a community ban, or any fetched item with the eu flag. Nothing in this class enables it
     * again.
     */
    private ImageButton mCreateMessageButton;

    /** 会話相手のユーザーモデル. */
    private FriendM.FriendItem mPartner;

    /** 会話相手のニックネーム. */
    private TextView mPartnerNameTextView;

    /** 未読件数. */
    private int mUnreadCount;

    /** リストビューのアダプター. */
    private MessageListAdapter mAdapter;

    /** メッセージリスト画面に入ったことを通知するリスナー. */
    private OnMessageListEnterListener mOnMessageListEnterListener;

    /** 取得したメッセージをリストの先頭に追加するか. */
    private boolean mCanAddItemToTop = false;

    /** メッセージを削除するためのDeleteMessageCompleteListener. */
    private PocketColonyListener mDeleteMessageCompleteListener;

    /** メッセージを送信するためのSendMessageCompleteListener. */
    private PocketColonyListener mSendMessageCompleteListener;

    /** メッセージを一覧を取得するためのMessageListCompleteListener. */
    private PocketColonyListener mPocketColonyCompleteListener;

    /** 削除対象のメッセージのfuid */
    private int mDeleteFuid;

    /** 削除対象のメッセージのmailid */
    private long mDeleteMailid;

    /** リストビューのスクロール方向を検知するリスナー. */
    private OnListScrollListener mOnListScrollListener;

    /** 初回読み込みか. */
    private boolean mIsFirstLoad;

    /** 画面表示中に定期的に会話リストを更新するためのタイマー. */
    private Timer mRefreshTimer;
    
    /** Block or not */
    private Boolean mIsBlock = null;
    
    /** Retired or not */
    private Boolean mIsRetired = null;
    
    /** Friend or not */
    private Boolean mIsFriend = null;
    
    /** メッセージを時刻が古い順に並び替えるためのComparator. */
    private Comparator<MessageListResultData.Item> mMessageComparator = new MessageListResultDataItemComparator();

    /**
     * The partner is stored as a Serializable and the count as an int in the arguments Bundle, and
     * onCreate reads them back. Arguments survive fragment recreation, unlike constructor
     * parameters.
     */
    public static MessageListFragment newInstance(FriendM.FriendItem partner, int unreadCount) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_USER, partner);
        args.putInt(ARG_PARAM_UNREAD_COUNT, unreadCount);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MessageListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional; when the activity does not implement it,
        // mOnMessageListEnterListener stays null and the enter notification is skipped.
        if (activity instanceof OnMessageListEnterListener) {
            mOnMessageListEnterListener = (OnMessageListEnterListener) activity;
        }
        // The three completion listeners are built only for activities implementing
        // IAbsoluteActivity. Otherwise the fields stay null and are passed as null to
        // OneToOneTalkThread.
        if (activity instanceof IAbsoluteActivity) {
            mDeleteMessageCompleteListener = new DeleteMessageCompleteListener(activity);
            mSendMessageCompleteListener = new SendMessageCompleteListener(activity);
            mPocketColonyCompleteListener = new MessageListCompleteListener(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments mPartner stays null, and every later step that needs the partner
        // (adapter, name label, fetches, sending) is skipped.
        Bundle args = getArguments();
        if (args != null) {
            mPartner = (FriendM.FriendItem) args.getSerializable(ARG_PARAM_USER);
            mUnreadCount = args.getInt(ARG_PARAM_UNREAD_COUNT, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that onPause registered, so a fragment destroyed while paused stops
        // reacting to ACTION_CLOSE_DIALOG.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        IntentFilter intentFilter = new IntentFilter("ACTION_CLOSE_DIALOG");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver is registered only while the fragment is paused and removed again on
        // resume or destroy. So an ACTION_CLOSE_DIALOG broadcast sent while another screen is in front
        // triggers a refresh.
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // Stops the periodic refresh while the fragment is not in front; onResume starts a fresh
        // Timer, because a cancelled Timer cannot be scheduled again.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // While resumed, the five-minute Timer does the refreshing, so the pause-time receiver is
        // dropped.
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        // NOTE: 定期的に会話リストを更新する.
        mRefreshTimer = new Timer();
        // The first run comes after REFRESH_TIME, not at once, and then repeats every REFRESH_TIME
        // (300000 ms). Each run requests messages newer than the first adapter row (pastSearch
        // false).
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean pastSearch = false;
                // Called on the Timer's thread; the fetch is posted to the UI thread.
                Activity activity = getActivity();
                // The task can fire after the fragment has been detached, when getActivity()
                // returns null; then this run does nothing.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchMessage(pastSearch);
                    }
                });
            }
        }, REFRESH_TIME, REFRESH_TIME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        
        // Scales the header views to the screen width before the view is returned.
        fitLayout(view);
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCreateMessageButton = (ImageButton) view.findViewById(R.id.create_message_button);
        mCreateMessageButton.setOnClickListener(this);

        mOnListScrollListener = new OnListScrollListener(this);
        // With transcript mode disabled, the ListView does not scroll by itself when rows are
        // added; the list completion listener sets the scroll position explicitly with
        // setSelection.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        getListView().setOnScrollListener(mOnListScrollListener);

        // The adapter is created only when a partner exists. Code that dereferences mAdapter runs
        // behind the same mPartner check or after a fetch that already required it.
        if (mPartner != null) {
            mPartnerNameTextView = (TextView) view.findViewById(R.id.partner_name_text_view);
            mPartnerNameTextView.setText(mPartner.nickname);

            //ListViewの初期化
            OneToOneTalkM.FriendInfo friendInfo = new OneToOneTalkM.FriendInfo();
            friendInfo.mid = mPartner.mid;
            friendInfo.starsignid = mPartner.starsignid;
            friendInfo.nickname = mPartner.nickname;

            // The adapter starts empty and is filled only by MessageListCompleteListener. This
            // fragment serves as both its long-click listener and its image-click listener.
            mAdapter = new MessageListAdapter(getActivity(), new ArrayList<MessageListResultData.Item>(), friendInfo, this, this);
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPartner != null) {
            //DAOスタッフにはメッセージが送信できないようにしている
            if (mPartner.mid == 0 || mPartner.mid == 9) {
                // Partner ids 0 and 9 get a button that cannot be clicked and is shown in its
                // selected state. The same pair is rejected in onColonianImageClickL.
                mCreateMessageButton.setClickable(false);
                mCreateMessageButton.setSelected(true);
            }

            // NOTE: 会話相手の未読件数を更新する.
            Context context = getActivity();
            // Passes the partner mid and the unread count from the arguments to a background task,
            // using the activity as the Context.
            UpdateTalkListUnreadCountAsyncTask task = new UpdateTalkListUnreadCountAsyncTask(mPartner.mid, mUnreadCount);
            task.execute(context);

            if (mOnMessageListEnterListener != null) {
                mOnMessageListEnterListener.onMessageListEnterListener();
            }

            StartUpAuthM startUpAuthM = PocketColonyDirector.getInstance().getStartUpAuth();

            // Without start-up auth data the fragment opens CoverActivity, finishes the host
            // activity and returns before any fetch, so mIsBlock and the other state flags stay
            // null.
            if (startUpAuthM == null) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, CoverActivity.class);
                startActivity(intent);
                activity.finish();
                return;

            }

            // A ban flag equal to "L" disables sending and shows a notice. No fetch is made in
            // that case, so the list stays empty.
            boolean isCommunityBaned = TextUtils.equals(startUpAuthM.banFlag, "L");

            if (isCommunityBaned) {
                mCreateMessageButton.setClickable(false);
                mCreateMessageButton.setSelected(true);

                // NOTE: コミュニティーBANされているので、メッセージを送信できない
                int messageResourceId = R.string.onetoonetalk_fail_message_sent_coz_community_baned;
                NotificationDialogFragment.showMe(getChildFragmentManager(), this, DialogFragment.STYLE_NORMAL, messageResourceId);

            } else {
                // NOTE: コミュニティーBANでないので、会話を読み込む.
                mIsFirstLoad = true;
                boolean pastSearch = false;
                fetchMessage(pastSearch);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of each child dialog by its request code.
        // REQUEST_CODE_CONFIRM_DIALOG, used for the fetch-failure dialog, has no case here and
        // falls through to default.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    requestCreateMessage(data);
                }
                break;
            case REQUEST_CODE_DELETE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // mDeleteMailid was saved when the long-click dialog returned.
                    // DeleteMessageCompleteListener later reads it again to remove the row and
                    // then resets it to 0.
                    OneToOneTalkThread.deleteMessage(mDeleteMailid, mDeleteMessageCompleteListener);
                }
                break;
            case REQUEST_CODE_MESSAGE_LONG_CLICK:
                // Deletion is a two-step chain: long-click dialog, then a confirm dialog under
                // REQUEST_CODE_DELETE_MESSAGE, then the delete request. The ids are held in fields
                // between the steps.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mDeleteFuid = data.getIntExtra("arg_param_fuid", 0);
                    mDeleteMailid = data.getLongExtra("arg_param_mailid", 0);
                    // Missing extras default to 0, which passes this check; only negative ids stop
                    // the confirm dialog.
                    if (mDeleteFuid >= 0 && mDeleteMailid >= 0) {
                        int messageResourceId = R.string.onetoonetalk_confirm_remove;
                        boolean isDelete = true;
                        ConfirmDialogFragment.showMe(getChildFragmentManager(), this, REQUEST_CODE_DELETE_MESSAGE, messageResourceId, isDelete);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, before the view id is checked.
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
        switch (v.getId()) {
            case R.id.create_message_button:
                onCreateMessageButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the first visible row is 0 or 1, loading newer rows that will be inserted at
        // the top of the adapter.
        if (firstVisibleItem < RELOAD_POSITION) {
            boolean pastSearch = false;
            fetchMessage(pastSearch);
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only near the end of the list. For example, with 30 items it fires once the
        // last visible row is at index 28 or 29.
        if (firstVisibleItem + visibleItemCount > totalItemCount - RELOAD_POSITION) {
            boolean pastSearch = true;
            fetchMessage(pastSearch);
        }
    }

    @Override
    public void onMesageLongClick(int fuid, long mailid, boolean itsme, CharSequence text) {
        FragmentManager fragmentManager = getFragmentManager();
        // Passes fuid, mailid, itsme and the text to the dialog. The dialog's reply comes back
        // through onActivityResult with REQUEST_CODE_MESSAGE_LONG_CLICK.
        MessageLongClickDialogFragment.showMe(fragmentManager, this, REQUEST_CODE_MESSAGE_LONG_CLICK, fuid, mailid, itsme, text);
    }

    @Override
    public void onColonianImageClickL(FriendInfo parter) {
        // NOTE: DAOをタップした場合
        if (parter.mid == 0 || parter.mid == 9) {
            return;
        }
        
        /**
         * Check Retired or not 
         */
        if (parter.isRetired()) {
            // NOTE: OK buttonのみ
            int messageResourceId = R.string.onetoonetalk_fail_open_dialog_coz_receiver_withdrawn;
            NotificationDialogFragment.showMe(getChildFragmentManager(), this, DialogFragment.STYLE_NORMAL, messageResourceId);
        } else {
            Context context = getActivity();

            // The same partner mid is used as both the user id and the colonian id, and the
            // profile opens with visitRoom false.
            int userId = (int) parter.mid;
            int colonianId = (int) parter.mid;
            boolean visitRoom = false;
            Intent intent = ProfileDialogOpenerActivity.newIntent(context, userId, colonianId, visitRoom);
            context.startActivity(intent);
        }
    }

    /**
     * Picks an anchor row and a direction and records the direction in mCanAddItemToTop, which
     * MessageListCompleteListener reads when the reply arrives. pastSearch true anchors on the
     * last row and appends; false anchors on the first row and inserts at the top.
     */
    private void fetchMessage(boolean pastSearch) {
        if (mPartner == null) {
            return;
        }

        OneToOneTalkM.MessageListResultData.Item messageDetail = null;
        try {
            if (pastSearch) {
                if (mAdapter != null) {
                    // With an empty adapter this asks for index -1. The IndexOutOfBoundsException
                    // is caught below and messageDetail stays null, so baseId becomes 0.
                    messageDetail = mAdapter.getItem(mAdapter.getCount() - 1);
                }
                mCanAddItemToTop = false;
            } else {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    messageDetail = mAdapter.getItem(0);
                }
                mCanAddItemToTop = true;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // mno of the anchor row is the base for paging, and 0 when no row is available (empty list
        // or first load).
        long baseId = (messageDetail == null) ? 0 : messageDetail.mno;
        // Always asks for PAGE_UNIT (30) items in "asc" order from the partner's thread. The reply
        // goes to mPocketColonyCompleteListener.
        OneToOneTalkThread.messageList(baseId, PAGE_UNIT, ORDER, pastSearch, mPartner.mid, mPocketColonyCompleteListener);
    }

    private void onCreateMessageButtonClick() {
        FlurryAgent.logEvent(getString(R.string.f_tap_sns1on1createmess));
        FragmentManager fragmentManager = getFragmentManager();
 
        int messageResourceId = 0;
        // The checks run in priority order: unknown state (no successful fetch yet), then retired,
        // blocked, not a friend. Only the first match sets the message id.
        if (mIsBlock == null || mIsRetired == null || mIsFriend == null) {
            // NOTE: 会話相手の状態がまだ取得できていないので
            messageResourceId = R.string.onetoonetalk_fail_fetch_friend_is_block;
            
        } else if (mIsRetired) {
            // NOTE: 会話相手が既に退会者なので
            messageResourceId = R.string.onetoonetalk_fail_message_sent_coz_receiver_withdrawn;
            
        } else if (mIsBlock) {
            // NOTE: 会話相手にBlockされているので
            messageResourceId = R.string.onetoonetalk_fail_message_sent_coz_blocked;
            
        } else if (!mIsFriend) {
            // NOTE: 会話相手とPoketomoでない為
            messageResourceId = R.string.onetoonetalk_fail_message_sent_coz_not_poketomo;
        }
        
        // A nonzero message id means one of the checks above failed, so a notice is shown instead
        // of the compose dialog. When all three flags allow sending, the id stays 0.
        if (messageResourceId > 0) {
            // NOTE: OK buttonのみ
            NotificationDialogFragment.showMe(fragmentManager, this, DialogFragment.STYLE_NORMAL, messageResourceId);
        } else {
            CreateMessageDialogFragment.showMe(fragmentManager, this, REQUEST_CODE_CREATE_MESSAGE);
        }
    }

    private void requestCreateMessage(Intent data) {
        // An empty or missing "bundle_message" extra sends nothing and gives no feedback.
        String message = data.getStringExtra("bundle_message");
        if (!TextUtils.isEmpty(message) && mPartner != null) {
            int toUserId = mPartner.mid;
            OneToOneTalkThread.sendMessage(toUserId, message, mSendMessageCompleteListener);
        }
    }

    /**
     * メッセージ一覧取得後の処理を記述するリスナー.
     * 
     */
    private class MessageListCompleteListener extends PocketColonyListener {

        public MessageListCompleteListener(Activity activity) {
            super(activity, false);
        }

        /**
         * Runs for every list reply, whether from the first load, scrolling, the timer, the
         * receiver or a send. A null tag means no data and does nothing; failure is reported only
         * through the dialog in the else branch.
         */
        @Override
        protected void onComplete(final JsonResultModel result, Object tag) {
            final Activity activity = MessageListFragment.this.getActivity();
            if (activity == null) {
                return;
            }

            if (tag == null) {
                return;
            }

            // NOTE: 非同期タスクから取得した最新のデータ.
            final OneToOneTalkM.MessageListResultData resultData = (OneToOneTalkM.MessageListResultData) tag;

            {
                TalkListTable talkListTable = new TalkListTable(activity);
                // The partner's block and retired flags are written to TalkListTable on the
                // calling thread before the UI update, and before result.isSuccess() is checked.
                talkListTable.updateIsBlockAndIsRetiredByMid(mPartner.mid, resultData.friendinfo.isBlock(), resultData.friendinfo.isRetired());
            }

            // Adapter and view changes must run on the UI thread, so all state updates after the
            // table write are posted here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // NOTE: メッセージ一覧の取得に成功したとき
                    if (result.isSuccess()) {
                        // NOTE: このクラスのメンバ変数の初期化を行うので.
                        mIsBlock = resultData.friendinfo.isBlock();
                        mIsRetired = resultData.friendinfo.isRetired();
                        mIsFriend = resultData.friendinfo.isFriend();

                        //会話相手の情報を更新
                        mAdapter.setPartner(resultData.friendinfo);

                        if (mIsRetired) {
                            mPartnerNameTextView.setText(activity.getString(R.string.onetoonetalk_retired_user_name));
                        }

                        // NOTE: まだ、履歴が無い時にのみ.
                        InsertTalkListIfNotExistsTask insertTalkListIfNotExistsTask = new InsertTalkListIfNotExistsTask(mPartner, resultData);
                        insertTalkListIfNotExistsTask.execute(activity);

                        if (resultData.usermaillist != null && !resultData.usermaillist.isEmpty()) {

                            // NOTE: 先頭に追加する場合、取得したメッセージを時刻が新しい順に並び替える.
                            List<MessageListResultData.Item> userMailList = resultData.usermaillist;
                            if (mCanAddItemToTop) {
                                // Reverse sorting and then inserting each item at index 0 leaves
                                // the batch in ascending order above the old rows. For example, ct
                                // values 1,2,3 are sorted to 3,2,1, and inserting 3, then 2, then
                                // 1 at the top gives 1,2,3.
                                Collections.sort(userMailList, Collections.reverseOrder(mMessageComparator));
                            }

                            // Saved so the number of rows actually added can be found after
                            // duplicates are skipped.
                            int sizeBeforeAdd = mAdapter.getCount();
                            for (MessageListResultData.Item item : userMailList) {
                                // NOTE: DAOスタッフにはメッセージが送信できないようにしている
                                if (item.eu) {
                                    // A single item with the eu flag disables the button for the
                                    // rest of the fragment's life.
                                    mCreateMessageButton.setClickable(false);
                                    mCreateMessageButton.setSelected(true);
                                }

                                int size = mAdapter.getCount();
                                boolean containsMessage = false;
                                // A linear scan by mno skips items already shown. Overlapping
                                // pages and refetches of the same anchor add no duplicate rows.
                                // The cost grows with adapter size times batch size.
                                for (int i = 0; i < size; i++) {
                                    MessageListResultData.Item messageDetail = mAdapter.getItem(i);
                                    if (messageDetail.mno == item.mno) {
                                        containsMessage = true;
                                        break;
                                    }
                                }
                                if (!containsMessage) {
                                    if (mCanAddItemToTop) {
                                        mAdapter.insert(item, 0);
                                    } else {
                                        mAdapter.add(item);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                            // Rows added by this reply; 0 when every fetched item was already
                            // present.
                            int count = mAdapter.getCount() - sizeBeforeAdd;
                            int adapterItemCount = mAdapter.getCount();
                            try {
                                // Exactly one of three scroll rules applies: the first successful
                                // load jumps to the end, a top insert keeps the old row in place,
                                // and an append moves to the first new row.
                                if (mIsFirstLoad) {
                                    // NOTE:: 初回表示時には、最後のインデックスへ移動する.
                                    setSelection(adapterItemCount);
                                    mIsFirstLoad = false;
                                } else if (mCanAddItemToTop) {
                                    int currentItemPosition = mOnListScrollListener.getCurrentItemPosition();
                                    // Keeps the row that was visible in the same place after rows
                                    // are inserted above it. For example, position 1 plus 30
                                    // inserted gives 31. count is the number of rows actually
                                    // added, so skipped duplicates do not shift it.
                                    setSelection(currentItemPosition + count);
                                } else {
                                    // Points at the first appended row. For example, 30 rows
                                    // before and 10 appended gives 40 minus 10, which is index 30.
                                    setSelection(adapterItemCount - count);
                                }
    
                            } catch (IllegalStateException e) {
                                // NOTE:
                                // リストビューがまだ生成されていない状態で、setSelection() が呼び出されたときに発生する.
                                DebugManager.printStackTrace(e);
                            }
                        }

                    } else {
                        // A failed fetch shows a confirm dialog whose result is not acted on, and
                        // the state flags keep their previous values.
                        FragmentManager fragmentManager = MessageListFragment.this.getFragmentManager();
                        int messageResourceId = R.string.onetoonetalk_fail_get_talk_history;
                        ConfirmDialogFragment.showMe(fragmentManager, MessageListFragment.this, REQUEST_CODE_CONFIRM_DIALOG, messageResourceId);
                    }
                }
            });

        }
    }

    /**
     * メッセージ送信後の処理を記述するリスナー.
     * 
     */
    private class SendMessageCompleteListener extends PocketColonyListener {

        public SendMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        /**
         * On success it refetches with pastSearch true, so the newly sent message arrives as a row
         * appended after the current last row. On failure it shows a notice and the list is
         * unchanged.
         */
        @Override
        protected void onComplete(final JsonResultModel result, Object tag) {
            final Activity activity = MessageListFragment.this.getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // NOTE: メッセージの送信に失敗したとき
                    if (!result.isSuccess()) {
                        int messageResourceId = R.string.onetoonetalk_fail_message_sent;
                        FragmentManager fragmentManager = MessageListFragment.this.getFragmentManager();
                        NotificationDialogFragment.showMe(fragmentManager, MessageListFragment.this, DialogFragment.STYLE_NORMAL, messageResourceId);

                    } else {
                        // メッセージの送信に成功したら、改めて メッセージの一覧を取得する.
                        boolean pastSearch = true;
                        fetchMessage(pastSearch);
                    }

                }
            });
        }
    }

    /**
     * メッセージ削除後の処理を記述するリスナー.
     * 
     */
    private class DeleteMessageCompleteListener extends PocketColonyListener {

        public DeleteMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, Object tag) {
            final Activity activity = MessageListFragment.this.getActivity();
            if (activity == null) {
                return;
            }

            if (tag == null) {
                return;
            }

            // NOTE: 非同期タスクから取得した最新のデータ.
            final OneToOneTalkM.DeleteMessageResultData resultData = (OneToOneTalkM.DeleteMessageResultData) tag;

            // A positive msgno means the server returned data for the thread: the talk list row
            // gets the new last-message fields, and the shared "last ut" preference is updated.
            if (resultData.msgno > 0) {
                TalkListTable talkListTable = new TalkListTable(activity);
                talkListTable.updateByMid(mPartner.mid, resultData.lmd, resultData.ut);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writes under TalkListFragment's preference key; commit() writes synchronously on
                // the calling thread.
                editor.putLong(TalkListFragment.PREF_KEY_LAST_UT, resultData.ut);
                editor.commit();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The mailid is copied before the fields are cleared, because the row removal
                    // below still needs it.
                    long mailId = mDeleteMailid;
                    mDeleteFuid = 0;
                    mDeleteMailid = 0;

                    // NOTE: メッセージの削除に失敗したとき
                    if (!result.isSuccess()) {
                        // On failure the row stays in the list. On success it is removed only when
                        // the reply's delete flag is set.
                        Toast.makeText(activity, R.string.onetoonetalk_fail_remove, Toast.LENGTH_LONG).show();

                    } else if (resultData.isDel()) {
                        // NOTE: メッセージが削除でき、削除フラグがONのときのみ、リストビューからメッセージを削除する.
                        mAdapter.removeItemByMailid(mailId);
                    }

                }
            });
        }
    }

    /**
     * Registered only while paused (see onPause). Any ACTION_CLOSE_DIALOG broadcast in that window
     * requests messages newer than the first row.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean hasAction = TextUtils.equals(action, "ACTION_CLOSE_DIALOG");
            if (!hasAction) {
                return;
            }

            boolean pastSearch = false;
            fetchMessage(pastSearch);
        }
    };

    /**
     * メッセージを日時が古い順に並び替えるComparator.
     * 
     */
    private static class MessageListResultDataItemComparator implements Comparator<Item> {
        @Override
        public int compare(Item lhs, Item rhs) {
            // Orders by ct ascending, comparing values instead of returning the raw difference.
            // For example, ct 5 against 3 gives 1 and 3 against 5 gives -1.
            return (lhs.ct == rhs.ct) ? 0 : ((lhs.ct - rhs.ct > 0) ? 1 : -1);
        }
    }
    
    private ImageView iv;
    private TextView tv;
    private LinearLayout.LayoutParams lllp;
    
    /**
     * Sizes the partner name text and the compose button in pixels from a 640-wide base, using
     * screen width only. It returns without changes when no display metrics are available.
     */
    private void fitLayout(View v) {
        if (PC_Variables.getDisplayMetrics(null) == null) {
            return;
        }
        
        // Example: a 1080-pixel-wide screen gives 1080 / 640 = 1.6875.
        double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
        
        // partner_name_text_view
		tv = (TextView) v.findViewById(R.id.partner_name_text_view);
		// With factor 1.6875 the text size is 34 × 1.6875 = 57.375, truncated to 57 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));
        
        // Each design value is scaled by the same factor and truncated; 560 becomes 945 at factor
        // 1.6875. NONE_PARAM entries are passed through unscaled.
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, tv, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
                (int) (10 * mFactorSW), (int) (560 * mFactorSW), (int) (68 * mFactorSW));

        //create_message_button
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, v.findViewById(R.id.create_message_button), LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM,
                (int) (10 * mFactorSW), (int) (286 * mFactorSW), (int) (94 * mFactorSW));
    }

}
