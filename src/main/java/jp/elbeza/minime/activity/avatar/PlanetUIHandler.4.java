package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.os.Bundle;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.PostFBScreenshotActivity;
import jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanetUIHandler extends AbstractBaseUIHandler {

	private int cnt;
	private int rewarddona;
	private boolean isInited = false;
	private int dialogWaterHarvestDona = 0;
	private boolean isSpotlightOpen = false;
	private boolean isQuestPopupOpen = false;
	private boolean isTipPopupOpen = false;
	
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
		
		DebugManager.printLog("--------------- onRequestUiAction action = "+action+" planet ---------------");
		
		switch (action) {
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH planet ---------------");
			mActivity.isReadyLayer = true;
			// isReadyLayer is set on every transition, but screen setup runs only on the first
			// one.
			if(!isInited) {
				isInited = true;
				initScreenAfterLayerReady();
			}
			break;
		case ENTER_DOOR: {
			loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
		}
		break;
		case ON_ACTION_WITH_DONUT:
		{
			DebugManager.printLog("debug02", "Native msg: ON_ACTION_WITH_DONUT ");
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
			// A missing "alert" key leaves this false, so watering is sent without asking.
			boolean isAlert = false;
			try {
				isAlert = jsondata.getBoolean("alert");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			DebugManager.printLog("debug02","7777 jsondata = " + jsondata.toString());
			DebugManager.printLog("debug02","7777 boolean isAlert = " + isAlert);
			// A missing "isWater", "isHarvest" or "donut" key aborts the whole branch, so no
			// dialog and no request happen.
			try {
				boolean isWater = jsondata.getBoolean("isWater");
				boolean isHarvest = jsondata.getBoolean("isHarvest");
				int watercount = jsondata.getInt("donut");
				dialogWaterHarvestDona = watercount;
				DebugManager.printLog("debug02", "7777 json : "+jsondata.toString());
				if(isWater) {
					if (isAlert) {
						// show dialog notice
						Bundle data = NotificationVariableDialog.makeBundle(
								getString(R.string.dona_water_dialog_notice),
								getString(R.string.dona_water_dialog_content));
						String[] butnames = new String[2];
						butnames[0] = getString(R.string.dona_water_dialog_har);
						butnames[1] = getString(R.string.dona_water_dialog_har_later);
						String[] buttags = new String[2];
						buttags[0] = "water";
						buttags[1] = "water_later";
						data.putStringArray("buttonNames", butnames);
						data.putStringArray("buttonTags", buttags);
						// Both prompts use dialog 58783. Userdata 13 (water) versus 12 (harvest),
						// together with the button tags, tells them apart.
						data.putInt("userdata", 13);
						// The back button acts as button index 1, the "later" choice.
						data.putInt("backbuttonIndex", 1);
						showDialog(58783, data);
					} else {
						DebugManager.printLog("debug02", "8888 onSendGiveWaterDona(watercount) : " + watercount);
						onSendGiveWaterDona(watercount);
					}
				} else if(isHarvest) {
					if(PocketColonyDirector.getInstance().isMyRoom()) {
						if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
							// This local cnt hides the field, so this harvest count never reaches
							// ON_CROP_ADAPT_COMPLETE.
							int cnt = 0;
							Bundle data = new Bundle();
							try {
								cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : "+cnt);
							data.putInt("ba_harvest_count", cnt);
							data.putInt("userdata", 58788);
							showDialog(58788, data);
						}
					} else {
						// A friend's planet with a zero donut cost is collected at once. Any other
						// case asks first.
						if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y") && watercount==0) {
							onSendGetTreeFoodDona(watercount);
						} else {
							// Both branches below overwrite this initial text.
							String dialogContent = getString(R.string.harvest_dialog_content_no_friend);
							if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
								dialogContent = getString(R.string.harvest_dialog_content_be_friend);
							} else {
								dialogContent = getString(R.string.harvest_dialog_content_no_friend);
							}
							// show dialog notice
							Bundle data = NotificationVariableDialog.makeBundle(
									getString(R.string.harvest_dialog_notice),
									dialogContent);
							String[] butnames = new String[2];
							butnames[0] = getString(R.string.harvest_dialog_har);
							butnames[1] = getString(R.string.harvest_dialog_har_later);
							String[] buttags = new String[2];
							buttags[0] = "harvest";
							buttags[1] = "harvest_later";
							data.putStringArray("buttonNames", butnames);
							data.putStringArray("buttonTags", buttags);
							data.putInt("userdata", 12);
							data.putInt("backbuttonIndex", 1);
							showDialog(58783, data);
						}
					}
				} else {
					DebugManager.printLog("debug02","Do nothing : no water , no harvest ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case ON_LACK_OF_DONUT:
			showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37761));
			break;
		case ON_COMPLETE_DROP_EXP: {
			// Both flags are set before checkCommonMessage() so it sees the drop as finished and
			// no popup as showing.
			alreadyOnCompleteDropExp = true; 
			nowShowingPopup = false; 
			checkCommonMessage();
			break;
		}
		// Both events fall through to the same request to disable the UI.
		case ON_PLANET_ACK_WATER_START:		
		case ON_TOUCH_DOOR:
			// This re-dispatches through this method. DISABLE_UI has no case here, so it reaches
			// the superclass.
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
			break;
		case ON_PLANET_WATER_START:
		{
			DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START ");
			SpecialActionM m = (SpecialActionM)PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], SpecialActionM.class);
			if(m.isForce) {
				DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  111111 ");
				onSendGiveWater();
			} else {
				if(PocketColonyDirector.getInstance().isMyRoom()) {
					DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  222222 ");
					dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER);
				} else {
					DebugManager.printLog("debug05", "Native msg: ON_PLANET_WATER_START  33333 ");
					dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER_OTEHR);
				}
			}
		}
			break;
		case ON_PLANET_HARVEST_COMPLETE:
			// The reward is shown once and then zeroed, so the next completion falls back to the
			// common message queue.
			if (rewarddona > 0) {
				showRewardDona(rewarddona);
				rewarddona = 0;
			} else {
				checkCommonMessage();
			}
			
			break;				
		case ON_PLANET_PRESENT_START:
		{
			boolean isContinue;
			if(PocketColonyDirector.getInstance().isMyRoom()) {
				isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE);
			} else {
				isContinue = dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER);
			}
			if(isContinue) {
				// Stored in the field because ON_CROP_ADAPT_COMPLETE reads it later to size the
				// gift list, so this start event must come first. If "intVal" is missing, the
				// count stays 0 and the later list is empty.
				cnt = 0;
				try {
					cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo));
			}
		}
			break;
		case ON_CROP_ADAPT_COMPLETE:
		{
			ArrayList<CommonItemM> presentList = new ArrayList<CommonItemM>();
			CommonItemM item;
			PlanetM.TreeInfo info = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo;
			// One entry per harvested food, each with count 1 and price 0. For example, cnt 3
			// gives three separate entries rather than one entry with count 3.
			for(int i=0; i<cnt; i++) {
				item = new CommonItemM();
				item.price = 0;
				item.itemname = info.fooditemname;
				item.itemno = info.fooditemno;
				item.itemtype = info.fooditemtype;
				item.count = 1;
				item.btype="R";
				presentList.add(item);
			}
			Intent intent = new Intent(mActivity, CommonListActivity.class);				
			intent.putExtra("ba_shopping_list", presentList);
			intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
			intent.putExtra("ba_tree_present", true);
			intent.putExtra("ba_helper", true);
			startActivityForResult(intent, 37703);
		}
			break;
		case ON_HUNGRY_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HUNGRY);
			break;
		case ON_PLANET_HARVEST_START:
			DebugManager.printLog("debug02", "Native msg: ON_PLANET_HARVEST_START ");
			if (PocketColonyDirector.getInstance().isMyRoom()) {
				if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
					// The local cnt hides the field, as in the ON_ACTION_WITH_DONUT harvest path.
					int cnt = 0;
					Bundle data = new Bundle();
					try {
						cnt = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0])).getInt("intVal");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DebugManager.printLog("debug02", "!!!ON_PLANET_HARVEST_START cnt : "+cnt);
					data.putInt("ba_harvest_count", cnt);
					data.putInt("userdata", 58788);
					showDialog(58788, data);
				}
			} else {
				if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
					// On a friend's planet, harvesting needs getCanHarvest(). On a non-friend's
					// planet this event does nothing.
					if(PocketColonyDirector.getInstance().getCanHarvest()) {
						if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER)) {
							onSendGetTreeFood(1);
						}
					} else {
						Bundle data = NotificationDialog.makeBundle(getString(R.string.m_pop_quest_cond_name), getString(R.string.m_planet_harvest_day_count_01));
						showDialog(58764, data);
					}
				}
			}
			break;
		case ON_SLEEP_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_sleepy));
			break;
		case ON_SHOWER_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_bath));
			break;
		case ON_TOILET_START:
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_alert_toilet));
			break;
		case ON_ROLLUP_DONA_BYONE: {
			// Marks this as a single-step rollup before the donut animation reads the flag.
			isDonaBigSet = false;
			showRewardDonaByOne(1);
		} 
		break;
		// get exp
		case ON_ROLLUP_EXP_BYONE: {
			showExp();
		}
		break;
		case ON_DONA_BALANCE_SET:
		{
			// Cleared so the refreshed balance can show the big-donut display again.
			alreadyShownBigDona = false;
			fillDonaInfo();
		}
		break;
		case ON_ROLLUP_DONA_BYSET:
		{
			isDonaBigSet = true;
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);

			int isMaster = 0;
			int donut = 0;
			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// When master is 1, the shown amount comes from the local balance, not the JSON. For
			// example, paid 100 plus free 20 gives 120. A missing "master" counts as 0, and a
			// missing "value" then updates to 0.
			if(isMaster==1) {
				updateDonutWithMaster(PocketColonyDirector.getInstance().getAmount().getDonapayamt()+PocketColonyDirector.getInstance().getAmount().getDonafreeamt());
			} else {
				try {
					donut = jsondata.getInt("value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateDonut(donut);
			}
		}
			break;
		case ON_ROLLUP_EXP_BYSET:
		{
			String szTemp = (String) args[0];
			JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);

			int isMaster = 0;
			int level = 0, exp = 0, expMax = 0;
			try {
				isMaster = jsondata.getInt("master");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(isMaster==1) {
				updateExpWithMaster();
			} else {
				// If one key is missing, the keys after it keep 0 and the update still runs.
				try {
					level = jsondata.getInt("level");
					exp = jsondata.getInt("exp");
					expMax = jsondata.getInt("expMax");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateExpWithLevel(level, exp, expMax);
			}
		}
			break;
		case ON_CHECK_QUEST_QUEUE:
			checkCommonMessage();
			break;
		case SHOW_LOADING: {
			DebugManager.printLog("debug03", "show loading : native");
			showLoading(true, "");
		}
		break;				
		case HIDE_LOADING: {
			DebugManager.printLog("debug03", "hide loading : native");
			showLoading(false, "");
		}
		break;
		case ON_GALAXY_POPUP_CLOSE:
			isQuestPopupOpen = false;
			isTipPopupOpen = false;
			closeGalaxyMenu();
			break;
		case ON_SHOW_MENU:
			showAllMenu();
			break;
		case ON_HIDE_MENU:
			hideAllMenu();
			break;
		case ON_SHOW_GALAXY_MENU:
			showGalaxyMenu();
			break;
		case ON_LOAD_COMPLETE: {
			DebugManager.printLog("======= PlanetUIHandler... LOAD_COMPLETE =========== ");
			// The profile box is not shown while a spotlight scene is open.
			if(!isSpotlightOpen) {
				showProfileBox();
			}
			PocketColonyDirector.getInstance().setOnLoadComplete(true);
			showLoading(false, "");
			int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
			// For example, 250 donuts gives {"data":{"donut":250}}. The balance is set before the
			// animation manager is initialised with the same count.
			String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
			DebugManager.printLog("debug03", " dona info : " + info);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
			JNIInterface.initDonutAniManager(donaCnt);
		}
		break;
		case ON_EVENT_COMPLETE: {
			checkCommonMessage();
		}
		break; 
		case ON_EXIT_GALAXY_MAP:
			// nothing
			break;
		case ON_SPOTLIGHT_SCENE_START: {
			// Set before hiding the menus so a load completing during the spotlight does not show
			// the profile box.
			isSpotlightOpen = true;
			hideAllMenu();
			// The menus are hidden before the superclass handles the scene start.
			super.onRequestUiAction(action, args);
		}
		break;
		case ON_SPOTLIGHT_SCENE_CLOSE: {
			isSpotlightOpen = false;
			String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "type");
			// Only type 11 leaves for the galaxy map. It skips both restoring the menus and the
			// superclass handling.
			if (type != null && Integer.parseInt(type) == 11) {
				gotoGalaxpMap();
			} else {
				showAllMenu();
				super.onRequestUiAction(action, args);
			}		
		}
		break;
		case ON_CLOSE_COORDIEVENT:
			closeFashionFever();
			showAllMenu();
			break;
		case ON_SHOW_MY_PROFILE:
			// When the profile tip is shown instead, the profile dialog is not opened.
			if(!ifShowProfileTip()) {
				if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET)
					FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
				// The second argument is true on every screen except the room.
				mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), mMyScreenId!=PC_Variables.ScreenId.ROOM, true);
			}
			break;
		default:
			super.onRequestUiAction(action, args);
			break;
		}
	}

	@Override
	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes,
			int _nSize, int _nWidth, int _nHeight) {
		
		if(_ID ==  JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE) {
			// A null buffer or a length different from the reported size is rejected. The failure
			// dialog is posted to the UI thread, and returning here skips the superclass call.
			if (_bytes == null || _bytes.length != _nSize) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// something is wrong
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
					}
				});
				return;
			} else {
				
				// The screenshot is saved locally before the posting screen starts.
				ImageUtil.saveScreenshotToLocal(_bytes, mActivity);
				Intent intent = null;
				// APPID "21005" selects the old-API posting screen. Every other id uses the
				// current one.
				if(getString(R.string.APPID).equals("21005")) {
					intent = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
				} else {
					intent = new Intent(mActivity, PostFBScreenshotActivity.class);
				}
				startActivityForResult(intent, 216);
			}
		}
		
		// Every buffer id except a failed screenshot also reaches the superclass.
		super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
	}

}
