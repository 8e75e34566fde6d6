/*
 * Draws a button as two image halves of equal width side by side, with white shadowed text
 * centered on top. The styleable gives index 0 as the left image, 1 as the right image, 2 as the
 * text and 3 as the text size, which defaults to 16. Touch handling marks both halves as pressed
 * and fires performClick when the finger is released inside the bounds. The selected state is
 * passed on to both halves.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class DoubleExtendButton extends FrameLayout {

    private ImageView leftbg;
    private ImageView rightbg;
    private TextView text;

    public DoubleExtendButton(final Context context, final AttributeSet attr) {
        super(context, attr);

        final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.DoubleExtendButton);

        final LinearLayout bgbase = new LinearLayout(context);
        bgbase.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(bgbase, lp);

        leftbg = new ImageView(context);
        leftbg.setBackgroundResource(a.getResourceId(0, 0));
        // Both halves share this params object, with width 0 and weight 0.5, so the row width is
        // split equally between them.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp.weight = 0.5f;
        bgbase.addView(leftbg, llp);
        rightbg = new ImageView(context);
        rightbg.setBackgroundResource(a.getResourceId(1, 0));
        bgbase.addView(rightbg, llp);

        text = new TextView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Lifts the text off center by 3.5 × scaledDensity px.
        lp.bottomMargin = (int) (PC_Variables.displayMetrics.scaledDensity * 3.5);
        addView(text, lp);

        // setTextSize(float) treats the value as sp.
        text.setTextSize(a.getInt(3, 16));
        text.setTextColor(0xFFFFFFFF);
        text.setShadowLayer(1, 0, -1, 0xFF000000);
        text.setText(a.getString(2));

        a.recycle();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event is consumed. The click fires on ACTION_UP only when the finger is lifted
        // inside the button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            leftbg.setPressed(true);
            rightbg.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            leftbg.setPressed(false);
            rightbg.setPressed(false);
            // ACTION_MOVE changes nothing, so sliding off the button keeps both halves pressed
            // until release or cancel.
            if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0
                    && event.getY() < getHeight()) {
                performClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            leftbg.setPressed(false);
            rightbg.setPressed(false);
        }
        return true;
    }

    public void setBackgroundResource(final int left, final int right) {
        leftbg.setBackgroundResource(left);
        rightbg.setBackgroundResource(right);
    }

    @Override
    public void setSelected(final boolean selected) {
        leftbg.setSelected(selected);
        rightbg.setSelected(selected);
        // Calling super keeps this view's own selected state in step with its halves.
        super.setSelected(selected);
    }

    public void setText(final String txt) {
        text.setText(txt);
    }

    public void setText(final int id) {
        text.setText(id);
    }

}
