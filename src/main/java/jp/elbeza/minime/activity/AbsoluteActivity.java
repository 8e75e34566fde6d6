/*
 * Activity base that subclasses extend to share lifecycle handling, managed dialogs and native
 * avatar-layer callbacks. The lifecycle methods mute system sounds while the activity is in front,
 * pause and resume BGM and Tapjoy, and re-run the maintenance and startup checks when the user
 * returns after leaving the app. Dialogs go through showDialog: onCreateDialog builds either an
 * AbstractCommonDialog or one of the built-in loading and notification layouts, and
 * onPrepareDialog fills and scales them on every show. Button clicks come back through
 * mCommonDialogListener into handlePopupButtons, which offers each click to the topmost common
 * dialog before acting itself. Native code reaches the activity through layerStateListener once
 * registerLayerActionListener is called, and closing the app is a local broadcast that each
 * registered AppClosingBroadcastReceiver picks up.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tapjoy.TapjoyConnect;

import java.nio.charset.Charset;
import java.util.Stack;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.ProfileDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.activity.sub.VersionCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.RequestSSLThread;
import jp.elbeza.minime.common.service.RequestThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.block.BlockThread;
import jp.elbeza.minime.service.startup.MaintenanceM;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpNoAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageCacheManager.OnImageDownloadingListener;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.billing.BillingManager;
import jp.elbeza.minime.utility.billing.BillingUtility;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALSL_DIALOG_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface.AvatarLayerStateListener;
import jp.elbeza.pocketcolony.jni.JNIInterface.BYTE_BUFFER_FROM_JNI;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class AbsoluteActivity extends FragmentActivity implements IAbsoluteActivity {
	public static final int DLG_POP_INFO = 10001;
	/**
	 * Dialog id for the built-in loading dialog. onCreateDialog reaches it only after
	 * AbstractCommonDialog.createDialog returns null for the id, and onPrepareDialog and
	 * showLoading key on it.
	 */
	private static final int LOADING_DIALOG = 28760;
	public static int PROFILE_EXIT_RESULTCODE = 5001;
	
	/**
	 * Static, so it is shared by every instance. onUserLeaveHint sets it and onRestart reads it.
	 * Android calls onRestart before onResume, so onRestart still sees true before onResume clears
	 * it.
	 */
	static private boolean userLeaveFlag = false;
	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;
	/**
	 * Checked together with actcloseFlag in onCreate. When both are true the activity finishes
	 * immediately and registers no receivers.
	 */
	private boolean finishFlag = false;
	/**
	 * Set in onPrepareDialog only for the loading dialog, and cleared by showLoading(false). A
	 * non-null value means showLoading(true) can update the text in place. Access is guarded by
	 * synchronized(this).
	 */
	private Dialog loadingDialog;

	/**
	 * Read from the "ba_act_close" intent extra in onCreate, defaulting to true when the extra or
	 * the whole extras bundle is absent.
	 */
	protected boolean actcloseFlag = true;	// activity close check
	/**
	 * When false, onResume skips resuming BGM. onPause still pauses it either way.
	 */
	public boolean diaableBgmForCamera = true;
	
	private ImageView i_img_loading;
	/**
	 * Holds the running frame animation of the loading image. onDismissDialog stops it and nulls
	 * it, and onCreateDialog and onPrepareDialog start it again for each loading show.
	 */
	private AnimationDrawable arrowAnimation = null;
	/**
	 * Anonymous listener classes below use this field because a plain this inside them would refer
	 * to the inner object.
	 */
	private Activity mActivity = this;
	/**
	 * Passed to AbstractCommonDialog.createDialog, so every common dialog reports its clicks and
	 * events back to the overridable handlePopupButtons and handleDialogEvent.
	 */
	private OnCommonDialogListener mCommonDialogListener = new OnCommonDialogListener() {
		@Override
		public void onButtonClick(View button, int userData, Object userData2) {
			handlePopupButtons(button, userData, userData2);
		}

		@Override
		public void onDialogEvent(OnCommonDialogListener.DialogEvent event_id, int userData, Object userData2) {
			handleDialogEvent(event_id,userData, userData2);
		}
	};
	/**
	 * Tracks the common dialogs that are currently shown. onPrepareDialog pushes one on each show
	 * and the dismiss listener from onCreateDialog pops one, so the top is the most recently shown
	 * dialog that is still open.
	 */
	private Stack<AbstractCommonDialog> dialogStack = new Stack<AbstractCommonDialog>();
	/**
	 * dialogId and dialogDatas carry a pending dialog from fetchAndOpenProfileDialog to the
	 * ON_PROFILE_DOWNLOAD_COMPLETE case of onRequestUiAction, which shows it once native code
	 * finishes downloading.
	 */
	protected int dialogId = 0;
	protected Bundle dialogDatas = null;
	
	/**
	 * Registered in onCreate for the "CHEADER_E" action. It shows dialog 10000 with the intent's
	 * "msg" extra, and that dialog's only button exits the application. Nothing is shown in the
	 * review version or while the activity is finishing.
	 */
	private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugManager.printObject(intent, "recevie cheader error : ");
			if(!ServiceLocator.getInstance().isReviewVersion() && !isFinishing()){
				showDialog(10000, NotificationDialog.makeBundle(getString(R.string.l_error), intent.getStringExtra("msg")));
			}
		}
	};
	
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();
	/**
	 * Callbacks from the native layer. They may arrive off the UI thread, which is why
	 * onLayerAction posts to runOnUiThread before dispatching. It is attached only by
	 * registerLayerActionListener.
	 */
	private AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener()
	{
		@Override
		public void byteBufferFromJNI(BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes,
				int _nSize, int _nWidth, int _nHeight)
		{
		}

		@Override
		public void onLayerAction(final ALSL_ACTION_ID action, final Object... extra)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(action, extra);
				}
			}
			);
		}

		@Override
		public void onCppRequest(String cszType, String receiveCallback, int requestId, String jsonPostData)
		{
			// run() is invoked directly on the calling thread with the request type, the native
			// callback name, the request id and the JSON body.
			RequestThread rt = new RequestThread(mActivity, cszType, receiveCallback, requestId, jsonPostData);
			rt.run();
		}
		@Override
		public void onCppSSLRequest(String cszType, String receiveCallback, int requestId, String jsonPostData)
		{
			final RequestSSLThread rt = new RequestSSLThread(mActivity, cszType, receiveCallback, requestId, jsonPostData);
			rt.runDelegator();
		}
		
		@Override
		public void onCppRequestDownload(String url, final String targetPath,
				final int requestId) {
			ImageCacheManager iconImageManager = ImageCacheManager.getInstance(mActivity);
			// On success the loading indicator is hidden and the saved file's path is handed back
			// to native as UTF-8 bytes under the same requestId. On failure only a server-error
			// notification is shown.
			iconImageManager.downloadAndSaveFromUrl(url, targetPath, new OnImageDownloadingListener() {
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					String errorMessage = getString(R.string.m_common_server_error);
					Bundle args = NotificationDialog.makeBundle("", errorMessage);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				}

				@Override
				public void onDownLoadComplete(String url, View imageView, Bitmap bitmap) {
					showLoading(false, "");
					JNIInterface.receiveDownload(requestId, targetPath.getBytes(Charset.forName("UTF-8")));
				}
			});
		}
		
		@Override
		public void onCppRequestDownloadColonyThumb(int mid,String tid,String targetPath, int requestId)
		{
			
		}
		
		@Override
		public void openActionDialog(ALSL_DIALOG_ID dialog_id, float fActionPointX, float fActionPointY, Object obj)
		{
			
		}
	};
	
	/**
	 * Registration happens only in the else branch, so an activity finished here by finishFlag and
	 * actcloseFlag never registers either receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.printLog("----!!!!------ onCreate absolute ---------------");
		Bundle startBundle = this.getIntent().getExtras();
		if (startBundle != null) {
			actcloseFlag = startBundle.getBoolean("ba_act_close", true);
		}
		if (finishFlag && actcloseFlag) {
			finish();
		} else {
			// Registers the global cheader error receiver through the app helper. onDestroy
			// unregisters it with unregisterReceiver.
			Util.registerAppReceiver(this, cheaderErrReceiver, new IntentFilter("CHEADER_E"));
			
			// Each instance registers its own closing receiver on the local broadcast bus, so one
			// exitApplication broadcast reaches every instance that completed this branch.
			mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);
			
			IntentFilter intentFilter = new IntentFilter();
	    	intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
	    	
	    	LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    	localBroadcastManager.registerReceiver(mAppClosingBroadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * Undoes both registrations from onCreate: the cheader receiver before super.onDestroy and the
	 * local closing receiver after it.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(cheaderErrReceiver);
		super.onDestroy();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugManager.printLog("----!!!!------ onPause absolute ---------------");
		// Restores system-stream sounds while the activity is in the background. onResume mutes
		// them again.
		AudioManager mgr= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		SoundEffectManager.getInstance().pauseBgm();
		
		// Any exception from the Tapjoy pause call is swallowed so that pausing never fails
		// because of the SDK. onResume does the same for appResume.
		if(ServiceLocator.getInstance().isTapjoyIsAvailable()){
			try {
				TapjoyConnect.getTapjoyConnectInstance().appPause();
			} catch (Exception e) {}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugManager.printLog("----!!!!------ onResume absolute ---------------");
		// Clears the "pk_goto_background" preference and the leave flag on every return to the
		// front.
		ResourcesUtil.removePreference("pk_goto_background");
		userLeaveFlag = false;
		// ConnectCheckActivity is excluded from the network check, which otherwise runs on every
		// resume of any other subclass.
		if(!ConnectCheckActivity.class.isInstance(this)){
			Util.checkNetworkStatus(this);
		}
		
		AudioManager mgr= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Mutes the system sound stream while this activity is in front, paired with the unmute in
        // onPause.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        
        if(diaableBgmForCamera){
        	SoundEffectManager.getInstance().resumeBgm();
        }
        
        if(ServiceLocator.getInstance().isTapjoyIsAvailable()){
        	try {
        		TapjoyConnect.getTapjoyConnectInstance().appResume();
        	} catch (Exception e) {}
        }
	}
	
	@Override
	protected void onUserLeaveHint() {
		DebugManager.printLog("----!!!!------ onUserLeaveHint absolute ---------------");
		// Marks that the user left on their own, for example with the Home key, so that the next
		// onRestart re-checks maintenance and startup.
		userLeaveFlag = true;
		super.onUserLeaveHint();
	}
	
	/**
	 * Runs the checks only after a user-initiated leave. The flag is cleared before the
	 * asynchronous maintenance request, so a second restart during that request does not start
	 * another one.
	 */
	@Override
	protected void onRestart() {
		DebugManager.printLog("----!!!!------ onRestart absolute ---------------");
		if (userLeaveFlag) {
			userLeaveFlag = false;
			Util.checkMaintenance(this, new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel rt) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							boolean mtncYn = false;
							String mtncMsg = "";
							MaintenanceM mtnc = (MaintenanceM)rt.getResultData();
							// A null MaintenanceM counts as no maintenance. When maintenance is
							// on, the HTML message is preferred, and the plain message is used
							// only when messagehtml is null or empty.
							if (mtnc != null) {
								mtncYn = mtnc.success;
								mtncMsg = (mtnc.messagehtml != null && !"".equals(mtnc.messagehtml)) ? mtnc.messagehtml : mtnc.message;
							}
							// The result is stored as "pk_now_maintenance" whether or not
							// maintenance is on.
							ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);
							if(mtncYn) {
								// Maintenance branch: opens MaintenanceActivity with the message,
								// finishes this activity, and sends the global "activity_finish"
								// broadcast.
								Intent intent = new Intent(AbsoluteActivity.this, MaintenanceActivity.class);
								intent.putExtra("ba_mtnc_msg", mtncMsg);
								Util.addActivityFlagForSingleActivity(intent);
								AbsoluteActivity.this.startActivity(intent);
								AbsoluteActivity.this.finish();
								sendBroadcast(new Intent("activity_finish"));
							}else {
								if(!ConnectCheckActivity.class.isInstance(AbsoluteActivity.this)){
									Util.checkNetworkStatus(AbsoluteActivity.this);
								}
								Util.checkMaintenance(AbsoluteActivity.this, null);
								startUpNoAuth();
								FlurryAgent.logEvent(getString(R.string.f_start_restart));
							}
						}
					});
				}
			});
		}
		super.onRestart();
	}
	
	/**
	 * Requests the unauthenticated startup info on a StartUpThread. Success updates the director,
	 * the server host and the version state. It then either forces an update or, when a login id
	 * exists, continues with StartUpAuth.
	 */
	private void startUpNoAuth() {
		StartUpThread t = new StartUpThread("/rpc/startup/noauth/info");
		t.setCompleteListener(new PocketColonyCompleteListener() {  
			@Override  
			public void onCompleteAction(final JsonResultModel result){
				if(result.success){
					StartUpNoAuthM data = (StartUpNoAuthM)result.getResultData();
					PocketColonyDirector.getInstance().setStartUpNoAuth(data);

					//비지니스 서버 설정
					ServiceLocator.getInstance().bindServerHost(
							PocketColonyDirector.getInstance().modifyConnectUrl(data.versioninfo)
							);
					//버전 정보 처리.
					ServiceLocator.getInstance().doVersionCheck(data.versioninfo);

					//강제 업데이트. - 버전 업데이트가 되어 있지 않다면. version check 창으로 이양.
					AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
					// Forced update wins: VersionCheckActivity is started and the authenticated
					// startup is skipped.
					if(appInfo.isForceUpdate()) {
						DebugManager.printLog("client vc : " + appInfo.clientVersionCode +
								" server vc : " + appInfo.serverMinVersionCode);

						Intent intent = new Intent(AbsoluteActivity.this, VersionCheckActivity.class);
						Util.addActivityFlagForSingleActivity(intent);

						startActivity(intent);
					} else {
						//로그인 상태인 경우
						if (!TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())){
							//auth 스타트 업 처리
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									StartUpAuth();
								}

							});
						}
					}
				} else{
					runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							// Both error dialogs use a userData (REQ_CODE_NOTICE_BLOCK_USER or REQ_CODE_CRITICAL_LOADING_ERROR) that
							// handlePopupButtons maps to exitApplication. The only difference is
							// the code used for ecode 6313.
							if(result.ecode == 6313) {
								if(!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", 
											ErrorMessageUtil.makeErrorMessage(result),
											1,
											PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
								}
							} else {
								if(!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", 
											ErrorMessageUtil.makeErrorMessage(result),
											1,
											PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
								}
							}
						}
					});
				}
			}
		});
		t.start();		
	}
	
	/**
	 * Authenticated startup that sends the GCM registration id as "deviceToken". It must run after
	 * startUpNoAuth has bound the server host, which is why it is called only from that method's
	 * success path.
	 */
	private void StartUpAuth() {
		StartUpThread t = new StartUpThread("/rpc/startup/auth/info");
		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if(result.success){
					ImageLoader imageLoader = ImageLoader.getInstance();
					// The image memory cache is cleared before the new startup data is stored.
					imageLoader.clearMemoryCache();
					
					StartUpAuthM data = (StartUpAuthM)result.getResultData();
					PocketColonyDirector.getInstance().setStartUpAuth(data);
					
					PocketColonyDirector.getInstance().processCommonData(result);

					// When banFlag is "A", the ban notice is shown with userData REQ_CODE_NOTICE_BLOCK_USER, so its
					// button exits the app.
					if(data.banFlag.equals("A")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice),
											getString(R.string.m_notice_block_user), 1,
											PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
								}
							}
						});
					}
					
				}else{
					runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							if(!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", 
										ErrorMessageUtil.makeErrorMessage(result),
										1,
										PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
	    });
		t.start();
	}
	
	/**
	 * Sends the app-closing action on the local bus. Each AppClosingBroadcastReceiver registered
	 * in onCreate receives it, so every registered instance is notified, not just this one.
	 */
	public void exitApplication() {
		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(this);
		localBroadcastManager.sendBroadcast(
				AppClosingBroadcastReceiver.createAppClosingSenderIntent());
	}
	
	/**
	 * The base only plays the click sound. Subclasses add their own button handling.
	 */
	public void handleButtons(View button) {
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
	}

	/**
	 * A click goes first to the topmost shown common dialog. The activity's own handling runs only
	 * when the stack is empty or that dialog returns false.
	 */
	protected void handlePopupButtons(View button, int userData, Object userData2) {
		if (dialogStack.size() > 0 && dialogStack.peek().handlePopupButtons(button, userData, userData2)) {
			// Dispatch first to Dialogs
		} else {
			// Activity (self) Dialog action
			if (userData == AbstractCommonDialog.POP_REQ_BLOCK_USER || userData == AbstractCommonDialog.POP_REQ_REMOVE_BLOCK) {
				if(button.getId() == R.id.i_btn_positive){
					modifyBlock((Integer)userData2, userData == AbstractCommonDialog.POP_REQ_BLOCK_USER );
				}
			} else if (userData == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER
					|| userData == PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR ) {
				exitApplication();
			}
			// POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR is set by modifyBlock after blocking outside the user's own room. It moves to
			// the user's own planet.
			if(userData == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR) {
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), 
						PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			}
			// POP_REQ_BLOCK_MODIFY_CONFIRMED is set by modifyBlock after blocking in the user's own room. It opens the list
			// for the current tab: REQ_CODE_VISITOR visitors, REQ_CODE_NEWS my news, REQ_CODE_FRIEND friends. Any other tab
			// does nothing.
			if(userData == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED) {
				if(PocketColonyDirector.getInstance().getCurrentTab() == PC_Variables.REQ_CODE_VISITOR) {
					Intent intent = new Intent(this, CommonListActivity.class);
					intent.putExtra("comlistid",AbstractBaseListUIHandler.ListId.VISITOR_LIST);
					intent.putExtra("comlisttype",AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
					intent.putExtra("ba_from_profile", true);
					startActivity(intent);
				}else if(PocketColonyDirector.getInstance().getCurrentTab() == PC_Variables.REQ_CODE_NEWS) {
					Intent intent = new Intent(this, CommonListActivity.class);
					intent.putExtra("ba_from_profile", true);
					intent.putExtra("comlistid",AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
					intent.putExtra("comlisttype",AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
					startActivity(intent);
				}else if(PocketColonyDirector.getInstance().getCurrentTab() == PC_Variables.REQ_CODE_FRIEND) {
					Intent intent = new Intent(this, CommonListActivity.class);
					intent.putExtra("comlistid",AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
					intent.putExtra("ba_from_block", true);
					intent.putExtra("ba_current_tab", PocketColonyDirector.getInstance().getCurrentFriendTab());
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Empty hook for dialog events from common dialogs. Subclasses override it.
	 */
	protected void handleDialogEvent(OnCommonDialogListener.DialogEvent event_id, int userData, Object userData2) {
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		// AbstractCommonDialog.createDialog returns null for ids it does not build, and that null
		// selects the built-in dialogs below. Android calls onCreateDialog once per id, and later
		// showDialog calls reuse the dialog and only call onPrepareDialog.
		final Dialog d = AbstractCommonDialog.createDialog(this, id, mCommonDialogListener);
		if (d != null) {
			OnDismissListener listener =  new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						dialogStack.pop().finalize();
					} catch (Exception e) {}
					onDismissDialog();
				}
			};
			
			d.setOnDismissListener(listener);
			return d;
		} else {
			if (id == LOADING_DIALOG) {
				Dialog pd = new Dialog(this);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

				pd.setContentView(R.layout.pop_loading);
				
				i_img_loading = (ImageView)pd.findViewById(R.id.i_img_loading);

				// Layout sizes scale from a 640-pixel-wide design. For example, a 1080-pixel
				// screen gives a factor of 1.6875, so the 176-pixel loading image becomes
				// (int)(297.0) = 297 pixels square.
				float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
				
				LayoutUtil.setSize(LayoutType.LINEAR, i_img_loading, (int)(176f*SC_FACTOR), (int)(176f*SC_FACTOR));
				
				i_img_loading.setImageResource(R.drawable.ani_loading);
				i_img_loading.setVisibility(View.VISIBLE);
				
				arrowAnimation = (AnimationDrawable)i_img_loading.getDrawable();
				if (arrowAnimation!=null) arrowAnimation.start();
				
				// The loading dialog cannot be cancelled with Back. It closes only through
				// showLoading(false).
				pd.setCancelable(false);
				return pd;
			} else {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				dialog.setContentView(R.layout.pop_notification);
				dialog.setCancelable(false);
				
				Button i_btn_positive = (Button)dialog.findViewById(R.id.i_btn_positive);
				Button i_btn_negative = (Button)dialog.findViewById(R.id.i_btn_negative);
				
				// Ids 10000 and 28770 to 28777 share the pop_notification layout and differ only
				// in their buttons and click actions. Any other id falls through to
				// super.onCreateDialog.
				if( id == 10000 ) {
					i_btn_positive.setVisibility(View.GONE);
					i_btn_negative.setText(R.string.l_confirm);
					i_btn_negative.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitApplication();
							dialog.dismiss();
						}
					});
				}else if( id == 28770 ) {
					i_btn_positive.setVisibility(View.GONE);
					i_btn_negative.setText(R.string.l_confirm);
					i_btn_negative.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							BillingUtility.retryDonaChargeAction(AbsoluteActivity.this);
							dialog.dismiss();
							if(mActivity instanceof BillingManager) {
								mActivity.finish();
							}
						}
					});
				}else if( id == 28771 ) {

					i_btn_positive.setText(R.string.l_confirm);
					i_btn_negative.setText(R.string.l_cancel_2);
					i_btn_positive.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							Purchase retry = (Purchase)args.getSerializable(BillingUtility.BILLING_RETRY_FAIL_DATA);
							BillingUtility.retryDonaCharge(AbsoluteActivity.this, retry);
							dialog.dismiss();
						}
					});
					// Cancelling closes the dialog, finishes a BillingManager activity, and shows
					// a toast that says when the charge will be retried.
					i_btn_negative.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(mActivity instanceof BillingManager) {
								mActivity.finish();
							}
							Toast.makeText(AbsoluteActivity.this, R.string.m_retry_dona_charge_when_app_launch, Toast.LENGTH_LONG).show();
						}
					});
				}
				else if( id == 28772 ||
						id == 28773 ||
						id == 28774 || 
						id == 28775 ||
						id == 28776 ||
						id == 28777 ){
					// One-button variants. The negative button is restyled with the positive
					// background. Only 28777 calls the closeActivity hook, and only 28776 finishes
					// a BillingManager activity.
					i_btn_positive.setVisibility(View.GONE);
					
					i_btn_negative.setText(R.string.l_confirm);
					i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
					final int tmpid = id;
					i_btn_negative.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(tmpid == 28777) {
								closeActivity(tmpid);
							}
							if(tmpid == 28776
									&& mActivity instanceof BillingManager) {
								mActivity.finish();
							}
						}
					});
				}else {
					return super.onCreateDialog(id, args);
				}
				return dialog;
			}
		}
	}
	
	/**
	 * Empty hook called when dialog 28777 is confirmed. Subclasses override it.
	 */
	protected void closeActivity(int id) {};
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Pushed on every show so that the dismiss listener's pop stays in step. There is no
		// return here, so control continues to the id checks below and, for other ids, to
		// super.onPrepareDialog.
		if (dialog instanceof AbstractCommonDialog) {
			dialogStack.push((AbstractCommonDialog)dialog);
			((AbstractCommonDialog)dialog).prepare(args);
		} else if (id == LOADING_DIALOG) {
			// Stores the reused loading dialog so that showLoading can update its text or dismiss
			// it. It is synchronized with the clearing in showLoading.
			synchronized (this) {
				loadingDialog = dialog;
			}
			// The animation is restarted on each show because onDismissDialog may have stopped and
			// cleared it, and onCreateDialog does not run again for a reused dialog.
			arrowAnimation = (AnimationDrawable)i_img_loading.getDrawable();
			if (arrowAnimation!=null) arrowAnimation.start();
			String message = args.getString("msg");
			// Only a message longer than 3 characters replaces the default text. For example, ""
			// or "abc" shows the default now-loading string, while "Saving" is shown as given.
			if (message != null && !message.isEmpty() && message.length() > 3) {
				((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
			} else {
				((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
			}
			return;
		}
		// Fills title and message from "title" and "message" in args and scales the text by screen
		// width. At 1080 pixels the title becomes (int)(30 × 1.6875) = 50 px.
		if( id == 28777 ){
			((TextView) dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
			((TextView) dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setPadding(0, (int)(5.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)), 0, (int)(5.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)));

			((Button) dialog.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)));
			((Button) dialog.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*(PC_Variables.getDisplayMetrics(null).screenWidth / 640f)));
			
			// A missing or zero "ba_dona_balance" leaves the stored total unchanged. Any other
			// value replaces it.
			int dona = args.getInt("ba_dona_balance", 0);
			if(dona != 0){
				PocketColonyDirector.getInstance().setTotalDona(dona);
			}
		} else if( id == 10000 || 
				id == 28770 || 
				id == 28771 ||
				id == 28772 ||
				id == 28773 ||
				id == 28774 ||
				id == 28775 ||
				id == 28776
				) {
			// For the remaining notification ids every size is scaled by width/640. At 720 pixels
			// the factor is 1.125, so each button becomes 256 by 90 pixels and the side borders
			// become 24 pixels.
			double mFactorSW = (PC_Variables.getDisplayMetrics(null).screenWidth / 640f);
			((TextView) dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
			((TextView) dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26f*mFactorSW));
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.i_txt_title), LayoutUtil.NONE_PARAM, (int)(64f*mFactorSW));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28f*mFactorSW));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setPadding(0, (int)(5f*mFactorSW), 0, (int)(5f*mFactorSW));

			Button btn = (Button) dialog.findViewById(R.id.i_btn_negative);
			LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(228f*mFactorSW), (int)(80f*mFactorSW));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28f*mFactorSW));
			btn.setPadding(0, 0, 0, (int)(12f*mFactorSW));
			
			btn = (Button) dialog.findViewById(R.id.i_btn_positive);
			LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(228f*mFactorSW), (int)(80f*mFactorSW));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28f*mFactorSW));
			btn.setPadding(0, 0, 0, (int)(12f*mFactorSW));
			
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml), (int)(22f*mFactorSW), LayoutUtil.NONE_PARAM);
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr), (int)(22f*mFactorSW), LayoutUtil.NONE_PARAM);
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml_sub), (int)(22f*mFactorSW), LayoutUtil.NONE_PARAM);
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr_sub), (int)(22f*mFactorSW), LayoutUtil.NONE_PARAM);
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_lb), (int)(22f*mFactorSW), (int)(34f*mFactorSW));
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34f*mFactorSW));
			LayoutUtil.setSize(LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_rb), (int)(22f*mFactorSW), (int)(34f*mFactorSW));
		}else{
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	@Override
	public void showLoading(boolean show, String message) {
		if (show) {
			if (loadingDialog != null) {
				((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
			} else {
				Bundle args = new Bundle();
				args.putString("msg", message);
				if(!isFinishing()) {
					showDialog(LOADING_DIALOG, args);
				}
			}
		} else {
			// Hiding is synchronized with onPrepareDialog. It dismisses only a dialog that is
			// showing and then clears the reference, so the next show goes through showDialog and
			// onPrepareDialog again.
			synchronized (this) {
				if (loadingDialog!=null && loadingDialog.isShowing()) {
					dismissDialog(LOADING_DIALOG);
					loadingDialog = null;
				}
			}
		}
	}
	
	/**
	 * The navigation hooks are empty in the base and do nothing unless a subclass overrides them.
	 */
	@Override
	public void loadToMoveToPlanet(int userid, String nickname) {}

	@Override
	public void loadToMoveToPlanetGalaxy(int userid, String nickname) {}

	@Override
	public void loadToMoveToPlanetRandom() {}

	@Override
	public void loadToMoveToRoom(int userid, String nickname) {}
	
	public void loadToMoveToPlanet(int mid, LoadingActivity.LOAD_DESTINATION type) {}
	
	@Override
	public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom) {
		// On success the profile is stored and native is asked to download the tree thumbnail. The
		// profile dialog (DID_PROFILE) opens later, on ON_PROFILE_DOWNLOAD_COMPLETE.
		PocketColonyDirector.getInstance().fetchRoomUserProfileData(
				userid, 
				new PocketColonyListener(this,false) {
					@Override
					protected void onComplete(final JsonResultModel result, final Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The callback hides the loading indicator that is opened just
								// after the fetch is issued. On success nothing is shown yet: the
								// profile dialog waits for the native download to finish.
								showLoading(false, "");
								if (result.isSuccess()) {
									ProfileM info = (ProfileM)obj;
									PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(userid));
									PocketColonyDirector.getInstance().setProfileModel(info);
									dialogDatas = new Bundle();
									dialogDatas.putSerializable("profile", info);
									dialogDatas.putBoolean("toRoom", visitRoom);
									dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
									dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(userid));
									dialogId = AbstractCommonDialog.DID_PROFILE;
									JNIInterface.nDownloadTreeThumb(ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(info));
								}
								else {
									if(!isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),  
											getString(R.string.m_load_profile_fail)));
									}
								}
							}
						});
					}
				} 
			);
		// Called after the request is issued. The asynchronous callback always runs later on the
		// UI thread, after this call.
		showLoading(true, getString(R.string.m_loading_profile));		
	}
	
	/**
	 * Sends a block or unblock request for userid with a loading indicator. On completion it shows
	 * a one-button result notice whose userData drives the follow-up in handlePopupButtons.
	 */
	private void modifyBlock(final int userid, final boolean block) {
		// Stores the target user in the director before the request, as fetchAndOpenProfileDialog
		// also does.
		PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(userid));
		
		PocketColonyListener listener = new PocketColonyListener(this,false){
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						String title;
						String message;
						String name = "";
						// The name shown in the notice comes from the stored profile model when it
						// is set, and otherwise from the room user's profile.
						if(PocketColonyDirector.getInstance().getProfileModel() != null){
							name = PocketColonyDirector.getInstance().getProfileModel().nickname;
						} else {
							name = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
						}
						int buttons = 1;
						int userData;
						// The chosen userData decides what handlePopupButtons does on confirm:
						// POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR moves to the user's own planet, POP_REQ_BLOCK_MODIFY_CONFIRMED opens a list, and POP_REQ_UNBLOCK_MODIFY_CONFIRMED has
						// no case in the base.
						if (block) {
							title = getString(R.string.l_want_to_block_user);
							message = getString(R.string.m_user_blocked, name);
							// Outside the user's own room the notice uses the own-planet message
							// and the AVATAR code, which sends the user back to their own planet
							// on confirm.
							if(!PocketColonyDirector.getInstance().isMyRoom()) {
								message = getString(R.string.m_user_blocked_own_planet, name);
								userData = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR;
							}else{
								userData = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED;
							}
						} else {
							title = getString(R.string.l_remove_block);
							message = getString(R.string.m_block_removed, name);
							userData = AbstractCommonDialog.POP_REQ_UNBLOCK_MODIFY_CONFIRMED;
						}

						Bundle data = NotificationDialog.makeBundle(title, message, buttons, userData);
						if(!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		};
		if (block) {
			showLoading(true, getString(R.string.m_friend_blocking));
			BlockThread.doBlock(userid, listener);
		} else {
			showLoading(true, getString(R.string.m_friend_removing_block));
			BlockThread.unBlock(userid, listener);
		}
	}

	@Override
	public void onDismissCommonDialog()
	{
		
	}

	/**
	 * Runs from the common-dialog dismiss listener. Stopping and clearing the animation lets the
	 * next loading show start it again.
	 */
	@Override
	public void onDismissDialog() {// stop the loading animation
		if (arrowAnimation != null) {
			arrowAnimation.stop();
			arrowAnimation = null;
		}
	}
	
	@Override
	public void checkCommonMessage() {
		
	}
	
	@Override
	public void updateUserPointUI()
	{

	}
	
	/**
	 * Attaches layerStateListener to the native interface so that native callbacks start arriving.
	 * It returns false only when mAvatarLayerInterface is null.
	 */
	protected boolean registerLayerActionListener() 
	{
		if(mAvatarLayerInterface == null) return false;
		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
		return true;
	}
	
	/**
	 * Runs on the UI thread, posted from onLayerAction. Actions without a case here are ignored,
	 * and subclasses may override to handle more.
	 */
	@SuppressWarnings("incomplete-switch")
	protected void onRequestUiAction(ALSL_ACTION_ID action,Object... extra) 
	{
		switch(action)
		{
		case ON_CHECK_NETWORK_START:
			checkMaintenance();
			break;
			
		case ON_SOUND:
			// extra[0] must be a JSON string with "type", "index" and "loop". A missing key raises
			// JSONException, which is printed, and nothing plays. Example:
			// {"type":"bgm","index":3,"loop":0} plays BGM 3, since type matching ignores case.
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) extra[0]);
			try {
				String szType = jsondata.getString("type");
				int nID = jsondata.getInt("index");
				int nLoop = jsondata.getInt("loop");
				if (szType.equalsIgnoreCase("BGM")) {
					SoundEffectManager.getInstance().playBgm(nID);
				} else if (szType.equalsIgnoreCase("pushBGM")) {
					SoundEffectManager.getInstance().pushBgm(nID);
				} else if (szType.equalsIgnoreCase("popBGM")) {
					SoundEffectManager.getInstance().popBgm();
				} else if (szType.equalsIgnoreCase("Effect")) {
					SoundEffectManager.getInstance().playSoundEffects(nID,nLoop);
				}		
			}catch (JSONException e) {
				e.printStackTrace();
			}	
			break;
		case ON_CHECK_DISK_START:
			openDiskNotEnoughPopup();
			break;
			
		// Shows the dialog that fetchAndOpenProfileDialog stored in dialogId and dialogDatas.
		case ON_PROFILE_DOWNLOAD_COMPLETE:
			if(!isFinishing()) {
				showDialog(dialogId, dialogDatas);
			}
			break;
		}
	}
	
	/**
	 * The one-button notice carries REQ_CODE_DISK_NOT_ENOUGH as its userData. The base
	 * handlePopupButtons has no case for it.
	 */
	public void openDiskNotEnoughPopup()
	{
		if(!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.m_rsc_download),
					getString(R.string.l_disk_space_not_enough2), 
					1,
					PC_Variables.REQ_CODE_DISK_NOT_ENOUGH));
		}
	}
	
	public void checkMaintenance()
	{
		// Only when the network check returns true is native told that the network check has
		// completed. Otherwise native gets no reply.
		if(Util.checkNetworkStatus(this.getBaseContext(), true) == true)
			JNIInterface.networkRestored(ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
	}

	/**
	 * Loads the asset synchronously on the calling thread, with memory caching off and exact
	 * scaling. If loading yields null, the view's background is left as it was.
	 */
	protected void setBackgroundAssetFilename(final View bgView, final String filename){
		DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		String assetfileName =  "assets://" + filename;		
		ImageLoader imageLoader = ImageLoader.getInstance();
		DebugManager.printLog("debug03", "assetfileName" + assetfileName);
		Bitmap backgroundImage = imageLoader.loadImageSync(assetfileName, displayImageOptions);
		setBackgroundImageOnView(bgView,backgroundImage);
	}

	private void setBackgroundImageOnView(View view,Bitmap backgroundImageBitmap){
		if(backgroundImageBitmap == null){
			return;
		}
		
		Resources resources = getResources();
		// Picks View.setBackground when Util.hasJellyBean() is true, and otherwise uses the
		// deprecated setBackgroundDrawable. Both wrap the bitmap in a BitmapDrawable with this
		// activity's resources.
		if(Util.hasJellyBean()){
			setBackgroundImageOnViewOverJellybean(resources,view,backgroundImageBitmap);
		}else{
			setBackgroundImageOnViewUnderHoneyComb(resources,view,backgroundImageBitmap);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setBackgroundImageOnViewUnderHoneyComb(Resources resources,View view,Bitmap backgroundImageBitmap){
		view.setBackgroundDrawable(new BitmapDrawable(resources,backgroundImageBitmap));	
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundImageOnViewOverJellybean(Resources resources,View view,Bitmap backgroundImageBitmap){
		view.setBackground(new BitmapDrawable(resources,backgroundImageBitmap));
	}
}
