package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with an outline: the text is drawn once stroked in the stroke
 * colour and then filled in the text colour on top.
 */
public class StrokeTextView extends TextView {

	private int strokeWidth = 0;
	private int strokeColor = 0xff000000;
	private boolean drawing = false;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
		invalidate();
	}

	@Override
	public void invalidate() {
		// Changing the colours inside onDraw must not schedule another draw.
		if (!drawing) {
			super.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth <= 0) {
			super.onDraw(canvas);
			return;
		}
		drawing = true;
		ColorStateList textColors = getTextColors();
		Paint paint = getPaint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeWidth);
		setTextColor(strokeColor);
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		setTextColor(textColors);
		super.onDraw(canvas);
		drawing = false;
	}
}
