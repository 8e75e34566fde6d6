package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class ActivityParamsM extends ColonyBindResultModel {
    private static final long serialVersionUID = -4545437311169484478L;

    public static class TimeOfTerm extends ColonyBindResultModel {
        public long bath; // 時間単位sec ブラシ　お風呂
        public long sleep; // 時間単位sec Zzz
        public long toilet; // 時間単位sec トイレ
        public long login_bonus_term; // 時間単位msec 1:mainactivityclientruntask(時間表示用) 2:プレゼント保持日(日) 3:初回ボーナス終了日(日) 4:有効期限（日）
        public int bbs_resubmit; // 時間単位sec 掲示板の再投稿遅延時間
        public int stomach_auto_recover; // 10分おきに上昇するポイントが環境と設定で異なるため、10分を１回として、何回上昇させればよいかを指定。
        public int stomach_recovery; // １回毎の上昇ポイント（latest ver. or once/10min）
        public int sleep_continual_play; // 時間単位sec 連続寝る処理の周期

    }

    /************************************************************************
     * 満腹度残量による行動制限有効化.
     */
    public boolean act_limit_by_status;

    /************************************************************************
     * 時間パラメータ設定.
     */
    public TimeOfTerm time_of_term;

    /************************************************************************
     * 満腹度・機嫌ポイント D
     */
    public int point_stomach_recovery; // ごはん機嫌ポイントの回復量

    public static class StomachCost extends ColonyBindResultModel {
        public int plant_crop_mine; // 自分のエサやり　満腹度　G
        public int plant_grow_power_mine; // 葉っぱパウダー　A
        public int plant_seed_mine; // 自分の種　満腹度　E
        public int tree_crop_mine; // 自分のTREE 満腹度(収穫)　H
        public int tree_crop_to; // 店のTREE 満腹度(収穫)　I
        public int tree_watering_mine; // 自分のTREE 満腹度(水やり)　F
        public int tree_watering_to; // 店のTREE 満腹度(水やり)　I
        public int room_bath_mine; // フロ　自分の家 C
        public int room_bath_to; // フロ　訪問先の家　D
        public int room_sleep_mine; // 寝る　自分の家 C
        public int room_sleep_to; // 寝る　訪問先の家　D
        public int room_toilet_mine; // トイレ　自分の家 B
        public int room_toilet_to; // トイレ　訪問先の家　C
        public int room_touch_to; // タッチ　自分の家 [Minime]
                                  // カッコで囲んでいる[Minime]は、PocketColony3で動作していないことを表す

    }

    public StomachCost stomach_cost;

    public static class DonaCost extends ColonyBindResultModel {
        public int present_fee; // 送信手数料
        public int stomach_recovery; // 1/10min如何にかかわらず
    }

    public DonaCost dona_cost;

}
