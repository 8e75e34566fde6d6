/*
 * A singleton that decides whether the player's current stomach value covers an action's cost.
 * checkActionCost projects the stored stomach forward by regeneration time, using
 * PocketColonyDirector's server and client time values. It caps the result at the maximum and
 * compares it with actionCostOf, which reads each action's cost from the startup parameters.
 */
package jp.elbeza.minime.utility;

import jp.elbeza.minime.activity.avatar.RoomUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.startup.ActivityParamsM;

public class UserDataUtil {
    
    private volatile static UserDataUtil instance = null;

    /**
     * The lock is taken on every call, so threads that race still get one shared instance.
     */
    public static UserDataUtil getInstance() {
        synchronized (UserDataUtil.class) {
            if (instance == null) {
                instance = new UserDataUtil();
            }
        }
        return instance;
    }
    
    public boolean checkActionCost(RoomUIHandler.ACTION_TYPES actionType) {
        StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
        // Seconds since the regeneration base time, shifted by system time minus bound client
        // time, plus the past_second already stored.
        long pastSecond = System.currentTimeMillis() / 1000 - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + stomach.getPast_second();
        // Gains one point per rate seconds, truncated: stomach 10 with pastSecond 300 and rate 60
        // gives 15.
        int now_stomach = stomach.getStomach() + (int)(pastSecond / stomach.getRate());
        // With a maximum of 12, that 15 becomes 12, so a cost of 8 returns true.
        if(now_stomach >= stomach.getStomachMax()) {
            now_stomach = stomach.getStomachMax();
        }
        return (now_stomach >= actionCostOf(actionType) ? true : false); 
    }
    
    /**
     * Action types not listed cost 0, so checkActionCost passes for them whenever the projected
     * stomach is at least 0.
     */
    public int actionCostOf(RoomUIHandler.ACTION_TYPES actionType) {
        ActivityParamsM.StomachCost stomachCost = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.stomach_cost;
        int actionCost = 0;
        switch (actionType) {
            case ACTION_TOILET:             actionCost = stomachCost.room_toilet_mine; break;
            case ACTION_TOILET_OTHER:       actionCost = stomachCost.room_toilet_to; break;
            case ACTION_SHOWER:             actionCost = stomachCost.room_bath_mine; break;
            case ACTION_SHOWER_OTHER:       actionCost = stomachCost.room_bath_to; break;
            case ACTION_BED:                actionCost = stomachCost.room_sleep_mine; break;
            case ACTION_BED_OTHER:          actionCost = stomachCost.room_sleep_to; break;
            case ACTION_GIVE_WATER:         actionCost = stomachCost.tree_watering_mine; break;
            case ACTION_GIVE_WATER_OTEHR:   actionCost = stomachCost.tree_watering_to; break;
            case ACTION_TOUCH:              actionCost = stomachCost.room_touch_to; break;
            case ACTION_CROP_PLANT:         actionCost = stomachCost.plant_crop_mine; break;
            case ACTION_CROP_TREE:          actionCost = stomachCost.tree_crop_mine; break;
            case ACTION_CROP_TREE_OTHER:    actionCost = stomachCost.tree_crop_to; break;
            case ACTION_PLANT_SEED:         actionCost = stomachCost.plant_seed_mine; break;
            case ACTION_POWER:              actionCost = stomachCost.plant_grow_power_mine; break;
            default:                        break;
        }
        return actionCost;
    }
    
}
