// Stand-in for the Facebook SDK 3.x Session: a login opens at once for a local user (LocalUser), the token stays in the app's preferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    private static final String PREFS = "com.facebook.stub.session";
    private static Session activeSession;

    private final SharedPreferences prefs;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;
    private String userName;

    public Session(Context context) {
        // Unlike the SDK, this stub opens again from any state: the SDK throws
        // UnsupportedOperationException when openForRead is called on a session that is already
        // open or closed.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        accessToken = prefs.getString("token", null);
        userName = prefs.getString("user", null);
        String saved = prefs.getString("permissions", "");
        if (saved.length() > 0) {
            permissions.addAll(Arrays.asList(saved.split(",")));
        }
        state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state == SessionState.CREATED_TOKEN_LOADED || allowLoginUI) {
            setActiveSession(session);
            session.openForRead(new OpenRequest(activity).setCallback(callback));
            return session;
        }
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
        // the token already stays in the preferences, so nothing else needs keeping
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /** The login of the stand-in: the local user (a cached one, else LocalUser.name()) signs in without a dialog. */
    public void openForRead(OpenRequest request) {
        if (request.callback != null && !callbacks.contains(request.callback)) {
            callbacks.add(request.callback);
        }
        addPermissions(request.permissions.isEmpty() ? Arrays.asList("public_profile") : request.permissions);
        if (userName == null) {
            userName = LocalUser.name();
        }
        accessToken = "local-token-" + LocalUser.idOf(userName);
        state = SessionState.OPENED;
        save();
        notifyCallbacks(SessionState.OPENED);
    }

    /** Granted at once; on a session not yet open they are granted when it opens. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // The SDK throws UnsupportedOperationException when new permissions are requested on a
        // session that is not open, while this stub never throws here.
        addPermissions(request.permissions);
        if (isOpened()) {
            state = SessionState.OPENED_TOKEN_UPDATED;
            save();
            notifyCallbacks(state);
        }
    }

    /**
     * Unlike the SDK, which reports the new CLOSED state to the status callbacks, this stub closes
     * without calling any of them.
     */
    public void closeAndClearTokenInformation() {
        prefs.edit().clear().commit();
        accessToken = null;
        userName = null;
        permissions.clear();
        state = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // the stand-in opens no login screen, so no result belongs to it
        return false;
    }

    String getUserName() {
        return userName;
    }

    private void addPermissions(List<String> list) {
        for (String p : list) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
    }

    private void save() {
        prefs.edit().putString("token", accessToken).putString("user", userName)
                .putString("permissions", TextUtils.join(",", permissions)).commit();
    }

    private void notifyCallbacks(final SessionState newState) {
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
