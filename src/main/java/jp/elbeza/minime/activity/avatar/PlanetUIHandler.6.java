package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.facebook.Session;

import java.nio.charset.Charset;
import java.util.Timer;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.dialog.HarvestCountDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class PlanetUIHandler extends AbstractBaseUIHandler {

	private boolean isInitScreen = false;
	private int now_stomach;
	private Timer mTimer;
	private boolean timerflg = false;
	private MyTimerTask timerTask = null;

	private int dialogWaterHarvestDona = 0;

	boolean isReview;

	private int newLevel;
	private int newExp;
	private int newExpMax;

	private ColonyMenuType3 menu;
	private BubbleProgressBarMain i_oth_level = null;
	private int userLevelExp = 0;

	private boolean isQuestPopupOpen = false;
	private boolean isCoordiEventPopupOpen = false;
	private boolean isTipPopupOpen = false;
	private boolean isXmasEventPopupOpen = false;

	public void rotateXmasEventButton(){

		// Tilts 7 degrees about the bottom-left corner for 100 ms. Navigation happens only after
		// the tilt ends.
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

	public void gotoXmasEvent(){
		// Only the first event is used, and its link must be longer than one character.
		if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
				&& PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1){
			// This link value opens a native popup. Any other link is passed as "url" to the
			// dialog.
			if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.equals("XMAS2015")){
				isXmasEventPopupOpen = true;
				JNIInterface.goToXmasEventPopup();
			}else{
				Bundle args = new Bundle();
				args.putString("url", PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl);
				showDialog(58807, args);
			}
		}
	}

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
		boolean isused = true;
		
		// The review flag is cleared and the common message is checked whatever consumes the back
		// press.
		if(isReview){
			isReview=false;
			checkCommonMessage();
		}
		
		// Priority order: submenu, quest popup, tip popup, coordinate-event popup, then the
		// default handling. Only the last can return false.
		if(this.menu.hideSubMenu()){
			//hide menu
		}else if(isQuestPopupOpen) {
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

		if(requestCode == 216){
			this.showLoading(false, null);
		}
		
		// Facebook login results are forwarded only when there is data and an active session.
		if(data != null && Session.getActiveSession() != null){
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}

        if(requestCode == 37772 && resultCode == Activity.RESULT_OK){
            // A fixed success JSON is sent as UTF-8 bytes, and only for a RESULT_OK result.
            String jsonInfo="{\"success\":1}";
            JNIInterface.purchaseGumballTicketSetReceive(jsonInfo.getBytes(Charset.forName("UTF-8")));
        }

		DebugManager.printLog("---------- onActivityResult requestCode="+requestCode+" ------------");
		
		((TextView)findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona()+"");
		
		if(requestCode == 37690)
		{
			if(resultCode == 6)
			{
				pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
			}
		}
		else if(requestCode == 37703)
		{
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
			fillDonaInfo();
			int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
			// The current total is sent as JSON, e.g. 120 gives {"data":{"donut":120}}.
			String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
			DebugManager.printLog("debug03"," dona info : "+info);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(),info);
		}
		else if(requestCode == 37741)
		{
			// This result clears the gticket flag, if startup auth exists, and hides the ticket
			// shop button.
			if(resultCode ==9)
			{
				if(PocketColonyDirector.getInstance().getStartUpAuth()!=null)
					PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;// set gticket flag to false;
				 this.findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
			}
		}
		else if(requestCode == 37740)
		{
			
			if(resultCode ==14)
			{
				DebugManager.printLog("debug03","tip clicked ");
				callNativeTip();
			}
			else if(resultCode ==15)
			{
				DebugManager.printLog("debug03", " COMMON_MENU_INTRO called");
				hideAllMenu();
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(),"");
			}
		}
		// The base class always sees the result after the handling here.
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handlePopupButtons(View p_clickBtn, int p_dialogId, Object p_dataObj) {
		if(p_dialogId == 215)
		{
			this.findViewById(R.id.i_lay_src_map).setVisibility(View.GONE);
			((TextView)this.findViewById(R.id.i_btn_src_map_count)).setText("0");
            return true;
		}
		else if(p_dialogId ==37727)
		{
			// Both buttons store the "register later" flag and the check time before the optional
			// navigation.
			ResourcesUtil.saveBoolPreference("pk_regist_later", true);
			ResourcesUtil.saveLongPreference("pk_user_status_chktime", (long) PocketColonyDirector.getInstance().getSystemTime());
			if(((String)p_clickBtn.getTag()).equals("reg_now"))
			{
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_ACCOUNT);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				startActivity(intent);
			}
            return true;
		}
		else if(p_dialogId ==789)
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
			if(p_clickBtn.getId()==R.id.i_btn_positive)
			{
				 loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);

			}else{
				this.showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet), getString(R.string.m_decorate_planet_in_my_planet)));	
			}
            return true;

		}
		else if(p_dialogId ==58788)
		{
			if(p_clickBtn.getId()==R.id.i_btn_positive)
			{
				// The chosen count is read from the dialog. Cancelling makes the native side
				// refresh the scene.
				int harvestCount = HarvestCountDialog.getHarvestCount();
				onSendGetTreeFood(harvestCount);
			}else{
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(),"");

			}
            return true;

		}
		else if(p_dialogId ==37705)
		{
			CommonMessageM model = new CommonMessageM();
			model.code = "P_GO_STORE";
			PocketColonyDirector.getInstance().setCommonMessage(model);
            return true;
		}
		else if(p_dialogId ==37706)
		{
			getString(R.string.m_invate_07, ResourcesUtil.loadStringPreference("pk_invite_code"),
					PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
			Util.goToReviewPage(mActivity);
			isReview = false;
            return true;
		}
		else if(p_dialogId ==48770)
		{
			DebugManager.printLog("debug03", "planet : block done, go to own planet");
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            return true;
		}
		else if(p_dialogId ==12)
		{
			if(((String)p_clickBtn.getTag()).equals("harvest"))
			{
				onSendGetTreeFoodDona(dialogWaterHarvestDona);
			}
            return true;
		}
		else if(p_dialogId ==13)
		{
			if(((String)p_clickBtn.getTag()).equals("water"))
			{
				String info = "{\"data\":{\"donut\":"+dialogWaterHarvestDona+"}}";
				DebugManager.printLog("debug03"," dona info : "+info);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_START.value(),info);
			}
            return true;
		}
		else if(p_dialogId ==37761 && p_clickBtn.getId()==R.id.i_btn_positive)
		{
			showDonaShop(p_clickBtn);
			DebugManager.printLog("debug03", " popup dona charege ");
            return true;

		}
		else if(p_dialogId ==37764)
		{
			boolean isGoReview = false;
			if(p_clickBtn.getId()==R.id.i_review_btn_confirm)
			{
				isGoReview=true;
			}
			DebugManager.printLog("debug03","go shop review : "+isGoReview);
			ComfirmReview(isGoReview);
            return true;

		}
		else if(p_dialogId == 37767)
		{
			if(p_clickBtn.getId()==R.id.i_review_btn_confirm)
			{
				goToRegisterPage();
			}
            return true;

		}
		// Dialogs handled above always return true. Everything else goes to the base class.
		return super.handlePopupButtons(p_clickBtn, p_dialogId, p_dataObj);
	}

    @Override
	protected void updateBadgeInfo() {

		BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		// A null badge leaves the menu and the new-shop marker unchanged.
		if (badge != null) {

			menu.setBadgeInfo(badge);

			// The shop marker shows if any one of the seven shop flags is set.
			if (badge.fashionFlag || badge.colonyFlag || badge.dailyFlag
					|| badge.gachaFlag || badge.compFlag || badge.luckyFlag || badge.gticketFlag) {
				findViewById(R.id.i_img_new_shop).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.i_img_new_shop).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void updateUserPointUI() {
		DebugManager.printLog("-------------- updateUserPointUI ------------");
		
		StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
		UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
		
		if (stomach != null && userLevel != null){
			BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			
			// Save last progress value
			int lastProgress = i_oth_energy_bar.getProgress();

			// now_stomach must be refreshed before it is compared with the maximum and drawn.
			updateNowStomach(stomach);
			
			// The one-second timer runs only while the stomach is below its maximum. timerflg
			// keeps it from being scheduled twice, and it is cancelled and dropped once the
			// stomach is full.
			if(now_stomach >= stomach.getStomachMax()){
				i_oth_energy_bar.setLeftText(null);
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
						// A daemon timer, so it cannot keep the process alive on its own.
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
			
			if(PocketColonyDirector.getInstance().getClientdata()!=null && !PocketColonyDirector.getInstance().getClientdata().equals("")){
				NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
				numberDraw.setDrawText(userLevel.getUserColonianLevel()+"");
				numberDraw.requestLayout();
			}
			
			setFullPowerAlarm();

			// Differences are animated only once isInitScreen is set. lastProgress and lastExp
			// were read before the bars were updated.
			if (isInitScreen) {
				animateDifference(
						now_stomach - lastProgress,
						userLevel.getUserLevelExp() - lastExp);
			}

			// Snapshot the previous values before they are overwritten below. They start at 0, so
			// on the first call prev_level is 0 and no experience animation is shown.
			int prev_level = newLevel;
			int prev_exp = newExp;
			int prev_exp_max = newExpMax;

			newLevel = userLevel.getUserColonianLevel();
			newExp = userLevel.getUserLevelExp();
			newExpMax = userLevel.getCurrentLevelMaxExp();
			
			int exp_vary;
			
			if(prev_level > 0 && newLevel > prev_level){
				UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
				
				JNIInterface.initExpAniManager(
						userLevelPrev.getUserColonianLevel(),
						userLevelPrev.getUserLevelExp(),
						userLevelPrev.getCurrentLevelMaxExp(),
						userLevelPrev.getMaxLevelMaster());
				
				// On a level-up the gain is what was left to fill the old level plus what was
				// earned in the new one. For example, 80 of 100 before and 30 after gives 100 - 80
				// + 30 = 50.
				exp_vary = prev_exp_max - prev_exp + newExp;
			}else{
				exp_vary = newExp - prev_exp;
			}
			
			// Experience is animated only when no quest popup is open, a previous level exists,
			// the level did not drop and the gain is positive.
			if (!isQuestPopupOpen && prev_level > 0 && newLevel >= prev_level &&
                    exp_vary > 0 ) {
				showExpAnimationManager(exp_vary);
			}
		}else{
			// Without stomach or level data the screen cannot be drawn, so the app restarts.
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



	private AnimationSet riseAndDisappear = null;


	private void animateDifference(int energyDiff, int expDiff) {
		
		DebugManager.printLog("+++++++++++ " + "(" + energyDiff + ", " + expDiff + ") +++++++++++++");
		
		TextView energy = (TextView) findViewById(R.id.i_txt_energy_diff);
		TextView view = (TextView) findViewById(R.id.i_txt_level_diff);
		
		// The set is built once and reused on later calls. It slides the label from 20 px above
		// into place and fades it in over 300 ms, then fades it out for 300 ms after a 2000 ms
		// delay, about 2.3 s in all.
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

		// A zero change shows nothing.
		if (energyDiff != 0) {
			energy.setVisibility(View.VISIBLE);

			if(energyDiff<0){
				energy.setBackgroundResource(R.drawable.bgi_diff_minus_x);
				energy.setTextColor(0xffffffff);
			}
			else{
				energy.setBackgroundResource(R.drawable.bgi_diff_plus_x);
				energy.setTextColor(0xff000000);
			}
			
			// Positive values get an explicit plus sign. Negative ones already carry their minus
			// sign.
			if (energyDiff > 0) {
				energy.setText("+" + energyDiff);
			} else {
				energy.setText("" + energyDiff);
			}
			energy.startAnimation(riseAndDisappear);

		}

	}

	private void callNativeTip(){
		DebugManager.printLog("debug03"," callNativeTip() called");
		hideAllMenu();
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TIP_POPUP.value(),"");
		// The flag makes the back button send SET_BACK_TIP_POPUP instead of the default handling.
		isTipPopupOpen = true;
	}
}
