package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class PlanetUIHandler extends AbstractBaseUIHandler {

	// Avatar Info View Timer
	private Timer mTimer;
	private Timer onResumeTimer = null;
	private MyTimerTask timerTask = null;
	private OnResumeTimerTask onResumeTimerTask = null;
	private boolean isInited = false;

	/**
	 * The Handler is built on the thread that constructs the task, so ENABLE_UI runs there rather
	 * than on the timer thread.
	 */
	private class OnResumeTimerTask extends TimerTask{
		private Handler handler = new Handler();

		public OnResumeTimerTask() {}

		@Override
		public void run() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
					// Clearing the timer lets the next onResume schedule a new one.
					if ( onResumeTimer != null ) {
						onResumeTimerTask = null;
						onResumeTimer.cancel();
						onResumeTimer = null;
					}
				}
			});
		}
	};

	/**
	 * Runs once the layer is ready and pushes planet and avatar state to the native side;
	 * SET_PLANET_INFO is sent before the colonian entries.
	 */
	private void initScreenAfterLayerReady() {
		DebugManager.printLog("----------------- initScreenAfterLayerReady!!!!!!!  planet ---------------");

		isInited = true;
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();

		boolean isMyRoom = mdir.isMyRoom();

		// A pop scene reuses the planet info already held, so the copying below is skipped for it.
		if ( ! mdir.isPopScene() ) {
			if ( mdir.getPlanetInfo().targetPlanetInfo != null ) {
				mdir.setCanWatering(mdir.getPlanetInfo().targetPlanetInfo.canwater);
				mdir.setCanHarvest(mdir.getPlanetInfo().targetPlanetInfo.canharvest);
			}

			// A null target info or image lands in the catch; the stack trace is printed and the
			// native calls still run.
			try {

				mdir.getPlanetInfo().targetPlanetInfo.planetsetlist = mdir.getPlanetInfo().targetPlanetImage.planetsetlist;
				mdir.getPlanetInfo().targetPlanetInfo.isMyColony = isMyRoom;
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// When visiting, the target is the room owner and myAvatar is the viewer; in one's own
			// room the target is the viewer.
			if( ! isMyRoom ) {
				mdir.getPlanetInfo().targetAvatar.mid = mdir.getRoomMid();
			}

			if( isMyRoom ) {
				mdir.getPlanetInfo().targetAvatar.mid = mdir.getMyMid();
			} else {
				mdir.getPlanetInfo().myAvatar.mid = mdir.getMyMid();
			}
		}

		// Cleared here so the next call rebuilds the planet info unless the pop flag is set again.
		mdir.setIsPopScene( false );

		try {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetPlanetInfo),PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),PocketColonyDirector.getInstance().getNetworkTimeoutMS());
		} catch (Exception e) {
			e.printStackTrace();
		}



		if ( ! isMyRoom ) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OTHER_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
		}

		// In one's own room targetAvatar fills both slots; elsewhere myAvatar does, and the owner
		// goes to SET_OTHER_COLONIAN.
		if ( isMyRoom ) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MY_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
		} else {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MY_COLONIAN.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
		}

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ACTIVITYPARAMS_INFO.value(), mdir.makeStringWithObjValue(mdir.getStartUpNoAuth().activityparams.time_of_term));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SERVER_TIME_INFO.value(), mdir.makeStringWithIntValue(mdir.getSystemTime()));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACHCOST_INFO.value(), mdir.makeStringWithObjValue(mdir.getStartUpNoAuth().activityparams.stomach_cost));

		actionRegisterForSpotlight();
	}
	private void checkDonaPremium() {
		DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
		// Only premium numbers 10, 20 and 30 are stored on the director; the banner still receives
		// any value, null included.
		if ( donaPremium != null && ( donaPremium.premiumno == 10 || donaPremium.premiumno == 20 || donaPremium.premiumno == 30) ) {
			PocketColonyDirector.getInstance().setDonaPremium( donaPremium );
		}
		setPremiumBanner(donaPremium);
	}

	/**
	 * True only for an "NR" source when registration was not deferred, or was deferred more than 2
	 * days ago (172,800,000 ms).
	 */
	private boolean checkUserStatus() {
		boolean result = true;

		// register now
		// over 2days?
		String pk_id_source = ResourcesUtil.loadStringPreference( "pk_id_source" );
		if ( "NR".equals(pk_id_source) ) {
			boolean pk_regist_later = ResourcesUtil.loadBoolPreference( "pk_regist_later" );

			if ( pk_regist_later ) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				long pk_user_status_chktime_inmil = ResourcesUtil.loadLongPreference( "pk_user_status_chktime" );

				long duration_inmil = mdir.getSystemTime() - pk_user_status_chktime_inmil;

				// 2days can skip
				if ( duration_inmil <= (long) ( 2 * 24 * 60 * 60 * 1000L) )
					result = false;
			}
		}
		else {
			result = false;
		}

		return result;
	}

	private void showRegistrationPopup() {
		CommonMessageM model = new CommonMessageM();
		model.code = "P_REGIST";
		PocketColonyDirector.getInstance().setCommonMessage( model );
	}

	private void hideProfileBox() {
		TextView tv = (TextView)findViewById(R.id.i_txt_profile_comment);
		if ( tv != null ) {
			tv.clearAnimation();
			tv.setVisibility(View.GONE);
		}
	}

	private void showProfileBox() {

		// Text size is 3.9% of screen width in pixels, e.g. 1080 px wide gives 42 px.
		final TextView i_txt_profile_comment = (TextView)findViewById(R.id.i_txt_profile_comment);


        i_txt_profile_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ( PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.039 * 1 ) );

		String profile = null;

		if ( PocketColonyDirector.getInstance().getRoomUserProfile()!=null ) {
			profile = PocketColonyDirector.getInstance().getRoomUserProfile().profile;
		}
		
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
		// Line count is known only after layout. Past 3 lines the text is cut one character before
		// the end of line 3 and an ellipsis is added on a new line.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int maxLines = 3;
				if( i_txt_profile_comment.getLineCount() > maxLines ) {
					int lineEndIndex = i_txt_profile_comment.getLayout().getLineEnd(maxLines-1);
					String text = i_txt_profile_comment.getText().subSequence(0, lineEndIndex - 1 )
							+ "\n" + "\u2026";
					i_txt_profile_comment.setText( text );
				}

				// Removed after the first pass so the setText above cannot trigger another
				// truncation.
				removeGlobalOnLayoutListener( i_txt_profile_comment.getViewTreeObserver(), this );

			}
		});

		i_txt_profile_comment.setVisibility( View.VISIBLE );

		// Fades in from 1 s to 2 s, stays fully visible, fades out from 6 s to 7 s, then the view
		// is set GONE.
		AnimationSet animationSet = new AnimationSet(false);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration  (1000);
		fadeIn.setStartOffset(1000);
		animationSet.addAnimation(fadeIn);

		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f );
		fadeOut.setDuration  (1000);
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

	private void fillDonaInfo() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();

		AmountVo amount = mdir.getAmount();

		PocketColonyDirector.getInstance().setAmount( amount );

		int totalDona = 0;

		if ( amount != null ) {
			// Shown total is paid plus free dona; it stays 0 when no amount is held.
			totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
		}

		// When the anidona count equals countDonaPlusOne, both go back to 0.
		if ( PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne ) {
			countDonaPlusOne = 0;
			PocketColonyDirector.getInstance().getAmount().setAnidona( 0 );
		}
		

		if( alreadyShownBigDona == false ) {

			if ( PocketColonyDirector.getInstance().getAmount().getAnidona() != 0 ) {
				alreadyShownBigDona = false;
			}

			// Both branches show the total whenever countDonaPlusOne is 0.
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

		hide_keyboard( mActivity );

		// During maintenance the UI is neither disabled nor are timers started.
		if ( ResourcesUtil.isContainPreference( "pk_now_maintenance" )
				&& ResourcesUtil.loadBoolPreference( "pk_now_maintenance" ) ) {
			return;
		}

		// UI stays disabled for 1 s after resume. A timer already pending is reused, so quick
		// repeated resumes do not stack tasks.
		onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI );
		if ( onResumeTimer == null ) {
			onResumeTimer = new Timer(true);
			onResumeTimerTask = new OnResumeTimerTask();
			onResumeTimer.schedule(onResumeTimerTask, 1000);
		}


		findViewById(R.id.i_txt_common_alert).setVisibility( View.GONE );

		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		registerLayerActionListener();

		// User level and stomach must both be loaded; otherwise the info ticker stops and the
		// screen restarts.
		boolean bPass = ( mdir.getUserLevel() != null ) && ( mdir.getStomach() != null );

		if ( bPass ) {
			checkDonaPremium();


			fillDonaInfo();

			this.updateBadgeInfo();

			updateNowStomach(mdir.getStomach());

			// Avatar info view timer 
			if ( mTimer != null ) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			// Any earlier ticker is cancelled above, so only one runs: first tick at once, then
			// every 1000 ms.
			mTimer = new Timer(true); 
			timerTask = new MyTimerTask(); 
			mTimer.schedule(timerTask, 0, 1000);

			checkRename();

			reloadData();

			// Premium number 0 hides the rookie banner if visible, otherwise the premium one;
			// never both.
			if ( mdir.getDonaPremium() != null && mdir.getDonaPremium().premiumno == 0 ) {
				ImageView iv_r = (ImageView)findViewById(R.id.i_img_banner_rookie);
				ImageView iv_p = (ImageView)findViewById(R.id.i_img_banner_premium);
				if( iv_r.getVisibility() == View.VISIBLE ) {
					iv_r.setVisibility( View.GONE );
				} else if( iv_p.getVisibility() == View.VISIBLE ) {
					iv_p.setVisibility( View.GONE );
				}
			}

			if ( !mdir.getIsShowBanner() && countdownTimer != null ) {
				countdownTimer.cancel();
				countdownTimer = null;
			}

			if ( !mdir.getNowShopMode() && !mdir.getIsMoving() )
				checkCommonMessage();


			DebugManager.printLog("debug03", "mdir.getUserLevel().getUserColonianLevel() : " + mdir.getUserLevel().getUserColonianLevel());
			DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv);

			// The tip button shows only below the level given by v3tipopenlv.
			if ( mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv  )
				findViewById(R.id.i_btn_tip).setVisibility( View.GONE );
			else {
				findViewById(R.id.i_btn_tip).setVisibility( View.VISIBLE );
			}

			PocketColonyDirector.getInstance().setPresentBackInfo( null );
		}
		else {
			if ( mTimer != null ) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}

			doRestart();
		}
	}

	@Override
	public void onPause() {

		DebugManager.printLog("-------------- PlanetUIHandler onPause -------------");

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
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override 
	public void finalizeScreen() {

		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
		// Cancelling here also drops a pending ENABLE_UI scheduled by onResume.
		if ( onResumeTimer != null ) {
			onResumeTimerTask = null;
			onResumeTimer.cancel();
			onResumeTimer = null;
		}
	}
}
