/*
 * Runs the planet screen's Java side. getView inflates scr_aui_main and wires the main and option
 * sub menus to one selection listener, and it must run before initScreen, which fills the bars,
 * badges and buttons from the PocketColonyDirector singleton. Native events arrive in
 * onRequestUiAction, and results go back through JNIInterface.set. initScreenAfterLayerReady
 * pushes planet and avatar data to native once per screen, guarded by isInited, called either from
 * initScreen or from the ON_ENTER_TRANSITION_DID_FINISH event. A one-second timer recomputes
 * energy from server-relative time: onResume restarts it, and onPause and finalizeScreen cancel
 * it. Water and harvest requests run on PlanetThread and switch back to the UI thread before they
 * touch state or notify native.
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
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.service.startup.VersionInfoM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.ColonySubMenu;
import jp.elbeza.minime.view.MenuIcon;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import android.os.Bundle;
import jp.elbeza.minime.activity.dialog.RegiDialog;
import jp.elbeza.minime.activity.dialog.ReviewDialog;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.NumberDrawingView;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import jp.elbeza.minime.activity.PostFBScreenshotActivity;
import jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;
import org.json.JSONException;
import org.json.JSONObject;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.TicketShopActivity;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import com.facebook.Session;
import java.nio.charset.Charset;
import jp.elbeza.minime.activity.dialog.HarvestCountDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.utility.ImageCacheManager;
import android.annotation.SuppressLint;
import android.os.Build;
import jp.elbeza.minime.activity.DonaShopActivity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;

/**
 * UI handler of the planet screen: sets up the main and sub menus, their listeners
 * and the show/hide animations of the top bar and side menus.
 *
 * This class drives the planet screen: the stomach and level bars, visitor badges, event and
 * feature buttons, and navigation on entry.
 *
 * Sizes and places the main-screen widgets from fixed design values, scaled to the current screen
 * width.
 *
 * 
 * 惑星GUIを管理する<br>
 *
 * JNIInterfaceのGalaxy,Galaxy menuコマンドのフラグなどをセットしている。<br>
 *
 */
public class PlanetUIHandler extends AbstractBaseUIHandler
{
	/**
	 * Fraction of screen width that showProfileBox applies as a pixel text size, through the same
	 * 0.039 literal; a 720 px wide screen gives (int) 28.08 = 28 px.
	 */
	public static final double FONT_RATE = 0.039;
	/**
	 * Harvest count taken from the "intVal" of ON_PLANET_PRESENT_START. ON_CROP_ADAPT_COMPLETE
	 * later builds that many present items, so it relies on the start event having set it first;
	 * if parsing failed it stays 0 and the present list is empty.
	 */
	private int cnt;
	/** 現在のエネルギー値 */
	private int now_stomach;
    /**
     * Main menu found in getView. It stays null until getView has inflated the layout, so
     * initScreen, onBackPressed and the menu helpers all assume getView ran first.
     */
    private ColonyMenuType3 menu; // メインメニュー
    /**
     * Option sub menu linked to the main menu in getView; it reports selections through the same
     * listener as the main menu.
     */
    private ColonySubMenu optionMenu;

    /**
     * Dialog id for which handlePopupButtons hides the map layer and resets its counter text to
     * "0".
     */
    public static final int REFRESH_HELP_LIST = 215;
    /**
     * Dialog id whose positive button opens the account settings list with SETTING_FB_ACCOUNT.
     */
    public static final int GO_TO_REGISTRATION_PAGE = 789;

	/**
	 * Pixels per design unit, set by _fitLayout to screenWidth / 640. It is 0 until then, so any
	 * size computed from it before _fitLayout runs comes out as zero.
	 */
	private float SC_FACTOR = 0f;
    /**
     * Turns true near the end of a successful initScreen. updateUserPointUI floats the energy
     * difference only once it is set, so the first fill of the bars never animates.
     */
    private boolean isInitScreen = false;

    /**
     * Last energy value sent to native through SET_STOMACH_CHANGED; updateNowStomach sends only
     * when the new value differs. initScreen resets it to 0 so the first computed value is sent
     * again, unless that value is itself 0.
     */
    private int previous_stomach = 0;	
	/**
	 * True while energy is below its maximum and the one-second refresh timer should run.
	 * updateUserPointUI and the timer tick check it so they start or stop the timer only on a
	 * change of state.
	 */
	private boolean timerflg = false;
    /**
     * The task currently scheduled on mTimer. Each place that cancels the timer sets this to null
     * first, and MyTimerTask compares itself with it to drop ticks that were already posted.
     */
    private MyTimerTask timerTask	= null;

    /**
     * The four areas here are faded together by _showTopMenu. They start INVISIBLE in getView when
     * the director says the main menu is not open.
     */
    private FrameLayout statusBarArea = null;
    private FrameLayout donaNoticeArea = null;
    private LinearLayout leftMenuArea = null;
    private RelativeLayout rightMenuArea = null;
	/** UI有効化の遅延タイマー */
	private Timer onResumeTimer;
    /**
     * Task for onResumeTimer; it is cleared with the timer when it fires, so the next onResume can
     * schedule a new one.
     */
    private OnResumeTimerTask onResumeTimerTask = null;
    /**
     * Request code for the screenshot posting screen; onActivityResult hides the loading indicator
     * when it returns.
     */
    public static final int REQUEST_FB_CAMERA = 216;

    /**
     * Guards initScreenAfterLayerReady so native receives the planet data once per screen. It is
     * set either when that method runs or, for a popped scene, directly in initScreen.
     */
    private boolean isInited = false;

    /**
     * Donut amount from the last ON_ACTION_WITH_DONUT event. It is kept until the user answers
     * dialog 12 or 13, whose handlers send it back as the cost.
     */
    private int dialogWaterHarvestDona = 0;
	/** 経験値スロット */
	private BubbleProgressBarMain i_oth_level = null;
	/** ユーザーレベルVO */
	private UserLevelVo userLevel = null;
    /**
     * Experience cached from the user level in initScreen and updateUserPointUI; showExp,
     * updateExpWithMaster and showExpBySet use it as the bar's progress.
     */
    private int userLevelExp = 0;

    private boolean updateUIFirstTime = true;

    /**
     * True between ON_SPOTLIGHT_SCENE_START and ON_SPOTLIGHT_SCENE_CLOSE; while it is set,
     * ON_LOAD_COMPLETE does not pop up the profile box.
     */
    private boolean isSpotlightOpen = false;

    // ------------- Give Water
	private boolean isQuestPopupOpen = false;
    /**
     * Set when the fashion fever, planet fever or market screen opens, and cleared by
     * ON_CLOSE_COORDIEVENT. While it is set, onBackPressed sends SET_COORDIEVENT_BACKBUTTON to
     * native instead of leaving.
     */
    private boolean isCoordiEventPopupOpen = false;
    /**
     * Set by callNativeTip and cleared by ON_GALAXY_POPUP_CLOSE; while it is set, the back key
     * sends SET_BACK_TIP_POPUP.
     */
    private boolean isTipPopupOpen = false;
    /**
     * Set when gotoXmasEvent opens the native event popup.
     */
    private boolean isXmasEventPopupOpen = false;

    /**
     * Time of the last tap seen by handleButtons, used to drop taps that come within one second of
     * the previous one.
     */
    private long lastClickTime = 0;


    /**
     * Receives (main, sub) index pairs from both the main menu and the option sub menu. Most items
     * are gated by a MenuSetting flag from the startup data and call showMenuAlert when that flag
     * is off; the galaxy map, profile, notices and settings items always act.
     */
    private ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener()
    {

        public void onMenuSelected(int main, int sub, boolean hasIcon)
        {
            // Without a network connection the selection is dropped before anything changes, so
            // the difference labels and an open sub menu stay as they were.
            if(!Util.checkNetworkStatus(mActivity)){
                return;
            }

            ((TextView)findViewById(R.id.i_txt_energy_diff)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.i_txt_level_diff)).setVisibility(View.GONE);

            // Declared once and assigned in whichever branch starts an activity.
            Intent i;
            // The sub menu is closed before navigating, so it is not left open behind the next
            // screen or behind the disabled-item alert.
            menu.hideSubMenu();

            // Read on every selection, so the gates follow the current startup data rather than a
            // copy taken at startup.
            MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;

            switch(main){
                case 0:
                    switch(sub){
                        case 0:
                            if(m.planethome) {
                                // Goes back to the user's own planet, using their own mid and
                                // nickname.
                                loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 1:

                            if(m.planetrandom) {
                                loadToMoveToPlanetRandom();
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 2:
                            if(m.planetvisitor) {
                                loadToMoveToPlanetHelper();
                            }
                            else {
                                showMenuAlert();
                            }
                            break;

                        case 3:
                        	if (m.visitorranking) {
                          	    // Started with startActivity, so no result for the visitor ranking
                          	    // comes back to onActivityResult.
                          	    i = new Intent(mActivity,VisitorRankingActivity.class);  
                  		        startActivity(i);
	           		        }
        		            else {
        			            showMenuAlert();
                            }
                            break;

	               case 4:
                            // Not gated by a flag; gotoGalaxpMap may show a spotlight tip instead
                            // of opening the map.
                            gotoGalaxpMap();
                            break;
                    }
                    break;
                case 1:
                    switch(sub){
                        case 0:

                            if(m.sceneinventory) {
                                // Pushes the planet editor onto this handler's screen stack
                                // instead of starting an activity; initScreen enables this item
                                // only on the user's own planet.
                                pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 1:
                            if(m.face) {
                                pushUserInterface(PC_Variables.ScreenId.PLANET_FACE);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 2:
                            if(m.fashion) {
                                pushUserInterface(PC_Variables.ScreenId.ROOM_CHANGE_COSTUME);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 3:
                            if(m.medal) {
                                // The medal list runs inside the shared CommonListActivity, chosen
                                // by the "comlistid" extra.
                                i = new Intent(mActivity, CommonListActivity.class);
                                i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
                                startActivityForResult(i, PC_Variables.REQ_CODE_COMMON_MENU);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 4:
                            if(m.gachalist) {
                                i = new Intent(mActivity, GachaListWithTabActivity.class);
                                // On return, onActivityResult pushes GACHA_SHOP when the result
                                // code is RES_CODE_OPEN_GACHA_SHOP.
                                startActivityForResult(i, PC_Variables.REQ_CODE_GACHA_SHOP);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;

                    }
                    break;
                case 2:
                    // Group 2 has a single item, so the sub index is not checked.
                    if(m.food) {
                        i = new Intent(mActivity, RecipeActivity.class);
                        // Tells RecipeActivity it was opened from the planet and not from a room.
                        i.putExtra("ba_from_room", false); // from Planet
                        startActivityForResult(i, PC_Variables.REQ_CODE_FOOD);
                    }
                    else {
                    	
                        showMenuAlert();
                    }
                    break;
                case 3:
                    switch(sub){
                        case 0:
                            if(m.bbs) {
                                i = new Intent(mActivity, BoardActivity.class);
                                // Opens the board of the planet's owner, which is another user's
                                // board when visiting.
                                i.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
                                i.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                                startActivityForResult(i, PC_Variables.REQ_CODE_COMMON_MENU);
                                //設置確認フラグを初期化
                                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                                // The "new" flag is cleared only after the board is opened, and
                                // saved only if it was set, which avoids a needless write.
                                if (badge.mybbsFlag) {
                                    badge.mybbsFlag = false;
                                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                                }
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 1:
                            if(m.timeline) {
                                i = new Intent(mActivity, CommonListActivity.class);
                                i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
                                i.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                                startActivityForResult(i, PC_Variables.REQ_CODE_COMMON_MENU);
                                //設置確認フラグを初期化
                                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                                if (badge.mynewsFlag) {
                                    badge.mynewsFlag = false;
                                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                                }
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 2:
                            if(m.onetoonetalk) {
                                //設置確認フラグを初期化
                                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                                if (badge.minimailFlag) {
                                    badge.minimailFlag = false;
                                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                                }
                                
                               	// Started through mActivity directly, not through this handler's
                               	// startActivityForResult, using the shared common-menu request
                               	// code.
                               	Intent it = OneToOneTalkActivity.newIntent(mActivity);
                            	mActivity.startActivityForResult(it, PC_Variables.REQ_CODE_COMMON_MENU);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 3:
                            if(m.friendlyranking) {
                                i = new Intent(mActivity,FriendRankingActivity.class);
                                startActivity(i);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 4:
                            if(m.friend) {
                                i = new Intent(mActivity, CommonListActivity.class);
                                i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);

                                startActivityForResult(i, PC_Variables.REQ_CODE_COMMON_MENU);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;

                    }
                    break;
                case 4:
                    switch(sub){

                        case 0:
                            // If the profile spotlight tip has not been seen yet, ifShowProfileTip
                            // shows it and returns true, and the profile dialog is skipped this
                            // time.
                            if (!ifShowProfileTip()) {
                                mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), false);
                            }
                            break;
                        case 1:
                            
                        	
                        	i = new Intent(mActivity, CommonListActivity.class);
                            i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);

                            // Notices open without a result; the notice badge is cleared once the
                            // list has been started.
                            startActivity(i);
                            
                            
                            
                            //設置確認フラグを初期化
                            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                            if(badge.noticeFlag){
                                badge.noticeFlag = false;
                                BadgeUtil.getInstance().saveBadgeInfo(badge);
                            }
                            break;
                        case 2:
                            i = new Intent(mActivity, CommonListActivity.class);
                            i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);

                            // The settings list can return RES_CODE_COMMON_MENU_TIP or
                            // RES_CODE_COMMON_MENU_INTRO, which onActivityResult turns into the
                            // tip popup or the intro popup.
                            startActivityForResult(i, PC_Variables.REQ_CODE_COMMON_MENU);
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }


        public void onMenuDisplayChanged(boolean isDisplay)
        {
        }
    };

    /**
     * Built on the first call to animateDifference and reused for every later difference.
     */
    private AnimationSet riseAndDisappear = null;

    /**
     * Inflates scr_aui_main once and caches it in mMyScreen; later calls return the same view
     * without rewiring the menus. initScreen depends on the fields set here.
     */
    public View getView(){

        if(mMyScreen == null){
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
            menu = (ColonyMenuType3)findViewById(R.id.i_oth_main_menu); // メインメニュー

            // サブメニューを割り付け
            optionMenu = (ColonySubMenu)findViewById(R.id.i_oth_option_sub_menu);
            // Linking lets the main menu control the option sub menu, for example through
            // hideSubMenu in the listener and in onBackPressed.
            menu.addLinkedSubMenu(optionMenu);

            // メニューを設定
            menu.setMainMenuShowHideHandler(new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {

                    // The top bars and side menus fade the opposite way to the main menu: they
                    // hide when it is shown and come back when it hides.
                    boolean show = msg.getData().getBoolean("MAIN_MENU_IS_SHOWN");
                    _showTopMenu(!show);
                }
            });
            
            // Both menus share one listener, so a (main, sub) pair from either lands in the same
            // switch.
            menu.setOnMenuSelectedListener(menuSelectedListener);
            optionMenu.setOnMenuSelectedListener(menuSelectedListener);
            // Item (1, 0), the planet editor entry in the listener, gets a planet-specific icon
            // drawable.
            menu.changeMenuIcon(1, 0, new MenuIcon.MenuIconData(R.drawable.btn_menu_s21_p_x));

            statusBarArea = (FrameLayout)findViewById(R.id.i_lay_bar_area);
            donaNoticeArea = (FrameLayout)findViewById(R.id.i_lay_nona_noti_area);
            leftMenuArea  = (LinearLayout)findViewById(R.id.i_lay_left_button_menu);
            rightMenuArea = (RelativeLayout)findViewById(R.id.i_lay_right_button_menu);
            // Keeps the areas hidden when returning with the main menu closed, matching
            // initScreen's hideMenu. They become visible again through _showTopMenu or
            // showAllMenu.
            if (!PocketColonyDirector.getInstance().mainMenuOpened) {
                statusBarArea.setVisibility(View.INVISIBLE);
                donaNoticeArea.setVisibility(View.INVISIBLE);
                leftMenuArea.setVisibility(View.INVISIBLE);
                rightMenuArea.setVisibility(View.INVISIBLE);
            }

            VersionInfoM versionInfo = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo;
            // Hands the server URLs from the startup version info to native; rpcUrl fills both of
            // the first two URL parameters.
            JNIInterface.setNativeUrlSettings(versionInfo.rpcUrl,
                    versionInfo.rpcUrl,
                    versionInfo.rpcSslUrl,
                    versionInfo.imageUrl,
                    versionInfo.uploadUrl,
                    versionInfo.resourceUrl);
        }

        return mMyScreen;
    }

    /**
     * Fades the status bar, notice area and both side menus together over 300 ms. An
     * AlphaAnimation does not change visibility, so each listener sets the final state on end and
     * clears the animation, which lets the view keep that state.
     */
    private void _showTopMenu(boolean show) {

    	AlphaAnimation ta_status, ta_notice, ta_leftmenu, ta_rightmenu;
        if(show) {
            DebugManager.printLog("## SHOW MENU...........");

            // Fade in from fully transparent; the view is made VISIBLE only when the fade ends.
            ta_status = new AlphaAnimation(0 , 1);
            ta_status.setDuration(300);
            ta_status.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    statusBarArea.setAnimation(null);
                    statusBarArea.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}

            });
            
            ta_notice = new AlphaAnimation(0 , 1);
            ta_notice.setDuration(300);
            ta_notice.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    donaNoticeArea.setAnimation(null);
                    donaNoticeArea.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });

            ta_leftmenu = new AlphaAnimation(0 , 1);
            ta_leftmenu.setDuration(300);
            ta_leftmenu.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    leftMenuArea.setAnimation(null);
                    leftMenuArea.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });

            ta_rightmenu = new AlphaAnimation(0 , 1);
            ta_rightmenu.setDuration(300);
            ta_rightmenu.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    rightMenuArea.setAnimation(null);
                    rightMenuArea.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });
        }
        else {
            DebugManager.printLog("## HIDE MENU...........: " + statusBarArea.getHeight());

            // Fade out, ending INVISIBLE rather than GONE, so the areas keep their space and the
            // layout does not shift.
            ta_status = new AlphaAnimation(1 , 0);
            ta_status.setDuration(300);
            ta_status.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    statusBarArea.setAnimation(null);
                    statusBarArea.setVisibility(View.INVISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}

            });

            ta_notice = new AlphaAnimation(1 , 0);
            ta_notice.setDuration(300);
            ta_notice.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    donaNoticeArea.setAnimation(null);
                    donaNoticeArea.setVisibility(View.INVISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });
            
            ta_leftmenu = new AlphaAnimation(1 , 0);
            ta_leftmenu.setDuration(300);
            ta_leftmenu.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    leftMenuArea.setAnimation(null);
                    leftMenuArea.setVisibility(View.INVISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });

            ta_rightmenu = new AlphaAnimation(1 , 0);
            ta_rightmenu.setDuration(300);
            ta_rightmenu.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationEnd(Animation animation) {
                    rightMenuArea.setAnimation(null);
                    rightMenuArea.setVisibility(View.INVISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                
            });
        }

        // All four animations start at the same moment, so the areas fade as one.
        statusBarArea.startAnimation(ta_status);
        donaNoticeArea.startAnimation(ta_notice);
        leftMenuArea.startAnimation(ta_leftmenu);
        rightMenuArea.startAnimation(ta_rightmenu);
    }

    /**
     * One-shot task that re-enables the UI after the delay for which onResume disables it.
     */
    private class OnResumeTimerTask extends TimerTask {

        /**
         * Created together with the task, so its Handler binds to the looper of the thread that
         * builds the task (here the onResume callback), and the posted work runs there.
         */
        private Handler handler = new Handler();

        public OnResumeTimerTask () {}

        public void run () {
            handler.post(new Runnable() {
                public void run() {
                    // Lifts the DISABLE_UI that onResume sent, then drops the timer so a later
                    // onResume can schedule a new one.
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                    if (onResumeTimer != null) {
                        onResumeTimerTask = null;
                        onResumeTimer.cancel();
                        onResumeTimer = null;
                    }
                }
            });
        }
    }

    /*
     * タイマー
     */
    private Timer mTimer;   // タイマー
    /**
     * Set by checkRecomendReviewPopup when a review prompt is due; onBackPressed, onDismissDialog
     * and the store-review dialog branch clear it.
     */
    boolean isReview;
    /**
     * Reward donuts from the last harvest, held until ON_PLANET_HARVEST_COMPLETE shows them.
     */
    private int rewarddona;
    /**
     * The three level fields keep the level, experience and experience cap seen on the previous
     * update; initScreen and updateUserPointUI compare against them to get the experience gained.
     */
    private int newLevel;

    private int newExp;
    private int newExpMax;
    /**
     * Login premium balloon views, found and sized in _fitLayout.
     */
    private TextView tvBannerLoginPremium;
    private ImageView ivBannerLoginPremium;

    // プラネット画面を開いた時の初期化（メンテナンス中は何もしない）
    @Override
    public void initScreen(Bundle args){

        DebugManager.printLog("----------- PlanetUIHandler initScreen -------------");

        // During maintenance the method returns before registering listeners, laying out or
        // reading data, so the screen stays unfitted.
        if(ResourcesUtil.isContainPreference("pk_now_maintenance") && ResourcesUtil.loadBoolPreference("pk_now_maintenance")){
            return;
        }
        // Registered before ENABLE_UI, so native layer actions reach onRequestUiAction once the UI
        // is live.
        registerLayerActionListener();

        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        // Layout調整
        _fitLayout();

        // カーテンを閉めたまま戻った時、メニューを表示しない
        if(!PocketColonyDirector.getInstance().mainMenuOpened){
            // Leaves the main menu closed when the director says it was not open.
            menu.hideMenu();
        }

        // Forces the next updateNowStomach to send the energy value to native.
        previous_stomach = 0;
        updateBadgeInfo();

        final PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        // Any missing piece of director state makes the screen restart instead of drawing; each
        // missing item is logged first.
        if(mdir.getUserLevel() == null
                || mdir.getStomach() == null
                || mdir.getStartUpNoAuth() == null
                || mdir.getRoomUserProfile() == null ){
            if(mdir.getUserLevel() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getUserLevel() == null -----------!!!!----");
            }
            if(mdir.getStomach() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getStomach() == null -----------!!!!----");
            }
            if(mdir.getStartUpNoAuth() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getStartUpNoAuth() == null -----------!!!!----");
            }
            if(mdir.getRoomUserProfile() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getRoomUserProfile() == null -----------!!!!----");
            }

            doRestart();
        } else {
            // From here on, all four director values are present.
            menu.setNameAndIcon(mActivity, true);
            menu.setVisibility(View.VISIBLE);


            //移動モードFLAGのOFF INTENTで他のPLANEに移動した場合、SFSがまだDRAINしてない間に移動]らFALSEが設定できないので
            mdir.setIsMoving(false);

            // Whether this is the user's own planet decides the avatar ids, music, visitor badges
            // and which native setters run.
            final boolean isMyRoom = mdir.isMyRoom();

            // サブ画面を閉じたとき自分のprofile先読み
            if(isMyRoom || mdir.getPlanetInfo().targetFbid == null || mdir.getPlanetInfo().targetFbid.equals("")){
                // A visited planet with a non-empty targetFbid shows that user's social profile
                // picture; the own planet or a missing id uses the default picture.
                menu.setDefaultProfilePic();
            }else{
                menu.setFBProfilePic(mActivity, mdir.getPlanetInfo().targetFbid);
            }
            // A newly entered planet copies its water and harvest permissions and avatar ids into
            // the director. A popped scene keeps what it had and marks isInited, so the native
            // data is not sent again.
            if(!mdir.isPopScene()){
                mdir.setCanWatering(mdir.getPlanetInfo().targetPlanetInfo.canwater);
                mdir.setCanHarvest(mdir.getPlanetInfo().targetPlanetInfo.canharvest);


                // Any exception from this copy is printed and ignored, so the rest of setup still
                // runs.
                try{
                    mdir.getPlanetInfo().targetPlanetInfo.planetsetlist = mdir.getPlanetInfo().targetPlanetImage.planetsetlist;
                    mdir.getPlanetInfo().targetPlanetInfo.isMyColony = isMyRoom;
                }catch(Exception e){
                    e.printStackTrace();
                }

                // On the own planet, targetAvatar gets the user's mid. When visiting, targetAvatar
                // gets the owner's mid and myAvatar gets the user's mid.
                if(!isMyRoom)	mdir.getPlanetInfo().targetAvatar.mid = mdir.getRoomMid();
                if(isMyRoom)	mdir.getPlanetInfo().targetAvatar.mid = mdir.getMyMid();
                else			mdir.getPlanetInfo().myAvatar.mid = mdir.getMyMid();
            }else{
                isInited = true;
            }
            // The pop-scene flag is consumed here, so the next entry counts as a new planet unless
            // something sets the flag again.
            mdir.setIsPopScene(false);
            mdir.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET);
            // a link's planet has landed: its next step (the room) follows
            moveInnerLink();
            final StomachVo stomach = mdir.getStomach();
            userLevel = mdir.getUserLevel();

            if (stomach != null) {
                final PocketColonyDirector mdirDir = PocketColonyDirector.getInstance();
                final AmountVo amount = mdirDir.getAmount();
                PocketColonyDirector.getInstance().setAmount(amount);
                if (amount != null){
                    // Total donuts are paid plus free, e.g. 120 + 30 = 150, which seeds native's
                    // donut animation.
                    final int totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
                    JNIInterface.initDonutAniManager(totalDona);
                }
                fillDonaInfo();

                final BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
                // Sets now_stomach from server-relative time before the bars read it.
                updateNowStomach(stomach);
                // At full energy the left text is cleared and no timer is started. Below full, a
                // one-second timer starts unless one is already running.
                if (now_stomach >=  stomach.getStomachMax()) {
                    //プログレスバーのビジク消す　グラフあり時からなしへ
                    i_oth_energy_bar.setLeftText(null);
                    timerflg = false;
                } else {
                    timerflg = true;
                    if (mTimer == null) {
                        mTimer = new Timer(true);
                        timerTask = new MyTimerTask();
                        // First tick at once, then every 1000 ms.
                        mTimer.schedule(timerTask, 0, 1000);
                    }
                }
                final TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
                tMaxStomach.setText("MAX: "+stomach.getStomachMax());
                // The bar's center shows the current value against the stomach cap as its max,
                // e.g. 7 of 10.
                i_oth_energy_bar.setCenterText("" + now_stomach);
                i_oth_energy_bar.setMax(stomach.getStomachMax());
                i_oth_energy_bar.setProgress(now_stomach);

                final NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
                numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
                numberDraw.requestLayout();

                final TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
                // The "MAX" experience label is hidden only when the level equals the master
                // maximum.
                if( userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
                    tMaxLevel.setVisibility(View.GONE);
                }else{
                    tMaxLevel.setVisibility(View.VISIBLE);
                    tMaxLevel.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
                }

                i_oth_level = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
                userLevelExp = userLevel.getUserLevelExp();

                // At or past the master level, the bar is drawn full (100 of 100) with the
                // level-max text instead of numbers.
                if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
                    i_oth_level.setLeftText(getString(R.string.l_level_max));
                    i_oth_level.setRightText(null);
                    i_oth_level.setCenterText(null);
                    i_oth_level.setMax(100);
                    i_oth_level.setProgress(100);
                }
                else{
                    i_oth_level.setRightText(null);
                    i_oth_level.setLeftText(null);
                    i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                    // Below the maximum level, the bar is scaled to this level's cap, e.g. 40 of
                    // 120.
                    i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
                    i_oth_level.setProgress(userLevel.getUserLevelExp());
                }

                // クッキーがFULLの場合
                setFullPowerAlarm();
            }


            // The previous values are captured before being overwritten, so the gain can be
            // computed.
            final int prev_level = newLevel;
            final int prev_exp = newExp;
            final int prev_exp_max = newExpMax;

            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();

            // With a level-up, the gain is what was left of the old level plus the new experience:
            // level 4 at 80 of 100 moving to level 5 at 30 gives 100 − 80 + 30 = 50. Otherwise it
            // is the plain difference, e.g. 30 to 45 gives 15.
            final int exp_vary;
            if(prev_level > 0 && newLevel > prev_level){
                exp_vary = prev_exp_max-prev_exp + newExp;
            } else {
                exp_vary = newExp - prev_exp;
            }

            // A prev_exp of 0, as on the first entry while the fields still hold their defaults,
            // seeds native's experience animation with the director's current level data.
            if(prev_exp == 0) {
                final UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
                final int mLevel = userLevelPrev.getUserColonianLevel();
                final int mCurrentExp = userLevelPrev.getUserLevelExp();
                final int mNextExp = userLevelPrev.getCurrentLevelMaxExp();
                final int mMaxLevel = userLevelPrev.getMaxLevelMaster();
                JNIInterface.initExpAniManager(mLevel, mCurrentExp, mNextExp, mMaxLevel);
            }

            // A prev_level of 0 means there are no earlier values, so the first entry never
            // animates; a lower level or no gain does not animate either.
            if (prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
                showExpAnimationManager(exp_vary);
            }

            // The planet editor item (1, 0) is enabled only on the user's own planet.
            menu.enableButton(1, 0, isMyRoom);

            // Called before the per-room tip margin further on, so that later margin decides where
            // the tip button sits.
            fitRightSideMenuToNoFB();

            // 自分のいいねにお知らせがある場合
            if(mdir.getPlanetInfo().wishList) {
                findViewById(R.id.i_badge_wish).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_badge_wish).setVisibility(View.GONE);
            }

            if (isMyRoom) {
                SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("M_003"));
                // 訪問した人の件数表示
                mdir.mineTodayVisitorCount = mdir.getPlanetInfo().todayVisitorCount;
                if (mdir.getPlanetInfo().todayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
                    tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    // Counts under 100 use the small badge at 46 × 48 design units; 100 or more
                    // use the large one at 68 × 48, so 99 and 100 visitors differ. On a 1080 px
                    // screen the small badge is 77 × 81 px.
                    if (mdir.getPlanetInfo().todayVisitorCount < 100) {
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (46 * SC_FACTOR), (int) (48 * SC_FACTOR));
                    }
                    else {
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (68 * SC_FACTOR), (int) (48 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
                }
                // マイコロニーでは他の訪問表示を消す
                findViewById(R.id.i_btn_visitlist_other).setVisibility(View.GONE);
                findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
                // i_btn_tipの位置
                LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (183*SC_FACTOR), (int) (10*SC_FACTOR), 0 );
            }
            else {
                // When visiting, the user's own count from mineTodayVisitorCount goes on the
                // regular badge and the owner's count on the "other" badge, both using the
                // slightly smaller 42/64 × 44 sizes.
                findViewById(R.id.i_btn_visitlist_other).setVisibility(View.VISIBLE);
                SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("M_002"));
                if (mdir.mineTodayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
                    tv.setText(Integer.toString(mdir.mineTodayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    if (mdir.mineTodayVisitorCount < 100){
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (42 * SC_FACTOR), (int) (44 * SC_FACTOR));
                    }else{
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (64 * SC_FACTOR), (int) (44 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
                }

                if (mdir.getPlanetInfo().todayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
                    tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    if (mdir.getPlanetInfo().todayVisitorCount < 100) {
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(42 * SC_FACTOR), (int)(44 * SC_FACTOR));
                    }
                    else {
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(64 * SC_FACTOR), (int)(44 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
                }
                // i_btn_tipの位置
                LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266*SC_FACTOR), (int) (10*SC_FACTOR), 0);
            }
            // プレミアムコロニスト
            checkDonaPremium();
            // ユーザータイプ取得
            if(isMyRoom) {
                // The user type is read only from the user's own planet data.
                mdir.setUserType(mdir.getPlanetInfo().targetPlanetInfo.usertype);
            }
            // ファッション フィーバーの表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent){
                // Each event and market button follows its MenuSetting flag on every entry.
                findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.GONE);
            }
            // プラネットｺｰﾃﾞｨ フィーバーの表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordieventplanet){
                findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.GONE);
            }
            // フリマ表示・非表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fleamarket){
                findViewById(R.id.i_lay_btn_market).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_btn_market).setVisibility(View.GONE);
            }
            // クリスマスイベント
            // eventinfosが配列の為、とりあえずget(0)を対象にする
            // linkurlがNullだったら表示しない
            if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1){
                // A link of one character counts as absent, the same as an empty event list.
                findViewById(R.id.i_lay_btn_xmas).setVisibility(View.VISIBLE);
                final ImageView xmasEvent = (ImageView) findViewById(R.id.i_btn_xmas);
                String iconPath =  "";
                if (PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath != null) {
                    iconPath = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath.replace(".png", "@2x.png");
                }
                final String xmasEventPath = PC_ItemFolderPolicy.mainMenuXmasEventIconBg(iconPath);
                iconImageManager.findFromLocal(xmasEventPath, xmasEvent, false);
            }
            else {
                findViewById(R.id.i_lay_btn_xmas).setVisibility(View.GONE);
            }

            // checkUserStatus only decides whether to queue the registration message; it appears
            // when checkCommonMessage runs.
            if(checkUserStatus()) {
                showRegistrationPopup();
            }

            // From here on, updateUserPointUI may animate differences.
            isInitScreen = true;

            // Shown once: the server flag is cleared on the director, and nowShowingPopup marks a
            // dialog as open. reviewpopupmsg must be non-null to reach isEmpty.
            if (isMyRoom && mdir.getPlanetInfo().reviewevent && !mdir.getPlanetInfo().reviewpopupmsg.isEmpty()) {
                final Bundle reviewDialogBundle = ReviewDialog.makeBundle(mdir.getPlanetInfo().reviewpopupmsg, PC_Variables.REQ_CODE_APP_REVIEW);
                showDialog(AbstractCommonDialog.DID_REVIEW_NOTICE, reviewDialogBundle);
                mdir.getPlanetInfo().reviewevent = false;
                nowShowingPopup = true;
            }
            // Same pattern for the registration reminder; if both are due, both showDialog calls
            // run, the review one first.
            if (isMyRoom && mdir.getPlanetInfo().accsetting && !mdir.getPlanetInfo().accsettingmsg.isEmpty()) {
                final Bundle regiDialogBundle =  RegiDialog.makeBundle(mdir.getPlanetInfo().accsettingmsg, PC_Variables.REQ_CODE_REMIND_REGISTER);
                showDialog(AbstractCommonDialog.DID_REGIST_NOTICE, regiDialogBundle);
                mdir.getPlanetInfo().accsetting = false;
                nowShowingPopup = true;
            }

            // In shop mode, the common message check is left for later.
            if(!mdir.getNowShopMode()) {
                // 共通メッセージを見る
                checkCommonMessage();
            }

            DebugManager.printLog("debug02", "mActivity.isReadyLayer: " + mActivity.isReadyLayer + " isInited : " + isInited);
            // If the native layer already finished its enter transition, the native data is sent
            // now; otherwise ON_ENTER_TRANSITION_DID_FINISH sends it.
            if(mActivity.isReadyLayer && !isInited){
                isInited = true;
                initScreenAfterLayerReady();
            }
            DebugManager.printLog("debug03", "mdir.getUserLevel().getUserColonianLevel() : " + mdir.getUserLevel().getUserColonianLevel());
            DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv);
            DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv);
            // The quest button appears from level v3questopenlv on. The tip button works the other
            // way and is shown only below v3tipopenlv.
            if(mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv){
                findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
                DebugManager.printLog("debug03", "quest btn visiable");
            } else{
                findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
                DebugManager.printLog("debug03", "quest btn gone");
            }
            if(mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv){
                findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
            } else{
                findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
            }
            reloadData();

            // ショップに進む場合
            if (PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP){
                // A pending galaxy shop target presses the shop button through handleButtons, so
                // the one-second tap guard and the click sound apply. The target itself is not
                // reset here.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop){
                    handleButtons(findViewById(R.id.i_btn_shop));
                }
            }
            // マーケットからこちらへ遷移する場合
            if (PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_EDIT){
                // The target is cleared before pushing, so coming back does not repeat the jump.
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
                pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT);
            }
            else if (PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP){
                // Opens the planet editor in shop mode through the extras bundle.
                final Intent data = new Intent();
                data.putExtra("ba_shop_mode", true);
                data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
                final Bundle mArgs = data.getExtras();
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
                pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT, mArgs);
            }

            final MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
            // Native gets the buynow flag as JSON, e.g. {"buynow":true}.
            final String info = "{\"buynow\":" + m.buynow + "}";

            DebugManager.printLog("debug05", " 5555 buynow info: " + info);
            JNIInterface.initPokeminiParameter(info);

        }

    }

	/**
	 * Sends the planet to native. For a new planet it repeats initScreen's permission and
	 * avatar-id setup, with a null check on targetPlanetInfo, then pushes planet info, avatars,
	 * activity parameters, server time and stomach cost, and may finally start the registration
	 * spotlight.
	 */
	private void initScreenAfterLayerReady() {
		DebugManager.printLog("----------------- initScreenAfterLayerReady!!!!!!!  planet ---------------");

		// Set again here because both ON_ENTER_TRANSITION_DID_FINISH and initScreen call this
		// method.
		isInited = true;
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();

		boolean isMyRoom = mdir.isMyRoom();

		if ( ! mdir.isPopScene() ) {
			if ( mdir.getPlanetInfo().targetPlanetInfo != null ) {
				mdir.setCanWatering(mdir.getPlanetInfo().targetPlanetInfo.canwater);
				mdir.setCanHarvest(mdir.getPlanetInfo().targetPlanetInfo.canharvest);
			}

			try {

				mdir.getPlanetInfo().targetPlanetInfo.planetsetlist = mdir.getPlanetInfo().targetPlanetImage.planetsetlist;
				mdir.getPlanetInfo().targetPlanetInfo.isMyColony = isMyRoom;
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			if( ! isMyRoom ) {
				mdir.getPlanetInfo().targetAvatar.mid = mdir.getRoomMid();
			}

			if( isMyRoom ) {
				mdir.getPlanetInfo().targetAvatar.mid = mdir.getMyMid();
			} else {
				mdir.getPlanetInfo().myAvatar.mid = mdir.getMyMid();
			}
		}

		// The pop-scene flag is cleared here too, since the enter-transition event can run this
		// before initScreen has.
		mdir.setIsPopScene( false );

		try {
			// Planet info is sent with the network socket and connection timeouts; a failure is
			// printed and the remaining setters still run.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetPlanetInfo),PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),PocketColonyDirector.getInstance().getNetworkTimeoutMS());
		} catch (Exception e) {
			e.printStackTrace();
		}



		// When visiting, targetAvatar is sent as the other user and myAvatar fills both the
		// own-colonian and current-colonian setters. On the own planet, targetAvatar fills both.
		if ( ! isMyRoom ) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OTHER_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
		}

		if ( isMyRoom ) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MY_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
		} else {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MY_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
		}

		// Native also receives the activity terms, the server time and the energy costs of
		// actions.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ACTIVITYPARAMS_INFO.value(), mdir.makeStringWithObjValue(mdir.getStartUpNoAuth().activityparams.time_of_term));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SERVER_TIME_INFO.value(), mdir.makeStringWithIntValue(mdir.getSystemTime()));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACHCOST_INFO.value(), mdir.makeStringWithObjValue(mdir.getStartUpNoAuth().activityparams.stomach_cost));

		actionRegisterForSpotlight();
	}
	/**
	 * Stores the premium on the director only for premium numbers 10, 20 or 30, but always
	 * schedules the banner update, which chooses what to show from the number itself.
	 */
	private void checkDonaPremium() {
		DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
		if ( donaPremium != null && ( donaPremium.premiumno == 10 || donaPremium.premiumno == 20 || donaPremium.premiumno == 30) ) {
			PocketColonyDirector.getInstance().setDonaPremium( donaPremium );
		}
		setPremiumBanner(donaPremium);
	}

	/**
	 * True only for an "NR" source when registration was not deferred, or was deferred more than 2
	 * days ago (172,800 s on the server clock).
	 */
	private boolean checkUserStatus() {
		// Starts true; it becomes false for any source other than "NR", or for a deferral that is
		// still inside the window.
		boolean result = true;

		// register now
		// over 2days?
		String pk_id_source = ResourcesUtil.loadStringPreference( "pk_id_source" );
		if ( "NR".equals(pk_id_source) ) {
			boolean pk_regist_later = ResourcesUtil.loadBoolPreference( "pk_regist_later" );

			if ( pk_regist_later ) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				// Saved by handlePopupButtons, together with pk_regist_later, when the
				// registration popup is answered.
				long pk_user_status_chktime_inmil = ResourcesUtil.loadLongPreference( "pk_user_status_chktime" );

				// Both times come from the director's system time. For example, saved 1,000,000
				// and now 1,100,000 gives 100,000, which is inside the window, so the result is
				// false; now 1,200,000 gives 200,000, so it is true.
				long duration_inmil = mdir.getSystemTime() - pk_user_status_chktime_inmil;

				// 2days can skip
				if ( duration_inmil <= ( 2 * 24 * 60 * 60L) )
					result = false;
			}
		}
		else {
			result = false;
		}

		return result;
	}

	/**
	 * Only queues a P_REGIST common message on the director; checkCommonMessage shows it later.
	 */
	private void showRegistrationPopup() {
		CommonMessageM model = new CommonMessageM();
		model.code = "P_REGIST";
		PocketColonyDirector.getInstance().setCommonMessage( model );
	}

	/**
	 * Stops any running fade before hiding, for example when the galaxy menu opens partway through
	 * the profile animation.
	 */
	private void hideProfileBox() {
		TextView tv = (TextView)findViewById(R.id.i_txt_profile_comment);
		if ( tv != null ) {
			tv.clearAnimation();
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills, sizes and times the profile text. It fades in after 1 s over 1 s, then fades out from
	 * 6 s over 1 s and is set GONE, about 7 s in all.
	 */
	private void showProfileBox() {

		final TextView i_txt_profile_comment = (TextView)findViewById(R.id.i_txt_profile_comment);


        // The pixel size is 3.9 % of the screen width, e.g. a 1080 px screen gives 42 px.
        i_txt_profile_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ( PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.039 * 1 ) );

		String profile = null;

		if ( PocketColonyDirector.getInstance().getRoomUserProfile()!=null ) {
			profile = PocketColonyDirector.getInstance().getRoomUserProfile().profile;
		}
		
		// An empty or missing profile uses a default text, worded differently for the own planet
		// and for other planets.
		if ( TextUtils.isEmpty(profile) ) {
			if ( PocketColonyDirector.getInstance().isMyRoom() ) {
				profile = getString(R.string.m_default_profile_message);;
			}
			else {
				profile = getString(R.string.m_disp_default_profile_message);;
			}
		}
		
		i_txt_profile_comment.setText( profile );
		ViewTreeObserver observer = i_txt_profile_comment.getViewTreeObserver();
		// The line count is known only after layout, so the check runs in a global layout
		// listener.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int maxLines = 3;
				// Text over three lines is cut one character before the end of line three and gets
				// a newline plus an ellipsis; if line three ends at 90, characters 0 to 88 are
				// kept.
				if( i_txt_profile_comment.getLineCount() > maxLines ) {
					int lineEndIndex = i_txt_profile_comment.getLayout().getLineEnd(maxLines-1);
					String text = i_txt_profile_comment.getText().subSequence(0, lineEndIndex - 1 )
							+ "\n" + "\u2026";
					i_txt_profile_comment.setText( text );
				}

				// Removed after the first pass, so the setText above does not trigger the check
				// again.
				removeGlobalOnLayoutListener( i_txt_profile_comment.getViewTreeObserver(), this );

			}
		});

		i_txt_profile_comment.setVisibility( View.VISIBLE );

		// With false, each child animation keeps its own interpolator.
		AnimationSet animationSet = new AnimationSet(false);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration  (1000);
		fadeIn.setStartOffset(1000);
		animationSet.addAnimation(fadeIn);

		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f );
		fadeOut.setDuration  (1000);
		// This offset counts from the start of the set: the fade-in ends at 2000 ms, so the text
		// stays fully shown for 4 s before fading out.
		fadeOut.setStartOffset(6000);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				i_txt_profile_comment.setVisibility( View.GONE );
			}
		});

		animationSet.addAnimation(fadeOut);

		i_txt_profile_comment.startAnimation(animationSet);
	}

	/**
	 * Refreshes the donut label from the director's amount, in step with countDonaPlusOne and the
	 * amount's anidona value.
	 */
	private void fillDonaInfo() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();

		AmountVo amount = mdir.getAmount();

		PocketColonyDirector.getInstance().setAmount( amount );

		int totalDona = 0;

		if ( amount != null ) {
			totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
		}
		// Without an amount, nothing is shown or reset.
		if ( amount == null ) {
			return;
		}

		// When anidona matches countDonaPlusOne, both are reset to 0 before the label is updated.
		if ( PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne ) {
			countDonaPlusOne = 0;
			PocketColonyDirector.getInstance().getAmount().setAnidona( 0 );
		}
		

		// The label is written only while alreadyShownBigDona is false.
		if( alreadyShownBigDona == false ) {

			if ( PocketColonyDirector.getInstance().getAmount().getAnidona() != 0 ) {
				alreadyShownBigDona = false;
			}

			// When countDonaPlusOne is 0, either branch writes the total, whatever anidona holds;
			// a non-zero countDonaPlusOne leaves the label unchanged.
			if( countDonaPlusOne == 0 && countDonaPlusOne == PocketColonyDirector.getInstance().getAmount().getAnidona() ) {
				( (TextView)findViewById( R.id.i_txt_cur_dona ) ).setText( String.valueOf( totalDona ) );
			}
			else if( countDonaPlusOne == 0 && countDonaPlusOne != PocketColonyDirector.getInstance().getAmount().getAnidona() ) {
				( (TextView)findViewById( R.id.i_txt_cur_dona ) ).setText( String.valueOf( totalDona ) );
			}

			if ( PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne ) {
				countDonaPlusOne = 0;
			}
		}
	}

	public static void hide_keyboard(Activity activity) {
		// The string is the system's input method service name.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
		View view = activity.getCurrentFocus();
		// a window token is still needed when nothing has focus
		if ( view == null ) {
			view = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onResume() {

		DebugManager.printLog("----------------- PlanetUIHandler onResume ---------------");

		// Closes any keyboard left open by another screen.
		hide_keyboard( mActivity );

		// Maintenance returns before the UI is disabled, so no re-enable timer is scheduled
		// either.
		if ( ResourcesUtil.isContainPreference( "pk_now_maintenance" )
				&& ResourcesUtil.loadBoolPreference( "pk_now_maintenance" ) ) {
			return;
		}

		// Input is blocked on resume, and OnResumeTimerTask turns it back on 1000 ms later; the
		// null check keeps a second resume inside that second from adding another timer.
		onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI );
		if ( onResumeTimer == null ) {
			onResumeTimer = new Timer(true);
			onResumeTimerTask = new OnResumeTimerTask();
			onResumeTimer.schedule(onResumeTimerTask, 1000);
		}


		findViewById(R.id.i_txt_common_alert).setVisibility( View.GONE );

		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		registerLayerActionListener();

		// Level and energy must both exist; otherwise the timer is stopped and the app restarts.
		boolean bPass = ( mdir.getUserLevel() != null ) && ( mdir.getStomach() != null );

		if ( bPass ) {
			checkDonaPremium();


			fillDonaInfo();

			this.updateBadgeInfo();

			updateNowStomach(mdir.getStomach());

			// Avatar info view timer 
			if ( mTimer != null ) {
				// timerTask is cleared first so ticks already posted by the old task return at
				// once. The timer is then restarted unconditionally, and its first tick stops it
				// again if energy is already full.
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer(true); 
			timerTask = new MyTimerTask(); 
			mTimer.schedule(timerTask, 0, 1000);

			// Keeps the menu's nickname in step with a rename made on another screen.
			checkRename();

			reloadData();

			// Premium number 0 hides the rookie banner or, failing that, the premium banner,
			// whichever is visible.
			if ( mdir.getDonaPremium() != null && mdir.getDonaPremium().premiumno == 0 ) {
				ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
				ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
				if( iv_r.getVisibility() == View.VISIBLE ) {
					iv_r.setVisibility( View.GONE );
				} else if( iv_p.getVisibility() == View.VISIBLE ) {
					iv_p.setVisibility( View.GONE );
				}
			}

			// countdownTimer is cancelled when the director says no banner is being shown.
			if ( !mdir.getIsShowBanner() && countdownTimer != null ) {
				countdownTimer.cancel();
				countdownTimer = null;
			}

			// No common message is checked while in shop mode or while moving between places.
			if ( !mdir.getNowShopMode() && !mdir.getIsMoving() )
				checkCommonMessage();


			DebugManager.printLog("debug03", "mdir.getUserLevel().getUserColonianLevel() : " + mdir.getUserLevel().getUserColonianLevel());
			DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv);

			// Same tip-button level rule as initScreen.
			if ( mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv  )
				findViewById(R.id.i_btn_tip).setVisibility( View.GONE );
			else {
				findViewById(R.id.i_btn_tip).setVisibility( View.VISIBLE );
			}

			// Clears the present return info on the director on every complete resume.
			PocketColonyDirector.getInstance().setPresentBackInfo( null );
		}
		else {
			if ( mTimer != null ) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}

			// Missing level or energy data restarts the app, as in initScreen.
			doRestart();
		}
	}

	@Override
	public void onPause() {

		DebugManager.printLog("-------------- PlanetUIHandler onPause -------------");

		// Floating texts are hidden, so they are not caught partway through an animation when the
		// screen returns.
		TextView tv = (TextView)findViewById(R.id.i_txt_profile_comment);
		if ( tv != null )
		findViewById(R.id.i_txt_profile_comment).setVisibility(View.GONE);

		tv = (TextView)findViewById(R.id.i_txt_energy_diff);
		if ( tv != null )
		tv.setVisibility(View.GONE);

		tv = (TextView)findViewById(R.id.i_txt_level_diff);
		if ( tv != null )
		tv.setVisibility(View.GONE);

		// Avatar info view timer 
		if ( mTimer != null ) {
			// Stops energy ticks while paused; onResume starts a fresh timer.
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override 
	public void finalizeScreen() {

		// Releases both timers when the screen is torn down; a pending ENABLE_UI from
		// onResumeTimer is dropped.
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		if ( onResumeTimer != null ) {
			onResumeTimerTask = null;
			onResumeTimer.cancel();
			onResumeTimer = null;
		}
	}
	
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
		
		DebugManager.printLog("--------------- onRequestUiAction action = "+action+" planet ---------------");
		
		switch (action) {
		// Marks the native layer ready and, if the planet data has not yet been sent, sends it
		// now.
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH planet ---------------");
			mActivity.isReadyLayer = true;
			if(!isInited) {
				isInited = true;
				initScreenAfterLayerReady();
			}
			break;
		case ENTER_DOOR: {
			// Enters the room of the planet's owner.
			loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
		}
		break;
		// Native asks to water or harvest with donuts. The JSON carries "alert", "isWater",
		// "isHarvest" and "donut"; a missing "alert" leaves it false, and a missing other key ends
		// the case in the catch.
		case ON_ACTION_WITH_DONUT:
		{
			DebugManager.printLog("debug02", "Native msg: ON_ACTION_WITH_DONUT ");
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
			boolean isAlert = false;
			try {
				isAlert = jsondata.getBoolean("alert");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			DebugManager.printLog("debug02","7777 jsondata = " + jsondata.toString());
			DebugManager.printLog("debug02","7777 boolean isAlert = " + isAlert);
			try {
				boolean isWater = jsondata.getBoolean("isWater");
				boolean isHarvest = jsondata.getBoolean("isHarvest");
				int watercount = jsondata.getInt("donut");
				// Kept for the handlers of dialogs 12 and 13.
				dialogWaterHarvestDona = watercount;
				DebugManager.printLog("debug02", "7777 json : "+jsondata.toString());
				if(isWater) {
					// With alert set, a two-button dialog asks first, with tags "water" and
					// "water_later"; handlePopupButtons' branch for id 13 acts on the "water" tag.
					// Without alert, the watering request goes out at once with the donut cost.
					if (isAlert) {
						// show dialog notice
						Bundle data = NotificationVariableDialog.makeBundle(
								getString(R.string.dona_water_dialog_notice),
								getString(R.string.dona_water_dialog_content));
						String[] butnames = new String[2];
						butnames[0] = getString(R.string.dona_water_dialog_har);
						butnames[1] = getString(R.string.dona_water_dialog_har_later);
						String[] buttags = new String[2];
						buttags[0] = "water";
						buttags[1] = "water_later";
						data.putStringArray("buttonNames", butnames);
						data.putStringArray("buttonTags", buttags);
						data.putInt("userdata", 13);
						data.putInt("backbuttonIndex", 1);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
					} else {
						DebugManager.printLog("debug02", "8888 onSendGiveWaterDona(watercount) : " + watercount);
						onSendGiveWaterDona(watercount);
					}
				} else if(isHarvest) {
					// On the own planet, a harvest needs an action point: only when
					// dispEmptyActionPoint returns true does the count dialog open, with the
					// "intVal" count.
					if(PocketColonyDirector.getInstance().isMyRoom()) {
						if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
							int cnt = 0;
							Bundle data = new Bundle();
							try {
								cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : "+cnt);
							data.putInt("ba_harvest_count", cnt);
							data.putInt("userdata", AbstractCommonDialog.DID_HARVEST_COUNT);
							showDialog(AbstractCommonDialog.DID_HARVEST_COUNT, data);
						}
					} else {
						// Visiting a friend with a donut cost of 0 harvests at once. Otherwise a
						// two-button dialog asks first, and its "harvest" tag starts the donut
						// harvest in handlePopupButtons' branch for id 12.
						if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y") && watercount==0) {
							onSendGetTreeFoodDona(watercount);
						} else {
							String dialogContent = getString(R.string.harvest_dialog_content_no_friend);
							// The dialog text depends only on friendship.
							if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
								dialogContent = getString(R.string.harvest_dialog_content_be_friend);
							} else {
								dialogContent = getString(R.string.harvest_dialog_content_no_friend);
							}
							// show dialog notice
							Bundle data = NotificationVariableDialog.makeBundle(
									getString(R.string.harvest_dialog_notice),
									dialogContent);
							String[] butnames = new String[2];
							butnames[0] = getString(R.string.harvest_dialog_har);
							butnames[1] = getString(R.string.harvest_dialog_har_later);
							String[] buttags = new String[2];
							buttags[0] = "harvest";
							buttags[1] = "harvest_later";
							data.putStringArray("buttonNames", butnames);
							data.putStringArray("buttonTags", buttags);
							data.putInt("userdata", 12);
							data.putInt("backbuttonIndex", 1);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
						}
					}
				} else {
					DebugManager.printLog("debug02","Do nothing : no water , no harvest ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case ON_LACK_OF_DONUT:
			// Its positive button reaches handlePopupButtons under REQ_CODE_GO_TO_DONA_SHOP_WATER
			// and opens the donut shop.
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER));
			break;
		case ON_COMPLETE_DROP_EXP: {
			// Marks the drop as done and the popup slot as free, then checks for a queued message.
			alreadyOnCompleteDropExp = true; 
			nowShowingPopup = false; 
			checkCommonMessage();
			break;
		}
		case ON_PLANET_ACK_WATER_START:		
		case ON_TOUCH_DOOR:
			// Both events block input until something re-enables it, such as the request
			// completion in onSendGiveWater.
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
			break;
		case ON_PLANET_WATER_START:
		{
			DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START ");
			SpecialActionM m = PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], SpecialActionM.class);
			// A forced water start sends the request at once at no cost; otherwise only the action
			// point check for the own or another planet runs.
			if(m.isForce) {
				DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  111111 ");
				onSendGiveWater();
			} else {
				if(PocketColonyDirector.getInstance().isMyRoom()) {
					DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  222222 ");
					dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER);
				} else {
					DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  33333 ");
					dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER_OTEHR);
				}
			}
		}
			break;
		case ON_PLANET_HARVEST_COMPLETE:
			// The reward stored by onSuccessGetTreeFood is shown once native finishes the harvest,
			// then reset so it appears only once.
			if (rewarddona > 0) {
				showRewardDona(rewarddona);
				rewarddona = 0;
			} else {
				checkCommonMessage();
			}
			
			break;				
		case ON_PLANET_PRESENT_START:
		{
			boolean isContinue;
			if(PocketColonyDirector.getInstance().isMyRoom()) {
				isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE);
			} else {
				isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER);
			}
			// Unlike ON_PLANET_HARVEST_START, this writes the field cnt, which
			// ON_CROP_ADAPT_COMPLETE reads later.
			if(isContinue) {
				cnt = 0;
				try {
					cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Native starts the crop sequence with the current tree info.
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo));
			}
		}
			break;
		case ON_CROP_ADAPT_COMPLETE:
		{
			// Builds one free item per harvested fruit, each copied from the tree's food item with
			// price 0 and count 1, so cnt 3 gives three identical entries. The list opens as a
			// free gift list, and its OK result sends SET_PRESENT_COMPLETE.
			ArrayList<CommonItemM> presentList = new ArrayList<CommonItemM>();
			CommonItemM item;
			PlanetM.TreeInfo info = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo;
			for(int i=0; i<cnt; i++) {
				item = new CommonItemM();
				item.price = 0;
				item.itemname = info.fooditemname;
				item.itemno = info.fooditemno;
				item.itemtype = info.fooditemtype;
				item.count = 1;
				item.btype="R";
				presentList.add(item);
			}
			Intent intent = new Intent(mActivity, CommonListActivity.class);				
			intent.putExtra("ba_shopping_list", presentList);
			intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
			intent.putExtra("ba_tree_present", true);
			intent.putExtra("ba_helper", true);
			startActivityForResult(intent, PC_Variables.REQ_CODE_HARVEST_PRESENT);
		}
			break;
		case ON_HUNGRY_START:
			// Forwarded as GENERAL_HUNGRY, which falls to the default branch and the base handler.
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HUNGRY);
			break;
		case ON_PLANET_HARVEST_START:
			DebugManager.printLog("debug02", "Native msg: ON_PLANET_HARVEST_START ");
			// On the own planet the count dialog opens. When visiting, only friends can harvest:
			// one item when canHarvest is set, otherwise a day-count notice; non-friends get
			// nothing here.
			if (PocketColonyDirector.getInstance().isMyRoom()) {
				if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
					int cnt = 0;
					Bundle data = new Bundle();
					try {
						cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : "+cnt);
					data.putInt("ba_harvest_count", cnt);
					data.putInt("userdata", AbstractCommonDialog.DID_HARVEST_COUNT);
					showDialog(AbstractCommonDialog.DID_HARVEST_COUNT, data);
				}
			} else {
				if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
					if(PocketColonyDirector.getInstance().getCanHarvest()) {
						if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER)) {
							onSendGetTreeFood(1);
						}
					} else {
						Bundle data = NotificationDialog.makeBundle(getString(R.string.m_pop_quest_cond_name), getString(R.string.m_planet_harvest_day_count_01));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				}
			}
			break;
		case ON_SLEEP_START:
			// The three health events become GENERAL_NOTIFICATION with a title and a message,
			// which the base class handles.
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_sleepy));
			break;
		case ON_SHOWER_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_bath));
			break;
		case ON_TOILET_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_toilet));
			break;
		case ON_ROLLUP_DONA_BYONE: {
			// A single-step donut roll-up, not a set.
			isDonaBigSet = false;
			showRewardDonaByOne(1);
		} 
		break;
		// get exp
		case ON_ROLLUP_EXP_BYONE: {
			showExp();
		}
		break;
		case ON_DONA_BALANCE_SET:
		{
			// Lets fillDonaInfo write the label again.
			alreadyShownBigDona = false;
			fillDonaInfo();
		}
		break;
		case ON_ROLLUP_DONA_BYSET:
		{
			// Marks a set roll-up. Master 1 jumps straight to the full balance; otherwise the
			// "value" field is shown, or 0 if it is missing.
			isDonaBigSet = true;
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);

			int isMaster = 0;
			int donut = 0;
			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(isMaster==1) {
				updateDonutWithMaster(PocketColonyDirector.getInstance().getAmount().getDonapayamt()+PocketColonyDirector.getInstance().getAmount().getDonafreeamt());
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
		case ON_ROLLUP_EXP_BYSET:
		{
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);

			int isMaster = 0;
			int level = 0, exp = 0, expMax = 0;
			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Master 1 redraws from the cached level; otherwise the given level, exp and expMax
			// are drawn, each 0 if missing.
			if(isMaster==1) {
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
		case ON_CHECK_QUEST_QUEUE:
			checkCommonMessage();
			break;
		case SHOW_LOADING: {
			DebugManager.printLog("debug03", "show loading : native");
			showLoading(true, "");
		}
		break;				
		case HIDE_LOADING: {
			DebugManager.printLog("debug03", "hide loading : native");
			showLoading(false, "");
		}
		break;
		case ON_GALAXY_POPUP_CLOSE:
			// Clears the quest and tip state and restores the menus that galaxy mode closed.
			isQuestPopupOpen = false;
			isTipPopupOpen = false;
			closeGalaxyMenu();
			break;
		case ON_SHOW_MENU:
			showAllMenu();
			break;
		case ON_HIDE_MENU:
			hideAllMenu();
			break;
		case ON_SHOW_GALAXY_MENU:
			showGalaxyMenu();
			break;
		case ON_LOAD_COMPLETE: {
			DebugManager.printLog("======= PlanetUIHandler... LOAD_COMPLETE =========== ");
			// Unless a spotlight is running the profile box pops up; native then gets the donut
			// balance, e.g. {"data":{"donut":150}}, and its donut animation is reset to that
			// value.
			if(!isSpotlightOpen) {
				showProfileBox();
			}
			PocketColonyDirector.getInstance().setOnLoadComplete(true);
			showLoading(false, "");
			int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
			String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
			DebugManager.printLog("debug03", " dona info : " + info);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
			JNIInterface.initDonutAniManager(donaCnt);
		}
		break;
		case ON_EVENT_COMPLETE: {
			checkCommonMessage();
		}
		break; 
		case ON_EXIT_GALAXY_MAP:
			// nothing
			break;
		case ON_SPOTLIGHT_SCENE_START: {
			// Menus stay hidden while the spotlight scene runs.
			isSpotlightOpen = true;
			hideAllMenu();
			super.onRequestUiAction(action, args);
		}
		break;
		case ON_SPOTLIGHT_SCENE_CLOSE: {
			isSpotlightOpen = false;
			String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "type");
			// Type 11 goes straight to the galaxy map, without restoring menus or calling the base
			// handler; any other type restores them.
			if (type != null && Integer.parseInt(type) == 11) {
				gotoGalaxpMap();
			} else {
				showAllMenu();
				super.onRequestUiAction(action, args);
			}		
		}
		break;
		case ON_CLOSE_COORDIEVENT:
			// Clears the coordi-event flag and the pokecam hiding before the menus return.
			closeFashionFever();
			showAllMenu();
			break;
		case ON_SHOW_MY_PROFILE:
			if(!ifShowProfileTip()) {
				// The tap is logged to Flurry only on the planet; the second argument is true when
				// this screen is not ROOM.
				if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET)
					FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
				mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), mMyScreenId!=PC_Variables.ScreenId.ROOM, true);
			}
			break;
		default:
			// Every other action goes to the base handler.
			super.onRequestUiAction(action, args);
			break;
		}
	}

	@Override
	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes,
			int _nSize, int _nWidth, int _nHeight) {
		
		// Only the screenshot buffer is handled here. A null buffer, or one whose length differs
		// from _nSize, shows a failure dialog on the UI thread and returns without calling the
		// base method.
		if(_ID ==  JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE) {
			if (_bytes == null || _bytes.length != _nSize) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// something is wrong
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
					}
				});
				return;
			} else {
				
				// The image is saved first, then the posting screen is chosen by the APPID string
				// resource; its result comes back under REQUEST_FB_CAMERA.
				ImageUtil.saveScreenshotToLocal(_bytes, mActivity);
				Intent intent = null;
				if(getString(R.string.APPID).equals("21005")) {
					intent = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
				} else {
					intent = new Intent(mActivity, PostFBScreenshotActivity.class);
				}
				startActivityForResult(intent, REQUEST_FB_CAMERA);
			}
		}
		
		// Every buffer that reaches this point, a good screenshot included, also goes to the base
		// handler.
		super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
	}
	/**
	 * Free watering: shows loading and posts givewater for the room owner with donacost 0. On
	 * completion it switches to the UI thread, re-enables input and passes the result to the
	 * success or failure path.
	 */
	public void onSendGiveWater() {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));

		DebugManager.printLog("debug02", 
				"second water cost : " 
				+ PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost);

		PlanetThread t = new PlanetThread("/rpc/planet/v2/givewater");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		t.addParam("donacost", 0);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// ENABLE_UI comes first, so input is released on both outcomes.
						onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
						if (result.isSuccess()) {
							onSuccessGiveWater(obj);
						} else {
							onFailGiveWater(result);
						}
					}
				});

			}
		});
		t.start();
	}

	/**
	 * Same request as onSendGiveWater, but with the donut cost that native reported.
	 */
	public void onSendGiveWaterDona(int donuts) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));

		DebugManager.printLog("debug02", "8888 second water cost : " 
				+ PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost);
		DebugManager.printLog("debug02", "8888 second water cost new : " + donuts);

		PlanetThread t = new PlanetThread("/rpc/planet/v2/givewater");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

		t.addParam("donacost", donuts);

		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
						if (result.isSuccess()) {
							DebugManager.printLog("debug02", "9999 onSuccessGiveWater(obj) : " + obj.toString());
							onSuccessGiveWater(obj);
						} else {
							DebugManager.printLog("debug02", "9999 onFailGiveWater((obj) : faile ");

							onFailGiveWater(result);
						}
					}
				});

			}
		});
		t.start();
	}
	/**
	 * Applies a watering result: native gets the raw result, and the director's flags and tree
	 * info are updated. The label shows the balance minus the reward so the reward can roll up,
	 * and native receives the balance.
	 */
	public void onSuccessGiveWater(Object obj) {

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(obj);
		DebugManager.printLog("debug02", "onSuccessGiveWater : " + data);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_COMPLETE.value(), data);

		PlanetM.GiveWater retVal = (PlanetM.GiveWater) obj;
		DebugManager.printLog("debug02", "onSuccessGiveWater retVal: " +retVal.toString());
		PocketColonyDirector.getInstance().setCanWatering(retVal.canwater);
		PocketColonyDirector.getInstance().setPlanetCanWatering(retVal.iswatered);

		// For example, a total of 500 with a reward of 20 displays 480 until the reward animation
		// adds it.
		int leftDona = PocketColonyDirector.getInstance().getTotalDona() - retVal.rewarddona;
		TextView txtDona = (TextView) findViewById(R.id.i_txt_cur_dona);
		txtDona.setText(""+leftDona);

		updateTreeInfo(obj);

		// A reward plays its animation; otherwise any queued messages get their turn.
		if (retVal.rewarddona > 0) {
			showRewardDona(retVal.rewarddona);
		} else {
			checkCommonMessage();
		}

		// Refresh dona for native.
		int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
		DebugManager.printLog("debug02", " dona info : " + info);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);

		// On the owner's own planet with a level 5 tree, show the time limit for the food
		if (retVal != null && retVal.data != null) {
			// On the own planet, a level 5 tree with a positive food time limit triggers a notice.
			// A value under 60 goes into the message as it is; larger values are split by 60, so
			// 135 gives 2 and 15 and 120 gives just 2 hours.
			if (retVal.data.lv == 5 && retVal.data.getfoodlimit > 0) {
				if (PocketColonyDirector.getInstance().isMyRoom()) {
					String strLimit = "";
					if (retVal.data.getfoodlimit < 60) {
						strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, retVal.data.getfoodlimit);
					} else {
						int h = retVal.data.getfoodlimit / 60;
						int m = retVal.data.getfoodlimit % 60;
						if (m == 0) {
							strLimit = getString(R.string.m_planet_food_msg_hour, h);
						} else {
							strLimit = getString(R.string.m_planet_food_msg_hourmin, h, m);
						}
						
						// The hour text is then wrapped in the same food message used for the
						// short case.
						strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, strLimit);
					}
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
				       		NotificationDialog.makeBundle(getString(R.string.l_harvest_fruit), strLimit));

				}

			}
		}
	}

	/**
	 * Copies the watered tree's level, food count, food item and experience from the result into
	 * the director's tree info, mapping the getfood* result fields onto the tree's own field
	 * names.
	 */
	private void updateTreeInfo(Object obj) {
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
	 * Shows the server's error and tells native the watering failed; for error code 8605 it also
	 * refetches the tree.
	 */
	public void onFailGiveWater(JsonResultModel result) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_FAILED.value(), "");

		//Refresh TreeInfo
		if (result.ecode == 8605) {
			getTreeInfo();
		}

	}

	// ------------- Harvest
	public void onSendGetTreeFood(final int cnt) {
		// Harvest request for the room owner. The requested count is sent only on the own planet,
		// 1 when visiting, with no donut cost; loading is shown after start and hidden on either
		// outcome on the UI thread.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/gettreefood");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		if (PocketColonyDirector.getInstance().isMyRoom()){
			t.addParam("cnt", cnt);
		} else {
			t.addParam("cnt", 1);
		}

		t.addParam("donacost", 0);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(JsonResultModel result, final Object obj) {
				if (result.success) {
					runOnUiThread(new Runnable() {

						public void run() {
							showLoading(false, "");
							onSuccessGetTreeFood(obj);
						}
					});
				} else {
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
		t.start();
		showLoading(true, getString(R.string.m_harvesting));
	}

	public void onSendGetTreeFoodDona(int donut) {
		// Donut harvest: a fixed count of 3 on the own planet and 1 when visiting, using the donut
		// cost from native.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/gettreefood");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		if (PocketColonyDirector.getInstance().isMyRoom()){
			t.addParam("cnt", 3);
		} else {
			t.addParam("cnt", 1);
		}

		t.addParam("donacost", donut);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(JsonResultModel result, final Object obj) {
				if (result.success) {
					runOnUiThread(new Runnable() {

						public void run() {
							showLoading(false, "");
							onSuccessGetTreeFood(obj);
						}
					});
				} else {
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
		t.start();
		showLoading(true, getString(R.string.m_harvesting));
	}
	/**
	 * Applies a harvest: native gets the result, a dialog shows the used food count, and
	 * harvesting is turned off. The tree level, food left and experience are updated, and the
	 * reward is stored for ON_PLANET_HARVEST_COMPLETE rather than shown now.
	 */
	public void onSuccessGetTreeFood(Object obj) {
		PlanetM.GetTreeFood gtf = (PlanetM.GetTreeFood) obj;

		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(gtf);
		DebugManager.printLog("debug02", "onSuccessGetTreeFood makeStringWithObjNew(gtf) : " + data);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HARVEST_COMPLETE.value(), data); 

		showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
				       NotificationDialog.makeBundle(getString(R.string.l_harvest), getString(R.string.m_planet_harvested_count, gtf.data.usefoodcnt)));

		PocketColonyDirector.getInstance().setCanHarvest(false);
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = gtf.data.treelv;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = gtf.data.leftfoodcnt;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = gtf.data.itemexp;

		// As with watering, the label shows the total minus the reward until the roll-up adds it.
		int leftDona = PocketColonyDirector.getInstance().getTotalDona() - gtf.rewarddona;
		DebugManager.printLog("debug02", "==Total dona: " + PocketColonyDirector.getInstance().getTotalDona());
		DebugManager.printLog("debug02", "==reward dona: " + gtf.rewarddona);
		DebugManager.printLog("debug02", "==display dona: " + leftDona);
		TextView txtDona = (TextView) findViewById(R.id.i_txt_cur_dona);
		txtDona.setText(""+leftDona);
		if (gtf.rewarddona > 0) {
			rewarddona = gtf.rewarddona;
		}
		
		// Refresh dona for native.
		int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
		DebugManager.printLog("debug03", " dona info : " + info);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
	}
	/**
	 * Same error handling as a failed watering, without the native failure call.
	 */
	public void onFailGetTreeFood(JsonResultModel result) {
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		//Refresh TreeInfo
		if (result.ecode == 8605) {
			getTreeInfo();
		}
	}

	/**
	 * Refetches tree info. On success, the planet's canwater and canharvest are copied into the
	 * tree before it replaces the director's tree info, and native gets the tree plus a scene
	 * refresh; on failure a cannot-harvest notice is shown.
	 */
	public void getTreeInfo() {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/treeinfo");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.success) {
							PlanetM.TargetPlanetInfo planetInfo = (PlanetM.TargetPlanetInfo) result.getResultData();

							planetInfo.treeinfo.canwater = planetInfo.canwater;
							planetInfo.treeinfo.canharvest = planetInfo.canharvest;

							PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo = planetInfo.treeinfo;
							if (PocketColonyDirector.getInstance().isMyRoom()) {

							}
							DebugManager.printLog("debug02", "harvest err treeinfo: " 
									+ PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo));

							PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo);
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_TREE_INFO.value(),
											PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo.treeinfo));
							// Refresh the scene
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
						} else {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_planet_cant_harvest)));
						}
					}
				});
			}
		});
		t.start();
	}
	
	
	/**
	 * True when an fb_id preference exists and is not "-1".
	 */
	public static boolean checkLoginFB() {
		return ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1");
	}
	
	/**
	 * Starts a native screenshot; nothing comes back from this call itself.
	 */
	public void getScreenshot(View button) {
		JNIInterface.takeScreenshot();
	}

	/**
	 * Handles this screen's buttons and passes the rest to the base class; it returns the base's
	 * answer for those and true otherwise.
	 */
	@Override
	public boolean handleButtons(View button) {
		boolean needPlaySfx = true;
		// Ignore clicks within a second of the previous one
		if(System.currentTimeMillis() - lastClickTime < 1000L) {
			// The time is updated even on an ignored tap, so taps at 0, 600 and 1200 ms act only
			// once, because each gap is under 1000 ms.
			lastClickTime = System.currentTimeMillis();
			return true;
		}

		lastClickTime = System.currentTimeMillis();
		// The click sound plays for every accepted tap, including those passed on to the base
		// class.
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		if (button.getId() == R.id.i_btn_shop) {
			if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
				Intent intent = new Intent(mActivity, GeneralShopActivity.class);
				intent.putExtra("ba_from_room", false);
				startActivity(intent);
			} else {
				showMenuAlert();
			}

		} else if (button.getId() == R.id.i_btn_energy_plus) {
			openHungryPopup();
		} else if (button.getId() == R.id.i_btn_quest){
			// Quest popup: the side menus hide first, then native opens the popup.
			showGalaxyMenu();
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(), "");
			isQuestPopupOpen = true;
		} else if (button.getId() == R.id.i_btn_contest) {
			// The contest list opens in AvatarActivity.
			Intent intent = new Intent(mActivity, AvatarActivity.class);
			intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
			startActivity(intent);

			// Device time moved onto the server clock in ms by subtracting the bound client time
			// and adding the server time; a client bound at 1000 s with the server at 1200 s adds
			// 200,000 ms. The "pushed" preference for the current contest phase is then reset to
			// 0.
			long nowtime = System.currentTimeMillis()
					- PocketColonyDirector.getInstance().getBindedClientTime() * 1000L 
					+ PocketColonyDirector.getInstance().getSystemTime() * 1000L;

			if (ResourcesUtil.isContainPreference("pk_contest_entry_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_vote_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed", 0);
			} else if (ResourcesUtil.isContainPreference("pk_contest_vote_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed", 0);
			} else if (ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_endtime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed", 0);
			}
		} else if (button.getId() == R.id.i_btn_ticketshop) {
			Intent intent = new Intent(mActivity, TicketShopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
			                   |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request 37741; a result code of 9 later hides the ticket shop button.
			startActivityForResult(intent, 37741);
			
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if (badge.gticketFlag) {
				badge.gticketFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
			}			
		} else if (button.getId() == R.id.i_btn_visitlist) {
			if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
				// Opens the user's own visitor list; the "other" button below passes false.
				intent.putExtra("visit_is_mine", true);
				startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
			} else {
				showMenuAlert();
			}
		} else if (button.getId() == R.id.i_btn_visitlist_other) {
			Intent intent = new Intent(mActivity, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
			intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
			intent.putExtra("visit_is_mine", false);
			startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
		} else if (button.getId() == R.id.i_btn_dona_plus) {
			showDonaShop(button);
		} else if (button.getId() == R.id.i_btn_src_map) {
			gotoGalaxpMap();
		} 
		else if ( button.getId() == R.id.i_btn_tip )
		{
			callNativeTip();
		} 
		else if ( button.getId() == R.id.i_btn_src_fashion_fever )
		{
			rotateEventButton();
		} 
		else if ( button.getId() == R.id.i_btn_src_planet_fever )
		{
			rotatePlanetEventButton();
		} 
		else if ( button.getId() == R.id.i_btn_market )
		{
			DebugManager.printLog("debug05", "go to market.");
			gotoMarket();
		}
		else if ( button.getId() == R.id.i_btn_xmas )
		{
			rotateXmasEventButton();
		}
		else
		{
			needPlaySfx = super.handleButtons(button);
		}
		return needPlaySfx;
	}

	/**
	 * Tilts the button 7 degrees around its bottom-left corner for 100 ms and opens the event only
	 * when that ends, so the action waits for the animation.
	 */
	public void rotateXmasEventButton(){

		RotateAnimation animButton = new RotateAnimation(0, 7,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animButton.setDuration(100);
		animButton.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				gotoXmasEvent();
			}
		});
		findViewById(R.id.i_btn_xmas).startAnimation(animButton);
	}

	/**
	 * Re-checks the first event's link the same way initScreen does. The literal "XMAS2015" opens
	 * native's event popup; any other link opens in the web browser dialog.
	 */
	public void gotoXmasEvent(){
		if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1){
			if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.equals("XMAS2015")){
				isXmasEventPopupOpen = true;
				JNIInterface.goToXmasEventPopup();
			}else{
				Bundle args = new Bundle();
				args.putString("url", PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl);
				showDialog(AbstractCommonDialog.DID_WEB_BROWSER, args);
			}
		}
	}

	/**
	 * Same tilt-then-open pattern, ending in the planet fever popup.
	 */
	public void rotatePlanetEventButton(){

		RotateAnimation animButton = new RotateAnimation(0, 7,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animButton.setDuration(100);
		animButton.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				gotoPlanetFever();
			}
		});
		findViewById(R.id.i_btn_src_planet_fever).startAnimation(animButton);
	}

	@Override
	public boolean onBackPressed() {
		// Back key order: open sub menu, quest popup, tip popup, coordi-event popup, then the base
		// class; only the base's answer can be false. A pending review prompt is cleared and
		// queued messages are checked first, whichever branch runs.
		boolean isused = true;
		
		if(isReview){
			isReview=false;
			checkCommonMessage();
		}
		
		if(this.menu.hideSubMenu()){
			//hide menu
		}else if(isQuestPopupOpen) {
			// Native closes the popup; the flags reset when ON_GALAXY_POPUP_CLOSE comes back.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
		} else if(isTipPopupOpen){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
		}else if(isCoordiEventPopupOpen){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_BACKBUTTON.value(), "");
		}else {
			isused = super.onBackPressed();
		}

		return isused;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// The screenshot posting screen has returned, so its loading indicator goes away.
		if(requestCode == REQUEST_FB_CAMERA){
			this.showLoading(false, null);
		}
		
		// Social login results are forwarded to the active session when there is one.
		if(data != null && Session.getActiveSession() != null){
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}

        // Request 37772 with RESULT_OK tells native that the gumball ticket purchase succeeded, as
        // the UTF-8 bytes of {"success":1}.
        if(requestCode == 37772 && resultCode == Activity.RESULT_OK){
            String jsonInfo="{\"success\":1}";
            JNIInterface.purchaseGumballTicketSetReceive(jsonInfo.getBytes(Charset.forName("UTF-8")));
        }

		DebugManager.printLog("---------- onActivityResult requestCode="+requestCode+" ------------");
		
		((TextView)findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona()+"");
		
		// The donut label was refreshed from the director above, for every request code.
		if(requestCode == PC_Variables.REQ_CODE_GACHA_SHOP)
		{
			if(resultCode == PC_Variables.RES_CODE_OPEN_GACHA_SHOP)
			{
				pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
			}
		}
		else if(requestCode == PC_Variables.REQ_CODE_HARVEST_PRESENT)
		{
			// An OK result carrying present data sends it to native; any other result just
			// refreshes the scene.
			if(resultCode ==Activity.RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				PresentM.DoPresentResultData treeData = (PresentM.DoPresentResultData) bundle.getSerializable("ba_tree_present");
				if(treeData!=null)
				{
					String info= PocketColonyDirector.getInstance().makeStringWithObjNew(treeData);
					DebugManager.printLog("debug02"," after present tree info: "+info);
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PRESENT_COMPLETE.value(),info);
				}
			}else{
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(),"");
			}
		}
		else if(requestCode == 37747)
		{
			// charge dona success
			DebugManager.printLog("debug03"," charge dona success :PlanetUiHandler  ");
			// Returning from the donut shop, which showDonaShop starts under 37747, refreshes both
			// the label and native's balance.
			fillDonaInfo();
			int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
			String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
			DebugManager.printLog("debug03"," dona info : "+info);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(),info);
		}
		else if(requestCode == 37741)
		{
			// A result code of 9 from the ticket shop turns off the ticket flag in the auth
			// startup data and hides the shop's button.
			if(resultCode ==9)
			{
				if(PocketColonyDirector.getInstance().getStartUpAuth()!=null)
					PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;// set gticket flag to false;
				 this.findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
			}
		}
		else if(requestCode == PC_Variables.REQ_CODE_COMMON_MENU)
		{
			
			// Outcomes from the settings list and other common-menu screens.
			if(resultCode ==PC_Variables.RES_CODE_COMMON_MENU_TIP)
			{
				DebugManager.printLog("debug03","tip clicked ");
				callNativeTip();
			}
			else if(resultCode ==PC_Variables.RES_CODE_COMMON_MENU_INTRO)
			{
				DebugManager.printLog("debug03", " COMMON_MENU_INTRO called");
				hideAllMenu();
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(),"");
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handlePopupButtons(View p_clickBtn, int p_dialogId, Object p_dataObj) {
		// Each matched dialog returns true; every other id goes to the base class.
		if(p_dialogId == REFRESH_HELP_LIST)
		{
			this.findViewById(R.id.i_lay_src_map).setVisibility(View.GONE);
			((TextView)this.findViewById(R.id.i_btn_src_map_count)).setText("0");
            return true;
		}
		else if(p_dialogId ==PC_Variables.REQ_CODE_USER_REGISTRATION)
		{
			// Whichever button is pressed, the deferral and its time are saved, which starts the
			// window that checkUserStatus measures.
			ResourcesUtil.saveBoolPreference("pk_regist_later", true);
			ResourcesUtil.saveLongPreference("pk_user_status_chktime", PocketColonyDirector.getInstance().getSystemTime());
			if(((String)p_clickBtn.getTag()).equals("reg_now"))
			{
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_ACCOUNT);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				startActivity(intent);
			}
            return true;
		}
		else if(p_dialogId ==GO_TO_REGISTRATION_PAGE)
		{
			if(p_clickBtn.getId()==R.id.i_btn_positive)
			{
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				startActivity(intent);
			}
            return true;
		}
		else if(p_dialogId ==3)
		{
			// Dialog 3: the positive button goes to the own planet; any other button shows a
			// notice that decorating happens there.
			if(p_clickBtn.getId()==R.id.i_btn_positive)
			{
				 loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);

			}else{
				this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet), getString(R.string.m_decorate_planet_in_my_planet)));	
			}
            return true;

		}
		else if(p_dialogId ==AbstractCommonDialog.DID_HARVEST_COUNT)
		{
			if(p_clickBtn.getId()==R.id.i_btn_positive)
			{
				// HarvestCountDialog holds the count the user chose.
				int harvestCount = HarvestCountDialog.getHarvestCount();
				onSendGetTreeFood(harvestCount);
			}else{
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(),"");

			}
            return true;

		}
		else if(p_dialogId ==PC_Variables.REQ_CODE_RECOMEND_REVIEW)
		{
			// Queues a P_GO_STORE common message for checkCommonMessage to show.
			CommonMessageM model = new CommonMessageM();
			model.code = "P_GO_STORE";
			PocketColonyDirector.getInstance().setCommonMessage(model);
            return true;
		}
		else if(p_dialogId ==PC_Variables.REQ_CODE_GO_TO_GOOGLE_PLAY)
		{
			getString(R.string.m_invate_07, ResourcesUtil.loadStringPreference("pk_invite_code"),
					PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
			// Opens the review page and clears the review flag.
			Util.goToReviewPage(mActivity);
			isReview = false;
            return true;
		}
		else if(p_dialogId ==AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR)
		{
			DebugManager.printLog("debug03", "planet : block done, go to own planet");
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            return true;
		}
		else if(p_dialogId ==12)
		{
			if(((String)p_clickBtn.getTag()).equals("harvest"))
			{
				// Only the "harvest" tag sends the request, with the donut cost stored from
				// ON_ACTION_WITH_DONUT.
				onSendGetTreeFoodDona(dialogWaterHarvestDona);
			}
            return true;
		}
		else if(p_dialogId ==13)
		{
			if(((String)p_clickBtn.getTag()).equals("water"))
			{
				// The "water" tag sends the stored donut cost to native as SET_WATER_START, e.g.
				// {"data":{"donut":5}}.
				String info = "{\"data\":{\"donut\":"+dialogWaterHarvestDona+"}}";
				DebugManager.printLog("debug03"," dona info : "+info);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_START.value(),info);
			}
            return true;
		}
		else if(p_dialogId ==PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER && p_clickBtn.getId()==R.id.i_btn_positive)
		{
			// Only the positive button of the not-enough-donuts dialog matches; its other buttons
			// fall through to the base class.
			showDonaShop(p_clickBtn);
			DebugManager.printLog("debug03", " popup dona charege ");
            return true;

		}
		else if(p_dialogId ==PC_Variables.REQ_CODE_APP_REVIEW)
		{
			// Confirm sends true and any other button sends false; both reach the server.
			boolean isGoReview = false;
			if(p_clickBtn.getId()==R.id.i_review_btn_confirm)
			{
				isGoReview=true;
			}
			DebugManager.printLog("debug03","go shop review : "+isGoReview);
			ComfirmReview(isGoReview);
            return true;

		}
		else if(p_dialogId == PC_Variables.REQ_CODE_REMIND_REGISTER)
		{
			if(p_clickBtn.getId()==R.id.i_review_btn_confirm)
			{
				goToRegisterPage();
			}
            return true;

		}
		return super.handlePopupButtons(p_clickBtn, p_dialogId, p_dataObj);
	}

    /**
     * Passes the badge flags to the menu and shows the shop's "new" mark when any of the seven
     * shop-related flags is set; a null badge changes nothing.
     */
    @Override
	protected void updateBadgeInfo() {

		BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		if (badge != null) {

			menu.setBadgeInfo(badge);

			if (badge.fashionFlag || badge.colonyFlag || badge.dailyFlag
					|| badge.gachaFlag || badge.compFlag || badge.luckyFlag || badge.gticketFlag) {
				findViewById(R.id.i_img_new_shop).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.i_img_new_shop).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Redraws energy and experience from the director and starts or stops the energy timer when
	 * energy crosses full. Once the screen is initialised it floats the energy difference and
	 * plays any experience gain; missing level or energy data restarts the app.
	 */
	@Override
	public void updateUserPointUI() {
		DebugManager.printLog("-------------- updateUserPointUI ------------");
		
		StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
		UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
		
		if (stomach != null && userLevel != null){
			BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			
			// Save last progress value
			int lastProgress = i_oth_energy_bar.getProgress();

			updateNowStomach(stomach);
			
			if(now_stomach >= stomach.getStomachMax()){
				i_oth_energy_bar.setLeftText(null);
				// Only a change of state touches the timer, so repeated calls while full, or while
				// below full, do nothing further.
				if(timerflg){
					timerflg = false;
					if(mTimer != null){
						timerTask = null;
						mTimer.cancel();
						mTimer = null;
					}
				}
				
			}else{
				if(!timerflg){
					timerflg = true;
					if(mTimer == null){
						mTimer = new Timer(true);
						timerTask = new MyTimerTask();
						mTimer.schedule(timerTask, 0, 1000);
					}
				}
			}
			
			TextView tMaxStomach =(TextView) findViewById(R.id.i_txt_energy_max);
			tMaxStomach.setText("MAX: "+ stomach.getStomachMax());
			 
			i_oth_energy_bar.setProgress(now_stomach);
			i_oth_energy_bar.setCenterText(now_stomach+"");
			i_oth_energy_bar.setMax(stomach.getStomachMax());

			i_oth_level = (BubbleProgressBarMain)findViewById(R.id.i_oth_level);
			userLevelExp = userLevel.getUserLevelExp();
			int lastExp = i_oth_level.getProgress();
			
			// The level number is redrawn only when client data is present.
			if(PocketColonyDirector.getInstance().getClientdata()!=null && !PocketColonyDirector.getInstance().getClientdata().equals("")){
				NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
				numberDraw.setDrawText(userLevel.getUserColonianLevel()+"");
				numberDraw.requestLayout();
			}
			
			setFullPowerAlarm();

			// For example, a bar at 10 with a new value of 13 floats "+3".
			if (isInitScreen) {
				animateDifference(
						now_stomach - lastProgress,
						userLevel.getUserLevelExp() - lastExp);
			}

			int prev_level = newLevel;
			int prev_exp = newExp;
			int prev_exp_max = newExpMax;

			newLevel = userLevel.getUserColonianLevel();
			newExp = userLevel.getUserLevelExp();
			newExpMax = userLevel.getCurrentLevelMaxExp();
			
			int exp_vary;
			
			// A level-up reseeds native's experience animation with the previous level's values so
			// it can run on from there; the gain is computed as in initScreen, e.g. 100 − 80 + 30
			// = 50.
			if(prev_level > 0 && newLevel > prev_level){
				UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
				
				JNIInterface.initExpAniManager(
						prev_level,
						prev_exp,
						prev_exp_max,
						userLevelPrev.getMaxLevelMaster());
				
				exp_vary = prev_exp_max - prev_exp + newExp;
			}else{
				exp_vary = newExp - prev_exp;
			}
			
			// No experience animation while the quest popup is open.
			if (!isQuestPopupOpen && prev_level > 0 && newLevel >= prev_level &&
                    exp_vary > 0 ) {
				showExpAnimationManager(exp_vary);
			}
		}else{
			doRestart();
		}
	}

	public void rotateEventButton(){

		RotateAnimation animButton = new RotateAnimation(0, 7,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animButton.setDuration(100);
		animButton.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				gotoFashionFever();
			}
		});
		findViewById(R.id.i_btn_src_fashion_fever).startAnimation(animButton);
	}


	/**
	 * Floats the energy difference over the bar. The shared set drops it from 20 px above with a
	 * 300 ms fade-in, holds until 2000 ms, fades it out over 300 ms, then hides both difference
	 * labels; both differences are logged.
	 */
	private void animateDifference(int energyDiff, int expDiff) {
		
		DebugManager.printLog("+++++++++++ " + "(" + energyDiff + ", " + expDiff + ") +++++++++++++");
		
		TextView energy = (TextView) findViewById(R.id.i_txt_energy_diff);
		TextView view = (TextView) findViewById(R.id.i_txt_level_diff);
		
		// Built once; its end listener hides both labels on every later use as well.
		if (riseAndDisappear == null) {
			riseAndDisappear = new AnimationSet(false);

			TranslateAnimation ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -20, Animation.ABSOLUTE, 0);
			ta.setDuration(300);
			riseAndDisappear.addAnimation(ta);


			AlphaAnimation aa = new AlphaAnimation(0, 1);

			aa.setDuration(300);
			riseAndDisappear.addAnimation(aa);

			AlphaAnimation aa1 = new AlphaAnimation(1, 0);
			aa1.setDuration(300);
			aa1.setStartOffset(2000);

			aa1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.i_txt_energy_diff).setVisibility(
							View.GONE);
					findViewById(R.id.i_txt_level_diff).setVisibility(
							View.GONE);
				}
			});
			riseAndDisappear.addAnimation(aa1);
		}

		if (energyDiff != 0) {
			energy.setVisibility(View.VISIBLE);

			// Negative values use the minus background with white text, positive ones the plus
			// background with black text and a leading "+", so −5 shows "-5" and 5 shows "+5".
			if(energyDiff<0){
				energy.setBackgroundResource(R.drawable.bgi_diff_minus_x);
				energy.setTextColor(0xffffffff);
			}
			else{
				energy.setBackgroundResource(R.drawable.bgi_diff_plus_x);
				energy.setTextColor(0xff000000);
			}
			
			if (energyDiff > 0) {
				energy.setText("+" + energyDiff);
			} else {
				energy.setText("" + energyDiff);
			}
			energy.startAnimation(riseAndDisappear);

		}

	}

	private void callNativeTip(){
		// Menus hide first so the native tip popup has the screen.
		DebugManager.printLog("debug03"," callNativeTip() called");
		hideAllMenu();
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TIP_POPUP.value(),"");
		isTipPopupOpen = true;
	}


	/** レイアウトの調整 */
	private void _fitLayout() {
		// デバイスの画面幅（スクリーン座標）を取得,ここから比例計算で各ui類のサイズ決める
		SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;

		// ショップ	クエスト	マップ
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_shop), (int) (10 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));
		// Sizes are design units on a 640-wide layout multiplied by SC_FACTOR; on a 1080 px screen
		// the 93 × 103 slot becomes 156 × 173 px.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int) (10 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_map), (int) (10 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));

		// The fever layers use a negative left offset of 8 units and are 10 units wider than their
		// buttons.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_fashion_fever), (int) (-8 * SC_FACTOR), (int) (8 * SC_FACTOR), (int) (140f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_fashion_fever), (int) (130f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_planet_fever), (int) (-8 * SC_FACTOR), (int) (8 * SC_FACTOR), (int) (140f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_planet_fever), (int) (130f * SC_FACTOR), (int) (170f * SC_FACTOR));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shop), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_map), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_shop), (int) (52f * SC_FACTOR), (int) (52f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_v3_quest_new_count), (int) (52f * SC_FACTOR), (int) (52f * SC_FACTOR));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_badge_wish), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (0f * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (50f * SC_FACTOR), (int) (53f * SC_FACTOR));

		// ヘッダーバー
		{
			FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_bar_area);
			// The header bar is padded in the same scaled units as its children.
			fl.setPadding((int) (7 * SC_FACTOR), (int) (4 * SC_FACTOR), (int) (0 * SC_FACTOR), (int) (2 * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_level), (int) (210f * SC_FACTOR), (int) (74f * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_onaka), (int) (196f * SC_FACTOR), (int) (74f * SC_FACTOR));
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (196f * SC_FACTOR), (int) (74f * SC_FACTOR));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (0 * SC_FACTOR), (int) (0 * SC_FACTOR), (int) (0 * SC_FACTOR), 0);

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (6f * SC_FACTOR), (int) (8f * SC_FACTOR), (int) (56f * SC_FACTOR), (int) (46f * SC_FACTOR));

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus),
					(int) (148f * SC_FACTOR), 0, (int) (0f * SC_FACTOR), 0, (int) (66f * SC_FACTOR), (int) (66f * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (66f * SC_FACTOR), (int) (66f * SC_FACTOR));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (145f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (0f * SC_FACTOR), 0);

			// level
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_number), (int) (5f * SC_FACTOR), (int) (-3f * SC_FACTOR), (int) (60f * SC_FACTOR), (int) (28f * SC_FACTOR));
			BubbleProgressBarMain bpb = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
			{
				// The bar's params are changed in place, and its width also goes to setBarWidth so
				// the drawn bar matches the laid-out one.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bpb.getLayoutParams();
				lp.width = (int) (127f * SC_FACTOR);
				lp.height = (int) (29f * SC_FACTOR);
				lp.setMargins((int) (72f * SC_FACTOR), (int) (-2 * SC_FACTOR), 0, 0);
				bpb.setLayoutParams(lp);
				bpb.setBarWidth(lp.width);
				// The first argument 0 is TypedValue.COMPLEX_UNIT_PX, so these text sizes are
				// pixels, like the rest of the layout.
				bpb.setLeftTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setCenterTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setRightTextSize(0, (int) (18f * SC_FACTOR));
			}
			TextView tv;
			tv = (TextView) findViewById(R.id.i_txt_level_diff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20f * SC_FACTOR));
			// Difference labels start hidden; animateDifference shows them.
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.i_txt_level_max);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16f * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_level_max), (int) (74f * SC_FACTOR), (int) (-6f * SC_FACTOR), (int) (125F * SC_FACTOR), (int) (25f * SC_FACTOR));

			// onaka
			bpb = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bpb.getLayoutParams();
				lp.width = (int) (84f * SC_FACTOR);
				lp.height = (int) (29f * SC_FACTOR);
				lp.setMargins((int) (71f * SC_FACTOR), (int) (-2 * SC_FACTOR), 0, 0);
				bpb.setLayoutParams(lp);
				bpb.setBarWidth(lp.width);
				bpb.setLeftTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setCenterTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setRightTextSize(0, (int) (18f * SC_FACTOR));
			}
			tv = (TextView) findViewById(R.id.i_txt_energy_diff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20f * SC_FACTOR));
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.i_txt_energy_max);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16f * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_energy_max), (int) (70f * SC_FACTOR), (int) (-6f * SC_FACTOR), (int) (83F * SC_FACTOR), (int) (25f * SC_FACTOR));

			// dona
			tv = (TextView) findViewById(R.id.i_txt_cur_dona);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, LayoutUtil.NONE_PARAM, (int) (-3 * SC_FACTOR), (int) (143f * SC_FACTOR), (int) (30f * SC_FACTOR));
			tv.setShadowLayer(1f, 1f, 1f, 0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));
			tv = (TextView) findViewById(R.id.i_txt_dona_diff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24f * SC_FACTOR));
			tv.setVisibility(View.GONE);
		}

		{
			FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_center);
			fl.setPadding(0, 0, 0, 0);
		}

		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_oth_option_sub_menu), (int) (146f * SC_FACTOR), (int) (590f * SC_FACTOR));

		// ボタン訪問リスト
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), LayoutUtil.NONE_PARAM, (int) (95f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
			tv.setShadowLayer(1f, 1f, 1f, 0xFF1D7198);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));
		}
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), LayoutUtil.NONE_PARAM, (int) (178f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
			tv.setShadowLayer(1f, 1f, 1f, 0xFF1D7198);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));
		}
		// ボタンお知らせ
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);

		// This padding uses mFactorSW rather than SC_FACTOR.
		findViewById(R.id.i_lay_right_button_menu).setPadding((int) (0.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (235.0 * mFactorSW));

		// ボタンマーケット
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_market),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (5f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (133f * SC_FACTOR), (int) (150f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_market), (int) (126f * SC_FACTOR), (int) (145f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_txt_market_badge);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));
			tv.setPadding((int) (4f * SC_FACTOR), 0, (int) (4f * SC_FACTOR), (int) (4f * SC_FACTOR));
		}

		// ボタンクリスマス
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_xmas),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (5f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (133f * SC_FACTOR), (int) (150f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_xmas), (int) (123f * SC_FACTOR), (int) (127f * SC_FACTOR));

		((TextView) findViewById(R.id.i_img_v3_quest_new_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));
		((TextView) findViewById(R.id.i_btn_src_map_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22f * SC_FACTOR));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nona_noti_area),
				LayoutUtil.NONE_PARAM, (int) (57f * SC_FACTOR), (int) (88f * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (222f * SC_FACTOR), (int) (90f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_rookie), (int) (216f * SC_FACTOR), (int) (72f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_premium), (int) (216f * SC_FACTOR), (int) (72f * SC_FACTOR));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_all), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (77 * SC_FACTOR), (int) (81f * SC_FACTOR));

		// ログインボーナス
        ivBannerLoginPremium = (ImageView) findViewById(R.id.i_img_banner_login_premium);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivBannerLoginPremium, (int) (124f * SC_FACTOR), (int) (90f * SC_FACTOR));

        tvBannerLoginPremium = (TextView) findViewById(R.id.i_txt_banner_login_premium);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) tvBannerLoginPremium.getLayoutParams();
        lp1.width = (int) (92f * SC_FACTOR);
        lp1.height = (int) (30f * SC_FACTOR);
        lp1.setMargins(0, (int) (44f * SC_FACTOR), (int) (16f * SC_FACTOR), 0);
        tvBannerLoginPremium.setLayoutParams(lp1);

        tvBannerLoginPremium.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20f * SC_FACTOR));

        String loginTimeBannerPath = PC_ItemFolderPolicy.loginBonusTimeBalloon();
        // iconImageManager is assigned here, and initScreen later uses it for the event icon, so
        // _fitLayout must run first.
        iconImageManager= ImageCacheManager.getInstance(mActivity);
        iconImageManager.findFromLocalWithoutCache(loginTimeBannerPath, ivBannerLoginPremium, null);
        // Hidden until showDonaPremiumBanner shows a login premium countdown.
        ivBannerLoginPremium.setVisibility(View.GONE);

		ImageView iv;

		// ファッション系イベント用
		iv = (ImageView) findViewById(R.id.i_btn_src_fashion_fever);
		String eventPath = PC_ItemFolderPolicy.mainMenuEventIconBg();
		iconImageManager.findFromLocal(eventPath, iv, false);

		// 惑星系イベント用
		iv = (ImageView) findViewById(R.id.i_btn_src_planet_fever);
		String planetEventPath = PC_ItemFolderPolicy.mainMenuPlanetEventIconBg();
		iconImageManager.findFromLocal(planetEventPath, iv, false);
		((FrameLayout)findViewById(R.id.i_lay_scr_aui_main_view)).setVisibility(View.VISIBLE);

		//自己紹介文
        TextView tvProfileComment = (TextView) findViewById(R.id.i_txt_profile_comment);
		// The profile text's position scales with width and height separately on a 640 × 960
		// design, while its size scales with width only; 1080 × 1920 gives a left margin of 641 px
		// and a top margin of 800 px.
		float factorW = PC_Variables.displayMetrics.screenWidth / 640f;
		float factorH = PC_Variables.displayMetrics.screenHeight / 960f;
		FrameLayout.LayoutParams lp;
		lp = (FrameLayout.LayoutParams) tvProfileComment.getLayoutParams();
		lp.leftMargin = (int) (380f * factorW);
		lp.topMargin = (int) (400f * factorH);
		lp.width = (int) (252f * SC_FACTOR);
		lp.height = (int) (184f * SC_FACTOR);
		tvProfileComment.setLayoutParams(lp);
    }

    /**
	 * FBがないユーザに向けて、右メニューを縦にシフトする
	 */
	private void fitRightSideMenuToNoFB() {
		// Restores the default right-menu margins that _fitLayout set; initScreen then overrides
		// the tip margin according to the room type.
		float factor = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;
		// right side menu
		// ボタン訪問リスト
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * factor), (int) (10f * factor), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), LayoutUtil.NONE_PARAM, (int) (95f * factor));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * factor), (int) (10f * factor), 0);
		// ボタンお知らせ
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * factor), (int) (10f * factor), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), LayoutUtil.NONE_PARAM, (int) (178f * factor));
	}
	
	/**
	 * API levels below 16 use the older name of the removal method.
	 */
	@SuppressLint("NewApi")
	public static void removeGlobalOnLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if(obs != null) {
			if(Build.VERSION.SDK_INT < 16) {
				obs.removeGlobalOnLayoutListener(listener);
			} else {
				obs.removeOnGlobalLayoutListener(listener);
			}
		}
	}
	
	/**
	 * Decides whether a store review prompt is due: the app must not be reviewed yet, and either
	 * never prompted or last prompted at least 7 days ago. If a P_REVIEW message is already
	 * queued, only the flag is set; otherwise the time is saved and the message is queued.
	 */
	public boolean checkRecomendReviewPopup() {
		
		if(!ResourcesUtil.loadBoolPreference("pk_is_reviewd")) {
			
			long lasttime = ResourcesUtil.loadLongPreference("pk_last_pop_review");
			
			long currenttime = System.currentTimeMillis();
			
			// 7 days in milliseconds
			boolean check7Days = (currenttime - lasttime) >= 604800000L?true:false;
			
			// For example, a last prompt 8 days ago gives 691,200,000 ms, which is at least
			// 604,800,000, so a prompt is due.
			if(lasttime == 0 || check7Days) {
				
				// check common message comming
				if ( PocketColonyDirector.getInstance().hasCommonMessage( "P_REVIEW" ) == true ) {
					isReview = true;
					
					return true;
				} else {
					ResourcesUtil.saveLongPreference("pk_last_pop_review", currenttime);

					String inviteCode = ResourcesUtil.loadStringPreference("pk_invite_code");
					if(inviteCode != null) {
						showRecomendReviewPopup(inviteCode);
					} else {
						// Without an invite code no message is queued; a loading indicator is
						// shown instead, and the prompt still counts as shown.
						showLoading(true, "");
					}
					
					isReview = true;

					return true;
				}
			}
		}
		
		isReview = false;
		return false;
	}
	
	/**
	 * The invite code is formatted into f_recomend_review_body and the result is queued as
	 * P_REVIEW.
	 */
	private void showRecomendReviewPopup(String inviteCode) {
		String message = getString(R.string.f_recomend_review_body, inviteCode);
		// set Alrert 
		CommonMessageM model = new CommonMessageM();
		model.code = "P_REVIEW";
		model.data = new CommonMessageM.CommonMessageData();
		model.data.message = message;
		PocketColonyDirector.getInstance().setCommonMessage(model);
	}
	
	@Override
	public void onDismissDialog(){
		
		
		if( isReview ){
			// 리뷰 팝업을 닫았을 때.
			isReview = false;
		}
		
		// Frees the popup slot and redraws points, then either consumes a pending inner link or,
		// outside shop mode, checks for queued messages.
		nowShowingPopup = false;
		updateUserPointUI();
		
		if( PocketColonyDirector.getInstance().isNowInnerLink ){
			PocketColonyDirector.getInstance().isNowInnerLink = false;
		} else if( !PocketColonyDirector.getInstance().getNowShopMode() ){
			// 만약 common popup 이 있다면 show !~
			checkCommonMessage();
		}
		
	}

	/**
	 * 現在の胃袋の数を計算。
	 */
	private void updateNowStomach(StomachVo stomach) {
		// Seconds since the server's regeneration base: device seconds mapped onto server time
		// (minus the bound client time, plus the system time), minus the base, plus past_second.
		long pastSecond = (System.currentTimeMillis() / 1000) - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + stomach.getPast_second();
		if(pastSecond >= 0) {
			// One energy point is added per rate seconds, capped at the max; stored 3 with rate
			// 300 after 1000 s gives 3 + 3 = 6, cut to a max of 5. A negative elapsed time leaves
			// now_stomach unchanged.
			now_stomach = stomach.getStomach() + (int) (pastSecond / stomach.getRate());
			if(now_stomach >= stomach.getStomachMax()) {
				now_stomach = stomach.getStomachMax();
			}
 
			// Native is told only about a changed value.
			if( now_stomach != previous_stomach ){
                StomachVo m = new StomachVo();
                m.setStomach(now_stomach);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(m));
            }
			previous_stomach = now_stomach;
		}
	}

	/**
	 * Galaxy-menu mode plus the status bar, so every menu area ends up hidden.
	 */
	@Override
	public void hideAllMenu(){
		showGalaxyMenu();
		
		statusBarArea.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void showAllMenu(){
		// Reopens the menu and side areas and brings the status bar back.
		closeGalaxyMenu();
		statusBarArea.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the profile, closes the main menu, and hides the side areas and premium banners, but
	 * leaves the status bar visible.
	 */
	public void showGalaxyMenu(){
		hideProfileBox();

		menu.closeMenu();
		leftMenuArea.setVisibility(View.INVISIBLE);
		rightMenuArea.setVisibility(View.INVISIBLE);
		this.hideDonaPremiumBanner();
		
		statusBarArea.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean ifShowProfileTip(){
		
		boolean isShow = false;

		// A result of 0 from checkSpotlight for A19 shows the profile tip; callers skip opening
		// the profile when this returns true.
		if( JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0 ){
			
			isShow = true;
			hideAllMenu();
			
			String tipData = "{\"data\":{\"type\":\"PROFILE\"}}";
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );
		} 
		
		return isShow;
	}
	
	
	/**
	 * Reopens the menu and side areas and runs checkDonaPremium again, which schedules the banner
	 * anew.
	 */
	public void closeGalaxyMenu(){
		menu.openMenu();
		leftMenuArea.setVisibility(View.VISIBLE);
		rightMenuArea.setVisibility(View.VISIBLE);
		checkDonaPremium();
	}
	
	/**
	 * Shows the banner after donaPremium.bannerdelay ms, using a one-shot timer that cancels
	 * itself inside run so its thread ends; the display itself runs on the UI thread.
	 */
	public void setPremiumBanner( final DonaPremiumM donaPremium ){
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						showDonaPremiumBanner( donaPremium );
						
					}
				});				
			}
		}, donaPremium.bannerdelay );

	}
	
	/**
	 * Picks one banner: number 1 gives the all-round balloon for premiumrate, 10 with banneron
	 * gives the rookie banner, and 20 gives the premium banner. Any other number shows a login
	 * premium countdown while time remains, and otherwise everything is hidden.
	 */
	public void showDonaPremiumBanner( DonaPremiumM donaPremium ){
		

		ImageView iv_all = (ImageView) findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);
		
		ImageView iv_loginPre = (ImageView) findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView) findViewById(R.id.i_txt_banner_login_premium);
		
		long currenttime = System.currentTimeMillis();
		
		
		// Time since the server timestamp, never negative; it is subtracted from the remaining
		// login premium time.
		long diff = System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp();
		if ( diff < 0 )
		{
			diff = 0;
		}

		// common premium
		if ( donaPremium.premiumno == 1 )
		{
			iv_all.setVisibility(View.VISIBLE);
			iv_r.setVisibility(View.GONE);
			iv_p.setVisibility(View.GONE);
			
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);			
			
			String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon( donaPremium.premiumrate );
			
			iconImageManager.findFromLocalWithoutCache(rokkiePath, iv_all, null);
			
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv_all, (int)(SC_FACTOR*3), (int)(SC_FACTOR*3), (int)(SC_FACTOR*77), (int)(SC_FACTOR*81));
			
		} else if ( donaPremium.premiumno == 10 && PocketColonyDirector.getInstance().getDonaPremium().banneron == true )	// 루키 
		{
			iv_r.setVisibility(View.VISIBLE);
			iv_p.setVisibility(View.GONE);
			
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);

			// The first show uses the server's bannershowing time and records that the banner has
			// been shown; later shows reuse the stored remaining time.
			if ( PocketColonyDirector.getInstance().getIsShowBanner() == false )
			{
				showTimeLimit( donaPremium.bannershowing, iv_r );
				PocketColonyDirector.getInstance().setIsShowBanner( true );
			} else 
			{
				showTimeLimit( PocketColonyDirector.getInstance().getBannerShowingTime(), iv_r );
			}
			
		} else if ( donaPremium.premiumno == 20 )	// 프리미엄. 
		{
			iv_p.setVisibility(View.VISIBLE);
			iv_r.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
			
			if ( PocketColonyDirector.getInstance().getIsShowBanner() == false )
			{
				showTimeLimit( donaPremium.bannershowing, iv_p );
				PocketColonyDirector.getInstance().setIsShowBanner( true );
			} else 
			{
				showTimeLimit( PocketColonyDirector.getInstance().getBannerShowingTime(), iv_p );
			}
		} else if ( donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff > 0 ){
				iv_p.setVisibility(View.GONE);
				iv_r.setVisibility(View.GONE);
				
				iv_loginPre.setVisibility(View.VISIBLE);
				tv_loginPre.setVisibility(View.VISIBLE);
			

				DebugManager.printLog("debug03", " count time : premiumtime : " + PocketColonyDirector.getInstance().getStartUpAuth().premiumtime );
				DebugManager.printLog("debug03", " count time : don premiumtime : " + donaPremium.premiumtime);
				DebugManager.printLog("debug03", " count time : servertime\t: " + PocketColonyDirector.getInstance().getServerTime());
				DebugManager.printLog("debug03", " count time : getServerTimeStamp\t: " + PocketColonyDirector.getInstance().getServerTimeStamp());
				showLoingPremuTimeLimit(donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff, tv_loginPre, iv_loginPre );
		} else {
			iv_r.setVisibility(View.GONE);
			iv_p.setVisibility(View.GONE);				

			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides all five banner views together, as galaxy mode requires.
	 */
	public void hideDonaPremiumBanner(){
		
		ImageView iv_all = (ImageView) findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);
		
		ImageView iv_loginPre = (ImageView) findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView) findViewById(R.id.i_txt_banner_login_premium);
		
		iv_all.setVisibility(View.GONE);
		iv_r.setVisibility(View.GONE);
		iv_p.setVisibility(View.GONE);
		iv_loginPre.setVisibility(View.GONE);
		tv_loginPre.setVisibility(View.GONE);
		
	}

	/**
	 * Tapping a visible rookie banner hides it, or else a visible premium one. The shop opens
	 * under request 37747, whose result refreshes the donut balance, and the countdown timer
	 * stops.
	 */
	@Override
	public void showDonaShop(View view) {

		ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);

		if ( iv_r.getVisibility() != View.GONE ){
			iv_r.setVisibility(View.GONE);
		} else if ( iv_p.getVisibility() != View.GONE ){
			// 프리미엄은 클릭시 iv_p 제거!!!!
			iv_p.setVisibility(View.GONE);
		}
		
		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 37747);
		
		
		if ( countdownTimer != null ) 
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}

	}

	/*
	 * 이름 편집 화면에서 개명을 하고 나간다면, 업데이트 된 이름이 적용이 되도록 해야 함.
	 */
	private void checkRename(){
		
		// On the own planet, the menu name is updated when the room profile's nickname and the
		// user's own nickname are not the same.
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		
		if( mdir.isMyRoom() && mdir.getRoomUserProfile() != null && mdir.getMyUserProfile() != null ){
			if( mdir.getRoomUserProfile().nickname != mdir.getMyUserProfile().nickname ){
				if(menu != null){
					menu.changeNickname(mActivity, true, mdir.getMyUserProfile().nickname);	
				}
			}
		}
		
	}

	/**
	 * Updates the quest count badge and the market sold badge, sizing the latter to its digit
	 * count.
	 */
	@Override
	public void reloadData() {
		DebugManager.printLog( "## ReloadData !!! PalnetUIHandler" );

		
		final int canquestcnt = PocketColonyDirector.getInstance().getCanquestcnt();
		
		TextView tv = (TextView) findViewById(R.id.i_img_v3_quest_new_count);
	
		if ( canquestcnt > 0 )
		{
			tv.setVisibility( View.VISIBLE );
			tv.setText( String.valueOf(canquestcnt) );
		} else 
		{
			tv.setVisibility( View.GONE );
		}
		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		if( mdir.getPlanetInfo().marketsoldcnt > 0 ){
			TextView tvmarket = (TextView) findViewById(R.id.i_txt_market_badge);
			tvmarket.setText(""+mdir.getPlanetInfo().marketsoldcnt);
			chgDonaCntLay( tvmarket, mdir.getPlanetInfo().marketsoldcnt );
			tvmarket.setVisibility( View.VISIBLE );
		}else{
			View v = findViewById(R.id.i_txt_market_badge);
			v.setVisibility(View.GONE);
		}
	}

	private void actionRegisterForSpotlight(){
		
		// At level 1 or lower, while spotlight A01 is not 1, the menus hide and native is asked
		// for the REGISTER tip.
		if( PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 1 && JNIInterface.checkSpotlight("SPOTLIGHT_A01") != 1 ){
			
			hideAllMenu();
			String tipData = "{\"data\":{\"type\":\"REGISTER\"}}";
			
			DebugManager.printLog( "actionRegisterForSpotlight" );
			
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );

		}
	}
	
	private void gotoGalaxpMap() {

		
		// Players from level 3 to 20 who have not seen spotlight A11 get the MAPBUTTON tip instead
		// of the map; levels 2 and 21 go straight to the map.
		if( JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20 ){
			hideAllMenu();
			String tipData = "{\"data\":{\"type\":\"MAPBUTTON\"}}";
			
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );
			return;
		}
		
		
		// The screen switch comes before the galaxy data is sent.
		setUserInterface( PC_Variables.ScreenId.GALAXY_MAP, null );

		String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), galaxyData );
	}
	
	
	private void gotoFashionFever(){
		// Sets the coordi-event flag so the back key goes to native, and asks the director to hide
		// the profile pokecam.
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "" );
		PocketColonyDirector.getInstance().setHideProfilePokecam( true );
		isCoordiEventPopupOpen = true;
	}
	
	
	private void gotoPlanetFever(){
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_POPUP.value(), "" );
		// Same flag and pokecam hiding as the fashion fever popup.
		isCoordiEventPopupOpen = true;
		PocketColonyDirector.getInstance().setHideProfilePokecam( true );
	}

	private void closeFashionFever(){
		
		// Undoes both settings made when a fever popup opened.
		isCoordiEventPopupOpen = false;
		PocketColonyDirector.getInstance().setHideProfilePokecam( false );
	}
	
	private void gotoMarket() {
		// The market also sets the coordi-event flag, so the back key goes through native.
		pushUserInterface( PC_Variables.ScreenId.SCENE_MARKET, null );
		isCoordiEventPopupOpen = true;
	}

	/**
	 * Redraws the level, the "MAX" label and the bar from the director's current level. The bar's
	 * progress uses the cached userLevelExp, while its center text uses the level's own
	 * experience.
	 */
	private void showExp() {
		NumberDrawingView numberDraw = (NumberDrawingView) this.findViewById(R.id.i_oth_level_number);
		userLevel = PocketColonyDirector.getInstance().getUserLevel();
		
		if( numberDraw != null ){
			numberDraw.setDrawText(userLevel.getUserColonianLevel()+"");
			numberDraw.requestLayout();
		}
		
		TextView T_MAX_LEVEL = (TextView) findViewById(R.id.i_txt_level_max);
		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
			T_MAX_LEVEL.setVisibility(View.GONE);
		} else {
			T_MAX_LEVEL.setVisibility(View.VISIBLE);
			T_MAX_LEVEL.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
		}
		
		if(userLevel != null && i_oth_level != null) {
			if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText(userLevel.getUserLevelExp()+"");
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}
		}
		
		
	}

	/**
	 * Same redraw, from the cached userLevel without fetching it again.
	 */
	public void updateExpWithMaster(){
		NumberDrawingView numberDraw = (NumberDrawingView) this.findViewById(R.id.i_oth_level_number);
		if( numberDraw != null ){
			numberDraw.setDrawText(userLevel.getUserColonianLevel()+"");
			numberDraw.requestLayout();
		}
		
		TextView T_MAX_LEVEL = (TextView) findViewById(R.id.i_txt_level_max);
		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
			T_MAX_LEVEL.setVisibility(View.GONE);
		} else {
			T_MAX_LEVEL.setVisibility(View.VISIBLE);
			T_MAX_LEVEL.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
		}
		
		if(userLevel != null && i_oth_level != null) {
			if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText(userLevel.getUserLevelExp()+"");
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}
		}
		

	}

	/**
	 * Writes exp and expMax into the cached level, then draws the given level, exp and expMax; the
	 * bar's max-level check uses the passed level, while the MAX label uses the cached one.
	 */
	public void updateExpWithLevel(int level,int exp,int expMax){
		NumberDrawingView numberDraw = (NumberDrawingView) this.findViewById(R.id.i_oth_level_number);
		if(numberDraw != null) {
			numberDraw.setDrawText(""+level);
			numberDraw.requestLayout();
		}
		userLevel.setUserLevelExp(exp);
		userLevel.setCurrentLevelMaxExp(expMax);
		
		TextView T_MAX_LEVEL = (TextView) findViewById(R.id.i_txt_level_max);
		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
			T_MAX_LEVEL.setVisibility(View.GONE);
		} else {
			T_MAX_LEVEL.setVisibility(View.VISIBLE);
			T_MAX_LEVEL.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
		}
		
		if(userLevel != null && i_oth_level != null) {
			if(level >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText(exp+"");
				i_oth_level.setMax(expMax);
				i_oth_level.setProgress(exp);
			}
		}
	}

	/**
	 * タイマータスク
	 */
	private class MyTimerTask extends TimerTask {

		/**
		 * Created when the task is built, so ticks are posted to the thread that built it, which
		 * here is always a screen callback.
		 */
		private Handler handler = new Handler();

		public MyTimerTask() {

		}

		@Override
		public void run() {

			handler.post( new Runnable() {

				@Override
				public void run() {
					// A tick posted before its timer was cancelled (onPause) does nothing: the
					// screen's views may already be unbound in onDestroy.
					if (timerTask != MyTimerTask.this) return;

					// Each tick recomputes energy, stops the timer once energy is full, and
					// redraws the bar. Missing data stops the timer and restarts the app.
					BubbleProgressBarMain i_oth_energy_bar =
							(BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);

					StomachVo stomachModel =
							PocketColonyDirector.getInstance().getStomach();

					final UserLevelVo userLevelVo = PocketColonyDirector.getInstance().getUserLevel();
					if(stomachModel!=null && userLevelVo!=null){

						updateNowStomach(stomachModel);
						if (now_stomach >= stomachModel.getStomachMax()) {
							i_oth_energy_bar.setLeftText(null);
							if(timerflg){
								timerflg = false;
								if (mTimer != null) {
									timerTask = null;
									mTimer.cancel();
									mTimer = null;
								}
							}
						}
						TextView tMaxStomach = (TextView)findViewById(R.id.i_txt_energy_max);
						tMaxStomach.setText("MAX: "+stomachModel.getStomachMax());
						i_oth_energy_bar.setProgress(now_stomach);
						i_oth_energy_bar.setCenterText(""+now_stomach);
					}else{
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

	private void showExpBySet() {
		// Fourteen frames at 38 ms each make about 532 ms per pass.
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

		ImageView donaAnim = (ImageView) findViewById(R.id.exp_anim);
		float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0F;

		// The star effect is placed at (−12, −22) units with a size of 80 × 80 units, scaled like
		// the rest of the screen.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.exp_anim), (int) (-12*SC_FACTOR), (int) (-22*SC_FACTOR), (int) (80*SC_FACTOR), (int) (80*SC_FACTOR));

		donaAnim.setImageDrawable(ta);
		ta.start();
		//経験値スロットの数字表示を変更する
		NumberDrawingView numberDraw = ((NumberDrawingView) findViewById(R.id.i_oth_level_number));
		if(numberDraw!=null){
			numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
			numberDraw.requestLayout();
		}

		TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);

		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()){
			tMaxLevel.setVisibility(View.GONE);
		}else{
			tMaxLevel.setVisibility(View.VISIBLE);
			tMaxLevel.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
		}

		//経験値スロット
		if(userLevel!=null && i_oth_level != null){
			//レベルによりラベルと値のバー全体にかかわる見た目が変わる
			if(userLevel.getUserColonianLevel()>= userLevel.getMaxLevelMaster()){
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			}else{
				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				// Both the center text and the progress use the cached userLevelExp.
				i_oth_level.setCenterText(""+userLevelExp);
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}

		}
	}

	/**
	 * レビューの確認を送信し、チケットがあればストアのページを開く
	 * @param ifReview
	 */
	private void ComfirmReview(boolean ifReview){
		// Sends the review choice. On success, a positive ticket count opens the app's store page
		// built from its package name, and any error from starting it is ignored; loading is
		// hidden either way.
		PlanetThread t = new PlanetThread("/rpc/event/review/confirm");
		t.addParam("review",ifReview);

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if(result.success){

							PlanetM.ReviewModel reviewInfo = (PlanetM.ReviewModel) result.getResultData();
							DebugManager.printLog("debug05","reviewInfo.ticketcnt : " + reviewInfo.ticketcnt );
							if(reviewInfo != null & reviewInfo.ticketcnt > 0){
								//アプリ評価する
								try{
									final String packageName = getBaseContext().getPackageName();
									final Uri uri = Uri.parse("market://details?id=" + packageName);
									final Intent i = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(i);
								}catch(Exception e){}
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

	private void goToRegisterPage(){
		Intent i = new Intent(mActivity, CommonListActivity.class);
		i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
		i.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
		startActivity(i);
	}

	/**
	 * Sizes a count badge at 52 × 54 design units, adding 14 units of width per digit past two;
	 * 1234 gives 52 + 14 × 2 = 80 units.
	 */
	private void chgDonaCntLay(TextView tv,int count){
		double SCR_WIDTH2 =  PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		String countString = String.valueOf(count);
		int Strlength = countString.length();

		FrameLayout.LayoutParams fllp =
				(FrameLayout.LayoutParams) tv.getLayoutParams();

		fllp.height = (int) (54 * SCR_WIDTH2);
		fllp.width = (int) (52 * SCR_WIDTH2);

		if(Strlength>2){
			//数字が３桁以上の場合、桁数に応じて横幅を伸ばす
			int tvWidth = (int) (52 * SCR_WIDTH2) + (int) (14 * SCR_WIDTH2) * (Strlength - 2);
			fllp.width = tvWidth;
		}
		tv.setLayoutParams(fllp);
	}


}
