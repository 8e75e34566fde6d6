/*
 * Base activity for the app's cocos2d-x screens: it ties the Android lifecycle to background
 * music, system-sound muting, closing every screen by broadcast, and crash reporting. When the app
 * returns from the background, onRestart first checks for maintenance and then reruns startup.
 * That chain runs startUpNoAuth, then StartUpAuth when a login id exists, then doRscDownload when
 * the startup info asks for one, and each step posts its UI work through runOnUiThread. All
 * dialogs go through Activity's managed showDialog API: common dialogs are kept on a stack, while
 * the loading, resource-download and notification dialogs are built here. It also fetches profiles
 * for the profile dialog, blocks and unblocks users, and sets asset-backed view backgrounds.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tapjoy.TapjoyConnect;

import java.util.Stack;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener.DialogEvent;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.ProfileDialog;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.activity.sub.VersionCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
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
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RscDownloadUtil;
import jp.elbeza.minime.utility.RscDownloadUtil.RscDownloadCompleteListener;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.billing.BillingUtility;
import jp.elbeza.minime.view.BubbleProgressBar2;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Subclasses override handleButtons, handlePopupButtons, handleDialogEvent and updateUserPointUI
 * to plug screen-specific behaviour into the shared dialog, button and startup flows.
 */
@SuppressLint("HandlerLeak")
public class CocosNativeActivity extends Cocos2dxActivity implements IAbsoluteActivity {

	// activity state list
	protected static final int ACTIVITY_ON_RESTART = 1;
	/**
	 * Each state is the one before shifted left by one, giving distinct bits 1, 2, 4, 8 and 16
	 * that can be OR-ed together into one status mask.
	 */
	protected static final int ACTIVITY_ON_START = ACTIVITY_ON_RESTART << 1;
	protected static final int ACTIVITY_ON_RESUME = ACTIVITY_ON_START << 1;
	protected static final int ACTIVITY_ON_RESULT = ACTIVITY_ON_RESUME << 1;
	protected static final int ACTIVITY_ON_NEW_INTENT = ACTIVITY_ON_RESULT << 1;

	
	public static final String APP_CLOSE = "app_finish";
	
	//
	// screen size
	//
	public static final double FONT_RATE = 0.039;

	/**
	 * Ids of the two dialogs this class builds itself in onCreateDialog when
	 * AbstractCommonDialog.createDialog returns null for the id.
	 */
	private static final int LOADING_DIALOG = 28760;
	private static final int DOWNLOAD_RSC_DIALOG = 28761;
	/**
	 * Non-null only while the loading dialog is shown; showLoading and isShowLoading use it as the
	 * "is visible" flag.
	 */
	private Dialog loadingDialog;
	private Dialog rscDownloadDiag;
	/**
	 * Set only by doRscDownload; the download dialog, the download-fail popup and
	 * MSG_DOWNLOAD_START all dereference it, so they must not run before it.
	 */
	private RscDownloadUtil rscDownloader;
	private ImageView i_img_loading;
    /**
     * Set when the close broadcast finishes this activity.
     */
    private boolean finishFlag = false;
    /**
     * When false, onResume leaves the background music paused after onPause stopped it.
     */
    public boolean diaableBgmForCamera = true;
    /**
     * Animation of the loading spinner; onDismissDialog stops it and nulls it, so onPrepareDialog
     * fetches and starts it again on every show.
     */
    private AnimationDrawable arrowAnimation = null;
    
	// download message
	private static final int MSG_DOWNLOAD_START = 1000;
	/**
	 * Opens the star-sign picker; onResume schedules it and onPause removes it, so a screen left
	 * within the delay never launches the picker.
	 */
	private static final int MSG_SET_STARSIGN = 1001;

	static {
		// Loaded when the class is initialised, before any instance exists, so the JNIInterface
		// native calls made later can be resolved.
		System.loadLibrary("ElbezaPocketColony");
	}
	
	//
	// finish activity reveiver
	//
	private BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
		// Fired by exitApplication through the local broadcast manager, so every instance that
		// registered in onCreate closes itself.
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
            finishFlag = true;
		}
	};

	/**
	 * Only when true does onResume run the star-sign check or the pending-charge retry.
	 */
	protected boolean isPlayMode = true;

	//
	// activity state (back to front / front to back)
	//
	protected int backToFrontStatus = 7; // ACTIVITY_ON_RESUME | ACTIVITY_ON_START | ACTIVITY_ON_RESTART

	protected int loadingList;

	//
	// activity on create
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The close receiver is registered only on the non-finishing path; onDestroy unregisters
		// it unconditionally.
		super.onCreate(savedInstanceState);

        if(finishFlag){
            finish();
        }
        else {
            //
            // finish activity if receive close broadcast
            //
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.registerReceiver(closeAppReceiver, intentFilter);

            // hockeyAppへの登録
            checkForCrashes();
        }
	}

    /**
     *	hockeyappに例外情報を送信
     */
    private void checkForCrashes() {
        // Registers crash reporting using the app id from resources, with uploads done without
        // asking the user.
        CrashManager.register(this, getString(R.string.HOCKEY_APP_ID), new CrashManagerListener() {
            public boolean shouldAutoUploadCrashes() {
                return true;
            }

            @Override
            public String getDescription() {
                // The description attached to each crash report carries the app id joined by a
                // colon to the current member id, plus the director's app id, so a report can be
                // traced to a user.
                DebugManager.printLog("getDescription called");
                String description	= "";

                // 例外情報にmymidを含める
                String memberid		= getString(R.string.APPID)
                                                + ":"
                                                + String.valueOf(PocketColonyDirector.getInstance().getMyMid());

                description			+= "\n[#MYMID:] " + memberid;
                description			+= "\n[#AppID:] " + PocketColonyDirector.getInstance().getAppid();
                return description;
            }
        });
    }

	/**
	 * Tear-down order matters: the receiver is removed and the pending download start is cancelled
	 * before the download is stopped, so the handler cannot call startDownload on a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		
		// close broadcast unregist
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(closeAppReceiver);
		
		timerHandler.removeMessages(MSG_DOWNLOAD_START);
		if(rscDownloader != null){
			rscDownloader.stopDownload(this);
		}

		super.onDestroy();
	}

    public void createdSurface(){}
	
	//
	// activity on pause
	//
	@Override
	protected void onPause() {
		super.onPause();
        // Undoes the system-stream mute that onResume applies, so system sounds work again while
        // this screen is in the background.
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		// The pending star-sign launch is also dropped here, so leaving within the 2000 ms delay
		// cancels it.
		SoundEffectManager.getInstance().pauseBgm();
		timerHandler.removeMessages(MSG_SET_STARSIGN);
		
		if(ServiceLocator.getInstance().isTapjoyIsAvailable()){
			// Tapjoy(タップジョイ) PauseApp
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}

	/**
	 * Records that the user sent the app to the background; onRestart reads this flag, clears it
	 * and reruns startup.
	 */
	@Override
	protected void onUserLeaveHint() {
		ResourcesUtil.saveBoolPreference("pk_goto_background", true);
	}

	//
	// activity on resume
	//
	@Override
	protected void onResume() {
		super.onResume();
		// if handle in ConnectCheckActivity skip network statue check.
		if (!ConnectCheckActivity.class.isInstance(this)) {
			// ConnectCheckActivity handles the network check on its own, so it is skipped for that
			// subclass.
			Util.checkNetworkStatus(this);
		}

        AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // System sounds stay muted for as long as this screen is in the foreground, until onPause
        // unmutes them.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);

		if(diaableBgmForCamera){
			SoundEffectManager.getInstance().resumeBgm();
		}
		
		/////////////////////////////////////
		// TapJoy
		if(ServiceLocator.getInstance().isTapjoyIsAvailable()){
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
		/////////////////////////////////////
		
		ServiceLocator.getInstance().connectWebSocket();
		
		if (isPlayMode) {
			// The preference defaults to true when absent. Only an explicit false schedules the
			// star-sign picker 2000 ms later; otherwise a pending charge is retried now, so only
			// one of the two runs per resume.
			if (!ResourcesUtil.loadBoolPreference("pk_set_starsign", true)) {
				timerHandler.sendEmptyMessageDelayed(MSG_SET_STARSIGN, 2000);
			} else {
				retryDonaCharge();
			}
		}

		// Reports an app activation to the Facebook events logger on every resume.
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.app_id));
	}

    /**
     * 課金のdona型リトライ
     */
    protected void retryDonaCharge() {
        // Writes a trace line, then retries a pending charge only when no billing flow is running,
        // so two charges never overlap from here.
        BillingUtility.makeFile("billing / start retry charge dona!");
        if(!BillingUtility.isBilling()){
            BillingUtility.retryDonaChargeAction(this);
        }
    }

	//
	// activity on restart
	//
	@Override
	protected void onRestart() {

		// The maintenance check is asynchronous and super.onRestart runs right after it is
		// started, so the check's outcome arrives later, and its UI work is posted to the UI
		// thread.
		Util.checkMaintenance(CocosNativeActivity.this, new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel rt) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String mtncMsg	= "";

						DebugManager.printLog("----- CocosNativeActivity onRestart -----");

						boolean mtncYn	= false;
						// A null result leaves maintenance off with an empty message. Otherwise
						// the HTML message is preferred and the plain message is used only when
						// the HTML one is null or empty.
						MaintenanceM	mtnc	= (MaintenanceM)rt.getResultData();
						if(mtnc != null) {
							mtncYn	= mtnc.success;
							if(mtnc.messagehtml != null && !"".equals(mtnc.messagehtml)) {
								mtncMsg	= mtnc.messagehtml;
							} else {
								mtncMsg	= mtnc.message;
							}
						}

						// Stored so other code can read whether the last check found maintenance.
						ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);

						if (mtncYn) {	// maintenance.
							// In maintenance the screen is replaced by MaintenanceActivity with
							// the message, this activity finishes, and a global "activity_finish"
							// broadcast is sent for any receiver listening for it.
							Intent intent = new Intent(CocosNativeActivity.this, MaintenanceActivity.class);
							intent.putExtra("ba_mtnc_msg", mtncMsg);
							Util.addActivityFlagForSingleActivity(intent);
							startActivity(intent);
							CocosNativeActivity.this.finish();
							sendBroadcast(new Intent("activity_finish"));
							
						} else {
							if (!ConnectCheckActivity.class.isInstance(CocosNativeActivity.this)) {
								Util.checkNetworkStatus(CocosNativeActivity.this);
							}
							
							Util.checkMaintenance(CocosNativeActivity.this, null);
							
							// バックグランドに退避させられたかチェック
							if (ResourcesUtil.isContainPreference("pk_goto_background")
									&& ResourcesUtil.loadBoolPreference("pk_goto_background")) {

								// startup/noauth
								ResourcesUtil.removePreference("pk_goto_background");
								// Startup is rerun only when onUserLeaveHint set the flag. The
								// flag is removed first, so a second restart without leaving again
								// does not run startup twice.
								startUpNoAuth();
								// FLURRYイベントを計測 -> アプリ起動時の起動からResume
								FlurryAgent.logEvent(getString(R.string.f_start_restart));

							}
						}
					}
				});
			}
		});

		super.onRestart();
	}

	//
	// reloading...
	//
	private void startUpNoAuth() {
		// Posts to the no-auth startup endpoint. On success it stores the data, rebinds the server
		// host, drops the in-memory image cache and runs the version check before deciding where
		// to go next.
		StartUpThread t = new StartUpThread("/rpc/startup/noauth/info");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.success) {
					StartUpNoAuthM data = (StartUpNoAuthM) result.getResultData();
					PocketColonyDirector.getInstance().setStartUpNoAuth(data);
					
					// 有効なホストを設定
					ServiceLocator.getInstance().bindServerHost(PocketColonyDirector.getInstance().modifyConnectUrl(data.versioninfo));
					
					// ImageLoader メモリキャッシュクリア
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.clearMemoryCache();
					
					// サイズが古い場合は画像キャッシュをクリア
					ServiceLocator.getInstance().doVersionCheck(data.versioninfo);

					// アップデートチェック
					AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
					// A forced update opens VersionCheckActivity and skips authenticated startup.
					// Otherwise StartUpAuth runs only when a login id is stored, so a user who is
					// not logged in stops after the no-auth step.
					if (appInfo.isForceUpdate()) {
						DebugManager.printLog("client vc : " + appInfo.clientVersionCode + " server vc : " + appInfo.serverMinVersionCode);
						Intent intent = new Intent(CocosNativeActivity.this, VersionCheckActivity.class);
						Util.addActivityFlagForSingleActivity(intent);
						startActivity(intent);
					}
					// startup/auth
					else if (!TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								StartUpAuth();
							}
						});
					}

					// common
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUserPointUI();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// update 申請の場合はダウンロードに誘導する
							if(result.ecode == 6313) {
								if(!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
								}
							} else if(!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});
		t.start();
	}

	//
	// startup/auth.
	//
	private void StartUpAuth() {
		// do process 'startup/auth'
		StartUpThread t = new StartUpThread("/rpc/startup/auth/info");
		// The push registration id is sent with authenticated startup as the device token.
		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.success) {
					// A banFlag of "A" shows the blocked-user notice, which exits the app through
					// REQ_CODE_NOTICE_BLOCK_USER. Any other value goes on to the resource download.
					StartUpAuthM data = (StartUpAuthM) result.getResultData();
					PocketColonyDirector.getInstance().setStartUpAuth(data);
					// The auth data is stored and the common result data processed before the ban
					// check, so this happens even for a banned user.
					PocketColonyDirector.getInstance().processCommonData(result);
					
					// BAN USER
					if(data.banFlag.equals("A"))
					{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
																			getString(R.string.l_notice), 
																			getString(R.string.m_notice_block_user), 
																			1, 
																			PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
								}
							}});
					}
					else{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								doRscDownload();
							}});
					}

				} else {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// A failed authenticated startup reuses the critical-loading-error
							// notification that startUpNoAuth uses.
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
						}});
				}
			}
		});
		t.start();
	}

	/**
	 *	アプリケーション終了処理
	 */
	public void exitApplication() {
		// Every live instance finishes through closeAppReceiver, provided the sender intent
		// carries the ACTION_APP_CLOSE action registered in onCreate.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
	}

	protected final void startActivity(Class<?> cls) {
		// Built from the base context rather than the activity.
		Intent intent = new Intent(getBaseContext(), cls);
		startActivity(intent);
	}

	protected void registerButton(View button) {
		// All registered buttons share one listener that forwards to handleButtons, which is empty
		// here and meant to be overridden.
		button.setOnClickListener(commonButtonHandler);
	}

	private View.OnClickListener commonButtonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			handleButtons(view);
		}
	};

	public void handleButtons(View button) {
	}
	
	protected void handlePopupButtons(View button, int user_data, Object user_data2) {
		// user_data is the request code the popup was opened with; it selects the action for the
		// pressed button.
		switch (user_data) {
		///////////////////////////////////////////////
		////START: BLOCK POPUP ///////
		///////////////////////////////////////////////
		case AbstractCommonDialog.POP_REQ_BLOCK_USER:
		case AbstractCommonDialog.POP_REQ_REMOVE_BLOCK:
		{
			if (button.getId() == R.id.i_btn_positive) {
				// POP_REQ_BLOCK_USER blocks and POP_REQ_REMOVE_BLOCK unblocks. user_data2 must be the Integer user id.
				modifyBlock( (Integer)user_data2, user_data == AbstractCommonDialog.POP_REQ_BLOCK_USER);
			} else if (button.getId() == R.id.i_btn_negative) {
				
			}
		}
		break;
		////////////////////////////////////////
		///****** END: BLOCK POPUP /////
		////////////////////////////////////////
		case PC_Variables.REQ_CODE_NOTICE_BLOCK_USER: {
			// Reached from the blocked-user notice, including the startup failure with code 6313,
			// and closes every screen.
			exitApplication();
			break;
		}
		
		case PC_Variables.REQ_CODE_RSC_DOWNLOAD_START: {
			showRscDownloadDiag(true);
			break;
		}
		
		case RscDownloadUtil.RSC_DOWNLOAD_FAIL:{
			if (button.getId() == R.id.i_btn_positive) {
				// The positive button rechecks and restarts the download; any other button closes
				// this screen with no transition animation.
				rscDownloader.chkRscDownload(false);
			}
			else{
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
		default: {
			// Codes not handled here go to the common dialog currently on top of the stack. Its
			// boolean result is ignored, and nothing happens when the stack is empty.
			if(mCommonDialogStack.size() > 0){
				if(mCommonDialogStack.peek().handlePopupButtons(button, user_data, user_data2)){
					// 共通ダイアログの場合はこのメソッドを使う。
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Empty here; subclasses override it to react to common-dialog events forwarded by
	 * mCommonDialogListener.
	 */
	protected void handleDialogEvent(DialogEvent event_id, int dialog_id, Object data) {
		
	}

	/** Dialog関連 **/
	public int dialogId = 0;
	/**
	 * Filled by the profile fetchers together with dialogId, so code elsewhere can open the
	 * profile dialog once the native thumbnail download reports back.
	 */
	public Bundle dialogDatas = null;
	
///////////////////////////////////////////////////////
/// 　共通回収ダイアログの使用 Start                  ///
///////////////////////////////////////////////////////
	private OnCommonDialogListener mCommonDialogListener = new OnCommonDialogListener() {
		@Override
		public void onButtonClick(View view, int user_data, Object user_data2) {
			handlePopupButtons(view, user_data, user_data2);
		}
		@Override
		public void onDialogEvent(DialogEvent event_id, int dialog_id, Object data) {
			handleDialogEvent(event_id, dialog_id, data);
		}
	};
	/**
	 * onPrepareDialog pushes once per show and the dismiss listener pops once per dismiss, so the
	 * top is the newest visible common dialog.
	 */
	private Stack<AbstractCommonDialog> mCommonDialogStack = new Stack<AbstractCommonDialog>();
	
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		// Managed dialogs are created once per id and reused. The args captured by the listeners
		// below are therefore those of the first showDialog for that id, while onPrepareDialog
		// sees fresh args on each show.
		AbstractCommonDialog d = AbstractCommonDialog.createDialog(this, id, mCommonDialogListener);
		if (d != null) {
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						// An empty stack throws EmptyStackException, and finalize may throw; both
						// are swallowed so that dismissing never crashes.
						mCommonDialogStack.pop().finalize();
					}
					catch(Exception e){}
					// onDismissDialog is skipped for id DID_LOGINBONUS_RESULT, and for DID_NOTIFICATION only when its
					// "userdata" is DID_LOGINBONUS_RETRY. Every other dismiss stops the loading animation.
					if (id != AbstractCommonDialog.DID_LOGINBONUS_RESULT && (id != AbstractCommonDialog.DID_NOTIFICATION || args.getInt("userdata") != AbstractCommonDialog.DID_LOGINBONUS_RETRY)) {
						onDismissDialog();
					}
				}
			});
			return d;
		} else {
			if (id == LOADING_DIALOG) {
				Dialog pd = new Dialog(this);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				pd.setContentView(R.layout.pop_loading);
				
				// load setting.
				i_img_loading = (ImageView) pd.findViewById(R.id.i_img_loading);
				// The layout is designed for a 640 px wide screen: at 1080 px the factor is
				// 1.6875, so the 176 px spinner becomes 297 px square.
				float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_img_loading, (int) (176 * SC_FACTOR), (int) (176 * SC_FACTOR));
				i_img_loading.setImageResource(R.drawable.ani_loading);
				i_img_loading.setVisibility(View.VISIBLE);
				arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();
				if (arrowAnimation != null) {
					arrowAnimation.start();
				}
				
				// The loading dialog cannot be closed with Back; only showLoading(false, ...)
				// dismisses it.
				pd.setCancelable(false);
				return pd;
			} else if (id == DOWNLOAD_RSC_DIALOG) {
				Dialog pd = new Dialog(this);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				pd.setContentView(R.layout.pop_rsc_download);
				// load setting.
				pd = fitLayoutRscDownloadDialog(pd);
				pd.setCancelable(false);
				
				// Copies the current window attributes and widens them to fill the screen, so the
				// download panel covers everything behind it.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(pd.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				pd.getWindow().setAttributes(lp);
				
				return pd;
				
			} else {
				// Any other id gets a notification layout. Ids with no case in the switch below
				// still fall back to super.onCreateDialog, and this dialog is dropped.
				Dialog pd = new Dialog(this);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				pd.setContentView(R.layout.pop_notification);
				pd.setCancelable(false);
				
				final Button i_btn_positive = (Button)pd.findViewById(R.id.i_btn_positive);
				final Button i_btn_negative = (Button)pd.findViewById(R.id.i_btn_negative);
				fitLayoutDialog(pd);
				
				final Dialog dialog = pd;//Method에서 사용하기 위해 Dialog를 재선언한다.
				switch (id) {
				case 10000:// default
				case PC_Variables.REQ_CODE_NOTICE_BLOCK_USER:
				case PC_Variables.REQ_CODE_CHANGE_DEVICE:
				{
					// A single button is used: the positive one is hidden and the negative one
					// closes the dialog.
					i_btn_positive.setVisibility(View.GONE);
					// Only the default id 10000 gets the confirm label; REQ_CODE_NOTICE_BLOCK_USER and REQ_CODE_CHANGE_DEVICE get OK.
					if (id == 10000) {
						i_btn_negative.setText(R.string.l_confirm);
					} else {
						i_btn_negative.setText(R.string.l_ok);
					}
					i_btn_negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// For REQ_CODE_NOTICE_BLOCK_USER and REQ_CODE_CHANGE_DEVICE this logs out and reopens IntroActivity on top
							// of a cleared stack. exitApplication runs afterwards for all three
							// ids, 10000 included.
							if (id == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER || id == PC_Variables.REQ_CODE_CHANGE_DEVICE) {
								// ログアウトしてログインに遷移
								ServiceLocator.getInstance().doLogout();
								Intent intent = new Intent(CocosNativeActivity.this, IntroActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("ba_act_close", false);
								startActivity(intent);
								CocosNativeActivity.this.finish();
							}
							exitApplication();

						}
					});
					break;
				}
				//////////////////////////////////////
				////DONA PENDING CHECK NETWORK STATUS ////
				//////////////////////////////////////
				case 28770:{
					// Confirming retries the pending charge before dismissing.
					i_btn_positive.setVisibility(View.GONE);
					i_btn_negative.setText(R.string.l_confirm);
					i_btn_negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BillingUtility.retryDonaChargeAction(CocosNativeActivity.this);
							dialog.dismiss();
						}
					});
					break;
				}
				//////////////////////////////////////
				////DONA PENDING CHECK RETRY CONFIRM////
				//////////////////////////////////////
				case 28771:{
					// Confirm retries using the Purchase serialised into args under
					// BILLING_RETRY_FAIL_DATA; cancel only dismisses and shows a toast.
					i_btn_positive.setText(R.string.l_confirm);
					i_btn_negative.setText(R.string.l_cancel_2);
					 final Bundle bundle = args;
					i_btn_positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Purchase retryPurchase = (Purchase)bundle.getSerializable(BillingUtility.BILLING_RETRY_FAIL_DATA);
							BillingUtility.retryDonaCharge(CocosNativeActivity.this, retryPurchase);
							dialog.dismiss();
						}
					});
					i_btn_negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							Toast.makeText(CocosNativeActivity.this, R.string.m_retry_dona_charge_when_app_launch, Toast.LENGTH_LONG).show();
						}
					});
					break;
				}
				//////////////////////////////////////
				////DONA PENDING CHECK RETRY RESULT MSG ////
				//////////////////////////////////////
				case 28772:
				case 28773:
				case 28774:
				case 28775:
				case 28776:
				case 28777:{
					i_btn_positive.setVisibility(View.GONE);
					i_btn_negative.setText(R.string.l_confirm);
					// Result messages use a single confirm button that only dismisses, drawn with
					// the positive-button background.
					i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
					i_btn_negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					break;
				}
				default:
					// Returns here, so the dialog built above for an unknown id is never used.
					return super.onCreateDialog(id, args);
				}
				return pd;
			}
		}
	}
	
	private void fitLayoutDialog(Dialog pd) {
		// ピクセルのサイズを取得(dip → px調整)
		double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		
		// タイトル(실디바이스 사이즈)
		((TextView)pd.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0*x_rate));
		
		// ディスクリプション
		((TextView)pd.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*x_rate));
		((TextView)pd.findViewById(R.id.i_txt_noti_desc)).setPadding(0, (int)(5*x_rate), 0, (int)(5*x_rate));
		
		// 配置ボタン
		((Button)pd.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12*x_rate));
		((Button)pd.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*x_rate));
		((Button)pd.findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12*x_rate));
		((Button)pd.findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*x_rate));
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// handle actions depend on earlier dialog.
		if (dialog instanceof AbstractCommonDialog) {
			// Pushed on every show, before prepare, so that button callbacks arriving during
			// prepare already find the dialog on the stack.
			mCommonDialogStack.push((AbstractCommonDialog) dialog);
			((AbstractCommonDialog) dialog).prepare(args);
		} 
		else if (id == LOADING_DIALOG) {
			synchronized (this) {
				// Set under the activity lock that showLoading also holds when it hides and clears
				// this field.
				loadingDialog = dialog;
			}
			arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();
			if (arrowAnimation != null) {
				arrowAnimation.start();
			}
			String message = args.getString("msg");
			// A message shorter than four characters is treated as missing: "abc" shows the
			// default loading text, and so does null or "".
			if (message != null && !message.isEmpty() && message.length() > 3) {
				((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
			} else {
				((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
			}
			return;
		}
		else if(id == DOWNLOAD_RSC_DIALOG){
			
			synchronized (this) {
				rscDownloadDiag = dialog;
			
				// OTHEHALLプログレスバー
				BubbleProgressBar2 i_oth_loading_progress = (BubbleProgressBar2)dialog.findViewById(R.id.i_oth_loading_progress);
				
				// Every show restarts the bar at 0 of 100 and the text at 0, then hands the views
				// to the downloader and starts the download 500 ms later, after the dialog is on
				// screen.
				i_oth_loading_progress.setMax(100);
				i_oth_loading_progress.setProgress(0);
				
				TextView i_txt_loading_progress = (TextView)dialog.findViewById(R.id.i_txt_loading_progress);
				i_txt_loading_progress.setText(getString(R.string.f_loading_progress, 0f));
				
				View downloadLay = dialog.findViewById(R.id.i_lay_rscdownload);
				
				rscDownloader.setProgressView(i_oth_loading_progress, i_txt_loading_progress, downloadLay, null);
				timerHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_START, 500);
			}
			return;
		} 

		//
		// ----- common fill for notification dialog
		//
		switch (id) {
		// All notification ids share this fill: the title and message come from the args keys
		// "title" and "message".
		case 10000:
		case PC_Variables.REQ_CODE_NOTICE_BLOCK_USER:
		case PC_Variables.REQ_CODE_CHANGE_DEVICE:
		////////////////////////////////////
		////DONA PENDING CHECK NETWORK STATUS ////
		////////////////////////////////////
		case 28770:
		////////////////////////////////////
		////DONA PENDING CHECK RETRY CONFIRM////
		////////////////////////////////////
		case 28771:
		////////////////////////////////////
		////DONA PENDING CHECK RETRY RESULT MSG ////
		////////////////////////////////////
		case 28772:
		case 28773:
		case 28774:
		case 28775:
		case 28776:
		case 28777:
		{
			((TextView) dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
			break;
		}
		default:
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	public void showLoading(boolean show, String message) {
		if (show) {
			// While the loading dialog is already visible only its text changes, so repeated calls
			// never stack dialogs.
			if (loadingDialog != null) {
				if (message != null && !message.isEmpty() && message.length() > 3) {
					((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
				} else {
					((TextView)loadingDialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
				}
			} else {
				final Bundle args = new Bundle();
				args.putString("msg", message);
				// showDialog runs onPrepareDialog, which sets loadingDialog; the dialog is not
				// shown once the activity is finishing.
				if (!isFinishing())
				showDialog(LOADING_DIALOG, args);
			}
		} else {
			// Dismissed and cleared under the same lock as the assignment in onPrepareDialog.
			// Hiding when nothing is shown does nothing.
			synchronized (this) {
				if (loadingDialog != null) {
					dismissDialog(LOADING_DIALOG);
					loadingDialog = null;
				}
			}
		}
	}
	
	/**
	 *	リソースダウンロード完了リスナー登録
	 */
	protected void registerRscDownloadCompleteListener() {
		// Must run before chkRscDownload so the end of the download, successful or not, closes the
		// download dialog.
		rscDownloader.setAvatarLayerStateListener(rscDownloadCompleteListener);
	}
	/**
	 * The dialog is closed on failure too; the isSuccess flag is not looked at here.
	 */
	private RscDownloadCompleteListener rscDownloadCompleteListener = new RscDownloadCompleteListener(){

		@Override
		public void finishDownload(boolean isSuccess) {
			showRscDownloadDiag(false);
		}
	};
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity and
	 * runs these messages there.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_START: {
				// Posted 500 ms after the download dialog is prepared.
				rscDownloader.startDownload();
				
				break;
			}
			case MSG_SET_STARSIGN: {
				Intent intent = new Intent(CocosNativeActivity.this, SelectStarsignActivity.class);
				// Opens the picker in its backward-compatibility mode, scheduled from onResume
				// when the star sign is unset.
				intent.putExtra("ba_loading_type", SelectStarsignActivity.BACKWARD_COMPATIBILITY);
				Util.addActivityFlagForSingleActivity(intent);
				startActivity(intent);
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	
	
	public void showRscDownloadDiag(boolean show) {
		if (show) {
			// The dialog is not shown once the activity is finishing; showing it leads to
			// onPrepareDialog, which needs rscDownloader.
			if (!isFinishing()) {
				showDialog(DOWNLOAD_RSC_DIALOG);
			}
		} else {
			synchronized (this) {
				// Hides and clears under the activity lock; calling it while hidden does nothing.
				if (rscDownloadDiag != null) {
					dismissDialog(DOWNLOAD_RSC_DIALOG);
					rscDownloadDiag = null;
				}
			}
		}
	}

	//
	// start resource download when startup info requires it
	//
	private void doRscDownload() {
		StartUpNoAuthM noauthM = PocketColonyDirector.getInstance().getStartUpNoAuth();
		// Nothing happens when no no-auth startup data is stored or when that data does not ask
		// for a download.
		if (noauthM != null && noauthM.need_download) {
			// Takes over the shared downloader for this activity and marks it foreground. The
			// completion listener is registered before the check, so its end closes the download
			// dialog.
			rscDownloader = RscDownloadUtil.getOwnership(this);
			rscDownloader.setContext(this);
			rscDownloader.setForeground();
			registerRscDownloadCompleteListener();
			rscDownloader.chkRscDownload(false);
		}
	}
	
	/////////////////////////////
	////// for scaling ///////
	////////////////////////////
	private Dialog fitLayoutRscDownloadDialog(Dialog d) {
		// ピクセルのサイズを取得(dip → px調整)
		int x_px = PC_Variables.getDisplayMetrics(this).screenWidth;
		
		//　全体部
		FrameLayout fl =(FrameLayout)d.findViewById(R.id.i_lay_downloader);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
		// Sizes are fractions of the screen width. At 1080 px the panel is 1044 x 272, the bar is
		// 864 x 64, the texts are (int)(1080 * 0.039 * 1.1) = 46 px, and the rocket is 81 x 74.
		fllp.width = (int)(x_px * 0.9672);
		fllp.height = (int)(x_px * 0.2519);
		fl.setLayoutParams(fllp);
		
		// プログレスバー
		BubbleProgressBar2 bar = (BubbleProgressBar2)d.findViewById(R.id.i_oth_loading_progress);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)bar.getLayoutParams();
		fllp1.width = (int)(x_px * 0.8);
		fllp1.height = (int)(x_px * 0.06);
		bar.setLayoutParams(fllp1);
		// The bar is also told its pixel width directly, matching its layout width.
		bar.setBarWidth(fllp1.width);

		// DOWNLOADING
		TextView tv = (TextView)d.findViewById(R.id.i_txt_down_message);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.1) );
		TextView tv1 = (TextView)d.findViewById(R.id.i_txt_loading_progress);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.1) );
		
		//ロケット
		ImageView iv = (ImageView)d.findViewById(R.id.i_img_rocket);
		FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp2.width = (int)(x_px * 0.075);
		fllp2.height = (int)(x_px * 0.0688);
		iv.setLayoutParams(fllp2);
		
		return d;
	}
	
	//
	// common message
	//
	public void checkCommonMessage() {

	}

	//
	// for showing users point
	//
	public void updateUserPointUI() {
	}
	

	/**
	 * Stops and releases the loading spinner animation; it is called from the common-dialog
	 * dismiss listener for all but the two login-bonus cases.
	 */
	@Override
	public void onDismissDialog() {
		if (arrowAnimation != null) {
			arrowAnimation.stop();
			arrowAnimation = null;
		}
	}

	@Override
	public void onDismissCommonDialog() {

	}

	@Override
	public void fetchAndOpenProfileDialog(int userid, boolean visitRoom) {
		// Delegates with fromLayer set to false.
		fetchAndOpenProfileDialog(userid, visitRoom, false);
	}

	public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom, final boolean fromLayer) {
		// fetch profile
		PocketColonyDirector.getInstance().fetchRoomUserProfileData(userid, new PocketColonyListener(
				CocosNativeActivity.this, false) {

			@Override
			public void onComplete(JsonResultModel rt, Object obj) {

				// The loading dialog is shown after the fetch is issued and is hidden here when
				// the result arrives, whether it succeeded or not.
				showLoading(false, "");
				
				if (rt.isSuccess()) {
					ProfileM info = (ProfileM) obj;

					// The profile and user id are stored in the director, and the dialog extras go
					// into dialogDatas/dialogId, before the native layer is asked to download the
					// tree thumbnails. The profile dialog is not shown here.
					PocketColonyDirector.getInstance().setColonianSet(
							new ProfileDialog.UserColonianIdSet(userid));
					PocketColonyDirector.getInstance().setProfileModel(info);
					dialogDatas = new Bundle();
					dialogDatas.putSerializable("profile", info);
					DebugManager.printLog("debug03", "avater activity  isVisitRoom: "+visitRoom);
					dialogDatas.putBoolean("toRoom", visitRoom);
					dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
					dialogDatas.putBoolean("fromLayer", fromLayer);
					dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(
							userid));
					dialogId = AbstractCommonDialog.DID_PROFILE;
					JNIInterface.nDownloadTreeThumb(
							ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(
									info));
				} else {
					// On failure a load-failure notification is shown, unless the activity is
					// finishing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog
												.makeBundle(
														getString(R.string.l_loading_data_fail),
														getString(R.string.m_load_profile_fail)));
							}
						}
					});
				}
			}

		});
		// show loading
		showLoading(true, getString(R.string.m_loading_profile));
	}
	
	//アバターレイヤーを閉じた後にプロファイルを開く処理
	public void fetchAndOpenProfileDialogAvatar(final int userid, final boolean visitRoom, final boolean myPlanet) {
		// fetch profile
		PocketColonyDirector.getInstance().fetchRoomUserProfileData(userid, new PocketColonyListener(
				CocosNativeActivity.this, false) {

			@Override
			public void onComplete(JsonResultModel rt, Object obj) {

				// Same flow as the three-argument fetchAndOpenProfileDialog, but it adds the
				// "myPlanet" extra and always stores fromLayer as false.
				showLoading(false, "");
				
				if (rt.isSuccess()) {
					ProfileM info = (ProfileM) obj;

					PocketColonyDirector.getInstance().setColonianSet(
							new ProfileDialog.UserColonianIdSet(userid));
					PocketColonyDirector.getInstance().setProfileModel(info);
					dialogDatas = new Bundle();
					dialogDatas.putSerializable("profile", info);
					DebugManager.printLog("debug03", "avater activity  isVisitRoom: "+visitRoom);
					dialogDatas.putBoolean("toRoom", visitRoom);
					DebugManager.printLog("debug03", "avater activity  DATA_KEY_B_MY_PLANET: "+myPlanet);
					dialogDatas.putBoolean("myPlanet", myPlanet);
					dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
					dialogDatas.putBoolean("fromLayer", false);
					dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(
							userid));
					dialogId = AbstractCommonDialog.DID_PROFILE;
					JNIInterface.nDownloadTreeThumb(
							ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(
									info));
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog
												.makeBundle(
														getString(R.string.l_loading_data_fail),
														getString(R.string.m_load_profile_fail)));
							}
						}
					});
				}
			}

		});
		// show loading
		showLoading(true, getString(R.string.m_loading_profile));
	}
	
/**
 * Same as the three-argument fetchAndOpenProfileDialogAvatar, plus the "hideside" extra carrying
 * ifHideSideFunc.
 */
public void fetchAndOpenProfileDialogAvatar(final int userid, final boolean visitRoom, final boolean myPlanet, final boolean ifHideSideFunc) {
		
		// fetch profile
		PocketColonyDirector.getInstance().fetchRoomUserProfileData(userid, new PocketColonyListener(
				CocosNativeActivity.this, false) {

			@Override
			public void onComplete(JsonResultModel rt, Object obj) {

				showLoading(false, "");
				
				if (rt.isSuccess()) {
					ProfileM info = (ProfileM) obj;

					PocketColonyDirector.getInstance().setColonianSet(
							new ProfileDialog.UserColonianIdSet(userid));
					PocketColonyDirector.getInstance().setProfileModel(info);
					dialogDatas = new Bundle();
					dialogDatas.putSerializable("profile", info);
					DebugManager.printLog("debug03", "avater activity  isVisitRoom: "+visitRoom);
					dialogDatas.putBoolean("toRoom", visitRoom);
					DebugManager.printLog("debug03", "avater activity  DATA_KEY_B_MY_PLANET: "+myPlanet);
					dialogDatas.putBoolean("myPlanet", myPlanet);
					dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
					dialogDatas.putBoolean("fromLayer", false);
					dialogDatas.putBoolean("hideside", ifHideSideFunc);
					dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(
							userid));
					dialogId = AbstractCommonDialog.DID_PROFILE;
					JNIInterface.nDownloadTreeThumb(
							ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(
									info));
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog
												.makeBundle(
														getString(R.string.l_loading_data_fail),
														getString(R.string.m_load_profile_fail)));
							}
						}
					});
				}
			}

		});
		// show loading
		showLoading(true, getString(R.string.m_loading_profile));
	}
	
	// ブロック or ブロック解除
	private void modifyBlock(int userid, final boolean block) {

		// The completion always shows the result message; no field of the result is read here.
		PocketColonyListener listener = new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showLoading(false, "");

						// show success message
						String name;
						// The nickname comes from the profile model set by the profile fetchers,
						// or from the room user profile when none is stored.
						if (PocketColonyDirector.getInstance().getProfileModel() != null) {
							name = PocketColonyDirector.getInstance().getProfileModel().nickname;
						} else {
							name = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
						}

						String title;
						String message;
						int userData;
						if (block) {
							title = getString(R.string.l_want_to_block_user);
							message = getString(R.string.m_user_blocked_own_planet, name);
							// POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR and POP_REQ_UNBLOCK_MODIFY_CONFIRMED have no case in handlePopupButtons, so their clicks
							// go to the common dialog stack.
							userData = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR;
						} else {
							title = getString(R.string.l_remove_block);
							message = getString(R.string.m_block_removed, name);
							userData = AbstractCommonDialog.POP_REQ_UNBLOCK_MODIFY_CONFIRMED;
						}
						// The message is shown with a single button and userData as its request
						// code.
						final Bundle data = NotificationDialog.makeBundle(title, message, 1, userData);
						if (!isFinishing())
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				});
				
			}
		};
		// do API
		if (block) {
			// The loading text depends on the direction, and the same listener serves both the
			// block and unblock calls.
			showLoading(true, getString(R.string.m_friend_blocking));
			BlockThread.doBlock(userid, listener);
		} else {
			// unblock
			showLoading(true, getString(R.string.m_friend_removing_block));
			BlockThread.unBlock(userid, listener);
		}
	}
	
	/**
	 * Empty here; the planet and room moves are left to subclasses.
	 */
	@Override
	public void loadToMoveToPlanet(int userid, String nickname) {
		// dummy
	}
	@Override
	public void loadToMoveToPlanetGalaxy(int userid, String nickname) {
		// dummy
	}
	@Override
	public void loadToMoveToRoom(int userid, String nickname) {
		// dummy
	}
	@Override
	public void loadToMoveToPlanetRandom() {
		// dummy
	}
	
	/**
	 * 背景セット
	 */
	public void setBackgroundAssetFilename(View bgView, String filename) {

		// 背景読み込みオプション
		DisplayImageOptions	displayImageOptions	= PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// Loaded from the APK assets by the image loader, with memory caching off and exact
		// scaling.
		String	assetfileName	= "assets://" + filename;

		ImageLoader	imageLoader	= ImageLoader.getInstance();
		// Loads synchronously, blocking the calling thread until the bitmap is decoded.
		Bitmap	backgroundImage	= imageLoader.loadImageSync(assetfileName, displayImageOptions);
		setBackgroundImageOnView(bgView, backgroundImage);

	}

	@SuppressWarnings("deprecation")
	/**
	 * 背景イメージをViewに設定する。
	 */
	private void setBackgroundImageOnView(View view, Bitmap backgroundImageBitmap) {

		// A null bitmap, for example a missing asset, leaves the current background unchanged.
		if(backgroundImageBitmap != null) {
			Resources	resources	= getResources();
			// On Jelly Bean and later setBackground is used; older versions use the deprecated
			// setBackgroundDrawable, which the annotation above allows.
			if(Util.hasJellyBean()) {
				setBackgroundImageOnViewOverJellybean(resources, view, backgroundImageBitmap);
			} else {
				setBackgroundImageOnViewUnderHoneyComb(resources, view, backgroundImageBitmap);
			}
		}
	}


	/**
	 * android < 4.1(JellyBean)の場合のviewへの背景イメージSET
	 */
	private void setBackgroundImageOnViewUnderHoneyComb(Resources resources, View view, Bitmap backgroundImageBitmap) {
		view.setBackgroundDrawable(new BitmapDrawable(resources, backgroundImageBitmap));
	}

	/**
	 * android >= 4.1(JellyBean)の場合のviewへの背景イメージSET
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundImageOnViewOverJellybean(Resources resources, View view, Bitmap backgroundImageBitmap) {
		view.setBackground(new BitmapDrawable(resources, backgroundImageBitmap));
	}

	public boolean isShowLoading(){
		// True from the moment onPrepareDialog stores the loading dialog until showLoading(false,
		// ...) clears it.
		return loadingDialog != null;
	}
}
