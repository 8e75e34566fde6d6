// Stand-in for the Kakao SDK KakaoStoryService: photo upload and post for the local user, kept on this device only.
package com.kakao;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.List;

public class KakaoStoryService {

    public enum StoryType {
        PHOTO
    }

    private static int postCount;

    public static void requestMultiUpload(final KakaoStoryHttpResponseHandler<String[]> handler, List<File> files) {
        final boolean open = Session.getCurrentSession().getUserName() != null;
        final String[] urls = new String[files.size()];
        File missing = null;
        for (int i = 0; i < urls.length; i++) {
            File file = files.get(i);
            if (!file.isFile()) {
                missing = file;
            }
            // The URIs of the local files stand in for image URLs. The real service uploads the
            // files and returns the URLs they get on its server.
            urls[i] = Uri.fromFile(file).toString();
        }
        final File notFound = missing;
        Session.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    handler.onHttpSessionClosedFailure(new APIErrorResult(-401, "session is closed"));
                } else if (notFound != null) {
                    handler.onFailure(new APIErrorResult(-500, "no file " + notFound));
                } else {
                    handler.onHttpSuccess(urls);
                }
            }
        });
    }

    public static void requestPost(StoryType storyType, final KakaoStoryHttpResponseHandler<MyStoryInfo> handler, Bundle parameters) {
        final String name = Session.getCurrentSession().getUserName();
        Session.post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    handler.onHttpSessionClosedFailure(new APIErrorResult(-401, "session is closed"));
                } else {
                    handler.onHttpSuccess(new MyStoryInfo(UserProfile.idOf(name) + "." + (++postCount)));
                }
            }
        });
    }
}
