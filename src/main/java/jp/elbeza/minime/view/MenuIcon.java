/*
 * Builds a menu button as a vertical layout. A frame holds a Button whose background is the icon,
 * with a ribbon badge in its top-right corner, and a label sits below, hidden until one is given.
 * Sizes, margins and text sizes are given at a 640-pixel-wide base and multiplied by SC_FACTOR,
 * the screen width over 640. The setMenuData overloads set the icon from a resource id, an image
 * path or a URL, then update the label and ribbon. For a URL, a worker thread decodes and scales
 * the image and hands it to uiHandler, which puts it into a layered drawable on the button. Click,
 * touch, id and enabled state go to the inner Button.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;

public class MenuIcon extends LinearLayout {

    public final static int NONE_TYPE = 0; // 구형 메뉴버튼
    public final static int MAIN_MENU = 1;
    public final static int SUB_MENU = 2;
    public final static int TREE = 3;
    
    // ribbon type
    public final static int NEW_RIBBON = -1;
    
    /**
     * Horizontal label scale from the last labelled call to the resource or path overload; kept
     * between calls.
     */
    float rate = 1.0f;
    /**
     * Read only by _setSizeAndMargin during construction, so changing it later does not resize the
     * icon.
     */
    int menuType = 0;
    /**
     * When true the gap below the icon is dropped and the icon gets a left margin equal to its
     * right margin.
     */
    boolean blVertical = false;
    
    private Button icon;
    private TextView text;
    private TextView ribbon;

    private int iconsize_w;
    private int iconsize_h;
    /**
     * Margins at the 640 base; setMenuData multiplies them by SC_FACTOR, and TREE and the default
     * type leave both at 0.
     */
    float iconRightMargin = 0.0f;
    float iconTopMargin = 0.0f;
    
    /**
     * Assigned only in _init, which the attribute constructor does not call.
     */
    private ImageCacheManager imageManager;
    private ImageLoadingThreadForMenuIcon loadingThread;
    public String resBitmapPath;
    public String resBitmapPath_on;
    /**
     * Written by the loading thread and read by uiHandler; each successful download recycles the
     * previous one before replacing it.
     */
    private Bitmap thumbnailBitmap;
    private final int THUMBNAIL_SIZE = 42;
    
    public boolean disabled = false;

    
    /**
     * Icon source and label for setMenuData(MenuIconData, int), which reads only the resource id,
     * the image URL and the label.
     */
    public static class MenuIconData{
        public int iconResId;
        public String iconResBitmapPath;
        public String iconResBitmapPath_on;
        public String iconImageUrl;
        public String label = null;
        public boolean disabled;
        public int count;
        
        public MenuIconData(int resId){
            this.iconResId = resId;
            
            this.label = null;
        }
        
        public MenuIconData(int resId, String label){
            this.iconResId = resId;
            
            this.label = label;
        }
        
        public MenuIconData(String resImageUrl,String label){
            this.iconImageUrl = resImageUrl;
            
            this.label = label;
        }
        
        public MenuIconData(String resBitmapPath, String resBitmapPath_on, String label){
            this.iconResBitmapPath = resBitmapPath;
            this.iconResBitmapPath_on = resBitmapPath_on;
            
            this.label = label;
        }

    }
    
    public MenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
            
        SC_FACTOR = (float)PC_Variables.getDisplayMetrics(null).screenWidth/640;
        
        // Indices read below: 0 icon resource id, 1 label, 2 ribbon count, 3 sub menu flag; when
        // the flag is false the icon is treated as a main menu.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MenuIcon);
        
        boolean submenu = arr.getBoolean(3, false);
        if (submenu)
            menuType = SUB_MENU;
        else 
            menuType = MAIN_MENU;
        
        // Order matters: sizes must be set before createViews, and setMenuData needs the button
        // that createViews has already placed in its frame.
        _setSizeAndMargin();
        
        createViews(context);
        
        setMenuData(arr.getResourceId(0, 0), arr.getString(1), arr.getInt(2, 0));
        
        arr.recycle();
    }

    /**
     * Example: a 720-pixel screen gives SC_FACTOR 1.125, so a main menu icon is 166 by 141 and a
     * sub menu icon 123 by 123.
     */
    private void _setSizeAndMargin(){
        if (menuType == MAIN_MENU){
            iconsize_w = (int)(SC_FACTOR*148);
            iconsize_h = (int)(SC_FACTOR*126);
            iconRightMargin = 8f;
            iconTopMargin = 10f;
        }
        else if (menuType == SUB_MENU){
            iconsize_w = (int) (SC_FACTOR*110);
            iconsize_h = (int) (SC_FACTOR*110);
            iconRightMargin = 6.6f;
            iconTopMargin = 6f;
        }
        else if (menuType == TREE){
            iconsize_w = (int) (SC_FACTOR*102);
            iconsize_h = (int) (SC_FACTOR*126);
        }
        else{
            iconsize_w = (int) (SC_FACTOR*102);
            iconsize_h = (int) (SC_FACTOR*126);
        }
    }
    
    public MenuIcon(Context context) {
        super(context);
        menuType = NONE_TYPE;
        blVertical = false;
        _init(context);
    }
    
    public MenuIcon(Context context, int type) {
        super(context);
        menuType = type;
        blVertical = false;
        _init(context);
    }
    
    public MenuIcon(Context context, int type, boolean blvertical) {
        super(context);
        menuType = type;
        blVertical = blvertical;
        _init(context);
    }

    private double SC_FACTOR;
    
    private void _init(Context context){
        SC_FACTOR = (float)PC_Variables.getDisplayMetrics(null).screenWidth/640;
        
        _setSizeAndMargin();
        createViews(context);
        
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity)getContext();     
        imageManager = ImageCacheManager.getInstance(activity);
    }
    
    private void createViews(Context context){
        
        setOrientation(LinearLayout.VERTICAL);
 
        FrameLayout iconFrame = new FrameLayout(context);
        iconFrame.setClipToPadding(false);
        LayoutParams iconFrameParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (blVertical == false)
            iconFrame.setPadding(0, 0, 0, (int) (SC_FACTOR*18)); // bottom : label margin     
        addView(iconFrame, iconFrameParams);
          
        /*
         * icon
         * 
         */
        icon = new Button(context);
        // The button takes the layout's id as it is now; later ids reach it through the setId
        // override.
        icon.setId(getId());
        iconFrame.addView(icon);

        /*
         * Ribbon
         * 
         */
        ribbon = new TextView(context);
        ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
        ribbon.setTextColor(Color.WHITE);
        ribbon.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR*20));
        int shadowColor = 0xAA000000;
        ribbon.setShadowLayer(1, 1, 1, shadowColor);
        ribbon.setGravity(Gravity.CENTER);
        // Negative top padding lifts the badge text; at SC_FACTOR 1.125 it is -5 pixels.
        ribbon.setPadding(0, (int) (SC_FACTOR*-5), 0, 0);
        ribbon.setVisibility(View.GONE);;
        ribbon.setTypeface(ribbon.getTypeface(), Typeface.BOLD);
        FrameLayout.LayoutParams ribbonParams = new FrameLayout.LayoutParams(
                (int) (SC_FACTOR*52), (int) (SC_FACTOR*52));
        ribbonParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Added after the button so it draws over it; the icon's top and right margins keep the
        // icon off the frame corner where the badge sits.
        iconFrame.addView(ribbon, ribbonParams);

        /*
         * text label
         * 
         */
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR*25));
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams textParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = (int)(-2 * PC_Variables.displayMetrics.scaledDensity); // label margin
        addView(text, textParams);
        text.setVisibility(View.GONE);
    }
    /**
     * Listeners go to the inner button, so only taps on the icon reach them, not taps on the
     * label.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        icon.setOnClickListener(l);
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        
        icon.setOnTouchListener(l);
    }
    
    @Override
    public void setId(int id) {
        
        icon.setId(id);
        
        super.setId(id);
    }
    
    /**
     * With iconResId 0 the background, size and tag are left as they were, while the label and
     * ribbon are still updated.
     */
    public void setMenuData(int iconResId, String label, int count){
        
        if (iconResId != 0) {
            icon.setBackgroundResource(iconResId);
          FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
          iconParams.width = iconsize_w;
          iconParams.height = iconsize_h;
          iconParams.topMargin = (int)(SC_FACTOR*iconTopMargin);
          iconParams.rightMargin = (int)(SC_FACTOR*iconRightMargin);
          if (blVertical) iconParams.leftMargin = (int)(SC_FACTOR*iconRightMargin);
          icon.setLayoutParams(iconParams);
          icon.setTag(null);
        }
         
        if (label != null){
        	// Labels over three characters are narrowed by 0.1 per character beyond four, down to
        	// 0.1: 5 characters give 0.9, 6 give 0.8, 13 or more give 0.1.
        	if (label.length()>3){
        			rate = Math.max(0.1f, 1 - Math.abs((4 - label.length())*0.1f));
        	}else{
        			rate = 1;
        	}
        	text.setTextScaleX(rate);
            text.setText(label);
            text.setVisibility(View.VISIBLE);
        }
        
        setRibbonCount(count);
    }
    
    /**
     * Unlike the resource overload, this always resizes the icon and lets ImageUtil set the
     * background using imageManager.
     */
    public void setMenuData(String iconResBitmapPath,String iconResBitmapPath_on, String label, int count){
        
        ImageUtil.setBackgroundWithImagePath(icon, iconResBitmapPath, getContext(), imageManager);
        
        FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = iconsize_w;
        iconParams.height = iconsize_h;
        iconParams.topMargin = (int)(SC_FACTOR*iconTopMargin);
        iconParams.rightMargin = (int)(SC_FACTOR*iconRightMargin);
        if (blVertical) iconParams.leftMargin = (int)(SC_FACTOR*iconRightMargin);
        icon.setLayoutParams(iconParams);
        // Both paths are stored in the tag joined by "####", while the resource overload clears
        // the tag.
        icon.setTag(iconResBitmapPath + "####" + iconResBitmapPath_on);
        
        if (label != null){
        	if (label.length()>3){
    			rate = Math.max(0.1f, 1 - Math.abs((4 - label.length())*0.1f));
        	}else{
        			rate = 1;
        	}
        	text.setTextScaleX(rate);
            text.setText(label);
            text.setVisibility(View.VISIBLE);
        }
        
        setRibbonCount(count);
    }
    
    /**
     * The size is always applied. A resource id wins over a URL, and with neither the background
     * is kept. A label is shown; its scale is not changed here.
     */
    public void setMenuData(MenuIconData iconData, int count){
        
        FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = iconsize_w;
        iconParams.height = iconsize_h;
        iconParams.topMargin = (int)(SC_FACTOR*iconTopMargin);
        iconParams.rightMargin = (int)(SC_FACTOR*iconRightMargin);
        if (blVertical) iconParams.leftMargin = (int)(SC_FACTOR*iconRightMargin);
        icon.setLayoutParams(iconParams);
        
        if (iconData.iconResId != 0) {
            icon.setBackgroundResource(iconData.iconResId);
        }
        else if (iconData.iconImageUrl != null && iconData.iconImageUrl.length() > 0){
            // A new thread starts for every URL; earlier ones are not stopped, and each that
            // succeeds replaces thumbnailBitmap.
            loadingThread = new ImageLoadingThreadForMenuIcon();
            loadingThread.setImageUrl(iconData.iconImageUrl);
            loadingThread.start();
            
            // This immediate message only shows a thumbnail kept from an earlier download; the
            // thread sends another when its image is ready.
            uiHandler.sendEmptyMessage(1);
        }
        
        if (iconData.label != null){
            text.setText(iconData.label);
            text.setVisibility(View.VISIBLE);
        }
        
        setRibbonCount(count);
    }    
    
    private class ImageLoadingThreadForMenuIcon extends Thread{
        private String url;
        
        public void setImageUrl(String url){
            this.url = url;
        }
        
        /**
         * A failure to open the URL or decode the image ends the thread without a message, so the
         * icon keeps its current background.
         */
        public void run() {
            InputStream is = null;
            try {
                URL newurl = new URL(url);
                is = newurl.openConnection().getInputStream();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            if (is != null) {                
                Bitmap bit = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bit == null) return;
                // Scaled through the matrix from getCustomProtraitMatrix with filtering, then
                // rounded with radius 12; each intermediate bitmap is recycled once the next one
                // exists.
                Bitmap scaled = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), 
                        PC_Variables.getCustomProtraitMatrix(THUMBNAIL_SIZE), true);
                bit.recycle();
                
                if (scaled != null){
                    if (thumbnailBitmap != null) thumbnailBitmap.recycle();
                    thumbnailBitmap = ImageUtil.createRoundedCornerBitmap(scaled, 12);
                    scaled.recycle();
                }
                
                // Views are changed only in uiHandler, which runs on the Looper of the thread that
                // built this MenuIcon, not on this worker.
                uiHandler.sendEmptyMessage(1);
            }
        }
    }
    
    /**
     * A positive count shows the number on the blank badge, so 3 shows "3". -1 shows the new mark
     * with no text, and any other negative shows the badge with its previous background and text.
     * 0 hides it.
     */
    public void setRibbonCount(int count){
        if (count > 0){
            ribbon.setBackgroundResource(R.drawable.wbg_blank_mark);
            ribbon.setText(count+"");
            ribbon.setVisibility(View.VISIBLE);
        }else if (count < 0){
            if (count == -1) {
                ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
                ribbon.setText("");
            }
            ribbon.setVisibility(View.VISIBLE);
        }else{
            ribbon.setVisibility(View.GONE);
        }
    }
    
    /**
     * mutate() keeps the alpha from reaching other views that share this drawable; the button must
     * already have a background, as getBackground() is not null-checked.
     */
    public void setDimmed(boolean dim) {
        if (dim) 
            icon.getBackground().mutate().setAlpha(127);
        else
            icon.getBackground().mutate().setAlpha(255);
        icon.invalidate();
    }
    
    /**
     * The inner button is disabled too, because it is the view that receives clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setDimmed(!enabled);
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
    }
    
    public void setTextColor(int color){
        if (text != null)
            text.setTextColor(color);
    }
    
    /**
     * This form uses TextView's default unit, scaled pixels, while createViews sizes the label in
     * raw pixels.
     */
    public void setTextSize(float size){
        if (text != null)
            text.setTextSize(size);
    }
    
    public void setTextSize(int unit, float size){
        if (text != null)
            text.setTextSize(unit,size);
    }
    
    public void setTextScale(float size){
        if (text != null)
            text.setTextScaleX(size);
    }
    
    public void setBackground(int resid){
        icon.setBackgroundResource(resid);
    }
    
    /**
     * Every message is handled alike: a thumbnail, if present, replaces the i_plant_friend_image
     * layer of a freshly loaded layered drawable, which becomes the button's background.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if (thumbnailBitmap != null){
                
                LayerDrawable layerlist = (LayerDrawable) getResources().getDrawable(R.drawable.bgi_plant_friend_image_x); 
                
                final Context context = getContext();
                BitmapDrawable imgDrawable;
                
                // BitmapDrawable takes Resources only from API level 4, so the density-aware
                // constructor is used from there on.
                if (Build.VERSION.SDK_INT < 4) {
                    imgDrawable = new BitmapDrawable(thumbnailBitmap);
                } else {
                    imgDrawable = new BitmapDrawable(context.getResources(), thumbnailBitmap);
                }
                layerlist.setDrawableByLayerId(R.id.i_plant_friend_image, imgDrawable); 
                
                icon.setBackgroundDrawable(layerlist);
            }
            super.handleMessage(msg);
        }
    };
}
