/*
 * Supplies shop item cells to a PagingListView. An item with an asset key is loaded through
 * ImageCacheManager.findFromLocal, with a listener that swaps the loader icon for the image. An
 * item with only a URL is loaded with getFromUrl and its image is shown at once. All sizes scale
 * from a 640 px design through the static mFactorSW, and the cells are padded so that four columns
 * spread across the screen. Selection shows a selector overlay, disabled items get a grey filter,
 * and empty slots show a placeholder icon.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.PagingListView;

public class ShopItemsAdapter extends PagingListView.PagingListAdapter {
	/**
	 * One cell's data: an image source (asset or url), an optional subtitle and caller data in
	 * userdata.
	 */
	public static class ShopItemsListVo extends PagingListView.PagingListItemVo {
		public String asset;
		public String url;
		public boolean fixed, loaded;

		public int id, is_new;
		public short cbfchksum;
		public String subtitle, new_yn;

		public ShopItemsListVo() {
			init(null, null);
		}
		public ShopItemsListVo(String asset, String url) {
			init(asset, url);
		}
		public ShopItemsListVo(String asset, String url, Object userdata) {
			init(asset, url);
			this.userdata = userdata;
		}
		public void setData(String asset, String url, Object userdata) {
			init(asset, url);
			this.userdata = userdata;
		}
		public void setData(String asset, String url, String subtitle, Object userdata) {
			init(asset, url);
			this.subtitle = subtitle;
			this.userdata = userdata;
		}
		public ShopItemsListVo(String asset, String url, String subtitle, Object userdata) {
			init(asset, url);
			this.subtitle = subtitle;
			this.userdata = userdata;
		}
		/**
		 * Every constructor and setData goes through here, so loaded tracks whether either image
		 * source was given.
		 */
		protected void init(String asset, String url) {
			this.asset = asset;
			this.url = url;
			this.loaded = (asset != null || url != null);
		}
	}
	
	private static final String TAG = ShopItemsAdapter.class.getSimpleName();
	
	/**
	 * Computed once when the class loads, for example 1080 / 640 = 1.6875, and shared by all
	 * instances.
	 */
	protected static final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
	/**
	 * Subtitle text size as a share of screen width: 1080 * 0.039 = 42.12, which becomes 42 px.
	 */
	protected static final double FONT_RATE = 0.039;

	/**
	 * Cell and icon sizes in 640 px design units, multiplied by mFactorSW before use.
	 */
	private final int ITEM_WIDTH	= 144;
	private final int ITEM_HEIGHT 	= 126;
	private final int ARROW_WIDTH	= 22;
	
	protected LayoutInflater inflater;
	protected List<ShopItemsListVo> list;
	protected ImageCacheManager cacheManager;


	
	protected boolean isShop;
	protected boolean isGacha;
	protected boolean isFace;

	private int allItemWidth;

	private Activity activity;
	
	/**
	 * Plain grid: not a shop, with isGacha and isFace false.
	 */
	public ShopItemsAdapter(Context context, List list, int rows, int cols, ImageCacheManager cacheManager) {
		super(context, list, rows, cols);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = false;
		allItemWidth = (int) (mFactorSW * ITEM_WIDTH) * 4 + 44;
		this.isGacha = false;
		this.isFace = false;
	}
	
	public ShopItemsAdapter(Context context, List list, int rows, int cols, boolean isShop, ImageCacheManager cacheManager) {
		super(context, list, rows, cols);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = isShop;
		// Four items plus 44 px: on a 1080 px screen (int)(1.6875 * 144) = 243, and 243 * 4 + 44 =
		// 1016. Only the last constructor sets isFace.
		allItemWidth = (int) (mFactorSW * ITEM_WIDTH) * 4 + 44;
		this.isGacha = false;
	}
	
	/**
	 * Also keeps the activity; isGacha stays false and isFace keeps its default.
	 */
	public ShopItemsAdapter(Context context, List list, int rows, int cols, boolean isShop, ImageCacheManager cacheManager, Activity activity) {
		super(context, list, rows, cols);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = isShop;
		allItemWidth = (int) (mFactorSW * ITEM_WIDTH) * 4 + 44;
		this.isGacha = false;
		this.activity = activity;
	}
	
	/**
	 * Takes isGacha and isFace from the caller; the other constructors set isGacha to false.
	 */
	public ShopItemsAdapter(Context context, List list, int rows, int cols, boolean isShop, ImageCacheManager cacheManager, boolean isGacha, boolean isFace) {
		super(context, list, rows, cols);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = isShop;
		allItemWidth = (int) (mFactorSW * ITEM_WIDTH) * 4 + 44;
		this.isGacha = isGacha;
		this.isFace = isFace;
	}
	

	@Override
	public int getItemViewWidth() {
		// 144 design px, which is 243 px on a 1080 px screen.
		return (int)(mFactorSW * ITEM_WIDTH);
	}

	@Override
	public View getItemView(int index, View convertedView) {
		if (convertedView == null) {
			convertedView = inflater.inflate(R.layout.itm_shop_items, null);
		}

		ShopItemsListVo item = list.get(index);
		ImageView content = (ImageView)convertedView.findViewById(R.id.i_img_content);
		// Clears and hides the recycled image first so the previous item's picture is not shown
		// while the loader spins.
		content.setImageBitmap(null);
		content.setVisibility(View.INVISIBLE);
		
		((ImageView)convertedView.findViewById(R.id.i_img_loader)).setVisibility(View.VISIBLE);
		
		// When both are set, asset takes precedence over url.
		if (item.asset != null) {
			// Empty or failed sources fall back to ico_empty_item, scaled to exactly the view's
			// size.
			DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
	            .resetViewBeforeLoading(true) // default 값 false
	            .showImageForEmptyUri(R.drawable.ico_empty_item) // 빈 URI인 경우 디스플레이할 Resource ID
	            .showImageOnFail(R.drawable.ico_empty_item)
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .build();

			cacheManager.findFromLocal(item.asset, content, displayImageOptions
					, new ImageLoadingListener(){
				
						// Finds the loader through the content view's parent, so the loader and
						// the content image must be siblings in itm_shop_items.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
				
							((ImageView)(((View) (view.getParent())).findViewById(R.id.i_img_loader))).setVisibility(View.VISIBLE);					
						}
				
						// Logs, then shows the fallback image and hides the loader.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							DebugManager.printError(TAG, imageUri);
							if(view != null) {
								view.setVisibility(View.VISIBLE);
								((ImageView)((View)(view.getParent())).findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
							}
						}
				
						// Here, and on failure, the image is shown and the loader hidden
						// for asset items.
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
							if(view != null) {
								view.setVisibility(View.VISIBLE);
								((ImageView)((View)(view.getParent())).findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
							 }
						 }
						@Override
						public void onLoadingCancelled(String imageUri, View view) { }
		 });
		} else if (item.url != null) {
			// getFromUrl takes no listener here, so the image is shown and the loader hidden right
			// away.
			content.setVisibility(View.VISIBLE);
			((ImageView)convertedView.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
			cacheManager.getFromUrl(item.url, content);
		}

		// Loader icon of 39 x 38 design px.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, (ImageView)convertedView.findViewById(R.id.i_img_loader), (int) (mFactorSW * 39), (int) (mFactorSW * 38));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, content, (int)(mFactorSW * ITEM_WIDTH), (int)(mFactorSW * ITEM_HEIGHT));
		TextView tv = (TextView)convertedView.findViewById(R.id.i_txt_subtitle);
		tv.setText(item.subtitle);

		ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_shop_dona);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (mFactorSW * ARROW_WIDTH), (int) (mFactorSW * ARROW_WIDTH));
		
		// The dona icon appears only in shop mode and only next to a non-empty subtitle.
		if (isShop) {
			if (item.subtitle != null && item.subtitle.length() > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		} else {
			iv.setVisibility(View.GONE);
		}

		// Uses the raw screen width rather than mFactorSW, so the size follows FONT_RATE directly.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.0));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertedView.findViewById(R.id.i_img_selector), (int) (mFactorSW * ITEM_WIDTH), (int) (mFactorSW * ITEM_HEIGHT));
		
		int itemWidthPadding = 0;
		if (PC_Variables.getDisplayMetrics(null).screenWidth > allItemWidth) {
			// The spare width is split over eight sides, left and right of four items: (1080 -
			// 1016) / 8 = 8 px.
			itemWidthPadding = (PC_Variables.getDisplayMetrics(null).screenWidth - allItemWidth) / 8;
		}
		// Screen width and allItemWidth stay the same while the app runs, so every cell gets the
		// same padding.
		if (itemWidthPadding > 0) {
			convertedView.findViewById(R.id.i_lay_content).setPadding(itemWidthPadding, 0, itemWidthPadding, 0);
		}
		return convertedView;
	}

	/**
	 * Placeholder cell for a slot with no item: empty icon, no loader or selector, and a blank
	 * subtitle.
	 */
	@Override
	public View getItemEmptyView(int index, View convertedView) {
		if (convertedView == null) {
			convertedView = inflater.inflate(R.layout.itm_shop_items, null);
		}
		
		
		DebugManager.printLog(TAG, "empty view");
		
		ImageView content = (ImageView)convertedView.findViewById(R.id.i_img_content);
		
		content.setImageResource(R.drawable.ico_empty_item);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, content, (int)(mFactorSW * ITEM_WIDTH), (int)(mFactorSW * ITEM_HEIGHT));
		((ImageView)convertedView.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
		convertedView.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
		
		TextView tv = (TextView)convertedView.findViewById(R.id.i_txt_subtitle);
		tv.setText(" ");
		// Removes any compound drawables a recycled cell may carry from earlier use.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.0));
		
		int itemWidthPadding = 0;
		if (PC_Variables.getDisplayMetrics(null).screenWidth > allItemWidth) {
			itemWidthPadding = (PC_Variables.getDisplayMetrics(null).screenWidth - allItemWidth) / 8;
		}
		if (itemWidthPadding > 0) {
			convertedView.findViewById(R.id.i_lay_content).setPadding(itemWidthPadding, 0, itemWidthPadding, 0);
		}
		return convertedView;
	}

	/**
	 * Greys the image when disabled and clears the filter otherwise, and hides the selector in
	 * both cases.
	 */
	@Override
	public void displayItemDisabled(View convertedView, boolean disabled, int index) {
		if (disabled) {
			((ImageView)convertedView.findViewById(R.id.i_img_content)).setColorFilter(PC_Variables.getGrayFilter());
		} else {
			((ImageView)convertedView.findViewById(R.id.i_img_content)).clearColorFilter();
		}
		convertedView.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
	}

	@Override
	public void displayItemSelected(View convertedView, boolean selected, int index) {
		if (selected) {
			convertedView.findViewById(R.id.i_img_selector).setVisibility(View.VISIBLE);
		} else {
			convertedView.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
		}
	}
}
