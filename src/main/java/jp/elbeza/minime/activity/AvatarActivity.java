/*
 * Hosts the main avatar screen: a Cocos2d-x GL surface for the native scenes, with swappable
 * native-side UI handler views stacked above it, and it keeps the two in step as the user moves
 * between screens. A stack of ScreenIds records navigation. pushUserInterface, setUserInterface,
 * replaceUserInterface and goBackScreenWithResult all go through changeUserInterface, which swaps
 * the handler view and then calls setAvatarContent to tell the native layer which scene or mode to
 * show. Native callbacks come in through layerStateListener, and activity results come in through
 * uiHandler. In-app purchases of dona run in order: register a charge with the server, launch the
 * purchase flow, then consume and report the result. Planet and room data are fetched on worker
 * threads, stored in PocketColonyDirector, and then applied on the UI thread.
 */
package jp.elbeza.minime.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.GCMIntentService;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PC_Variables.LayerId;
import jp.elbeza.minime.PC_Variables.ScreenId;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.minime.activity.avatar.AbstractShopUIHandler;
import jp.elbeza.minime.activity.avatar.GLBaseRenderer;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.RequestSSLThread;
import jp.elbeza.minime.common.service.RequestThread;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.InnerLinkM;
import jp.elbeza.minime.service.common.MoveLinkM;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.plant.PlantThread;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.room.RoomThread;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.minime.utility.billing.BillingUtility;
import jp.elbeza.minime.view.AvatarInterfacePopup;
import jp.elbeza.minime.view.CamaraLayer;
import jp.elbeza.minime.view.MenuIcon;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALI_SCENE_ID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AvatarActivity extends CocosNativeActivity
{
	/**
	 * Preference key qualified by this class's canonical name;
	 * sendIntroCloseBroadcastIntentIfFromIntro writes it as true the first time the activity
	 * starts after the intro.
	 */
	public static final String PREF_KEY_ALREADY_LOGIN
																	= AvatarActivity.class.getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN";

	public static final double FONT_RATE = 0.039;
	/**
	 * Message code that uiHandler recognises; onActivityResult posts it with the request code in
	 * arg1, the result code in arg2 and the Intent in obj.
	 */
	private static final int POST_ACTIVITY_RESULT = 1;
	
	Cocos2dxGLSurfaceView		gLSurfaceView;
	/**
	 * Created only when checkCameraHardware passes and isKitKat is false; otherwise it stays null
	 * and cameraLayout takes child slot 0 instead.
	 */
	CamaraLayer 					mCameraView;

	/**
	 * Set in onCreateView when the SDK level is 16 or higher; when true, the CamaraLayer is never
	 * created.
	 */
	private boolean isKitKat = false;
	
	//내부 유저 인터페이스를 위한 레이아웃
	private FrameLayout i_background;
	public Cocos2dxGLSurfaceView getgLSurfaceView()
	{
		return gLSurfaceView;
	}
	public FrameLayout getI_background()
	{
		return i_background;
	}
	public CamaraLayer getmCameraView()
	{
		return mCameraView;
	}
	/**
	 * In the camera branch of onCreateView this layout is created but never added to i_background,
	 * so callers get a detached view in that case.
	 */
	public FrameLayout getCameraLayout()
	{
		return cameraLayout;
	}
	/**
	 * Returns the last native scene sent by setAvatarContent; it starts as PLANET before any scene
	 * change.
	 */
	public JNIInterface.ALI_SCENE_ID getScendID()
	{
		return curNativeScene;
	}
	private FrameLayout.LayoutParams uiBaseLayout;
	/**
	 * Topmost child for AvatarInterfacePopup views; its clickable state doubles as the "popup is
	 * shown" flag read by hideAvatarInterfacePopup.
	 */
	private FrameLayout popupLayer;
	/**
	 * Non-null only during the 3-second window after a first back press on the root screen; a
	 * second press inside that window exits.
	 */
	private Toast exitToast;
	
	private FrameLayout cameraLayout = null;
	
	//Data that is used to initiate the main Activity
	private ScreenId initScreen;
	/**
	 * Both are taken from the launching Intent in onCreateView and are used once, by
	 * createdSurface, to push the first screen; initScreen defaults to PLANET when no ba_screen_id
	 * extra is given.
	 */
	private Bundle initialBundle;

	
	//Screen Model - Base Layer.
	private AbstractBaseUIHandler curHandler;
	/**
	 * Navigation history of ScreenIds, with the current screen on top; setAvatarContent reads the
	 * top as the screen being left, so it must still hold the old screen while changeUserInterface
	 * runs.
	 */
	private Stack <ScreenId> mScreenIdStack = new Stack<ScreenId>();
	
	/**
	 * Cleared whenever setAvatarContent starts a native scene change, and set again when native
	 * reports ON_ENTER_TRANSITION_DID_FINISH through onRequestUiAction.
	 */
	public boolean isReadyLayer = false;
	/**
	 * Mirrors the scene last sent to native through JNIInterface.go; INTRO is left unchanged when
	 * the intro is skipped for LoadingActivity.
	 */
	private JNIInterface.ALI_SCENE_ID	curNativeScene = JNIInterface.ALI_SCENE_ID.PLANET;
	
	//BILL
	private String purchasedXcno;
	/**
	 * purchasedXcno holds the server transaction number from registchargeinfo and is reported in
	 * failure logs; purchasingSKU holds the product id passed to launchPurchaseFlow.
	 */
	private String purchasingSKU;
	
	// A helper object to in-app-purchase-related operations
	private IabHelper mIABHelper;

	/**
	 * Read from ServiceLocator in onCreate; only the value 1 causes the billing helper to be
	 * created, so for other values mIABHelper stays null and every billing path that checks it
	 * does nothing.
	 */
	private int marketId;
	
	// BILL
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Runs when the purchase flow started in getClientTxID ends. Any non-null purchase is sent
		// to consumeAsync first, and then the result is split into failure handling (by response
		// code) and success handling (by purchase state and payload check).
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			BillingUtility.makeFile("billing" + " /Purchase finished: " + result + ", purchase: " + purchase);
			// onDestroy sets the helper to null after disposing it, so a callback that arrives
			// late stops here.
			if (mIABHelper == null) {
				return;
			}

			// The consume request is issued before the result is examined, so it happens on both
			// success and failure whenever a Purchase object exists.
			if (purchase != null) {
				BillingUtility.makeFile("billing" + " /Consume purchasing finished: " + purchase.getDeveloperPayload());
				mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
			}
			// Is it a failure?
			if (result.isFailure()) {
				BillingUtility.makeFile("billing" + " /Error purchasing: " + result);
				// For this code the loading indicator is cleared and the billing flag reset so
				// that buyDonaAction can run again; the log line points at build or signing setup.
				if (result.getResponse() == 5) {
					showLoading(false, "");
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
				}
				else if (result.getResponse() == -1003 
						|| result.getResponse() == -1011) {
					
					// For these two codes only a failure log is sent, using the converted code in
					// both code positions; no dialog is shown.
					BillingUtility.sendBillFailLog(AvatarActivity.this, 
																																 purchasedXcno, 
																																 BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), 
																																 BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 
																																 BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
				}
				else {
					// Response 1 skips the error dialog and inventory recovery, but it still
					// reaches the failure log below.
					if (result.getResponse() != 1) {
						//UI에 결과값 전달
						int msgGap = result.getResponse() - 3;
						// Maps the response onto one of four consecutive error strings starting at
						// f_buy_dona_error_1. For example, response 4 gives gap 1, response 2
						// gives -1 and response 8 gives 5, and both of the latter become 3. This
						// relies on the four string resource ids being adjacent.
						if (msgGap < 0 || msgGap >= 3) {
							msgGap = 3;
						}
						// showDialog on a finishing activity is avoided because the callback can
						// arrive after the user has left.
						if (!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_1 + msgGap, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
						}
						
						
						// Item already owned: consume the purchases left in the inventory
						if (result.getResponse() == 7) {
							// For this code, every owned in-app SKU is queried again, marked for
							// retry, added to BillingUtility's list if it is not already there,
							// and consumed at once.
							mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							
								@Override
								public void onQueryInventoryFinished(IabResult result,
										Inventory inventory) {
									if (mIABHelper == null) {
										return;
									}
									
									if (result.isFailure()) {
										BillingUtility.makeFile("billing" + " / Failed to query inventory: " + result);
									}
									else {
										BillingUtility.makeFile("billing" + " / Query inventory was successful.");
										List<String> allOwnedSkus = inventory.getAllOwnedSkus("inapp");
										for (String skuDataNotConsumed : allOwnedSkus) {
											Purchase purchasedDona = inventory.getPurchase(skuDataNotConsumed);
											
											if (purchasedDona != null) {
												BillingUtility.makeFile(DebugManager.printObject(purchasedDona, true, "billing" + " / We have not cosumed dona. Consuming it  : "), false);
												// Marks the purchase as recovered from the store
												// rather than from a fresh flow, before it enters
												// BillingUtility's pending list.
												purchasedDona.setGoogleRetry(true);
												if (!BillingUtility.havePurchasedDona(purchasedDona)) {
													BillingUtility.addPurchasedDona(purchasedDona);
												}
												BillingUtility.cosnumeChargedDona(purchasedDona);

											}
										}
									}
								}
							});
						}
					}
					// Reached by every failure except codes 5, -1003 and -1011, including response
					// 1; the last argument is a fixed code rather than the converted response.
					BillingUtility.sendBillFailLog(AvatarActivity.this, 
																																 purchasedXcno, 
																																 BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), 
																																 BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 
																																 30030);
				}
			}
			else {
				BillingUtility.makeFile("billing" + " /Purchase from google successful.");
				
				if (purchase != null) {
					BillingUtility.makeFile(DebugManager.printObject(purchase, "billing" + " / Purchase is dona. Starting request to elbeza : "), false);
					IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
					if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
						// When the developer payload fails verification, the purchase is consumed
						// and handed to pendingDonaCharge instead of being charged right away;
						// only a verified purchase goes to chargeDonaAction with its order id.
						if (!BillingUtility.verifyDeveloperPayload(purchase)) {
							BillingUtility.cosnumeChargedDona(purchase);
							BillingUtility.pendingDonaCharge(AvatarActivity.this, purchase);
						}
						else {
							BillingUtility.chargeDonaAction(AvatarActivity.this, purchase, purchase.getOrderId());
						}
					}
					//Purchase의 state가 PURCHASED 가 아닌경우.
					else {
						// A purchase that is in any state other than PURCHASED is consumed and
						// logged as failed, with its own payload in place of purchasedXcno.
						BillingUtility.cosnumeChargedDona(purchase);
						
						BillingUtility.sendBillFailLog(AvatarActivity.this, 
																																 purchase.getDeveloperPayload(), 
																																 BillingUtility.convertAndroidMarketPurchaseState(purchaseState), 
																																 BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState), 
																																 BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
					}
				}
				//Purchase 자체가 null 인 경우.
				else {
					BillingUtility.makeFile("billing" + " / Purchase is null. Starting request fail to elbeza");
					// A successful result without a Purchase object is still reported as a
					// failure, with the same fixed code used above.
					BillingUtility.sendBillFailLog(AvatarActivity.this, 
																																 purchasedXcno, 
																																 BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), 
																																 BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 
																																 30030);
				}
			}
		}
	};
	
	// push receiver
	private BroadcastReceiver pushReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Handles the "br_push_r" broadcast that onCreate registers. It first schedules the
			// alarm activity so the push text is shown, then either logs the user out or shows the
			// message in the current handler.
			String pushCode = intent.getStringExtra(GCMIntentService.PUSH_CODE);
			String pushTitle = intent.getStringExtra("alm_title");
			String pushMsg = intent.getStringExtra("alm_message");
			
			AlarmManager alm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Intent noti = new Intent(AvatarActivity.this, PocketColonyAlarmActivity.class);
			noti.setAction("PUSH");
			noti.putExtra("alm_title", pushTitle);
			noti.putExtra("alm_message", pushMsg);
			noti.putExtra("alm_show_noti", false);
			
			// FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with request
			// code 0, so only the newest push title and message are delivered.
			PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, noti, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				// The trigger time is the current time, so the alarm fires immediately; any
				// exception from scheduling is printed and the push is still handled below.
				alm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pending);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only this push code forces logout; any other code, including null or empty, goes to
			// the alert branch.
			if(!TextUtils.isEmpty(pushCode) && pushCode.equals("c.m.1")){
				
				ServiceLocator.getInstance().doLogout();
				// show alertview
				Intent introIntent = new Intent(AvatarActivity.this, IntroActivity.class);

				// Because startActivity is overridden, this launch also goes through
				// startActivityForResult with the default request code.
				introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				introIntent.putExtra("ba_start_diag", true);
				introIntent.putExtra("ba_start_diag_t", pushTitle);
				introIntent.putExtra("ba_start_diag_m", pushMsg);
				introIntent.putExtra("ba_act_close", false);
				startActivity(introIntent);
				
				// The activity is finished before exitApplication, after IntroActivity has been
				// started with the dialog title and message extras.
				AvatarActivity.this.finish();
				exitApplication();
			} else {
				// Without a current handler the push message is not shown in this activity,
				// although the alarm above has already been scheduled.
				if(curHandler != null)
					curHandler.showCommonAlertPopup(pushMsg, false);
			}
		}
		
	};
	
	// This listener is used for handling results from other activities.
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Routes results that onActivityResult deferred here. Default-request results that
			// change the UI or move to another place are handled in this activity, food results
			// have two special cases, and everything else goes to the current handler.
			if (msg.what == POST_ACTIVITY_RESULT)
			{
				int requestCode = msg.arg1;
				int resultCode = msg.arg2;
				Intent data = (Intent) msg.obj;
				// REQ_CODE_AVATAR_DEFAULT is the code that the overridden startActivity attaches
				// to every launch, so most child activities report back through this branch.
				if (requestCode == PC_Variables.REQ_CODE_AVATAR_DEFAULT)
				{
					if (resultCode == PC_Variables.RES_CODE_CHANGE_UI)
					{
						Bundle args = data.getExtras();
						ScreenId sid = (ScreenId) args.get("ba_screen_id");
						// These three screens reset the navigation stack through setUserInterface;
						// any other screen is pushed on top of the current history.
						if (sid == ScreenId.PLANET || sid == ScreenId.ROOM || sid == ScreenId.GALAXY_MAP)
						{
							setUserInterface(sid, args);
						} else {
							pushUserInterface(sid, args);
						}
						// After the change, the native side receives the current dona total as
						// JSON; for example, a total of 120 produces {"data":{"donut":120}}.
						String info = "{\"data\":{\"donut\":"
								+ String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) + "}}";
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
					}
					else if (resultCode == PC_Variables.RES_CODE_OPEN_PLANET)
					{
						Bundle args = data.getExtras();
						int userid = args.getInt("ba_userkey");
						// The colonian id is read but not used; only the user key decides which
						// planet is loaded.
						args.getInt("ba_colonianid");
						loadToMoveToPlanet(userid, "");
					}
					else if (resultCode == PC_Variables.RES_CODE_OPEN_ROOM)
					{
						Bundle args = data.getExtras();
						int userid = args.getInt("ba_userkey");
						loadToMoveToRoom(userid, "");
					}
					else if (resultCode == PC_Variables.RES_CODE_OPEN_SHOP)
					{
						Intent intent = new Intent(AvatarActivity.this, GeneralShopActivity.class);
						// ba_from_room is true only when the stack top is ROOM; peek throws
						// EmptyStackException if the stack is empty.
						intent.putExtra("ba_from_room", (mScreenIdStack.peek() == ScreenId.ROOM));
						startActivity(intent);
					}
					else if (resultCode == PC_Variables.RES_CODE_OPEN_DONA_SHOP) {
						showDonaShop(null);
					}
					else if (resultCode == PC_Variables.RES_CODE_OPEN_SHOP_FROM_COMPOSE) {
						// The stack is first reset to the base planet or room screen for the
						// current place, and then the shop is opened from there.
						if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
							setUserInterface(ScreenId.PLANET, null);
						}
						else {
							setUserInterface(ScreenId.ROOM, null);
						}
						Intent intent = new Intent(AvatarActivity.this, GeneralShopActivity.class);
						intent.putExtra("ba_from_room", (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM));
						startActivity(intent);
					}
				}
				else if (requestCode == PC_Variables.REQ_CODE_FOOD && resultCode == PC_Variables.RES_CODE_OPEN_ROOM)
				{
					// Food screens that ask for a room always return to the player's own room.
					loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), "");
				}
				else if (requestCode == PC_Variables.REQ_CODE_FOOD && resultCode == PC_Variables.RES_CODE_CHANGE_UI)
				{
					Bundle args = data.getExtras();
					ScreenId sid = (ScreenId) args.get("ba_screen_id");
					if (sid == ScreenId.PLANET || sid == ScreenId.ROOM || sid == ScreenId.GALAXY_MAP)
					{
						setUserInterface(sid, args);
					} else {
						pushUserInterface(sid, args);
					}
				}
				// Pass on post to the handler
				else
				{
					// Request codes not matched above, and default-request result codes not
					// listed, are left to the current handler; nothing happens when there is none.
					if (curHandler != null)
						curHandler.onActivityResult(requestCode, resultCode, data);
				}
			}

			// Reached for every message, including POST_ACTIVITY_RESULT ones, after the routing
			// above.
			super.handleMessage(msg);
		}
	};

	/**
	 * A single initializer reused for every screen change; changeUserInterface re-prepares it with
	 * the new handler and data and then posts it.
	 */
	private AbstractBaseUIHandler.Initializer initScreenRunnable = new AbstractBaseUIHandler.Initializer();

	
	/**
	 * Callbacks from the native avatar layer, registered in onCreate through
	 * registerLayerActionListener. Dialog, download, thumbnail and byte-buffer callbacks are
	 * accepted but ignored.
	 */
	private JNIInterface.AvatarLayerStateListener layerStateListener = new  JNIInterface.AvatarLayerStateListener() {
			
			@Override
			public void openActionDialog(JNIInterface.ALSL_DIALOG_ID actionDialogId, float posX, float posY,
					Object metaData) {
			}

			@Override
			public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, final Object... metaData) {
				
				// Layer actions are moved to the UI thread before onRequestUiAction touches views
				// or native setters.
				runOnUiThread(new Runnable() {
					public void run() {
						DebugManager.printLog("debug05", "------------onLayerAction--- onRequestUiAction action = " + String.valueOf(actionId) + " ---------------");
						onRequestUiAction(actionId, metaData);
					}
				});
				
			}

			@Override
			public void onCppRequest(String url, String path, int requestId,
					String params) {
				// run() is called directly, so the request executes on the thread that delivered
				// this callback rather than on a new thread.
				RequestThread rt = new RequestThread(AvatarActivity.this,
														url, path, requestId, params);
				rt.run();
			}

			@Override
			public void onCppSSLRequest(String url, String path,
					int requestId, String params) {
				RequestSSLThread rt = new RequestSSLThread(AvatarActivity.this,
														url, path, requestId, params);
				// The SSL variant goes through runDelegator instead of run.
				rt.runDelegator();
			}
			
			@Override
			public void onCppRequestDownload(String url, String path, int requestId) {
			}

			@Override
			public void onCppRequestDownloadColonyThumb(int mid, String pickTime,
					String path, int requestId) {
				
			}

			@Override
			public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID,
					byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
				
			}

		};
			

	

	/**
	 * Starts a dona purchase. The billing flag is checked and set under the activity lock, so a
	 * second tap while a purchase is in progress returns at once; the flag is reset when the flow
	 * fails early.
	 */
	public void buyDonaAction(final String productid, final int donano)
	{
		synchronized (this) {
			if (BillingUtility.isBilling())
			{
				return;
			}
			BillingUtility.setBilling(true);
		}
		// The loading indicator stays up until getClientTxID receives its server response.
		showLoading(true, "");

		// 클라이언트 TxID 요청
		getClientTxID(donano, productid);
	}

	public void reloadUIHanlderData()
	{
		if(curHandler != null)
			curHandler.reloadData();
	}
	
	
	/**
	 * Asks the server to register a charge and return a transaction number (xcno), then launches
	 * the store purchase with that number in the payload; an empty xcno turns into a store error
	 * dialog instead.
	 */
	private void getClientTxID(final int donano, final String skuCode)
	{
		BillThread t = new BillThread("/rpc/bill/registchargeinfo");
		t.addParam("donano", donano);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj)
			{
				
				//결과값 처리는 메인쓰레드에서
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						// On an unsuccessful server result the callback returns here, leaving the
						// loading indicator and billing flag as they were.
						if (!result.isSuccess()) {
							return ;
						}

						// A null result object skips the rest, so neither the purchase nor the
						// empty-xcno dialog happens.
						final BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) obj;
						if (registChargeInfo != null) {
							showLoading(false, "");
							
							String xcno = registChargeInfo.xcno;
							
							BillingUtility.makeFile("billing / xcno : " + xcno);
							
							// Saved before the empty check so that failure logs from
							// mPurchaseFinishedListener can cite this transaction.
							purchasedXcno = xcno;
							
							if (xcno != null && !"".equals(xcno)) {
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [productid : %s, itemno :  %d]", skuCode, donano));
								
								purchasingSKU = skuCode;
								
								// The request code is random in the range 0 to 32767, which keeps
								// it within 16 bits; the helper's handleActivityResult in
								// onActivityResult matches the result against it.
								int reqcode = new Random().nextInt(Short.MAX_VALUE + 1);

								// The developer payload joins the item number and transaction
								// number with an underscore; for example, donano 3 and xcno "X1"
								// give "3_X1".
								mIABHelper.launchPurchaseFlow(AvatarActivity.this, purchasingSKU, reqcode, mPurchaseFinishedListener, donano + "_" + xcno);
							}
							else {
							// No xcno received
								BillingUtility.setBilling(false);

								// 28770 is the dialog id passed to showDialog for this case.
								if (!isFinishing()) {
									// 구글 마켓 오류로 처리
									showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
								}
							}
						}
					}
				});
			}
		});
		// The worker thread starts before the loading indicator is shown again; the completion
		// callback switches back to the UI thread through runOnUiThread.
		t.start();
		showLoading(true, "");
	
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
		// Builds an inventory listener that gathers every owned in-app purchase into
		// BillingUtility's pending list and marks each one as a retry. With doRetry true it then
		// asks BillingUtility to retry charging when at least one SKU is owned. onCreate's setup
		// uses true; the mGotInventoryListener field uses false.
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing" + " / Query inventory finished.");
				if (mIABHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					BillingUtility.makeFile("billing" + " / Failed to query inventory: " + result);
					return;
				}
				else {
					BillingUtility.makeFile("billing" + " / Query inventory was successful.");
				}
				
				// Only the "inapp" item type is examined; SKUs without a Purchase record are
				// skipped.
				List<String> allOwnedSkus = inventory.getAllOwnedSkus("inapp");
				for (String skuData : allOwnedSkus) {
					Purchase purchasedDona = inventory.getPurchase(skuData);
					if (purchasedDona != null) {
						BillingUtility.makeFile(DebugManager.printObject(purchasedDona, true, "billing" + " / We have not cosumed dona. Consuming it  : "), false);
						
						purchasedDona.setGoogleRetry(true);
						
						// The membership check keeps repeated inventory queries from adding the
						// same purchase twice.
						if (!BillingUtility.havePurchasedDona(purchasedDona)) {
							BillingUtility.addPurchasedDona(purchasedDona);
						}
					}
				}
				
				// A failed query returns before this point, so a retry is started only after a
				// successful query that found owned SKUs.
				if (doRetry) {
					if (allOwnedSkus != null && !allOwnedSkus.isEmpty()) {
						BillingUtility.retryDonaChargeAction(AvatarActivity.this);
					}
				}
				BillingUtility.makeFile("billing" + " /Initial inventory query finished; enabling main UI.");
			}
		};
	}

	
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		// Builds the view hierarchy the rest of the class depends on: the camera view or layout at
		// child 0, the GL surface at 1, and popupLayer above them, with handler views later
		// inserted at 2. Without stored startup info it redirects to CoverActivity and returns
		// null.
		boolean existInfo = PocketColonyDirector.getInstance().checkInfoExists();
		if (!existInfo)
		{
			// onCreate repeats the same check and redirect, so both paths finish the activity when
			// the info is missing.
			Intent intent = new Intent(this, CoverActivity.class);
			startActivity(intent);
			finish();
			
			return null;
		} else {
			
			// The threshold is SDK level 16; when it is met, the camera branch below is skipped.
			isKitKat = Build.VERSION.SDK_INT >= 16;
			
			i_background = new FrameLayout(this);
			
			// i_background becomes the root so that the camera, GL and UI layers can be ordered by
			// child index.
			setContentView(i_background);
		
			// Initialize the layouts used by this activity
			uiBaseLayout = new FrameLayout.LayoutParams(
																								FrameLayout.LayoutParams.MATCH_PARENT,
																								FrameLayout.LayoutParams.MATCH_PARENT);
			popupLayer = new FrameLayout(AvatarActivity.this);
			// popupLayer is added first and ends up above the children later inserted at indices 0
			// and 1 and the handler view inserted at 2.
			i_background.addView(popupLayer, uiBaseLayout);
			popupLayer.setClickable(false); // Does not take touch events until a popup is shown
			
			// 초기 시작 스크린 결정
			initScreen = PC_Variables.ScreenId.PLANET;
			// ba_screen_id from the launching Intent overrides the PLANET default; a Bundle
			// without that key keeps PLANET.
			initialBundle = getIntent().getExtras();
			if (initialBundle != null)
			{
				ScreenId inScreenId = (ScreenId) initialBundle.get("ba_screen_id");
				if (inScreenId != null) {
					initScreen = inScreenId;
				}
			}
			
			
			// Selection, tutorial and intro screens start with isPlayMode false; every other
			// initial screen starts with it true.
			if (initScreen == ScreenId.SELECT_COLONIAN || initScreen == ScreenId.TUTORIAL || initScreen == ScreenId.INTRO) {
				isPlayMode = false;
			}
			else {
				isPlayMode = true;
			}
			
			//카메라 세팅
			FrameLayout.LayoutParams camera_params = null;
			camera_params = new FrameLayout.LayoutParams(
																FrameLayout.LayoutParams.MATCH_PARENT,
																FrameLayout.LayoutParams.MATCH_PARENT);
			// Both the camera feature and at least one camera are required, and isKitKat must be
			// false; the CamaraLayer starts invisible at child 0.
			if (checkCameraHardware(getBaseContext()) && !isKitKat)
			{
				mCameraView = new CamaraLayer(getBaseContext());

				i_background.addView(mCameraView,0,camera_params);
				mCameraView.setVisibility(View.INVISIBLE);

				// In this branch the layout exists only to be returned by getCameraLayout; it is
				// not attached to the hierarchy.
				cameraLayout = new FrameLayout(AvatarActivity.this);
			}
			else
			{
				// Without a camera view, an empty layout fills child 0 so that the GL surface
				// still lands at index 1.
				cameraLayout = new FrameLayout(AvatarActivity.this);
				i_background.addView(cameraLayout, 0, camera_params);
			}
			
			
			DebugManager.printLog("debug05", "4444444444444444 child count : " + i_background.getChildCount());
			
	        gLSurfaceView = new Cocos2dxGLSurfaceView(this);
	        // RGBA 8 bits each, a 16-bit depth buffer and no stencil; together with the
	        // translucent holder format, transparent GL pixels let child 0 show through.
	        gLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	        gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	        
	        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
	                                                                    FrameLayout.LayoutParams.MATCH_PARENT,
	                                                                    FrameLayout.LayoutParams.MATCH_PARENT);
	        
	        // Fixed at index 1; onDestroy removes child 1 by index.
	        i_background.addView(gLSurfaceView, 1, flp);
	        
			// The renderer receives this activity and the download folder and URL from the startup
			// info before it is attached to the surface.
			GLBaseRenderer glRenderer = new GLBaseRenderer();
			glRenderer.setBaseActivity(this);
		    glRenderer.setDownloadFolder(FileUtil.getDownloadRscDir());
		    glRenderer.setDownloadUrl(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.downloadUrl);
	
			gLSurfaceView.setCocos2dxRenderer(glRenderer);
			
			return gLSurfaceView;
		}
		
	}
	/**
	 * Runs once the GL surface is ready and pushes the initial screen on the UI thread, so native
	 * scene calls from setAvatarContent only happen after the surface exists.
	 */
	public void createdSurface()
	{
		super.createdSurface();

		// 초기 스크린을 푸시한다.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// The size check keeps a re-created surface from pushing the initial screen a
				// second time once navigation has begun.
				if (mScreenIdStack.size() <= 0) {
					pushUserInterface(initScreen, initialBundle);
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters here: intro cleanup and push registration happen before the startup-info
		// check, so they also run when the activity immediately redirects to CoverActivity.
		super.onCreate(savedInstanceState);
		
		// Tells a still-open intro screen to close, and records that login has happened.
		sendIntroCloseBroadcastIntentIfFromIntro();
		
		// The matching unregisterReceiver call is in onDestroy.
		Util.registerAppReceiver(this, pushReceiver, new IntentFilter("br_push_r"));
		// Connect web socket
		ServiceLocator.getInstance().connectWebSocket();
		
		// When startup info is missing, the activity finishes without registering the layer
		// listener or setting up billing.
		boolean existInfo = PocketColonyDirector.getInstance().checkInfoExists();
		if (!existInfo)
		{
			// Go to CoverActivity for initial config info.
			Intent intent = new Intent(this, CoverActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			// Connects layerStateListener to the native interface so that scene transitions and
			// server requests from native reach this activity.
			registerLayerActionListener();

			marketId = ServiceLocator.getInstance().getMarketId();
			
			// The billing helper is created only for market id 1. Setup is asynchronous, so
			// purchases made before it finishes rely on BillingUtility and the helper being ready.
			if (1 == marketId) {
				// Create the helper
				mIABHelper = new IabHelper(this);

				// enable debug logging (for a production application, you should set this to false).
				mIABHelper.enableDebugLogging(true);

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						BillingUtility.makeFile("billing / Setup finished.");
						// A setup failure only shows an error dialog; mIABHelper stays assigned
						// but its setup is not done, so retryDonaCharge will not query.
						if (!result.isSuccess()) {
							BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), "Problem setting up in-app billing:\n" + result.getMessage()));
							}
						}
						else if (mIABHelper != null) {
							// Publishes the helper for BillingUtility's consume and charge calls,
							// then recovers any purchases left unconsumed by querying with retry
							// enabled.
							BillingUtility.iabHelper = mIABHelper;
							BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
							mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * Passes the shop's dona list to BillingUtility, which fills it from the store.
	 */
	public void updateDonaList(ArrayList<ShopItemsAdapter.ShopItemsListVo> vop) {
		BillingUtility.getDonaListFromGoogle(vop);
	}
	
	@Override
	protected void onDestroy()
	{
		// Tears down in this order: receiver, current handler and child 1, the superclass, the
		// billing helper, and finally view references.
		unregisterReceiver(pushReceiver);
		if (curHandler != null) {
			curHandler.finalizeScreen();
			// Child 1 is the GL surface inserted by onCreateView; it is removed only when a
			// handler exists.
			i_background.removeViewAt(1);
		}
		
		super.onDestroy();

		// Exceptions from dispose are printed; the helper is nulled either way so late billing
		// callbacks return early.
		if ( mIABHelper != null) {
			try {
				mIABHelper.dispose();
			}
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
			mIABHelper = null;
		}
		
		// Runs last so that every remaining child of i_background is released after the handlers
		// and the superclass are done.
		ViewUnbindHelper.unbindReferences(i_background);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Handles a relaunch that carries a target screen. The base screens reset the stack and
		// any other screen is pushed, matching the CHANGE_UI branch in uiHandler; the extras must
		// contain ba_screen_id.
		Bundle args = intent.getExtras();
		ScreenId sid = (ScreenId) args.get("ba_screen_id");
		
		if (sid == ScreenId.PLANET || sid == ScreenId.ROOM || sid == ScreenId.GALAXY_MAP)
		{
			setUserInterface(sid, args);
		} else {
			pushUserInterface(sid, args);
		}
		// Each lifecycle entry point ORs its own bit into loadingList (onRestart 1, onStart 2,
		// onResume 4, onActivityResult 8, onNewIntent 0x10), and onPause clears them all.
		loadingList |= 0x10;
		
		super.onNewIntent(intent);
	}
	
	@Override
	public void onStart()
	{
		// The native interface gets this activity before the superclass onStart runs; an analytics
		// session is opened with the key from PocketColonyDirector and closed in onStop.
		JNIInterface.setActivity(this);
		loadingList |= 2;
		super.onStart();
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}
	
	@Override
	protected void onRestart()
	{
		// Sets bit 1 of loadingList before the superclass handles the restart.
		loadingList |= 1;
		super.onRestart();

	}

	@Override
	protected void retryDonaCharge() {
		// The inventory is queried again only when billing setup has finished and no purchase is
		// running; the listener used here does not trigger a charge retry itself.
		if (mIABHelper != null && mIABHelper.isSetupDone() && !BillingUtility.isBilling()) {
			mIABHelper.queryInventoryAsync(mGotInventoryListener);
		}
		super.retryDonaCharge();
	}
	
	@Override
	protected void onResume()
	{
		DebugManager.printLog("=== AvatarActivity onResume");
		// On resume, the current handler's view is detached from slot 2 and attached again, and
		// then the handler resumes; this runs only once a screen exists on the stack.
		loadingList |= 4;
		
		super.onResume();
		ServiceLocator.getInstance().connectWebSocket();
		
		// This requires that child 2 is the handler view placed by changeUserInterface, with the
		// camera and GL views below it.
		if (mScreenIdStack.size() > 0 && curHandler != null)
		{
			//GalaxyMap 또는 General UI 중단 복구..
			View curUi = curHandler.getView();
			
			i_background.removeViewAt(2);
			i_background.addView(curUi, 2, uiBaseLayout);
			
			curHandler.onResume();
		}
	}
	
	@Override
	protected void onPause()
	{
		DebugManager.printLog("debug05", "AvatarActivity onPause");
		// Clearing loadingList here means the bits set by the next restart, start, resume or
		// result describe only that return to the activity.
		loadingList = 0;
		
		super.onPause();

		if (curHandler != null)
		{
			curHandler.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}
	
	// We use a flag to close the app by taking a quick double-click from user
	public void onBackPressed()
	{
		// The handler gets the first chance to consume back, then an open interface popup is
		// closed; only when neither applies does navigation or exit happen.
		if ((curHandler == null || !curHandler.onBackPressed()) && !hideAvatarInterfacePopup()) {
			// With more than one screen on the stack, back shows the screen below the top and
			// pops.
			if (mScreenIdStack.size() > 1) {
				goBackScreen();
			}
			else {

				// First press on the root screen: shows the toast and clears it after 3000 ms. For
				// example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s just show the
				// toast again.
				if (exitToast == null) {
					exitToast = Toast.makeText(getBaseContext(), R.string.m_press_again_to_exit, Toast.LENGTH_SHORT);
					exitToast.show();
					(new Handler() {
						public void handleMessage(android.os.Message msg) {
							if (msg.what == 1) {
								exitToast = null;
							}
						};
					}).sendEmptyMessageDelayed(1, 3000);
				}
				else {
					// Second press inside the window: the background music is stopped before the
					// superclass finishes the activity.
					exitToast.cancel();
					SoundEffectManager.getInstance().stopBgm();
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugManager.printLog("####### AvatarActivity onActivityResult, " + requestCode + ", "
																						+ resultCode + " ########");
		// The billing helper checks every result first, and a purchase result it claims goes no
		// further.
		if (mIABHelper != null && mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
			BillingUtility.makeFile("billing" + " / onActivityResult handled by IABUtil.");
			return;
		}
		
		// Sets bit 8 of loadingList for results the billing helper did not handle.
		loadingList |= 8;
		if (curHandler != null)
		{
			// With a handler present, routing is posted to uiHandler so that it runs on a later
			// turn of the main loop instead of inside this callback; without one, the superclass
			// handles the result.
			uiHandler.sendMessage(uiHandler.obtainMessage(POST_ACTIVITY_RESULT, requestCode,
					resultCode, data));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Turns every plain startActivity from this class into a result-returning launch with the
		// default request code, so uiHandler sees the child's outcome.
		startActivityForResult(intent, PC_Variables.REQ_CODE_AVATAR_DEFAULT);
	}
	//==================================================================================
	// JNI InterfaceHandler functions
	//==================================================================================
	private void setAvatarContent(ScreenId toScreenId) {
		// Shortcut for a scene change without arguments, as used by the galaxy-map flags.
		setAvatarContent(toScreenId, null);
	}
	
	/**
	 * AvatarLayer의 업데이트를 요청한다.
	 * 
	 * @param toScreenId
	 *          변경될 레이어의 화면 ID.
	 */
	private void setAvatarContent(ScreenId toScreenId, Bundle args) {
		// Compares the layer of the stack top (or NONE when the stack is empty) with the target's
		// layer. A different layer, or a PLANET or ROOM screen reloading itself, switches the
		// native scene with JNIInterface.go; within one layer it toggles native modes with
		// JNIInterface.set instead.
		LayerId curLayerId = LayerId.NONE;
		ScreenId curScreenId = ScreenId.NONE;
		if (mScreenIdStack.size() > 0) {
			curScreenId = mScreenIdStack.peek();
			curLayerId = PC_Variables.getLayerId(curScreenId);
		}
		
		LayerId thisLayerId = PC_Variables.getLayerId(toScreenId);
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		
		// PLANET to PLANET and ROOM to ROOM are forced through a full scene change even though the
		// layer is the same, so the native scene is reloaded.
		if ((curScreenId == ScreenId.PLANET && toScreenId == ScreenId.PLANET)
				|| (curScreenId == ScreenId.ROOM && toScreenId == ScreenId.ROOM)
				|| thisLayerId != curLayerId) {
			switch (thisLayerId) {
				case PLANET: {
					isReadyLayer = false;
					
					// Leaving a gacha, lucky-bag, compose or Facebook-gacha screen pops the native
					// scene instead of starting a new planet scene, and the director records
					// whether a pop happened.
					if (curScreenId == ScreenId.GACHA_SHOP || curScreenId == ScreenId.LUCKYBAG_SHOP
							|| curScreenId == ScreenId.COMPOSE_ITEM_SELECT || curScreenId == ScreenId.FB_GACHA) {
						JNIInterface.go(ALI_SCENE_ID.SCNPOP.value(), "");
						
						mdir.setIsPopScene(true);
					}
					else {
						mdir.setIsPopScene(false);
						JNIInterface.go(ALI_SCENE_ID.PLANET.value(), "");
					}


					
					// curNativeScene becomes PLANET whether the native side got a pop or a new
					// scene.
					curNativeScene = ALI_SCENE_ID.PLANET;
				}
					break;
				case ROOM: {
					isReadyLayer = false;
					
					// Returning to a room pops the native scene when leaving costume and face
					// screens as well as the shop screens listed for PLANET.
					if (curScreenId == ScreenId.ROOM_CHANGE_COSTUME || curScreenId == ScreenId.ROOM_FACE
							|| curScreenId == ScreenId.GACHA_SHOP || curScreenId == ScreenId.LUCKYBAG_SHOP
							|| curScreenId == ScreenId.COMPOSE_ITEM_SELECT || curScreenId == ScreenId.FB_GACHA) {
						JNIInterface.go(ALI_SCENE_ID.SCNPOP.value(), "");
					}
					else {
						JNIInterface.go(ALI_SCENE_ID.ROOM.value(), "");
					}
					
					curNativeScene = ALI_SCENE_ID.ROOM;
				}
					break;
				case CHANGE_COSTUME: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.CHANGE_COSTUME.value(), "");
					
					curNativeScene = ALI_SCENE_ID.CHANGE_COSTUME;
				}
					break;
				case FACE: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.SCENE_FACE_INVENTORY.value(), "");
					
					curNativeScene = ALI_SCENE_ID.SCENE_FACE_INVENTORY;
				}
					break;
				case SELECT_COLONIAN: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.SELECT_COLONIAN.value(), "");

					curNativeScene = ALI_SCENE_ID.SELECT_COLONIAN;
				}
					break;
				case TUTORIAL: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.TUTORIAL.value(), "");

					curNativeScene = ALI_SCENE_ID.TUTORIAL;
				}
					break;
					
				case GACHA_SHOP: {
					isReadyLayer = false;
					
					// From a costume screen the current native scene is popped first, and then the
					// gacha scene is started on top.
					if (curScreenId == ScreenId.PLANET_CHANGE_COSTUME || curScreenId == ScreenId.ROOM_CHANGE_COSTUME) {
						JNIInterface.go(ALI_SCENE_ID.SCNPOP.value(), "");
					}
					JNIInterface.go(ALI_SCENE_ID.GACHA_SHOP.value(), "");
					
					curNativeScene = ALI_SCENE_ID.GACHA_SHOP;
				}
					break;
				case LUCKYBAG_SHOP: {
					isReadyLayer = false;
					
					// Lucky-bag screens reuse the gacha native scene, so curNativeScene reports
					// GACHA_SHOP for them.
					JNIInterface.go(ALI_SCENE_ID.GACHA_SHOP.value(), "");
					
					curNativeScene = ALI_SCENE_ID.GACHA_SHOP;
				}
					break;
				case CONTEST_ENTRY: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.CONTEST_ENTRY.value(), "");
					
					curNativeScene = ALI_SCENE_ID.CONTEST_ENTRY;
				}
					break;
				case CONTEST_RESULT: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.CONTEST_RESULT.value(), "");
					
					curNativeScene = ALI_SCENE_ID.CONTEST_RESULT;					
				}
					break;
				case CONTEST_ENTRY_LIST: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.CONTEST_ENTRY_LIST.value(), "");
					
					curNativeScene = ALI_SCENE_ID.CONTEST_ENTRY_LIST;
				}
					break;
				case COMPOSE_ITEM_SELECT: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.COMPOSE_ITEM_SELECT.value(), "");
					
					curNativeScene = ALI_SCENE_ID.COMPOSE_ITEM_SELECT;

				}
					break;
					
				case FRIEND_GACHA_SHOP: {
					isReadyLayer = false;
					
					if (curScreenId == ScreenId.PLANET_CHANGE_COSTUME || curScreenId == ScreenId.ROOM_CHANGE_COSTUME) {
						JNIInterface.go(ALI_SCENE_ID.SCNPOP.value(), "");
					}
					JNIInterface.go(ALI_SCENE_ID.FRIEND_GACHA_SHOP.value(), "");
					
					curNativeScene = ALI_SCENE_ID.FRIEND_GACHA_SHOP;
				}
				break;
				case GALAXY_MAP: {
					isReadyLayer = false;
					
					//Galaxy Map Move Request
					if (args != null && args.getBoolean("levelstatus"))
					{
						JNIInterface.sceneChangeToGalaxy(args.getBoolean("levelstatus"), false, false);
					}
					else if (args != null && args.getBoolean("quest"))
					{
						JNIInterface.sceneChangeToGalaxy(false, true, false);
					}
					else if (args != null && args.getBoolean("wishlist"))
					{
						JNIInterface.sceneChangeToGalaxy(false, false, true);
					}
					else {
						// Coming from planet overlays or shop screens pops back to the native
						// scene below instead of starting a new galaxy scene.
						if (curScreenId == ScreenId.PLANET_CHANGE_COSTUME
								|| curScreenId == ScreenId.PLANET_FACE
								|| curScreenId == ScreenId.GACHA_SHOP
								|| curScreenId == ScreenId.LUCKYBAG_SHOP
								|| curScreenId == ScreenId.COMPOSE_ITEM_SELECT
								|| curScreenId == ScreenId.FB_GACHA) {
							JNIInterface.go(ALI_SCENE_ID.SCNPOP.value(), "");
							mdir.setIsPopScene(true);
							
						}
						else {
							JNIInterface.go(ALI_SCENE_ID.GALAXY_MAP.value(), "");						
						}
					}
					DebugManager.printLog("debug03", "aaaa Galaxy map");
					curNativeScene = ALI_SCENE_ID.GALAXY_MAP;
				}
					break;
				case INTRO: {
					isReadyLayer = false;
					// When checkIntroStart returns 0 the intro scene is skipped: LoadingActivity
					// is launched to load the player's own planet, and curNativeScene keeps its
					// previous value.
					if (JNIInterface.checkIntroStart() == 0)
					{
						Intent intent = new Intent(getBaseContext(), LoadingActivity.class);
						intent.putExtra("ba_loading_type", LoadingActivity.LOADING_TYPE_INIT);
						intent.putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
						intent.putExtra("ba_load_destination", LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE);
						intent.putExtra("ba_exit_type", LoadingActivity.EXIT_TYPE.NEW_START);
						// Stores 1 under pk_intro_seen before the loading screen starts.
						ResourcesUtil.saveIntPreference("pk_intro_seen", 1);
						startActivity(intent);
					}	else {
						JNIInterface.go(ALI_SCENE_ID.INTRO.value(), "");
						curNativeScene = ALI_SCENE_ID.INTRO;
					}
				}
					break;
				case FASHION_SHOP: {
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.FASHION_SHOP.value(), "");
					
					curNativeScene = ALI_SCENE_ID.FASHION_SHOP;
				}
					break;
				case SCENE_STYLEBOOK:
				{
					DebugManager.printLog("debug05", "8888 dona SCENE_STYLEBOOK  ");
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.SCENE_STYLEBOOK.value(), "");
					
					curNativeScene = ALI_SCENE_ID.SCENE_STYLEBOOK;
					
					// Both stylebook scenes and the camera overlay set the director's pop flag
					// after starting the scene; the market scene does not.
					mdir.setIsPopScene(true);
					DebugManager.printLog("debug05", "8888 dona stylebook id go: " + ALI_SCENE_ID.SCENE_STYLEBOOK.value());
				}
					break;
				case SCENE_PLANET_STYLEBOOK:
				{
					DebugManager.printLog("debug05", "8888 dona SCENE_PLANET_STYLEBOOK  ");
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.SCENE_PLANET_STYLEBOOK.value(), "");
					
					curNativeScene = ALI_SCENE_ID.SCENE_PLANET_STYLEBOOK;
					
					mdir.setIsPopScene(true);
					DebugManager.printLog("debug05","8888 dona stylebook id go: " + ALI_SCENE_ID.SCENE_PLANET_STYLEBOOK.value());
				}
					break;
				case CAMERA_OVERLAY:
				{
					DebugManager.printLog("debug05", "8888 dona CAMERA_OVERLAY  ");
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.CAMERA_OVERLAY.value(), "");
					
					curNativeScene = ALI_SCENE_ID.CAMERA_OVERLAY;

					mdir.setIsPopScene(true);
					DebugManager.printLog("debug05", "8888 dona CAMERA_OVERLAY id go: " + ALI_SCENE_ID.CAMERA_OVERLAY.value());
				}
					break;

				case SCENE_MARKET:
				{
					DebugManager.printLog("debug05", "8888 dona SCENE_MARKET  ");
					isReadyLayer = false;
					
					JNIInterface.go(ALI_SCENE_ID.SCENE_MARKET.value(), "");
					
					curNativeScene = ALI_SCENE_ID.SCENE_MARKET;
					
					DebugManager.printLog("debug05", "8888 dona stylebook id go: " + ALI_SCENE_ID.SCENE_MARKET.value());
				}
					break;
				default:
					break;
			}
		}
		else {
			// Same layer, so the scene stays and only a native mode flag changes: edit mode, face
			// mode or costume mode, turned on when entering and off when returning to PLANET or
			// ROOM. Only edit-mode switches keep isReadyLayer as it is; the other mode switches
			// clear it.
			if ((curScreenId == ScreenId.PLANET) && toScreenId == ScreenId.PLANET_EDIT
					|| (curScreenId == ScreenId.ROOM) && toScreenId == ScreenId.ROOM_EDIT) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE.value(), mdir.makeStringWithBoolValue(true));
			}
			else if ((curScreenId == ScreenId.PLANET_EDIT) && toScreenId == ScreenId.PLANET
					|| (curScreenId == ScreenId.ROOM_EDIT) && toScreenId == ScreenId.ROOM) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE.value(),
						mdir.makeStringWithBoolValue(false));
			}
			else if ((curScreenId == ScreenId.PLANET) && toScreenId == ScreenId.PLANET_FACE
					|| (curScreenId == ScreenId.ROOM) && toScreenId == ScreenId.ROOM_FACE) {
				isReadyLayer = false;
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_FACE.value(),
						mdir.makeStringWithBoolValue(true));
			}
			else if ((curScreenId == ScreenId.PLANET_FACE) && toScreenId == ScreenId.PLANET
					|| (curScreenId == ScreenId.ROOM_FACE) && toScreenId == ScreenId.ROOM) {
				isReadyLayer = false;
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_FACE.value(),
						mdir.makeStringWithBoolValue(false));
			}
			else if ((curScreenId == ScreenId.PLANET) && toScreenId == ScreenId.PLANET_CHANGE_COSTUME
					|| (curScreenId == ScreenId.ROOM) && toScreenId == ScreenId.ROOM_CHANGE_COSTUME) {
				isReadyLayer = false;
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(),
						mdir.makeStringWithBoolValue(true));
			}
			else if ((curScreenId == ScreenId.PLANET_CHANGE_COSTUME) && toScreenId == ScreenId.PLANET
					|| (curScreenId == ScreenId.ROOM_CHANGE_COSTUME) && toScreenId == ScreenId.ROOM) {
				isReadyLayer = false;
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(),
						mdir.makeStringWithBoolValue(false));
			}
			else if (toScreenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME) {
				isReadyLayer = false;
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(),
						mdir.makeStringWithBoolValue(true));
			}
			else if (toScreenId == ScreenId.GALAXY_MAP) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE.value(),
						mdir.makeStringWithBoolValue(true));
			}
			// This error log is written for every same-layer call, including those that set a mode
			// above.
			DebugManager.printError("NOT CHANGING LAYER!!!");
		}
	}

	//==================================================================================
	// Change the user interface into another one
	//==================================================================================
	private void changeUserInterface(ScreenId screenId, Bundle data) {
		
		// Swaps the on-screen handler without touching the stack; the public navigation methods
		// update the stack only after this returns, so that setAvatarContent still sees the screen
		// being left.
		if (screenId == ScreenId.SELECT_COLONIAN || screenId == ScreenId.TUTORIAL || screenId == ScreenId.GALAXY_MAP || screenId == ScreenId.INTRO) {
			isPlayMode = false;
		}
		else {
			// Gacha and Facebook-gacha handlers need ba_screen_id in their data; a null bundle is
			// replaced, and an existing key is never overwritten.
			if (screenId == ScreenId.GACHA_SHOP) {
				if (data == null) {
					data = new Bundle();
				}
				if (!data.containsKey("ba_screen_id")) {
					data.putSerializable("ba_screen_id", ScreenId.GACHA_SHOP);
				}
			}
			else if (screenId == ScreenId.FB_GACHA) {
				if (data == null) {
					data = new Bundle();
				}
				if (!data.containsKey("ba_screen_id")) {
					data.putSerializable("ba_screen_id", ScreenId.FB_GACHA);
				}
			}
			isPlayMode = true;
		}

		// The old handler is finalized and its view removed from slot 2 before the new one is
		// created; if the previous creation returned null, nothing is removed.
		if (curHandler != null) {
			curHandler.finalizeScreen();
			i_background.removeViewAt(2);
		}
		DebugManager.printLog("#### JCHECK_AvatarActivity.changeUserInterface --- setAvatarContent. #### ");
		// When the factory returns null, no view is added and curHandler stays null until the next
		// change.
		curHandler = AbstractBaseUIHandler.createUIHandler(screenId, this);

		if (curHandler != null) {
			
			
			// A shop handler opened with ba_donashop_mode true turns play mode off, overriding the
			// true set above.
			if (curHandler instanceof AbstractShopUIHandler) {
				boolean topUp = false;
				
				if (data != null)
					topUp = data.getBoolean("ba_donashop_mode");
				
				if (topUp) {
					isPlayMode = false;
				}

			}
			
			// Slot 2 places the handler view above the GL surface and below popupLayer.
			i_background.addView(curHandler.getView(), 2, uiBaseLayout);
			// Initialization is posted to run after the view has been attached, instead of running
			// inside this call.
			initScreenRunnable.prepareBaseData(curHandler, data);
			i_background.post(initScreenRunnable);

			DebugManager.printMemoryStatus(this);
		}
		DebugManager.printLog("#### JCHECK_AvatarActivity.createUIHandler --- END. #### ");
		
		// The native scene change comes after the Java UI swap, still reading the old stack top as
		// the current screen.
		setAvatarContent(screenId, data);

		Util.checkNetworkStatus(AvatarActivity.this);
	}

	/**
	 * Shows a screen and records it in the history. If the entry below the top shares the new
	 * screen's layer, the top is popped instead of pushing, which treats the move as a return.
	 */
	public void pushUserInterface(ScreenId screenId, Bundle data) {
		changeUserInterface(screenId, data);

		// For example, with [A, B] where A's layer equals C's layer, pushing C leaves [A] with C's
		// UI on screen; if the layers differ, the result is [A, B, C].
		if ( (mScreenIdStack.size() > 1)
				&& (PC_Variables.getLayerId( mScreenIdStack.get(mScreenIdStack.size() - 2)) == PC_Variables.getLayerId( screenId)) ) {
			mScreenIdStack.pop();
		}
		else {
			mScreenIdStack.push(screenId);			
		}
	}

	/**
	 * Makes the screen the only history entry, so back on it goes to the double-press exit.
	 */
	public void setUserInterface(ScreenId screenId, Bundle data) {
		changeUserInterface(screenId, data);
		mScreenIdStack.clear();
		mScreenIdStack.push(screenId);
	}
	
	/**
	 * Swaps the top entry in place; Stack.pop throws EmptyStackException if nothing has been
	 * pushed yet.
	 */
	public void replaceUserInterface(ScreenId screenId, Bundle data) {
		changeUserInterface(screenId, data);
		mScreenIdStack.pop();
		mScreenIdStack.push(screenId);
	}
	
	public void goBackScreen() {
		goBackScreenWithResult(null);
	}
	
	/**
	 * Shows the screen below the top, passing data to its handler, and then pops; with one entry
	 * or none it does nothing.
	 */
	public void goBackScreenWithResult(Bundle data) {
		if (mScreenIdStack.size() > 1) {
			ScreenId newScreenId = mScreenIdStack.get(mScreenIdStack.size() - 2);
	
			changeUserInterface(newScreenId, data);
	
			DebugManager.printLog("debug04",
								"goBackScreenWithResult : " + String.valueOf(mScreenIdStack.get(mScreenIdStack.size() - 2)));
			// The pop happens after the change so that setAvatarContent compared against the
			// screen being left.
			mScreenIdStack.pop();
		}
	}
	
	//==================================================================================
	// UI event handlers
	//==================================================================================
	@Override
	public void handleButtons(View v)
	{
		// Button clicks go to the handler first, and the superclass then processes every click as
		// well.
		DebugManager.printLog("debug03", "handleButtons activity");
		
		if (curHandler != null)
		{
			curHandler.handleButtons(v);
			DebugManager.printLog("debug03", "handleButtons curHandler");

		}
		
		super.handleButtons(v);
	}
	
	@Override
	protected void handlePopupButtons(View v, int dlgId, Object data) {
		// Buttons of the critical loading-error dialog are dropped here entirely; for other
		// dialogs the handler can consume the click before the superclass sees it.
		if (dlgId != PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR) {
			if (curHandler != null) {
				if (curHandler.handlePopupButtons(v, dlgId, data)) {
					return ;
				}
			}
			
			super.handlePopupButtons(v, dlgId, data);
		}
	}
	
	protected Dialog onCreateDialog(final int id, final Bundle args)
	{
		
		// The current handler can supply any dialog; a null from it falls back to the superclass.
		Dialog ret = null;
		
		if (curHandler != null) {
			 ret = curHandler.onCreateDialog(id, args);

			 if (ret != null) {
				 return ret;
			 }
		}
		 
		ret = super.onCreateDialog(id, args);

		return ret;
	}
	
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		// For dialog 28777, a non-zero ba_dona_balance updates the stored total and the handler's
		// point display, and a zero or missing balance leaves them unchanged.
		if(id == 28777) {
			int donaBalance = args.getInt("ba_dona_balance", 0);
			if(donaBalance != 0) {
				PocketColonyDirector.getInstance().setTotalDona(donaBalance);
				updateUserPointUI();
			}
		}
		super.onPrepareDialog(id, dialog, args);
	}
	
	public void showAvatarInterfacePopup(
			final JNIInterface.ALSL_DIALOG_ID dialogId, final int x, final int y, final ArrayList<MenuIcon.MenuIconData> buttons, Object metaData,
			boolean cancelable) {
		// Replaces the popup field with a new one built for this dialog; any earlier popup view
		// stays in popupLayer until hideAvatarInterfacePopup removes all views.
		avatarInterfacePopup = new AvatarInterfacePopup(this, dialogId, metaData);

		MenuIcon.MenuIconData[] buttonData = new MenuIcon.MenuIconData[3];
		int itemCount = 0;
		// At most three buttons are used; entries beyond three are ignored and missing slots are
		// passed as null.
		for (int i = 0; i < 3; ++i) {
			if (i < buttons.size()) {
				buttonData[i] = buttons.get(i);
				++itemCount;
			}
			else {
				buttonData[i] = null;
			}
		}
		avatarInterfacePopup.setMenuIcons(buttonData[0], buttonData[1], buttonData[2]);
		avatarInterfacePopup.setOnMenuClickListener(avatarInterfacePopupListener);
		
		// Width is a per-button share of the screen width plus padding, each floored; for a
		// 1080-pixel screen and two buttons that gives 155 times 2 plus 6, which is 316.
		int popupWidth = (int)((double)PC_Variables.getDisplayMetrics(this).screenWidth * 0.1438) * itemCount + (int)((double)PC_Variables.getDisplayMetrics(this).screenWidth * 0.0062);
		int popupHeight = (int)((double)PC_Variables.getDisplayMetrics(this).screenWidth * 0.2632);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
																																	FrameLayout.LayoutParams.WRAP_CONTENT,
																																	FrameLayout.LayoutParams.WRAP_CONTENT);
		// With bottom-left gravity, y is the distance from the bottom edge, and the popup is
		// centred horizontally on x.
		flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		flp.leftMargin = x - popupWidth/2 - 0;
		flp.bottomMargin = y - 0;
		// Keeps the popup inside popupLayer. For example, with width 316 in a 1080 layer, x 100
		// gives -58 and is clamped to 0, while x 1000 gives 842, which overflows and is set to
		// 764.
		if (flp.leftMargin + popupWidth > popupLayer.getWidth()) {
			flp.leftMargin = (popupLayer.getWidth() - popupWidth);
		}
		else if (flp.leftMargin < 0) {
			flp.leftMargin = 0;
		}
		popupLayer.addView(avatarInterfacePopup, flp);
		
		// Progress is hidden by default and shown as full (1 of 1) only for a completed plant.
		avatarInterfacePopup.hideProgress();
		
		if (dialogId == JNIInterface.ALSL_DIALOG_ID.ROOM_GROW_PLANT) {
			// no progress while the plant is growing
		}
		else if (dialogId == JNIInterface.ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE) {
			avatarInterfacePopup.showProgress(1, 1);
		}
		
		// Making the layer clickable both blocks touches to views below and marks the popup as
		// shown for hideAvatarInterfacePopup.
		popupLayer.setClickable(true);
		
		// A non-cancelable popup clears the listener, so touches outside it are absorbed without
		// closing it.
		if (cancelable) {
			popupLayer.setOnClickListener(closeInterfacePopup);
		}
		else {
			popupLayer.setOnClickListener(null);
		}
	}
	
	private AvatarInterfacePopup avatarInterfacePopup;
	/**
	 * After the handler reacts to a menu choice, the popup is always closed.
	 */
	private AvatarInterfacePopup.OnMenuClickListener avatarInterfacePopupListener = new AvatarInterfacePopup.OnMenuClickListener() {
		
		@Override
		public void onMenuClick(JNIInterface.ALSL_DIALOG_ID popupId, int menuId, Object metaData) {
			if (curHandler != null) {
				curHandler.onAvatarInterfacePopup(popupId, menuId, metaData);
			}
			hideAvatarInterfacePopup();
		}
	};
	private View.OnClickListener closeInterfacePopup = new View.OnClickListener() {
																		
		@Override
		public void onClick(View v) {
			hideAvatarInterfacePopup();
		}
	};
	
	/**
	 * Returns true only if a popup was showing, which lets onBackPressed treat the press as
	 * consumed.
	 */
	public boolean hideAvatarInterfacePopup() {
		boolean shown = false;
		if (popupLayer != null) {
			if (popupLayer.isClickable()) {
				shown = true;
				if (avatarInterfacePopup != null) {
					// The popup is finalized explicitly and dropped before every view in the layer
					// is removed.
					avatarInterfacePopup.finalize();
					avatarInterfacePopup = null;
				}
				popupLayer.removeAllViews();
				popupLayer.setClickable(false);
			}
		}
		
		return shown;
	}
	
	/**
	 * Changes the handler view's visibility only when it differs from the request; hiding uses
	 * GONE.
	 */
	public void showUI(boolean show) {
		if (curHandler != null) {
			View v = curHandler.getView();
			boolean isVisible = (v.getVisibility() == View.VISIBLE);
			if (isVisible != show) {
				if (show) {
					v.setVisibility(View.VISIBLE);
				}
				else {
					v.setVisibility(View.GONE);
				}
			}
		}
	}
	
	//==================================================================================
	// Move to Planet
	//==================================================================================
	@Override
	public void loadToMoveToPlanet(final int mid, String colonianName) {
		// Both the planet and room loaders ignore the name argument and load by id only.
		fetchPlanet(mid);
	}

	@Override
	public void loadToMoveToRoom(int userid, String nickname) {
		fetchRoom(userid);
	}
	
	/**
	 * Loads a room in two steps: room info first, then plant info through fetchPlant. The UI
	 * switches to ROOM only after both succeed, and each failure shows a critical loading-error
	 * dialog.
	 */
	private void fetchRoom(final int mid) {
		RoomThread t = new RoomThread("/rpc/room/setinfo");
		t.addParam("ownermid", mid);

		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					RoomM info = (RoomM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomInfo(info);
					PocketColonyDirector.getInstance().setRoomMid(mid);
					
					// The owner id is stored as roomMid before the plant request, so the room and
					// plant data refer to the same owner.
					fetchPlant(mid);
				} else {
					DebugManager.printError("DIDN'T RECEIVE ROOM");
					
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							
							if (!isFinishing()) {
								// This dialog carries REQ_CODE_CRITICAL_LOADING_ERROR, whose
								// buttons handlePopupButtons ignores.
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		t.start();
		showLoading(true, "");
	}
	
	/**
	 * The second step of fetchRoom; its callbacks clear the loading indicator that fetchRoom
	 * showed.
	 */
	private void fetchPlant(final int mid) {
		PlantThread t = new PlantThread("/rpc/plant/setinfo");
		t.addParam("ownermid", mid);

		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlantM info = (PlantM) result.getResultData();
					PocketColonyDirector.getInstance().setPlantInfo(info);
					
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							// A successful load always resets the navigation stack to a single
							// ROOM screen.
							setUserInterface(ScreenId.ROOM, null);
						}
					});

				} else {
					DebugManager.printError("DIDN'T RECEIVE PLANT");
										
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		// No loading indicator is shown here because fetchRoom's indicator is still visible.
		t.start();
	}
	
	@Override
	public void loadToMoveToPlanetRandom()
	{
		fetchRandomPlanet();
	}
	
	public void loadToMoveToPlanetHelper()
	{
		fetchHelperPlanet();
	}
	
	/**
	 * Loads a planet by owner id and stores it in the director, then resets the stack to PLANET;
	 * the home, market, random and helper loaders share the same storage steps.
	 */
	private void fetchPlanet(final int mid) {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
		t.addParam("ownermid", mid);

		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					// roomMid takes the target mid from the response, not the requested id.
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					// The server time and the local epoch time in whole seconds are stored
					// together; for example, 5,123 ms on the local clock is stored as 5.
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000L);
					PocketColonyDirector.getInstance().setPlanetInfo(info);

					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							setUserInterface(ScreenId.PLANET, null);
						}
					});

				} else {
					DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		t.start();
		showLoading(true, "");
	}
	
	/**
	 * Same request and storage as fetchPlanet, but the result is pushed as PLANET_EDIT instead of
	 * resetting the stack.
	 */
	public void fetchPlanetFromMarket(int mid, boolean isShop) {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
		t.addParam("ownermid", mid);

		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();

					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000L);
					PocketColonyDirector.getInstance().setPlanetInfo(info);

					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							// pushUserInterface may pop instead of pushing when the entry below
							// the top shares PLANET_EDIT's layer.
							pushUserInterface(ScreenId.PLANET_EDIT,null);
						}
					});

				} else {
					DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		t.start();
		showLoading(true, "");
	}
	
	/**
	 * Loads a random planet without an owner id and resets the stack to PLANET.
	 */
	private void fetchRandomPlanet() {
		DebugManager.printLog("#### JCHECK_AvatarActivity.fetchRandomPlanet --- STEP1. #### ");
		
		PlanetThread t = new PlanetThread("/rpc/planet/v2/globalrandom");
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				DebugManager.printLog("#### JCHECK_AvatarActivity.fetchRandomPlanet --- STEP2. #### ");	
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000L);
					PocketColonyDirector.getInstance().setPlanetInfo(info);

					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							setUserInterface(ScreenId.PLANET, null);
						}
					});

				} else {
					DebugManager.printError("DIDN'T RECEIVE RANDOM PLANET");
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		t.start();
		showLoading(true, "");
	}
	
	/**
	 * Same as fetchRandomPlanet, but it calls the helper-random endpoint.
	 */
	private void fetchHelperPlanet() {		
		PlanetThread t = new PlanetThread("/rpc/planet/v2/helperrandom");
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000L);
					PocketColonyDirector.getInstance().setPlanetInfo(info);

					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							setUserInterface(ScreenId.PLANET, null);
						}
					});

				} else {
					DebugManager.printError("DIDN'T RECEIVE HELPER PLANET");
					runOnUiThread(new Runnable() {
						public void run() {
							showLoading(false, "");
							
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
		});

		t.start();
		showLoading(true, "");
	}
	
	@Override
	public void updateUserPointUI()
	{
		if (curHandler != null) {
			curHandler.updateUserPointUI();
		}
	}
	
	/**
	 * Blocks or allows touches to everything below a full-screen clickable overlay. The overlay is
	 * created on first use and added after the existing children, and later calls only toggle its
	 * visibility.
	 */
	public void enableUI(boolean _bEnable)
	{
		DebugManager.printLog("-------------- enableUI enable = " + _bEnable + " ---------------");
		if (uiDisabler == null)
		{
			uiDisabler = new FrameLayout(AvatarActivity.this);
			// Views added to i_background later, such as a new handler view inserted at slot 2,
			// still sit below this overlay.
			i_background.addView(uiDisabler, uiBaseLayout);
			uiDisabler.setClickable(true);
		}
		if (_bEnable)
		{
			uiDisabler.setVisibility(View.GONE);
		}
		else
		{
			uiDisabler.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stays null until the first enableUI call.
	 */
	public FrameLayout uiDisabler = null;
	@Override
	public void onDismissDialog() {
		if (curHandler != null) {
			curHandler.onDismissDialog();
		}
	}
	
	@Override
	public void checkCommonMessage()
	{
		if(curHandler != null)
			curHandler.checkCommonMessage();
	}
	
	public void showDonaShop(View v)
	{
		if (curHandler != null) curHandler.showDonaShop(v);
	}
	
	
	/**
	 * Runs only while the intro flag is set in default preferences: it broadcasts the
	 * intro-closing intent, marks the user as logged in, and clears the flag so that later
	 * creations skip it.
	 */
	private void sendIntroCloseBroadcastIntentIfFromIntro() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFromIntro = preferences.getBoolean(IntroActivity.PREF_KEY_FROM_INTRO, false);
		
		if (isFromIntro) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
			Intent introClosingSenderIntent = AppClosingBroadcastReceiver.createIntroClosingSenderIntent();
			lbm.sendBroadcast(introClosingSenderIntent);
			
			SharedPreferences.Editor edit = preferences.edit();
			
			edit.putBoolean(PREF_KEY_ALREADY_LOGIN, true);
			edit.remove(IntroActivity.PREF_KEY_FROM_INTRO);
			// commit writes the change synchronously before onCreate continues.
			edit.commit();
		}
	}
	
	/**
	 * Handles native layer actions already moved to the UI thread; actions other than the two
	 * below are ignored.
	 */
	protected void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, final Object... metaData)
	{
		DebugManager.printLog("debug05", "------------avartactivity--- onRequestUiAction action = " + actionId + " ---------------");

		switch (actionId) {
			case ON_ENTER_TRANSITION_DID_FINISH:
			{
				DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH avatarActivity---------------");
				// Pairs with setAvatarContent clearing isReadyLayer, and marks the end of the
				// native transition.
				isReadyLayer = true;
			}
				break;
			case ON_REFRESH_DONA_BALANCE:
			{
				DebugManager.printLog("--------------- ON_REFRESH_DONA_BALANCE avataractivity ---------------");
				int donaCnt = PocketColonyDirector.getInstance().getTotalDona();

				// Builds the same balance JSON as the other balance updates; for example, 45 dona
				// gives {"data":{"donut":45}}.
				String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
				DebugManager.printLog("debug05", "8888 dona info : " + info);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
			}
				break;

			default : {
			}
				break;
		}
	}

	/**
	 * Returns false and registers nothing when the interface field is null; the field is
	 * initialised inline, so in onCreate it is non-null unless it has been reassigned.
	 */
	protected boolean registerLayerActionListener() {
		if (mAvatarLayerInterface == null) {
			return false;
		}
		
		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
		return true;
	}

	/**
	 * Field initialisers run before onCreate, so registerLayerActionListener sees this instance.
	 */
	protected  JNIInterface mAvatarLayerInterface	= new JNIInterface();

	/**
	 * Inner-link events are opened here; every other dialog event goes to the current handler, if
	 * there is one.
	 */
	protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent eventId, int userData, Object userData2) {
		if (eventId == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK) {
			InnerLinkM innerLink = (InnerLinkM) userData2;
			openInnerLink(innerLink);
		}
		else if (curHandler != null) {
			curHandler.handleDialogEvent(eventId, userData, userData2);
		}
	}

	/**
	 * Both the system camera feature and at least one camera must be present.
	 */
	private boolean checkCameraHardware(Context context) {
		
		return(
				(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				&& (Camera.getNumberOfCameras() > 0));
	}
	
	/**
	 * Maps a link path to navigation. The planet links queue move steps in the director and start
	 * them with moveInnerLink, while the shop links open shops. Returns true only for the five
	 * recognised paths, and false for a null link or any other path.
	 */
	private boolean openInnerLink(InnerLinkM innerLink) {
		boolean ret = false;
		
		if (innerLink != null) {
			int showroomplanetid = 1000;
			
			DebugManager.printObject(innerLink, new String[]{"------------- openInnerLink innerLink -----------"});
			if ("planet/showroom".equals(innerLink.link)) {
				// The owner mid comes from getDecryptedInt with 1000 passed in, and the warp
				// target is always planet 1.
				int mid = innerLink.getDecryptedInt(showroomplanetid);
				int planetno = 1;
				
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				// Any pending move is cleared before new steps are queued; the room and non-room
				// branches queue the same entries.
				mdir.innerLinkMove = null;
				// 현재 룸에 있는경우
				if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
					mdir.addMoveLink("roommid", mid);
				}
				else {
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
					mdir.addMoveLink("roommid", mid);
				}
				
				// moveInnerLink handles one queued step per call.
				moveInnerLink();
				ret = true;
			}
			else if ("planet/showplanet".equals(innerLink.link)) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				int mid = innerLink.getDecryptedInt(showroomplanetid);
				int planetno = 1;
				
				mdir.innerLinkMove = null;
				if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
				}
				else {
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
				}
				
				moveInnerLink();
				ret = true;
			}
			else if ("shop/list".equals(innerLink.link)) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				mdir.innerLinkMove = null;
				String shop = "";
				// The s parameter selects the shop. If it is missing or empty, the shop top is
				// used; "gacha" maps to itself, and any other value is queued as the move type
				// as-is, so only fashion among those is acted on by moveInnerLink.
				if (innerLink.paramhash.containsKey("s")) {
					shop = innerLink.paramhash.get("s");
				}
				if ("".equals(shop)) {
					mdir.addMoveLink("shoptop", 0);
				}
				else if ("gacha".equals(shop)) {
					mdir.addMoveLink("gacha", 0);
				}
				else {
					// Values other than "fashion" are queued but produce no action when
					// moveInnerLink pops them.
					mdir.addMoveLink(shop, 0);
				}
				
				moveInnerLink();
				ret = true;
			}
			else if ("shop/home".equals(innerLink.link)) {
				openNShop();
				ret = true;
			}
			else if ("donashop/home".equals(innerLink.link)) {
				showDonaShop(null);
				ret = true;
			}
		}
				
		return ret;
	}
	
	/**
	 * Pops one queued move link and acts on it; move types other than the five below, such as
	 * warpto, are dropped without action.
	 */
	public void moveInnerLink() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		MoveLinkM movelink = null;
		movelink = mdir.popMoveLink();
		
		if (movelink != null) {
			DebugManager.printLog("--------- moveInnerLink movetype = " + movelink.moveType
																							+ " p = " + movelink.p + " ---------");
			
			// The planet is loaded unless the user is already on that planet; being in that
			// owner's room still counts as elsewhere. For example, in room 42, planetmid 42 loads
			// planet 42.
			if ("planetmid".equals(movelink.moveType)) {
				if (movelink.p != PocketColonyDirector.getInstance().getRoomMid()
						|| PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					loadToMoveToPlanet(movelink.p, "");
				}
			}
			else if ("roommid".equals(movelink.moveType)){
				// The room is loaded unless the user is already in that owner's room.
				if (movelink.p != PocketColonyDirector.getInstance().getRoomMid()
						|| PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					loadToMoveToRoom(movelink.p, "");
				}
			}
			else if ("shoptop".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- shoptop ----------");
				// The shop moves finish the link chain by clearing innerLinkMove after opening.
				openNShop();
				mdir.innerLinkMove = null;
			}
			else if ("gacha".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- gacha ----------");
				openNativeShop("gacha");
				mdir.innerLinkMove = null;
			}
			else if ("fashion".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- gacha ----------");
				openNativeShop("fashion");
				mdir.innerLinkMove = null;
			}
		}
	}

	/**
	 * Opens the gacha or fashion shop as a pushed screen when the shop menu is enabled, clearing
	 * that shop's badge flag first; other values of work open nothing but still send the balance.
	 */
	private void openNativeShop(String work) {
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		MenuSetting menusetting = director.getStartUpNoAuth().menusetting;
		// With the shop menu disabled, neither screen nor balance changes.
		if (menusetting.shop) {
			BadgeM mybadge = BadgeUtil.getInstance().getBadgeInfo();
			
			Intent intent = new Intent();
			if ("gacha".equals(work)) {
				intent.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
				intent.putExtra("ba_shop_mode", false);				
				
				// The badge is saved only when its flag was actually cleared; save errors are
				// printed and the screen still opens.
				if (mybadge.gachaFlag) {
					mybadge.gachaFlag = false;
					
					try {
						BadgeUtil.getInstance().saveBadgeInfo(mybadge);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The Intent serves only as a Bundle builder; it is never launched.
				Bundle data = intent.getExtras();
				pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, data);
			}
			else if ("fashion".equals(work)) {
				intent.putExtra("ba_screen_id", PC_Variables.ScreenId.FASHION_SHOP);
				intent.putExtra("ba_shop_mode", false);				
				
				if (mybadge.fashionFlag) {
					mybadge.fashionFlag = false;
					
					try {
						BadgeUtil.getInstance().saveBadgeInfo(mybadge);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Bundle data = intent.getExtras();
				pushUserInterface(PC_Variables.ScreenId.FASHION_SHOP, data);
			}

			// The balance is sent after the push so that the new native shop scene shows the
			// current dona total.
			String info = "{\"data\":{\"donut\":" + String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) + "}}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
		}
	}
	/**
	 * Opens the general shop activity when the shop menu is enabled, clearing only the gacha badge
	 * beforehand.
	 */
	private void openNShop() {
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		MenuSetting menusetting = director.getStartUpNoAuth().menusetting;
		
		if (menusetting.shop) {
			BadgeM mybadge = BadgeUtil.getInstance().getBadgeInfo();
			if (mybadge.gachaFlag) {
				mybadge.gachaFlag = false;
				
				try {
					BadgeUtil.getInstance().saveBadgeInfo(mybadge);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			Intent intent = new Intent(AvatarActivity.this, GeneralShopActivity.class);
			// ba_from_room is taken from the stack top here, while openNShopForMove uses the
			// director's place type; peek throws EmptyStackException on an empty stack.
			intent.putExtra("ba_from_room", (mScreenIdStack.peek() == ScreenId.ROOM));
			startActivity(intent);
		}
	}

	/**
	 * Opens the general shop with a follow-up command keyword for the shop to act on, and logs a
	 * tap event.
	 */
	public void openNShopForMove(String keyword) {
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		MenuSetting menusetting = director.getStartUpNoAuth().menusetting;
		
		if (menusetting.shop) {
			Intent intent = new Intent(AvatarActivity.this, GeneralShopActivity.class);
			// Room-ness comes from the director's place type, so this works even when the
			// navigation stack is empty.
			intent.putExtra("ba_from_room", (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM));
			intent.putExtra("ba_s_next_command", keyword);
			startActivity(intent);
			
			FlurryAgent.logEvent(getString(R.string.f_tap_etcshop));
		}
	}
}
