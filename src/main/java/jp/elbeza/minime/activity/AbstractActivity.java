/*
 * Base activity that moves the user to another user's room or to a planet (by owner, galaxy
 * variant, or random) and closes the screens it leaves behind. Each move sets the moving flag in
 * the PocketColonyDirector singleton, runs a request thread, stores the parsed result in that
 * singleton, then starts AvatarActivity on the UI thread and broadcasts ACTIVITY_CLOSE. Every
 * instance registers closeAllReceiver in onCreate and unregisters it in onDestroy, so one
 * broadcast finishes all live instances at once. A room move takes two requests in order: room
 * data first, then plant data. A failed request hides the loading indicator and shows an error
 * dialog instead.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.plant.PlantThread;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.room.RoomThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;

@SuppressLint("Registered")
public class AbstractActivity extends AbsoluteActivity {
	
	/**
	 * Intent action that closes every activity with a registered closeAllReceiver. onClose sends
	 * it.
	 */
	public static final String ACTIVITY_CLOSE = "activity_finish";
	
	/**
	 * Finishes this activity when ACTIVITY_CLOSE arrives, even when another activity sent it.
	 */
	private BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			// Plays only the exit animation. The screen shown underneath gets no enter animation.
			overridePendingTransition(0, R.anim.ani_exit);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugManager.printLog("-------------- onCreate ------------------");
		// Plays the enter animation on arrival. The matching exit animation runs in
		// closeAllReceiver.
		overridePendingTransition(R.anim.ani_enter, 0);
		
		// set close all broadcast receiver
		Util.registerAppReceiver(this, closeAllReceiver, new IntentFilter(AbstractActivity.ACTIVITY_CLOSE));
		
		// check hashMapInfo
		if (PocketColonyDirector.getInstance().checkInfoExists() == false) {
			// The shared info in PocketColonyDirector that screens rely on is missing, so every
			// registered activity is closed, including this one.
			doRestart();
		}
	}

	@Override
	protected void onDestroy() {
		// stop listening for the close all broadcast
		unregisterReceiver(closeAllReceiver);
		
		super.onDestroy();
	}
	
	public void onClose(View v) {
		// A null view means the call came from code (after a move or from doRestart), so no click
		// sound plays.
		if(v!= null){
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		}
		// This activity's own receiver also gets this broadcast, so the caller finishes along with
		// the others.
		sendBroadcast(new Intent(ACTIVITY_CLOSE));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void handlePopupButtons(View v, int resourceId, Object args) {		
		switch (resourceId) {
		// Every fetch failure dialog below uses this request code, so its button only closes the
		// dialog. Other codes go to the parent class.
		case PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR:
			// error dialog of a failed move: nothing more to do
			break;
		default:
			super.handlePopupButtons(v, resourceId, args);
			break;
		}
	}
	
	// ================= COCOPOCKET BASE ACTION ==================================================
	
	@Override
	public void loadToMoveToPlanet(int userid, String nickname) {
		FlurryAgent.logEvent(getString(R.string.f_tap_colonyjump));
		// The flag goes into the shared director before the request starts. This class never
		// resets it.
		PocketColonyDirector.getInstance().setIsMoving(true);
		fetchPlanet(userid);
	}
	
	@Override
	public void loadToMoveToPlanetGalaxy(int userid, String nickname){
		FlurryAgent.logEvent(getString(R.string.f_tap_colonyjump));
		PocketColonyDirector.getInstance().setIsMoving(true);
		fetchPlanetGalaxy(userid);
	}

	@Override
	public void loadToMoveToRoom(int userid, String nickname) {
		PocketColonyDirector.getInstance().setIsMoving(true);
		fetchRoom(userid);
	}
	
	@Override
	public void loadToMoveToPlanetRandom() {
		PocketColonyDirector.getInstance().setIsMoving(true);
		fetchRandomPlanet();			
	}
	
	// ============================================================================================
	
	private void fetchRoom(final int mid) {
		// Posts the target's member id as ownermid. On success it stores the room and the id, then
		// hands over to fetchPlant without hiding the loading indicator. fetchPlant hides it
		// later.
		RoomThread t = new RoomThread("/rpc/room/setinfo");
		t.addParam("ownermid", mid);
		t.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					RoomM info = (RoomM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomInfo(info);
					PocketColonyDirector.getInstance().setRoomMid(mid);
					fetchPlant(mid);
				} else {
					DebugManager.printError("DIDN'T RECEIVE ROOM");
					
					// Moved to the UI thread, because the dialog and loading view are UI work.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							// Skips the dialog if the activity is already finishing.
							if (isFinishing() == false) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", // title
												ErrorMessageUtil.makeErrorMessage(result), // message
												1, // optional
												PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});
				}
			}
			
		});
		t.start();
		showLoading(true, "");
	}
	
	private void fetchPlant(final int mid) {
		// Second half of a room move. It runs only after fetchRoom succeeds, so room and plant
		// data both exist before the room screen opens.
		PlantThread t = new PlantThread("/rpc/plant/setinfo");
		t.addParam("ownermid", mid);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlantM info = (PlantM) result.getResultData();
					PocketColonyDirector.getInstance().setPlantInfo(info);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							// CLEAR_TOP with SINGLE_TOP reuses an AvatarActivity already in the
							// task. Activities above it are removed, and the existing instance
							// gets the intent through onNewIntent instead of a new one being
							// created.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.ROOM);
							startActivity(intent);
							
							// The broadcast is sent after startActivity, so the screens being left
							// close only once the next screen has been requested.
							onClose(null);
						}
					});
					
				} else {
					DebugManager.printError("DIDN'T RECEIVE PLANT");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							if (isFinishing() == false) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", // title
												ErrorMessageUtil.makeErrorMessage(result), // message
												1, // optional
												PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});					
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	
	private void fetchPlanet(final int mid) {
		// Loads a given owner's home planet. The room mid comes from the response's targetMid, not
		// from the passed id.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
		t.addParam("ownermid", mid);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					// The server time goes in next to the client clock at the same moment,
					// converted to whole seconds. For example, 1700000123456 ms becomes 1700000123
					// s.
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
					PocketColonyDirector.getInstance().setPlanetInfo(info);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							// Unlike the room path, no intent flags are set, so a new
							// AvatarActivity instance is started.
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
							startActivity(intent);
							
							onClose(null);
						}
					});
					
				} else {
					DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							if (isFinishing() == false) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", // title
												ErrorMessageUtil.makeErrorMessage(result), // message
												1, // optional
												PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});					
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	
	private void fetchPlanetGalaxy(final int mid){
		// Same request and stored state as fetchPlanet. Only the extra "galaxy-shop" flag on the
		// launch intent differs.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
		t.addParam("ownermid", mid);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
					PocketColonyDirector.getInstance().setPlanetInfo(info);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
							intent.putExtra("galaxy-shop" , true);							
							startActivity(intent);
							onClose(null);
						}
					});					
				} else {
					DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							showLoading(false, "");
							if (isFinishing() == false) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", // title
												ErrorMessageUtil.makeErrorMessage(result), // message
												1, // optional
												PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});					
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	
	private void fetchRandomPlanet() {
		// No ownermid is sent. The server picks the planet, and its owner comes back as targetMid.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/globalrandom");
		t.setCompleteListener(new PocketColonyListener(this, false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success) {
					PlanetM info = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(info.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
					PocketColonyDirector.getInstance().setPlanetInfo(info);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
							startActivity(intent);
							
							onClose(null);
						}
					});					
				} else {
					DebugManager.printError("DIDN'T RECEIVE RANDOM PLANET");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, "");
							if (isFinishing() == false) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", // title
												ErrorMessageUtil.makeErrorMessage(result), // message
												1, // optional
												PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
							}
						}
					});					
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	
	// ============================================================================================
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	protected void doRestart() {
		// Sends the close broadcast and also calls finish() directly, so this activity ends
		// whether or not its receiver has handled the broadcast.
		DebugManager.printLog("----------------- doRestart -----------------");
		onClose(null);
		finish();
	}
}
