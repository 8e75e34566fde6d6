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

public class RoomUIHandler extends AbstractBaseUIHandler
{

	public static final double FONT_RATE = 0.039;
	private PlantM.Crop cropModel;
	private ImageView ivBannerLoginPremium;
	private Timer mTimer;
	private ColonyMenuType3 menu;
	private int newExp;
	private int newExpMax;
	private int newLevel;
	private int now_stomach;
	private ColonySubMenu optionMenu;
	private int previous_stomach;
	private CommonItemM target;
	private TextView tvBannerLoginPremium;
	private float SC_FACTOR = 0;
	private boolean isInitScreen = false;
	
	private FrameLayout statusBarArea = null;
	private FrameLayout donaNoticeArea = null;
	private LinearLayout leftMenuArea = null;
	private RelativeLayout rightMenuArea = null;
	
    private boolean isXmasEventPopupOpen = false;
    private boolean isSleep = false;
    private boolean isToilet = false;
    private boolean isShower = false;
    private boolean timerflg = false;
    private MyTimerTask timerTask = null;
    private OnResumeTimerTask onResumeTimerTask = null;
    private boolean layerActionFlg = false;
    private boolean isInited = false;
    private BubbleProgressBarMain i_oth_level = null;
    private UserLevelVo userLevel = null;
    private int userLevelExp = 0;
    private boolean isQuestPopupOpen = false;
    private boolean isCoordiEventPopupOpen = false;
    private boolean isTipPopupOpen = false;
    private long lastClickTime = 0L;
    private Timer onResumeTimer;
    private AnimationSet riseAndDisappear = null;
    

	@Override
	public View getView()
	{
		// The layout is inflated only once and cached in mMyScreen. Every findViewById call below
		// depends on mMyScreen already holding that layout.
		if (mMyScreen == null)
		{	
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
            
            menu = (ColonyMenuType3) findViewById(R.id.i_oth_main_menu);
            // The main menu reports its state through this handler. The top areas are driven the
            // opposite way: they fade out while the main menu is shown and fade back in when it is
            // hidden.
            menu.setMainMenuShowHideHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// A message without this key reads as false, which fades the top areas in.
					boolean show = msg.getData().getBoolean("MAIN_MENU_IS_SHOWN");
					_showTopMenu(!show);
				}
            	
            });
            optionMenu = (ColonySubMenu) findViewById(R.id.i_oth_option_sub_menu);
            menu.addLinkedSubMenu(optionMenu);
            menu.setOnMenuSelectedListener(menuSelectedListener);
            optionMenu.setOnMenuSelectedListener(menuSelectedListener);
            

            
            statusBarArea = (FrameLayout)findViewById(R.id.i_lay_bar_area);
            donaNoticeArea = (FrameLayout)findViewById(R.id.i_lay_nona_noti_area);
            leftMenuArea = (LinearLayout)findViewById(R.id.i_lay_left_button_menu);
            rightMenuArea = (RelativeLayout)findViewById(R.id.i_lay_right_button_menu);
            // The four top areas start INVISIBLE unless the director reports the main menu as
            // opened. After that, the handler above toggles them.
            if(!PocketColonyDirector.getInstance().mainMenuOpened){
            	statusBarArea.setVisibility(View.INVISIBLE);
            	donaNoticeArea.setVisibility(View.INVISIBLE);
            	leftMenuArea.setVisibility(View.INVISIBLE);
            	rightMenuArea.setVisibility(View.INVISIBLE);
            }
		}
		return mMyScreen;
	}
    
	private ColonyMenuType3.OnMenuSelectedListener menuSelectedListener = new ColonyMenuType3.OnMenuSelectedListener() {

		@Override
		public void onMenuSelected(int parent_index, int index,
				boolean leaf_menu) {
			// With no network, a menu tap does nothing at all. No alert is shown and the diff
			// labels and submenu are left as they are.
			if(Util.checkNetworkStatus(mActivity))
			{
				((TextView)findViewById(R.id.i_txt_energy_diff)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_level_diff)).setVisibility(View.GONE);
				menu.hideSubMenu();
				// Each entry below is gated by a flag from the startup menu settings. A false flag
				// shows the menu alert instead of opening the screen.
				MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
	            switch (parent_index) {
	            case 0:
	                switch(index) {
	                case 0:
	                	if (m.planethome)
	                	{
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
	                	// This entry has no menu-setting flag, so it always runs.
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
		                	intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
		        			// Request code 37740 is shared by the medal list, board, timeline,
		        			// friends list and settings. A result handler cannot tell these
		        			// screens apart by the code alone.
		        			startActivityForResult(intent,37740);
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
							startActivityForResult(intent,37690);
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
	                		// Tells the recipe screen whether the room now shown belongs to the
	                		// user.
	                		intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().isMyRoom());
		                	startActivityForResult(intent,37673);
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
								// The board opens for the owner of the room being viewed, which
								// may not be the user's own id.
								intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
								intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
								startActivityForResult(intent,37740);
								
								// The board badge is cleared only after the board is started, and
								// only if it is set. The native side is updated first, then the
								// local copy is changed and saved.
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
								startActivityForResult(intent,37740);
								
								// This follows the same clearing order as the board badge: native
								// flag, local flag, then save.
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
								// The minimail badge is cleared only in the locally saved badge
								// info. No native set call is made, unlike the board and timeline
								// badges.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if(badge.minimailFlag)
								{
									badge.minimailFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
								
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
							startActivityForResult(intent,37740);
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
	                	// The profile dialog opens only when ifShowProfileTip returns false, that
	                	// is, when no tip was shown instead.
	                	if(!ifShowProfileTip())
	                		mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), true);
						break;
	                }
	                // The notice list and settings entries have no menu-setting flag and always
	                // open.
	                case 1:
						{
							Intent intent = new Intent(mActivity, CommonListActivity.class);
							intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
							startActivity(intent);
							
							// The notice badge is cleared only locally, and only after the list
							// has been started.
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
						startActivityForResult(intent,37740);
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
	 * This fades all four top areas together over 300 ms. Each view's visibility changes only when
	 * its own fade ends, so a view being hidden stays VISIBLE for the whole fade-out.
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
					// The finished animation is detached before visibility is set, so the final
					// state comes from visibility and not from the animation's alpha.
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
			// The log reads the status bar height, which needs statusBarArea to be non-null. That
			// means getView must have run before the menu can be hidden.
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
		// Starting an animation replaces any fade still running on that view. Its listener then
		// never sets the end visibility.
		statusBarArea.startAnimation(ta_status);
		donaNoticeArea.startAnimation(ta_notice);
		leftMenuArea.startAnimation(ta_leftmenu);
		rightMenuArea.startAnimation(ta_rightmenu);
	}
	
	/**
	 * A one-shot task that re-enables the UI after a delay. run is called on the Timer's thread,
	 * so the work is posted to the handler instead of touching views directly.
	 */
	private class OnResumeTimerTask extends TimerTask {
		public OnResumeTimerTask() {
			super();
		}
		/**
		 * Handler() binds to the looper of the thread that constructs this task. The task must be
		 * created on the UI thread for the posted code to run there, and the constructor throws on
		 * a thread without a looper.
		 */
		private Handler handler = new Handler();
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The UI is enabled before layerActionFlg is set to true.
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
					layerActionFlg = true;
					// After the first run, the timer is cancelled and both references are cleared,
					// so later ticks never repeat the action. If onResumeTimer is already null,
					// the task reference is left as it is.
					if(onResumeTimer != null){
						onResumeTimerTask = null;
						onResumeTimer.cancel();
						onResumeTimer = null;
					}
				}
			});
		}
	}

}
