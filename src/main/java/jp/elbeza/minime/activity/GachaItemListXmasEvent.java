/*
 * Builds a Christmas-event gacha collection screen. A header shows how many items exist and how
 * many have been collected. Below it sits a scrollable grid of cards, three per row, with a cloud
 * strip laid over its top edge. onCreate calls getHeader first; getHeader loads the item list into
 * mData from PocketColonyDirector and counts collected items, and the grid code relies on that
 * list already being there. Each getView call builds one row and moves the shared mTotalCount
 * cursor forward by three, so rows must be built in order. All sizes are fractions of the screen
 * width, so the layout scales with the device.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class GachaItemListXmasEvent extends AbstractActivity implements View.OnClickListener {

	/**
	 * Item list taken from PocketColonyDirector in getHeader; it stays null until then, and
	 * getCount treats null as zero items.
	 */
	private List<GachaM.CollectionResultData.Item> mData ;
	
	/**
	 * Text size as a fraction of screen width; the header counts use twice this and card names
	 * 0.85 of it, so a 1080-pixel screen gives 84 and 35 pixel text.
	 */
	public static final double     FONT_RATE        = 0.039; 
	private LayoutInflater mInflater;
	private ImageCacheManager mCacheManager;
	private ScrollView mScrollView;
	private LinearLayout mListContainer;
	
	/**
	 * Number of items whose collectcnt is above zero, summed in getHeader; it is never reset, so a
	 * second getHeader call would add to it again.
	 */
	private int mCompNum	 = 0;
	/**
	 * Index of the next item to place; getView starts its row here and increments it once per
	 * cell, empty padding cells included.
	 */
	private int mTotalCount = 0;	
	private LinearLayout mMainLayout;	
	
	/**
	 * True when the launching intent set ba_direct; it selects both the enter animation here and
	 * the exit animation in onBackPressed.
	 */
	private boolean mIsCalledDirect;
	private ImageView mButtonBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		mInflater 		= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCacheManager 	= ImageCacheManager.getInstance(this);
		mMainLayout 	= new LinearLayout(getBaseContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		
		setContentView(mMainLayout);
		
		// With no extras the flag keeps its default of false, so the slide transitions are used.
		if(getIntent().getExtras() != null)
			mIsCalledDirect = getIntent().getBooleanExtra("ba_direct", false);
		
		if (!mIsCalledDirect) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} 

		
		// getHeader must run before getCount below, because getHeader is what loads mData; called
		// later, it would leave the grid with zero rows.
		View header = getHeader();
		if(header != null)
		{
			mMainLayout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		mScrollView = new ScrollView(this);
		mScrollView.setBackgroundResource(R.drawable.bg_collectionlist);
				
		mListContainer = new LinearLayout(this);
		mListContainer.setOrientation(LinearLayout.VERTICAL);
		
		// Row count is the item count divided by three, rounded up: 7 items give 2 full rows plus
		// 1 for the remainder, so 3 rows.
		int size = getCount();
		int rownum = size/3;
		if(size%3 != 0)
			++rownum;
		
		// Each getView call takes the next three indexes of mData.
		for(int i = 0; i < rownum; ++i)
		{
			View v = getView();
			mListContainer.addView(v);
		}
		mScrollView.addView(mListContainer);
		
		FrameLayout frm = new FrameLayout(this);
		frm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		frm.addView(mScrollView);
		
		// Added to the frame after the scroll view, so it draws on top of the list's upper edge,
		// at 0.0469 of screen width tall.
		ImageView imgCloud = new ImageView(this);
		imgCloud.setImageResource(R.drawable.bgi_gachacolle_cloud_xmas);
		imgCloud.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		frm.addView(imgCloud);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)imgCloud.getLayoutParams();
		 flp.height = (int) (0.0469*PC_Variables.getDisplayMetrics(null).screenWidth);
		imgCloud.setLayoutParams(flp);
		
		mScrollView.setFadingEdgeLength(0);
		mScrollView.setVerticalFadingEdgeEnabled(false);
		
		// Zero height with weight 1 makes the list area take all the height left under the header.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		lp.weight = 1;
		mMainLayout.addView(frm,lp);
		
		
	}

	
	public View getHeader() { 
		
		// The list is used right away in the log call and the counting loop, so the director must
		// return a non-null list here.
		mData = PocketColonyDirector.getInstance().getArrayListObject();
		DebugManager.printLog("debug04", "imgGacha file mData: "+mData.toString());
		
		FrameLayout header = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_colle_list_header_xmas,null);
		
	    int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
	    // Scale factor against a 640-pixel design width: on a 1080-pixel screen it is 1.6875, so
	    // the back button becomes 118 by 124 pixels.
	    double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth  / 640.0f;	    	    
	    
		FrameLayout fl = (FrameLayout)header.findViewById(R.id.i_lay_gacha_list_header);
		fl.setBackgroundResource(R.drawable.bg_title);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
		fllp.height = (int) ( 0.1906 * x_px);
		header.setLayoutParams(fllp);
		
		Button btn = (Button) header.findViewById(R.id.i_btn_backe); 
		// The back button is hidden, yet it is still sized and given the click listener below.
		btn.setVisibility(View.GONE);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		flp.width        = (int) ( 70 * mFactorSW);
		flp.height       = (int) ( 74 * mFactorSW);
		flp.leftMargin   = (int) ( 18 * mFactorSW );
		flp.topMargin    = (int) ( 10 * mFactorSW );
		btn.setLayoutParams(flp);
		btn.setOnClickListener(this);
		
		BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.title_itemlist_xmas);
		// The title's size is its bitmap's own pixel size times mFactorSW, so a 300-pixel-wide
		// title becomes 506 pixels wide on a 1080-pixel screen.
		if(img != null)
		{
			ImageView titleView = (ImageView) header.findViewById(R.id.i_img_title);
			titleView.setImageDrawable(img);
			Bitmap bmp = img.getBitmap();
			int orgHeight = bmp.getHeight();
			final int orgWidth  = bmp.getWidth();						
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, titleView, LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM, (int) (orgWidth * mFactorSW), (int) (orgHeight * mFactorSW));
		}
		

		Button btn1 = (Button) header.findViewById(R.id.i_btn_close_all); 
		FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
		flp1.width        = (int) (  x_px*0.1125);
		flp1.height       = (int) (  x_px*0.1219);
		flp1.setMargins(0,(int)(x_px*0.0156),(int)(x_px*0.0281),0);
		btn1.setLayoutParams(flp1);
		btn1.setOnClickListener(this);
		
		FrameLayout fl1 = (FrameLayout)header.findViewById(R.id.i_lay_bgi_gachacolle_top);
		
		View bgLayout	= header.findViewById(R.id.i_lay_bgi_gachacolle_top);
		bgLayout.setBackgroundResource(R.drawable.bgi_gachacolle_itemlist_xmas);
		FrameLayout.LayoutParams fl1lp = (FrameLayout.LayoutParams)fl1.getLayoutParams();
		fl1lp.height = (int) (  0.3563*x_px);
		fl1.setLayoutParams(fl1lp);

		FrameLayout llout = (FrameLayout) header.findViewById(R.id.i_lay_totalnum);
		FrameLayout.LayoutParams llout_fl = (FrameLayout.LayoutParams)llout.getLayoutParams();
		llout_fl.setMargins(0, 0, 0, (int)(x_px*0.08));
		llout.setLayoutParams(llout_fl);

		ImageView imgTotalNum = (ImageView) header.findViewById(R.id.i_img_totalnum);
		imgTotalNum.setBackgroundResource(R.drawable.lbl_gachacolle_totalnum_xmas);
		FrameLayout.LayoutParams imgTotalFlp = (FrameLayout.LayoutParams) imgTotalNum.getLayoutParams();
		imgTotalFlp.width  = (int) (x_px*0.4780);
		imgTotalFlp.height = (int) (x_px*0.0781);
		imgTotalNum.setLayoutParams(imgTotalFlp);
		
		ImageView imgNowGetNum = (ImageView) header.findViewById(R.id.i_img_nowgetnum);
		imgNowGetNum.setBackgroundResource(R.drawable.lbl_gachacolle_nowgetnum_xmas);
		FrameLayout.LayoutParams imgNowGetFlp = (FrameLayout.LayoutParams) imgNowGetNum.getLayoutParams();
		imgNowGetFlp.width  = (int) (x_px*0.6219);
		imgNowGetFlp.height = (int) (x_px*0.0781);
		imgNowGetNum.setLayoutParams(imgNowGetFlp);
		
		ImageView imgComplete = (ImageView) header.findViewById(R.id.i_img_lbl_gacha_complete);
		imgComplete.setBackgroundResource(R.drawable.lbl_gachacolle_complete_xmas);
		FrameLayout.LayoutParams imgCompleteFlp = (FrameLayout.LayoutParams) imgComplete.getLayoutParams();
		imgCompleteFlp.width  = (int) (x_px*0.8781);
		imgCompleteFlp.height = (int) (x_px*0.0906);
		imgComplete.setLayoutParams(imgCompleteFlp);
		
		//	Count of Completed items
		for(GachaM.CollectionResultData.Item model : mData){
			if(model.collectcnt > 0){
				mCompNum++;
			}
		};
		
		
		TextView tv = (TextView) header.findViewById(R.id.i_txt_gacha_colle_kind);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*2));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        lp.setMargins((int)(0.0117*x_px), 0, 0, 0); 	
		tv.setLayoutParams(lp);
		// The first number shows the total number of item kinds in the collection.
		tv.setText(String.valueOf(mData.size()));
		// When every item is collected, only the complete label shows. An empty list takes this
		// branch too, because 0 equals 0.
		if(mCompNum == mData.size()) {
			header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
			header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.VISIBLE);
		}
		else{
			// When nothing is collected, both labels are hidden. The total row's bottom margin
			// also shrinks from 0.08 to 0.035 of screen width to close the gap.
			if(mCompNum == 0){
				header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
				header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
				llout_fl = (FrameLayout.LayoutParams)llout.getLayoutParams();
				llout_fl.setMargins(0, 0, 0, (int)(x_px*0.0350));
				llout.setLayoutParams(llout_fl);
				
			}else{
				TextView tvr = (TextView) header.findViewById(R.id.i_txt_gacha_colle_rest);
				tvr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*2));
				FrameLayout.LayoutParams lp_r = (FrameLayout.LayoutParams)tvr.getLayoutParams();
				lp_r.setMargins((int)(x_px*0.2000), 0, 0, 0);
				tvr.setLayoutParams(lp_r);
				// In the partial case, the collected count is shown 0.2 of screen width in from
				// the left.
				tvr.setText(String.valueOf(mCompNum));
				header.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
				header.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.VISIBLE);			
			}
		}
		return header;
	}
	 
	public View getFooter() {
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 /**
	 * When activity started call startsession
	 */
	 @Override
	    protected  void onStart() {
	        super.onStart();
	        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	    }
	 
	 /**
	  * When activity stops, end session
	  */
	   @Override
	    protected  void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	    }
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.i_btn_close_all)
		{
			onClose(v);
		}
		else if(v.getId() == R.id.i_btn_backe)
		{
			onBackPressed();
		}
		else if(v.getId() == R.id.i_btn_gacha_shop_banner)	{
			
			// The banner opens AvatarActivity on the gacha shop screen, not in shop mode, and only
			// while the banner is visible. This screen then finishes.
			if(v.getVisibility() == View.VISIBLE)	{			
				Intent data = new Intent(GachaItemListXmasEvent.this, AvatarActivity.class);
				data.putExtra("ba_shop_mode",false);
				data.putExtra("ba_screen_id",PC_Variables.ScreenId.GACHA_SHOP);				
				startActivity(data);
				
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {		
		// After finishing, a direct launch exits with ani_exit and no enter animation; otherwise
		// the screen slides back the opposite way to the slide used in onCreate.
		finish();
		if (mIsCalledDirect) {
			overridePendingTransition(0, R.anim.ani_exit);
		} else {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
			
	}
	
	
	public int getCount(){
		return mData == null ? 0 : mData.size();
	}
	
	/**
	 * Builds one horizontal row of three cards, starting at the item index held in mTotalCount.
	 */
	public View getView() {
		
	    LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		int curCnt = mTotalCount;
		ColorMatrix matrix = new ColorMatrix();
	    //0 is gray
	    //1 is original
	    //2 is super color
	    matrix.setSaturation(0);
	    
	    int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
	    
	    // Always makes three cells so every row has three equal-weight columns; with 7 items the
	    // last row holds index 6 plus two empty cells for 7 and 8.
	    for(int i = curCnt; i < curCnt + 3; i++){
	    	FrameLayout convertView = null;    		
	    	
			convertView = (FrameLayout) mInflater.inflate(R.layout.itm_gacha_colle_thumb, null);
			
			ImageView frm = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle_frame);
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)frm.getLayoutParams();
			flp.width = (int) (x_px*0.3);
			flp.height = (int) (x_px*0.4125);			
			frm.setLayoutParams(flp);
			
			ImageView imgGacha = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle);
			FrameLayout.LayoutParams flp_imgGacha = (FrameLayout.LayoutParams)imgGacha.getLayoutParams();
			flp_imgGacha.width = (int) (x_px*0.2406);
			flp_imgGacha.height = (int) (x_px*0.2125);
			flp_imgGacha.setMargins(0, (int) (x_px*0.0650), 0, 0);			
			imgGacha.setLayoutParams(flp_imgGacha);
			
			ImageView imgGet = (ImageView)convertView.findViewById(R.id.i_img_get_label);
			imgGet.setImageResource(R.drawable.icn_get);
			FrameLayout.LayoutParams flp_imgGet = (FrameLayout.LayoutParams) imgGet.getLayoutParams();
			flp_imgGet.width  = (int) (x_px*0.3125);
			flp_imgGet.height = (int) (x_px*0.0906);
			imgGet.setLayoutParams(flp_imgGet);
			
			
			TextView tv = (TextView)convertView.findViewById(R.id.i_txt_gacha_colle);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*0.85));
			String fullPath = "";
			// Cells past the end of mData are made INVISIBLE rather than left out, so they still
			// take their share of the row width.
			if (mTotalCount < getCount()) {
				
				GachaM.CollectionResultData.Item data = mData.get(mTotalCount);
				
				String fname = data.buildFileName();
				// The image folder depends on the item kind; a kind that matches none of these
				// branches leaves fullPath empty.
				if(data.isItemKindUserItem())
				{
					if(data.itemtype.equals("hair"))
					{
						fullPath = PC_ItemFolderPolicy.itemImagePathWithName(fname);
						// String.replace changes every occurrence of hair in the whole path,
						// folder names included, not just the file name.
						fullPath = fullPath.replace("hair", "thair");
					}
					else
					{
						fullPath = PC_ItemFolderPolicy.itemImagePathWithName(fname);
					}
				}
				else if(data.isItemKindRoom() || data.isItemKindDishFood())
				{
					fullPath = PC_ItemFolderPolicy.objectImagePathWithName(fname);				
				}
				else if(data.isItemKindPlanet()) {
					fullPath = PC_ItemFolderPolicy.planetImagePathWithName(fname);
				}
				else if(data.isItemKindFacePart())
				{
					fullPath = PC_ItemFolderPolicy.FacePartPathWithName(fname);				
				}
				
				TextView itemNameText = (TextView) convertView.findViewById(R.id.i_txt_gacha_colle);
				FrameLayout.LayoutParams flpGacha = (FrameLayout.LayoutParams) itemNameText.getLayoutParams();
				flpGacha.setMargins(0,0,0,(int) (x_px*0.0300));
				flpGacha.width = (int) (x_px*0.2600);
				itemNameText.setLayoutParams(flpGacha);
				itemNameText.setGravity(Gravity.CENTER_HORIZONTAL);			
				
				itemNameText.setText(data.itemname);
				imgGacha = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle);
				
				DebugManager.printLog("debug04", "imgGacha file full path: "+fullPath);
				DebugManager.printLog(fullPath);
				// Loads the item picture into the thumbnail view from the local image cache, keyed
				// by the built path.
				mCacheManager.findFromLocal(fullPath, imgGacha, false);
				
				// A collectcnt of zero shows the grey card frame and hides the GET label. Any
				// other count shows the lit frame, orange name text and the label.
				if (data.collectcnt == 0) {
					imgGacha = (ImageView) convertView.findViewById(R.id.i_img_gacha_colle_frame);
					imgGacha.setImageResource(R.drawable.gcard_off);
					convertView.findViewById(R.id.i_img_get_label).setVisibility(View.GONE);
				}
				else {
					imgGacha = (ImageView) convertView.findViewById(R.id.i_img_gacha_colle_frame);
					imgGacha.setImageResource(R.drawable.gcard_on);
					((TextView) convertView.findViewById(R.id.i_txt_gacha_colle)).setTextColor(Color.rgb(242, 165, 42));
					convertView.findViewById(R.id.i_img_get_label).setVisibility(View.VISIBLE);					
				}
				
			}else{
				convertView.setVisibility(View.INVISIBLE);
			}
			
		    ll.addView(convertView);			
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)convertView.getLayoutParams();
			// Weight 1 on each of the three cells splits the row width evenly, and the top margin
			// of 0.05 screen width spaces the rows apart.
			lllp.weight = 1;
			lllp.setMargins(0, (int) (x_px*0.05), 0, 0);
			convertView.setLayoutParams(lllp);
			// Incremented for padding cells too, so the next row always starts three indexes
			// later.
			mTotalCount++;
	    }
		return ll;		
	}

}
