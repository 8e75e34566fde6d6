/*
 * Screen where the user writes a comment on a board post and sends it to the server. onCreate
 * scales the header and panel views to a 640-pixel-wide design, reads catid and tno from the
 * launching Intent, and wires up the text watcher and the write button. A comment made only of
 * spaces shows an error dialog. Otherwise a BbsThread posts catid, tno and the text and a loading
 * indicator appears. On success the screen hides the keyboard, returns RESULT_OK and finishes; on
 * failure it shows the server's error. Back and close hide the soft keyboard first, and onStart
 * and onStop open and close a Flurry session.
 */
package jp.elbeza.minime.activity.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbstractActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.StringUtil;

/**
 * 投稿にコメントする
 * 
 */
public class BoardSubCommentWriteActivity extends AbstractActivity {

    /**
     * Only the counter text uses this value, for example "37/200". Nothing in this class stops the
     * user from typing past it.
     */
    private static final int LIMIT_TEXT_COUNT = 200;

    /**
     * Ratio of device width to the 640-pixel design. On a 1080-pixel-wide screen it is 1.6875, so
     * the 122-pixel header becomes (int)(1.6875*122) = 205 pixels. It must be set before any
     * fitLayout method runs, or every size comes out 0.
     */
    private double SCR_WIDTH = 0;
    /**
     * Scratch references that the fitLayout methods reassign view by view. After layout each holds
     * whichever view was handled last; nothing else reads them.
     */
    private FrameLayout fl;
    private ImageView iv;
    private LinearLayout ll;
    private RelativeLayout rl;
    private ListView lv;
    private TextView tv;
    private Button btn;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams listFllp;

    /**
     * Board category and post number read from the Intent extras and sent unchanged with the
     * comment request.
     */
    private int catid;
    private int tno;

    private Button bwrite;
    EditText etcomment;
    TextView tvtextcnt;
    /**
     * Set in onCreate and used to hide the keyboard on success, back and close. Those handlers
     * expect onCreate to have run.
     */
    InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the fit methods call findViewById, or they get null
        // views.
        setContentView(R.layout.scr_act_comment_write);

        // 画面サイズを取得
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / (double) 640;// デザイントの画面幅に対するレイアウトの割合を求める

        // レイアウト調整
        fitLayoutHeader();
        fitLayoutContentBg();
        fitLayoutContents();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // getExtras() must return a Bundle, or this throws. A missing key yields 0 from getInt.
        catid = this.getIntent().getExtras().getInt("catid");
        tno = this.getIntent().getExtras().getInt("tno");

        TextView tvw = (TextView) findViewById(R.id.i_txt_title);
        tvw.setText(getString(R.string.l_comment_title));

        bwrite = (Button) findViewById(R.id.i_btn_write);
        etcomment = (EditText) findViewById(R.id.i_edit_comment);
        tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);
        // Enables the write button only while the field is non-empty and refreshes the counter on
        // each change. It counts every character, so "  " enables the button and shows 2/200; the
        // click handler then rejects text made only of spaces.
        etcomment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (BoardSubCommentWriteActivity.this.etcomment.getText().toString().length() > 0) {
                    BoardSubCommentWriteActivity.this.bwrite.setEnabled(true);
                } else {
                    BoardSubCommentWriteActivity.this.bwrite.setEnabled(false);
                }
                BoardSubCommentWriteActivity.this.tvtextcnt.setText(s.length() + "/" + LIMIT_TEXT_COUNT);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        bwrite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The check runs on a trimmed copy, but the request below sends the field's
                // original text, not this copy.
                if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString()))) {
                    // onClick already runs on the UI thread, so runOnUiThread executes the dialog
                    // Runnable right away instead of queueing it.
                    runOnUiThread(etcommentInvalid);
                } else {
                    BbsThread thread = new BbsThread("/rpc/social/bbs/comment/add");
                    thread.addParam("catid", catid);
                    thread.addParam("tno", tno);
                    thread.addParam("text", etcomment.getText().toString());
                    // Every view change in the callback goes through runOnUiThread, so it runs on
                    // the UI thread whichever thread delivers the result.
                    thread.setCompleteListener(new PocketColonyListener(BoardSubCommentWriteActivity.this, false) {

                        @Override
                        public void onCompleteAction(final JsonResultModel result) {
                            BoardSubCommentWriteActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (result.isSuccess()) {
                                        // The keyboard is hidden before finish() so it does not
                                        // stay open over the previous screen.
                                        BoardSubCommentWriteActivity.this.imm.hideSoftInputFromWindow(BoardSubCommentWriteActivity.this.etcomment.getWindowToken(), 0);
                                        // RESULT_OK tells the activity that started this screen,
                                        // through onActivityResult, that the comment was accepted.
                                        BoardSubCommentWriteActivity.this.setResult(RESULT_OK);
                                        BoardSubCommentWriteActivity.this.finish();
                                    } else {
                                        // The response can arrive after the user has left the
                                        // screen. Showing a dialog on a finishing activity is
                                        // skipped.
                                        if(!BoardSubCommentWriteActivity.this.isFinishing()){
                                            BoardSubCommentWriteActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                        }
                                    }
                                    // The loading indicator is cleared on both outcomes, including
                                    // after finish() has been called.
                                    BoardSubCommentWriteActivity.this.showLoading(false, null);
                                }
                            });
                        }

                        @Override
                        protected void onComplete(JsonResultModel result, Object obj) {
                        }
                    });
                    // The indicator is shown after start(). The callback's hide is posted to the
                    // UI queue and can only run after this click handler returns, so the show can
                    // never land after the hide.
                    thread.start();
                    showLoading(true, "");
                }
            }
        });
    }//end onCreate

    @Override
    public void onBackPressed() {
        // The hide is attempted only while the input method reports that it is accepting text for
        // this window.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    /**
     * Sends a view click through onBackPressed so the keyboard is handled the same way as the
     * hardware back key.
     */
    public void onBtnBack(View view) {
        onBackPressed();
    }
    
    @Override
    public void onClose(View view) {
        // Same keyboard hiding as back, done before the base class closes the screen.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
        }
        
        super.onClose(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One Flurry session spans each start/stop pair; onStop ends it.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // flurry セッション終了
        FlurryAgent.onEndSession(this);
    }

    /*************************************************
     * format display
     *************************************************/

    private void fitLayoutHeader() {

        // BG
        fl = (FrameLayout) findViewById(R.id.i_lay_title);
        // Header height is 122 design pixels. The cast assumes the title frame sits inside a
        // LinearLayout.
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 122);
        fl.setLayoutParams(lllp);

        // ボード
        BitmapDrawable img = (BitmapDrawable) (getResources().getDrawable(R.drawable.title_kejiban));
        // The title image is sized from its bitmap's pixel width and height times SCR_WIDTH, with
        // a top margin of 10 design pixels.
        if (img != null) {
            iv = (ImageView) findViewById(R.id.i_board_title);
            Bitmap bmp = img.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * 10), LayoutUtil.NONE_PARAM,
                    LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * width), (int) (SCR_WIDTH * height));
        }

        // ボタン：閉じる
        btn = (Button) findViewById(R.id.i_btn_back_header);
        // Both header buttons are placed with design-pixel values scaled by SCR_WIDTH, so their
        // spacing keeps the 640-wide proportions on any screen width.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 18), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 70),
                (int) (SCR_WIDTH * 74));

        // ボタン：書き込む
        btn = (Button) findViewById(R.id.i_btn_write);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 502), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 120),
                (int) (SCR_WIDTH * 78));

    }//end fitLayoutHeader

    /**
     * Sizes the eight edge images that frame the popup panel. The top corners are 22 by 22 design
     * pixels, the bottom row is 46 tall, and the side columns are 22 wide.
     */
    private void fitLayoutContentBg() {

        // BG
        ll = (LinearLayout) findViewById(R.id.bg_popuplist);
        // Margins are 15 design pixels on the left, right and bottom, and 0 on top, so the panel
        // sits directly under the header.
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.setMargins((int) (SCR_WIDTH * 15), 0, (int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 15));
        ll.setLayoutParams(fllp);

        // 左上
        iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        lllp.height = (int) (SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        // 上
        iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        // 右上
        iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        lllp.height = (int) (SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        // 左
        iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        // 右
        iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        // 左下
        iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        lllp.height = (int) (SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);

        // 下
        iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);

        // 右下
        iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 22);
        lllp.height = (int) (SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);
    }//end fitLayoutContentBg

    private void fitLayoutContents() {
        // タイトル
        tv = (TextView) findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 560);
        lllp.height = (int) (SCR_WIDTH * 68);
        lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 25), 0, 0);
        tv.setLayoutParams(lllp);
        // Text sizes are given in raw pixels (COMPLEX_UNIT_PX), so they scale with SCR_WIDTH and
        // ignore the system font scale. For example, 34 × 1.6875 = 57.375, which truncates to 57
        // px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 34));

        // コンテンツ
        fl = (FrameLayout) findViewById(R.id.lay_content);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // The content area has a fixed height of 250 design pixels. The edit field and its frame
        // images are fitted inside it.
        lllp.height = (int) (SCR_WIDTH * 250);
        lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 16), (int) (SCR_WIDTH * 39), 0);
        fl.setLayoutParams(lllp);
        // 上
        iv = (ImageView) findViewById(R.id.bg_content_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // The top, middle and bottom frame images share a width of 561 design pixels so their
        // edges line up.
        lllp.width = (int) (SCR_WIDTH * 561);
        lllp.height = (int) (SCR_WIDTH * 23);
        iv.setLayoutParams(lllp);
        // 中
        iv = (ImageView) findViewById(R.id.bg_content_mid);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 561);
        iv.setLayoutParams(lllp);
        // 下
         iv = (ImageView) findViewById(R.id.bg_content_bottom);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 561);
        lllp.height = (int) (SCR_WIDTH * 24);
        iv.setLayoutParams(lllp);

        // edit
        etcomment = (EditText) findViewById(R.id.i_edit_comment);
        // 20 design pixels of padding on every side keep the text clear of the frame images drawn
        // around the field.
        int etPanding = (int) (SCR_WIDTH * 20);
        etcomment.setPadding(etPanding, etPanding, etPanding, etPanding);
        etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));

        // 残り文字数
        tv = (TextView) findViewById(R.id.i_text_cnt);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Counter margins are in design pixels; the 55-pixel bottom margin keeps the counter above
        // the panel's 46-pixel bottom edge.
        lllp.topMargin= (int) (SCR_WIDTH * 10);
        lllp.rightMargin= (int) (SCR_WIDTH * 41);
        lllp.bottomMargin= (int) (SCR_WIDTH * 55);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));

    }//end fitLayoutContents

    /**
     * Wrapped in a Runnable so it can be passed to runOnUiThread. The isFinishing check stops a
     * dialog from opening on a screen that is closing.
     */
    private Runnable etcommentInvalid = new Runnable() {

        @Override
        public void run() {
            if(!isFinishing()){
                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_2),
                                1, PC_Variables.REQ_CODE_NONE_COMMENT));
            }
        }
    };
}
