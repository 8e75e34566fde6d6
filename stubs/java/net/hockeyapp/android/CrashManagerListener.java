// Stand-in for the HockeyApp SDK CrashManagerListener.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public String getDescription() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
