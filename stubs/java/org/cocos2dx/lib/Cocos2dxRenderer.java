// Stand-in for the cocos2d-x Java layer's Cocos2dxRenderer (this game's fork): the engine it would drive is absent, so each call does nothing.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void handleKeyDown(int keyCode) {
    }

    /** The folder of downloaded resources that the engine reads; set by the game's subclass. */
    public String getDownloadFolder() {
        return null;
    }

    /** The resource URL that the engine downloads from; set by the game's subclass. */
    public String getDownloadUrl() {
        return null;
    }
}
