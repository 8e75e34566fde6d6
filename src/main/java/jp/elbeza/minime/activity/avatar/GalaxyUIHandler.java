/*
 * Runs the status overlay of the galaxy screen: the energy bar driven by stomach data, the level
 * and experience bar, and the donut balance label. initScreen scales the layout to the screen
 * width and fills these views from the PocketColonyDirector singleton. While stomach is below its
 * maximum, it also starts a one-second Timer whose task posts work back through a Handler,
 * recomputes regenerated stomach, and cancels itself at the maximum. Events from the native layer
 * arrive through onRequestUiAction and are routed to the donut and experience updaters, to menu
 * visibility, or to the base handler. The timer fields, previous_stomach and the
 * newLevel/newExp/newExpMax snapshot carry state between calls, and missing director data leads to
 * doRestart.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaxyUIHandler extends AbstractBaseUIHandler {
	/**
	 * Last stomach value computed by updateNowStomach; the native layer is told about a new value
	 * only when it differs from this one.
	 */
	private int previous_stomach = 0;
	/**
	 * True while the regeneration timer counts as running; it is checked together with mTimer so
	 * that a second timer is not scheduled on top of a live one.
	 */
	private boolean timerflg = false;
	private Timer mTimer;
	private MyTimerTask timerTask = null;
	ArrayList<Long> pks = new ArrayList<Long> ();
	private FrameLayout statusBarArea = null, donaNoticeArea = null;
	/**
	 * Screen width divided by 640, set in _fitLayout; sizes written in 640-wide design units are
	 * multiplied by it, e.g. a 1080 px wide screen gives 1.6875, so 210 becomes 354 px.
	 */
	private float SC_FACTOR	= 0;

	private BubbleProgressBarMain i_oth_level = null;
	/**
	 * Written by updateNowStomach and read right after each call by the code that draws the energy
	 * bar.
	 */
	private int now_stomach;
	private UserLevelVo userLevel = null;
	/**
	 * Snapshot of the level data from the previous refresh, compared with the new values to work
	 * out the experience gained; it starts at 0, so the first refresh never animates.
	 */
	private int newLevel;
	private int newExp;
	private int newExpMax;

	/**
	 * Experience captured at the last refresh; showExp and updateExpWithMaster use it for the bar
	 * progress while the center text reads the live value.
	 */
	private int userLevelExp = 0;
	private boolean updateUIFirstTime = true;
	/**
	 * Time of the previous button tap in milliseconds, used by handleButtons to debounce.
	 */
	private long lastClickTime = 0;

	@Override
	public View getView() {
		// The layout is inflated only on the first call; later calls return the same view tree
		// with the same area references.
		if (mMyScreen == null) {

			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_galaxy, null);

			statusBarArea = (FrameLayout) findViewById (R.id.i_lay_bar_area);
			donaNoticeArea = (FrameLayout) findViewById (R.id.i_lay_nona_noti_area);

			// Until the main menu has been opened once, both areas start invisible, and
			// _showTopMenu can later fade them in.
			if (PocketColonyDirector.getInstance().mainMenuOpened == false) {
				// hide menu when first login app
				statusBarArea.setVisibility(View.INVISIBLE);
				donaNoticeArea.setVisibility(View.INVISIBLE);
			}
		}

		return mMyScreen;
	}

	/**
	 * Fades both areas in or out over 300 ms. Each listener clears the animation and then sets the
	 * final visibility on end, because an AlphaAnimation without fillAfter does not keep its end
	 * alpha after it finishes.
	 */
	private void _showTopMenu(boolean show) {
		final AlphaAnimation ta_status;
		final AlphaAnimation ta_notice;

		if (show) {
			DebugManager.printLog("## SHOW MENU...........");

			ta_status = new AlphaAnimation(0f, 1f);
			ta_status.setDuration(300);

			ta_status.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						statusBarArea.setAnimation(null);
						statusBarArea.setVisibility(View.VISIBLE);
					}
				});

			ta_notice = new AlphaAnimation(0f, 1f);
			ta_notice.setDuration(300);

			ta_notice.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						donaNoticeArea.setAnimation(null);
						donaNoticeArea.setVisibility(View.VISIBLE);
					}
				});
		} else {
			// HIDE MENU...........
			DebugManager.printLog("## HIDE MENU...........: " + statusBarArea.getHeight());

			ta_status = new AlphaAnimation(1f, 0f);
			ta_status.setDuration(300);

			ta_status.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						statusBarArea.setAnimation(null);
						statusBarArea.setVisibility(View.INVISIBLE);
					}
				});

			ta_notice = new AlphaAnimation(1f, 0f);
			ta_notice.setDuration(300);

			ta_notice.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						donaNoticeArea.setAnimation(null);
						donaNoticeArea.setVisibility(View.INVISIBLE);
					}
				});

		}

		// Both animations start in the same call, so the two areas fade together.
		statusBarArea.startAnimation(ta_status);
		donaNoticeArea.startAnimation(ta_notice);

	}
	@Override
	public void onDismissDialog() {
		// Closing a dialog clears the popup flag and redraws all points, since the dialog may have
		// changed the values.
		nowShowingPopup = false;
		updateUserPointUI();
	}


	@Override
	public void updateUserPointUI() {
		DebugManager.printLog("-------------- updateUserPointUI ------------");
		//your stomach...
		StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
		UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
		if (stomach != null && userLevel != null) {

			BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			i_oth_energy_bar.getProgress();

			// Must run before the comparison below, because it sets now_stomach from the elapsed
			// time.
			updateNowStomach(stomach);
			if(now_stomach >= stomach.getStomachMax()) {
				//set message to maximum value of stomach.
				i_oth_energy_bar.setLeftText(null);
				// At the maximum nothing is left to regenerate, so the timer is cancelled and
				// dropped; timerflg is cleared so that a later drop below the maximum can start a
				// new timer.
				if(timerflg) {
					timerflg = false;
					if(mTimer != null) {
						timerTask = null;
						mTimer.cancel();
						mTimer = null;
					}
				}

			} else {
				if(!timerflg) {
					timerflg = true;
					if(mTimer == null) {
						// A daemon Timer, so its thread does not keep the process alive; the task
						// runs at once and then every 1000 ms.
						mTimer = new Timer(true);
						timerTask = new MyTimerTask();
						mTimer.schedule(timerTask, 0, 1000);
					}
				}
			}

			TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
			tMaxStomach.setText("MAX: " + stomach.getStomachMax());
			i_oth_energy_bar.setProgress(now_stomach);
			i_oth_energy_bar.setCenterText("" + now_stomach);
			i_oth_energy_bar.setMax(stomach.getStomachMax());

			// level
			i_oth_level = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);

			userLevelExp = userLevel.getUserLevelExp();

			i_oth_level.getProgress();

			// The level number is redrawn only when the director holds non-empty client data.
			if(PocketColonyDirector.getInstance().getClientdata() != null && !PocketColonyDirector.getInstance().getClientdata().equals("")) {
				NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);

				numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
				numberDraw.requestLayout();

			}

			setFullPowerAlarm();

			//get exp
			int prev_level = newLevel;
			int prev_exp = newExp;
			int prev_exp_max = newExpMax;

			newLevel = userLevel.getUserColonianLevel();
			newExp = userLevel.getUserLevelExp();
			newExpMax = userLevel.getCurrentLevelMaxExp();

			int exp_vary;
			if(prev_level > 0 && newLevel > prev_level) {
				//level up and recalculate exp
				//set interface for expAniManager --> start exp plus
				UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();

				// On a level-up, the native experience animation is seeded with the previous level
				// values, so it can run from there across the level boundary.
				JNIInterface.initExpAniManager(prev_level,
						prev_exp,
						prev_exp_max,
						userLevelPrev.getMaxLevelMaster());
				exp_vary = prev_exp_max - prev_exp + newExp;
			} else {
				exp_vary = newExp - prev_exp;
			}


			// The animation plays only when an earlier snapshot exists, the level has not dropped
			// and the gain is positive.
			if (prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
				showExpAnimationManager(exp_vary);
			}
			//otherwise nothing
		} else {
			// if restart error happened try again.
			doRestart();
		}
	}

	@Override
	public void initScreen(Bundle args) {
		// The listener is registered and the UI enabled before the layout is fitted; _fitLayout
		// makes the main view visible only after all sizes are set.
		registerLayerActionListener();
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
		_fitLayout();
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// All four director objects must be present. If any is null, each missing one is logged
		// and doRestart is called.
		boolean isSuccess = (mdir.getUserLevel() != null) && (mdir.getStomach() != null) && (mdir.getStartUpNoAuth() != null) && (mdir.getRoomUserProfile() != null);

		if (isSuccess) {
			mdir.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY);

			//userLevel...
			StomachVo stomach = mdir.getStomach();
			userLevel = mdir.getUserLevel();


			// The do/while(false) block lets the break leave the filling steps early, while the
			// experience snapshot after the block still runs.
			do {
				PocketColonyDirector mdirDir = PocketColonyDirector.getInstance();
				if (stomach == null) break;
				//user donut info
				AmountVo amount = mdirDir.getAmount();
				PocketColonyDirector.getInstance().setAmount(amount);
				if(amount != null) {
					int totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
					// The native donut animation is seeded with the total of paid and free donuts.
					JNIInterface.initDonutAniManager(totalDona);
				}
				fillDonaInfo();

				//your stomach...
				BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);

				updateNowStomach(stomach);

				TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
				tMaxStomach.setText("MAX: " + stomach.getStomachMax());

				// Unlike updateUserPointUI, this sets timerflg directly, and a timer is created
				// only when mTimer is null, so calling initScreen again does not schedule two
				// timers.
				if(now_stomach >= stomach.getStomachMax()) {
					//set message to maximum value of stomach.
					i_oth_energy_bar.setLeftText(null);
					timerflg = false;
				} else {
					timerflg = true;
					if(mTimer == null) {
						mTimer = new Timer(true);

						timerTask = new MyTimerTask();

						mTimer.schedule(timerTask, 0, 1000);
					}
				}

				i_oth_energy_bar.setCenterText("" + now_stomach);
				i_oth_energy_bar.setMax(stomach.getStomachMax());
				i_oth_energy_bar.setProgress(now_stomach);


				// level
				NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);

				numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
				numberDraw.requestLayout();

				TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);

				// The max-experience label is hidden only when the level equals the master
				// maximum.
				if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
					tMaxLevel.setVisibility(View.GONE);

				} else {
					tMaxLevel.setVisibility(View.VISIBLE);
					tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
				}

				// level
				i_oth_level = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);

				userLevelExp = userLevel.getUserLevelExp();

				// At or above the maximum level the bar shows the max-level string and is drawn
				// full at 100 of 100 instead of showing experience.
				if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
					i_oth_level.setLeftText(getString(R.string.l_level_max));
					i_oth_level.setRightText(null);
					i_oth_level.setCenterText(null);
					i_oth_level.setMax(100);
					i_oth_level.setProgress(100);
				} else {

					i_oth_level.setRightText(null);
					i_oth_level.setLeftText(null);
					i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
					i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
					i_oth_level.setProgress(userLevel.getUserLevelExp());
				}

				setFullPowerAlarm();
			} while (false);

			// Reset after the block has already computed stomach, so the next updateNowStomach
			// notifies the native layer again unless the new value is 0.
			previous_stomach = 0;

			//get exp
			int prev_level = newLevel;
			int prev_exp = newExp;
			int prev_exp_max = newExpMax;

			newLevel = userLevel.getUserColonianLevel();
			newExp = userLevel.getUserLevelExp();
			newExpMax = userLevel.getCurrentLevelMaxExp();

			int exp_vary;
			// Same experience calculation as updateUserPointUI, but no native experience animation
			// is initialised on a level-up here.
			if(prev_level > 0 && newLevel > prev_level) {
				//level up and recalculate exp
				exp_vary = prev_exp_max - prev_exp + newExp;
			} else {
				exp_vary = newExp - prev_exp;
			}

			if (prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
				showExpAnimationManager(exp_vary);
			}
		} else {
			if(mdir.getUserLevel() == null) {
				DebugManager.printLog("-----!!!!----------- mdir.getUserLevel() == null -----------!!!!----");
			}
			if(mdir.getStomach() == null) {
				DebugManager.printLog("-----!!!!----------- mdir.getStomach() == null -----------!!!!----");
			}
			if(mdir.getStartUpNoAuth() == null) {
				DebugManager.printLog("-----!!!!----------- mdir.getStartUpNoAuth() == null -----------!!!!----");
			}
			if(mdir.getRoomUserProfile() == null) {
				DebugManager.printLog("-----!!!!----------- mdir.getRoomUserProfile() == null -----------!!!!----");
			}
			doRestart();
		}
	}
	
	/**
	 * Writes the donut total to the label unless an animated count-up is in progress. When the
	 * pending animation amount (anidona) equals countDonaPlusOne, both are reset to 0. After that,
	 * the label is set to paid plus free donuts only while alreadyShownBigDona is false and
	 * countDonaPlusOne is 0; a non-zero count leaves the label to the animation.
	 */
	private void fillDonaInfo() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		AmountVo amount = mdir.getAmount();
		PocketColonyDirector.getInstance().setAmount(amount);
		int totalDona = 0;
		if(amount != null) {
			totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
		}
		
		if (amount != null && PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne){
			countDonaPlusOne = 0;
			PocketColonyDirector.getInstance().getAmount().setAnidona(0);
		}

		if (alreadyShownBigDona == false) {

			if (amount != null && PocketColonyDirector.getInstance().getAmount().getAnidona() != 0)
				alreadyShownBigDona = false;
		
		// Both branches need countDonaPlusOne to be 0. The first covers a null amount or an
		// anidona matching that 0; the second covers a non-zero anidona.
		if(countDonaPlusOne == 0 && (amount == null || countDonaPlusOne == PocketColonyDirector.getInstance().getAmount().getAnidona())) {
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
		} else if(countDonaPlusOne == 0 && countDonaPlusOne != PocketColonyDirector.getInstance().getAmount().getAnidona()) {
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
		} 
		
		// Runs again after the label update so that a count that has just caught up does not block
		// the next call.
		if (amount != null && PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne){
			countDonaPlusOne = 0;
		}
		}
	}
	
	/**
	 * Sets the label straight to paid plus free donuts, ignoring the animation counters; used
	 * after the donut shop returns.
	 */
	private void fillDonaInfoNoAni() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		AmountVo amount = mdir.getAmount();
		PocketColonyDirector.getInstance().setAmount(amount);
		int totalDona = 0;
		if(amount != null) {
			totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
		}
		
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
	}

	/**
	 * Computes current stomach from regeneration time. Elapsed seconds are now minus the base
	 * time, minus the client-to-server clock offset, plus the stored past seconds. Example: now
	 * 1000, base 900, offset 10, past 20 gives 110 s; at rate 30 that adds 3 through integer
	 * division, so 5 becomes 8, capped at the maximum. If the elapsed time is negative,
	 * now_stomach keeps its previous value.
	 */
	private void updateNowStomach(StomachVo stomach) {
		long nowSecond = System.currentTimeMillis()/1000;
		long base = stomach.getRegenerateBaseTime();
		// Offset between the bound client time and the server system time, so a device clock that
		// differs from the server does not skew the elapsed time.
		long systemVariation = PocketColonyDirector.getInstance().getBindedClientTime() - PocketColonyDirector.getInstance().getSystemTime();
		//離れている時間
		long pastSecond = nowSecond - base - systemVariation + stomach.getPast_second();

		if(pastSecond >= 0) {
			// 離れている時間 / 回復率
			now_stomach = stomach.getStomach() + (int)(pastSecond / stomach.getRate());
			//now_stomach is greater than stomachMax???
			if(now_stomach >= stomach.getStomachMax()) {
				now_stomach = stomach.getStomachMax();
			}
			// Only a changed value is sent: a StomachVo carrying just the stomach count is
			// serialised by the director and passed to the native layer.
			if (now_stomach != previous_stomach) {
				//update stomach to cache-directory
				StomachVo m = new StomachVo();
				m.setStomach(now_stomach);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(m));
			}
			previous_stomach = now_stomach;
		}
	}

	@Override
	public void finalizeScreen() {
		// Stops regeneration ticks when the screen is torn down. Clearing timerflg lets the next
		// init or refresh schedule a fresh timer.
		timerflg = false;
		if(mTimer != null) {
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}

	}


	/**
	 * Hides the soft keyboard using the focused view's window token; when nothing has focus, a new
	 * View is used instead.
	 */
	public static void hide_keyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if(view == null) {
			view = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		//if keyboard has push then hide keyboard.
		hide_keyboard(mActivity);

		// The refresh runs only when the maintenance preference is missing or false; during
		// maintenance super.onResume is skipped as well.
		if (!ResourcesUtil.isContainPreference ("pk_now_maintenance") || 
				!ResourcesUtil.loadBoolPreference ("pk_now_maintenance")) {

			PocketColonyDirector mdir = PocketColonyDirector.getInstance();

			registerLayerActionListener();
			// When return to this place, reset stomach_board..
			fillDonaInfo();
			updateNowStomach(mdir.getStomach());
			super.onResume();
		}
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
		DebugManager.printLog("--------------- onRequestUiAction action = " + action + " map ---------------");
		switch (action) {
		// args[0] is JSON with a "changed" boolean. If parsing fails, changed stays false and the
		// avatar is sent back to the user's own planet.
		case ON_EXIT_GALAXY_MAP: {
			//close galaxy map.
			boolean changed = false;
			JSONObject jsondata = null;
			try {
				jsondata = new JSONObject(String.valueOf(args[0]));
				changed = jsondata.getBoolean("changed");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//position of my avatar doesn't change.
			if(changed == false) {
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			}

			break;
		}
		case ON_ENTER_TRANSITION_DID_FINISH:
		{
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH galaxy ---------------");
			// Marks the native layer as ready once its enter transition has finished.
			mActivity.isReadyLayer = true;
			break;
		}
		case ON_ROLLUP_DONA_BYONE: {
			// A single-donut rollup clears the big-set flag before showing a reward of one.
			isDonaBigSet = false;

			showRewardDonaByOne(1);

			break;
		}
		case ON_ROLLUP_EXP_BYONE: {
			showExp();

			break;
		}

		case ON_COMPLETE_DROP_EXP:
		{
			// The experience drop has finished, so the popup flag is cleared, the completion is
			// recorded and pending common messages are checked.
			nowShowingPopup = false;
			alreadyOnCompleteDropExp = true;
			checkCommonMessage();
			break;
		}

		case ON_GALAXY_POPUP_CLOSE: {
			closeGalaxyMenu();

			break;
		}
		case ON_SHOW_MENU: {
			showAllMenu();
			break;
		}

		case ON_HIDE_MENU: {
			hideAllMenu();
			break;
		}

		case ON_SHOW_GALAXY_MENU:
			showGalaxyMenu();

			break;

		// Menus are hidden before the base class handles the spotlight, and shown again on close.
		case ON_SPOTLIGHT_SCENE_START: {
			hideAllMenu();
			super.onRequestUiAction(action, args);
			break;
		}

		case ON_SPOTLIGHT_SCENE_CLOSE: {
			showAllMenu();
			super.onRequestUiAction(action, args);
			break;
		}


		// Animation after changing values
		// Return value from looper
		// handle by each

		case ON_ROLLUP_DONA_BYSET:
			// Parsed through the director. With "master" equal to 1, the current paid plus free
			// total is shown and the method returns; otherwise the "value" field is used. A
			// missing key leaves its value at 0.
			String szTemp = null;
			JSONObject jsondata = null;

			szTemp = (String)args[0];
			jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
			int isMaster = 0;
			int donut = 0;
			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (isMaster == 1) {

				isDonaBigSet = true;

				updateDonutWithMaster (PocketColonyDirector.getInstance().getAmount().getDonapayamt() + PocketColonyDirector.getInstance().getAmount().getDonafreeamt());
				return;
			}
			isDonaBigSet = true;

			try {
				donut = jsondata.getInt("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			updateDonut(donut);

			break;

		// Reuses szTemp, jsondata and isMaster declared in the previous case, since all cases of a
		// switch share one scope.
		case ON_ROLLUP_EXP_BYSET:

			szTemp = (String)args[0];
			jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);

			isMaster = 0;
			int level = 0;
			int exp = 0;
			int expMax = 0;

			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Master data redraws from the cached userLevel. Otherwise level, exp and expMax are
			// read in that order, and a missing key stops reading, leaving it and the keys after
			// it at 0.
			if (isMaster == 1) {
				updateExpWithMaster();
				return;
			}
			try {
				level = jsondata.getInt("level");
				exp = jsondata.getInt("exp");
				expMax = jsondata.getInt("expMax");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateExpWithLevel(level, exp, expMax);
			break;

		case ON_LACK_OF_DONUT:
			// Opens a notification dialog about lacking donuts, tagged with the request code used
			// for the donut shop.
			showDialog(
					AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(
							getString(R.string.l_not_enough_dona),
							getString(R.string.m_not_enough_dona),
							2,
							PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_WATER
					)
					);

			break;

		case ON_DONA_BALANCE_SET:
			// Clearing this flag lets fillDonaInfo write the new balance to the label.
			alreadyShownBigDona = false;
			fillDonaInfo();
			break;
		case ON_CLOSE_COORDIEVENT: {
			showGalaxyMenu();
			break;
		}

		default:
			super.onRequestUiAction(action, args);
			break;
		}
	}

	/**
	 * Redraws the level number, the max label and the bar from the cached userLevel, using the
	 * userLevelExp captured at the last refresh for the bar progress.
	 */
	public void updateExpWithMaster() {
		NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
		if (numberDraw != null) {
			numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
			numberDraw.requestLayout();
		}

		TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);

		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
			tMaxLevel.setVisibility(View.GONE);

		} else {
			tMaxLevel.setVisibility(View.VISIBLE);
			tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
		}
		if (userLevel != null && i_oth_level != null) {

			if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {

				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}
		}
	}

	/**
	 * Applies level data pushed by the native layer. exp and expMax are written into the cached
	 * userLevel, so later redraws from that object show them too; the max label shows expMax even
	 * at the maximum level.
	 */
	public void updateExpWithLevel(int level, int exp, int expMax) {
		// level

		NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
		if (numberDraw != null) {
			numberDraw.setDrawText("" + level);
			numberDraw.requestLayout();
		}

		userLevel.setUserLevelExp(exp);
		userLevel.setCurrentLevelMaxExp(expMax);

		TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
		tMaxLevel.setText("MAX: " + expMax);

		if (userLevel != null && i_oth_level != null) {

			if(level >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {

				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + exp);
				i_oth_level.setMax(expMax);
				i_oth_level.setProgress(exp);
			}
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// 37747 is the request code used by showDonaShop. The label is updated without animation,
		// and the native layer receives the new balance as {"data":{"donut":N}} whatever the
		// result code; the base handler is still called.
		if(requestCode == 37747) {
			DebugManager.printLog("debug03", " charge dona success :GalaxyUiHandler  " );
			fillDonaInfoNoAni();

			int donaCnt = PocketColonyDirector.getInstance().getTotalDona();

			String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
			DebugManager.printLog("debug03", " dona info : " + info);

			jp.elbeza.pocketcolony.jni.JNIInterface.set (ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
		}
		return super.onActivityResult (requestCode, resultCode, data);
	}


	@Override
	public boolean handleButtons(View button) {
		// Taps within 1000 ms of the previous tap are swallowed and also move the window forward.
		// Taps at 0, 600 and 1200 ms handle only the first, since 1200 - 600 < 1000.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			lastClickTime = System.currentTimeMillis();
		} else {
			lastClickTime = System.currentTimeMillis();
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

			if (button.getId() == R.id.i_btn_dona_plus) {
				showDonaShop (button);
			} else {
				// Buttons other than the donut plus button go to the base handler, and its return
				// value is passed back.
				return super.handleButtons(button);
			}

			return true;
		}

		return true;
	}

	@Override
	public boolean onBackPressed () {
		// Back is forwarded to both the map and the coordinate-event handlers in native code and
		// is always consumed here.
		JNIInterface.backButtonPressedInMap();
		JNIInterface.backButtonPressedInCoordiEvent();
		return true;
	}

	/**
	 * Sizes the status bar views from 640-wide design units times SC_FACTOR. The energy plus
	 * button is disabled, the three diff labels are hidden, and the main view is shown last.
	 */
	private void _fitLayout() {
		float widthScreen = PC_Variables.getDisplayMetrics(mActivity).screenWidth;
		SC_FACTOR = widthScreen / 640;

		FrameLayout fl = (FrameLayout) findViewById (R.id.i_lay_bar_area);
		// Padding example at SC_FACTOR 1.5: left 10, top 6, right 0, bottom 3 after the int casts.
		fl.setPadding((int)(7 * SC_FACTOR), (int)(4 * SC_FACTOR), (int)(0 * SC_FACTOR), (int)(2 * SC_FACTOR));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,			findViewById(R.id.i_lay_bar_level), (int)(210 * SC_FACTOR), (int)(74 * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,			findViewById(R.id.i_lay_bar_onaka), (int)(196 * SC_FACTOR), (int)(74 * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,			findViewById(R.id.i_lay_bar_dona), (int)(196 * SC_FACTOR), (int)(74 * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.i_lay_bar_dona), (int)(0 * SC_FACTOR), (int)(0 * SC_FACTOR), (int)(0 * SC_FACTOR), 0);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.dona_anim), (int)(6 * SC_FACTOR), (int)(8 * SC_FACTOR), (int)(56 * SC_FACTOR), (int)(46 * SC_FACTOR));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.i_btn_energy_plus), (int)(148 * SC_FACTOR), 0, (int)(0 * SC_FACTOR), 0, (int)(66 * SC_FACTOR), (int)(66 * SC_FACTOR));
		Button bugnEnergyPlus = (Button) findViewById (R.id.i_btn_energy_plus);
		bugnEnergyPlus.setEnabled(false);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,			findViewById(R.id.i_btn_dona_plus), (int)(66 * SC_FACTOR), (int)(66 * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.i_btn_dona_plus), (int)(145 * SC_FACTOR), (int)(0 * SC_FACTOR), (int)(0 * SC_FACTOR), 0);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,	findViewById(R.id.i_lay_level_number), (int)(5 * SC_FACTOR), (int)(-3 * SC_FACTOR), (int)(60 * SC_FACTOR), (int)(28 * SC_FACTOR));

		BubbleProgressBarMain bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)bar.getLayoutParams();
		fllp.width = (int)(127 * SC_FACTOR);
		fllp.height = (int)(29 * SC_FACTOR);
		fllp.setMargins((int)(72 * SC_FACTOR), (int)(-2 * SC_FACTOR), 0, 0);
		bar.setLayoutParams(fllp);
		// The bar gets its width passed separately as well, matching the scaled layout width.
		bar.setBarWidth(fllp.width);
		bar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * SC_FACTOR));
		TextView tv = (TextView) findViewById(R.id.i_txt_level_diff);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SC_FACTOR));
		tv.setVisibility(View.GONE);

		TextView tv1 = (TextView) findViewById(R.id.i_txt_level_max);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16 * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,			findViewById(R.id.i_txt_level_max), (int)(74 * SC_FACTOR), (int)(-6 * SC_FACTOR), (int)(125 * SC_FACTOR), (int)(25 * SC_FACTOR));

		BubbleProgressBarMain bar1 = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)bar1.getLayoutParams();
		fllp1.width = (int)(84 * SC_FACTOR);
		fllp1.height = (int)(29 * SC_FACTOR);
		fllp1.setMargins((int)(71 * SC_FACTOR), (int)(-2 * SC_FACTOR), 0, 0);
		bar1.setLayoutParams(fllp1);
		bar1.setBarWidth(fllp1.width);
		bar1.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * SC_FACTOR));
		bar1.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * SC_FACTOR));

		TextView tv2 = (TextView) findViewById(R.id.i_txt_energy_diff);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SC_FACTOR));
		tv2.setVisibility(View.GONE);

		TextView tv3 = (TextView) findViewById(R.id.i_txt_energy_max);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16 * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.i_txt_energy_max), (int)(70 * SC_FACTOR), (int)(-6 * SC_FACTOR), (int)(83 * SC_FACTOR), (int)(25 * SC_FACTOR));


		TextView tv4 = (TextView) findViewById(R.id.i_txt_cur_dona);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,		tv4, LayoutUtil.NONE_PARAM, (int)(-3 * SC_FACTOR), (int)(143 * SC_FACTOR), (int)(30 * SC_FACTOR));
		tv4.setShadowLayer(1, 1, 1, Color.BLACK);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * SC_FACTOR));


		TextView tv5 = (TextView) findViewById(R.id.i_txt_dona_diff);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SC_FACTOR));
		tv5.setVisibility(View.GONE);
		
		((FrameLayout)findViewById(R.id.i_lay_scr_aui_main_view)).setVisibility(View.VISIBLE);
	}


	/**
	 * Hides only the first visible banner, rookie before premium. It then opens the donut shop
	 * with request code 37747, handled in onActivityResult, and cancels any running countdown
	 * timer.
	 */
	@Override
	public void showDonaShop(View view) {

		ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
		ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);

		if(iv_r.getVisibility() != View.GONE) {
			iv_r.setVisibility(View.GONE);
		} else if(iv_p.getVisibility() != View.GONE) {
			iv_p.setVisibility(View.GONE);
		}

		Intent intent = new Intent(mActivity, DonaShopActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, 37747);

		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void hideAllMenu() {
		// showGalaxyMenu makes the status bar visible and the next line hides it again, so it ends
		// up invisible.
		showGalaxyMenu();
		statusBarArea.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showAllMenu() {
		// closeGalaxyMenu is empty, so only the status bar visibility changes.
		closeGalaxyMenu();
		statusBarArea.setVisibility(View.VISIBLE);
	}


	public void showGalaxyMenu() {
		// show status board.
		statusBarArea.setVisibility(View.VISIBLE);
	}

	public void closeGalaxyMenu() {
	}

	@Override
	public void reloadData() {
	}


	/**
	 * The Handler binds to the Looper of the thread that builds the task; that is the thread
	 * calling initScreen or updateUserPointUI. Each tick on the Timer thread only posts a
	 * runnable, so views are touched on that thread.
	 */
	private class MyTimerTask extends TimerTask {
		private Handler handler;

		public MyTimerTask() {
			handler = new Handler();
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
					StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
					UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
					if (stomach != null && userLevel != null) {
						updateNowStomach(stomach);
						// At the maximum the task cancels its own timer from inside the posted
						// runnable, so no further ticks follow.
						if (now_stomach >= stomach.getStomachMax()) {
							//set message to maximum value of stomach.
							i_oth_energy_bar.setLeftText(null);
							if (timerflg) {
								timerflg = false;
								if(mTimer != null) {
									timerTask = null;
									mTimer.cancel();
									mTimer = null;
								}
							}
						}
						TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
						tMaxStomach.setText("MAX: " + stomach.getStomachMax());
						i_oth_energy_bar.setProgress(now_stomach);
						i_oth_energy_bar.setCenterText("" + now_stomach);
					} else {
						// Missing director data stops the ticks before restarting, so the restart
						// is not triggered again each second.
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
	 * Redraws the level views from the cached userLevel after a one-step experience rollup; the
	 * bar progress uses userLevelExp, not the live experience.
	 */
	private void showExp() {
		/* set exp */
		NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
		numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
		numberDraw.requestLayout();

		TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);

		if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
			tMaxLevel.setVisibility(View.GONE);

		} else {
			tMaxLevel.setVisibility(View.VISIBLE);
			tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
		}
		if (userLevel != null && i_oth_level != null) {

			if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {

				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}
		}
	}


	/**
	 * Builds a 14-frame star animation at 38 ms per frame, about 532 ms in all, places it around
	 * the level icon and starts it, then redraws the level views. Its local SC_FACTOR uses float
	 * division by 640f and hides the field.
	 */
	private void showExpBySet() {
		AnimationDrawable ta = new AnimationDrawable();
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0001), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0002), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0003), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0004), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0005), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0006), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0007), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0008), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0009), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0010), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0011), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0012), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0013), 38);
		ta.addFrame(getDrawable (R.drawable.big_star_fx_0014), 38);

		ImageView donaAnim = (ImageView) findViewById (R.id.exp_anim);
		float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,		findViewById(R.id.exp_anim), (int)(-12 * SC_FACTOR), (int)(-22 * SC_FACTOR), (int)(80 * SC_FACTOR), (int)(80 * SC_FACTOR));
		donaAnim.setImageDrawable(ta);
		ta.start();

		// set exp

		// level
		NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);

		numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
		numberDraw.requestLayout();

		TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);

		tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());

		if (userLevel != null && i_oth_level != null) {

			if(userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
				i_oth_level.setLeftText(getString(R.string.l_level_max));
				i_oth_level.setCenterText(null);
				i_oth_level.setRightText(null);
				i_oth_level.setMax(100);
				i_oth_level.setProgress(100);
			} else {

				i_oth_level.setRightText(null);
				i_oth_level.setLeftText(null);
				i_oth_level.setCenterText("" + userLevelExp);
				i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
				i_oth_level.setProgress(userLevelExp);
			}
		}
	}
}
