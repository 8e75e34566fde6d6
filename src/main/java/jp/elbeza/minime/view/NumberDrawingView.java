/*
 * Shows a string as a row of digit images instead of font glyphs. The inner BmpLoader finds
 * drawables named prefix_0 to prefix_9, scales each by screen width over 640, and keeps them keyed
 * by digit character. setDrawText asks the loader for the row size, paints the digits into an
 * offscreen bitmap, and onDraw copies that bitmap at an offset set by the alignment mode. A prefix
 * must come from XML or setPrefix before setDrawText renders anything, and measurement reports the
 * loader's size whatever the parent allows.
 */
package jp.elbeza.minime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class NumberDrawingView extends View {
	private static final String TAG = NumberDrawingView.class.getSimpleName();

	/**
	 * Alignment modes for the rendered row inside the laid-out width. XML passes the same integers
	 * through the position attribute, and any other value gets left alignment in _adjustPosition.
	 */
	public static int POSITION_CENTER = 0;
	public static int POSITION_LEFT = 1;
	public static int POSITION_RIGHT = 2;

	private Context		context;

	private String mPrifix;
	private String mDrawText;
	private int mPosition = POSITION_CENTER;

	private BmpLoader loader;
	private int	mBitmapWidth;
	private int mBitmapHeight;
	private int	mLayoutWidth;
	private int	mLayoutHeight;
	/**
	 * Offset at which onDraw places the offscreen bitmap. mLeft is recomputed by _adjustPosition,
	 * while mTop is never changed from 0 in this class.
	 */
	private int	mLeft = 0;
	private int mTop = 0;

	/**
	 * Offscreen rendering of mDrawText, recycled and replaced on each setDrawText. It stays null
	 * until text is set while a loader exists, and until then onDraw draws nothing.
	 */
	private Bitmap bitmap;


	public NumberDrawingView(Context context) {
		super(context);

		this.context = context;
		init();
	}

	public NumberDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		TypedArray a=context.getTheme().obtainStyledAttributes(attrs,R.styleable.NumberDrawingView,0,0);
		try{
			// attribute indices: 0 = prefix, 1 = text, 2 = position
			mPrifix = a.getString(0);
			mDrawText = a.getString(1);
			mPosition = a.getInt(2, POSITION_CENTER);
		}finally{
			a.recycle();
		}

		// init runs after the attributes are read so the loader is built from the XML prefix. The
		// single-argument constructor has no prefix and therefore no loader until setPrefix is
		// called.
		init();
	}

	/**
	 * The old glyph bitmaps are recycled before the new set is loaded. The offscreen bitmap is not
	 * redrawn here, so the view keeps showing the previous rendering until setDrawText is called
	 * again.
	 */
	public void setPrefix(String prefix) {
		mPrifix = prefix;
		if(loader!=null) {
			loader.clear();
			loader = null;
		}
		loader = new BmpLoader(mPrifix, context);
		_adjustPosition();
	}

	/**
	 * Without a loader the text is only stored. Otherwise _adjustPosition must run before the
	 * bitmap is created, because it refreshes mBitmapWidth and mBitmapHeight from the new text.
	 * requestLayout follows because the measured size depends on the text width.
	 */
	public void setDrawText(String text) {
		mDrawText = text;
		if(loader!=null) {
			if(bitmap!=null){
				bitmap.recycle();
			}

			// Adjust Position
			_adjustPosition();

			bitmap = Bitmap.createBitmap( mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas(bitmap);

			// Digits are drawn from the bitmap's own origin, and onDraw places the bitmap in the
			// view using mLeft.
			loader.drawString(canvas, text, 0, 0);

			requestLayout();
			invalidate();
		}
	}

	/**
	 * Derives mLeft from the layout width and the current row width. A 200-pixel layout and a
	 * 120-pixel row give 40 when centered and 80 when right aligned, and a row wider than the
	 * layout is pinned to 0.
	 */
	private void _adjustPosition() {
		if(loader!=null){
			mBitmapWidth = loader.getWidth();
			mBitmapHeight = loader.getHeight();

			// Calculate Center Position
			if(mPosition==POSITION_CENTER) {
				mLeft = (mLayoutWidth - mBitmapWidth) / 2;
			}

			// Calculate Right Position
			else if(mPosition==POSITION_RIGHT) {
				mLeft = mLayoutWidth - mBitmapWidth;
			}

			// Set Left Position
			else {
				mLeft = 0;
			}

			if(mLeft<0) {
				mLeft=0;
			}
		}
	}

	public void setPosition(int pos) {
		if(mPosition!=pos) {
			mPosition = pos;
			_adjustPosition();
			invalidate();
		}
	}

	private void init() {
		mLayoutWidth = 0;
		mLayoutHeight = 0;
		mBitmapWidth = 0;
		mBitmapHeight = 0;

		if(!isInEditMode() && mPrifix!=null && !mPrifix.equals("")) {
			loader = new BmpLoader(mPrifix, context);
		}
	}

	/**
	 * Only a width change triggers repositioning, because height does not affect mLeft.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		int prevWidth = mLayoutWidth;

		mLayoutWidth = right - left;
		mLayoutHeight= bottom - top;

		// Layout size has been changed
		if( prevWidth!=mLayoutWidth ) {
			_adjustPosition();
			invalidate();
		}
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return loader==null ? 0 : loader.getWidth();
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return loader==null ? 0 : loader.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view asks for exactly the loader's row size, or 0
		// by 0 when there is no loader.
		setMeasuredDimension(loader==null ? 0 : loader.getWidth(), loader==null ? 0 : loader.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(isInEditMode()) {
			super.onDraw(canvas);
		}else {
			super.onDraw(canvas);

			if(bitmap!=null) {
				canvas.drawBitmap(bitmap, mLeft, mTop, null);
			}
		}
	}

	/**
	 * Inner, non-static class: getWidth reads the enclosing view's mDrawText, so a loader measures
	 * whatever text the view currently holds.
	 */
	@SuppressLint("UseSparseArrays") public class BmpLoader {
		private Map<Character, Bitmap> bmps;


		BmpLoader(String prefix, Context context) {
			bmps = new HashMap<Character, Bitmap>(10);

			// Glyphs are scaled to the screen width against a 640-pixel baseline. On a 1080-pixel
			// screen the factor is 1.6875, and a 40 by 60 image becomes 67 by 101 after
			// truncation.
			float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth/640.0f;

			for(int i=0; i<10; i++){
				String resource = prefix + "_" + i;

				int resid = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
				// A missing digit resource is skipped, so the map may hold fewer than ten entries
				// and those characters are not drawn.
				if(resid!=0){
					BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resid);
					Bitmap orginal = drawable.getBitmap();

					int fix_w = (int)(orginal.getWidth()*SC_FACTOR);
					int fix_h = (int)(orginal.getHeight()*SC_FACTOR);

					Bitmap bitmap = Bitmap.createScaledBitmap(orginal, fix_w, fix_h, false);

					String num_str = ""+i;
					bmps.put(num_str.charAt(0), bitmap);
				}
			}
		}

		/**
		 * Recycles glyph bitmaps by probing digit keys from 0 up to the current map size, then
		 * empties the map.
		 */
		public void clear() {
			int size = bmps.size();

			for(int i=0; i<size; i++) {
				String num_str = ""+i;
				Bitmap b = bmps.get(num_str.charAt(0));
				if(b!=null) {
					b.recycle();
				}
			}

			bmps.clear();
		}

		/**
		 * Characters with no glyph, such as letters or separators, are skipped without advancing,
		 * so the row stays packed. Each glyph is placed at the running pos_x, and x is not used.
		 */
		public void drawString(Canvas canvas, String text, int x, int y){
			if(text==null||text.equals("")){
				return;
			}

			// Left Aligning
			int pos_x = 0;

			//Debug
			if(canvas==null) {
				DebugManager.printLog(TAG, "Canvas is null");
			}

			for(int i=0; i<text.length(); i++){
				Character ch = text.charAt(i);
				Bitmap b = bmps.get(ch);

				if(b!=null){
					canvas.drawBitmap(b, pos_x, y, null);

					pos_x += b.getWidth();
				}
			}
		}

		/**
		 * The row height is taken from the '0' glyph. A loader with no glyphs still reports 8
		 * pixels.
		 */
		public int getHeight() {
			if(bmps.size()==0) {
				return 8;
			}else {
				Bitmap bitmap = bmps.get('0');
				return bitmap.getHeight();
			}
		}

		/**
		 * Sums the glyph widths of the enclosing view's text, matching the advance used in
		 * drawString. Empty text, or text with no known digits, falls back to 8 pixels.
		 */
		public int getWidth() {
			int width = 8;

			if(mDrawText!=null&&!mDrawText.equals("")){
				width = 0;

				for(int i=0; i<mDrawText.length(); i++){
					Character ch = mDrawText.charAt(i);
					Bitmap b = bmps.get(ch);
					if(b!=null){

						width += b.getWidth();
					}
				}

				if(width==0) {
					width = 8;
				}
			}

			return width;
		}
	}
}
