/*
 * Builds rounded-corner bitmaps, installs decoded or loaded images as view backgrounds or
 * ImageView content, draws a number as a row of per-digit images, and saves a screenshot to local
 * storage. Each rounded-corner helper has a short form. It reads the size from the bitmap, or uses
 * a fixed 154×136 canvas when the bitmap is null, then calls the explicit-size form. The
 * background setters branch on Util.hasJellyBean() and call either setBackground or the older
 * setBackgroundDrawable. digitToImage and saveScreenshotToLocal get image lookup and storage from
 * ImageCacheManager, and paths from PC_ItemFolderPolicy.
 */
package jp.elbeza.minime.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class ImageUtil {

	/// ---------------------------------------------------------
	/// Public
	/// ---------------------------------------------------------

	public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		int w, h;
		if(bitmap != null) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			return createRoundedCornerBitmap(bitmap, pixels, w, h);
		}
		// With a null bitmap the result is just the 154×136 rounded mask shape drawn in the mask
		// colour, with no picture in it.
		return createRoundedCornerBitmap(null, pixels, 154, 136);
	}

	/**
	 * The output is always bmp_width × bmp_height. The region (0,0,bmp_width,bmp_height) of the
	 * source is used as both the source and the destination rect, so the source is copied unscaled
	 * from its top-left corner.
	 */
	public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, int pixels, int bmp_width, int bmp_height) {

		Bitmap output = Bitmap.createBitmap(bmp_width, bmp_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp_width, bmp_height);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clearing to fully transparent makes the pixels outside the rounded rect stay
		// transparent, which is what produces the cut corners.
		canvas.drawARGB(0, 0, 0, 0);
		// The grey only shows when no bitmap is drawn; otherwise SRC_IN replaces it with the
		// bitmap's own colours.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		if(bitmap != null) {
			// The Xfermode must be set after the mask is drawn. SRC_IN keeps bitmap pixels only
			// where the mask already has alpha, so everything outside the rounded rect is dropped.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		return output;
	}

	public static Bitmap createRoundedCornerAndBorderBitmap(Bitmap bitmap, int pixels, int borderwidth, int bordercolor) {
		int w = -1, h = -1;
		if(bitmap != null) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			return createRoundedCornerAndBorderBitmap(bitmap, pixels, borderwidth, bordercolor, w, h);
		}
		return createRoundedCornerAndBorderBitmap(null, pixels, borderwidth, bordercolor, 154, 136);
	}

	/**
	 * Fills a white rounded rect, then paints the bitmap with SRC_ATOP, so the bitmap appears only
	 * over the white shape and its transparent areas show white. A stroke of bordercolor is then
	 * drawn along the same rounded outline.
	 */
	public static Bitmap createRoundedCornerAndBorderBitmap(Bitmap bitmap, int pixels, int borderwidth, int bordercolor, int bmp_width, int bmp_height) {

		Bitmap output = Bitmap.createBitmap(bmp_width, bmp_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp_width, bmp_height);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xffffffff);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		if(bitmap != null) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}

		// 枠だけ描画
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(bordercolor);
		// The stroke width is scaled from a 640-pixel-wide design. On a 1080-pixel screen with
		// borderwidth 4 it is 1080/640×4 = 6.75, truncated to 6 px. The stroke is centred on the
		// rect edge, so only its inner half lands inside the bitmap.
		paint.setStrokeWidth(  (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (1/640.0) * borderwidth) );
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		return output ;
	}
	/**
	 * Passing filter=false gives nearest-neighbour scaling with no smoothing.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight){
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
	}

	/**
	 * Loading is asynchronous, so the background changes only when onLoadingComplete runs. If
	 * loading fails or is cancelled, the view keeps its current background.
	 */
	public static void setBackgroundWithImagePath(final View parentView, final String path, final Context context, final ImageCacheManager imgManager) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@TargetApi(16)
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				BitmapDrawable dmpDrawable = new BitmapDrawable(context.getResources(), loadedImage);

				// Picks the API-16 setter when it is available and falls back to the older method
				// otherwise.
				if (Util.hasJellyBean()) {
					parentView.setBackground(dmpDrawable);
				} else {
					parentView.setBackgroundDrawable(dmpDrawable);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundWithDrawable(View parentView, Drawable draw) {

		if (Util.hasJellyBean()) {
			parentView.setBackground(draw);
		} else {
			parentView.setBackgroundDrawable(draw);
		}
	}

	/**
	 * 背景を設定
	 * @param res
	 * @param view 背景を設定な場所
	 * @param resId リソース
	 * @return bitmap 保存されてるインスタンス
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Bitmap setBackground(Resources res, View view, int resId){

		// The decoded bitmap is returned so that the caller holds a reference to it after it is
		// wrapped in a BitmapDrawable.
		Bitmap bmp = BitmapFactory.decodeResource(res, resId) ;

		// The old background is cleared first, then a new BitmapDrawable built from the same
		// Resources is set.
		if (Util.hasJellyBean()) {
			view.setBackground(null);
			view.setBackground(new BitmapDrawable(res, bmp));
		} else {
			view.setBackgroundDrawable(null);
			view.setBackgroundDrawable(new BitmapDrawable(res, bmp));
		}

		return bmp ;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(Resources res, View view, Bitmap bmp){
		if (Util.hasJellyBean()) {
			view.setBackground(null);
			view.setBackground(new BitmapDrawable(res, bmp));
		} else {
			view.setBackgroundDrawable(null);
			view.setBackgroundDrawable(new BitmapDrawable(res, bmp));
		}
	}

	/**
	 * Clears the drawable and the bitmap before assigning the newly decoded one. The decoded
	 * bitmap is returned to the caller.
	 */
	public static Bitmap setImage(Resources res, ImageView imageView, int resId){
		Bitmap bmp = BitmapFactory.decodeResource(res, resId);
		imageView.setImageDrawable(null);
		imageView.setImageBitmap(null);
		imageView.setImageBitmap(bmp);
		return bmp;
	}

	public static void setImage(ImageView imageView, Bitmap bmp){
		imageView.setImageDrawable(null);
		imageView.setImageBitmap(null);
		imageView.setImageBitmap(bmp);
	}
	/**
	 * Inflates itm_recipe_heart and appends it to viewContainer, which must be a ViewGroup or the
	 * cast throws. It places one image per decimal character of number, followed by a final "p"
	 * image. A null number throws when it is unboxed for Integer.toString.
	 */
	public static void digitToImage(Context context, View viewContainer, Integer number) {
		// Scale factor from the 640-wide design to the real screen. For a 1080-pixel width it is
		// 1080/640 = 1.6875, and every size below is multiplied by it.
		float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / (float)PC_Const.SCREEN_WIDTH;
		ImageCacheManager imgManager = ImageCacheManager.getInstance(context);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.itm_recipe_heart, null);
		((ViewGroup) viewContainer).addView(view);

		// At 1.6875 these give 20 px top and 10 px right margins. The content box becomes 101×67
		// px.
		int topBgMargin = (int) (12 * SC_FACTOR);
		int rightBgMargin = (int) (6 * SC_FACTOR);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.lay_rec_heart_content),
				LayoutUtil.NONE_PARAM, topBgMargin, rightBgMargin, LayoutUtil.NONE_PARAM, (int) (60 * SC_FACTOR), (int) (40 * SC_FACTOR));
		ImageView i_rec_heart = (ImageView)view.findViewById( R.id.i_rec_heart );
		i_rec_heart.setBackgroundColor(Color.TRANSPARENT);
		imgManager.findFromLocalWithoutCache( PC_ItemFolderPolicy.recipeIconBG(), i_rec_heart, null);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.i_rec_heart), (int)(48*SC_FACTOR), (int) (40*SC_FACTOR));

		RelativeLayout digitView = (RelativeLayout)view.findViewById(R.id.lay_recipe_digi);

		// A negative value also produces a "-" character, which is looked up as a digit image like
		// any other.
		String digitString = Integer.toString(number);
		int length = digitString.length();
		float radio = .8f;
		// Each digit is 15×SC×0.8 wide, which is 20 px at 1.6875. The step equals the width, so
		// the digits sit edge to edge.
		int marginStep = (int) (15 * SC_FACTOR * radio);
		int leftMargin = 0;
		int digiTopMargin = 0;

		// For number 305 this adds images for "3", "0" and "5" at left margins 0, 20 and 40 px (at
		// SC 1.6875). That leaves leftMargin at 60 for the suffix.
		for (int i = 0; i < length; ++i) {
			String single_digit = Character.toString(digitString.charAt(i));
			RelativeLayout.LayoutParams elementParameters = new RelativeLayout.LayoutParams((int) (15 * SC_FACTOR * radio), (int) (20 * SC_FACTOR * radio));
			elementParameters.setMargins(leftMargin, digiTopMargin, 0, 0);
			ImageView digitImage = new ImageView(context);
			imgManager.findFromLocalWithoutCache( PC_ItemFolderPolicy.recipeIconDigital(single_digit), digitImage, null);
			digitImage.setBackgroundColor(Color.TRANSPARENT);
			digitImage.setLayoutParams(elementParameters);
			digitView.addView(digitImage);
			leftMargin += marginStep;
		}
		// The suffix image uses the key "p" and the same size. It is placed at the leftMargin
		// where the digit loop stopped.
		RelativeLayout.LayoutParams elementParameters = new RelativeLayout.LayoutParams( (int)(15 * SC_FACTOR * radio), (int)(20 * SC_FACTOR * radio));
		elementParameters.setMargins(leftMargin, digiTopMargin, 0, 0);
		ImageView digitImage = new ImageView(context);
		imgManager.findFromLocalWithoutCache( PC_ItemFolderPolicy.recipeIconDigital("p"), digitImage, null);
		digitImage.setBackgroundColor(Color.TRANSPARENT);
		digitImage.setLayoutParams(elementParameters);
		digitView.addView(digitImage);
	}

	/**
	 * Creates the profile image directory under FileUtil.getDownloadRscDir() if it is missing. It
	 * then decodes the bytes and saves them as screenshot.png under that path. An IOException is
	 * only printed, so the caller gets no signal that saving failed.
	 */
	public static void saveScreenshotToLocal(byte[] byteArray, Activity activity) {
		ImageCacheManager imgManager = ImageCacheManager.getInstance(activity);
		String outPath = PC_ItemFolderPolicy.getImagePathProfile();
		File checkDir = new File(FileUtil.getDownloadRscDir() + outPath) ;
		if(!checkDir.exists()){
			checkDir.mkdirs();
		}

		Bitmap screenshot = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		try {
			imgManager.saveToExternalStorage(screenshot, outPath + "screenshot.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
