/*
 * Builds a gacha collection screen: a header showing the total and collected item counts, a
 * scrolling grid of item cards three to a row, and an optional footer banner that opens the gacha
 * shop. onCreate reads the ba_direct extra first, then builds the header, which loads the item
 * list into mData and counts collected items into mCompNum, before adding grid rows. Each getView
 * call fills one row and advances the shared mTotalCount cursor by three. Almost every size is a
 * fraction of the screen width so the layout scales across devices. When opened directly, the back
 * button and footer are left out and closing uses a separate exit animation.
 */
package jp.elbeza.minime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.gacha.GachaM.CollectionResultData.Item;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * Also acts as the click listener for the header buttons and the footer banner, telling them apart
 * by view id in onClick.
 */
public class GachaCollectionActivity extends AbstractActivity implements View.OnClickListener {
	
	private static final String TAG = GachaCollectionActivity.class.getSimpleName();
	
	private LinearLayout mListContainer;
	private ImageView mButtonBanner;
	private LayoutInflater mInflater;
	/**
	 * Item list taken from PocketColonyDirector in getHeader; stays null until then, and getCount
	 * treats null as zero items.
	 */
	private List<Item> mData;
	private LinearLayout mMainLayout;
	private ScrollView mScrollView;
	/**
	 * Number of items with collectcnt above zero; only incremented, starting from zero, while
	 * getHeader builds the header.
	 */
	private int mCompNum = 0;
	/**
	 * Index of the next item cell for getView; it rises by three per row, including blank cells
	 * past the end of mData.
	 */
	private int mTotalCount = 0;
	private ImageCacheManager mCacheManager;
	/**
	 * True when the intent carries ba_direct=true; it controls the back button, the footer and the
	 * enter and exit animations.
	 */
	private boolean mIsCalledDirect;

	/** フォントサイズ（画面幅に対する比率） */
	public static final double FONT_RATE = 0.039;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCacheManager = ImageCacheManager.getInstance(this);
		
		mMainLayout = new LinearLayout(getBaseContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mMainLayout);

		// The flag must be read before getHeader and getFooter run, since both check it.
		if (getIntent().getExtras() != null){
			 mIsCalledDirect = getIntent().getBooleanExtra("ba_direct", false);
		 }

		// animation
		if( !mIsCalledDirect ){
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// getHeader also loads mData, so it has to run before getCount is used to size the grid
		// below.
		View header = getHeader();
		if (header != null) {
			mMainLayout.addView(header, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		mScrollView = new ScrollView(this);
		mScrollView.setBackgroundResource(R.drawable.bgi_gachacolle_bottom);

		mListContainer = new LinearLayout(this);
		mListContainer.setOrientation(LinearLayout.VERTICAL);
		final int size = getCount();
		// Rounds up so a partial last row still gets a row, e.g. 7 items gives 7/3 = 2 plus 1 for
		// the remainder, so 3 rows.
		int rownum = size/3;

		if (size % 3 != 0) rownum++;
		for (int i=0; i<rownum; i++){
			// Each call consumes the next three item indexes through mTotalCount, so rows come out
			// in list order.
			mListContainer.addView(getView());
		}
		mScrollView.addView(mListContainer);

		FrameLayout frm = new FrameLayout(this);
		frm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		frm.addView(mScrollView);

		// The cloud strip is added after the scroll view in the same FrameLayout, so it is drawn
		// over the top edge of the list.
		ImageView imgCloud = new ImageView(this);
		imgCloud.setImageResource(R.drawable.bgi_gachacolle_cloud);
		imgCloud.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		frm.addView(imgCloud);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) imgCloud.getLayoutParams();
		// About 4.7% of screen width, e.g. 640 px wide gives 30 px.
		fllp.height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0469);
		imgCloud.setLayoutParams(fllp);

		mScrollView.setFadingEdgeLength(0);
		mScrollView.setVerticalFadingEdgeEnabled(false);
		
		// Zero height with weight 1 makes the list area take all the height left between the
		// header and the footer.
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1.0f;
		mMainLayout.addView(frm, lp);

		View footer = getFooter();
		// getFooter returns null when opened directly, so no footer is added then.
		if (footer != null) {
			mMainLayout.addView(footer, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public View getHeader() {
		mData = PocketColonyDirector.getInstance().getArrayListObject();

		// The header is returned even when mData is null; it then gets only its click listeners
		// and visibility, with no sizing or counts.
		FrameLayout header = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_colle_list_header, null);
		FrameLayout.LayoutParams fllp;

		header.findViewById(R.id.i_btn_backe).setVisibility(mIsCalledDirect ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.i_btn_backe).setOnClickListener(this);
		header.findViewById(R.id.i_btn_close_all).setOnClickListener(this);

		if (mData != null) {
			DebugManager.printLog( "debug04", "imgGacha file mData: " + mData.toString() );

			// get screen size
			int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
			// Scale factor against a 640 px wide design, e.g. a 1080 px screen gives 1.6875, so
			// the 70 px back button becomes 118 px.
			double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

			FrameLayout fl = (FrameLayout)header.findViewById(R.id.i_lay_gacha_list_header);
			fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
			fllp.height = (int)(x_px * 0.1906);
			header.setLayoutParams(fllp);

			Button btn = (Button)header.findViewById(R.id.i_btn_backe);
			fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
			fllp.width = (int)(70 * mFactorSW);
			fllp.height = (int)(74 * mFactorSW);
			fllp.leftMargin = (int)(18 * mFactorSW);
			fllp.topMargin = (int)(10 * mFactorSW);
			btn.setLayoutParams(fllp);
			if( mIsCalledDirect ){
				btn.setVisibility(View.GONE);
			}else{
				btn.setVisibility(View.VISIBLE);
			}
			btn.setOnClickListener(this);			

			// set image
			BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_itemlist);
			if( img != null ){
				ImageView iv = (ImageView) header.findViewById(R.id.i_img_title);
				iv.setImageDrawable(img);

				Bitmap bmp = img.getBitmap();
				int height = bmp.getHeight();
				int width = bmp.getWidth();
				// Scales the title bitmap by the same factor and applies a top margin;
				// LayoutUtil.NONE_PARAM marks the values left unchanged.
				LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv,
						LayoutUtil.NONE_PARAM,
						(int)(10*mFactorSW),
						LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(width*mFactorSW), (int)(height*mFactorSW)
						);
			}

			btn = (Button)header.findViewById(R.id.i_btn_close_all);
			fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
			fllp.width = (int)(x_px * 0.1125);
			fllp.height = (int)(x_px * 0.1219);
			fllp.setMargins(0, (int)(x_px * 0.0156), (int)(x_px * 0.0281), 0);
			btn.setLayoutParams(fllp);
			btn.setOnClickListener(this);			
			
			fl = (FrameLayout)header.findViewById(R.id.i_lay_bgi_gachacolle_top);
			fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
			fllp.height = (int)(x_px * 0.3563);
			fl.setLayoutParams(fllp);
			
			fl = (FrameLayout)header.findViewById(R.id.i_lay_totalnum);
			fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
			fllp.setMargins( 0, 0, 0, (int)(x_px * 0.08));
			fl.setLayoutParams(fllp);

			ImageView iv = (ImageView)header.findViewById(R.id.i_img_totalnum);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.4780);
			fllp.height = (int)(x_px * 0.0781);
			iv.setLayoutParams(fllp);

			iv = (ImageView)header.findViewById(R.id.i_img_nowgetnum);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.6219);
			fllp.height = (int)(x_px * 0.0781);
			iv.setLayoutParams(fllp);
			
			iv = (ImageView)header.findViewById(R.id.i_img_lbl_gacha_complete);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.8781);
			fllp.height = (int)(x_px * 0.0906);
			iv.setLayoutParams(fllp);

			for (Item model : mData) {
				if (model.collectcnt > 0) {
					mCompNum++;
				}
			}
			TextView tv = (TextView)header.findViewById(R.id.i_txt_gacha_colle_kind);
			// Twice the base font rate, e.g. 640 px width gives 640 × 0.039 × 2 = 49.92, cast to
			// 49 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (x_px * FONT_RATE * 2));
			fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
			fllp.setMargins((int)(x_px * 0.0117), 0, 0, 0);
			tv.setLayoutParams(fllp);			
			// The kind count is the size of the whole list, collected or not.
			tv.setText(String.valueOf(mData.size()));
			
			// An empty list also lands here, since 0 collected equals 0 items, so it shows the
			// complete label.
			if (mCompNum == mData.size()) {
				header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
				header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.VISIBLE);
			} else if (mCompNum == 0) {
				// With nothing collected, both the collected-count row and the complete label are
				// hidden, and the total block's bottom margin shrinks from 8% to 3.5% of screen
				// width.
				header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
				header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
				fl = (FrameLayout)header.findViewById(R.id.i_lay_totalnum);
				fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
				fllp.setMargins( 0, 0, 0, (int)(x_px * 0.0350));
				fl.setLayoutParams(fllp);
			} else {
				// Only the partly collected case shows the collected number next to the total.
				tv = (TextView)header.findViewById(R.id.i_txt_gacha_colle_rest);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (x_px * FONT_RATE * 2));
				fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
				fllp.setMargins((int)(x_px * 0.2000), 0, 0, 0);
				tv.setLayoutParams(fllp);			
				tv.setText(String.valueOf(mCompNum));
				header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
				header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.VISIBLE);
			}
		}
		return header;
	}

	public View getFooter() {
		FrameLayout footer = null;
		FrameLayout.LayoutParams fllp;
		if( !mIsCalledDirect ){
			// The banner height is 15.63% of screen width, and the image comes from the server
			// resource path through Universal Image Loader.
			int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
			footer = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gacha_list, null);
			mButtonBanner = (ImageView)footer.findViewById(R.id.i_btn_gacha_shop_banner);
			fllp = (FrameLayout.LayoutParams) mButtonBanner.getLayoutParams();
			fllp.height = (int)(x_px * 0.1563);
			mButtonBanner.setLayoutParams(fllp);			
			
			String fname = "gachashop_bn@2x.png";
			String url = PocketColonyDirector.getInstance().getServerResourcePath() + "/PocketColony/gacha/" + fname;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, mButtonBanner);
			mButtonBanner.setOnClickListener(this);			
		}
		return footer;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period makes one analytics session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v) {

		if( v.getId() == R.id.i_btn_close_all ){
			onClose(v);
			
		}else if( v.getId() == R.id.i_btn_backe ){
			onBackPressed();

		}else if( v.getId() == R.id.i_btn_gacha_shop_banner ){

			// Reacts only while the banner is visible; it opens AvatarActivity on the gacha shop
			// screen and closes this screen.
			if( v.getVisibility() == View.VISIBLE){

				Intent data = new Intent(GachaCollectionActivity.this, AvatarActivity.class);
				data.putExtra("ba_shop_mode", false);
				data.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP );
				startActivity(data);
				finish();
			}
		}
	}
	
	/**
	 * Back button released listener
	 */
	@Override
	public void onBackPressed() {
		// The transition is set right after finish so it applies to this exit: a plain exit
		// animation when opened directly, otherwise a slide back the way it came in.
		finish();

		if( mIsCalledDirect ){
			overridePendingTransition( 0, R.anim.ani_exit );
		}else{
			overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		}
	}

	/**
	 * Returns one horizontal row of three equally weighted cells, for indexes mTotalCount to
	 * mTotalCount + 2.
	 */
	public View getView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		int curCnt = mTotalCount;
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		LinearLayout.LayoutParams lllp;
		FrameLayout.LayoutParams fllp;
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		for (int i=curCnt; i<curCnt+3; i++) {
			FrameLayout convertView = (FrameLayout)mInflater.inflate(R.layout.itm_gacha_colle_thumb, null);
			ImageView iv;

			iv = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle_frame);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.3000);
			fllp.height = (int)(x_px * 0.4125);
			iv.setLayoutParams(fllp);
			
			iv = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.2406);
			fllp.height = (int)(x_px * 0.2125);
			fllp.setMargins( 0, (int)(x_px * 0.0650), 0, 0);
			iv.setLayoutParams(fllp);

			iv = (ImageView)convertView.findViewById(R.id.i_img_get_label);
			fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
			fllp.width = (int)(x_px * 0.3125);
			fllp.height = (int)(x_px * 0.0906);
			iv.setLayoutParams(fllp);

			TextView tv = (TextView)convertView.findViewById(R.id.i_txt_gacha_colle);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (x_px * FONT_RATE * 0.85));

			// Cells past the end of the data become INVISIBLE rather than GONE, so they keep their
			// weight and the last row's cards stay the same width; e.g. with 7 items, row 3 shows
			// index 6 and hides 7 and 8.
			if (mTotalCount < getCount()) {
				Item data = mData.get(mTotalCount);
				String fname = data.buildFileName();
				String fullPath = "";

				// The item kind picks the image folder; if no kind matches, fullPath stays an
				// empty string and is passed on unchanged.
				if( data.isItemKindUserItem() ) {
					if (data.itemtype.equals("hair")) {
						fullPath = PC_ItemFolderPolicy.itemImagePathWithName(fname);
						// String.replace changes every "hair" in the returned path to "thair", not
						// only the first one.
						fullPath = fullPath.replace("hair", "thair");
					} else {
						fullPath = PC_ItemFolderPolicy.itemImagePathWithName(fname);
					}
				} else if( data.isItemKindRoom() ||
						data.isItemKindDishFood() ) {
					fullPath = PC_ItemFolderPolicy.objectImagePathWithName(fname);
				} else if( data.isItemKindPlanet() ) {
					fullPath = PC_ItemFolderPolicy.planetImagePathWithName(fname);
				} else if( data.isItemKindFacePart() ){
					fullPath = PC_ItemFolderPolicy.FacePartPathWithName(fname);
				}

				tv = (TextView)convertView.findViewById(R.id.i_txt_gacha_colle);
				fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
				fllp.setMargins( 0, 0, 0, (int)(x_px * 0.0300));
				fllp.width = (int)(x_px * 0.2600);
				tv.setLayoutParams(fllp);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setText( data.itemname );
				ImageView imgGacha = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle);
				DebugManager.printLog( "debug04", "imgGacha file full path: " + fullPath );
				DebugManager.printLog( fullPath );
				
				// Loads the thumbnail for fullPath into the card image view through the shared
				// ImageCacheManager.
				mCacheManager.findFromLocal(fullPath, imgGacha, false);

				// Uncollected items get the off-card frame and no GET label; collected ones get
				// the normal frame, orange name text and a visible label.
				if( data.collectcnt == 0 ){
					iv = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle_frame);
					iv.setImageResource(R.drawable.bgi_gcard_off);
					convertView.findViewById(R.id.i_img_get_label).setVisibility(View.GONE);
				}else{
					iv = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle_frame);
					iv.setImageResource(R.drawable.bgi_gcard);
					tv = (TextView)convertView.findViewById(R.id.i_txt_gacha_colle);
					tv.setTextColor(Color.rgb(0xf2, 0xa5, 0x2a));
					convertView.findViewById(R.id.i_img_get_label).setVisibility(View.VISIBLE);
				}

			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			
			ll.addView(convertView);
			lllp = (LinearLayout.LayoutParams)convertView.getLayoutParams();
			// Weight 1 for each of the three cells splits the row width evenly, whatever width the
			// inflated layout declares.
			lllp.weight = 1;
			lllp.setMargins(0, (int)(x_px * 0.0500), 0, 0);
			convertView.setLayoutParams(lllp);			
			// Incremented for blank cells too, so the cursor always ends on a multiple of three
			// after each row.
			mTotalCount++;
		}
		return ll;
	}

	/**
	 * Number of collection items
	 */
	public int getCount() {

		// Zero when the list was never loaded, which makes onCreate build no rows.
		return (mData == null) ? 0 : mData.size();
	}

	
}
