/*
 * Holds the reply of the authenticated startup call, parsed in StartUpThread.startUpAuthInfo from
 * the "resultData" string.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class StartUpAuthM extends ColonyBindResultModel {
    private static final long serialVersionUID = -5383098810450945478L;

    /**
     * Read after parsing to seed the colonian-info and galaxy-tree notification preferences.
     */
    public NotiSettingsM notiSettings; // プッシュ通知
    public DailyLoginBonusM dailyLoginBonus;    //デイリーログインボーナス
    public long premiumtime;
    public String banFlag;    //バンに引っかかったかどうか- "1":バンに引っかかっている
    public boolean gticket;  //グーグルチケット　決済分
    public boolean istutorialfinish; //チュートリアル完了フラグ
}
