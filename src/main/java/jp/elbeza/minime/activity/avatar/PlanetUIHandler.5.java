package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.TicketShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class PlanetUIHandler extends AbstractBaseUIHandler {

    // ------------- Give Water
	private boolean isQuestPopupOpen = false;
	public void onSendGiveWater() {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));

		DebugManager.printLog("debug02", 
				"second water cost : " 
				+ PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost);

		PlanetThread t = new PlanetThread("/rpc/planet/v2/givewater");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		// Plain watering always sends a zero cost; onSendGiveWaterDona sends the caller's amount
		// instead.
		t.addParam("donacost", 0);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				// Completion can arrive off the UI thread, and Android views and dialogs may only
				// be touched on the UI thread. UI is re-enabled before either outcome is handled.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
						if (result.isSuccess()) {
							onSuccessGiveWater(obj);
						} else {
							onFailGiveWater(result);
						}
					}
				});

			}
		});
		t.start();
	}

	public void onSendGiveWaterDona(int donuts) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_planet_give_water));

		DebugManager.printLog("debug02", "8888 second water cost : " 
				+ PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost);
		DebugManager.printLog("debug02", "8888 second water cost new : " + donuts);

		PlanetThread t = new PlanetThread("/rpc/planet/v2/givewater");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

		t.addParam("donacost", donuts);

		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
						if (result.isSuccess()) {
							DebugManager.printLog("debug02", "9999 onSuccessGiveWater(obj) : " + obj.toString());
							onSuccessGiveWater(obj);
						} else {
							DebugManager.printLog("debug02", "9999 onFailGiveWater((obj) : faile ");

							onFailGiveWater(result);
						}
					}
				});

			}
		});
		t.start();
	}
	/**
	 * Expects obj to be a PlanetM.GiveWater; updateTreeInfo reads its data field.
	 */
	public void onSuccessGiveWater(Object obj) {

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(obj);
		DebugManager.printLog("debug02", "onSuccessGiveWater : " + data);
		// Native receives the whole serialized response before the Java-side state is updated from
		// it.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_COMPLETE.value(), data);

		PlanetM.GiveWater retVal = (PlanetM.GiveWater) obj;
		DebugManager.printLog("debug02", "onSuccessGiveWater retVal: " +retVal.toString());
		PocketColonyDirector.getInstance().setCanWatering(retVal.canwater);
		PocketColonyDirector.getInstance().setPlanetCanWatering(retVal.iswatered);

		// The label shows the total less this call's reward. For example, a total of 50 with a
		// reward of 10 shows 40. A positive reward is then shown separately by showRewardDona.
		int leftDona = PocketColonyDirector.getInstance().getTotalDona() - retVal.rewarddona;
		TextView txtDona = (TextView) findViewById(R.id.i_txt_cur_dona);
		txtDona.setText(""+leftDona);

		updateTreeInfo(obj);

		if (retVal.rewarddona > 0) {
			showRewardDona(retVal.rewarddona);
		} else {
			checkCommonMessage();
		}

		// Refresh dona for native.
		int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		// Built by concatenation, which only works because donaCnt is an int. Example:
		// {"data":{"donut":42}}.
		String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
		DebugManager.printLog("debug02", " dona info : " + info);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);

		// On the owner's own planet with a level 5 tree, show the time limit for the food
		if (retVal != null && retVal.data != null) {
			// The food-limit dialog appears only for a level 5 tree with a positive limit, and
			// only in the owner's room.
			if (retVal.data.lv == 5 && retVal.data.getfoodlimit > 0) {
				if (PocketColonyDirector.getInstance().isMyRoom()) {
					String strLimit = "";
					if (retVal.data.getfoodlimit < 60) {
						strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, retVal.data.getfoodlimit);
					} else {
						// The limit is treated as minutes. For example, 135 gives 2 h 15 m and 120
						// gives the hour-only text. Values under 60 skip this split.
						int h = retVal.data.getfoodlimit / 60;
						int m = retVal.data.getfoodlimit % 60;
						if (m == 0) {
							strLimit = getString(R.string.m_planet_food_msg_hour, h);
						} else {
							strLimit = getString(R.string.m_planet_food_msg_hourmin, h, m);
						}
						
						strLimit = getString(R.string.m_planet_food_msg, retVal.data.getfooditemname, strLimit);
					}
					showDialog(58764, 
				       		NotificationDialog.makeBundle(getString(R.string.l_harvest_fruit), strLimit));

				}

			}
		}
	}

	/**
	 * Copies the watering result into the shared tree info so later screens read the new level,
	 * food and exp.
	 */
	private void updateTreeInfo(Object obj) {
		PlanetM.GiveWater treeInfo = (PlanetM.GiveWater) obj;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = treeInfo.data.lv;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = treeInfo.data.getfoodcnt;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemname = treeInfo.data.getfooditemname;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemtype = treeInfo.data.getfooditemtype;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemno = treeInfo.data.getfooditemno;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = treeInfo.data.exp;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.expmaxlv = treeInfo.data.expmaxlv;

	}
	
	public void onFailGiveWater(JsonResultModel result) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WATER_FAILED.value(), "");

		//Refresh TreeInfo
		if (result.ecode == 8605) {
			getTreeInfo();
		}

	}

	// ------------- Harvest
	public void onSendGetTreeFood(final int cnt) {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/gettreefood");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		// Only the owner may ask for more than one item; visitors always send 1.
		if (PocketColonyDirector.getInstance().isMyRoom()){
			t.addParam("cnt", cnt);
		} else {
			t.addParam("cnt", 1);
		}

		t.addParam("donacost", 0);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(JsonResultModel result, final Object obj) {
				if (result.success) {
					runOnUiThread(new Runnable() {

						public void run() {
							showLoading(false, "");
							onSuccessGetTreeFood(obj);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							onFailGetTreeFood(result);
						}
					});

				}

			}
		});
		t.start();
		// The loading indicator is shown after start(). The hide is posted through runOnUiThread,
		// so it runs after this UI callback and cannot come before the show.
		showLoading(true, getString(R.string.m_harvesting));
	}

	public void onSendGetTreeFoodDona(int donut) {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/gettreefood");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		if (PocketColonyDirector.getInstance().isMyRoom()){
			// In the paid variant the owner count is fixed at 3.
			t.addParam("cnt", 3);
		} else {
			t.addParam("cnt", 1);
		}

		t.addParam("donacost", donut);
		t.setCompleteListener(new PocketColonyListener(mActivity, true) {
			@Override
			protected void onComplete(JsonResultModel result, final Object obj) {
				if (result.success) {
					runOnUiThread(new Runnable() {

						public void run() {
							showLoading(false, "");
							onSuccessGetTreeFood(obj);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							onFailGetTreeFood(result);
						}
					});

				}
			}
		});
		t.start();
		showLoading(true, getString(R.string.m_harvesting));
	}
	
	private int rewarddona;
	/**
	 * Native is told first, then the count dialog opens, then local tree state and the dona label
	 * are updated.
	 */
	public void onSuccessGetTreeFood(Object obj) {
		PlanetM.GetTreeFood gtf = (PlanetM.GetTreeFood) obj;

		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(gtf);
		DebugManager.printLog("debug02", "onSuccessGetTreeFood makeStringWithObjNew(gtf) : " + data);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HARVEST_COMPLETE.value(), data); 

		showDialog(58764, 
				       NotificationDialog.makeBundle(getString(R.string.l_harvest), getString(R.string.m_planet_harvested_count, gtf.data.usefoodcnt)));

		// Harvesting stays disabled locally after a success; level, food count and exp are taken
		// from the response.
		PocketColonyDirector.getInstance().setCanHarvest(false);
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = gtf.data.treelv;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = gtf.data.leftfoodcnt;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = gtf.data.itemexp;

		int leftDona = PocketColonyDirector.getInstance().getTotalDona() - gtf.rewarddona;
		DebugManager.printLog("debug02", "==Total dona: " + PocketColonyDirector.getInstance().getTotalDona());
		DebugManager.printLog("debug02", "==reward dona: " + gtf.rewarddona);
		DebugManager.printLog("debug02", "==display dona: " + leftDona);
		TextView txtDona = (TextView) findViewById(R.id.i_txt_cur_dona);
		txtDona.setText(""+leftDona);
		if (gtf.rewarddona > 0) {
			// Only a positive reward overwrites the stored value; zero leaves the previous one.
			rewarddona = gtf.rewarddona;
		}
		
		// Refresh dona for native.
		int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
		String info = "{\"data\":{\"donut\":" + donaCnt + "}}";
		DebugManager.printLog("debug03", " dona info : " + info);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
	}

	private long lastClickTime = 0;
	public void onFailGetTreeFood(JsonResultModel result) {
		showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		//Refresh TreeInfo
		if (result.ecode == 8605) {
			getTreeInfo();
		}
	}

	/**
	 * Called after water or harvest errors to resync tree state with the server.
	 */
	public void getTreeInfo() {
		PlanetThread t = new PlanetThread("/rpc/planet/v2/treeinfo");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.success) {
							PlanetM.TargetPlanetInfo planetInfo = (PlanetM.TargetPlanetInfo) result.getResultData();

							// Native is sent only treeinfo, so the planet-level flags are copied
							// into it first.
							planetInfo.treeinfo.canwater = planetInfo.canwater;
							planetInfo.treeinfo.canharvest = planetInfo.canharvest;

							PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo = planetInfo.treeinfo;
							if (PocketColonyDirector.getInstance().isMyRoom()) {

							}
							DebugManager.printLog("debug02", "harvest err treeinfo: " 
									+ PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo));

							PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo);
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_TREE_INFO.value(),
											PocketColonyDirector.getInstance().makeStringWithObjValue(planetInfo.treeinfo));
							// Refresh the scene
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
						} else {
							// A failed refetch shows the can't-harvest message rather than the
							// server error.
							showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_planet_cant_harvest)));
						}
					}
				});
			}
		});
		t.start();
	}
	
	
	/**
	 * Returns true only when "fb_id" is stored and is not "-1"; "-1" counts as not logged in.
	 */
	public static boolean checkLoginFB() {
		return ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1");
	}
	
	public void getScreenshot(View button) {
		JNIInterface.takeScreenshot();
	}

	/**
	 * Returns whether the click sound is needed; unknown ids fall through to the base handler, and
	 * its result is returned.
	 */
	@Override
	public boolean handleButtons(View button) {
		boolean needPlaySfx = true;
		// Ignore clicks within a second of the previous one
		if(System.currentTimeMillis() - lastClickTime < 1000L) {
			// The timestamp is refreshed even for ignored taps, so taps spaced under a second
			// apart keep being ignored until a one-second pause.
			lastClickTime = System.currentTimeMillis();
			return true;
		}

		lastClickTime = System.currentTimeMillis();
		SoundEffectManager.getInstance().playSoundEffects(0);
		if (button.getId() == R.id.i_btn_shop) {
			// The shop opens only when the startup menu setting allows it; otherwise the menu
			// alert is shown.
			if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
				Intent intent = new Intent(mActivity, GeneralShopActivity.class);
				intent.putExtra("ba_from_room", false);
				startActivity(intent);
			} else {
				showMenuAlert();
			}

		} else if (button.getId() == R.id.i_btn_energy_plus) {
			openHungryPopup();
		} else if (button.getId() == R.id.i_btn_quest){
			showGalaxyMenu();
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(), "");
			// The flag is set after native has been asked to show the quest popup.
			isQuestPopupOpen = true;
		} else if (button.getId() == R.id.i_btn_contest) {
			Intent intent = new Intent(mActivity, AvatarActivity.class);
			intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
			startActivity(intent);

			// Server time is estimated by shifting the local clock by the offset captured at
			// binding. Both stored times are in seconds, so they are scaled to milliseconds.
			// Example: bound at client 1000 s and server 1010 s, with a local time of 1,005,000
			// ms, gives 1,015,000 ms.
			long nowtime = System.currentTimeMillis()
					- PocketColonyDirector.getInstance().getBindedClientTime() * 1000L 
					+ PocketColonyDirector.getInstance().getSystemTime() * 1000L;

			// Phases are tested in order (entry, vote, ranking) and only the first match resets
			// its "pushed" flag. Each window runs from its own start up to the next start. A phase
			// whose preferences are absent is skipped.
			if (ResourcesUtil.isContainPreference("pk_contest_entry_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_vote_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed", 0);
			} else if (ResourcesUtil.isContainPreference("pk_contest_vote_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed", 0);
			} else if (ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime") 
					&& ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") 
					&& nowtime < ResourcesUtil.loadLongPreference("pk_contest_endtime")) { 
				ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed", 0);
			}
		} else if (button.getId() == R.id.i_btn_ticketshop) {
			Intent intent = new Intent(mActivity, TicketShopActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing ticket shop in the stack instead of
			// stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
			                   |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 37741);
			
			// Opening the ticket shop clears its badge; the badge is saved only when the flag
			// changes.
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if (badge.gticketFlag) {
				badge.gticketFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
			}			
		} else if (button.getId() == R.id.i_btn_visitlist) {
			if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
				// Both visitor-list buttons use request code 37740; this extra tells the list
				// whose visitors to show.
				intent.putExtra("visit_is_mine", true);
				startActivityForResult(intent, 37740);
			} else {
				showMenuAlert();
			}
		} else if (button.getId() == R.id.i_btn_visitlist_other) {
			Intent intent = new Intent(mActivity, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
			intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
			intent.putExtra("visit_is_mine", false);
			startActivityForResult(intent, 37740);
		} else if (button.getId() == R.id.i_btn_dona_plus) {
			showDonaShop(button);
		} else if (button.getId() == R.id.i_btn_src_map) {
			gotoGalaxpMap();
		} 
		else if ( button.getId() == R.id.i_btn_tip )
		{
			callNativeTip();
		} 
		else if ( button.getId() == R.id.i_btn_src_fashion_fever )
		{
			rotateEventButton();
		} 
		else if ( button.getId() == R.id.i_btn_src_planet_fever )
		{
			rotatePlanetEventButton();
		} 
		else if ( button.getId() == R.id.i_btn_market )
		{
			DebugManager.printLog("debug05", "go to market.");
			gotoMarket();
		}
		else if ( button.getId() == R.id.i_btn_xmas )
		{
			rotateXmasEventButton();
		}
		else
		{
			needPlaySfx = super.handleButtons(button);
		}
		return needPlaySfx;
	}

	
}
