/*
 * Runs the launch screen: it draws a width-scaled cover image and logo, sets up tracking and ad
 * libraries, then walks a chain of startup requests before handing off to another activity. The
 * chain starts when the CommonBasicActivity hook onCreateUpdateDialog calls checkMaintenance; a
 * clear maintenance result leads to startUpNoAuth, whose success runs onStartApplication, which
 * either opens the intro screen or posts SPLASH_TIMEOUT to uiActionHandler. That message runs
 * goNext, which sends users without a login id to IntroActivity and otherwise runs doElbezaLogin
 * and then StartUpAuth, which picks the next screen. Completion listeners post UI work through
 * runOnUiThread, and the shared stopProcessing flag, locked on the activity, lets a failure, ban
 * or maintenance result cancel navigation still pending.
 */
package jp.elbeza.minime.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.buzzvil.sdk.buzzad.BuzzAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.GCMIntentService;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.activity.sub.LogoutActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.CommonBasicActivity;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.ReqHeaderCompleteListener;
import jp.elbeza.minime.common.service.RpcThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.startup.MaintenanceM;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpNoAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.utility.AssetFileManager;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RscDownloadUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.minime.utility.Util;

import kr.co.cashslide.Cashslide;

/**
 * Launch activity; it finishes itself once it has started the next screen or shown a terminal
 * dialog.
 */
public class CoverActivity extends CommonBasicActivity {
	
	private boolean stopProcessing = false ; // once set, pending navigation is skipped
	/**
	 * True until startUpNoAuth succeeds; while true, onResume does not call onStartApplication.
	 */
	private boolean isFirst = true;
	
	/**
	 * Full-width view whose background is the decoded cover bitmap; onDestroy clears that
	 * background before recycling the bitmap.
	 */
	private View coverView = null;
	private ImageView elbezaLogo = null ;
	
	/**
	 * True only when Variables.PHASE is "R"; it is one of the conditions for sending a user
	 * without a login id to the intro screen.
	 */
	boolean ifShowIntro = false;
	
	/**
	 * Message codes for uiActionHandler: SPLASH_TIMEOUT is posted 1100 ms after
	 * onStartApplication, REQHEADER_RETRY 1000 ms after a network login failure.
	 */
	private static final int SPLASH_TIMEOUT = 1;
	private static final int REQHEADER_RETRY = 2 ;
	
	/**
	 * Only logs Chartboost's initialization; it is registered in onCreate for the same APPID
	 * values that gate every other Chartboost call here.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		
		@Override
		public void didInitialize() {
			Log.d("adlog", "chartboost didInitialize");
		}
	};

	/**
	 * Cover image decoded from assets in init; held so it can be recycled before a new decode and
	 * again in onDestroy.
	 */
	private Bitmap titleBmp = null;

	/**
	 * Set to false when the user cancels an optional update in onCancelBtn; doElbezaLogin reads it
	 * when deciding whether to open LogoutActivity.
	 */
	private boolean processUpdate = true ;
	/**
	 * Set by checkMaintenance; a pending maintenance also blocks the logout redirect in
	 * doElbezaLogin.
	 */
	private boolean mtncYn = false ;
	/**
	 * Message for MaintenanceActivity: messagehtml when it is non-empty, otherwise message.
	 */
	private String mtncMsg ;
	
	/**
	 * Counts consecutive ECODE_NETWORK failures from auto login; reset before each fresh login and after
	 * giving up.
	 */
	private int reqHeaderRetry ;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
		// Builds every dialog this activity shows from the pop_notification layout, with no title
		// bar, a transparent window background and no cancel on back press, so the only way out is
		// the button wired below.
		Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.pop_notification);
		dialog.setCancelable(false);
		
		Button i_btn_positive = (Button) dialog.findViewById(R.id.i_btn_positive);
		Button i_btn_negative = (Button) dialog.findViewById(R.id.i_btn_negative);

		// Without args the title and message stay as in the layout and fitLayout is skipped, so
		// the dialog keeps its unscaled sizes.
		if( args != null ) {
			((TextView)dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
			
			fitLayout(dialog);			
		}
		
		// REQ_CODE_NOTICE_BLOCK_USER follows banFlag "A" in StartUpAuth; REQ_CODE_CRITICAL_LOADING_ERROR follows a failed startup request. Any
		// other id goes to the superclass.
		if( id == 10000 
				|| id == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER || id == PC_Variables.REQ_CODE_CHANGE_DEVICE) {
			
			// The single-button dialogs hide the positive button and reuse the negative one as the
			// confirm button.
			i_btn_positive.setVisibility(View.GONE);
			
			if(id == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER || id == PC_Variables.REQ_CODE_CHANGE_DEVICE ) {
				i_btn_negative.setText(R.string.l_ok);	
			} else {
				i_btn_negative.setText(R.string.l_confirm);	
			}
			
			i_btn_negative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// blocked-user dialogs also log the user out
					if(id == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER || id == PC_Variables.REQ_CODE_CHANGE_DEVICE ) {
						ServiceLocator.getInstance().doLogout();
					}
					finish();
				}
			});
			
		} else if(id == PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR) {
			
			i_btn_positive.setVisibility(View.GONE);
			
			i_btn_negative.setText(R.string.l_confirm);
			
			i_btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			return super.onCreateDialog(id,args);
		}
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Without a network connection ConnectCheckActivity is started in a new task, but onCreate
		// still runs all the setup below.
		CommonServiceLocator comm = CommonServiceLocator.getInstance();
		
		if( !comm.isNetworkConnected() ) {
		     
			Intent intent = new Intent(this, ConnectCheckActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		 
		}
		
		isFirst = true;
		
		// Cleared on each launch; checkMaintenance writes the real value once the maintenance file
		// has been read.
		ResourcesUtil.saveBoolPreference("pk_now_maintenance", false);

		// permitAll lifts StrictMode's thread checks, so disk and network work on this thread is
		// not flagged.
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		 
		// AssetFileManager keeps its context in a static field, set here before init opens any
		// assets.
		AssetFileManager.context = getBaseContext(); 
		FrameLayout main = new FrameLayout(getBaseContext());
		
		// Posted so it runs after the first layout pass, when the decor view's visible frame is
		// known; for example a frame with top 48 and bottom 1920 gives statusBarHeight 48 and
		// screenHeight 1872.
		main.post(new Runnable() {
			public void run() {
				Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				
				PC_Variables.displayMetrics = new PC_Variables.MyDisplayMetrics() ;
				 getWindowManager().getDefaultDisplay().getMetrics(PC_Variables.displayMetrics);
				 PC_Variables.displayMetrics.screenWidth = PC_Variables.displayMetrics.widthPixels ;
				 PC_Variables.displayMetrics.statusBarHeight = r.top ;
				 PC_Variables.displayMetrics.screenHeight = r.bottom - r.top ;
				
				 // Shop grid sizes are set to fixed values alongside the metrics, then everything
				 // is saved through saveDisplayMetrics.
				 PC_Variables.commonShopItemsPerLine = 4;
				 PC_Variables.commonShopGroupItems = 7;
				 
				 PC_Variables.saveDisplayMetrics(PC_Variables.displayMetrics) ;
			}
		});
		
		setContentView(main);
		
		// Runs before the posted runnable above, so init reads whatever getDisplayMetrics returns
		// at this point and falls back to the default display width when that is null.
		init(main);
		
		// check whether tapjoy is available
		String tapjoyAppId = getString(R.string.tapjoy_app_id);
		String tapjoyAppSecretKey = getString(R.string.tapjoy_app_secret_key);
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The connect result only flips the Tapjoy availability flag on ServiceLocator; nothing in
		// this activity waits for it.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), tapjoyAppId,tapjoyAppSecretKey, connectFlags,
			new TapjoyConnectNotifier() {
				@Override
				public void connectSuccess() {
			    	ServiceLocator.getInstance().setTapjoyIsAvailable(true);
				}
				@Override
				public void connectFail() {
			    	ServiceLocator.getInstance().setTapjoyIsAvailable(false);
				}
		});
		
		// broadcast the app-closing signal
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
		 
		// Removes any notification posted under the id R.string.app_name.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	notificationManager.cancel(R.string.app_name);

		SoundEffectManager.getInstance().initialize(getApplicationContext());
		
		// clearInstance is called before getInstance, and the context and menu flags below are set
		// on the instance getInstance then returns.
		PocketColonyDirector.clearInstance();
		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		
		mdir.setContext(getApplicationContext());
		mdir.mainMenuOpened = true;
		mdir.isFromKakao=false;

		BadgeUtil.getInstance().initStorage(this.getBaseContext());
		
		// The GCM sender id comes from resources and must be handed to GCMIntentService before
		// startGCM runs.
		String SENDER_ID = getBaseContext().getString(R.string.GCM_SENDER_ID);
		GCMIntentService.setSenderId(SENDER_ID);
		ServiceLocator.getInstance().startGCM(this);
		
		ResourcesUtil.saveBoolPreference( "pk_first_common_message", true );
		
		// create nomedia folder

		String nomediaPath = PC_ItemFolderPolicy.nomediaPath();
		
		// The directory is built from the download resource dir plus the nomedia path and created,
		// with parents, only when it does not already exist.
		File checkDir =new  File(FileUtil.getDownloadRscDir() + nomediaPath) ;
		
		 DebugManager.printLog("debug05", "5555 nomedia path : " + nomediaPath);
		
		if(!checkDir.exists()) {
			   DebugManager.printLog("debug05", "5555 nomedia path : chkdir before: " + checkDir.exists() 
					   );
			checkDir.mkdirs();
			   DebugManager.printLog("debug05", "5555 nomedia path : chkdir after: " + checkDir.exists());
		}
 
		FlurryAgent.logEvent(getString(R.string.f_start_app));
		
		// AppsFlyer tracking is sent only when the key resource is non-empty.
		if (getString(R.string.apps_flyer_key).length() > 0){
			AppsFlyerLib.setAppsFlyerKey(getString(R.string.apps_flyer_key));
			AppsFlyerLib.setCurrencyCode("USD");
			AppsFlyerLib.setUseHTTPFalback(true);
			AppsFlyerLib.sendTracking(getApplicationContext());
		}

		ifShowIntro = Variables.PHASE.equals("R") ;
		
		// Runs only for one APPID value and only while the "cash_slide" preference is absent;
		// saving it afterwards makes later launches skip this branch while it stays stored.
		if(getString(R.string.APPID).equals("24005")
				&& !ResourcesUtil.isContainPreference("cash_slide") ) {
			DebugManager.printLog("debug05", "---- kr cashslide start ----");
			Cashslide cashslide =new Cashslide(this, getString(R.string.apps_cashslide_key));
			cashslide.appFirstLaunched();
			DebugManager.printLog("debug05", "---- kr cashslide success ----");
			ResourcesUtil.saveBoolPreference("cash_slide", true);
		} else {
			DebugManager.printLog("debug05", "---- kr cashslide skip ---- ");
		} 
		
		// chartboost
		if(getString(R.string.APPID).equals("21005") ||
				getString(R.string.APPID).equals("24005") ||
				getString(R.string.APPID).equals("25005") ) {
			
			Chartboost.startWithAppId(this, getString(R.string.apps_chartboost_appid),getString(R.string.apps_chartboost_signnature));
			Log.d("adlog", "chartboost init");
			
			DebugManager.printLog("debug05", "---- en kr chartboost success ----");
			// Notify the beginning of the Activity.
			Chartboost.setDelegate(delegate);
	    	Chartboost.onCreate(this);
		}
	
		if(getString(R.string.APPID).equals("24005")) {
			BuzzAd.init(this, getString(R.string.apps_buzzad_appid));
			
			// Flag an Install Action when your user opens the app
			BuzzAd.actionCompleted(this);
		}

		
	}
	
	/**
	 * Builds the cover and logo inside main, scaling from a 640-wide design to the screen width w.
	 */
	public void init(FrameLayout main) {
		
		getWindow().setBackgroundDrawable(null);
		
		int w=0;
		if (PC_Variables.getDisplayMetrics(null) != null) {
			w = PC_Variables.getDisplayMetrics(null).screenWidth;
		} else {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			w = display.getWidth();  
		}
		
		coverView = new View(getBaseContext());
		
		// set background
		try {
			
			// Recycles any bitmap left from an earlier init call before a new one is decoded into
			// titleBmp.
			if( titleBmp != null ) {
				titleBmp.recycle();
			}
			
			InputStream titleStream = getAssets().open(PC_ItemFolderPolicy.getImagePathLoginWithFileName("background_intro_ip5"));
			try {
				titleBmp = BitmapFactory.decodeStream(titleStream);
			} finally {
				titleStream.close();
			}
			setBG(coverView, titleBmp );
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		main.addView(coverView);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)coverView.getLayoutParams();
		fllp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		
		// Keeps the 640 by 1136 aspect of the cover image: for w 1080 the factor is 1.6875 and the
		// height is 1917 pixels.
		fllp.height = (int)( ( w / 640.0 ) * 1136  );
		fllp.gravity = Gravity.CENTER ;
		coverView.setLayoutParams(fllp);
		
		elbezaLogo = new ImageView(getBaseContext());
		Drawable crossDrawable = getBaseContext().getResources().getDrawable(R.drawable.elbeza_logo_white);
		elbezaLogo.setImageDrawable(crossDrawable);
		main.addView(elbezaLogo) ;
		
		// All logo measures are 640-based design values times w/640; for w 1080, 32, 141 and 36
		// become 54, 237 and 60 after truncation.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, elbezaLogo, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)( ( w / 640.0 ) * 32 ), (int)( ( w / 640.0 ) * 141 ), (int)( (w / 640.0) * 36));
		
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)elbezaLogo.getLayoutParams();
		// Anchors the logo at the horizontal center of the bottom edge.
		fllp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM ;
		elbezaLogo.setLayoutParams(fllp1);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBG(View v, Bitmap titleBmp ) {
		 try {
			 
			 if( titleBmp == null ) {
				 
				 if(Util.hasJellyBean()) {  
					 v.setBackground(null);  
                 } 
                 else {  
                	 v.setBackgroundDrawable(null); 
                 }  
				 
			 } else {
				 
				 Resources resources=getResources();
				 if(Util.hasJellyBean()) {
					 v.setBackground(null);  
					 v.setBackground(new BitmapDrawable(resources,titleBmp));
				 } else {
					 v.setBackgroundDrawable(null); 
					 v.setBackgroundDrawable(new BitmapDrawable(resources,titleBmp)); 
				 } 
			 }

		 } catch (Exception e) {
			 
		 }
	}
	
	@Override
	protected void onPause() {
		// Chartboost calls in every lifecycle method are gated by the same three APPID values used
		// in onCreate.
		super.onPause();
		
		// pause ad chartboost
		if(getString(R.string.APPID).equals("21005") ||
				getString(R.string.APPID).equals("24005") ||
				getString(R.string.APPID).equals("25005") )
		Chartboost.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// on the first start the startup request calls onStartApplication itself
		if(!isFirst) {
			onStartApplication();
		}
		
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.app_id));
		
		// resume ad chartboost
			if(getString(R.string.APPID).equals("21005") ||
					getString(R.string.APPID).equals("24005") ||
					getString(R.string.APPID).equals("25005") )
			Chartboost.onResume(this);
	}
	
	@Override
	protected void onDestroy() {

		// Drops any pending SPLASH_TIMEOUT or REQHEADER_RETRY so neither fires after the activity
		// is gone.
		uiActionHandler.removeCallbacksAndMessages(null);
		
		if( titleBmp != null ) {
			
			// The background is cleared before recycle so the view no longer holds a drawable
			// wrapping the recycled bitmap.
			if( coverView != null ) {
				setBG(coverView, null );
			}
			
			try {
				titleBmp.recycle();
			} catch(Exception e) {
			}
			
		}
		super.onDestroy();
		
		// destroy ad chartboost
		if(getString(R.string.APPID).equals("21005") ||
				getString(R.string.APPID).equals("24005") ||
				getString(R.string.APPID).equals("25005") )
		
		Chartboost.onDestroy(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
		
		// chartboost
		if(getString(R.string.APPID).equals("21005") ||
				getString(R.string.APPID).equals("24005") ||
				getString(R.string.APPID).equals("25005") )
		
		Chartboost.onStart(this);
	}
	
	@Override
	protected void onStop() {
		 
         super.onStop();
         
         FlurryAgent.onEndSession(this);
         
         // chart boost
         if(getString(R.string.APPID).equals("21005") ||
     			getString(R.string.APPID).equals("24005") ||
     			getString(R.string.APPID).equals("25005") )
 		
         	Chartboost.onStop(this);
         
	}
	
	@Override
	public void onCreateUpdateDialog() {
		
		// Falls back to an empty version name when the package lookup throws or versionName is
		// null.
		String versionname = "";
		try {	
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionname = info.versionName;
		} catch(Exception e) {
			//Oops. Can't find version name
		}
		if(versionname ==null) {
			versionname = "";
		}

			CommonServiceLocator csl = CommonServiceLocator.getInstance();
			// Keys are resource-name strings mapped to pop_notification ids, so the shared dialog
			// is built from the same layout as this activity's own dialogs.
			csl.putData("R.layout.common_version_dialog", R.layout.pop_notification);
			
			csl.putData("R.id.common_btn_update", R.id.i_btn_positive);
			csl.putData("R.string.common_btn_update", R.string.common_btn_update);
			
			csl.putData("R.id.common_btn_cancel", R.id.i_btn_negative);
			csl.putData("R.string.common_btn_cancel", R.string.common_btn_cancel);
			
			csl.putData("R.id.common_version_title", R.id.i_txt_title);
			csl.putData("R.string.common_version_check_title", CoverActivity.this.getResources().getString(R.string.common_version_check_title) );
			// Both title keys receive the same common_version_check_title text, and both confirm
			// keys below receive common_version_confirm_app formatted with the version name.
			csl.putData("R.string.common_min_version_check_title", CoverActivity.this.getResources().getString(R.string.common_version_check_title) );
			
			csl.putData("R.id.common_version_txt", R.id.i_txt_noti_desc);
			csl.putData("R.string.common_min_version_confirm_app", CoverActivity.this.getResources().getString(R.string.common_version_confirm_app, versionname) );
			
			csl.putData("R.string.common_version_confirm_app", CoverActivity.this.getResources().getString(R.string.common_version_confirm_app, versionname) );
			csl.putData("R.string.common_version_network_notconnected", R.string.common_version_network_notconnected);
			
			csl.putData("R.string.l_confirm", R.string.l_confirm);
			
			checkMaintenance();
	}
	
	@Override
	public void onCancelBtn() {
		if(!CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()) {
			processUpdate = false ;
			goNext();
		}
	}
	
	
	private void checkMaintenance()
	{
		StartUpThread appT = new StartUpThread("/maintenance.android.txt");
		
		appT.setCompleteListener(new PocketColonyCompleteListener(){

			@Override
			public void onCompleteAction(JsonResultModel rt) {
				
				MaintenanceM mtnc = (MaintenanceM)rt.getResultData();
				
				if(mtnc != null){
					mtncYn = mtnc.success;
					if(mtnc.messagehtml != null && !"".equals(mtnc.messagehtml)){
						mtncMsg = mtnc.messagehtml;
					} else {
						mtncMsg = mtnc.message;
					}
					
					// Stored as a preference so pk_now_maintenance reflects the latest result.
					ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);
					if(mtncYn){
						// Set before isMaintenance so navigation already in flight elsewhere
						// stops.
						synchronized (CoverActivity.this) {
							stopProcessing = true ;
						}
						isMaintenance();
					} else {
						CoverActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								startUpNoAuth();
							}
						});
					}
				} else {
					CoverActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							startUpNoAuth();
						}
					});
				}
			}
		});
		appT.start();
	}
	
	/**
	 * Starts MaintenanceActivity with the stored message and finishes when mtncYn is set; returns
	 * mtncYn either way so callers can stop.
	 */
	private boolean isMaintenance() {
		if( mtncYn ) {
			Intent intent = new Intent( this, MaintenanceActivity.class);
			intent.putExtra("ba_mtnc_msg", mtncMsg);
			Util.addActivityFlagForSingleActivity(intent);
			startActivity( intent );
			finish();
		}
		
		return mtncYn ;
	}
	
	
	private void startUpNoAuth() {
		// Requests the no-auth startup info; on success it stores the data, binds the server host
		// from its version info, runs the version check and continues on the UI thread.
		StartUpThread t = new StartUpThread("/rpc/startup/noauth/info");
		t.setCompleteListener(new PocketColonyCompleteListener(){
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				if(result.success){
					
					StartUpNoAuthM data = (StartUpNoAuthM) result.getResultData();
					PocketColonyDirector.getInstance().setStartUpNoAuth(data);
					// The host comes from modifyConnectUrl applied to the returned version info.
					ServiceLocator.getInstance().bindServerHost(PocketColonyDirector.getInstance().modifyConnectUrl(data.versioninfo));
					PocketColonyDirector.getInstance().setStartUpNoAuth(data);
					ServiceLocator.getInstance().doVersionCheck(data.versioninfo);
					// Cleared on the listener's thread before the UI runnable below is posted.
					isFirst = false;
					
					CoverActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Order here: the invite link is handled first, then sendCheckMessage,
							// then onStartApplication.
							checkAffInvite();
							sendCheckMessage();
							onStartApplication();
						}
					});
				} else {
					CoverActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							synchronized (CoverActivity.this) {
								// Blocks pending navigation; dialog REQ_CODE_CRITICAL_LOADING_ERROR then finishes this
								// activity.
								stopProcessing = true ;
							}
							if(!isFinishing())
								showDialog(PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		});
		t.start();
	}
	
	/**
	 * Created with the default constructor as a field, so it is bound to the looper of the thread
	 * that constructs the activity, and its messages run there.
	 */
	private Handler uiActionHandler = new Handler() {
		public void handleMessage(Message msg) {
		
			// Both messages are dropped while a forced update is pending or once this activity is finishing.
			if(!isFinishing() && !CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()) {
				if(msg.what == SPLASH_TIMEOUT) {
					goNext();
				} else if(msg.what == REQHEADER_RETRY) {
					// The failed login set stopProcessing; it is cleared so the retried login can
					// navigate again.
					synchronized (CoverActivity.this) {
						stopProcessing = false ;				
					}
			 		doElbezaLogin();
				} 
			}
		};
	};
	
	private void checkAffInvite() {
		
		if(PocketColonyDirector.getInstance().getStartUpNoAuth() != null ) {
			
			if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.afflink && TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid()) ) {
				// check aff invitation
				DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrl newinvitationlink is on");
				
				Intent intent = getIntent();
				String action = intent.getAction();
				// A VIEW intent whose URI host is "func" and path is "/aff" carries the invite:
				// query parameter p is the code and e the extra, with a missing or empty e stored
				// as "".
				if( Intent.ACTION_VIEW.equals(action) ) {
					Uri uri = intent.getData();
					
					if( uri != null && uri.getHost().equals("func") && uri.getPath().equals("/aff")) {
						
						String affcode = uri.getQueryParameter("p");
						String affextra = uri.getQueryParameter("e");
						
						if(StringUtil.isEmptyString(affextra))
							affextra = "";
						
						if(affcode != null && affextra != null) {
							DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrl Intent invite url : affcode :"+affcode+", affextra:"+affextra);
							PocketColonyDirector.getInstance().saveInviteInfo(affcode, affextra);
							
							if(PocketColonyDirector.getInstance().getMyMid() > 0) {
								DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrl registered user : " + String.valueOf(PocketColonyDirector.getInstance().getMyMid()));
							} else {
								DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrl non registered user : " + String.valueOf(PocketColonyDirector.getInstance().getMyMid()));
							}
							
						}
					}
					
				} else {
					// When launched other than by a VIEW intent, it opens the invite page for the
					// RES_LANG_CODE language ("en" when that is empty) in a browser and finishes.
					String lang = getString(R.string.RES_LANG_CODE);
					if(StringUtil.isEmptyString(lang))
						lang = "en";
					Uri uri = Uri.parse("http://invite.example/" + lang + "/i/c.htm");
					Intent newintent = new Intent(Intent.ACTION_VIEW, uri);
					DebugManager.printLog("debug05", "start browser intent : " + newintent.getDataString());
					
					startActivity(newintent);
					finish();
				}
			} else {
				DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrlnewinvitationlink is off");
			}
			
		} else {
			DebugManager.printLog("debug05", "[DEBUG] new:startupCheckUrl PocketColonyDirector.getInstance().getStartUpNoAuth() is null");
		}
	}
	
	private void onStartApplication() {
	
		if( ifShowIntro 
				&& TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid()) 
				&& !CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()
				&& ResourcesUtil.loadIntPreference("pk_intro_seen") != 1 
				) {
			
			Intent intent = new Intent( this, AvatarActivity.class);
			intent.putExtra("ba_screen_id", PC_Variables.ScreenId.INTRO);
			startActivity( intent );
			finish();
			
		} else {
			// isMaintenance is checked again here; when it is set, it opens MaintenanceActivity
			// and neither the timer nor the download starts.
			if( !isMaintenance() ) {
				uiActionHandler.sendEmptyMessageDelayed(SPLASH_TIMEOUT, 1100) ;
				
				// Takes ownership of the shared downloader, points it at this activity, starts its
				// background work and then releases ownership.
				RscDownloadUtil downloader = RscDownloadUtil.getOwnership(this) ;
				downloader.setContext(this) ;
				downloader.beginBackgroundProcess();
				RscDownloadUtil.freeOwnership(this) ;
			}
		}
	}
	
	private void StartUpAuth() {
		// Requests the authenticated startup info, sending the GCM registration id as deviceToken,
		// and on success picks the next screen.
		StartUpThread t = new StartUpThread("/rpc/startup/auth/info");
		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if(result.success) {
					
					StartUpAuthM data = (StartUpAuthM)result.getResultData();
	
					PocketColonyDirector.getInstance().setStartUpAuth(data);
					PocketColonyDirector.getInstance().processCommonData(result);
					
					// Ban flag "A" stops navigation and shows dialog REQ_CODE_NOTICE_BLOCK_USER, which logs out on
					// confirm.
					if(data.banFlag.equals("A")) {
						
						synchronized (CoverActivity.this) {
							stopProcessing = true ;		
						}
							
						CoverActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if(!isFinishing())
									showDialog(PC_Variables.REQ_CODE_NOTICE_BLOCK_USER, NotificationDialog.makeBundle(getString(R.string.l_notice)
																								, getString(R.string.m_notice_block_user)));
							}
						});
					
					} else {
						
						Intent intent = null ;
						
						// No login id goes to IntroActivity with the return flag; otherwise,
						// unless the intro condition matches, LoadingActivity is used.
						if(TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())) {
							
							intent = new Intent(CoverActivity.this, IntroActivity.class);
							
							intent.putExtra("bundle_param_return_from_other_page", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
						} else if( ifShowIntro && TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())
								&& !CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()
								&& ResourcesUtil.loadIntPreference("pk_intro_seen") != 1) {
							
							intent = new Intent(CoverActivity.this, AvatarActivity.class);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.INTRO);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									
						} else {
							PocketColonyDirector mdir = PocketColonyDirector.getInstance();
							
							intent = new Intent(CoverActivity.this, LoadingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
							
							// makeStartupBundle is passed istutorialfinish from the auth data, or
							// true when no auth data is stored; its bundle becomes the intent's
							// extras.
							if( mdir.getStartUpAuth() != null  ) {
								mdir.makeStartupBundle(getIntent(), getBaseContext(), mdir.getStartUpAuth().istutorialfinish);
							} else {
								mdir.makeStartupBundle(getIntent(), getBaseContext(), true);
							}
							
							Bundle startupBundle = mdir.getStartupBundle();
							intent.putExtras(startupBundle);
						}
						
						// Checked under the activity lock so a ban, failure or maintenance flag
						// set elsewhere cancels this navigation.
						synchronized (CoverActivity.this) {
							if( stopProcessing )
								return ;
						}
						
						if(!stopProcessing) {
							startActivity(intent);
							finish();
						}	
					}
					
				} else {
					CoverActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(!isFinishing())
								showDialog(PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		} 
		);
		t.start();
	}
	
	private void doElbezaLogin() {
		
		CommonServiceLocator commlocator = CommonServiceLocator.getInstance();
		
		commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
			
			@Override	
			public void onCompleteReqHeader(final JsonResultModel rt) {
				if(rt.success) {
					String userkey = rt.getHeader().getUserkey();
					PocketColonyDirector.getInstance().setMyUserKey(userkey);
					commlocator.doSuccessLogin();
					StartUpAuth();
				} else {
					
					synchronized (CoverActivity.this) {
						stopProcessing = true ;		
					}
					
					String eMsg = rt.getMessage();
					
					DebugManager.printError("REQHEADER ERROR :" + eMsg);
					
					// Counted before the test: the first and second ECODE_NETWORK failures retry after 1000
					// ms, and the third gives up. That is three attempts in all.
					reqHeaderRetry ++ ;
					// error ECODE_NETWORK is retried up to three times
					if( rt.getEcode() == RpcThread.ECODE_NETWORK && reqHeaderRetry < 3 ) {
						uiActionHandler.sendEmptyMessageDelayed(REQHEADER_RETRY, 1000) ;
					} else {
						
						reqHeaderRetry = 0 ;
						
						// Codes 6001 to 6099 and 6301 open LogoutActivity; every other error,
						// including a third ECODE_NETWORK failure, opens ConnectCheckActivity with
						// close_yn false.
						if( (rt.ecode > 6000 && rt.ecode < 6100) || rt.ecode == 6301 ) {
							CoverActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// LogoutActivity opens only when no maintenance is pending and
									// either the update is not forced or the user cancelled it in
									// onCancelBtn.
									if( (!CommonServiceLocator.getInstance().getAppInfo().isForceUpdate() || !processUpdate) 
											&& !mtncYn 
											) {
										Intent intent = new Intent( CoverActivity.this, LogoutActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    	startActivity(intent);
								    	finish();
									}
								}
							});
						} else {
							CoverActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Intent intent = new Intent( CoverActivity.this, ConnectCheckActivity.class);
									intent.putExtra("close_yn",false);
									startActivity(intent);
									finish();
								}
							});
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Runs after the splash delay or an update cancel: no login id goes to IntroActivity,
	 * otherwise the retry count is reset and login starts.
	 */
	private void goNext() {
		if(CommonUtil.isEmptyString(PocketColonyDirector.getInstance().getLoginid()) ) {
			Intent intent = new Intent(CoverActivity.this, IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// When stopProcessing is set it returns before startActivity and finish, leaving this
			// activity open for the dialog or redirect that set it.
			synchronized (CoverActivity.this) {
				if( stopProcessing )
					return ;
			}
			
			if(!stopProcessing)
				startActivity(intent);
			finish();
		} else {
			reqHeaderRetry = 0 ;
			doElbezaLogin();
		}
	}
	
	private void fitLayout(Dialog dialog) {

		if( PC_Variables.getDisplayMetrics(null) != null ) {

			double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f ;
			
			//Title label
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_txt_title)
							, (int)(  575 * mFactorSW )
							, (int)( 64 * mFactorSW ) );

			((TextView)dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * mFactorSW ) );
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW ) );
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
			
			((Button)dialog.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
			((Button)dialog.findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
			((Button)dialog.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW) );
			((Button)dialog.findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW) );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml) 
					, (int)( 22 * mFactorSW )
					, LayoutUtil.NONE_PARAM );
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr) 
					, (int)( 22 * mFactorSW )
					, LayoutUtil.NONE_PARAM );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml_sub) 
					, (int)( 22 * mFactorSW )
					, LayoutUtil.NONE_PARAM );
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr_sub) 
					, (int)( 22 * mFactorSW )
					, LayoutUtil.NONE_PARAM );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_lb) 
					, (int)( 22 * mFactorSW )
					, (int)( 34 * mFactorSW ) );
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mb) 
					, LayoutUtil.NONE_PARAM
					, (int)( 34 * mFactorSW ) );
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_rb) 
					, (int)( 22 * mFactorSW )
					, (int)( 34 * mFactorSW ) );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_lay_buttons) 
					, LayoutUtil.NONE_PARAM
					, (int)( 80 * mFactorSW ) );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_btn_negative) 
					, (int)( 228 * mFactorSW )
					, (int)( 80 * mFactorSW ) );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_btn_positive) 
					, (int)( 228 * mFactorSW )
					, (int)( 80 * mFactorSW ) );
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_buttom) 
					, (int)(  575 * mFactorSW )
					, (int)( 34 * mFactorSW ) );
		}
	}	
}
