/*
 * Opens a Flurry analytics session in onStart with the director's session key and ends it in
 * onStop, following the activity's visible lifetime.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.common.PocketColonyDirector;

@SuppressLint("Registered")
public class BigBackgroundActivity extends AbsoluteActivity {

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
