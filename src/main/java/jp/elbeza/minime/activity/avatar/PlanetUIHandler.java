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

/**
 * UI handler of the planet screen: sets up the main and sub menus, their listeners
 * and the show/hide animations of the top bar and side menus.
 */
public class PlanetUIHandler extends AbstractBaseUIHandler
{
	public static final double FONT_RATE = 0.039;
	private int cnt;
	private int now_stomach;
    private ColonyMenuType3 menu; // メインメニュー
    private ColonySubMenu optionMenu;

    public static final int REFRESH_HELP_LIST = 215;
    public static final int GO_TO_REGISTRATION_PAGE = 789;

    private float SC_FACTOR = 0.0F;
    private boolean isInitScreen = false;

    private int previous_stomach = 0;	
	private boolean timerflg = false;
    private MyTimerTask timerTask	= null;

    private FrameLayout statusBarArea = null;
    private FrameLayout donaNoticeArea = null;
    private LinearLayout leftMenuArea = null;
    private RelativeLayout rightMenuArea = null;

    private Timer onResumeTimer;
    private OnResumeTimerTask onResumeTimerTask = null;
    public static final int REQUEST_FB_CAMERA = 216;

    private boolean isInited = false;

    private int dialogWaterHarvestDona = 0;

    private BubbleProgressBarMain i_oth_level = null;
    private UserLevelVo userLevel = null;
    private int userLevelExp = 0;

    private boolean updateUIFirstTime = true;

    private boolean isSpotlightOpen = false;
    private boolean isQuestPopupOpen = false;
    private boolean isCoordiEventPopupOpen = false;
    private boolean isTipPopupOpen = false;
    private boolean isXmasEventPopupOpen = false;

    private long lastClickTime = 0;


    /**
     * A single listener is shared by the main menu and the option sub menu, and it dispatches on
     * the (main, sub) pair. Most entries are gated by a MenuSetting flag from the startup data,
     * and showMenuAlert() is called instead when the flag is false. Pairs with no matching case do
     * nothing.
     */
    private ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener()
    {

        public void onMenuSelected(int main, int sub, boolean hasIcon)
        {
            // Without a network connection the selection is dropped before any UI change, so the
            // diff labels stay visible and the sub menu stays open.
            if(!Util.checkNetworkStatus(mActivity)){
                return;
            }

            ((TextView)findViewById(R.id.i_txt_energy_diff)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.i_txt_level_diff)).setVisibility(View.GONE);

            Intent i;
            // The sub menu is closed before any screen or activity is opened, so it is not left
            // open on return.
            menu.hideSubMenu();

            MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;

            switch(main){
                case 0:
                    switch(sub){
                        case 0:
                            if(m.planethome) {
                                // Moves to the current user's own planet, using their own mid and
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
                          	    // Started without a request code, so no result is delivered back.
                          	    i = new Intent(mActivity,VisitorRankingActivity.class);  
                  		        startActivity(i);
	           		        }
        		            else {
        			            showMenuAlert();
                            }
                            break;

	               case 4:
                            // Unlike the other entries in this group, the galaxy map has no
                            // MenuSetting check.
                            gotoGalaxpMap();
                            break;
                    }
                    break;
                case 1:
                    switch(sub){
                        case 0:

                            if(m.sceneinventory) {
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
                                i = new Intent(mActivity, CommonListActivity.class);
                                i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
                                // Request code 37740 is also used by the board, news, one-to-one
                                // talk, friends and setting entries, so a result for it cannot
                                // tell which list returned.
                                startActivityForResult(i, 37740);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 4:
                            if(m.gachalist) {
                                i = new Intent(mActivity, GachaListWithTabActivity.class);
                                startActivityForResult(i, 37690);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;

                    }
                    break;
                case 2:
                    if(m.food) {
                        i = new Intent(mActivity, RecipeActivity.class);
                        i.putExtra("ba_from_room", false); // from Planet
                        startActivityForResult(i, 37673);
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
                                // The board opens for the room's owner (room mid and room
                                // profile), not for the current user.
                                i.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
                                i.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                                startActivityForResult(i, 37740);
                                //設置確認フラグを初期化
                                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                                // The badge flag is cleared and saved only when it is set, so an
                                // unchanged badge is never rewritten. This runs right after the
                                // activity is launched.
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
                                startActivityForResult(i, 37740);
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
                                
                               	// This is launched through mActivity rather than through this
                               	// handler's startActivityForResult, so the result goes to the
                               	// hosting activity.
                               	Intent it = OneToOneTalkActivity.newIntent(mActivity);
                            	mActivity.startActivityForResult(it, 37740);
                            }
                            else {
                                showMenuAlert();
                            }
                            break;
                        case 3:
                            if(m.friendlyranking) {
                                // Started without a request code, like the visitor ranking.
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

                                startActivityForResult(i, 37740);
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
                            // The profile dialog for the current user opens only when
                            // ifShowProfileTip() returns false.
                            if (!ifShowProfileTip()) {
                                mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), false);
                            }
                            break;
                        // The notice and setting entries in this group have no MenuSetting check.
                        case 1:
                            
                        	
                        	i = new Intent(mActivity, CommonListActivity.class);
                            i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);

                            // The notice list is started without a request code, so no result
                            // comes back for it. The notice badge is cleared right after launch.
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

                            startActivityForResult(i, 37740);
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

    private AnimationSet riseAndDisappear = null;

    /**
     * Inflates and wires the screen only on the first call. Later calls return the cached view
     * without resetting listeners, visibility or the native URL settings.
     */
    public View getView(){

        if(mMyScreen == null){
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
            menu = (ColonyMenuType3)findViewById(R.id.i_oth_main_menu); // メインメニュー

            // サブメニューを割り付け
            optionMenu = (ColonySubMenu)findViewById(R.id.i_oth_option_sub_menu);
            // The option menu must be linked before the listeners are set, so that hideSubMenu()
            // in the listener can close it.
            menu.addLinkedSubMenu(optionMenu);

            // メニューを設定
            menu.setMainMenuShowHideHandler(new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {

                    // The top bar and side menus are shown when the main menu reports it is
                    // hidden, and hidden when it is shown.
                    boolean show = msg.getData().getBoolean("MAIN_MENU_IS_SHOWN");
                    _showTopMenu(!show);
                }
            });
            
            menu.setOnMenuSelectedListener(menuSelectedListener);
            // Both menus report through the same listener, so the (main, sub) numbering must stay
            // consistent between them.
            optionMenu.setOnMenuSelectedListener(menuSelectedListener);
            // Replaces the icon of main entry 1, sub entry 0, which is the entry that opens
            // PLANET_EDIT in the listener.
            menu.changeMenuIcon(1, 0, new MenuIcon.MenuIconData(R.drawable.btn_menu_s21_p_x));

            statusBarArea = (FrameLayout)findViewById(R.id.i_lay_bar_area);
            donaNoticeArea = (FrameLayout)findViewById(R.id.i_lay_nona_noti_area);
            leftMenuArea  = (LinearLayout)findViewById(R.id.i_lay_left_button_menu);
            rightMenuArea = (RelativeLayout)findViewById(R.id.i_lay_right_button_menu);
            // When the main menu was not opened yet, all four areas start invisible. They only
            // become visible at the end of a fade-in from _showTopMenu(true).
            if (!PocketColonyDirector.getInstance().mainMenuOpened) {
                statusBarArea.setVisibility(View.INVISIBLE);
                donaNoticeArea.setVisibility(View.INVISIBLE);
                leftMenuArea.setVisibility(View.INVISIBLE);
                rightMenuArea.setVisibility(View.INVISIBLE);
            }

            VersionInfoM versionInfo = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo;
            // Native URL settings are pushed from the startup version info only once, together
            // with the first inflation.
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
     * Fades the status bar, notice area and both side menus together over 300 ms. Visibility is
     * changed only in onAnimationEnd, so during a fade-out the views stay VISIBLE until the end.
     * Clearing the animation first keeps the final visibility from being overridden by a finished
     * animation.
     */
    private void _showTopMenu(boolean show) {

    	AlphaAnimation ta_status, ta_notice, ta_leftmenu, ta_rightmenu;
        if(show) {
            DebugManager.printLog("## SHOW MENU...........");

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
            // The status bar height is logged each time the menu is hidden.
            DebugManager.printLog("## HIDE MENU...........: " + statusBarArea.getHeight());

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

        // All four animations share the same duration, so the areas finish fading together.
        statusBarArea.startAnimation(ta_status);
        donaNoticeArea.startAnimation(ta_notice);
        leftMenuArea.startAnimation(ta_leftmenu);
        rightMenuArea.startAnimation(ta_rightmenu);
    }

    private class OnResumeTimerTask extends TimerTask {

        /**
         * The no-argument Handler binds to the Looper of the thread that constructs this task, so
         * the task must be created on the UI thread for the posted Runnable to run there.
         */
        private Handler handler = new Handler();

        public OnResumeTimerTask () {}

        /**
         * Runs on the Timer's background thread and only posts to the handler, so the UI action
         * and the timer teardown below happen on the handler's thread.
         */
        public void run () {
            handler.post(new Runnable() {
                public void run() {
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                    // One-shot behaviour: after enabling the UI, the timer is cancelled and both
                    // references are cleared. The null check means a second run after teardown
                    // still enables the UI but skips the cancel.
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
    boolean isReview;
    private int rewarddona;
    private int newLevel;
    private int newExp;
    private int newExpMax;
    private TextView tvBannerLoginPremium;
    private ImageView ivBannerLoginPremium;


}
