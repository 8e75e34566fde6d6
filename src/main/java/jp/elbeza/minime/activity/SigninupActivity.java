/*
 * Runs one entry screen in two modes, picked by the "ba_loading_type" extra: sign-in by email and
 * password, Facebook or Google, or sign-up by nickname with an optional invitation code. Each
 * sign-in path sends "/rpc/usr/login" on a worker thread with its own idsrc ("PC", "FB" or "GL").
 * On success it chains doElbezaLogin, then StartUpAuth, then, for Facebook-linked users, a
 * friend-list upload, and finally starts LoadingActivity. Sign-up runs the nickname and invitation
 * checks side by side, ORing bits into validationStatus under the activity lock, and
 * checkAndContinue opens star-sign selection once those bits equal completeStatus. The shared
 * registInfo object in PocketColonyDirector carries data between the steps: the Facebook callback
 * fills it and later requests read it.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.SettingFBAccountHandler;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.activity.sub.LogoutActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.ReqHeaderCompleteListener;
import jp.elbeza.minime.common.service.RpcThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.facebook.FacebookM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.user.LoginM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.GoogleAccountController;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.minime.utility.Util;

/**
 * 로그인, 회원가입
 */
public class SigninupActivity extends BigBackgroundActivity {

	/**
	 * Log tag passed to DebugManager in the policy and login traces.
	 */
	private static final String TAG = SigninupActivity.class.getCanonicalName();

	/**
	 * Used only by requestNewPublishPermissions in startNewFbSession; the read sessions opened
	 * elsewhere ask for "email" and "user_friends" instead.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("basic_info", "email", "read_friendlists", "user_friends");

	/**
	 * Values of the "ba_loading_type" extra; loadingType picks branches in _init, onResume and
	 * onBack by comparing against these.
	 */
	public static final int SIGNIN = 10000;
	public static final int SIGNUP = 10001;

	public static final String BUNDLE_KEY_O_REGISTRATION_INFO = "regInfo";

	private final static double FONT_RATE = 0.039;
	/**
	 * Base text size in 640-wide design pixels, multiplied by SC_FACTOR; on a 720 px screen 26 *
	 * 1.125 = 29.25, cast to 29 px.
	 */
	private final static int FONT_SIZE = 26;

	/**
	 * Form box. _fitLayout gives it 586x600 design units, and the SIGNIN branch of _init resizes
	 * it to 586x764.
	 */
	private LinearLayout llFormBG;

	/**
	 * Holds the email in SIGNIN mode and the nickname in SIGNUP mode.
	 */
	private EditText editTxtView_Top;
	private Button titleRbtn;
	private Button okBtn;
	private Button facebookAccountBtn;

	/**
	 * Holds the password in SIGNIN mode and the invitation code, kept hidden, in SIGNUP mode.
	 */
	private EditText editTxtView_Btm;

	/**
	 * Stays 0 when the intent has no extras; then neither mode branch in _init or onResume
	 * matches, and onBack takes the non-SIGNIN path.
	 */
	private int loadingType;

	/**
	 * Same object as PocketColonyDirector's registInfo: sign-up writes nickname and invitecode
	 * into it, and the Facebook user callback writes the linkFB, lid, email and name fields.
	 */
	private PocketColonyDirector.Registration registinfo;	// 등록정보
	/**
	 * Reply of checkIDExist; its existflag decides between logging in and logging out of Facebook.
	 */
	private FacebookM.FacebookAuthModel isIDExist = null;
	/**
	 * Registered for ACTION_APP_CLOSE in onCreate and unregistered in onDestroy, so the two calls
	 * must stay paired.
	 */
	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;
	
	/**
	 * Screen width divided by 640; every design size is multiplied by it, so it must be set before
	 * _fitLayout or _init run.
	 */
	private float SC_FACTOR = 0;
	/**
	 * Created only in the Google button handler; onActivityResult reads its accountName for the
	 * account-picker and consent request codes.
	 */
	private GoogleAccountController googleAccountController;
	private Button googleAccountBtn;
	
	/**
	 * Bit set of checks passed so far: 1 nickname, 2 invitation code, 4 policy agreement. Bits are
	 * only ever ORed in; nothing in this class clears them.
	 */
	private int validationStatus;
	// nickname and invitation code checks both have to pass
	private int completeStatus = 3;
	
	/**
	 * Bit values for validationStatus and completeStatus. The starting completeStatus of 3 needs
	 * nickname and invitation; a valid invitation code adds 4, so 7 is then required.
	 */
	private static final int VALID_NICKNAME_COMPLETE = 1;
	private static final int VALID_INVITATION_COMPLETE = 2;
	private static final int AGREE_POLICY_COMPLETE = 4;
	/**
	 * Version read from agreement.txt; it is stored in CommonServiceLocator once the user presses
	 * agree.
	 */
	private int policyVer;
	
	/**
	 * Facebook access token kept by doLogin; loginWithOpenId sends it as "pw", and the user
	 * callback copies it into registinfo.
	 */
	private String FBSvrToken = null;
	private FacebookM.FacebookAuthModel onActivityResultisIDExist = null;
	/**
	 * Rebuilt from the Graph friends reply in doFetchingFBFriendList and sent whole by
	 * updateFriendsList.
	 */
	private List<IntroActivity.FriendInfoHolder> fbfriendslist = new ArrayList<IntroActivity.FriendInfoHolder>();
	
	/**
	 * Bounds for the trimmed password checked on OK; the watchers' rule "length > 3" enables the
	 * button at the same 4-character minimum, and a LengthFilter caps typing at 16.
	 */
	private static final int LOGIN_PASSWD_MIN_LEN = 4;
	private static final int LOGIN_PASSWD_MAX_LEN = 16;
	
	/**
	 * Callback for sessions opened from the Facebook button; it logs the token, then hands off to
	 * the same state handler that mFacebookCallback uses.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	DebugManager.printLog("debug3",new StringBuilder().append(" FB token: ").append(session.getAccessToken()).toString());
            onSessionStateChange(session, state, exception);
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_signinup);
		mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);

		// set SC_FACTOR
		SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640f;
		// _fitLayout depends on SC_FACTOR from the line above; on a 1080 px wide screen the factor
		// is 1.6875, so the 122-unit title bar becomes 205 px.
		_fitLayout();
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background),
				PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5"));

		// loadingType must be read before _init, which branches on it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			loadingType = bundle.getInt("ba_loading_type");
		}

		// Fetched before _init because the SIGNUP branch prefills the nickname field from it.
		registinfo = PocketColonyDirector.getInstance().registInfo;

		_init();
		
		// Listens on the local broadcast manager only, so only broadcasts sent through
		// LocalBroadcastManager reach the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(mAppClosingBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		switch (loadingType) {
		case SIGNIN:
			if (editTxtView_Top.getText().length() > 0 && editTxtView_Btm.getText().length() > 3) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
			}
			break;
		case SIGNUP:
			if (editTxtView_Top.getText().length() > 0) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
			}
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session begun in onStart, so each visible period of the screen counts
		// as one session.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	public void onBackPressed() {

		// Passing null skips the click sound in buttonClickSound but still navigates and finishes.
		onBack(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The active Facebook session gets every result that has an intent, including Google
		// codes; the request-code chain below still runs afterwards.
		if (intent != null && Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
		}
		// A picker result other than RESULT_OK hides the loading indicator that the Google button
		// showed.
		if (requestCode == PC_Variables.REQ_CODE_ACCOUNT_PICKER) {
			if (resultCode == RESULT_OK) {
				// The account picked by the user arrives under the "authAccount" extra. It is kept
				// on the controller so a retry after the REQ_CODE_USER_RECOVERABLE_AUTH consent screen can reuse it.
				googleAccountController.accountName = intent.getStringExtra("authAccount");
				DebugManager.printLog("---------- accountName = " + googleAccountController.accountName + " ---------");
				new GetGoogleToken(this, googleAccountController.accountName).execute();
			} else {
				showLoading(false, "");
			}
		} else if (requestCode == PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH && resultCode == RESULT_OK) {
			// After the user grants consent, the token request is retried with the account name
			// kept from the picker.
			new GetGoogleToken(this, googleAccountController.accountName).execute();
		} else if (requestCode == PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH && resultCode == RESULT_CANCELED) {
			DebugManager.printLog("--------------- USER_RECOVERABLE_AUTH -------------");
			showLoading(false, "");
		} else if (requestCode == PC_Variables.REQ_CODE_GOOGLE_ACCOUNT_ERROR) {
			showLoading(false, "");
		} else {
			// Codes not handled here go to the superclass, so a new request code needs its own
			// branch above this line.
			super.onActivityResult(requestCode, resultCode, intent);
		}
		// Logged for every request code, including the ones handled above.
		DebugManager.printLog(new StringBuilder().append("onActivityResult... returned from login screen... requestCode? ")
				.append(requestCode).append(", resultCode? ").append(resultCode).toString());
	}

	@Override
	protected void handlePopupButtons(View v, int userdata, Object obj) {
		// REQ_CODE_POLICY is the userdata passed with the policy dialog's bundle. The bit is OR-ed and
		// checked under the same lock the validation callbacks use, so only one path sees all bits
		// set and starts the next screen.
		if (userdata == PC_Variables.REQ_CODE_POLICY && v.getId() == R.id.i_btn_positive) {
			
			synchronized (SigninupActivity.this) {
				validationStatus |= AGREE_POLICY_COMPLETE;
				checkAndContinue();					
			}

			// Stored after the bits are updated, so a later sign-up whose agreement.txt version is
			// not greater than this one skips the policy dialog.
			CommonServiceLocator.getInstance().setPolicyVersion(policyVer);
			
		} else if (userdata == AbstractCommonDialog.DID_MAIL_INFO && v.getId() != R.id.l_cancel) {
			// DID_MAIL_INFO is the inquiry dialog opened by goInquiry. Any button other than cancel passes
			// its own label to build the inquiry mail.
			Intent email = Util.getLoginInquiryMailIntent(((Button)v).getText().toString());
			// Starts the mail intent built from the pressed button's label.
			startActivity(email);
		} else if (userdata == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER) {
			// REQ_CODE_NOTICE_BLOCK_USER is the user data of the banned-user notice in StartUpAuth.
			exitApplication();
		}else if (userdata == PC_Variables.REQ_CODE_GOOGLE_ACCOUNT_ERROR) {
			// Hides the loading indicator left from the Google sign-in attempt.
			showLoading(false, "");
		}
	}

	/**
	 * Facebook Login
	 */
	public void facebookLogin() {
		// Opens a fresh read session that asks only for "email"; state changes arrive in
		// mFacebookCallback and from there reach doLogin.
		Session activeSession = new Session(this);
		Session.setActiveSession(activeSession);	
		activeSession.openForRead(new Session
				.OpenRequest(this)
				.setCallback(mFacebookCallback)
				.setPermissions(Arrays.asList("email")));
	}	

	/**
	 * Same hand-off as statusCallback, without the token log line.
	 */
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // A cancelled or refused authorization is ignored without any message. Only the OPENED
	    // state proceeds to doLogin; every other state, including a token update, does nothing.
	    if ((exception instanceof FacebookOperationCanceledException || 
	    		exception instanceof FacebookAuthorizationException)) {
            
        } else if (state == SessionState.OPENED) {
            // 사용자가 로그인되었습니다.
        	doLogin(session);
        }
	}
	
	/**
	 * Sizes and positions are in 640-wide design units; for example, the right title button sits
	 * at x = 554 * SC_FACTOR, which is 554 px on a 640 px screen and 831 px at 960 px.
	 */
	private void _fitLayout() {

		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR,
				findViewById(R.id.i_lay_sign_titlebar),(int)(122 * SC_FACTOR));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
        		findViewById(R.id.i_btn_titlebar_l), (int)(18 * SC_FACTOR),(int)(10 * SC_FACTOR),(int)(70 * SC_FACTOR),(int)(74 * SC_FACTOR));
        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
        		findViewById(R.id.i_btn_titlebar_r), (int)(554 * SC_FACTOR),(int)(10 * SC_FACTOR),(int)(70 * SC_FACTOR),(int)(78 * SC_FACTOR));

        llFormBG = (LinearLayout)findViewById(R.id.i_lay_signbox_lnr);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, llFormBG, LayoutUtil.NONE_PARAM, (int)(30*SC_FACTOR),
        		LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(586 * SC_FACTOR),(int)(600 * SC_FACTOR));
        // Padding of 63 design units on each side leaves 460 units of content width, which matches
        // the 460-wide text fields set in _init.
        llFormBG.setPadding((int)(63*SC_FACTOR), (int)(35*SC_FACTOR), (int)(63*SC_FACTOR), (int)(35*SC_FACTOR));
        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
        		(Button)findViewById(R.id.i_btn_fblogin), LayoutUtil.NONE_PARAM, (int)(15*SC_FACTOR), (int)(392*SC_FACTOR), (int)(105*SC_FACTOR));
        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
        		findViewById(R.id.i_btn_google_account), 0, (int)(10*SC_FACTOR), (int)(422*SC_FACTOR), (int)(82*SC_FACTOR));
        

	}

	/**
	 * Looks up every view of the form, then configures labels, filters, listeners and sizes for
	 * the current loadingType. It runs once, from onCreate.
	 */
	private void _init() {


		titleRbtn = (Button) findViewById(R.id.i_btn_titlebar_r);

		TextView tag1 = (TextView) findViewById(R.id.i_txt_top);		
		editTxtView_Top = (EditText) findViewById(R.id.i_edt_top);
		
		TextView tag2 = (TextView) findViewById(R.id.i_txt_btm);		
		TextView cmt1 = (TextView) findViewById(R.id.i_txt_cmt_top_01);
		TextView cmt2 = (TextView) findViewById(R.id.i_txt_cmt_top_02);
		ImageView cmtTip = (ImageView) findViewById(R.id.i_img_cmt_tip);
		editTxtView_Btm = (EditText) findViewById(R.id.i_edt_btm);
		
		facebookAccountBtn = (Button)findViewById(R.id.i_btn_fblogin);
		googleAccountBtn = (Button)findViewById(R.id.i_btn_google_account);
		okBtn = (Button) findViewById(R.id.i_btn_ok);

		ImageView title = (ImageView) findViewById(R.id.i_img_title);
		
		// Shared filter that keeps line breaks out of the single-line fields in both modes.
		InputFilter	lineFeedFilter = StringUtil.getTextViewLineFeedDisableFilter();

		// The Facebook button is shown only for sign-in; any other loadingType hides it.
		if (loadingType == SIGNIN) {
				LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, facebookAccountBtn, LayoutUtil.NONE_PARAM, (int)(6*SC_FACTOR), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
				DebugManager.printLog("debug03", "no linkFB");
				facebookAccountBtn.setVisibility(View.VISIBLE);
	    		facebookAccountBtn.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				// ensureOpenSession returns false after it starts opening a session
	    				// itself; startNewFbSession runs only when an open session already
	    				// existed.
	    				if (ensureOpenSession()) {
	    					startNewFbSession();
	    				}
	    				
	    				DebugManager.printLog("debug03", "i_btn_fblogin");
	    			}
	    		});
			
		}else{
			facebookAccountBtn.setVisibility(View.GONE);
			
		}
		
		switch (loadingType) {
		case SIGNIN:

			// Replaces the 600-unit box height set in _fitLayout with 764 units, to make room for
			// the sign-in buttons.
			llFormBG.setBackgroundResource(R.drawable.bgi_login_box);
	        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, llFormBG, LayoutUtil.NONE_PARAM, (int)(25*SC_FACTOR),
	        		LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(586 * SC_FACTOR),(int)(764 * SC_FACTOR));
	        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
	        		title, LayoutUtil.NONE_PARAM, (int)(10 * SC_FACTOR),(int)(284 * SC_FACTOR), (int)(62 * SC_FACTOR));

			title.setImageResource(R.drawable.title_login);

			cmt1.setVisibility(View.GONE);
			cmt2.setVisibility(View.GONE);
			cmtTip.setVisibility(View.GONE);	
				
			tag1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			tag1.setTextColor(0xFFBA6363);
			tag1.setText(R.string.l_signin_tag_mail);
	        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tag1, LayoutUtil.NONE_PARAM, (int)(53 * SC_FACTOR), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);

			editTxtView_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			editTxtView_Top.setTextColor(0xFF000000);
			editTxtView_Top.setPadding((int)(20 * SC_FACTOR), 0, (int)(20 * SC_FACTOR), 0);
			editTxtView_Top.setHint(R.string.l_signin_hint_mail);
			
			tag2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			tag2.setTextColor(0xFFBA6363);
			tag2.setText(R.string.l_signin_tag_passwd);	
	        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, tag2, LayoutUtil.NONE_PARAM, (int)(7 * SC_FACTOR));

			editTxtView_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			editTxtView_Btm.setTextColor(0xFF000000);
			editTxtView_Btm.setPadding((int)(20 * SC_FACTOR), 0, (int)(20 * SC_FACTOR), 0);
			editTxtView_Btm.setHint(R.string.l_signin_hint_passwd);
			
			// The password variation together with the transformation method masks the typed
			// characters.
			editTxtView_Btm.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editTxtView_Btm.setTransformationMethod(PasswordTransformationMethod.getInstance());			
			
		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		  editTxtView_Top, LayoutUtil.NONE_PARAM, (int)(5 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));

		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		  editTxtView_Btm, LayoutUtil.NONE_PARAM, (int)(5 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));
		    
		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		okBtn, LayoutUtil.NONE_PARAM, (int)(20 * SC_FACTOR), (int)(384 * SC_FACTOR), (int)(104 * SC_FACTOR));
		
			// Each field has its own watcher with the same rule, so OK is rechecked whichever
			// field changes last.
			editTxtView_Top.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (editTxtView_Top.getText().length() > 0 && editTxtView_Btm.getText().length() > 3) {
						okBtn.setEnabled(true);
					} else {
						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			editTxtView_Btm.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (editTxtView_Top.getText().length() > 0 && editTxtView_Btm.getText().length() > 3) {
						okBtn.setEnabled(true);
					} else {
						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// The checks here use trimmed text, but the watchers count raw length; "   a"
			// therefore enables OK, yet pressing it fails the 4-character minimum and shows
			// showLoginError.
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonClickSound(v);
					String email = editTxtView_Top.getText().toString().trim();
					String passwd = editTxtView_Btm.getText().toString().trim();
					// The email must be non-empty and pass StringUtil.isEmailValidator before the
					// password length is checked; either failure shows the same combined error
					// dialog.
					if (!CommonUtil.isEmptyString(email) && StringUtil.isEmailValidator(email)) {
						if (!CommonUtil.isEmptyString(passwd) 
								&& passwd.length() >= LOGIN_PASSWD_MIN_LEN && passwd.length() <= LOGIN_PASSWD_MAX_LEN) {
							doElbezaAccrountLogin(email, passwd);
						} else {
							runOnUiThread(showLoginError);
						}
					} else {
						runOnUiThread(showLoginError);
					}
				}
			});

	        // The email length is capped by PC_Variables.MAX_LENGTH_OF_EMAIL; the password gets
	        // only a LengthFilter, so a 17th typed character is dropped.
	        editTxtView_Top.setFilters(new InputFilter[] { lineFeedFilter, StringUtil.getTextViewCheckLengthFilter(this, PC_Variables.MAX_LENGTH_OF_EMAIL) });

			InputFilter[] inputFilter = { new InputFilter.LengthFilter(LOGIN_PASSWD_MAX_LEN) };
	        editTxtView_Btm.setFilters(inputFilter);

			googleAccountBtn.setVisibility(View.VISIBLE);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, googleAccountBtn, LayoutUtil.NONE_PARAM, (int)(82*SC_FACTOR), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
			
			googleAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonClickSound(v);
					// The controller is created on the first press and reused, so onActivityResult
					// later finds the same account name.
					if (googleAccountController == null) {
						googleAccountController = new GoogleAccountController(SigninupActivity.this);
					}
					// The indicator shown here is hidden by onActivityResult on cancel or error,
					// or by the login failure paths.
					showLoading(true, "");
					googleAccountController.checkStatus();
				}
			});

			break;
		case SIGNUP:

			title.setImageResource(R.drawable.title_regist_user);	
	        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
	        		title, LayoutUtil.NONE_PARAM, (int)(10 * SC_FACTOR),(int)(298 * SC_FACTOR), (int)(62 * SC_FACTOR));
	        
			// Sign-up has no right title-bar action, so that button is both hidden and disabled.
			titleRbtn.setVisibility(View.GONE);
			titleRbtn.setEnabled(false);

			// The nickname label uses a 28-unit size plus 1 px; at SC_FACTOR 1.5 that is (int)(42
			// + 1) = 43 px.
			tag1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SC_FACTOR + 1));
			tag1.setTextColor(0xFFBA6363);
			tag1.setText(R.string.l_signup_tag_nickname);
			tag1.setGravity(Gravity.CENTER);			

			
			editTxtView_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			editTxtView_Top.setTextColor(0xFF000000);
			editTxtView_Top.setPadding((int)(20 * SC_FACTOR), 0, (int)(20 * SC_FACTOR), 0);
			// Prefills the nickname kept in the shared registration info, so the form shows the
			// stored nickname when this screen is opened again.
			if (registinfo != null && registinfo.nickname != null) {
				editTxtView_Top.setText(registinfo.nickname);
			}
			editTxtView_Top.setHint(R.string.l_signup_hint_nickname);	
			
			cmt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23*SC_FACTOR));
			cmt1.setTextColor(0xFFD7918F);
			cmt1.setText(R.string.l_signup_hint_nickname_cmt_01);
	        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, cmtTip, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(28 * SC_FACTOR),
					(int)(28 * SC_FACTOR));
	        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, tag2, LayoutUtil.NONE_PARAM, (int)(40 * SC_FACTOR));

			cmt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23*SC_FACTOR));
			cmt2.setText(R.string.l_signup_hint_nickname_cmt_02);
			
			tag2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SC_FACTOR));
			tag2.setTextColor(0xFFBA6363);
			tag2.setText(R.string.l_signup_tag_invitecode);
			tag2.setGravity(Gravity.CENTER);
	        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, tag2, LayoutUtil.NONE_PARAM, (int)(30 * SC_FACTOR));

			editTxtView_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*SC_FACTOR));
			editTxtView_Btm.setTextColor(0xFF000000);
			editTxtView_Btm.setPadding((int)(20 * SC_FACTOR), 0, (int)(20 * SC_FACTOR), 0);
			editTxtView_Btm.setHint(R.string.l_signup_hint_invitecode);
			// With the invitation field and its label hidden, its text normally stays empty, so
			// the OK handler usually sets VALID_INVITATION_COMPLETE without a server call.
			tag2.setVisibility(View.GONE);
			editTxtView_Btm.setVisibility(View.GONE);

		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		  editTxtView_Top, LayoutUtil.NONE_PARAM, (int)(10 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));

		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		  editTxtView_Btm, LayoutUtil.NONE_PARAM, (int)(10 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));		    
			
		    okBtn.setBackgroundResource(R.drawable.btn_signup_ok_x);

		    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
		    		okBtn, LayoutUtil.NONE_PARAM, (int)(30 * SC_FACTOR), (int)(384 * SC_FACTOR), (int)(104 * SC_FACTOR));
		    
			// Sign-up enables OK on any non-empty nickname; length and content are checked by the
			// server in validationUserNickname.
			editTxtView_Top.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (editTxtView_Top.getText().length() > 0) {
						okBtn.setEnabled(true);
					} else {
						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// ok click
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					buttonClickSound(v);
					if (editTxtView_Top != null && editTxtView_Top.getText() != null) {
						// Only spaces are trimmed from the nickname via StringUtil.trimOnlySpace,
						// while the invitation code gets Java trim.
						registinfo.nickname = StringUtil.trimOnlySpace(editTxtView_Top.getText().toString());
						
					} else {
						registinfo.nickname = "";
					}
					registinfo.invitecode = editTxtView_Btm.getText().toString().trim();					
					
					if (!CommonUtil.isEmptyString(registinfo.nickname)) {
						
						// Loading is shown before the nickname request starts; both checks can be
						// in flight together, and each reply hides the indicator.
						runOnUiThread(showLoading);
						// check nickname validation
						validationUserNickname(registinfo.nickname);

						// check invitaion code 
						if (!CommonUtil.isEmptyString(registinfo.invitecode)) {
							validationInvitaionCode(registinfo.invitecode);
						} else {
							// Uses the same lock as the server callbacks, so the OR and the
							// equality test in checkAndContinue happen as one step. Example: if
							// the nickname bit 1 is already set, this makes 3, which equals
							// completeStatus 3 and moves on.
							synchronized (SigninupActivity.this) {
								validationStatus |= VALID_INVITATION_COMPLETE;
								checkAndContinue();					
							}
						}
						
					} else {
						// An empty nickname never reaches the server; the dialog carries
						// REQ_CODE_USERNAME_ERROR as its user data.
						runOnUiThread(nicknameInvalid);
						runOnUiThread(hideLoading);
					}
				}
			});			
			
	        // The nickname length is capped by LimitLengthFilter at MAX_LENGTH_OF_NICKNAME, and
	        // the invite code at MAX_LENGTH_OF_INVITE_CODE.
	        editTxtView_Top.setFilters(new InputFilter[] { lineFeedFilter, new StringUtil.LimitLengthFilter(PC_Variables.MAX_LENGTH_OF_NICKNAME, editTxtView_Top, getBaseContext()) });
	        editTxtView_Btm.setFilters(new InputFilter[] { lineFeedFilter, StringUtil.getTextViewCheckLengthFilter(this, PC_Variables.MAX_LENGTH_OF_INVITE_CODE) });

			// Google sign-in is offered only in SIGNIN mode.
			googleAccountBtn.setVisibility(View.GONE);
			
			break;
		}
	}


	private void validationUserNickname(String nickname) {
		
		// Sends the nickname to "/rpc/usr/validname". The listener posts all UI work through
		// runOnUiThread and sets bit 1 under the activity lock only on success.
		UserThread t = new UserThread("/rpc/usr/validname");
		t.addParam("nickname", nickname);		
		t.setCompleteListener(new PocketColonyCompleteListener() {    		
			@Override
			public void onCompleteAction(final JsonResultModel result) {    
				// Hidden on both outcomes, even when the invitation check is still pending.
				runOnUiThread(hideLoading);
				if (result.success) {
					synchronized (SigninupActivity.this) {
						validationStatus |= VALID_NICKNAME_COMPLETE;
						checkAndContinue();					
					}
				} else {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Error code 6205 uses dialog REQ_CODE_LOGIN_ERROR, whose OK button exits the
							// application. Other errors show a plain dialog with a single OK
							// button.
							if (result.ecode == 6205) {
								if (!isFinishing())
								showDialog(PC_Variables.REQ_CODE_LOGIN_ERROR, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							} else {
								if (!isFinishing()) {
								// The bundle gets one OK button name, so the notification dialog
								// shows a single button.
								Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_ok) });
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			}
		});
		t.start();
	}

	private void validationInvitaionCode(String invitaioncode) {
		// Sends the code to "/rpc/usr/validinvitation". On success the policy text bundled in
		// agreement.txt decides whether an agreement step is needed before sign-up can continue.
		UserThread t = new UserThread("/rpc/usr/validinvitation");
		t.addParam("invitationcode", invitaioncode);		
		t.setCompleteListener(new PocketColonyCompleteListener() {    		
			@Override
			public void onCompleteAction(final JsonResultModel result) {    
				runOnUiThread(hideLoading);
				if (result.success) {
					
					String jsonString = ResourcesUtil.getMessageFromFile("agreement.txt");
					DebugManager.printLog(TAG, jsonString);
					Map<String, Object> data = null;
					try {
						// agreement.txt is parsed as JSON; its "version" and "text" keys are read
						// below.
						data = JsonUtil.parseJson(jsonString);
					} catch (Exception e) {

					}
					DebugManager.printObject(data, "policy : ");

					synchronized (SigninupActivity.this) {
						// A valid code raises the target from 3 to 7, so the policy bit becomes
						// required; both fields change under the lock so checkAndContinue never
						// sees only one of them.
						completeStatus |= AGREE_POLICY_COMPLETE;
					
						validationStatus |= VALID_INVITATION_COMPLETE;
					}
					CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
					DebugManager.printLog(TAG, "" + commLoc.getPolicyVersion());
					policyVer = (Integer) data.get("version");
					// Example: stored version 2 and file version 3 show the dialog and wait for
					// agree; stored 3 and file 3 set bit 4 at once.
					if (policyVer > commLoc.getPolicyVersion()) {
						final String text = (String) data.get("text");
						Runnable policy = new Runnable() {

							@Override
							public void run() {

								// The dialog has two buttons and is not cancelable; its
								// REQ_CODE_POLICY user data routes the agree press to
								// handlePopupButtons.
								Bundle args = NotificationDialog.makeBundle(getString(R.string.l_policy), text, 2, PC_Variables.REQ_CODE_POLICY);
			    				String[] buttonNames = new String[] {getString(R.string.l_disagree), getString(R.string.l_agree)};
			    				args.putStringArray("buttonNames", buttonNames);										
			    				args.putBoolean("msg_align_left", true);
			    				if (!isFinishing()) {
			    					showDialog(AbstractCommonDialog.DID_NOTI_VALID_NO_CANCELABLE, args);
			    				}
							}

						};
						runOnUiThread(policy);
					} else {
						synchronized (SigninupActivity.this) {
							validationStatus |= AGREE_POLICY_COMPLETE;
							checkAndContinue();					
						}
					}
				} else {
					// A rejected code clears the field, then shows the server's error message.
					runOnUiThread(initInviteCode);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});
					
				}
			}
		});
		t.start();
	}	
		

	/**
	 * Every caller holds the activity lock, so only one path can see equality and start the next
	 * screen. Example: nickname 1 | invitation 2 | policy 4 = 7, which matches completeStatus 7
	 * after a valid code.
	 */
	private void checkAndContinue() {
		DebugManager.printLog(TAG, "checkAndContinue? " + completeStatus + " ?= " + validationStatus);
		
		if (completeStatus == validationStatus) {
			// Signup continues to star-sign selection with loading type SIGNUP, and this screen is
			// finished so back does not return to it.
			Intent intent = new Intent(this, SelectStarsignActivity.class);
        	intent.putExtra("ba_loading_type", SelectStarsignActivity.SIGNUP);
        	// The intent gets the flags from Util.addActivityFlagForSingleActivity before the
        	// star-sign screen starts.
        	Util.addActivityFlagForSingleActivity(intent);
            startActivity(intent);
            runOnUiThread(hideLoading);
            finish();
		}
	}
	
	private void buttonClickSound(View view) {
		// A null view, as from onBackPressed, plays no sound; any exception from the sound manager
		// is swallowed so the click still proceeds.
		if (view != null) {
			try {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Back button
	 * @param view
	 */
	public void onBack(View view) {
		
		// Sign-in goes back to the intro screen; any other loadingType goes to avatar selection
		// with screen id SELECT_COLONIAN. This screen is finished in both cases.
		buttonClickSound(view);
		if(loadingType == SIGNIN)
		{
			Intent intent = IntroActivity.buildBackIntent(this);

			startActivity(intent);
		}else{
			Intent intent = new Intent(this, AvatarActivity.class);
	        intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SELECT_COLONIAN);
	        startActivity(intent);
		}
		finish();
		
	}
	

	/**
	 * inquiry mail
	 * @param view
	 */
	public void goInquiry(View view) {
		
		// The dialog is posted to the UI thread and skipped when finishing; its DID_MAIL_INFO user
		// data sends the chosen button to handlePopupButtons.
		buttonClickSound(view);

		Runnable inquirySupport = new Runnable() {

			@Override
			public void run() {

				Bundle args = new Bundle();
	    		args.putInt("userdata", AbstractCommonDialog.DID_MAIL_INFO);
	    		args.putBoolean("fromLogin", true);
				if (!isFinishing()) {
					showDialog(AbstractCommonDialog.DID_MAIL_INFO, args);
				}
				
			}
		};
		runOnUiThread(inquirySupport);
	}
	
	private boolean ensureOpenSession() {
	    // Returns true only when an active session exists and is open; otherwise it starts opening
	    // one with the login UI allowed and returns false, and the outcome arrives later in
	    // statusCallback.
	    if (Session.getActiveSession() == null ||
	            !Session.getActiveSession().isOpened()) {
	    	openActiveSession(this, true, Arrays.asList("email", "user_friends"), statusCallback);
	        	
	        return false;
	    }
	    return true;
	}
	
	public Session openActiveSession(Activity activity, boolean allowLoginUI,
            List permissions, Session.StatusCallback callback) {
        // Always builds a new Session rather than reusing the active one. It is made active and
        // opened when it loaded a cached token or allowLoginUI is true; otherwise null is
        // returned. Every caller here passes true.
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).
                setPermissions(permissions).setCallback(callback);

        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
           
            return session;
        }
        return null;
    }
	  
	
	/**
	 * Facebook Login
	 */
	public void startNewFbSession() {

	    // From the Facebook button this runs only after ensureOpenSession found an open session,
	    // so the else branch is the one taken there. Both branches end by opening a fresh session
	    // through openActiveSession.
	    Session session = Session.getActiveSession();
	    if (!session.isOpened()) {
	        if (session.isClosed()) {
	            // A closed session is replaced by a new one that asks for the PERMISSIONS list
	            // before it is made active.
	            session = new Session(this);
	            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
	                    this, PERMISSIONS));
	            Session.setActiveSession(session);
	        }

	        openActiveSession(SigninupActivity.this, true,
	                Arrays.asList("email", "user_friends"), statusCallback);
	    } else {
	        // Session open 상태 
	        openActiveSession(SigninupActivity.this, true,
                Arrays.asList("email", "user_friends"), statusCallback);
	    }
	}
	

	
	void doLogin(Session session) {		
		// An empty or null token leaves the previous FBSvrToken in place.
		if(session.getAccessToken() != null && session.getAccessToken().length() > 0)
			FBSvrToken = session.getAccessToken();
		// The callback constructor shows the loading indicator as soon as the request is built;
		// onCompleted fills registinfo and then calls checkIDExist.
		Request.newMeRequest(Session.getActiveSession(),
				new FacebookGraphUserCallback("wait...")
				{
					public void onCompleted(GraphUser user, Response response) {
						super.onCompleted(user, response);
					}	
				}
				).executeAsync();
	}
	

	private void checkIDExist(){
		// Asks "/rpc/usr/checkLoginIdExistNoAuth" whether the Facebook user id in registinfo.lid
		// is already registered. "Y" continues to loginWithOpenId; any other value, null included,
		// shows a notice and signs out of Facebook.
		FacebookThread thread = new FacebookThread("/rpc/usr/checkLoginIdExistNoAuth");
		thread.addParam("loginid", registinfo.lid);

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					isIDExist = (FacebookM.FacebookAuthModel)result.getResultData();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, null);
							if (isIDExist != null && isIDExist.existflag != null && isIDExist.existflag.length() > 0
									&& isIDExist.existflag.equals("Y")) {
								DebugManager.printLog("debug03","  isIDExist.existflag : Y is exist");
								loginWithOpenId(registinfo.lid);
							} else {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_ready_login), getString(R.string.f_check_user_info_nofb), 1));
								logoutFacebook();
							}
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, null);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		});
		thread.start();

		// The indicator is shown after the thread starts; both reply branches hide it on the UI
		// thread.
		showLoading(true, "");
	}
	
	public void logoutFacebook(){
		// "-1" in "fb_id" marks no linked Facebook account; doFetchingFBFriendList skips the
		// friend request while it holds this value.
		ResourcesUtil.saveStringPreference("fb_id", "-1");

		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
		}else{
			// With no active session, a new one is created and cleared so any cached token
			// information is removed as well.
			session = new Session(this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
		
		
	}
	
	public void goRegistration() {
		showLoading(false, "");
		// Goes to avatar selection and sends the app-wide "activity_finish" broadcast before
		// finishing this screen.
		Intent intent = new Intent(this, AvatarActivity.class);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SELECT_COLONIAN);
		startActivity(intent);
		sendBroadcast(new Intent("activity_finish"));
		finish();
	}

	private void loginWithOpenId(final String fbUserId) {
		DebugManager.printLog("debug03", "Login id :" + fbUserId);
		// "fb_id" is reset before the request and set to the Facebook user id only after the login
		// succeeds.
		ResourcesUtil.saveStringPreference("fb_id", "-1");
		
		UserThread t = new UserThread("/rpc/usr/login");
		t.addParam("loginid", fbUserId);
		// The Facebook access token takes the place of a password, with idsrc "FB".
		t.addParam("pw", FBSvrToken);
		t.addParam("idsrc", "FB"); // facebook 인경우 FB, google 인경우 GL
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					final LoginM info = (LoginM)result.getResultData();
					// now save myMid
					ResourcesUtil.saveStringPreference("pk_id_source", "FB");
					ResourcesUtil.saveStringPreference("fb_id",fbUserId);
					PocketColonyDirector.getInstance().setMyMid(info.mid);
					doElbezaLogin();
				} else {
					showLoading(false, "");					
					// Error code ECODE_NETWORK gets the generic network-failure dialog. Other codes show
					// the server's own message.
					if(result.getEcode() == RpcThread.ECODE_NETWORK){
						runOnUiThread(serverReqFail);
					}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});
					}
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	
	private void doElbezaAccrountLogin(String loginid, String passwd) {
		DebugManager.printLog(TAG, "Login id :" + loginid);
		// Email sign-in: the same login RPC with the typed password and idsrc "PC".
		UserThread t = new UserThread("/rpc/usr/login");
		t.addParam("loginid", loginid);
		t.addParam("pw", passwd);
		t.addParam("idsrc", "PC");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					final LoginM info = (LoginM)result.getResultData();
					// now save myMid
					ResourcesUtil.saveStringPreference("pk_id_source", "PC");
					PocketColonyDirector.getInstance().setMyMid(info.mid);
					doElbezaLogin();
				} else {
					// Loading is hidden before either failure dialog.
					runOnUiThread(hideLoading);

					if(result.getEcode() == RpcThread.ECODE_NETWORK){
						runOnUiThread(serverReqFail);					
					}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});
					}
				}
			}
		});
		t.start();
		showLoading(true, "");
	}	

	private void doOpenIdAccountLogin(String email, String token, final String id_source) {
		// Shared login for token-based accounts; GetGoogleToken calls it with idsrc "GL", and the
		// id source is saved to "pk_id_source" on success.
		UserThread t = new UserThread("/rpc/usr/login");
		t.addParam("loginid", email);
		t.addParam("pw", token);
		t.addParam("idsrc", id_source); // google 인경우 GL
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					final LoginM info = (LoginM)result.getResultData();
					// now save myMid
					ResourcesUtil.saveStringPreference("pk_id_source", id_source);
					PocketColonyDirector.getInstance().setMyMid(info.mid);
					doElbezaLogin();
				} else {
					showLoading(false, "");					
					if(result.getEcode() == RpcThread.ECODE_NETWORK){
						runOnUiThread(serverReqFail);
					}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});
					}
				}
			}
		});
		t.start();
		showLoading(true, "");
	}

    private void StartUpAuth() {
    	
    	// Runs after doElbezaLogin succeeds, sending the GCM registration id as "deviceToken"; the
    	// reply decides between the block notice, the Facebook friend sync and the loading screen.
    	StartUpThread t = new StartUpThread("/rpc/startup/auth/info");
 		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());

    	t.setCompleteListener(new PocketColonyCompleteListener() {    		
    		@Override
    		public void onCompleteAction(final JsonResultModel result) {   
    			if (result.success) {
    				
    				
    				StartUpAuthM data = (StartUpAuthM)(result.getResultData());
    				PocketColonyDirector.getInstance().setStartUpAuth(data);
    				// The startup bundle is built from this activity's intent and the tutorial
    				// flag, and goLoadingActivity later passes it to the loading screen.
    				PocketColonyDirector.getInstance().makeStartupBundle(getIntent(), getBaseContext(), data.istutorialfinish);
    				PocketColonyDirector.getInstance().processCommonData(result);

    					// Flag "A" shows the block notice with REQ_CODE_NOTICE_BLOCK_USER, whose
    					// button exits the application through handlePopupButtons.
    					if (data.banFlag.equals("A")) {
    						runOnUiThread(new Runnable() {
    							@Override
    							public void run() {								
    	    						if (!isFinishing()) {
    	    							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice), getString(R.string.m_notice_block_user), 1, PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
    	    						}				
    							}
    						});
    					} else {
    						if(registinfo.linkFB){
        						// The friend-list sync runs only when the package name is
        						// "jp.elbeza.minime"; other packages go straight to the loading
        						// screen.
        						if(getApplicationContext().getPackageName().equals("jp.elbeza.minime")){
        							doFetchingFBFriendList();
        						}else{
        							showLoading(false, "");
        							goLoadingActivity();
        						}
    						}else{
    							// start loading Activity
    	        				Intent intent = new Intent(SigninupActivity.this, LoadingActivity.class);
    	        				Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();
    	        				bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
    	        				intent.putExtras(bundle);
    	        				startActivity(intent);
    	        				runOnUiThread(hideLoading);
    	        				finish();
    	        				DebugManager.printLog("going to loading activity");     
    	        				PocketColonyDirector.getInstance().setIsNewRegistUser(false);
        					}
    					}
    			} else {
    				runOnUiThread(hideLoading);
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						if (!isFinishing()) {
    							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    						}
    					}
    				});
    			}
    		}
    	});
    	t.start();
    }
    
    void doFetchingFBFriendList() {
        // Builds and sends the Graph request on the UI thread, and only while "fb_id" holds a real
        // id; loginWithOpenId stores one on success.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
                   
                    	Request request = com.facebook.Request.newMyFriendsRequest(Session.getActiveSession(),
        		             new Request.GraphUserListCallback() {
        		                 @Override
        		                 public void onCompleted(List<GraphUser> users, Response response) {
        		                     // handle response
        		                	 if(users != null){
    		                        	 // A new list is made for each reply, so repeated fetches
    		                        	 // do not add entries twice.
    		                        	 fbfriendslist = new ArrayList<IntroActivity.FriendInfoHolder>();
    		     						for(GraphUser u : users){
    		     							fbfriendslist.add(new IntroActivity.FriendInfoHolder(u));
    		     							DebugManager.printLog("debug03", "4444 fb friend id : " + u.getId());
    		     						}
		                        	 
        		                	 	// The Facebook id is saved again before the upload to the
        		                	 	// server starts.
        		                	 	ResourcesUtil.saveStringPreference("fb_id",registinfo.lid);
    		     						updateFriendsList();
	                        	 } else {
	                        		 // A null friend list shows the Facebook error text, or the
	                        		 // generic server-failure message when the response has no
	                        		 // error.
	                        		 FacebookRequestError error = response.getError();
	                        		 final String noti = (error != null) ? SettingFBAccountHandler.FacebookErrorHandler(error) : getString(R.string.m_server_request_fail);
	                        		 runOnUiThread(new Runnable() {
	                        			 public void run() {
	                        				 showLoading(false, "");
	                        				 showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", noti));
	                        			 }
	                        		 });
	                        	 }
        		                 }
        		             });
        		     request.executeAsync();
                }
            }
        });
    }
    private void updateFriendsList() {
		DebugManager.printLog("debug03", "4444 add fb friend");
		// Posts the collected friends and the Facebook display name to
		// "/rpc/facebook/friend/addList"; success leads to the loading screen, and failure shows
		// the server message and stays here.
		FacebookThread thread = new FacebookThread("/rpc/facebook/friend/addList");
		thread.addParam("fbfriendslist", fbfriendslist);
		thread.addParam("fbname",registinfo.fbname);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel openIdModel) {
				if (openIdModel.success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							DebugManager.printLog("debug03", "7777 goLoadingActivity");
							goLoadingActivity();
						}
					});
					
					DebugManager.printLog("debug03", "5555 fb friend add sucess");
					DebugManager.printLog("debug03", "6666 doElbezaLogin");
				
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							DebugManager.printLog("debug03", "7777 fb friend add error");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(openIdModel)));
						}
					});
				
				}
			}
		});
		thread.start();
	}

    private void goLoadingActivity(){
    	// start loading Activity
		Intent intent = new Intent(SigninupActivity.this, LoadingActivity.class);
		// The shared startup bundle gets the member id under "ba_userkey" before it is attached to
		// the intent.
		Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();
		bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
		intent.putExtras(bundle);
		startActivity(intent);
		runOnUiThread(hideLoading);
		finish();
		DebugManager.printLog("going to loading activity");     
		// Clears the new-registration flag after the loading screen has been started.
		PocketColonyDirector.getInstance().setIsNewRegistUser(false);
    }
    
    private void doElbezaLogin() {
		CommonServiceLocator commlocator = CommonServiceLocator.getInstance(); 
		// Common step after every successful login RPC. On success the user key from the reply
		// header is stored, the login is marked successful, and StartUpAuth follows.
		commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
			@Override
			public void onCompleteReqHeader(final JsonResultModel rt) {
                if (rt.isSuccess()) {
                	PocketColonyDirector.getInstance().setMyUserKey(rt.getHeader().getUserkey());
                	commlocator.doSuccessLogin();
                	StartUpAuth();
                } else {
                	
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {               			
                			showLoading(false, "");
                			// Example: ecode 6050 or 6301 opens LogoutActivity in a new task,
                			// while 6000 or 6100 falls to ConnectCheckActivity, because the range
                			// test is strict at both ends.
                			if ((rt.ecode > 6000 && rt.ecode < 6100) || rt.ecode == 6301) {
    							Intent intent = new Intent(SigninupActivity.this, LogoutActivity.class);
    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							startActivity(intent);
    							finish();
    	                	} else {
    	                		Intent intent = new Intent(SigninupActivity.this, ConnectCheckActivity.class);
    							intent.putExtra("close_yn", false);
    	    					startActivity(intent);
    	                		finish();
    	                	}
                		}
                	});

                	}
			}
		});    		
	}

	/**
	 * Dialog for an empty nickname, carrying REQ_CODE_USERNAME_ERROR as its user data.
	 */
	private Runnable nicknameInvalid = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_username), getString(R.string.m_invalid_nickname), 1, PC_Variables.REQ_CODE_USERNAME_ERROR));
			}
		}
	};

	/**
	 * Clears the invitation field after the server rejects a code; it is posted to the UI thread
	 * because the reply may not arrive there.
	 */
	private Runnable initInviteCode = new Runnable() {

		@Override
		public void run() {
			editTxtView_Btm.setText("");
		}
	};

	/**
	 * One message covers both an invalid email and a password outside 4 to 16 characters.
	 */
	private Runnable showLoginError = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_title_signin), getString(R.string.m_invalid_loginid_passwd), 1));
			}
		}
	};

	/**
	 * Shown by the login paths when the error code equals RpcThread.ECODE_NETWORK.
	 */
	private Runnable serverReqFail = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_network_error), getString(R.string.m_server_request_fail), 1));
			}
		}
	};

	/**
	 * Runnable wrappers so listener code can toggle the indicator through runOnUiThread.
	 */
	private Runnable showLoading = new Runnable() {

		@Override
		public void run() {
			showLoading(true, "");
		}
	};

	private Runnable hideLoading = new Runnable() {

		@Override
		public void run() {
			showLoading(false, "");
		}
	};

	/**
	 * Graph "me" callback; the loading indicator it shows in the constructor is hidden first thing
	 * in onCompleted.
	 */
	class FacebookGraphUserCallback implements Request.GraphUserCallback
	{
		private ProgressDialog mProgress = null;

		public FacebookGraphUserCallback(String desc) {
			
			showLoading(true, "");
		}

		@Override
		public void onCompleted(GraphUser user, Response response) {
			showLoading(false, "");
			FacebookRequestError error = response.getError();
			// A Graph error is turned into text by SettingFBAccountHandler and shown without
			// touching registinfo.
			if (error != null) {
	    		final String result = SettingFBAccountHandler.FacebookErrorHandler(error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", result));
					}	
				});
			} else if (user != null) {   		            
				// The shared object is fetched again and filled with the Facebook id, email,
				// username, token and display name, which checkIDExist and loginWithOpenId then
				// read.
				registinfo = PocketColonyDirector.getInstance().registInfo;
				registinfo.linkFB = true;
				registinfo.lid = user.getId();
				registinfo.email = (String) user.getProperty("email");
				registinfo.nickname = user.getUsername();
				registinfo.FBSvrToken = FBSvrToken;
				registinfo.fbname = user.getName();
				
				DebugManager.printLog("debug03", "fb registinfo.lid/user.getId(): " + user.getId());
				DebugManager.printLog("debug03", "fb registinfo.email: " + registinfo.email);

				checkIDExist();

			}
		}
	}
	

	/**
	 * Fetches a Google OAuth token off the UI thread for the account chosen in the picker; the
	 * result goes to doOpenIdAccountLogin in onPostExecute.
	 */
	private class GetGoogleToken extends AsyncTask<Void, String, String> {
	    private Activity activity;
	    private String email;
	    
	    public GetGoogleToken(Activity activity, String email) {
	        this.activity = activity;
	        this.email = email;
	    }
	    
	    protected void onPreExecute() {

	    }
	    
	    protected String doInBackground(Void... params) {
	        try {
	            String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	            // Asks for the userinfo.profile scope only; the token is sent as the password for
	            // idsrc "GL".
	            return GoogleAuthUtil.getToken(activity, email, scope);
	     

	        } catch (UserRecoverableAuthException e) {
	            // Opens the consent screen under request code REQ_CODE_USER_RECOVERABLE_AUTH and returns null.
	            // onActivityResult retries with the same account name on RESULT_OK and hides the
	            // loading indicator on RESULT_CANCELED.
	            activity.startActivityForResult(e.getIntent(), PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH);
	        } catch (Exception e) {
	            // Any other failure also ends in a null token, which onPostExecute handles.
	            e.printStackTrace();
	        }
	        
	        return null;
	    }
	 
	    /**
	     * A token with an email logs in as "GL". Only when both are null is an error shown. A null
	     * token with a known email is the recovery case: the intent started with REQ_CODE_USER_RECOVERABLE_AUTH reports
	     * back through onActivityResult, so nothing is shown here.
	     */
	    protected void onPostExecute(final String token) {
	    	if (activity != null) {
		    	activity.runOnUiThread(new Runnable() {
		    		@Override
					public void run() {
		    			
				    	if (email != null && token != null) {
				    		doOpenIdAccountLogin(email, token, "GL");
				    	} else {
				    		if (email == null && token == null) {
				    			if (!activity.isFinishing()) {
				    				activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_google_login_error)));
				    			}
				    		}
				    	}
		    		}
		    	});
	    	}
	    }
	}
    

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

        // Built for every id, but only the REQ_CODE_LOGIN_ERROR case returns it. Its background is
        // transparent so the layout's own frame shows, and it cannot be cancelled, so the OK
        // button is the only way out.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(R.layout.pop_notification);
        dialog.setCancelable(false);

		Button i_btn_positive = (Button)dialog.findViewById(R.id.i_btn_positive);
		Button i_btn_negative = (Button)dialog.findViewById(R.id.i_btn_negative);
		// The title and message come from the "title" and "message" keys that
		// NotificationDialog.makeBundle fills; without args the text and sizes stay as in the
		// layout.
		if (args != null) {
			((TextView)dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
			fitLayout(dialog);
		}
		
		// Only dialog REQ_CODE_LOGIN_ERROR is built here, with just the negative button labelled OK. Every other
		// id is created by the superclass.
		if(id == PC_Variables.REQ_CODE_LOGIN_ERROR)
		{
			// The positive button is hidden and the negative one labelled OK; pressing it
			// dismisses the dialog and exits the application.
			i_btn_positive.setVisibility(View.GONE);
			i_btn_negative.setText(R.string.l_ok);
			final Dialog dialog1 = dialog;
			i_btn_negative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					if(id == PC_Variables.REQ_CODE_LOGIN_ERROR)
						exitApplication();
				}
			});
		}else{
			// Every other id, including notification and policy dialogs, is created by the
			// superclass.
			return super.onCreateDialog(id, args);

		}
		
		return dialog;
	}

	private void fitLayout(Dialog dialog) {
		// Scales the popup from screen width over 640, as SC_FACTOR does; with no metrics the
		// layout's own sizes stay. Example: at 640 px wide the title is 575x64 px and each button
		// 228x80 px.
		if (PC_Variables.getDisplayMetrics(null)!=null){
			double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.i_txt_title),(int)(575 * mFactorSW),(int)(64 * mFactorSW));

			((TextView)dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30 * mFactorSW));
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
			((Button)dialog.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
			((Button)dialog.findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
					
			((Button)dialog.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
			((Button)dialog.findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
			
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_ml),(int)(22 * mFactorSW),LayoutUtil.NONE_PARAM);
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mr),(int)(22 * mFactorSW),LayoutUtil.NONE_PARAM);
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_ml_sub),(int)(22 * mFactorSW),LayoutUtil.NONE_PARAM);
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mr_sub),(int)(22 * mFactorSW),LayoutUtil.NONE_PARAM);
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_lb),(int)(22 * mFactorSW),(int)(34 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mb),LayoutUtil.NONE_PARAM,(int)(34 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_rb),(int)(22 * mFactorSW),(int)(34 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.i_lay_buttons),LayoutUtil.NONE_PARAM,(int)(80 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.i_btn_negative),(int)(228 * mFactorSW),(int)(80 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.i_btn_positive),(int)(228 * mFactorSW),(int)(80 * mFactorSW));
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_buttom),(int)(575 * mFactorSW),(int)(34 * mFactorSW));
			
		}
	}


}
