// Stand-in for the Facebook account behind the SDK 3.x stand-in: the local user and its own small friend list.
package com.facebook;

final class LocalUser {
    /** Friends of every local user. */
    static final String[] FRIENDS = {"Aoi Sato", "Ben Miller", "Chika Mori"};

    private LocalUser() {
    }

    /** The name typed at the login: the system property stub.facebook.user, else a default. */
    static String name() {
        return System.getProperty("stub.facebook.user", "Local Player");
    }

    /** A stable numeric id made from the name. */
    static String idOf(String name) {
        return String.valueOf(100000000000000L + (name.hashCode() & 0xffffffffL));
    }

    static String userNameOf(String name) {
        return name.toLowerCase().replace(' ', '.');
    }
}
