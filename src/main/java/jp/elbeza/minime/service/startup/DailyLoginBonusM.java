package jp.elbeza.minime.service.startup;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class DailyLoginBonusM extends ColonyBindResultModel {

    public static class Common extends ColonyBindResultModel {
        public String itemkind;  // アイテム種別  MONEY,PRODUCT,ITEM
        public int itemno;       // アイテム番号  PRODUCT,PRODUCTの場合はitemno.txt参照
        public String itemtype;  // アイテムタイプ  NORMAL,FESTIVAL etc
        public int pngchksum;    // png(special以外)、zip(special)のchecksum pngchecksum.txt参照
    }

    public static class Reward extends Common   {
        public int count;
        public String itemname;
    }

    public static class Data extends Common {
        public int sealid; //ALLの時は0
    }

    public int bonusid; //login_bonus_master.bonusid(int)
    public long starttime; // スタート時刻(epoch秒)
    public long endtime;  // エンド時刻(epoch秒)
    public String checkterm;// チェック期間 DAY, HOUR, WEEK, etc
    public int targetidx;  //現在進行中のインデックス番号  0=ALLの場合はstarttimeから計算して
    public ArrayList<Reward> rewards; //リワード
    public ArrayList<Data> datas; //スタンプデータ

}
