package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Drives the room screen's UI. It sets up the menu, badges, stamina and level bars, visitor
 * counts, event buttons and banners from the state held in PocketColonyDirector.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {

	private float SC_FACTOR = 0.0f;

	private boolean isInitScreen = false;
	private Timer mTimer;
	private boolean timerflg = false;
	private MyTimerTask timerTask = null;
	private boolean layerActionFlg = false;
	private boolean isInited = false;

	private ColonyMenuType3 menu;
	private BubbleProgressBarMain i_oth_level = null;
	private UserLevelVo userLevel = null;
	private int userLevelExp = 0;
	private int newLevel;
	private int newExp;
	private int newExpMax;
	//スタミナ
	private int now_stomach;

	@Override
	public void initScreen(Bundle prevScreenArgs) {
		// サイズ調整
		_fitLayout();
		DebugManager.printLog("------------- RoomUIHandler initScreen ---------------");
		// Setup runs when the maintenance preference is absent or false; while it is stored as
		// true the whole screen is left as is.
		if(!ResourcesUtil.isContainPreference("pk_now_maintenance")
				|| !ResourcesUtil.loadBoolPreference("pk_now_maintenance")){

			// レイヤアクションリスナー登録
			registerLayerActionListener();
			DebugManager.printLog("------------- RoomUIHandler initScreen --------------#1-");
			layerActionFlg = true;

			if(!PocketColonyDirector.getInstance().mainMenuOpened){
				menu.hideMenu();
			}
			// バッヂ処理
			updateBadgeInfo();
			
			PocketColonyDirector mdir = PocketColonyDirector.getInstance();

			if( mdir.getRoomInfo() != null && mdir.getRoomUserProfile() != null){
				menu.setNameAndIcon(mActivity, false);
				menu.setVisibility( View.VISIBLE );
				mdir.setIsMoving( false );
				//プロフィール
				if( mdir.isMyRoom() || mdir.getPlanetInfo().targetFbid == null || mdir.getPlanetInfo().targetFbid.equals("") == true){
					menu.setDefaultProfilePic();
				}else if(mdir.getPlanetInfo().targetFbid != null
						&& mdir.getPlanetInfo().targetFbid.equals("") == false){
					menu.setFBProfilePic(mActivity, mdir.getPlanetInfo().targetFbid);
				}

				boolean isMyRoom = mdir.isMyRoom();
				// Marks whether the loaded room is your own or one being visited.
				mdir.getRoomInfo().isMyColony = isMyRoom; // isMyColonyを訪問先か自宅かで設定

				BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
				// 未読チェック
				RoomM.Badge roomBadge = new RoomM.Badge();
				roomBadge.bbsnewcount 		= badge.mybbsFlag;				// 掲示板(myRoomShip)
				roomBadge.minimailnewcount 	= badge.minimailFlag;			// ミニメ
				roomBadge.presentcount		= badge.postboxFlag;			// おくりもの
				// Any new-item flag from the listed shops lights the single shop badge.
				roomBadge.newshopitem	= badge.fashionFlag ||
											badge.colonyFlag ||
											badge.plantFlag ||
											badge.dailyFlag ||
											badge.gachaFlag ||
											badge.colonyFlag ||
											badge.luckyFlag ||
											badge.interiorFlag ||
											badge.gticketFlag;	// 福引(newshopitem)
				roomBadge.newscount			= badge.mynewsFlag; 			// ニュース
				mdir.getRoomInfo().badge = roomBadge;
				mdir.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
				
				StomachVo stomach = mdir.getStomach();
				AmountVo amount = null;
				userLevel = mdir.getUserLevel();
				
				if(stomach != null){
					
					PocketColonyDirector mdirDir = PocketColonyDirector.getInstance();
					amount = mdirDir.getAmount();
					PocketColonyDirector.getInstance().setAmount(amount);
					if(amount != null){
						// The donut animation starts from the sum of paid and free donuts.
						int totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
						JNIInterface.initDonutAniManager(totalDona);
					}
					fillDonaInfo(); // ドーナッツ情報を埋める
					
					BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
					updateNowStomach(stomach);
					// The refill timer runs only while stamina is below max. It is created once
					// per handler, ticks every 1000 ms from now, and runs on a daemon thread.
					if(now_stomach >= stomach.getStomachMax()){
						i_oth_energy_bar.setLeftText(null);
						timerflg = false;
					} else {
						timerflg = true;
						if(mTimer == null){
							mTimer = new Timer(true);
							timerTask = new MyTimerTask();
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
					
					// At or above the max level, the bar is drawn full as 100/100 with only the
					// max-level label.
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
					
					// Any running countdown is cancelled first so two banner countdowns never run
					// at once.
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
				// The previous level, exp and max persist across initScreen calls, so the gain is
				// measured against the last time this screen was set up. On a level-up the gain is
				// the rest of the old bar plus the new exp; for example level 5 at 80/100 then
				// level 6 at 30 gives (100-80)+30 = 50.
				if(prev_level > 0 && newLevel > prev_level){
					// レベルアップ
					exp_vary = (prev_exp_max - prev_exp) + newExp;
				} else {
					exp_vary = newExp - prev_exp;
				}
				// No animation on the first setup (prev_level is still 0), when the level went
				// down, or when the gain is zero or negative.
				if(prev_level <= 0 || (newLevel < prev_level) || (exp_vary <= 0) ){
					// 退化退行防止
				} else {
					showExpAnimationManager(exp_vary);
				}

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
					SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetRoomSoundUri("M_room_3"));
					
					// Remembered while in your own room so the same count can be shown on the
					// visitor button when visiting someone else's room.
					mdir.mineTodayVisitorCount = mdir.getPlanetInfo().todayVisitorCount;
					
					if(mdir.getPlanetInfo().todayVisitorCount > 0){
						TextView tv = (TextView)findViewById(R.id.i_btn_visitlist_count);
						tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
						tv.setVisibility(View.VISIBLE);
						// Counts below 100 use the small badge. Three or more digits use the wide
						// one; both sizes are multiplied by SC_FACTOR.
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
					
					findViewById(R.id.i_btn_visitlist_other).setVisibility(View.GONE);
					findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
					
					LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int)(183*SC_FACTOR), (int)(10*SC_FACTOR), 0);
					
				}else{
					findViewById(R.id.i_btn_visitlist_other).setVisibility(View.VISIBLE);
					
					SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetRoomSoundUri("M_004"));
					
					// In another room, i_btn_visitlist_count shows your own remembered count, and
					// i_btn_visitlist_count_other shows the visited planet's count.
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
				
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
				
				// initScreenAfterLayerReady runs at most once per handler, and only after the
				// activity reports its layer is ready.
				if(mActivity.isReadyLayer && ! isInited){
					isInited = true;
					DebugManager.printLog("---------- RoomUIHandler aaaa -----------" );
					// 初期化（画面生成後一度のみ）
					initScreenAfterLayerReady();
				}
				
				// ビジター取得
				if(isMyRoom){
					getVisitUserList();
				}
				
				// 服イベント表示切替
				if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent){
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
					findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
				}

				// コーディネートアドバイスのレベルによる制限
				if( mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv) {
					findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
				}

				reloadData();
				
				// ショップ遷移指定があればショップを開く
				if( PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP
					|| PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP){

					if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop){
						handleButtons(findViewById(R.id.i_btn_shop));
					}
				}
				// ルームを編集を開いているか確認
				if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_EDIT){
					// The target is reset before pushing so a later initScreen does not reopen the
					// editor.
					PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
					pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT);
				}else if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP){
					// ルームショップを開く
					Intent data = new Intent();
					data.putExtra("ba_shop_mode", true);
					data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
					Bundle mArgs = data.getExtras();
					// As with room edit, the target is cleared before the shop-mode room editor is
					// pushed.
					PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
					pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT, mArgs);
				}
			}else{
				doRestart();
			}
		}
	}
	/**
	 * Stores the planet's donut pack in the director only when premiumno is 10, 20 or 30. The
	 * banner is scheduled for any non-null pack.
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
	 * Shows the donut pack banner on the UI thread after bannerdelay milliseconds. Nothing happens
	 * for null. A negative bannerdelay makes Timer.schedule throw IllegalArgumentException.
	 */
	public void setPremiumBanner( final DonaPremiumM donaPremium )
	{
		if (donaPremium == null) {
			return;
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The one-shot timer cancels itself so its thread ends after the single run.
				timer.cancel();
				// The timer fires on a background thread, so the banner must be posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDonaPremiumBanner(donaPremium);
					}
				});
			}
		}, donaPremium.bannerdelay );

	}
}
