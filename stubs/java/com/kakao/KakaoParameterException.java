// Stand-in for the Kakao SDK KakaoParameterException.
package com.kakao;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
