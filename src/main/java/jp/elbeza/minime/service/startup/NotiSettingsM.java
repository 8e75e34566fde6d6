/*
 * Holds push notification settings: a pushngstart and pushngend pair and fourteen per-category
 * flags, p01 to p14.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class NotiSettingsM extends ColonyBindResultModel {
    private static final long serialVersionUID = 2180204267558690594L;

    public String pushngstart;
    public String pushngend;

    public boolean p01; //  位置情報共有通知
    public boolean p02; //  時限リワード通知
    public boolean p03; //  掲示板通知
    public boolean p04; //  お知らせ通知（管理者からの通知）
    public boolean p05; //  ユーザー毎週通知
    public boolean p06; //  おはなし
    public boolean p07; //  コロニアン情報
    public boolean p08; //  フレンド通知
    public boolean p09; //  フレンド申請通知
    /**
     * p07 and p13 are copied into local preferences by StartUpThread.startUpAuthInfo when those
     * preference keys are not yet stored.
     */
    public boolean p10; //  プレゼント通知
    public boolean p11; //  フリマ通知
    public boolean p12; //  最新ガチャ通知
    public boolean p13; //  ツリー進化通知
    public boolean p14; //  足あと通知
}
