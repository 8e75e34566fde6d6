// Stand-in for the GCM client library's GCMRegistrar: the phone's push service answers a registration with an id made on this device, handed to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /**
     * This stub checks nothing, while the library throws when the device cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((device + "/" + context.getPackageName() + "/" + String.join(",", senderIds))
                .getBytes(StandardCharsets.UTF_8)).toString();
        context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClassName(context, context.getPackageName() + ".GCMIntentService").putExtra("registration_id", id));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString("regId", registrationId).commit();
    }

    /**
     * This stub always returns false, where the library returns a flag the app has stored.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
