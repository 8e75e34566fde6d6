// Stand-in for Google Play services GoogleAuthUtil: grants the local account a token made from its name and the scope.
package com.google.android.gms.auth;

import android.content.Context;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        return "local-google-" + Integer.toHexString((accountName + " " + scope).hashCode());
    }
}
