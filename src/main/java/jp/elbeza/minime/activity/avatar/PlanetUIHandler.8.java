package jp.elbeza.minime.activity.avatar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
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
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * 
 * 惑星GUIを管理する<br>
 *
 * JNIInterfaceのGalaxy,Galaxy menuコマンドのフラグなどをセットしている。<br>
 *
 */
public class PlanetUIHandler extends AbstractBaseUIHandler {
	
	/**
	 * Stays 0 until assigned. At 0, every banner size and position scaled by it comes out as 0.
	 */
	private float SC_FACTOR = 0.0F;
	
	private ColonyMenuType3 menu;
	
	private FrameLayout statusBarArea = null;
	private LinearLayout leftMenuArea = null;
	private RelativeLayout rightMenuArea = null;
	
	private BubbleProgressBarMain i_oth_level = null;
	private UserLevelVo userLevel = null;
	private int userLevelExp = 0;
	
	/**
	 * Below API 16 only the older removeGlobalOnLayoutListener name exists. A null observer is
	 * ignored.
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
	 * Returns true when a review prompt is due: the user has not reviewed, and it was never shown
	 * (stored time 0) or 7 days have passed since. Both true paths set isReview so onDismissDialog
	 * can clear it.
	 */
	public boolean checkRecomendReviewPopup() {
		
		if(!ResourcesUtil.loadBoolPreference("pk_is_reviewd")) {
			
			long lasttime = ResourcesUtil.loadLongPreference("pk_last_pop_review");
			
			long currenttime = System.currentTimeMillis();
			
			// 7 days in milliseconds
			boolean check7Days = (currenttime - lasttime) >= 604800000L?true:false;
			
			if(lasttime == 0 || check7Days) {
				
				// check common message comming
				if ( PocketColonyDirector.getInstance().hasCommonMessage( "P_REVIEW" ) == true ) {
					isReview = true;
					
					return true;
				} else {
					ResourcesUtil.saveLongPreference("pk_last_pop_review", currenttime);

					String inviteCode = ResourcesUtil.loadStringPreference("pk_invite_code");
					// Without an invite code no message is queued and only the loading indicator
					// is shown, yet the timestamp is still saved.
					if(inviteCode != null) {
						showRecomendReviewPopup(inviteCode);
					} else {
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
		
		nowShowingPopup = false;
		updateUserPointUI();
		
		// Returning from an inner link consumes that flag and skips the common-message check once.
		// The check is also skipped in shop mode.
		if( PocketColonyDirector.getInstance().isNowInnerLink ){
			PocketColonyDirector.getInstance().isNowInnerLink = false;
		} else if( !PocketColonyDirector.getInstance().getNowShopMode() ){
			// 만약 common popup 이 있다면 show !~
			checkCommonMessage();
		}
		
	}

	private int now_stomach;
    private int previous_stomach = 0;

	/**
	 * 現在の胃袋の数を計算。
	 */
	private void updateNowStomach(StomachVo stomach) {
		// Seconds since the last regeneration, shifted by the server-to-client clock offset and by
		// the server's own elapsed count. For example, 2 held, rate 600 and 1500 seconds past give
		// 2 + 1500/600 = 4, capped at getStomachMax(). getRate() must be non-zero for this
		// division.
		long pastSecond = (System.currentTimeMillis() / 1000) - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + stomach.getPast_second();
		// A negative span leaves now_stomach and previous_stomach unchanged, so nothing is sent to
		// the native side.
		if(pastSecond >= 0) {
			now_stomach = stomach.getStomach() + (int) (pastSecond / stomach.getRate());
			if(now_stomach >= stomach.getStomachMax()) {
				now_stomach = stomach.getStomachMax();
			}
 
			// The native side is told only when the count changes, so repeated calls with the same
			// value send nothing.
			if( now_stomach != previous_stomach ){
                StomachVo m = new StomachVo();
                m.setStomach(now_stomach);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(m));
            }
			previous_stomach = now_stomach;
		}
	}

	@Override
	public void hideAllMenu(){
		showGalaxyMenu();
		
		statusBarArea.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void showAllMenu(){
		// Reopens the side menus and re-evaluates the premium banner, which showGalaxyMenu hid.
		closeGalaxyMenu();
		statusBarArea.setVisibility(View.VISIBLE);
	}
	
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

		// Returns true only when the profile tip is shown, which first hides all menus.
		if( JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0 ){
			
			isShow = true;
			hideAllMenu();
			
			String tipData = "{\"data\":{\"type\":\"PROFILE\"}}";
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );
		} 
		
		return isShow;
	}
	
	
	public void closeGalaxyMenu(){
		menu.openMenu();
		leftMenuArea.setVisibility(View.VISIBLE);
		rightMenuArea.setVisibility(View.VISIBLE);
		checkDonaPremium();
	}
	
	/**
	 * One-shot timer that fires after bannerdelay milliseconds. Cancelling inside run ends the
	 * timer thread once the single task has run.
	 */
	public void setPremiumBanner( final DonaPremiumM donaPremium ){
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				
				// TimerTask runs on the timer's own thread, so the view changes are posted to the
				// UI thread.
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						showDonaPremiumBanner( donaPremium );
						
					}
				});				
			}
		}, donaPremium.bannerdelay );

	}
	
	public void showDonaPremiumBanner( DonaPremiumM donaPremium ){
		

		ImageView iv_all = (ImageView) findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);
		
		ImageView iv_loginPre = (ImageView) findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView) findViewById(R.id.i_txt_banner_login_premium);
		
		long currenttime = System.currentTimeMillis();
		
		
		// Time elapsed since the server timestamp was taken, clamped at 0 so a clock set backwards
		// cannot lengthen the remaining premium time.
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
			
			// Premium number 1 uses the shared balloon at a fixed frame position scaled by
			// SC_FACTOR. With SC_FACTOR 2.0 that is 6, 6, 154, 162.
			String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon( donaPremium.premiumrate );
			
			iconImageManager.findFromLocalWithoutCache(rokkiePath, iv_all, null);
			
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv_all, (int)(SC_FACTOR*3), (int)(SC_FACTOR*3), (int)(SC_FACTOR*77), (int)(SC_FACTOR*81));
			
		} else if ( donaPremium.premiumno == 10 && PocketColonyDirector.getInstance().getDonaPremium().banneron == true )	// 루키 
		{
			iv_r.setVisibility(View.VISIBLE);
			iv_p.setVisibility(View.GONE);
			
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);

			// The first showing starts from the server's banner duration. Later calls resume from
			// the time stored in the director, so the countdown does not restart.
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

	@Override
	public void showDonaShop(View view) {

		ImageView iv_r = (ImageView) findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView) findViewById(R.id.i_img_banner_premium);

		// Only one banner is hidden per tap. The premium banner is hidden only when the rookie one
		// is already gone.
		if ( iv_r.getVisibility() != View.GONE ){
			iv_r.setVisibility(View.GONE);
		} else if ( iv_p.getVisibility() != View.GONE ){
			// 프리미엄은 클릭시 iv_p 제거!!!!
			iv_p.setVisibility(View.GONE);
		}
		
		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 37747 is the request code a result handler must match.
		startActivityForResult(intent, 37747);
		
		
		// The banner countdown is stopped once the shop is opened.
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
		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		
		// Applies only in the user's own room, where the menu nickname is refreshed from the
		// user's own profile.
		if( mdir.isMyRoom() && mdir.getRoomUserProfile() != null && mdir.getMyUserProfile() != null ){
			if( mdir.getRoomUserProfile().nickname != mdir.getMyUserProfile().nickname ){
				if(menu != null){
					menu.changeNickname(mActivity, true, mdir.getMyUserProfile().nickname);	
				}
			}
		}
		
	}

	@Override
	public void reloadData() {
		DebugManager.printLog( "## ReloadData !!! PalnetUIHandler" );

		
		final int canquestcnt = PocketColonyDirector.getInstance().getCanquestcnt();
		
		TextView tv = (TextView) findViewById(R.id.i_img_v3_quest_new_count);
	
		// The quest badge shows only a positive count. A zero or negative count hides it.
		if ( canquestcnt > 0 )
		{
			tv.setVisibility( View.VISIBLE );
			tv.setText( String.valueOf(canquestcnt) );
		} else 
		{
			tv.setVisibility( View.GONE );
		}
		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// The market badge is shown only when something has sold. Otherwise it is hidden.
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
		
		// The register tip is shown only at colonian level 1 or lower while spotlight A01 is not
		// 1.
		if( PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 1 && JNIInterface.checkSpotlight("SPOTLIGHT_A01") != 1 ){
			
			hideAllMenu();
			String tipData = "{\"data\":{\"type\":\"REGISTER\"}}";
			
			DebugManager.printLog( "actionRegisterForSpotlight" );
			
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );

		}
	}
	
	private void gotoGalaxpMap() {

		
		// For levels 3 to 20 the first map tap shows the map-button tip and returns without
		// opening the map.
		if( JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20 ){
			hideAllMenu();
			String tipData = "{\"data\":{\"type\":\"MAPBUTTON\"}}";
			
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), tipData );
			return;
		}
		
		
		// The screen switches to the galaxy map before its data is sent to the native side.
		setUserInterface( PC_Variables.ScreenId.GALAXY_MAP, null );

		String galaxyData = PocketColonyDirector.getInstance().galaxyJsonData();
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), galaxyData );
	}
	
	
	private void gotoFashionFever(){
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "" );
		PocketColonyDirector.getInstance().setHideProfilePokecam( true );
		// This flag stays true until closeFashionFever clears it. The planet-fever popup and the
		// market also set it.
		isCoordiEventPopupOpen = true;
	}
	
	
	private void gotoPlanetFever(){
		JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_POPUP.value(), "" );
		isCoordiEventPopupOpen = true;
		PocketColonyDirector.getInstance().setHideProfilePokecam( true );
	}

	private void closeFashionFever(){
		
		isCoordiEventPopupOpen = false;
		PocketColonyDirector.getInstance().setHideProfilePokecam( false );
	}
	
	private boolean isCoordiEventPopupOpen = false;
	
	private void gotoMarket() {
		pushUserInterface( PC_Variables.ScreenId.SCENE_MARKET, null );
		isCoordiEventPopupOpen = true;
	}

	private void showExp() {
		NumberDrawingView numberDraw = (NumberDrawingView) this.findViewById(R.id.i_oth_level_number);
		userLevel = PocketColonyDirector.getInstance().getUserLevel();
		
		if( numberDraw != null ){
			numberDraw.setDrawText(userLevel.getUserColonianLevel()+"");
			numberDraw.requestLayout();
		}
		
		TextView T_MAX_LEVEL = (TextView) findViewById(R.id.i_txt_level_max);
		// The MAX label hides only at exactly the master level. At or above it the bar shows a
		// full 100 of 100 with the max text.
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

	public void updateExpWithLevel(int level,int exp,int expMax){
		NumberDrawingView numberDraw = (NumberDrawingView) this.findViewById(R.id.i_oth_level_number);
		if(numberDraw != null) {
			numberDraw.setDrawText(""+level);
			numberDraw.requestLayout();
		}
		// The new exp and max are stored in the shared level object before the label reads them.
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
			// The bar compares the passed level with the master level, while the MAX label above
			// uses the stored level.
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

	boolean isReview;
}
