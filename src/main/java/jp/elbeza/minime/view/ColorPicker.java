/*
 * Shows a horizontal strip of color cells with an optional preview swatch above it, and reports
 * the color under the user's finger. The constructor reads two styled attributes: index 0 turns
 * the preview on or off, and index 1 names an integer-array resource of colors. It also checks
 * whether layout_width is match_parent. In match_parent mode the palette splits its width evenly
 * among the colors. Otherwise it sizes itself to a fixed per-color width scaled from a 640-pixel
 * design. Touching or dragging on the palette moves and recolors the preview and notifies the
 * listener whenever the touched cell changes.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

/**
 * 色サンプラー付きカラーピッカー
 *
 * @see    ColorSampler
 * @see    ColorPickerPallete
 */
public class ColorPicker extends LinearLayout
{
	/**
	 * Cell width at a 640-pixel design width. For example, a 1080-pixel screen gives
	 * (int)(24*1080/640.0) = 40 px per color.
	 */
	private static final int COLOR_UNIT_WIDTH	= 24;
    
    /* Interface */
    public interface OnColorChangedListener
    {
        public void onColorChanged(int position, int color);
    }
    
    private OnColorChangedListener mOnColorChangedListener;   
    
    /* View */
    private ColorSampler sampler;
    private ColorPickerPallete pallete;
    
    /* data */
    private ArrayList<Integer> colorList;
    /**
     * True only when the raw layout_width attribute equals -1, which is MATCH_PARENT.
     */
    private boolean isFillParent;
    
    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public ColorPicker(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	setOrientation(LinearLayout.VERTICAL);
    	
    	boolean showPreview = true;
    	ArrayList<Integer> colorList = null;
    	
    	TypedArray aa = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker);
    	if (aa != null)
    	{
    		// Indexes 0 and 1 follow the order of attributes in the ColorPicker styleable: preview
    		// flag first, color array second.
    		showPreview = aa.getBoolean(0, true);
    		int colorResId = aa.getResourceId(1, 0);
    		if (colorResId != 0)
    		{
    			// 色パレットが指定された場合には変換する
    			int[] sourceList = context.getResources().getIntArray(colorResId);
    			colorList = new ArrayList<Integer>();
    			for (int i = 0; i < sourceList.length; i++)
    				colorList.add(sourceList[i]);
    		}
    	}
    	
    	// プレビューを表示する場合には、サンプラーを作成する
        if (showPreview)
        {
        	sampler = new ColorSampler(context);
        	// Uses 6 scaled units of padding on the left, top and right, and 14 on the bottom,
        	// where the swatch is inset from its background.
        	int spixel_y = (int)(6 * PC_Variables.displayMetrics.scaledDensity);
        	int spixel_x = (int)(14 * PC_Variables.displayMetrics.scaledDensity);
        	sampler.setPadding(spixel_y, spixel_y, spixel_y, spixel_x);
        	sampler.setBackgroundResource(R.drawable.wbg_colorpicker_preview);
        	addView(sampler, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	// INVISIBLE rather than GONE keeps the preview's space reserved, so the palette below
        	// does not jump when the preview appears.
        	sampler.setVisibility(View.INVISIBLE);
        }
        
        // layout_width が match_parent (-1) の場合には、パレットを幅いっぱいに広げる
    	int pixel = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 0);
    	isFillParent = (pixel == -1);
    	
    	// パレットを作成する
        pallete = new ColorPickerPallete(context);
        pallete.setBackgroundResource(R.drawable.wbg_colorpicker);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pixel, LayoutParams.WRAP_CONTENT);
        addView(pallete, lp);
    	
        if (colorList != null)
        	setColorList(colorList);
        
        aa.recycle();
    }
    
    /**
     * 色パレットを設定する
     */
    public void setColorList(ArrayList<Integer> colorList)
    {
    	// A null list is ignored. The given list is stored by reference, then the views are
    	// re-measured, laid out and redrawn so onMeasure can recompute the width from the new
    	// count.
    	if (colorList != null)
    	{
    		this.colorList = colorList;
    		measure(0, 0);
    		pallete.requestLayout();
    		DebugManager.printLog("debug03"," colorList:  " +colorList.toString());
    		pallete.invalidate();
    	}
    }
    
    /**
     * 色パレットクラス
     *
     */
    private class ColorPickerPallete extends ImageView
    {
    	private Paint painter;
    	/**
    	 * Index last reported. Repeated events on the same cell do not notify again. It is not
    	 * reset on release, so tapping the same color twice in a row reports only once.
    	 */
    	private int lastIndex = -1;
    	
    	public ColorPickerPallete(Context context, AttributeSet attrs)
    	{
    		super(context, attrs);
    		painter = new Paint();
    	}
    	
    	public ColorPickerPallete(Context context)
    	{
    		super(context);
    		painter = new Paint();
    	}
    	
    	@Override
    	public void draw(Canvas canvas)
    	{
    		super.draw(canvas);
    		
    		if (colorList != null)
    		{
	    		float uw;		// 単位幅
	    		float left = getPaddingLeft(), top = getPaddingTop();
	    		int width = (int)(getWidth() - left - getPaddingRight()), height = (int)(getHeight() - top - getPaddingBottom());
	    		
	    		DebugManager.printLog("getWidth()??? " +getWidth());
	    		
	    		// In match_parent mode cells share the inner width. In fixed mode each cell uses
	    		// the scaled unit, which matches the width set in onMeasure.
	    		if (isFillParent)
	    			uw = (float) width / colorList.size();
	    		else
	    			uw = (int)(COLOR_UNIT_WIDTH * PC_Variables.getDisplayMetrics(null).screenWidth / 640.0);
	    		
	    		// Cells are painted left to right in list order, each spanning the full inner
	    		// height.
	    		for (Integer co : colorList)
	    		{
	    			painter.setColor(co);
	    			canvas.drawRect(left, top, left + uw, top + height, painter);
	    			left += uw;
	    		}
    		}
    	}
    	
    	@Override
    	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    	{
    		super.onLayout(changed, left, top, right, bottom);
    	}
    	
    	@Override
    	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    	{
    		// In fixed mode the size is forced to padding plus count times the unit. For example,
    		// 8 colors at 40 px with no padding gives 320 px, and a 1080-pixel screen gives a
    		// height of (int)101.25 = 101 px.
    		if (!isFillParent && (colorList != null))
    		{
    			// 幅指定のときは、リストの数よりの逆算でサイズを再設定する
    			int width = getPaddingLeft() + getPaddingRight() + (colorList.size() * (int)(COLOR_UNIT_WIDTH * PC_Variables.getDisplayMetrics(null).screenWidth / 640.0));
    			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(60 * PC_Variables.getDisplayMetrics(null).screenWidth / 640.0), MeasureSpec.EXACTLY);
    		}
    		
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    	
    	@Override
    	public boolean onTouchEvent(MotionEvent event)
    	{
    		int action = event.getAction();
    		if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE))
    		{
    			if (sampler != null)
    			{
    				sampler.setVisibility(View.VISIBLE);
    				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sampler.getLayoutParams();
    				// Centers the preview on the finger, then clamps it so it stays within the
    				// palette's width.
    				lp.leftMargin = (int)(event.getX() - sampler.getWidth() / 2);
    				if (lp.leftMargin < 0)
    					lp.leftMargin = 0;
    				if (lp.leftMargin > getWidth() - sampler.getWidth())
    					lp.leftMargin = getWidth() - sampler.getWidth();
    				sampler.setLayoutParams(lp);
    			}
    			
    			int width = getWidth() - getPaddingLeft() - getPaddingRight();
    			// The cell width is recomputed from the current inner width in both modes. With a
    			// width of 320, 8 colors and x = 100, the index is (int)(91/40) = 2.
    			float uw = (float) width / colorList.size();
    			int index = (int)((event.getX() - 9) / uw);
    			if ((lastIndex != index) && (index >= 0) && (index < colorList.size()))
    			{
	    			int color = colorList.get(index);
	    			if (sampler != null)
	    				sampler.setColor(color);
	    			
	    			lastIndex = index;
	    			if (mOnColorChangedListener != null)
	    				mOnColorChangedListener.onColorChanged(index, color);
    			}
    		}
    		else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
    		{
    			if (sampler != null)
    				sampler.setVisibility(View.INVISIBLE);
    		}
    		// Always consuming the event keeps MOVE and UP events arriving for the whole gesture.
    		return true;
    	}
    }
    
    /**
     * カラーサンプラークラス
     *
     */
    private class ColorSampler extends ImageView
    {
    	private Paint painter;
    	private int color;
    	
    	public ColorSampler(Context context)
    	{
    		super(context);
    		painter = new Paint();
    	}
    	
    	@Override
    	public void draw(Canvas canvas)
    	{
    		super.draw(canvas);
    		painter.setColor(color);
    		// Fills the area inside the padding with the last color given to setColor.
    		canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), painter);
    	}
    	
    	public void setColor(int colorValue)
    	{
    		color = colorValue;
    		invalidate();
    	}
    }
    
    /**
     * 値変更リスナの設定
     */
    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        mOnColorChangedListener = listener;   
    }
}
