package jp.elbeza.minime.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a screen's views and bitmaps in onDestroy, so that the destroyed activity and its
 * images are not kept alive by drawable callbacks and listeners.
 */
public class ViewUnbindHelper {

	/** Unbinds the view with the given id and everything below it. */
	public static void unbindReferences(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			unbindReferences(view);
		}
	}

	/** Walks the hierarchy below root: drops drawables and listeners, then empties each group. */
	public static void unbindReferences(View root) {
		if (root == null) {
			return;
		}
		Drawable background = root.getBackground();
		if (background != null) {
			background.setCallback(null);
			root.setBackgroundDrawable(null);
		}
		if (root instanceof ImageView) {
			ImageView iv = (ImageView) root;
			Drawable d = iv.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			iv.setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindReferences(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		} else {
			root.setOnClickListener(null);
		}
	}

	/** Takes the background bitmap off the view with the given id and recycles it. */
	public static void recycleBitmapFromBackground(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			Drawable d = view.getBackground();
			view.setBackgroundDrawable(null);
			recycle(d);
		}
	}

	/** Takes the image bitmap off the ImageView with the given id and recycles it. */
	public static void recycleBitmapFromImageView(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			((ImageView) view).setImageDrawable(null);
			recycle(d);
		}
	}

	private static void recycle(Drawable d) {
		if (d instanceof BitmapDrawable) {
			d.setCallback(null);
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
