// Stand-in for the Kakao SDK LogoutResponseCallback.
package com.kakao;

public abstract class LogoutResponseCallback {
    protected abstract void onSuccess(long userId);

    protected abstract void onFailure(APIErrorResult errorResult);
}
