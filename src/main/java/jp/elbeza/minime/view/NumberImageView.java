/*
 * Displays a non-negative integer as a horizontal row of ImageViews, one per digit, using ten
 * digit drawables taken from an array resource. init loads the images and, when a fixed digit
 * count is given, creates that many ImageView children once. view then either fills those slots
 * with zeros on the left or, with no fixed count, rebuilds the children to match the length of the
 * number. The attribute constructor reads the array, the digit count and an optional initial
 * value, and shows that value at once.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.minime.R;

public class NumberImageView extends LinearLayout {
	/**
	 * Indices into the NumberImageView styleable array, used by the attribute-based init.
	 */
	private final int ATTR_IMG_ARRAY = 0;
	private final int ATTR_MAX_DIGITS = 1;
	private final int ATTR_VALUE = 2;
	/**
	 * Recycled right after the drawables are copied out, but kept non-null so view can tell that
	 * images were loaded. view returns early when no array was given.
	 */
	private TypedArray mRscArray;
	private Drawable[] listNumberDrawable;

	/**
	 * maximum number of digits
	 */
	private int numOfDigits;
	private LinearLayout.LayoutParams mParam;

	public NumberImageView(Context context) {
		super(context);

		// The array has eleven slots, but only indices 0 to 9 are filled.
		listNumberDrawable = new Drawable[11];
		mParam = null;
		init(context, 0, 0);
	}

	public NumberImageView(Context context, int imgArrayID, int numOfDigits) {
		super(context);

		listNumberDrawable = new Drawable[11];
		mParam = null;
		init(context, imgArrayID, numOfDigits);
	}

	public NumberImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		listNumberDrawable = new Drawable[11];
		mParam = null;

		init(context, attrs);
	}

	/**
	 *
	 * @param context
	 * @param imgArrayID : ID of a TypedArray resource that contains the IDs of the digit images.
	 * @param numOfDigits
	 */
	public void init(Context context, int imgArrayID, int numOfDigits) {
		// Nothing is loaded or created in the layout editor. Each call appends numOfDigits more
		// ImageViews after the existing children.
		if(!isInEditMode()) {

			mRscArray = null;
			if(imgArrayID != 0) {
				mRscArray = getResources().obtainTypedArray(imgArrayID);
			}

			if(mRscArray != null) {
				for(int i=0; i<10; i++) {
					listNumberDrawable[i] = mRscArray.getDrawable(i);
				}
				mRscArray.recycle();
			}

			mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


			this.numOfDigits = numOfDigits;
			if(this.numOfDigits > 0) {
				for(int i=0; i<this.numOfDigits; i++) {
					ImageView iv = new ImageView(getContext());
					addView(iv, mParam);
				}
			}
		}
	}

	public void init(Context context, AttributeSet attrs) {
		if(!isInEditMode()) {

			int imgArrayID = 0;
			int	numOfDigits = 0;
			int number = 0;

			TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.NumberImageView);
			if(attrArray != null) {
				if(attrArray.hasValue(ATTR_IMG_ARRAY)) {
					imgArrayID = attrArray.getResourceId(ATTR_IMG_ARRAY, 0);
				}
				if(attrArray.hasValue(ATTR_MAX_DIGITS)) {
					numOfDigits = attrArray.getInt(ATTR_MAX_DIGITS, 0);
				}
			}
			init(context, imgArrayID, numOfDigits);

			if(attrArray.hasValue(ATTR_VALUE)) {
				number = attrArray.getInt(ATTR_VALUE, 0);

				view(number);
			}
			attrArray.recycle();
		}
	}

	/**
	 * In fixed mode the rightmost slots take the number's digits and the rest show the zero image:
	 * five slots and 42 show 0, 0, 0, 4, 2. A number longer than the slot count keeps its leading
	 * digits, so 123 in two slots shows 1 and 2.
	 */
	public void view(int number) {
		if(mRscArray == null || number < 0) {
			return;
		}

		String nf = Integer.toString(number);
		int sLength = nf.length();
		if(numOfDigits > 0) {
			int ti = 0;
			for(int i=0; i<numOfDigits; i++) {
				if(numOfDigits - i -1 < sLength) {
					int index = nf.charAt(ti) - '0';
					ImageView iv = (ImageView)getChildAt(i);
					iv.setImageDrawable(listNumberDrawable[index]);
					ti++;
				}else {
					ImageView iv = (ImageView)getChildAt(i);
					iv.setImageDrawable(listNumberDrawable[0]);
				}
			}
		}else {
			// Without a fixed count the children are rebuilt on every call, and digits whose
			// drawable is null are left out.
			removeAllViews();
			for(int i=0; i<nf.length(); i++) {
				int index = nf.charAt(i) - '0';
				if(listNumberDrawable[index] != null) {
					ImageView iv = new ImageView(getContext());
					iv.setImageDrawable(listNumberDrawable[index]);
					addView(iv, mParam);
				}
			}
		}
	}
}
