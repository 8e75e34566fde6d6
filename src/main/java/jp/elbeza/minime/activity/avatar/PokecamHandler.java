/*
 * Drives the camera overlay screen as a UI handler. initScreen enables the native layer's UI and
 * shows the preview, and finalizeScreen hides it. The close button, the back key and the native
 * back action all leave through goBackScreen. Capture takes a picture from the preview layer,
 * writes it to a file and starts the crop screen under PHOTO_REQUEST_CUT. Only a RESULT_OK reply
 * from the crop screen opens AvatarCameraShareActivity.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarCameraShareActivity;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CamaraLayer;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Camera overlay screen: the avatar scene is drawn by the native layer over the camera preview.
 * Capture saves the picture as camera_all.png, has it cropped to camera_corp.png, and then opens
 * AvatarCameraShareActivity to save or share it.
 */
public class PokecamHandler extends AbstractBaseUIHandler {

	/**
	 * Request code that ties the crop screen's reply to onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CUT = 5601;

	@Override
	public View getView() {
		if (mMyScreen == null) {
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.cmp_camera_bg, null);
		}
		return mMyScreen;
	}

	@Override
	public void initScreen(Bundle param) {
		registerLayerActionListener();
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
		showCameraPreview(true);
	}

	@Override
	public void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	public void finalizeScreen() {
		showCameraPreview(false);
	}

	@Override
	public void reloadData() {
	}

	@Override
	public boolean handleButtons(View v) {
		// The click sound plays for every button, including those passed on to the base handler.
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		if (v.getId() == R.id.i_btn_close) {
			goBackScreen();
			return true;
		} else if (v.getId() == R.id.i_btn_capture) {
			capture();
			return true;
		}
		return super.handleButtons(v);
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
		switch (action) {
		case ON_BACK_BUTTON:
			goBackScreen();
			break;
		default:
			super.onRequestUiAction(action, params);
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		goBackScreen();
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop is still consumed here, so the base handler never sees this request
		// code.
		if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode == Activity.RESULT_OK) {
				startActivity(new Intent(mActivity, AvatarCameraShareActivity.class));
			}
			return true;
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Intent for the system crop screen: crops srcPath to outW x outH and writes the result to
	 * dstPath as PNG.
	 */
	public static Intent cropImageFile(String srcPath, String dstPath, int outW, int outH) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
		intent.putExtra("crop", "true");
		// Setting the aspect equal to the output size keeps the crop frame in the output's ratio.
		// With the 612 by 612 passed from capture, the frame is square.
		intent.putExtra("aspectX", outW);
		intent.putExtra("aspectY", outH);
		intent.putExtra("outputX", outW);
		intent.putExtra("outputY", outH);
		intent.putExtra("scale", true);
		// With return-data false, the result comes back through the EXTRA_OUTPUT file rather than
		// as a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dstPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		return intent;
	}

	/**
	 * The camera preview: AvatarActivity's own, else (from API 16 it keeps only an empty frame in
	 * its place, getCameraLayout) one put into that frame.
	 */
	private CamaraLayer camera() {
		CamaraLayer camera = mActivity.getmCameraView();
		FrameLayout frame = mActivity.getCameraLayout();
		if (camera == null && frame != null) {
			// A new layer is added only to an empty frame, so later calls reuse the layer added
			// the first time. The cast assumes the frame's first child is that layer.
			if (frame.getChildCount() == 0) {
				frame.addView(new CamaraLayer(mActivity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
			camera = (CamaraLayer) frame.getChildAt(0);
		}
		return camera;
	}

	private void showCameraPreview(boolean show) {
		CamaraLayer camera = camera();
		if (camera != null) {
			// INVISIBLE rather than GONE keeps the layer's size in the layout while it is hidden.
			camera.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void capture() {
		CamaraLayer camera = camera();
		// Without a preview layer, the capture button does nothing.
		if (camera == null) {
			return;
		}
		camera.takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// Null or undecodable picture data ends the capture with a log line and no crop.
				Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (picture == null) {
					DebugManager.printLog("debug05", "pokecam: no picture");
					return;
				}
				String all = FileUtil.getDownloadRscDir() + "camera_all.png";
				AvatarCameraShareActivity.savePic(picture, all);
				// The bitmap is recycled once it is saved, so nothing after this may read it. The
				// crop works from the file instead.
				picture.recycle();
				// Crops camera_all.png into a 612 by 612 camera_corp.png in the same download
				// resource directory.
				startActivityForResult(cropImageFile(all, FileUtil.getDownloadRscDir() + "camera_corp.png", 612, 612), PHOTO_REQUEST_CUT);
			}
		});
	}
}
