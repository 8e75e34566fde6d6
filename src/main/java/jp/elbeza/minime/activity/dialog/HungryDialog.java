/*
 * Shows a character's stomach level, which refills over time, along with a countdown to the next
 * point and buttons to heal with dona or food. prepare reads the StomachVo from the
 * PocketColonyDirector singleton and works out the current level with updateNowStomach. It then
 * starts a one-second Timer whose task posts the same recalculation to the UI thread until the
 * stomach is full. Closing, by button or back key, sends a Tapjoy event when the level is below
 * 10. Whenever stomach data is missing, the timer is stopped, doRestart is called and the dialog
 * is dismissed.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.view.BubbleProgressBar2;

public class HungryDialog extends AbstractCommonDialog
{
	/**
	 * Current level and minutes/seconds until the next point; all three are written only by
	 * updateNowStomach and read by prepare and the timer task.
	 */
	private int now_stomach;
	private int now_regenerate_rest_m;
	private int now_regenerate_rest_s;
	/**
	 * Text sizes are screen width times FONT_RATE times a base size; on a 640px-wide screen 640 *
	 * 0.0015625 = 1, so a base of 34 gives 34px.
	 */
	public static final double FONT_RATE = 0.0015625;
	/**
	 * True while the countdown runs; the timer task clears it on reaching full so the timer is
	 * cancelled only once.
	 */
	boolean timerflg = true;
	private Timer mTimer;
	private MyTimerTask timerTask = null;
	/**
	 * saved, cost and full are set in prepare and read later by fullClicker, so they reflect the
	 * values at the last prepare call.
	 */
	private int saved;
	private int cost;
	private boolean full;

	/**
	 * The event is sent only when the level is below 10, and the dialog is dismissed whether or
	 * not the event is sent.
	 */
	private View.OnClickListener closeClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        if(now_stomach < 10) {
 	            DebugManager.printLog("---------- Tapjoy send ----------");
	            TJEvent event = new TJEvent(HungryDialog.this.getOwnerActivity(), "colonian_hungry_status", "0", eventCallback);
	            // With auto-present off, any content appears only through the showContent calls in
	            // eventCallback.
	            event.enableAutoPresent(false);
	            event.send();
	        }
			HungryDialog.this.dismiss();
		}
	};

	/**
	 * Shows content when the send reports content available or when content becomes ready; the
	 * other callbacks only log.
	 */
	TJEventCallback eventCallback = new TJEventCallback() {
		@Override
		public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
			if (contentAvailable) {
				DebugManager.printLog("--------- TapJoy    You've got a message!-------");
				event.showContent();
			} else {
				DebugManager.printLog("--------- TapJoy    No message was returned. -------");
			}
		}

		@Override
		public void sendEventFail(TJEvent event, TJError error) {
			DebugManager.printLog("--------- TapJoy    There was a problem sending the event"+ error.code + ": " + error.message +" -----------");
		}

		@Override
		public void contentDidShow(TJEvent event) {
			DebugManager.printLog("--------- TapJoy    Tapjoy event content did show ------------");
		}

		@Override
		public void contentDidDisappear(TJEvent event) {
			DebugManager.printLog("--------- TapJoy    Tapjoy event content did disappear -----------");
		}

		@Override
		public void didRequestAction(TJEvent event, TJEventRequest request) {
			DebugManager.printLog("--------- TapJoy    Developer should initiate action of type "+ request.type +" with identifier "+ request.identifier + " " + request.quantity +" ---------");
		}

		@Override
		public void contentIsReady(TJEvent event, int status) {
			DebugManager.printLog("--------- TapJoy    contentIsReady status = "+ status +" -----------");
	    	event.showContent();
		}
	};

	/**
	 * Attached only when the stomach is full or the player cannot afford the heal. Example: saved
	 * 5, cost 10, not full gives the not-enough-dona notice, which carries the request code for
	 * the dona shop; a full stomach always gives the not-hungry notice.
	 */
	private View.OnClickListener fullClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!full && cost  > saved) {
				Bundle args = NotificationDialog.makeBundle(
					getString(R.string.l_not_enough_dona),
					getString(R.string.m_not_enough_dona),
			 		2,
					PC_Variables.REQ_CODE_GO_TO_DONA_SHOP
				);
				if(!getOwnerActivity().isFinishing())
					getOwnerActivity().showDialog(DID_NOTIFICATION,args);
			} else {
		    	Bundle args = NotificationDialog.makeBundle(
						getString(R.string.l_not_hungry),
						getString(R.string.m_not_hungry));
				if(!getOwnerActivity().isFinishing())
					getOwnerActivity().showDialog(DID_NOTIFICATION,args);
			}
		}
	};

	/**
	 * The layout is sized before the buttons are registered, and a Flurry event is logged each
	 * time a dialog is constructed.
	 */
	public HungryDialog(Context context)
	{
		super(context);
		setContentView(R.layout.pop_hungry);

		fitLayout();

		registerButtons(
				R.id.i_btn_close,
				R.id.i_btn_food);

		FlurryAgent.logEvent(getString(R.string.f_show_onakashop));
	}

	@Override
	public void prepare(Bundle data)
	{
		// A null bundle leaves the dialog unchanged; super.prepare is not called either.
		if (data == null) return;
		super.prepare(data);


		final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		StomachVo stomachVo = mdir.getStomach();
		if( stomachVo==null ){
			if (mTimer != null) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			doRestart();
			dismiss();
			return;
		}


		BubbleProgressBar2 i_oth_energy_bar = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
		TextView tv_stomach = (TextView) findViewById(R.id.i_txt_stomach);
		TextView tv_rest_time = (TextView) findViewById(R.id.i_txt_rest_time);

		updateNowStomach(stomachVo);


		// Clamps the display to the maximum, hides the countdown and stops any running timer.
		if ( now_stomach >= stomachVo.getStomachMax()) {
			now_stomach = stomachVo.getStomachMax();
			((LinearLayout)findViewById(R.id.i_lay_regenerate_rest)).setVisibility(View.INVISIBLE);
			if (mTimer != null) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			timerflg = false;
		} else {
			tv_rest_time.setText(getString(R.string.f_hungry_regenerate_rest,
					String.format(Locale.getDefault(), "%02d", now_regenerate_rest_m),
					String.format(Locale.getDefault(), "%02d", now_regenerate_rest_s)));
			((LinearLayout)findViewById(R.id.i_lay_regenerate_rest)).setVisibility(View.VISIBLE);
			timerflg = true;
			// A timer is created only when none exists, so repeated prepare calls do not stack
			// tasks. The first tick runs at once and then every 1000 ms on a daemon thread.
			if (mTimer == null) {
				mTimer = new Timer(true);
		        timerTask = new MyTimerTask();
		        mTimer.schedule(timerTask, 0 , 1000);
			}
		}

		tv_stomach.setText(now_stomach + "/" + stomachVo.getStomachMax());
		i_oth_energy_bar.setMax(stomachVo.getStomachMax());
		i_oth_energy_bar.setProgress(now_stomach);

		// full compares the stored stomach value from the StomachVo, not the regenerated
		// now_stomach.
		full = (stomachVo.getStomach() == stomachVo.getStomachMax());

		AmountVo amount = mdir.getAmount();
		// Paid and free dona are summed; with no amount record the player counts as having 0.
		saved = (amount == null ? 0 : amount.getDonapayamt() + amount.getDonafreeamt());
		cost = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.stomach_recovery;

		((TextView) findViewById(R.id.i_txt_with_dona))
			.setText(getString(R.string.f_heal_with_dona_long, cost));

		Button healWithDona = (Button) findViewById(R.id.i_btn_heal_with_dona);
		// When full or unaffordable, the button goes to fullClicker; otherwise registerButtons
		// hands its clicks to the base dialog's handling.
		if(full)
			healWithDona.setOnClickListener(fullClicker);
		else if(cost > saved)
			healWithDona.setOnClickListener(fullClicker);
		else
			registerButtons(R.id.i_btn_heal_with_dona);
	}


	/**
	 * Back acts like the close button, including the Tapjoy event, but only when that button
	 * exists and is enabled; otherwise back is ignored, since super is not called.
	 */
	@Override
	public void onBackPressed()
	{
		View btn = findViewById(R.id.i_btn_close);
		if(btn != null && btn.isEnabled())
			closeClicker.onClick(btn);
	}

	/**
	 * Sizes every view as a fraction of the screen width so the dialog scales with it. For
	 * example, at 720px the outer frame is (int)(690.84) = 690 by (int)(578.23) = 578.
	 */
	private void fitLayout()
	{
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams fllp = null;
		LinearLayout.LayoutParams lllp = null;
		RelativeLayout.LayoutParams rllp = null;

		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_pop_hungry);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.width = (int)(x_px*0.9595);
		fllp.height = (int)(x_px*0.8031);
		fl.setLayoutParams(fllp);
		Button btn = (Button)findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(x_px*0.1125);
		fllp.height = (int)(x_px*0.1219);
		btn.setLayoutParams(fllp);
		ImageView iv = (ImageView)findViewById(R.id.i_img_bg);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(x_px*0.9219);
		fllp.height = (int)(x_px*0.775);
		iv.setLayoutParams(fllp);
		FrameLayout fl1 = (FrameLayout)findViewById(R.id.i_lay_content);
		fllp = (FrameLayout.LayoutParams) fl1.getLayoutParams();
		fllp.width = (int)(x_px*0.9219);
		fllp.height = (int)(x_px*0.775);
		fl1.setLayoutParams(fllp);
		TextView tv = (TextView)findViewById(R.id.i_txt_title);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.setMargins(0, (int)(x_px*0.043), 0, 0);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*34));
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_energy_bar_area);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins(0, (int)(x_px*0.1938), 0, 0);
		ll.setLayoutParams(fllp);
		iv = (ImageView)findViewById(R.id.i_img_knife);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(x_px*0.1156);
		lllp.height = (int)(x_px*0.1125);
		iv.setLayoutParams(lllp);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.i_lay_energy_bar);
		lllp = (LinearLayout.LayoutParams) ll1.getLayoutParams();
		lllp.setMargins((int)(x_px*0.01), (int)(x_px*0.02), 0, 0);
		ll1.setLayoutParams(lllp);
		final BubbleProgressBar2 bpb2 = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
		lllp = (LinearLayout.LayoutParams) bpb2.getLayoutParams();
		lllp.width = (int)(x_px*0.5581);
		lllp.height = (int)(x_px*0.0542);
		bpb2.setLayoutParams(lllp);
		bpb2.setBarWidth(lllp.width);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest);
		fllp = (FrameLayout.LayoutParams) ll2.getLayoutParams();
		fllp.setMargins((int)(x_px*0.01), 0, 0, 0);
		ll2.setLayoutParams(fllp);
		TextView tv1 = (TextView)findViewById(R.id.i_txt_rest_time_label);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*22));
		TextView tv2 = (TextView)findViewById(R.id.i_txt_rest_time);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*22));
		tv = (TextView)findViewById(R.id.i_txt_stomach);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.setMargins(0, 0, (int)(x_px*0.01), 0);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*22));

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.i_lay_cure_by_dona);
		// Each LayoutParams cast must match the view's parent type, here LinearLayout, or the cast
		// throws ClassCastException.
		lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
		lllp.height = (int)(x_px*0.18);
		rl.setLayoutParams(lllp);
		rl.setPadding((int)(x_px*0.07), 0, (int)(x_px*0.07), 0);
		iv = (ImageView) findViewById(R.id.i_img_cure_dona);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int)(x_px*0.1375);
		rllp.height = (int)(x_px*0.1406);
		iv.setLayoutParams(rllp);
		TextView tv4 = (TextView)findViewById(R.id.i_txt_with_dona);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*28));
		Button btn1 = (Button) findViewById(R.id.i_btn_heal_with_dona);
		rllp = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
		rllp.width = (int)(x_px*0.2344);
		rllp.height = (int)(x_px*0.1281);
		btn1.setLayoutParams(rllp);

		RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.i_lay_cure_by_food);
		lllp = (LinearLayout.LayoutParams) rl1.getLayoutParams();
		lllp.height = (int)(x_px*0.18);
		rl1.setLayoutParams(lllp);
		rl1.setPadding((int)(x_px*0.07), 0, (int)(x_px*0.07), 0);
		iv = (ImageView) findViewById(R.id.i_img_cure_food);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int)(x_px*0.1375);
		rllp.height = (int)(x_px*0.1406);
		iv.setLayoutParams(rllp);
		tv1 = (TextView)findViewById(R.id.i_txt_cure_by_food);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*28));
		Button btn2 = (Button) findViewById(R.id.i_btn_food);
		rllp = (RelativeLayout.LayoutParams) btn2.getLayoutParams();
		rllp.width = (int)(x_px*0.2344);
		rllp.height = (int)(x_px*0.1281);
		btn2.setLayoutParams(rllp);

		LinearLayout ll3 = (LinearLayout)findViewById(R.id.i_lay_menulist);
		fllp = (FrameLayout.LayoutParams) ll3.getLayoutParams();
		fllp.width = FrameLayout.LayoutParams.FILL_PARENT;
		fllp.setMargins(0, (int)(x_px*0.35), 0, 0);
		ll3.setLayoutParams(fllp);
	}

	/**
	 * Cancels the timer if it is still alive when the dialog is collected.
	 */
	public void finalize() {
		if (mTimer != null) {
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
		super.finalize();
	}

	 /**
	  * run executes on the Timer thread. The Handler is bound to the looper of the thread that
	  * constructs the task, which is where prepare runs, so all view updates happen there.
	  */
	 private class MyTimerTask extends TimerTask
	 {
	  private Handler handler = new Handler();

	  public void run() {
	   handler.post(new Runnable() {
	    public void run() {
			BubbleProgressBar2 i_oth_energy_bar = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
			TextView tv_rest_time = (TextView)findViewById(R.id.i_txt_rest_time);
			TextView tv_stomach = (TextView) findViewById(R.id.i_txt_stomach);

			final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
			StomachVo stomachVo = mdir.getStomach();
			// Same handling as in prepare when stomach data is missing: stop the timer, restart
			// and dismiss from within the tick.
			if( stomachVo==null ){
				if (mTimer != null) {
					timerTask = null;
					mTimer.cancel();
					mTimer = null;
				}
				doRestart();
				dismiss();
				return;
			}
			updateNowStomach(stomachVo);
			if ( now_stomach >= stomachVo.getStomachMax()) {
				now_stomach = stomachVo.getStomachMax();
				((LinearLayout)findViewById(R.id.i_lay_regenerate_rest)).setVisibility(View.INVISIBLE);
				// Unlike the other cancel paths, this one leaves timerTask set. A later prepare
				// still sees mTimer as null and creates a fresh timer if the level drops.
				if (timerflg) {
					timerflg = false;
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}
			} else {
				// Uses the _mmss string resource, whereas prepare uses f_hungry_regenerate_rest
				// for the same countdown.
				tv_rest_time.setText(getString(R.string.f_hungry_regenerate_rest_mmss ,
						String.format(Locale.getDefault(), "%02d", now_regenerate_rest_m),
						String.format(Locale.getDefault(), "%02d", now_regenerate_rest_s)));
				((LinearLayout)findViewById(R.id.i_lay_regenerate_rest)).setVisibility(View.VISIBLE);
			}
			i_oth_energy_bar.setProgress(now_stomach);
			tv_stomach.setText(now_stomach + "/" + stomachVo.getStomachMax());
	    }
	   });
	  }
	 };
	/**
	 * Elapsed seconds are divided by the rate: whole periods are added to the stored stomach, and
	 * the remainder gives the countdown. Example: rate 300 and pastSecond 650 give stomach + 2,
	 * rest 50, so 250 s remain, shown as 04:10. A negative pastSecond leaves all three fields at
	 * their previous values (0 before the first call). A rate of 0 would throw
	 * ArithmeticException.
	 */
	private void updateNowStomach(StomachVo stomachVo) {

		// The device clock in seconds is shifted by the difference between getSystemTime and
		// getBindedClientTime. Then the seconds since the regeneration base time, plus the
		// record's own past seconds, are counted.
		long pastSecond = ((System.currentTimeMillis() / 1000) - stomachVo.getRegenerateBaseTime())
							- PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime()
							+ stomachVo.getPast_second();

		if (pastSecond >= 0) {
			int rest = (int)(pastSecond % stomachVo.getRate());
			now_stomach = stomachVo.getStomach() + (int)(pastSecond / stomachVo.getRate());
			now_regenerate_rest_m = (stomachVo.getRate() - rest) / 60;
			now_regenerate_rest_s = (stomachVo.getRate() - rest) % 60;
		}
	}
}
