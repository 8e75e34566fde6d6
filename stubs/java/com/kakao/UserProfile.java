// Stand-in for the Kakao SDK UserProfile: the local user, with an id made from the name.
package com.kakao;

public class UserProfile {
    private static UserProfile cached;
    private final long id;
    private final String nickname;

    UserProfile(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    static long idOf(String name) {
        return name.hashCode() & 0xffffffffL;
    }

    public void saveUserToCache() {
        cached = this;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", nickname=" + nickname + "}";
    }
}
