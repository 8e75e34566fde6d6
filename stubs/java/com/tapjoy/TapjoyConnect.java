// Stand-in for the Tapjoy SDK TapjoyConnect: the connect fails and no offers are available.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
    private static final TapjoyConnect instance = new TapjoyConnect();

    /**
     * Calls connectFail synchronously, before returning. The real SDK reports only after its
     * network request.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        notifier.connectFail();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void appPause() {
    }

    public void appResume() {
    }

    public void setUserID(String userId) {
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        notifier.getOffersResponseFailed("no offers available");
    }
}
