package jp.elbeza.minime.common.service;

import android.content.Intent;

/**
 * マーケットサービスのインタフェース
 */
public interface MarketIService {
    /**
     * マーケットの有料アプリインテントを取得する。
     * @return アプリURIを持つインテント
     */
    public Intent getMarketPaidIntent();
    /**
     * マーケットのアップデートアプリインテントを取得する。
     * @return アプリURIを持つインテント
     */
    public Intent getMarketUpdateIntent();
}
