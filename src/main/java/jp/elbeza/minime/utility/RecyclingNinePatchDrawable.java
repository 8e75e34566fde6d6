/*
 * A NinePatchDrawable tied to a RecyclingBitmap count, built from the bitmap's own nine-patch
 * chunk. The bitmap and wrapper constructors work like those in RecyclingBitmapDrawable. The
 * chunk-based constructor leaves recycleBitmap null, so setIsCached does nothing and
 * getRecyclingBitmap returns null for drawables built that way.
 */
package jp.elbeza.minime.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class RecyclingNinePatchDrawable extends NinePatchDrawable implements IRecyclingDrawable {
    static final String TAG = "RecyclingNinePatchDrawable";

    private RecyclingBitmap recycleBitmap = null;

    public RecyclingNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(res, bitmap, chunk, padding, srcName);
    }

    public RecyclingNinePatchDrawable(Resources res, RecyclingBitmap rbitmap) {
        // The chunk is read from the bitmap itself, and the padding starts as an empty Rect. The
        // bitmap must carry nine-patch data for this to be useful.
        this(res, rbitmap.mBmp, rbitmap.mBmp.getNinePatchChunk(), new Rect(), null);
        recycleBitmap = rbitmap;
        recycleBitmap.setIsCached(true);
    }

    public RecyclingNinePatchDrawable(Resources res, Bitmap bitmap) {
        this(res, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
        recycleBitmap = new RecyclingBitmap(bitmap);
    }

    @Override
    public void setIsCached(boolean isCached) {
        if (recycleBitmap != null) {
            recycleBitmap.setIsCached(isCached);
        }
    }

    @Override
    public RecyclingBitmap getRecyclingBitmap() {
        return recycleBitmap;
    }

    @Override
    public Drawable getDrawable() {
        return this;
    }
}
