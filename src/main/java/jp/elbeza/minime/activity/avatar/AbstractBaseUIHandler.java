/*
 * Base for the per-screen UI handlers of the avatar activity: createUIHandler picks a subclass for
 * a screen id and binds it to the activity, and subclasses supply initScreen, reloadData,
 * finalizeScreen and getView. Native scene events arrive through layerStateListener, which posts
 * most of them to the UI thread, where onRequestUiAction dispatches on the action id; the Java
 * side answers the native layer with JNIInterface.set calls that carry small JSON strings. Results
 * of launched activities, dialog buttons and action-popup buttons go through onActivityResult,
 * handlePopupButtons and onAvatarInterfacePopup, which share the cooking and selected-food fields
 * with the server request threads. Cooking finishes only after both the server's completion reply
 * and the native cook animation have been reported, in either order. checkCommonMessage drains
 * queued server messages one popup or animation at a time, guarded by nowCheckingMessage and
 * nowShowingPopup.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tapjoy.TapjoyViewNotifier;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.FriendRankingActivity;
import jp.elbeza.minime.activity.GachaItemListXmasEvent;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.PocketColonyAlarmActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.VisitorRankingActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.RequestSSLThread;
import jp.elbeza.minime.common.service.RequestThread;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.InnerLinkM;
import jp.elbeza.minime.service.common.MoveLinkM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.cook.CookM;
import jp.elbeza.minime.service.cook.CookThread;
import jp.elbeza.minime.service.food.CookPointM;
import jp.elbeza.minime.service.food.FoodThread;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.service.recipe.RecipeThread;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.service.userenergy.UserEnergyThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.UserDataUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.MenuIcon;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.BaseIntM;
import jp.elbeza.pocketcolony.jni.data.BaseMidM;
import jp.elbeza.pocketcolony.jni.data.RecipeEatFoodM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * アバター画面の UI 処理をまとめたクラスです.<br>
 * <br>
 * 画面表示中に操作をする TextView や Button, Dialog 等のコールバック処理を担当します.<br>
 * 実際の処理は子クラスで実装します.<br>
 * <br>
 */
public abstract class AbstractBaseUIHandler {

	public static final int MAX_COLONIAN_PROPERTY = 1440;
	/**
	 * Request code for the share chooser launched on ON_SHOW_SOCIAL_SHARE; onActivityResult checks
	 * it to report the finished share to the native layer.
	 */
	public static final int SOCIAL_SHARING = 1251;
	/**
	 * アバター画面 Activity.<BR>
	 */
	protected AvatarActivity mActivity;

	/**
	 * 自分の画面.<BR>
	 */
	protected PC_Variables.ScreenId mMyScreenId;

	/**
	 * 画面サイズの比率.<BR>
	 */
	public double mFactorSW;

	protected ImageCacheManager iconImageManager;
	
	
	// cook関係
	public CookM.CookProcPublic cookProcModel;
	/**
	 * These fields identify the food handed to the native SET_EAT_FOOD call and to the eat
	 * request. They are filled from the recipe screen's EAT result or from the cook procedure's
	 * resultfood, and read when the eat-count or full-stomach popups are answered.
	 */
	String selectedFood_itemtype = null;
	int selectedFood_itemno = 0;
	boolean selectedFood_isfood = false;
	int selectedCooker = 0;
	int selectedCookerType = 0;
	/**
	 * Number of dishes from the recipe screen's MAKE result; presentFoodAfterCook puts that many
	 * entries in the gift list and passes the number on to it.
	 */
	int makecount = 0;
	/**
	 * Recipe and skill sent with the cook complete request; both are set from the MAKE result.
	 */
	int selectedRecipe = 0;
	int use_skillid = 0;
	/**
	 * Set from the MAKE result: true makes showRecipeGet play the native recipe-get scene after
	 * cooking, false goes straight to the cook point display.
	 */
	boolean recipe_get_flg = false;
	String foodName = "";
	/**
	 * True only after a MAKE result; ON_RECIPE_GET_COMPLETE uses it to tell a recipe gained while
	 * cooking, which continues to cook points, from one gained on its own, which restores the
	 * screen.
	 */
	boolean isCook = false;
	/**
	 * Cooking completion latches, all reset on a MAKE result. ON_COOK_COMPLETE sets the animation
	 * flag and a successful cook complete request sets the send flag; whichever arrives second
	 * calls cookComplete, and cookCompleteFlag keeps showRecipeGet to a single run even if both
	 * paths reach it.
	 */
	boolean cookAnimationCompleteFlag = false;
	boolean cookSendCompleteFlag = false;
	boolean cookCompleteFlag = false;
	/**
	 * Reentry guard for checkCommonMessage. It stays true while a quest animation or quest
	 * download started there is running, and the ON_SPECIAL_ANIM_COMPLETE case clears it.
	 */
	boolean nowCheckingMessage = false;
	/**
	 * Set when checkCommonMessage starts a popup or the login stamp; while true,
	 * checkCommonMessage returns at once. This class only sets it.
	 */
	public boolean nowShowingPopup = false;
	/**
	 * When true, the next P_8101 message met on a galaxy, planet or room place switches to the
	 * galaxy map with level status, and the flag is reset so this happens once.
	 */
	public boolean alreadyOnCompleteDropExp = false;
	
	
	/**
	 * Donaの＋１したカウント.<br>
	 */
	public int countDonaPlusOne = 0;

    public boolean isDonaBigSet = true;
    public boolean alreadyShownBigDona = false;
    /**
     * Read from the share JSON in ON_SHOW_SOCIAL_SHARE; -1 means not set. onActivityResult reports
     * the share to native only when both are set, and neither is reset afterwards.
     */
    public int eventid = -1 ;
    public  int shareflag = -1 ;
    
    
    /**
     * Touch lock for menus: OnMenuTimerTask sets menuCanTouch back to true and discards the timer.
     * menuDisalbeTime is the lock length in milliseconds and is also used for the native menu
     * lock.
     */
    public Timer onMenuTimer = null;
	public OnMenuTimerTask onMenuTimerTask = null;
	public boolean menuCanTouch = true;
	public int menuDisalbeTime = 500;
	
	/**
	 * Set once downloadXmasCollection has started a collection download; the next
	 * ON_DOWNLOAD_COMPLETE consumes it to open the collection list.
	 */
	private boolean isColle = false;
	
	/**
	 * Lock for native menu commands in ON_OUTLOOK_OPEN_COMMAND; onPause and onBackPressed cancel
	 * the timer and unlock, so a pending task cannot outlive the screen.
	 */
	public Timer onNativeMenuTimer = null;
    public OnNativeMenuTimerTask onNativeMenuTimerTask = null;
    public boolean menuNativeCanTouch = true;

	/**
	 * Root view of this handler's screen. findViewById searches only inside it and returns null
	 * while it is null; many flows hide it while a native animation plays and show it again when
	 * the matching completion arrives.
	 */
	protected View mMyScreen = null;

	/**
	 * Default listener that ignores menu events; subclasses can assign their own.
	 */
	protected ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener() {
		@Override
		public void onMenuDisplayChanged(boolean shown) {
		}

		@Override
		public void onMenuSelected(int mainIndex, int subIndex, boolean enabled) {
		}
	};
	
	// 各画面共通側でハンドリングするボタンが存在するので.. 特に初期化は無いですよ
	public boolean handleButtons(final View button) {
		// Returns true when the button belongs to this shared set. The dona plus button opens the
		// dona shop with CLEAR_TOP and SINGLE_TOP, so an instance already at the top of the task
		// is reused instead of stacked again; the gacha collection button is claimed without any
		// action.
		boolean returner = true;
		if (button.getId() == R.id.i_btn_dona_plus) { 
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
	        intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP
	        		| Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
			startActivity(intent);
			
		} else if (button.getId() == R.id.i_btn_gacha_collection) {
		} else {
			returner = false;
		}
		return returner;
	}

	public void updateUserPointUI() {
		// NOP
	}

	public void onResume() {
	}

	/**
	 * Unlocks native menu commands and cancels a pending unlock timer, so a lock taken just before
	 * pausing is not carried past the pause.
	 */
	public void onPause() {
		menuNativeCanTouch = true;
		if(onNativeMenuTimer != null){
			onNativeMenuTimerTask = null;
			onNativeMenuTimer.cancel();
			onNativeMenuTimer = null;
		}
	}

	/**
	 * Instance that receives layerStateListener. Call setAvatarInterface before
	 * registerLayerActionListener, since registration uses whatever instance is current at that
	 * moment.
	 */
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();

	public void setAvatarInterface(JNIInterface layer) {
		mAvatarLayerInterface = layer;
	}

	/**
	 * Only resets the native menu lock; returning false leaves the back press to the caller or to
	 * a subclass override.
	 */
	public boolean onBackPressed() {
		DebugManager.printLog("--------- AbstractBaseUIHandler  onBackPressed ---------");
		menuNativeCanTouch = true;
		if(onNativeMenuTimer != null){
			onNativeMenuTimerTask = null;
			onNativeMenuTimer.cancel();
			onNativeMenuTimer = null;
		}
		return false;
	}

	/**
	 * Routes a dialog button press by the request code in userdata and returns whether it was
	 * handled; userData2 is the extra value the dialog was built with.
	 */
	public boolean handlePopupButtons(View button, int userdata, Object userData2) {
		DebugManager.printLog("--------------- handlePopupButtons userdate = " + userdata + " ----------------");
		boolean handled;
		if (userdata == AbstractCommonDialog.DID_PROFILE) {
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_FOOD_NEWRECIPE) {
			if (button.getId() == R.id.i_btn_positive) {
				mMyScreen.setVisibility(View.VISIBLE);
				checkCommonMessage();
			}
			handled = true;
		} else if (userdata == AbstractCommonDialog.DID_HUNGRY) {
			handled = handleHungryPopup(button.getId());
		} else if (userdata == PC_Variables.REQ_CODE_LAYER_CONFIRMATION) {
			if (button.getId() == R.id.i_btn_positive) {
				// userData2 is the ACTION_TYPES ordinal that GENERAL_CONFIRMATION stored in the
				// dialog bundle. Only ACTION_HUNGRY leads to the hungry popup; any non-positive
				// button asks native to update the scene.
				int type = (Integer) userData2;
				if (type == RoomUIHandler.ACTION_TYPES.ACTION_HUNGRY.ordinal()) {
					openHungryPopup();
				}
			} else {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
			}
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_WANT_TO_HEAL_WITH_DONA) {
			// A positive answer sends the dona recovery request. The listener hides the loading
			// indicator; a success plays the stomach-charge sound, a failure shows a notification
			// on the UI thread unless the activity is finishing.
			if (button.getId() == R.id.i_btn_positive) {
				FlurryAgent.logEvent(getString(R.string.f_buy_onaka300));
				UserEnergyThread t = new UserEnergyThread("/rpc/userenergy/recoverbydona");
				t.setCompleteListener(new PocketColonyListener(mActivity, true) {
					@Override
					protected void onComplete(JsonResultModel result, Object obj) {
						showLoading(false, null);
						if (result.isSuccess()) {
							SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_STOMACH_CHARGE);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!mActivity.isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
												getString(R.string.l_recovering_fail),
												getString(R.string.m_recovering_fail)));
									}
								}
							});
						}
					}
				});
				t.start();
				showLoading(true, getString(R.string.m_recovering));
			}
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_PLANT_REMOVE) {
			// UI is disabled before the native plant removal starts, so no other button can act
			// while it runs.
			if (button.getId() == R.id.i_btn_positive) {
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_START.value(), "");
			}
			handled = true;
		} else if (userdata == AbstractCommonDialog.DID_HARVEST_COUNT && button.getId() == R.id.i_btn_negative) {
			// Only the negative harvest-count button lands here, and returning false leaves it to
			// the caller.
			handled = false;
		} else if (userdata == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP && button.getId() == R.id.i_btn_positive) {
			// The hungry dialog is dismissed first so it does not remain open under the shop
			// screen.
			dismissDialog(AbstractCommonDialog.DID_HUNGRY);
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
			startActivity(intent);
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER && button.getId() == R.id.i_btn_positive) {
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
			startActivity(intent);
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_DISK_NOT_ENOUGH) {
			// Any button tells native the disk check is finished; openDiskNotEnoughPopup builds
			// this popup with one button.
			JNIInterface.diskcheckFinished(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_DISK_COMPLETE.value(), "");
			handled = true;
		} else if (userdata == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_NATIVE && button.getId() == R.id.i_btn_positive) {
			// Goes through showDonaShop so its request code makes onActivityResult push the new
			// balance to native.
			showDonaShop(button);
			DebugManager.printLog("debug03", " popup dona charege ");
			handled = true;
		} else {
			// Tags come from the eat-count dialog built in ON_EAT_AFTER_COOK: "1" to "5" eat that
			// many, "exit" or any other tag returns to the native eat menu. The count is stored in
			// the director for eatFoodComplete to send. This request code still falls through to
			// the check below, so it ends with handled false.
			if (userdata == PC_Variables.REQ_CODE_EAT_FOOD_COUNT_SUCCESS) {
				String tag = (String) button.getTag();
				if (tag.equals("exit")) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
				} else if (!tag.equals("1") && !tag.equals("2") && !tag.equals("3") && !tag.equals("4")
						&& !tag.equals("5")) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
				} else {
					int count = Integer.parseInt(tag);
					PocketColonyDirector.getInstance().setFoodEatCount(count);
					RecipeEatFoodM foodModel = new RecipeEatFoodM();
					foodModel.isFood = selectedFood_isfood ? 1 : 0;
					foodModel.itemno = selectedFood_itemno;
					foodModel.itemtype = selectedFood_itemtype;
					SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_EATING);
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(foodModel));
				}
			}
			// Full-stomach confirmation from ON_EAT_AFTER_COOK: negative returns to the eat menu,
			// positive eats exactly one.
			if (userdata == PC_Variables.REQ_CODE_FULL_STOMAC_NOTIFICATION) {
				if (button.getId() == R.id.i_btn_negative) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
				} else if (button.getId() == R.id.i_btn_positive) {
					int count = 1;
					PocketColonyDirector.getInstance().setFoodEatCount(count);
					RecipeEatFoodM foodModel = new RecipeEatFoodM();
					foodModel.isFood = selectedFood_isfood ? 1 : 0;
					foodModel.itemno = selectedFood_itemno;
					foodModel.itemtype = selectedFood_itemtype;
					SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_EATING);
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(foodModel));
				}
				handled = true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Builds the handler for a screen id, or returns null for the contest ids and any id not
	 * listed; several ids share a class, such as the three face ids and the three costume ids.
	 * Screen id, activity and width factor are set only after construction, so subclass
	 * constructors cannot rely on them.
	 */
	public static AbstractBaseUIHandler createUIHandler(PC_Variables.ScreenId screenId,
			AvatarActivity activity) {
		AbstractBaseUIHandler returner = null;
		switch (screenId) {
		case PLANET:
			returner = new PlanetUIHandler();
			break;
		case PLANET_EDIT:
			returner = new EditPlanetUIHandler();
			break;
		case ROOM:
			returner = new RoomUIHandler();
			break;
		case ROOM_EDIT:
			returner = new EditRoomUIHandler();
			break;
		case CHANGE_COSTUME:
			returner = new ChangeCostumeUIHandler();
			break;
		case FACE:
			returner = new FaceInventoryHandler();
			break;
		case SELECT_COLONIAN:
			returner = new SelectColonianUIHandler();
			break;
		case PLANT:
			returner = new PlantUIHandler();
			break;
		case PLANET_FACE:
			returner = new FaceInventoryHandler();
			break;
		case ROOM_FACE:
			returner = new FaceInventoryHandler();
			break;
		case PLANET_CHANGE_COSTUME:
			returner = new ChangeCostumeUIHandler();
			break;
		case ROOM_CHANGE_COSTUME:
			returner = new ChangeCostumeUIHandler();
			break; 
		case GACHA_SHOP:
			returner = new GachaShopUIHandler();
			break;
		case LUCKYBAG_SHOP:
			returner = new LuckyBagShopUIHandler();
			
			break;
		case CONTEST_ENTRY:
		case CONTEST_RESULT:
		case CONTEST_ENTRY_LIST:
			break;
		case COMPOSE_ITEM_SELECT:
			returner = new ComposeItemSelectUIHandler();
			break;
		case TUTORIAL:
			returner = new TutorialUIHandler();
			break;
		case FB_GACHA:
			returner = new FbGachaUIHandler();
			break;
		case GALAXY_MAP :
			returner = new GalaxyUIHandler();
			break;
		case INTRO:
			returner = new IntroUIHandler();
			break;
		case FASHION_SHOP :
			returner = new FashionShopHandler();
			break;
		case CAMERA_OVERLAY:
			returner = new PokecamHandler();
			break;
		case SCENE_STYLEBOOK :
			returner = new StyleBookHandler();
			break;
		case SCENE_PLANET_STYLEBOOK :
			returner = new PlanetStyleBookHandler();
			break;
		case SCENE_MARKET:
			returner = new MarketHandler();
			break;
			
		default:
			return null;
		}
		if (returner != null) {
			returner.mMyScreenId = screenId;
			returner.mActivity = activity;
			returner.reCalcFactorScreenWidth();
		}
		
		return returner;
	}

	/**
	 * Scale factor against a 640-pixel design width: a 1080-pixel-wide display gives 1080 / 640 =
	 * 1.6875. Stored in mFactorSW and used for sizes such as the reward text.
	 */
	public double reCalcFactorScreenWidth() {
		mFactorSW = ((PC_Variables.getDisplayMetrics(getActivity())).screenWidth / 640.0);
		return mFactorSW;
	}
	
	protected Activity getActivity() {
		return mActivity;
	}


	/**
	 * Uses the focused view's window token, falling back to a new unattached view when nothing has
	 * focus so the call still has a view to ask.
	 */
	public static void hide_keyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null)
			v = new View(activity);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	
	public int donaBeforeReward = 0;
	/**
	 * Returns true when the result was consumed. The share and dona-shop checks come first and do
	 * not return, so those results also pass through the checks that follow.
	 */
	public boolean onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
			  if (requestCode == SOCIAL_SHARING) {
				   	hide_keyboard(mActivity);	
				  if (eventid != -1 && shareflag != -1) {
					   // The placeholders data1 and data2 are replaced by the values: eventid 12
					   // and shareflag 1 give {"data":{"eventid":12,"shareflag":1}}.
					   String link = "{\"data\":{\"eventid\":data1,\"shareflag\":data2}}" ;
					   link = link.replace("data1", String.valueOf(eventid));
					   link = link.replace("data2", String.valueOf(shareflag));
					   JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_SHARE_OK.value(), link);
				  }
			 }
			  // 37747 is the request code used by showDonaShop, the donut target of ON_OPEN_SHOP
			  // and open_donut_shop. Whatever the result code, the director's current total is
			  // sent to native, e.g. {"data":{"donut":150}} for a total of 150.
			  if(requestCode == 37747){
				  DebugManager.printLog("debug03", " charge dona success :GalaxyUiHandler  "); 
				  int donaCnt=   PocketColonyDirector.getInstance().getTotalDona();
				  String info = "{\"data\":{\"donut\":" +  donaCnt + "}}";
				  DebugManager.printLog("debug03" , " dona info : " + info);
				  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
			  } 
		// Result of the recipe screen; the extras name the action and the recipe. Any result other
		// than OK just re-checks queued messages, and this branch always returns true.
		if (requestCode == PC_Variables.REQ_CODE_FOOD) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				PC_Variables.FoodAction foodAction = (PC_Variables.FoodAction) bundle
						.get("ba_food_action");
				int recipe_id = bundle
						.getInt("ba_food_recipe_id");
				switch (foodAction) {
				// Eating from the list: the screen is hidden and native starts eating at once. No
				// eat count is stored here, so eatFoodComplete turns a zero count into 1.
				case EAT:
					String itemtype = bundle
							.getString("ba_food_itemtype");
					isCook = false;
					mMyScreen.setVisibility(View.GONE);
					int itemno = bundle
							.getInt("ba_food_itemno");
					int isfood = bundle
							.getInt("ba_food_isfood");
					selectedFood_itemno = itemno;
					selectedFood_itemtype = itemtype;

					RecipeEatFoodM foodModel = new RecipeEatFoodM();
					foodModel.isFood = isfood;
					foodModel.itemno = itemno;
					foodModel.itemtype = itemtype;
					SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_EATING);
					JNIInterface.set(
							ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(),
							PocketColonyDirector.getInstance()
									.makeStringWithObjValue(foodModel));
					break;
				// The three completion flags are reset before the new procedure is requested, so
				// latches from an earlier cook cannot finish this one. The chain is
				// getCookProcedure, ON_COOK_PROC_COMPLETE, the native make step, ON_COOK_COMPLETE
				// together with the cookCompleteSend reply, cookComplete, recipe-get or cook
				// points, and the eat menu. ba_food_how is sent as the cooker item number.
				case MAKE:
					mMyScreen.setVisibility(View.GONE);
					cookSendCompleteFlag = false;
					cookAnimationCompleteFlag = false;
					cookCompleteFlag = false;
					int skillid = bundle
							.getInt("ba_recipe_skill_id");
					recipe_get_flg = bundle
							.getBoolean("ba_recipe_get_flg");
					isCook = true;
					selectedRecipe = recipe_id;
					use_skillid = skillid;
					makecount = bundle.getInt("ba_food_make_count");
					foodName = bundle.getString("ba_food_name");
					getCookProcedure(recipe_id,bundle.getInt("ba_food_how"), skillid);
					break;

				case RECIPEGET:
					isCook = false;
					mMyScreen.setVisibility(View.GONE);
					getRecipe(recipe_id);
					break;
				case SKILLGET:
					isCook = false;
					int skill_id = bundle
							.getInt("ba_recipe_skill_id");
					mMyScreen.setVisibility(View.GONE);
					getSkill(skill_id);
					break;
				// The no-animation variants keep the screen visible and only request the master
				// data; a success changes nothing on screen, a failure shows the error.
				case RECIPEGETNOANIMATION:
					isCook = false;
					mMyScreen.setVisibility(View.VISIBLE);
					getRecipeNoAnimation(recipe_id);
					break;
				case SKILLGETNOANIMATION:
					isCook = false;
					mMyScreen.setVisibility(View.VISIBLE);
					getSkillNoAnimation(bundle.getInt("ba_recipe_skill_id"));
					break;
				default:
					break;
				}
			} else {
				checkCommonMessage();
			}
			return true;
		} else if (requestCode == PC_Variables.REQ_CODE_PLANT_PRESNET && resultCode == Activity.RESULT_OK) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_PRESENT_COMPLETE.value(),
					PocketColonyDirector.getInstance()
							.makeStringWithBoolValue(true));
			return true;
		} else if (requestCode == PC_Variables.REQ_CODE_COMMON_MENU) {
			
			checkCommonMessage();
			// Returns false even though queued messages were re-checked, so the caller can
			// continue with its own handling of this result.
			return false;
		}  else if(requestCode == PC_Variables.REQ_CODE_NOTICE_LIST && resultCode == PC_Variables.RES_CODE_INNER_LINK) {
			InnerLinkM innerLink = (InnerLinkM) data.getExtras().getSerializable("ba_inner_link");
			DebugManager.printObject(innerLink, "------- innerLink -------");
			openInnerLink(innerLink);
			return true;
		}

		return false;
	}
	
	/**
	 * Turns an inner link into queued move links and performs the first one popMoveLink gives; the
	 * planet it lands on takes the next (PlanetUIHandler.initScreen). It returns false for
	 * a null link or a link type it does not know. Both place types queue the same links in the
	 * same order: warpto, then planetmid, then roommid.
	 */
	private boolean openInnerLink(InnerLinkM innerLink) {
		boolean returner = false;
		if(innerLink != null) {
			int showroomplanetid = 1000;
			DebugManager.printObject(innerLink, "------------- openInnerLink innerLink -----------");
			if("planet/showroom".equals(innerLink.link)) {
				int mid = innerLink.getDecryptedInt(showroomplanetid);
				final int planetno = 1;

		        PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		        // Any earlier inner-link move is dropped before the new links are queued.
		        mdir.innerLinkMove = null;
		        if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
		        	mdir.addMoveLink("warpto", planetno); 
					mdir.addMoveLink("planetmid", mid);
					mdir.addMoveLink("roommid", mid);
		        } else {
		        	mdir.addMoveLink("warpto", planetno);
		        	mdir.addMoveLink("planetmid", mid);
		        	mdir.addMoveLink("roommid", mid);
		        }
		        moveInnerLink();
		        returner = true;
			} else if("planet/showplanet".equals(innerLink.link)) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				int mid = innerLink.getDecryptedInt(showroomplanetid);
				final int planetno = 1;

		        mdir.innerLinkMove = null;
		        if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
		        	mdir.addMoveLink("warpto", planetno); 
					mdir.addMoveLink("planetmid", mid);
		        } else {
		        	mdir.addMoveLink("warpto", planetno);
		        	mdir.addMoveLink("planetmid", mid);
				}
		        moveInnerLink();
		        returner = true;
			} else if("shop/list".equals(innerLink.link)) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				mdir.innerLinkMove = null;
		    	String shop = "";
		    	// The s parameter picks the move type: missing or empty gives shoptop, gacha gives
		    	// gacha, and any other value is queued under its own name, which moveInnerLink
		    	// then pops and ignores.
		    	if(innerLink.paramhash.containsKey("s")) {
		    		shop = innerLink.paramhash.get("s");
		    	}
		    	if ("".equals(shop)) {
		    		mdir.addMoveLink("shoptop", 0);
		    	} else if("gacha".equals(shop)) {
		    		mdir.addMoveLink("gacha", 0);
		    	} else {
		    		mdir.addMoveLink(shop, 0);
		    	}
				moveInnerLink();
		        returner = true;
			}
		}
		return returner;
	}
	
	/**
	 * Performs the next queued move link. Types other than the four handled here are popped
	 * and ignored.
	 */
	public void moveInnerLink() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		MoveLinkM movelink = mdir.popMoveLink();
		if(movelink != null) {
			DebugManager.printLog("--------- moveInnerLink movetype = " + movelink.moveType  + " p = " + movelink.p + " ---------");
			if("planetmid".equals(movelink.moveType)) {
				// Loads the planet unless p equals the current room owner while not inside a room:
				// for p 42 on owner 42's planet nothing happens, but the same p from inside that
				// room triggers the move.
				if (movelink.p != PocketColonyDirector.getInstance().getRoomMid()
		        		|| PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					loadToMoveToPlanet(movelink.p, "");
		        }
			} else if("roommid".equals(movelink.moveType)) {
				// Loads the room unless already inside the room of owner p.
				if (movelink.p != PocketColonyDirector.getInstance().getRoomMid()
		        		|| PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
					loadToMoveToRoom(movelink.p,  "");
		        }
			} else if("shoptop".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- shoptop ----------");
				mdir.innerLinkMove = null;
			} else if("gacha".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- gacha ----------");
				openGachaShop();
				mdir.innerLinkMove = null;
			}
		}
	}
	
	private void openGachaShop() {
	}
	

	
	/**
	 * Acts on a button of the action popup built in onOpenActionDialog; _nButtonID is the index in
	 * that button list, so the two methods must keep the same order. Returns true for the three
	 * handled popups even when a disabled button does nothing.
	 */
	public boolean onAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID  popupid, int _nButtonID, Object object) {
		DebugManager.printLog(" onAvatarInterfacePopup popupid : " + popupid);
		boolean executed = false ;
    	switch (popupid) {
    	case ROOM_COMPUTER:
    		{
    			if (_nButtonID == 0){
    				// ショップ 
    				Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.GeneralShopActivity.class);
    				// Tells the shop whether it was opened from the room screen.
    				boolean fromRoom = false;
    				if (mMyScreenId == PC_Variables.ScreenId.ROOM) {
    					fromRoom = true;
    				}
    				intent.putExtra("ba_from_room", fromRoom);
    				startActivity(intent);
    			} else {
    				// メール
    				Intent intent = OneToOneTalkActivity.newIntent(mActivity);
    				mActivity.startActivity(intent);
    			}
    			executed = true ;
    		}
    		break;
		case PLANET_GROWING_TREE: {
			if( PocketColonyDirector.getInstance().getCanWatering() == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TREE_WATER.value(),
						"");
			} 
			executed = true ;
		}
		break;
		// Own place: index 0 opens the harvest-count dialog, any other index gives the tree as a
		// present. Someone else's place: index 0 waters when allowed, any other index harvests
		// only with friendyn Y and getCanHarvest, and each refusal shows its reason instead.
		case PLANET_HARVEST_TREE : { 
			if (PocketColonyDirector.getInstance().isMyRoom()) {
				// 自分の家
				if (_nButtonID == 0) {
					Bundle data = new Bundle();
					data.putInt("userdata", AbstractCommonDialog.DID_HARVEST_COUNT);
					showDialog(AbstractCommonDialog.DID_HARVEST_COUNT, data);					
				} else {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TREE_PRESENT.value(), "");
				}
			} else {
				// 他人の家
				if (_nButtonID == 0) {
					// 水あげ
					if (PocketColonyDirector.getInstance().getCanWatering() == true) {
						JNIInterface.set(
								ColonyInterfaceDef.ALI_SET_ID.SET_TREE_WATER
										.value(), "");
					}
				} else {
					if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
						if (PocketColonyDirector.getInstance().getCanHarvest()) {
							JNIInterface.set(
									ColonyInterfaceDef.ALI_SET_ID.SET_TREE_HARVEST
											.value(),
									PocketColonyDirector.getInstance()
											.makeStringWithIntValue(1));
						} else {
							Bundle data = NotificationDialog.makeBundle(
									getString(R.string.m_pop_quest_cond_name),
									getString(R.string.m_planet_harvest_day_count_01)); 
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,data);
						}
					} else {
						Bundle data = NotificationDialog.makeBundle(
								getString(R.string.m_pop_quest_cond_name),
								getString(R.string.m_planet_can_harvest_friends));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,data);
					}

				}
			}
			executed = true ;
		}
			break;
    	default :
    		break;
    	}
    	return executed;
		
	}

	/**
	 * Returns false without registering when no interface is set.
	 */
	protected boolean registerLayerActionListener() {
		if (mAvatarLayerInterface == null)
			return false;
		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
		return true;
	}
	
	/**
	 * Callbacks from the native layer, which may come on a non-UI thread. UI-facing events are
	 * posted to the UI thread; request callbacks are handed to request threads as they arrive.
	 */
	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {
		@Override
		public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID action, final Object... args) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugManager.printLog("debug05" , "------------AbstractBase--- onRequestUiAction action = "  + String.valueOf(action) +  " ---------------");
					onRequestUiAction(action, args);
				}
			});
		}
		
		@Override
		public void openActionDialog(final JNIInterface.ALSL_DIALOG_ID id, final float x, final float y, final Object obj) {
			DebugManager.printLog("openActionDialog... " + id);
			// Native coordinates are on a 640 by 960 canvas and are scaled to the screen view
			// before posting: x 320 on a 1080-pixel-wide view gives 540. mMyScreen is read here,
			// on the calling thread.
			final int posx = (int)(mMyScreen.getWidth() * (x / 640.0f));
			final int posy = (int)(mMyScreen.getHeight() * (y / 960.0f));
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onOpenActionDialog(id, posx, posy, obj);
				}
			});
		}

		@Override
		public void byteBufferFromJNI(final JNIInterface.BYTE_BUFFER_FROM_JNI _ID,
				final byte[] _bytes, final int _nSize, final int _nWidth,
				final int _nHeight) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
				}
			});
		}

		@Override
		public void onCppRequest(String url, String uri, int requestId,
				String jsonContent) {
			// Hands the request and its native request id to RequestThread; the SSL variant
			// differs only in the thread class.
			RequestThread rt = new RequestThread(mActivity, url, uri, requestId,
					jsonContent);
			rt.runDelegator();
		}

		@Override
		public void onCppSSLRequest(String url, String uri, int requestId,
				String jsonContent) {
			RequestSSLThread rt = new RequestSSLThread(mActivity, url, uri, requestId,
					jsonContent);
			rt.runDelegator();
		}
		
		@Override
		public void onCppRequestDownload(String url, final String targetPath, final int requestId) {
			
			// Saves the file at targetPath; on success the loading indicator is hidden and native
			// gets the request id with the path as UTF-8 bytes. On failure only an error dialog is
			// shown, and native gets no receiveDownload for this id.
			ImageCacheManager iconImageManager = ImageCacheManager
					.getInstance(mActivity);
			iconImageManager.downloadAndSaveToTargetPathFromUrl(url, targetPath,
					new ImageCacheManager.OnImageDownloadingListener() {

						@Override
						public void onDownLoadComplete(String arg0,
								View arg1, Bitmap image) {
							showLoading(false, "");
							JNIInterface.receiveDownload(requestId, targetPath.getBytes(Charset.forName("UTF-8")));								
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							String errorMessage = getString(R.string.m_common_server_error);
							Bundle data = NotificationDialog.makeBundle("", errorMessage);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					});
		}
		
		@Override
		public void onCppRequestDownloadColonyThumb(int myMid, String thumbChksum, final String targetPath, final int requestId) {
			ImageCacheManager iconImageManager = ImageCacheManager.getInstance(mActivity);
			// Same flow as onCppRequestDownload, with the URL built from the member id and
			// thumbnail checksum.
			String url = ProfileImgUtil.getUrl(myMid, thumbChksum);
			iconImageManager.downloadAndSaveToTargetPathFromUrl(url, targetPath, new ImageCacheManager.OnImageDownloadingListener() {

				@Override
				public void onDownLoadComplete(String arg0, View arg1, Bitmap image) {
					showLoading(false, "");
					JNIInterface.receiveDownload(requestId, targetPath.getBytes(Charset.forName("UTF-8")));								
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					String errorMessage = getString(R.string.m_common_server_error);
					Bundle data = NotificationDialog.makeBundle("", errorMessage);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				}
			});
		}
	};	
	
	/**
	 * Shared by showTimeLimit and showLoingPremuTimeLimit; each call replaces the reference with
	 * the timer it just started.
	 */
	public static CountDownTimer countdownTimer = null;
	/**
	 * Builds the action popup's buttons for a native dialog id; their order fixes the _nButtonID
	 * indices that onAvatarInterfacePopup reads. Disabled actions keep their slot with a _dis
	 * drawable, so indices never shift. Unknown ids hide the loading indicator and show nothing.
	 */
	protected void onOpenActionDialog(final JNIInterface.ALSL_DIALOG_ID dialogId, int posx, int posy, Object obj) {
		DebugManager.printLog("onOpenActionDialog... " + dialogId);
		
		ArrayList<MenuIcon.MenuIconData> buttonList = new ArrayList<MenuIcon.MenuIconData>();
		boolean canDimiss = true;
		
		switch (dialogId) {
		case ROOM_COMPUTER:	
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_computer_shop_x,
					getString(R.string.l_shop_from_pc)));
			MenuIcon.MenuIconData minimailButton = new MenuIcon.MenuIconData(R.drawable.btn_ip_computer_mail_x,
			 		getString(R.string.l_minimail));
		 	buttonList.add(minimailButton);
			break;
		case PLANET_GROWING_TREE:
			if( PocketColonyDirector.getInstance().getCanWatering() == true) {
				buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_tree_water_x,
					getString(R.string.l_water_plant)));
			}	else {
				buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_tree_water_dis,
						getString(R.string.l_water_plant)));
			}
			break;
		case PLANET_HARVEST_TREE:
			if (PocketColonyDirector.getInstance().isMyRoom()) {
				// 自分の家
				buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_x,
						getString(R.string.l_harvest)));
				buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_common_present_x,
						getString(R.string.l_do_gift)));
			} else {
				// 他人の家
				if (PocketColonyDirector.getInstance().getCanWatering() == true) {
					buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_tree_water_x,
							getString(R.string.l_water_plant)));
				} else {
					buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_tree_water_dis,
							getString(R.string.l_water_plant)));
				}
				if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
					if (PocketColonyDirector.getInstance().getCanHarvest() == true) {
						buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_x,
								getString(R.string.l_harvest)));
					} else {
						buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_dis,
								getString(R.string.l_harvest)));
					}
				} else {
					buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_dis,
							getString(R.string.l_harvest)));
				}
			}
		    break;
		case ROOM_EDIT_ITEM_EDIT:
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_roomfix_rotate_x,
					getString(R.string.l_rotate)));
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_roomfix_remove_x,
					getString(R.string.l_remove)));
			break; 
		case ROOM_GROW_PLANT:
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plants_power_x,
					getString(R.string.l_growth_power)));
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plants_remove_x,
					getString(R.string.l_remove_plant_2)));
		
			break;
		case ROOM_PLANT_COMPLETE:
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_x,
					getString(R.string.l_harvest)));
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_common_present_x,
					getString(R.string.l_present)));
			break;
		case ROOM_COOKING_COMPLETE:
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_cook_eat_x,
					getString(R.string.l_eat)));
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_common_present_x,
					getString(R.string.l_food_present)));
			buttonList.add(new MenuIcon.MenuIconData(R.drawable.btn_ip_cook_refregerate_x,
					getString(R.string.l_refrigerate)));
			// The cooking result popup cannot be dismissed, so one of eat, present or refrigerate
			// must be chosen.
			canDimiss = false;
			break;
		default:
			showLoading(false, "");
			return;
		}
		mActivity.showAvatarInterfacePopup(dialogId, posx, posy, buttonList, obj, canDimiss);
	}

	/**
	 * Main dispatcher for native UI actions, run on the UI thread by layerStateListener and also
	 * called directly from this class. args depend on the action; for most data-carrying actions
	 * args[0] is a JSON string read through the director's key helpers.
	 */
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
		DebugManager.printLog("debug05" , "-------8888--------- onRequestUiAction action = " + action +  " ------------------"); 
		switch(action) {
		case ON_RESOURCE_ERROR_INVALID_REQUEST:
		case ON_RESOURCE_ERROR_DATA_NOT_READY:
			mActivity.enableUI(true);
			break;
		case HIDE_UI:
		case SHOW_UI:
			mActivity.showUI(action == ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_UI);
			break;
		case ENABLE_UI:
		case DISABLE_UI:
			mActivity.enableUI(action == ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			break;
		case GENERAL_NOTIFICATION: {
			Bundle data = NotificationDialog.makeBundle((String)args[0], (String)args[1]);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			break;
		}
		// args are title, message, an ACTION_TYPES value and optional button names. The ordinal
		// travels in the bundle and comes back as userData2 to handlePopupButtons under
		// REQ_CODE_LAYER_CONFIRMATION.
		case GENERAL_CONFIRMATION: {
			Bundle data = NotificationDialog.makeBundle((String)args[0], (String)args[1],
					2, PC_Variables.REQ_CODE_LAYER_CONFIRMATION, ((RoomUIHandler.ACTION_TYPES)args[2]).ordinal());
			if (args.length > 3) {
				data.putStringArray("buttonNames", (String[]) args[3]);
			}
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			break;
		}
		case GENERAL_HARVEST: {
			Bundle data = (Bundle) args[0];
			showDialog(AbstractCommonDialog.DID_HARVEST, data);
			break;
		}
		case GENERAL_HUNGRY: {
			openHungryPopup(); 
			break;
		}
		case ON_SHOW_MY_PROFILE: {
			if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
				FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
			}
			// Opens the player's own profile; the second argument is true on every screen except
			// ROOM.
			mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), mMyScreenId != PC_Variables.ScreenId.ROOM, true);
			break;
		}
		case SHOW_LOADING: {
			String message = null;
			if (args != null && args.length > 0)
				message = (String) args[0];
			showLoading(true, message);
			break;
		}
		// Hiding the loading indicator also reloads the screen's data; ON_POP_SCENE_COMPLETE comes
		// through here too.
		case HIDE_LOADING: {
			String message = null;
			if (args != null && args.length > 0)
				message = (String) args[0];
			showLoading(false, message);
			reloadData();
			break;
		}
		case ON_TREE_HARVEST: {
			Bundle data = (Bundle) args[0];
			showDialog(AbstractCommonDialog.DID_HARVEST, data);
			break;
    	}
		// Closes a quest step. When message processing cannot start, it just restores the screen.
		// args[0] carries intVal: 0 shows the next quest in the description dialog, any other
		// value in the completion dialog; checkCommonMessage requests the special animation with
		// 0, ON_QUEST_DOWNLOAD_COMPLETE with 1.
		case ON_SPECIAL_ANIM_COMPLETE: {
			PocketColonyDirector dir = PocketColonyDirector.getInstance();
			if (!dir.startProcessingCommonMessage()) {
				nowCheckingMessage = false;
				mMyScreen.setVisibility(View.VISIBLE);
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
				break;
			}
			DebugManager.printLog("debug04" , "44444 specail ANi done. : msg code : ");
			BaseIntM m = new BaseIntM();
			try {
				m = (BaseIntM) JsonUtil.parseJson((String) args[0],	BaseIntM.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			while (true) {
				CommonMessageM message = dir.getNextCommonMessage();
				if (message == null) break;
				
				// Messages without quest data, with questid 0 or below, or with code P_8003 get no
				// dialog and are not pulled here.
				if (message.data == null || message.data.questid <= 0 || message.code.equals("P_8003")) {
					continue;
				}
				bundle.putSerializable("content", message.data);
				
				if (m.data.intVal == 0) {
					showDialog(AbstractCommonDialog.DID_QUEST_DESCRIPTION,	bundle);

				} else {
					showDialog(AbstractCommonDialog.DID_QUEST_COMPLETE, bundle);
				}
				// Only the message that got a dialog is pulled, and the loop stops after that one
				// dialog.
				dir.pullCommonMessage();
				break;
			}
			// Every path ends by clearing the guard, showing the screen and re-enabling the UI
			// that was disabled before the animation.
			nowCheckingMessage = false;
			mMyScreen.setVisibility(View.VISIBLE);
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			break;
		}
		case ON_COOK_COMPLETE: {
			cookAnimationCompleteFlag = true;
			if (cookSendCompleteFlag) {
				cookComplete();
			}
			break;
		}
		// While cooking, this continues to cook points; otherwise it restores the screen and
		// re-checks messages. The director's make count goes back to 1 either way.
		case ON_RECIPE_GET_COMPLETE: {
			if (isCook)
				showCookPoint();
			else {
				mMyScreen.setVisibility(View.VISIBLE);
				checkCommonMessage();
			}
			PocketColonyDirector.getInstance().setMakecount(1);
			break;
		}
		case ON_SKILL_GET_COMPLETE: {
			mMyScreen.setVisibility(View.VISIBLE);
			checkCommonMessage();
			break;
		}
		case ON_SHOW_COOKPOINT_COMPLETE: {
			showEatMenu();
			break;
		}
		// Decides how many cooked dishes to eat. foodCnt is the new dishes plus those the recipe
		// already had; below 1, native eats at once. Otherwise the room left in the stomach, max
		// minus current, sets the choices: no room asks for confirmation, any room opens a count
		// dialog.
		case ON_EAT_AFTER_COOK:
			RecipeM.RecipeList selectingRecipe = PocketColonyDirector.getInstance().getSelectingRecipe();

			int beforeFoodCnt = 0;
			if (selectingRecipe != null && selectingRecipe.recipeinfo != null) {
				beforeFoodCnt = selectingRecipe.recipeinfo.count;
			}
			int foodCnt = PocketColonyDirector.getInstance().getMakecount() + beforeFoodCnt;
			// 個数を選べない場合
			if (foodCnt < 1) {
				// 直ちに食べる
				RecipeEatFoodM foodModel = new RecipeEatFoodM();
				foodModel.isFood = selectedFood_isfood ? 1 : 0;
				foodModel.itemno = selectedFood_itemno;
				foodModel.itemtype = selectedFood_itemtype;
				SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_EATING);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(foodModel));
			} else {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				StomachVo stomach = mdir.getStomach();
				int reducePoint = stomach.getStomachMax() - stomach.getStomach();
				// なにも食べれない場合
				if (reducePoint < 1) {
					Bundle data = NotificationDialog.makeBundle("", getString(R.string.food_eat_full_confirm), 2,
							PC_Variables.REQ_CODE_FULL_STOMAC_NOTIFICATION);
					if (!mActivity.isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				} else {
					// 個数選択ダイアログ
					int needCount = 0;
					// needCount is the fewest dishes that fill the stomach, a rounded-up division:
					// with max 100, current 70 and stomachpoint 12, the gap 30 gives (30 - 1) / 12
					// + 1 = 3.
					if (reducePoint < 2) {
						needCount = 1;
					} else {
						needCount = (reducePoint - 1) / selectingRecipe.stomachpoint + 1;
					}
					// Choices are limited by the dishes held and by 5, matching the tags 1 to 5
					// that handlePopupButtons accepts; with 3 needed and 5 held there are 3
					// choices.
					int itemcount = needCount < foodCnt ? needCount : foodCnt;

					if (itemcount > 5)
						itemcount = 5;

					String[] buttonnames = new String[itemcount + 1];
					String[] buttontags = new String[itemcount + 1];
					int[] colorArray = new int[itemcount + 1];

					for (int i = 0; i < itemcount; i++) {

						// Each choice shows how much it restores, capped at the gap: continuing
						// the example, 1 gives 12, 2 gives 24 and 3 gives min(36, 30) = 30.
						int reduce = (stomach.getStomachMax() - stomach.getStomach());
						int recover = 0;
						if (reduce <= (i + 1) * selectingRecipe.stomachpoint) {
							recover = reduce;
						} else {
							recover = (i + 1) * selectingRecipe.stomachpoint;
						}
						buttonnames[i] = this.getString(R.string.item_food_eat_count, i + 1, recover);
						buttontags[i] = String.valueOf(i + 1);
						colorArray[i] = R.drawable.btn_pop_positive_378_x;
					}
					// The last button is cancel, tagged exit, and its index is also the
					// back-button index.
					buttonnames[itemcount] = getString(R.string.l_cancel);
					buttontags[itemcount] = "exit";
					colorArray[itemcount] =  R.drawable.btn_pop_negative_378_x;

					Bundle data = NotificationVariableDialog.makeBundle(this.getString(R.string.t_food_eat_count), this
							.getString(R.string.l_food_eat_count, stomach.getStomach(), stomach.getStomachMax()));

					data.putStringArray("buttonNames", buttonnames);
					data.putStringArray("buttonTags", buttontags);
					data.putIntArray("buttonColors", colorArray);
					data.putInt("userdata", PC_Variables.REQ_CODE_EAT_FOOD_COUNT_SUCCESS);
					data.putInt("backbuttonIndex", buttontags.length - 1);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
				}
			}
			break;
		case ON_EAT_FOOD_COMPLETE: {
			eatFoodComplete();
			break;
		}
		case ON_PRESENT_AFTER_COOK: {
			presentFoodAfterCook();
			break;
		}
		case ON_SAVE_FOOD_AFTER_COOK: {
			saveFood();
			break;
		}
		case ON_SOUND: {
			String szTemp = (String) args[0];
			// args[0] holds type, index and loop; type is matched ignoring case and loop is used
			// only for Effect. A missing key throws before anything plays, so nothing happens.
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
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
					SoundEffectManager.getInstance().playSoundEffects(nID, nLoop);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// Re-enables the UI that showRewardDona disabled.
		case ON_REWARD_DONA: {
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			break;
		}
		case ON_CHECK_NETWORK_START: {
			checkMaintenance();
			break;
		}
		case ON_CHECK_DISK_START: {
			openDiskNotEnoughPopup();
			break;
		}
		// After the quest reward download, native plays special animation 1, which
		// ON_SPECIAL_ANIM_COMPLETE closes.
		case ON_QUEST_DOWNLOAD_COMPLETE: {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.PLAY_SPECIAL_ANIM.value(), PocketColonyDirector.getInstance().makeStringWithIntValue(1));
			break;
		}
		case ON_PROFILE_DOWNLOAD_COMPLETE: {
			// Shows the dialog the activity stored while the profile was downloading.
			showDialog(mActivity.dialogId, mActivity.dialogDatas);
			break;
		}
		case ON_COOK_PROC_COMPLETE: {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MAKE_FOOD.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel));
			break;
		}
		// Login stamp type 10 opens the login bonus dialog and 11 the stamp dialog; other types,
		// or an empty bonus, show nothing.
		case ON_LOGIN_STAMP_COMPLETE: {
			CommonMessageM.CommonMessageData loginBonusModel = PocketColonyDirector.getInstance().getLoginBonus();
			if (loginBonusModel != null && loginBonusModel.datas != null && loginBonusModel.datas.size() != 0) {
				if (PocketColonyDirector.getInstance().getLoginStampType() == 10) {
					Bundle datas = new Bundle();
					datas.putInt("userdata", AbstractCommonDialog.DID_LOGINBONUS);
					datas.putSerializable("userdata2", PocketColonyDirector.getInstance().getLoginBonus());
					this.showDialog(AbstractCommonDialog.DID_LOGINBONUS, datas);
				} else if (PocketColonyDirector.getInstance().getLoginStampType() == 11) {
					Bundle datas = new Bundle();
					datas.putInt("userdata", AbstractCommonDialog.DID_LOGINBONUSSTAMP);
					datas.putSerializable("userdata2", PocketColonyDirector.getInstance().getLoginBonus());
					this.showDialog(AbstractCommonDialog.DID_LOGINBONUSSTAMP, datas);
				}
			}
			break; 
		}
		case ON_POP_SCENE_COMPLETE: {
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
			break;
		}
		// Opens the connection check screen with close_yn false.
		case ON_SHOW_NETWORK_ERROR_START: {
			Intent intent = new Intent(mActivity, ConnectCheckActivity.class);
			intent.putExtra("close_yn", false);
			mActivity.startActivity(intent);
			break;
		}
		// Opens the recipe screen for a quest object; its result returns to the REQ_CODE_FOOD
		// branch of onActivityResult. On the galaxy map eating is disabled there.
		case ON_RECIPE_SHOW: {
			Intent intent = new Intent(mActivity, RecipeActivity.class);
			intent.putExtra("ba_from_quest_object", (String) args[0]);
			intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
			if (mMyScreenId == PC_Variables.ScreenId.GALAXY_MAP) {
				intent.putExtra("ba_disable_eat", true);
			}
			startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);
			break;
		}
		case ON_VISIT_OTHER_PLANET: {
			DebugManager.printLog("--------------- ON_VISIT_OTHER_PLANET planet ---------------");
			BaseMidM m = (BaseMidM) PocketColonyDirector.getInstance().getObjectFromJson((String) args[0], BaseMidM.class);
			loadToMoveToPlanet(m.mid, "");
			break;
		}
		// Wraps the single item in a purchase list marked not new with btype R; a null parse
		// result opens nothing.
		case ON_SHOPPINGBAG_SHOW: {
			CommonItemM m = (CommonItemM) PocketColonyDirector.getInstance().getObjectFromJson((String) args[0], CommonItemM.class); 
			if (m != null) {
				m.newyn = "N";
				m.btype = "R";
				CommonItemM.CommonItemList purchaseList = new CommonItemM.CommonItemList();
				purchaseList.add(m);
				Intent intent = new Intent(getBaseContext(), jp.elbeza.minime.activity.CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
				intent.putExtra("ba_shopping_list", purchaseList);
				intent.putExtra("ba_check_list", false);
				DebugManager.printLog("getBuyItemType() : " + PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT);
				intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT);
				intent.putExtra("ba_shop_mode", true);
				startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_PURCHASE);
			}
			break;
		}
		case ON_QUEST_CLEAR_DATA: {
			// Only a present canquestcnt updates the director and reloads; it must be numeric or
			// parseInt throws.
			String canquestcnt = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "canquestcnt");
			if(canquestcnt != null) {
				PocketColonyDirector.getInstance().setCanquestcnt(Integer.parseInt(canquestcnt));
				reloadData();
			}
			break;
		}
		case ON_SPOTLIGHT_SCENE_CLOSE: {
			String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "type");
			// Only a closed spotlight whose type is 7 opens the hungry popup.
			if(type != null && (Integer.parseInt(type) == 7)) {
				openHungryPopup();
			}
			break;
		}
		case ON_RESERVE_GALAXY_PUSH: {
			long date = PocketColonyDirector.getInstance().getTargetKeyLongFromJson((String) args[0], "date");
			String msg = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "msg");
			
			DebugManager.printLog("debug02" ,"ON_RESERVE_GALAXY_PUSH : ori" + (String) args[0]);
			DebugManager.printLog("debug02" ,"ON_RESERVE_GALAXY_PUSH : date: " + date);
			DebugManager.printLog("debug02" ,"ON_RESERVE_GALAXY_PUSH : msg: " + msg);
			// A date of 0 or a missing msg schedules nothing and leaves any earlier alarm in
			// place.
			if (date == 0 || msg == null) {
				
			} else {
				DebugManager.printLog("debug02","ON_RESERVE_GALAXY_PUSH : date" + date);
				DebugManager.printLog("debug02","ON_RESERVE_GALAXY_PUSH : time" + System.currentTimeMillis());
				DebugManager.printLog("debug02","ON_RESERVE_GALAXY_PUSH : type" + msg);
				// Skipped when the user preference is off; it defaults to on. With request code 0,
				// FLAG_CANCEL_CURRENT and the cancel call, a new reservation replaces the earlier
				// one for this same intent.
				if(ResourcesUtil.loadBoolPreference("pk_notification_galaxy_tree_flag", true)) {
					Intent intent = new Intent(getBaseContext(),
							jp.elbeza.minime.activity.PocketColonyAlarmActivity.class);
					AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
					
					intent.putExtra("alm_message",  msg);
					intent.putExtra("alm_title",  getString(R.string.m_map_push_title));
					PendingIntent pending = PendingIntent.getActivity(
							getBaseContext(), 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
					alarmManager.cancel(pending);
					// date は秒単位の予約時刻
					long triggerAtMillis = date * 1000;
					// The seconds value is multiplied by 1000 for the alarm, so 3600 becomes
					// 3,600,000 ms since the epoch; scheduling errors are printed and otherwise
					// ignored.
					try {
						alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
		}
		case ON_SHOW_SOCIAL_SHARE: {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Below HONEYCOMB_MR2 only a notice is shown. Otherwise msg and url become the text,
			// eventid and shareflag are kept for onActivityResult, and the captured result image
			// is attached; keys are read in that order, so a missing key leaves the later fields
			// at their earlier values.
			if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Bundle data = NotificationDialog
						.makeBundle(
								getString(R.string.social_share_dialog_notice),
								getString(R.string.social_share_dialog_content),
								1);

				showDialog(
						AbstractCommonDialog.DID_NOTIFICATION, data);

			} else {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("image/png");
				String szTemp = (String) args[0];
				JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
				String shareBody = "";
				String URL = "";
				try {
					shareBody = jsondata.getString("msg");
					URL = jsondata.getString("url");
					eventid = jsondata.getInt("eventid");
					shareflag = jsondata.getInt("shareflag");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shareBody = shareBody + " " + URL;
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getString(R.string.social_share_subject));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				
				String path = FileUtil.getDownloadRscDir() +  "capture_coordi_event_result.png";
				File pic = new File(path);
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(pic));
				startActivityForResult(Intent.createChooser(sharingIntent,
						getString(R.string.social_share_dialog_title)),
						SOCIAL_SHARING);
			}
			break;
		}
		// args[0] carries an items array and itemkind. U gives user items in shop mode, FP gives
		// face parts with their kind as btype; any other kind leaves itemkind null, shop mode on
		// and btype A. An item missing a key is skipped on its own, and nothing opens if no item
		// parsed.
		case ON_OPEN_PRESENT_VIEW: {
			if( args!= null && args.length > 0) {
				ArrayList<CommonItemM> itemList = new ArrayList<CommonItemM>();
				JSONArray temp = null;
				boolean shopMode = true;
				try {
					JSONObject responseJSON = new JSONObject((String) args[0]);
					temp = responseJSON.getJSONArray("items");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String szTemp = (String) args[0];
				DebugManager.printLog("debug03" , " ON_OPEN_PRESENT_VIEW str : " + szTemp);
				String itemkindstr = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(szTemp, "itemkind");
				PresentThread.ItemKind itemkind = null ; 
				if ("U".equals(itemkindstr)) {
					itemkind = PresentThread.ItemKind.USER_ITEM;
					shopMode = true;
				} else if ("FP".equals(itemkindstr)) {
					itemkind = PresentThread.ItemKind.FACE_PART;
					shopMode = false;
				} 
			    for (int i = 0; temp != null && i < temp.length(); i++ ) {
			    	try {
						JSONObject info = temp.getJSONObject(i);
						CommonItemM cartItem = new CommonItemM();
						cartItem.fname = info.getString("fname");
						cartItem.itemno = info.getInt("itemno");
						cartItem.itemtype = info.getString("itemtype");
						cartItem.isOwned = false;						
						cartItem.isSelected = true;						
						cartItem.isPresentable = true;
						cartItem.isGumball = info.getBoolean("gumball");
						cartItem.count = 1;
						cartItem.disp = info.getString("itemname");
						cartItem.price = info.getInt("price");
						cartItem.isChangableCount = false;
						if(PresentThread.ItemKind.FACE_PART.equals(itemkind)) {
							cartItem.btype = itemkind.getValue();
						} else {
							cartItem.btype = "A";
						}
						cartItem.itemname = info.getString("itemname");
						itemList.add(cartItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	
			    }
			    	
			    
				if (itemList != null && itemList.size() != 0) {
					Intent intent = new Intent(getBaseContext(), jp.elbeza.minime.activity.CommonListActivity.class);

					intent.putExtra("comlistid",
							AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
					intent.putExtra("ba_shopping_list",
							itemList);
					intent.putExtra("ba_check_list", true);
					intent.putExtra("ba_item_type",
							PC_Variables.ITEM_TYPE.USER_ITEM);
					intent.putExtra("ba_item_kind", itemkind);
					intent.putExtra("ba_shop_mode", shopMode);
					startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_GIFT);
				}
			}
			
			break;
		}
		case ON_OPEN_SHOP:{
			String szTemp = (String) args[0];
			DebugManager.printLog("debug03" , " ON_OPEN_SHOP str : " + szTemp);
			String szType = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(szTemp, "target");
			DebugManager.printLog("debug03" , " ON_OPEN_SHOP type : " + szType);
			// nshop opens the general shop only when the startup menu setting allows it; donut
			// uses request 37747 so the balance is pushed back; fashion goes back one screen
			// before pushing the fashion shop; planet and room move home first and then set the
			// market target for the destination.
			if(szType.equalsIgnoreCase("nshop")) {
				DebugManager.printLog("debug03" , " ON_OPEN_SHOP type : goto nshop" );
				if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
					Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.GeneralShopActivity.class);
			        intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
			        startActivity(intent);
				} else {
					showMenuAlert();
				}
			} else if( szType.equalsIgnoreCase("donut")) {
				Intent intent = new Intent(mActivity, DonaShopActivity.class);
		        intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
				startActivityForResult(intent, 37747);
			} else if(szType.equalsIgnoreCase("fashion")) {
				DebugManager.printLog("debug05" , "88888888 go to fashion ");
				goBackScreen();
		        pushUserInterface(PC_Variables.ScreenId.FASHION_SHOP, null);
			} else if(szType.equalsIgnoreCase("planet")) {
				DebugManager.printLog("debug05" , "88888888 go to planet ");
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),  "");
				PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP);
			} else if(szType.equalsIgnoreCase("room")) {
				DebugManager.printLog("debug05" , "88888888 go to room ");
				loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),  "");
				PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP);
			}
			break;
		}
		// fashioninventory runs onBackPressed before pushing the costume screen; the inventory
		// targets move home and set the market target as ON_OPEN_SHOP does.
		case ON_OPEN_VIEW:{
			String szTemp = (String) args[0];
			DebugManager.printLog("debug03" , " ON_OPEN_SHOP str : " + szTemp);
			String szType = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(szTemp, "target");
			DebugManager.printLog("debug03" , " ON_OPEN_SHOP type : " + szType);
			if(szType.equalsIgnoreCase("gumballticket")) {
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("comlistid",	AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
				startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
			} else if(szType.equalsIgnoreCase("fashioninventory")) {
				onBackPressed();
				pushUserInterface(PC_Variables.ScreenId.PLANET_CHANGE_COSTUME);
			} else if(szType.equalsIgnoreCase("colonyinventory")) {
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),  "");
				PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_EDIT);
			} else if(szType.equalsIgnoreCase("roominventory")) {
				loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),  "");
				PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_EDIT);
			}
			break;
		}
		case ON_BACK_BUTTON: {	
			onBackPressed();
			break;
		}
		case ON_LACK_OF_DONUT: {
			showDialog(
					AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog
							.makeBundle(
									this.getString(R.string.l_not_enough_dona),
									this.getString(R.string.m_not_enough_dona),
									2,
									PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_NATIVE));
			break;
		}
		case ON_OUTLOOK_OPEN_COMMAND: {
			String cmd = (String) args[0];
			DebugManager.printLog("debug03" , " ON_OUTLOOK_OPEN_COMMAND str : " + cmd);
			String sender = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(cmd, "sender");
			String command = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(cmd, "command");
			DebugManager.printLog("debug03" , " ON_OUTLOOK_OPEN_COMMAND sender : " + sender);
			DebugManager.printLog("debug03" , " ON_OUTLOOK_OPEN_COMMAND command : " + command);
			// Commands from outlook, or show_campaign, bypass the lock. Others are dropped while
			// locked; otherwise they lock native menus for menuDisalbeTime ms (500) with a daemon
			// timer whose task unlocks on its handler's thread. Dispatch then goes by sender, and
			// unknown senders do nothing.
			if(sender.equals("outlook") || command.equals("show_campaign")) {
				
			} else if(!menuNativeCanTouch){
				break;
			} else {
				menuNativeCanTouch = false;
				DebugManager.printLog("debug05","88888  case ON_OUTLOOK_OPEN_COMMAND: set menuCanTouch : " +  this.menuCanTouch);
				if(this.onNativeMenuTimer == null) {
					// The task is built here, so its Handler posts the unlock back to this calling
					// thread.
					this.onNativeMenuTimer = new Timer(true);
					this.onNativeMenuTimerTask = new OnNativeMenuTimerTask();
					this.onNativeMenuTimer.schedule(this.onNativeMenuTimerTask, this.menuDisalbeTime);
				}
			}
			
			if(sender.equals("jetset")) {
				openJesetCommand(command);
			} else if(sender.equals("shop")) {
				openShopCommand(cmd, command);
			} else if(sender.equals("myitem")) {
				openMyItemCommand(command);
			} else if(sender.equals("outlook")) {
				openOutlookCommand(command);
			} else if(sender.equals("event")) {
				openEventCommand(command);
			} else if(sender.equals("friends")) {
				openFriendsCommand(command);
			} else if(sender.equals("more")) {
				openMoreCommand(command);
			}
			break;
		}
		case ON_SHOW_OTHER_PROFILE: {
			if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
				FlurryAgent.logEvent(getString(R.string.f_tap_visualotheravatar));
			}
			String cmd = (String) args[0];
			DebugManager.printLog("debug03" , " ON_OUTLOOK_OPEN_COMMAND str : " + cmd);
			String mid = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(cmd, "mid");
			String from = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(cmd, "from");
			int targetMid;
			// An empty mid means the owner of the current room. A target of 1000 opens nothing;
			// from equal to market hides the side functions.
			if (mid == null || mid.equals("")) {
				targetMid = PocketColonyDirector.getInstance().getRoomMid();
			} else {
				targetMid = Integer.parseInt(mid);
			}
			if (targetMid != 1000) {
				boolean ifHideSideFunc = false;
				if (from != null && from.length() > 1 && from.equals("market")) {
					ifHideSideFunc = true;
				}
				mActivity.fetchAndOpenProfileDialogAvatar(targetMid, mMyScreenId != PC_Variables.ScreenId.ROOM, false, ifHideSideFunc);
			}
			break;
		}
		case ON_DOWNLOAD_COMPLETE: {
			showLoading(false, "");
			// Only the download started by downloadXmasCollection opens the collection list; the
			// flag is cleared first so later downloads do not.
			if(isColle) {
				isColle = false;
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				Intent intent = new Intent(this.getActivity(), GachaItemListXmasEvent.class);
				intent.putExtra("ba_direct", false);
				intent.putExtra("ba_gacha_colle", true);
				this.getActivity().startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Profile spotlight
	 * 
	 * @return true if the spotlight was shown
	 */
	public boolean ifShowProfileTip() { 
		boolean shown = false;
		// When checkSpotlight reports 0 for this key and the screen is not the galaxy map, menus
		// are hidden and native shows the PROFILE spotlight.
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0) {
			if (mMyScreenId != PC_Variables.ScreenId.GALAXY_MAP) {
				hideAllMenu();
				String info = "{\"data\":{\"type\":\"PROFILE\"}}";
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);
				shown = true;
			}
		}
		return shown;
	}
	
	/**
	 * hide menus
	 */
	public void hideAllMenu() {
		
	}
	
	/**
	 * show menus
	 */
	public void showAllMenu() {
		
	}
	
	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID,
			final byte[] _bytes, int _nSize, int _nWidth,
			int _nHeight) {
		
	}
	
	/**
	 * Native is told only when the network check passes; otherwise nothing is sent.
	 */
	public void checkMaintenance() {
		if (Util.checkNetworkStatus(mActivity, true)) {
    		JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
		}
	}
	public void openDiskNotEnoughPopup() {
		showDialog(
				AbstractCommonDialog.DID_NOTIFICATION,
				NotificationDialog.makeBundle(
						this.getString(R.string.m_rsc_download),
						this.getString(R.string.l_disk_space_not_enough2),
						1,	
						PC_Variables.REQ_CODE_DISK_NOT_ENOUGH));
	}
	
	/**
	 * When checkSpotlight reports 0 for this key, native shows the HUNGRY spotlight instead of the
	 * dialog; otherwise the recovery sound plays and the hungry dialog opens.
	 */
	protected void openHungryPopup() {
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A07") == 0) {
			actionHungryPopupForSpotlight();
		} else {
			Bundle args = new Bundle();
			args.putInt("userdata", AbstractCommonDialog.DID_HUNGRY);
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_SHOW_RECOVERY);
			showDialog(AbstractCommonDialog.DID_HUNGRY, args);
		}
	}
	
	protected boolean handleHungryPopup(int id) {
		boolean done = false;
		// Heal with dona asks for confirmation showing the startup recovery cost, and the answer
		// comes back as REQ_CODE_WANT_TO_HEAL_WITH_DONA. Food opens the cook tab of the recipe
		// screen; fromRoom is true only on the room or plant screen in the player's own room.
		// Other ids return false.
		if (id == R.id.i_btn_heal_with_dona) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(this.getString(R.string.l_want_to_use_dona_to_heal),
					this.getString(R.string.f_want_to_use_dona_to_heal_all, PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.stomach_recovery), 2,
					PC_Variables.REQ_CODE_WANT_TO_HEAL_WITH_DONA));
		} else if(id == R.id.i_btn_food) {
			FlurryAgent.logEvent(getString(R.string.f_tap_onakashopeat));
			Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.RecipeActivity.class);
			boolean fromRoom = ((mMyScreenId == PC_Variables.ScreenId.ROOM) || (mMyScreenId == PC_Variables.ScreenId.PLANT))
					&& PocketColonyDirector.getInstance().isMyRoom();
			intent.putExtra("ba_from_room", fromRoom);
			intent.putExtra("ba_recipe_tab", RecipeActivity.TAB_COOK);
			startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);
		} else {
			return done;
		}
		done = true;
		return done;
	}
	
	protected View findViewById(int id) {
		return mMyScreen == null ? null : mMyScreen.findViewById(id);
	}
	
	/**
	 * Skips the dialog while the activity is finishing.
	 */
	protected void showDialog(int id, Bundle args) {
		if (!mActivity.isFinishing()) {
			mActivity.showDialog(id, args);
		}
	}
	
	public Dialog onCreateDialog(int id, Bundle args) {
		return null;
	}
	
	protected void dismissDialog(int id) {
		mActivity.dismissDialog(id);
	}
	
	/**
	 * Thin delegates to the bound activity; they need mActivity, which createUIHandler sets.
	 */
	protected void startActivity(Intent intent) {
		mActivity.startActivity(intent);
	}
	
	protected void startActivityForResult(Intent intent, int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
	}
	
	protected void finish() {
		mActivity.finish();
	}
	
	protected String getString(int resId) {
		return mActivity.getString(resId);
	}
	
	protected String getString(int resId, Object... formatArgs) {
		return mActivity.getString(resId, formatArgs);
	}
	
	protected Drawable getDrawable(int resId) {
		return mActivity.getResources().getDrawable(resId);
	}

	protected void pushUserInterface(PC_Variables.ScreenId scene, Bundle args) {
		mActivity.pushUserInterface(scene, args);
	}
	
	protected void pushUserInterface(PC_Variables.ScreenId scene) {
		mActivity.pushUserInterface(scene, null);
	}
	
	protected void replaceUserInterface(PC_Variables.ScreenId scene, Bundle args) {
		mActivity.replaceUserInterface(scene, args);
	}
	
	protected void replaceUserInterface(PC_Variables.ScreenId scene) {
		mActivity.replaceUserInterface(scene, null);
	}
	
	protected void setUserInterface(PC_Variables.ScreenId scene, Bundle args) {
		mActivity.setUserInterface(scene, args);
	}
	
	protected void setUserInterface(PC_Variables.ScreenId scene) {
		mActivity.setUserInterface(scene, null);
	}

	protected void goBackScreen() {
		mActivity.goBackScreen();
	}
	
	protected void goBackScreenWithResult(Bundle args) {
		mActivity.goBackScreenWithResult(args);
	}


	 public void onDismissDialog(){
	 }
	
	
	 
	 protected void loadToMoveToRoom(int userid, String nickname) {
		 mActivity.loadToMoveToRoom(userid, nickname);
	 }
	
	protected void loadToMoveToPlanet(int userid, String nickname) {
		 mActivity.loadToMoveToPlanet(userid, nickname);
	}
	protected void loadToMoveToPlanetRandom() {
		 mActivity.loadToMoveToPlanetRandom();
	}
	protected void loadToMoveToPlanetHelper() {
		mActivity.loadToMoveToPlanetHelper();
	}
	
	protected void showLoading(boolean show, String message) {
		mActivity.showLoading(show, message);
	}
	
	protected boolean isShowLoading() {
		return mActivity.isShowLoading();
	}

	protected Context getBaseContext() {
		return mActivity.getBaseContext();
	}

	protected void runOnUiThread(Runnable action) {
		mActivity.runOnUiThread(action);
	}
	
	
	 /**
	  *  show dona reward by animation 
	  */
	 public  void showRewardDona(int rewarddona) {
		 // The default delay is 1500 ms.
		 showRewardDona(rewarddona,1500);
	 }
	 
	 /**
	  * Disables the UI, records the balance before the reward as pay + free - animated dona (100 +
	  * 20 - 30 = 90), and after interval ms sends SET_REWARD_DONA from the timer's thread. The
	  * ON_REWARD_DONA case is what re-enables the UI.
	  */
	 public  void showRewardDona(final  int rewarddona, final int interval) {
		 onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI) ;
		 donaBeforeReward = PocketColonyDirector.getInstance().getAmount().getDonapayamt() + PocketColonyDirector.getInstance().getAmount().getDonafreeamt()
		 			- PocketColonyDirector.getInstance().getAmount().getAnidona();
		 final Timer timer = new Timer();
		 timer.schedule(new TimerTask() {
		         @Override
		         public void run() {
		        	 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_DONA.value(), PocketColonyDirector.getInstance().makeStringWithIntValue(rewarddona));
		        	 timer.cancel();
		        	 runOnUiThread(new Runnable(){
		        		 @Override
		        		 public void run() {
		        		 }
		        	 });
		             
		         }
		  }, interval);
	 }
	 /**
	  * Native always gets the new balance; the text view changes only when the value is not above
	  * the director's pay plus free total, e.g. 150 is shown against a total of 160 but 170 is
	  * not.
	  */
	 public void updateDonut(int donut) {
		 String data = "{\"data\":{\"donut\":" +  String.valueOf(donut) + "}}";
		 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), data);
		 if (donut <= PocketColonyDirector.getInstance().getAmount().getDonapayamt()+ PocketColonyDirector.getInstance().getAmount().getDonafreeamt()) {
			 TextView t = (TextView) findViewById(R.id.i_txt_cur_dona);
			 t.setText(String.valueOf(donut));
		 }
	 }
	 
	 /**
	  * String.valueOf of an int is never empty, so native and the text view are both updated on
	  * every call.
	  */
	 public void updateDonutWithMaster(int donut) {
		 String s = "";
		 try {
			 s = String.valueOf(donut);
		 }catch( Exception e) {

		 }
		 if (!s.equals("")) {
			 String data = "{\"data\":{\"donut\":" +  String.valueOf(donut) + "}}";
			 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), data);
			 TextView t = (TextView) findViewById(R.id.i_txt_cur_dona);
			 t.setText(String.valueOf(donut));
		 }
	 }
	 
	
	 
	 public void showExpAnimationManager(int exp_vary) {
		 UserLevelVo lv = PocketColonyDirector.getInstance().getUserLevel() ; 
		 // Example: exp_vary 50 at level 3 with 120 of 200 exp gives
		 // {"data":{"count":50,"level":3,"exp":120,"expMax":200}}.
		 String data = "{\"data\":{\"count\":" + String.valueOf(exp_vary) + ",\"level\":" +  String.valueOf(lv.getUserColonianLevel()) + ",\"exp\":" +  String.valueOf(lv.getUserLevelExp()) + ",\"expMax\":" +   String.valueOf(lv.getCurrentLevelMaxExp()) + "}}";
		 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DROP_EXP.value(), data);
	 }
	 
	 /**
	  * Routes ON_ENTER_TRANSITION_DID_FINISH through onRequestUiAction; the base switch has no
	  * case for it, so only an override acts on it.
	  */
	 public void callNativeDidEnter() {
		 onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH);
	 }
	 
	

	 /**
	  * Shows the balance for one step of the one-by-one reward. With an amount present the value
	  * is pay + free - animated dona + countDonaPlusOne + 1, and then the counter grows: a base of
	  * 90 shows 91, then 92.
	  */
	 private void fillDonaAnimationInfo(int rewarddona) {
			PocketColonyDirector mdir = PocketColonyDirector.getInstance();
			AmountVo amount = mdir.getAmount();
			if (donaBeforeReward == 0 || this.isDonaBigSet) {
				donaBeforeReward = PocketColonyDirector.getInstance().getAmount().getDonapayamt()
						+ PocketColonyDirector.getInstance().getAmount().getDonafreeamt()
						- PocketColonyDirector.getInstance().getAmount().getAnidona();
			}
			if (amount != null) {
					this.donaBeforeReward =  PocketColonyDirector.getInstance().getAmount().getDonapayamt()
							+ PocketColonyDirector.getInstance().getAmount().getDonafreeamt()
							- PocketColonyDirector.getInstance().getAmount().getAnidona()
							+ this.countDonaPlusOne + 1;
					
					this.countDonaPlusOne++;
			}

			TextView dona = (TextView) this.findViewById(R.id.i_txt_cur_dona);
			dona.setText(String.valueOf(donaBeforeReward));
		}
		
	 
	 /**
	  * Built once and reused; its end listener keeps the TextView from the first call.
	  */
	 private AnimationSet riseAndDisappear = null;
     /**
      * Shows the reward text rising 20 px while fading in over 300 ms, then fading out after a
      * 2000 ms offset; the view is set GONE when the animation ends.
      */
     public void showRewardDonaAnimation(final int rewarddona) {
		final TextView dona = (TextView) this.findViewById(R.id.i_txt_dona_diff);
		
		if (this.riseAndDisappear == null) {
			this.riseAndDisappear = new AnimationSet(false);
			TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
					0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.ABSOLUTE, -20f,
					TranslateAnimation.ABSOLUTE, 0f);
			ta.setDuration(300);
			this.riseAndDisappear.addAnimation(ta);

			AlphaAnimation aa = new AlphaAnimation(0f, 1f);
			aa.setDuration(300);
			this.riseAndDisappear.addAnimation(aa);

			aa = new AlphaAnimation(1f, 0f);
			aa.setDuration(300);
			aa.setStartOffset(2000);
			
			aa.setAnimationListener(new Animation.AnimationListener(){public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationEnd(Animation animation) {
				dona.setVisibility(View.GONE);
			}
		
		});
			this.riseAndDisappear.addAnimation(aa);

		}
		dona.setVisibility(View.VISIBLE);
		dona.setBackgroundResource(R.drawable.bgi_diff_plus_x);
		dona.setTextColor(0xff000000);
		// Text size is 22 px on the 640-wide design, scaled: 22 × 1.6875 gives 37 px at 1080 wide.
		dona.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(22 * mFactorSW)); 
		dona.setText(getString(R.string.l_reward_dona, rewarddona));
		dona.startAnimation(this.riseAndDisappear);

	}
     /**
      * The 14-frame effect at 38 ms per frame runs only when SDK_INT is at most KITKAT, placed at
      * (-6, -10) with size 80 × 80 in design pixels. Afterwards, when the amount exists, the text
      * shows the full pay + free balance and alreadyShownBigDona is set.
      */
     public void showRewardDonaBySet() {
    	 DebugManager.printLog("debug03", "showRewardDonaBySet") ;
    	int curApiVersion = android.os.Build.VERSION.SDK_INT; 
 		boolean isKitKat = curApiVersion > Build.VERSION_CODES.KITKAT ?  true : false;
 		if (isKitKat == false) {
 			final AnimationDrawable anim =new AnimationDrawable();
 			anim.addFrame(getDrawable(R.drawable.big_dona_fx_0001), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0002), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0003), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0004), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0005), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0006), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0007), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0008), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0009), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0010), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0011), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0012), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0013), 38);
 	    	anim.addFrame(getDrawable(R.drawable.big_dona_fx_0014), 38);
 	    	ImageView donaAnim = (ImageView) findViewById(R.id.dona_anim);
 	    	float SC_FACTOR = (float)(PC_Variables.getDisplayMetrics(mActivity)).screenWidth / 640;
 	    	LayoutUtil.setPositionAndSize(
 					LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int)(-6.0f * SC_FACTOR), (int)(-10.0f * SC_FACTOR), 
 							(int)(80.0f*SC_FACTOR), (int)(80.0f*SC_FACTOR));
 	    	donaAnim.setImageDrawable(anim);
 	    	anim.start();
 		}
    	
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		AmountVo amount = mdir.getAmount();
		int dona = 0;
		if (amount != null) {
			this.alreadyShownBigDona = true;
			dona =  PocketColonyDirector.getInstance().getAmount().getDonapayamt()
			+ PocketColonyDirector.getInstance().getAmount().getDonafreeamt();
		} 
		TextView donaTxt = (TextView) this.findViewById(R.id.i_txt_cur_dona);
		donaTxt.setText(String.valueOf(dona));
    }
     
    /**
     * Same pattern with a 4-frame, 50 ms effect at (6, 8) sized 56 × 46, followed by one balance
     * step through fillDonaAnimationInfo.
     */
    public void showRewardDonaByOne(final int rewarddona) {
    	 int curApiVersion = android.os.Build.VERSION.SDK_INT; 
 		boolean isKitKat = curApiVersion > Build.VERSION_CODES.KITKAT ?  true : false;
 		if (isKitKat == false) {
 			final AnimationDrawable anim =new AnimationDrawable();
	    	anim.addFrame(getDrawable(R.drawable.donut_fx_0001), 50);
	    	anim.addFrame(getDrawable(R.drawable.donut_fx_0002), 50);
	    	anim.addFrame(getDrawable(R.drawable.donut_fx_0003), 50);
	    	anim.addFrame(getDrawable(R.drawable.donut_fx_0004), 50);
	    	ImageView donaAnim = (ImageView) this.findViewById(R.id.dona_anim);
	    	float SC_FACTOR = (float)(PC_Variables.getDisplayMetrics(mActivity)).screenWidth / 640;
	    	LayoutUtil.setPositionAndSize(
					LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int)(6.0f * SC_FACTOR), (int)(8.0f * SC_FACTOR), 
							(int)(56.0f*SC_FACTOR), (int)(46.0f*SC_FACTOR));
	    	donaAnim.setImageDrawable(anim);
	    	anim.start();
 		}
		
        this.fillDonaAnimationInfo(rewarddona);
    }
    
    /**
     * Replaces the full-stomach alarm. The time left is ((max - current) × rate - past_second)
     * seconds: max 100, current 90, rate 180 and past 60 give (1800 - 60) × 1000 = 1,740,000 ms.
     * The alarm is set only while not full and only if the full time lands at least 6 hours after
     * the stored last review time.
     */
    public void setFullPowerAlarm() {
		// remove alarm
		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

    	Intent intent = new Intent(getBaseContext(),
    			jp.elbeza.minime.activity.PocketColonyAlarmActivity.class);
    	// The action makes this intent differ from the galaxy push intent, so the two
    	// PendingIntents with request 0 do not replace each other.
    	intent.setAction("FULL_POWER_SVC");
    	intent.putExtra("alm_message",  getString(R.string.m_alarm_full_power_svc));
    	intent.putExtra("alm_title",  getString(R.string.m_alarm_title));
		PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		alarmManager.cancel(pending);
		StomachVo up =  PocketColonyDirector.getInstance().getStomach() ;
		if (up.getStomach() <  up.getStomachMax()) {
			final int MILLSECOND = 1000;
			long fullpower_rest_time = ( (up.getStomachMax() - up.getStomach()) * up.getRate()
					- up.getPast_second())* MILLSECOND ;
			long lastpoptime = ResourcesUtil.loadLongPreference("pk_last_full_power_review");
			
			if (System.currentTimeMillis() + fullpower_rest_time >= 6*60*60*MILLSECOND + lastpoptime) {
				try {
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fullpower_rest_time, pending);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Request 37747 makes onActivityResult push the new balance to native.
     */
    public void showDonaShop(View v) {
    	Intent intent = new Intent(mActivity, DonaShopActivity.class);
        intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP) ; 
		startActivityForResult(intent, 
				37747);
    }
    /**
     * Counts down bannerShowing ms in 1-second ticks, storing the remaining time in the director
     * on each tick. When 20 whole seconds remain and the banner is showing, it starts blinking; at
     * the end the banner is hidden, its flag cleared, and a premiumno of 20 reset to 0.
     */
    public static void showTimeLimit(long bannerShowing, final ImageView imgBanner){
        ////////////////////////////////
        //  Blinking ImageView
        ////////////////////////////////
        final Blinker blinker = new Blinker();
        final PocketColonyDirector dir = PocketColonyDirector.getInstance();
        countdownTimer = new CountDownTimer(bannerShowing, 1000) {
            

            public void onTick(long millisUntilFinished) {
            	dir.setBannerShowingTime(millisUntilFinished);
            	
                if(dir.getIsShowBanner() && millisUntilFinished / 1000 == 20){
                    blinker.blinkThis(imgBanner); 
                }
            }
            public void onFinish(){
                blinker.stopBlinking();
                imgBanner.setVisibility(View.GONE);
                PocketColonyDirector.getInstance().setIsShowBanner(false);
               
                if(PocketColonyDirector.getInstance().getDonaPremium() != null){
                	if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20)
                    	PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
                }  
            }
        }.start();
    }
    /**
     * Counts down and shows the remaining time through formatMillis; at the end both views are
     * hidden.
     */
    public static  void showLoingPremuTimeLimit( long bannerShowing, final TextView tv, final ImageView iv) {
        countdownTimer = new CountDownTimer(bannerShowing, 1000) {
            public void onTick(long millisUntilFinished) {
                long leftsec = millisUntilFinished / 1000;
                long diffInMinutes = (millisUntilFinished / 60000);
                
                int h =(int)(diffInMinutes / 60);
                int m = (int)(diffInMinutes % 60);
                int s= (int)(leftsec % 60);
                
                tv.setText(formatMillis(millisUntilFinished));
          
            }
            public void onFinish(){
            	tv.setVisibility(View.GONE);
            	iv.setVisibility(View.GONE);
            }
        }.start();
    }
    /**
     * Formats as h:mm:ss, dropping milliseconds; hours are not padded and a negative value gets a
     * leading minus. Example: 3,723,500 ms gives 1:02:03.
     */
    public static String formatMillis(long val)
    {
        StringBuilder buf=new StringBuilder(20);
        String        sgn=""; 

        if (val<0) { sgn="-"; val=Math.abs(val); }

        append(buf,sgn,0,(val/3600000));  val%=3600000;
        append(buf,":",2,(val/  60000));  val%=  60000;
        append(buf,":",2,(val/   1000));  val%=   1000;

        return(buf.toString());
    }
    /**
     * Writes pfx, then val left-padded with zeros to dgt digits: pad starts at dgt - 1 and drops
     * by one per extra digit, so with dgt 2, 5 gives 05 and 12 gives 12.
     */
    private static void append(StringBuilder tgt, String pfx, int dgt, long val)
    {
        tgt.append(pfx);
        if (dgt>1) {
            int pad=(dgt-1);
            for (long xval=val; xval>9&&pad>0; pad--, xval/=10);
            for (int i=0; i<pad; i++) tgt.append('0');
        }
        tgt.append(val);
    }
    
    /**
     * Handler that blinks a view by re-posting START_BLINK to itself; it runs on the looper of the
     * thread that created it.
     */
    public static class Blinker extends Handler{
      private View blinkTarget;
      private static final int START_BLINK = 1;
      private static final int STOP_BLINK = 9;

      /* The delay before each visibility toggle in milliseconds.*/
      private static final int BLINK_INTERVAL = 300;

    

      public void blinkThis(View targetView){
          blinkTarget = targetView;

          this.startBlinking();
      }
      public void startBlinking(){
          this.sendEmptyMessage(START_BLINK);
      }
      public void stopBlinking(){
          this.removeMessages(START_BLINK);
      }

      @Override
      public void handleMessage(Message msg) {

          // STOP_BLINK cancels pending toggles and hides the target.
          if(msg.what == STOP_BLINK){
              if(blinkTarget !=null){
                  stopBlinking();
                  blinkTarget.setVisibility(View.GONE);
              }
          }

          if(blinkTarget !=null){

              // GONE ends the chain; VISIBLE turns INVISIBLE for 300 ms and INVISIBLE turns
              // VISIBLE for 700 ms, so the view is mostly shown.
              if(blinkTarget.getVisibility() == View.GONE){
                  stopBlinking();
              }
              else if(blinkTarget.getVisibility() == View.VISIBLE) {
                  blinkTarget.setVisibility(View.INVISIBLE);
                  sendEmptyMessageDelayed(START_BLINK, BLINK_INTERVAL);
              }
              else {
                  blinkTarget.setVisibility(View.VISIBLE);
                  sendEmptyMessageDelayed(START_BLINK, BLINK_INTERVAL + 400);
              }


          }


          super.handleMessage(msg);
      }
  }
    
    public void doRestart() {
		DebugManager.printLog("----------------- AbstractBaseUIHandler doRestart -----------------");
		Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.CoverActivity.class);
		startActivity(intent);
	}
    protected void showMenuAlert() {
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_common_menu_disabled)));
	}
	private void actionHungryPopupForSpotlight() {
		String info = "{\"data\":{\"type\":\"HUNGRY\"}}";
		DebugManager.printLog("actionHungryPopupForSpotlight");
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);
	}
	
	/**
	 * Only inner-link events are handled here, by following the link.
	 */
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userdata, Object userData2) {
		DebugManager.printLog("------- handleDialogEvent event_id = " + event_id + " ----------");
		boolean executed = false;
		if (event_id == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK) {
			InnerLinkM innerLink = (InnerLinkM) userData2;
			openInnerLink(innerLink);
			executed = true;
		} 
		return executed ;
	}
	
	protected void updateBadgeInfo() {
	}
	
	/**
	 * Shows at most one queued server message per call, and only on the planet, room and galaxy
	 * map screens. A login bonus message takes priority and is always pulled; otherwise the loop
	 * walks the messages until one starts a popup, animation or download.
	 */
	public void checkCommonMessage() {
		if (nowCheckingMessage || nowShowingPopup)
			return;
		nowCheckingMessage = true;
		
		DebugManager.printLog("---------- checkCommonMessage ---------");
		if(mMyScreenId != PC_Variables.ScreenId.PLANET && mMyScreenId != PC_Variables.ScreenId.ROOM && mMyScreenId != PC_Variables.ScreenId.GALAXY_MAP) {
			nowCheckingMessage = false;
			return;
		}
		DebugManager.printLog("---------- checkCommonMessage ---------#2");
		PocketColonyDirector dir = PocketColonyDirector.getInstance();
		dir.checkCommonMessageAll();
		CommonMessageM message = null;
		int dlgId = 0;
		int intId = -1;
		message = dir.getLoginBonusMessage();
		if(message != null) {
			// The login stamp starts only when both rewards and daily data are non-empty.
			if(message.data != null && message.data.rewards != null && message.data.datas != null) {
				if(message.data.rewards.size() > 0 && message.data.datas.size() > 0) {
					dir.setLoginBonus(message.data);
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_LOGIN_STAMP_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(message.data));	
					nowShowingPopup = true;
				}
			}
			dir.pullCommonMessageLogin();
			nowCheckingMessage = false;
		} else {
			if(dir.startProcessingCommonMessage()) {
				// Until pk_first_common_message is stored as false, quest-start messages are
				// skipped; once none remain the preference is saved false, so later calls see
				// them.
				if(ResourcesUtil.isContainPreference("pk_first_common_message")
						&& !ResourcesUtil.loadBoolPreference("pk_first_common_message")) {
					message = dir.getNextCommonMessage();
				} else {
					message = dir.getNextCommonMessageWithoutQuestStart();
					if(message == null)
						ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
				}
				DebugManager.printLog("debug04" , "t common mes id : start ");
				while (message != null) {
					DebugManager.printLog("debug04" , "222222 common mes id : msg code : " + message.code);					
					// P_8001 always raises the quest badge. While the first-message preference is
					// unset or true, it is skipped. Otherwise, unless popYn is N, the screen
					// hides, UI is disabled and native plays special animation 0; intId 0 keeps
					// the guard set until ON_SPECIAL_ANIM_COMPLETE. With popYn N it falls through
					// to the checks below and advances.
					if(message.code.equals("P_8001")) { 						
						BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
						badge.questFlag = true;
						BadgeUtil.getInstance().saveBadgeInfo(badge);
						updateBadgeInfo();
						DebugManager.printLog("debug04" , "555555 common mes id : msg code : " + message.code);
						DebugManager.printLog("debug04" , "ResourcesUtil.isContainPreference(PC_Variables.PREF_KEY_FIRST_COMMON_MESSAGE : " +  ResourcesUtil.isContainPreference("pk_first_common_message") );
						if(!ResourcesUtil.isContainPreference("pk_first_common_message")
								|| ResourcesUtil.loadBoolPreference("pk_first_common_message")) {
							message = dir.getNextCommonMessageWithoutQuestStart();
							if(message == null)
								ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
							continue;
						}
						if((message.data == null) || (message.data.popYn == null) || !message.data.popYn.equals("N")) {
							mMyScreen.setVisibility(View.GONE);
							onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
							 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.PLAY_SPECIAL_ANIM.value(), 
									 PocketColonyDirector.getInstance().makeStringWithIntValue(0));
							intId = 0;
							break;
						}
					}else if(message.code.equals("P_8002")) { 						
						
							// P_8002 starts the quest reward download, which
							// ON_QUEST_DOWNLOAD_COMPLETE follows with animation 1; the
							// first-message preference is saved false here.
							mMyScreen.setVisibility(View.GONE);
							onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);	
							
							JNIInterface.nDownloadQuest(ColonyInterfaceDef.ALI_SET_ID.SET_QUEST_DOWNLOAD_START.value(), 
									PocketColonyDirector.getInstance().makeStringWithArrayValue(message.data.rewardList, "rewardList"));
							 
							intId = 1;
							ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
							break;
					}
				
					else if(message.code.equals("P_8005")) {
						// P_8005 shows an NPC notice, using the max-limit text when the new
						// stomach max has reached the limit. The message is pulled and
						// nowShowingPopup blocks further checks.
						Bundle args = new Bundle();
						args.putInt("npcid" , message.data.npcid);
						args.putString("npcname" , message.data.npcname);
						args.putLong("time" , message.data.time);
						args.putString("title" , getString(R.string.m_energy_up_title));
						if(message.data.afterStomachMax == message.data.stomachMaxLimit){
							args.putString("desciption" , getString(R.string.m_energy_up_msg_max , message.data.afterStomachMax ,message.data.friendCnt));
						}else{
							args.putString("desciption" , getString(R.string.m_energy_up_msg , message.data.afterStomachMax ,message.data.friendCnt ,message.data.nextFriendCnt ));

						}

						showDialog(AbstractCommonDialog.DID_NPC_NOTIFICATION,args);
						dir.pullCommonMessage();
						nowShowingPopup = true;
						updateUserPointUI();
						break;
					}else if(message.code.equals("P_8006")) {
						Bundle args = new Bundle();
						args.putString("title" , message.data.title);
						args.putString("desciption" , message.data.detail);
						showDialog(AbstractCommonDialog.DID_FULLSCREEN_NOTIFICATION,args);
						nowShowingPopup = true;
						dir.pullCommonMessage();
						break;
					}
					
					// With the drop-exp flag set on a galaxy, planet or room place, P_8101
					// switches to the galaxy map with level status and sends the level-up rewards
					// when both lists exist. It then walks the rest of the queue and pulls every
					// P_8101 found.
					if (alreadyOnCompleteDropExp && message.code.equals("P_8101")
							&& (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY ||
									PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET ||
									PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)) {
						alreadyOnCompleteDropExp = false;
						Bundle args = new Bundle();
						args.putBoolean("levelstatus", true);
						setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, args);
						String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), galaxyData);
						if(message != null && message.data != null && message.data.rewardList != null && message.data.openList != null) {
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_LEVELUP_REWARD.value(), PocketColonyDirector.getInstance().makeStringWithObjValueNoData(message.data));
						}
						while(message != null) {
							if (message.code.equals("P_8101")) {
								dir.pullCommonMessage();
							}
							message = dir.getNextCommonMessage();
						}
						break;
					} else if(message.code.equals("P_REVIEW")) {
						// Review and store prompts show a single-button dialog and are pulled at
						// once; they do not set nowShowingPopup.
						Bundle data = NotificationDialog.makeBundle(
								getString(R.string.l_recomend_review_title),
								message.data.message, 1, PC_Variables.REQ_CODE_RECOMEND_REVIEW);
						data.putStringArray(
								"buttonNames",
								new String[] { getString(R.string.l_recomend_review_btn) });
						

						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

						dir.pullCommonMessage();
						break;
					} else if(message.code.equals("P_GO_STORE")) {
							Bundle data = NotificationDialog.makeBundle("",
									getString(R.string.m_goto_google_play_body), 1, PC_Variables.REQ_CODE_GO_TO_GOOGLE_PLAY);
							data.putStringArray(
									"buttonNames",
									new String[] { getString(R.string.l_goto_google_play_btn) });
							

							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							dir.pullCommonMessage();
							break;
					} else {
						// Any other code advances with the same first-message rule used at the
						// start.
						if(ResourcesUtil.isContainPreference("pk_first_common_message") 
								&& !ResourcesUtil.loadBoolPreference("pk_first_common_message")) {
							message = dir.getNextCommonMessage();
						} else {
							message = dir.getNextCommonMessageWithoutQuestStart();
							if(message == null)
								ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
						}
					}
				}
				if (intId < 0 && dlgId != 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("content", message.data);
					showDialog(dlgId, bundle);
					dir.pullCommonMessage();
					nowShowingPopup = true;
				}
				
				// intId stays -1 unless an animation or download started, in which case the guard
				// is left for that completion to clear.
				if (intId < 0)
					nowCheckingMessage = false;
			} else {
				nowCheckingMessage = false;
			}
		}
	}
	/**
	 * Returns the given message when it has non-empty rewards and datas; otherwise builds a fixed
	 * sample P_8100 message with 20 daily items and 2 rewards.
	 */
	private CommonMessageM getTestCommonMessage(CommonMessageM message) {
		CommonMessageM msg = message;
		if(!(msg != null && msg.data != null && msg.data.rewards != null && msg.data.datas != null
				&& msg.data.rewards.size() > 0 && msg.data.datas.size() > 0)) {
				msg = new CommonMessageM();
				msg.msid = 35838;
				msg.regtime = 1403167592701L;
				msg.code = "P_8100";
				msg.data = new CommonMessageM.CommonMessageData();
				msg.data.ymd = 20141021L;
				msg.data.sno = 20;
				msg.data.dsid = 1;
				msg.data.datas = new ArrayList<CommonMessageM.CommonMessageData.LoginBonusItem>();
				for (int i = 0 ; i < 20 ; i++) {
					CommonMessageM.CommonMessageData.LoginBonusItem item = new CommonMessageM.CommonMessageData.LoginBonusItem();
					item.sno = i + 1;
					item.itemkind = "R";
					item.itemno = 198;
					item.itemtype = "object";
					item.count = 1;
					item.pngchksum = 29311;
					msg.data.datas.add(item);
				}
				msg.data.rewards = new ArrayList<CommonMessageM.CommonMessageData.LoginBonusItem>();
				for (int i = 0 ; i < 2 ; i++) {
					CommonMessageM.CommonMessageData.LoginBonusItem item = new CommonMessageM.CommonMessageData.LoginBonusItem();
					item.sno = i + 1;
					item.itemkind = "R";
					item.itemno = 198;
					item.itemtype = "object";
					item.count = 1;
					item.pngchksum = 29311;
					msg.data.rewards.add(item);
				}
		}
		return msg;
	}
	
	/**
	 * Slides the alert in from 162 px above over 300 ms and back out after a 3000 ms offset, then
	 * hides it and, when asked, re-checks messages on the UI thread. A null message or a missing
	 * view does nothing.
	 */
	public void showCommonAlertPopup(String message, final boolean checkAfterFinished) {
		if (message != null) {
			final TextView i_txt_common_alert = (TextView) findViewById(R.id.i_txt_common_alert);
			if (i_txt_common_alert != null) {
				i_txt_common_alert.setText(message);
				i_txt_common_alert.setVisibility(View.VISIBLE);
				AnimationSet as = new AnimationSet(false);
				TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,TranslateAnimation.ABSOLUTE,  0f, TranslateAnimation.ABSOLUTE,  -162f, TranslateAnimation.ABSOLUTE, 0f);
				ta.setDuration(300);
				as.addAnimation(ta);
				
				ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,TranslateAnimation.ABSOLUTE,  0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,  -162f);
				ta.setDuration(300);
				ta.setStartOffset(3000);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						i_txt_common_alert.setVisibility(View.GONE);
						if (checkAfterFinished) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkCommonMessage();
								}
							});
						}
					}
				});
				as.addAnimation(ta);
				i_txt_common_alert.startAnimation(as);
			}
		}
	}
	
	public abstract void initScreen(Bundle data);

	public abstract void reloadData();

    /**
     * Runnable that initializes a handler's screen and then sends native INIT; prepareBaseData
     * must be called first. INIT is sent even when no handler was set.
     */
    public static class Initializer implements Runnable {
    	private AbstractBaseUIHandler handler;
    	private Bundle args;
    	
    	public void prepareBaseData(AbstractBaseUIHandler handler, Bundle args) {
    		this.handler = handler;
    		this.args = args;
    	}
    	
    	@Override
    	public void run() {
    		if (handler != null)
    			handler.initScreen(args);
    		JNIInterface.action(JNIInterface.ALI_ACTION_ID.INIT.value(), "");
    	}
    }
    
    /**
     * Fetches recipe master data on a request thread and posts the outcome to the UI thread. On
     * success native plays the recipe-get scene with false, and when ON_RECIPE_GET_COMPLETE
     * arrives with isCook false the screen is restored; on failure an error dialog is shown and
     * the screen restored.
     */
    public void getRecipe(final int recipe_id) {
		RecipeThread thread = new RecipeThread("/rpc/recipe/master");
		thread.addParam("recipeid", recipe_id);
		thread.setCompleteListener(new PocketColonyListener(
				mActivity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.isSuccess()) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JNIInterface.set(
									ColonyInterfaceDef.ALI_SET_ID.SET_RECIPE_GET
											.value(),
									PocketColonyDirector
											.getInstance()
											.makeStringWithBoolValue(
													false));
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(
									AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil
															.makeErrorMessage(result)));
							mMyScreen
									.setVisibility(View.VISIBLE);
						}
					});

				}
			}

		});
		thread.start();
	}
    
    /**
     * Same request without the native scene: success does nothing, failure shows the error and
     * restores the screen.
     */
    public void getRecipeNoAnimation(final int recipe_id) {
		RecipeThread thread = new RecipeThread("/rpc/recipe/master");
		thread.addParam("recipeid", recipe_id);
		thread.setCompleteListener(new PocketColonyListener(
				mActivity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.isSuccess()) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(
									AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil
															.makeErrorMessage(result)));
							mMyScreen
									.setVisibility(View.VISIBLE);
						}
					});

				}
			}

		});
		thread.start();
	}
	
	/**
	 * Same flow for a skill; ON_SKILL_GET_COMPLETE restores the screen and re-checks messages.
	 */
	public void getSkill(final int skill_id){
		RecipeThread thread = new RecipeThread("/rpc/recipe/skill/master");
		thread.addParam("skillid", skill_id);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false){
			@Override
			protected void onComplete(JsonResultModel result, Object obj){
				if(result.isSuccess()){
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SKILL_GET.value(), "");
						}
					});
                						
				}else{
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							mMyScreen.setVisibility(View.VISIBLE);
						}
					});
					
				}
			}
			
		});
		thread.start();
	}
	
	/**
	 * Skill request without the native scene; only a failure is acted on.
	 */
	public void getSkillNoAnimation(final int skill_id){
		RecipeThread thread = new RecipeThread("/rpc/recipe/skill/master");
		thread.addParam("skillid", skill_id);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false){
			@Override
			protected void onComplete(JsonResultModel result, Object obj){
				if(!result.isSuccess()){
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							mMyScreen.setVisibility(View.VISIBLE);
						}
					});
					
				}
			}
			
		});
		thread.start();
	}
	
	/**
	 * Sends the eat request for the stored count, which is read and reset to 0; 0 becomes 1 and
	 * anything above 5 becomes 5, so 7 sends 5.
	 */
	public void eatFoodComplete() {
		FoodThread thread = new FoodThread("/rpc/food/eat");
		int eatFoodCnt = PocketColonyDirector.getInstance().getFoodEatCount();
		PocketColonyDirector.getInstance().setFoodEatCount(0);
		if (eatFoodCnt == 0) {
			eatFoodCnt = 1;
		}
		if (eatFoodCnt > 5)
			eatFoodCnt = 5;
		thread.addParam("itemno", selectedFood_itemno);
		thread.addParam("count", eatFoodCnt);
		thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.isSuccess()) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyScreen.setVisibility(View.VISIBLE);
							StomachVo stomachVo = PocketColonyDirector.getInstance().getStomach();
							if (stomachVo != null) {
								long currentTime = System.currentTimeMillis() / 1000;

								// Estimates the current stomach after regeneration: pastSecond
								// combines the time since the regeneration base with the
								// director's stored times and past_second, and each rate seconds
								// restores 1. Stored 40, rate 180 and pastSecond 900 give 40 + 5 =
								// 45, capped at max. A negative pastSecond returns early and skips
								// the message check.
								long pastSecond = (currentTime - stomachVo.getRegenerateBaseTime())
										- PocketColonyDirector.getInstance().getBindedClientTime()
										+ PocketColonyDirector.getInstance().getSystemTime() + stomachVo.getPast_second();
								if (pastSecond < 0) {
									return;
								}
								int stomach = stomachVo.getStomach() + (int) (pastSecond / stomachVo.getRate());
								if(stomach >= stomachVo.getStomachMax()){
									stomach = stomachVo.getStomachMax();
								}
								StomachVo m = new StomachVo();
								m.setStomach(stomach);
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector
										.getInstance().makeStringWithObjValue(m));

							}
							checkCommonMessage();
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							mMyScreen.setVisibility(View.VISIBLE);
						}
					});

				}
			}

		});
		thread.start();
	}
	
	/**
	 * Requests the cooking procedure; on success the model's result food becomes the selected food
	 * and native starts the procedure. ON_COOK_PROC_COMPLETE then sends the same model to make the
	 * food.
	 */
	public void getCookProcedure(final int recipeid,final int cookeritemno, final int skillid ) {
		CookThread thread = new CookThread("/rpc/cook/proc");
		thread.addParam("recipeid", recipeid);
		thread.addParam("cookeritemno", cookeritemno);
		thread.addParam("skillid", skillid);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.isSuccess() && obj != null) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cookProcModel = (CookM.CookProcPublic) obj;
							selectedFood_itemno = cookProcModel.resultfood.itemno;
							selectedFood_itemtype = cookProcModel.resultfood.itemtype;
							selectedFood_isfood = cookProcModel.resultfood.isfood;
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COOK_PROC_START.value(), PocketColonyDirector
									.getInstance().makeStringWithObjValue(cookProcModel));

						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							if(mMyScreen != null) {
								mMyScreen.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			}
		});
		thread.start();
	}
	
	/**
	 * Reports cooking done with cookpnt = cookpoint × rate, e.g. 10 × 2 = 20; on success the send
	 * latch is set and cookComplete runs if the animation already finished.
	 */
	public void cookCompleteSend() {
		CookThread thread = new CookThread("/rpc/cook/complete");
		thread.addParam("recipeid", selectedRecipe);
		thread.addParam("skillid", use_skillid);
		thread.addParam("cookpnt", cookProcModel.point.cookpoint * cookProcModel.point.rate);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.isSuccess() && obj != null) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cookSendCompleteFlag = true;
							if(cookAnimationCompleteFlag) {
								cookComplete();
							}
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							mMyScreen.setVisibility(View.VISIBLE);
						}
					});

				}
			}

		});
		thread.start();
	}
	
	/**
	 * Runs showRecipeGet once per cook, since the flag is reset only by a MAKE result.
	 */
	public void cookComplete() {
		if(!cookCompleteFlag) {
			cookCompleteFlag = true;
			showRecipeGet();
		}
	}
	
	/**
	 * With a new recipe, native plays the recipe-get scene with true, and ON_RECIPE_GET_COMPLETE
	 * continues to showCookPoint because isCook is set.
	 */
	private void showRecipeGet() {
		if (recipe_get_flg) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECIPE_GET.value(),
					PocketColonyDirector.getInstance()
							.makeStringWithBoolValue(true));
		} else {
			showCookPoint();
		}
	}
	/**
	 * Shows points only when cookpoint × rate is positive, and ON_SHOW_COOKPOINT_COMPLETE then
	 * opens the eat menu; otherwise the eat menu opens at once.
	 */
	private void showCookPoint() {
		int cookpoint = cookProcModel.point.cookpoint * cookProcModel.point.rate;
		if (cookpoint > 0) {
			CookPointM model = new CookPointM();
			model.point = cookpoint;
			model.isGift = false;
			JNIInterface.set(
					ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_COOKPOINT.value(),
					PocketColonyDirector.getInstance()
							.makeStringWithObjValue(model));
		} else {
			showEatMenu();
		}
	}
	
	private void showEatMenu() {
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
	}
	
	/**
	 * Builds a gift list with makecount entries of the cooked food, each with count 1, price 0 and
	 * btype F, and opens the gift list; a makecount of 0 opens it empty.
	 */
	private void presentFoodAfterCook() {
		ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
		CommonItemM item = new CommonItemM();
		for (int i = 0; i < makecount; i++) {
			item.count = 1;
			item.price = 0;
			item.ui_checked = true;

			item.itemno = selectedFood_itemno;
			item.itemtype = selectedFood_itemtype;
			item.btype = "F";
			item.itemname = foodName;
			item.newyn = "N";
			item.presentyn = "Y";
			shoppingList.add(item);
		}
		Intent intent = new Intent(getBaseContext(),
				jp.elbeza.minime.activity.CommonListActivity.class);
		intent.putExtra("comlistid",
				AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
		intent.putExtra("ba_shopping_list", shoppingList);

		intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
		intent.putExtra("ba_check_list", false);
		intent.putExtra("ba_after_cook", true);
		intent.putExtra("ba_food_recipe_id", selectedRecipe);
		intent.putExtra("ba_food_cook_point_willget", cookProcModel.point.presentpoint);
		intent.putExtra("ba_food_make_count", makecount);
		startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_GIFT_AFTER_COOKING);
	}
	/**
	 * Hides the food in the scene, shows the screen again and re-checks messages.
	 */
	public void saveFood(){
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
		mMyScreen.setVisibility(View.VISIBLE);
		checkCommonMessage();
	}
	
	/**
	 * Returns true when the action can be afforded. Otherwise a confirmation with close and
	 * recovery buttons goes through GENERAL_CONFIRMATION with ACTION_HUNGRY, whose positive answer
	 * opens the hungry popup in handlePopupButtons.
	 */
	public boolean dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES actionType) {
		boolean returner = true;
		if (!UserDataUtil.getInstance().checkActionCost(actionType)) {
			String title = getString(R.string.l_health_check);
			String description =  getString(R.string.m_empty_action_point);
			String[] buttonNames = { getString(R.string.b_empty_action_close) , getString(R.string.b_empty_action_recovery)};
			
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_CONFIRMATION, 
					title, description, RoomUIHandler.ACTION_TYPES.ACTION_HUNGRY , buttonNames);
			
			returner = false;
		}
		return returner;
	}
    
    
    public abstract void finalizeScreen();
    
	public abstract View getView();
	
	protected void setBackgroundAssetFilename(View bgView, String filename) {
		mActivity.setBackgroundAssetFilename(bgView, filename);
	}
	
	/**
	 * When the notified view closes, the balance is fetched again.
	 */
	class viewNotifier implements TapjoyViewNotifier {
		
		@Override
		public void viewDidClose(int viewType) {
			DebugManager.printLog("----------- Tapjoy viewDidClose closed reload from donalist ----------- " + viewType);
			fetchDona();
		}
		
		@Override
		public void viewDidOpen(int viewType) {
		}
		
		@Override
		public void viewWillClose(int viewType) {
		}
		
		@Override
		public void viewWillOpen(int viewType) {
		}
	}
	
	/**
	 * Stores the fetched balance in the director on the UI thread; failures leave the stored
	 * amount unchanged.
	 */
	private void fetchDona() {
		BillThread t = new BillThread("/rpc/bill/dona/myDonaBalance");
		t.setCompleteListener(new PocketColonyListener(mActivity, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success && obj != null) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AmountVo amount = (AmountVo) obj;
							PocketColonyDirector.getInstance().setAmount(amount);
						}
					});
				}
			}
		});
		t.start();
	}
	
	// for native menu
	public boolean ShowNativeMenu(final int mainIndex){
		return true; 
	}

	/**
	 * Native menu hooks, empty here for subclasses to override; ShowNativeMenu reports true.
	 */
	public void NativeSetBadgeInfo() {

	}

	public void NativeSetUserInfo() {

	}

	public void NativeSetNoauthInfo() {

	}

	public void NativeSetClientInfo() {

	}
	
	public void NativeSetOpenMenu(final String menuName) {

	}

	
	/**
	 * Timer task that unlocks menus. Its Handler binds to the looper of the thread that constructs
	 * the task, so build it on the UI thread; run, on the timer thread, posts the unlock and the
	 * timer teardown there.
	 */
	public class OnMenuTimerTask extends TimerTask{

		private Handler handler = new Handler();
		
		public OnMenuTimerTask() {
			super();
		}

		@Override
		public void run() {
			this.handler.post(new Runnable(){

				@Override
				public void run() {
					// UI Thread
					menuCanTouch = true;
					if(onMenuTimer != null) {
						onMenuTimerTask = null;
						onMenuTimer.cancel();
						onMenuTimer = null;
					}
				}
				
			});
		} 
		
	}
	
	public class OnNativeMenuTimerTask extends TimerTask{

		private Handler nativeHandler = new Handler();
		
		public OnNativeMenuTimerTask() {
			super();
		}

		@Override
		public void run() {
			this.nativeHandler.post(new Runnable(){

				@Override
				public void run() {
					// UI Thread
					menuNativeCanTouch = true;
					if(onNativeMenuTimer != null) {
						onNativeMenuTimerTask = null;
						onNativeMenuTimer.cancel();
						onNativeMenuTimer = null;
					}
				}
				
			});
		} 
	}
	
	
	/**
	 * Each command is gated by its startup menu setting; a disabled one restores the menus and
	 * shows the disabled alert. open_map has no gate and also sends galaxy data to native.
	 */
	private void openJesetCommand(String command) {
		MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
		if(command.equals("open_home")) {
			if(m.planethome) {
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			} else { 
				showAllMenu();
				showMenuAlert();
			}
		} else if(command.equals("visit_random")) {
			if(m.planetrandom) {
				loadToMoveToPlanetRandom();
			} else {
				showAllMenu();
				showMenuAlert();
			}
		} else if(command.equals("visit_visitors")) {
			if(m.visitorlist) {
				Intent intent = new Intent(mActivity,
						jp.elbeza.minime.activity.CommonListActivity.class);
				intent.putExtra("comlistid",
						AbstractBaseListUIHandler.ListId.VISITOR_LIST);
				intent.putExtra("comlisttype",
						AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
				intent.putExtra("visit_is_mine", true);
				startActivityForResult(intent,
						PC_Variables.REQ_CODE_COMMON_MENU);
			} else { 
				showAllMenu();
				showMenuAlert();
			}
		} else if(command.equals("open_top100")) {
			if(m.visitorranking) {
				Intent intent = new Intent(mActivity,
						jp.elbeza.minime.activity.VisitorRankingActivity.class);
				startActivity(intent);
			} else { 
				showAllMenu();
				showMenuAlert();
			}
		} else if(command.equals("open_map")) {
			setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);
			String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), galaxyData);
		}
	}
	
	/**
	 * The galaxy shop target is set before the move so the destination can open the right shop.
	 * open_gumball_detail reads gumballNo from the full command JSON. open_fashion_shop and
	 * open_tapjoy do nothing.
	 */
	private void openShopCommand(String cmd, String command) {
		if(command.equals("open_fashion_shop")) {
			
		} else if(command.equals("open_donut_shop")) {
			showAllMenu();
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
	        intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
			startActivityForResult(intent, 37747);
		} else if(command.equals("open_planet_shop")) {
			PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP);
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), "");
		} else if(command.equals("open_interior_shop")) {
			PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP);
			loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
		} else if(command.equals("open_seed_shop")) {
			PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP);
			loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
		} else if(command.equals("open_gumball_shop")) {
				showAllMenu();
				pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, null);
		} else if(command.equals("open_tapjoy")) {
			
		} else if(command.equals("open_gumball_detail")) {
			int ownerMid = PocketColonyDirector.getInstance().getMyMid();
			int itemno = PocketColonyDirector.getInstance().getTargetKeyIntFromJson(cmd, "gumballNo");
			downloadXmasCollection(ownerMid, itemno);
		}
	}
	
	/**
	 * On success with items, stores them in the director, starts the native download and sets
	 * isColle so ON_DOWNLOAD_COMPLETE opens the list. Empty items do nothing; failure hides
	 * loading and shows a load-failed dialog.
	 */
	private void downloadXmasCollection(final int ownerMid, final int itemno) {
		Log.d("xmas", "downloadXmasCollection " + String.valueOf(ownerMid) + " " + String.valueOf(itemno));
		GachaThread.collectionXmas(itemno, ownerMid, 
		new PocketColonyListener(getActivity(), false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				AbstractBaseUIHandler.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result.isSuccess() && obj != null) {
							GachaM.CollectionResultData resultData = (GachaM.CollectionResultData) obj;
							if (resultData.items != null && !resultData.items.isEmpty()) {
								PocketColonyDirector.getInstance().setArrayListObject(resultData.items);
								JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
										PocketColonyDirector.getInstance().makeStringWithObjValue(resultData));
								isColle = true;
							}
						} else {
							showLoading(false, "");
							Bundle data = NotificationDialog.makeBundle(
									getString(R.string.l_loading_data_fail),
									getString(R.string.m_common_load_fail_1));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		}); 
	}
	
	private void openMyItemCommand(String command) {
	}
	
	/**
	 * Opens the board, the gacha shop or the gift box; the board and gift box need their menu
	 * setting and clear their badge flag after launching.
	 */
	private void openOutlookCommand(String command) {
		showAllMenu();
		MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
		if(command.equals("open_bbs")) {
			if(m.bbs) {
				Intent intent = new Intent(mActivity, BoardActivity.class);
				intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
				intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
				startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				if (badge.mybbsFlag) {
					badge.mybbsFlag = false;
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				}
			} else {
				showMenuAlert();
			} 
		} else if(command.equals("open_gumball_shop")) {
			pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, null);
		} else if(command.equals("open_post")) {
			if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
				Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.CommonListActivity.class);
				intent.putExtra("comlistid",	AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
				startActivity(intent);
				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				if (badge.postboxFlag) {
					badge.postboxFlag = false;
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				}
			} else {
				showMenuAlert();
			}
		} 
	}
	
	/**
	 * open_ff and open_pf start native event popups and hide the profile camera; open_fm pushes
	 * the market screen.
	 */
	private void openEventCommand(String command) {
		if(command.equals("open_ff")) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "");
			PocketColonyDirector.getInstance().setHideProfilePokecam(true);
		} else if(command.equals("open_fm")) {
			pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET, null);
		} else if(command.equals("open_pf")) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_POPUP.value(), "");
			PocketColonyDirector.getInstance().setHideProfilePokecam(true);
		}
	}
	
	/**
	 * Friend menus gated by menu settings; the timeline also clears the news badge in native and
	 * in storage, and chat clears the mail badge before opening.
	 */
	private void openFriendsCommand(String command) {
		showAllMenu();
		MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
		if(command.equals("open_timeline")) {
			if(m.timeline) {
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
				startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				if (badge.mynewsFlag) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_BADGE_MYNEWS.value(), PocketColonyDirector
							.getInstance().makeStringWithBoolValue(false));
					badge.mynewsFlag = false;
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				}
			} else {
				showMenuAlert();
			}
		} else if(command.equals("open_chat")) {
			if(m.onetoonetalk) {
				
				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				
				if (badge.minimailFlag) {
					badge.minimailFlag = false;
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				}
				Intent intent = OneToOneTalkActivity.newIntent(mActivity);
				mActivity.startActivity(intent);
			} else {
				showMenuAlert();
			} 
		} else if(command.equals("open_ranking")) {
			if(m.friendlyranking) {
				Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.FriendRankingActivity.class);
				startActivity(intent);
			} else {
				showMenuAlert();
			}
		} else if(command.equals("open_friendslist")) {
			if(m.friend) {
				Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.CommonListActivity.class);
				intent.putExtra("comlistid",
						AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
				startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
			} else { 
				showMenuAlert();
			}
		}
	}
	
	/**
	 * Maps the more menu's names onto the other command handlers, e.g. open_random to visit_random
	 * and open_friends to open_friendslist. Quest and wishlist open the galaxy map with a flag in
	 * the bundle; profile, notice and settings are opened here directly.
	 */
	private void openMoreCommand(String command) {
		if(command.equals("open_home")) {
			openJesetCommand(command);
		} else if(command.equals("open_random")) {
			openJesetCommand("visit_random");
		} else if(command.equals("open_visitors")) {
			openJesetCommand("visit_visitors");
		} else if(command.equals("open_top100")) {
			openJesetCommand("open_top100");
		} else if(command.equals("open_map")) {
			openJesetCommand("open_map");
		} else if(command.equals("open_quest")) {
			Bundle args = new Bundle();
			args.putBoolean("quest", true);
			setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, args);
		} else if(command.equals("open_wishlist")) {
			Bundle args = new Bundle();
			args.putBoolean("wishlist", true);
			setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, args);
		} else if(command.equals("open_bulletin")) {
			openOutlookCommand("open_bbs");
		} else if(command.equals("open_timeline")) {
			openFriendsCommand(command);
		} else if(command.equals("open_chat")) {
			openFriendsCommand("open_chat");
		} else if(command.equals("open_ranking")) {
			openFriendsCommand("open_ranking");
		} else if(command.equals("open_friends")) {
			openFriendsCommand("open_friendslist");
		} else if(command.equals("open_ff")) {
			openEventCommand(command);
		} else if(command.equals("open_fm")) {
			openEventCommand(command);
		} else if(command.equals("open_pf")) {
			openEventCommand(command);
		} else if(command.equals("open_profile")) {
			showAllMenu();
			mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), true);
		} else if(command.equals("open_notice")) {
			showAllMenu();
			Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.CommonListActivity.class);
			intent.putExtra("comlistid",
					AbstractBaseListUIHandler.ListId.NOTICE_LIST);
			startActivity(intent);
		} else if(command.equals("open_setting")) {
			showAllMenu();
			Intent intent = new Intent(mActivity, jp.elbeza.minime.activity.CommonListActivity.class);
			intent.putExtra("comlistid",
					AbstractBaseListUIHandler.ListId.SETTING);
			startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
		}
	}
	
}
