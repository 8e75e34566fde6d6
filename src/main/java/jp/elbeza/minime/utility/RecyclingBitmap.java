/*
 * A reference-counted wrapper around a Bitmap. The count starts at 1 when the wrapper is built,
 * and setIsCached adds or removes one reference. Once the count reaches zero or below, the bitmap
 * is recycled, provided it is non-null and not already recycled.
 */
package jp.elbeza.minime.utility;

import android.graphics.Bitmap;

import jp.elbeza.minime.DebugManager;

public class RecyclingBitmap {
	protected Bitmap mBmp = null;
	protected int mCacheRefCount = 0;

	RecyclingBitmap(Bitmap bmp) {
		mCacheRefCount++;
		mBmp = bmp;
	}
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		// checkState runs after the counter lock is released and takes the object lock again.
		checkState();
	}
	public Bitmap getBitmap()	{
		return mBmp;
	}

	private synchronized void checkState() {
		if (mCacheRefCount <= 0 && hasValidBitmap()) {
			DebugManager.printLog("GC_ No longer being used or cached so recycling.");
			mBmp.recycle();
		}
	}
	private synchronized boolean hasValidBitmap() {
		return (mBmp != null && !mBmp.isRecycled() );
	}
}
