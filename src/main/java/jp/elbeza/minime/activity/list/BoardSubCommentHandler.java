/*
 * Builds and drives the screen that shows one bulletin-board thread and its comments: getHeader,
 * getBody and getFooter inflate and size the fixed parts, and initList fills a list header with
 * the thread author's data and then loads the comments. Comments either arrive already bundled in
 * the launching intent or come from a comment/list request made through fetchCommentList, whose
 * result replaces the shared comments model and rebuilds the adapter. Button and dialog callbacks
 * send delete and report requests for the thread or for a single comment, toggle an edit mode on
 * the adapter and open the comment-writing activity, whose result triggers a full reload. Views
 * are sized by multiplying fixed pixel values by mFactorSW, and several view fields are reused as
 * scratch variables between methods.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.adapter.BoardSubCommentListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.BoardSubCommentWriteActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.service.social.BbsM;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * 掲示板スレッドのヘッダ・フッタ表示に関して制御する
 */
public class BoardSubCommentHandler extends AbstractBaseListUIHandler {

    /**
     * Bundle key for the board name shown in the header, read only when the INTENT_TYPE_BOARD flag
     * is true.
     */
    public static final String BBS_TITLE = "BBSTITLE";
    /**
     * OBJECT_NAME and OBJECT_COMMENT_LIST share the same key string, so a bundle holds only one of
     * them; the INTENT_TYPE_BOARD flag decides whether that value is read as a BbsM.Thread or as a
     * BbsM.ThreadDetail.
     */
    public static final String OBJECT_NAME = "BBS";
    /**
     * Bundle key for a Boolean flag: true means only the thread is passed and its comments are
     * fetched, false means a BbsM.ThreadDetail is passed that already holds the first page of
     * comments.
     */
    public static final String INTENT_TYPE_BOARD = "INTENTTYPE";
    public static final String OBJECT_COMMENT_LIST = "BBS";

    /**
     * Request code for the comment-writing activity; onActivityResult needs it together with
     * RESULT_OK before it reloads the list.
     */
    public static final int COMMENT_WRITE_COMPLETE = 1;
    public static final int REQ_COMMENT_DELETE = 100;

    /**
     * Page size, sent as rowcnt with every comment/list request.
     */
    public static final int ROWCNT = 10;

    /**
     * Loads profile images into the list header; it is set at the start of initList, before any
     * image is requested.
     */
    private ImageCacheManager cacheManager;

    /**
     * The thread being shown; its mid, caid and tno identify the author and the thread in every
     * request, and its commentCnt backs the count label.
     */
    private BbsM.Thread bbs;

    /**
     * Only set when the bundle carries a ThreadDetail; initList copies its fields into comments.
     */
    private BbsM.ThreadDetail threadDetail;
    /**
     * fl, iv, ll, tv and btn are scratch references that are reassigned while each layout is
     * sized, so after a method returns they only point at the last view that method handled.
     */
    private FrameLayout fl;
    private ImageView iv;

    private LinearLayout ll;

    private RelativeLayout rl;

    private TextView tv;

    private Button btn;

    private ListView lv;

    /**
     * Copy of the INTENT_TYPE_BOARD flag; initList uses it twice, once to choose how to read the
     * bundle and once to choose between fetching comments and building the adapter straight away.
     */
    private boolean intentType;

    /**
     * lllp and fllp hold whichever view's layout params are being edited; each is read from the
     * view, changed and then set back so the view lays itself out again.
     */
    private LinearLayout.LayoutParams lllp;

    private RelativeLayout.LayoutParams rllp;

    private FrameLayout.LayoutParams fllp;

    /**
     * Shared comment model behind the adapter; it starts empty, is filled from a ThreadDetail in
     * initList and is replaced wholesale by each default fetch result, and its commentList indices
     * are what the remove and report dialogs pass back.
     */
    private BbsM.Comments comments = new BbsM.Comments();
    private String cat_name;

    /**
     * The board-name label built in getHeader, looked up again in initList so it can receive
     * cat_name.
     */
    private TextView tvheader;
    /**
     * Layout params used when the ListView is added into the body frame.
     */
    private FrameLayout.LayoutParams listFllp;

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    @Override
    public View getHeader() {
        // Child views keep their layout params from the xml, so each block below casts them to the
        // type that matches the child's parent, rescales width, height or margins, and sets them
        // back.
        LinearLayout ll_head = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_kejiban_comment, null);

        // タイトル部スケーリング ////////////////////////////////////////////////////////////////////////////
        // フレーム全体
        fl = (FrameLayout) ll_head.findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // Each size is a fixed pixel value times mFactorSW, truncated to int; with mFactorSW of
        // 1.5 the title frame becomes 122 * 1.5 = 183 pixels high.
        lllp.height = (int) (122 * mFactorSW);
        fl.setLayoutParams(lllp);

        // タイトルイメージ
        BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
        // When the drawable is present, the image view is sized to the bitmap's own pixel size
        // times mFactorSW, so a 300 by 80 bitmap at factor 1.5 is laid out at 450 by 120.
        if (img != null){
            iv = (ImageView) ll_head.findViewById(R.id.kejiban_header_title);
            iv.setImageDrawable(img);
            Bitmap bmp = img.getBitmap();
            int height = (bmp.getHeight());
            int width = (bmp.getWidth());

            // NONE_PARAM は「指定なし」
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (width * mFactorSW), (int) (height * mFactorSW));
        }

        // バックボタン
        btn = (Button) ll_head.findViewById(R.id.i_btn_backe);
        // The back button is 70 by 74 units and sits 18 units from the left; the close button
        // below is also placed by its left margin, at 552, in the same frame.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (70 * mFactorSW);
        fllp.height = (int) (74 * mFactorSW);
        fllp.leftMargin = (int) (18 * mFactorSW);
        fllp.topMargin = (int) (10 * mFactorSW);
        btn.setLayoutParams(fllp);

        // 完了ボタン
        btn = (Button) ll_head.findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72 * mFactorSW);
        fllp.height = (int) (78 * mFactorSW);
        fllp.leftMargin = (int) (552 * mFactorSW);
        fllp.topMargin = (int) (10 * mFactorSW);
        btn.setLayoutParams(fllp);

        // キャットネーム　枠
        ll = (LinearLayout) ll_head.findViewById(R.id.bg_popuplist);
        // The name frame is inset 13 units on each side, which matches the side inset of the body
        // and footer backgrounds.
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int) (112 * mFactorSW);
        fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
        ll.setLayoutParams(fllp);

        // 背景
        iv = (ImageView) ll_head.findViewById(R.id.bg_list2_top);
        // The top and middle strips share the 614-unit width; only the top strip gets a fixed
        // height, while the middle one keeps its height from the xml.
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (614 * mFactorSW);
        lllp.height = (int) (24 * mFactorSW);
        iv.setLayoutParams(lllp);
        iv = (ImageView) ll_head.findViewById(R.id.bg_list2_mid);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (614 * mFactorSW);
        iv.setLayoutParams(lllp);

        // 掲示板名をセット
        tv = (TextView) ll_head.findViewById(R.id.kejibanname);
        // This label is the view that initList later finds by R.id.kejibanname to show cat_name.
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (560 * mFactorSW);
        fllp.height = (int) (68 * mFactorSW);
        fllp.leftMargin = (int) (40 * mFactorSW);
        fllp.topMargin = (int) (25 * mFactorSW);
        tv.setLayoutParams(fllp);
        // Text size is set in pixels, so it scales by the same factor as the views rather than by
        // the user's font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

        return ll_head;
    }

    /**
     * Comment count label in the list header; it must be assigned before refleshResNum runs.
     */
    private TextView tvresnum;

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBody(View list) {
        // The body frame holds the background and, when a list is given, the ListView drawn on top
        // of it.
        FrameLayout fl_list = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.comm_list_center_comment, null);

        // 背景
        ll = (LinearLayout) fl_list.findViewById(R.id.bg_comment);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
        ll.setLayoutParams(fllp);
        iv = (ImageView) fl_list.findViewById(R.id.bg_list3_mid2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (614 * mFactorSW);
        iv.setLayoutParams(lllp);

        // With a null list, only the sized background frame is returned and lv stays unset.
        if (list != null) {
            lv = (ListView) list;

            // セレクションの色、デバイダの色を設定する
            lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            lv.setDivider(getResources().getDrawable(R.drawable.divider_comments_list));
            lv.setDividerHeight((int) (4 * mFactorSW));

            // The list is inset 26 units on each side, 13 more than the background's own 13-unit
            // inset.
            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
            listFllp.setMargins((int) (26 * mFactorSW), (int) (0 * mFactorSW), (int) (26 * mFactorSW), (int) (0 * mFactorSW));
            fl_list.addView(list, listFllp);

        }

        return fl_list;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public View getFooter() {
        // The footer holds the write-comment button and the edit toggle; both are kept in fields
        // because handleButtons and setEditButton change their state later.
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_comment, null);

        // フレーム
        ll = (LinearLayout) v.findViewById(R.id.bg_comment_bottom);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // The footer frame and the button frame inside it are both 171 units high.
        fllp.height = (int) (171 * mFactorSW);
        ll.setLayoutParams(fllp);

        // 背景
        iv = (ImageView) v.findViewById(R.id.bg_list3_mid2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (614 * mFactorSW);
        lllp.height = (int) (24 * mFactorSW);
        lllp.leftMargin = (int) (13 * mFactorSW);
        iv.setLayoutParams(lllp);
        iv = (ImageView) v.findViewById(R.id.bg_list3_bttm2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (614 * mFactorSW);
        lllp.height = (int) (46 * mFactorSW);
        lllp.leftMargin = (int) (13 * mFactorSW);
        lllp.bottomMargin = (int) (10 * mFactorSW);
        iv.setLayoutParams(lllp);

        // ボタンフレーム
        fl = (FrameLayout) v.findViewById(R.id.i_lay_btn);
        fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.height = (int) (171 * mFactorSW);
        fl.setLayoutParams(fllp);

        // commentButton is disabled while the adapter is in edit mode and enabled again when edit
        // mode ends.
        commentButton = (Button) v.findViewById(R.id.i_btn_write_comment);
        fllp = (FrameLayout.LayoutParams) commentButton.getLayoutParams();
        fllp.width = (int) (286 * mFactorSW);
        fllp.height = (int) (94 * mFactorSW);
        fllp.leftMargin = (int) (177 * mFactorSW);
        fllp.topMargin = (int) (16 * mFactorSW);
        commentButton.setLayoutParams(fllp);

        // Unlike the write button, bedit is placed by its right margin; initList looks it up again
        // and hides it until setEditButton decides it may show.
        bedit = (Button) v.findViewById(R.id.b_edit);
        fllp = (FrameLayout.LayoutParams) bedit.getLayoutParams();
        fllp.width = (int) (124 * mFactorSW);
        fllp.height = (int) (94 * mFactorSW);
        fllp.rightMargin = (int) (38 * mFactorSW);
        fllp.topMargin = (int) (16 * mFactorSW);
        bedit.setLayoutParams(fllp);

        return v;
    }

    /**
     * Buttons whose enabled state or visibility changes with edit mode; bcolonian and btrash live
     * in the list header, and commentButton and bedit live in the footer.
     */
    private Button commentButton;
    private Button bcolonian;
    private Button bedit;
    private Button btrash;

    /**
     * Created either in initList, when the comments came in the bundle, or in the default fetch
     * callback; setEditButton and setEditButtonForPaging dereference it, so they are only called
     * after it has been set.
     */
    private BoardSubCommentListAdapter adapter;

    @Override
    public void initList(final ListView list, Bundle data) {

        // Slides the new screen in from the right; onBackPressed uses the mirrored animation when
        // the screen closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        cacheManager = ImageCacheManager.getInstance(getActivity());

        setBackgroundColor(0xffa8efff);

        // Unboxes the flag, so the bundle must carry INTENT_TYPE_BOARD as a Boolean; a missing
        // value throws NullPointerException here.
        intentType = ((Boolean) data.get(INTENT_TYPE_BOARD)).booleanValue();

        // True means only the thread and board name are passed and comments are fetched at the end
        // of this method; false means a ThreadDetail supplies the thread, the board name and the
        // first page, so no request is made.
        if (intentType) {
            cat_name = data.getString(BBS_TITLE);
            bbs = (BbsM.Thread) data.getSerializable(OBJECT_NAME);
        } else {
            threadDetail = (BbsM.ThreadDetail) data.getSerializable(OBJECT_COMMENT_LIST);
            if (threadDetail != null) {

                cat_name = threadDetail.catName;

                bbs = threadDetail.thread;

                this.comments.commentList = new ArrayList<BbsM.Comment>();

                // This assigns the list reference rather than copying the list, so the loader row
                // that compileCommentList appends also ends up in threadDetail.commentList.
                this.comments.commentList = threadDetail.commentList;
                // The rowno carried over decides, in compileCommentList, whether a loader row is
                // appended.
                this.comments.rowno = threadDetail.rowno;
                this.comments.rowcnt = threadDetail.rowcnt;
                this.comments.order = threadDetail.order;

                compileCommentList();

            }
        }

        // タイトル部の設定
        tvheader = (TextView) findViewById(R.id.kejibanname);
        tvheader.setText(cat_name);

        // Inflates the list header that shows the thread post itself and sizes it before its data
        // is filled in.
        View vlistheader = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_comment_list_header, null);
        vlistheader = fitListHeaderdLayout(vlistheader);

        ImageView ivbody = (ImageView) vlistheader.findViewById(R.id.i_img_body);

        // For the user's own thread, the cached own profile image is shown and the report button
        // is hidden; for someone else's thread, the image is loaded by URL and reporting is
        // offered.
        int mid = PocketColonyDirector.getInstance().getMyMid();
        if (bbs.mid == mid) {
            cacheManager.getMyProfileImage("body", ivbody);
            vlistheader.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
        } else {
            String imgurl = ProfileImgUtil.getUrl(bbs.mid, "body");
            cacheManager.getFromUrl(imgurl, ivbody);
            vlistheader.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
        }
        // Tapping the author image opens that author's profile dialog through the hosting
        // AbsoluteActivity.
        ivbody.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AbsoluteActivity) getActivity()).fetchAndOpenProfileDialog(bbs.mid, false);
            }
        });

        ImageView ivfriend = (ImageView) vlistheader.findViewById(R.id.i_img_friend);
        if (bbs.friend)
            ivfriend.setVisibility(View.VISIBLE);
        else
            ivfriend.setVisibility(View.GONE);

        TextView tvmycode = (TextView) vlistheader.findViewById(R.id.i_my_code);
        // A null or empty invitation code hides the label instead of showing an empty one.
        if (bbs.invitationcode != null && bbs.invitationcode.length() > 0)
            tvmycode.setText(bbs.invitationcode);
        else
            tvmycode.setVisibility(View.GONE);

        // The header starts in normal mode, with the colony button shown and the trash button
        // hidden; handleButtons swaps them when edit mode is toggled on the user's own thread.
        bcolonian = (Button) vlistheader.findViewById(R.id.i_btn_colonian);
        bcolonian.setVisibility(View.VISIBLE);
        btrash = (Button) vlistheader.findViewById(R.id.b_trash);
        btrash.setVisibility(View.GONE);

        // Stays hidden until setEditButton finds that the user owns the thread or one of its
        // loaded comments.
        bedit = (Button) findViewById(R.id.b_edit);
        bedit.setVisibility(View.GONE);

        tvresnum = (TextView) vlistheader.findViewById(R.id.i_comment);
        // Shows bbs.commentCnt, the thread's own count, not the size of the loaded list.
        refleshResNum();

        TextView nickname = (TextView) vlistheader.findViewById(R.id.i_nickname);
        nickname.setText(bbs.nickname);

        // 星座アイコンは連番のリソースIDで並んでいる
        Drawable icon = getResources().getDrawable(R.drawable.ico_const_small_00 + bbs.starsignid);
        // Icon size follows screen width divided by 640: on a screen 1080 pixels wide, x_rate is
        // 1.6875 and the bounds become 87 by 87. The bounds must be set because
        // setCompoundDrawables draws each drawable with the bounds it already has.
        double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        icon.setBounds(0, 0, (int) (52 * x_rate), (int) (52 * x_rate));
        TextView tv_name = (TextView) vlistheader.findViewById(R.id.i_nickname);
        tv_name.setCompoundDrawables(icon, null, null, null);

        ((TextView) vlistheader.findViewById(R.id.i_content)).setText(bbs.btx);
        ((TextView) vlistheader.findViewById(R.id.i_txt_time)).setText(TimeUtil.getDateStr(System.currentTimeMillis(), bbs.ct));

        // Routes the colony button's clicks to handleButtons.
        registerButtonListener((Button) vlistheader.findViewById(R.id.i_btn_colonian));

        // The header is added before any adapter is set, which older ListView versions require for
        // header views.
        list.addHeaderView(vlistheader);
        list.setHeaderDividersEnabled(false);

        // Bundled comments go straight into an adapter; otherwise the first page is requested from
        // row 0, with the loading screen and the error dialog enabled.
        if (intentType) {
            fetchCommentList(0, null, true);

        } else {
            this.adapter = new BoardSubCommentListAdapter(getActivity(), comments, cacheManager, this);
            setNewListData(adapter);
            refleshResNum();
            setEditButton();
        }

    }

    /**
     * Requests ROWCNT comments starting at rowno, in ascending order. A given completeListener
     * replaces the default handling entirely; with null, the default listener replaces comments
     * with the result, appends a loader row if more remain and rebuilds the adapter. isFetchAll
     * turns on the loading screen and, in the default listener, an error dialog on failure.
     */
    public void fetchCommentList(long rowno, PocketColonyCompleteListener completeListener, boolean isFetchAll) {

        BbsThread commentThread = new BbsThread("/rpc/social/bbs/comment/list");
        commentThread.addParam("catid", bbs.caid);
        commentThread.addParam("tno", bbs.tno);
        commentThread.addParam("rowcnt", ROWCNT);
        commentThread.addParam("rowno", rowno);
        commentThread.addParam("order", "asc");
        if (completeListener != null)
            commentThread.setCompleteListener(completeListener);
        else {
            commentThread.setCompleteListener(new PocketColonyCompleteListener() {

                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // The callback may run off the UI thread, so the adapter and view updates
                    // below are posted through runOnUiThread; processCommonData sees every result,
                    // whether it failed or not.
                    showLoading(false, "");
                    PocketColonyDirector.getInstance().processCommonData(result);
                    // Only a success replaces the data; on failure, comments and the adapter stay
                    // as they were.
                    if (result.success) {
                        // Replaces the model rather than appending to it, so a fetch from row 0
                        // discards earlier pages and any earlier loader row.
                        comments = (BbsM.Comments) result.getResultData();

                        // Runs on the callback thread before the UI work is posted, so the loader
                        // row is already in place when the adapter is built.
                        compileCommentList();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                adapter = new BoardSubCommentListAdapter(getActivity(), comments, cacheManager, BoardSubCommentHandler.this);
                                setNewListData(adapter);
                                setEditButton();
                                refleshResNum();
                            }

                        });
                    } else if (isFetchAll) {
                        // Failures are reported only when isFetchAll is true; a failed fetch with
                        // the default listener and isFetchAll false ends without any message.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        });
                    }
                }
            });
        }
        commentThread.start();

        // The loading screen is requested after the thread starts; the default listener turns it
        // off with showLoading(false).
        if (isFetchAll) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }

    }

    /**
     * Normalizes comments after a load: a null model becomes an empty one, and when rowno is above
     * zero a placeholder with ui_loader set is appended. For example, 10 comments with rowno 10
     * give 11 entries, with index 10 being the placeholder; rowno 0 adds nothing.
     */
    private void compileCommentList() {

        if (comments == null) {
            comments = new BbsM.Comments();
            comments.commentList = new ArrayList<BbsM.Comment>();
        }

        // 続きがある場合は読み込み用の行を末尾に追加する
        if (comments.commentList != null && comments.rowno > 0) {
            BbsM.Comment blankModel = new BbsM.Comment();
            blankModel.ui_loader = true;
            comments.commentList.add(blankModel);
        }
    }

    @Override
    public void finalizeScreen() {
        SoundEffectManager.getInstance().popBgm();
    }

    @Override
    public boolean handleButtons(View button) {

        if (button.getId() == R.id.i_btn_colonian) {
            ((CommonListActivity) getActivity()).loadToMoveToPlanet(bbs.mid, bbs.nickname);
        } else if (button.getId() == R.id.i_btn_backe) {
            onBackPressed();
        } else if (button.getId() == R.id.i_btn_write_comment) {
            // Passes the thread's caid and tno to the writer; its RESULT_OK comes back to
            // onActivityResult under COMMENT_WRITE_COMPLETE.
            Intent intent = new Intent(getActivity(), BoardSubCommentWriteActivity.class);
            intent.putExtra("catid", bbs.caid);
            intent.putExtra("tno", bbs.tno);

            this.startActivityForResult(intent, COMMENT_WRITE_COMPLETE);
        } else if (button.getId() == R.id.b_edit) {
            // Toggles edit mode, swaps the edit button's image between done and edit, and disables
            // writing while editing; notifyDataSetChanged then redraws the rows in the new mode.
            adapter.setEditmode(!adapter.isEditmode());
            if (adapter.isEditmode()) {
                ((Button) button).setBackgroundResource(R.drawable.btn_comment_done_x);
                commentButton.setEnabled(false);
            } else {
                ((Button) button).setBackgroundResource(R.drawable.btn_comment_edit_x);
                commentButton.setEnabled(true);
            }
            adapter.notifyDataSetChanged();

            // In edit mode, the thread owner sees the trash button in place of the colony button,
            // while other users keep the colony button.
            if (adapter.isEditmode()) {
                if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
                    bcolonian.setVisibility(View.GONE);
                    btrash.setVisibility(View.VISIBLE);
                } else {
                    bcolonian.setVisibility(View.VISIBLE);
                    btrash.setVisibility(View.GONE);
                }
            } else {
                bcolonian.setVisibility(View.VISIBLE);
                btrash.setVisibility(View.GONE);
            }

        } else if (button.getId() == R.id.b_trash) {
            // Dialog id REQ_CODE_DELETE is the one handlePopupButtons maps to deleting the thread.
            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.m_want_to_delete_article),
                    2, PC_Variables.REQ_CODE_DELETE);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
        } else if (button.getId() == R.id.btn_coment_report) {
            // Dialog id REQ_CODE_BBS_REPORT is the one handlePopupButtons maps to reporting the
            // thread.
            Bundle data = NotificationDialog.makeBundle("", getString(R.string.l_bbs_report), 2,
                    PC_Variables.REQ_CODE_BBS_REPORT);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
        }
        return true;
    }

    /**
     * Returns true only when the positive button of one of the four handled dialogs starts its
     * request; negative buttons and other ids return false.
     */
    @Override
    public boolean handlePopupButtons(View button, int id, Object userData) {
        // There is no else here. After going back for DID_BOARD_DELETED_THREAD, the checks below
        // still run and false is returned.
        if (id == AbstractCommonDialog.DID_BOARD_DELETED_THREAD)
            onBackPressed();

        if (id == PC_Variables.REQ_CODE_DELETE) {
            if (button.getId() == R.id.i_btn_positive) {
                // deleteBbsMine closes the screen itself on success, so nothing more is done here.
                deleteBbsMine();
                return true;
            }
        }

        else if (id == AbstractCommonDialog.POP_REQ_REMOVE_COMMENT) {
            if (button.getId() == R.id.i_btn_positive) {
                // For dialogs POP_REQ_REMOVE_COMMENT and POP_REQ_REPORT_COMMENT, userData must be
                // an Integer index into comments.commentList. The loader row counts in that index.
                Integer delPos = (Integer) userData;
                DebugManager.printLog("debug02", "delPos from popup : " + delPos);
                // delPos is unboxed when it is passed, so a null userData throws here.
                _deleteUserComment(delPos);
                return true;
            }
        } else if (id == PC_Variables.REQ_CODE_BBS_REPORT) {
            if (button.getId() == R.id.i_btn_positive) {
                // reportBbs also closes the screen on success.
                reportBbs();
                return true;
            }

        } else if (id == AbstractCommonDialog.POP_REQ_REPORT_COMMENT) {
            if (button.getId() == R.id.i_btn_positive) {
                Integer delPos = (Integer) userData;
                DebugManager.printLog("debug02", "delPos from popup : " + delPos);
                _reprotUserComment(delPos);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the edit button when the user wrote the thread or at least one loaded comment;
     * otherwise it hides the button and, if the adapter was in edit mode, leaves that mode, resets
     * the button image and re-enables writing. Only comments in comments.commentList are checked,
     * so the user's own comments on pages not yet loaded are not seen.
     */
    public void setEditButton() {
        boolean canedit = false;

        // 自分が書いた投稿の場合
        if (bbs.mid == PocketColonyDirector.getInstance().getMyMid())
            canedit = true;

        DebugManager.printLog("debug03", "88888-- canedit  = " + canedit + " ---------");
        DebugManager.printLog("debug03", "88888-- bbs.mid  = " + bbs.mid + " ---------");
        DebugManager.printLog("debug03", "88888-- getMyMid = " + PocketColonyDirector.getInstance().getMyMid() + " ---------");

        // 他人が書いた投稿の場合
        // 　書いたコメントが自分の場合
        if (!canedit) {
            // Stops at the first comment of the user's own; a null or empty list leaves canedit
            // false.
            if (this.comments != null && this.comments.commentList != null && this.comments.commentList.size() > 0) {
                for (BbsM.Comment row : this.comments.commentList) {
                    if (row.mid == PocketColonyDirector.getInstance().getMyMid()) {
                        canedit = true;
                        break;
                    }
                }
            }

        }

        if (canedit) {
            bedit.setVisibility(View.VISIBLE);
        } else {
            bedit.setVisibility(View.GONE);
            // Leaving edit mode here keeps the write button from staying disabled once the edit
            // button is hidden.
            if (adapter.isEditmode()) {
                adapter.setEditmode(false);
                bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
                commentButton.setEnabled(true);
            }
        }
        // Always redraws the rows so they match the final edit mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes the same decision as setEditButton, but the caller says whether a comment of the
     * user's own was seen, instead of this method scanning comments.
     */
    public void setEditButtonForPaging(boolean hasOwnComment) {
        boolean canedit = false;

        DebugManager.printLog("-------- setEditButtonForPaging hasOwnComment = " + hasOwnComment + " ---------");
        // 他人が書いた投稿の場合
        // 　書いたコメントが自分の場合
        if (bbs.mid == PocketColonyDirector.getInstance().getMyMid() || hasOwnComment)
            canedit = true;

        DebugManager.printLog("-------- canedit = " + canedit + " ---------");

        if (canedit) {
            bedit.setVisibility(View.VISIBLE);
        } else {
            bedit.setVisibility(View.GONE);
            if (adapter.isEditmode()) {
                adapter.setEditmode(false);
                bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
                commentButton.setEnabled(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onBackPressed() {
        // overridePendingTransition follows finish so that the slide-out animation applies to this
        // closing; returning true marks back as consumed.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean isDone = true;

        if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
            setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
            finish();
        }

        else if (requestCode == COMMENT_WRITE_COMPLETE && resultCode == Activity.RESULT_OK) {
            // The count is raised locally rather than read from the reload, so the label updates
            // before the request returns.
            bbs.commentCnt++;
            refleshResNum();

            fetchCommentList(0, null, true);

            setResult(Activity.RESULT_OK);

        } else {
            isDone = false;
        }
        return isDone;
    }

    public void refleshResNum() {
        // Writes commentCnt as decimal text; the string concatenation turns 12 into "12".
        tvresnum.setText("" + bbs.commentCnt);
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
    }

    /**
     * Sizes every view of the list header and returns the same view. It also reassigns the
     * bcolonian and btrash fields, which initList then sets again from the same header.
     */
    private View fitListHeaderdLayout(View vlistheader) {
        // ヘッダ設定 ////////////////////////////////////////////////////////////////////////////

        ll = (LinearLayout) vlistheader.findViewById(R.id.i_lay_data);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.topMargin = (int) (3 * mFactorSW);
        ll.setLayoutParams(lllp);

        // プロフィール写真
        fl = (FrameLayout) vlistheader.findViewById(R.id.fr_img_body);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.width = (int) (188 * mFactorSW);
        lllp.height = (int) (225 * mFactorSW);
        lllp.leftMargin = (int) (4 * mFactorSW);
        fl.setLayoutParams(lllp);

        iv = (ImageView) vlistheader.findViewById(R.id.i_img_body);
        // The image view is square at 188 units inside a frame 188 by 225; the friend marker below
        // spans from 154 to 188, ending at the image's lower edge.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (188 * mFactorSW), (int) (188 * mFactorSW));

        // フレンド
        iv = (ImageView) vlistheader.findViewById(R.id.i_img_friend);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (30 * mFactorSW);
        fllp.height = (int) (34 * mFactorSW);
        fllp.topMargin = (int) (154 * mFactorSW);
        iv.setLayoutParams(fllp);

        // マイコード
        tv = (TextView) vlistheader.findViewById(R.id.i_my_code);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (138 * mFactorSW);
        fllp.height = (int) (30 * mFactorSW);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

        // ニックネーム
        ll = (LinearLayout) vlistheader.findViewById(R.id.i_lay_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int) (17 * mFactorSW), 0, (int) (4 * mFactorSW), 0);

        tv = (TextView) vlistheader.findViewById(R.id.i_nickname);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));

        // コンテンツ
        tv = (TextView) vlistheader.findViewById(R.id.i_content);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.setMargins(0, (int) (10 * mFactorSW), (int) (5 * mFactorSW), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

        // レスアイコン等
        ll = (LinearLayout) vlistheader.findViewById(R.id.i_lay_bottom);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.topMargin = (int) (5 * mFactorSW);
        lllp.height = (int) (80 * mFactorSW);
        ll.setLayoutParams(lllp);

        iv = (ImageView) vlistheader.findViewById(R.id.i_img_resnum_lead);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (40 * mFactorSW);
        lllp.height = (int) (44 * mFactorSW);
        iv.setLayoutParams(lllp);

        tv = (TextView) vlistheader.findViewById(R.id.i_comment);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.leftMargin = (int) (12 * mFactorSW);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

        // 作成時間
        tv = (TextView) vlistheader.findViewById(R.id.i_txt_time);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.rightMargin = (int) (10 * mFactorSW);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));

        // コロニーに移動
        bcolonian = (Button) vlistheader.findViewById(R.id.i_btn_colonian);
        lllp = (LinearLayout.LayoutParams) bcolonian.getLayoutParams();
        lllp.width = (int) (70 * mFactorSW);
        lllp.height = (int) (78 * mFactorSW);
        lllp.rightMargin = (int) (10 * mFactorSW);
        bcolonian.setLayoutParams(lllp);

        btrash = (Button) vlistheader.findViewById(R.id.b_trash);
        lllp = (LinearLayout.LayoutParams) btrash.getLayoutParams();
        lllp.width = (int) (64 * mFactorSW);
        lllp.height = (int) (64 * mFactorSW);
        lllp.rightMargin = (int) (10 * mFactorSW);
        btrash.setLayoutParams(lllp);

        // スケーリング 全体
        // マイコード掲示板
        fl = (FrameLayout) vlistheader.findViewById(R.id.bg_coment_bottom_view);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.width = (int) (588 * mFactorSW);
        lllp.height = (int) (87 * mFactorSW);
        fl.setLayoutParams(lllp);

        // The report button is placed at 15 and 8 units and sized 44 square inside the bubble
        // frame; initList decides its visibility later.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, vlistheader.findViewById(R.id.btn_coment_report), (int) (15 * mFactorSW),
                (int) (8 * mFactorSW), (int) (44 * mFactorSW), (int) (44 * mFactorSW));

        iv = (ImageView) vlistheader.findViewById(R.id.bg_coment_hukidasi);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (588 * mFactorSW);
        fllp.height = (int) (77 * mFactorSW);
        iv.setLayoutParams(fllp);

        return vlistheader;
    }

    /**
     * Sends thread/delete for this thread's caid and tno behind a loading screen. On success it
     * sets RESULT_OK and closes the screen; on failure it shows the server's error message and the
     * screen stays.
     */
    private void deleteBbsMine() {
        BbsThread thread = new BbsThread("/rpc/social/bbs/thread/delete");

        thread.addParam("catid", bbs.caid);
        thread.addParam("tno", bbs.tno);

        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                showLoading(false, null);
                PocketColonyDirector.getInstance().processCommonData(result);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.success) {
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            });
                        }
                    }
                });

            }
        });
        thread.start();
        // showLoading(true) comes after start; the listener's showLoading(false) hides it when the
        // request ends.
        showLoading(true, "");

    }

    /**
     * Reports the whole thread by sending tno with an empty cno. On success it sets RESULT_OK and
     * leaves the screen; on failure it shows the error message.
     */
    private void reportBbs() {
        BbsThread thread = new BbsThread("/rpc/social/notify");

        thread.addParam("tno", bbs.tno);
        thread.addParam("cno", "");
        thread.addParam("order", "B");

        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                showLoading(false, null);
                PocketColonyDirector.getInstance().processCommonData(result);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.success) {
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            });
                        }
                    }
                });

            }
        });
        thread.start();
        // As in deleteBbsMine, the loading screen is shown after the request starts and is hidden
        // by the listener.
        showLoading(true, "");

    }

    /**
     * Index shared by the comment delete and report calls; the callbacks read this field when they
     * run, not the value it held when the request was sent.
     */
    private int delPosition;

    /**
     * Deletes the comment at position, which indexes comments.commentList with the loader row
     * counted; caid and cno come from that comment and tno from the thread. On success the row
     * leaves the adapter and commentCnt drops by one; on failure an error dialog shows.
     */
    private void _deleteUserComment(int position) {
        this.delPosition = position;
        BbsM.Comment delBbsModel = comments.commentList.get(this.delPosition);

        BbsThread thread = new BbsThread("/rpc/social/bbs/comment/delete");

        thread.addParam("catid", delBbsModel.caid);
        thread.addParam("cno", delBbsModel.cno);
        thread.addParam("tno", bbs.tno);

        DebugManager.printLog("debug02", "delPosition of func : " + this.delPosition);
        DebugManager.printLog("debug02", "CATID : " + delBbsModel.caid);
        DebugManager.printLog("debug02", "CNO : " + delBbsModel.cno);
        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                showLoading(false, "");
                // Unlike the thread requests, this result is not passed through processCommonData.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.success) {
                            adapter.delCommentItem(delPosition);
                            bbs.commentCnt--;
                            refleshResNum();
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            });

                        }
                    }
                });

            }
        });
        thread.start();
        showLoading(true, "");

    }

    /**
     * Reports the comment at position through the notify endpoint, sending its cno with the
     * thread's tno. On success it removes the row and lowers commentCnt just as a delete does.
     */
    private void _reprotUserComment(int position) {
        this.delPosition = position;
        BbsM.Comment repBbsModel = comments.commentList.get(this.delPosition);

        BbsThread thread = new BbsThread("/rpc/social/notify");

        thread.addParam("cno", repBbsModel.cno);
        thread.addParam("tno", bbs.tno);
        thread.addParam("order", "B");

        DebugManager.printLog("debug02", "delPosition of func : " + this.delPosition);
        DebugManager.printLog("debug02", "CATID : " + repBbsModel.caid);
        DebugManager.printLog("debug02", "CNO : " + repBbsModel.cno);
        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                showLoading(false, "");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.success) {
                            adapter.delCommentItem(delPosition);
                            bbs.commentCnt--;
                            refleshResNum();
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            });
                        }
                    }
                });

            }
        });
        thread.start();
        showLoading(true, "");

    }

    /**
     * Copies myCode to the clipboard and confirms with a dialog; any exception from the copy ends
     * the method silently, with no dialog.
     */
    public void copyMyCode(String myCode) {

        try {
            ClipboardUtil.setText(getActivity(), myCode);
        } catch (Exception e) {
            return;
        }

        // ダイアログ表示
        Bundle data = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

    }

}
