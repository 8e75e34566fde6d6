package jp.elbeza.minime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the back key closes the soft keyboard, so the typed value
 * can be taken over before the input ends.
 */
public class CCNEditText extends EditText {

	public interface OnBackKeyListener {
		/** Returns true when the key is consumed. */
		boolean onBackKey(CCNEditText v, int keyCode, KeyEvent event);
	}

	private OnBackKeyListener mBackKeyListener;

	public CCNEditText(Context context) {
		super(context);
	}

	public CCNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackKeyListener(OnBackKeyListener listener) {
		mBackKeyListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& mBackKeyListener != null && mBackKeyListener.onBackKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
