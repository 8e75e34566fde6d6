/*
 * Holds one on/off flag per menu feature; it arrives inside StartUpNoAuthM as menusetting.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class MenuSetting extends ColonyBindResultModel {
    private static final long serialVersionUID = -4313620287310501020L;

    public boolean planethome; // ホームプラネット
    public boolean planetrandom; // ランダムプラネット
    public boolean planetvisitor; // ビジタープラネット
    public boolean medal; // メダル
    public boolean quest; // クエスト
    public boolean shop; // オンラインショップ
    public boolean sceneinventory; // シーンインベントリー
    public boolean face; // フェイスエディター
    public boolean fashion; // フォッションエディター
    public boolean food; // 机
    public boolean gachalist; // ガチャリスト
    public boolean bbs; // 掲示板
    public boolean timeline; // タイムライン
    public boolean onetoonetalk; // おはなし
    public boolean visitorlist; // ビジターリスト
    public boolean friend; // ともだち
    public boolean fleamarket; // フリマ
    public boolean friendlyranking; // フレンドリーランキング
    public boolean presentlist; // プレゼントリスト
    public boolean plantinventory; // 植物リスト
    public boolean newcsform; // C/S申請
    public boolean eventcode; // イベントコード
    public boolean fbcamera; // FBカメラ
    public boolean adv1; // 広告1
    public boolean fbgachalist; // FBガチャ
    public boolean visitorranking; // 足あとランキング
    public boolean coordievent; // ギフトイベント
    public boolean stylebook; // 作り方本
    public boolean stylebookplanet; // 作り方本View
    public boolean coordieventplanet; // ギフトイベントView
    public boolean afflink; // アフィリンク
    public boolean buynow; // すぐかう

    /**
     * Without this constructor every flag would start false; here 21 of the 32 flags start true
     * and 11 start false, so core features such as home planet, shop and friends are on while flea
     * market, event code, ads, style book, gift events, affiliate links and buy-now start off.
     */
    public MenuSetting() {
        this.planethome = true;
        this.planetrandom = true;
        this.planetvisitor = true;
        this.medal = true;
        this.quest = true;
        this.shop = true;
        this.sceneinventory = true;
        this.face = true;
        this.fashion = true;
        this.food = true;
        this.gachalist = true;
        this.bbs = true;
        this.timeline = true;
        this.onetoonetalk = true;
        this.visitorlist = true;
        this.friend = true;
        this.fleamarket = false;
        this.friendlyranking = true;
        this.presentlist = true;
        this.plantinventory = true;
        this.newcsform = true;
        this.eventcode = false;
        this.fbcamera = true;
        this.adv1 = false;
        this.fbgachalist = false;
        this.visitorranking = false;
        this.coordievent = false;
        this.stylebook = false;
        this.stylebookplanet = false;
        this.coordieventplanet = false;
        this.afflink = false;
        this.buynow = false;
    }
}
