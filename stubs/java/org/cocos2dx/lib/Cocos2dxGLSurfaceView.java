// Stand-in for the cocos2d-x Java layer's Cocos2dxGLSurfaceView: draws nothing; once in a window it tells its renderer the surface exists.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private Cocos2dxRenderer renderer;
    private boolean surfaceCreated;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        // no GL context is made
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
        if (getWindowToken() != null) {
            createSurface();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null) {
            createSurface();
        }
    }

    /** Once, after the view is laid out (so it has its size), as a GL thread would. */
    private void createSurface() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!surfaceCreated) {
                    surfaceCreated = true;
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, getWidth(), getHeight());
                }
            }
        });
    }
}
