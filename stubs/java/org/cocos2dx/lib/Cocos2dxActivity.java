// Stand-in for the cocos2d-x Java layer's Cocos2dxActivity: a plain Activity whose GL view comes from onCreateView; "GL thread" work runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the subclass builds its own layout around the view; it may hand back null
        onCreateView();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return null;
    }

    /** The engine stand-in has no GL thread: the work is queued on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
