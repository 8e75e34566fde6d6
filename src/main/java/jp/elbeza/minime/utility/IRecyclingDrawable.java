/*
 * Lets an image drawable expose its backing RecyclingBitmap and be told whether it is cached.
 */
package jp.elbeza.minime.utility;

import android.graphics.drawable.Drawable;

public interface IRecyclingDrawable {
	public Drawable getDrawable();
	public RecyclingBitmap getRecyclingBitmap();
	public void setIsCached(boolean isCached);
}
