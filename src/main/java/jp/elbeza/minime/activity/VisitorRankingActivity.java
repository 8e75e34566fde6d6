/*
 * Shows a visitor ranking screen with two tabs. The left tab loads the new-visitor ranking and the
 * right tab loads the overall ranking, each fetched 100 rows at a time from its own RPC path on a
 * VisitorlistThread. Every view is scaled by mFactorSW, the screen width divided by a 640-unit
 * design width, so fitLayout must run before any other sizing. When the window attaches,
 * changeTab(true) stores tab 0 under BOARD_TAG in CommonServiceLocator and starts the fetch, then
 * loadList reads that value back to mark the selected footer button. Each fetch shows a loading
 * filter that sets now_loading. The result callback, run through runOnUiThread, clears that flag,
 * fills listData or newListData and builds a fresh adapter; back, close and row taps are ignored
 * while now_loading is true.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.VisitorRankingAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.social.VisitorlistM;
import jp.elbeza.minime.service.social.VisitorlistThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * 訪問者ランキング一覧画面（トップ100）
 */
public class VisitorRankingActivity extends AbstractActivity {

    /**
     * Set by the overall-ranking callback and cleared in onDestroy; because it is static, it is
     * shared by every instance of this screen.
     */
    public static VisitorRankingAdapter visitorRankingAdapter = null;
    /**
     * Same as the field above, but for the new-visitor tab, and built with the extra true flag.
     */
    public static VisitorRankingAdapter newVisitorRankingAdapter = null;

    /**
     * Ratio of screen width to the 640-unit design width. It stays 0 if display metrics are
     * unavailable, which makes every scaled size 0.
     */
    private double mFactorSW = 0;

    private long	lastClickTime = 0;

    /**
     * Position of the last tapped row in whichever list was showing.
     */
    private int selecting_friendposition = -1;

    private Button btn;
    private LinearLayout ll;
    private View footer;
    /**
     * Key in CommonServiceLocator that holds the selected tab: 0 for the new-visitor (left) tab, 1
     * for the overall (right) tab.
     */
    private static final String BOARD_TAG = "BOARD_TAG";
    private int tag;

    /**
     * Rows requested per fetch, sent as rowcnt.
     */
    private static final int	ROWCNT = 100 ;

    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout fl;
    private ImageView iv;
    private ImageView imgBtn;
    private TextView tv;

    private ListView listView;

    private Activity activity;

    boolean last_week_ranking = false;

    /**
     * True while the loading filter is shown; the back, close and visit handlers check it and do
     * nothing while it is set.
     */
    boolean now_loading = false;
    private ImageCacheManager iconImageManager;

    /**
     * listData holds the overall ranking and newListData the new-visitor ranking. Each visit
     * listener indexes its own list by row position, so that list must match the adapter on
     * screen.
     */
    public VisitorlistM.VisitorRankList listData;
    public VisitorlistM.VisitorRankList newListData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_visitor_ranking);
        iconImageManager = ImageCacheManager.getInstance(this);
        activity = this;

        // Starts with an empty list so listData is not null before the first fetch returns.
        listData = new VisitorlistM.VisitorRankList();

        // Must come before every sizing call below, including those in getFooter, because they all
        // multiply by mFactorSW. Example: a 1080-pixel-wide screen gives 1.6875, so 600 units
        // become 1012 px after the int cast.
        fitLayout();

        setBackgroundAssetFilename(findViewById(R.id.i_lay_fr_ranking_bg), PC_ItemFolderPolicy.getImagePathRanking("bg_friend_ranking"));

        ImageView bg = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
        bg.setImageResource(R.drawable.vistor_frame_top_new);
        // The header is 170 units high for the new-visitor tab; changeTab switches it to 234 for
        // the overall tab.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg, (int)(mFactorSW*600.0) , (int)(mFactorSW*170.0));

        ImageView bg1 = (ImageView)findViewById(R.id.i_img_ranking_bg_content);
        bg1.setImageResource(R.drawable.vistor_frame_m_new);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg1, (int)(mFactorSW*600.0) , LayoutUtil.NONE_PARAM);

        // Runs before any fetch, because the fetch callbacks call listView.setAdapter.
        setListView();

        FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_footer_button);
        footer = getFooter();
        fl.addView(footer);

        // Registered here and again in onResume.
        registerLayerActionListener();

        setButtons();

        FlurryAgent.logEvent(getString(R.string.f_show_etcfriendrank));
    }



    /**
     * Always opens on the new-visitor tab and overwrites any stored BOARD_TAG value. The loadList
     * call that follows repeats what changeTab already does at its end.
     */
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        changeTab(true);
        loadList();
    }

    /**
     * Inflates the tab footer and sizes both tab buttons to 300x132 design units. Their top
     * padding of 80 pushes the text into the lower part of each button. The same btn and fllp
     * fields are reused for each view. The new-visitor badge is sized to 52 units square with a
     * 22-unit top margin and a 5-unit right margin.
     */
    public View getFooter() {

        View retval = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_visitor_ranking_top100, null);

        ll = (LinearLayout)retval.findViewById(R.id.bg_footer_friends_list);
        lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
        lllp.setMargins((int)(mFactorSW*0.0), 0, (int)(mFactorSW*0.0), (int)(mFactorSW*0.0));
        ll.setLayoutParams(lllp);

        btn = (Button)retval.findViewById(R.id.i_btn_top100);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(mFactorSW*300.0);
        fllp.height = (int)(mFactorSW*132.0);
        btn.setLayoutParams(fllp);
        btn.setPadding(0, (int)(mFactorSW*80.0), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*20.0));

        btn = (Button)retval.findViewById(R.id.i_btn_top100_new);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(mFactorSW*300.0);
        fllp.height = (int)(mFactorSW*132.0);
        btn.setLayoutParams(fllp);
        btn.setPadding(0, (int)(mFactorSW*80.0), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*20.0));

        int newIconSize = 52;
        int marginTopInt = 22;
        int marginRightInt = 5;

        iv = (ImageView)retval.findViewById(R.id.i_img_friends_list_new);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)(mFactorSW*newIconSize);
        fllp.height = (int)(mFactorSW*newIconSize);
        fllp.topMargin = (int)(mFactorSW*marginTopInt);
        fllp.rightMargin = (int)(mFactorSW*marginRightInt);
        iv.setLayoutParams(fllp);

        return retval;

    }

    /**
     * Detaches the adapter and clears both static adapters before super. Each adapter was built
     * with this activity passed in, so clearing the static fields drops those references.
     */
    protected void onDestroy(){
        if( listView != null ){
            if( listView.getAdapter() != null ){
                this.listView.setAdapter(null);
            }
        }
        visitorRankingAdapter = null;
        newVisitorRankingAdapter = null;
        super.onDestroy();
    }

    /**
     * Only the two tab buttons switch tabs: the new-visitor button selects the left tab and the
     * other selects the right. Any other view is ignored. Every switch refetches from row 0, even
     * when the tab is already selected.
     */
    public void handleButtons(View view) {
        if ( view.getId() == R.id.i_btn_top100_new || view.getId() == R.id.i_btn_top100) {
            changeTab(view.getId() == R.id.i_btn_top100_new);
        }
    }

    /**
     * Marks exactly one of the two footer buttons as selected; does nothing while footer is still
     * null.
     */
    public void setTabButton(boolean isLeft){
        if (footer != null) {
            View btnLeft = footer.findViewById(R.id.i_btn_top100_new);
            View btnRight = footer.findViewById(R.id.i_btn_top100);
            btnLeft.setSelected(isLeft);
            btnRight.setSelected(!isLeft);
        }
    }

    /**
     * A missing BOARD_TAG value counts as 0. Any value other than 0 or 1 leaves the button states
     * unchanged.
     */
    private void loadList(){
        this.tag = CommonServiceLocator.getInstance().getData(BOARD_TAG)==null ? 0 : (Integer)CommonServiceLocator.getInstance().getData(BOARD_TAG);
        if(this.tag == 0){
            setTabButton(true);
        }else if (this.tag == 1){
            setTabButton(false);
        }
    }

    /**
     * Stores the tab, swaps the header image and height, and hides or shows the status block that
     * holds the own-rank details. It then fetches from row 0 with the loading filter and finally
     * syncs the button states through loadList.
     */
    private void changeTab(boolean isLeft) {
        if (isLeft) {
            CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
            findViewById(R.id.i_lay_status).setVisibility(View.GONE);
            ImageView bgs = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
            bgs.setImageResource(R.drawable.vistor_frame_top_new);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bgs, (int)(mFactorSW*600.0) , (int)(mFactorSW*170.0));

            fetchRankingNew(0, null, true);
        } else {
            CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);

            ImageView bgs = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
            bgs.setImageResource(R.drawable.vistor_frame_top_all);
            findViewById(R.id.i_lay_status).setVisibility(View.VISIBLE);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bgs, (int)(mFactorSW*600.0) , (int)(mFactorSW*234.0));

            fetchRanking(0, null, true);
        }
        loadList();
    }

    /**
     * Requests ROWCNT rows starting at rowid, in descending order, from the new-visitor path. A
     * listener passed by the caller replaces the default handler entirely, so it must update the
     * views and clear the loading filter itself. The filter is shown only when isLoading is true,
     * yet the default handler always hides it.
     */
    public void fetchRankingNew(long rowid, PocketColonyCompleteListener completeListener, boolean isLoading) {
        VisitorlistThread t = new VisitorlistThread("/rpc/social/newvisitorranking");
        t.addParam("rowcnt", ROWCNT);
        t.addParam("rowno", rowid);
        t.addParam("order", "desc");
        if(completeListener != null ){
            t.setCompleteListener(completeListener);
        }else{
            t.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toggleLoadingFilter(false);
                            if (result.success) {
                                newListData = (VisitorlistM.VisitorRankList)result.getResultData();
                                showTimeRemaining();
                                // When rankingList is null, the previous adapter stays on the
                                // list.
                                if (newListData != null && newListData.rankingList != null) {

                                    newVisitorRankingAdapter = new VisitorRankingAdapter(VisitorRankingActivity.this, iconImageManager, newListData, VisitorRankingActivity.this, true);
                                    listView.setAdapter(newVisitorRankingAdapter);
                                }
                            } else {
                                // The error dialog is skipped once the activity is finishing.
                                if ( ! VisitorRankingActivity.this.isFinishing() )
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));

                            }
                        }
                    });
                }
            });
        }

        t.start();
        // The thread is started before the filter is turned on.
        if(isLoading) {
            toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
        }
    }

    /**
     * Same request and handling as fetchRankingNew, but against the overall-ranking path. On
     * success it also fills the own-rank status through showRankingStatus.
     */
    public void fetchRanking(long rowid, PocketColonyCompleteListener completeListener, boolean isLoading) {
        VisitorlistThread t = new VisitorlistThread("/rpc/social/visitorranking");
        t.addParam("rowcnt", ROWCNT);
        t.addParam("rowno", rowid);
        t.addParam("order", "desc");
        if(completeListener != null ){
            t.setCompleteListener(completeListener);
        }else{
            t.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toggleLoadingFilter(false);
                            if (result.success) {
                                listData = (VisitorlistM.VisitorRankList)result.getResultData();
                                // showRankingStatus reads listData fields directly, so it is
                                // called only when listData is not null.
                                if (listData != null) {
                                    showRankingStatus();
                                }
                                if (listData != null  && listData.rankingList != null) {
                                    visitorRankingAdapter = new VisitorRankingAdapter(VisitorRankingActivity.this, iconImageManager, listData, VisitorRankingActivity.this);
                                    listView.setAdapter(visitorRankingAdapter);
                                }
                            } else {
                                if ( ! VisitorRankingActivity.this.isFinishing() )
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            });
        }

        t.start();
        if(isLoading) {
            toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
        }
    }

    /**
     * Registers the layer listener before calling super.
     */
    protected void onResume() {
        registerLayerActionListener();

        super.onResume();
    }

    /**
     * The time span endTime minus currentTime is divided by TIME_L_1_MIN to get whole minutes,
     * then split into hours and minutes. Example: 125 minutes shows as 2 and 5. If either time is
     * 0 or less, the text and its visibility stay as they were.
     */
    private void showTimeRemaining() {
        //タイマーの更新
        if(this.newListData != null) {
            tv = (TextView)findViewById(R.id.i_txt_limit_time);
            if(this.newListData.endTime > 0 && this.newListData.currentTime > 0 ){
                tv.setVisibility(TextView.VISIBLE);
                long time = (this.newListData.endTime - this.newListData.currentTime)/PC_Variables.TIME_L_1_MIN;
                int hour = (int)(time/60);
                int minutes = (int)(time%60);
                tv.setText(getString(R.string.visitor_ranking_left_time, hour, minutes));
            }
        }
    }

    /**
     * Updates the remaining time, the user's own rank and the change arrow, all from listData.
     */
    private void showRankingStatus() {

        //タイマーの更新
        tv = (TextView)findViewById(R.id.i_txt_limit_time);
        if(this.listData.endTime > 0 && this.listData.currentTime > 0 ){
            tv.setVisibility(TextView.VISIBLE);
            long time = (this.listData.endTime - this.listData.currentTime)/PC_Variables.TIME_L_1_MIN;
            int hour = (int)(time/60);
            int minutes = (int)(time%60);
            tv.setText(getString(R.string.visitor_ranking_left_time, hour, minutes));
        }

        //自分の順位を表示
        tv = (TextView)findViewById(R.id.i_txt_self_rank);
        // A positive rank is shown as a number at 40 units. Zero or less hides the change block
        // and shows the "none" text at a smaller 26 units.
        if( this.listData.myRanking > 0 ){
            findViewById(R.id.i_lay_self_rank).setVisibility(View.VISIBLE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*40.0));
            tv.setText(""+this.listData.myRanking);
        }else{
            findViewById(R.id.i_lay_self_rank).setVisibility(View.GONE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*26.0));
            tv.setText(getString(R.string.visitor_ranking_none));
        }

        //前回との比較矢印
        ll = (LinearLayout)findViewById(R.id.i_lay_self_rank);
        iv = (ImageView)findViewById(R.id.ico_self_rank_change);
        tv = (TextView)findViewById(R.id.i_txt_self_rank_change);
        // A previous rank of 0 counts as having no previous rank: the new icon is shown at 38x18
        // with no number. A larger rank number than before uses arrow02 with the difference, for
        // example before 5 and now 8 shows 3. A smaller one uses arrow01, for example before 10
        // and now 7 shows 3. Equal ranks use arrow03 with no number.
        if( this.listData.myBeforeRanking == 0 ){
            tv.setVisibility(TextView.GONE);
            iv.setBackgroundResource(R.drawable.ranking_arrow_new_b);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change) , (int)(mFactorSW*38.0) ,  (int)(mFactorSW*18.0));
        }else if( this.listData.myRanking > this.listData.myBeforeRanking ){
            iv.setBackgroundResource(R.drawable.ranking_arrow02_b);
            tv.setVisibility(TextView.VISIBLE);
            tv.setText(""+(this.listData.myRanking - this.listData.myBeforeRanking));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change) , (int)(mFactorSW*35.0) ,  (int)(mFactorSW*34.0));
        }else if( this.listData.myBeforeRanking > this.listData.myRanking ){
            iv.setBackgroundResource(R.drawable.ranking_arrow01_b);
            tv.setVisibility(TextView.VISIBLE);
            tv.setText(""+(this.listData.myBeforeRanking - this.listData.myRanking));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change) , (int)(mFactorSW*35.0) ,  (int)(mFactorSW*34.0));
        }else{
            tv.setVisibility(TextView.GONE);
            iv.setBackgroundResource(R.drawable.ranking_arrow03_b);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change) , (int)(mFactorSW*35.0) ,  (int)(mFactorSW*34.0));
        }
    }

    /**
     * Inflates the list layout, stretches the list to its parent's height and adds it to the main
     * frame.
     */
    private void setListView() {
        FrameLayout l = (FrameLayout) findViewById(R.id.i_lay_main);
        RelativeLayout relativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itm_visitor_ranking_list, null);
        listView = (ListView) relativeLayout.findViewById(R.id.i_lst_ranking_list);

        rllp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        rllp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(rllp);

        // Scrolling cache is turned off for this list.
        listView.setScrollingCacheEnabled(false);
        l.addView(relativeLayout);
    }

    /**
     * Back is ignored while loading. Otherwise it calls onClose(null) instead of super.
     */
    public void onBackPressed() {
        if(!now_loading) {
            onClose(null);
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    public View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(now_loading) {
                return;
            }
        }
    };

    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(!now_loading) {
                onClose(null);
            }
        }
    };


    /**
     * The row view's tag must be an Integer index into listData.rankingList. The mid of that entry
     * is passed to loadToMoveToPlanet with an empty string, unless the activity is finishing.
     */
    public View.OnClickListener visitOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(!now_loading) {
                int position = (Integer) v.getTag();
                int mid = listData.rankingList.get(position).mid;

                selecting_friendposition = position;
                if(! VisitorRankingActivity.this.isFinishing())
                    loadToMoveToPlanet(mid, "");
            }
        }
    };

    /**
     * Same as visitOnClickListener, but the index points into newListData.rankingList for the
     * new-visitor tab.
     */
    public View.OnClickListener newVisitOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(!now_loading) {
                int position = (Integer) v.getTag();
                int mid = newListData.rankingList.get(position).mid;

                selecting_friendposition = position;
                if(! VisitorRankingActivity.this.isFinishing())
                    loadToMoveToPlanet(mid, "");
            }
        }
    };

    private void setButtons() {
        fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
        fl.setOnClickListener(onCloseClickListener);
    }

    /**
     * Opens the friend invite screen as a new activity on top of this one.
     */
    void inviteFriend() {
        Intent intent = new Intent(this, FriendInviteActivity.class);
        startActivity(intent);
    }

    /**
     * Positions and sizes the fixed views on the 640-wide design grid. When display metrics are
     * null, nothing is sized and mFactorSW stays 0.
     */
    void fitLayout () {
        if( PC_Variables.getDisplayMetrics(null) != null ){
            // Example: a 720-pixel screen gives 1.125, so the close button's x of 563 units
            // becomes 633 px.
            mFactorSW = (float)PC_Variables.getDisplayMetrics(null).screenWidth / (float)640;

            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bg), (int)(mFactorSW*20.0), (int)(mFactorSW*5.0), (int)(mFactorSW*20.0), (int)(mFactorSW*15.0));

            //閉じるボタン
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_close_btn),(int)(mFactorSW*563.0), (int)(mFactorSW*5.0), (int)(mFactorSW*72.0), (int)(mFactorSW*78.0));

            //タイマー
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_limit_time),(int)(mFactorSW*400.0), (int)(mFactorSW*26.0), (int)(mFactorSW*154.0), (int)(mFactorSW*33.0));
            ((TextView)findViewById(R.id.i_txt_limit_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*24.0));

            //各パーツコンテンツ領域
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_content), (int)(mFactorSW*45.0), (int)(mFactorSW*154.0), (int)(mFactorSW*45.0), (int)(mFactorSW*140.0));

            //順位ステータス
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_status), (int)(mFactorSW*2.0), LayoutUtil.NONE_PARAM, (int)(mFactorSW*2.0), LayoutUtil.NONE_PARAM, (int)(mFactorSW*546.0), (int)(mFactorSW*84.0));


            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_self_rank), (int)(mFactorSW*244.0), (int)(mFactorSW*16.0), (int)(mFactorSW*187.0), (int)(mFactorSW*56.0));
            ((TextView)findViewById(R.id.i_txt_self_rank)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*40.0));


            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_self_rank), (int)(mFactorSW*459.0), (int)(mFactorSW*15.0), (int)(mFactorSW*70.0), (int)(mFactorSW*67.0));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change) , (int)(mFactorSW*35.0) ,  (int)(mFactorSW*34.0));
            ((TextView)findViewById(R.id.i_txt_self_rank_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*24.0));

            //ローディング表示
            ((TextView)findViewById(R.id.i_txt_loading_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*36.0));
        }
    }

    /**
     * Shortcut for toggling the filter with no comment text.
     */
    void toggleLoadingFilter(boolean enable) {
        toggleLoadingFilter(enable, null);
    }
    /**
     * Sets now_loading, which gates the click and back handlers, and shows or hides the loading
     * overlay. A null comment is passed on as an empty string.
     */
    void toggleLoadingFilter(boolean enable, String comment) {
        now_loading = enable;
        showLoading(now_loading, comment == null ? "" : comment);
    }

}
