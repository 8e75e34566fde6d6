/*
 * Shows a full-screen notice image over a background, then leaves automatically 3 seconds later or
 * earlier when the touch area is tapped. The delay is a message of type 1 posted to UiHandler, and
 * a tap cancels that message, so goNext runs once. goNext opens IntroActivity when no login id is
 * stored, and otherwise opens LoadingActivity with a startup bundle built by PocketColonyDirector,
 * then finishes. Back is ignored, and onDestroy releases the notice bitmap and cancels the pending
 * message.
 */
package jp.elbeza.minime.activity.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BigBackgroundActivity;
import jp.elbeza.minime.activity.IntroActivity;
import jp.elbeza.minime.activity.LoadingActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ViewUnbindHelper;

public class ChargingNoteActivity extends BigBackgroundActivity {

	private static final int SPLASH_TIMEOUT = 1;

	/** -------------------------
	 * Local Variables
	 * ------------------------- */
	private final UiHandler uiHandler = new UiHandler(this);

	/** -------------------------
	 * Override Life cycle
	 * ------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_charging_note );

		// Draw notice bitmap
		noticeBmp = ImageUtil.setImage(getResources(), (ImageView)findViewById(R.id.i_scr_notice), R.drawable.img_charging_note);

		// lay out control
		fitLayout();

		// Background image
		setBackgroundAssetFilename(findViewById(R.id.i_bg_view), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5"));

		// Move on automatically after 3 seconds
		uiHandler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * Acts only for the touch area. Hiding it stops a second tap, and removing message 1 stops the
	 * timer from also calling goNext.
	 */
	public void goNext(View v){
		if(v.getId() == R.id.i_lay_touch_area){
			findViewById(R.id.i_lay_touch_area).setVisibility(View.GONE);
			uiHandler.removeMessages(1);
			goNext();
		}

	}

	/**
	 * go to IntroActivity or LoadingActivity
	 *
	 */
	public void goNext(){
		Intent i;
		if (TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())) {
			i = new Intent(this, IntroActivity.class);
			i.putExtra("bundle_param_return_from_other_page",true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else {
			// Login id exists: go to LoadingActivity
			final PocketColonyDirector mdir = PocketColonyDirector.getInstance();
			i = new Intent(this, LoadingActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The tutorial flag comes from the authenticated startup data when it exists, and
			// defaults to true otherwise.
			if( mdir.getStartUpAuth() != null ){
				mdir.makeStartupBundle(getIntent(), getBaseContext(),
					mdir.getStartUpAuth().istutorialfinish);
			}
			else {
				mdir.makeStartupBundle(getIntent(), getBaseContext(), true);
			}
			// The director builds the bundle from this activity's intent, then it is copied into
			// the LoadingActivity intent.
			final Bundle bundle = mdir.getStartupBundle();
			i.putExtras(bundle);
		}
		startActivity(i);
		// Finishing removes this notice from the back stack, so it is not shown again on return.
		finish();
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// Back action is prohibit in this page.
	}

	/**
	 * called from onCreate
	 */
	private void fitLayout() {
		// Design width of 640 units: a 720 px screen gives 1.125, so the notice becomes (int)
		// 625.5 x (int) 877.5 = 625x877 px and the background 720x1278.
		final float SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;

		// set root view size and position
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_bg_view), (int)(640 * SC_FACTOR), (int)(1136 * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_scr_notice), (int)(556 * SC_FACTOR), (int)(780 * SC_FACTOR));
	}

	/**
	 * Holds the bitmap returned by ImageUtil.setImage, so onDestroy can recycle it.
	 */
	private Bitmap noticeBmp = null;

	@Override
	protected void onDestroy() {
		// The ImageView is cleared before recycle, so it never keeps a recycled bitmap to draw.
		if( noticeBmp != null ){
			// Disconnect ImageView and Bitmap
			final ImageView imageview = (ImageView)findViewById(R.id.i_scr_notice);
			if( imageview != null ){
				imageview.setImageBitmap(null);
				imageview.setImageDrawable(null);
			}
			noticeBmp.recycle();
		}


		// Drops any pending timeout, so goNext cannot fire after the activity is destroyed.
		uiHandler.removeMessages(1);
		ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_bg_view);
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
		super.onDestroy();
	}


	/** -------------------------
	 * Handler for UI task
	 * ------------------------- */
	private static class UiHandler extends Handler {
		/**
		 * A weak reference lets a pending delayed message outlive the activity without keeping it
		 * in memory; if it has been collected, the message is ignored.
		 */
		private final WeakReference<ChargingNoteActivity> mActivity;
		public UiHandler(ChargingNoteActivity activity){
			mActivity = new WeakReference<ChargingNoteActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final ChargingNoteActivity activity = mActivity.get();
			if( activity != null){
				activity.goNext();
			}
		}
	};
}
