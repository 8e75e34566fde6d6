// Stand-in for the AppsFlyer SDK AppsFlyerLib: install tracking is accepted and dropped.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    public static void setCurrencyCode(String currencyCode) {
    }

    public static void setUseHTTPFalback(boolean useHttpFallback) {
    }

    public static void sendTracking(Context context) {
    }
}
