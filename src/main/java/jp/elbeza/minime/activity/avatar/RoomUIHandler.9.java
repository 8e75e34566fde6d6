package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * ルーム画面のUIを処理するクラス.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {

	// 画面解像度を元にしたレイアウトの拡大率
	private float SC_FACTOR = 0;
	// アクション用メンバ
	public enum ACTION_TYPES{
		ACTION_TOILET,			// トイレのアクション
		ACTION_TOILET_OTHER,	// 他人のトイレ
		ACTION_TOUCH,			// マイルームからのタッチを表す、アクションはもちあわせてない
		ACTION_SHOWER,			// シャワーのアクション
		ACTION_SHOWER_OTHER,	// 他人のシャワー
		ACTION_BED,				// ベッドのアクション
		ACTION_BED_OTHER,		// 他人のベッド
		ACTION_GIVE_WATER,		// 水やりアクション
		ACTION_GIVE_WATER_OTEHR,// 他人の水やりアクション
		ACTION_CROP_PLANT,		// 作物の収穫
		ACTION_CROP_TREE,		// 実のなる木の収穫
		ACTION_CROP_TREE_OTHER, // 他人の実のなる木
		ACTION_PLANT_SEED,		// 種まきアクション
		ACTION_POWER,			// 動力のアクション
		ACTION_HUNGRY,			// おなかすいた
		ACTION_MAX_NUM,
	};
	/** メニュー部分 */
	private ColonyMenuType3 menu;
	/** ステータスバー部分 */
	private FrameLayout statusBarArea = null;
	/** 左側メニュー */
	private LinearLayout leftMenuArea = null;
	/** 右側メニュー */
	private RelativeLayout rightMenuArea = null;

	private Timer mTimer; // ゲージ更新タイマ
	private boolean timerflg = false; // true:タイマー起動中　false:タイマー停止中
	private MyTimerTask timerTask = null;
	private OnResumeTimerTask onResumeTimerTask = null;
	private Timer onResumeTimer;
	private boolean layerActionFlg = false;
	private int now_stomach; // ゲージ更新用
	private int previous_stomach; // ゲージ更新用

	private BubbleProgressBarMain i_oth_level = null;
	private UserLevelVo userLevel = null;
	private int userLevelExp = 0;

	@Override
	public void hideAllMenu() {
		// showGalaxyMenu makes the status bar visible, so it must be hidden afterwards for
		// everything to end up hidden.
		showGalaxyMenu();
		statusBarArea.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showAllMenu() {
		// Reopening the menus also re-runs the premium banner check, which undoes the banner
		// hiding done by showGalaxyMenu.
		closeGalaxyMenu();
		statusBarArea.setVisibility(View.VISIBLE);
	}

	public void showGalaxyMenu() {
		menu.closeMenu();

		leftMenuArea.setVisibility(View.INVISIBLE);
		rightMenuArea.setVisibility(View.INVISIBLE);
		hideDonaPremiumBanner();

		statusBarArea.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean ifShowProfileTip() {
		boolean ret = false;
		// The profile spotlight is shown only while it has not been seen yet. The return value of
		// true tells the caller the tip took over and the menus are hidden.
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0 ) {//参照済みフラグ未参照
			hideAllMenu();
			String info = "{\"data\":{\"type\":\"PROFILE\"}}";
			JNIInterface.set(
					ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);
			ret = true;
		}
		return ret;
	}

	public void closeGalaxyMenu() {
		menu.openMenu();

		leftMenuArea.setVisibility(View.VISIBLE);
		rightMenuArea.setVisibility(View.VISIBLE);
		checkDonaPremium();

	}

	public void showDonaPremiumBanner(DonaPremiumM d_premium){

		ImageView iv_all = (ImageView)findViewById(R.id.i_img_banner_all);
		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
		ImageView iv_loginPre = (ImageView)findViewById(R.id.i_img_banner_login_premium);
		TextView tv_loginPre = (TextView)findViewById(R.id.i_txt_banner_login_premium);

		long now = System.currentTimeMillis();
		long serverTime = PocketColonyDirector.getInstance().getServerTimeStamp(); //SystemTimeStamp
		// This is the device clock minus the server timestamp, clamped at 0. A device clock behind
		// the server therefore never lengthens the remaining premium time.
		long diff = now - serverTime;
		if(diff < 0){
			diff = 0;
		}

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
			iv_r.setVisibility(View.VISIBLE);
			iv_p.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
			// Only the first display starts the countdown from the data's bannershowing value.
			// Later displays resume from the stored time, so the countdown does not restart on
			// every menu toggle.
			if (!PocketColonyDirector.getInstance().getIsShowBanner()) {// カウントスタート済みかチェック
				showTimeLimit(d_premium.bannershowing, iv_r);
				PocketColonyDirector.getInstance().setIsShowBanner(true);
			} else {
				showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), iv_r);
			}
		} else if (d_premium.premiumno == 20) {	// プレミアは時間続く限り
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
			iv_p.setVisibility(View.GONE);
			iv_r.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.VISIBLE);
			tv_loginPre.setVisibility(View.VISIBLE);
			DebugManager.printLog("debug03", " count time : premiumtime : " + PocketColonyDirector.getInstance().getStartUpAuth().premiumtime);
			showLoingPremuTimeLimit(d_premium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff, tv_loginPre, iv_loginPre);
		} else {
			iv_r.setVisibility(View.GONE);
			iv_p.setVisibility(View.GONE);
			iv_loginPre.setVisibility(View.GONE);
			tv_loginPre.setVisibility(View.GONE);
		}

	}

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

	@Override
	public void showDonaShop(View view) {

		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
		// Only the first visible banner of rookie and premium is hidden.
		if (iv_r.getVisibility() != View.GONE) {
			iv_r.setVisibility(View.GONE);
		} else if (iv_p.getVisibility() != View.GONE) {
			iv_p.setVisibility(View.GONE);
		}

		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing DonaShopActivity already on the stack is
		// brought forward instead of a second one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 37747);
		// The countdown is cancelled and nulled so that a later banner display can start a fresh
		// one.
		if(countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * マイルームでニックネームが変わっていればメニューに反映する
	 */
	private void checkRename() {
		final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		if(	mdir.isMyRoom()									//マイルームの場合
				&& mdir.getRoomUserProfile() != null			//ユーザプロフィール取得済み
				&& mdir.getMyUserProfile() != null				//ユーザプロフィール取得済み
				&& mdir.getRoomUserProfile().nickname != mdir.getMyUserProfile().nickname	//ニックネームが異なる
				&& menu != null		) {							//かつthis.menuがnullじゃない
			menu.changeNickname(mActivity, false, mdir.getMyUserProfile().nickname); //ニックネームの変更
		}
	}

	@Override
	public void reloadData() {
		DebugManager.printLog("## ReloadData !!! RoomUIHandler");
		int canquestcnt = PocketColonyDirector.getInstance().getCanquestcnt();
		TextView tv = (TextView)findViewById(R.id.i_img_v3_quest_new_count);
		// A quest count of 0 or less hides the badge instead of showing "0".
		if (canquestcnt > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(canquestcnt));
		} else {
			tv.setVisibility(View.GONE);
		}
		final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// The market badge shows only for a positive sold count and is otherwise removed from the
		// layout.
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
		// For colonian levels 3 to 20 inclusive, while the map-button spotlight is unseen, the tip
		// is shown instead and the map does not open.
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 &&
				PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 &&
				PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20) {
			String info = "{\"data\":{\"type\":\"MAPBUTTON\"}}";
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), info);

		} else {
			// The screen is switched to the galaxy map before its data is pushed to the native
			// side.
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

		private Handler handler = new Handler();

		public MyTimerTask() {
		}

		@Override
		public void run() {
			// TimerTask runs on the timer thread. The view work is posted through a Handler bound
			// to the thread that created the task.
			handler.post(new Runnable() {
				@Override
				public void run() {

					final BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);

					final StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
					final UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();

					if (stomach != null && userLevel != null) {

						updateNowStomach(stomach);

						// Once the gauge is full, the timer is cancelled and nulled, and timerflg
						// is cleared so that a later start can build a new timer.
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

						final TextView tMaxStomach = (TextView)findViewById(R.id.i_txt_energy_max);
						tMaxStomach.setText("MAX: " + stomach.getStomachMax());
						i_oth_energy_bar.setProgress(now_stomach);
						i_oth_energy_bar.setCenterText("" + now_stomach);
					} else {
						// Without stomach or level data, the gauge timer stops and the screen is
						// restarted instead of drawing.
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

	private void updateNowStomach(StomachVo stomach) {
		// Converts the device clock onto the stomach's time base by removing the bound client time
		// and adding the system time. For example, now 1000, base 900, bound 950 and system 940
		// give 1000 - 900 - 950 + 940 = 90 elapsed seconds.
		long regenerate_base_elapsed_time = (System.currentTimeMillis() / 1000) - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime();
		long past_second = regenerate_base_elapsed_time + stomach.getPast_second();
		// A negative total leaves now_stomach and previous_stomach untouched, and nothing is sent
		// to the native side.
		if (past_second >= 0) {
			// One point is regained per getRate() seconds, then capped at the maximum. For
			// example, stomach 10, past_second 125 and rate 30 give 10 + 4 = 14. A rate of 0
			// throws ArithmeticException here.
			now_stomach = stomach.getStomach() + (int)(past_second / stomach.getRate());

			if (now_stomach >= stomach.getStomachMax()) {
				now_stomach = stomach.getStomachMax();
			}

			// previous_stomach is updated after this check, so each new value is sent to the
			// native side only once per change.
			if(now_stomach != previous_stomach){ // 前回との差分がある場合のみ通知
				StomachVo m = new StomachVo();
				m.setStomach(now_stomach);
				JNIInterface.set(
						ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(),
						PocketColonyDirector.getInstance().makeStringWithObjValue(m));
			}

			previous_stomach = now_stomach;
		}
	}

	/**
	 * レイヤーアクション処理
	 */
	private class OnResumeTimerTask extends TimerTask {

		private Handler handler = new Handler();

		public OnResumeTimerTask() {
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// This one-shot task enables the UI, sets layerActionFlg, and then cancels its
					// own timer so that it never fires again.
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
					layerActionFlg = true;
					if (onResumeTimer != null) {
						onResumeTimerTask = null;
						onResumeTimer.cancel();
						onResumeTimer = null;
					}
				}
			});
		}
	}

	/**
	 * Expゲージを動かす
	 */
	private void showExp() {

		NumberDrawingView numberDraw = (NumberDrawingView)findViewById(R.id.i_oth_level_number);
		userLevel = PocketColonyDirector.getInstance().getUserLevel();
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

	private void showExpBySet() {

		// The animation has 14 frames at 38 ms each, about 532 ms per pass.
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

		// This local scale shadows the field and uses a 640-pixel base. On a 1080-wide screen it
		// is 1.6875, so 80 becomes 135.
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
		// Sizes are designed for a 640-pixel-wide screen and scaled to the actual width.
		final double SCR_WIDTH2 = PC_Variables.getDisplayMetrics(null).screenWidth / (double)640;
		final double mDonaSc = SCR_WIDTH2;
		String countString = String.valueOf(count);
		int Strlength = countString.length();
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		// The badge's parent must be a FrameLayout, or this cast throws ClassCastException.
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)lp;
		fllp.height = (int)(54 * mDonaSc);
		fllp.width = (int)(52 * mDonaSc);
		// The badge is 52 wide up to two digits and grows by 14 per extra digit. For example, 1234
		// at scale 1.0 gives 52 + 14 * 2 = 80. Each term is truncated to int separately.
		if (Strlength > 2) {
			int tvWidth = (int)(52 * mDonaSc) + (int)(14 * mDonaSc) * (Strlength - 2);
			fllp.width = tvWidth;
		}
		tv.setLayoutParams(fllp);
	}

}
