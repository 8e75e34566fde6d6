/*
 * Shows a screen for writing one comment and posts it to the "/rpc/social/mybbs/thread/add"
 * endpoint for the omid passed in the launching intent. onCreate first scales every view from a
 * 640-pixel-wide design, then wires the edit box to the write button and character counter. A
 * click checks the trimmed text, starts a MyBbsThread request and shows a loading indicator. The
 * completion callback switches to the UI thread and either finishes with RESULT_OK or shows an
 * error dialog. The back and close paths hide the keyboard first, and onStart/onStop open and
 * close a Flurry session.
 */
package jp.elbeza.minime.activity.sub;

import android.app.Activity;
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
import jp.elbeza.minime.service.social.MyBbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.StringUtil;

public class MyzipWriteActivity extends AbstractActivity {

	// /////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////
	private static final int LIMIT_TEXT_COUNT = 200;

	// /////////////////////////////////////////////////////////
	// Global Variables
	// /////////////////////////////////////////////////////////
	private double SCR_WIDTH = 0.0;

	/**
	 * The watcher in onCreate enables this button while the edit box holds at least one character
	 * and disables it when the box is empty.
	 */
	private Button bwrite;

	private EditText etcomment;

	/**
	 * Shows "length/LIMIT_TEXT_COUNT"; in this class the constant is only used for that text.
	 */
	private TextView tvtextcnt;
	/**
	 * Scratch views that the fitLayout methods reassign before each use, so no value carries over
	 * between blocks.
	 */
	private TextView tv;
	private Button btn;
	private ImageView iv;
	private FrameLayout fl;
	private LinearLayout ll;
	private ListView lv;

	/**
	 * Scratch layout params holding whatever the last fitLayout block fetched; each block fetches
	 * again before changing them.
	 */
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams listFllp;

	/**
	 * Set in onCreate and used by onBackPressed, onClose and the success path, all of which run
	 * only after onCreate.
	 */
	private InputMethodManager imm;

	/**
	 * Read from the intent extra "omid" (0 when absent) and sent unchanged as the request's omid
	 * parameter.
	 */
	private int omid;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_comment_write);

		// Scale factor from the 640-pixel design to this screen; on a 1080-pixel-wide screen it is
		// 1.6875, so the 122-pixel header becomes (int)205.875 = 205.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		// These must run after setContentView and after SCR_WIDTH is set, because they look views
		// up and multiply by the factor.
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		omid = getIntent().getIntExtra("omid", 0);

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_title_write));

		bwrite = (Button) findViewById(R.id.i_btn_write);
		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);
		etcomment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the raw text, so whitespace alone enables the button; the click handler
				// rejects that case after trimming.
				if (etcomment.getText().toString().length() > 0) {
					bwrite.setEnabled(true);
				} else {
					bwrite.setEnabled(false);
				}
				// For example, typing "abc" shows "3/200".
				tvtextcnt.setText(s.length() + "/" + LIMIT_TEXT_COUNT);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bwrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentStr = etcomment.getText().toString();
				// The trimmed copy is used only for the emptiness check below; the request sends
				// the untrimmed text.
				commentStr = StringUtil.trimOnlySpace(commentStr);

				if (StringUtil.isEmptyString(commentStr))
				{
					// Called from the click handler, which already runs on the UI thread, so the
					// dialog runnable runs at once.
					runOnUiThread(etcommentInvalid);
					return;
				}

				MyBbsThread api = new MyBbsThread("/rpc/social/mybbs/thread/add");
				api.addParam("omid", omid);
				api.addParam("text", etcomment.getText().toString());
				api.setCompleteListener(new PocketColonyListener(MyzipWriteActivity.this, false) {

					@Override
					public void onComplete(final JsonResultModel result, Object in)
					{
						// Result handling touches views and finishes the activity, so it is posted
						// to the UI thread.
						runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								if (result.isSuccess())
								{
									// Hides the keyboard before finish so it does not stay on
									// screen over the previous activity.
									imm.hideSoftInputFromWindow(etcomment.getWindowToken(),0);

									setResult(Activity.RESULT_OK);
									finish();
								}
								else
								{
									// Skips the error dialog once the activity is closing.
									if(!isFinishing())
									{
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
									}
								}

								// Runs after both outcomes, so the indicator shown after start is
								// always cleared when a result arrives.
								showLoading(false, null);
							}
						});

					}
				});

				api.start();
				// Started right after the request; the completion runnable above is what hides it
				// again.
				showLoading(true, "");
			}
		});
	}

	/**
	 * Error dialog with the error title and the comment error message, tagged with
	 * REQ_CODE_NONE_COMMENT.
	 */
	private Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_1), 1, PC_Variables.REQ_CODE_NONE_COMMENT));
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Hides the keyboard only when the input method is currently taking text for a view.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	/**
	 * Routes this button through the same keyboard-hiding back path as the hardware key.
	 */
	public void onBtnBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClose(View v) {
		// Hides the keyboard the same way as onBackPressed before the shared close handling.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(),0);
		}
		super.onClose(v);
	}

	// /////////////////////////////////////////////////////////
	// オーバーライド
	// /////////////////////////////////////////////////////////
    @Override
    protected void onStart()
	{
    	super.onStart();
        // Session opened here and ended in onStop, so each visible period is bracketed by one
        // session.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
 	}


    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

	// /////////////////////////////////////////////////////////
	// プライベートメソッド
	// /////////////////////////////////////////////////////////

	// -----------------------------------------------
	// Layout Util
	// -----------------------------------------------
	private void fitLayoutHeader() {
		// 全体レイアウト
		fl = (FrameLayout)findViewById(R.id.i_lay_title);
		// The header height is 122 design pixels; the cast requires this view's parent to be a
		// LinearLayout.
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height =(int)(SCR_WIDTH * 122.0);
		fl.setLayoutParams(lllp);

		// 掲示板バナー
		final BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_kejiban);
		// The banner is sized from the bitmap's own pixel width and height, scaled by the same
		// factor as the layout.
		if (img!=null)
		{
			iv = (ImageView)findViewById(R.id.i_board_title);
			final Bitmap bmp = img.getBitmap();

			final int h = bmp.getHeight();
			final int w = bmp.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, 			LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * 10.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,(int)(SCR_WIDTH * w), (int)(SCR_WIDTH * h));
		}

		// 戻るボタン
		btn = (Button)findViewById(R.id.i_btn_back_header);
		// Back button is 70 by 74 design pixels near the left edge.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(SCR_WIDTH * 18.0), (int)(SCR_WIDTH * 10.0), 		(int)(SCR_WIDTH * 70.0), (int)(SCR_WIDTH * 74.0));

		// 書き込むボタン
		btn = (Button)findViewById(R.id.i_btn_write);
		// The write button is placed at 502 with width 120; 502 + 120 = 622 leaves 18 pixels on
		// the right, mirroring the back button's 18 on the left.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(SCR_WIDTH * 502.0), (int)(SCR_WIDTH * 10.0),(int)(SCR_WIDTH * 120.0), (int)(SCR_WIDTH * 78.0));
	}

	/**
	 * Sizes a nine-piece frame: corners and side strips 22 design pixels wide, top row 22 high,
	 * bottom row 46 high; the middle pieces stretch.
	 */
	private void fitLayoutContentBg() {
		// 全体コンテナ
		ll = (LinearLayout)findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		// Insets the frame by 15 design pixels on the left, right and bottom, with no top margin.
		fllp.setMargins((int)(SCR_WIDTH * 15.0), 0, (int)(SCR_WIDTH * 15.0),(int)(SCR_WIDTH * 15.0));
		ll.setLayoutParams(fllp);

		// 上部 左
		iv = (ImageView)findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		lllp.height =(int)(SCR_WIDTH * 22.0);
		iv.setLayoutParams(lllp);

		// 上部 中
		iv = (ImageView)findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height =(int)(SCR_WIDTH * 22.0);
		iv.setLayoutParams(lllp);

		// 上部 右
		iv = (ImageView)findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		lllp.height =(int)(SCR_WIDTH * 22.0);
		iv.setLayoutParams(lllp);

		// 中部 左
		iv = (ImageView)findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		iv.setLayoutParams(lllp);

		// 中部 右
		iv = (ImageView)findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		iv.setLayoutParams(lllp);

		// 下部 左
		iv = (ImageView)findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		lllp.height =(int)(SCR_WIDTH * 46.0);
		iv.setLayoutParams(lllp);

		// 下部 中
		iv = (ImageView)findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height =(int)(SCR_WIDTH * 46.0);
		iv.setLayoutParams(lllp);

		// 下部 右
		iv = (ImageView)findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 22.0);
		lllp.height =(int)(SCR_WIDTH * 46.0);
		iv.setLayoutParams(lllp);
	}

	private void fitLayoutContents() {
		// 枠タイトル
		tv = (TextView)findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		// With the 40-pixel left margin, the 560-pixel title spans 600 of the 640 design pixels.
		lllp.width =(int)(SCR_WIDTH * 560.0);
		lllp.height =(int)(SCR_WIDTH * 68.0);
		lllp.setMargins((int)(SCR_WIDTH * 40.0), (int)(SCR_WIDTH * 25.0), 0, 0);
		tv.setLayoutParams(lllp);
		// Text sizes are set in raw pixels from the same factor, so text keeps its proportion to
		// the scaled boxes.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * 34.0));

		// EditText入力枠
		fl = (FrameLayout)findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height =(int)(SCR_WIDTH * 250.0);
		// Margins of 40 and 39 around the 561-pixel-wide background pieces below add up to exactly
		// 640 design pixels.
		lllp.setMargins((int)(SCR_WIDTH * 40.0), (int)(SCR_WIDTH * 16.0), (int)(SCR_WIDTH * 39.0), 0);
		fl.setLayoutParams(lllp);

		// Bg 上部
		iv = (ImageView)findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 561.0);
		lllp.height =(int)(SCR_WIDTH * 23.0);
		iv.setLayoutParams(lllp);

		// Bg 中部
		iv = (ImageView)findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 561.0);
		iv.setLayoutParams(lllp);

		// bg 下部
		iv = (ImageView)findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width =(int)(SCR_WIDTH * 561.0);
		lllp.height =(int)(SCR_WIDTH * 24.0);
		iv.setLayoutParams(lllp);

		// EditText
		etcomment = (EditText)findViewById(R.id.i_edit_comment);
		// A uniform 20-design-pixel padding keeps the text inside the drawn border pieces.
		int etPanding = (int)(SCR_WIDTH * 20.0);
		etcomment.setPadding(etPanding,etPanding,etPanding,etPanding);
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * 30.0));

		// 文字数表示
		tv = (TextView)findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		// Places the counter under the input box, with a 41-pixel right margin that roughly lines
		// it up with the box's 39-pixel right edge.
		lllp.topMargin =(int)(SCR_WIDTH * 10.0);
		lllp.rightMargin =(int)(SCR_WIDTH * 41.0);
		lllp.bottomMargin =(int)(SCR_WIDTH * 55.0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * 26.0));



	}
}
