/*
 * Builds an image thumbnail from a styled type attribute. It holds a portrait, a secondary image
 * that starts at zero size, an optional corner badge and a frame drawn on top, all centred in one
 * FrameLayout and scaled from a 640-wide base to the screen width. setResourcePortrait and
 * setResourceView decode a drawable resource and recycle the bitmap it replaces. Attaching to a
 * window decodes the frame bitmap, and detaching runs destroy, which recycles the frame, secondary
 * and portrait bitmaps. After reattaching, only the frame comes back, so the other two images must
 * be set again.
 */
package jp.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.Util;

public class ItemThumbView extends FrameLayout {
    
    /**
     * Kept so onAttachedToWindow can decode the frame again on every attach, after destroy has
     * recycled it.
     */
    private int frameResource;
    
    private ImageView frameImg;
    private ImageView resourceView;
    private Portrait portrait;
    private Context context;
    private ImageView gumballIcon;
    
    private String type = null;
    
    public ItemThumbView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        
        {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ItemThumbView);
            if (arr != null){
                type = arr.getString(0);
                arr.recycle();
            }
        }
        
        // Only these three values call init; with any other or a missing type no child view is
        // created and every child field stays null.
        if ("item".equals(type)){
            init(context, 154, 136, R.drawable.bgi_thumb_frame_156x138);
        }else if ("medal".equals(type)){
            init(context, 110, 110, R.drawable.bgi_thumb_frame_112x112);
        }else if ("skill".equals(type)){
            init(context, 130, 130, R.drawable.bgi_thumb_frame_132x132);
        }
    }
    
    private void init(Context context, int width, int height, int frame_resource){
        
        // For example a 1080-pixel screen gives 1.6875, so the item portrait of 154 by 136 becomes
        // 259 by 229 after the int casts.
        double x_rate =  PC_Variables.getDisplayMetrics(null).screenWidth/640.0;
        
        portrait = new Portrait(context);
        {
            LayoutParams params 
                = new LayoutParams( (int)(width*x_rate), (int)(height*x_rate), Gravity.CENTER);
            addView(portrait, params );
        }
        
        // Starts at 0 by 0, so its image stays invisible until setResourceSize gives it a size.
        resourceView = new ImageView(context);
        {
            LayoutParams params = new LayoutParams( 0, 0, Gravity.CENTER);
            addView(resourceView, params);
        }
        
        gumballIcon = new ImageView(context);
        gumballIcon.setImageResource(R.drawable.label_gumball);
        {
            LayoutParams params 
                = new LayoutParams( (int)(36*x_rate), (int)(54*x_rate), Gravity.RIGHT|Gravity.BOTTOM);
            // x_rate is multiplied before the cast, so 1.6875 gives a 6px margin.
            params.setMargins(0, 0, (int)(x_rate*4), (int)(x_rate*4));
            addView(gumballIcon, params);
        }
        gumballIcon.setVisibility(View.GONE);
        
        this.frameResource = frame_resource;
        // Added last so it is drawn over the other children; its bitmap is decoded in
        // onAttachedToWindow, not here.
        frameImg = new ImageView(context);             
        {
            // The frame is 2 base units larger than the portrait and centred, so a thin border
            // shows on each side; with x_rate 1.6875 the item frame is 263 by 232 around a 259 by
            // 229 portrait.
            LayoutParams params 
                = new LayoutParams( (int)((width+2)*x_rate), (int)((height+2)*x_rate), Gravity.CENTER);
            addView(frameImg, params );
        }
        
        DebugManager.printLog("GC_ ItemThumbView_init");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public ImageView getThumbImageView(){
        return portrait;
    }
    
    /**
     * The current bitmap is set aside, and the portrait is cleared with setImageDrawable(null) so
     * Portrait.setImageBitmap finds nothing to recycle. The decoded bitmap is then shown, and the
     * old one is recycled only after that, here. A zero or negative id just clears the image.
     */
    public void setResourcePortrait(int drawable){
        Bitmap oldBmp = null;
        if (portrait != null){
            Drawable d = portrait.getDrawable();
            if (d != null && d instanceof BitmapDrawable){
                oldBmp = ((BitmapDrawable)d).getBitmap();
            }
        }
        
        if (drawable > 0){
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
                
            portrait.setImageDrawable(null);
            portrait.setImageBitmap(null);
            portrait.setImageBitmap(bmp);
        }else{
            portrait.setImageDrawable(null);
        }
         
        if (oldBmp != null)oldBmp.recycle();
    }
    
    /**
     * Same swap as setResourcePortrait, but for the secondary image, which is a plain ImageView
     * without Portrait's own recycling or recycled-bitmap check.
     */
    public void setResourceView(int drawable){
        Bitmap oldBmp = null;
        if (resourceView != null){
            Drawable d = resourceView.getDrawable();
            if (d != null && d instanceof BitmapDrawable){
                oldBmp = ((BitmapDrawable)d).getBitmap();
            }
        }
        
        if (drawable > 0){
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
             
            resourceView.setImageDrawable(null);
            resourceView.setImageBitmap(null);
            resourceView.setImageBitmap(bmp);
        }else{
            resourceView.setImageDrawable(null);
        }
    
        if (oldBmp != null)oldBmp.recycle();
    }
    
    public void setFrameVisibility(int visibility){
        frameImg.setVisibility(visibility);
    }
    
    /**
     * Sizes are used as given, in pixels, not scaled by the screen rate; the portrait stays 2
     * smaller than the frame so one pixel of frame shows on each side.
     */
    public void setSize(int width, int height){
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, portrait, width-2, height-2);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, frameImg, width, height);
    }
    
    /**
     * Takes 2 off each direction like the portrait in setSize, so passing the same numbers makes
     * both images the same size.
     */
    public void setResourceSize(int width, int height){
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, resourceView, width-2, height-2);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        {
            // Decoded here on every attach because destroy, run on detach, recycles the frame
            // bitmap.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), frameResource);
            frameImg.setImageDrawable(null);
            frameImg.setImageBitmap(null);
            frameImg.setImageBitmap(bmp);
        }
        
        DebugManager.printLog("GC_ ItemThumbView_onAttachedToWindow");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        
        destroy();
        
        super.onDetachedFromWindow();
        
        DebugManager.printLog("GC_ ItemThumbView_onDetachedFromWindow");
    }
    
    /**
     * Each image view is cleared first and its bitmap recycled second, so none keeps pointing at a
     * recycled bitmap. The badge, set from a resource, is left alone. Runs from
     * onDetachedFromWindow and may also be called directly.
     */
    public void destroy(){
        
        if (frameImg != null){
            Drawable d = frameImg.getDrawable();
            frameImg.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable){
                DebugManager.printLog("GC_ItemThumbView_destroy_frameImg");
                ((BitmapDrawable)d).getBitmap().recycle();
            }
        }
        
        if (resourceView != null){
            Drawable d = resourceView.getDrawable();
            resourceView.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable){
                DebugManager.printLog("GC_ItemThumbView_destroy_resourceView");
                ((BitmapDrawable)d).getBitmap().recycle();
            }
        }
        
        if (portrait != null){
            Drawable d = portrait.getDrawable();
            portrait.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable){
                DebugManager.printLog("GC_ItemThumbView_destroy_portrait");
                ((BitmapDrawable)d).getBitmap().recycle();
            }
        }
        
        DebugManager.printLog("GC_ ItemThumbView_destroy");
    }
    
    public void setGumballIcon(boolean b){
        gumballIcon.setVisibility(b?  View.VISIBLE : View.GONE);
    }
    
    /**
     * Thumbnail ImageView that recycles the bitmap it replaces and skips drawing once its bitmap
     * has been recycled.
     */
    public static class Portrait extends ImageView {
        
        public Portrait(Context context) {
            super(context);
            
            // h/w 가속 Off (h/w 가속 On시 ImageView backgrount까지 drawing 된다)
            init(context);
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context){
            // setLayerType exists from API level 11, so the call is guarded by Util.hasHoneycomb
            // and the method carries @TargetApi.
            if (Util.hasHoneycomb()){
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        
        @Override
        public void setImageBitmap(Bitmap bm) {
            
            // The old bitmap must be read before the drawable is cleared, since getDrawable no
            // longer returns it afterwards. It is recycled only once the new bitmap is in place,
            // and passing null still recycles it.
            Bitmap oldBmp = null;
            {
                Drawable d = getDrawable(); 
                if (d != null && d instanceof BitmapDrawable){
                    oldBmp = ((BitmapDrawable)d).getBitmap();
                }
            }        
            
            setImageDrawable(null);
            super.setImageBitmap(bm);
            
            if (oldBmp != null){
                DebugManager.printLog("GC_ItemThumbView_portrait : "+oldBmp);
                oldBmp.recycle();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            
            // Drawing a recycled bitmap throws, so a recycled one skips the draw; because of this
            // cast, only bitmap drawables or null may be set on a Portrait.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)getDrawable();
            if (bitmapDrawable != null){
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && bitmap.isRecycled()){
                    // recycled
                    return;
                }
            }
            
            super.onDraw(canvas);
        }
    }
}
