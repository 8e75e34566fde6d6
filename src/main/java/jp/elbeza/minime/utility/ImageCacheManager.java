package jp.elbeza.minime.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * 画像キャッシュマネージャクラス
 */
public class ImageCacheManager {
	private final static String TAG = ImageCacheManager.class.getSimpleName();

	/* 単一インスタンス */
	private static ImageCacheManager sInstance = null;

	/**
	 * Sentinel file name: the boolean findFromLocal overload draws a 154x136 blank instead of
	 * loading when given this, null or an empty name; it also prefixes every blank-cache key.
	 */
	public final static String BLANK_ITEM_THUMB = "blank_item_thumb";
	/**
	 * Sentinel file name that makes the boolean findFromLocal overload draw a 130x130 blank
	 * instead of loading.
	 */
	public final static String BLANK_SKILL_THUMB = "blank_skill_thumb";
	/**
	 * Cache budget in bytes, because sizeOf reports each bitmap's byte count; 1048576 bytes is 1
	 * MiB, so a bitmap with 616 row bytes and 136 rows counts 83776 of it.
	 */
	private final static int MAX_BLANK_ITEM_CACHE_SIZE = 1048576;
   /**
    * Equals 1/640, so screenWidth * ITEMTHUMB_ROUND_CORNER * SCREEN_RATIO gives a radius of
    * exactly 10 at width 640 and (int) 16.875 = 16 at width 1080.
    */
   private final static double SCREEN_RATIO = 0.0015625;
   /**
    * Multiplied by scaledDensity, so a density of 2.0 gives a 12 px radius.
    */
   private final static int DEFAULT_ROUND_CORNER = 6;
   private final static int ITEMTHUMB_ROUND_CORNER = 10;
	/**
	 * Holds only generated blank thumbnails; since sizeOf counts bytes, eviction happens by total
	 * memory rather than by entry count.
	 */
	private LruCache<String, Bitmap> mBlankItemImageCache = new LruCache<String, Bitmap>(MAX_BLANK_ITEM_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	
	/**
	 * URI schemes Universal Image Loader resolves as a local file and as an app asset;
	 * buildSdCardPath strips the path's leading slash so the result has exactly three slashes.
	 */
	private static final String PREFIX_FILE = "file:///";
	private static final String PREFIX_ASSET = "assets://";

	/*
	 * コンストラクタ
	 * 
	 * @param Context	applicatonのContext
	 */
	private ImageCacheManager(Context context) {
	};

	/**
	 * getInstance
	 * 
	 * @param Context	applicatonのContext
	 */
	public static synchronized ImageCacheManager getInstance(Context context) {
		// The method is synchronized so concurrent first calls create only one instance; the
		// constructor does nothing with the context.
		if (sInstance == null) {
			sInstance = new ImageCacheManager(context);
		}
		return sInstance;
	}

	/**
	 * ImageViewに画像をセットする
	 * 
	 * @param fileName
	 *            String 画像ファイル名
	 * @param imageView
	 *            ImageView
	 */
	public void findFromLocal(String fileName, ImageView imageView, ImageLoadingListener imageLoadingListener) {
		// Passes null options, so the loader's default display options apply.
		findFromLocal(fileName, imageView, null, imageLoadingListener);
	}

	/**
	 * 呼び出し先でファイルチェックを行っているので判定のみでOK open等で例外が発生する可能性があれば対応すること
	 * 
	 * @param fileName
	 * @param imageView
	 * @param imageLoadingListener
	 */
	public void findFromLocal(String fileName, ImageView imageView, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// When the native cache yields a bitmap, the view is already set and the listener already
		// told, so the image loader is not called at all.
		if (findFromNativeLocal(fileName, imageView, imageLoadingListener) == false) {
			final File sdcardFile = new File(FileUtil.getDownloadRscDir() + fileName);
			String filePath;
			// Only the storage file's existence is checked; a missing asset surfaces later as a
			// loader failure reported to the listener.
			if (sdcardFile.exists()) {
				filePath = buildSdCardPath(fileName);
			} else {
				filePath = PREFIX_ASSET + fileName;
			}

			if (displayImageOptions != null) {
				imageLoader.displayImage(filePath, imageView, displayImageOptions, imageLoadingListener);
			} else {
				imageLoader.displayImage(filePath, imageView, imageLoadingListener);
			}

		}
	}

	/**
	 * Resolves the same file-or-asset URI as findFromLocal without loading anything, and without
	 * consulting the native cache.
	 */
	public String findFromLocalPath(String fileName) {
		final File sdcardFile = new File(FileUtil.getDownloadRscDir() + fileName);
		String filePath;
		if (sdcardFile.exists()) {
			filePath = buildSdCardPath(fileName);
		} else {
			filePath = PREFIX_ASSET + fileName;
		}
		return filePath;
	}

	/**
	 * Returns true only if native bytes are found and decode to a bitmap, which is then set on the
	 * view synchronously on the calling thread.
	 */
	private boolean findFromNativeLocal(String imageName, ImageView imageView, ImageLoadingListener imageLoadingListener) {
		boolean bResult = false;
		Bitmap imgBitmap = null;
		try {
			// CHECK NATIVE.
			StringBuilder sb = new StringBuilder();
			sb.append(FileUtil.getDownloadRscDir()).append(imageName);
			String resourceName = sb.toString();
			// The native lookup key is the full path, not the bare file name.
			byte[] abyteImageData = JNIInterface.delegateFetchCachedResourceData(resourceName);
			if (abyteImageData == null || abyteImageData.length == 0) {
				DebugManager.printLog(TAG, "====== findFromNativeLocal:(Data_Not_Found) delegateFetchCachedResourceData, " + resourceName);
			} else {
				DebugManager.printLog(TAG, "====== findFromNativeLocal:(Found) delegateFetchCachedResourceData, file[" + resourceName + "] size:" + abyteImageData.length);
				// decodeByteArray returns null for undecodable data, which leaves bResult false so
				// the caller falls back to the loader.
				imgBitmap = BitmapFactory.decodeByteArray(abyteImageData, 0, abyteImageData.length);
				if (imgBitmap != null) {
					imageView.setImageBitmap(imgBitmap);
					bResult = true;
				}
			}

		} catch (Exception ex) {
			DebugManager.printError(TAG, "====== findFromNativeLocal:error, " + ex.getMessage());
			ex.printStackTrace();
			bResult = false;
		} finally {
			// The listener is called from finally only on success; failures are not reported here
			// because callers go on to the loader, whose callbacks report them.
			if (bResult && imageLoadingListener != null) {
				imageLoadingListener.onLoadingComplete(imageName, imageView, imgBitmap);
			}
		}
		return bResult;

	}

	public void findFromLocalWithoutCache(String fileName, ImageView imageView, ImageLoadingListener imageLoadingListener) {
		if (findFromNativeLocal(fileName, imageView, imageLoadingListener) == false) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			// Options are rebuilt on each call with memory caching off and exact scaling, so the
			// decoded bitmap is not kept in the loader's memory cache.
			final DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder().cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
					.build();
			final File sdcardFile = new File(FileUtil.getDownloadRscDir() + fileName);
			String filePath;
			if (sdcardFile.exists()) {
				filePath = buildSdCardPath(fileName);
			} else {
				filePath = PREFIX_ASSET + fileName;
			}
			if (imageLoadingListener != null) {
				imageLoader.displayImage(filePath, imageView, displayImageOptions, imageLoadingListener);
			} else {
				imageLoader.displayImage(filePath, imageView, displayImageOptions);
			}
		}
	}

	/**
	 * マイプロフィール画像取得用
	 * 
	 * @param userId
	 * @param imageView
	 */
	public void getMyProfileImage(String userId, ImageView imageView) {
		// The stored thumbnail path is derived from the current user's mid and the given userId;
		// if it is missing on storage, the remote URL is loaded instead.
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final int mid = PocketColonyDirector.getInstance().getMyMid();
		final String fileName = PC_ItemFolderPolicy.getImagePathUserThumb(mid, userId);
		final File sdcardFile = new File(FileUtil.getDownloadRscDir() + fileName);
		String filePath;
		if (sdcardFile.exists()) {
			filePath = buildSdCardPath(fileName);
		} else {
			filePath = ProfileImgUtil.getUrl(mid, userId);
		}
		DebugManager.printLog("-------------- filePath = " + filePath + " -------------");
		// With memory and disk caching off, a URL-sourced profile image is fetched again on every
		// call and is not written to the thumbnail path by this method.
		final DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder().cacheInMemory(false).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		imageLoader.displayImage(filePath, imageView, displayImageOptions);
	}

	/**
	 * ImageViewに画像をセットする 画像のサイズ変更なし ローカルにファイルがなかった場合はアセットから取得する
	 * 
	 * @param fileName
	 *            String 画像ファイル名
	 * @param imageView
	 *            ImageView
	 * @param isRoundedCorner
	 *            boolean 角丸にするかどうか
	 */
	public void findFromLocal(String fileName, ImageView imageView, boolean isRoundedCorner) {
		// Width 0 and no border mean the Displayer shows the bitmap unscaled unless rounding is
		// requested.
		findFromLocal(fileName, imageView, isRoundedCorner, 0, 0, false, 0, 0);
	}

	public void findFromLocal(String fileName, ImageView imageView, boolean isRoundedCorner, boolean hasBorder, int borderWidth, int borderColor) {
		// Width and height 0 are passed for real files, so those are never scaled here.
		if (fileName == null || "".equals(fileName) || BLANK_ITEM_THUMB.equals(fileName)) {
			generateBlankImage(imageView, isRoundedCorner, 154, 136, hasBorder, borderWidth, borderColor);
		} else if (BLANK_SKILL_THUMB.equals(fileName)) {
			generateBlankImage(imageView, isRoundedCorner, 130, 130, hasBorder, borderWidth, borderColor);
		} else {
			findFromLocal(fileName, imageView, isRoundedCorner, 0, 0, hasBorder, borderWidth, borderColor);
		}
	}

	/**
	 * ImageViewに白背景の画像をセットする
	 * 
	 * @param imageView
	 *            ImageView
	 * @param isRoundedCorner
	 *            boolean 角丸にするかどうか
	 * @param widthDp
	 *            int 幅（DP）
	 * @param heightDp
	 *            int 高さ（DP）
	 */
	public void generateBlankImage(final ImageView imageView, final boolean isRoundedCorner, final int widthDp, final int heightDp, final boolean hasBorder, final int borderWidth,
			final int borderColor) {
		
		// The key covers the corner flag, size, border flag, border width and border colour, so
		// each combination is cached once and reused.
		final String cacheKey = BLANK_ITEM_THUMB + "_" + isRoundedCorner + "_" + widthDp + "_" + heightDp + "_" + hasBorder + "_" + borderWidth + "_" + borderColor;
		// The key spans all drawing parameters, so placeholders differing in any of them are
		// cached separately.
		Bitmap imgBitmap = mBlankItemImageCache.get(cacheKey);
		DebugManager.printLog(TAG, "====== generateBlankImage STEP1 ");
		if (imgBitmap != null) {
			// A recycled bitmap can no longer be drawn, so the entry is dropped and the
			// placeholder redrawn.
			if (imgBitmap.isRecycled() == false) {
				imageView.setImageBitmap(imgBitmap);
				return;
			}
			// 再利用できないので破棄して作り直す
			mBlankItemImageCache.remove(cacheKey);
		}
		// Created on the calling thread's Looper, so this method must run on a thread that has one
		// (normally the UI thread), which is also where the result is posted.
		final Handler handler = new Handler();
		final Thread am = new Thread() {

			@Override
			public void run() {
				Bitmap fBitmap = null;
				// Only rounded placeholders are drawn; otherwise fBitmap stays null, nothing is
				// cached and the view is given a null bitmap.
				if (isRoundedCorner) {
					if (hasBorder) {
						// Radius scales with screen width: 1080 px wide gives (int) (1080 * 10 *
						// 0.0015625) = 16.
						fBitmap = ImageUtil.createRoundedCornerAndBorderBitmap(null, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * ITEMTHUMB_ROUND_CORNER * SCREEN_RATIO),
								borderWidth, borderColor, widthDp, heightDp);
					} else {
						fBitmap = ImageUtil.createRoundedCornerBitmap(null, (int) (DEFAULT_ROUND_CORNER * PC_Variables.displayMetrics.scaledDensity), widthDp, heightDp);
					}
				}
				if (fBitmap != null) {
					// LruCache operations are synchronized, so this put from the worker thread
					// does not interleave with gets on the calling thread.
					mBlankItemImageCache.put(cacheKey, fBitmap);
				}

				final Bitmap bitmap = fBitmap;
				// The view is updated back on the Handler's thread rather than on the worker
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		};
		// Every uncached call starts its own thread; two calls with the same key both draw, and
		// the later put replaces the earlier entry.
		am.start();
	}

	/**
	 * ImageViewに画像をセットする ローカルにファイルがなかった場合はアセットから取得する
	 * 
	 * @param fileName
	 *            String 画像ファイル名
	 * @param imageView
	 *            ImageView
	 * @param isRoundedCorner
	 *            boolean 角丸にするかどうか
	 * @param widthDp
	 *            int 幅（DP）
	 * @param heightDp
	 *            int 高さ（DP）
	 */
	public void findFromLocal(String fileName, ImageView imageView, final boolean isRoundedCorner, int widthDp, int heightDp, boolean hasBorder, int borderWidth, int borderColor) {
		DebugManager.printLog("------ ImageCacheManager.findFromLocal [" + fileName + "] -----------");
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// The Displayer applies rounding, border or width scaling after decoding; the same options
		// are reused for the asset retry.
		final DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
				.displayer(new Displayer(widthDp, heightDp, isRoundedCorner, hasBorder, borderWidth, borderColor)).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();

		final ImageView finalImageView = imageView;
		final String finalFileName = fileName;

		// ローカルにキャッシュされていないのでアセットファイルから取得
		final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			// Retries once from assets after a storage load fails; the retry passes no listener,
			// so a second failure ends there.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				final String assetFileName = PREFIX_ASSET + finalFileName;
				DebugManager.printLog(TAG, assetFileName);
				imageLoader.displayImage(assetFileName, finalImageView, displayImageOptions);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
		// A native hit sets the bitmap directly, without going through the Displayer, and calls
		// this listener's empty onLoadingComplete.
		boolean bResult = findFromNativeLocal(fileName, imageView, imageLoadingListener);
		if (bResult) {
			DebugManager.printLog(TAG, "====== findFromNativeLocal_3:true, " + fileName);
		} else {
			// The file URI is built without checking existence; a missing file fails the load and
			// triggers the asset retry above.
			final String sdcardImagePathForImageLoader = buildSdCardPath(fileName);
			imageLoader.displayImage(sdcardImagePathForImageLoader, finalImageView, displayImageOptions, imageLoadingListener);
		}
	}

	/**
	 * GET FROM URL
	 * 
	 * @param url
	 * @param imageView
	 */
	public void getFromUrl(String url, ImageView imageView) {
		// Displayer(false) has width 0 and no rounding, so the downloaded bitmap is shown
		// unchanged.
		final DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder().displayer(new Displayer(false)).cacheInMemory(false).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageView, displayImageOptions);
	}

	/**
	 * DOWNLOAD & SAVE FROM URL
	 * 
	 * @param imageURL
	 * @param savedPath
	 */
	public void downloadAndSaveFromUrl(String imageURL, final String savedPath) {
		// With a null listener, the image is saved with no completion or failure callback.
		downloadAndSaveFromUrl(imageURL, savedPath, null);
	}

	/**
	 * DOWNLOAD & SAVE FROM URL
	 * 
	 * @param imageURL
	 * @param savedPath
	 * @param listener
	 */
	public void downloadAndSaveFromUrl(String imageURL, final String savedPath, final OnImageDownloadingListener listener) {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		DebugManager.printLog(TAG, imageURL);
		DebugManager.printLog(TAG, savedPath);

		imageLoader.loadImage(imageURL, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			// 失敗
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason arg2) {
				DebugManager.printLog(TAG, "失敗");
				if (listener != null) {
					listener.onLoadingFailed(imageUri, view, arg2);
				}
			}

			// 成功
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap image) {
				// If saving throws IOException, the exception is printed and the failure
				// callback reaches the listener.
				try {
					// savedPath is relative to the download resource directory.
					saveToExternalStorage(image, savedPath);
					if (listener != null) {
						// Completion is reported only after the PNG has been written and closed.
						listener.onDownLoadComplete(imageUri, view, image);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						// An IOException is wrapped as an IO_ERROR FailReason so callers handle
						// one failure path.
						listener.onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, e));
					}
				}
			}

			// Cancellation is not forwarded, so the listener gets neither callback in that case.
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}

		});
	}
	
	/**
	 * DOWNLOAD & SAVE FROM URL
	 * 
	 * @param imageURL
	 * @param targetPath
	 * @param listener
	 */
	public void downloadAndSaveToTargetPathFromUrl(String imageURL, final String targetPath, final OnImageDownloadingListener listener) {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		DebugManager.printLog(TAG, imageURL);
		DebugManager.printLog(TAG, targetPath);

		imageLoader.loadImage(imageURL, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			// 失敗
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason arg2) {
				DebugManager.printLog(TAG, "失敗");
				if (listener != null) {
					listener.onLoadingFailed(imageUri, view, arg2);
				}
			}

			// 成功
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap image) {
				// As above, an IOException while saving is reported through the failure callback.
				try {
					// targetPath is an absolute path, unlike savedPath in downloadAndSaveFromUrl.
					saveToTargetPath(image, targetPath);
					if (listener != null) {
						listener.onDownLoadComplete(imageUri, view, image);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, e));
					}
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}

		});
	}

	/**
	 * imageName may include subdirectories, whose parents are created first; the method returns
	 * true or throws, never false.
	 */
	public boolean saveToExternalStorage(Bitmap bitmap, String imageName) throws IOException {
		final File dir = new File(FileUtil.getDownloadRscDir());
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		final File file = new File(FileUtil.getDownloadRscDir(), imageName);
		FileUtil.isExistDirector(file.getParentFile(), true); // 保存するディレクトリ構造を作成

		// createNewFile returns false for an existing file, but the FileOutputStream truncates it,
		// so existing files are overwritten.
		file.createNewFile();
		DebugManager.printLog("------ imageName = " + imageName + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight() + " -----------");
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			fos.close();
		}
		return true;
	}
	
	/**
	 * Same as saveToExternalStorage but writes to an absolute path, creating its parent
	 * directories.
	 */
	public boolean saveToTargetPath(Bitmap bitmap, String targetPath) throws IOException {
		final File file = new File(targetPath);
		FileUtil.isExistDirector(file.getParentFile(), true); // 保存するディレクトリ構造を作成

		file.createNewFile();
		DebugManager.printLog("------ imageName = " + targetPath + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight() + " -----------");
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
		} finally {
			fos.close();
		}
		return true;
	}

	/**
	 * Only the dirName directory is created, so imageName should be a plain name; a subpath would
	 * make createNewFile throw for a missing parent.
	 */
	public boolean saveToExternalStorageProfile(Bitmap bitmap, String dirName, String imageName) throws IOException {
		final File dir = new File(FileUtil.getDownloadRscDir() + dirName);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		final File file = new File(FileUtil.getDownloadRscDir() + dirName, imageName);
		file.createNewFile();
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
		} finally {
			fos.close();
		}
		return true;
	}

	private String buildSdCardPath(String fileName) {
		File file = new File(FileUtil.getDownloadRscDir() + fileName);
		String sdcardImagePath = file.getAbsolutePath();
		if (sdcardImagePath.startsWith("/")) {
			sdcardImagePath = TextUtils.substring(sdcardImagePath, 1, sdcardImagePath.length());
		}
		String sdcardImagePathForImageLoader = PREFIX_FILE + sdcardImagePath;
		return sdcardImagePathForImageLoader;
	}

	/**
	 * Called by the image loader with each decoded bitmap; rounding takes precedence, and width
	 * scaling applies only when rounding is off.
	 */
	public static class Displayer implements BitmapDisplayer {

		private int mWidth;
		private int mHeight;
		private boolean mIsRoundedCorner;
		private boolean mHasBorder;
		private int mBorderWidth;
		private int mBorderColor;

		/**
		 * Width 0 with rounding off shows the bitmap as decoded.
		 */
		public Displayer(boolean isRoundedCorner) {
			this(0, 0, isRoundedCorner, false, 0, 0);
		}

		public Displayer(int width, int height, boolean isRoundedCorner, boolean hasBorder, int borderWidth, int borderColor) {
			this.mWidth = width;
			this.mHeight = height;
			this.mIsRoundedCorner = isRoundedCorner;
			this.mHasBorder = hasBorder;
			this.mBorderWidth = borderWidth;
			this.mBorderColor = borderColor;
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			Bitmap modifiedBitmap = null;

			if (this.mIsRoundedCorner) {
				if (this.mHasBorder) {
					// The rounding path ignores mWidth and mHeight; they matter only for unrounded
					// scaling.
					modifiedBitmap = ImageUtil.createRoundedCornerAndBorderBitmap(bitmap, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * ITEMTHUMB_ROUND_CORNER * SCREEN_RATIO), mBorderWidth,
							mBorderColor);
				} else {
					modifiedBitmap = ImageUtil.createRoundedCornerBitmap(bitmap, (int) (DEFAULT_ROUND_CORNER * PC_Variables.displayMetrics.scaledDensity));
				}
			} else {
				if (this.mWidth > 0) {
					// 幅に合わせて縦横比を保ったまま拡大縮小する
					Bitmap bm = Bitmap.createScaledBitmap(bitmap, this.mWidth, (int) ((float) mWidth / bitmap.getWidth() * bitmap.getHeight()), true);
					modifiedBitmap = bm;

					if (!modifiedBitmap.equals(bm))
					{
						bm.recycle();
					}
				} else {
					modifiedBitmap = bitmap;
				}
			}

			// A null result from ImageUtil leaves the view unchanged.
			if (null != modifiedBitmap) {
				imageAware.setImageBitmap(modifiedBitmap);
			}
		}
	}

	/**
	 * Display settings set through Builder; defaults are no rounding, no border, border width 1
	 * and colour 0, which is fully transparent in ARGB.
	 */
	public static class Option {
		private boolean isRoundedCorner = false;
		private boolean hasBorder = false;
		private int borderWidth = 1;
		private int borderColor = 0x00000000;

		private Option() {
		}

		public static class Builder {
			private Option mOption;

			public Builder() {
				mOption = new Option();
			}

			public Builder enabledRoundedCorner() {
				mOption.isRoundedCorner = true;
				return this;
			}

			public Builder enabledBorder() {
				mOption.hasBorder = true;
				return this;
			}

			public Builder setBorderColor(int value) {
				mOption.borderColor = value;
				return this;
			}

			public Builder setBorderWidth(int value) {
				mOption.borderWidth = value;
				return this;
			}

			/**
			 * Returns the same Option each time, so setter calls after build also change
			 * already-returned instances.
			 */
			public Option build() {
				return mOption;
			}
		}
	}

	public interface OnImageLoadingListener {
		public void onLoadComplete(String imageUri, View view, Bitmap loadedImage);
	}

	/**
	 * Receives the outcome of the download-and-save methods: at most one of the two per load, and
	 * neither on cancellation.
	 */
	public interface OnImageDownloadingListener {
		public void onLoadingFailed(String imageUri, View view, FailReason arg2);

		public void onDownLoadComplete(String imageUri, View view, Bitmap image);
	}

}
