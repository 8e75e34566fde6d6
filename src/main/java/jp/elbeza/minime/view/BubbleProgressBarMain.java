package jp.elbeza.minime.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;

/**
 * The level and energy bar of the main screens: a BubbleProgressBar2 with a third label in the
 * middle, on top of the bar.
 */
public class BubbleProgressBarMain extends BubbleProgressBar2 {

	private TextView centerText;

	public BubbleProgressBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerText = new TextView(context);
		LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		centerText.setTextColor(Color.WHITE);
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.8));
		centerText.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(centerText, flp);
	}

	/** Set progressbar center text */
	public void setCenterText(String text) {
		centerText.setText(text);
	}

	public void setCenterTextSize(int unit, float size) {
		centerText.setTextSize(unit, size);
	}
}
