// Stand-in for the Kakao SDK BasicKakaoStoryPostParamBuilder: the parameters of a Kakao Story post.
package com.kakao;

import android.os.Bundle;

public class BasicKakaoStoryPostParamBuilder {

    public enum PERMISSION {
        PUBLIC, FRIENDS, ONLY_ME
    }

    protected final Bundle parameters = new Bundle();
    private PERMISSION permission;

    public BasicKakaoStoryPostParamBuilder setAndroidExecuteParam(String param) {
        parameters.putString("android_exec_param", param);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setIOSExecuteParam(String param) {
        parameters.putString("ios_exec_param", param);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setAndroidMarketParam(String param) {
        parameters.putString("android_market_param", param);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setIOSMarketParam(String param) {
        parameters.putString("ios_market_param", param);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setPermission(PERMISSION permission) {
        this.permission = permission;
        return this;
    }

    public Bundle build() throws KakaoParameterException {
        if (permission == null) {
            throw new KakaoParameterException("permission is not set");
        }
        Bundle result = new Bundle(parameters);
        result.putString("permission", permission.name());
        return result;
    }
}
