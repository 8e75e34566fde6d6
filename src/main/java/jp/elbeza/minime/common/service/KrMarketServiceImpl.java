/*
 * Builds the intent that opens a market app's page for this app, with the market chosen by
 * Variables.MARKETID. getMarketPaidIntent asks for the paid app ids when Variables.APPFREE is
 * true, while getMarketUpdateIntent always uses the regular ids. Both go through one private
 * builder, which returns null for an unhandled market id or when any exception is thrown.
 */
package jp.elbeza.minime.common.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.util.CommonServiceLocator;

/**
 * 韓国市場向け
 * マーケットアプリのインテント取得サービス
 * 画面リンクが必要な場合はこちらを使う
 */
public class KrMarketServiceImpl implements MarketIService {

    private AppInfo appInfo;
    private Activity activity;

    /**
     * コンストラクタ
     * @param activity
     */
    public KrMarketServiceImpl(Activity activity) {
        this.activity = activity;
        this.appInfo = CommonServiceLocator.getInstance().getAppInfo();
    }

    @Override
    public Intent getMarketPaidIntent() {
        if (Variables.APPFREE) {
            return getMarketUpdateIntent(true);
        }
        else {
            return getMarketUpdateIntent(false);
        }
    }

    @Override
    public Intent getMarketUpdateIntent() {
        return getMarketUpdateIntent(false);
    }

    /**
     * マーケットアプリインテント取得
     * @param paidIntentFlag
     * @return
     */
    private Intent getMarketUpdateIntent(boolean paidIntentFlag) {
        Intent intent = null;
        try {
            // paidIntentFlag selects between the paid and the regular app id pair.
            String marketAppId1 =
                    (paidIntentFlag) ? Variables.MARKET_PAID_APPID_1 : Variables.MARKET_APPID_1;
            String marketAppId2 =
                    (paidIntentFlag) ? Variables.MARKET_PAID_APPID_2 : Variables.MARKET_APPID_2;

            switch (Variables.MARKETID) {
            case 1:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + marketAppId1));
                break;
            // Market id 31 targets an explicit component with a custom action. Every "OA" in the
            // app id is replaced by "00", and the result is wrapped as PRODUCT_UPDATE/<id>/0 and
            // sent as bytes in the URI extra; for example, "OA1" becomes PRODUCT_UPDATE/001/0.
            case 31:
                intent = new Intent();
                marketAppId1 = marketAppId1.replaceAll("OA", "00");
                String strMsg = new StringBuilder(128).append("PRODUCT_UPDATE/").append(marketAppId1).append("/0").toString();
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                intent.setAction("COLLAB_ACTION");
                intent.putExtra("com.skt.skaf.COL.URI", strMsg.getBytes());
                intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                break;
            // Other market ids leave intent null, which doUpdateAction treats as having nothing to
            // open.
            default:
                break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}
