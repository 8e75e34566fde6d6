// Stand-in for the Kakao SDK StoryProtocol: the Kakao Story login is the stand-in's own, so it is always there.
package com.kakao.helper;

import android.content.Context;

public class StoryProtocol {
    public static boolean existCapriLoginActivityInStory(Context context, boolean projectLogin) {
        return true;
    }
}
