/*
 * Shows a square, horizontally mirrored portrait with a frame image over it and an optional small
 * friend badge at the bottom left. The side length comes from a size attribute in units of a
 * 320-wide screen, scaled by x_rate, and onMeasure forces it on the view. The inner Portrait clips
 * its drawing to a rounded rectangle. It draws through a software layer on Honeycomb and later,
 * and it skips drawing when its bitmap has been recycled.
 */
package jp.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class PortraitView extends FrameLayout
{
	private Portrait portrait;
	private ImageView frameImg;
	private ImageView friendIcon;
	
	private int size;
	
	/**
	 * Screen width over 320, read once when the class loads; e.g. a 480 px screen gives 1.5.
	 */
	private static float x_rate = PC_Variables.getDisplayMetrics(null).screenWidth/320f;
	
	private final static int PADDING = 7;
	private final static int BORDER_COLOR = 0xff8f5924;
	
	
	public PortraitView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
	
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitView);
		// 60 units is used when the attribute is missing.
		size = 60;
		
		if ( typedArray != null )
		{
			size = typedArray.getInt(R.styleable.PortraitView_size, size);
			typedArray.recycle();
		}
		
		init(context, size);
	}
	
	
	private void init(Context context, int size)
	{
		portrait = new Portrait(context);
		
		portrait.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		
		// e.g. size 60 on a 480 px screen: i = (int)(59*1.5) = 88 and scale = 88/64 = 1.375, so a
		// 64 px wide source fills the 88 px square.
		int i = (int) ((size-1)*x_rate);
		float scale = i / 64f;
		// The negative x scale mirrors the image across x = 0, which puts it at negative x; the
		// translate by i moves it back into the view.
		matrix.setScale(-scale, scale);
		matrix.postTranslate(i, 0);			// 좌우 반전 관련된 부분
		portrait.setImageMatrix(matrix);
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(i, i, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		addView(portrait, flp);
		
		
		frameImg = new ImageView(context);
		frameImg.setImageResource(R.drawable.img_notice_thumb_frame);
		FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 
				Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		addView(frameImg, flp1);		
		
		friendIcon = new ImageView(context);
		friendIcon.setImageResource(R.drawable.icn_facebook);
		// 4.69% by 5.31% of screen width, e.g. 22 by 25 px on a 480 px screen.
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams((int)(x_px*0.0469), (int)(x_px*0.0531),
				Gravity.BOTTOM|Gravity.LEFT);
		addView(friendIcon, flp2);
		
		friendIcon.setVisibility(GONE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's specs are ignored and the view is made exactly as wide and tall as the
		// portrait, so the MATCH_PARENT frame covers just that square.
		int newSpec = MeasureSpec.makeMeasureSpec((int) ((size-1)*x_rate), MeasureSpec.EXACTLY);
		super.onMeasure(newSpec, newSpec);
	}
	
	public ImageView getPortraitImageView()
	{
		return portrait;
	}
	
	public void setFriend( boolean friend )
	{
		friendIcon.setVisibility( friend ? VISIBLE : GONE );
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		// A null bitmap leaves the current image in place.
		if ( bitmap != null )
		{
			portrait.setImageBitmap(bitmap);
		}
	}

	public static class Portrait extends ImageView
	{
		private Path path;
		private Paint paint;
		
		public Portrait( Context context )
		{
			super(context);
			
			init(context);
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void init(Context context)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			}
			
		}
		
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// drawable 의 bitmap 이 recycled 되었다면 그리지 않고 리턴시킨다.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
			if ( bitmapDrawable != null )
			{
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if ( bitmap != null && bitmap.isRecycled() )
				{
					return;
				}
			}
			
			// Built once, at the first draw, from the size at that time and then reused; the
			// corner radius is 4% of screen width, e.g. 19.2 px at 480.
			if ( path == null )
			{
				float r = (float) (PC_Variables.getDisplayMetrics(null).screenWidth*0.04);
				
		    	path = new Path();
		        path.reset();
		        path.addRoundRect(new RectF(1, 1, getWidth()-1, getHeight()-1),
	                r, r,
	                    Path.Direction.CW);	
			}
			
			// The previous clip bounds are saved and restored with REPLACE after drawing, so later
			// drawing on this canvas is not confined to the rounded shape.
			Rect rtPrev = canvas.getClipBounds();
			canvas.clipPath(path, Region.Op.INTERSECT);
			
			super.onDraw(canvas);
			
			canvas.clipRect (rtPrev, Region.Op.REPLACE);
		}
	}
	
}
