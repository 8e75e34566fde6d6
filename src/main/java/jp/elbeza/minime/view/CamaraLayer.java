package jp.elbeza.minime.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.elbeza.minime.DebugManager;

/**
 * Camera preview shown behind the avatar in the camera overlay screen. The camera is opened when
 * the surface appears (the view is made visible) and released when it goes away.
 */
public class CamaraLayer extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CamaraLayer(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			DebugManager.printStackTrace(e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** Takes a picture; the JPEG data goes to the callback. Does nothing without a camera. */
	public void takePicture(Camera.PictureCallback callback) {
		if (mCamera != null) {
			mCamera.takePicture(null, null, callback);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
