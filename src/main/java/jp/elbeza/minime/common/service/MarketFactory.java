/*
 * Returns the market service used to build update intents, creating a new KrMarketServiceImpl for
 * the given activity on each call.
 */
package jp.elbeza.minime.common.service;

import android.app.Activity;

/**
 * マーケットサービスを取得する Factory）
 * 地域によって実装切り替え
 */
public class MarketFactory {

    /**
     * 市場のサービスを取得する
     * @param activity
     * @return
     */
    public static MarketIService getMarketService(Activity activity) {
        MarketIService service = null;
        service = new KrMarketServiceImpl(activity);
        return service;
    }
}
