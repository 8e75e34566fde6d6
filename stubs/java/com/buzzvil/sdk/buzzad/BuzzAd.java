// Stand-in for the BuzzAd SDK: init and action reports are accepted and dropped.
package com.buzzvil.sdk.buzzad;

import android.app.Activity;

public class BuzzAd {
    public static void init(Activity activity, String appId) {
    }

    public static void actionCompleted(Activity activity) {
    }
}
