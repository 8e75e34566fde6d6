// Stand-in for Google Play services GooglePlayServicesUtil: the stand-in plays Play services, so it is available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
