/*
 * Draws the same layered progress bar without labels. A track of left cap, weighted middle and
 * right cap sits beneath a shorter fill of the same three pieces, centred vertically over it. All
 * sizes derive from the screen width, read once into x_px. setProgress clamps to 0..max, hides the
 * fill at 0 and sets the fill's middle to progress/max of the width left after extraWidth, waiting
 * for the next global layout while the width is still 0. Here extraWidth already includes the
 * padding, so setProgress subtracts nothing more.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class BubbleProgressBarCompose extends FrameLayout {
	private int max;
	private int progress;
	private int extraWidth;
	private int barWidth;
	private LinearLayout bgbar;
	private LinearLayout progressbar;
	/**
	 * Assigned twice in createViews; it ends up as the fill's middle, the only view setProgress
	 * resizes.
	 */
	private View center;

	public BubbleProgressBarCompose(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 9 is the padding, 4 and 8 the top and bottom margins, 5 to 7 the track drawables
		// and 1 to 3 the fill drawables.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
		createViews(
				context,
				(int) a.getDimension(9, 0),
				(int) a.getDimension(4, 0),
				(int) a.getDimension(8, 0),
				a.getDrawable(5),
				a.getDrawable(6),
				a.getDrawable(7),
				a.getDrawable(1),
				a.getDrawable(2),
				a.getDrawable(3));
		a.recycle();
	}

	public BubbleProgressBarCompose(Context context,
            int padding, int marginTop, int marginBottom,
            Drawable bg_lDrawable, Drawable bg_cDrawable, Drawable bg_rDrawable,
            Drawable lDrawable, Drawable cDrawable, Drawable rDrawable) {
		super(context);
		createViews(context, 
				padding, marginTop, marginBottom,
				bg_lDrawable, bg_cDrawable, bg_rDrawable, 
				lDrawable, cDrawable, rDrawable);
	}
	
	private void createViews(Context context,
            int padding, int marginTop, int marginBottom,
            Drawable bg_lDrawable, Drawable bg_cDrawable, Drawable bg_rDrawable,
            Drawable lDrawable, Drawable cDrawable, Drawable rDrawable) {
	    // On a 720 px screen the track caps come to 22 by 45 and the fill caps to 15 by 31, so the
	    // fill sits inside the track's height.
	    int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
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
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams((int)(x_px*0.0313), (int)(x_px*0.0625));
        lllp.gravity = Gravity.CENTER_VERTICAL;
        lllp.topMargin = marginTop;
		lllp.bottomMargin = marginBottom;
        bgbar.addView(left, lllp);
        center = new View(context);
        center.setBackgroundDrawable(bg_cDrawable);
		// Weight 1 with zero width makes the track's middle take whatever width the caps leave.
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(0, (int)(x_px*0.0625));
		lllp1.gravity = Gravity.CENTER_VERTICAL;
		lllp1.weight = 1f;
		lllp1.topMargin = marginTop;
		lllp1.bottomMargin = marginBottom;
		bgbar.addView(center, lllp1);
		ImageView right = new ImageView(context);
		right.setImageDrawable(bg_rDrawable);
		right.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams((int)(x_px*0.0313), (int)(x_px*0.0625));
		lllp2.gravity = Gravity.CENTER_VERTICAL;
		lllp2.topMargin = marginTop;
		lllp2.bottomMargin = marginBottom;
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
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(x_px*0.0219), (int)(x_px*0.0438));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = marginTop;
		lp.bottomMargin = marginBottom;
		// The fill's caps sit 0.01 screen widths in from each end, here on the left and below on
		// the right; both margins are counted into extraWidth.
		lp.leftMargin = (int)(x_px*0.01);
		progressbar.addView(left1, lp);
		center = new View(context);
		center.setBackgroundDrawable(cDrawable);
		// No weight, so this stays 0 wide until setProgress sets it.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, (int)(x_px*0.0438));
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.topMargin = marginTop;
		lp1.bottomMargin = marginBottom;
		progressbar.addView(center, lp1);
		ImageView right1 = new ImageView(context);
		right1.setImageDrawable(rDrawable);
		right1.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)(x_px*0.0219), (int)(x_px*0.0438));
		lp2.gravity = Gravity.CENTER_VERTICAL;
		lp2.topMargin = marginTop;
		lp2.bottomMargin = marginBottom;
		lp2.rightMargin = (int)(x_px*0.01);
		progressbar.addView(right1, lp2);
		
		// The padding on both sides plus the two fill caps and their outer margins. On a 720 px
		// screen this is 7 + 15 + 15 + 7 = 44 plus twice the padding.
		extraWidth = 2 * padding + (int)(x_px*0.01) + (int)(x_px*0.0219) + (int)(x_px*0.0219) + (int)(x_px*0.01);
		// Reads 0 for a view not yet measured, so setProgress defers to layout unless setBarWidth
		// is called first.
		barWidth = getMeasuredWidth();
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		if (progress > max) progress = max;
		// With a negative max the upper check sets the value to max and this check then lifts it
		// to 0.
		if (progress < 0) progress = 0;
		
		// At 0 all three fill pieces are GONE, leaving only the track visible.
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
		    // Captures this call's clamped value; max is read when the listener runs.
		    final int pr = progress;
	        ViewTreeObserver vto = this.getViewTreeObserver(); 
	        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
				@SuppressWarnings("deprecation")
	            public void onGlobalLayout() { 
	            	// Stores the measured width for later calls, then unregisters so the listener
	            	// acts only on the first layout.
	            	barWidth = getMeasuredWidth();
				    int width = barWidth - extraWidth;
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)center.getLayoutParams();
					lp.width = (int)((float)pr/max*width);
					center.setLayoutParams(lp);
                    ViewTreeObserver obs = getViewTreeObserver(); 
                    obs.removeGlobalOnLayoutListener(this); 
	            } 
	        });
		}
		
		// Example: padding 4 on a 720 px screen gives extraWidth 52, so a 500 px bar leaves 448,
		// and progress 1 of 4 sets the middle to (int)(0.25 * 448) = 112.
		int width = barWidth - extraWidth;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)center.getLayoutParams();
		lp.width = (int)((float)progress/max*width);
		center.setLayoutParams(lp);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}
	
	/**
	 * set width for progressbar viewgroup
	 * 
	 * @param w
	 */
	public void setBarWidth(int w){
		// A nonzero width here lets setProgress size the fill at once instead of waiting for
		// layout; the fill spans this minus extraWidth.
		barWidth = w;
	}
}
