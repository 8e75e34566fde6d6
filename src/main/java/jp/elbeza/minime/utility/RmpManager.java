/*
 * Decodes drawable resources into recycling bitmap wrappers, sets them as the image source or
 * background of views under one root view, and recycles the decoded bitmaps when torn down. Two
 * maps work together: resourceCache holds the wrapper first decoded for each resource id, and
 * rmpCache holds the wrapper each view currently shows. A later request for an already decoded
 * resource builds a fresh wrapper over the same RecyclingBitmap instead of decoding again, unless
 * the view already shows the cached wrapper itself. clear() must be the last call: it nulls both
 * maps, after which every add method returns without effect.
 */
package jp.elbeza.minime.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elbeza.minime.DebugManager;

@SuppressLint("UseSparseArrays")
public class RmpManager {
	private Resources res = null;
	private View view = null;
	/**
	 * Maps a view to the wrapper currently set on it; each view has at most one entry, so setting
	 * it again replaces the previous one.
	 */
	private HashMap<View, IRecyclingDrawable> rmpCache = null;
	/**
	 * Maps a resource id to the wrapper from its first decode, whose bitmap is shared by all later
	 * wrappers for that id.
	 */
	private HashMap<Integer, IRecyclingDrawable> resourceCache = null;
	public RmpManager(Context context, View view) {
		super();
		this.res = context.getResources();
		this.view = view;
		rmpCache = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}
	public RmpManager(Context context, Window win) {
		super();
		this.res = context.getResources();
		// Ids passed to the int-based add methods are looked up under the window's decor view.
		this.view = win.getDecorView();
		rmpCache = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}
	public void addSrcBitmap(int rid, int drawable, boolean ninepatch) {
		// Both maps are null after clear(), so this guard makes the manager inert rather than
		// failing.
		if( (rmpCache == null) || (resourceCache == null) ) {
			return;
		}
		ImageView iv = (ImageView)view.findViewById(rid);
		if(iv != null) {
			addSrcBitmap(iv, drawable, ninepatch);
		}
	}
	public void addBackgroundBitmap(int rid, int drawable, boolean ninepatch) {
		if( (rmpCache == null) || (resourceCache == null) ) {
			return;
		}
		View v = view.findViewById(rid);
		if(v != null) {
			addBackgroundBitmap(v, drawable, ninepatch);
		}
	}
	public void addSrcBitmap(ImageView iv, int drawable, boolean ninepatch) {
		if( (rmpCache == null) || (resourceCache == null) || (iv == null) ) {
			return;
		}
		// Example: a first call with view A and resource R decodes R and stores one wrapper in
		// both maps; repeating it finds dmp equal to cmp and does nothing, while a call with view
		// B wraps R's bitmap anew for B.
		IRecyclingDrawable dmp = _getDisplayedDrawable(iv);
		IRecyclingDrawable cmp = _getCachedDrawable(drawable);
		if(cmp != null) {
			if(dmp != cmp) {
				IRecyclingDrawable newcmp;
				if(ninepatch) {
					newcmp = new RecyclingNinePatchDrawable(res, cmp.getRecyclingBitmap());
				} else {
					newcmp = new RecyclingBitmapDrawable(res, cmp.getRecyclingBitmap());
				}
				iv.setImageDrawable(newcmp.getDrawable());
				if(dmp != null) {
					// The replaced wrapper loses its cached flag only after the view has been
					// given the new drawable.
					dmp.setIsCached(false);
				}
				rmpCache.put(iv, newcmp);
			}
		} else {
			iv.setImageDrawable(null);
			if(dmp != null) {
				dmp.setIsCached(false);
			}
			// Reached when R was never decoded or its cached bitmap was recycled; the new wrapper
			// becomes both the view's entry and the shared cache entry for R.
			Bitmap bmp = BitmapFactory.decodeResource(res, drawable);
			// On first decode the src path honours ninepatch and caches that wrapper type.
			if(ninepatch) {
				cmp = new RecyclingNinePatchDrawable(res, bmp);
			} else {
				cmp = new RecyclingBitmapDrawable(res, bmp);
			}
			iv.setImageDrawable(cmp.getDrawable());
			rmpCache.put(iv, cmp);
			resourceCache.put(drawable, cmp);
		}
	}
	public void addBackgroundBitmap(View v, int drawable, boolean ninepatch) {
		if( (rmpCache == null) || (resourceCache == null) || (v == null) ) {
			return;
		}
		IRecyclingDrawable dmp = _getDisplayedDrawable(v);
		IRecyclingDrawable cmp = _getCachedDrawable(drawable);
		IRecyclingDrawable newcmp;
		// The cache keeps the wrapper type from the first decode, but reuse builds whatever type
		// the caller asks for now, so a resource first shown plain can later be wrapped as
		// nine-patch over the same bitmap.
		if(cmp != null) {
			if(dmp != cmp) {
				if(ninepatch) {
					newcmp = new RecyclingNinePatchDrawable(res, cmp.getRecyclingBitmap());
				} else {
					newcmp = new RecyclingBitmapDrawable(res, cmp.getRecyclingBitmap());
				}
				_setBackground(v, newcmp.getDrawable());
				if(dmp != null) {
					dmp.setIsCached(false);
				}
				rmpCache.put(v, newcmp);
			}
		} else {
			_setBackground(v, null);
			if(dmp != null) {
				dmp.setIsCached(false);
			}
			Bitmap bmp = BitmapFactory.decodeResource(res, drawable);
			if(ninepatch) {
				cmp = new RecyclingNinePatchDrawable(res, bmp);
			} else {
				cmp = new RecyclingBitmapDrawable(res, bmp);
			}
			_setBackground(v, cmp.getDrawable());
			rmpCache.put(v, cmp);
			resourceCache.put(drawable, cmp);
		}
	}
	public void addSrcBitmap(int rid, int drawable) {
		addSrcBitmap(rid, drawable, false);
	}
	public void addBackgroundBitmap(int rid, int drawable) {
		addBackgroundBitmap(rid, drawable, false);
	}
	public void addSrcBitmap(ImageView iv, int drawable) {
		addSrcBitmap(iv, drawable, false);
	}
	public void addBackgroundBitmap(View v, int drawable) {
		addBackgroundBitmap(v, drawable, false);
	}
	public void addSrcBitmaps(int[][] id) {
		int size = id.length;
		for(int i = 0; i < size; i++) {
			// Each row is {view id, drawable id, optional flag}; a non-zero third value selects
			// nine-patch, and a row with fewer than two values throws
			// ArrayIndexOutOfBoundsException.
			if(id[i].length >= 3){
				addSrcBitmap(id[i][0], id[i][1], (id[i][2]==0?false:true));
			}else {
				addSrcBitmap(id[i][0], id[i][1], false);
			}
		}
	}
	public void addBackgroundBitmaps(int[][] id) {
		int size = id.length;
		for(int i = 0; i < size; i++) {
			if(id[i].length >= 3){
				addBackgroundBitmap(id[i][0], id[i][1], (id[i][2]==0?false:true));
			}else {
				addBackgroundBitmap(id[i][0], id[i][1], false);
			}
		}
	}
	public void clear() {
		if(rmpCache != null) {
			DebugManager.printLog("GC_ RmpManager rmpCache : clear size : "+rmpCache.size());
			View v = null;
			IRecyclingDrawable rmp = null;
			// Each view is detached from its drawable, and its background is cleared even when the
			// entry was set as an image source.
			for(Map.Entry<View, IRecyclingDrawable> entry : rmpCache.entrySet()) {
				v = entry.getKey();
				rmp = entry.getValue();
				if(rmp != null) {
					try {
						rmp.getDrawable().setCallback(null);
					}catch(Exception e) {
					}
				}
				try {
					if(v instanceof ImageView) {
						((ImageView) v).setImageDrawable(null);
					}
					_setBackground(v, null);
					// If rmp is null this throws and the catch skips it, like any other failure on
					// a single entry.
					rmp.setIsCached(false);
				} catch (Exception e) {
				}
			}
			rmpCache.clear();
			rmpCache = null;
		}
		if(resourceCache != null) {
			DebugManager.printLog("GC_ RmpManager resourceCache : clear size : "+resourceCache.size());
			Bitmap bmp = null;
			IRecyclingDrawable rmp = null;
			for(Iterator<IRecyclingDrawable> iter = resourceCache.values().iterator(); iter.hasNext();) {
				rmp = iter.next();
				if(rmp != null) {
					// Only resourceCache wrappers come from decoding; view wrappers share their
					// bitmaps, so recycling here also covers the images the views were showing.
					bmp = rmp.getRecyclingBitmap().getBitmap();
					if(bmp != null && !bmp.isRecycled())
					{
						// Any bitmap still alive at this point is logged as an error before being
						// recycled.
						DebugManager.printError("GC_ Bitmaps is not recycled");
						try {
							bmp.recycle();
						} catch (Exception e) {
						}
					}
				}
			}
			resourceCache.clear();
			resourceCache = null;
		}
	}
	@TargetApi(16) //API Level16 以上でのインスペクションを許可
	private void _setBackground(View v, Drawable drawable) {
		// setBackground exists only from API 16; older versions fall back to the deprecated
		// setBackgroundDrawable.
		if (Util.hasJellyBean()) {
			v.setBackground(drawable);
		} else {
			v.setBackgroundDrawable(drawable);
		}
	}
	private IRecyclingDrawable _getDisplayedDrawable(View v) {
		return rmpCache==null ? null : rmpCache.get(v);
	}
	private IRecyclingDrawable _getCachedDrawable(int rid) {
		IRecyclingDrawable rmp = resourceCache==null ? null : resourceCache.get(rid);
		if(rmp != null) {
			Bitmap bmp = rmp.getRecyclingBitmap().getBitmap();
			// An entry whose bitmap was recycled elsewhere is evicted, so the caller decodes the
			// resource again instead of showing a recycled bitmap.
			if (bmp == null || bmp.isRecycled() ) {
				resourceCache.remove(rid);
				rmp = null;
			}
		}
		return rmp;
	}
}
