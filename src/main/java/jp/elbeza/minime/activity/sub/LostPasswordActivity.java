/*
 * Screen where a user asks for a password reset by entering an email address. onCreate decodes a
 * background image from assets and registers more bitmaps with an RmpManager. It scales every
 * widget from a 640-pixel-wide design by SC_FACTOR, and the reissue button follows whether the
 * mail field holds text. Pressing reissue checks the address, shows a loader and sends it to a
 * reset endpoint on a UserThread; the listener hides the loader and shows the server message or an
 * error from the UI thread. Popup presses open a support mail intent or close the screen, and
 * onDestroy releases the bitmaps.
 */
package jp.elbeza.minime.activity.sub;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.service.user.LoginM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.ViewUnbindHelper;

/**
 * パスワードを忘れた場合の画面クラス
 */
public class LostPasswordActivity extends AbstractSubActivity {

	/** フォントサイズ */
	private int FONT_SIZE = 26;

	/** 画面全体のスケールファクター */
	private float SC_FACTOR;

	/** 背景画像のbitmap */
	private Bitmap bg = null;

	/**メール入力可用テキスト */
	private EditText etMail;
	/**パスワード再発行ボタン */
	private Button reissuePassword;

	/**
	 * Holds the bitmaps registered in _loadBitmap; it is replaced there and cleared in onDestroy.
	 */
	private RmpManager rmpManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	    setContentView(R.layout.scr_act_lostpassword);

	    try {
			// bg is null on a new instance, so the asset is decoded once per activity. The stream
			// is closed in finally even if decoding throws; if opening fails the exception is
			// printed and no background is set.
			if (bg == null){
				AssetManager as = getAssets();
	    	    InputStream in = as.open(PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5"));
	    	    try {
	    	    	bg = BitmapFactory.decodeStream(in);
	    	    } finally {
	    	    	in.close();
	    	    }
	    	    findViewById(R.id.i_lay_background).setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Scale from the 640-pixel design width, e.g. a 1080-pixel screen gives 1.6875, so the
		// 122-pixel title bar becomes (int) 205.875 = 205 px.
		SC_FACTOR = (float) PC_Variables.getDisplayMetrics(this).screenWidth / 640.f;

		// Both calls look views up by id, so they must follow setContentView; _fitLayout also
		// needs SC_FACTOR computed above.
		_loadBitmap();

        _fitLayout();

        etMail = (EditText)findViewById(R.id.i_edt_top);
        reissuePassword = (Button)findViewById(R.id.i_btn_reissue_password);

        //入力が空欄だった場合に、再発行ボタンを無効化する
        etMail.addTextChangedListener(
            new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					//空欄でないか
					if (etMail.getText().length() > 0) {
						reissuePassword.setEnabled(true);
					} else {
						reissuePassword.setEnabled(false);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
            }
        );

        // Set to true unconditionally, so the enter animation here and the exit animation in
        // onBackPressed both run.
        calledDirect = true;

        if (calledDirect)
        {
        	overridePendingTransition(R.anim.ani_enter, 0);
        }

	}

	@Override
	public void onBackPressed()
	{
        // super runs first so the exit transition set below applies to the finish it starts.
        super.onBackPressed();
        if (calledDirect)
        {
        	overridePendingTransition(0, R.anim.ani_exit);
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, using the session key held by the director.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@TargetApi(16)
	@Override
	protected void onDestroy() {

		// The view's drawable is detached before recycle so the view no longer points at a
		// recycled bitmap; any exception is ignored so the rest of teardown still runs.
		if (bg != null) {
			try {
				if (Util.hasJellyBean()) {
					findViewById(R.id.i_lay_background).setBackground(null);
				}
				else {
					findViewById(R.id.i_lay_background).setBackgroundDrawable(null);
				}
				bg.recycle();
				bg = null;
			} catch (Exception e) {
	        }
		}

		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}


		// Runs before super.onDestroy, while the background layout can still be found by id.
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);

		super.onDestroy();
	}

    @Override
    public void handleButtons(View v)
    {
       	super.handleButtons(v);

        // The left title button acts as back; the right one opens the support notice.
        if (v.getId() == R.id.i_btn_titlebar_l) {
        	onBackPressed();
        }
        else if (v.getId() == R.id.i_btn_titlebar_r) {
        	buttonClickSound(v);
        	Runnable inquirySupport = new Runnable() {
    			@Override
    			public void run() {

    				// Falls back to the built-in string when the file yields an empty message.
    				String supportNoticeMsg = ResourcesUtil.getMessageFromFile("support_msg.txt");
    				if (CommonUtil.isEmptyString(supportNoticeMsg)) {
    					supportNoticeMsg = getString(R.string.m_inquiry_support_notice);
    				}

    				// Window id REQ_CODE_INQUIRY_SUPPORT lets handlePopupButtons tell this
    				// dialog's presses apart from the reset result.
    				Bundle extras = NotificationDialog.makeBundle(
    						getString(R.string.l_notice),
    						supportNoticeMsg,
    						1,
    						PC_Variables.REQ_CODE_INQUIRY_SUPPORT);

    				String[] buttonNames = {getString(R.string.l_confirm_2)};
    				extras.putBoolean("set_margin", true);
    				extras.putStringArray("buttonNames", buttonNames);
    				// Skips the dialog when the activity is already closing.
    				if (!isFinishing())
    					LostPasswordActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, extras);
    			}
            };

    		// On the UI thread runOnUiThread runs the runnable at once; from another thread it is
    		// posted.
    		runOnUiThread(inquirySupport);

        }
        else if (v.getId() == R.id.i_btn_reissue_password) {
        //メールの形式のチェックと空欄のチェックを行う

        	String email = ((EditText)(findViewById(R.id.i_edt_top))).getText().toString();
			// Empty input goes to the else branch with the empty-input message; non-empty input
			// that fails the format check gets the mail-format message.
			if(email != null && email.length() > 0){
	    		if (!StringUtil.isEmailValidator(email)) { //形式チェック
    				Bundle extras = NotificationDialog.makeBundle("", getString(R.string.l_setting_account_mail04));
    				extras.putBoolean("set_margin", true);
    				if (!isFinishing())
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION, extras);
	    		} else { //パスワード再発行処理

	    			// The loader is shown before the request starts and is hidden first thing in
	    			// the listener, on both the success and failure paths.
	    			showLoading(true, "");

	    			// The address is sent as the loginid parameter of the reset endpoint.
	    			UserThread t = new UserThread("/rpc/usr/resetpassword");
	    			t.addParam("loginid", email);
	    			t.setCompleteListener(new PocketColonyCompleteListener() {
						@Override
						public void onCompleteAction(JsonResultModel result) {
							// The listener makes every UI change through runOnUiThread.
							runOnUiThread(hideLoading);
							if(result.success){
								// The result data is cast to LoginM and its displaymsg becomes the
								// dialog body.
								final LoginM login = (LoginM)result.getResultData();

								//UIスレッド上で UI を変更する
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 再発行ボタンの無効化と色の変更
										Button btn = (Button)findViewById(R.id.i_btn_reissue_password);
										// Marks the request as sent and disables the button;
										// typing in the mail field again re-enables it through the
										// TextWatcher.
										btn.setBackgroundResource(R.drawable.btn_reissue_password_on);
										btn.setEnabled(false);
										DebugManager.printLog("-------------- reset password time = " + System.currentTimeMillis()/1000 + " --------------");
										// Stores the reset time as seconds since the epoch.
										ResourcesUtil.saveLongPreference("pk_last_reset_password", System.currentTimeMillis()/1000);

										//結果の表示ダイアログを出す
					            		Bundle dialogData = NotificationDialog.makeBundle("", login.displaymsg,
												1, PC_Variables.REQ_CODE_GOTO_LOGIN);
					            		dialogData.putStringArray("buttonNames", new String[] {getString(R.string.l_goto_login)});
					            		dialogData.putBoolean("set_margin", true);
										// The dialog cannot be cancelled, so the user must press
										// its single go-to-login button, which reaches
										// handlePopupButtons with REQ_CODE_GOTO_LOGIN.
										if (!isFinishing())
											showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogData);
									}
								});
							}
							else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The message is built from the failed result by
										// ErrorMessageUtil.
										if (!isFinishing())
											showDialog(AbstractCommonDialog.DID_NOTIFICATION,
													NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
					// Starts the request; its outcome arrives only through the listener set above.
					t.start();

	    		}
	    	} else {
				Bundle extra = NotificationDialog.makeBundle("", getString(R.string.m_lost_password_input_null_error));
				extra.putBoolean("set_margin", true);
				if (!isFinishing())
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, extra);
        	}
        }
    }

    /**
     * ポップアップのボタン処理
     */
	@Override
    protected void handlePopupButtons(View v, int wnd_id, Object usr_data){
    	// These ids match the window ids passed to makeBundle: REQ_CODE_INQUIRY_SUPPORT is the support notice and
    	// REQ_CODE_GOTO_LOGIN is the reset result. Any button on the reset result closes this screen.
    	if (wnd_id == PC_Variables.REQ_CODE_INQUIRY_SUPPORT) {
    		// Only the negative button opens the inquiry mail intent, passed an empty string.
    		if (v.getId() == R.id.i_btn_negative) {
    			startActivity(Util.getLoginInquiryMailIntent(""));
    		}
    	}
    	else if (wnd_id == PC_Variables.REQ_CODE_GOTO_LOGIN) {
    		onBackPressed();
    	}
    }

	/**
	 * リソースからBitmapを読み込む
	 */
	private void _loadBitmap(){

		// Clears any earlier manager before building a new one so its bitmaps are not kept.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(this, getWindow());

		// Background bitmaps go to the layouts and input box; the title image is set as the
		// ImageView source.
		rmpManager.addBackgroundBitmap(R.id.i_lay_sign_titlebar, R.drawable.bgi_list_header_quest);
		rmpManager.addBackgroundBitmap(R.id.i_lay_content, R.drawable.bgi_signinup_box);
		rmpManager.addBackgroundBitmap(R.id.i_edt_top, R.drawable.bgi_input_box_460);
		rmpManager.addSrcBitmap(R.id.i_img_title, R.drawable.title_lost_password);

	}

	/**
	 * レイアウト調整
	 */
	private void _fitLayout(){

		//objects LAYOUT
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR,
		findViewById(R.id.i_lay_sign_titlebar),
		(int) (122 * SC_FACTOR));

        // All figures are 640-wide design pixels, each multiplied by SC_FACTOR and truncated to
        // int.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_titlebar_l),
				(int) (18 * SC_FACTOR), (int) (10 * SC_FACTOR), (int) (70 * SC_FACTOR), (int) (74 * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_img_title), LayoutUtil.NONE_PARAM, (int) (10 * SC_FACTOR), (int) (470 * SC_FACTOR), (int) (64 * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_titlebar_r), (int) (554 * SC_FACTOR), (int) (10 * SC_FACTOR), (int) (70 * SC_FACTOR), (int) (78 * SC_FACTOR));

		FrameLayout rl = (FrameLayout)findViewById(R.id.i_lay_content);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,rl, LayoutUtil.NONE_PARAM, (int) (8 * SC_FACTOR), (int) (586 * SC_FACTOR), (int) (600 * SC_FACTOR));
		// Side padding of 63 on each side of the 586-wide box leaves 460 design pixels inside,
		// matching the 460 width given to the input box below.
		rl.setPadding((int)(63 * SC_FACTOR), (int)(58 * SC_FACTOR), (int)(63 * SC_FACTOR), (int)(66 * SC_FACTOR));

        TextView tag1 = (TextView)findViewById(R.id.i_txt_top);
        EditText edit = (EditText)findViewById(R.id.i_edt_top);
        TextView cmt = (TextView) findViewById(R.id.i_txt_cmt);
        Button btn_lostpass = (Button)findViewById(R.id.i_btn_reissue_password);

		// Text sizes are in pixels, e.g. 26 × 1.6875 gives 43 px; the comment text uses 24, giving
		// 40 px.
		tag1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * SC_FACTOR));
		tag1.setTextColor(0xFFBA6363);
		tag1.setText(R.string.l_signin_tag_mail);

	   	edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * SC_FACTOR));
	   	edit.setTextColor(0xFF000000);
	   	edit.setPadding( (int)(20 * SC_FACTOR), 0, (int)(20 * SC_FACTOR), 0 );

	   	cmt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((FONT_SIZE - 2) * SC_FACTOR));
	   	cmt.setTextColor(0xFFD48B8B);
	   	LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR,cmt, LayoutUtil.NONE_PARAM, (int) (46 * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,edit, LayoutUtil.NONE_PARAM, (int) (10 * SC_FACTOR), (int) (460 * SC_FACTOR), (int) (70 * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,btn_lostpass, LayoutUtil.NONE_PARAM, (int) (40 * SC_FACTOR), (int) (384 * SC_FACTOR), (int) (104 * SC_FACTOR));
	}

	/**
	 * A failure while playing the click sound is ignored so the button's action still runs.
	 */
	private void buttonClickSound(View v) {
		try	{
			if (null != v) {
				SoundEffectManager.getInstance()
						.playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			}
		} catch(Exception e) {
		}
	}
	//-------------------------------------------
	// private
	//------------------------------------------
	// Variables
	private boolean calledDirect;

	// Functions
	private Runnable showLoading = new Runnable() {
		// Shows the loader on whatever thread runs it, so post it with runOnUiThread from other
		// threads.
		@Override
		public void run() {
			LostPasswordActivity.this.showLoading(true, "");
		}
	};

	/**
	 * Posted from the reset listener to hide the loader on the UI thread.
	 */
	private Runnable hideLoading = new Runnable() {
		@Override
		public void run() {
			LostPasswordActivity.this.showLoading(false, "");
		}
	};
}
