// Stand-in for the Flurry analytics SDK FlurryAgent: sessions and events are accepted and dropped.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
