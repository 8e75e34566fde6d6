/*
 * Runs an account settings screen where the user sets or changes a login email and password, or
 * links and unlinks a Google account. getBody inflates the layout and scales its views by
 * mFactorSW. notifyDataSetChanged then fetches the current account from the server, chooses which
 * sections to show, and only then attaches the text watcher that keeps the save button in step
 * with the three fields. Saving first validates the fields, then picks one of four server calls by
 * whether this is a first registration or whether the email, the password or both changed. Each
 * callback runs on the UI thread, hides the loading indicator, stores the returned account in
 * mAccAcountInfoM and, in most cases, rebinds a server token decrypted from it. Google linking
 * goes through GoogleAccountController, the account picker result in onActivityResult, the
 * GetGoogleToken task and finally updateAccountToGoogle.
 */
package jp.elbeza.minime.activity.list;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.security.CryptUtil;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.GoogleAccountController;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Screen handler whose shared state (the two mode flags and mAccAcountInfoM) is read by
 * validation, saving and the unsaved-changes check, and rewritten by every successful server
 * callback.
 */
public class SettingAccountHandler extends AbstractBaseListUIHandler {

	/**
	 * Base text size in pixels before scaling by mFactorSW; for example a factor of 1.5 gives
	 * (int) 37.5 = 37 px.
	 */
	public static final int FONT_SIZE = 25;

	private Button btnSave;
	private EditText etmailEditTxt;
	private EditText etpass01EditTxt;
	private EditText etpass02EditTxt;
	/**
	 * True when the server reports neither a mail account nor a Google link, or right after
	 * unlinking Google; it selects the stricter first-registration rules in _checkSaveButtonEnable
	 * and _save, and makes checkChanged always report unsaved changes.
	 */
	private boolean newaccount;
	/**
	 * Last account data returned by the server; it stays null until _getAccountInfo succeeds and
	 * is replaced by every successful save, link or unlink.
	 */
	private SettingM.AcountInfoResultData mAccAcountInfoM;
	private FrameLayout body;
	/**
	 * Set only after a successful Google link on this screen; while true, checkChanged returns
	 * false, so back and close skip the unsaved-changes prompt.
	 */
	private boolean linkedGL = false;
	/**
	 * Treated like newaccount by both validation paths; _getAccountInfo resets it to false on each
	 * successful load.
	 */
	private boolean openid_account = false;

	// GooglePlus用
	private GoogleAccountController googleAccountController;

	@Override
	public Bitmap getTitleBitmap(){
		// Decodes a new bitmap from resources on every call.
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mailreg);
	}

	@Override
	public View getTop(){
		return null;
	}

	/**
	 * Attached to all three fields only after the account info has loaded, so the check it
	 * triggers can read mAccAcountInfoM.loginid in the existing-account branch.
	 */
	private TextWatcher editWatcher = new TextWatcher() {

        // テキスト変更を受けるたびに呼ばれる
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		// Re-evaluates the save button on every keystroke in any of the three fields.
    		_checkSaveButtonEnable();
    	}

    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    	}

    	public void afterTextChanged(Editable s) {
    		// これは利用しない
    	}

    };

    /**
     * Mirrors the branch structure of _save so that the button is enabled only when pressing it
     * would reach a server call instead of an error dialog.
     */
    private void _checkSaveButtonEnable() {


		// Only the email and the second password are trimmed here; the first password is read
		// fresh in each branch.
		String newEmail = etmailEditTxt.getText().toString().trim();
        String newPasswd = etpass02EditTxt.getText().toString().trim();

		// First registration: the email must be non-empty and pass StringUtil.isEmailValidator,
		// both passwords must be at least 4 characters, and the trimmed values must match. For
		// example "abc" and "abc" stays disabled because both are under 4.
		if (newaccount || openid_account) {
			// This unbraced if binds the following if/else-if/else as its body, and the later else
			// pairs with this outer if.
			if (newEmail.length()>=1 && StringUtil.isEmailValidator(newEmail))
				if (etpass01EditTxt.getText().toString().length() < 4 || newPasswd.length() < 4) {
					btnSave.setEnabled(false);
				} else  if (!etpass01EditTxt.getText().toString().trim().equals(newPasswd)) {
					btnSave.setEnabled(false);
		        } else {
		        	btnSave.setEnabled(true);
		        }
			else {
				btnSave.setEnabled(false);
			}
		}
		else {
				// Existing account, email changed and both password fields filled: the email must
				// be valid and both passwords must be at least 4 characters and equal when
				// compared untrimmed.
				if (!TextUtils.equals(newEmail, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0) {
					if (newEmail.length()>=1 && StringUtil.isEmailValidator(newEmail)) {
						if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4) {
							btnSave.setEnabled(false);
						} else if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
							btnSave.setEnabled(false);
				        } else {
				        	btnSave.setEnabled(true);
				        }
					} else {
						btnSave.setEnabled(false);
					}
				}
				else if (!TextUtils.equals(newEmail, mAccAcountInfoM.loginid) &&  etpass01EditTxt.getText().toString().trim().length() == 0) {
					if (newEmail.length()>=1 && StringUtil.isEmailValidator(newEmail)) {
						btnSave.setEnabled(true);
					} else {
						btnSave.setEnabled(false);
					}
				}
				else if (TextUtils.equals(newEmail, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0) {
					if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4) {
						btnSave.setEnabled(false);
					} else if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
						btnSave.setEnabled(false);
			        } else {
			        	btnSave.setEnabled(true);
			        }
				}
				else {
					btnSave.setEnabled(false);
				}
		}
	}

	@Override
	public View getBody(View list) {
		// Opaque light gray in ARGB form.
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		// Inflated without a parent; the caller places the returned view.
		body = (FrameLayout) LayoutInflater.from(this.getBaseContext()).inflate(R.layout.bdy_setting_account, null);

		//テキストボックスの設定
		etmailEditTxt = (EditText)body.findViewById(R.id.et_mail);
		etpass01EditTxt = (EditText)body.findViewById(R.id.et_pass01);
		etpass02EditTxt = (EditText)body.findViewById(R.id.et_pass02);

		//テキストのサイズ調整
		final int edit_height = (int)(mFactorSW*84.0);
		// Heights and fonts are scaled from base values; with mFactorSW = 2.0 the edit boxes
		// become 168 px tall and the font 50 px.
		final int font_size = (int)(mFactorSW*FONT_SIZE);
		// Sizes use COMPLEX_UNIT_PX because the values are already scaled to pixels, so no further
		// sp or dp scaling is applied.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR,etmailEditTxt, edit_height);
		etmailEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR,etpass01EditTxt, edit_height);
		etpass01EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR,etpass02EditTxt, edit_height);
		etpass02EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		//フォント設定
		TextView tv = (TextView)body.findViewById(R.id.tv_email_set);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		TextView tv2 = (TextView)body.findViewById(R.id.tv_email_set_sub);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		TextView tv3 = (TextView)body.findViewById(R.id.tv_password_set);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		TextView tv4 = (TextView)body.findViewById(R.id.tv_password_set_sub);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		TextView tv5 = (TextView)body.findViewById(R.id.tv_account_set);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		//底部追従の設定
		btnSave = (Button)body.findViewById(R.id.i_btn_save);
		// Places and sizes the save button from base values 166, 10, 308 and 90, each multiplied
		// by mFactorSW.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
				btnSave,
				(int)(mFactorSW*166.0),
				(int)(mFactorSW*10.0),
				(int)(mFactorSW*308.0),
				(int)(mFactorSW*90.0));

		TextView tv6 = (TextView)body.findViewById(R.id.i_txt_google_account_logined);
		tv6.setTextSize( TypedValue.COMPLEX_UNIT_PX, font_size);

		// The tv6 variable is reused for the Google message text, which also gets a scaled width
		// of 580.
		tv6 = (TextView)body.findViewById(R.id.i_txt_google_account_message);
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, tv6,(int)(mFactorSW*580));
		tv6.setTextSize( TypedValue.COMPLEX_UNIT_PX, font_size);

		// フッターの調整
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_empty_footer), (int)(mFactorSW*30));


		// Plays the slide-in-from-right transition when the screen opens.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// setFilters replaces any filters from the layout, leaving only the 100-character length
		// check on the email field.
		etmailEditTxt.setFilters(new InputFilter[]{
				StringUtil.getTextViewCheckLengthFilter(getActivity(), 100)
		});

		return body;
	}

	@Override
	public View getBottom(){
		return null;
	}

	@Override
	public View getHeader(){
		return null;
	}

	@Override
	public View getFooter(){
		return null;
	}

	public void initList(ListView list, Bundle args) {
		// Plays the same transition as getBody.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Save starts disabled; only the text watcher, attached after loading, can enable it.
		btnSave.setEnabled(false);
	}

	public void notifyDataSetChanged() {
		// Each call starts a fresh server fetch of the account info and shows the loading
		// indicator.
		_getAccountInfo();
	}

	@Override
	public void finalizeScreen(){
		// Closes the Flurry analytics session when the screen is torn down.
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Always returns false whichever button was pressed.
	 */
	public boolean handleButtons(View v) {

		if (v.getId() == R.id.i_btn_save) {
			_save();
		}
		else if (v.getId() == R.id.i_btn_google_account) {
			// Nothing happens before account info has loaded; when a mail account is already set
			// and Google is not linked, the Google button also does nothing.
			if (mAccAcountInfoM != null) {
				if (mAccAcountInfoM.hasGoogleAccountSet()) {
					// Asks for confirmation; the positive button comes back through
					// handlePopupButtons with REQ_CODE_CONFIRM_GOOGLE_ACCOUNT_EXIT and unlinks
					// there.
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("",getString(R.string.m_setting_account_google_out_confirm),2,PC_Variables.REQ_CODE_CONFIRM_GOOGLE_ACCOUNT_EXIT));
				}
				else if (!mAccAcountInfoM.hasAccountSet()) {
					onGoogleAccount();
				}
			}
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object ... params) {
	}

	@Override
	public boolean onClosePressed(){
		// With unsaved edits, the confirm dialog's positive button later closes the screen through
		// handlePopupButtons; otherwise the keyboard is hidden before closing, so it does not
		// linger over the next screen.
		if (checkChanged()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE));
		}
		else {
			_hideInput();
			closeActivity();
		}
		return true;
	}

	@Override
	public boolean onBackPressed(){
		// Same as close, except the exit path calls finish and plays the reverse slide, using
		// REQ_CODE_CONFIRM_AND_CONTINUE to tell the two apart.
		if (checkChanged()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE));
		}
		else {
			_hideInput();
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return true;
	}
	@Override
	public boolean onSavePressed(){
		// The header save action runs the same validation and dispatch as the on-screen save
		// button.
		_save();
		return true;
	}

	public boolean handlePopupButtons(View v, int userdata, Object userdataobject)
	{
		// Each request code matches the dialog opened by close, back or unlink; only the positive
		// button acts, and a negative answer just leaves the screen as it is.
		if (userdata == PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE) {
			if (v.getId() == R.id.i_btn_positive) {
				_hideInput();
				closeActivity();
			}
		}
		else if (userdata == PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE) {
			if (v.getId() == R.id.i_btn_positive) {
				_hideInput();
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		else if (userdata == PC_Variables.REQ_CODE_CONFIRM_GOOGLE_ACCOUNT_EXIT) {
			if (v.getId() == R.id.i_btn_positive) {
				onGoogleAccountOut();
			}
		}
		else if (userdata == PC_Variables.REQ_CODE_GOOGLE_ACCOUNT_ERROR) {
			// After a Google error popup the loading indicator is cleared whichever button was
			// pressed.
			showLoading(false, "");
		}

		// Every popup click is still passed on to the base handler.
		return super.handlePopupButtons(v,userdata,userdataobject);
	}

	// GooglePlusアカウントの更新
	private void updateAccountToGoogle(String email,String token) {
		// Sends the Google token and email to the server to convert the account; the activity is
		// captured now so the callback, which arrives on the SettingThread worker, can post back
		// to the UI thread.
		final Activity activity = getActivity();

		// Endpoint path and two parameters: the OAuth access token and the chosen Google email.
		SettingThread t = new SettingThread("/rpc/setting/changetogoogleaccount");
		t.addParam("access_token", token);
		t.addParam("email", email);
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// Without an activity the result is dropped and the loading indicator is never
				// hidden.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (result.success) {
								// Leaving first-registration mode and setting linkedGL suppresses
								// the unsaved-changes prompt from now on.
								newaccount=false;
								linkedGL=true;
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								// Stores the server's id source in preferences so that other code
								// can read it.
								ResourcesUtil.saveStringPreference("pk_id_source",mAccAcountInfoM.idsource);
								CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
								PocketColonyDirector dir = PocketColonyDirector.getInstance();
								// Decrypts the server token from the returned rtoken with DES,
								// then binds it with the current member id and the new login id
								// both in the director and in the service locator.
								String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
								dir.bindLoginInfo(serverToken,
										PocketColonyDirector.getInstance().getMyMid(),
										mAccAcountInfoM.loginid);
								commLoc.bindElbezaAccount(mAccAcountInfoM.loginid,serverToken,true);
								// Success message formatted with the Google email; its single
								// button gets a custom label through the buttonNames extra.
								Bundle args = NotificationDialog.makeBundle("",getString(R.string.f_setting_account_finish_google,email) ,1);
								String [] buttonNames = {getString(R.string.l_setting_finish)};
								args.putStringArray("buttonNames", buttonNames);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
								// 下Widget表示非表示模様替え
								findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);
								// Swaps the view to the linked state by hiding the mail section
								// and showing the Google logged-in texts.
								findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
								// Googleログインメッセージの表示
								findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);
								// Googleログインボタンの変更
								Button btn = (Button)findViewById(R.id.i_btn_google_account);
								// The button switches to its sign-out image and a scaled 316 × 90
								// size.
								btn.setBackgroundResource(R.drawable.btn_googleplus_out_x);
								LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
										btn,
										0,
										(int)(mFactorSW*10.0),
										(int)(mFactorSW*316.0),
										(int)(mFactorSW*90.0));
							}

							else {
								// Server errors are turned into a readable message by
								// ErrorMessageUtil and shown in a dialog.
								runOnUiThread(new Runnable() {
									public void run() {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});

				}
			}

		});
		// The thread starts before the indicator is shown; the callback hides it when the request
		// ends.
		t.start();
		showLoading(true, "");
	}

	//**********************************************************************
	// Googleアカウント情報セット

	private void onGoogleAccount() {
		// Starts the Google link flow; the loading indicator shown here is cleared later by a
		// cancelled picker, a cancelled recovery, a token failure or the final server callback.
		DebugManager.printLog("--------- onGoogleAccount ---------");

		if (googleAccountController == null) {
			googleAccountController = new GoogleAccountController(getActivity()); }
		showLoading(true, "");
		// The controller's status check is expected to lead to the account picker, whose result
		// arrives in onActivityResult as REQ_CODE_ACCOUNT_PICKER.
		googleAccountController.checkStatus();
	}

	private void onGoogleAccountOut() {
		// Asks the server to unlink Google and, on success, puts the screen back into
		// first-registration mode.
		final Activity activity = getActivity();

		SettingThread t = new SettingThread("/rpc/setting/exitgoogleaccount");
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				DebugManager.printObject(result,"--------- result ----------");

				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (result.success) {
								// Flags are set before the fields are cleared below, so the text
								// watcher they fire sees newaccount true and the new account data,
								// and disables save.
								newaccount=true;
								linkedGL=false;
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								etmailEditTxt.setText("");
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");
								// Saves the new id source and rebinds the decrypted token exactly
								// as after linking.
								ResourcesUtil.saveStringPreference("pk_id_source",mAccAcountInfoM.idsource);
								CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
								PocketColonyDirector dir = PocketColonyDirector.getInstance();
								String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
								dir.bindLoginInfo(serverToken,
										PocketColonyDirector.getInstance().getMyMid(),
										mAccAcountInfoM.loginid);
								commLoc.bindElbezaAccount(mAccAcountInfoM.loginid,serverToken,true);
								Bundle args = NotificationDialog.makeBundle("",getString(R.string.m_setting_account_google_out_complete),1);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
								// 下Widget表示非表示模様替え
								findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
								// Googleログインメッセージの非表示
								findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
								// Googleログインメッセージの非表示
								findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);
								// Googleログインボタンの変更
								Button btn = (Button)findViewById(R.id.i_btn_google_account);
								// The button returns to its register image with a scaled 440 × 90
								// size and zero in the offset where the linked state uses 10.
								btn.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
								LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
										btn,
										0,
										(int)(mFactorSW*0.0),
										(int)(mFactorSW*440.0),
										(int)(mFactorSW*90.0));
							}
							else {
								runOnUiThread(new Runnable() {
									public void run() {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}

		});
		// Starts the request, then shows the loading indicator until the callback hides it.
		t.start();

		showLoading(true, "");
	}

	//******************************************************************************************************************
	//******************************************************************************************************************

	private boolean checkChanged() {
		boolean ret = false;
		if (!linkedGL) {
			if (newaccount) {
				ret = true;
			}
			else {
				// The email comparison uses the untrimmed text, so an added trailing space counts
				// as a change here.
				if ((mAccAcountInfoM != null && !TextUtils.equals(etmailEditTxt.getText().toString(), mAccAcountInfoM.loginid )) ||
						etpass01EditTxt.getText().toString().trim().length() > 0 || etpass02EditTxt.getText().toString().trim().length() > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Hides the soft keyboard only when the input method is currently accepting text, asking once
	 * for each field's window.
	 */
	private void _hideInput() {
		// キーボード隠す
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etmailEditTxt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etpass01EditTxt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etpass02EditTxt.getWindowToken(), 0);
		}
	}

	/**
	 * Validates the form and sends at most one request: a mismatch is reported first, then the
	 * mode and the changed fields pick the call.
	 */
	private void _save(){
		DebugManager.printLog(">>>>> onSave");
		String newEmail = etmailEditTxt.getText().toString().trim();
        String newPasswd = etpass02EditTxt.getText().toString().trim();

        // Trimmed passwords must match in every mode; for example "abcd" and "abce" stop here with
        // the pass06 error. Two empty fields count as equal and pass.
        if (!etpass01EditTxt.getText().toString().trim().equals(newPasswd)) {
        	showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass06),1));
        }
        else {
    		// First registration, or an open-id account without a mail address: a valid email and
    		// matching passwords of at least 4 characters are required.
    		if (newaccount || openid_account) {
    			if (newEmail.length() < 1 || !StringUtil.isEmailValidator(newEmail))
    				showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_mail04),1));
    			else  {
    				if (etpass01EditTxt.getText().toString().length() < 4 || newPasswd.length() < 4) {
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass05),1));
    				} else  if (!etpass01EditTxt.getText().toString().trim().equals(newPasswd)) {
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass06),1));
    		        } else {
    		        	/* open id でもメールアドレスが登録されていなければ、保存可。 */
    					final Activity activity = getActivity();
    					// Registers email and password together with the flag set to true.
    					SettingThread.setAccountInfo(newEmail, newPasswd, true, new PocketColonyCompleteListener() {

    						@Override
    						public void onCompleteAction(final JsonResultModel result) {
    							if (activity != null) {
    								activity.runOnUiThread(new Runnable() {
    									public void run() {
    										showLoading(false, "");
    										if (result.success) {
    											// Leaves first-registration mode and refills the
    											// email from the server's loginid, so checkChanged
    											// then sees no changes.
    											newaccount=false;
    											mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
    											etmailEditTxt.setText(mAccAcountInfoM.loginid);
    											etpass01EditTxt.setText("");
    											etpass02EditTxt.setText("");

    											// Shows the subtitles that are used when a mail
    											// account exists.
    											findViewById(R.id.tv_email_set_sub).setVisibility(View.VISIBLE);
    											findViewById(R.id.tv_password_set_sub).setVisibility(View.VISIBLE);
    											// Marks the id source as a mail account, then binds
    											// the decrypted token using the email typed by the
    											// user, not the server's loginid.
    											ResourcesUtil.saveStringPreference("pk_id_source", "PC");
    											PocketColonyDirector.getInstance().setLoginid( newEmail );
    											String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
    											PocketColonyDirector.getInstance().bindLoginInfo(serverToken,
    													PocketColonyDirector.getInstance().getMyMid(),
    													newEmail);
    											CommonServiceLocator.getInstance().bindElbezaAccount(mAccAcountInfoM.loginid,serverToken,true);
    											Bundle args = NotificationDialog.makeBundle("",getString(R.string.l_setting_account_finish),1);
    											String [] buttonNames = {getString(R.string.l_setting_finish)};
    											args.putStringArray("buttonNames", buttonNames);
    											showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
    										}
    										else {
    											runOnUiThread(new Runnable() {
    												public void run() {
    													showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    												}
    											});
    										}
    									}
    								});
    							}
    						}

    					});
    					// Shown after the request is queued; the callback hides it.
    					showLoading(true, "");
    				}
    			}
    		}
    		else if (mAccAcountInfoM != null) {
    			// Email and password both changed: after validation this goes to updateAccount.
    			if (!TextUtils.equals(newEmail, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0) {
    				if (newEmail.length()<1 || !StringUtil.isEmailValidator(newEmail)) {
        				showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_mail04),1));
    					// An invalid email is reported and the field is reset to the saved
    					// loginid, which discards the typed text.
    					etmailEditTxt.setText(mAccAcountInfoM.loginid);
    				} else {
    					if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4) {
    						showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass05),1));
    					} else if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
    						showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass06),1));
    			        } else {
    			        	updateAccount();
    			        }
    				}
    			}
    			else if (!TextUtils.equals(newEmail, mAccAcountInfoM.loginid) &&  etpass01EditTxt.getText().toString().trim().length() == 0) {
    				// Only the email changed; the equality check at the start already guarantees
    				// that the second password field is blank too.
    				if (newEmail.length()<1 || !StringUtil.isEmailValidator(newEmail)) {
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_mail04),1));
    					etmailEditTxt.setText(mAccAcountInfoM.loginid);
    				} else {
    					// Sends the email change alone.
    					_updateEmail();
    				}
    			}
    			else if (TextUtils.equals(newEmail, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0) {
    				// Only the password changed: the length and equality rules apply, then
    				// _updatePassword runs. If none of the three branches match, such as when
    				// nothing changed, save does nothing.
    				if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4) {
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass05),1));
    				} else if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
    					showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error),getString(R.string.l_setting_account_pass06),1));
    		        } else {
    		        	_updatePassword();
    		        }
    			}
    		}
        }
	}

	/**
	 * Loads the account from the server and sets up the screen from it; this is the only place the
	 * text watchers are attached.
	 */
	private void _getAccountInfo() {
		final Activity activity = getActivity();
		SettingThread.getAccountSetting(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The loading indicator started below is hidden first, whatever the
							// result.
							showLoading(false, "");
							if (result.success) {
								SettingM.AcountInfoResultData acountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								mAccAcountInfoM = acountInfoM;
								// Both mode flags are reset before the branches below decide
								// whether newaccount must be true again.
								openid_account = false;
								newaccount = false;
								boolean flg = acountInfoM.hasAccountSet();
								// A mail account exists: the email is prefilled and the Google
								// section is hidden, so Google linking is not offered.
								if (flg) {
									etmailEditTxt.setText(acountInfoM.loginid);

									findViewById(R.id.i_lay_google_account).setVisibility(View.GONE);
									findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_email_set_sub).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_password_set_sub).setVisibility(View.VISIBLE);
								}
								else {
									// Google is linked: the mail section is hidden and the button
									// shows its sign-out image.
									if (acountInfoM.hasGoogleAccountSet()) {
										// 下Widget表示非表示模様替え
										findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);
										findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);
										findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
										// Googleログインメッセージの表示
										findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);
										// Googleログインボタンの変更
										Button btn = (Button)findViewById(R.id.i_btn_google_account);
										btn.setBackgroundResource(R.drawable.btn_googleplus_out_x);
										LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
												btn,
												0,
												(int)(mFactorSW*10.0),
												(int)(mFactorSW*316.0),
												(int)(mFactorSW*90.0));
									}
									else {
										// Neither kind of account is set: first-registration mode,
										// with both the mail and the Google sections visible.
										newaccount = true;
										findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
										// Googleログインメッセージの非表示
										findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);
										findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
										findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);
										// Googleログインボタンの変更
										Button btn = (Button)findViewById(R.id.i_btn_google_account);
										btn.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
										LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
												btn,
												0,
												(int)(mFactorSW*10.0),
												(int)(mFactorSW*440.0),
												(int)(mFactorSW*90.0));
									}
								}
								// Watchers are added after the fields are filled, so the prefill
								// above does not run the save check.
								etmailEditTxt.addTextChangedListener(editWatcher);
								etpass01EditTxt.addTextChangedListener(editWatcher);
								etpass02EditTxt.addTextChangedListener(editWatcher);
							}
							else {
								// On failure the server message is shown as a short toast and no
								// watchers are added, so save stays disabled.
								Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

		});
		// Shown after the request is queued; the callback hides it.
		showLoading(true, "");
	}

	/**
	 * The email sent by _updateEmail or updateAccount, kept in a field so that their callbacks
	 * bind that same value.
	 */
	private String updatedNewEmail = null;
	private void _updateEmail() {
		// Read and trimmed at send time, after _save has validated it.
		updatedNewEmail = etmailEditTxt.getText().toString().trim();
        final Activity activity = getActivity();
        // An empty password with the flag set to true changes only the email.
        SettingThread.setAccountInfo(updatedNewEmail, "", true, new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (result.success) {
								newaccount=false;
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								// The field takes the server's loginid and both password fields
								// are cleared, so checkChanged reports nothing pending.
								etmailEditTxt.setText(mAccAcountInfoM.loginid);
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.l_setting_account_mail03), 1));
								CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
								PocketColonyDirector dir = PocketColonyDirector.getInstance();
								String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
								// The decrypted token is bound with the email that was sent, not
								// with the returned loginid.
								dir.bindLoginInfo(serverToken,
										PocketColonyDirector.getInstance().getMyMid(),
										updatedNewEmail);
								commLoc.bindElbezaAccount(updatedNewEmail,serverToken,true);
							}
							else {
								runOnUiThread(new Runnable() {
									public void run() {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}

		});
        showLoading(true, "");
	}

	/**
	 * Changes only the password: the email argument is empty and the flag is false.
	 */
	private void _updatePassword() {
        final Activity activity = getActivity();
		final String newPwd = etpass02EditTxt.getText().toString().trim();
		// The current email is captured before the request because the callback uses it to
		// overwrite the loginid in the returned data.
		final String email = etmailEditTxt.getText().toString().trim();
        SettingThread.setAccountInfo("", newPwd, false, new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(final JsonResultModel result) {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showLoading(false, "");
								if (result.success) {
									newaccount=false;
									mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
									mAccAcountInfoM.loginid = email;
									etmailEditTxt.setText(mAccAcountInfoM.loginid);
									etpass01EditTxt.setText("");
									etpass02EditTxt.setText("");
									CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
									PocketColonyDirector dir = PocketColonyDirector.getInstance();
									String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
									dir.bindLoginInfo(
											serverToken,
											PocketColonyDirector.getInstance().getMyMid(),
											mAccAcountInfoM.loginid);
									// Unlike the token-based calls, this one binds the login id
									// with the plain new password and false as the third argument.
									commLoc.bindElbezaAccount(dir.getLoginid(), newPwd,false);
									// Title and body strings for the password-changed dialog,
									// which has one custom-labelled button.
									Bundle args = NotificationDialog.makeBundle(
											getString(R.string.l_setting_account_pass01),
											getString(R.string.l_setting_account_pass04),
											1);
									String [] buttonNames = {getString(R.string.l_setting_finish)};
									args.putStringArray("buttonNames", buttonNames);
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
								}
								else {
									runOnUiThread(new Runnable() {
										public void run() {
											showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
								}
							}
						});
					}
				}

			});
	        showLoading(true, "");
	}

	/**
	 * Sends a new email and password together; unlike the other success paths, the callback
	 * decrypts no token.
	 */
	private void updateAccount() {
		final Activity activity = getActivity();
		updatedNewEmail = etmailEditTxt.getText().toString().trim();
        // Not declared final, but it is never reassigned, so the callback below can capture it.
        String 	newPwd = etpass02EditTxt.getText().toString().trim();
        SettingThread.setAccountInfo(updatedNewEmail,newPwd, true, new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						public void run() {
							showLoading(false, "");
							if (result.success) {
								newaccount=false;
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								etmailEditTxt.setText(mAccAcountInfoM.loginid);
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");

								CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
								PocketColonyDirector dir = PocketColonyDirector.getInstance();
								// Binds the new email with the new password and false as the third
								// argument, then stores the new login id in the director.
								commLoc.bindElbezaAccount(updatedNewEmail,newPwd, false);
								dir.setLoginid( updatedNewEmail );
								// Registration-complete dialog with a single custom-labelled
								// button.
								Bundle args = NotificationDialog.makeBundle(
										getString(R.string.l_setting_account_reg),
										getString(R.string.l_setting_account_finish01),
										1);
								String [] buttonNames = {getString(R.string.l_setting_finish)};
								args.putStringArray("buttonNames", buttonNames);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
							}
							else {
								runOnUiThread(new Runnable() {
									public void run() {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});

				}
			}

		});
        showLoading(true, "");
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes results from the Google account picker and from the Google consent screen; any
		// other request code goes to the base handler.
		DebugManager.printLog("------------ onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -------------");
		boolean ret = false;
		if (requestCode == PC_Variables.REQ_CODE_ACCOUNT_PICKER) {
			if (resultCode == Activity.RESULT_OK) {
				// アカウントの選択
				googleAccountController.accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				DebugManager.printLog("---------- accountName = " + googleAccountController.accountName + " ---------");
				// GooglePlusリクエスト
				new GetGoogleToken(getActivity(),googleAccountController.accountName).execute();
			}
			else {
				// A cancelled picker only clears the loading indicator.
				showLoading(false, "");
			}
		}
		// GoogleaPlusでOK
		else if (requestCode == PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH && resultCode == Activity.RESULT_OK) {
			// The user granted consent, so the token fetch is tried again with the same account.
			new GetGoogleToken(getActivity(),googleAccountController.accountName).execute();
		}
		// Google側エラーで有効はGoogle情報が取得できなかった場合
		else if (requestCode == PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH && resultCode == Activity.RESULT_CANCELED) {
			DebugManager.printLog("--------------- USER_RECOVERABLE_AUTH -------------");
			// Consent refused: the indicator is cleared and the flow ends without a dialog.
			showLoading(false, "");
		}
		else {
			ret = super.onActivityResult(requestCode, resultCode, data);
		}
		return ret;
	}



	//***********************************************************************************
	// GetGoogleToken Class
	//
	private class GetGoogleToken extends AsyncTask<Void, String, String> {

		/**
		 * Fetches a Google OAuth token off the UI thread for the chosen account, then hands it to
		 * updateAccountToGoogle; this field is the activity used for the call and for UI
		 * follow-up.
		 */
		private Activity activity;
		private String email;
		/**
		 * Set when Google asks for user consent; it suppresses the error dialog and leaves the
		 * loading indicator on, because onActivityResult will restart the task.
		 */
		private boolean recovering = false;

		public GetGoogleToken(Activity activity,
				String email) {
			this.activity = activity;
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				// Blocking call that asks for the profile scope, which is why it runs in
				// doInBackground.
				String token = GoogleAuthUtil.getToken(activity, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
				return token;

			} catch (UserRecoverableAuthException userRecoverableException) {
				// show the user some UI in the activity to recover.
				recovering = true;
				// Opens Google's consent screen; its result comes back through onActivityResult as
				// REQ_CODE_USER_RECOVERABLE_AUTH.
				activity.startActivityForResult(userRecoverableException.getIntent(),PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH);
			} catch (Exception e) {
				// Any other failure leaves the token null, which onPostExecute reports as a login
				// error.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String token) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A token and an email lead to the server link; a null token outside
						// recovery shows the error and clears the indicator.
						if (email != null && token != null) {
							updateAccountToGoogle(email,token);
						} else if (!recovering) {
							// The dialog is skipped while the activity is finishing.
							if (!activity.isFinishing()) {
								activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", getString(R.string.m_google_login_error)));
							}
							showLoading(false, "");
						}
					}
				});
			}
		}
	}
}
