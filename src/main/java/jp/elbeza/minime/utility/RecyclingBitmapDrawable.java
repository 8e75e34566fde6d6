/*
 * A BitmapDrawable that shares a RecyclingBitmap reference count. The raw-bitmap constructor
 * creates a new wrapper with count 1. The wrapper constructor adds one reference to an existing
 * wrapper. setIsCached forwards changes to the wrapper, which recycles the bitmap when its count
 * runs out.
 */
package jp.elbeza.minime.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecyclingBitmapDrawable extends BitmapDrawable implements IRecyclingDrawable {
    static final String TAG = "RecyclingBitmapDrawable";

    private RecyclingBitmap recycleBitmap = null;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        recycleBitmap = new RecyclingBitmap(bitmap);
    }

    public RecyclingBitmapDrawable(Resources res, RecyclingBitmap rbitmap) {
        super(res, rbitmap.mBmp);
        recycleBitmap = rbitmap;
        recycleBitmap.setIsCached(true);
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
