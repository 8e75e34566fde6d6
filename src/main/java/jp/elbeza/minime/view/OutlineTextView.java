/*
 * Draws a single line of bold, centered text with an outline by turning the text into a Path and
 * painting it up to three times: an optional wider stroke in the text color, then the outline
 * stroke, then the filled glyphs. Sizes and colors come from the constructors, XML attributes or
 * setters, and all of them write into the shared Paint objects made in init. onMeasure sizes the
 * view from the text bounds plus the stroke width and any background padding. setText also
 * re-measures the parent so the new size takes effect.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.elbeza.minime.R;

public class OutlineTextView extends View {

	private String mText;
	private Paint strokePaint;
	/**
	 * Second, wider stroke used for the double outline. It is null unless setData was called with
	 * the double flag, and onDraw and onMeasure test for null to decide whether to use it.
	 */
	private Paint strokePaint2;
	private Paint textPaint;

	public OutlineTextView(Context context) {
		super(context);
		init();
	}

	public OutlineTextView(Context context, float textSize, int textColor, int outlineColor, float outlineWidth) {
		super(context);
		init();

		setData(context, "", textSize, textColor, outlineColor, outlineWidth, false);
	}

	public OutlineTextView(Context context, int resId, float textSize, int textColor, int outlineColor, float outlineWidth) {
		super(context);
		init();

		setData(context, context.getString(resId), textSize, textColor, outlineColor, outlineWidth, false);
	}

	public OutlineTextView(Context context, int resId, float textSize, int textColor, int outlineColor, float outlineWidth, boolean isDouble) {
		super(context);
		init();

		setData(context, context.getString(resId), textSize, textColor, outlineColor, outlineWidth, isDouble);
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

		// Missing attributes fall back to the current paint values, so the defaults from init,
		// including a white outline 8 pixels wide, stay in place.
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
		if(attrArray!=null){
			// attribute indices: 0 = text, 1 = text size, 2 = text color, 3 = outline width, 4 = outline color, 5 = double outline
			setData(context, attrArray.getString(0),
					attrArray.getDimension(1, textPaint.getTextSize()),
					attrArray.getColor(2, textPaint.getColor()),
					attrArray.getColor(4, strokePaint.getColor()),
					attrArray.getDimension(3, strokePaint.getStrokeWidth()),
					attrArray.getBoolean(5, false)
			);
		}

		attrArray.recycle();
	}

	/**
	 * The double outline uses the text color at the outline width plus 2. Because a stroke
	 * straddles the path, it reaches 1 pixel beyond the main outline on each side, so an 8-pixel
	 * outline gets a 10-pixel ring.
	 */
	private void setData(Context context, String string, float textSize, int textColor,
						 int outlineColor, float outlineWidth, boolean isDobule) {
		mText = string;
		setTextSize(textSize);
		setTextColor(textColor);
		setOutlineColor(outlineColor);
		setOutlineWidth(outlineWidth);

		if(isDobule) {
			strokePaint2 = new Paint();
			strokePaint2.setStyle(Paint.Style.STROKE);
			strokePaint2.setAntiAlias(true);
			strokePaint2.setColor(textColor);
			strokePaint2.setStrokeWidth(outlineWidth + 2.0f);
			strokePaint2.setStrokeJoin(Paint.Join.ROUND);
		}
	}

	/**
	 * Paints are created only outside the layout editor. In the editor they stay null and onDraw
	 * draws only the default content.
	 */
	private void init() {

		if (!isInEditMode()) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setAntiAlias(true);
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStrokeWidth(8.0f);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);

			textPaint = new Paint();
			// Center alignment makes the x passed to getTextPath the middle of the text, which is
			// why onDraw uses half the view width.
			textPaint.setTextAlign(Paint.Align.CENTER);

			// Bold setting, Set Typeface is bold.
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// Anti-Alias on.
			textPaint.setAntiAlias(true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);

			if (mText != null) {
				Paint.FontMetrics fmi = textPaint.getFontMetrics();

				// 문자열 X 위치
				float x = getWidth() / 2;

				// 문자열 Y 위치 구하기
				float h = fmi.bottom - fmi.top;
				// Centers the text block plus one stroke width inside the padded height, and
				// subtracting fmi.top, which is negative, turns the top edge into the baseline.
				// Example: height 100, no padding, top -30, bottom 8 and stroke 8 give (100 - 38 -
				// 8) / 2 = 27, then 57.
				float y = (getHeight() + getPaddingTop() - getPaddingBottom() - h - strokePaint.getStrokeWidth()) / 2;
				y -= fmi.top;

				// 문자열 Path 얻기
				Path path = new Path();
				textPaint.getTextPath(mText, 0, mText.length(), x, y, path);
				path.close();

				// USE : 아웃라인 그리기.
				if(strokePaint2!=null) {
					// Paint order matters: the wide stroke goes first, the outline over it, and
					// the fill last, so the fill covers the inner half of each stroke.
					canvas.drawPath(path, strokePaint2);
				}

				canvas.drawPath(path, strokePaint);

				// 본글자 그리기
				canvas.drawPath(path, textPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = 0;
		int height = 0;
		if (mText != null) {
			Paint.FontMetrics fmi = textPaint.getFontMetrics();

			// 문자열의 길이 구하기
			Rect bounds = new Rect();  
			textPaint.getTextBounds(mText, 0, mText.length(), bounds);

			// Width adds the full stroke width, half on each side, plus 2 pixels of slack. With
			// 120-pixel bounds and an 8-pixel stroke the view asks for 130, or 134 with the double
			// outline. The measure specs are not consulted.
			width = (int)(bounds.width() + strokePaint.getStrokeWidth() + 2);
			height = (int)(fmi.bottom - fmi.top);

			// 두배로 할 경우.
			if(strokePaint2!=null) {
				width += 4;
				height += 4;
			}
		}

		Drawable bg = getBackground();
		if (bg != null) 
		{
			Rect padding = new Rect();
			bg.getPadding(padding);
			// A background can only enlarge the content area, up to its intrinsic size minus its
			// padding, and its padding is then added around the content.
			int cw = bg.getIntrinsicWidth() - padding.left - padding.right;
			if (width < cw) {
				width = cw;
			}
			int ch = bg.getIntrinsicHeight() - padding.top - padding.bottom;
			if (height < ch) {
				height = ch;
			}
			width += padding.left + padding.right;
			height += padding.top + padding.bottom;
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Besides requesting layout, this measures a LinearLayout, FrameLayout or RelativeLayout
	 * parent at once with spec 0, which means unspecified mode with no size limit. Other parent
	 * types get only the normal layout request.
	 */
	final public void setText(String text) {
		mText = text;
		requestLayout();
		invalidate();
		
		View parent = (View)getParent();
		if(parent instanceof LinearLayout) {
			((LinearLayout) getParent()).measure(0, 0);
		}else if(parent instanceof FrameLayout) {
			((FrameLayout) getParent()).measure(0, 0);
		}else if(parent instanceof RelativeLayout) {
			((RelativeLayout) getParent()).measure(0, 0);
		}
	}

	/**
	 * Same as setText(String), but takes the text from a string resource.
	 */
	final public void setText(int resId) {
		mText = getResources().getString(resId);
		requestLayout();
		invalidate();
		
		View parent = (View)getParent();
		if(parent instanceof LinearLayout) {
			((LinearLayout) getParent()).measure(0, 0);
		}else if(parent instanceof FrameLayout) {
			((FrameLayout) getParent()).measure(0, 0);
		}else if(parent instanceof RelativeLayout) {
			((RelativeLayout) getParent()).measure(0, 0);
		}
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	/**
	 * The size, color and width setters change only the paints. Unlike setText, they request
	 * neither layout nor redraw.
	 */
	public void setTextSize(float textSize) {
		textPaint.setTextSize(textSize);
	}

	public void setOutlineColor(int color) {
		strokePaint.setColor(color);
	}

	public void setOutlineWidth(float width) {
		strokePaint.setStrokeWidth(width);
	}

	/**
	 * Applies the alpha to the fill and the main outline, while the double-outline paint keeps its
	 * own alpha.
	 */
	public void setAlpah(int i) {
		textPaint.setAlpha(i);
		strokePaint.setAlpha(i);
	}
}
