/*
 * Drives the entry screen from which a player starts a new registration, signs in to an existing
 * account or links a Facebook account, then hands off to the avatar, sign-in or loading screens.
 * onCreate resets the director's registration data and forwards straight to registration through
 * goRegistration. On the Facebook path, a session opens and its status callback reaches doLogin. A
 * Graph "me" request then fills the director's shared registration record, and SING_IN_TYPE
 * chooses between an existence check (checkIDExist) and a direct server login (loginWithOpenId). A
 * successful login runs doElbezaLogin and then StartUpAuth, and for linked accounts may upload the
 * friend list before goLoadingActivity. RPC threads report through listeners that post UI work
 * with runOnUiThread, while the "fb_id" preference carries the linked id, with "-1" read by
 * doFetchingFBFriendList as no linked id.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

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
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.facebook.FacebookM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.user.LoginM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

public class IntroActivity extends BigBackgroundActivity implements View.OnClickListener{
	
	 /**
	  * The key is built from the class name, giving
	  * "jp.elbeza.minime.activity.IntroActivity.PREF_KEY_FROM_INTRO".
	  */
	 public static final String PREF_KEY_FROM_INTRO = IntroActivity.class.getCanonicalName() +".PREF_KEY_FROM_INTRO";
	 /**
	  * Extra set to true by buildBackIntent.
	  */
	 public static final String BUNDLE_PARAM_IS_RETURN_FROM_OTHER_PAGE = "bundle_param_return_from_other_page";
	 
	 /**
	  * Chooses what FacebookGraphUserCallback does once the profile arrives: SIGN_IN_FB runs
	  * checkIDExist, SIGN_IN_FB_RELOAD runs loginWithOpenId, and any other value (including the
	  * initial 0) does nothing.
	  */
	 private int SING_IN_TYPE = 0;
	 /**
	  * CONNECT_FB_BY_FBID, CONFIRM_FB_LOGIN and HAD_FB_CONFIRM_FB_LOGIN are userdata tags given to
	  * NotificationDialog and matched in handlePopupButtons; SIGN_IN_FB and SIGN_IN_FB_RELOAD are
	  * values for SING_IN_TYPE.
	  */
	 public static final int CONNECT_FB_BY_FBID = 2;
	 public static final int CONFIRM_FB_LOGIN = 4;
	 public static final int HAD_FB_CONFIRM_FB_LOGIN = 3;	 
	 /**
	  * Facebook access token captured in doLogin; it is copied into registinfo and sent as the
	  * "pw" parameter of the server login.
	  */
	 private String FBSvrToken =null;
	 public static final int SIGN_IN_FB = 5;
	 public static final int SIGN_IN_FB_RELOAD = 6;

	 /**
	  * Null until FacebookGraphUserCallback assigns it the director's registInfo object, so writes
	  * through it change the director's shared record; checkIDExist, the CONNECT_FB_BY_FBID popup,
	  * StartUpAuth and updateFriendsList read it.
	  */
	 private PocketColonyDirector.Registration registinfo;
	 /**
	  * Holds the last result of checkFbExist; isIDExist below holds the last result of
	  * checkIDExist.
	  */
	 private FacebookM.FacebookAuthModel isFBExist = null;
	 private FacebookM.FacebookAuthModel isIDExist = null;
	 
	/**
	 * Replaced with a fresh list on each successful friend fetch and sent whole by
	 * updateFriendsList.
	 */
	private List<FriendInfoHolder> fbfriendslist = new ArrayList<FriendInfoHolder>();
	
	 private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;
	 
	 /**
	  * Id and display name of one Facebook friend, built either from a Graph user or from plain
	  * strings.
	  */
	 public static class FriendInfoHolder
		{
			public String fbid  = "";
			public String fbname    = "";
			
			public FriendInfoHolder(GraphUser u) {
				
				this.fbid = u.getId();
				this.fbname = u.getName();							
				DebugManager.printLog("debug03", "fbname: " + fbname);
				DebugManager.printLog("debug03", "fbid: " + fbid);
			}			
			public FriendInfoHolder(String id, String name) {
				this.fbid =id;
				this.fbname = name;
			}
			public String getFbid() {
				return fbid;
			}
			public String getFbname() {
				return fbname;
			}		
		}
	
	/**
	 * Used only when startNewFbSession replaces a closed session; openActiveSession is always
	 * given the shorter list "email" and "user_friends".
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");
	
	/** SSO login callback */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		// Every session state change goes to onSessionStateChange, which acts only on OPENED.
		public void call(Session session, SessionState state,Exception exception) {
			DebugManager.printLog("debug3"," FB session state: " + state);
			onSessionStateChange(session, state, exception);
		}
	};
	
	
	/**
	 * CLEAR_TOP brings an existing IntroActivity in the task to the front and drops the activities
	 * above it, with the return-from-other-page extra set to true.
	 */
	public static Intent buildBackIntent(Context context) {
		Intent intent = new Intent(context, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(BUNDLE_PARAM_IS_RETURN_FROM_OTHER_PAGE, true);
		return intent;
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_intro);
		DebugManager.printLog("--------- onCreate ----------");
		
		// Clears any registration data left from an earlier attempt before the registration screen
		// reads it.
		PocketColonyDirector.getInstance().initializeRegistrationInfo();
		
		// goRegistration finishes this activity, so on creation the intro screen passes straight
		// on to AvatarActivity.
		goRegistration();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period is one analytics session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_PLANET);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login UI returns its result here; forwarding it to the active session lets
		// the SDK finish opening it and fire statusCallback. Results with no data are dropped.
		if(data!=null)
		{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}	
	
	@Override
	public void onClick(View v) {
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		switch (v.getId()) {		
		
		case R.id.i_btn_fb_regist:
			// The type must be set before the session opens, because the graph callback reads it
			// asynchronously.
			SING_IN_TYPE = SIGN_IN_FB;
			// When no open session exists, ensureOpenSession starts one and returns false;
			// statusCallback then carries the flow on.
			if (ensureOpenSession()) {
				startNewFbSession();
			}
			
			break;
		case R.id.i_btn_no_fb_regist:
			// Reset so fields filled by an earlier Facebook attempt (linkFB, lid, email) do not
			// leak into a plain registration.
			PocketColonyDirector.getInstance().initializeRegistrationInfo();
			goRegistration();
			break;
			
		case R.id.i_btn_login_exist:
			loginExistAccount();
			break;
			
		 case R.id.i_btn_titlebar_r :
			 goInquiry();
			 break;
		}
	}
	
	
	@Override
	protected void handlePopupButtons(View button, int userdata,
			Object userData2) {
		// Branches on the userdata tag the dialog was built with; unknown tags fall through to the
		// base class.
		if (userdata == CONNECT_FB_BY_FBID) 
		{
			if (button.getId() == R.id.i_btn_positive) 
			{				
				// The server already knows this Facebook id, so the player logs in with it instead
				// of registering.
				loginWithOpenId(registinfo.lid);				
			} 						
		}
		else if(userdata == CONFIRM_FB_LOGIN)
		{
			if (button.getId() == R.id.i_btn_positive) 
			{				
				SING_IN_TYPE = SIGN_IN_FB;				
				if(ensureOpenSession())
				{
				startNewFbSession();
				}
			}
			
			else if (button.getId() == R.id.i_btn_negative) 
			{
				// Declining Facebook sign-in still asks the server whether a Facebook id exists,
				// and may offer HAD_FB_CONFIRM_FB_LOGIN.
				checkFbExist();
			}
		}
		else if(userdata == HAD_FB_CONFIRM_FB_LOGIN)
		{
			if (button.getId() == R.id.i_btn_positive) 
			{				
				// The reload type skips the existence check and logs in directly once the profile
				// arrives.
				SING_IN_TYPE = SIGN_IN_FB_RELOAD;			
				if(ensureOpenSession())
				{
				startNewFbSession();
				}			
			}
			else if (button.getId() == R.id.i_btn_negative) 
			{				
				PocketColonyDirector.getInstance().initializeRegistrationInfo();
				goRegistration();
			}
		}
		else
			super.handlePopupButtons(button, userdata, userData2);
	}
	
	//FB
	private boolean ensureOpenSession() {
		// Returns true only if an open session already exists; otherwise it starts opening one and
		// returns false, leaving the rest of the flow to statusCallback.
		boolean bFlag= true;
	    if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
	    	openActiveSession(this, true,Arrays.asList("email", "user_friends"),statusCallback);
	    	bFlag = false;
	    }
	    return bFlag;
	}

	/**
	 * Asks the server whether registinfo.lid is already a login id. "Y" offers a login dialog
	 * tagged CONNECT_FB_BY_FBID; any other flag, or a null result model, stores the id in "fb_id"
	 * and goes to registration.
	 */
	private void checkIDExist() {
		FacebookThread thread = new FacebookThread("/rpc/usr/checkLoginIdExistNoAuth");
		thread.addParam("loginid",  registinfo.lid);		
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) {
					isIDExist = (FacebookM.FacebookAuthModel)result.getResultData();

					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, null);
							if(isIDExist != null && isIDExist.existflag != null && isIDExist.existflag.length()>0 && isIDExist.existflag.equals("Y"))
							{
								DebugManager.printLog("debug03", "  isIDExist.existflag : Y is exist");
							
								Bundle data = NotificationDialog.makeBundle(
										getString(R.string.l_ready_login),
										getString(R.string.m_ready_login),
										2, CONNECT_FB_BY_FBID );
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}else
							{
								DebugManager.printLog("debug03", "  isIDExist.existflag : N not exist");
								ResourcesUtil.saveStringPreference("fb_id", registinfo.lid);
								goRegistration();
							}
						}
					});
				} 
				else {		
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, null);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});								
				}
			}	
		});
		thread.start();
		// The loading indicator is shown after the thread starts; each branch of the listener
		// hides it on the UI thread.
		showLoading(true, "");		 
	}
	/**
	 * Same check for a Facebook id, sent without parameters. "Y" offers the
	 * HAD_FB_CONFIRM_FB_LOGIN dialog; anything else goes to registration.
	 */
	private void checkFbExist() {
		FacebookThread thread = new FacebookThread("/rpc/usr/checkFacebookIdExistNoAuth");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) {
					isFBExist = (FacebookM.FacebookAuthModel)result.getResultData();

					runOnUiThread(new Runnable() {
						public void run() {


							if(isFBExist != null && isFBExist.existflag != null && isFBExist.existflag.length()>0 && isFBExist.existflag.equals("Y"))
							{
								DebugManager.printLog("debug03", "  isFBExist.existflag : Y is exist");
								Bundle data = NotificationDialog.makeBundle(getString(R.string.l_ready_login),getString(R.string.m_ready_login),
										2, HAD_FB_CONFIRM_FB_LOGIN);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
							else
							{
								DebugManager.printLog("debug03", "  isFBExist.existflag : N not exist");
								goRegistration();
							}
						}
					});
				} else {						
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}	
					});												
				}

				// Runs on the listener's thread after the UI work is posted, not inside the posted
				// runnable.
				showLoading(false, null);
			}	
		});
		thread.start();
		showLoading(true, "");		 
	}
	
	
	/**
	 * Logs in to the game server with the Facebook user id as login id and FBSvrToken as password.
	 * On success it records the id source and member id, then continues with doElbezaLogin.
	 */
	private void loginWithOpenId(final String fbUserId) {

		DebugManager.printLog("debug03", "Login id :" + fbUserId);
		
		// Cleared to "-1" before the request, so a failed login leaves no linked id for
		// doFetchingFBFriendList to use.
		ResourcesUtil.saveStringPreference("fb_id","-1");

		UserThread t = new UserThread("/rpc/usr/login");
		t.addParam("loginid", fbUserId);
		t.addParam("pw", FBSvrToken);
		t.addParam("idsrc", "FB");
		t.setCompleteListener(new PocketColonyCompleteListener() {

			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {

					LoginM info = (LoginM) result.getResultData();
					
					//tracking fb user
					ResourcesUtil.saveStringPreference("pk_id_source", "FB");
					// Written only after the server accepts the login.
					ResourcesUtil.saveStringPreference("fb_id", fbUserId);
					
					PocketColonyDirector.getInstance().setMyMid(info.mid);
					
					doElbezaLogin();
					
				} else {   
					showLoading(false, "");
					// ecode ECODE_NETWORK shows the generic network error dialog. Other codes show the
					// server's message.
					if (result.getEcode() == RpcThread.ECODE_NETWORK) {
						runOnUiThread(serverReqFail);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								if (isFinishing() == false) {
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

	/**
	 * Second login stage: the common service's auto-login returns a header whose user key is
	 * stored before StartUpAuth runs.
	 */
	private void doElbezaLogin()
	{
		final CommonServiceLocator commlocator = CommonServiceLocator.getInstance();
		// start com service
		commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
			
			public void onCompleteReqHeader(final JsonResultModel rt) {
				if(rt.isSuccess())
				{
					PocketColonyDirector.getInstance().setMyUserKey(rt.getHeader().getUserkey());
					commlocator.doSuccessLogin();

					//initpacket
					StartUpAuth();
				}else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							// Codes 6001 to 6099 and 6301 send the player to LogoutActivity; any
							// other failure opens ConnectCheckActivity. For example, 6050 logs
							// out, while 6100 fails the exclusive upper bound and goes to the
							// connection check. Both branches finish this activity.
							if((rt.ecode > 6000 && rt.ecode < 6100) || rt.ecode == 6301)
							{
								Intent intent = new Intent(IntroActivity.this, LogoutActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							}else
							{
								Intent intent = new Intent(IntroActivity.this,ConnectCheckActivity.class);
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
	 * Loads start-up data for the logged-in user, sending the GCM registration id as deviceToken,
	 * and stores it in the director along with the startup bundle built from this activity's
	 * intent.
	 */
	private void StartUpAuth()
	{
		StartUpThread t = new StartUpThread(
				"/rpc/startup/auth/info");
		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					StartUpAuthM data = (StartUpAuthM) result.getResultData();

					PocketColonyDirector.getInstance().setStartUpAuth(data);
					PocketColonyDirector.getInstance().makeStartupBundle(getIntent(),getBaseContext(),data.istutorialfinish);
					PocketColonyDirector.getInstance().processCommonData(result);
					// A ban flag of "A" stops the flow at a block notice; the screen stays and no
					// loading activity starts.
					if (data.banFlag.equals("A")) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (isFinishing() == false) {
									showDialog(
											PC_Variables.REQ_CODE_NOTICE_BLOCK_USER,
											NotificationDialog.makeBundle(
													getString(R.string.l_notice),
													getString(R.string.m_notice_block_user)));
								}
							}
						});
					}else 
					{
						
						if(registinfo.linkFB){							
							// The friend list is uploaded only for the "jp.elbeza.minime" package.
							// Other packages go straight to the loading screen.
							if(getApplicationContext().getPackageName().equals("jp.elbeza.minime"))
								doFetchingFBFriendList();
							else 
							{
								showLoading(false, "");
								goLoadingActivity();
							}							
						}
						else
						{
							// Same hand-off as goLoadingActivity, without its logging.
							Intent intent = new Intent(IntroActivity.this, LoadingActivity.class);
							Bundle startupBundle = PocketColonyDirector.getInstance().getStartupBundle();
							
							// ba_userkey carries the member id from getMyMid, not the user key
							// stored in doElbezaLogin. This writes into the director's own startup
							// bundle.
							startupBundle.putInt("ba_userkey",PocketColonyDirector.getInstance().getMyMid());
							
							intent.putExtras(startupBundle);
							startActivity(intent);
								
							runOnUiThread(hideLoading);
							finish();
							// Cleared only after the hand-off, so the new-registration flag stays
							// set while start-up data is being processed.
							PocketColonyDirector.getInstance().setIsNewRegistUser(false);
						}
					}
					
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (isFinishing() == false) {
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
	 * Hides loading, opens AvatarActivity on the colonian selection screen, sends an app-wide
	 * "activity_finish" broadcast and finishes this activity.
	 */
	public void goRegistration() {
		showLoading(false, "");
		Intent intent = new Intent(this, AvatarActivity.class);
		intent.putExtra("ba_screen_id",PC_Variables.ScreenId.SELECT_COLONIAN);
		startActivity(intent);
		sendBroadcast(new Intent("activity_finish"));
		finish();
	}
	
	/**
	 * Takes a View so a layout can call it as a click handler. The positive button starts Facebook
	 * sign-in, and the negative one runs checkFbExist.
	 */
	public void loginDialog(View view)
	{			
		Bundle data = NotificationDialog.makeBundle(
				getString(R.string.l_ready_signin),
				getString(R.string.m_ready_signin),
				5, CONFIRM_FB_LOGIN);
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	}
	
	/**
	 * This activity is not finished, so returning from SigninupActivity comes back here.
	 */
	public void loginExistAccount() {
		
		Intent intent = new Intent(this, SigninupActivity.class);
		Bundle startupBundle = new Bundle();
		startupBundle.putInt("ba_loading_type", SigninupActivity.SIGNIN);
		intent.putExtras(startupBundle);
		startActivity(intent);
	}
	
	/**
	 * Puts the member id from getMyMid into the director's own startup bundle under "ba_userkey",
	 * starts LoadingActivity with that bundle and finishes.
	 */
	private void goLoadingActivity() {
		Intent intent = new Intent(this, LoadingActivity.class);

		Bundle startupBundle = PocketColonyDirector.getInstance()
				.getStartupBundle();
		
        DebugManager.printLog("debug03",  "going to loading : getMyMid(): " + PocketColonyDirector.getInstance().getMyMid());
		
		startupBundle.putInt("ba_userkey",
				PocketColonyDirector.getInstance().getMyMid());

		intent.putExtras(startupBundle);
		startActivity(intent);
		
		runOnUiThread(hideLoading);
		finish();
		DebugManager.printLog("going to loading activity");
		PocketColonyDirector.getInstance().setIsNewRegistUser(false);
	}
	
	/**
	 * 设置从intro进入的flag
	 */
	private void setPrederenceKeyFromIntroTrue(){
		SharedPreferences sharedPreferences =PreferenceManager.getDefaultSharedPreferences(this);
		 
		SharedPreferences.Editor ediror=sharedPreferences.edit();
		
		ediror.putBoolean(PREF_KEY_FROM_INTRO, true);
		// commit writes synchronously, so the flag is on disk before the method returns.
		ediror.commit(); 
	}
	
	/**
	 * 判断是否已经登录，就退出
	 */
	private void exitIfAlreadyLogin(){
		SharedPreferences sharedPreferences =PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is consumed once: it is removed before the activity finishes and the
		// app-closing broadcast goes out.
		boolean alreadyLogin = sharedPreferences.getBoolean(AvatarActivity.PREF_KEY_ALREADY_LOGIN, false);
		if(alreadyLogin == false)
			return;
		
		//clear key
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(AvatarActivity.PREF_KEY_ALREADY_LOGIN);
		editor.commit();

		finish();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(IntroActivity.this);
		localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
	}
	
	/**
	 * The dialog is skipped while the activity is finishing, because showing one then would target
	 * a window that is going away.
	 */
	public void goInquiry() {		
		Bundle args = new Bundle();
		args.putInt("userdata", AbstractCommonDialog.DID_MAIL_INFO);
		args.putBoolean("fromLogin", true);
		if(isFinishing() == false)
		{
			showDialog(AbstractCommonDialog.DID_MAIL_INFO, args);
		}
	}
	
	
	/**
	 * True when every element of subset is in superset. An empty subset gives true; for example,
	 * ["email"] within ["email","user_friends"] gives true, and ["email","x"] gives false at "x".
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
	private void onSessionStateChange(Session session, SessionState state,Exception exception) {
		// A null exception passes the instanceof tests, so a plain OPENED state proceeds to
		// doLogin, while a cancelled or refused login does not.
		if (!(exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException)
				&& state == SessionState.OPENED) {
			doLogin(session);
		}

	}
	
	/*FB callback*/
	public void startNewFbSession() {
		// Reached in this class only after ensureOpenSession returned true, so the session is open
		// and the else branch runs. A closed session is first replaced with a new one that carries
		// PERMISSIONS.
		Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			if (session.isClosed() == true) {
				session = new Session(this);
				Session
				  .NewPermissionsRequest newPermissionsRequest = new Session
				    .NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				Session.setActiveSession(session);

			}
			openActiveSession(this, true,Arrays.asList("email", "user_friends"),statusCallback);
		}
		else
			openActiveSession(this, true,Arrays.asList("email", "user_friends"),statusCallback);
			
	}
	
	/**
	 * Builds a new Session rather than reusing the active one. It opens the session for reading
	 * only when a cached token is loaded or allowLoginUI is true, and otherwise returns null.
	 * Every caller here passes true, so a session is always returned.
	 */
	public Session openActiveSession(Activity activity, boolean allowLoginUI,
            List permissions, Session.StatusCallback callback) {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity)
                .setPermissions(permissions)                
                .setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        } else {
        	return null;
        }
    }
	/*FB callback end*/
	
	/*FB info*/
	class FacebookGraphUserCallback implements Request.GraphUserCallback {
		/**
		 * Receives the Graph "me" result. The constructor shows the loading indicator and ignores
		 * its message argument.
		 */
		private ProgressDialog mProgress = null;

		public FacebookGraphUserCallback(String message) {
			showLoading(true, "");
		}

		public void onCompleted(GraphUser user, Response response) {
			showLoading(false, "");
			FacebookRequestError error = response.getError();
			if (error != null) {
				final String result = SettingFBAccountHandler.FacebookErrorHandler(error);
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", result));
					}	
				});
			} else if (user != null) {
				// Fills the director's shared registration record, so later screens see the
				// Facebook id, email, username as nickname, display name and token.
				registinfo = PocketColonyDirector.getInstance().registInfo;
				registinfo.linkFB = true;
				registinfo.lid = user.getId();
				registinfo.email = (String) user.getProperty("email");
				registinfo.nickname =user.getUsername();
				registinfo.fbname = user.getName();
				registinfo.FBSvrToken = FBSvrToken;
				
				DebugManager.printLog("debug03", "fb registinfo.getUsername: " + user.getUsername());
				DebugManager.printLog("debug03", "fb registinfo.lid/user.getId(): " + user.getId());
				DebugManager.printLog("debug03", "fb registinfo.email: " + registinfo.email);
				
				
				if(SING_IN_TYPE == SIGN_IN_FB) {					
					checkIDExist();
				}
				else if(SING_IN_TYPE == SIGN_IN_FB_RELOAD) {
					loginWithOpenId(user.getId());	
				}
				
			}
			
		}
	}

	void doLogin( Session session)
	{
		FlurryAgent.logEvent(getString(R.string.f_fb_login));
		// The token is replaced only when it is non-null and non-empty; otherwise the previous
		// FBSvrToken stays.
		if (session.getAccessToken()!=null) {
			if(session.getAccessToken().length() > 0)FBSvrToken = session.getAccessToken();
			 }
			// Queries the active session, not the session parameter.
			Request.newMeRequest(Session.getActiveSession(), new FacebookGraphUserCallback("wait...")).executeAsync();
	}
	
	/**
	 * Runs on the UI thread and fetches friends only when "fb_id" exists and is not "-1". On
	 * success it stores registinfo.lid in "fb_id" and uploads the list.
	 */
	void doFetchingFBFriendList()
	{		
		this.runOnUiThread(new Runnable(){
			public void run() {	
		if (ResourcesUtil.isContainPreference("fb_id") && 
				!ResourcesUtil.loadStringPreference("fb_id").equals("-1")){
			
			Request request =Request.newMyFriendsRequest(Session.getActiveSession(),new Request.GraphUserListCallback()
			{
				public void onCompleted(List<GraphUser> users, Response response) {
						
					if (users!=null) {
						fbfriendslist =new ArrayList<FriendInfoHolder>();
						
						for(GraphUser u : users)
						{
							fbfriendslist.add(new FriendInfoHolder( u));
							DebugManager.printLog("debug03", "4444 fb friend id : " +u.getId());
						}
					
						ResourcesUtil.saveStringPreference("fb_id", registinfo.lid);
						updateFriendsList();			
					} else {
						FacebookRequestError error = response.getError();
						// With no users and no error object, the generic server-request-failure
						// text is shown.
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

	/**
	 * Marks "fb_id" as "-1" and clears the token cache. When no active session exists, a new one
	 * is created and closed just to clear stored token data.
	 */
	public void logoutFacebook() {
		ResourcesUtil.saveStringPreference("fb_id", "-1");

		Session session = Session.getActiveSession();
		if (session!=null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}
	/*FB callback end*/
	
	private void updateFriendsList() {
		
		DebugManager.printLog("debug03", "4444 add fb friend");
		
		// Sends the fetched friends with the player's Facebook name; only a successful reply moves
		// on to the loading screen.
		FacebookThread thread = new FacebookThread("/rpc/facebook/friend/addList");
		thread.addParam("fbfriendslist", fbfriendslist);
		thread.addParam("fbname", this.registinfo.fbname);
		
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) 
				{
					runOnUiThread(new Runnable() {
						public void run() {
							
							showLoading(false, "");		
							DebugManager.printLog("debug03", "7777 goLoadingActivity");
							goLoadingActivity();
						}
					});
					DebugManager.printLog("debug03", "5555 fb friend add sucess");
					DebugManager.printLog("debug03", "6666 doElbezaLogin");
	
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							
							showLoading(false, "");
							DebugManager.printLog("debug03", "7777 fb friend add error");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}	
					});						
				}	
			}
		});

		thread.start();		
	}

	
	/**
	 * Shared runnable for hiding the loading indicator from background listeners.
	 */
	private Runnable hideLoading = new Runnable() {
		public void run() {
			showLoading(false, "");
		}
	};
	
	/**
	 * Generic network-error dialog, shown unless the activity is finishing.
	 */
	private Runnable serverReqFail = new Runnable() {
		public void run() {
			if (isFinishing() == false) {
				showDialog( AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_network_error), getString(R.string.m_server_request_fail),
								1));
			}
		}
	};
	
	/*如果有适配不同的分辨率，可以在这边操作*/
	private void  _fitLayout() {
		// Scales a 640-wide design to the screen. For example, at width 1080 the factor is 1.6875,
		// so the 640x1136 background becomes 1080x1917 and BTN_MARGIN is 34*1.6875 = 57.375,
		// truncated to 57.
		float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth /640.0f;
		
		//1136  size
		 LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background), (int)(640 * SC_FACTOR), (int)(1136 * SC_FACTOR));
		 
		 //button
		 final int BTN_MARGIN = (int)(34*SC_FACTOR);
		 LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_button),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(120 * SC_FACTOR));     
		 LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_fb_regist),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,BTN_MARGIN,(int)(SC_FACTOR*246),  (int)(245*SC_FACTOR));     
		 LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_no_fb_regist),BTN_MARGIN,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(SC_FACTOR*246),  (int)(245*SC_FACTOR));     

		 
		 LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_login_exist),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(40 * SC_FACTOR), BTN_MARGIN,(int)(135 * SC_FACTOR), (int)(138 * SC_FACTOR));
		 LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_r),(int)(554 * SC_FACTOR),  (int)(10 * SC_FACTOR),  (int)(70 * SC_FACTOR),(int)(78 * SC_FACTOR));
		 
		
		//logo

		 LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.elbeza_logo_white),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(8*SC_FACTOR),(int)(141 * SC_FACTOR),(int)(36 * SC_FACTOR));
		//need to hide email cs page
		 findViewById(R.id.i_btn_titlebar_r).setVisibility(View.GONE);
	}
}
