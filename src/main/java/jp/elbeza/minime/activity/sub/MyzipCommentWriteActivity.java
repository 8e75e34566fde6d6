/*
 * Shows a screen for writing a comment on a thread identified by the omid and tno intent extras,
 * and posts it to "/rpc/social/mybbs/comment/add" through MyBbsThread. onCreate first sizes every
 * view from a 640 px design width, then wires a text watcher and a send handler. The send handler
 * rejects blank input with a dialog; otherwise it sends the request behind a loading indicator. On
 * success it sets RESULT_OK and finishes. Back, close and success each hide the soft keyboard
 * before leaving, and onStart and onStop open and close a Flurry session.
 */
package jp.elbeza.minime.activity.sub;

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

//--------------------------------------------------------------------------------
// マイZIP用コメント作成画面アクティビティ
//--------------------------------------------------------------------------------
public class MyzipCommentWriteActivity extends AbstractActivity	{

	//============================================================
	// Flurry用
	//============================================================
	//----------------------------------------
	// 動作開始時
	//----------------------------------------
	@Override
	protected void onStart(){
		// Pairs with onEndSession in onStop, so one Flurry session spans each visible period of
		// the screen.
		super.onStart();
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	//----------------------------------------
	// 動作停止時
	//----------------------------------------
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	//============================================================
	// フォントサイズ調整用の係数
	//============================================================
	public static final double FONT_RATE = 0.039;

	//============================================================

	// 画面縮小率
	private double SCR_WIDTH = 0;	// 640を基準にしたときのこの端末の画面幅の比率
	
	/**
	 * Scratch references that the fitLayout methods overwrite for each view they size; they hold
	 * no lasting state between calls.
	 */
	private RelativeLayout 				rl;
	private FrameLayout.LayoutParams	listFllp;
	private FrameLayout.LayoutParams	fllp;
	private LinearLayout.LayoutParams	lllp;
	private RelativeLayout.LayoutParams	rllp;
	private FrameLayout	fl;			// タイトル背景/コンテンツ
	private Button		btn;				// 戻るボタン/送信ボタン
	private LinearLayout	ll;
	private ListView	lv;
	private TextView	tv;				// タイトル/文字数表示
	private ImageView	iv;			// タイトル画像/背景画像
	
	//////////////////////////////////////////////////////
	
	private Button	bwrite ;
	/**
	 * Read from the intent extras and sent unchanged as request parameters.
	 */
	private int		omid ;
	private int		tno ;
	EditText		etcomment ;
	InputMethodManager	imm ;
	
	/**
	 * Shows the current length against LIMIT_TEXT_COUNT; the watcher only displays the limit and
	 * does not cut the text.
	 */
	TextView		tvtextcnt ;
	// テキストの入力可能文字数
	private static final int LIMIT_TEXT_COUNT = 200 ;

	//----------------------------------------
	// 画面生成時
	//----------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scr_act_comment_write);
		
		// Every layout size is a 640-based design value times this ratio. For example, a 1080 px
		// wide screen gives 1.6875, so the 122 header height becomes (int) 205.875 = 205.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;
		
		// These calls need both the inflated layout and SCR_WIDTH, so they must stay after
		// setContentView and the ratio calculation.
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE) ;
		
		TextView	ttitle ;
		ttitle = (TextView)findViewById(R.id.i_txt_title) ;
		ttitle.setText(getString(R.string.l_comment_title)) ;

		// getExtras() must not be null here, and Bundle.getInt returns 0 for a missing key.
		omid = getIntent().getExtras().getInt("omid") ;
		tno = getIntent().getExtras().getInt("tno") ;
		bwrite = (Button)findViewById(R.id.i_btn_write) ;
		etcomment = (EditText)findViewById(R.id.i_edit_comment) ;
		tvtextcnt = (TextView)findViewById(R.id.i_text_cnt) ;
		etcomment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Any character, spaces included, enables sending; the blank check happens only on
				// click.
				if ( etcomment.getText().length() > 0 ){
					bwrite.setEnabled(true);
				} else {
					bwrite.setEnabled(false);
				}
				// 入力文字数を表示する
				tvtextcnt.setText(s.length()+"/"+LIMIT_TEXT_COUNT) ;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { }
		});
		
		//----------------------------------------------------------------------
		// 送信ボタンのクリックリスナー
		//----------------------------------------------------------------------
		bwrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A comment made only of spaces counts as empty, so the error dialog is shown and
				// no request is made.
				if ( StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString())) ){
					// スペースしか入力されていないので
					// エラー処理をする。
					runOnUiThread( etcommentInvalid ) ;
				} else {
					// The request sends the untrimmed text as typed.
					fetchCommentAdd() ;
				}
			}
		});

	}
	
	//----------------------------------------
	// タイトルバー戻るボタン処理
	//----------------------------------------
	public void onBtnBack(View view) {
		// Routes through onBackPressed so the title bar button also hides the keyboard.
		onBackPressed() ;
	}

	//----------------------------------------------------------------------
	// バックボタン押下時の処理。
	//----------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Hides the keyboard before the activity leaves, so it does not stay on screen over the
		// previous screen.
		if ( imm != null ){
			if ( imm.isAcceptingText() ){
				// ソフトキーボードが使用されていたら、キーボードを消す
				imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
			}
		}
		super.onBackPressed( );
	}
	
	//----------------------------------------------------------------------
	// タイトルバーのクローズボタンのクリック時の処理。
	//----------------------------------------------------------------------
	@Override
	public void onClose(View view){
		if ( imm != null ){
			if ( imm.isAcceptingText() ){
				// ソフトキーボードが使用されていたら、キーボードを消す
				imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
			}
		}
		// The keyboard is hidden first for the same reason as in onBackPressed.
		super.onClose(view) ;
	}

	//----------------------------------------------------------------------
	// コメントが無記入かスペースだけしか、入力されていなかった時に呼ばれます
	//----------------------------------------------------------------------
	private Runnable	etcommentInvalid = new Runnable(){
		@Override
		public void run() {
			// Skips the dialog when the activity is already closing, where showing it would have
			// no window to attach to.
			if( !isFinishing() ){
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_2), 1, PC_Variables.REQ_CODE_NONE_COMMENT));
			}
		}
    };
    
	//----------------------------------------------------------------------
	// コメント追加処理
	//----------------------------------------------------------------------
    private void fetchCommentAdd(){
		// The request runs on its own thread once t.start() is called; the parameters must be
		// added before that.
		MyBbsThread t = new MyBbsThread("/rpc/social/mybbs/comment/add");
		t.addParam("omid", omid);
		t.addParam("tno", tno) ;
		t.addParam("text", etcomment.getText().toString());
		
		t.setCompleteListener(new PocketColonyListener(this , false) {
			@Override
			@Deprecated
			protected void onComplete(final JsonResultModel result, final Object obj) {}
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The callback comes from the request thread, so view updates, dialogs and
				// finish() are posted to the UI thread.
				runOnUiThread( new Runnable(){
					public void run(){
						if (result.success) {
							// 送信成功時には、閉じる。入力項目はそのまま
							if ( imm != null ){
								if ( imm.isAcceptingText() ){
									// ソフトキーボードが使用されていたら、キーボードを消す
									imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
								}
							}
							// The result is set before finish() so the calling screen receives
							// RESULT_OK.
							setResult(RESULT_OK) ;
							finish();
						} else {
							// Failure keeps the screen and the typed text, and shows the server's
							// error through ErrorMessageUtil.
							if( !isFinishing() ){
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
						// Runs in both branches, ending the indicator that was shown in
						// fetchCommentAdd.
						showLoading(false, "");
					}
				});
				return;
			}
		});
		// The loading indicator is shown right after the thread starts and stays until the
		// callback hides it.
		t.start();
		showLoading(true, "");
    }
	
	//============================================================
	// 画面レイアウト指定
	//============================================================
	
	//----------------------------------------------------------------------
	// ヘッダーレイアウト修正
	//----------------------------------------------------------------------
	private void fitLayoutHeader() {

		// タイトル背景
		fl= (FrameLayout) findViewById(R.id.i_lay_title);
		// The cast requires the title frame's parent in the layout XML to be a LinearLayout; any
		// other parent throws ClassCastException.
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 122);
		fl.setLayoutParams(lllp);
		
		// タイトル画像のサイズを設定
		BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		// Scales the title image from its bitmap's own pixel size. For example, a 300x80 bitmap at
		// ratio 0.5 becomes 150x40, with a top margin of 10 design units.
		if (img != null) {
			iv = (ImageView) findViewById(R.id.i_board_title);
			Bitmap bmp = img.getBitmap();
			int	h = bmp.getHeight();
			int	w = bmp.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * 10), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * w), (int) (SCR_WIDTH * h));
		}
		
		// 戻るボタン
		btn = (Button) findViewById(R.id.i_btn_back_header);
		// The back button sits at design position (18, 10) with size 70x74.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 18), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 70), (int) (SCR_WIDTH * 74));

		// 送信ボタン
		btn = (Button) findViewById(R.id.i_btn_write);
		// The send button sits at design position (502, 10) with size 120x78, so its right edge
		// reaches 622 of the 640 design width.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 502), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 120), (int) (SCR_WIDTH * 78));
	}
	
	//----------------------------------------------------------------------
	// コンテンツ背景レイアウト修正
	//----------------------------------------------------------------------
	private void fitLayoutContentBg() {

		// 背景
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// Insets the background panel by 15 design units on the left, right and bottom sides, and
		// none on top.
		fllp.setMargins((int) (SCR_WIDTH * 15), 0, (int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 15));
		ll.setLayoutParams(fllp);

		// 背景画像の上部の左端
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		// The panel frame is built from edge pieces. The corners are 22 wide, the top row is 22
		// tall and the bottom row is 46 tall, and the middle pieces set only the dimension they
		// share with their row or column.
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		// 背景画像の上部の中央
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		// 背景画像の上部の右端
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		// 背景画像の中部の左端
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		// 背景画像の中部の右端
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);

		// 背景画像の下部の左端
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);

		// 背景画像の下部の中央
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);

		// 背景画像の下部の右端
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);
	}
	
	//----------------------------------------------------------------------
	// コンテンツレイアウト修正
	//----------------------------------------------------------------------
	private void fitLayoutContents() {

		// タイトル
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 560);
		lllp.height = (int) (SCR_WIDTH * 68);
		lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 25), 0, 0);
		tv.setLayoutParams(lllp);
		// The size is given in pixels because SCR_WIDTH already scales it to the screen; sp units
		// would apply density scaling a second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 34));

		// コンテンツ
		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		// The input area is 250 design units tall, with a right margin of 39 against a left margin
		// of 40.
		lllp.height = (int) (SCR_WIDTH * 250);
		lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 16), (int) (SCR_WIDTH * 39), 0);
		fl.setLayoutParams(lllp);
		
		// コンテンツ上部背景
		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		// The top, middle and bottom background strips share the 561 width; only the top (23) and
		// bottom (24) get fixed heights.
		lllp.width = (int) (SCR_WIDTH * 561);
		lllp.height = (int) (SCR_WIDTH * 23);
		iv.setLayoutParams(lllp);

		// コンテンツ中部背景
		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 561);
		iv.setLayoutParams(lllp);

		// コンテンツ下部背景
		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 561);
		lllp.height = (int) (SCR_WIDTH * 24);
		iv.setLayoutParams(lllp);

		// 入力テキストの余白と文字サイズ
		etcomment = (EditText)findViewById(R.id.i_edit_comment) ;
		// Applies an equal inner padding of 20 design units on all four sides of the input.
		int etPanding = (int) (SCR_WIDTH * 20);
		etcomment.setPadding(etPanding, etPanding, etPanding, etPanding);
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));

		// 文字数表示
		tv = (TextView) findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// The counter's margins keep it 41 units from the right and 55 from the bottom.
		lllp.topMargin = (int) (SCR_WIDTH * 10);
		lllp.rightMargin = (int) (SCR_WIDTH * 41);
		lllp.bottomMargin = (int) (SCR_WIDTH * 55);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
	}
}
