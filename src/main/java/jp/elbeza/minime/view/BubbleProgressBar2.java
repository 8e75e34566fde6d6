/*
 * Draws a horizontal progress bar as a FrameLayout holding two full-size LinearLayout layers,
 * stacked in the order they are added. The first is a track made of a left cap, a stretching
 * middle and a right cap. The second is a fill made of the same three pieces and drawn over the
 * track, with a white shadowed label at each end on top of both. Every size is a fraction of the
 * screen width reported by PC_Variables. setProgress clamps the value to 0..max and resizes only
 * the fill's middle to progress/max of the width left after the caps, margin and padding; while
 * the bar's width is unknown, it waits for the next global layout.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class BubbleProgressBar2 extends FrameLayout {

	/**
	 * Label size as a fraction of screen width in pixels. The left label uses it as is and the
	 * right one at 0.8, so on a 720 px screen they come to 28 px and 22 px after truncation.
	 */
	public final static double FONT_RATE			= 0.039;

	/**
	 * Upper bound for setProgress, and 0 until setMax is called. With max 0 any progress clamps to
	 * 0, and 0f/0 is NaN, which casts to a fill width of 0.
	 */
	private int max;
	private int progress;
	private int extraWidth;
	/**
	 * Width the fill fraction is taken from. A value of 0 means unknown, which makes setProgress
	 * measure it on the next global layout.
	 */
	private int barWidth;
	private LinearLayout bgbar;
	/**
	 * Children are, by index, left cap, middle and right cap; setProgress relies on that order
	 * when toggling visibility.
	 */
	private LinearLayout progressbar;
	private TextView leftText;
	private TextView rightText;

	/**
	 * Ends up pointing at the fill's middle, not the track's: createViews assigns it twice and the
	 * second assignment wins, so setProgress resizes only the fill.
	 */
	private View center;

	public BubbleProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute indices map to createViews' arguments: 9 is the padding, 4 and 8 the top and
		// bottom margins, 5 to 7 the track's left, middle and right drawables, and 1 to 3 the
		// fill's.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BubbleProgressBar);
		createViews(context, (int) a.getDimension(9, 0), (int) a
				.getDimension(4, 0), (int) a.getDimension(8, 0), a
				.getDrawable(5), a
				.getDrawable(6), a
				.getDrawable(7), a
				.getDrawable(1), a
				.getDrawable(2), a
				.getDrawable(3));
		a.recycle();
	}

	public BubbleProgressBar2(Context context, int padding, int marginTop,
			int marginBottom, Drawable bg_lDrawable, Drawable bg_cDrawable,
			Drawable bg_rDrawable, Drawable lDrawable, Drawable cDrawable,
			Drawable rDrawable) {
		super(context);
		createViews(context, padding, marginTop, marginBottom, bg_lDrawable,
				bg_cDrawable, bg_rDrawable, lDrawable, cDrawable, rDrawable);
	}
	
	private void createViews(Context context,
            int padding, int marginTop, int marginBottom,
            Drawable bg_lDrawable, Drawable bg_cDrawable, Drawable bg_rDrawable,
            Drawable lDrawable, Drawable cDrawable, Drawable rDrawable) {
		bgbar = new LinearLayout(context);
		LayoutParams flp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER_VERTICAL;
        addView(bgbar, flp);
        bgbar.setPadding(padding, padding, padding, padding);
        ImageView left = new ImageView(context);
        left.setImageDrawable(bg_lDrawable);
        left.setScaleType(ImageView.ScaleType.FIT_XY);
        // Caps are 0.0266 screen widths wide and 0.0531 tall; on a 720 px screen that is 19 by 38.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
        		(int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266),
        		(int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
        lllp.gravity = Gravity.CENTER_VERTICAL;
        lllp.topMargin = marginTop;
		lllp.bottomMargin = marginBottom;
        bgbar.addView(left, lllp);
        center = new View(context);
        center.setBackgroundDrawable(bg_cDrawable);
		// Zero width with weight 1 lets the track's middle take all the width the caps leave over.
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
		        0, (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
		lllp1.gravity = Gravity.CENTER_VERTICAL;
		lllp1.weight = 1f;
		lllp1.topMargin = marginTop;
		lllp1.bottomMargin = marginBottom;
		bgbar.addView(center, lllp1);
		ImageView right = new ImageView(context);
		right.setImageDrawable(bg_rDrawable);
		right.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				(int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266),
				(int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
		lllp2.gravity = Gravity.CENTER_VERTICAL;
		lllp2.topMargin = marginTop;
		lllp2.bottomMargin = marginBottom;
		// Only the track's right cap gets this margin, and it is counted into extraWidth.
		lllp2.rightMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.01);
		bgbar.addView(right, lllp2);
		
		progressbar = new LinearLayout(context);
		progressbar.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams flp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		flp1.gravity = Gravity.CENTER_VERTICAL;
        addView(progressbar, flp1);
        progressbar.setPadding(padding, padding, padding, padding);
        ImageView left1 = new ImageView(context);
		left1.setImageDrawable(lDrawable);
		left1.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266), 
		        (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = marginTop;
		lp.bottomMargin = marginBottom;
		progressbar.addView(left1, lp);
		
		center = new View(context);
		center.setBackgroundDrawable(cDrawable);
		// Unlike the track's middle this one has no weight, so it stays 0 wide until setProgress
		// sets it and the fill shows only its caps before then.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
		        0, (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.topMargin = marginTop;
		lp1.bottomMargin = marginBottom;
		progressbar.addView(center, lp1);
		
		ImageView right1 = new ImageView(context);
		right1.setImageDrawable(rDrawable);
		right1.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
		        (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266), 
		        (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0531));
		lp2.gravity = Gravity.CENTER_VERTICAL;
		lp2.topMargin = marginTop;
		lp2.bottomMargin = marginBottom;
		progressbar.addView(right1, lp2);
		
		// Track width not covered by its middle or the padding: both caps plus the right cap's
		// margin. On a 720 px screen this is 19 + 19 + 7 = 45.
		extraWidth = (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266)
				+ (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.0266)
				+ (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.01);
		
		// create left and right text
		leftText = new TextView(context);
		LayoutParams flp2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		// Labels are FrameLayout children layered over both bars, centred vertically and set 0.02
		// screen widths (14 px on 720) in from their edge.
		flp2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		flp2.leftMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * .02);
        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
        		(int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1));
        leftText.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(leftText, flp2);
		
		rightText = new TextView(context);
		LayoutParams flp3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		flp3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		flp3.rightMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * .02);
		rightText.setTextColor(Color.WHITE);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				(int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.8));
		rightText.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(rightText, flp3);

		// A view has not been measured during construction, so this reads 0, and setProgress waits
		// for layout unless setBarWidth supplies a width first.
		barWidth = getMeasuredWidth();
	}

	/** Set progressbar maximum value */
	public void setMax(int max) {
		this.max = max;
	}

	/** Set progressbar current value */
	public void setProgress(int progress) {
		// The upper check runs first, so with a negative max the value still ends at 0.
		if (progress > max) progress = max;
		if (progress < 0) progress = 0;
		
		// At 0 the whole fill, caps included, is GONE, so nothing of it shows over the track.
		if (progress == 0) {
			progressbar.getChildAt(0).setVisibility(View.GONE);
			progressbar.getChildAt(1).setVisibility(View.GONE);
			progressbar.getChildAt(2).setVisibility(View.GONE);
		} else {
			progressbar.getChildAt(0).setVisibility(View.VISIBLE);
			progressbar.getChildAt(1).setVisibility(View.VISIBLE);
			progressbar.getChildAt(2).setVisibility(View.VISIBLE);
		}
		this.progress = progress;
		
		if (barWidth == 0) {
		    // The listener keeps the clamped value from this call but reads max and extraWidth
		    // only when layout happens.
		    final int pr = progress;
	        ViewTreeObserver vto = this.getViewTreeObserver(); 
	        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
				@SuppressWarnings("deprecation")
	            public void onGlobalLayout() { 
	            	// The measured width is stored so later calls size the fill at once, and the
	            	// listener removes itself so it runs only one time.
	            	barWidth = getMeasuredWidth();
				    int width = barWidth - extraWidth
				    		- progressbar.getPaddingLeft() - progressbar.getPaddingRight();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)center.getLayoutParams();
					lp.width = (int)((float)pr/max*width);
					center.setLayoutParams(lp);
                    ViewTreeObserver obs = getViewTreeObserver(); 
                    obs.removeGlobalOnLayoutListener(this); 
	            } 
	        });
		}
		
		// Example: a 600 px bar on a 720 px screen with padding 5 gives 600 - 45 - 5 - 5 = 545,
		// and progress 30 of 100 sets the width to (int)(0.3 * 545) = 163.
		int width = barWidth - extraWidth
				- progressbar.getPaddingLeft() - progressbar.getPaddingRight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)center.getLayoutParams();
		// The float cast keeps the ratio fractional; integer division would give 0 for any
		// progress below max.
		lp.width = (int)((float)progress/max*width);
		center.setLayoutParams(lp);
	}

	/** Get progressbar maximum value */
	public int getMax() {
		return max;
	}

	/** Get progressbar current value */
	public int getProgress() {
		return progress;
	}
	
	/** Set progressbar left text */
	public void setLeftText(String text) {
		leftText.setText(text);
	}

	public void setLeftText(int id) {
		leftText.setText(id);
	}
	
	/** Set progressbar left text size */
	public void setLeftTextSize(float size) {
		// Without a unit, TextView takes the size in scaled pixels, unlike the raw pixels used
		// when the label was created.
		leftText.setTextSize(size);
	}

	public void setLeftTextSize(int unit, float size) {
		leftText.setTextSize(unit, size);
	}
	
	/** Set progressbar right text */
	public void setRightText(String text) {
		rightText.setText(text);
	}
	
	public void setRightText(int id) {
		rightText.setText(id);
	}

	/** Set progressbar right text size */
	public void setRightTextSize(float size) {
		rightText.setTextSize(size);
	}
	
	public void setRightTextSize(int unit, float size) {
		rightText.setTextSize(unit, size);
	}

	/** Set progressbar right text gravity */
	public void setRightTextGravity(int gravity) {
		// Moves the label within the bar as a FrameLayout child rather than aligning text inside
		// it; the cast holds because the label was added with FrameLayout params.
		LayoutParams flp = (LayoutParams)rightText.getLayoutParams();
		flp.gravity = gravity;
		rightText.setLayoutParams(flp);
	}
	
	/** Set progressbar right text color */
	public void setRightTextColor(int color) {
		rightText.setTextColor(color);
	}
	
	/**
	 * set width for progressbar viewgroup
	 * 
	 * @param w
	 */
	public void setBarWidth(int w){
		// Lets setProgress size the fill at once instead of waiting for layout. The fill spans
		// this width minus extraWidth and the bar's left and right padding.
		barWidth = w;
	}
}
