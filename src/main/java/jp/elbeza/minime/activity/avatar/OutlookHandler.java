/*
 * Runs the planet outlook screen and acts as the Java side of a native scene. getView inflates the
 * layout once and passes server URLs and client, user and badge data to the native layer;
 * initScreen then checks that the director singleton holds the needed data and sizes the views.
 * After that, native events arrive through onRequestUiAction, which shows dialogs, opens
 * activities or starts PlanetThread RPCs. Each RPC completion moves to the UI thread and reports
 * back to native through JNIInterface.set. State is shared through the PocketColonyDirector
 * singleton and through fields here: popup-open flags read by onBackPressed, the present count
 * kept between two native events, and a harvest reward held until native reports the harvest
 * finished.
 */
package jp.elbeza.minime.activity.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.util.TypedValue;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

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
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.FriendRankingActivity;
import jp.elbeza.minime.activity.GachaListWithTabActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.PostFBScreenshotActivity;
import jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.TicketShopActivity;
import jp.elbeza.minime.activity.VisitorRankingActivity;
import jp.elbeza.minime.activity.dialog.HarvestCountDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.dialog.RegiDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.service.startup.VersionInfoM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbstractBaseUIHandler and overrides its lifecycle, action, button, popup and
 * activity-result hooks. Any action, button, popup type or request code not matched here falls
 * through to the base class.
 */
public class OutlookHandler extends AbstractBaseUIHandler
{	
	/**
	 * Popup type matched in handlePopupButtons. Any button on that popup hides the map layout and
	 * resets its count label to "0".
	 */
	public static final int REFRESH_HELP_LIST = 215;
	/**
	 * Request code for the screenshot-posting activity. When its result returns, onActivityResult
	 * hides the loading indicator.
	 */
	public static final int REQUEST_FB_CAMERA = 216;
	/**
	 * Popup type whose positive button opens the account settings list with TYPE_NONE_LIST.
	 */
	public static final int GO_TO_REGISTRATION_PAGE = 789;
	/**
	 * Ratio of screen width to a 640-pixel design width, for example 1080 / 640 = 1.6875. It is
	 * assigned only in initScreen, before _fitLayout and checkDonaPremium use it, and stays 0
	 * until then.
	 */
	private float SC_FACTOR = 0;
	private boolean isInitScreen = false;
	/**
	 * Last energy value sent to native. updateNowStomach sends SET_STOMACH_CHANGED only when the
	 * new value differs from this one.
	 */
	private int previous_stomach = 0;
	/**
	 * While this is set, MyTimerTask cancels mTimer and clears the flag once energy reaches its
	 * maximum.
	 */
	private boolean timerflg = false;
    /**
     * Set when checkRecomendReviewPopup queues or finds a review popup. Cleared on back press, on
     * dialog dismiss and after the review page opens.
     */
    boolean isReview;
	/**
	 * Energy computed by updateNowStomach, clamped to the stomach maximum, and drawn by
	 * MyTimerTask.
	 */
	private int now_stomach;
	/**
	 * Reward from the last tree-food harvest. onSuccessGetTreeFood sets it, and
	 * ON_PLANET_HARVEST_COMPLETE shows it and then resets it to 0.
	 */
	private int rewarddona;
	/**
	 * Present count. ON_PLANET_PRESENT_START sets it from the native "intVal", and
	 * ON_CROP_ADAPT_COMPLETE reads it as the number of list entries to build. The harvest branches
	 * declare a local cnt that hides this field.
	 */
	private int cnt;
	/**
	 * Task of the one-shot timer that onResume starts to re-enable the UI. The task clears this
	 * reference itself when it runs.
	 */
	private OnResumeTimerTask onResumeTimerTask = null;
	/**
	 * A non-null value means the re-enable timer is still pending, so repeated onResume calls do
	 * not stack timers.
	 */
	private Timer onResumeTimer;
	/**
	 * Makes initScreenAfterLayerReady run once. That happens either in initScreen, when the layer
	 * was already ready, or in ON_ENTER_TRANSITION_DID_FINISH, when the layer becomes ready later.
	 */
	private boolean isInited = false;
	/**
	 * Energy refresh timer. onPause, finalizeScreen and MyTimerTask cancel it and set it to null.
	 */
	private Timer mTimer;
	/**
	 * Donut amount taken from the last ON_ACTION_WITH_DONUT event. It is kept so the confirm
	 * buttons of popup types 12 and 13 can send it later.
	 */
	private int dialogWaterHarvestDona = 0;
	public static final double FONT_RATE = 0.039;
	/**
	 * Level progress bar. The exp display methods skip the bar while this is null.
	 */
	private BubbleProgressBarMain i_oth_level = null;
	/**
	 * Level data drawn by the exp display methods. showExp reloads it from the director; the other
	 * methods reuse the cached value.
	 */
	private UserLevelVo userLevel = null;
	/**
	 * Experience value shown against the current level maximum in showExp, updateExpWithMaster and
	 * showExpBySet.
	 */
	private int userLevelExp = 0;
	/**
	 * Login-premium banner image, looked up and sized in _fitLayout and hidden there until a
	 * banner is chosen.
	 */
	private ImageView ivBannerLoginPremium;
	private TextView tvBannerLoginPremium;
	private ImageView ivBannerRookiePremium;
	private boolean updateUIFirstTime = true;
	/**
	 * True between ON_SPOTLIGHT_SCENE_START and ON_SPOTLIGHT_SCENE_CLOSE.
	 */
	private boolean isSpotlightOpen = false;
	/**
	 * True after the quest button opens the native quest popup; cleared by ON_GALAXY_POPUP_CLOSE.
	 * While it is set, the back key closes that popup first.
	 */
	private boolean isQuestPopupOpen = false;
	/**
	 * True while a coordinate-event, planet-event or market scene is open. While it is set,
	 * onBackPressed sends SET_COORDIEVENT_BACKBUTTON to native; closeFashionFever clears it.
	 */
	private boolean isCoordiEventPopupOpen = false;
	/**
	 * True after callNativeTip opens the native tip popup. While it is set, the back key sends
	 * SET_BACK_TIP_POPUP.
	 */
	private boolean isTipPopupOpen = false;
	/**
	 * Notification area frame. getView sets it, and hideAllMenu and showAllMenu toggle it, so both
	 * need getView to have run first.
	 */
	private FrameLayout statusBarArea = null;
	/**
	 * Time in milliseconds of the last tap seen by handleButtons, used for its one-second tap
	 * filter.
	 */
	private long lastClickTime = 0;
	/**
	 * Rise-and-fade animation built once in animateDifference and reused for every later energy
	 * difference.
	 */
	private AnimationSet riseAndDisappear = null;
	
	/**
	 * Maps each (mainIndex, subIndex) pair from the menu to a screen or activity. Most entries
	 * first check their flag in the startup MenuSetting and call showMenuAlert when it is off. The
	 * galaxy map entry and the three entries under main index 4 have no flag check.
	 */
	private ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener()
	{
		@Override
		public void onMenuSelected(int mainIndex, int subIndex, boolean enabled)
		{
			// The whole selection is ignored while Util.checkNetworkStatus reports no network.
			if (!Util.checkNetworkStatus(mActivity))
			{
				return;
			}
			
			((TextView) findViewById(R.id.i_txt_energy_diff)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.i_txt_level_diff)).setVisibility(View.GONE);
			
			// MenuSetting is read again on every selection, so flag changes stored in the director
			// apply from the next tap.
			MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
			switch (mainIndex)
			{
			case 0:
				switch (subIndex)
				{
				case 0:
					// Opens the user's own planet, using their own mid and nickname rather than
					// the current room's.
					if (m.planethome)
						loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
								PocketColonyDirector.getInstance().getMyUserProfile().nickname);
					else
						showMenuAlert();
					break;
				case 1:
					if (m.planetrandom)
						loadToMoveToPlanetRandom();
					else
						showMenuAlert();
					break;
				case 2:
					if (m.planetvisitor)
						loadToMoveToPlanetHelper();
					else
						showMenuAlert();
					break;
				case 3:
					if (m.visitorranking)
					{
						Intent intent = new Intent(mActivity, VisitorRankingActivity.class);
						startActivity(intent);
					}
					else
						showMenuAlert();
					break;
				// Not gated by a menu flag. gotoGalaxpMap may show a spotlight instead of opening
				// the map.
				case 4:
					gotoGalaxpMap();
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (subIndex)
				{
				case 0:
					if (m.sceneinventory)
						pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT);
					else
						showMenuAlert();
					break;
				case 1:
					if (m.face)
						pushUserInterface(PC_Variables.ScreenId.PLANET_FACE);
					else
						showMenuAlert();
					break;
				case 2:
					if (m.fashion)
						pushUserInterface(PC_Variables.ScreenId.ROOM_CHANGE_COSTUME);
					else
						showMenuAlert();
					break;
				case 3:
					if (m.medal)
					{
						Intent intent = new Intent(mActivity, CommonListActivity.class);
						// CommonListActivity picks the list to show from the "comlistid" extra.
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
						startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
					}
					else
						showMenuAlert();
					break;
				case 4:
					if (m.gachalist)
					{
						Intent intent = new Intent(mActivity, GachaListWithTabActivity.class);
						startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
					}
					else
						showMenuAlert();
					break;
				default:
					break;
				}
				break;
			case 2:
				// Main index 2 has no submenu, so subIndex is not read.
				if (m.food)
				{
					Intent intent = new Intent(mActivity, RecipeActivity.class);
					intent.putExtra("ba_from_room", false);
					startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);
				}
				else
					showMenuAlert();
				break;
			case 3:
				switch (subIndex)
				{
				case 0:
					if (m.bbs)
					{
						Intent intent = new Intent(mActivity, BoardActivity.class);
						intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
						intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
						startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
						// The badge flag is cleared after the board launches and saved only when
						// it was set, so an unchanged badge is not written again.
						BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
						if (badge.mybbsFlag)
						{
							badge.mybbsFlag = false;
							BadgeUtil.getInstance().saveBadgeInfo(badge);
						}
					}
					else
						showMenuAlert();
					break;
				case 1:
					if (m.timeline)
					{
						Intent intent = new Intent(mActivity, CommonListActivity.class);
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
						intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
						startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
						BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
						if (badge.mynewsFlag)
						{
							badge.mynewsFlag = false;
							BadgeUtil.getInstance().saveBadgeInfo(badge);
						}
					}
					else
						showMenuAlert();
					break;
				case 2:
					if (m.onetoonetalk)
					{
						// Here the badge is cleared before launching. The talk activity is started
						// through mActivity directly rather than through the handler's
						// startActivityForResult.
						BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
						if (badge.minimailFlag)
						{
							badge.minimailFlag = false;
							BadgeUtil.getInstance().saveBadgeInfo(badge);
						}
						Intent intent = OneToOneTalkActivity.newIntent(mActivity);
						mActivity.startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
					}
					else
						showMenuAlert();
					break;
				case 3:
					if (m.friendlyranking)
					{
						Intent intent = new Intent(mActivity, FriendRankingActivity.class);
						startActivity(intent);
					}
					else
						showMenuAlert();
					break;
				case 4:
					if (m.friend)
					{
						Intent intent = new Intent(mActivity, CommonListActivity.class);
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
						startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
					}
					else
						showMenuAlert();
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (subIndex)
				{
				case 0:
					// ifShowProfileTip returns true after starting the profile spotlight. In that
					// case the profile dialog is not opened on this tap.
					if (!ifShowProfileTip())
					{
						mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), false);
					}
					break;
				case 1:
				{
					// Started without a request code, so no result comes back for the notice list.
					Intent intent = new Intent(mActivity, CommonListActivity.class);
					intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
					startActivity(intent);
					BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
					if (badge.noticeFlag)
					{
						badge.noticeFlag = false;
						BadgeUtil.getInstance().saveBadgeInfo(badge);
					}
					break;
				}
				case 2:
				{
					Intent intent = new Intent(mActivity, CommonListActivity.class);
					// Settings is opened for a result so that tip and intro results reach the
					// REQ_CODE_COMMON_MENU branch of onActivityResult.
					intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
					startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
					break;
				}
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onMenuDisplayChanged(boolean shown) {}
	};
	
	/**
	 * Inflates the screen the first time and returns the cached view afterwards. All native setup
	 * here runs only on the inflating call.
	 */
	@Override
	public View getView()
	{
		if (mMyScreen == null)
		{
			mMyScreen = LayoutInflater.from(mActivity).inflate( R.layout.scr_aui_outlook , null );
			// Width scale against the 640-pixel design width, for example 720 / 640.0 = 1.125.
			mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0;

			statusBarArea = (FrameLayout) findViewById(R.id.i_lay_nona_noti_area);

			VersionInfoM versionInfo = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo;
			  // The RPC URL fills both of the first two arguments, followed by the SSL RPC, image,
			  // upload and resource URLs from the startup version info.
			  JNIInterface.setNativeUrlSettings(versionInfo.rpcUrl,
					  							versionInfo.rpcUrl,
					  							versionInfo.rpcSslUrl,
					  							versionInfo.imageUrl, versionInfo.uploadUrl, versionInfo.resourceUrl);

			// These four setters run after the URLs are set and only when the layout is first
			// inflated.
			NativeSetClientInfo();
			NativeSetNoauthInfo();
			NativeSetUserInfo();
			NativeSetBadgeInfo();
		}
		return mMyScreen;
	}
	

	@Override
	public void initScreen(Bundle arguments)
	{
		DebugManager.printLog("----------- PlanetUIHandler initScreen -------------");
		
		// Nothing is initialised, not even the UI enable, while the maintenance preference both
		// exists and is true.
		if(ResourcesUtil.isContainPreference( "pk_now_maintenance" ) && ResourcesUtil.loadBoolPreference( "pk_now_maintenance" ))
		{
			return;
		}
		
		// The listener is registered and the UI enabled before the data check, so both happen even
		// on the doRestart path.
		registerLayerActionListener();
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
	
		if( mdir.getUserLevel() != null && mdir.getStomach()!= null && mdir.getStartUpNoAuth() != null && mdir.getRoomUserProfile() != null)
		{

			mdir.setIsMoving(false);
			
			// checkUserStatus decides whether to queue the registration message again.
			if(checkUserStatus())
			{
				showRegistrationPopup();
			}
			
			isInitScreen = true;
				
			// accsetting is cleared after the notice is shown, so this registration notice appears
			// once per loaded planet info. nowShowingPopup is set to true.
			if( mdir.getPlanetInfo().accsetting &&  !mdir.getPlanetInfo().accsettingmsg.isEmpty())
			{
				showDialog(AbstractCommonDialog.DID_REGIST_NOTICE, RegiDialog.makeBundle( mdir.getPlanetInfo().accsettingmsg, PC_Variables.REQ_CODE_REMIND_REGISTER ));
				mdir.getPlanetInfo().accsetting = false;
				nowShowingPopup = true;
			}
			
			// Queued common messages are not checked while the director is in shop mode.
			if (mdir.getNowShopMode() == false)
			{
				checkCommonMessage();
			}
			
			DebugManager.printLog("debug02", "mActivity.isReadyLayer: " + mActivity.isReadyLayer + " isInited : " + isInited);
			// If the layer finished its transition before this call, the post-ready step runs
			// here. Otherwise ON_ENTER_TRANSITION_DID_FINISH runs it later.
			if (mActivity.isReadyLayer && !this.isInited)
			{
				isInited = true;
				initScreenAfterLayerReady();
			}
			
			iconImageManager = ImageCacheManager.getInstance(mActivity);
			// Computed before _fitLayout and checkDonaPremium, which both scale design coordinates
			// by it.
			SC_FACTOR = (float)PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640;
			
			  MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
			  // Builds JSON such as {"buynow":true} from the menu setting.
			  String info = "{\"buynow\":"+m.buynow+"}";
			  DebugManager.printLog("debug05", " 5555 buynow info: " +info );
		  JNIInterface.initPokeminiParameter(info);
	
			_fitLayout();
			checkDonaPremium();
		}
		else
		{
			if(mdir.getUserLevel() == null)
				DebugManager.printLog("-----!!!!----------- mdir.getUserLevel() == null -----------!!!!----");
			if(mdir.getStomach() == null)
				DebugManager.printLog("-----!!!!----------- mdir.getStomach() == null -----------!!!!----");
			if(mdir.getStartUpNoAuth() == null)
				DebugManager.printLog("-----!!!!----------- mdir.getStartUpNoAuth() == null -----------!!!!----");
			if(mdir.getRoomUserProfile() == null)	
				DebugManager.printLog("-----!!!!----------- mdir.getRoomUserProfile() == null -----------!!!!----");
			
			doRestart();
		}
	}

	
	/**
	 * Only marks the handler as initialised. Both callers already set isInited before calling it.
	 */
	private void initScreenAfterLayerReady()
	{
		DebugManager.printLog("----------------- initScreenAfterLayerReady!!!!!!!  planet ---------------");

		isInited = true;

	}	
	
	/**
	 * Returns true when the id-source preference equals "NR" and either no "later" choice is
	 * stored, or more than 172800 seconds have passed since that choice. Any other id source
	 * returns false. For example, a check time of 1000 and a current time of 173801 give 172801 >
	 * 172800, which returns true; exactly 172800 returns false. The check time is saved by the
	 * registration popup handler in handlePopupButtons.
	 */
	private boolean checkUserStatus()
	{
		boolean result = true;
		if("NR".equals(ResourcesUtil.loadStringPreference( "pk_id_source" ))) {
			if(ResourcesUtil.loadBoolPreference( "pk_regist_later" ))
			{
				long current = PocketColonyDirector.getInstance().getSystemTime();
				long last = ResourcesUtil.loadLongPreference("pk_user_status_chktime");
				// ask again once 48 hours have passed since "later"
				result = current - last > 172800L;
				return result;
			}
			else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queues a common message with code "P_REGIST" in the director instead of opening a dialog
	 * directly.
	 */
	private void showRegistrationPopup()
	{
		CommonMessageM model = new CommonMessageM();
		model.code = "P_REGIST";
		PocketColonyDirector.getInstance().setCommonMessage(model);
	}
	
	/**
	 * Sends the director's total dona to native as SET_DONUT_BALANCE, for example 350 becomes
	 * {"data":{"donut":350}}. Several action cases build the same JSON inline.
	 */
	private void fillDonaInfo() {
		int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		  String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
		  DebugManager.printLog("debug03", " dona info : " +info );
		  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);		
		
	}
		  
	
	/**
	 * When no view has focus, a new View is made so the call still has a view to take a window
	 * token from.
	 */
	public static void hide_keyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if(view == null)
			view = new View(activity);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
	
	@Override
	public void onResume()
	{
		DebugManager.printLog("----------------- PlanetUIHandler onResume ---------------");
		hide_keyboard(mActivity);
		if(ResourcesUtil.isContainPreference( "pk_now_maintenance" ) && ResourcesUtil.loadBoolPreference( "pk_now_maintenance" ))
		{
			return;
		}
		
		// The UI stays disabled until OnResumeTimerTask re-enables it about 1000 ms later.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
		
   		// A new timer is scheduled only when none is pending. The task clears onResumeTimer when
   		// it runs, so the next resume can schedule again.
   		if(onResumeTimer == null)
		{
   			// Passing true makes it a daemon timer, so its thread does not keep the process alive.
   			onResumeTimer = new Timer(true);
			onResumeTimerTask = new OnResumeTimerTask();
			
			onResumeTimer.schedule(onResumeTimerTask, 1000);
		}
   		PocketColonyDirector.getInstance();
		registerLayerActionListener();
	}
	
	
	@Override
	public void onPause()
	{		
		DebugManager.printLog("-------------- PlanetUIHandler onPause -------------");
		TextView tvComment = (TextView)findViewById(R.id.i_txt_profile_comment);
		
		if(tvComment != null)
		{
			findViewById(R.id.i_txt_profile_comment).setVisibility(View.GONE);
		}
		
		TextView tvEnergy = (TextView) findViewById(R.id.i_txt_energy_diff);
		if(tvEnergy != null)
			tvEnergy.setVisibility(View.GONE);
		
		TextView tvLevel = (TextView) findViewById(R.id.i_txt_level_diff);
		if(tvLevel != null)
			tvLevel.setVisibility(View.GONE);

		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void finalizeScreen()
	{
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}

		if(onResumeTimer != null)
		{
			// The task reference is cleared before cancelling, matching what OnResumeTimerTask
			// does when it fires.
			onResumeTimerTask = null;
			onResumeTimer.cancel();
			onResumeTimer = null;
		}
		
		
		if(onMenuTimer != null)
		{
			onMenuTimerTask = null;
			onMenuTimer.cancel();
			onMenuTimer = null;
		}
		
		menuCanTouch = true;
		DebugManager.printLog("debug05", "88888  outlook finalizeScreen: set menuCanTouch : " + menuCanTouch);

		menuNativeCanTouch = true;
		if(onNativeMenuTimer != null)
		{
			onNativeMenuTimerTask = null;
			onNativeMenuTimer.cancel();
			onNativeMenuTimer = null;
		}
		
	}
	
	@Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args)
    {
		DebugManager.printLog("--------------- onRequestUiAction action = " + action + " planet ---------------");
		
		switch ( action )
		{
		    case ON_ENTER_TRANSITION_DID_FINISH:
			 {
				DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH planet ---------------");
				// The ready flag on the activity is the same one initScreen reads, so whichever of
				// the two runs second performs the one-time setup.
				mActivity.isReadyLayer = true;
					if (!isInited)
					{
						isInited = true;
						initScreenAfterLayerReady();
					}
					
				// Pushes the donut balance to native once the entry transition finishes.
				int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
				  String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
				  DebugManager.printLog("debug03", " dona info : " +info );
				  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);		
			  break;
			 }
		   case ENTER_DOOR:
			 {
				 // When the room owner is the current user, the room profile is first replaced
				 // with the user's own profile. Both branches then move to the room with the room
				 // mid and nickname.
				 int id = PocketColonyDirector.getInstance().getRoomMid();
				 int nowId = PocketColonyDirector.getInstance().getMyMid();
				 if(id == nowId){
					 DebugManager.printLog("debug05", "======= OutlookHandeler: my mid: " + id);
					 PocketColonyDirector.getInstance().setRoomUserProfile(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile());
					 loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(),
							 PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
				 } else {
					 loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(),
							 PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
				 }
					
				 break;
			 }
		   case ON_SHOW_PLANET:
			 {
				 int id = PocketColonyDirector.getInstance().getRoomMid();
				 DebugManager.printLog("debug05", "======= OutlookHandeler: mid: " + id);
					loadToMoveToPlanet(PocketColonyDirector.getInstance().getRoomMid(),                                  
							PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
					break;
			 }
		   case ON_LOAD_COMPLETE:
			 {
				DebugManager.printLog("======= PlanetUIHandler... LOAD_COMPLETE =========== ");
				// Marks loading complete in the director and hides the loading view. It then gives
				// native both the balance JSON and the same count for the donut animation manager.
				PocketColonyDirector.getInstance().setOnLoadComplete(true);
				showLoading(false,"");

				int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
				String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
				DebugManager.printLog("debug03", " dona info : " +info );
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);

				JNIInterface.initDonutAniManager(donaCnt);
				break;
			 }
		   case ON_EVENT_COMPLETE:
		   {
			   checkCommonMessage();
		   }
		   break;
		   
		   case ON_PLANET_WATER_START:
		   {
				DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START ");
				// args[0] is a JSON string parsed into SpecialActionM. With isForce set, watering
				// goes straight to the free RPC. Otherwise dispEmptyActionPoint is called with the
				// my-room or other-room type, and its result is not used here.
				SpecialActionM m = PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], SpecialActionM.class);
				if(m.isForce)
				{
					DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  111111 ");
					onSendGiveWater();
				}
				else
				{
					if (PocketColonyDirector.getInstance().isMyRoom())
					{
						DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  222222 ");
						dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER);
					}
					else
					{
						DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  33333 ");
						dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER_OTEHR);
					}
					
					
				}
				
			}
			break;   	

		   case ON_PLANET_HARVEST_START:
				DebugManager.printLog("debug02", "Native msg: ON_PLANET_HARVEST_START ");
		
				// On the user's own planet, the count comes from "intVal" and is passed to the
				// harvest count dialog, whose positive button sends the RPC. On another planet
				// only friends ("Y") proceed: if harvest is allowed and an action point is
				// available, one item is requested; otherwise a day-count notice appears.
				// Non-friends get no response.
				if (PocketColonyDirector.getInstance().isMyRoom())
				{
					if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE))
					{
						
						Bundle data = new Bundle();					
						// A local that hides the cnt field. If "intVal" is missing or unreadable,
						// it stays 0 and the dialog opens with 0.
						int cnt = 0;
						try
						{
							cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal" );
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : " + cnt);
						data.putInt("ba_harvest_count", cnt);
						data.putInt( "userdata", AbstractCommonDialog.DID_HARVEST_COUNT );
						// "userdata" repeats the dialog id so handlePopupButtons receives
						// DID_HARVEST_COUNT as the popup type.
						showDialog( AbstractCommonDialog.DID_HARVEST_COUNT, data );					
					}
				}
				else
				{
					if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y"))
					{
						if (PocketColonyDirector.getInstance().getCanHarvest())
						{
							if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER) )
							{
								onSendGetTreeFood(1);
							}
						}
						else
						{
							Bundle data = NotificationDialog.makeBundle(getString(R.string.m_pop_quest_cond_name), getString(R.string.m_planet_harvest_day_count_01));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				}
	    	
		   	break;	
		   
		   case ON_ACTION_WITH_DONUT:
				DebugManager.printLog("debug02", "Native msg: ON_ACTION_WITH_DONUT ");
				// args[0] is a JSON string. "alert" is read in its own try, so a missing key
				// defaults to false and the other keys are still read. If "isWater", "isHarvest"
				// or "donut" is missing, the whole second block is skipped through its catch.
				String szTemp = (String) args[0];
				JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
				boolean isAlert = false;
				try {
					isAlert = jsondata.getBoolean("alert");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugManager.printLog("debug02", "7777 jsondata = " + jsondata.toString() );	
				DebugManager.printLog("debug02", "7777 boolean isAlert = " + isAlert );	
				
				try {
					boolean isWater = jsondata.getBoolean("isWater");
					boolean isHarvest = jsondata.getBoolean("isHarvest");
					int watercount = jsondata.getInt("donut");
					// Stored so the later water or harvest confirm button can send the same donut
					// amount.
					dialogWaterHarvestDona = watercount;				
					DebugManager.printLog("debug02", "7777 json : " + jsondata.toString() );
					
					if (isWater) {
						// water
						if (isAlert) {
							// ask
							Bundle data = NotificationVariableDialog.makeBundle( getString(R.string.dona_water_dialog_notice),getString(R.string.dona_water_dialog_content));
							String[] buttonnames = new String[2];

							buttonnames[0] = getString(R.string.dona_water_dialog_har);
							buttonnames[1] = getString(R.string.dona_water_dialog_har_later);
							String[] buttontags = { "water" , "water_later"};
							
							data.putStringArray("buttonNames", buttonnames);
							data.putStringArray("buttonTags", buttontags);
							// userdata 13 is the popup type that handlePopupButtons matches for
							// watering. backbuttonIndex 1 is the index of the "water_later"
							// button.
							data.putInt("userdata", 13);
							data.putInt("backbuttonIndex", 1);
							showDialog( AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data );
							
						} else {
							// charge without ask
							DebugManager.printLog("debug02", "8888 onSendGiveWaterDona(watercount) : " + watercount);
							
							// Without an alert, the donut cost goes straight to the watering RPC.
							onSendGiveWaterDona(watercount);
						}				
						
					} else if (isHarvest) {
						// harvest	
						if (PocketColonyDirector.getInstance().isMyRoom())
						{
							// Same flow as ON_PLANET_HARVEST_START on the user's own planet,
							// reading "intVal" from the same args[0] JSON.
							if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE))
							{
								
								Bundle data = new Bundle();					
								int cnt = 0;
								try
								{
									cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal" );
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : " + cnt);
								data.putInt("ba_harvest_count", cnt);
								data.putInt( "userdata", AbstractCommonDialog.DID_HARVEST_COUNT );
								showDialog( AbstractCommonDialog.DID_HARVEST_COUNT, data );					
							}
							
						}
						else
						{
							// A friend's planet with a donut cost of 0 is harvested at once. Any
							// other case shows a confirm dialog: a friend with cost 5 gets the
							// be_friend text, and a non-friend at any cost gets the no_friend
							// text.
							if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y") && watercount == 0)
							{
								onSendGetTreeFoodDona(watercount);
							}
							else
							{
								
								String dialogContent;
								
								if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y"))
								{
									dialogContent = getString(R.string.harvest_dialog_content_be_friend);
								}
								else
								{
									dialogContent = getString(R.string.harvest_dialog_content_no_friend);
								}	
								
								// confirm
								Bundle data = NotificationVariableDialog.makeBundle(
										getString(R.string.harvest_dialog_notice),
										dialogContent);
								
								String[] buttonnames = new String[2];

								buttonnames[0] = getString(R.string.harvest_dialog_har);
								buttonnames[1] = getString(R.string.harvest_dialog_har_later);
								String[] buttontags = { "harvest" , "harvest_later"};
								
								data.putStringArray("buttonNames", buttonnames);
								data.putStringArray("buttonTags", buttontags);
								// userdata 12 is the popup type handlePopupButtons matches. Its
								// "harvest" tag sends onSendGetTreeFoodDona with the stored
								// amount.
								data.putInt("userdata", 12);
								data.putInt("backbuttonIndex", 1);
								showDialog( AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data );
							}

						}
						
						
					}
					else {
						DebugManager.printLog("debug02", "Do nothing : no water , no harvest ");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	
			   	break;
		   case ON_LACK_OF_DONUT:
				// The dialog's request code routes its positive button to showDonaShop in
				// handlePopupButtons.
				showDialog( AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle( getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER ));
				break;
			   
		   case ON_PLANET_PRESENT_START:
			   	// The action type depends on whether the current room is the user's own. The
			   	// present step continues only when dispEmptyActionPoint allows it.
			   	boolean isContinue = false;
				if (PocketColonyDirector.getInstance().isMyRoom())
				{
					isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE);
				}
				else
				{
					isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER);
				}
				
				if(isContinue)
				{
					// The field is reset before parsing, so an unreadable "intVal" leaves 0
					// instead of the previous count.
					cnt = 0;
					try
					{
						cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal" );
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
										
					// Sends the current tree info to native. ON_CROP_ADAPT_COMPLETE later reads
					// the cnt stored just above.
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), 
				       				PocketColonyDirector.getInstance().makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo));
				}
				
			   break;
			   
		   case ON_CROP_ADAPT_COMPLETE:
		   {
				// Builds cnt free items of the tree's food item, each with count 1, price 0 and
				// btype "R". For example, cnt 3 gives three identical entries, and cnt 0 still
				// opens the list with no entries. The result returns under
				// REQ_CODE_HARVEST_PRESENT.
				ArrayList<CommonItemM> presentList = new ArrayList<CommonItemM>();			
				PlanetM.TreeInfo info = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo;
				for (int i = 0; i < cnt; i++)
				{
					CommonItemM item = new CommonItemM();			
				    item.price = 0;
				    item.itemname = info.fooditemname;
				    item.itemno = info.fooditemno;
				    item.itemtype = info.fooditemtype;	  
				    item.count = 1;
				    item.btype = "R";			
					presentList.add(item );	
				}
				   
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("ba_shopping_list", presentList);				 
				intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
				intent.putExtra("ba_tree_present", true);
				intent.putExtra("ba_helper", true);
				startActivityForResult(intent, PC_Variables.REQ_CODE_HARVEST_PRESENT);		
			   
			   break;
		   }
		   case ON_SLEEP_START:		 	
			   // Calls back into this method with GENERAL_NOTIFICATION plus a title and a message.
			   // No case here matches it, so the base class handles it.
			   onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_sleepy));
			   break;

		   case ON_SHOWER_START:
			   onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_bath));
			   break;
			   
		   case ON_TOILET_START:
			   onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_toilet));
			   break;
			   
		   case ON_HUNGRY_START:
			   // GENERAL_HUNGRY has no case here either, so the recursive call reaches the base
			   // class.
			   onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HUNGRY);
			   break;			   
			   
			   
		   case ON_PLANET_HARVEST_COMPLETE:
			    
				// A reward stored by onSuccessGetTreeFood is shown once and reset. Without a
				// reward, queued common messages are checked instead.
				if( rewarddona > 0 ){
					showRewardDona( rewarddona );
					rewarddona = 0;
				}
				else
				{
					checkCommonMessage();
				}
			   break;	   	

		   case ON_TOUCH_DOOR:
		   case ON_PLANET_ACK_WATER_START:
		   {
			   // Touching the door or the start of the watering acknowledgment disables the UI.
			   // The watering RPC completions re-enable it.
			   onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);				   
			   break;
		   }
		   case ON_ROLLUP_DONA_BYONE:
		   {
			   // Clears the base class's big-dona flag before adding a single dona to the display.
			   isDonaBigSet = false ;
			   showRewardDonaByOne( 1 );
			   break;
		   }
		   
		   case ON_ROLLUP_EXP_BYONE:
		   {
			   showExp();
			   break;
		   }
		   
		   case ON_COMPLETE_DROP_EXP:
		   {
			   // Marks the exp drop as finished and no popup as showing before checking queued
			   // messages, so the next queued message can be shown.
			   alreadyOnCompleteDropExp = true;
			   nowShowingPopup = false;
			   checkCommonMessage();	
			   break;
		   }
		   
		   case ON_CHECK_QUEST_QUEUE:
		   {
			   checkCommonMessage();
			   break;
		   }
		   
		   case ON_GALAXY_POPUP_CLOSE:
		   {
			   // Clears both flags, so the next back press no longer targets a native popup.
			   isQuestPopupOpen = false;
			   isTipPopupOpen = false;
			   break;
		   }
		   case ON_SHOW_MENU:
		   {
			   showAllMenu();
			   break;
		   }
		   
		   case ON_HIDE_MENU:
		   {
			   hideAllMenu();
			   break;
		   }
		   case ON_SHOW_GALAXY_MENU:
		   {

			   // An empty case still ends in break, so this action never reaches the base class.
			   break;
		   }
		   case ON_EXIT_GALAXY_MAP:
		   {

			   break;
		   }
		   case ON_SPOTLIGHT_SCENE_START:
		   {
			   // The flag is set before the base class handles the spotlight start.
			   isSpotlightOpen = true;
			   super.onRequestUiAction(action, args);
			   break;
		   }
		   case ON_SPOTLIGHT_SCENE_CLOSE:
		   {
			   isSpotlightOpen = false;
			   // "type" is read from the args[0] JSON. When it equals 11, the galaxy map opens and
			   // the base class is not called; any other type goes to super.
			   String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String)args[0], "type");
			   if (type != null && Integer.parseInt(type) == 11) {
				   gotoGalaxpMap();
			   } else {
				   super.onRequestUiAction(action, args);
			   }
			   break;
		   }
		   case ON_DONA_BALANCE_SET:
		   {
			   // Resets the base class's big-dona flag, then pushes the new balance to native.
			   alreadyShownBigDona = false;
			   fillDonaInfo();
			   break;
		   }
		   case SHOW_LOADING:
			   DebugManager.printLog("debug03", "show loading : native");
			   showLoading(true, "");
			   break;
		   case HIDE_LOADING:
			   DebugManager.printLog("debug03", "hide loading : native");
			   showLoading(false, "");
			   break;
		   case ON_CLOSE_COORDIEVENT:
			   closeFashionFever();
			   break;
		   case ON_SHOW_MY_PROFILE:
			   if(!ifShowProfileTip())
			   {
				   // The analytics event is logged only when the place type is planet. The profile
				   // dialog's second argument is true unless this screen is ROOM.
				   if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
					}
				   mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), mMyScreenId != PC_Variables.ScreenId.ROOM, true);
			   }
			   break;
		   default:
		   super.onRequestUiAction(action, args);
		   break;
		}
    }
	
	
	
	  @Override
	    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize,int _nWidth, int _nHeight)
	  {
		  if(_ID == JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE)
		  {			  
			  if(_bytes == null || _bytes.length != _nSize)
			  {
				  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null );
						showDialog( AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle( getString( R.string.l_modification_fail ), getString( R.string.m_modification_fail ) ) );
					}});				  	
					return;
			  }
			  
			  ImageUtil.saveScreenshotToLocal(_bytes, mActivity);
			  Intent intent;
			  // The APPID string resource decides which posting activity opens: "21005" uses the
			  // old-API activity and any other value the current one.
			  if(getString(R.string.APPID).equals("21005")) 
				  intent = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
			  else
				  intent = new Intent(mActivity, PostFBScreenshotActivity.class);
	
				startActivityForResult(intent, REQUEST_FB_CAMERA);		  
		  }
		  super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
	  }
	  
	  
	  
	  /**
	   * Calls the watering RPC with the current room owner and a donut cost of 0. Loading is shown
	   * before the thread starts. On completion, the UI thread re-enables the UI and then calls
	   * the success or failure handler.
	   */
	  public void onSendGiveWater()
	  {
		  	
		  onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));
		  DebugManager.printLog("debug02", "second water cost : " + PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost );
		  PlanetThread thread = new PlanetThread("/rpc/planet/v2/givewater");
		  thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		  thread.addParam("donacost", 0);
		  thread.setCompleteListener(new PocketColonyListener(mActivity, true)
		  {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) 
			{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						 onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                        if(result.isSuccess()){
                        	onSuccessGiveWater(obj);
                        }else{
                        	onFailGiveWater(result);
                        }
					}
				});
			}		    
		  });	
		  thread.start();
	  }
	  
	  
	  /**
	   * Same as onSendGiveWater, except the donut cost comes from the caller, for example the
	   * "donut" value of ON_ACTION_WITH_DONUT.
	   */
	  public void onSendGiveWaterDona(int donuts)
	  {
		  	
		  onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));
		  DebugManager.printLog("debug02", "8888 second water cost : " + PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost );
		  DebugManager.printLog("debug02", "8888 second water cost new : " +  donuts);
		  PlanetThread thread = new PlanetThread("/rpc/planet/v2/givewater");
		  thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		  thread.addParam("donacost", donuts);
		  thread.setCompleteListener(new PocketColonyListener(mActivity, true)
		  {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) 
			{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						 onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                        if(result.isSuccess()){
                        	DebugManager.printLog("debug02", "9999 onSuccessGiveWater(obj) : " +  obj.toString());
                        	
                        	onSuccessGiveWater(obj);
                        }else{
                        	DebugManager.printLog("debug02", "9999 onFailGiveWater((obj) : faile ");
                        	
                        	onFailGiveWater(result);
                        }
					}
				});
			}		    
		  });	
		  thread.start();
	  }	  
	  
	  /**
	   * Hides loading and sends the watering result to native as SET_WATER_COMPLETE. It then
	   * updates the director's watering flags and the tree info, and shows the reward or checks
	   * queued messages. Finally it pushes the balance, and on the user's own planet, with tree
	   * level 5 and a positive food limit, shows the food-limit notice.
	   */
	  public void onSuccessGiveWater(Object obj)
	  {
		  onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

		 String data = PocketColonyDirector.getInstance().makeStringWithObjNew(obj);
		  DebugManager.printLog("debug02", "onSuccessGiveWater : " +data );
		  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_COMPLETE.value(), data);

		  PlanetM.GiveWater retVal = (PlanetM.GiveWater) obj;
		  
			DebugManager.printLog("debug02", "onSuccessGiveWater retVal: " + retVal.toString() );
			
			PocketColonyDirector.getInstance().setCanWatering(retVal.canwater);
			PocketColonyDirector.getInstance().setPlanetCanWatering(retVal.iswatered);

			// The label shows the total minus the reward, for example 500 - 20 = 480, while native
			// receives the full total a few steps later.
			int leftDona = PocketColonyDirector.getInstance().getTotalDona()-retVal.rewarddona;
			((TextView)findViewById(R.id.i_txt_cur_dona)).setText(""+leftDona);
			updateTreeInfo(obj);
		  
		    
			// A positive reward is shown at once. Otherwise queued common messages are checked.
			if( retVal.rewarddona > 0 ){
				showRewardDona( retVal.rewarddona );
			}
			else
			{
				checkCommonMessage();
			}
			
			  int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
			  String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
			  DebugManager.printLog("debug02", " dona info : " +info );
			  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info); 
			    
			    //show food info: retVal.data.getfoodlimit
			    
			    if (retVal != null)
			    {
				    if (retVal.data != null)
				    {
				    	if (retVal.data.lv == 5 && retVal.data.getfoodlimit > 0)
				    	{
				    		if(PocketColonyDirector.getInstance().isMyRoom())
				    		{
					    		//show msg
					    		String strLimit = "";
					    		// Limits under 60 are shown as minutes. Larger ones are split into
					    		// hours and minutes: 135 becomes 2 and 15 in the hour-minute text,
					    		// and 120 becomes 2 in the hour-only text.
					    		if (retVal.data.getfoodlimit < 60)
					    		{
					    			strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, retVal.data.getfoodlimit);
					    		}
					    		else
					    		{
					    			int h = retVal.data.getfoodlimit/60;
					    			int m = retVal.data.getfoodlimit%60;
					    			String strHour = "";
					    			if (m == 0)
					    				strHour = getString(R.string.m_planet_food_msg_hour, h);
					    			else
					    				strHour = getString(R.string.m_planet_food_msg_hourmin, h, m);
					    			
					    			strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, strHour);
					    		}
					    		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_harvest_fruit), strLimit));		    			
				    		}

				    	}
				    }
			    }
			
	  }
	  
	  
	  /**
	   * Copies the new tree level, food count, food item fields and exp values from a watering
	   * result into the director's tree info. ON_CROP_ADAPT_COMPLETE then builds present items
	   * from the updated food item.
	   */
	  private void updateTreeInfo(Object obj)
	  {
		  PlanetM.GiveWater treeInfo = (PlanetM.GiveWater) obj;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = treeInfo.data.lv;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = treeInfo.data.getfoodcnt;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemname = treeInfo.data.getfooditemname;
          PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemtype = treeInfo.data.getfooditemtype;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemno = treeInfo.data.getfooditemno;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = treeInfo.data.exp;
		  PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.expmaxlv = treeInfo.data.expmaxlv;
		  
	  }
	  
	  /**
	   * Hides loading, shows the server error, and tells native the watering failed. Error code
	   * 8605 also triggers getTreeInfo to reload tree state.
	   */
	  public void onFailGiveWater(final JsonResultModel result)
	  {
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));	
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_FAILED.value(), "");
			if(result.ecode == 8605)
			{
				getTreeInfo();
			}
			
	  }
	   
	  /**
	   * Requests tree food for the current room with no donut cost. Only the room owner's request
	   * uses the given count; visitors always send 1. Loading is shown after the thread starts,
	   * and both completion paths hide it on the UI thread.
	   */
	  public void onSendGetTreeFood(int cnt)
	  {
		  PlanetThread thread = new PlanetThread("/rpc/planet/v2/gettreefood");
		  thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		  if (PocketColonyDirector.getInstance().isMyRoom())
			  thread.addParam("cnt", cnt);
		  else
			  thread.addParam("cnt", 1);
		  
		  thread.addParam("donacost", 0);
		  
		  thread.setCompleteListener(new PocketColonyListener(mActivity, true)
		  {
			 @Override
			 protected void onComplete(final JsonResultModel result, final Object obj) 
			  {

	        	  if(result.success){
	        		  runOnUiThread(new Runnable(){
	        			  @Override
	        			  public void run(){
	        				  showLoading(false, "");
	        				  onSuccessGetTreeFood(obj);
	          
	        			  }
	        		  });
	        	  }else{

					  runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  showLoading(false, "");
							  onFailGetTreeFood(result);
						  }
					  });
				  }
		  }
	    });	
		  thread.start();
		  showLoading(true, getString(R.string.m_harvesting));
	  }
	  
	  /**
	   * Paid variant. The owner always requests 3 and a visitor 1, and the donut cost comes from
	   * the caller.
	   */
	  public void onSendGetTreeFoodDona(int donut)
	  {
		  PlanetThread thread = new PlanetThread("/rpc/planet/v2/gettreefood");
		  thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		  if (PocketColonyDirector.getInstance().isMyRoom())
			  thread.addParam("cnt", 3);
		  else
			  thread.addParam("cnt", 1);
		  
		  thread.addParam("donacost", donut);
		  
		  thread.setCompleteListener(new PocketColonyListener(mActivity, true)
		  {
			 @Override
			 protected void onComplete(final JsonResultModel result, final Object obj) 
			  {

	        	  if(result.success){
	        		  runOnUiThread(new Runnable(){
	        			  @Override
	        			  public void run(){
	        				  showLoading(false, "");
	        				  onSuccessGetTreeFood(obj);
	          
	        			  }
	        		  });
	        	  }else{

					  runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  showLoading(false, "");
							  onFailGetTreeFood(result);
						  }
					  });
				  }
		  }
	    });	
		  thread.start();
		  showLoading(true, getString(R.string.m_harvesting));
	  }
	  
	  
	  /**
	   * Sends the harvest result to native and shows the used food count. It then disables further
	   * harvesting in the director, updates the tree's level, food count and exp, and stores any
	   * reward for ON_PLANET_HARVEST_COMPLETE.
	   */
	  public void onSuccessGetTreeFood(Object obj)
	  {   	
		PlanetM.GetTreeFood gtf = (PlanetM.GetTreeFood) obj ;
		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(gtf);
		 DebugManager.printLog("debug02", "onSuccessGetTreeFood makeStringWithObjNew(gtf) : " +data  );
		 
		  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HARVEST_COMPLETE.value(), data);
		
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_harvest), getString(R.string.m_planet_harvested_count, gtf.data.usefoodcnt)));
						
		// While this is false, a visitor's ON_PLANET_HARVEST_START shows the day-count notice
		// instead of harvesting.
		PocketColonyDirector.getInstance().setCanHarvest(false);

		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = gtf.data.treelv;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = gtf.data.leftfoodcnt;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = gtf.data.itemexp;
	
		  // The label shows the total minus the reward, for example 300 - 10 = 290, while native
		  // is given the full total below.
		  int leftDona = PocketColonyDirector.getInstance().getTotalDona()-gtf.rewarddona;
		  DebugManager.printLog("debug02", "==Total dona: "+PocketColonyDirector.getInstance().getTotalDona());
		  DebugManager.printLog("debug02", "==reward dona: "+gtf.rewarddona);
		  DebugManager.printLog("debug02", "==display dona: "+leftDona);
		  (   (TextView)findViewById( R.id.i_txt_cur_dona )).setText(""+leftDona) ;   

		 // Only a positive reward is stored, so a reward-free harvest leaves rewarddona unchanged.
		 if( gtf.rewarddona > 0 ){
				rewarddona =gtf.rewarddona;
			}
		 
		  int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		  String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
		  DebugManager.printLog("debug03", " dona info : " +info );
		  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
		  
	  }
	  
	  /**
	   * The caller has already hidden loading. Error code 8605 also reloads the tree info.
	   */
	  public void onFailGetTreeFood(JsonResultModel result)
	  {
		  showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		  
		  if(result.ecode == 8605)
			{
				getTreeInfo();
			}
	  }
	  
	  /**
	   * Fetches tree info for the current room. On success, the planet-level canwater and
	   * canharvest flags are copied into the tree info before it replaces the director's copy. It
	   * is then sent to native along with a scene update. On failure, a cannot-harvest message is
	   * shown.
	   */
	  public void getTreeInfo()
		{
			PlanetThread t = new PlanetThread("/rpc/planet/v2/treeinfo");
			t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(result.success)
							{
								PlanetM.TargetPlanetInfo planetInfo = (PlanetM.TargetPlanetInfo) result.getResultData();
								planetInfo.treeinfo.canwater = planetInfo.canwater;
								planetInfo.treeinfo.canharvest = planetInfo.canharvest; 
								
								PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo = planetInfo.treeinfo;
								
								if(PocketColonyDirector.getInstance().isMyRoom())
								{
								}
								DebugManager.printLog("debug02", "harvest err treeinfo: " + PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo));										
								PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo);
								
								
								 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_TREE_INFO.value(), 
				   		           				  PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo.treeinfo));
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");							 
								
								
							}else
							{
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
										NotificationDialog.makeBundle(
												"", 
												getString(R.string.m_planet_cant_harvest)));
							}
						}
					});
				}
			});
			t.start();
		}  
	  
	  /**
	   * True when the "fb_id" preference exists and is not "-1".
	   */
	  public static boolean checkLoginFB()
	  {
		  if(ResourcesUtil.isContainPreference( "fb_id" ) && !ResourcesUtil.loadStringPreference( "fb_id" ).equals( "-1" ))
		  {
			  return true;
		  }
		  
		  return false;
	  }
	  
	  /**
	   * Asks native for a screenshot. onByteBufferFromJNI handles BBFJ_FB_SCREENSHOT_COMPLETE
	   * buffers.
	   */
	  public void getScreenshot(View v)
	  {
		  JNIInterface.takeScreenshot();
	  }
	   
	    @Override
	    public boolean handleButtons(View buttonView)
	    {
	        boolean running = true;
	        
	        // ignore taps that come within a second of the previous one
	        if(System.currentTimeMillis() - lastClickTime < 1000L)
	        {
	        	lastClickTime = System.currentTimeMillis();
	        	return running;
	        }
	        else
	        {
	        	lastClickTime = System.currentTimeMillis();
	        }
	        
	        // The click sound plays for every accepted tap, including those passed on to the base
	        // class.
	        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
	        if(buttonView.getId() == R.id.i_btn_shop)
	        {
	        	if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop)
	        	{
		            Intent intent = new Intent(mActivity, GeneralShopActivity.class);
		            intent.putExtra("ba_from_room", false);
		            startActivity(intent);
	        	}
	        	else
	        	{
	        		showMenuAlert();
	        	}

	        }
	        else if(buttonView.getId() == R.id.i_btn_energy_plus)
	        {
	            openHungryPopup();
	        }
	        else if(buttonView.getId() == R.id.i_btn_quest)
	        {
	        	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(), "");
	        	isQuestPopupOpen = true;
	        }
	        else if(buttonView.getId() == R.id.i_btn_contest)
	        {
	        	Intent intent = new Intent(mActivity, AvatarActivity.class);
	        	intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
	        	startActivity(intent);
			    // Current time in milliseconds, corrected from the client clock to server time
			    // using the two second-based offsets. For example, 105000 - 100 * 1000 + 160 *
			    // 1000 = 165000.
			    long nowtime = System.currentTimeMillis() - PocketColonyDirector.getInstance().getBindedClientTime()*1000L + PocketColonyDirector.getInstance().getSystemTime() * 1000L;
			    // Depending on which contest phase the time falls in (entry, vote or ranking),
			    // that phase's pushed-button preference is set to 0. A time before entry or at or
			    // after the end time changes nothing.
			    if(ResourcesUtil.isContainPreference( "pk_contest_entry_starttime" ) && nowtime >= ResourcesUtil.loadLongPreference( "pk_contest_entry_starttime" ) && 
			    		ResourcesUtil.isContainPreference( "pk_contest_vote_starttime" ) && nowtime <  ResourcesUtil.loadLongPreference( "pk_contest_vote_starttime" )){
			    	
			    	ResourcesUtil.saveIntPreference( "pk_contest_entry_btn_pushed", 0 );
			    }
			    else if(ResourcesUtil.isContainPreference( "pk_contest_vote_starttime" ) && nowtime >= ResourcesUtil.loadLongPreference( "pk_contest_vote_starttime" ) && 
			    		ResourcesUtil.isContainPreference( "pk_contest_ranking_starttime" ) && nowtime < ResourcesUtil.loadLongPreference( "pk_contest_ranking_starttime" )){

			    	ResourcesUtil.saveIntPreference( "pk_contest_vote_btn_pushed", 0 );
			    }
			    else if(ResourcesUtil.isContainPreference( "pk_contest_ranking_starttime" ) && nowtime >= ResourcesUtil.loadLongPreference( "pk_contest_ranking_starttime" ) && 
			    		ResourcesUtil.isContainPreference( "pk_contest_ranking_starttime" ) && nowtime < ResourcesUtil.loadLongPreference( "pk_contest_endtime")) {
			    	ResourcesUtil.saveIntPreference( "pk_contest_ranking_btn_pushed", 0 );
				}
	        }
	        else if(buttonView.getId() == R.id.i_btn_ticketshop)
	        {
	            Intent intent = new Intent(mActivity, TicketShopActivity.class);
	            // The ticket shop returns under request code 37741. Result code 9 there hides the
	            // ticket shop button.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivityForResult(intent, 37741);
	            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
	    		if(badge.gticketFlag)
	    		{
	    			badge.gticketFlag = false;
	    			BadgeUtil.getInstance().saveBadgeInfo(badge);
	    		}
	        }
	        else if(buttonView.getId() == R.id.i_btn_visitlist)
	        {
	        	if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist)
	        	{
	        		 Intent intent = new Intent(mActivity, CommonListActivity.class);
	             	 intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
	                 intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
	                 intent.putExtra("visit_is_mine", true);
	            	 startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);   
	        	}
	        	else
	        	{
	        		showMenuAlert();
	        	}

	        }
	        else if(buttonView.getId() == R.id.i_btn_visitlist_other)
	        {
	        	 // Visitor list for another user's planet. Unlike the own-list button, it has no
	        	 // menu flag check.
	        	 Intent intent = new Intent(mActivity, CommonListActivity.class);
	        	 intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
	             intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
	             intent.putExtra("visit_is_mine", false);
	        	 startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);   
	        }
	        else if(buttonView.getId() == R.id.i_btn_dona_plus)
	        {   
	        	showDonaShop(buttonView);
	        }
	        else if(buttonView.getId() == R.id.i_btn_src_map)
	        {   
	        	gotoGalaxpMap();
	        }
	        else if(buttonView.getId() == R.id.i_btn_tip)	        	
	        {   
	             callNativeTip();   
	        }
	        else if(buttonView.getId() == R.id.i_btn_src_fashion_fever)	        	
	        {   
	             rotateEventButton();
	        }
	        else if (buttonView.getId() == R.id.i_btn_src_planet_fever) {
	        	    rotatePlanetEventButton();
			} 
	        
	        else if (buttonView.getId() == R.id.i_btn_market) {
	        	DebugManager.printLog("debug05", "go to market.");
	        	gotoMarket();
			}else{
	        	running =  super.handleButtons(buttonView);
	        }
	        
	        return running;

	    }	    
	    
	    
	    /**
	     * Tilts the button 7 degrees over 100 ms around its left bottom corner, then opens the
	     * event popup when the animation ends.
	     */
	    public void rotateEventButton() {
			RotateAnimation animButton = new RotateAnimation(0, 7, 
					 								Animation.RELATIVE_TO_SELF, 0.0f,
					 								Animation.RELATIVE_TO_SELF, (float)1);	
	    	
	    	animButton.setDuration( 100 );
	    	animButton.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					gotoFashionFever();
				}
			});
	    	findViewById(R.id.i_btn_src_fashion_fever).startAnimation( animButton );
	    }
	    
	    /**
	     * Same 100 ms tilt as rotateEventButton, but opens the planet event popup at the end.
	     */
	    public void rotatePlanetEventButton() {
			RotateAnimation animButton = new RotateAnimation(0, 7, 
					 								Animation.RELATIVE_TO_SELF, 0.0f,
					 								Animation.RELATIVE_TO_SELF, (float)1);	
	    	
	    	animButton.setDuration( 100 );
	    	animButton.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					gotoPlanetFever();
				}
			});
	    	findViewById(R.id.i_btn_src_planet_fever).startAnimation( animButton );
	    }	    
	    @Override
	    public boolean onBackPressed()
	    {
	      boolean result = true;
	      
	      // Any back press clears the review flag, whichever branch runs afterwards.
	      if(isReview) {
	    	  isReview = false;
	      }
	      if(isQuestPopupOpen)
	      {
	    	  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
	      }
	      else if(isTipPopupOpen)
	      {
	    	  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
	      }
	      else if(isCoordiEventPopupOpen)
	      {
	    	  JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_BACKBUTTON.value(), "");
	      }
	      else
	      {
	    	  result = super.onBackPressed();
	      }
	      return result ;
	    }
	    
	    @Override
	    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	
	    	// Request code 37770 shows the ticket expiry notice whatever the result code.
	    	if(requestCode == 37770)
	    	{
	            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle( getString(R.string.harvest_dialog_notice),getString(R.string.l_gacha_ticket_expire_notice)));
	    	}
	    	
	    	if(requestCode == 37772 )
	        {
	            // Request code 37772 tells native the purchase succeeded, with {"success":1} as
	            // UTF-8 bytes.
	            String datax = "{\"success\":1}";
	            JNIInterface.purchaseGumballTicketSetReceive( datax.getBytes(Charset.forName("UTF-8")) );
	        }
	    	
	        if (requestCode == REQUEST_FB_CAMERA)
	        {
	        	showLoading(false, null );
	        }
	        
	        // Results with data are forwarded to the active Facebook session, so its login or
	        // permission flows can complete.
	        if (data != null && Session.getActiveSession() != null)
	        {
	            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);    
	        }
	        
	        
	        if (requestCode == PC_Variables.REQ_CODE_GACHA_SHOP)
	        {
	        	if (resultCode == PC_Variables.RES_CODE_OPEN_GACHA_SHOP)
	        		pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
	        	
	        }
	        else if (requestCode == PC_Variables.REQ_CODE_HARVEST_PRESENT)
			{
				// Any result other than RESULT_OK only asks native to refresh the scene.
				if (resultCode == Activity.RESULT_OK)
				{
				    // The present result comes as a serializable extra under "ba_tree_present" and
				    // is passed to native as SET_PRESENT_COMPLETE when present.
				    PresentM.DoPresentResultData treeData = (PresentM.DoPresentResultData) data.getExtras().getSerializable( "ba_tree_present" );
				    if(treeData != null)
				    {
					   String info = PocketColonyDirector.getInstance().makeStringWithObjNew(treeData);
					   DebugManager.printLog("debug02", " after present tree info: " + info);
					 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PRESENT_COMPLETE.value(), info);
				     
				    }			
				}
				else
				{
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
				}
			} 
	        else if (requestCode == 37747 )
	        {
	        	DebugManager.printLog("debug03", " charge dona success :PlanetUiHandler  ");
	        	// 37747 is the request code showDonaShop uses. Any result from the dona shop
	        	// refreshes the balance sent to native.
	        	fillDonaInfo();
	        } 
	        else if (requestCode == 37741 )
	        {
	        	if (resultCode == 9)
	        	{
	        		// Clears the startup ticket flag when startup data exists, and hides the
	        		// button at the same time.
	        		if (PocketColonyDirector.getInstance().getStartUpAuth() != null)
	        			PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
	        		findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
	        	}
	        	
	        } 
	        else if (requestCode == PC_Variables.REQ_CODE_COMMON_MENU )
	        {
	        	// The common list can return a request for the native tip popup or the intro
	        	// popup.
	        	if(resultCode == PC_Variables.RES_CODE_COMMON_MENU_TIP)
	        	{
	        		DebugManager.printLog("debug03", "tip clicked ");
	        		callNativeTip();
	        	}	        		
	        	else if(resultCode == PC_Variables.RES_CODE_COMMON_MENU_INTRO)
	        	{
	        		
	        		DebugManager.printLog("debug03", " COMMON_MENU_INTRO called" );
	        		 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(), "");
	        	}
	        } 
	        return super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    @Override
	    public boolean handlePopupButtons(View buttonView, int popupType, Object extra)
	    {
	    	boolean running = true;
	    	
	    	if( popupType == REFRESH_HELP_LIST )
	    	{
	    		 findViewById( R.id.i_lay_src_map ).setVisibility(View.GONE);
	    		 ((TextView)findViewById( R.id.i_btn_src_map_count )).setText( "0" );
	    	}	
	    	else if( popupType == PC_Variables.REQ_CODE_USER_REGISTRATION)
	    	{
	    		// Any button records a "later" choice and the current time, so checkUserStatus
	    		// waits 172800 seconds before asking again, even after "reg_now". The tag is cast
	    		// to String, so every button on this popup needs a String tag.
	    		ResourcesUtil.saveBoolPreference("pk_regist_later", true);
	    		ResourcesUtil.saveLongPreference( "pk_user_status_chktime", PocketColonyDirector.getInstance().getSystemTime() );
	    		if(((String)buttonView.getTag()).equals("reg_now")) {
	    			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
	    			intent.putExtra("comlistid" , AbstractBaseListUIHandler.ListId.SETTING_ACCOUNT);
	                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
	                startActivity(intent);
	    		}
	    		return true;
	    	}
	    	else if( popupType == GO_TO_REGISTRATION_PAGE )
	    	{
	    		if( buttonView.getId() == R.id.i_btn_positive )
	    		{	                    
	    			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
	    			intent.putExtra("comlistid" , AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
	                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
	                startActivity(intent);
	    		}
	    		return true;		    		
	    	}	
		    else if(popupType == 3 )
			{
				// Popup type 3: the positive button moves to the user's own planet; any other
				// button explains that decorating only works there.
				if(buttonView.getId() == R.id.i_btn_positive)
				{
		             loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),         
		                                                 PocketColonyDirector.getInstance().getMyUserProfile().nickname);
				}
				else
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet), getString(R.string.m_decorate_planet_in_my_planet)));
				}
				return true;
			}
		    
		    else if(popupType == AbstractCommonDialog.DID_HARVEST_COUNT )
			{
				if(buttonView.getId() == R.id.i_btn_positive)
				{
		             // The count comes from HarvestCountDialog's static getter. Any other button
		             // asks native to refresh the scene.
		             onSendGetTreeFood(HarvestCountDialog.getHarvestCount());
				}
				else
				{
		    			 JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
				}
				return true;
			}
	    	
		    else if(popupType == PC_Variables.REQ_CODE_RECOMEND_REVIEW )
	    	{
		    	// Queues a "P_GO_STORE" common message instead of opening the store directly.
		    	CommonMessageM model = new CommonMessageM();
		    	model.code = "P_GO_STORE";
		    	PocketColonyDirector.getInstance().setCommonMessage(model);
	    		return true;
	    	}
	    	else if (popupType == PC_Variables.REQ_CODE_GO_TO_GOOGLE_PLAY)
	    	{
	    		getString(R.string.m_invate_07, 
	    				ResourcesUtil.loadStringPreference( "pk_invite_code" ), 
	    				PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
	    		// Opens the review page and clears the review flag.
	    		Util.goToReviewPage(mActivity);
	    		
	    		isReview = false;
	    		return true;
	    	}
	    	else if(popupType == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR )
			{
				DebugManager.printLog("debug03", "planet : block done, go to own planet");
				// After a block is confirmed, the user is moved back to their own planet.
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
						PocketColonyDirector.getInstance().getMyUserProfile().nickname);

				return true;
			}
	    	else if(popupType == 12 )
			{
				// Only the "harvest" tag sends the paid harvest with the stored amount. Other tags
				// do nothing here but still return true.
				if(((String)buttonView.getTag()).equals("harvest") )
				{
					onSendGetTreeFoodDona(dialogWaterHarvestDona);
				}
				return true;
			}
	    	else if(popupType == 13 )
			{
				if(((String)buttonView.getTag()).equals("water") ){
					  
					// The "water" tag sends SET_WATER_START to native with the stored amount, for
					// example {"data":{"donut":10}}, rather than calling the RPC here.
					String info = "{\"data\":{\"donut\":"+dialogWaterHarvestDona+"}}";
					DebugManager.printLog("debug03", " dona info : " +info );
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_START.value(), info);
				}
				
				return true;
			}  
	    	else if(popupType == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER && buttonView.getId() == R.id.i_btn_positive)
			{
				showDonaShop(buttonView);
				DebugManager.printLog("debug03", " popup dona charege ");
				return true;
			}  
	    	else if( popupType == PC_Variables.REQ_CODE_APP_REVIEW) {
	    		boolean ifReview = false;
	    		// Only the confirm button counts as agreeing. Every other button sends false to
	    		// the server.
	    		if(buttonView.getId() == R.id.i_review_btn_confirm ) {
	    			ifReview = true;
	    		} 
	    		DebugManager.printLog("debug03", "go shop review : " + ifReview);
	    		ComfirmReview(ifReview);
	    		return true;
	    	}
	    	else if(popupType == PC_Variables.REQ_CODE_REMIND_REGISTER )
			{
				// Only the confirm button opens the account registration list.
				if(buttonView.getId() == R.id.i_review_btn_confirm ){
					goToRegisterPage();
				}
				return true;
				
			}
	    	else
	        {
	            running = super.handlePopupButtons(buttonView, popupType, extra);
	        }

	    	return running;
	    }
	    
	    @Override
	    protected void updateBadgeInfo()
	    {
	    	BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
	    	if(badge != null)
	    	{
	    		if(!badge.fashionFlag && !badge.colonyFlag && !badge.dailyFlag && !badge.gachaFlag && !badge.compFlag
	    				&& !badge.luckyFlag && !badge.gticketFlag)
	    		{
	    			findViewById(R.id.i_img_new_shop).setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			findViewById(R.id.i_img_new_shop).setVisibility(View.VISIBLE);
	    		}
	    	}
	    }
	    
	    /**
	     * The empty override means the base class's point UI update does nothing on this screen.
	     */
	    @Override
		public void updateUserPointUI()
	    {
	    }
	    
	    /**
	     * Shows the energy difference with a rise-and-fade animation. The label slides from 20 px
	     * above into place and fades in over 300 ms, then fades out over 300 ms starting at 2000
	     * ms. When the fade-out ends, both difference labels are hidden. A difference of 0 changes
	     * nothing.
	     */
	    private void animateDifference(int energyDiff, int expDiff)
	    {
	    	DebugManager.printLog("+++++++++++ ("+energyDiff+", "+expDiff+") +++++++++++++");
	    	TextView energy = (TextView) findViewById(R.id.i_txt_energy_diff);
	    	TextView view = (TextView) findViewById(R.id.i_txt_level_diff);
	    	
	    	if(riseAndDisappear == null)
	    	{
	    		riseAndDisappear = new AnimationSet(false);
				TranslateAnimation translate = new TranslateAnimation( Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
						   															Animation.ABSOLUTE, -20.0f, Animation.ABSOLUTE, 0.0f);
				translate.setDuration(300);
					riseAndDisappear.addAnimation(translate);
					
				AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(300);
					riseAndDisappear.addAnimation(fadeIn);
					
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(300);
				fadeOut.setStartOffset(2000);
				fadeOut.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation)
					{						}

					@Override
					public void onAnimationRepeat(Animation animation)
					{}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						findViewById(R.id.i_txt_energy_diff).setVisibility(View.GONE);
						findViewById(R.id.i_txt_level_diff).setVisibility(View.GONE);
					}
				});
					riseAndDisappear.addAnimation(fadeOut);
	    	}

	    	if(energyDiff != 0)
	    	{
	    		energy.setVisibility(View.VISIBLE);
	    		
	    		// A negative difference shows white text on the minus background, for example
	    		// "-3". A positive one shows black text on the plus background with a leading plus
	    		// sign, for example "+5".
	    		if(energyDiff < 0)
	    		{
	    			energy.setBackgroundResource(R.drawable.bgi_diff_minus_x);
	    			energy.setTextColor(Color.WHITE);
	    		}
	    		else
	    		{
	    			energy.setBackgroundResource(R.drawable.bgi_diff_plus_x);
	    			energy.setTextColor(Color.BLACK);
	    		}
	            if(energyDiff > 0)
	            	energy.setText("+" + energyDiff);
	            else
	            	energy.setText(""+energyDiff);
	            energy.startAnimation(riseAndDisappear);
	    	}
	    }

	    
	    
	    /**
	     * Opens the native tip popup and marks it open, so the back key sends SET_BACK_TIP_POPUP.
	     */
	    private void callNativeTip()
	    {
	    	DebugManager.printLog("debug03", " callNativeTip() called" );
	    	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TIP_POPUP.value(), "");
	    	isTipPopupOpen = true;
	    }
	    
	    /**
	     * Uses the older removeGlobalOnLayoutListener below JELLY_BEAN and
	     * removeOnGlobalLayoutListener from JELLY_BEAN on. A null observer is ignored.
	     */
	    @SuppressLint("NewApi")
		public static void removeGlobalOnLayoutListener(ViewTreeObserver obs,ViewTreeObserver.OnGlobalLayoutListener listener)
	    {  
	        if(obs == null)  
	        return;  
	      
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
	            obs.removeGlobalOnLayoutListener(listener);  
	        } else {  
	            obs.removeOnGlobalLayoutListener(listener);  
	        }  
	    }    
	    
	    
	    /**
	     * Unless the user has reviewed, this returns true when no review prompt was ever saved
	     * (time 0) or at least 604800000 ms (7 days) have passed. If a "P_REVIEW" message is
	     * already queued, it returns true without updating the time. Otherwise it saves the time
	     * and queues the prompt, or shows loading when no invite code is stored. Returning false
	     * also clears isReview.
	     */
	    public boolean  checkRecomendReviewPopup()
	    {
	    	if (!ResourcesUtil.loadBoolPreference( "pk_is_reviewd"))
	    	{
	    		long lasttime = ResourcesUtil.loadLongPreference( "pk_last_pop_review" );
	    		long currenttime = System.currentTimeMillis();
	    		boolean check7Days = ((currenttime - lasttime)) >= (7 * 24 * 60 * 60 * 1000);
	    		if (lasttime == 0 || check7Days)
	    		{
					if(PocketColonyDirector.getInstance().hasCommonMessage("P_REVIEW"))
					{
						isReview = true;
						return true;
					}
					
	    			ResourcesUtil.saveLongPreference( "pk_last_pop_review", currenttime);
					String inviteCode = ResourcesUtil.loadStringPreference( "pk_invite_code" );
					if(inviteCode != null)
					{
			    		showRecomendReviewPopup(inviteCode);
					}					
					else
					{
						showLoading(true, "");
					}
										
					isReview = true;
					return true;
	    		}
	    	}
	    	
	    	isReview = false;
			return false;
	    }
	    
	    /**
	     * Puts the invite code into the review text and queues it as a "P_REVIEW" common message.
	     */
	    private void showRecomendReviewPopup( String inviteCode) 
	    {
			String message = getString(R.string.f_recomend_review_body, inviteCode);
			CommonMessageM model = new CommonMessageM();
			model.code = "P_REVIEW";
			model.data = new CommonMessageM.CommonMessageData();
			model.data.message = message;
			PocketColonyDirector.getInstance().setCommonMessage(model);
		}
		  

	    @Override
	    public void onDismissDialog()
	    {
	    	if(isReview)
	    	{
	    		isReview = false;
	    	}
	    	
	    	nowShowingPopup = false;

			if(PocketColonyDirector.getInstance().isNowInnerLink)
			{
				PocketColonyDirector.getInstance().isNowInnerLink = false;
			}
	    }
	    
	    /**
	     * Runs on the Timer thread, so it posts to a Handler instead. The Handler is created when
	     * the task is built in onResume, on the main thread, so the post runs on the UI thread.
	     * There it re-enables the UI and drops the timer, so a later onResume can schedule a new
	     * one.
	     */
	    private class OnResumeTimerTask extends TimerTask
		{
			private Handler handler = new Handler();
			
			@Override
			public void run() 
			{
				handler.post( new Runnable() 
				{
					@Override
					public void run()
					{	
						onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
						if(onResumeTimer != null)
						{
							onResumeTimerTask = null;
							onResumeTimer.cancel();
							onResumeTimer = null;
						}
					}
				});
			}
		}
		/**
		 * Each tick recomputes energy on the UI thread and updates the energy bar's progress and
		 * "now/max" text. At maximum it clears the bar's left text and, while timerflg is set,
		 * stops mTimer. If stomach or level data is missing, it cancels the timer and calls
		 * doRestart.
		 */
		private class MyTimerTask extends TimerTask
		{
			private Handler handler = new Handler();
			
			@Override
			public void run()
			{
				handler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
						
						StomachVo stomach =  PocketColonyDirector.getInstance().getStomach();
						UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
						if( stomach != null && userLevel != null)
						{
							updateNowStomach(stomach);
							
							if(now_stomach >= stomach.getStomachMax())
							{
								i_oth_energy_bar.setLeftText(null);
								if(timerflg)
								{
									timerflg = false;								
									if( mTimer != null )
									{
										mTimer.cancel();
										mTimer = null;
									}																	
								}
							}
							i_oth_energy_bar.setProgress(now_stomach);
							i_oth_energy_bar.setRightText(now_stomach+"/"+stomach.getStomachMax());	
							
						}else
						{
							if( mTimer != null )
							{
								mTimer.cancel();
								mTimer = null;
							}
							doRestart();							
						}
	
					}
					
				});
			}
		}
		
	    /**
	     * Elapsed seconds = client seconds - regenerate base time - bound client time + system
	     * time + past seconds. Energy = stored stomach + elapsed / rate, using integer division,
	     * clamped to the maximum. For example, stomach 40, rate 180 and elapsed 1000 give 40 + 5 =
	     * 45. A negative elapsed value leaves now_stomach and previous_stomach unchanged.
	     */
	    private void updateNowStomach(StomachVo stomach)
		{
			long past_sec2 = (System.currentTimeMillis() / 1000) - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + stomach.getPast_second();
			if (past_sec2 >= 0)
			{
				now_stomach = stomach.getStomach() + (int)(past_sec2 / stomach.getRate());

				if (now_stomach >= stomach.getStomachMax())
				{
					now_stomach = stomach.getStomachMax();
				}
				// Native is told only when the value changes, so ticks with no change send
				// nothing.
				if(now_stomach != previous_stomach)
				{
					StomachVo m = new StomachVo();
					
					m.setStomach(now_stomach);
					
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(m));
				}
				previous_stomach = now_stomach;
			}
		}
	    
	    
	    /**
	     * Returns true after starting the PROFILE spotlight when the native check returns 0.
	     * Callers then skip opening the profile dialog.
	     */
	    @Override
	    public boolean ifShowProfileTip()
	    {
	    	boolean shown = false;
	    	
	        if(JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0)
	        {
	                String info = "{\"data\":{\"type\":\"PROFILE\"}}";
	                JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info );
		    	    shown = true;
	        }
	        
	        return shown;
	    }
	    


		@Override
		public void showDonaShop(View v)
		{
    		Intent intent = new Intent(mActivity, DonaShopActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivityForResult(intent, 37747);		
		}


		@Override
		public void reloadData()
		{
			DebugManager.printLog("## ReloadData !!! PalnetUIHandler");
			int canquestcnt = PocketColonyDirector.getInstance().getCanquestcnt();
			TextView tv = (TextView) findViewById(R.id.i_img_v3_quest_new_count);
			if (canquestcnt > 0)
			{
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(canquestcnt));
			}
			else
			{
				tv.setVisibility(View.GONE);
			}
		
			PocketColonyDirector mdir = PocketColonyDirector.getInstance();
			if (mdir.getPlanetInfo().marketsoldcnt > 0)
			{
				TextView tvmarket = (TextView)findViewById(R.id.i_txt_market_badge);
				tvmarket.setText(mdir.getPlanetInfo().marketsoldcnt + "");
				chgDonaCntLay(tvmarket, mdir.getPlanetInfo().marketsoldcnt);
				tvmarket.setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.i_txt_market_badge).setVisibility(View.GONE);
			}
		}
		
		/**
		 * For users at level 1 or below, starts the REGISTER spotlight unless the native check
		 * returns 1.
		 */
		private void actionRegisterForSpotlight(){
			int _lv = PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel();
			if(_lv <= 1){
				boolean _isInited =(JNIInterface.checkSpotlight("SPOTLIGHT_A01") == 1)? true:false;
				if(!_isInited){
					String _data = "{\"data\":"+"{\"type\":\"REGISTER\"}"+"}";
					DebugManager.printLog("actionRegisterForSpotlight");
					JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), _data);
				}
				
			}
		}
		
		private void gotoGalaxpMap() {
			// _isNotInited is true when the check returns 0. Only users from level 3 to 20 inclusive
			// get the map spotlight instead of the map.
			boolean _isNotInited =(JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0)? true:false;
			if( _isNotInited && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <=20)
			{
				String _data = "{\"data\":{\"type\":\"MAPBUTTON\"}}";
				JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), _data);
			}else{
				// Switches to the galaxy map screen, then sends the galaxy JSON from the director
				// to native.
				setUserInterface(PC_Variables.ScreenId.GALAXY_MAP,null);

				String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), galaxyData);
			}
		}
		
		/**
		 * Opens the native coordinate-event popup and hides the profile camera. closeFashionFever
		 * reverses both and clears the back-key flag.
		 */
		private void gotoFashionFever() {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "");	
			PocketColonyDirector.getInstance().setHideProfilePokecam(true);	
			isCoordiEventPopupOpen = true;
		}
		
		/**
		 * Same as gotoFashionFever, but opens the native planet event popup.
		 */
		private void gotoPlanetFever() {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_POPUP.value(), "");
			isCoordiEventPopupOpen = true;
			PocketColonyDirector.getInstance().setHideProfilePokecam(true);	
		}
		
		private void closeFashionFever(){
			isCoordiEventPopupOpen = false;
			PocketColonyDirector.getInstance().setHideProfilePokecam(false);
		}
		
		/**
		 * The market scene also sets the coordinate-event flag, so a back press while the flag is
		 * set sends SET_COORDIEVENT_BACKBUTTON to native.
		 */
		private void gotoMarket() {
			pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET, null);
			isCoordiEventPopupOpen = true;
		}
		
		/**
		 * Reloads level data from the director and draws the level number. At or above the master
		 * maximum level, the bar shows the max label at 100 of 100. Below it, the bar shows
		 * userLevelExp against the current level's maximum exp.
		 */
		private void showExp(){			


			NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
			userLevel = PocketColonyDirector.getInstance().getUserLevel();
			if( numberDraw != null )
			{
				numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
				numberDraw.requestLayout();
			}	
		
			if(userLevel != null && i_oth_level != null){
				if( userLevel.getUserColonianLevel()>=userLevel.getMaxLevelMaster()){
					i_oth_level.setLeftText( getString( R.string.l_level_max ) );
					i_oth_level.setCenterText( null );
					i_oth_level.setRightText( null );
					i_oth_level.setMax( 100 );
					i_oth_level.setProgress( 100 );
				}else{

					i_oth_level.setRightText( null );
					i_oth_level.setLeftText( null );
					i_oth_level.setCenterText( getString( R.string.f_exp_rest, userLevelExp, userLevel.getCurrentLevelMaxExp() ) );  
					i_oth_level.setMax( userLevel.getCurrentLevelMaxExp() );
			
					i_oth_level.setProgress( userLevelExp );
				}
			}			
		}
		

		/**
		 * Same drawing as showExp, but uses the cached userLevel without reloading it from the
		 * director.
		 */
		public void updateExpWithMaster()
		{
			NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
			if( numberDraw != null )
			{
				numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
				numberDraw.requestLayout();
			}	
		
			if(userLevel != null && i_oth_level != null){
				if( userLevel.getUserColonianLevel()>=userLevel.getMaxLevelMaster()){
					i_oth_level.setLeftText( getString( R.string.l_level_max ) );
					i_oth_level.setCenterText( null );
					i_oth_level.setRightText( null );
					i_oth_level.setMax( 100 );
					i_oth_level.setProgress( 100 );
				}else{

					i_oth_level.setRightText( null );
					i_oth_level.setLeftText( null );
					i_oth_level.setCenterText( getString( R.string.f_exp_rest, userLevelExp, userLevel.getCurrentLevelMaxExp() ) );  
					i_oth_level.setMax( userLevel.getCurrentLevelMaxExp() );
			
					i_oth_level.setProgress( userLevelExp );
				}
			}			
		}
		
		
		/**
		 * Draws the given level and exp values. The maximum-level test still uses the cached
		 * userLevel's master maximum, so the bar is skipped while userLevel is null.
		 */
		public void updateExpWithLevel(int level, int exp, int expMax)
		{

			NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
			if( numberDraw != null )
			{
				numberDraw.setDrawText("" + level);
				numberDraw.requestLayout();
			}	
		
			if (userLevel != null && i_oth_level != null){
				if( level >= userLevel.getMaxLevelMaster()){
					i_oth_level.setLeftText( getString( R.string.l_level_max ) );
					i_oth_level.setCenterText( null );
					i_oth_level.setRightText( null );
					i_oth_level.setMax( 100 );
					i_oth_level.setProgress( 100 );
				}else{

					i_oth_level.setRightText( null );
					i_oth_level.setLeftText( null );
					i_oth_level.setCenterText( getString( R.string.f_exp_rest, exp, expMax) );  
					i_oth_level.setMax( expMax );
			
					i_oth_level.setProgress( exp );
				}
			}			
		
		}
		
		/**
		 * Plays a 14-frame star animation at 38 ms per frame, about 532 ms per loop, then redraws
		 * the level the same way as showExp. Position and size are design pixels scaled by width:
		 * at 720 px the scale is 1.125, giving x -13, y -24 and size 90 by 90.
		 */
		private void showExpBySet()
		{
			AnimationDrawable starFrames = new AnimationDrawable();
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0001), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0002), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0003), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0004), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0005), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0006), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0007), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0008), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0009), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0010), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0011), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0012), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0013), 38);
			starFrames.addFrame(getDrawable(R.drawable.big_star_fx_0014), 38);
			
			ImageView expAnimView = (ImageView) findViewById(R.id.exp_anim);
			float scale = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.exp_anim), (int)(-12f*scale), (int)(-22f*scale), (int)(80f*scale), (int)(80f*scale));
			expAnimView.setImageDrawable(starFrames);
			starFrames.start();
			
			NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
			if( numberDraw != null )
			{
				numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
				numberDraw.requestLayout();
			}	
		
			if(userLevel != null && i_oth_level != null){
				if( userLevel.getUserColonianLevel()>=userLevel.getMaxLevelMaster()){
					i_oth_level.setLeftText( getString( R.string.l_level_max ) );
					i_oth_level.setCenterText( null );
					i_oth_level.setRightText( null );
					i_oth_level.setMax( 100 );
					i_oth_level.setProgress( 100 );
				}else{

					i_oth_level.setRightText( null );
					i_oth_level.setLeftText( null );
					i_oth_level.setCenterText( getString( R.string.f_exp_rest, userLevelExp, userLevel.getCurrentLevelMaxExp() ) );  
					i_oth_level.setMax( userLevel.getCurrentLevelMaxExp() );
			
					i_oth_level.setProgress( userLevelExp );
				}
			}			
		}
		
		/**
		 * Sends the review choice to the server with loading shown. If the response reports
		 * ticketcnt above 0, it opens the market details page for this package, and any exception
		 * from starting that activity is swallowed. Loading is hidden whether the call succeeded
		 * or not.
		 */
		private void ComfirmReview(boolean ifReview)
		{
			PlanetThread t = new PlanetThread("/rpc/event/review/confirm");
			t.addParam("review", ifReview);
			t.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(result.success)
							{
								PlanetM.ReviewModel reviewInfo = (PlanetM.ReviewModel) result.getResultData();
								DebugManager.printLog("debug05", "reviewInfo.ticketcnt : " + (reviewInfo != null ? String.valueOf(reviewInfo.ticketcnt) : "null"));
								if (reviewInfo != null && reviewInfo.ticketcnt > 0)
								{
									try
									{
										String packageName = getBaseContext().getPackageName();
										Uri uri = Uri.parse("market://details?id=" + packageName);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
									} catch (Exception e)
									{
									}
								}
							}
							showLoading(false, "");
						}
					});
				}
			});
			t.start();
			showLoading(true, "");
		}
		
		/**
		 * Opens the account registration list with TYPE_NONE_LIST.
		 */
		private void goToRegisterPage()
		{
			Intent intent = new Intent(mActivity, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
			intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
			startActivity(intent);
		}
		
		/**
		 * Sizes a count badge in 640-wide design pixels: 54 high and 52 wide for up to two digits,
		 * plus 14 for each extra digit. At scale 1.0, "5" gives 52, "123" gives 66 and "1234"
		 * gives 80.
		 */
		private void chgDonaCntLay(TextView tv, int count)
		{
			double scrWidthRate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
			String countString = String.valueOf(count);
			int strLength = countString.length();
			FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
			fllp.height = (int)(54.0 * scrWidthRate);
			fllp.width = (int)(52.0 * scrWidthRate);
			// widen the badge for every digit beyond two
			if (strLength > 2)
			{
				int tvWidth = (int)(52.0 * scrWidthRate) + (int)(14.0 * scrWidthRate) * (strLength - 2);
				fllp.width = tvWidth;
			}
			tv.setLayoutParams(fllp);
		}
		
		/**
		 * Only premium numbers 1, 10, 20 and 30 are stored in the director and scheduled as a
		 * banner. A null premium does nothing.
		 */
		private void checkDonaPremium() {
			DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
			if(donaPremium != null ){
				if (donaPremium.premiumno == 1 ||
				donaPremium.premiumno == 10 ||
				donaPremium.premiumno == 20 || donaPremium.premiumno == 30) {
					PocketColonyDirector.getInstance().setDonaPremium(donaPremium);
					setPremiumBanner(donaPremium);
				}
			} 
		}
		
		/**
		 * Shows the banner after bannerdelay milliseconds. The task cancels its own Timer so the
		 * timer thread ends, then posts the drawing to the UI thread.
		 */
		public void setPremiumBanner(final DonaPremiumM donaPremium)
		{
			final Timer timer=new Timer();
	        timer.schedule(new TimerTask() {
	            @Override
				public void run() {
                  timer.cancel();
                  runOnUiThread(new Runnable() {
                      @Override
					public void run() {
                    	  showDonaPremiumBanner(donaPremium);
                      }
                  });
              }
			}, donaPremium.bannerdelay);
		}
		
		/**
		 * Makes exactly one banner visible, chosen by premium number. 1 shows the all banner with
		 * a rookie balloon image at 3,3, sized 77 by 81. 10 shows the rookie banner. 20 shows the
		 * premium banner with a time limit. Any other number shows the login banner while time
		 * remains, and otherwise hides all of them.
		 */
		public void showDonaPremiumBanner(DonaPremiumM donaPremium)
		{
			ImageView iv_all = (ImageView) findViewById(R.id.i_img_banner_all);
			ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
			ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);
			ImageView iv_loginPre = (ImageView) findViewById(R.id.i_img_banner_login_premium);
			TextView tv_loginPre = (TextView)findViewById(R.id.i_txt_banner_login_premium);
			
			// Time since the server timestamp, clamped at 0 so a client clock behind the server
			// never adds time.
			long diff = System.currentTimeMillis()-PocketColonyDirector.getInstance().getServerTimeStamp();
			if (diff<0)
				diff = 0;
			if (donaPremium.premiumno == 1){
				iv_all.setVisibility(View.VISIBLE);
				iv_r.setVisibility(View.GONE);
				iv_p.setVisibility(View.GONE);
				iv_loginPre.setVisibility(View.GONE);
				tv_loginPre.setVisibility(View.GONE);
				
				String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon(donaPremium.premiumrate);				
				iconImageManager.findFromLocalWithoutCache(rokkiePath, iv_all, null);

				LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv_all, (int)(3f*SC_FACTOR), (int)(3f*SC_FACTOR), (int)(77f*SC_FACTOR), (int)(81f*SC_FACTOR));				
			} 
			else if (donaPremium.premiumno == 10){
				iv_all.setVisibility(View.GONE);
				iv_r.setVisibility(View.VISIBLE);
				iv_p.setVisibility(View.GONE);
				iv_loginPre.setVisibility(View.GONE);
				tv_loginPre.setVisibility(View.GONE);
				
				String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon(donaPremium.premiumrate);				
				iconImageManager.findFromLocalWithoutCache(rokkiePath, iv_r, null);
			} 
			else if (donaPremium.premiumno == 20){
				iv_all.setVisibility(View.GONE);
				iv_p.setVisibility(View.VISIBLE);
				iv_r.setVisibility(View.GONE);
				iv_loginPre.setVisibility(View.GONE);
				tv_loginPre.setVisibility(View.GONE);
								
				    // The first showing uses the premium's own banner time and records it as
				    // shown. Later showings use the time kept in the director.
				    if(!PocketColonyDirector.getInstance().getIsShowBanner())
				    {
				    	showTimeLimit(donaPremium.bannershowing, iv_p);
				        PocketColonyDirector.getInstance().setIsShowBanner(true);
				    }
				    else
				    {
				    	showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), iv_p);
				    }
			} 
			else if (donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff > 0) {
				iv_all.setVisibility(View.GONE);
				iv_p.setVisibility(View.GONE);
				iv_r.setVisibility(View.GONE);
				iv_loginPre.setVisibility(View.VISIBLE);
				tv_loginPre.setVisibility(View.VISIBLE);
				
				DebugManager.printLog("debug03", " count time : premiumtime : " + PocketColonyDirector.getInstance().getStartUpAuth().premiumtime);
				DebugManager.printLog("debug03", " count time : don premiumtime : " + donaPremium.premiumtime);
				DebugManager.printLog("debug03", " count time : servertime\t: " + PocketColonyDirector.getInstance().getServerTime());
				DebugManager.printLog("debug03", " count time : getServerTimeStamp\t: " + PocketColonyDirector.getInstance().getServerTimeStamp());
				
				showLoingPremuTimeLimit(donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff, tv_loginPre, iv_loginPre);
			} else {
				iv_all.setVisibility(View.GONE);
				iv_r.setVisibility(View.GONE);
				iv_p.setVisibility(View.GONE);
				iv_loginPre.setVisibility(View.GONE);
				tv_loginPre.setVisibility(View.GONE);				
			}
		}
		
		
		/**
		 * Scales 640-wide design coordinates by SC_FACTOR, so it must run after SC_FACTOR is set.
		 * At factor 1.5, the notification area at 418,35 sized 222 by 90 becomes 627,52 sized 333
		 * by 135. The login banner image is loaded here but stays hidden until
		 * showDonaPremiumBanner shows it.
		 */
		private void _fitLayout()
		{
			
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nona_noti_area), 		(int)(418f*SC_FACTOR), (int)(35f*SC_FACTOR), (int)(222f*SC_FACTOR), (int)(90f*SC_FACTOR));		
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_img_banner_premium ), (int)( 216 * SC_FACTOR ), (int)( 72 * SC_FACTOR ) );
			
			ivBannerLoginPremium = (ImageView)findViewById(R.id.i_img_banner_login_premium);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivBannerLoginPremium, (int)(124f*SC_FACTOR ), (int)(90f*SC_FACTOR ));
			
			tvBannerLoginPremium = (TextView)findViewById(R.id.i_txt_banner_login_premium);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tvBannerLoginPremium, 0, (int)(44f*SC_FACTOR), (int)(16f*SC_FACTOR), 0, (int)(92f*SC_FACTOR), (int)(30f*SC_FACTOR));
			// Text size is set in pixels, 20 design pixels scaled, so it follows screen width
			// rather than density.
			tvBannerLoginPremium.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20f*SC_FACTOR ));

			String path = PC_ItemFolderPolicy.loginBonusTimeBalloon();				
			iconImageManager.findFromLocalWithoutCache(path, ivBannerLoginPremium, null);
			ivBannerLoginPremium.setVisibility(View.GONE);
			
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_all), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(77f*SC_FACTOR), (int)(81f*SC_FACTOR));
					
			ivBannerRookiePremium = (ImageView) findViewById(R.id.i_img_banner_rookie);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ivBannerRookiePremium, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(150f*SC_FACTOR), LayoutUtil.NONE_PARAM, (int)(77f*SC_FACTOR), (int)(81f*SC_FACTOR));
		}
	
		@Override
	    public void hideAllMenu()
	    {
	    	// INVISIBLE hides the status area but keeps its layout space.
	    	statusBarArea.setVisibility(View.INVISIBLE);
	    }
	    
	    @Override
	    public void showAllMenu()
	    {
	    	statusBarArea.setVisibility(View.VISIBLE);
	    }

	}
