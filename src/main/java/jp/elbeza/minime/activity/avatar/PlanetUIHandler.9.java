package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class PlanetUIHandler extends AbstractBaseUIHandler {

	/** エネルギーバー更新用タイマー */
	private Timer mTimer;
	private boolean timerflg = false;
	private MyTimerTask timerTask = null;
	/** UI有効化の遅延タイマー */
	private Timer onResumeTimer;
	private OnResumeTimerTask onResumeTimerTask = null;
	/** 現在のエネルギー値 */
	private int now_stomach;
	private int userLevelExp = 0;
	/** 経験値スロット */
	private BubbleProgressBarMain i_oth_level = null;
	/** ユーザーレベルVO */
	private UserLevelVo userLevel = null;

	/**
	 * タイマータスク
	 */
	private class MyTimerTask extends TimerTask {

		private Handler handler = new Handler();

		public MyTimerTask() {

		}

		@Override
		public void run() {

			// TimerTask runs on the Timer's own thread, so view updates are posted to the Handler.
			// A no-arg Handler binds to the looper of the thread that builds the task, so tasks
			// must be built on the UI thread.
			handler.post( new Runnable() {

				@Override
				public void run() {

					BubbleProgressBarMain i_oth_energy_bar =
							(BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);

					StomachVo stomachModel =
							PocketColonyDirector.getInstance().getStomach();

					final UserLevelVo userLevelVo = PocketColonyDirector.getInstance().getUserLevel();
					if(stomachModel!=null && userLevelVo!=null){

						updateNowStomach(stomachModel);
						// Once energy is full the timer is stopped, but only if timerflg says it
						// was started.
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
	/**
	 * UIを有効に戻すタイマータスク
	 */
	private class OnResumeTimerTask extends TimerTask {

		private Handler handler = new Handler();
		public OnResumeTimerTask() {}
		@Override
		public void run() {

			handler.post( new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
					// One-shot task: after enabling the UI once, the timer is cancelled and
					// dropped.
					if(onResumeTimer!=null){
						onResumeTimerTask = null;
						onResumeTimer.cancel();
						onResumeTimer = null;
					}
				}
				});
		}
	}

	private void showExpBySet() {
		AnimationDrawable ta = new AnimationDrawable();
		// 14 frames at 38 ms each play one cycle in about 532 ms.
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
		// Position and size are given in 640-wide layout units. The offsets of -12 and -22 let the
		// effect extend past the top-left of its parent.
		float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0F;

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

		// The max-exp label is hidden only at exactly the master max level.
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
		PlanetThread t = new PlanetThread("/rpc/event/review/confirm");
		t.addParam("review",ifReview);

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// Results are handled on the UI thread because they touch views and start an
				// activity.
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

						// Runs on success and failure alike, pairing with the showLoading(true)
						// after start.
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

	private void chgDonaCntLay(TextView tv,int count){
		// Layout units are based on a 640-px-wide screen. At 1080 px the factor is 1.6875, so the
		// height becomes (int) 91.125 = 91.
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
