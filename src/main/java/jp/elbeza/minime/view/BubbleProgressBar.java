/*
 * Draws a horizontal gauge made of a background row with a left cap, a stretchable center and a
 * right cap, with a text label overlaid at each end. setProgress clamps the value to 0..max, hides
 * all three pieces at zero and sets the center's pixel width to the progress fraction of the
 * usable width. That usable width is barWidth minus extraWidth and the row's horizontal padding.
 * While barWidth is still zero, a one-shot global layout listener redoes the sizing after the view
 * is measured. Both constructors build the same views through createViews, one from XML attributes
 * and one from explicit sizes and drawables.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class BubbleProgressBar extends FrameLayout
{
	/**
	 * setMax should come before setProgress, because setProgress clamps against this value and
	 * divides by it.
	 */
	private int max;
	private int progress;

	private TextView leftText;
	private TextView rightText;

	private LinearLayout progressbar;
	private View center;
	/**
	 * Measured width of this view; it stays zero until a layout pass or setBarWidth, and zero
	 * makes setProgress defer its sizing.
	 */
	private int barWidth;
	/**
	 * Room taken by the two caps: 5.32% of screen width, matching the 2.66% width of each cap.
	 */
	private int extraWidth;

	public static final double FONT_RATE = 0.039;		//	画面幅に対するフォントサイズの比率

	public BubbleProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(
						attrs,
						R.styleable.BubbleProgressBar);
		// Dimensions read from attributes are truncated to whole pixels, and missing ones default
		// to 0.
		createViews(context,
						(int)a.getDimension( R.styleable.BubbleProgressBar_base_padding, 0 ),
						(int)a.getDimension( R.styleable.BubbleProgressBar_progress_top, 0 ),
						(int)a.getDimension( R.styleable.BubbleProgressBar_progress_bottom, 0 ),
						a.getDrawable( R.styleable.BubbleProgressBar_progress_bg ),
						a.getDrawable( R.styleable.BubbleProgressBar_progress_l ),
						a.getDrawable( R.styleable.BubbleProgressBar_progress_c ),
						a.getDrawable( R.styleable.BubbleProgressBar_progress_r ) );

		// Returns the TypedArray once every attribute has been read.
		a.recycle();
	}

	public BubbleProgressBar(Context context, int padding, int top, int bottom, Drawable bg, Drawable lDrawable, Drawable cDrawable, Drawable rDrawable )
	{
		super(context);
		createViews(context, padding, top, bottom, bg, lDrawable, cDrawable, rDrawable );
	}

	/**
	 * Children 0, 1 and 2 of progressbar must stay the left cap, the center and the right cap,
	 * because setProgress addresses them by index.
	 */
	private void createViews( Context context, int padding, int top, int bottom, Drawable bg, Drawable lDrawable, Drawable cDrawable, Drawable rDrawable )
	{
		progressbar = new LinearLayout( context );
		progressbar.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL );
		this.addView( progressbar, flp );
		progressbar.setBackgroundDrawable(bg);
		progressbar.setPadding(padding, padding, padding, padding);

		//プログレスバーの中身を作成
		ImageView left = new ImageView( context );
		left.setImageDrawable(lDrawable);
		left.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each cap is 2.66% of screen width wide and 5.31% tall, e.g. 26 by 53 px on a 1000px
		// screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int)( PC_Variables.getDisplayMetrics( null ).screenWidth*0.0266 ), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth*0.0531 ));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = top;
		lp.bottomMargin = bottom;
		progressbar.addView( left, lp );

		center = new View( context );
		center.setBackgroundDrawable(cDrawable);
		// The center starts with zero width, and only setProgress gives it a width.
		lp = new LinearLayout.LayoutParams(
				0, (int)( PC_Variables.getDisplayMetrics( null ).screenWidth*0.0531 ));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = top;
		lp.bottomMargin = bottom;
		progressbar.addView( center, lp );

		ImageView right = new ImageView( context );
		right.setImageDrawable(rDrawable);
		right.setScaleType(ImageView.ScaleType.FIT_XY);
		lp = new LinearLayout.LayoutParams(
					(int)( PC_Variables.getDisplayMetrics( null ).screenWidth*0.0266 ), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth*0.0531 ));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = top;
		lp.bottomMargin = bottom;
		progressbar.addView( right, lp );

		extraWidth = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0532);

		leftText = new TextView( context );
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL );
		flp.leftMargin = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
		leftText.setTextColor(Color.WHITE);
		int fontSize = (int)((PC_Variables.getDisplayMetrics( null ).screenWidth*FONT_RATE) * 1.0);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
		leftText.setShadowLayer(1.f, 1.f, 1.f, Color.BLACK );
		this.addView( leftText, flp );

		rightText = new TextView( context );
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER_VERTICAL );
		flp.rightMargin = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
		rightText.setTextColor(Color.WHITE);
		// The right label is 80% of the left label's size.
		fontSize = (int)((PC_Variables.getDisplayMetrics( null ).screenWidth*FONT_RATE) * 0.8);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
		rightText.setShadowLayer(1.f, 1.f, 1.f, Color.BLACK );
		this.addView( rightText, flp );

		// Nothing has been measured yet, so this is normally zero and the first setProgress takes
		// the deferred path.
		barWidth = this.getMeasuredWidth();
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	/**
	 * Out-of-range values are clamped first, e.g. 90 with max 60 becomes 60.
	 */
	public void setProgress(int progress)
	{
		if ( progress > max )
		{
			progress = max;
		}

		if ( progress < 0 )
		{
			progress = 0;
		}

		// At zero all three pieces are hidden, so not even the caps show.
		if ( progress == 0 )
		{
			progressbar.getChildAt(0).setVisibility(View.GONE);
			progressbar.getChildAt(1).setVisibility(View.GONE);
			progressbar.getChildAt(2).setVisibility(View.GONE);
		}
		else
		{
			progressbar.getChildAt(0).setVisibility(View.VISIBLE);
			progressbar.getChildAt(1).setVisibility(View.VISIBLE);
			progressbar.getChildAt(2).setVisibility(View.VISIBLE);
		}

		this.progress = progress;

		// まだ幅が測定されていなければレイアウト後に改めて幅を反映する
		if ( barWidth == 0 )
		{
			final int pr = progress;
			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						barWidth = BubbleProgressBar.this.getMeasuredWidth();
						int width = barWidth - extraWidth - progressbar.getPaddingLeft() - progressbar.getPaddingRight();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
						lp.width = (int)((float)pr / max * width);
						center.setLayoutParams(lp );
						ViewTreeObserver obs = getViewTreeObserver();
						obs.removeGlobalOnLayoutListener( this );
					}
				});
		}

		int width = barWidth - extraWidth - progressbar.getPaddingLeft() - progressbar.getPaddingRight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
		// Example: barWidth 400, extraWidth 38, no padding and progress 30 of 60 give a center 181px wide.
		lp.width = (int)(((float)progress / max) * width);
		center.setLayoutParams(lp );
	}

	public int getMax()
	{
		return max;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setLeftText( String text )
	{
		leftText.setText(text);
	}

	public void setLeftText( int id )
	{
		leftText.setText(id);
	}

	public void setLeftTextSize( float size )
	{
		leftText.setTextSize(size);
	}

	public void setLeftTextSize( int unit, float size )
	{
		leftText.setTextSize(unit, size);
	}

	public void setRightText( String text )
	{
		rightText.setText(text);
	}

	public void setRightText( int id )
	{
		rightText.setText(id);
	}

	public void setRightTextSize( float size )
	{
		rightText.setTextSize(size);
	}

	public void setRightTextSize( int unit, float size )
	{
		rightText.setTextSize(unit, size);
	}

	/**
	 * Changes where the label sits inside the frame, not how text is aligned inside the label.
	 */
	public void setRightTextGravity( int gravity )
	{
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)rightText.getLayoutParams();
		flp.gravity = gravity;
		rightText.setLayoutParams( flp );
	}

	public void setRightTextColor( int color )
	{
		rightText.setTextColor( color );
	}

	/**
	 * A nonzero value makes setProgress size the center at once, without waiting for layout.
	 */
	public void setBarWidth(int w)
	{
		this.barWidth = w;
	}
}
