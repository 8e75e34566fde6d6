// Stand-in for the Kakao SDK Session: a Kakao Story login opens at once for a local user (system property stub.kakao.user).
package com.kakao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session current = new Session();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final List<SessionCallback> callbacks = new ArrayList<SessionCallback>();
    private String userName;
    private boolean opened;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(SessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(SessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isClosed() {
        return !opened;
    }

    public boolean isProjectLogin() {
        return false;
    }

    /** The login of the stand-in: the local user signs in without a screen. */
    public void open(AuthType authType, Activity activity) {
        userName = System.getProperty("stub.kakao.user", "Local Player");
        notifyOpened();
    }

    /** Opens again for the user who logged in before; false when there is none. */
    public boolean implicitOpen() {
        if (userName == null) {
            return false;
        }
        notifyOpened();
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // the stand-in opens no login screen, so no result belongs to it
        return false;
    }

    String getUserName() {
        return opened ? userName : null;
    }

    void close() {
        opened = false;
        userName = null;
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }

    private void notifyOpened() {
        final List<SessionCallback> targets = new ArrayList<SessionCallback>(callbacks);
        for (SessionCallback callback : targets) {
            callback.onSessionOpening();
        }
        opened = true;
        post(new Runnable() {
            @Override
            public void run() {
                for (SessionCallback callback : targets) {
                    callback.onSessionOpened();
                }
            }
        });
    }
}
