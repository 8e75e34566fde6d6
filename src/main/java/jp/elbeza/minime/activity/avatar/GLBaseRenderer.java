/*
 * A Cocos2d-x renderer that keeps a download folder and URL set through its setters and returns
 * them from the overridden getters. It tells the owning CocosNativeActivity when the GL surface is
 * created and posts the back key to that activity's UI thread. setBaseActivity must be called
 * before the surface is created or a key arrives, because both paths use glActivity.
 */
package jp.elbeza.minime.activity.avatar;

import android.view.KeyEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.elbeza.minime.activity.CocosNativeActivity;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GLBaseRenderer extends Cocos2dxRenderer {
	CocosNativeActivity glActivity;
	String m_szDownloadFolder = null;
	String m_szDownloadUrl = null;
	public void setBaseActivity(CocosNativeActivity activity) {
		glActivity = activity;
	}

	public void setDownloadFolder(String _szDownloadFolder)
	{
		m_szDownloadFolder = _szDownloadFolder;
	}
	@Override
	public String getDownloadFolder() {
		return m_szDownloadFolder;
	}
	public void setDownloadUrl(String _szDownloadUrl)
	{
		m_szDownloadUrl = _szDownloadUrl;
	}
	@Override
	public String getDownloadUrl() {
		return m_szDownloadUrl;
	}

	@Override
	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
		// The base renderer finishes its surface setup before the activity is notified.
		super.onSurfaceCreated(pGL10, pEGLConfig);
		glActivity.createdSurface();
	}

	@Override
	public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
		super.onSurfaceChanged(pGL10, pWidth, pHeight);
	}


	@Override
	public void handleKeyDown(final int pKeyCode) {
		if(pKeyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るキーは UI スレッドで処理する
			glActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					glActivity.onBackPressed();
				}
			});

		}
		super.handleKeyDown(pKeyCode);
	}
}
