/*
 * Drives the account-linking settings screen: it reads saved preferences to decide which connect
 * options to show, then runs either a Facebook link flow or a Google account switch against the
 * game server. The Facebook path runs handleButtons, ensureOpenSession or openActiveSession,
 * statusCallback and onSessionStateChange, then doLogin, FacebookGraphUserCallback, checkIDExist
 * and sendRequestForDonut, optionally uploads friends, and ends in moveNext. The Google path
 * starts with onGoogleAccount, picks up the chosen account in onActivityResult, fetches a token in
 * GetGoogleToken and calls updateAccountToGoogle. Server listeners run off the UI thread, so every
 * view change goes through runOnUiThread. State shared across these steps lives in registinfo,
 * FBSvrToken, fbfriendslist, canSendingRequestForDonut and googleAccountController.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.security.CryptUtil;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.facebook.FacebookM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.GoogleAccountController;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class SettingFBAccountHandler extends AbstractBaseListUIHandler {
  /**
   * Request code for the email registration screen started from handleButtons; when that screen
   * returns, onActivityResult only re-runs checkLogin.
   */
  public static int ACCOUNT_REG = 333;
  /**
   * Server reply from checkIDExist; an existLoginidFlag of exactly "Y" means this Facebook id
   * already belongs to an account.
   */
  private FacebookM.FacebookAuthModel isIDExist = null;
  /**
   * Access token copied from the open Facebook session in doLogin, then stored in registinfo and
   * sent as the "pw" parameter by sendRequestForDonut; it keeps its previous value when the
   * session token is empty.
   */
  private String FBSvrToken = null;
  
  /**
   * Registration record owned by PocketColonyDirector, filled from the Graph user and later read
   * for the login id and Facebook name.
   */
  private PocketColonyDirector.Registration registinfo;
  
  public static final int FONT_SIZE = 25;

  
  /**
   * Friends returned by the Graph API; each friends callback swaps in a new list, and
   * updateFriendsList uploads it.
   */
  private List<FriendInfoHolder> fbfriendslist = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();
  
  /**
   * Shared callback passed to openActiveSession from this class; it forwards every session state
   * change to onSessionStateChange.
   */
  private Session.StatusCallback statusCallback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      onSessionStateChange(session, state, exception);
    }
  };
  public static final boolean FBLINKED = true;
  
  @Override
  public Bitmap getTitleBitmap() {
    return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mailreg);
  }

  @Override
  public View getTop() {
    return null;
  }

  @Override
  public View getBody(View list) {
    // Sets the screen background, caches the image manager and shows the header back button before
    // inflating the layout that fitLayout scales.
    setBackgroundColor(0xffF2F2F2);
    imageManager = ImageCacheManager.getInstance(getActivity());
    mBtnHeaderBack.setVisibility(View.VISIBLE);
    LinearLayout body = (LinearLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.scr_act_setting_account_others, null);
    return fitLayout(body);
  }

  @Override
  public View getBottom() {
    return null;
  }

  @Override
  public View getHeader() {
    return null;
  }

  @Override
  public View getFooter() {
    return null;
  }

  
  /**
   * Works out which display code changeDisplay should use from stored preferences: 0 for a linked
   * fb_id, 1, 2 or 3 for pk_id_source "PC", "GL" or "GO", and 4 otherwise. A linked fb_id wins, so
   * fb_id "12345" with source "PC" gives 0. An fb_id of "-1", which logoutFacebook writes, counts
   * as unlinked. A source such as "FB" with no usable fb_id falls through to 4.
   */
  public void checkLogin()
  {
    int kindOfLogin = 4;
    if( ResourcesUtil.isContainPreference("fb_id") && !(ResourcesUtil.loadStringPreference("fb_id").equals("-1")) ) {
      kindOfLogin = 0;
    } else if( ResourcesUtil.isContainPreference("pk_id_source") && ResourcesUtil.loadStringPreference("pk_id_source").equals("PC") ) {
      kindOfLogin = 1;
    } else if( ResourcesUtil.isContainPreference("pk_id_source") && ResourcesUtil.loadStringPreference("pk_id_source").equals("GL") ) {
      kindOfLogin = 2;
    } else if( ResourcesUtil.isContainPreference("pk_id_source") && ResourcesUtil.loadStringPreference("pk_id_source").equals("GO") ) {
      kindOfLogin = 3;
    }

    changeDisplay(kindOfLogin);    
  }
  
  
  
  @Override
  public void initList(ListView list, Bundle args) {
    // Plays the slide-in animation and then sets up the buttons for the current login kind.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    checkLogin();
  }

  
  @Override
  public void finalizeScreen() {
    // Only writes a debug log line; no session is closed here.
    DebugManager.printLog("debug03", "finalize() logoutFacebook ");
  }

  private ImageCacheManager imageManager;
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if( requestCode == ACCOUNT_REG ) {
      checkLogin();
    } else {
      if (data != null) {
        if (Session.getActiveSession() != null) {
          Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
          DebugManager.printLog("debug03", "getActivity() : "+ getActivity().getClass().toString());
        }
      }
      if( requestCode == PC_Variables.REQ_CODE_ACCOUNT_PICKER ) {
        if( resultCode == Activity.RESULT_OK ) {
          // "authAccount" is the standard account-name extra. The name is kept on the controller
          // so that the retry after the consent screen at REQ_CODE_USER_RECOVERABLE_AUTH can reuse
          // it.
          googleAccountController.accountName = data.getStringExtra("authAccount");
          DebugManager.printLog("---------- accountName = "+googleAccountController.accountName+" ---------");
          new GetGoogleToken(getActivity(), googleAccountController.accountName).execute();
        } else {
          // The picker was cancelled, so this hides the spinner that onGoogleAccount showed.
          this.showLoading(false, "");
        }
      } else if( requestCode == PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH ) {
        if( resultCode == Activity.RESULT_OK ) {
          // The user granted consent, so a new token fetch runs for the same account.
          new GetGoogleToken(getActivity(), googleAccountController.accountName).execute();
        } else if( resultCode == Activity.RESULT_CANCELED ) {
          DebugManager.printLog("--------------- USER_RECOVERABLE_AUTH -------------");
          this.showLoading(false, "");
        } else {
          return super.onActivityResult(requestCode, resultCode, data);
        }
      } else {
        return super.onActivityResult(requestCode, resultCode, data);
      }
    }
    return false;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    checkLogin();
  }
  
  @Override
  public boolean handleButtons(View button) {
    if( button.getId() == R.id.i_connect_fb ) {
      findViewById(R.id.i_connect_fb).setEnabled(false);
      if( this.ensureOpenSession() ) {
        startNewFbSession();
      }
    } else if( button.getId() == R.id.i_connect_email || button.getId() == R.id.i_setting_account_reg_btn ) {
      Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_ACCOUNT);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivityForResult(intent, ACCOUNT_REG);
    } else if( button.getId() == R.id.i_connect_goid ) {
      // handled, no action
    } else if( button.getId() == R.id.i_connect_googleplus ) {
      onGoogleAccount();
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {

  }

  @Override
  public boolean onClosePressed() {
    // Close closes the activity, while back below finishes it with the reverse slide animation to
    // match initList.
    closeActivity();
    return true;
  }

  @Override
  public boolean onBackPressed() {
    finish();
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    return true;
  }

  /**
   * Builds a new Session and opens it for read with the given permissions and callback. This
   * happens only when a cached token was loaded or login UI is allowed; otherwise it returns null
   * and leaves the active session alone. Every call in this class passes allowLoginUI true, so
   * those calls always open the session.
   */
  public Session openActiveSession(Activity activity, boolean allowLoginUI, List list, Session.StatusCallback callback) {
    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(list).setCallback(callback);
    Session session = new Session.Builder(activity).build();
    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
      Session.setActiveSession(session);
      session.openForRead(openRequest);
      return session;
    }
    return null;
  }
  
  
  /**
   * Returns true only when an active session is already open. Otherwise it starts opening a
   * session with email and friends permissions and returns false, so the caller must not go on to
   * startNewFbSession.
   */
  private boolean ensureOpenSession() {
    if( Session.getActiveSession() == null || !Session.getActiveSession().isOpened() ) {
      openActiveSession(getActivity(), true, Arrays.asList("email", "user_friends"), statusCallback);
      return false;
    }
    return true;
  }

  
  /**
   * Broader permission set, used only when startNewFbSession replaces a closed session.
   */
  private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");

  /**
   * When the active session is not open, a closed one is replaced by a new Session that requests
   * PERMISSIONS, and the session is then opened for read. When it is open, a fresh session is
   * opened through openActiveSession, and its result arrives through statusCallback.
   */
  public void startNewFbSession(){
    Session session = Session.getActiveSession();
    
    if (!session.isOpened()) {
      if (session.isClosed()) {
        session = new Session(getActivity());
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this.getActivity(), PERMISSIONS));
        Session.setActiveSession(session);
      }
      session.openForRead(new Session.OpenRequest(getActivity()));
    } else {
      openActiveSession(getActivity(), true, Arrays.asList("email", "user_friends"), statusCallback);
    }
  }
  
  
  
  /**
   * A cancelled or refused authorization re-enables the Facebook button so the user can try again.
   * Apart from that, only the exact OPENED state starts doLogin; a state such as
   * OPENED_TOKEN_UPDATED does nothing.
   */
  private void onSessionStateChange(Session session, final SessionState state, Exception exception) {
    if( (exception instanceof FacebookOperationCanceledException) || (exception instanceof FacebookAuthorizationException) ) {
      //  cancel
      findViewById(R.id.i_connect_fb).setEnabled(true);
    } else {
      if (state == SessionState.OPENED) {
        doLogin(session);
      }
    }
   
  }
  
  
  /**
   * Maps a Graph request error to an English message. An error type of "OAuthException" is checked
   * first and is resolved only by its sub-code. For example, type OAuthException with sub-code 999
   * returns "Unknow Error!" even if its error code is 4. Non-OAuth errors are matched by error
   * code, where any code from 200 to 299 gets the shared permission message, for example 250.
   * Codes that are not listed keep the default text.
   */
  public static String FacebookErrorHandler(FacebookRequestError errInfo)
  {
    int errCode = errInfo.getErrorCode();
    String tmpErrType = errInfo.getErrorType();
    int subErrCode = errInfo.getSubErrorCode();
    String tmpMessage = "Unknow Error!";
    if( tmpErrType.equals("OAuthException") ) {
      if( subErrCode == 458 ) {
        //App Not Installed 
        tmpMessage = "App Not Installed: You have not logged into Minime, try logging them in again.";
      } else if( subErrCode == 459 ) {
        //User Checkpointed 
        tmpMessage = "User Checkpointed: You need to log onto www.facebook.com, or m.facebook.com to correct issue.";
      } else if( subErrCode == 460 ) {
        //Password Changed 
        tmpMessage = "Password Changed: You must login to the app again.";
      } else if( subErrCode == 463 ) {
        //Expired 
         tmpMessage = "Expired: Login status or access token has expired, been revoked, or is otherwise invalid.";
      } else if( subErrCode == 464 ) {
        //Unconfirmed User 
         tmpMessage = "Unconfirmed User: You need to log onto www.facebook.com, or m.facebook.com to correct issue.";
      } else if( subErrCode == 467 ) {
        //Invalid access token 
         tmpMessage = "Invalid access token: Access token has expired, been revoked, or is otherwise invalid.";
      }
    } else if( errCode == 102 ) {
      //API Session 
      tmpMessage = "API Session: Login status or access token has expired, been revoked, or is otherwise invalid.";
    } else if( errCode == 1 ) {
      //API Unknown 
       tmpMessage = "API Unknown: Temporary issue due to throttling - retry the operation after waiting.";
    } else if( errCode == 2 ) {
      //API Service 
      tmpMessage = "API Service: Temporary issue due to throttling - retry the operation after waiting.";
    } else if( errCode == 4 ) {
      //API Too Many Calls 
      tmpMessage = "API Too Many Calls: Temporary issue due to throttling - retry the operation after waiting.";
    } else if( errCode == 17 ) {
      //API User Too Many Calls 
      tmpMessage = "API User Too Many Calls: Temporary issue due to throttling - retry the operation after waiting.";
    } else if( errCode == 10 ) {
      //API Permission Denied 
      tmpMessage = "API Permission Denied: Permission is either not granted or has been removed.";
    } else if( errCode >= 200 && errCode <= 299 ) {
      //API Permission (Multiple values depending on permission) 
      tmpMessage = "API Permission (Multiple values depending on permission): Permission is either not granted or has been removed.";
    } else if( errCode == 341 ) {
      //Application limit reached 
      tmpMessage = "Application limit reached: Temporary issue due to downtime or throttling - retry the operation after waiting.";
    } else if( errCode == 506 ) {
      //Duplicate Post 
      tmpMessage = "Duplicate Post: Duplicate posts cannot be published consecutively - change the content of the post and try again.";
    }
    return tmpMessage;
  }
  
  
  void doLogin( final Session session ) {
    // Records the login analytics event and keeps the session token only when it is non-empty. It
    // then requests the current user on the active session; the callback's constructor shows the
    // spinner before the request goes out.
    FlurryAgent.logEvent(getString(R.string.f_fb_login));
    if(session.getAccessToken() != null && session.getAccessToken().length() > 0) {
      FBSvrToken = session.getAccessToken();
    }
    Request.newMeRequest(Session.getActiveSession(), new FacebookGraphUserCallback("wait...") {
      @Override
      public void onCompleted(GraphUser user, Response response) {
        super.onCompleted(user, response);
      }
    }).executeAsync();
  }
  
  /**
   * Handles the current-user Graph reply. The constructor shows the loading spinner and
   * onCompleted hides it. An error shows its mapped message; a valid user fills registinfo and
   * moves on to checkIDExist.
   */
  class FacebookGraphUserCallback implements Request.GraphUserCallback {
    @SuppressWarnings("unused")
    private ProgressDialog mProgress = null;

    public FacebookGraphUserCallback(String message) {
      showLoading(true, "");
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
      showLoading(false, "");
      FacebookRequestError errInfo = response.getError();
      if( errInfo != null ) {
        // The message is worked out off the UI thread, and only the dialog and button change are
        // posted to it.
        final String result = FacebookErrorHandler(errInfo);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", result));
            findViewById(R.id.i_connect_fb).setEnabled(true);
          }
        });
      } else if (user != null) {
        // The first login through this handler asks the director to create its registration
        // record. The director's record is then reused, and its fields are overwritten on each
        // login.
        if( registinfo == null ) {
          PocketColonyDirector.getInstance().initializeRegistrationInfo();
        }
        registinfo = PocketColonyDirector.getInstance().registInfo;
        registinfo.linkFB = FBLINKED;
        registinfo.lid = user.getId();
        // The email comes from the raw user properties, so it depends on the email permission
        // having been granted.
        registinfo.email = (String) user.getProperty("email");
        registinfo.nickname = user.getUsername();
        registinfo.fbname = user.getName();        
        registinfo.FBSvrToken = FBSvrToken;

        DebugManager.printLog("debug03", "fb registinfo.lid/user.getId(): "+user.getId());
        DebugManager.printLog("debug03", "fb registinfo.email: "+ registinfo.email);
        // The server check happens only after registinfo.lid is set, because checkIDExist sends
        // that id.
        checkIDExist();
      }
    }
  }
  
  /**
   * Asks the server in a background thread whether registinfo.lid is already a login id. There are
   * three outcomes: the id is already used, so a dialog is shown and Facebook is logged out; the
   * id is new, so it is linked; or the request failed, so an error dialog is shown. The spinner is
   * shown after the thread starts and hidden at the end of the listener.
   */
  private void checkIDExist() {
    FacebookThread checkIDExistThread = new FacebookThread("/rpc/usr/checkLoginIdExistAuth");
    checkIDExistThread.addParam("loginid", this.registinfo.lid);
    checkIDExistThread.setCompleteListener(new PocketColonyCompleteListener(){
      @Override
      public void onCompleteAction(final JsonResultModel result) {
        if( result.success ) {
          isIDExist = (FacebookM.FacebookAuthModel) result.getResultData();
          // Only the exact value "Y" counts as taken; a null model, a missing flag, an empty flag
          // or any other value leads to linking.
          if( isIDExist != null && isIDExist.existLoginidFlag != null && isIDExist.existLoginidFlag.length() > 0 && isIDExist.existLoginidFlag.equals("Y")) {
            final String nickname = isIDExist.existnickname;
            final String noti = getString(R.string.m_login_fbid_exist).replace("[nickname]", nickname);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Bundle tmpBundle = NotificationDialog.makeBundle(getString(R.string.l_ready_login), noti, 1);
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, tmpBundle);
                // Logging out writes fb_id "-1", so a later checkLogin does not treat this id as
                // linked.
                logoutFacebook();
                findViewById(R.id.i_connect_fb).setEnabled(true);
              }
            });
          } else {
            // This flag lets only one link request run at a time. It goes back to true on failure
            // and on the success path that calls moveNext directly.
            if(canSendingRequestForDonut) {
              canSendingRequestForDonut = false;
              sendRequestForDonut(registinfo.lid);
            }
          }
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() { 
              showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
              findViewById(R.id.i_connect_fb).setEnabled(true);
            }
          });
        }
        showLoading(false, null);
      }
    });
    checkIDExistThread.start();
    showLoading(true, "");
  }
  
  
  
  /**
   * On the UI thread, and only while fb_id holds a linked value, this requests the user's friends.
   * The reply saves fb_id and fb_name from registinfo and uploads the list, so registinfo must
   * already be filled.
   */
  void doFetchingFBFriendList()
  {
    runOnUiThread(new Runnable() {
      public void run() {
        if( ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1") ) {
          Request requestForFriends = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
            // callback after Graph API response with user object
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
              if (users != null) {
                fbfriendslist = new ArrayList<FriendInfoHolder>();
                for (GraphUser u : users) {
                  fbfriendslist.add(new FriendInfoHolder(u));
                  DebugManager.printLog("debug03", "4444 fb friend id : "+u.getId());
                }
                ResourcesUtil.saveStringPreference("fb_id", registinfo.lid);
                ResourcesUtil.saveStringPreference("fb_name", registinfo.fbname);
                updateFriendsList();
              }
            }
          });
          requestForFriends.executeAsync();
        }
      }
    });
  }
  
  
  private boolean canSendingRequestForDonut=true;
  
  
  /**
   * Writes fb_id and pk_id_source "FB" before the server call and keeps the old source so it can
   * be restored. For example, with source "PC", a failure logs out, which sets fb_id to "-1",
   * restores "PC", and checkLogin then gives 1. With no old source, "FB" stays, and with fb_id
   * "-1" checkLogin gives 4.
   */
  private void sendRequestForDonut(String facebookID)
  {
    final String prevSource = ResourcesUtil.isContainPreference("pk_id_source") ? ResourcesUtil.loadStringPreference("pk_id_source") : null;
    ResourcesUtil.saveStringPreference("fb_id", facebookID);
    ResourcesUtil.saveStringPreference("pk_id_source", "FB");
    FacebookThread t = new FacebookThread("/rpc/setting/connectionFacebook");
    t.addParam("fbid", facebookID);
    t.addParam("pw", FBSvrToken);
    t.setCompleteListener(new PocketColonyCompleteListener() {
      @Override
      public void onCompleteAction(JsonResultModel result) {
        if (result.success) {
          
          // On success, the APPID resource value "21005" also uploads the friend list, which then
          // calls moveNext; other values go straight to the linked display.
          if( getString(R.string.APPID).equals("21005") ) {
            retrieveFBFriendsList();
          } else {
            runOnUiThread(new Runnable() {
              public void run() {
                findViewById(R.id.i_connect_fb).setEnabled(true);
                moveNext();
                canSendingRequestForDonut = true;
              }
            });
          }
          
        } else {
          logoutFacebook();
          if( prevSource != null ) {
            ResourcesUtil.saveStringPreference("pk_id_source", prevSource);
          }
          runOnUiThread(new Runnable() {
            public void run() {
              findViewById(R.id.i_connect_fb).setEnabled(true);
              canSendingRequestForDonut = true;              
              checkLogin();
            }
          });
        }
      } 
    });
    t.start();
  }
  
  /**
   * Marks Facebook as unlinked with fb_id "-1" and clears the cached token. If no active session
   * exists, it creates one for this activity only so that its token information can be cleared.
   */
  public void logoutFacebook()
  {
    ResourcesUtil.saveStringPreference("fb_id", "-1");
    Session mSession = Session.getActiveSession();
    if( mSession != null ) {
      if( !mSession.isClosed()) {
        mSession.closeAndClearTokenInformation();
      }
    } else {
      mSession = new Session(getActivity());
      Session.setActiveSession(mSession);        
      mSession.closeAndClearTokenInformation();
    }
    
  }
  
  
  /**
   * Opens a session through the SDK's static helper with login UI allowed. Once the session is
   * open it requests friends, and each reply with a non-null list replaces fbfriendslist and
   * uploads it. A null list leaves everything unchanged.
   */
  public void retrieveFBFriendsList()
  {
    Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
      @Override
      public void call(Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
          Request requestForFriends = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
              if (users != null) {
                fbfriendslist = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();
                for (GraphUser u : users) {
                  fbfriendslist.add(new FriendInfoHolder(u));
                }
                updateFriendsList();
              }
            }
          });
          requestForFriends.executeAsync();
        }
      }
    });
  }

  
  /**
   * Sends the friend list and registinfo.fbname to the server in a background thread. Success
   * shows the linked display and failure shows the server's error message, both on the UI thread.
   */
  public void updateFriendsList()
  {
    FacebookThread updateFriendsListthread = new FacebookThread("/rpc/facebook/friend/addList");
    updateFriendsListthread.addParam("fbfriendslist", this.fbfriendslist);
    updateFriendsListthread.addParam("fbname", this.registinfo.fbname);
    updateFriendsListthread.setCompleteListener(new PocketColonyCompleteListener() {
      @Override
      public void onCompleteAction(final JsonResultModel result) {
        if( result.success ) {
          runOnUiThread(new Runnable() {
            public void run() {
              moveNext();
            }
          });
        } else {
          runOnUiThread(new Runnable() {
            public void run() {
              showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
            }
          });
        }
      }
    });
    updateFriendsListthread.start();
  }
  
  @Override
  public boolean handlePopupButtons(View button, int userdata, Object userData2) {
    if( userdata == PC_Variables.REQ_CODE_GOOGLE_ACCOUNT_ERROR ) {
        this.showLoading(false, "");
    } else {
      checkLogin();
    }
    return super.handlePopupButtons(button, userdata, userData2);
  }
  
  public void moveNext() {
    // Code 0 shows the already-linked Facebook view.
    changeDisplay(0);
  }
  
  /**
   * Scales fixed sizes by mFactorSW, truncating each to an int. With mFactorSW 1.5, the Facebook
   * button gets 15 for its given margin and 747 by 147 for its two trailing values; with 0.75, 498
   * becomes 373.
   */
  private View fitLayout(View layout) {
    
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_connect_fb),
        LayoutUtil.NONE_PARAM, (int)(mFactorSW*10.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        (int)(mFactorSW*498.0), (int)(mFactorSW*98.0));
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_connect_goid),
        LayoutUtil.NONE_PARAM, (int)(mFactorSW*30.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        (int)(mFactorSW*498.0), (int)(mFactorSW*98.0));
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_connect_email),
        LayoutUtil.NONE_PARAM, (int)(mFactorSW*30.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        (int)(mFactorSW*498.0), (int)(mFactorSW*98.0));
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_connect_googleplus),
        LayoutUtil.NONE_PARAM, (int)(mFactorSW*30.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        (int)(mFactorSW*488.0), (int)(mFactorSW*86.0));
    LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_connect_fb_str),
        (int)(mFactorSW*20.0), (int)(mFactorSW*20.0), (int)(mFactorSW*20.0), (int)(mFactorSW*20.0));
    
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_already_fb),
        LayoutUtil.NONE_PARAM, (int)(mFactorSW*50.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        (int)(mFactorSW*370.0), (int)(mFactorSW*344.0));
    
    return layout;
  }
  
  /**
   * Hides the four connect buttons and then shows the ones for the code from checkLogin. 0 shows
   * the linked view. 1 shows the login id, the password part, the Facebook button and its label. 2
   * and 3 show the Facebook button and label. 4 shows the Facebook, email and Google buttons, plus
   * goid only when APPID is "23005". Any other code leaves all four hidden.
   */
  private void changeDisplay(int typeOfLogin) {
    findViewById(R.id.i_connect_fb).setVisibility(View.GONE);
    findViewById(R.id.i_connect_email).setVisibility(View.GONE);
    findViewById(R.id.i_connect_googleplus).setVisibility(View.GONE);
    findViewById(R.id.i_connect_goid).setVisibility(View.GONE);
    
    if(findViewById(R.id.i_connect_fb)!=null && findViewById(R.id.i_connect_fb_str)!=null && findViewById(R.id.i_connect_goid)!=null && findViewById(R.id.i_connect_email)!=null && findViewById(R.id.i_connect_googleplus)!=null  && findViewById(R.id.i_already_fb)!=null) {
      if( typeOfLogin == 0 ) {
        findViewById(R.id.i_already_fb).setVisibility(View.VISIBLE);
      } else if( typeOfLogin == 1 ) {
        ((TextView)findViewById(R.id.i_setting_email_reg)).setText(PocketColonyDirector.getInstance().getLoginid());
        findViewById(R.id.change_pass_email_part).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_fb).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_fb_str).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.i_connect_fb_str)).setText(getString(R.string.l_setting_account_fb011));
      } else if( typeOfLogin == 2 ) {
        findViewById(R.id.i_connect_fb).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_fb_str).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.i_connect_fb_str)).setText(getString(R.string.l_setting_account_fb011));
      } else if( typeOfLogin == 3 ) {
        findViewById(R.id.i_connect_fb_str).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_fb).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.i_connect_fb_str)).setText(getString(R.string.l_setting_account_fb011));
      } else if( typeOfLogin == 4 ) {
        findViewById(R.id.i_connect_fb_str).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_fb).setVisibility(View.VISIBLE);
        findViewById(R.id.i_connect_email).setVisibility(View.VISIBLE); 
        findViewById(R.id.i_connect_googleplus).setVisibility(View.VISIBLE);  
        if( getString(R.string.APPID).equals("23005") ) {
          findViewById(R.id.i_connect_goid).setVisibility(View.VISIBLE); 
        }
      }
    }
  }
  
  /**
   * Sends the Google token and email to the server in a background thread. On success it stores
   * the returned idsource as pk_id_source and decrypts rtoken with CryptUtil.decryptDes. It binds
   * that token and the login id in both PocketColonyDirector and CommonServiceLocator, shows the
   * finish dialog and refreshes the buttons. The reply is handled only when the activity captured
   * at call time is non-null.
   */
  private void updateAccountToGoogle(String email, String gpcode) {
    final String gemail = email;
    final Activity activity = this.getActivity();
    SettingThread changetogoogleaccountThread = new SettingThread("/rpc/setting/changetogoogleaccount");
    changetogoogleaccountThread.addParam("access_token", gpcode);
    changetogoogleaccountThread.addParam("email", gemail);
    changetogoogleaccountThread.setCompleteListener(new PocketColonyCompleteListener() {
      @Override
      public void onCompleteAction(final JsonResultModel result) {
        if( activity != null ) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showLoading(false, "");
              if( result.success ) {
                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                ResourcesUtil.saveStringPreference("pk_id_source", mAccAcountInfoM.idsource);
                CommonServiceLocator commLoc = CommonServiceLocator.getInstance();
                PocketColonyDirector dir = PocketColonyDirector.getInstance();
                String serverToken = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);
                dir.bindLoginInfo(serverToken, dir.getMyMid(),  mAccAcountInfoM.loginid); 
                commLoc.bindElbezaAccount(mAccAcountInfoM.loginid, serverToken, true);
                
                Bundle tmpBundle = NotificationDialog.makeBundle("", SettingFBAccountHandler.this.getString(R.string.f_setting_account_finish_google,gemail), 1);
                String[] defButton = { SettingFBAccountHandler.this.getString(R.string.l_setting_finish)};
                tmpBundle.putStringArray("buttonNames", defButton);
                SettingFBAccountHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, tmpBundle);
                checkLogin();
            
              } else {
                // This already runs on the UI thread, so runOnUiThread shows the dialog at once.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
                        ErrorMessageUtil.makeErrorMessage(result)));
                  }
                });
              } 
            }
          });
        }
      }
    });
    changetogoogleaccountThread.start();
    showLoading(true, "");
  }

  
  private GoogleAccountController googleAccountController;  
  /**
   * Creates the controller once and reuses it, so the account name picked in onActivityResult
   * survives until the consent retry. The spinner shown here is hidden when the picker is
   * cancelled, the token fetch fails, the user declines consent or the server replies.
   */
  private void onGoogleAccount() {
    DebugManager.printLog("--------- onGoogleAccount ---------");
    if( googleAccountController == null ) {
      googleAccountController = new GoogleAccountController(getActivity());
    }
    showLoading(true, "");
    googleAccountController.checkStatus();
  }
  private SettingM.AcountInfoResultData mAccAcountInfoM;
  
  /**
   * Fetches an OAuth2 token for the profile scope in the background and passes it to
   * updateAccountToGoogle.
   */
  private class GetGoogleToken extends AsyncTask<Void, String, String> {
    private String email;
    private Activity activity;
    private boolean recovering = false;
    
    public GetGoogleToken(Activity activity, String email) {
      this.activity = activity;
      this.email = email;
    }

    @Override
    protected void onPreExecute() {
      
    }
    
    @Override
    protected String doInBackground(Void... msg) {
      try {
        // GoogleAuthUtil.getToken blocks, so it runs in doInBackground. A recoverable failure
        // launches the consent intent and sets recovering, which stops the error dialog and keeps
        // the spinner up until onActivityResult starts a new task. Any other exception returns
        // null and ends in the error dialog.
        return GoogleAuthUtil.getToken(activity, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
      } catch (UserRecoverableAuthException e) {
        // some interaction is needed
        recovering = true;
        activity.startActivityForResult(e.getIntent(), PC_Variables.REQ_CODE_USER_RECOVERABLE_AUTH);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
    
    @Override
    protected void onPostExecute(final String token) {
      if( activity != null ) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A token is used only when both email and token are present; a null token that is not
            // part of recovery shows the error dialog only while the activity is not finishing.
            if( (GetGoogleToken.this.email != null && token != null ) ) {
              updateAccountToGoogle(GetGoogleToken.this.email, token);
            } else if (!recovering) {
              if( !activity.isFinishing() ) {
                activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", SettingFBAccountHandler.this.getString(R.string.m_google_login_error)));
              }
              showLoading(false, "");
            }  
          }
        });
      }
    }
  }
  
  /**
   * Holds one friend's Facebook id and name; fbfriendslist is made of these holders, and
   * updateFriendsList sends that list.
   */
  public static class FriendInfoHolder {
    public String fbid = "";
    public String fbname = "";
    
    public FriendInfoHolder(GraphUser u)
    {
      this.fbid = u.getId();
      this.fbname = u.getName();
      DebugManager.printLog("debug03", "fbname: "+this.fbname);
      DebugManager.printLog("debug03", "fbid: "+this.fbid);
    }
    
    public FriendInfoHolder (String fid, String fname)
    {
      this.fbid = fid;
      this.fbname = fname;
    }
    
    public String getFbid() {
      return fbid;
    }

    public String getFbname() {
      return fbname;
    }
  }

}
