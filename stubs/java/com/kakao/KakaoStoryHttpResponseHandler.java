// Stand-in for the Kakao SDK KakaoStoryHttpResponseHandler: the answer of a KakaoStoryService request.
package com.kakao;

public abstract class KakaoStoryHttpResponseHandler<T> {
    protected abstract void onHttpSuccess(T result);

    protected abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

    protected abstract void onNotKakaoStoryUser();

    protected abstract void onFailure(APIErrorResult errorResult);
}
