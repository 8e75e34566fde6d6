/*
 * Runs the room screen of the game. It builds and scales the overlay of menus, status bars and
 * buttons, and keeps stamina, experience and the donut balance in step with the
 * PocketColonyDirector singleton. It also links the native room scene, called through
 * JNIInterface, to the server. Native events arrive in onRequestUiAction and become server calls
 * on worker threads for room actions, planting, cooking and medals. Each reply is posted back to
 * the UI thread and pushed into the native layer with JNIInterface.set. Setup runs in initScreen,
 * native room data is sent once the layer reports ready, and onResume, onPause and finalizeScreen
 * start and stop a one-second stamina ticker and a one-shot task that re-enables layer input.
 */
package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FriendRankingActivity;
import jp.elbeza.minime.activity.GachaListWithTabActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.VisitorRankingActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.ColonySubMenu;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import android.os.Bundle;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.NumberDrawingView;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.medal.LazyMedalInfoM;
import jp.elbeza.minime.service.medal.MedalThread;
import com.flurry.android.FlurryAgent;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.utility.UserDataUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.data.PlantItemM;
import jp.elbeza.pocketcolony.jni.data.PlantPosM;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.elbeza.minime.activity.PostFBScreenshotActivity;
import jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.cook.CookThread;
import jp.elbeza.minime.service.plant.PlantThread;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageUtil;
import android.view.animation.RotateAnimation;
import com.facebook.Session;
import java.nio.charset.Charset;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.TicketShopActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import jp.elbeza.minime.service.cook.CookM;
import jp.elbeza.minime.service.food.CookPointM;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import android.view.animation.TranslateAnimation;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.room.RoomThread;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import jp.elbeza.minime.utility.ImageCacheManager;
import android.graphics.drawable.AnimationDrawable;
import jp.elbeza.minime.activity.DonaShopActivity;

/**
 * Drives the room screen's UI. It sets up the menu, badges, stamina and level bars, visitor
 * counts, event buttons and banners from the state held in PocketColonyDirector.
 *
 * UI handler for the room screen. Handles incoming UI action requests for the
 * room: menu visibility, sleep, shower, toilet, plant and galaxy actions, and
 * donut and experience roll-ups.
 *
 * Room screen handler: routes room buttons, popup buttons, activity results and back presses,
 * mostly by sending set-commands to the native layer through JNIInterface.
 *
 * Room screen handler: the badge indicator, the energy and level bars with their
 * difference animations, the shower, sleep, toilet, touch and visitor requests,
 * and the menu show/hide calls.
 *
 * Sizes the room screen's widgets from a 640-pixel-wide design. Each design value is multiplied by
 * the ratio of the real screen width to 640, so the layout keeps its proportions on any width.
 *
 * ルーム画面のUIを処理するクラス.
 */
public class RoomUIHandler extends AbstractBaseUIHandler
{

	public static final double FONT_RATE = 0.039;
	/**
	 * The last harvest reply from the crop request. ON_CROP_ADAPT_COMPLETE uses the director's
	 * stored crop object when this is null, and onActivityResult sets it back to null for request
	 * code 37771.
	 */
	private PlantM.Crop cropModel;
	private ImageView ivBannerLoginPremium;
	/**
	 * The one-second stamina timer. initScreen, onResume and updateUserPointUI create it, and
	 * onPause, finalizeScreen, updateUserPointUI and the tick itself cancel it and set it to null.
	 * Creators check for null first, and onResume cancels any existing timer before it makes a new
	 * one.
	 */
	private Timer mTimer;

    private ColonyMenuType3 menu;
	/**
	 * Level, experience and level maximum seen at the previous refresh. initScreen and
	 * updateUserPointUI save the old values before they overwrite these, and the difference
	 * becomes the experience-gain animation. All three start at 0, and the level-up checks treat a
	 * previous level of 0 as "no earlier value".
	 */
	private int newExp;
	private int newExpMax;
	private int newLevel;
	//スタミナ
	private int now_stomach;
	private ColonySubMenu optionMenu;
	/**
	 * Stamina value last reported to the native layer. updateNowStomach sends SET_STOMACH_CHANGED
	 * only when the newly computed value differs from this one, so unchanged ticks send nothing.
	 */
	private int previous_stomach;

    /**
     * Crop item chosen for gifting. The onStartPlantPresent overload that takes an item sets it,
     * and the no-argument overload reads it after the native crop animation reports
     * ON_CROP_FOR_PRESENT_COMPLETE.
     */
    private CommonItemM target;
	private TextView tvBannerLoginPremium;

    /**
     * Ratio of the real screen width to the 640-pixel design width, set in _fitLayout. For
     * example, a 1080-pixel-wide screen gives 1080 / 640 = 1.6875, so a 93-pixel design button
     * becomes 156 pixels after int truncation. It is 0 until _fitLayout runs.
     */
    private float SC_FACTOR = 0.0f;
	/**
	 * Set once initScreen has filled the views. updateUserPointUI shows the +/- difference labels
	 * only after this is true, so the first fill of the bars plays no difference animation.
	 */
	private boolean isInitScreen = false;
	/** ステータスバー部分 */
	private FrameLayout statusBarArea = null;
	/**
	 * Holds the donut notice banners. getView and _showTopMenu show and hide it together with the
	 * status bar and both side menus.
	 */
	private FrameLayout donaNoticeArea = null;
	/** 左側メニュー */
	private LinearLayout leftMenuArea = null;
	/** 右側メニュー */
	private RelativeLayout rightMenuArea = null;


  private boolean isXmasEventPopupOpen = false;

    /**
     * Per-request results of the sleep, toilet and shower checks in onRequestUiAction. The
     * action-point check can set them, and the force, exist and move checks can clear them. The
     * native start command is sent only when the flag is still true at the end.
     */
    private boolean isSleep = false;
    private boolean isToilet = false;
    private boolean isShower = false;
    /**
     * True while stamina is below its maximum and the ticker is meant to run. updateUserPointUI
     * and the tick read it so that they start or stop the timer only on a change of state.
     */
    private boolean timerflg = false;
    /**
     * The tick task currently scheduled. A tick whose task is no longer this field returns at
     * once, so setting this to null cancels ticks already posted to the handler.
     */
    private MyTimerTask timerTask = null;
    /**
     * Pending one-shot task from onResume. It clears this field and its own timer once it has run.
     */
    private OnResumeTimerTask onResumeTimerTask = null;
    /**
     * Gate for taps reported by the native room: most touch and action cases in onRequestUiAction
     * act only while this is true. onResume sets it false, and OnResumeTimerTask sets it true
     * again one second later. initScreen also sets it true.
     */
    private boolean layerActionFlg = false;
    /**
     * Makes initScreenAfterLayerReady run at most once per handler. The first to arrive wins:
     * initScreen finding the layer already ready, or the ON_ENTER_TRANSITION_DID_FINISH event.
     */
    private boolean isInited = false;
    /**
     * Level progress bar, looked up in initScreen and updateUserPointUI. The experience helpers
     * skip their bar updates while it is still null.
     */
    private BubbleProgressBarMain i_oth_level = null;
    private UserLevelVo userLevel = null;
    /**
     * Experience value used as level-bar progress by showExp and updateExpWithMaster. initScreen
     * and updateUserPointUI capture it from the director, so it can lag behind the value held in
     * userLevel after a roll-up changes that object.
     */
    private int userLevelExp = 0;

    /**
     * Tracks which native popup is open. onBackPressed sends the close command for the first true
     * flag instead of leaving the screen, and ON_GALAXY_POPUP_CLOSE clears the quest and tip
     * flags.
     */
    private boolean isQuestPopupOpen = false;
    private boolean isCoordiEventPopupOpen = false;
    private boolean isTipPopupOpen = false;
    /**
     * Time of the last button press, in milliseconds. handleButtons ignores presses less than 1000
     * ms after it.
     */
    private long lastClickTime = 0L;
    /**
     * Timer that runs OnResumeTimerTask. onResume creates it only when it is null, so a resume
     * during the one-second wait keeps the first deadline.
     */
    private Timer onResumeTimer;
    /**
     * Animation set shared by the energy and experience difference labels. It is built on first
     * use in animateDifference and reused after that.
     */
    private AnimationSet riseAndDisappear = null;
    

	/**
	 * Inflates the room layout on the first call and caches it in mMyScreen, so later calls return
	 * the same view tree. It also wires the main menu and option sub menu and binds the four
	 * overlay areas that _showTopMenu fades.
	 */
	@Override
	public View getView()
	{
		if (mMyScreen == null)
		{	
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
            
            menu = (ColonyMenuType3) findViewById(R.id.i_oth_main_menu);
            // The main menu reports its visibility through a message with MAIN_MENU_IS_SHOWN. The
            // overlay is faded in when the menu hides and out when it shows, so the two do not
            // cover each other.
            menu.setMainMenuShowHideHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					boolean show = msg.getData().getBoolean("MAIN_MENU_IS_SHOWN");
					_showTopMenu(!show);
				}
            	
            });
            optionMenu = (ColonySubMenu) findViewById(R.id.i_oth_option_sub_menu);
            // The option sub menu is linked to the main menu, and both use menuSelectedListener,
            // so a pick in either goes through the same parent and child index switch.
            menu.addLinkedSubMenu(optionMenu);
            menu.setOnMenuSelectedListener(menuSelectedListener);
            optionMenu.setOnMenuSelectedListener(menuSelectedListener);
            

            
            statusBarArea = (FrameLayout)findViewById(R.id.i_lay_bar_area);
            donaNoticeArea = (FrameLayout)findViewById(R.id.i_lay_nona_noti_area);
            leftMenuArea = (LinearLayout)findViewById(R.id.i_lay_left_button_menu);
            rightMenuArea = (RelativeLayout)findViewById(R.id.i_lay_right_button_menu);
            // If the director says the main menu has not been opened, the four overlay areas start
            // invisible and appear later through _showTopMenu.
            if(!PocketColonyDirector.getInstance().mainMenuOpened){
            	statusBarArea.setVisibility(View.INVISIBLE);
            	donaNoticeArea.setVisibility(View.INVISIBLE);
            	leftMenuArea.setVisibility(View.INVISIBLE);
            	rightMenuArea.setVisibility(View.INVISIBLE);
            }
		}
		return mMyScreen;
	}
    
	/**
	 * Routes menu picks by parent index (menu group) and index (entry). Most entries check a
	 * MenuSetting flag from the startup data first and call showMenuAlert when the feature is
	 * switched off. For example, parent 1, index 2 pushes the costume screen only when m.fashion
	 * is true.
	 */
	private ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener() {

		@Override
		public void onMenuSelected(int parent_index, int index,
				boolean leaf_menu) {
			// Nothing happens when the network check fails. Otherwise the difference labels are
			// hidden and the sub menu closed before the chosen entry acts.
			if(Util.checkNetworkStatus(mActivity))
			{
				((TextView)findViewById(R.id.i_txt_energy_diff)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_level_diff)).setVisibility(View.GONE);
				menu.hideSubMenu();
				MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
	            switch (parent_index) {
	            case 0:
	                switch(index) {
	                case 0:
	                	if (m.planethome)
	                	{
	                		// Home planet: moves to the player's own planet, passing the player's
	                		// own mid and nickname.
	                		loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),PocketColonyDirector.getInstance().getMyUserProfile().nickname);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 1:
	                	if (m.planetrandom)
	                	{
	                		loadToMoveToPlanetRandom();
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 2:
	                	if (m.planetvisitor)
	                	{
	                		loadToMoveToPlanetHelper();
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 3:
	                	if (m.visitorranking)
	                	{
	                		Intent intent = new Intent(mActivity, VisitorRankingActivity.class);
	                		startActivity(intent);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 4:
	                	// The galaxy map entry has no MenuSetting check, and gotoGalaxpMap may
	                	// show a spotlight tip instead of the map.
	                	gotoGalaxpMap();
	                    break;
	                }
	                break;
	            case 1:
	                switch(index) {
	                case 0:
	                	if (m.sceneinventory)
	                	{
	                		pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 1:
	                	if (m.face)
	                	{
	                		pushUserInterface(PC_Variables.ScreenId.ROOM_FACE);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 2:
	                	{
	                		if (m.fashion)
	                		{
	                			pushUserInterface(PC_Variables.ScreenId.ROOM_CHANGE_COSTUME);
	                		}
	                		else
	                		{
	                			showMenuAlert();
	                		}
	                	}
	                    break;
	                case 3:
	                	if (m.medal)
	                	{
		                	Intent intent = new Intent(mActivity, CommonListActivity.class);
		                	// comlistid selects which list CommonListActivity builds; this one is
		                	// the medal groups. The common menu request code sends the result to
		                	// onActivityResult's REQ_CODE_COMMON_MENU branch.
		                	intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
		        			startActivityForResult(intent,PC_Variables.REQ_CODE_COMMON_MENU);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                case 4:
	                	if (m.gachalist)
	                	{
	                		Intent intent = new Intent(mActivity, GachaListWithTabActivity.class);
							startActivityForResult(intent,PC_Variables.REQ_CODE_GACHA_SHOP);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                    break;
	                }
	                break;
	            case 2:
	                {
	                	if (m.food)
	                	{
	                		Intent intent = new Intent(mActivity, RecipeActivity.class);
	                		// Tells the recipe screen whether the player is in their own room. The
	                		// fridge tap in onRequestUiAction sends the same extra plus the cook
	                		// tab.
	                		intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().isMyRoom());
		                	startActivityForResult(intent,PC_Variables.REQ_CODE_FOOD);
	                	}
	                	else
	                	{
	                		showMenuAlert();
	                	}
	                }
	                break;
	            case 3:
	                switch(index) {
	                case 0:
						{
							if (m.bbs)
							{
								Intent intent = new Intent(mActivity, BoardActivity.class);
								intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
								intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
								startActivityForResult(intent,PC_Variables.REQ_CODE_COMMON_MENU);
								
								// Opening the board clears the board badge in two places: the
								// native room badge through SET_ROOM_BADGE_MYBBS with false, and
								// the stored badge info. This happens only when the stored flag
								// was set.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if(badge.mybbsFlag)
								{
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_BADGE_MYBBS.value(), PocketColonyDirector.getInstance().makeStringWithBoolValue(false));
									badge.mybbsFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
							}
							else
							{
								showMenuAlert();
							}
						}
	                    break;
	                case 1:
						{
							if (m.timeline)
							{
								Intent intent = new Intent(mActivity, CommonListActivity.class);
								intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
								intent.putExtra("comlisttype",AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
								startActivityForResult(intent,PC_Variables.REQ_CODE_COMMON_MENU);
								
								// Same badge clearing as the board entry, for news: the native
								// SET_ROOM_BADGE_MYNEWS badge and the stored mynewsFlag are both
								// reset.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if(badge.mynewsFlag)
								{
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_BADGE_MYNEWS.value(), PocketColonyDirector.getInstance().makeStringWithBoolValue(false));
									badge.mynewsFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
							}
							else
							{
								showMenuAlert();
							}
						}
	                    break;
	                case 2:
						{
							if (m.onetoonetalk)
							{
								// For mini-mail only the stored badge flag is cleared, before the
								// talk screen opens.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if(badge.minimailFlag)
								{
									badge.minimailFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
								
								// Started directly on mActivity with no request code, so no result
								// for this screen comes back through onActivityResult.
								Intent intent = OneToOneTalkActivity.newIntent(mActivity);
								mActivity.startActivity(intent);
							}
							else
							{
								showMenuAlert();
							}
							
						}
	                    break;
	                case 3:
						{
							if (m.friendlyranking)
							{
								Intent intent = new Intent(mActivity, FriendRankingActivity.class);
								startActivity(intent);
							}
							else
							{
								showMenuAlert();
							}
							
						}
	                    break;
	                case 4:
					{
						if (m.friend)
						{
							Intent intent = new Intent(mActivity, CommonListActivity.class);
							intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
							startActivityForResult(intent,PC_Variables.REQ_CODE_COMMON_MENU);
						}
						else
						{
							showMenuAlert();
						}
					}
	                    break;
	                }
	                break;
	            case 4:
	                switch(index) {
	                case 0:
	                {
	                	// Profile: ifShowProfileTip may start the profile spotlight instead, and
	                	// only when it returns false does the profile dialog open for the player's
	                	// own mid.
	                	if(!ifShowProfileTip())
	                		mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), true);
						break;
	                }
	                case 1:
						{
							Intent intent = new Intent(mActivity, CommonListActivity.class);
							intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
							startActivity(intent);
							
							// The notice list opens without a result code, and the stored notice
							// badge is cleared after it starts.
							BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
							if(badge.noticeFlag)
							{
								badge.noticeFlag = false;
								BadgeUtil.getInstance().saveBadgeInfo(badge);
							}
						}
	                    break;
	                case 2:
	                {
	                	Intent intent = new Intent(mActivity, CommonListActivity.class);
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
						startActivityForResult(intent,PC_Variables.REQ_CODE_COMMON_MENU);
	                    break;
	                }
	                }
	                break;
	            }
			}            
		}

		@Override
		public void onMenuDisplayChanged(boolean show) {
			
		}
	};
	
	/**
	 * Fades the status bar, donut notice area and both side menus in (show true, alpha 0 to 1) or
	 * out (alpha 1 to 0) over 300 ms. Each listener clears the view's animation and sets the final
	 * visibility when its fade ends: VISIBLE when showing, INVISIBLE when hiding.
	 */
	private void _showTopMenu(boolean show){
		AlphaAnimation ta_status;
		AlphaAnimation ta_notice;
		AlphaAnimation ta_leftmenu;
		AlphaAnimation ta_rightmenu;
		if(show){
			DebugManager.printLog("## SHOW MENU...........");
			ta_status = new AlphaAnimation(0.0f,1.0f);
			ta_status.setDuration(300);
			ta_status.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Setting the visibility only at the end keeps the view visible for the whole
					// fade-in. Clearing the animation first stops the finished animation from
					// applying again.
					statusBarArea.setAnimation(null);
					statusBarArea.setVisibility(View.VISIBLE);
				}
			});
			ta_notice = new AlphaAnimation(0.0f,1.0f);
			ta_notice.setDuration(300);
			ta_notice.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					donaNoticeArea.setAnimation(null);
					donaNoticeArea.setVisibility(View.VISIBLE);
				}
			});
			ta_leftmenu = new AlphaAnimation(0.0f,1.0f);
			ta_leftmenu.setDuration(300);
			ta_leftmenu.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					leftMenuArea.setAnimation(null);
					leftMenuArea.setVisibility(View.VISIBLE);
				}
			});
			ta_rightmenu = new AlphaAnimation(0.0f,1.0f);
			ta_rightmenu.setDuration(300);
			ta_rightmenu.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){
				}
				@Override
				public void onAnimationRepeat(Animation arg0){
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					rightMenuArea.setAnimation(null);
					rightMenuArea.setVisibility(View.VISIBLE);
				}
			});
		}else{
			DebugManager.printLog("## HIDE MENU...........: "+statusBarArea.getHeight());
			ta_status = new AlphaAnimation(1.0f,0.0f);
			ta_status.setDuration(300);
			ta_status.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					statusBarArea.setAnimation(null);
					statusBarArea.setVisibility(View.INVISIBLE);
				}
			});
			ta_notice = new AlphaAnimation(1.0f,0.0f);
			ta_notice.setDuration(300);
			ta_notice.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					donaNoticeArea.setAnimation(null);
					donaNoticeArea.setVisibility(View.INVISIBLE);
				}
			});
			ta_leftmenu = new AlphaAnimation(1.0f,0.0f);
			ta_leftmenu.setDuration(300);
			ta_leftmenu.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){}
				@Override
				public void onAnimationRepeat(Animation arg0){}
				@Override
				public void onAnimationEnd(Animation arg0) {
					leftMenuArea.setAnimation(null);
					leftMenuArea.setVisibility(View.INVISIBLE);
				}
			});
			ta_rightmenu = new AlphaAnimation(1.0f,0.0f);
			ta_rightmenu.setDuration(300);
			ta_rightmenu.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0){
				}
				@Override
				public void onAnimationRepeat(Animation arg0){
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					rightMenuArea.setAnimation(null);
					rightMenuArea.setVisibility(View.INVISIBLE);
				}
			});
		}
		// All four fades start together once the branch above has chosen their direction.
		statusBarArea.startAnimation(ta_status);
		donaNoticeArea.startAnimation(ta_notice);
		leftMenuArea.startAnimation(ta_leftmenu);
		rightMenuArea.startAnimation(ta_rightmenu);
	}
	
	/**
	 * One-shot task that onResume schedules one second ahead. TimerTask.run executes on the
	 * timer's background thread, so the work is posted to a Handler created with the task on the
	 * creating thread.
	 */
	private class OnResumeTimerTask extends TimerTask {
		public OnResumeTimerTask() {
			super();
		}
		/**
		 * new Handler() binds to the looper of the thread that constructs the task, which is where
		 * the posted Runnable runs.
		 */
		private Handler handler = new Handler();
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
					layerActionFlg = true;
					// Cancels and clears its own timer after re-enabling input, so the next
					// onResume can schedule a fresh task.
					if(onResumeTimer != null){
						onResumeTimerTask = null;
						onResumeTimer.cancel();
						onResumeTimer = null;
					}
				}
			});
		}
	}

	/**
	 * Fills the room overlay from the director's state. _fitLayout must run first because it sets
	 * SC_FACTOR and iconImageManager, and later steps use both. The body runs only when
	 * maintenance is not flagged, and it restarts through doRestart when room info or the owner's
	 * profile is missing.
	 */
	@Override
	public void initScreen(Bundle prevScreenArgs) {
		// サイズ調整
		_fitLayout();
		DebugManager.printLog("------------- RoomUIHandler initScreen ---------------");
		// Maintenance counts as off when the preference is absent. Only a stored true skips the
		// whole setup, leaving the views sized but empty.
		if(!ResourcesUtil.isContainPreference("pk_now_maintenance")
				|| !ResourcesUtil.loadBoolPreference("pk_now_maintenance")){

			// レイヤアクションリスナー登録
			registerLayerActionListener();
			DebugManager.printLog("------------- RoomUIHandler initScreen --------------#1-");
			// Taps from the native layer are accepted from here on. onResume later closes and
			// reopens this gate around each resume.
			layerActionFlg = true;

			// Keeps the main menu closed when the director says it was not opened before.
			if(!PocketColonyDirector.getInstance().mainMenuOpened){
				menu.hideMenu();
			}
			// バッヂ処理
			updateBadgeInfo();
			
			PocketColonyDirector mdir = PocketColonyDirector.getInstance();

			// Both room info and room owner profile are required for everything below. If either
			// is missing, the else branch at the end calls doRestart.
			if( mdir.getRoomInfo() != null && mdir.getRoomUserProfile() != null){
				menu.setNameAndIcon(mActivity, false);
				menu.setVisibility( View.VISIBLE );
				mdir.setIsMoving( false );
				//プロフィール
				if( mdir.isMyRoom() || mdir.getPlanetInfo().targetFbid == null || mdir.getPlanetInfo().targetFbid.equals("") == true){
					// Own room, or a target with a null or empty Facebook id, gets the default
					// picture. Any other target shows its Facebook profile picture.
					menu.setDefaultProfilePic();
				}else if(mdir.getPlanetInfo().targetFbid != null
						&& mdir.getPlanetInfo().targetFbid.equals("") == false){
					menu.setFBProfilePic(mActivity, mdir.getPlanetInfo().targetFbid);
				}

				boolean isMyRoom = mdir.isMyRoom();
				mdir.getRoomInfo().isMyColony = isMyRoom; // isMyColonyを訪問先か自宅かで設定

				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				// 未読チェック
				RoomM.Badge roomBadge = new RoomM.Badge();
				roomBadge.bbsnewcount 		= badge.mybbsFlag;				// 掲示板(myRoomShip)
				roomBadge.minimailnewcount 	= badge.minimailFlag;			// ミニメ
				roomBadge.presentcount		= badge.postboxFlag;			// おくりもの
				// The room badge mirrors stored badge flags. newshopitem is true when any of the
				// nine shop-related flags in this expression is set, for example only gachaFlag.
				roomBadge.newshopitem	= badge.fashionFlag ||
											badge.colonyFlag ||
											badge.plantFlag ||
											badge.dailyFlag ||
											badge.gachaFlag ||
											badge.compFlag ||
											badge.luckyFlag ||
											badge.interiorFlag ||
											badge.gticketFlag;	// 福引(newshopitem)
				roomBadge.newscount			= badge.mynewsFlag; 			// ニュース
				mdir.getRoomInfo().badge = roomBadge;
				mdir.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
				
				// Stamina, donut and level bar setup runs only when stamina data exists. With a
				// null stomach these views keep their previous contents, but the experience
				// comparison below still reads userLevel.
				StomachVo stomach = mdir.getStomach();
				AmountVo amount = null;
				userLevel = mdir.getUserLevel();
				
				if(stomach != null){
					
					PocketColonyDirector mdirDir = PocketColonyDirector.getInstance();
					amount = mdirDir.getAmount();
					PocketColonyDirector.getInstance().setAmount(amount);
					if(amount != null){
						int totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
						// The native donut animator starts from paid plus free donuts; for
						// example, 120 paid and 30 free gives 150.
						JNIInterface.initDonutAniManager(totalDona);
					}
					fillDonaInfo(); // ドーナッツ情報を埋める
					
					BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
					updateNowStomach(stomach);
					// At full stamina the countdown text is cleared and the ticker flag is off.
					// Below full, a one-second ticker is started unless mTimer already exists.
					if(now_stomach >= stomach.getStomachMax()){
						i_oth_energy_bar.setLeftText(null);
						timerflg = false;
					} else {
						timerflg = true;
						if(mTimer == null){
							mTimer = new Timer(true);
							timerTask = new MyTimerTask();
							// A delay of 0 gives the first tick at once, then one tick every 1000
							// ms.
							mTimer.schedule(timerTask, 0, 1000);
						}
					}

					TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
					tMaxStomach.setText("MAX: " + stomach.getStomachMax());
					i_oth_energy_bar.setCenterText("" + now_stomach);
					i_oth_energy_bar.setMax(stomach.getStomachMax());
					i_oth_energy_bar.setProgress(now_stomach);

					// レベル演出
					NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
					numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
					numberDraw.requestLayout();
					i_oth_level = (BubbleProgressBarMain)findViewById(R.id.i_oth_level);
					userLevelExp = userLevel.getUserLevelExp();
					
					TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
					// MAXレベルの場合は表示しない
					if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()){
						tMaxLevel.setVisibility(View.GONE);
					} else {
						tMaxLevel.setVisibility(View.VISIBLE);
						tMaxLevel.setText("MAX: "+ userLevel.getCurrentLevelMaxExp());
					}
					
					// At or above the cap the bar shows the max-level text, filled to 100 of 100.
					// Below the cap it shows current experience against the level's maximum.
					if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()){
						i_oth_level.setLeftText( this.getString(R.string.l_level_max) );
						i_oth_level.setRightText( null );
						i_oth_level.setCenterText(null);
						i_oth_level.setMax(100);
						i_oth_level.setProgress(100);
					} else {
						i_oth_level.setRightText(null);
						i_oth_level.setLeftText(null);
						i_oth_level.setCenterText(""+userLevel.getUserLevelExp());
						i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
						i_oth_level.setProgress(userLevel.getUserLevelExp());
					}

					// スタミナアラーム
					setFullPowerAlarm();
					
					// If a banner countdown is already running, it is cancelled before the banner
					// is shown again, so one countdownTimer drives the banner.
					if( (PocketColonyDirector.getInstance().getIsShowBanner()==true) && (PocketColonyDirector.getInstance().getDonaPremium() != null)){
						if( countdownTimer != null){
							countdownTimer.cancel();
							countdownTimer = null;
						}
						showDonaPremiumBanner(PocketColonyDirector.getInstance().getDonaPremium());
					}
					
				}
				
				// 前回の経験値を保持
				int prev_level = newLevel;
				int prev_exp = newExp;
				int prev_exp_max = newExpMax;
				
				// 今回の経験値
				newLevel = userLevel.getUserColonianLevel();
				newExp = userLevel.getUserLevelExp();
				newExpMax = userLevel.getCurrentLevelMaxExp();
				
				int exp_vary;
				// Gain since the last init. Across a level-up it is the rest of the old level plus
				// experience in the new one: old 80 of 100, new level at 30 gives 20 + 30 = 50.
				// Otherwise it is the plain difference, e.g. 40 to 55 gives 15.
				if(prev_level > 0 && newLevel > prev_level){
					// レベルアップ
					exp_vary = (prev_exp_max - prev_exp) + newExp;
				} else {
					exp_vary = newExp - prev_exp;
				}
				// No animation on the first init (previous level 0), after a level drop, or when
				// the gain is zero or negative.
				if(prev_level <= 0 || (newLevel < prev_level) || (exp_vary <= 0) ){
					// 退化退行防止
				} else {
					showExpAnimationManager(exp_vary);
				}

				// Menu group 1, entry 0, which is room editing in the menu switch, is enabled only
				// in the player's own room.
				menu.enableButton(1, 0, isMyRoom);	

				// フェイスブックの情報の有無で表示を変える
				fitRightSideMenuToNoFB();
				
				// 惑星のお気に入りチェック
				if (mdir.getPlanetInfo().wishList) {
					findViewById(R.id.i_badge_wish).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.i_badge_wish).setVisibility(View.GONE);
				}
				
				//BGM再生
				if(isMyRoom){
					// The player's own room plays one background track and a visited room another.
					// In the own room today's visitor count is stored in mineTodayVisitorCount so
					// visits elsewhere can still show it.
					SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetRoomSoundUri("M_room_3"));
					
					mdir.mineTodayVisitorCount = mdir.getPlanetInfo().todayVisitorCount;
					
					// The count badge uses the small background below 100 and the wide one from
					// 100 up. For example, 99 gets 42 by 44 design pixels and 100 gets 64 by 44.
					if(mdir.getPlanetInfo().todayVisitorCount > 0){
						TextView tv = (TextView)findViewById(R.id.i_btn_visitlist_count);
						tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
						tv.setVisibility(View.VISIBLE);
						if(mdir.getPlanetInfo().todayVisitorCount < 100){
							tv.setBackgroundResource(R.drawable.img_newcount_s);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(42*SC_FACTOR), (int)(44*SC_FACTOR) );
						}else{
							tv.setBackgroundResource(R.drawable.img_newcount_l);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(64*SC_FACTOR), (int)(44*SC_FACTOR) );
						}
					}else{
						findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
					}
					
					// In the own room only the single visitor button is shown, so the tip button
					// moves up to a 183-pixel design margin.
					findViewById(R.id.i_btn_visitlist_other).setVisibility(View.GONE);
					findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
					
					LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int)(183*SC_FACTOR), (int)(10*SC_FACTOR), 0);
					
				}else{
					// In another player's room both counters appear: the player's own count from
					// mineTodayVisitorCount and the host's count from the planet info. The tip
					// button then sits lower, at 266.
					findViewById(R.id.i_btn_visitlist_other).setVisibility(View.VISIBLE);
					
					SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetRoomSoundUri("M_004"));
					
					if(mdir.mineTodayVisitorCount > 0){
						TextView tv = (TextView)findViewById(R.id.i_btn_visitlist_count);
						tv.setText(Integer.toString(mdir.mineTodayVisitorCount));
						tv.setVisibility(View.VISIBLE);
						if(mdir.mineTodayVisitorCount < 100){
							tv.setBackgroundResource(R.drawable.img_newcount_s);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(42*SC_FACTOR), (int)(44*SC_FACTOR) );
						}else{
							tv.setBackgroundResource(R.drawable.img_newcount_l);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(64*SC_FACTOR), (int)(44*SC_FACTOR) );
						}
					}else{
						findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
					}
					
					// The host's counter is slightly wider than the player's (44 or 66 design
					// pixels against 42 or 64), but it follows the same rule of switching at 100.
					if(mdir.getPlanetInfo().todayVisitorCount > 0){
						TextView tv = (TextView)findViewById(R.id.i_btn_visitlist_count_other);
						tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
						tv.setVisibility(View.VISIBLE);
						if(mdir.getPlanetInfo().todayVisitorCount < 100){
							tv.setBackgroundResource(R.drawable.img_newcount_s);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(44*SC_FACTOR), (int)(44*SC_FACTOR) );
						}else{
							tv.setBackgroundResource(R.drawable.img_newcount_l);
							LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(66*SC_FACTOR), (int)(44*SC_FACTOR) );
						}
					}else{
						findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
					}
					LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int)(266*SC_FACTOR), (int)(10*SC_FACTOR), 0);
				}

				// 初期化完了フラグを上げる
				isInitScreen = true;
				
				// Input and the loading indicator are released only after all views above are
				// filled.
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
				
				// If the native layer became ready before this call, the one-time layer setup runs
				// now. Otherwise the ON_ENTER_TRANSITION_DID_FINISH case in onRequestUiAction runs
				// it later.
				if(mActivity.isReadyLayer && ! isInited){
					isInited = true;
					DebugManager.printLog("---------- RoomUIHandler aaaa -----------" );
					// 初期化（画面生成後一度のみ）
					initScreenAfterLayerReady();
				}
				
				// ビジター取得
				if(isMyRoom){
					// Visitor and received-present data are fetched only in the player's own room.
					getVisitUserList();
				}
				
				// 服イベント表示切替
				if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent){
					// Each event button's visibility follows its MenuSetting flag from the startup
					// data.
					findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.GONE);
				}
				
				// 惑星イベント表示切替
				if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordieventplanet){
					findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.GONE);
				}
				
				// 広場切替
				if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fleamarket){
					findViewById(R.id.i_lay_btn_market).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.i_lay_btn_market).setVisibility(View.GONE);
				}
				
				// クリスマスイベント
				if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
                        && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
						&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
						&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1){
					// The event button shows only when the first event info has a link longer than
					// one character. Its icon path is loaded from local files.
					findViewById(R.id.i_lay_btn_xmas).setVisibility(View.VISIBLE);
					
					ImageView xmasEvent = (ImageView)findViewById(R.id.i_btn_xmas);
					String iconPath = "";
					if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath != null){
						iconPath = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath.replace(".png", "@2x.png");
					}
					
					String xmasEventPath = PC_ItemFolderPolicy.mainMenuXmasEventIconBg(iconPath);
					iconImageManager.findFromLocal(xmasEventPath, xmasEvent, false);
				}else{
					findViewById(R.id.i_lay_btn_xmas).setVisibility(View.GONE);
				}

				//ドーナッツパック判定
				checkDonaPremium();

                DebugManager.printLog("debug03", "mdir.getUserLevel().getUserColonianLevel() : " + mdir.getUserLevel().getUserColonianLevel());
                DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv);
				// コーディネートクエストのレベルによる制限
				if( mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv) {
					// The quest button appears from level v3questopenlv upward.
					findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
				}

				// コーディネートアドバイスのレベルによる制限
				if( mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv) {
					// The tip button uses the opposite rule to the quest button: it shows only
					// below level v3tipopenlv. onResume repeats this check.
					findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
				}

				// Refreshes the quest count and market sold badges.
				reloadData();
				
				// ショップ遷移指定があればショップを開く
				if( PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP
					|| PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP){

					if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop){
						// A pending room-shop or seed-shop target opens the shop by passing the
						// shop button to handleButtons. It is therefore subject to that method's
						// one-second press guard and click sound.
						handleButtons(findViewById(R.id.i_btn_shop));
					}
				}
				// ルームを編集を開いているか確認
				if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_EDIT){
					// The market target is reset to TARGET_NONE before the push, so the request is
					// used once and a later init does not reopen the screen.
					PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
					pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT);
				}else if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP){
					// ルームショップを開く
					Intent data = new Intent();
					// Room shop mode is requested by sending shop-mode and planet-edit screen
					// extras to the room edit screen as a Bundle.
					data.putExtra("ba_shop_mode", true);
					data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
					Bundle mArgs = data.getExtras();
					PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
					pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT, mArgs);
				}
			}else{
				doRestart();
			}
		}
	}
	/**
	 * Stores the planet's donut premium in the director only when premiumno is 10, 20 or 30. The
	 * banner is then scheduled for any non-null premium, including other premiumno values.
	 */
	private void checkDonaPremium(){

		// 対象のドーナッツパックを保持
		DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
		if (donaPremium != null && (donaPremium.premiumno == 10 || donaPremium.premiumno == 20 || donaPremium.premiumno == 30)){
			PocketColonyDirector.getInstance().setDonaPremium( donaPremium );
		}
		
		setPremiumBanner( donaPremium );
		
	}

	/**
	 * Shows the premium banner after donaPremium.bannerdelay milliseconds, using a new Timer. A
	 * null premium does nothing. Each call creates its own timer, so several calls each draw the
	 * banner once.
	 */
	public void setPremiumBanner( final DonaPremiumM donaPremium )
	{
		if (donaPremium == null) {
			return;
		}
		// The task cancels its own timer and then posts the drawing to the UI thread, because
		// Timer tasks run on the timer's background thread.
		final Timer timer = new Timer();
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
		}, donaPremium.bannerdelay );

	}

    /**
     * One-time push of the room state into the native layer after it reports ready: the wish
     * badge, numbered room items, plants, the avatar to show, and then a pending cook request if
     * the director holds one.
     */
    private void initScreenAfterLayerReady() {

        DebugManager.printLog("------------- RoomUIHandler initScreenAfterLayerReady ---------------");

        PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        // バッチ表示(お願いバッジ)
        if (mdir.getRoomInfo().wishList) {
            findViewById(R.id.i_badge_wish).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_badge_wish).setVisibility(View.GONE);
        }

        // コロニー情報
        mdir.getRoomInfo().isMyColony = mdir.isMyRoom();

        // 配置IDを追加 clientseq
        int i = 0;
        // Numbers the items from 1 in list order; for example, three items get clientseq 1, 2 and
        // 3.
        for (RoomM.Item item : mdir.getRoomInfo().items) {
            i++;
            item.clientseq = i;
        }

        // ルームデータを再送する
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_INFO.value(),
                mdir.makeStringWithObjValue(mdir.getRoomInfo()),
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS());

        DebugManager.printLog("------------ getRoomInfo = "+mdir.makeStringWithObjValue(mdir.getRoomInfo())+" ----------------");

        // 植物がなければ空文字を送信
        if (mdir.getPlantInfo() != null && mdir.getPlantInfo().items.size() != 0) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(),
                    mdir.makeStringWithObjValue(mdir.getPlantInfo()));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(), "");
        }

        // コロニーユーザ情報
        if (mdir.isMyRoom()) {
            // In the own room the target avatar is sent as colonian info, and when visiting the
            // player's own avatar is sent. The room action success handlers update the same avatar
            // for each case.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(),
                    mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
        }

        // A cook request is pending when recipe, cooker item and skill ids are all different from
        // -1. The overlay is hidden, the three completion flags are reset, and the cook details
        // are copied from the director before the server call.
        if (mdir.getRecipeid() != -1 && mdir.getCookeritemno() != -1 && mdir.getSkillid() != -1) {
            mMyScreen.setVisibility(View.GONE);
            this.cookSendCompleteFlag = false;
            this.cookAnimationCompleteFlag = false;
            this.cookCompleteFlag = false; // フラグ初期化

            int skillid = mdir.getSkillid();

            this.recipe_get_flg = mdir.getRecipegetflg();
            this.isCook = true;
            this.selectedRecipe = mdir.getRecipeid();
            this.use_skillid = skillid; // スキルid
            this.makecount = mdir.getMakecount(); // 製作数
            this.foodName = mdir.getFoodname();

            // getDataForCooking resets the director's ids to -1 once the server accepts, so a
            // later setup does not start the same cook again.
            getDataForCooking(mdir.getRecipeid(), mdir.getCookeritemno(), mdir.getSkillid());
        }
    }

    /**
     * 訪問ユーザーに関する情報を取得する
     */
    public void getVisitUserList() {
        // Requests lazy medal info, which includes the last visitor and the last present, on a
        // worker thread. A successful reply is handled on the UI thread, and this method does not
        // handle a failed one.
        MedalThread thread = new MedalThread("/rpc/medal/lazymedalinfo");
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, final Object obj) {
                if (result.isSuccess()) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessReceivedVisitorList((LazyMedalInfoM) obj);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 訪問ユーザーに関する通信後処理
     */
    public void onSuccessReceivedVisitorList(LazyMedalInfoM model) {
        // The last visitor is sent only when the user count is not 0. An empty or null visit
        // message is replaced with the default string before the model goes to the native layer.
        if (model != null && model.lastOne != null && model.lastOne.userCnt != 0) {
            if (model.lastOne.visitMessage == null || model.lastOne.visitMessage.equals(""))
                model.lastOne.visitMessage = getString(R.string.m_visitor_default_message);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(model));

            // The visitor avatar takes its mid from the visitor's user id before it is sent as
            // visitor colonian info.
            model.lastOneAvatar.mid = model.lastOne.userid;
            onSuccessDataWithColonianId(model.lastOneAvatar, true);
        }

        if (model != null && model.lastOnePresentAvatar != null && model.lastOnePresent != 0) {
            String ctime = String.valueOf(model.lastOnePresentAvatar.seq);
            // A received present is reported once per seq. The seq, as a string, is compared with
            // the stored check time and saved after sending, so the same present is not shown
            // again.
            if (!ctime.equals(PocketColonyDirector.getInstance().getPresentCheckTime())) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECEIVED_PRESENT_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(model.lastOnePresentAvatar));
                model.lastOnePresentAvatar.mid = model.lastOnePresent;
                onSuccessDataWithColonianId(model.lastOnePresentAvatar, false);
                PocketColonyDirector.getInstance().setPresentCheckTime(ctime);
            }
        }
    }

    /**
     * Sends an avatar to the native layer as either visitor or present-sender colonian info,
     * chosen by isVisitor.
     */
    public void onSuccessDataWithColonianId(Object obj, boolean isVisitor) {
        if (isVisitor) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_COLONIAN_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(obj));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PRESENT_COLONIAN_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(obj));
        }
    }

    // ドーナ情報の設定
    private void fillDonaInfo() {
        // Writes paid plus free donuts into the donut label. It returns early when the director
        // has no amount. The label is rewritten only when alreadyShownBigDona is false and
        // countDonaPlusOne is 0.
        PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        AmountVo amount = mdir.getAmount();
        PocketColonyDirector.getInstance().setAmount(amount);

        int totalDona = 0;
        if (amount != null) {
            totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
        }
        if (amount == null) {
            return;
        }

        // anidonaとカウントが一致した場合はリセット
        if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne) {
            // When the one-step roll-up counter has reached the amount's anidona, both are reset
            // to 0. For example, after 5 one-step increments with anidona 5, both become 0 and the
            // next call writes the full total.
            countDonaPlusOne = 0;
            PocketColonyDirector.getInstance().getAmount().setAnidona(0);
        }
        //既に表示済みの場合は抜ける
        if (!alreadyShownBigDona) {
            if (PocketColonyDirector.getInstance().getAmount().getAnidona() != 0) {
                alreadyShownBigDona = false;
            }

            // Both branches write the same total. Neither runs while countDonaPlusOne is nonzero,
            // so during a roll-up the label is not overwritten here.
            if (countDonaPlusOne == 0 && countDonaPlusOne == PocketColonyDirector.getInstance().getAmount().getAnidona()) {
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
            } else if (countDonaPlusOne == 0 && countDonaPlusOne != PocketColonyDirector.getInstance().getAmount().getAnidona()) {
                // 共通ドーナ
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
            }

            if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne)countDonaPlusOne = 0;
        }
    }

    /**
     * キーボードを強制的に閉じる
     */
    public static void hide_keyboard(Activity activity) {
        // Closes the soft keyboard for whichever view has focus in the activity.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is asked for its window token, so the call
        // always has a view to work with.
        if (view == null) view = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ライフサイクル

    @Override
    public void onResume() {
        // On each resume the native input is blocked for one second, then the screen data is
        // refreshed. Without level or stamina data, the stamina ticker is stopped and the app
        // restarts.
        DebugManager.printLog("------------- RoomUIHandler onResume ------------");

        // キーボードを閉じる
        this.hide_keyboard(mActivity);

        // メンテナンスしていないチェック
        if (!ResourcesUtil.isContainPreference("pk_now_maintenance") || ResourcesUtil.loadBoolPreference("pk_now_maintenance") == false) {
            // レイヤーアクションの遅延制御
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
            // Taps from the native layer are ignored until OnResumeTimerTask runs one second later
            // and sets this flag back to true.
            layerActionFlg = false;

            // Only one re-enable task is pending at a time; a second resume inside the second
            // keeps the first deadline.
            if (onResumeTimer == null) {
                onResumeTimer = new Timer(true);
                onResumeTimerTask = new OnResumeTimerTask();
                onResumeTimer.schedule(onResumeTimerTask, 1000);
            }

            findViewById(R.id.i_txt_common_alert).setVisibility(View.GONE);
            registerLayerActionListener();

            PocketColonyDirector mdir = PocketColonyDirector.getInstance();

            // Level and stamina data are both required. Their absence is handled as an invalid
            // state in the else branch.
            if (mdir.getUserLevel() != null && PocketColonyDirector.getInstance().getStomach() != null) {
                //名前変更チェック
                checkRename();

                reloadData();

                checkEvent();
                // ドーナの取り出し
                fillDonaInfo();

                // The native layer gets the current server time as an int value.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SERVER_TIME_INFO.value(), mdir.makeStringWithIntValue(mdir.getSystemTime()));

                // バッジ情報の更新
                updateBadgeInfo();

                // 現在の胃袋数値等を確認
                updateNowStomach(mdir.getStomach());
                // The ticker is rebuilt on every resume, replacing any existing one, whatever the
                // current stamina.
                if (this.mTimer != null) {
                    this.timerTask = null;
                    this.mTimer.cancel();
                    this.mTimer = null;
                }

                // 1秒ごとの共通タイマー処理のため
                this.mTimer = new Timer(true);
                this.timerTask = new MyTimerTask();
                this.mTimer.schedule(timerTask, 0, 1000);

                // Premiumバナーを見えなくする
                if (mdir.getDonaPremium() != null && mdir.getDonaPremium().premiumno == 0) {
                    if (((ImageView) findViewById(R.id.i_img_banner_rookie)).getVisibility() == View.VISIBLE)
                        ((ImageView) findViewById(R.id.i_img_banner_rookie)).setVisibility(View.GONE);
                    else if (((ImageView) findViewById(R.id.i_img_banner_premium)).getVisibility() == View.VISIBLE)
                        ((ImageView) findViewById(R.id.i_img_banner_premium)).setVisibility(View.GONE);
                }

                // バナー関連のカウントダウンタイマー停止処理
                if (!mdir.getIsShowBanner()) {
                    // When the director says no banner is being shown, any running banner
                    // countdown is cancelled.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }

                // メッセージの更新
                if (!mdir.getNowShopMode() && !mdir.getIsMoving()) {
                    // Queued messages are checked only when the player is neither in shop mode nor
                    // moving between places.
                    checkCommonMessage();
                }

                // 課金プレイヤー誘導処理
                checkDonaPremium();

                // Tipボタンの表示切り替え
                if (mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv) {
                    findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
                }

            } else {
                // 不正のため、再起動
                if (this.mTimer != null) {
                    this.timerTask = null;
                    this.mTimer.cancel();
                    this.mTimer = null;
                }

                // The restart happens after the ticker stops, so no tick runs against the invalid
                // state.
                doRestart();

            }
        }
    }

    @Override
    public void onPause() {

        // Hides the difference labels and stops the stamina ticker. The resume re-enable timer is
        // not touched here; finalizeScreen cancels it.
        DebugManager.printLog("-------------- RoomUIHandler onPause -------------");

        TextView tv = (TextView) findViewById(R.id.i_txt_energy_diff);
        if (tv != null)
            tv.setVisibility(View.GONE);
        tv = (TextView) findViewById(R.id.i_txt_level_diff);
        if (tv != null)
            tv.setVisibility(View.GONE);

        // Setting timerTask to null first makes any tick already posted to the handler return
        // without acting.
        if (this.mTimer != null) {
            this.timerTask = null;
            this.mTimer.cancel();
            this.mTimer = null;
        }

    }

    /**
     * タイマーを停止する
     */
    @Override
    public void finalizeScreen() {

        // Stops both timers. Clearing the task fields makes ticks already posted to the handler
        // return without acting.
        if (this.mTimer != null) {
            this.timerTask = null;
            this.mTimer.cancel();
            this.mTimer = null;
        }

        // Cancelling the resume timer also means layerActionFlg stays false if the screen closes
        // within a second of resuming.
        if (this.onResumeTimer != null) {
            this.onResumeTimerTask = null;
            this.onResumeTimer.cancel();
            this.onResumeTimer = null;
        }
    }

    /**
     * アクションID
     */
    public static enum ACTION_TYPES {
        /**
         * Action kinds passed to dispEmptyActionPoint and actionCostOf. Their ordinal also travels
         * through confirmation popups and is compared in handlePopupButtons, so reordering the
         * constants changes which action a pending popup starts.
         */
        ACTION_TOILET,              //トイレ
        ACTION_TOILET_OTHER,        //トイレ（他人の部屋）
        ACTION_TOUCH,               //留守番
        ACTION_SHOWER,              //風呂
        ACTION_SHOWER_OTHER,        //風呂（他人の部屋）
        ACTION_BED,                 //ベッド
        ACTION_BED_OTHER,           //ベッド（他人の部屋）
        ACTION_GIVE_WATER,          //水やり（植木鉢）
        ACTION_GIVE_WATER_OTEHR,    //水やり（植木鉢-他人の部屋）
        ACTION_CROP_PLANT,          //植物収穫（植木鉢）
        ACTION_CROP_TREE,           //植物収穫（大きな木）
        ACTION_CROP_TREE_OTHER,     //植物収穫（大きな木 - 他人の部屋）
        ACTION_PLANT_SEED,          //種まく
        ACTION_POWER,               //パワー注入
        ACTION_HUNGRY,              //生活リズム・空腹
        ACTION_MAX_NUM;
    }

    /**
     * Central dispatcher for actions from the native layer and from this class itself. Most touch
     * cases act only while layerActionFlg is true. Server work goes through the update and send
     * methods below, and unknown actions go to the superclass.
     */
    @Override
    protected void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {
        DebugManager.printLog("------ onRequestUiAction action = " + action + " room -------");

        switch (action) {
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH room ---------------");
                // Records that the layer is ready, so a later initScreen can run the one-time
                // setup itself. Here it runs now unless it already ran.
                mActivity.isReadyLayer = true;
                if (!isInited) {
                    isInited = true;
                    DebugManager.printLog("---------- RoomUIHandler bbbb -----------");
                    initScreenAfterLayerReady();
                }
                break;
            case ON_PLANT_CLOSE: {////////植木鉢
                if (layerActionFlg) {
                    // Closing the plant pot leaves the current pushed screen and then tells the
                    // native layer with an empty value.
                    goBackScreen();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_CLOSE.value(), "");
                }
            }
            break;
            case ON_PLANT_SEED_START: {////////植木鉢
                // A true boolVal in the JSON opens the planting screen, if allowed by the plant
                // inventory setting. A JSON error is only logged.
                JSONObject jsonData = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) args[0]);
                try {
                    if (jsonData.getBoolean("boolVal")) {
                        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.plantinventory) {
                            pushUserInterface(PC_Variables.ScreenId.PLANT);
                        } else {
                            showMenuAlert();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case SHOW_USER_POINT_CHANGE: {
                // Only experience changes here; the energy difference passed is 0, so only the
                // level label animates.
                int expDiff = (Integer) args[0];
                DebugManager.printLog("-------- SHOW_USER_POINT_CHANGE -------");
                animateDifference(0, expDiff);
            }
            break;
            case ENTER_DOOR: {
                // The door moves to the planet of the room's owner, using the room mid and the
                // owner's nickname.
                loadToMoveToPlanet(PocketColonyDirector.getInstance().getRoomMid(),
                        PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
            }
            break;
            case ON_ROOM_TOUCH_BOARD: {////////BOARD
                if (layerActionFlg) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.bbs) {
                        Intent intent = new Intent(mActivity, BoardActivity.class);
                        intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
                        intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                        startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
                        // Only the stored board badge is cleared on this path.
                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge.mybbsFlag) {
                            badge.mybbsFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_TIMELINE: {////////TIMELINE
                if (layerActionFlg) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.timeline) {
                        Intent intent = new Intent(mActivity, CommonListActivity.class);
                        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
                        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                        startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);


                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge.mynewsFlag) {
                            badge.mynewsFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_PRESENT: {////////PRESENT
                if (layerActionFlg) {
                    // The gift box list opens without a result code, and the stored postbox badge
                    // is cleared after it starts.
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
                        Intent intent = new Intent(mActivity, CommonListActivity.class);
                        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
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
            break;
            case ON_ROOM_TOUCH_REFREGERATOR: {////////REFREGERATOR
                if (layerActionFlg) {
                    DebugManager.printLog("------ ROOM_TOUCH_REFREGERATOR -------");
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.food) {
                        Intent intent = new Intent(mActivity, RecipeActivity.class);
                        intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().isMyRoom());
                        intent.putExtra("ba_recipe_tab", RecipeActivity.TAB_COOK);
                        startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ROOM_HIDE_MENU: {
                // These two cases only show or hide the menu view; the overlay areas keep their
                // state.
                menu.setVisibility(View.GONE);
            }
            break;
            case ROOM_SHOW_MENU: {
                menu.setVisibility(View.VISIBLE);
            }
            break;
            case ON_ROOM_PUSH_BELL: {
                if (layerActionFlg) {
                    // The bell sends the push-bell medal request; its success handler has no body.
                    updateVisitorMedal();
                }
            }
            break;
            case ON_ROOM_TOUCH_START: {////////VISITOR LIST
                if (layerActionFlg) {
                    // In the own room the tap opens the visitor list. In another's room it starts
                    // the touch action when action points allow, with the UI disabled until
                    // ON_ROOM_TOUCH_ACTION_END leads to the footstamp reply.
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
                            Intent intent = new Intent(mActivity, CommonListActivity.class);
                            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
                            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                            intent.putExtra("visit_is_mine", true);
                            startActivity(intent);
                        } else {
                            showMenuAlert();
                        }
                    } else {
                        if (!dispEmptyActionPoint(ACTION_TYPES.ACTION_TOUCH)) {
                            return;
                        }
                        // Input stays disabled until sendFootStamp's reply re-enables it on
                        // success or failure.
                        onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_TOUCH_ACTION_START.value(), "");
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_ACTION_END: {
                // The touch animation has finished, so the sound plays and the footstamp is
                // recorded on the server.
                SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_TOUCH);
                sendFootStamp();
            }
            break;
            case ON_SLEEP_START: {
                if (layerActionFlg) {
                    // The native JSON brings isForce, isExist and isMove. After the action-point
                    // check, a false isForce leads to a confirmation or notice, a missing bed to a
                    // notice, and an immovable bed to a notice with the menu shown again. Each of
                    // these clears isSleep.
                    SpecialActionM m = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED)) {
                            isSleep = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER)) {
                            isSleep = true;
                        }

                    }
                    // When isForce is false the action is optional. In the own room a confirmation
                    // shows the cost and carries ACTION_BED; handlePopupButtons starts sleep again
                    // on the positive button after rechecking action points.
                    if (!m.isForce) {
                        isSleep = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_sleepy), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_BED)),
                                    ACTION_TYPES.ACTION_BED);
                        } else {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_sleepy));
                        }
                    } else {
                        if (!m.isExist) {
                            isSleep = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_sleepy));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_sleepy));
                            }
                        } else {
                            if (!m.isMove) {
                                isSleep = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_bed));
                                showMenu();
                            }
                        }
                    }
                    // Sleep starts only when isSleep is still true after the checks above. The
                    // menu is then hidden and input disabled until the completion handler shows it
                    // again.
                    if (isSleep) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_LACK_OF_DONUT: {
                // The dialog is tagged with REQ_CODE_GO_TO_DONA_SHOP_WATER, so its button result
                // is handled by that request code.
                Bundle data = NotificationDialog.makeBundle(
                        getString(R.string.l_not_enough_dona),
                        getString(R.string.m_not_enough_dona), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER);
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
            }
            break;
            case ON_SHOWER_START: {
                if (layerActionFlg) {
                    SpecialActionM m = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER)) {
                            isShower = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER)) {
                            isShower = true;
                        }
                    }
                    // Shower follows the same checks as sleep. The only difference is that the
                    // not-needed notice in another player's room also passes the visiting shower
                    // cost as an extra argument.
                    if (!m.isForce) {
                        isShower = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_bath), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER)),
                                    ACTION_TYPES.ACTION_SHOWER);
                        } else {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_bath),
                                    UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER_OTHER));
                        }
                    } else {
                        if (!m.isExist) {
                            isShower = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_bath));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_bath));
                            }

                        } else {
                            if (!m.isMove) {
                                isShower = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_bath));
                                showMenu();
                            }
                        }

                    }
                    if (isShower) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_TOILET_START: {
                // Toilet follows the same check sequence as sleep and shower, with its own
                // messages and ACTION_TOILET as the confirmation type.
                if (layerActionFlg) {
                    SpecialActionM m = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET)) {
                            isToilet = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER)) {
                            isToilet = true;
                        }
                    }
                    if (!m.isForce) {
                        isToilet = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_toilet), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_TOILET)),
                                    ACTION_TYPES.ACTION_TOILET);
                        } else {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_toilet));
                        }
                    } else {
                        if (!m.isExist) {
                            isToilet = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_toilet));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_toilet));
                            }
                        } else {
                            if (!m.isMove) {
                                isToilet = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_toilet));
                                showMenu();
                            }
                        }
                    }
                    if (isToilet) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_HUNGRY_START: /////HUNGRY
                if (layerActionFlg) {
                    // Hunger is passed on as GENERAL_HUNGRY, which this switch does not handle, so
                    // the superclass handles it.
                    onRequestUiAction(ALSL_ACTION_ID.GENERAL_HUNGRY);
                }
                break;
            case ON_SLEEP_COMPLETE: {
                // The server records the sleep, shower or toilet only when the native layer
                // reports that the animation has finished, not when it starts.
                updateParamForSleep();
            }
            break;
            case ON_SHOWER_COMPLETE: {
                updateParamForShower();
            }
            break;
            case ON_TOILET_COMPLETE: {
                updateParamForToilet();
            }
            break;
            case ON_ROOM_TOUCH_MINIMAIL: {////////MINIMAIL 1:1 TALK
                if (layerActionFlg) {
                    // Mini-mail taps clear the stored badge and open the talk screen without
                    // checking a MenuSetting flag.
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge.minimailFlag) {
                        badge.minimailFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                    Intent intent = OneToOneTalkActivity.newIntent(mActivity);
                    startActivity(intent);
                }
            }
            break;

            case ON_ROOM_TOUCH_SHOP: {////////SHOP
                if (layerActionFlg) {
                    // The room shop opens with ba_from_room set, without a MenuSetting check,
                    // unlike the shop button.
                    Intent intent = new Intent(mActivity, GeneralShopActivity.class);
                    intent.putExtra("ba_from_room", true);
                    startActivity(intent);
                }
            }
            break;
            case ON_PLANT_SEED_COMPLETE: {////////PLANT SEED
                // Planting checks action points but not layerActionFlg. When there are no action
                // points the case stops with break.
                if (!dispEmptyActionPoint(ACTION_TYPES.ACTION_PLANT_SEED)) {
                    break;
                }
                PlantPosM item = PocketColonyDirector.getInstance()
                        .getObjectFromDataJson((String) args[0], PlantPosM.class);
                onSendPlantSeed(item);
            }
            break;
            case ON_PLANT_HARVEST_START: {////////PLANT HARVEST
                // Harvest needs both the layer gate and enough crop action points before the crop
                // request is sent.
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    PlantItemM item = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    onSendPlantCrop(item);
                }
            }
            break;
            case ON_PLANT_REMOVE_START: {////////PLANT REMOVE
                if (layerActionFlg) {
                    JSONObject jsonData = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) args[0]);
                    try {
                        // intVal in the JSON is the plant seq sent to the delete request. Any
                        // exception, JSON or otherwise, is only logged.
                        onSendPlantRemove(jsonData.getInt("intVal"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case ON_PLANT_REMOVE_CONFIRM: {////////PLANT REMOVE
                // The confirmation carries REQ_CODE_PLANT_REMOVE, so its answer is handled by that
                // request code.
                Bundle data = NotificationDialog.makeBundle(
                        getString(R.string.l_only_6_possible),
                        getString(R.string.l_plant_remove_info),
                        2, PC_Variables.REQ_CODE_PLANT_REMOVE);
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
            }
            break;
            case ON_PLANT_PRESENT_START: {
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    // Input stays disabled through the gift flow until the gift list opens through
                    // onStartPlantPresent, or until a failed info request calls showMenu.
                    onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
                    PlantItemM item = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    getPlantCropInfo(item);
                }
            }
            break;
            case ON_PLANT_POWER_START: {
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_POWER)) {
                    PlantItemM item = PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    onSendPlantPower(item);
                }
            }
            break;
            case ON_CROP_ADAPT_COMPLETE: {
                // Falls back to the director's stored crop object when this handler has no crop
                // reply; for example after request code 37771 cleared cropModel.
                if (cropModel == null) {
                    cropModel = PocketColonyDirector.getInstance().getPlantCropObj();
                }
                onSuccessPlantCrop(cropModel);
            }
            break;
            case ON_CROP_FOR_PRESENT_COMPLETE: {
                // The native crop animation for a gift has finished, so the gift list opens with
                // the item stored in target.
                onStartPlantPresent();
            }
            break;
            case ON_TOUCH_DOOR: {
                // A door touch only disables input here; ENTER_DOOR does the move.
                onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
            }
            break;
            case ON_ROLLUP_DONA_BYONE:  {
                // Marks the roll-up as one-step rather than a set before the single donut
                // increment is shown.
                isDonaBigSet = false;
                showRewardDonaByOne(1);
            }
            case ON_ROLLUP_EXP_BYONE: {
                showExp();
            }
            break;
            case ON_COMPLETE_DROP_EXP:  {
                // The experience drop has finished: the popup flag is cleared and
                // alreadyOnCompleteDropExp is set before queued messages are checked again.
                nowShowingPopup = false;
                alreadyOnCompleteDropExp = true;
                checkCommonMessage();
            }
            break;
            case ON_CHECK_QUEST_QUEUE: {
                checkCommonMessage();
            }
            break;
            case ON_GALAXY_POPUP_CLOSE: {
                // Both popup flags are cleared, so onBackPressed no longer sends their close
                // commands, and the side menus come back.
                isQuestPopupOpen = false;
                isTipPopupOpen = false;
                closeGalaxyMenu();
            }
            break;
            case ON_SHOW_MENU:  {
                showAllMenu();
            }
            break;
            case ON_HIDE_MENU: {
                hideAllMenu();
            }
            break;
            case ON_SHOW_GALAXY_MENU: {
                showGalaxyMenu();
            }
            break;
            case ON_EXIT_GALAXY_MAP: {

            }
            break;
            case ON_SPOTLIGHT_SCENE_START:  {
                // Menus are hidden before the superclass shows the spotlight scene.
                hideAllMenu();
                super.onRequestUiAction(action, args);
            }
            break;
            case ON_SPOTLIGHT_SCENE_CLOSE:  {
                // Closing a spotlight whose type is 11 goes to the galaxy map instead of restoring
                // the menus. The type string is parsed with Integer.parseInt, so a non-numeric
                // value throws NumberFormatException.
                String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "type");
                if (type != null && Integer.parseInt(type) == 11) {
                    gotoGalaxpMap();
                } else {
                    showAllMenu();
                    super.onRequestUiAction(action, args);
                }
            }
            break;
            case ON_COOK_COMPLETE: {
                // Both flags are set before cookCompleteSend, so its success branch calls
                // cookComplete right away.
                cookAnimationCompleteFlag = true;
                cookSendCompleteFlag = true;
                cookCompleteSend();
            }
            break;
            case ON_ROLLUP_DONA_BYSET: {
                isDonaBigSet = true;
                // A master value of 1 refreshes the donut display from the director's full paid
                // plus free total. Otherwise value holds the count to show, and a missing key
                // leaves 0 after the logged exception.
                String szTemp = (String) args[0];
                JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
                int isMaster = 0;
                int donut = 0;
                try {
                    isMaster = jsondata.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing master means 0 here, so the JSON value path is used.
                if (isMaster == 1) {
                    updateDonutWithMaster(PocketColonyDirector.getInstance().getAmount().getDonapayamt()
                            + PocketColonyDirector.getInstance().getAmount().getDonafreeamt());
                } else {
                    try {
                        donut = jsondata.getInt("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateDonut(donut);
                }
            }
            break;
            case ON_ROLLUP_EXP_BYSET: {
                String szTemp = (String) args[0];
                // Same master rule as donuts: 1 uses the stored level data, anything else reads
                // level, exp and expMax from the JSON. Missing keys leave 0 after the logged
                // exception.
                JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
                int isMaster = 0;
                int level = 0;
                int exp = 0;
                int expMax = 0;
                try {
                    isMaster = jsondata.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isMaster == 1) {
                    updateExpWithMaster();
                } else {
                    try {
                        level = jsondata.getInt("level");
                        exp = jsondata.getInt("exp");
                        expMax = jsondata.getInt("expMax");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateExpWithLevel(level, exp, expMax);
                }
            }
            break;
            case ON_DONA_BALANCE_SET: {
                // Clearing alreadyShownBigDona lets fillDonaInfo rewrite the label with the new
                // balance.
                alreadyShownBigDona = false;
                fillDonaInfo();
            }
            break;
            case SHOW_LOADING: {
                DebugManager.printLog("debug03", "show loading : native");
                // Loading shown at native request has no message text.
                showLoading(true, "");
            }
            break;
            case HIDE_LOADING: {
                DebugManager.printLog("debug03", "hide loading : native");
                showLoading(false, "");
            }
            break;
            case ON_CLOSE_COORDIEVENT: {
                closeFashionFever();
                showAllMenu();
            }
            break;
            case ON_SHOW_MY_PROFILE: {
                if (!ifShowProfileTip()) {
                    // The analytics event is logged only when the current place is a planet.
                    if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
                    // The second argument is true when this handler's screen id is not the room
                    // screen.
                    mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), (mMyScreenId != PC_Variables.ScreenId.ROOM), true);
                }
            }
            break;
            default:
                // Everything not handled above, including ENABLE_UI, DISABLE_UI and the general
                // popups, goes to the superclass.
                super.onRequestUiAction(action, args);
                break;
        }
    }

    /**
     * Redraws the level number and bar from the stored userLevel after a master roll-up. Bar
     * progress uses userLevelExp, while the centre text shows userLevel's own experience.
     */
    public void updateExpWithMaster() {
        NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
        if (numberDraw != null) {
            numberDraw.setDrawText(userLevel.getUserColonianLevel() + "");
            numberDraw.requestLayout();
        }

        // Only the label text is set here; its visibility stays as earlier code left it.
        TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
        tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());

        if (userLevel != null && i_oth_level != null) {
            if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
                i_oth_level.setLeftText(getString(R.string.l_level_max));
                i_oth_level.setCenterText(null);
                i_oth_level.setRightText(null);
                i_oth_level.setMax(100);
                i_oth_level.setProgress(100);
            }
            else {
                i_oth_level.setRightText(null);
                i_oth_level.setLeftText(null);
                i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
                i_oth_level.setProgress(userLevelExp);
            }
        }
    }

    /**
     * Applies a native roll-up step: exp and expMax are written into userLevel, then the number
     * and bar show them. For example, level 5 with exp 40 and expMax 120, below the cap, shows 40
     * on a bar whose maximum is 120. The cap test for the bar uses the passed level.
     */
    public void updateExpWithLevel(int level, int exp, int expMax) {
        NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
        if (numberDraw != null) {
            numberDraw.setDrawText(level + "");
            numberDraw.requestLayout();
        }

        if (userLevel != null && i_oth_level != null) {
            // Writing into userLevel changes the object shared through the director, so later
            // refreshes start from these values.
            userLevel.setUserLevelExp(exp);
            userLevel.setCurrentLevelMaxExp(expMax);

            TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
            if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()){
                tMaxLevel.setVisibility(View.GONE);
            }
            else {
                tMaxLevel.setVisibility(View.VISIBLE);
                tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
            }

            // At or above the cap the bar is pinned full with the max-level text, as in
            // initScreen.
            if (level >= userLevel.getMaxLevelMaster()) {
                i_oth_level.setLeftText(getString(R.string.l_level_max));
                i_oth_level.setCenterText(null);
                i_oth_level.setRightText(null);
                i_oth_level.setMax(100);
                i_oth_level.setProgress(100);
            }
            else {
                i_oth_level.setRightText(null);
                i_oth_level.setLeftText(null);
                i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                i_oth_level.setMax(expMax);
                i_oth_level.setProgress(exp);
            }
        }
    }

    //region Cooking
    @Override
    public void cookCompleteSend() {
        // Reports the finished cook to the server with recipe, skill and points. The success
        // branch finishes only after the animation flag is also set. A failure shows the error and
        // makes the overlay visible again, because it was hidden when the cook started.
        CookThread thread = new CookThread("/rpc/cook/complete");
        thread.addParam("recipeid", this.selectedRecipe);
        thread.addParam("skillid", this.use_skillid);
        // cookpnt is the cook point times its rate; for example, 50 points at rate 2 sends 100.
        thread.addParam("cookpnt", this.cookProcModel.point.cookpoint * this.cookProcModel.point.rate);
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess() && obj != null) {
                    // The reply arrives on the worker thread, so both outcomes are posted to the
                    // UI thread.
                    RoomUIHandler.this.mActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            cookSendCompleteFlag = true;
                            if (cookAnimationCompleteFlag) {
                                cookComplete();
                            }
                        }
                    });
                }
                else {
                    RoomUIHandler.this.mActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // mMyScreen was hidden by initScreenAfterLayerReady when the cook
                            // started; this shows it again after a failure.
                            RoomUIHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            mMyScreen.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        thread.start();
    }
    //endregion

    //region Homescreen

    public void showProfileDialog() {
    }
    //endregion

    //region Plant

    /*
	 * プラント起動
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_seed_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_seed_completeを設定する
	 */
    public void onSendPlantSeed(final PlantPosM model) {
        // Sends the planting with item number and grid position. Both outcomes are handled on the
        // UI thread, and both end by sending SET_PLANT_SEED_COMPLETE to the native layer, with
        // data on success and a false success value on failure.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_germinating));
        PlantThread thread = new PlantThread("/rpc/plant/planting");
        thread.addParam("itemno", model.itemno);
        thread.addParam("gridx", model.gridx);
        thread.addParam("gridy", model.gridy);
        thread.addParam("gridz", model.gridz);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The original position model is passed through so the native payload
                            // can combine it with the server reply.
                            onSuccessPlant(result.getResultData(), model);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPlant(result);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Hides loading and sends the reply and the position together as the seed-complete payload.
     */
    public void onSuccessPlant(Object obj, PlantPosM model) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        String data = PocketColonyDirector.getInstance().makeStringWithObjValues(obj, model);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_SEED_COMPLETE.value(), data);
        PlantM.Planting object = (PlantM.Planting) obj;
        // A reward above 0 shows the donut reward; otherwise queued messages are checked. The same
        // pattern ends the power, room action and footstamp handlers.
        if (object.rewarddona > 0) {
            showRewardDona(object.rewarddona);
        }
        else {
            checkCommonMessage();
        }
    }

    /**
     * Failure path: loading is hidden, the server error is shown, and the native layer is told the
     * planting failed.
     */
    public void onFailPlant(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_SEED_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /*
	 * プラント収穫
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_harvest_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_harvest_completeを設定する
	 */
    public void onSendPlantCrop(final PlantItemM model) {
        // Sends the harvest. On success the reply is kept in cropModel and handed to the native
        // adapt animation. The harvest finishes later when ON_CROP_ADAPT_COMPLETE calls
        // onSuccessPlantCrop. A success with a null object counts as a failure.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_harvesting));
        PlantThread thread = new PlantThread("/rpc/plant/crop");
        thread.addParam("itemno", model.itemno);
        thread.addParam("seq", model.seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess() && obj != null) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Kept so ON_CROP_ADAPT_COMPLETE can finish with the same reply.
                            cropModel = (PlantM.Crop) obj;
                            String data = PocketColonyDirector.getInstance().makeStringWithObjValue(cropModel);
                            // The native adapt command expects the crop wrapped under a data key.
                            data = "{\"data\":"+data+"}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_ADAPT_START.value(), data);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPlantCrop(result);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Builds the harvest popup bundle, shows any donut reward or queued message, refreshes the
     * bars, and tells the native layer the harvest succeeded.
     */
    public void onSuccessPlantCrop(PlantM.Crop obj){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        Bundle bundle = new Bundle();
        bundle.putString("kind","plant");
        // The icon key is item number and item type joined by an underscore; for example, itemno
        // 120 and itemtype A give 120_A. Locale.US keeps the digits in ASCII.
        bundle.putString("icon",String.format(Locale.US, "%d_%s", obj.data.itemno, obj.data.itemtype));
        bundle.putString("name",obj.data.itemname);

        bundle.putBoolean("dispflag",false);
        bundle.putString("dispvalue","");
        // harvestevent is added only for a non-null, non-empty event id.
        if(obj.data.eventid != null && obj.data.eventid.length() > 0){
            bundle.putString("harvestevent",obj.data.eventid);
        }
        bundle.putString("dispvalue","");
        if(obj.data.eventid != null && obj.data.eventid.length() > 0){
            bundle.putString("harvestevent",obj.data.eventid);
        }

        bundle.putString("itemkind", obj.data.itemkind);
        // With a reward, userdata marks the popup as a harvest and userdata2 carries the donut
        // amount.
        if (obj.rewarddona > 0){
            bundle.putInt("userdata", AbstractCommonDialog.DID_HARVEST);
            bundle.putInt("userdata2", obj.rewarddona);
            showRewardDona(obj.rewarddona);
        }
        else{
            checkCommonMessage();
        }

        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HARVEST, bundle);
        updateUserPointUI();
        // The native layer gets a true success value after the popup and UI refresh have been
        // requested.
        String data = PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(true);

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), data);
    }

    /**
     * Failure path: loading is hidden, the error is shown, and the native layer gets a false
     * harvest result.
     */
    public void onFailPlantCrop(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /*
	 * プラント消去
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_remove_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_remove_completeを設定する
	 */
    public void onSendPlantRemove(int seq){
        // Deletes the plant with the given seq. Either outcome hides loading, re-enables input,
        // shows the menu and sends SET_PLANT_REMOVE_COMPLETE with true or false.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING,getString(R.string.l_plant_disposing_of_palnt));
        PlantThread thread = new PlantThread("/rpc/plant/delete");
        thread.addParam("seq",seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity,true){
            @Override
            protected void onComplete(JsonResultModel jsonResultModel,Object obj){
                if(jsonResultModel.isSuccess()){
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            onSuccessPlantRemove();
                        }
                    });
                }else {
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            onFailPlantRemove(jsonResultModel);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * UI is restored before the native layer is told, so the room is usable once the plant
     * disappears.
     */
    public void onSuccessPlantRemove(){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();

        String data = PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(true);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), data);
    }

    /**
     * Same restore as success, plus the error dialog, then a false result to the native layer.
     */
    public void onFailPlantRemove(JsonResultModel jsonResultModel){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jsonResultModel)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /**
     * Stores the chosen crop and starts the native crop-for-present animation. The no-argument
     * overload continues once that animation reports completion.
     */
    public void onStartPlantPresent(CommonItemM info){
        target = info;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(target));
    }

    /**
     * Opens the free gift list with the stored crop. A count of 0 or more puts it in the list; a
     * negative count opens the list empty.
     */
    public void onStartPlantPresent() {
        ArrayList<CommonItemM> presentList = new ArrayList<CommonItemM>();
        if(target.count >= 0){
            presentList.add(target);
        }
        showMenu();
        // The result comes back under REQ_CODE_PLANT_PRESNET, and the menu was shown again just
        // before.
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("ba_shopping_list", presentList);
        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
        startActivityForResult(intent, PC_Variables.REQ_CODE_PLANT_PRESNET);
    }

    /**
     * Looks up present info for the crop's item. The item number is parsed from a string, so a
     * non-numeric itemno throws NumberFormatException. Only the first returned item is used, and
     * its seq comes from the plant rather than the reply.
     */
    public void getPlantCropInfo(final PlantItemM model){
        final CommonItemM target = new CommonItemM();
        target.btype="R";
        List<Integer> itemNoList = new ArrayList<Integer>();
        // One item number is requested, so datas.get(0) below refers to it.
        itemNoList.add(Integer.parseInt(model.itemno));
        PresentThread.info(itemNoList, PresentThread.PresentType.PLANT, PresentThread.ItemKind.FOOD_INGREDIENT, new PocketColonyCompleteListener(){
            @Override
            public void onCompleteAction(JsonResultModel result) {
                if (result.success) {
                    //持ち物数を取得
                    PresentM.InfoResultData countList = (PresentM.InfoResultData) result.getResultData();

                    // 正常データの場合データが入力されるが、流石にこれの成功可非判定がわからないのでチェックする
                    if(countList.datas != null){
                        PresentM.InfoResultData.Item item = countList.datas.get(0);
                        target.itemname = item.itemname;
                        target.itemtype = item.itemtype;
                        target.itemno = item.itemno;
                        // The plant's seq identifies which planted instance is gifted.
                        target.itemseq = model.seq;
                        target.btype = "R";
                        RoomUIHandler.this.onStartPlantPresent(target);
                    }
                }
                else {
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Failure re-enables the UI disabled by ON_PLANT_PRESENT_START and
                            // shows the server error.
                            RoomUIHandler.this.showMenu();
                            RoomUIHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends grow-power for a plant. Success passes the plant and reply to the native layer as
     * SET_PLANT_POWER_COMPLETE. A failure, or a success with a null object, reports false.
     */
    public void onSendPlantPower(final PlantItemM model) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_giving_power));
        PlantThread thread = new PlantThread("/rpc/plant/growpower");
        thread.addParam("itemno", model.itemno);
        thread.addParam("seq", model.seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                if (result.isSuccess() && obj != null) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessPower(model, obj);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPower(result);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * The payload puts the plant model first and the reply second, the reverse of onSuccessPlant's
     * order.
     */
    public void onSuccessPower(PlantItemM model,Object obj) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        String data = PocketColonyDirector.getInstance().makeStringWithObjValues(model,obj);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), data);
        PlantM.Growpower object = (PlantM.Growpower) obj;
        if (object.rewarddona > 0) {
            showRewardDona(object.rewarddona);
        }
        else {
            checkCommonMessage();
        }
    }

    /**
     * Failure path: loading is hidden, the error is shown, and the native layer gets a false power
     * result.
     */
    public void onFailPower(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }
    //endregion

    //region Screenshot

    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, final byte[] _bytes, final int _nSize, int _nWidth, int _nHeight) {
        // Handles the screenshot buffer. A null buffer, or one whose length differs from _nSize,
        // hides loading, shows a failure dialog and returns before super. Otherwise the bytes are
        // saved locally and the posting screen opens under request code 216, whose result hides
        // loading in onActivityResult.
        if (_ID == JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE) {
            // Buffers from other ids skip this block and go straight to the superclass call.
            if (_bytes == null || _bytes.length != _nSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RoomUIHandler.this.showLoading(false, null);
                        RoomUIHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                NotificationDialog.makeBundle(RoomUIHandler.this.getString(R.string.l_modification_fail),
                                                              RoomUIHandler.this.getString(R.string.m_modification_fail)));
                    }
                });
                return;
            }

            // 投稿画面を開く前にスクリーンショットのバイト列をローカルに保存する
            ImageUtil.saveScreenshotToLocal(_bytes, mActivity);

            Intent intent;
            // A particular APPID string resource selects the older posting activity; any other
            // value uses the newer one.
            if (getString(R.string.APPID).equals("21005"))
            {
                intent = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
            }
            else
            {
                intent = new Intent(mActivity, PostFBScreenshotActivity.class);
            }
            // onActivityResult checks code 216 to hide the loading indicator when posting returns.
            startActivityForResult(intent, 216);
        }

        // A successful screenshot also reaches the superclass after the posting screen is started.
        super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
    }

    /**
     * Asks the native layer for a screenshot; the bytes return through onByteBufferFromJNI.
     */
    public void getScreenshot(View button) {
        JNIInterface.takeScreenshot();
    }
  /**
   * Handles overlay buttons by view id. It returns true for everything handled here and passes
   * unknown ids to the superclass.
   */
  @Override
  public boolean handleButtons(View button)
  {
    // A press within 1000 ms of the previous one is ignored and reported as handled. The time is
    // updated even then, so taps at 0, 900 and 1800 ms act only on the first.
    if(System.currentTimeMillis() - lastClickTime < 1000 )
    {
      lastClickTime = System.currentTimeMillis();
      return true;
    }
    lastClickTime = System.currentTimeMillis();
    // The click sound plays only for presses that get past the guard.
    SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
    DebugManager.printLog("------ RoomUIHandler handleButons -----");
    // The shop opens only when allowed by the shop MenuSetting flag. initScreen also calls this
    // path to reopen a pending shop.
    if (button.getId() == R.id.i_btn_shop)
    {
      if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
          Intent intent = new Intent(this.mActivity, GeneralShopActivity.class);
          intent.putExtra("ba_from_room", true);
          startActivity(intent);
      } else {
          showMenuAlert();
      }
    }
    else if(button.getId() == R.id.i_btn_energy_plus)
    {
        // The energy plus button opens the hunger popup directly, with no flag check.
        openHungryPopup();
    }
    else if(button.getId() == R.id.i_btn_quest)
    {
        // The quest popup hides the side menus first, and the flag lets back presses close it
        // through SET_CLOSE_POPUP.
        showGalaxyMenu();
        JNIInterface.set(ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(),"");
        isQuestPopupOpen = true;
    }
    else if(button.getId() == R.id.i_btn_contest)
    {


        // The contest list is opened in a separate avatar activity with the contest entry screen
        // id.
        Intent intent = new Intent(mActivity, AvatarActivity.class);
        intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
        startActivity(intent);
        // Estimates the server time in milliseconds as client time elapsed since binding plus
        // server time at binding. For example, binding at client 1000 s and server 1005 s, with
        // client now at 1010000 ms, gives 10000 + 1005000 = 1015000.
        long nowtime = (System.currentTimeMillis() - PocketColonyDirector.getInstance().getBindedClientTime() * 1000L) + PocketColonyDirector.getInstance().getSystemTime() * 1000L;
        // Whichever contest phase contains nowtime has its pushed flag reset to 0: entry from
        // entry start up to vote start, vote up to ranking start, ranking up to end. Outside all
        // phases, or with missing preferences, nothing is saved.
        if(ResourcesUtil.isContainPreference("pk_contest_entry_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_vote_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed",0);
        }
        else if(ResourcesUtil.isContainPreference("pk_contest_vote_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed",0);
        }
        else if(ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_endtime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed",0);
        }
    }
    else if(button.getId() == R.id.i_btn_ticketshop)
    {
        Intent intent = new Intent(mActivity, TicketShopActivity.class);
        // The ticket shop result comes back as 37741, where result code 9 hides the ticket shop
        // button.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 37741);

        // update newflag
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        // The stored ticket badge is cleared once the shop opens.
        if(badge.gticketFlag)
        {
            badge.gticketFlag = false;
            BadgeUtil.getInstance().saveBadgeInfo(badge);
        }
    }
    else if (button.getId() == R.id.i_btn_visitlist)
    {
      // The own visitor list needs the visitorlist setting and shows the player's visitors, with
      // visit_is_mine true.
      if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
          Intent intent = new Intent(this.mActivity, CommonListActivity.class);
          intent.putExtra("comlistid", ListId.VISITOR_LIST);
          intent.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
          intent.putExtra("visit_is_mine", true);
          startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
      } else {
         showMenuAlert();
      }
    }
    else if (button.getId() == R.id.i_btn_visitlist_other)
    {
        // The other-room visitor list has no MenuSetting check and passes visit_is_mine false.
        Intent intent = new Intent(this.mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", ListId.VISITOR_LIST);
        intent.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
        intent.putExtra("visit_is_mine", false);
        startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
    }
    else if (button.getId() == R.id.i_btn_dona_plus)
    {
      // showDonaShop also hides any premium banner and stops its countdown.
      showDonaShop(button);
    }
    else if (button.getId() == R.id.i_btn_src_map)
    {
      gotoGalaxpMap();
    }
    else if (button.getId() == R.id.i_btn_tip)
    {
      callNativeTip();
    }
    else if(button.getId() == R.id.i_btn_src_fashion_fever)
    {
        rotateEventButton();
    }
    else if(button.getId() == R.id.i_btn_src_planet_fever)
    {
        rotatePlanetEventButton();
    }
    else if(button.getId() == R.id.i_btn_market)
    {
        DebugManager.printLog("debug05","go to market.");
        gotoMarket();
    }
    else if(button.getId() == R.id.i_btn_xmas)
    {
        rotateXmasEventButton();
    }
    else
    {
      // Ids not listed here are left to the superclass, whose return value is passed back.
      return super.handleButtons(button);
    }

    return true;
  }

  /**
   * Tilts the button 7 degrees around its bottom-left corner (pivot 0 horizontally, 1 vertically,
   * relative to itself) for 100 ms, then opens the event when the animation ends.
   */
  public void rotateXmasEventButton()
  {
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoXmasEvent();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_xmas).startAnimation(animButton);
  }

  /**
   * Repeats initScreen's check on the first event link before acting, so it does nothing when the
   * link is missing or too short.
   */
  public void gotoXmasEvent()
  {
      if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1)
      {
          // One specific link value opens the native event popup. Any other link is treated as a
          // URL and shown in the web browser dialog.
          if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.equals("XMAS2015"))
          {
              isXmasEventPopupOpen = true;
              JNIInterface.goToXmasEventPopup();
          }
          else
          {
              Bundle bundle = new Bundle();
              bundle.putString("url", PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl);
              showDialog(AbstractCommonDialog.DID_WEB_BROWSER, bundle);
          }
      }
  }

  /**
   * Same tilt as the event button, then opens the fashion fever popup.
   */
  public void rotateEventButton()
  {
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoFashionFever();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_src_fashion_fever).startAnimation(animButton);

  }

  /**
   * Same tilt, then opens the planet fever popup.
   */
  public void rotatePlanetEventButton()
  {
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoPlanetFever();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_src_planet_fever).startAnimation(animButton);
  }


  /**
   * Both fever popups and the market set isCoordiEventPopupOpen, so back presses send
   * SET_COORDIEVENT_BACKBUTTON. ON_CLOSE_COORDIEVENT clears it through closeFashionFever.
   */
  private void gotoFashionFever()
  {
      JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_POPUP.value(),"");
      isCoordiEventPopupOpen = true;
  }

  /**
   * Shares the coordinate event flag with the fashion popup, so back handling is the same for
   * both.
   */
  private void gotoPlanetFever()
  {
      JNIInterface.set(ALI_SET_ID.SET_PLANETFEVER_POPUP.value(),"");
      isCoordiEventPopupOpen = true;
  }

  /**
   * Clears the flag shared by the fever popups and the market.
   */
  private void closeFashionFever()
  {
      isCoordiEventPopupOpen = false;
  }



  /**
   * The market is pushed as a screen with no arguments, and it also sets the shared back-press
   * flag.
   */
  private void gotoMarket()
  {
      pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET,null);
      isCoordiEventPopupOpen = true;
  }


	/**
	 * Back first closes an open sub menu. With none open, the first open popup among quest, tip
	 * and coordinate event gets its native close command. Only when none is open does the press
	 * reach the superclass. Returns true when handled here.
	 */
	@Override
	public boolean onBackPressed()
	{
		// hideSubMenu returns whether a sub menu was open and closed; if so, that is the whole
		// back action.
		if(!menu.hideSubMenu())
		{
            if(isQuestPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
            }
            else if(isTipPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
            }
            else if(isCoordiEventPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_BACKBUTTON.value(), "");
            }
            else
            {
                // The popup flags are not cleared here; the native close events clear them.
                return super.onBackPressed();
            }
		}

		return true;
	}

  /**
   * Fetches the cook procedure for a pending cook. On success the director's three ids go back to
   * -1 on the worker thread, and the result food is cached and reserved in the native layer on the
   * UI thread. Failure shows the error.
   */
  private void getDataForCooking(int recipeid, int cookeritemno, int skillid) {
      CookThread thread = new CookThread("/rpc/cook/proc");
      thread.addParam("recipeid", recipeid);
      thread.addParam("cookeritemno", cookeritemno);
      thread.addParam("skillid", skillid);
      thread.setCompleteListener(new PocketColonyListener(getActivity(), false) {
          @Override
          protected void onComplete(final JsonResultModel result, final Object obj) {
              if (result.isSuccess() && obj != null) {
                  // Resetting to -1 ends the pending state that initScreenAfterLayerReady checks,
                  // so the cook is not started a second time.
                  PocketColonyDirector.getInstance().setRecipeid(-1);
                  PocketColonyDirector.getInstance().setCookeritemno(-1);
                  PocketColonyDirector.getInstance().setSkillid(-1);
                  RoomUIHandler.this.getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                          // The result food's number, type and food flag are kept in fields for
                          // the later completion and gift steps.
                          cookProcModel = (CookM.CookProcPublic)obj;
                          selectedFood_itemno = cookProcModel.resultfood.itemno;
                          selectedFood_itemtype = cookProcModel.resultfood.itemtype;
                          selectedFood_isfood = cookProcModel.resultfood.isfood;
                          JNIInterface.set(ALI_SET_ID.SET_RESERVE_COOK.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel));
                      }
                  });
              } else {
                  // On failure the ids keep their values and the overlay stays hidden.
                  RoomUIHandler.this.getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          RoomUIHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                      }
                  });
              }
          }
      });
      thread.start();
  }

  /**
   * Checks request codes in turn. The first three ifs act on their own codes, the Facebook session
   * gets the result when it applies, and the donut label is rewritten for every result. Then one
   * else-if branch handles the rest, and the superclass always gets the result last.
   */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
      // Code 216 is the screenshot posting screen started in onByteBufferFromJNI.
      if(requestCode == 216)
      {
          showLoading(false, null);
      }

      // Code 37771 only clears cropModel, so a later ON_CROP_ADAPT_COMPLETE uses the director's
      // crop object.
      if(requestCode == 37771)
      {
          DebugManager.printLog("debug05","pay ok ");
          cropModel = null;
      }
      // With RESULT_OK for code 37772, a success JSON, as UTF-8 bytes, is passed to the native
      // gumball ticket receiver.
      if(requestCode == 37772)
      {
          if(resultCode == Activity.RESULT_OK)
          {
              String response = "{\"success\":1}";
              JNIInterface.purchaseGumballTicketSetReceive(response.getBytes(Charset.forName("UTF-8")));
          }
      }
      // The active Facebook session gets the result only when there is data and a session exists.
      if(data != null && Session.getActiveSession()  != null)
      {
          Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, resultCode, data);
      }
      ((TextView)findViewById(R.id.i_txt_cur_dona)).setText(""+PocketColonyDirector.getInstance().getTotalDona());
      // The gacha list can ask for the gacha shop screen through its result code.
      if(requestCode == PC_Variables.REQ_CODE_GACHA_SHOP)
      {

          if (resultCode == PC_Variables.RES_CODE_OPEN_GACHA_SHOP)
          {
              pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
          }

      }
      else if(requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT_AFTER_COOKING) {
          // With RESULT_OK the food is hidden and the overlay shown again. Any other result shows
          // the eat menu again instead.
          if(resultCode == Activity.RESULT_OK)
          {
              JNIInterface.set(ALI_SET_ID.SET_HIDE_FOOD.value(),"");
              // A missing point extra counts as 0, and only a positive point shows the gift cook
              // point.
              int point = data.getIntExtra("ba_get_recipe_point",0);
              if(point > 0)
              {
                  CookPointM model = new CookPointM();
                  model.point = point;
                  model.isGift = true;
                  JNIInterface.set(ALI_SET_ID.SET_SHOW_COOKPOINT.value(),PocketColonyDirector.getInstance().makeStringWithObjValue(model));
              }
              mMyScreen.setVisibility(View.VISIBLE);
          }
          else
          {
              JNIInterface.set(ALI_SET_ID.SET_DISP_EAT_MENU.value(),"");
          }
      }
      else if(requestCode == 37747){

          // After the donut shop the label is refreshed and the balance is sent as
          // {"data":{"donut":N}}; for example, 150 gives {"data":{"donut":150}}.
          fillDonaInfo();

          int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
          String info_str = "{\"data\":{\"donut\":"+donaCnt+"}}";
          DebugManager.printLog("debug03", " dona info : "+info_str);
          JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(),info_str);
      }
      else if(requestCode == 37741)
      {
          // Result code 9 clears the gticket flag in the startup auth data, if present, and hides
          // the ticket shop button.
          if(resultCode == 9)
          {
              if(PocketColonyDirector.getInstance().getStartUpAuth() != null)
              {
                  PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
              }
              findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
          }
      }
      else if(requestCode == PC_Variables.REQ_CODE_COMMON_MENU)
      {
          // The common menu can ask for the tip popup or the intro popup. The intro hides all
          // menus before the native popup is requested.
          if(resultCode == PC_Variables.RES_CODE_COMMON_MENU_TIP)
          {
              DebugManager.printLog("debug03","tip clicked ");
              callNativeTip();
          }
          else if(resultCode == PC_Variables.RES_CODE_COMMON_MENU_INTRO)
          {
              DebugManager.printLog("debug03", " COMMON_MENU_INTRO called");
              hideAllMenu();
              JNIInterface.set(ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(),"");

          }
      }
      // The superclass sees every result, including those handled above.
      return super.onActivityResult(requestCode, resultCode, data);
  }

    /**
     * Handles popup button presses by userdata code. Each branch here returns true except the
     * block-confirmed branch, which moves to the player's planet.
     */
    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2)
    {
        // userdata 215 hides the map area and resets its count text to 0.
        if(userdata == 215)
        {
          findViewById(R.id.i_lay_src_map).setVisibility(View.GONE);
          ((TextView)findViewById(R.id.i_btn_src_map_count)).setText("0");
          return true;
        }
        else if(button.getId() == R.id.i_btn_seed_event)
        {
          // The seed event button opens the native event popup whatever the userdata.
          JNIInterface.goToXmasEventPopup();
          return true;
        }
        else if(userdata == PC_Variables.REQ_CODE_LAYER_CONFIRMATION)
        {
            // Only the positive button acts; any other button just closes the confirmation.
            if (button.getId() == R.id.i_btn_positive) {

                // userData2 carries the ACTION_TYPES ordinal that the confirmation was opened
                // with.
                int type = (Integer)userData2;

                // The positive answer rechecks action points, choosing the other-room kind when
                // visiting. It hides the menu and starts sleep only if the check passes.
                if(type == ACTION_TYPES.ACTION_BED.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_BED)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        JNIInterface.set(ALI_SET_ID.SET_SLEEP_START.value(), "");
                    }
                } else if(type == ACTION_TYPES.ACTION_SHOWER.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        JNIInterface.set(ALI_SET_ID.SET_SHOWER_START.value(), "");
                    }
                }

                else if(type == ACTION_TYPES.ACTION_TOILET.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        JNIInterface.set(ALI_SET_ID.SET_TOILET_START.value(), "");
                    }
                }

              // Hunger is a separate if after the chain; it reopens the hunger popup on the
              // positive answer.
              if(type == ACTION_TYPES.ACTION_HUNGRY.ordinal()) {
                  openHungryPopup();
              }
            }

            // The confirmation counts as handled whether or not an action started.
            return true;
        }

        else if(userdata == 4)
        {
          // userdata 4: the positive button moves to the player's own room, and the other button
          // shows a notice that decorating is done in one's own room.
          if(button.getId() == R.id.i_btn_positive)
          {
            loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),PocketColonyDirector.getInstance().getMyUserProfile().nickname);
          }
          else
          {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_room), getString(R.string.m_decorate_room_in_my_room)));
          }

          return true;
        }
        else if(userdata == 789)
        {
          // userdata 789: the positive button opens the Facebook account settings list; either
          // button counts as handled.
          if(button.getId() == R.id.i_btn_positive)
          {
            //move to FacebookSetting
            Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
            intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
            intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
            startActivity(intent);
          }

          return true;
        }
        else if(userdata == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR)
      {
        DebugManager.printLog("debug03","room  : block done, go to own planet");
        loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),PocketColonyDirector.getInstance().getMyUserProfile().nickname);
      }

        return super.handlePopupButtons(button, userdata, userData2);
    }
    
    /** バッジ表示更新 */
    @Override
    protected void updateBadgeInfo() {
        // Pushes stored badge flags to the menu. The shop "new" mark shows when any of the eight
        // flags in this condition is set. A null badge leaves everything unchanged.
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            menu.setBadgeInfo(badge);
            if (badge.fashionFlag || badge.interiorFlag || badge.plantFlag || badge.dailyFlag || badge.gachaFlag || badge.compFlag || badge.luckyFlag || badge.gticketFlag)
                findViewById(R.id.i_img_new_shop).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.i_img_new_shop).setVisibility(View.GONE);
        }
    }
    

    

    /**
     * Refreshes the stamina and level bars from the director after a change, restarting when
     * either is missing. It starts or stops the ticker as stamina crosses full, animates
     * differences once initScreen has finished, and plays the experience gain animation.
     */
    @Override
    public void updateUserPointUI() {
        DebugManager.printLog( "---------- updateUserPointUI -----------");
        StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
        DebugManager.printObject( stomach, "---------- stomach ---------" );
        
        // Missing stamina or level data is treated as an invalid state and the app restarts.
        if( stomach == null || userLevel == null ) {
            doRestart();
        } else {
            BubbleProgressBarMain i_oth_energy_bar = ( BubbleProgressBarMain )findViewById( R.id.i_oth_energy_bar );
            // The old bar value is read before the update, so the difference label shows the
            // change; for example, bar 20 and new stamina 25 gives +5.
            int lastProgress = i_oth_energy_bar.getProgress();
            updateNowStomach( stomach );
            
            // The ticker is stopped only when timerflg says it was running, and started only when
            // it says it was not, so repeated refreshes do not restart it.
            if( now_stomach >= stomach.getStomachMax() ) {
                i_oth_energy_bar.setLeftText( null );
                if( timerflg ) {
                    timerflg = false;
                    if( mTimer != null ) {
                        timerTask = null;
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            } else {
            	if (!timerflg) {
                    timerflg = true;
                    if( mTimer == null ) {
                        mTimer = new Timer( true );
                        timerTask = new MyTimerTask();
                        mTimer.schedule( timerTask, 0, 1000 );
                    }
            	}
            }
            
            TextView tMaxStomach = ( TextView )findViewById( R.id.i_txt_energy_max );
            tMaxStomach.setText( "MAX: " +  stomach.getStomachMax() );
            i_oth_energy_bar.setProgress( now_stomach );
            i_oth_energy_bar.setCenterText( ""+now_stomach );
            i_oth_energy_bar.setMax( stomach.getStomachMax() );
            
            // The bar is looked up again, so the level helpers can use it even if initScreen
            // skipped its stamina block.
            i_oth_level = ( BubbleProgressBarMain )findViewById( R.id.i_oth_level );
            userLevelExp = userLevel.getUserLevelExp();
            int lastExp = i_oth_level.getProgress();
            
            // The level number is redrawn only when client data is a non-empty string.
            if( PocketColonyDirector.getInstance().getClientdata() != null && !PocketColonyDirector.getInstance().getClientdata().equals( "" ) ) {
            	NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
            	numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
            	numberDraw.requestLayout();
            }
            
            // The full-power alarm is set again after each stamina change.
            setFullPowerAlarm();
            // Before initScreen has finished, the bars change without +/- labels.
            if( isInitScreen ) {
                animateDifference( now_stomach - lastProgress, userLevel.getUserLevelExp() - lastExp );
            }
            
            int prev_level = newLevel;
            int prev_exp = newExp;
            int prev_exp_max = newExpMax;
            
            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();
            
            int exp_vary = 0;
            // On a level-up the native experience animator is reset with the old level's values
            // and the cap from the director's level data.
            if (prev_level > 0 && newLevel > prev_level) {
            	UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
            	JNIInterface.initExpAniManager(prev_level, prev_exp, prev_exp_max, userLevelPrev.getMaxLevelMaster());
            	// gained exp spans the level boundary: rest of the old level plus exp in the new one
            	exp_vary = prev_exp_max - prev_exp + newExp;
            } else {
            	exp_vary = newExp - prev_exp;
            }
            
            // The gain animation is skipped while the quest popup is open, on the first refresh
            // (previous level 0), after a level drop, or when nothing was gained.
            if (!isQuestPopupOpen && prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
            	showExpAnimationManager(exp_vary);
            }
        }
    }
    /**
     * Shows signed difference labels next to the energy and level bars. Negative values get the
     * minus background with white text, and positive ones the plus background with black text with
     * a plus sign; for example, -3 shows -3 and 5 shows +5. A zero difference leaves that label
     * untouched.
     */
    private void animateDifference( int energyDiff, int expDiff )
    {
        DebugManager.printLog( "+++++++++++ animateDifference("+energyDiff+", "+expDiff+") +++++++++++++" );
        int energyAnimationDiff = energyDiff;
        final TextView energy = (TextView)findViewById(R.id.i_txt_energy_diff);
        final TextView level = (TextView)findViewById(R.id.i_txt_level_diff);
        // The shared set is built once. Each label starting it replays the whole sequence, and the
        // end listener hides both labels together.
        if( riseAndDisappear == null ) {
            riseAndDisappear = new AnimationSet( false );
            // Starts 20 pixels above its place and moves down to it over 300 ms, while the label
            // fades in.
            TranslateAnimation ta = new TranslateAnimation( TranslateAnimation.ABSOLUTE,    0, 
                                                            TranslateAnimation.ABSOLUTE,    0,
                                                            TranslateAnimation.ABSOLUTE, -20,
                                                            TranslateAnimation.ABSOLUTE,    0);
            ta.setDuration(300);
            riseAndDisappear.addAnimation( ta );
            AlphaAnimation aa = new AlphaAnimation( 0.0f, 1.0f );
            aa.setDuration(300);
            riseAndDisappear.addAnimation( aa );
            AlphaAnimation aa1 = new AlphaAnimation( 1.0f, 0.0f );
            aa1.setDuration(100);
            // The fade-out starts 2000 ms after the animation begins and lasts 100 ms, so each
            // label is visible for about 2.1 seconds.
            aa1.setStartOffset( 2000 );
            aa1.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    energy.setVisibility( View.GONE );
                    level.setVisibility( View.GONE );
                }
            });
            riseAndDisappear.addAnimation( aa1 );
        }
        // The experience label is shown and its colours set before the animation starts.
        if( expDiff != 0 ) {
            level.setVisibility( View.VISIBLE );
            if( expDiff < 0 ) {
                level.setBackgroundResource( R.drawable.bgi_diff_minus_x );
                level.setTextColor( 0xffffffff );
            } else {
                level.setBackgroundResource( R.drawable.bgi_diff_plus_x );
                level.setTextColor( 0xff000000 );
            }
            if( expDiff > 0 ) {
                level.setText( "+" + expDiff );
            } else {
                level.setText( "" + expDiff );
            }
            level.startAnimation( riseAndDisappear );
        }
        // The energy label follows the same sign rules as the experience label.
        if( energyAnimationDiff != 0 ) {
            energy.setVisibility( View.VISIBLE );
            if( energyAnimationDiff < 0 ) { 
                energy.setBackgroundResource( R.drawable.bgi_diff_minus_x );
                energy.setTextColor( 0xffffffff );
            } else {
                energy.setBackgroundResource( R.drawable.bgi_diff_plus_x );
                energy.setTextColor( 0xff000000 );
            }
            if( energyAnimationDiff > 0 ) {
                energy.setText( "+" + energyAnimationDiff );
            } else {
                energy.setText( "" + energyAnimationDiff );
            }
            energy.startAnimation( riseAndDisappear );

        }
    }
    
    private void checkEvent() {
    }
    
    /**
     * After any dialog closes, the popup flag is cleared, the bars are refreshed and the next
     * queued message is checked.
     */
    @Override
	public void onDismissDialog() {
    	DebugManager.printLog("------------ onDismissDialog ----------");
    	nowShowingPopup = false;
    	updateUserPointUI();
    	checkCommonMessage();
    }
    
    public void updateParamForShower () {
        // Records a shower in the room of the current room owner. Both outcomes are handled on the
        // UI thread.
        RoomThread thread = new RoomThread("/rpc/room/action/shower");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessShower((RoomM.Bath) result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onFailShower(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the menu, sends the reply to the native layer, then updates the bath time on the same
     * avatar that initScreenAfterLayerReady sent: the target avatar in the own room, the player's
     * own avatar when visiting.
     */
    public void onSuccessShower(RoomM.Bath bath) {
        showMenu();
        try {
            // A failure to build the JSON is only logged; the avatar update and reward still run.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_COMPLETE.value(), JsonUtil.makeJson(bath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(PocketColonyDirector.getInstance().isMyRoom())
        	PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatebath = bath.data.updatebath;
        else
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatebath = bath.data.updatebath;

        // A positive reward shows the donut reward; otherwise queued messages are checked.
        if (bath.rewarddona > 0) {
            showRewardDona( bath.rewarddona );
        } else {
              checkCommonMessage();
        }
    }

    /**
     * Failure restores the menu hidden when the action started and shows the server error.
     */
    public void onFailShower(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }

    public void updateParamForSleep () {
        // Records sleep for the room owner, in the same way as the shower.
        RoomThread thread = new RoomThread("/rpc/room/action/bed");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessSleep((RoomM.Sleep)result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailSleep(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Same sequence as the shower success, for sleep: menu, native reply, sleep time on the
     * matching avatar, then reward or messages.
     */
    public void onSuccessSleep(RoomM.Sleep sleep) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_COMPLETE.value(), JsonUtil.makeJson(sleep));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The avatar chosen follows the same own-room rule as the shower.
        if(PocketColonyDirector.getInstance().isMyRoom())
        	PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatesleep = sleep.data.updatesleep;
        else
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatesleep = sleep.data.updatesleep;
        
        if (sleep.rewarddona > 0) {
            showRewardDona( sleep.rewarddona );
        } else {    
              checkCommonMessage();
        }
    }

    public void onFailSleep(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }
    
    public void updateParamForToilet () {
        // Records a toilet visit for the room owner, in the same way as the shower.
        RoomThread thread = new RoomThread("/rpc/room/action/toilet");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessToilet((RoomM.Toilet)result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailToilet(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Same sequence as the shower success, for the toilet.
     */
    public void onSuccessToilet(RoomM.Toilet toilet) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_COMPLETE.value(), JsonUtil.makeJson(toilet));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(PocketColonyDirector.getInstance().isMyRoom())
        	PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatetoilet = toilet.data.updatetoilet;
        else
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatetoilet = toilet.data.updatetoilet;
        
        if (toilet.rewarddona > 0) {
            showRewardDona( toilet.rewarddona );
        } else {
              checkCommonMessage();
        }
    }

    public void onFailToilet(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }
    
    public void updateVisitorMedal () {
        // Sends the push-bell medal request. Only success is posted to the UI thread, and its
        // handler has no body.
        MedalThread thread = new MedalThread("/rpc/medal/pushbell");
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessVisitor();
                        }
                    });
                } 
            }
        });
        thread.start();
    }

    public void onSuccessVisitor() {
    }
    
    /**
     * Records the touch footstamp for the room owner. Either outcome re-enables the input disabled
     * by ON_ROOM_TOUCH_START before its handler runs.
     */
    public void sendFootStamp () {
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString( R.string.m_room_sending_touch ) );
        RoomThread thread = new RoomThread("/rpc/room/action/touch");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI );
                            onSuccessFootStamp((RoomM.Touch)obj);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI );
                            onFailFootStamp(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }
    
    /**
     * Hides loading, shows the one-day-limit notice when data.insert is false, and then shows any
     * reward or checks messages in both cases.
     */
    public void onSuccessFootStamp(RoomM.Touch model) {
    	onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING );
		
        {
            if( !model.data.insert ) {
                onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString( R.string.l_touch_fail ), getString( R.string.l_touch_one_day_limit ) );
            }
        }
        
        if (model.rewarddona > 0) {
            showRewardDona(model.rewarddona);
        } else {
              checkCommonMessage();
        } 
    }
    
    /**
     * Failure also sends SET_TOUCH_FAILED to the native layer after showing the error.
     */
    public void onFailFootStamp(JsonResultModel result) {
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING );
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_TOUCH_FAILED.value(), "" );
    }
 
    /**
     * Shows the native UI and then enables input. hideMenu does the reverse in the same order.
     */
    public void showMenu() {
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_UI );
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI );
    }

    public void hideMenu() {
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_UI );
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI );
    }
    
    // hides all menus and asks the native side to show the tip popup
    private void callNativeTip() {
    	DebugManager.printLog("debug03", " callNativeTip() called");
    	hideAllMenu();
    	JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TIP_POPUP.value(), "" );
    	isTipPopupOpen = true;
    }

    /**
     * 画面のサイズに合わせてレイアウトを変更する
     */
    private void _fitLayout() {
        // Sizes every overlay widget from 640-pixel design values times SC_FACTOR. For example, a
        // 720-pixel-wide screen gives 1.125, so the 93 by 103 buttons become 104 by 115 after int
        // truncation. It also loads the banner and event button images through iconImageManager.
        SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

        //左上のショップ、クエスト、図鑑ボタン
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_shop), (int) (SC_FACTOR * 10f), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        // Quest and map buttons share the shop button's position and size.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int) (SC_FACTOR * 10f), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_map), (int) (SC_FACTOR * 10f), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_fashion_fever), (int) (SC_FACTOR * -8f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 140f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_fashion_fever), (int) (SC_FACTOR * 130f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_planet_fever), (int) (SC_FACTOR * -8f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 140f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_planet_fever), (int) (SC_FACTOR * 130f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shop), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_map), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_shop), (int) (SC_FACTOR * 52f), (int) (SC_FACTOR * 52f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_v3_quest_new_count), (int) (SC_FACTOR * 52f), (int) (SC_FACTOR * 52f));

        // The donut animation frame is positioned here and again with the same values further
        // down.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (SC_FACTOR * 6f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 56f), (int) (SC_FACTOR * 46f));


        // -- お知らせ  --//
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_badge_wish),
                LayoutUtil.NONE_PARAM,
                LayoutUtil.NONE_PARAM,
                (int) (SC_FACTOR * 0f),
                LayoutUtil.NONE_PARAM,
                (int) (SC_FACTOR * 50f),
                (int) (SC_FACTOR * 53f));


        // -- Lvドナ気力バー  --//
        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_bar_area);
        // Padding of the bar area, scaled with the rest of the design.
        fl.setPadding((int) (SC_FACTOR * 7f), (int) (SC_FACTOR * 4f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 2f));

        // The level bar area is 210 design pixels wide; the stamina and donut areas are 196.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_level), (int) (SC_FACTOR * 210f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_onaka), (int) (SC_FACTOR * 196f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (SC_FACTOR * 196f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), 0);


        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (SC_FACTOR * 6f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 56f), (int) (SC_FACTOR * 46f));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus), (int) (SC_FACTOR * 148f), 0, (int) (SC_FACTOR * 0f), 0, (int) (SC_FACTOR * 66f), (int) (SC_FACTOR * 66f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (SC_FACTOR * 66f), (int) (SC_FACTOR * 66f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (SC_FACTOR * 145f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), 0);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_number), (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * -3f), (int) (SC_FACTOR * 60f), (int) (SC_FACTOR * 28f));

        // Bar sizes are set through FrameLayout params, so the bar's parent must be a FrameLayout
        // for the cast.
        BubbleProgressBarMain levelBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) levelBar.getLayoutParams();
        flp.width = (int) (SC_FACTOR * 127f);
        flp.height = (int) (SC_FACTOR * 29f);
        flp.setMargins((int) (SC_FACTOR * 72f), (int) (SC_FACTOR * -2f), 0, 0);
        levelBar.setLayoutParams(flp);
        // The scaled width is also passed to setBarWidth, so the bar uses the same width as its
        // layout.
        levelBar.setBarWidth(flp.width);

        // サイズを変更
        levelBar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        // Text sizes are given in raw pixels (COMPLEX_UNIT_PX), so they scale with SC_FACTOR
        // rather than with screen density.
        levelBar.setCenterTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        levelBar.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));

        TextView levelDiffTv = (TextView) findViewById(R.id.i_txt_level_diff);
        // The difference labels start hidden; animateDifference shows them.
        levelDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20f));
        levelDiffTv.setVisibility(ViewGroup.GONE);

        TextView levelMaxTv = (TextView) findViewById(R.id.i_txt_level_max);
        levelMaxTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 16f));
        // The MAX label sits just over the level bar, 74 design pixels from the left.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_level_max), (int) (SC_FACTOR * 74f), (int) (SC_FACTOR * -6f), (int) (SC_FACTOR * 125f), (int) (SC_FACTOR * 25f));


        // The energy bar is sized the same way as the level bar, but 84 design pixels wide.
        BubbleProgressBarMain energyBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) energyBar.getLayoutParams();
        fllp.width = (int) (SC_FACTOR * 84f);
        fllp.height = (int) (SC_FACTOR * 29f);
        fllp.setMargins((int) (SC_FACTOR * 71f), (int) (SC_FACTOR * -2f), 0, 0);
        energyBar.setLayoutParams(fllp);
        energyBar.setBarWidth(fllp.width);

        // サイズを変更
        energyBar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        energyBar.setCenterTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        energyBar.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));

        TextView energyDiffTv = (TextView) findViewById(R.id.i_txt_energy_diff);
        energyDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20f));
        energyDiffTv.setVisibility(ViewGroup.GONE);

        TextView energyMaxTv = (TextView) findViewById(R.id.i_txt_energy_max);
        energyMaxTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 16f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_energy_max), (int) (SC_FACTOR * 70f), (int) (SC_FACTOR * -6f), (int) (SC_FACTOR * 83f), (int) (SC_FACTOR * 25f));

        TextView donaTv = (TextView) findViewById(R.id.i_txt_cur_dona);
        // NONE_PARAM leaves the label's left position unchanged while the top, width and height
        // are set.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, donaTv, LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * -3f), (int) (SC_FACTOR * 143f), (int) (SC_FACTOR * 30f));
        // A one-pixel black shadow makes the count readable on the bar.
        donaTv.setShadowLayer(1, 1, 1, Color.BLACK);
        donaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        TextView donaDiffTv = (TextView) findViewById(R.id.i_txt_dona_diff);
        donaDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 24f));
        donaDiffTv.setVisibility(ViewGroup.GONE);


        //トップレベルのボタンレイアウト
        FrameLayout lay_center = (FrameLayout) findViewById(R.id.i_lay_center);
        lay_center.setPadding(0, 0, 0, 0);

        // The option sub menu is 146 by 590 design pixels.
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_oth_option_sub_menu), (int) (SC_FACTOR * 146f), (int) (SC_FACTOR * 590f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (SC_FACTOR * 100f), (int) (SC_FACTOR * 10f), 0);
        // The visitor count sits 95 design pixels down, 5 above the button's 100 margin, so it
        // overlaps the button's top.
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 95f));

        TextView visitCountTv = (TextView) findViewById(R.id.i_btn_visitlist_count);
        // The visitor counts use a blue shadow with the same scaled 22-pixel text.
        visitCountTv.setShadowLayer(1, 1, 1, 0xff1d7198);
        visitCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (SC_FACTOR * 183f), (int) (SC_FACTOR * 10f), 0);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 178f));

        TextView visitCountOtherTv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
        visitCountOtherTv.setShadowLayer(1, 1, 1, 0xff1d7198);
        visitCountOtherTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (SC_FACTOR * 266f), (int) (SC_FACTOR * 10f), 0);


        // This padding uses mFactorSW from the base class instead of SC_FACTOR.
        findViewById(R.id.i_lay_right_button_menu).setPadding((int) (mFactorSW * 0.0), (int) (mFactorSW * 0.0), (int) (mFactorSW * 0.0), (int) (mFactorSW * 235.0));

        //マライア
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_market), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 133f), (int) (SC_FACTOR * 150f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_market), (int) (SC_FACTOR * 126f), (int) (SC_FACTOR * 145f));

        // Market sold badge text and padding; chgDonaCntLay later widens it for long counts.
        TextView marketTv = (TextView) findViewById(R.id.i_txt_market_badge);
        marketTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));
        marketTv.setPadding((int) (SC_FACTOR * 4f), 0, (int) (SC_FACTOR * 4f), (int) (SC_FACTOR * 4f));

        //クエストの新着表示
        TextView questTv = (TextView) findViewById(R.id.i_img_v3_quest_new_count);
        questTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        // クリスマスイベントボタン
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_xmas), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 133f), (int) (SC_FACTOR * 150f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_xmas), (int) (SC_FACTOR * 123f), (int) (SC_FACTOR * 127f));

        // The map count shares the 22-pixel scaled text size.
        TextView mapMarkCountTv = (TextView) findViewById(R.id.i_btn_src_map_count);
        mapMarkCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        // ナナナお知らせ
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nona_noti_area), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 57f), (int) (SC_FACTOR * 88f), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 222f), (int) (SC_FACTOR * 90f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_rookie), (int) (SC_FACTOR * 216f), (int) (SC_FACTOR * 72f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_premium), (int) (SC_FACTOR * 216f), (int) (SC_FACTOR * 72f));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_all), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 81f));

        // The login premium balloon and its text are kept in fields for the banner code.
        ivBannerLoginPremium = (ImageView) findViewById(R.id.i_img_banner_login_premium);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivBannerLoginPremium, (int) (SC_FACTOR * 124f), (int) (SC_FACTOR * 90f));
        tvBannerLoginPremium = (TextView) findViewById(R.id.i_txt_banner_login_premium);
        FrameLayout.LayoutParams fllpBannerLoginPremium = (FrameLayout.LayoutParams) tvBannerLoginPremium.getLayoutParams();
        fllpBannerLoginPremium.width = (int) (SC_FACTOR * 92f);
        fllpBannerLoginPremium.height = (int) (SC_FACTOR * 30f);
        fllpBannerLoginPremium.setMargins(0, (int) (SC_FACTOR * 44f), (int) (SC_FACTOR * 16f), 0);
        tvBannerLoginPremium.setLayoutParams(fllpBannerLoginPremium);
        tvBannerLoginPremium.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20));

        // The balloon image is loaded now but hidden until showDonaPremiumBanner picks the
        // login-premium case.
        String backUrl = PC_ItemFolderPolicy.loginBonusTimeBalloon();
        // initScreen's event icon lookup uses this manager, which is one reason _fitLayout runs
        // first there.
        iconImageManager = ImageCacheManager.getInstance(mActivity);
        iconImageManager.findFromLocalWithoutCache(backUrl, ivBannerLoginPremium, null);
        ivBannerLoginPremium.setVisibility(View.GONE);

        // Both fever buttons get their background images from local files, through the cache.
        ImageView mebius3Iv = (ImageView) findViewById(R.id.i_btn_src_fashion_fever);
        String fashionMebiusEventImgPath = PC_ItemFolderPolicy.mainMenuEventIconBg();
        iconImageManager.findFromLocal(fashionMebiusEventImgPath, mebius3Iv, false);

        ImageView planetFeverIv = (ImageView) findViewById(R.id.i_btn_src_planet_fever);
        String planetFeverEventImgPath = PC_ItemFolderPolicy.mainMenuPlanetEventIconBg();
        iconImageManager.findFromLocal(planetFeverEventImgPath, planetFeverIv, false);

        // The main view is made visible only after all sizes are set.
        FrameLayout mainView = (FrameLayout) findViewById(R.id.i_lay_scr_aui_main_view);
        mainView.setVisibility(View.VISIBLE);
    }


    /**
     * Sets the right-side button margins again from a scale computed on the spot, with the same
     * values as _fitLayout. initScreen calls it before its own-room branch moves the tip button to
     * 183 or 266.
     */
    private void fitRightSideMenuToNoFB() {
        float scale = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * scale), (int) (scale * 10f), 0);
        // The visitor counts sit 5 design pixels above their buttons: 95 over 100 and 178 over
        // 183.
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), LayoutUtil.NONE_PARAM, (int) (95f * scale));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * scale), (int) (scale * 10f), 0);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * scale), (int) (scale * 10f), 0);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), LayoutUtil.NONE_PARAM, (int) (178f * scale));
    }

	/**
	 * showGalaxyMenu leaves the status bar visible, and this then hides it, so everything is
	 * hidden. showAllMenu is the reverse.
	 */
	@Override
	public void hideAllMenu() {
		showGalaxyMenu();
		statusBarArea.setVisibility(View.INVISIBLE);
	}

	/**
	 * Restores the side menus through closeGalaxyMenu and shows the status bar.
	 */
	@Override
	public void showAllMenu() {
		closeGalaxyMenu();
		statusBarArea.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the main menu, hides both side menus and the premium banners, and keeps the status
	 * bar visible for galaxy and popup views.
	 */
	public void showGalaxyMenu() {
		menu.closeMenu();

		leftMenuArea.setVisibility(View.INVISIBLE);
		rightMenuArea.setVisibility(View.INVISIBLE);
		hideDonaPremiumBanner();

		statusBarArea.setVisibility(View.VISIBLE);

	}

	/**
	 * Starts the profile spotlight when the native layer reports it unseen. Returns true in that
	 * case, so callers skip the profile dialog.
	 */
	@Override
	public boolean ifShowProfileTip() {
		boolean ret = false;
		// A return of 0 from checkSpotlight is the only case that starts the spotlight.
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0 ) {//参照済みフラグ未参照
			hideAllMenu();
			// The spotlight type is sent as {"data":{"type":"PROFILE"}}.
			String info = "{\"data\":{\"type\":\"PROFILE\"}}";
			JNIInterface.set(
					ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);
			ret = true;
		}
		return ret;
	}

	/**
	 * Opens the main menu and the side menus. checkDonaPremium then schedules the banner again
	 * after its delay.
	 */
	public void closeGalaxyMenu() {
		menu.openMenu();

		leftMenuArea.setVisibility(View.VISIBLE);
		rightMenuArea.setVisibility(View.VISIBLE);
		// Banners hidden by showGalaxyMenu come back through this delayed banner timer.
		checkDonaPremium();

	}

	/**
	 * Picks one premium banner by premiumno: 1 shows the all-plans image, 10 with banneron the
	 * rookie banner, 20 the premium banner. Otherwise a login-premium countdown shows while time
	 * remains, and if none does, every banner except the all-plans image is hidden.
	 */
	public void showDonaPremiumBanner(DonaPremiumM d_premium){

		ImageView iv_all = (ImageView)findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
		ImageView iv_loginPre = (ImageView)findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView)findViewById(R.id.i_txt_banner_login_premium);

		// diff is how far the client clock runs past the stored server timestamp, floored at 0;
		// for example, now 5000 and stamp 4200 give 800.
		long now = System.currentTimeMillis();
		long serverTime = PocketColonyDirector.getInstance().getServerTimeStamp(); //SystemTimeStamp
		long diff = now - serverTime;
		if(diff < 0){
			diff = 0;
		}

		// The all-plans image loads its balloon for the premium rate and is placed 3 design pixels
		// in from the corner, at 77 by 81.
		if(d_premium.premiumno == 1){// 全プラン
			iv_all.setVisibility(View.VISIBLE);
			iv_r.setVisibility(View.GONE);
			iv_p.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);

			String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon(d_premium.premiumrate);
			iconImageManager.findFromLocalWithoutCache(rokkiePath, iv_all, null);

			LayoutUtil.setPositionAndSize(
					LayoutUtil.LayoutType.FRAME,
					iv_all,
					(int) (3 * SC_FACTOR),
					(int) (3 * SC_FACTOR),
					(int) (77 * SC_FACTOR),
					(int) (81 * SC_FACTOR)
				);

		} else if (d_premium.premiumno == 10 && (PocketColonyDirector.getInstance().getDonaPremium()).banneron) {//RookiePremiumはカウントあり
			// A premiumno of 10 without banneron falls through to the remaining-time check further
			// down.
			iv_r.setVisibility(View.VISIBLE);
			iv_p.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
			// The first display starts the countdown from bannershowing and marks the banner as
			// shown. Later displays continue from the director's stored showing time.
			if (!PocketColonyDirector.getInstance().getIsShowBanner()) {// カウントスタート済みかチェック
				showTimeLimit(d_premium.bannershowing, iv_r);
				PocketColonyDirector.getInstance().setIsShowBanner(true);
			} else {
				showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), iv_r);
			}
		} else if (d_premium.premiumno == 20) {	// プレミアは時間続く限り
			// premiumno 20 uses the same first-or-continue countdown rule as 10, but without the
			// banneron check.
			iv_p.setVisibility(View.VISIBLE);
			iv_r.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
			if (!PocketColonyDirector.getInstance().getIsShowBanner()) {// カウントスタート済みかチェック
				showTimeLimit(d_premium.bannershowing, iv_p);
				PocketColonyDirector.getInstance().setIsShowBanner(true);
			} else {
				showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), iv_p);
			}
		} else if (d_premium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff > 0){ // ログインから制限あり
			// The remaining time is premiumtime minus the server time minus diff; only a positive
			// value reaches this branch and is passed to the countdown.
			iv_p.setVisibility(View.GONE);
			iv_r.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.VISIBLE);
			tv_loginPre.setVisibility(View.VISIBLE);
			DebugManager.printLog("debug03", " count time : premiumtime : " + PocketColonyDirector.getInstance().getStartUpAuth().premiumtime);
			showLoingPremuTimeLimit(d_premium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff, tv_loginPre, iv_loginPre);
		} else {
			// No case matched, so the countdown banners are hidden; the all-plans image keeps its
			// state.
			iv_r.setVisibility(View.GONE);
			iv_p.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides all five banner views, including the all-plans image.
	 */
	public void hideDonaPremiumBanner(){
		ImageView iv_all = (ImageView)findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
		ImageView iv_loginPre = (ImageView)findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView)findViewById(R.id.i_txt_banner_login_premium);
		iv_all.setVisibility(View.GONE);
		iv_r.setVisibility(View.GONE);
		iv_p.setVisibility(View.GONE);
		iv_loginPre.setVisibility(View.GONE);
		tv_loginPre.setVisibility(View.GONE);
	}

	/**
	 * Hides the first visible of the rookie or premium banner, opens the donut shop under code
	 * 37747, and stops the banner countdown.
	 */
	@Override
	public void showDonaShop(View view) {

		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
		// Only one banner is hidden: rookie first, otherwise premium.
		if (iv_r.getVisibility() != View.GONE) {
			iv_r.setVisibility(View.GONE);
		} else if (iv_p.getVisibility() != View.GONE) {
			iv_p.setVisibility(View.GONE);
		}

		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Code 37747 makes onActivityResult refresh the donut label and send the new balance to
		// the native layer.
		startActivityForResult(intent, 37747);
		if(countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * マイルームでニックネームが変わっていればメニューに反映する
	 */
	private void checkRename() {
		// Updates the menu name in the own room when both profiles are loaded, the nickname check
		// finds them different and the menu is bound.
		final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		if(	mdir.isMyRoom()									//マイルームの場合
				&& mdir.getRoomUserProfile() != null			//ユーザプロフィール取得済み
				&& mdir.getMyUserProfile() != null				//ユーザプロフィール取得済み
				&& mdir.getRoomUserProfile().nickname != mdir.getMyUserProfile().nickname	//ニックネームが異なる
				&& menu != null		) {							//かつthis.menuがnullじゃない
			menu.changeNickname(mActivity, false, mdir.getMyUserProfile().nickname); //ニックネームの変更
		}
	}

	/**
	 * Refreshes the quest count and market sold badges from the director.
	 */
	@Override
	public void reloadData() {
		DebugManager.printLog("## ReloadData !!! RoomUIHandler");
		// A quest count above 0 shows that number; 0 or less hides the badge.
		int canquestcnt = PocketColonyDirector.getInstance().getCanquestcnt();
		TextView tv = (TextView)findViewById(R.id.i_img_v3_quest_new_count);
		if (canquestcnt > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(canquestcnt));
		} else {
			tv.setVisibility(View.GONE);
		}
		final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// A positive sold count is shown and the badge widened for its digit count.
		if (mdir.getPlanetInfo().marketsoldcnt > 0) {
			TextView tvmarket = (TextView)findViewById(R.id.i_txt_market_badge);
			tvmarket.setText(""+mdir.getPlanetInfo().marketsoldcnt);
			chgDonaCntLay(tvmarket,mdir.getPlanetInfo().marketsoldcnt);
			tvmarket.setVisibility(View.VISIBLE);
		} else {
			final TextView mtx = (TextView)findViewById(R.id.i_txt_market_badge);
			mtx.setVisibility(View.GONE);
		}
	}

	/**
	 * 銀河マップへ移動
	 */
	private void gotoGalaxpMap() {
		// Players from level 3 to 20 inclusive who have not seen the map spotlight get the
		// spotlight instead of the map. Everyone else, for example a level 2 player, switches to
		// the galaxy map screen and receives the galaxy data.
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 &&
				PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 &&
				PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20) {
			String info = "{\"data\":{\"type\":\"MAPBUTTON\"}}";
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);

		} else {
			// The screen is switched before the galaxy data is sent.
			setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);

			String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(),
					galaxyData);
		}
	}

	/**
	 * ゲージ更新タイマー
	 */
	private class MyTimerTask extends TimerTask {

		/**
		 * The handler binds to the looper of the thread that creates the task, so each tick's work
		 * runs there rather than on the timer thread.
		 */
		private Handler handler = new Handler();

		public MyTimerTask() {
		}

		@Override
		public void run() {
			// Runs on the handler's thread, so the views can be changed there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A tick posted before its timer was cancelled (onPause, finalizeScreen) does
					// nothing: the screen's views may already be unbound in onDestroy.
					if (timerTask != MyTimerTask.this) return;

					// Each tick recomputes stamina from the clock and redraws the energy bar.
					final BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);

					final StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
					final UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();

					// Missing stamina or level data ends the ticker and restarts, as in onResume.
					if (stomach != null && userLevel != null) {

						updateNowStomach(stomach);

						// At full stamina the countdown text is cleared, and the timer stops when
						// timerflg shows it was running.
						if (now_stomach >= stomach.getStomachMax()) {
							i_oth_energy_bar.setLeftText(null);

							if (timerflg) {
								timerflg = false;
								if (mTimer != null) {
									timerTask = null;
									mTimer.cancel();
									mTimer = null;
								}
							}
						}

						// The MAX text and bar are redrawn on every tick, including the tick that
						// stops the timer.
						final TextView tMaxStomach = (TextView)findViewById(R.id.i_txt_energy_max);
						tMaxStomach.setText("MAX: " + stomach.getStomachMax());
						i_oth_energy_bar.setProgress(now_stomach);
						i_oth_energy_bar.setCenterText("" + now_stomach);
					} else {
						// The timer is cleared before the restart so no further tick runs.
						if (mTimer != null) {
							timerTask = null;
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
	 * Computes current stamina from the server-adjusted clock, caps it at the maximum, stores it
	 * in now_stomach and tells the native layer when it changed.
	 */
	private void updateNowStomach(StomachVo stomach) {
		// Seconds since the regenerate base time. Client time in seconds is shifted onto the
		// server clock by adding the server time at binding and subtracting the client time at
		// binding.
		long regenerate_base_elapsed_time = (System.currentTimeMillis() / 1000) - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime();
		// The stored past_second is added to the elapsed time before regeneration is worked out.
		long past_second = regenerate_base_elapsed_time + stomach.getPast_second();
		if (past_second >= 0) {
			// One point is regained per rate seconds, with integer division; for example, stamina
			// 10, rate 300 and 950 seconds give 10 + 3 = 13. A negative total leaves now_stomach
			// unchanged.
			now_stomach = stomach.getStomach() + (int)(past_second / stomach.getRate());

			// Capped at the maximum, so a long absence fills the bar exactly.
			if (now_stomach >= stomach.getStomachMax()) {
				now_stomach = stomach.getStomachMax();
			}

			// The change is sent as a new StomachVo carrying only the stamina value.
			if(now_stomach != previous_stomach){ // 前回との差分がある場合のみ通知
				StomachVo m = new StomachVo();
				m.setStomach(now_stomach);
				JNIInterface.set(
						ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(),
						PocketColonyDirector.getInstance().makeStringWithObjValue(m));
			}

			// Updated even when unchanged, so the next call compares with this tick.
			previous_stomach = now_stomach;
		}
	}

	/**
	 * Expゲージを動かす
	 */
	private void showExp() {

		// Redraws the level number and bar from the director's current level data. Progress uses
		// userLevelExp from the last refresh, while the centre text shows userLevel's own
		// experience.
		NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
		userLevel = PocketColonyDirector.getInstance().getUserLevel();
		numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
		numberDraw.requestLayout();

		// The MAX label and bar are updated only when both the level data and the bar exist.
		if (userLevel != null && i_oth_level != null) {

			final TextView tMaxLevel = (TextView)findViewById(R.id.i_txt_level_max);
			// Maxは固定値
			if (userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
				tMaxLevel.setVisibility(View.GONE);
			} else {
				tMaxLevel.setVisibility(View.VISIBLE);
				tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
			}

			// レベル最大の場合、プログレスバーをMAXまで上げる
			if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(this.getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {
				// 通常処理
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				// Progress comes from the field captured in initScreen or updateUserPointUI, not
				// from userLevel.
				i_oth_level.setProgress(userLevelExp);

			}

		}
	}

	private void showExpBySet() {

		AnimationDrawable ta = new AnimationDrawable();
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0001), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0002), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0003), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0004), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0005), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0006), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0007), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0008), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0009), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0010), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0011), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0012), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0013), 38);
		ta.addFrame(getDrawable(R.drawable.big_star_fx_0014), 38);

		ImageView donaAnim = (ImageView)findViewById(R.id.exp_anim);

		float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

		LayoutUtil.setPositionAndSize(
			LayoutUtil.LayoutType.FRAME,
			findViewById(R.id.exp_anim),
			(int) (-12 * SC_FACTOR),
			(int) (-22 * SC_FACTOR),
			(int) (80 * SC_FACTOR),
			(int) (80 * SC_FACTOR)
		);

		donaAnim.setImageDrawable(ta);
		ta.start();


		NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
		numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
		numberDraw.requestLayout();

		if (userLevel != null && i_oth_level != null) {

			final TextView tMaxLevel = (TextView)findViewById(R.id.i_txt_level_max);
			// Maxは固定値
			if (userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
				tMaxLevel.setVisibility(View.GONE);
			} else {
				tMaxLevel.setVisibility(View.VISIBLE);
				tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
			}

			// レベル最大の場合、プログレスバーをMAXまで上げる
			if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(this.getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {
				// 通常処理
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);

			}

		}
	}


	/** バッジの桁数に応じてサイズを調整する **/
	private void chgDonaCntLay(TextView tv, int count) {
		// Sizes the badge from the design scale: 54 high and 52 wide, plus 14 design pixels for
		// each digit beyond two. For example, 345 gives 52 + 14 = 66 design pixels wide.
		final double mDonaSc = PC_Variables.getDisplayMetrics(null).screenWidth / (double)640;
		String countString = String.valueOf(count);
		// The digit count of the number decides the width.
		int Strlength = countString.length();
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)lp;
		fllp.height = (int)(54 * mDonaSc);
		fllp.width = (int)(52 * mDonaSc);
		// One or two digits keep the base 52-pixel width.
		if (Strlength > 2) {
			int tvWidth = (int)(52 * mDonaSc) + (int)(14 * mDonaSc) * (Strlength - 2);
			fllp.width = tvWidth;
		}
		// The badge's parent must use FrameLayout params for the cast above.
		tv.setLayoutParams(fllp);
	}

}
