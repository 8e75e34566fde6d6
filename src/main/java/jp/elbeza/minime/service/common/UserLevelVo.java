/*
 * Holds four int level figures behind plain getter and setter pairs on top of
 * ColonyBindResultModel. No setter checks its input, so nothing here keeps userLevelExp at or
 * below currentLevelMaxExp or userColonianLevel within maxLevelMaster. A caller that needs those
 * bounds must check them itself, and unset fields read as zero.
 */
package jp.elbeza.minime.service.common;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class UserLevelVo extends ColonyBindResultModel {

    private static final long serialVersionUID = -7147677910639591450L;

    private int currentLevelMaxExp;
    private int maxLevelMaster;
    private int userLevelExp;
    private int userColonianLevel;

    public int getCurrentLevelMaxExp() {
        return currentLevelMaxExp;
    }

    public void setCurrentLevelMaxExp(int currentLevelMaxExp) {
        this.currentLevelMaxExp = currentLevelMaxExp;
    }

    public int getMaxLevelMaster() {
        return maxLevelMaster;
    }

    public void setMaxLevelMaster(int maxLevelMaster) {
        this.maxLevelMaster = maxLevelMaster;
    }

    public int getUserLevelExp() {
        return userLevelExp;
    }

    public void setUserLevelExp(int userLevelExp) {
        this.userLevelExp = userLevelExp;
    }

    public int getUserColonianLevel() {
        return userColonianLevel;
    }

    public void setUserColonianLevel(int userColonianLevel) {
        this.userColonianLevel = userColonianLevel;
    }
}
