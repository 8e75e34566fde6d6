package jp.elbeza.minime.activity.avatar;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import java.util.Timer;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.medal.MedalThread;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.room.RoomThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Room screen handler: the badge indicator, the energy and level bars with their
 * difference animations, the shower, sleep, toilet, touch and visitor requests,
 * and the menu show/hide calls.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {

    private Timer        mTimer;
    private int          now_stomach;
    private boolean      isInitScreen = false;
    private boolean      timerflg = false;
    private MyTimerTask  timerTask = null;
    private BubbleProgressBarMain i_oth_level = null;
    private int            userLevelExp = 0;
    private boolean isQuestPopupOpen = false;
    private boolean isTipPopupOpen = false;
    
    private int                newLevel, newExp, newExpMax;
    private ColonyMenuType3 menu;
    
    /** バッジ表示更新 */
    @Override
    protected void updateBadgeInfo() {
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            menu.setBadgeInfo(badge);
            // The shop "new" mark shows if any of these shop flags is set. A null badge leaves the
            // menu and the mark as they were.
            if (badge.fashionFlag || badge.interiorFlag || badge.plantFlag || badge.dailyFlag || badge.gachaFlag || badge.compFlag || badge.luckyFlag || badge.gticketFlag)
                findViewById(R.id.i_img_new_shop).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.i_img_new_shop).setVisibility(View.GONE);
        }
    }
    

    

    @Override
    public void updateUserPointUI() {
        DebugManager.printLog( "---------- updateUserPointUI -----------");
        StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
        DebugManager.printObject( stomach, "---------- stomach ---------" );
        
        // Without stomach or level data there is nothing to draw, so the screen is restarted.
        if( stomach == null || userLevel == null ) {
            doRestart();
        } else {
            BubbleProgressBarMain i_oth_energy_bar = ( BubbleProgressBarMain )findViewById( R.id.i_oth_energy_bar );
            // The old bar value is read before updateNowStomach and setProgress, so that the
            // animated difference is against what was on screen.
            int lastProgress = i_oth_energy_bar.getProgress();
            updateNowStomach( stomach );
            
            // At full energy the countdown text is cleared and the one-second timer is stopped.
            // Below full, a single timer is started. timerflg and the null check keep the task
            // from being scheduled twice.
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
                        // A daemon timer, so it does not keep the process alive. It first fires at
                        // once and then every 1000 ms.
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
            
            i_oth_level = ( BubbleProgressBarMain )findViewById( R.id.i_oth_level );
            userLevelExp = userLevel.getUserLevelExp();
            int lastExp = i_oth_level.getProgress();
            
            // The level number is redrawn only when client data is present and not empty.
            if( PocketColonyDirector.getInstance().getClientdata() != null && !PocketColonyDirector.getInstance().getClientdata().equals( "" ) ) {
            	NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
            	numberDraw.setDrawText(""+userLevel.getUserColonianLevel());
            	numberDraw.requestLayout();
            }
            
            setFullPowerAlarm();
            // isInitScreen starts false, so nothing is animated until it is set. This keeps the
            // first fill of the bars from showing as a gain.
            if( isInitScreen ) {
                animateDifference( now_stomach - lastProgress, userLevel.getUserLevelExp() - lastExp );
            }
            
            // The previous level and exp must be read before the fields below are overwritten, or
            // the gain would always be 0.
            int prev_level = newLevel;
            int prev_exp = newExp;
            int prev_exp_max = newExpMax;
            
            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();
            
            int exp_vary = 0;
            // prev_level is 0 only before the first refresh, because the fields start at 0, so the
            // first load never counts as an exp gain. Example: level 3 with 80 of 100 exp rising
            // to level 4 with 30 exp gives 100 - 80 + 30 = 50.
            if (prev_level > 0 && newLevel > prev_level) {
            	UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
            	JNIInterface.initExpAniManager(userLevelPrev.getUserColonianLevel(), userLevelPrev.getUserLevelExp(), userLevelPrev.getCurrentLevelMaxExp(), userLevelPrev.getMaxLevelMaster());
            	// gained exp spans the level boundary: rest of the old level plus exp in the new one
            	exp_vary = prev_exp_max - prev_exp + newExp;
            } else {
            	exp_vary = newExp - prev_exp;
            }
            
            // The exp animation runs only when no quest popup is open, the level did not drop, and
            // the gain is positive.
            if (!isQuestPopupOpen && prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
            	showExpAnimationManager(exp_vary);
            }
        }
    }
    private AnimationSet riseAndDisappear = null;
    private void animateDifference( int energyDiff, int expDiff )
    {
        DebugManager.printLog( "+++++++++++ animateDifference("+energyDiff+", "+expDiff+") +++++++++++++" );
        int energyAnimationDiff = energyDiff;
        final TextView energy = (TextView)findViewById(R.id.i_txt_energy_diff);
        final TextView level = (TextView)findViewById(R.id.i_txt_level_diff);
        // The set is built once and reused. Its end listener keeps the two views found on the
        // first call.
        if( riseAndDisappear == null ) {
            // false lets each child animation keep its own interpolator.
            riseAndDisappear = new AnimationSet( false );
            // The view slides from 20 px above its place down into position over 300 ms while
            // fading in. It stays for 2000 ms from the start, then fades out over 100 ms.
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
        // A zero difference shows nothing. A negative value already carries its minus sign, so
        // only a positive value gets a "+".
        if( energyAnimationDiff != 0 ) {
            energy.setVisibility( View.VISIBLE );
            // A loss uses the minus background with white text, and a gain uses the plus
            // background with black text.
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
    
    /**
     * An empty hook. Calling it has no effect.
     */
    private void checkEvent() {
    }
    
    @Override
	public void onDismissDialog() {
    	DebugManager.printLog("------------ onDismissDialog ----------");
    	// The popup flag is cleared before the refresh and the message check, so the next queued
    	// message can be shown.
    	nowShowingPopup = false;
    	updateUserPointUI();
    	checkCommonMessage();
    }
    
    public void updateParamForShower () {
        RoomThread thread = new RoomThread("/rpc/room/action/shower");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        thread.setCompleteListener(new PocketColonyListener(mActivity,true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    // The views are touched only inside runOnUiThread, whatever thread onComplete
                    // runs on.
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

    public void onSuccessShower(RoomM.Bath bath) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_COMPLETE.value(), JsonUtil.makeJson(bath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In the own room the new time goes to targetAvatar, otherwise to myAvatar.
        if(PocketColonyDirector.getInstance().isMyRoom())
        	PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatebath = bath.data.updatebath;
        else
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatebath = bath.data.updatebath;

        // When a reward is shown, checkCommonMessage is not called here.
        if (bath.rewarddona > 0) {
            showRewardDona( bath.rewarddona );
        } else {
              checkCommonMessage();
        }
    }

    public void onFailShower(JsonResultModel result) {
        showMenu();
        // Every room action failure uses this same dialog id, with an empty title and the server
        // error as the message.
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }

    public void updateParamForSleep () {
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

    public void onSuccessSleep(RoomM.Sleep sleep) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_COMPLETE.value(), JsonUtil.makeJson(sleep));
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }
    
    public void updateParamForToilet () {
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
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }
    
    public void updateVisitorMedal () {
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

    /**
     * An empty hook. A successful bell push changes nothing on screen.
     */
    public void onSuccessVisitor() {
    }
    
    public void sendFootStamp () {
        // The loading view is shown before the request. Both outcomes re-enable the UI first, and
        // the handlers hide the loading view.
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
                            // The touch model is taken from obj, while the other actions read
                            // result.getResultData().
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
    
    public void onSuccessFootStamp(RoomM.Touch model) {
    	onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING );
		
        {
            // insert false means the touch was not recorded, so the one-day limit notice is shown.
            // The reward and message check below still run.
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
    
    public void onFailFootStamp(JsonResultModel result) {
        onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING );
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        // The native side is told the touch failed, with an empty payload.
        JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_TOUCH_FAILED.value(), "" );
    }
 
    /**
     * Showing and enabling the UI always go together, and hideMenu reverses both.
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
    
}
