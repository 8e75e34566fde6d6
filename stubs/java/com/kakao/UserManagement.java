// Stand-in for the Kakao SDK UserManagement: the profile of the stand-in's local user, and logout.
package com.kakao;

public class UserManagement {

    /**
     * The stub never calls onNotSignedUp: a signed-in local user always gets a profile.
     */
    public static void requestMe(final MeResponseCallback callback) {
        final String name = Session.getCurrentSession().getUserName();
        Session.post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    callback.onSessionClosedFailure(new APIErrorResult(-401, "session is closed"));
                } else {
                    callback.onSuccess(new UserProfile(UserProfile.idOf(name), name));
                }
            }
        });
    }

    public static void requestLogout(final LogoutResponseCallback callback) {
        final String name = Session.getCurrentSession().getUserName();
        Session.getCurrentSession().close();
        Session.post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    callback.onFailure(new APIErrorResult(-401, "session is closed"));
                } else {
                    callback.onSuccess(UserProfile.idOf(name));
                }
            }
        });
    }
}
