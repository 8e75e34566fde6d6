// Stand-in for the Kakao SDK MyStoryInfo: the post the KakaoStoryService stand-in made.
package com.kakao;

public class MyStoryInfo {
    private final String id;

    MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
