/*
 * Lets the user write a text post for one board category and send it to the server. onCreate first
 * sets SCR_WIDTH, the screen width divided by a 640-unit design width, and the three fitLayout
 * methods size every header and content view with it. It then reads the category from the intent's
 * "catid" extra and adds a text watcher that keeps the write button and the character counter in
 * step with the field. A write click runs three checks in order: blank input, then the
 * per-category resubmit interval, then a BbsThread request carrying catid and text. Its completion
 * callback either records the post time and finishes with RESULT_OK, or shows the server's error
 * message, and it hides the loading indicator in both cases.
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

import jp.elbeza.minime.DebugManager;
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

public class BoardSubWriteActivity extends AbstractActivity {

	/**
	 * Used only as the denominator of the counter text; nothing in this class trims or rejects
	 * longer input.
	 */
	private final static int LIMIT_TEXT_COUNT = 200;

	private InputMethodManager imm;

	/**
	 * Scale from design units to pixels: on a 1080 px wide screen it is 1080 / 640 = 1.6875, so
	 * the 122-unit header becomes (int) 205.875 = 205 px.
	 */
	private double SCR_WIDTH = 0;
	private Button btn;
	private EditText etcomment;
	private Button bwrite;
	private TextView tvtextcnt;
	private int catid;

	/**
	 * Scratch references shared by the fitLayout methods; each step overwrites them, so afterwards
	 * they only hold the last view that was sized.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;

	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;

	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;

	private ListView lv;
	private FrameLayout.LayoutParams listFllp;

	private ImageView iv;

	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_comment_write);

		// UI size setting.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		// These must run after SCR_WIDTH is set, since each one multiplies design sizes by it;
		// called earlier, every size would be 0.
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		TextView txtTitle = (TextView)this.findViewById(R.id.i_txt_title);
		txtTitle.setText(getString(R.string.l_title_write));

		// This one id picks the board the post goes to, and also keys the resubmit timestamp that
		// is read and stored.
		catid = getIntent().getExtras().getInt("catid");

		bwrite = (Button)findViewById(R.id.i_btn_write);
		etcomment = (EditText)findViewById(R.id.i_edit_comment);
		tvtextcnt = (TextView)findViewById(R.id.i_text_cnt);

		etcomment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The button is enabled for any non-empty text, including spaces only; such input
				// is caught by the trim check in the click handler.
				if(etcomment.getText().toString().length() > 0) {
					bwrite.setEnabled(true);
				}
				else {
					bwrite.setEnabled(false);
				}
				// Counts the raw characters, e.g. 15 typed characters show "15/200".
				tvtextcnt.setText(s.length() + "/" + LIMIT_TEXT_COUNT);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		}) ;

		// 書き込みボタン処理.
		bwrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check runs on the trimOnlySpace result, but the request below
				// still sends the untrimmed field text.
				if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString()))) {
					// 文字列が空の場合.
					runOnUiThread(etcommentInvalid);
				}
				else if (!checkBbsPostLimit(catid)) {
					// 規制チェック.
					runOnUiThread(showBbsPostLimitAlert);
				}
				else {
					// コメント挿入.
					BbsThread bt  = new BbsThread("/rpc/social/bbs/thread/add");
					bt.addParam("catid", catid);
					bt.addParam("text", etcomment.getText().toString());
					// The work in onComplete is wrapped in runOnUiThread, so views, dialogs and
					// finish run on the UI thread whichever thread delivers the result.
					bt.setCompleteListener(new PocketColonyListener(BoardSubWriteActivity.this, false) {
						@Override
						public void onComplete(final JsonResultModel result, final Object extra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Storing the time before finishing is what lets
									// checkBbsPostLimit block the next post in this category.
									if (result.success) {
										// 投稿時刻の保存.
										PocketColonyDirector.getInstance()
											.setBbsPostTime(catid, System.currentTimeMillis());

										// 成功.
										imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
										setResult(RESULT_OK);
										finish();
									}
									else {
										// 失敗.
										if (!isFinishing()) {
											showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
												ErrorMessageUtil.makeErrorMessage(result)));
										}
									}
									// Runs on both paths, so the loading indicator is cleared even
									// after finish() on success.
									showLoading(false, null);
								}
							});
						}
					});
					// The loading indicator is shown right after the request starts; the
					// completion callback hides it again.
					bt.start();
					showLoading(true, "");
				}
			}
		});
	}

	/**
	 * Returns true when posting is allowed. Users of type "S" skip the check. For everyone else,
	 * elapsed whole seconds since the stored post time are compared with bbs_resubmit from the
	 * startup data. With bbs_resubmit 60, a post 45 s ago gives diff 45 and is blocked, while 75 s
	 * passes.
	 */
	private boolean checkBbsPostLimit(final int catid) {

		boolean isPostEnable = true;

		// スタッフチェック.
		String usertype = PocketColonyDirector.getInstance().getUserType();
		if (usertype == null || !"S".equals(usertype)) {

			long lastPostTime = PocketColonyDirector.getInstance().getBbsPostTime(catid);
			// Integer division truncates, so 59.9 s counts as 59.
			long diff = (System.currentTimeMillis() - lastPostTime)/1000;  // 前回投稿時刻から, [X]秒経過
			DebugManager.printLog("------------------- checkBbsPostLimit catid = " + catid + " lastPostTime =" + lastPostTime + " term = " + PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit + " diff = " + diff + " ---------------------");

			// 再投稿間隔内なら規制.
			if(diff < PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit
					   && diff >= 0) {
				isPostEnable = false;
			}
		}
		return isPostEnable;
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard first, so it does not stay open over the previous screen.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	/**
	 * A click handler that reuses onBackPressed, so the keyboard is hidden the same way.
	 */
	public void onBtnBack(View v) {
		onBackPressed();
	}

	/**
	 * Hides the keyboard before the base class close handling, like onBackPressed.
	 */
	@Override
	public void onClose(View v) {
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onClose(v);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop, so it covers each time
		// the screen is visible.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Error dialog for blank input; the click handler posts it through runOnUiThread.
	 */
	private Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			if (!BoardSubWriteActivity.this.isFinishing())
	            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error),
	            	getString(R.string.l_comment_err_1), 1,
	            	PC_Variables.REQ_CODE_NONE_COMMENT));
		}
	};

	/**
	 * Notice shown when checkBbsPostLimit refuses a post inside the resubmit interval.
	 */
	private Runnable showBbsPostLimitAlert = new Runnable() {
		@Override
		public void run() {
			if (!BoardSubWriteActivity.this.isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle("", getString(R.string.l_board_post_limit_err)));
			}
		}
	};

	/**
	 * Sizes the 122-unit header bar and places the back and write buttons in 640-unit design
	 * coordinates. The title image takes its bitmap's pixel size times SCR_WIDTH, e.g. a 300x80
	 * bitmap at 1.6875 becomes 506x135.
	 */
	private void fitLayoutHeader() {
		fl = (FrameLayout)findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 122);
		fl.setLayoutParams(lllp);

		// タイトル背景.
		BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		if (img != null) {
			iv = (ImageView)findViewById(R.id.i_board_title);
			Bitmap bitmap = img.getBitmap();
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv,
					LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * 10), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
					(int)(SCR_WIDTH * width), (int)(SCR_WIDTH * height)  );
		}

		btn = (Button)findViewById(R.id.i_btn_back_header);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn,
				(int)(SCR_WIDTH * 18), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 70), (int)(SCR_WIDTH * 74));

		btn = (Button)findViewById(R.id.i_btn_write);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn,
			(int)(SCR_WIDTH * 502), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 120), (int)(SCR_WIDTH * 78));
	}

	/**
	 * Sizes the pieces of the framed popup background: corner pieces 22 units wide, top pieces 22
	 * tall, bottom pieces 46 tall. The edge pieces only get their thin dimension, and the frame is
	 * inset 15 units on the left, right and bottom.
	 */
	private void fitLayoutContentBg() {
		ll = (LinearLayout)findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.setMargins((int)(SCR_WIDTH * 15), 0, (int)(SCR_WIDTH * 15), (int)(SCR_WIDTH * 15));
		ll.setLayoutParams(fllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		lllp.height = (int)(SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		lllp.height = (int)(SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		lllp.height = (int)(SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 22);
		lllp.height = (int)(SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Sizes the title text, the 250-unit-high content frame and its top, middle and bottom
	 * background strips, the comment field and the counter.
	 */
	private void fitLayoutContents() {
		tv = (TextView)findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 560);
		lllp.height = (int)(SCR_WIDTH * 68);
		lllp.setMargins((int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 25), 0, 0);
		tv.setLayoutParams(lllp);
		// Text sizes are in raw pixels, so fonts scale with the screen width like every other size
		// here, and the system font scale is not applied.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 34));

		fl = (FrameLayout)findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 250);
		lllp.setMargins((int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 16), (int)(SCR_WIDTH * 39), 0);
		fl.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 561);
		lllp.height = (int)(SCR_WIDTH * 23);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 561);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 561);
		lllp.height = (int)(SCR_WIDTH * 24);
		iv.setLayoutParams(lllp);

		etcomment = (EditText)findViewById(R.id.i_edit_comment);
		// The same 20-unit padding goes on all four sides, e.g. 33 px at a factor of 1.6875.
		final int etPanding = (int)(SCR_WIDTH * 20);
		etcomment.setPadding(etPanding, etPanding, etPanding, etPanding);
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 30));

		tv = (TextView)findViewById(R.id.i_text_cnt);

		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH * 10);
		lllp.rightMargin = (int)(SCR_WIDTH * 41);
		lllp.bottomMargin = (int)(SCR_WIDTH * 55);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 26));

	}
}
