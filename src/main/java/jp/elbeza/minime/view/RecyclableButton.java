/*
 * Builds a button background from up to four drawable specs (selected, pressed, enabled,
 * disabled), decoding each bitmap itself so it can recycle them explicitly. The specs come from
 * XML attributes in the constructor or from setBackground(int...), and are kept in rsc_id. Each
 * attach decodes them into rsc_bmp, wraps them into rsc_dw, and installs one StateListDrawable.
 * Each detach runs destroy, which removes the background and recycles the bitmaps but keeps the
 * specs, so the next attach rebuilds everything from scratch.
 */
package jp.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.Util;

/** Button that loads its state backgrounds on attach and recycles their bitmaps manually on detach. */
public class RecyclableButton extends Button {
	/**네개의 버튼 백그라운드*/
	Bitmap[] rsc_bmp = { null, null, null, null };
	/**
	 * Drawables wrapping the bitmap at the same index; destroy detaches their callbacks and clears
	 * them.
	 */
	Drawable[] rsc_dw = { null, null, null, null};
	/**
	 * Specs of the form "type/name" or "name"; destroy leaves them intact so a later attach can
	 * reload the same images.
	 */
	String[] rsc_id = { null, null, null, null};
	/**
	 * Kept so resources and the package name can be looked up again on every attach.
	 */
	Context context = null;
	
	public RecyclableButton(Context context) {
		super(context);
		this.context = context;
	}
	
	public RecyclableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
        // Attributes are read by position from the styleable array; an unset attribute yields
        // null, which leaves that state without a drawable.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecyclableButton, 0, 0);
        
        try {
        	// selected, pressed, enabled, disabled
        	rsc_id[0] = a.getString(5);
        	rsc_id[1] = a.getString(6);
        	rsc_id[2] = a.getString(8);
        	rsc_id[3] = a.getString(9);
        } finally {
            a.recycle();
        }
	}
	
	/**
	 * Resolves a spec to a decoded bitmap, using only the part after the slash as the resource
	 * name: "9/btn_bg" and "btn_bg" both look up drawable "btn_bg". A null spec yields null.
	 */
	private Bitmap _getBitmap(Resources res, String pack, String spec) {
		Bitmap dest = null;
		
		if(spec==null) return dest;
		
		String resource = spec;
		
		String[] arr = resource.split("/");
    	
        if (arr.length > 1) {
            resource = arr[1];
        }
        
        // getIdentifier returns 0 when the package has no drawable of that name; the blank image
        // is then used, so any non-null spec produces a bitmap.
        int id = res.getIdentifier(resource, "drawable", pack); //$NON-NLS-1$
        
        if(id==0){
        	id=R.drawable.img_blank;//fall back blank image.
        }
        dest = BitmapFactory.decodeResource(res, id); 
        
		return dest;
	}
	
	/**
	 * The part before the slash selects the wrapper: "9/btn_bg" gives a NinePatchDrawable, while
	 * "btn_bg" or "0/btn_bg" gives a plain BitmapDrawable. A null bitmap or spec yields null.
	 */
	private Drawable _getDrawable(Resources res, String spec, Bitmap bmp) {
		
		Drawable dest = null;
		
		if(bmp==null || spec == null) return dest;
		
		String type = "0"; //$NON-NLS-1$
		String resource = spec;
			
		String[] arr = resource.split("/");
    	
        if (arr.length > 1) {
        	
            type = arr[0];
            resource = arr[1];
        }
            
    	if(type.equals("9")){
			// The nine-patch chunk is taken from the decoded bitmap itself, and the padding passed
			// in is an empty Rect.
			byte[] np = bmp.getNinePatchChunk ();
			Rect padding = new Rect();
			dest = new NinePatchDrawable(res, bmp, np, padding, null);
    	}else{
    		dest = new BitmapDrawable(res, bmp);
    	}

		return dest;
	}

	/**
	 * destroy runs first, so the bitmaps from the previous specs are recycled before new ones are
	 * decoded. Each nonzero id is stored as its decimal text and goes through the same name lookup
	 * as an XML spec.
	 */
	public void setBackground(int idSelected, int idPressed, int idEnabled, int idDisabled) {
		
		destroy();
		
		// Clearing every spec means a zero argument leaves that state empty, even on later
		// attaches, instead of keeping an XML spec.
		for(int i=0;i<4;i++){
			rsc_id[i] = null;
		}
		
		
		Drawable background_dw[] = {null, null, null, null};
		
		Resources res = context.getResources();
		String pack = context.getPackageName();
		
		if (idSelected!=0){
			rsc_id[0] = idSelected+"";
			rsc_bmp[0] = _getBitmap(res, pack, rsc_id[0]);
			background_dw[0] = _getDrawable(res, rsc_id[0], rsc_bmp[0]);
		}
		
		if (idPressed!=0){
			rsc_id[1] = idPressed+"";
			rsc_bmp[1] = _getBitmap(res, pack, rsc_id[1]);
			background_dw[1] = _getDrawable(res, rsc_id[1], rsc_bmp[1]);
		}

		if (idEnabled!=0){
			rsc_id[2] = idEnabled+"";
			rsc_bmp[2] = _getBitmap(res, pack, rsc_id[2]);
			background_dw[2] = _getDrawable(res, rsc_id[2], rsc_bmp[2]);
		}

		if (idDisabled!=0){
			rsc_id[3] = idDisabled+"";
			rsc_bmp[3] = _getBitmap(res, pack, rsc_id[3]);
			background_dw[3] = _getDrawable(res, rsc_id[3], rsc_bmp[3]);
		}
		
		_setBackground(background_dw[0], background_dw[1], background_dw[2], background_dw[3]);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private void _setBackground(Drawable selected, Drawable pressed, Drawable enabled, Drawable disabled) {
		
		// A StateListDrawable uses the first entry whose states match. A view that is both
		// selected and pressed therefore shows the selected image, and a disabled view falls to
		// the disabled entry before reaching the default.
		StateListDrawable stld = new StateListDrawable();
		
		try {
			
			if (selected!=null) {
				
				if (rsc_dw[0] != selected) {
					rsc_dw[0] = selected;
				}
		
				stld.addState(new int[]{ android.R.attr.state_selected }, rsc_dw[0]);
			}
			
			DebugManager.printLog("RecyclableButton state_selected : " + selected);
			
			if (pressed!=null) {
			
				if (rsc_dw[1] != pressed) {
					rsc_dw[1] = pressed;
				}
			
				stld.addState(new int[]{ android.R.attr.state_pressed }, rsc_dw[1]);
			}
			
			DebugManager.printLog("RecyclableButton state_pressed : " + pressed);
			
			// The enabled drawable is only recorded here; it is added below as the catch-all
			// entry.
			if (enabled!=null) {
				
				if (rsc_dw[2] != enabled) {
					rsc_dw[2] = enabled;
				}
				
			}
			
			DebugManager.printLog("RecyclableButton state_enabled : " + enabled);

			if (disabled!=null) {
			
				if (rsc_dw[3] != disabled) {
					rsc_dw[3] = disabled;
				}
				
				stld.addState(new int[]{ -android.R.attr.state_enabled }, rsc_dw[3]);
			}
			
			DebugManager.printLog("RecyclableButton state_disabled : " + disabled);
			
			if (enabled!=null) {
				
				// An empty state set matches any state, so it is added last.
				stld.addState(new int[]{}, rsc_dw[2]);
			}
			
			// setBackground(Drawable) is the API 16 method; older platforms use
			// setBackgroundDrawable instead.
			if(Util.hasJellyBean()) {
				setBackground(null);
				setBackground(stld);
			}
			else {
				setBackgroundDrawable(null);
				setBackgroundDrawable(stld);
			}
			
		} catch(Exception e) {
			
		}
		
	}
	
	/**
	 * All four bitmaps are decoded again on each attach, because the previous detach recycled
	 * them. Any exception is ignored, leaving the button without the new background.
	 */
	@Override
	protected void onAttachedToWindow() { //Called when the view is attached to a window. 
		
		Resources res = context.getResources();
		String pack = context.getPackageName();
		
		Drawable background_dw[] = {null, null, null, null};
		
		try {
		
			rsc_bmp[0] = _getBitmap(res, pack, rsc_id[0]);
			background_dw[0] = _getDrawable(res, rsc_id[0], rsc_bmp[0]);
			
			rsc_bmp[1] = _getBitmap(res, pack, rsc_id[1]);
			background_dw[1] = _getDrawable(res, rsc_id[1], rsc_bmp[1]);
		
			rsc_bmp[2] = _getBitmap(res, pack, rsc_id[2]);
			background_dw[2] = _getDrawable(res, rsc_id[2], rsc_bmp[2]);
		
			rsc_bmp[3] = _getBitmap(res, pack, rsc_id[3]);
			background_dw[3] = _getDrawable(res, rsc_id[3], rsc_bmp[3]);
			
			_setBackground(background_dw[0], background_dw[1], background_dw[2], background_dw[3]);
			
		} catch(Exception e) {
			
		}
		
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {	// Called when the view is detached from a window.  
		// The bitmaps are released before the framework's own detach handling runs.
		destroy();
		super.onDetachedFromWindow();
	}

	/**
	 * Detaches drawable callbacks, removes the background, then recycles the bitmaps and clears
	 * both arrays.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	synchronized public void destroy() {
		
		for(int i=0;i<4;i++) {
			
			if (rsc_dw[i] != null) {
			
				try {
				
					rsc_dw[i].setCallback(null);
				
				} catch(Exception e) {
					
				}
			}
		}
		
		// The background is removed before recycling, so the view no longer holds drawables whose
		// bitmaps are about to be recycled.
		try {
			
		    if(Util.hasJellyBean()) {
		    	setBackground(null);
			}
			else {
				setBackgroundDrawable(null);
			}
			
		} catch(Exception e) {
			
		}
		
		// 명시적으로 메모리 해제
		for(int i=0;i<4;i++) {
			
			if (rsc_bmp[i] != null) {
				
				try{
					
					rsc_bmp[i].recycle();
					
					rsc_bmp[i] = null;
					
				} catch (Exception e) {
					
				}
			}

			// Drawables are cleared in every slot, while rsc_id is left untouched for the next
			// attach.
			rsc_dw[i] = null;
		}
	}
}
