// Stand-in for the GCM client library's GCMRegistrar: there is no push service, so the device never gets a registration id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        // no push service answers: no registration id arrives
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
