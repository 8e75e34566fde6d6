/*
 * Part of the phone stand-in (test scope): the phone's camera. A picture taken is a plain JPEG
 * (Robolectric's own camera hands over an empty one). Registered on stubdevice.Device and by
 * the camera test.
 */
package stubdevice;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        jpeg.onPictureTaken(jpg.toByteArray(), null);
    }
}
