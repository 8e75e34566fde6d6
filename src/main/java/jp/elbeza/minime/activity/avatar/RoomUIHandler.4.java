package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.UserDataUtil;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.PlantItemM;
import jp.elbeza.pocketcolony.jni.data.PlantPosM;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI handler for the room screen. Handles incoming UI action requests for the
 * room: menu visibility, sleep, shower, toilet, plant and galaxy actions, and
 * donut and experience roll-ups.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {

    /**
     * Shown and hidden by ROOM_SHOW_MENU and ROOM_HIDE_MENU; it must be set before those arrive.
     */
    private ColonyMenuType3 menu;
    private PlantM.Crop cropModel;

    /**
     * Per-action start flags, decided anew on each start request and read at its end.
     */
    private boolean isSleep = false;
    private boolean isToilet = false;
    private boolean isShower = false;

    private boolean layerActionFlg = false;
    /**
     * Guards initScreenAfterLayerReady() so it runs once per handler.
     */
    private boolean isInited = false;

    /**
     * Both are cleared when the galaxy popup closes.
     */
    private boolean isQuestPopupOpen = false;
    private boolean isTipPopupOpen = false;

    /**
     * アクションID
     */
    public static enum ACTION_TYPES {
        /**
         * Keys for action costs, passed to dispEmptyActionPoint and UserDataUtil.actionCostOf;
         * *_OTHER entries apply in another user's room.
         */
        ACTION_TOILET,              //トイレ
        ACTION_TOILET_OTHER,        //トイレ（他人の部屋）
        ACTION_TOUCH,               //留守番
        ACTION_SHOWER,              //風呂
        ACTION_SHOWER_OTHER,        //風呂（他人の部屋）
        ACTION_BED,                 //ベッド
        ACTION_BED_OTHER,           //ベッド（他人の部屋）
        ACTION_GIVE_WATER,          //水やり（植木鉢）
        ACTION_GIVE_WATER_OTEHR,    //水やり（植木鉢-他人の部屋）
        ACTION_CROP_PLANT,          //植物収穫（植木鉢）
        ACTION_CROP_TREE,           //植物収穫（大きな木）
        ACTION_CROP_TREE_OTHER,     //植物収穫（大きな木 - 他人の部屋）
        ACTION_PLANT_SEED,          //種まく
        ACTION_POWER,               //パワー注入
        ACTION_HUNGRY,              //生活リズム・空腹
        ACTION_MAX_NUM;
    }

    /**
     * Dispatches native UI requests for the room. Actions with no case here, including the
     * DISABLE_UI, GENERAL_CONFIRMATION, GENERAL_NOTIFICATION and GENERAL_HUNGRY requests this
     * method sends to itself, reach super through default.
     */
    @Override
    protected void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {
        DebugManager.printLog("------ onRequestUiAction action = " + action + " room -------");

        switch (action) {
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH room ---------------");
                // isReadyLayer is set on every enter transition, but the screen setup below runs
                // only on the first one.
                mActivity.isReadyLayer = true;
                if (!isInited) {
                    isInited = true;
                    DebugManager.printLog("---------- RoomUIHandler bbbb -----------");
                    initScreenAfterLayerReady();
                }
                break;
            case ON_PLANT_CLOSE: {////////植木鉢
                // Touch-driven actions are ignored while layerActionFlg is false.
                if (layerActionFlg) {
                    goBackScreen();
                    // The screen is popped first, then native is told the plant view closed.
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_CLOSE.value(), "");
                }
            }
            break;
            case ON_PLANT_SEED_START: {////////植木鉢
                JSONObject jsonData = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) args[0]);
                try {
                    // A false boolVal does nothing. A missing key throws JSONException, which is
                    // only logged.
                    if (jsonData.getBoolean("boolVal")) {
                        // The plant screen opens only when the plant inventory menu setting is on;
                        // otherwise the menu alert is shown.
                        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.plantinventory) {
                            pushUserInterface(PC_Variables.ScreenId.PLANT);
                        } else {
                            showMenuAlert();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case SHOW_USER_POINT_CHANGE: {
                // args[0] must be an Integer; a null or other type fails on the cast or the
                // unboxing.
                int expDiff = (Integer) args[0];
                DebugManager.printLog("-------- SHOW_USER_POINT_CHANGE -------");
                animateDifference(0, expDiff);
            }
            break;
            case ENTER_DOOR: {
                loadToMoveToPlanet(PocketColonyDirector.getInstance().getRoomMid(),
                        PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
            }
            break;
            case ON_ROOM_TOUCH_BOARD: {////////BOARD
                if (layerActionFlg) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.bbs) {
                        Intent intent = new Intent(mActivity, BoardActivity.class);
                        intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
                        intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                        // Board and timeline share request code 37740; present, visitor list, shop
                        // and mini-mail use startActivity and return no result.
                        startActivityForResult(intent, 37740);
                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        // The badge flag is cleared after launching, and saved only if it was set,
                        // so an unset badge costs no write.
                        if (badge.mybbsFlag) {
                            badge.mybbsFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_TIMELINE: {////////TIMELINE
                if (layerActionFlg) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.timeline) {
                        Intent intent = new Intent(mActivity, CommonListActivity.class);
                        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
                        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                        startActivityForResult(intent, 37740);


                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge.mynewsFlag) {
                            badge.mynewsFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_PRESENT: {////////PRESENT
                if (layerActionFlg) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
                        Intent intent = new Intent(mActivity, CommonListActivity.class);
                        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
                        startActivity(intent);

                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge.postboxFlag) {
                            badge.postboxFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_REFREGERATOR: {////////REFREGERATOR
                if (layerActionFlg) {
                    DebugManager.printLog("------ ROOM_TOUCH_REFREGERATOR -------");
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.food) {
                        Intent intent = new Intent(mActivity, RecipeActivity.class);
                        // Tells the recipe screen whether this is the user's own room; tab 1 is
                        // preselected.
                        intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().isMyRoom());
                        intent.putExtra("ba_recipe_tab", 1);
                        startActivityForResult(intent, 37673);
                    } else {
                        showMenuAlert();
                    }
                }
            }
            break;
            case ROOM_HIDE_MENU: {
                menu.setVisibility(View.GONE);
            }
            break;
            case ROOM_SHOW_MENU: {
                menu.setVisibility(View.VISIBLE);
            }
            break;
            case ON_ROOM_PUSH_BELL: {
                if (layerActionFlg) {
                    updateVisitorMedal();
                }
            }
            break;
            case ON_ROOM_TOUCH_START: {////////VISITOR LIST
                if (layerActionFlg) {
                    // Only the owner opens the visitor list; in another's room a touch action is
                    // sent to native instead.
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
                            Intent intent = new Intent(mActivity, CommonListActivity.class);
                            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
                            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                            intent.putExtra("visit_is_mine", true);
                            startActivity(intent);
                        } else {
                            showMenuAlert();
                        }
                    } else {
                        // With too few action points the method returns at once; nothing follows
                        // the switch, so this acts like break.
                        if (!dispEmptyActionPoint(ACTION_TYPES.ACTION_TOUCH)) {
                            return;
                        }
                        // DISABLE_UI has no case here and is handled by super before native starts
                        // the touch action.
                        onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_TOUCH_ACTION_START.value(), "");
                    }
                }
            }
            break;
            case ON_ROOM_TOUCH_ACTION_END: {
                SoundEffectManager.getInstance().playSoundEffects(10);
                // The foot stamp is sent only after native reports the touch action ended.
                sendFootStamp();
            }
            break;
            case ON_SLEEP_START: {
                if (layerActionFlg) {
                    SpecialActionM m = (SpecialActionM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        // The flag only becomes true here when dispEmptyActionPoint passes; the
                        // isForce, isExist and isMove checks below can still clear it, and native
                        // sleep starts only if all of them leave it true.
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED)) {
                            isSleep = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER)) {
                            isSleep = true;
                        }

                    }
                    // When not forced, the own room gets a confirmation that carries the bed's
                    // action cost and ACTION_TYPES.ACTION_BED, so the reply can name the action;
                    // another's room only gets a notice.
                    if (!m.isForce) {
                        isSleep = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_sleepy), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_BED)),
                                    ACTION_TYPES.ACTION_BED);
                        } else {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_sleepy));
                        }
                    } else {
                        if (!m.isExist) {
                            isSleep = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_sleepy));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_sleepy));
                            }
                        } else {
                            // The bed exists but cannot be moved to, so the menu is shown again
                            // instead of being hidden.
                            if (!m.isMove) {
                                isSleep = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_bed));
                                showMenu();
                            }
                        }
                    }
                    // Native start and hiding the menu happen together, only after every check
                    // above has passed.
                    if (isSleep) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_LACK_OF_DONUT: {
                Bundle data = NotificationDialog.makeBundle(
                        getString(R.string.l_not_enough_dona),
                        getString(R.string.m_not_enough_dona), 2, 37761);
                showDialog(58764, data);
            }
            break;
            case ON_SHOWER_START: {
                if (layerActionFlg) {
                    SpecialActionM m = (SpecialActionM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        // Same rules as sleep: the flag can only be set here and is cleared by any
                        // failed check below.
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER)) {
                            isShower = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER)) {
                            isShower = true;
                        }
                    }
                    if (!m.isForce) {
                        isShower = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_bath), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER)),
                                    ACTION_TYPES.ACTION_SHOWER);
                        } else {
                            // Unlike sleep and toilet, this notice also passes the other-room
                            // shower cost as an extra argument.
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_bath),
                                    UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER_OTHER));
                        }
                    } else {
                        if (!m.isExist) {
                            isShower = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_bath));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_bath));
                            }

                        } else {
                            if (!m.isMove) {
                                isShower = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_bath));
                                showMenu();
                            }
                        }

                    }
                    // Native shower starts and the menu hides only when every check above has
                    // passed.
                    if (isShower) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_TOILET_START: {
                if (layerActionFlg) {
                    SpecialActionM m = (SpecialActionM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], SpecialActionM.class);
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        // Same rules as sleep: the flag is set only on enough action points, then
                        // cleared by any failed check below.
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET)) {
                            isToilet = true;
                        }
                    } else {
                        if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER)) {
                            isToilet = true;
                        }
                    }
                    if (!m.isForce) {
                        isToilet = false;
                        if (PocketColonyDirector.getInstance().isMyRoom()) {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_CONFIRMATION,
                                    getString(R.string.l_health_check),
                                    String.format(getString(R.string.m_health_noneed_alert_toilet), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_TOILET)),
                                    ACTION_TYPES.ACTION_TOILET);
                        } else {
                            onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                    getString(R.string.l_health_check),
                                    getString(R.string.m_health_other_noneed_alert_toilet));
                        }
                    } else {
                        if (!m.isExist) {
                            isToilet = false;
                            if (PocketColonyDirector.getInstance().isMyRoom()) {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_noexist_alert_toilet));
                            } else {
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_health_check),
                                        getString(R.string.m_health_other_noexist_alert_toilet));
                            }
                        } else {
                            if (!m.isMove) {
                                isToilet = false;
                                onRequestUiAction(ALSL_ACTION_ID.GENERAL_NOTIFICATION,
                                        getString(R.string.l_cant_move), getString(R.string.m_cant_move_toilet));
                                showMenu();
                            }
                        }
                    }
                    // Native toilet starts and the menu hides only when every check above has
                    // passed.
                    if (isToilet) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_START.value(), "");
                        hideMenu();
                    }
                }
            }
            break;
            case ON_HUNGRY_START: /////HUNGRY
                if (layerActionFlg) {
                    // The hungry request is passed on to super through default.
                    onRequestUiAction(ALSL_ACTION_ID.GENERAL_HUNGRY);
                }
                break;
            case ON_SLEEP_COMPLETE: {
                updateParamForSleep();
            }
            break;
            case ON_SHOWER_COMPLETE: {
                updateParamForShower();
            }
            break;
            case ON_TOILET_COMPLETE: {
                updateParamForToilet();
            }
            break;
            case ON_ROOM_TOUCH_MINIMAIL: {////////MINIMAIL 1:1 TALK
                if (layerActionFlg) {
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge.minimailFlag) {
                        badge.minimailFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                    Intent intent = OneToOneTalkActivity.newIntent(mActivity);
                    startActivity(intent);
                }
            }
            break;

            case ON_ROOM_TOUCH_SHOP: {////////SHOP
                if (layerActionFlg) {
                    Intent intent = new Intent(mActivity, GeneralShopActivity.class);
                    intent.putExtra("ba_from_room", true);
                    startActivity(intent);
                }
            }
            break;
            case ON_PLANT_SEED_COMPLETE: {////////PLANT SEED
                // Unlike the harvest, power and present cases, this is not gated by
                // layerActionFlg; too few points ends the case before the seed is sent.
                if (!dispEmptyActionPoint(ACTION_TYPES.ACTION_PLANT_SEED)) {
                    break;
                }
                PlantPosM item = (PlantPosM) PocketColonyDirector.getInstance()
                        .getObjectFromDataJson((String) args[0], PlantPosM.class);
                onSendPlantSeed(item);
            }
            break;
            case ON_PLANT_HARVEST_START: {////////PLANT HARVEST
                // && short-circuits, so action points are checked only while layerActionFlg is
                // true.
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    PlantItemM item = (PlantItemM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    onSendPlantCrop(item);
                }
            }
            break;
            case ON_PLANT_REMOVE_START: {////////PLANT REMOVE
                if (layerActionFlg) {
                    JSONObject jsonData = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) args[0]);
                    try {
                        // Catching Exception also covers a missing "intVal" key, which is logged
                        // and sends nothing.
                        onSendPlantRemove(jsonData.getInt("intVal"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case ON_PLANT_REMOVE_CONFIRM: {////////PLANT REMOVE
                Bundle data = NotificationDialog.makeBundle(
                        getString(R.string.l_only_6_possible),
                        getString(R.string.l_plant_remove_info),
                        2, 37697);
                showDialog(58764, data);
            }
            break;
            case ON_PLANT_PRESENT_START: {
                // Presenting a plant is charged as ACTION_CROP_PLANT. The UI is disabled before
                // the crop info is requested.
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
                    PlantItemM item = (PlantItemM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    getPlantCropInfo(item);
                }
            }
            break;
            case ON_PLANT_POWER_START: {
                if (layerActionFlg && dispEmptyActionPoint(ACTION_TYPES.ACTION_POWER)) {
                    PlantItemM item = (PlantItemM) PocketColonyDirector.getInstance()
                            .getObjectFromDataJson((String) args[0], PlantItemM.class);
                    onSendPlantPower(item);
                }
            }
            break;
            case ON_CROP_ADAPT_COMPLETE: {
                // cropModel is fetched from the director only while it is null; once set, later
                // crop completions reuse the same object.
                if (cropModel == null) {
                    cropModel = PocketColonyDirector.getInstance().getPlantCropObj();
                }
                onSuccessPlantCrop(cropModel);
            }
            break;
            case ON_CROP_FOR_PRESENT_COMPLETE: {
                onStartPlantPresent();
            }
            break;
            case ON_TOUCH_DOOR: {
                onRequestUiAction(ALSL_ACTION_ID.DISABLE_UI);
            }
            break;
            // No break follows this case, so execution falls through into ON_ROLLUP_EXP_BYONE and
            // showExp() also runs after every one-by-one donut roll-up.
            case ON_ROLLUP_DONA_BYONE:  {
                // isDonaBigSet is false for one-by-one roll-ups and true for set roll-ups below.
                isDonaBigSet = false;
                showRewardDonaByOne(1);
            }
            case ON_ROLLUP_EXP_BYONE: {
                showExp();
            }
            break;
            case ON_COMPLETE_DROP_EXP:  {
                // The popup flags are cleared before checkCommonMessage() so that it sees the drop
                // as done.
                nowShowingPopup = false;
                alreadyOnCompleteDropExp = true;
                checkCommonMessage();
            }
            break;
            case ON_CHECK_QUEST_QUEUE: {
                checkCommonMessage();
            }
            break;
            case ON_GALAXY_POPUP_CLOSE: {
                // Both popup flags are cleared before the galaxy menu closes.
                isQuestPopupOpen = false;
                isTipPopupOpen = false;
                closeGalaxyMenu();
            }
            break;
            case ON_SHOW_MENU:  {
                showAllMenu();
            }
            break;
            case ON_HIDE_MENU: {
                hideAllMenu();
            }
            break;
            case ON_SHOW_GALAXY_MENU: {
                showGalaxyMenu();
            }
            break;
            case ON_EXIT_GALAXY_MAP: {

            }
            break;
            case ON_SPOTLIGHT_SCENE_START:  {
                hideAllMenu();
                // Menus are hidden before super handles the spotlight start.
                super.onRequestUiAction(action, args);
            }
            break;
            case ON_SPOTLIGHT_SCENE_CLOSE:  {
                String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String) args[0], "type");
                // A null type takes the else branch. A non-numeric type makes parseInt throw, and
                // nothing here catches it. Type 11 skips showAllMenu and super.
                if (type != null && Integer.parseInt(type) == 11) {
                    gotoGalaxpMap();
                } else {
                    showAllMenu();
                    super.onRequestUiAction(action, args);
                }
            }
            break;
            case ON_COOK_COMPLETE: {
                // Both cook flags are set true before cookCompleteSend() runs.
                cookAnimationCompleteFlag = true;
                cookSendCompleteFlag = true;
                cookCompleteSend();
            }
            break;
            case ON_ROLLUP_DONA_BYSET: {
                isDonaBigSet = true;
                String szTemp = (String) args[0];
                JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
                int isMaster = 0;
                int donut = 0;
                try {
                    isMaster = jsondata.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // master == 1 shows the sum of paid and free donuts, for example 30 paid plus 20
                // free shows 50. A missing "master" leaves 0 and takes the value path.
                if (isMaster == 1) {
                    updateDonutWithMaster(PocketColonyDirector.getInstance().getAmount().getDonapayamt()
                            + PocketColonyDirector.getInstance().getAmount().getDonafreeamt());
                } else {
                    try {
                        // If "value" is missing, donut stays 0 and updateDonut(0) is still called.
                        donut = jsondata.getInt("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateDonut(donut);
                }
            }
            break;
            case ON_ROLLUP_EXP_BYSET: {
                String szTemp = (String) args[0];
                JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
                int isMaster = 0;
                int level = 0;
                int exp = 0;
                int expMax = 0;
                try {
                    // A missing "master" leaves 0, so the level, exp and expMax path is used.
                    isMaster = jsondata.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isMaster == 1) {
                    updateExpWithMaster();
                } else {
                    try {
                        // The keys are read in order. If one is missing, the ones read before it
                        // keep their values and the rest stay 0; for example, a missing "expMax"
                        // passes level, exp and 0.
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
            case ON_DONA_BALANCE_SET: {
                // The big donut flag is reset before the balance is refilled.
                alreadyShownBigDona = false;
                fillDonaInfo();
            }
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
            case ON_CLOSE_COORDIEVENT: {
                closeFashionFever();
                showAllMenu();
            }
            break;
            case ON_SHOW_MY_PROFILE: {
                if (!ifShowProfileTip()) {
                    // The tap event is logged only on the planet, and nothing opens while the
                    // profile tip is shown.
                    if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) FlurryAgent.logEvent(getString(R.string.f_tap_visualmyavater));
                    // The second argument is true whenever the current screen is not ROOM.
                    mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), (mMyScreenId != PC_Variables.ScreenId.ROOM), true);
                }
            }
            break;
            default:
                super.onRequestUiAction(action, args);
                break;
        }
    }

}
