/*
 * Holds premium status values: a type number, remaining time in seconds and days, a percentage add
 * rate, and banner display settings.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class DonaPremiumM extends ColonyBindResultModel {

    private static final long serialVersionUID = -4569408299114735135L;
    
    public int premiumno; // プレミアム種別ID 0:なし 1～：プレミアム種別ID
    public long premiumleftsec; // プレミアム残り時間時間(秒)（※１）
    public int premiumrate; // 加算レート（パーセント）
    public long premiumtime; // プレミアム残り日数
    public boolean banneron; // バナー表示の有無
    public long bannershowing; // バナーの表示还の時間(秒)
    public int bannerdelay; // バナーの遅延（秒）
}
