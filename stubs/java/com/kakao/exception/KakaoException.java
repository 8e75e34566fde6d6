// Stand-in for the Kakao SDK KakaoException.
package com.kakao.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
