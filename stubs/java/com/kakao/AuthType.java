// Stand-in for the Kakao SDK AuthType.
package com.kakao;

public enum AuthType {
    KAKAO_STORY
}
