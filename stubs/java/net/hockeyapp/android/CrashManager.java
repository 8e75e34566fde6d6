// Stand-in for the HockeyApp SDK CrashManager: registration is accepted, no crash report is uploaded.
package net.hockeyapp.android;

import android.app.Activity;

public class CrashManager {
    public static void register(Activity activity, String appIdentifier, CrashManagerListener listener) {
    }
}
