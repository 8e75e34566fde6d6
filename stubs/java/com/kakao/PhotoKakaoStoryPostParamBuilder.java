// Stand-in for the Kakao SDK PhotoKakaoStoryPostParamBuilder: a photo post's parameters.
package com.kakao;

public class PhotoKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {

    public PhotoKakaoStoryPostParamBuilder(String[] imageURLs) {
        parameters.putStringArray("image_url_list", imageURLs);
    }

    public PhotoKakaoStoryPostParamBuilder setContent(String content) {
        parameters.putString("content", content);
        return this;
    }
}
