/*
 * Shows the friend ranking screen. It sizes its views from the screen width, loads the ranking in
 * pages of ROWCNT rows, and shows either the friend list or a no-friend panel. It switches to a
 * last-week look when the server marks the ranking as last week's. Every completion listener
 * written here posts its work to the UI thread, and the now_loading flag set by
 * toggleLoadingFilter makes every tap handler ignore taps while a call is running. friendRanking
 * is the shared model: paging appends to its friendList, and sending or receiving dona updates the
 * leftinfo counts that showRankingStatus displays. fitLayout must run before the show methods,
 * because they size views from SCR_WIDTH.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.FriendRankingAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.sub.ReceiveFriendDonaActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.friend.FriendRankingM;
import jp.elbeza.minime.service.friend.FriendRankingThread;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.ViewUnbindHelper;

/**
 * 友達ランキング
 * 
 */
public class FriendRankingActivity extends AbstractActivity {

    /**
     * Sent as rowcnt with every ranking page request and with the all-lists request.
     */
    private static final int ROWCNT = 20;

    /**
     * Scratch layout params reused by fitLayout, showRankingList, showNoFriend and chgDonaCntLay.
     * Each use first reads the target view's own params, so nothing carries over from one view to
     * the next.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;
    /**
     * Scratch view references reassigned on each lookup. They hold whichever view was looked up
     * last, not one fixed view.
     */
    private FrameLayout fl;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    private Button btn;
    private ImageView imgBtn;

    /**
     * The model the screen works from. A full fetch replaces it, paging grows its list in place,
     * and sending or returning from the receive screen edits its leftinfo counts. onRestart
     * refetches when it, its list or its leftinfo is null.
     */
    private FriendRankingM.RankingList friendRanking;

    /**
     * Font size ratio: text px = screen width × 0.039 × a per-view factor, truncated to int. On a
     * 720 px wide screen the base size is (int)28.08 = 28 px, and the 1.5 factor used for the
     * loading text gives (int)42.12 = 42 px.
     */
    public static final double FONT_RATE = 0.039;

    private ImageCacheManager iconImageManager; // アイコン画像を取得・保持・破棄

    /**
     * Set only by the default listener in fetchAllFriendLists, after its null lists have been
     * replaced. goFBListInvite hands it on whole.
     */
    private AllFriendListsM inviteFBFriendsRecommendationsFriendList = null;

    /**
     * Extras key for the LeftinfoItem sent to ReceiveFriendDonaActivity and read back in
     * onActivityResult.
     */
    public static String DonaInfo = "dona_info";
    /**
     * Request code used by onReceiveDona and matched in onActivityResult.
     */
    public static int DonaPresetResult = 1001;
    /**
     * Static, so every instance of this screen shares it. onDestroy unloads its bitmaps and clears
     * it. Callbacks check it for null before notifying it.
     */
    static FriendRankingAdapter friendRankingAdapter = null;
    private Activity activity;

    /**
     * Row index of the last tapped row. sendDona reads it to pick the recipient and the row to
     * disable, so a row must have been tapped before a send; -1 means no row has been tapped yet.
     */
    private int selecting_friendposition = -1;
    /**
     * True while the loaded ranking is last week's. It hides the time and receive controls,
     * changes the no-friend texts, picks the analytics event name, and makes closing send the
     * checked notice.
     */
    boolean last_week_ranking = false;
    /**
     * Set only through toggleLoadingFilter. Every click listener and onBackPressed return early
     * while it is true.
     */
    boolean now_loading = false;// ローディングフィルタの表示

    /**
     * Screen width in px, set in fitLayout. It stays 0 until then, which would size every view
     * built by showRankingList and showNoFriend to 0.
     */
    private int SCR_WIDTH = 0;

    /**
     * Created on the first showRankingList call and kept. Later fetches only swap its adapter
     * instead of adding a second list to the layout.
     */
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_friend_ranking);

        iconImageManager = ImageCacheManager.getInstance(this);

        friendRanking = new FriendRankingM.RankingList();

        activity = this;

        // Runs before fetchRanking because the fetch callbacks build views sized from SCR_WIDTH,
        // which this sets.
        fitLayout();

        // The backgrounds are read from the ranking item folder paths, not from packaged
        // drawables. changeBgToLastWeek later swaps the header for a packaged drawable.
        setBackgroundAssetFilename(findViewById(R.id.i_lay_fr_ranking_bg),
                PC_ItemFolderPolicy.getImagePathRanking("bg_friend_ranking"));

        ImageView bg = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
        iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_header"),
                bg, null);
        bg = (ImageView) findViewById(R.id.i_img_ranking_bg_content);
        iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_content"),
                bg, null);
        bg = (ImageView) findViewById(R.id.i_img_ranking_bg_footer);
        iconImageManager.findFromLocalWithoutCache(
                PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_footer_last"), bg, null);

        // Listeners are attached before the first fetch. Taps still do nothing until the fetch
        // ends, because fetchRanking raises now_loading first.
        setButtons();
        // 情報の取得
        fetchRanking();

        // Logged once per creation, not once per fetch.
        FlurryAgent.logEvent(this.getString(R.string.f_show_etcfriendrank));
    }

    @Override
    protected void onDestroy()
    {
        friendRanking = null;

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.itm_friend_ranking_list, null);
        ListView lv = (ListView) rl.findViewById(R.id.i_lst_ranking_list);
        lv.setAdapter(null);

        // Because the adapter is static, it is released here explicitly. Otherwise its bitmaps
        // would stay loaded after this screen closes.
        if (friendRankingAdapter != null)
        {
            friendRankingAdapter.unloadBitmap();
            friendRankingAdapter = null;
        }

        // Bitmapの破棄
        ViewUnbindHelper.recycleBitmapFromImageView(this, R.id.i_img_ranking_bg_header);
        ViewUnbindHelper.recycleBitmapFromImageView(this, R.id.i_img_ranking_bg_content);
        ViewUnbindHelper.recycleBitmapFromImageView(this, R.id.i_img_ranking_bg_footer);
        ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_lay_fr_ranking_bg);

        // 階層を全て下る再帰処理
        ViewUnbindHelper.unbindReferences(this, R.id.i_lay_fr_ranking_bg);

        // super.onDestroy runs last, so the views still exist while their bitmaps and references
        // are released.
        super.onDestroy();
    }

    /*
     * 情報の取得
     */
    private void fetchRanking()
    {
        // Raises now_loading, so every tap is ignored until the callback lowers it.
        toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
        // Reset before the call. The callback sets it back to true only when the response says
        // lastweek.
        last_week_ranking = false;
        FriendRankingThread t = new FriendRankingThread("/rpc/friend/ranking/list");
        t.addParam("rowcnt", ROWCNT);
        // rowno 0 asks for the first page. The code treats a response rowno above 0 as more rows
        // to fetch and passes that value back in fetchNextRanking.
        t.addParam("rowno", 0);
        t.addParam("order", "desc");
        t.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result)
            {
                // All view and model work in the callback is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // The filter is lowered before any branch, including failure, so no
                        // response leaves the screen blocked.
                        toggleLoadingFilter(false);
                        if (result.success)
                        {
                            // Replaces the whole model, so a refetch, for example after the
                            // receive screen returns, starts paging again from row 0.
                            friendRanking = (FriendRankingM.RankingList) result.getResultData();

                            if (friendRanking != null && friendRanking.friendList != null)
                            {
                                // A trailing blank item with ui_loader set marks that more rows
                                // remain. Example: a 20-row page with rowno 20 gives a 21-item
                                // list whose last item is this marker. fetchNextRanking removes
                                // the last item on the basis that it is this marker.
                                if (friendRanking.rowno > 0)
                                {
                                    FriendRankingM.FriendItem blankModel = new FriendRankingM.FriendItem();
                                    blankModel.ui_loader = true;
                                    friendRanking.friendList.add(blankModel);
                                }
                                // 先週のランキング
                                if (friendRanking.lastweek)
                                {
                                    last_week_ranking = true;
                                    // Only the header image changes here. The other last-week
                                    // changes are driven by last_week_ranking in showRankingStatus
                                    // and showNoFriend.
                                    changeBgToLastWeek();
                                    FlurryAgent.logEvent(FriendRankingActivity.this
                                            .getString(R.string.f_show_etcfriendrankw));
                                }
                                else
                                {
                                    last_week_ranking = false;
                                }
                                // ランキングのステータス表示
                                showRankingStatus();
                            }

                            // friendrankingが正常で、友だちがいる時
                            if (friendRanking != null && friendRanking.friendList != null
                                    && friendRanking.friendList.size() != 0)
                            {
                                // ランキングリスト表示
                                showRankingList();
                            }
                            else
                            {
                                // 友だちが０人の時の表示
                                showNoFriend();
                            }
                        }
                        else
                        {
                            // On failure the server's error text is shown, unless the activity is
                            // already finishing. Neither the list nor the no-friend panel is
                            // built.
                            if (!isFinishing())
                            {
                                FriendRankingActivity.this
                                        .showDialog(
                                                AbstractCommonDialog.DID_NOTIFICATION,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    }
                });
            }
        });
        // Started only after the listener is set, so a result cannot arrive without a handler.
        t.start();
    }

    /*
     * "次のページ"情報の取得
     */
    public void fetchNextRanking()
    {
        // Precondition: the list ends with the ui_loader marker added after the previous page. It
        // is removed first so new rows follow the last real row directly.
        friendRanking.friendList.remove(friendRanking.friendList.size() - 1);

        // With rowno 0 or less nothing is requested and the marker stays removed.
        if (friendRanking.rowno > 0)
        {
            toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
            FriendRankingThread t = new FriendRankingThread("/rpc/friend/ranking/list");
            t.addParam("rowcnt", ROWCNT);
            // Passes the stored cursor back. After a first page that returned rowno 20, this
            // request sends rowno 20 with rowcnt 20.
            t.addParam("rowno", friendRanking.rowno);
            t.addParam("order", "desc");
            t.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result)
                {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            toggleLoadingFilter(false);
                            if (result.success)
                            {
                                FriendRankingM.RankingList newFriendRanking = (FriendRankingM.RankingList) result.getResultData();

                                // Pages are merged only when both models and both lists exist and
                                // both are for the same week. A page for the other week is
                                // dropped, so this week's and last week's rows never mix in one
                                // list.
                                if (newFriendRanking != null && newFriendRanking.friendList != null
                                        && friendRanking != null && friendRanking.friendList != null
                                        && friendRanking.lastweek == newFriendRanking.lastweek)
                                {
                                    friendRanking.friendList.addAll(newFriendRanking.friendList);
                                    // Advances the cursor. A new rowno of 0 or less ends paging,
                                    // because no marker is added back.
                                    friendRanking.rowno = newFriendRanking.rowno;

                                    if (friendRanking != null && friendRanking.friendList != null)
                                    {
                                        // Re-adds the marker only while more rows remain, so the
                                        // list holds at most one marker, always at the end.
                                        if (friendRanking.rowno > 0)
                                        {
                                            FriendRankingM.FriendItem model = new FriendRankingM.FriendItem();
                                            model.ui_loader = true;
                                            friendRanking.friendList.add(model);
                                        }
                                    }

                                    // An empty last-week page means the end of last week's list
                                    // was reached, so the server is told it was checked.
                                    if (last_week_ranking && newFriendRanking.friendList.size() == 0)
                                    {
                                        setCheckedLastWeekRanking();
                                    }
                                }
                                else
                                {
                                    // A dropped response while viewing last week also sends the
                                    // checked notice.
                                    if (last_week_ranking)
                                    {
                                        setCheckedLastWeekRanking();
                                    }
                                }

                                // The list was changed in place, so the adapter is only notified,
                                // not rebuilt.
                                if (friendRankingAdapter != null)
                                {
                                    // 終了後、リストビューの更新
                                    friendRankingAdapter.notifyDataSetChanged();
                                }
                            }
                            else
                            {
                                // On failure the marker removed at the start is put back while
                                // rows remain, so tapping it again retries the same rowno.
                                if (friendRanking != null && friendRanking.friendList != null
                                        && friendRanking.rowno > 0)
                                {
                                    FriendRankingM.FriendItem model = new FriendRankingM.FriendItem();
                                    model.ui_loader = true;
                                    friendRanking.friendList.add(model);
                                }
                                if (friendRankingAdapter != null)
                                {
                                    friendRankingAdapter.notifyDataSetChanged();
                                }
                                if (!isFinishing())
                                {
                                    FriendRankingActivity.this
                                            .showDialog(
                                                    AbstractCommonDialog.DID_NOTIFICATION,
                                                    NotificationDialog.makeBundle("",
                                                            ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }

    /*
     * ランキング確認済みの通知
     */
    private void setCheckedLastWeekRanking()
    {
        // Fire-and-forget: the request has no parameters, and its result is ignored whether it
        // succeeds or fails. It is sent on close or back while last week is shown, and when paging
        // reaches the end of last week's list.
        FriendRankingThread t = new FriendRankingThread("/rpc/friend/ranking/checklastweek");
        t.setCompleteListener(new PocketColonyCompleteListener() {

            public void onCompleteAction(final JsonResultModel result)
            {
                runOnUiThread(new Runnable() {

                    public void run()
                    {
                        // 処理なし
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Handles a row's present button. The view tag carries the button state and the row index as
     * dash-separated fields: a tag such as "p-2-5" gives state 2 and row 5.
     */
    public OnClickListener sendDonaOnClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (!now_loading)
            {
                // Fields 1 and 2 must parse as integers, or valueOf throws NumberFormatException.
                // A tag with fewer than three fields throws ArrayIndexOutOfBoundsException.
                String[] tagAry = ((String) v.getTag()).split("-");
                int btn_status = Integer.valueOf(tagAry[1]);
                int position = Integer.valueOf(tagAry[2]);
                // Stored before any dialog, so sendDona targets this row whether it runs now or
                // later from the dialog's positive button.
                selecting_friendposition = position;
                Bundle data = null;
                // ドナプレ可能数0の場合
                if (friendRanking.leftinfo.givingdonacnt <= 0)
                {
                    // A sendable count of 0 or less is checked before btn_status, so the limit
                    // message wins even when the row's button is enabled.
                    data = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
                            getString(R.string.m_ranking_present_dona_disable_max),
                            1);
                    data.putStringArray("buttonNames",
                            new String[] {
                                getString(R.string.l_close)
                            });
                }
                else
                {
                    // States 0 and 1 only explain why sending is blocked, and only state 2 can
                    // send. Any other state leaves data null, so nothing is shown.
                    switch (btn_status)
                    {
                        case 0: // デバイスからの送信回数制限
                            data = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
                                    getString(R.string.m_ranking_present_dona_disable_device),
                                    1);
                            data.putStringArray("buttonNames",
                                    new String[] {
                                        getString(R.string.l_confirm)
                                    });
                            break;
                        case 1: // 該当ユーザーに対するドナプレの有無
                            data = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
                                    getString(R.string.m_ranking_present_dona_disable_given),
                                    1);
                            data.putStringArray("buttonNames",
                                    new String[] {
                                        getString(R.string.l_confirm)
                                    });
                            break;
                        case 2: // ボタン押下
                                // カウント取得
                            data = null;
                            // count_send_dona counts how many times the confirmation was shown; a
                            // missing key or the value "0" restarts it at 1. Trace: taps one to
                            // three show the confirm dialog and store 1, 2 and 3. From the fourth
                            // tap the count stays 3 and sendDona runs at once with no dialog.
                            if (ResourcesUtil.isContainPreference("count_send_dona")
                                    && !ResourcesUtil.loadStringPreference("count_send_dona")
                                            .equals("0"))
                            {
                                // A stored value that is not a number makes parseInt throw
                                // NumberFormatException.
                                int count = Integer.parseInt(ResourcesUtil
                                        .loadStringPreference("count_send_dona"));
                                if (count < 3)
                                {
                                    count++;
                                    ResourcesUtil.saveStringPreference("count_send_dona",
                                            String.valueOf(count));
                                    data = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
                                            getString(R.string.m_ranking_present_dona_give_conf),
                                            2);
                                    data.putStringArray("buttonNames",
                                            new String[] {
                                                    getString(R.string.l_cancel_2),
                                                    getString(R.string.l_ranking_present_btn)
                                            });

                                }
                                else
                                {
                                    // data stays null on this path, so the block below shows no
                                    // dialog.
                                    sendDona();
                                }
                            }
                            else
                            {
                                ResourcesUtil.saveStringPreference("count_send_dona", "1");
                                data = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
                                        getString(R.string.m_ranking_present_dona_give_conf),
                                        2);
                                data.putStringArray("buttonNames",
                                        new String[] {
                                                getString(R.string.l_cancel_2),
                                                getString(R.string.l_ranking_present_btn)
                                        });
                            }

                            break;
                    }
                }

                if (data != null)
                {
                    // userdata DID_RANKING_DONA_PRESENT makes handlePopupButtons send the present when the positive
                    // button is pressed. Dialog id DID_NOTIFICATION is the NotificationDialog used for every
                    // message on this screen.
                    data.putInt("userdata", AbstractCommonDialog.DID_RANKING_DONA_PRESENT);
                    if (!isFinishing())
                    {
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                    }
                }
            }
        }
    };

    /**
     * Opens the detail dialog for the tapped row. The row index is read from the view's id, so
     * each row view's id must equal its list position.
     */
    public OnClickListener itemOnClickListener = new OnClickListener() {
        public void onClick(View view)
        {
            if (!now_loading)
            {
                int position = view.getId();
                int mid = friendRanking.friendList.get(position).mid;
                selecting_friendposition = position;

                getshowFriendDesc(selecting_friendposition);
            }
        }
    };

    /**
     * Loads the next page. Taps during a load are ignored, so two page requests cannot overlap.
     */
    public OnClickListener nextOnClickListener = new OnClickListener() {
        public void onClick(View view)
        {
            if (!now_loading)
            {
                fetchNextRanking();
            }
        }
    };

    private long lastClickTime = 0;

    /**
     * Sends the last-week checked notice on its own thread before closing. Closing does not wait
     * for that request.
     */
    public OnClickListener onCloseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (!now_loading)
            {
                if (last_week_ranking)
                {
                    setCheckedLastWeekRanking();
                }
                onClose(null);
            }
        }
    };

    /**
     * Opens the receive screen, which reports back through onActivityResult. Taps are ignored
     * while loading.
     */
    public OnClickListener onReceiveDonaClickListener = new OnClickListener() {
        public void onClick(View view)
        {
            if (!now_loading)
            {
                onReceiveDona();
            }
        }
    };

    /*
     * ドナプレ送信
     */
    private void sendDona()
    {
        // Precondition: selecting_friendposition points at a real friend row, set by
        // sendDonaOnClickListener.
        toggleLoadingFilter(true, getString(R.string.m_ranking_load_send_dona));
        FriendRankingThread t = new FriendRankingThread("/rpc/donapresent/senddona");
        // The recipient is identified by the tapped friend's mid.
        t.addParam("frienduserid", friendRanking.friendList.get(selecting_friendposition).mid);
        t.setCompleteListener(new PocketColonyCompleteListener() {
            public void onCompleteAction(final JsonResultModel result)
            {
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        if (result.success)
                        {
                            // The response refreshes the received count and the remaining time.
                            // The sendable count is instead lowered by one locally; for example, 3
                            // sendable before a send shows 2 after it.
                            final FriendRankingM.LeftInfo newLeftInfo = (FriendRankingM.LeftInfo) result.getResultData();
                            if (newLeftInfo != null && newLeftInfo.leftinfo != null)
                            {
                                friendRanking.leftinfo.recvdonacnt = newLeftInfo.leftinfo.recvdonacnt;
                                friendRanking.leftinfo.timeseconds = newLeftInfo.leftinfo.timeseconds;
                                friendRanking.leftinfo.timestring = newLeftInfo.leftinfo.timestring;
                                friendRanking.leftinfo.givingdonacnt--;

                                // This already runs on the UI thread, so runOnUiThread executes
                                // the block at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // ランキングのステータス表示
                                        showRankingStatus();
                                        // Disables the present button on the row just sent to,
                                        // then redraws the list.
                                        friendRankingAdapter.setPresentDisable(selecting_friendposition);
                                        friendRankingAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        else
                        {
                            // A failed send shows a fixed error message, whereas a failed fetch
                            // shows the server's message.
                            Bundle data = null;
                            // 送信エラー
                            data = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
                                    getString(R.string.m_ranking_present_dona_error),
                                    1);
                            data.putStringArray("buttonNames",
                                    new String[] {
                                        getString(R.string.l_confirm)
                                    });
                            if (!isFinishing())
                            {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
                        }

                        // Lowered after either branch, so taps stay blocked until the outcome has
                        // been applied.
                        toggleLoadingFilter(false);
                    }
                });
            }
        });
        t.start();
    }

    /*
     * 該当リストの内容表示
     */
    private void getshowFriendDesc(int sel_friendposition)
    {

        FlurryAgent.logEvent(this.getString(R.string.f_show_etcfriendstatus));

        // The same id is used both as the dialog id and as userdata. The whole FriendItem is
        // passed, so it must be Serializable for putSerializable.
        Bundle args = new Bundle();
        args.putInt("userdata", AbstractCommonDialog.DID_RANKING_FRIEND_DESC);
        args.putSerializable("data_key_friend_data", friendRanking.friendList.get(sel_friendposition));
        if (!isFinishing())
        {
            showDialog(AbstractCommonDialog.DID_RANKING_FRIEND_DESC, args);
        }
    }

    /*
     * ランキングのステータス表示
     */
    private void showRankingStatus()
    {

        // 先週の順位決定後の処理
        if (!last_week_ranking)
        {
            // 制限時間の文言のセット
            tv = (TextView) findViewById(R.id.i_txt_limit_time);
            // Precondition: friendRanking.leftinfo is non-null, because every branch reads it. A
            // null or empty time string hides the label instead of showing an empty formatted
            // text.
            if (friendRanking.leftinfo.timestring != null && friendRanking.leftinfo.timestring.length() > 0)
            {
                tv.setText(getResources().getString(R.string.f_ranking_left_time, friendRanking.leftinfo.timestring));
            }
            else
            {
                tv.setVisibility(View.GONE);
            }

            tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);

            // A received count above 0 shows the count badge, which chgDonaCntLay widens for three
            // or more digits. A count of 0 or less hides it.
            if (friendRanking.leftinfo.recvdonacnt > 0)
            {
                int recvDonaCnt = friendRanking.leftinfo.recvdonacnt;
                tv.setText("" + recvDonaCnt);
                chgDonaCntLay(tv, recvDonaCnt);

                tv.setVisibility(View.VISIBLE);
            }
            else
            {
                tv.setVisibility(View.GONE);
            }
        }
        else
        {
            // Last week hides the time label, the receive button and its count badge.
            tv = (TextView) findViewById(R.id.i_txt_limit_time);
            tv.setVisibility(View.GONE);

            btn = (Button) findViewById(R.id.i_btn_receive_dona);
            btn.setVisibility(View.GONE);
            tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
            tv.setVisibility(View.GONE);
        }

        // The sendable count is set in both modes. sendDona and onActivityResult call this method
        // again to refresh it.
        tv = (TextView) findViewById(R.id.i_txt_sendable_dona);
        tv.setText(getResources().getString(R.string.f_ranking_sendable_dona, friendRanking.leftinfo.givingdonacnt));
    }

    /*
     * ランキングリスト表示
     */
    private void showRankingList()
    {

        // The first call inflates the list layout once and adds it to i_lay_main. Later calls
        // reuse the same list and only set a new adapter, because a full fetch replaces the
        // friendRanking object the old adapter was built with.
        if (listView == null)
        {

            FrameLayout mainLayout = (FrameLayout) findViewById(R.id.i_lay_main);

            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.itm_friend_ranking_list, null);
            FrameLayout fl = (FrameLayout) rl.findViewById(R.id.i_lay_ranking_bottom);

            rllp = (RelativeLayout.LayoutParams) fl.getLayoutParams();
            // The bottom strip is 4.7% of the screen width high, for example (int)(720 × 0.047) =
            // 33 px.
            rllp.height = (int) (SCR_WIDTH * 0.047);
            fl.setLayoutParams(rllp);

            imgBtn = (ImageView) rl.findViewById(R.id.i_btn_invite_friend);
            // The invite button in the list layout is hidden on this screen.
            imgBtn.setVisibility(View.GONE);

            listView = (ListView) rl.findViewById(R.id.i_lst_ranking_list);

            friendRankingAdapter = new FriendRankingAdapter(FriendRankingActivity.this, iconImageManager,
                    friendRanking, this);
            listView.setAdapter(friendRankingAdapter);
            listView.setScrollingCacheEnabled(false);

            mainLayout.addView(rl);
        }
        else
        {
            friendRankingAdapter = new FriendRankingAdapter(FriendRankingActivity.this, iconImageManager,
                    friendRanking, this);
            listView.setAdapter(friendRankingAdapter);
            listView.setScrollingCacheEnabled(false);
            friendRankingAdapter.notifyDataSetChanged();
        }
    }

    /*
     * 友だちが零人時に表示
     */
    private void showNoFriend()
    {
        // Hides the receive controls, then adds the no-friend panel to i_lay_main on top of
        // whatever it already holds.
        btn = (Button) findViewById(R.id.i_btn_receive_dona);
        btn.setVisibility(View.GONE);
        tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
        tv.setVisibility(View.GONE);

        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.i_lay_main);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.cmp_friend_ranking_no_friend, null);

        iv = (ImageView) rl.findViewById(R.id.i_img_cryingboy);
        rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // The image is a square of 38% of the screen width, for example (int)(720 × 0.38) = 273 px
        // per side, with a 3% top margin.
        rllp.width = (int) (SCR_WIDTH * 0.38);
        rllp.height = rllp.width;
        rllp.setMargins(0, (int) (SCR_WIDTH * 0.03), 0, 0);
        iv.setLayoutParams(rllp);

        // Last week replaces the title and comment texts with the last-week ones and hides the
        // search button. This week keeps the layout's texts and sizes the search button instead.
        if (last_week_ranking)
        {
            btn = (Button) rl.findViewById(R.id.i_btn_search_friend);
            btn.setVisibility(View.GONE);

            tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_title);

            tv.setText(getResources().getString(R.string.l_ranking_lastweek_title));
            rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03), (int) (SCR_WIDTH * 0.034), 0);
            tv.setGravity(Gravity.LEFT);
            tv.setLayoutParams(rllp);
            // The title uses 1.1 × the base font ratio and the comment below uses 1.0. At 720 px
            // that gives (int)30.888 = 30 px and 28 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.1));

            tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_comment);
            tv.setText(getResources().getString(R.string.l_ranking_lastweek_text));
            rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03), (int) (SCR_WIDTH * 0.034), 0);
            tv.setLayoutParams(rllp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.0));

            mainLayout.addView(rl);
        }
        else
        {
            tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_title);
            rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03), (int) (SCR_WIDTH * 0.034), 0);
            tv.setGravity(Gravity.LEFT);
            tv.setLayoutParams(rllp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.1));

            tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_comment);
            rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03), (int) (SCR_WIDTH * 0.034), 0);
            tv.setLayoutParams(rllp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.0));

            btn = (Button) rl.findViewById(R.id.i_btn_search_friend);
            rllp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            // The search button is 44.3% by 14.4% of the screen width, for example 318 × 103 px at
            // 720 px.
            rllp.width = (int) (SCR_WIDTH * 0.443);
            rllp.height = (int) (SCR_WIDTH * 0.144);
            btn.setLayoutParams(rllp);

            mainLayout.addView(rl);

            // ミミサーチへ
            btn.setOnClickListener(new OnClickListener() {
                public void onClick(View view)
                {
                    if (!now_loading)
                    {
                        searchFriend();
                    }
                }
            });
        }

        // Lowers the filter and now_loading here too, so reaching this panel always re-enables
        // taps.
        toggleLoadingFilter(false);
    }

    /*
     * ドミブール枚数レイヤーの枚数によるサイズの変更
     */
    private void chgDonaCntLay(TextView tv, int count)
    {

        // A local scale against a 640 px design width. It hides the int SCR_WIDTH field inside
        // this method.
        double SCR_WIDTH = ((double) PC_Variables.getDisplayMetrics(this).screenWidth) / 640.0D;

        String countString = String.valueOf(count);
        int Strlength = countString.length();

        // One or two digits keep the 52-unit width set in fitLayout, and each digit past two adds
        // 14 units. Example at scale 1.0 (a 640 px screen): 1234 has 4 digits, so width = 52 + 14
        // × 2 = 80 px. At 720 px each product is truncated first: 58 + 15 × 2 = 88 px.
        if (Strlength > 2)
        {

            int tvWidth = (int) (52 * SCR_WIDTH) + (int) (14 * SCR_WIDTH) * (Strlength - 2);

            fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
            fllp.width = tvWidth;
            tv.setLayoutParams(fllp);
        }

    }

    /*
     * 先週の背景に変更
     */
    private void changeBgToLastWeek()
    {

        // Replaces the header image loaded from the item folder in onCreate. The content and
        // footer images stay as they are.
        iv = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
        iv.setImageResource(R.drawable.bgi_ranking_header_last);

    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while loading. Otherwise it does the same as the close button.
        if (!now_loading)
        {
            if (last_week_ranking)
            {
                setCheckedLastWeekRanking();
            }
            onClose(null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Refetches only when the model, its list or its leftinfo is null. Otherwise the ranking
        // already shown is kept as is.
        if (friendRanking == null || friendRanking.friendList == null || friendRanking.leftinfo == null)
        {

            fetchRanking();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session opens here and ends in onStop, so each visible period is one
        // session.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only replies from the receive screen started by onReceiveDona are handled. Others go
        // only to super.
        if (requestCode == DonaPresetResult)
        {
            DebugManager.printLog("debug05", "requestCode == DonaPresetResult  ");
            if (resultCode == Activity.RESULT_OK)
            {
                DebugManager.printLog("debug05", "resultCode == Activity.RESULT_OK  ");

                // Precondition: a RESULT_OK reply carries an Intent. When extras are present, they
                // must hold a LeftinfoItem under DonaInfo, because leftInfo is dereferenced
                // without a null check.
                Bundle extra = data.getExtras();
                if (extra != null)
                {
                    FriendRankingM.LeftinfoItem leftInfo = (FriendRankingM.LeftinfoItem) extra
                            .getSerializable(FriendRankingActivity.DonaInfo);

                    DebugManager.printLog("debug05", "leftInfo.timestring "
                            + leftInfo.timestring);
                    DebugManager.printLog("debug05", "leftInfo.givingdonacnt "
                            + leftInfo.givingdonacnt);
                    DebugManager.printLog("debug05", "leftInfo.recvdonacnt "
                            + leftInfo.recvdonacnt);
                    // Copies only the giving and received counts into the current model and
                    // refreshes the status row right away, before the refetch below returns.
                    if (friendRanking != null && friendRanking.leftinfo != null)
                    {
                        // おくることができるドミブール枚数
                        friendRanking.leftinfo.givingdonacnt = leftInfo.givingdonacnt;
                        // うけとる
                        friendRanking.leftinfo.recvdonacnt = leftInfo.recvdonacnt;

                        showRankingStatus();
                    }

                    // 受け取り待ちが無くなった場合はバッジを消す
                    if (leftInfo.recvdonacnt == 0)
                    {
                        // When nothing is left to receive, the stored received-dona badge flag is
                        // cleared and saved, but only if it was set.
                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge.recvDonaFlag == true)
                        {
                            badge.recvDonaFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    }

                }// extra != null

                // A full refetch follows even when there were no extras. It replaces friendRanking
                // and gives the list a new adapter.
                fetchRanking();
            }
            else
            {// resultCode != Activity.RESULT_OK
                DebugManager.printLog("debug05", "rresultCode == Activity. not ok  ");
            }
        }

    }

    /**
     * ボタンセット
     */
    private void setButtons()
    {
        // The close area is a FrameLayout that takes the click, not a Button. Both listeners check
        // now_loading.
        fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
        fl.setOnClickListener(onCloseClickListener);

        btn = (Button) findViewById(R.id.i_btn_receive_dona);
        btn.setOnClickListener(onReceiveDonaClickListener);
    }

    @Override
    protected void handlePopupButtons(View button, int userData, Object userData2)
    {
        // DID_RANKING_DONA_PRESENT is the send-confirmation dialog, and only its positive button sends. DID_NOTIFICATION_RANKING_LIST_ERROR closes
        // the screen.
        if (userData == AbstractCommonDialog.DID_RANKING_DONA_PRESENT)
        {
            if (button.getId() == R.id.i_btn_positive)
            {
                // Only the analytics event name depends on the week; the send itself is the same.
                if (last_week_ranking)
                {
                    FlurryAgent.logEvent(this.getString(R.string.f_tap_etcfrienddonasendw));
                }
                else
                {
                    FlurryAgent.logEvent(this.getString(R.string.f_tap_etcfrienddonasend));

                }

                sendDona();
            }
        }
        else if (userData == AbstractCommonDialog.DID_NOTIFICATION_RANKING_LIST_ERROR)
        {
            // Any button on that error dialog closes the screen.
            onClose(null);
        }
    }

    /*
     * ミミサーチ画面へ移動
     */
    void searchFriend()
    {

        // Opens the common list screen on the friends list with ba_search_friend set. Here it is
        // reached from the no-friend panel's search button.
        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
        intent.putExtra("ba_search_friend", true);
        startActivity(intent);
    }

    /*
     * （最近の）友だち招待画面へ移動
     */
    void inviteFriend()
    {

        // Opens the invite screen with no extras.
        Intent intent = new Intent(this, FriendInviteActivity.class);
        startActivity(intent);
    }

    /*
     * ドナボール受け取り画面へ移動
     */
    void onReceiveDona()
    {
        // Needs a loaded leftinfo, which is sent as the current counts. onActivityResult reads a
        // LeftinfoItem back under the same key.
        if (friendRanking != null && friendRanking.leftinfo != null)
        {
            Intent intent = new Intent(this, ReceiveFriendDonaActivity.class);
            intent.putExtra(FriendRankingActivity.DonaInfo, friendRanking.leftinfo);
            startActivityForResult(intent, DonaPresetResult);
        }
    }

    /*
     * レイアウトサイズ処理
     */
    void fitLayout()
    {
        // 画面幅の取得
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;

        // 背景(header)
        iv = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
        // Every size below is a fraction of the screen width in px, truncated to int. On a 720 px
        // screen the header is (int)274.32 = 274 px high, the content strip 251 px and the footer
        // 67 px.
        rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH * 0.381);
        iv.setLayoutParams(rllp);

        // 背景(content)
        iv = (ImageView) findViewById(R.id.i_img_ranking_bg_content);
        rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH * 0.3488);
        iv.setLayoutParams(rllp);

        // 背景(footer)
        iv = (ImageView) findViewById(R.id.i_img_ranking_bg_footer);
        rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH * 0.094);
        iv.setLayoutParams(rllp);

        // 閉じるボタンサイズ調整 /topMargin /rightMargin

        fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
        // At 640 px the close area is 72 × 78 px, with an 8 px right margin and a 3 px top margin.
        fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH * 0.1125);
        fllp.height = (int) (SCR_WIDTH * 0.1219);
        fllp.rightMargin = (int) (SCR_WIDTH * 0.0125);
        fllp.topMargin = (int) (SCR_WIDTH * 0.0047);
        fl.setLayoutParams(fllp);

        // The time label is 31.25% by 6.25% of the screen width, and its text uses the base font
        // ratio with factor 1.0.
        tv = (TextView) findViewById(R.id.i_txt_limit_time);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH * 0.3125);
        fllp.height = (int) (SCR_WIDTH * 0.0625);
        fllp.rightMargin = (int) (SCR_WIDTH * 0.094);
        fllp.topMargin = (int) (SCR_WIDTH * 0.052);
        tv.setLayoutParams(fllp);
        // フォントサイズ変更
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE));

        // コンテンツ領域
        ll = (LinearLayout) findViewById(R.id.i_lay_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Margins in the order left, top, right, bottom. At 720 px that is 33, 187, 33 and 25 px.
        fllp.setMargins((int) (SCR_WIDTH * 0.047), (int) (SCR_WIDTH * 0.26), (int) (SCR_WIDTH * 0.047),
                (int) (SCR_WIDTH * 0.035));

        ll.setLayoutParams(fllp);

        // 送るができる/ドミブール/表示矩形枠
        fl = (FrameLayout) findViewById(R.id.i_lay_status);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // The status frame is 12.7% of the screen width high, for example 91 px at 720 px.
        lllp.height = (int) (SCR_WIDTH * 0.127);
        fl.setLayoutParams(lllp);

        // 「送るができる/ドミブール」文言
        tv = (TextView) findViewById(R.id.i_txt_sendable_dona_text);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.setMargins((int) (SCR_WIDTH * 0.03), 0, 0, 0);
        tv.setLayoutParams(rllp);
        // The sendable label uses factor 1.2, for example (int)33.696 = 33 px at 720 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.2));

        // 「送るができる/ドミブール」数値
        tv = (TextView) findViewById(R.id.i_txt_sendable_dona);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.setMargins((int) (SCR_WIDTH * 0.01), 0, 0, 0);
        tv.setLayoutParams(rllp);
        // The sendable number uses factor 1.3, one step larger than its label.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.3));

        // ドナブールの取得/Button
        btn = (Button) findViewById(R.id.i_btn_receive_dona);
        // At 720 px the receive button is 198 × 76 px, with a 22 px right margin.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.rightMargin = (int) (SCR_WIDTH * 0.0313);
        fllp.width = (int) (SCR_WIDTH * 0.275);
        fllp.height = (int) (SCR_WIDTH * 0.106);
        btn.setLayoutParams(fllp);

        // 幅640基準の倍率
        double SCR_WIDTH2 = ((double) PC_Variables.getDisplayMetrics(this).screenWidth) / 640.0D;

        // ドナブールの取得/受け取りドナの枚数
        tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        // The count badge uses 640-based units. At 720 px the scale is 1.125, giving 60 px high,
        // 58 px wide, a 165 px top margin and a 40 px right margin. chgDonaCntLay later widens
        // only the 52-unit width.
        fllp.height = (int) (54 * SCR_WIDTH2);
        fllp.width = (int) (52 * SCR_WIDTH2);
        fllp.topMargin = (int) (147 * SCR_WIDTH2);
        fllp.rightMargin = (int) (36 * SCR_WIDTH2);

        tv.setLayoutParams(fllp);
        // The text size is 22 units, for example (int)24.75 = 24 px at 720 px, with 4-unit padding
        // on the left, right and bottom.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * SCR_WIDTH2));

        tv.setPadding((int) (4 * SCR_WIDTH2), 0, (int) (4 * SCR_WIDTH2), (int) (4 * SCR_WIDTH2));

        // ローディング文言
        tv = (TextView) findViewById(R.id.i_txt_loading_comment);
        // The loading text uses factor 1.5.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (SCR_WIDTH * FriendRankingActivity.FONT_RATE * 1.5));
    }

    /**
     * Overload without a message, which shows or hides the filter with empty text.
     */
    void toggleLoadingFilter(boolean show)
    {
        toggleLoadingFilter(show, null);
    }

    void toggleLoadingFilter(boolean show, String message)
    {

        // now_loading mirrors the filter state. Every tap handler and onBackPressed read it, so
        // hiding the filter is what re-enables input.
        now_loading = show;
        showLoading(now_loading, message != null ? message : "");
    }

    /**
     * フレンド全リストのAPI情報
     * 
     */
    public void fetchAllFriendLists(PocketColonyCompleteListener listener, final boolean showLoading)
    {
        FriendThread t = new FriendThread("/rpc/friend/alllists");
        t.addParam("rowcnt", ROWCNT);
        // A listener from the caller replaces the default completely, including the loading-filter
        // reset and the move to the invite screen.
        if (listener != null)
        {
            t.setCompleteListener(listener);
        }
        else
        {
            t.setCompleteListener(new PocketColonyCompleteListener() {

                public void onCompleteAction(final JsonResultModel result)
                {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            if (showLoading)
                            {
                                toggleLoadingFilter(false);
                            }
                            if (result.success)
                            {
                                inviteFBFriendsRecommendationsFriendList = (AllFriendListsM) result
                                        .getResultData();

                                // Null lists in the response are replaced with empty ones, so the
                                // lists handed on are never null.
                                if (inviteFBFriendsRecommendationsFriendList.mini_recommendations == null)
                                {
                                    inviteFBFriendsRecommendationsFriendList.mini_recommendations =
                                            new ArrayList<>();
                                }
                                if (inviteFBFriendsRecommendationsFriendList.fb_friends == null)
                                {
                                    inviteFBFriendsRecommendationsFriendList.fb_friends =
                                            new ArrayList<>();
                                }
                                if (inviteFBFriendsRecommendationsFriendList.invite_fb_friends == null)
                                {
                                    inviteFBFriendsRecommendationsFriendList.invite_fb_friends =
                                            new ArrayList<AllFriendListsM.FBFriend>();
                                }
                                // An empty invite list is replaced by a single placeholder entry
                                // whose nickname is a fixed marker string, so the invite list
                                // handed on is never empty.
                                if (inviteFBFriendsRecommendationsFriendList.invite_fb_friends.size() == 0)
                                {
                                    AllFriendListsM.FBFriend fi = new AllFriendListsM.FBFriend();
                                    fi.nickname = "null_&"; // 置換できないの文字列を格納
                                    inviteFBFriendsRecommendationsFriendList.invite_fb_friends =
                                            new ArrayList<AllFriendListsM.FBFriend>();
                                    inviteFBFriendsRecommendationsFriendList.invite_fb_friends.add(fi);

                                }
                                if (inviteFBFriendsRecommendationsFriendList != null)
                                {
                                    goFBListInvite();
                                }

                            }
                        }
                    });
                }
            });
        }
        t.start();
        // The filter is raised after start. With showLoading false the default listener never
        // touches the filter.
        if (showLoading)
        {
            toggleLoadingFilter(true);
        }
    }

    /**
     * FBなかまへを案内するへ
     */
    private void goFBListInvite()
    {
        // Passes the whole model as one Serializable extra named FBFriendList.
        Intent intent = new Intent(FriendRankingActivity.this, FBFriendsRequestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FBFriendList", inviteFBFriendsRecommendationsFriendList);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
