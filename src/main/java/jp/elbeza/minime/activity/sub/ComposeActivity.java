/*
 * Shows the compose groups fetched from the server as a swipeable cover-flow, with left and right
 * arrows and a currency counter. onCreate sizes the views from the screen width, reads an optional
 * starting group number and starts the list request. The callback moves to the UI thread, stores
 * the groups and calls setPotData, which builds the adapter and gallery and may jump to the
 * starting group. The fields page, pageCount and now_position are shared by the arrow buttons,
 * gallery selection events and jumpInitPage, and updateLRButton hides each arrow when the list is
 * at that end. Tapping an item opens the item-select screen, and closing sets a result code that
 * depends on whether a starting group was given.
 */
package jp.elbeza.minime.activity.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Comparator;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.widget.ComposeListCoverFlowAdapter;
import jp.elbeza.minime.activity.widget.ComposeListCoverFlowGallery;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.service.composegacha.ComposeGachaThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.SoundEffectManager;

public class ComposeActivity extends AbstractSubActivity {
	/**
	 * Multiplied by the screen width and 0.9 in fitLayout to give the currency text size in
	 * pixels; for example, a 640 px wide screen gives 640*0.039*0.9 = 22.46, so 22 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	/**
	 * Shared image cache, handed to the cover-flow adapter to load the group images.
	 */
	private ImageCacheManager iconImageManager;

	private LayoutInflater inflater;

	/**
	 * Assigned only in setPotData, after the list arrives; the arrows that call setSelection stay
	 * hidden until then.
	 */
	private ComposeListCoverFlowGallery mCoverFlowGallery;
    
    /** 合成リスト */
    private List<ComposeGachaM.ListResultData.Group> mComposeList;
    
    /** リストソート用 */
    private GroupComparator mGroupComparator = new GroupComparator();
    
    /** CoverFlowAdapter */
    private ComposeListCoverFlowAdapter mCoverFlowAdapter = null;
    
    /**
     * Index moved by the arrow buttons, by jumpInitPage and by gallery swipes (which also update
     * now_position).
     */
    int page = 0;
    /**
     * Set from the list size in setPotData; setPage and updateLRButton use it as the upper bound
     * for page.
     */
    int pageCount = 0;
    /**
     * Written only by selectListener.
     */
    int now_position = 0;
    
    Button btn_goleft;
    Button btn_goright;
    
    /**
     * Group number passed in as "ba_compose_cggid"; when above 0 the gallery opens on that group
     * and closing returns result code RES_CODE_OPEN_SHOP_FROM_COMPOSE instead of RESULT_OK.
     */
    int from_cggid = 0;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        iconImageManager = ImageCacheManager.getInstance(this);
        
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.scr_act_compose_select);

        // Must run after setContentView, because it looks up and resizes views from that layout.
        fitLayout();

        
        String bg_fname = PC_ItemFolderPolicy.getImagePathEarnDona("bgi_composition_potselect");
        
        View bgline = findViewById(R.id.i_view_bg);
        
        setBackgroundAssetFilename(bgline, bg_fname);


        
        // Extras can be null when the activity is started without any; from_cggid then stays 0. A
        // missing key also reads as 0.
        Bundle b = getIntent().getExtras();

        if (b!=null) {
            from_cggid = b.getInt("ba_compose_cggid");
        }
        
        btn_goleft = (Button)findViewById(R.id.i_btn_goleft);
        btn_goright = (Button)findViewById(R.id.i_btn_goright);
        // Both arrows stay hidden until the list has loaded and updateLRButton decides which ones
        // to show.
        btn_goleft.setVisibility(View.GONE);
        btn_goright.setVisibility(View.GONE);

        
        
        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_COMPOSE);

        
        updateDona();

        
        // Starts the asynchronous list request; the gallery is built later in its callback.
        getSetPotData();
        
        
    }    

	@Override
	public void onBackPressed() {
		DebugManager.printLog("----------- onBackPressed ---------");
		
		// Routes the back key through onClickClose, so it produces the same result code as the
		// close button.
		onClickClose();
	}

	@Override
	public void onClose(View v)
	{
		// Same result choice as onClickClose: a positive starting group means the caller gets
		// RES_CODE_OPEN_SHOP_FROM_COMPOSE.
		if (from_cggid<=0) {
			this.setResult(Activity.RESULT_OK);
		} else {
			this.setResult(PC_Variables.RES_CODE_OPEN_SHOP_FROM_COMPOSE);
		}
		finish();
	}
	
	public void onClickClose() {
		DebugManager.printLog("----------- onClickClose ---------");
		
		if (from_cggid<=0) {
			this.setResult(Activity.RESULT_OK);
		} else {
			this.setResult(PC_Variables.RES_CODE_OPEN_SHOP_FROM_COMPOSE);
		}
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	/**
     * Flurry Start
     */
	@Override
	protected void onStart() {
		super.onStart();
		// The session is opened here and ended in onStop, so each visible period of the screen is
		// one session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}
	/**
     * Flurry End
     */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		DebugManager.printLog("----------- onActivityResult requestCode="+requestCode+" -----------");
		
		// 9: donashop
		if (requestCode == 9) {
            
			// The shop may have changed the total, so the counter is re-read when that screen
			// returns.
			updateDona();
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void handleButtons(View clickedButton) {
		// The base class handles its common buttons first; only this screen's own buttons are
		// checked below.
		super.handleButtons(clickedButton);
		
		if (clickedButton.getId()==R.id.i_btn_goback) {
			
			onBackPressed();
			
			
		} else if (clickedButton.getId() == R.id.i_btn_goleft) {
			
			// setPage returns true only when page actually moved, so at either end no selection
			// change is made.
			if (setPage(false)) {
				
			
	    		// Selecting the item also fires selectListener, which writes the same index back
	    		// into page.
	    		mCoverFlowGallery.setSelection(page);
			}
			
		} else if (clickedButton.getId() == R.id.i_btn_goright) {
			
			if (setPage(true)) {
				
			
	    		mCoverFlowGallery.setSelection(page);
			}
			
		} else if (clickedButton.getId() == R.id.i_btn_dona_plus) {

        	FlurryAgent.logEvent(this.getString(R.string.f_tap_etcdonaplus));

			// donashop
			Intent intent = new Intent(ComposeActivity.this, DonaShopActivity.class);
			// Request code 9 is the one onActivityResult checks to refresh the counter.
			startActivityForResult(intent, 9);


		}
		
		
	}
	
	/**
	 * Reads the director's current total and writes it as text; called at creation and after
	 * returning from the shop.
	 */
	private void updateDona() {

        ((TextView)this.findViewById(R.id.i_txt_cur_dona)).setText(""+PocketColonyDirector.getInstance().getTotalDona());
	}

    /**
     * The listener's callback runs off the UI thread, so all view work is posted to it. Success
     * needs both a success flag and a non-null payload; otherwise an error notification is shown.
     * Both paths hide the loading indicator.
     */
    private void getSetPotData() {
    	
			PocketColonyListener listener = new PocketColonyListener(this, false) {
				
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {
		

				    // runOnUiThreadでUIを操作するスレッドに渡しています
					ComposeActivity.this.runOnUiThread(new Runnable(){
				    	@Override
						public void run() {
		
				    		if (result.isSuccess() && obj != null){
		
				    			DebugManager.printObject(obj, "----------- COMPOSELIST -----------");
				    			
				    			ComposeGachaM.ListResultData resultData = (ComposeGachaM.ListResultData)obj;
		
				    			mComposeList = resultData.cgglist;
		        				
		
				    			setPotData();

				    			showLoading(false, "");
				    			
				                
				    		} else {
		
								Bundle b = NotificationDialog.makeBundle(
																ComposeActivity.this.getString(R.string.l_server_error),
																ComposeActivity.this.getString(R.string.m_compose_error_composelist));
		
								// Dialog DID_NOTIFICATION is skipped while finishing, since a dialog cannot
								// be shown on a closing activity.
								if (!ComposeActivity.this.isFinishing())
									ComposeActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
				    			
								showLoading(false, "");
								
				    		}
					
						} // END run()
					});
		
				} // END onComplete
				
			};
			
			// The request is started before the loading indicator is shown; the callback hides the
			// indicator again in both branches.
			ComposeGachaThread.list(listener);
			
			showLoading(true, "");
    }
		
	
	/**
	 * Expects mComposeList to be non-null, as set by the list callback. An empty list shows an
	 * error notification instead of building the gallery.
	 */
	private void setPotData()
	{
		mCoverFlowGallery = (ComposeListCoverFlowGallery) findViewById(R.id.i_oth_pots);
		
	    mCoverFlowAdapter = null;
	    
	    pageCount = mComposeList.size(); 
	    
	    if (pageCount>0) {
	    
		    // Item size comes from the screen width: on a 640 px screen, 640*0.7984 = 510 wide and
		    // 640*1.2403 = 793 tall. The gallery height in fitLayout uses the same 1.2403 factor.
		    mCoverFlowAdapter = new ComposeListCoverFlowAdapter(this.getApplicationContext(),
		    													(int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.7984),
		    													(int)(PC_Variables.getDisplayMetrics(null).screenWidth*1.2403),
		    													iconImageManager,
		    													mComposeList, this);
		    
		    mCoverFlowGallery.setAdapter(mCoverFlowAdapter);
		    // Gap between items, for example 640*0.023 = 14.72, so 14 px.
		    mCoverFlowGallery.setSpacing((int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.023));
		    mCoverFlowGallery.setSelection(0, true);
		    mCoverFlowGallery.setAnimationDuration(1000);
		    
		    mCoverFlowGallery.setOnItemSelectedListener(this.selectListener);
		    mCoverFlowGallery.setOnTouchListener(this.touchListener);
		    
		    mCoverFlowAdapter.notifyDataSetChanged();
	
	    	mCoverFlowGallery.setVisibility(View.VISIBLE);

	    	// Starts at the first item, so the left arrow is hidden and the right arrow is shown
	    	// only when there is more than one item.
	    	updateLRButton(0);
	    	
	    	// May move the selection to the group given by from_cggid.
	    	jumpInitPage();
	    	
	        
	    } else {
	    	
	    	DebugManager.printLog("----- composelist.length <= 0 -----");
	    	
			Bundle b = NotificationDialog.makeBundle(this.getString(R.string.l_server_error),
													this.getString(R.string.m_compose_error_group_nothing));
			if (!this.isFinishing())
				this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
			
		}
		
		
		// Sets the right arrow from the list size only: it is hidden for 0 or 1 groups and shown
		// for more.
		if (mComposeList.size()>1) {
	        		        	
        	btn_goright.setVisibility(View.VISIBLE);

		} else {
		
        	btn_goright.setVisibility(View.GONE);
        	
		}
        
	}
	
	
	/**
	 * Searches the list for a group whose cggno equals from_cggid. The loop does not stop at the
	 * first match, so if several groups match, the last one wins. If none match, page stays 0.
	 * Example: cggno values [3, 7, 9] with from_cggid 7 give page 1, and both arrows are shown.
	 */
	private void jumpInitPage() {
		
		if (from_cggid>0) {
			
			for (int i=0, c=mComposeList.size(); i<c; i++) {
				
				if (mComposeList.get(i).cggno==from_cggid) {
					// go
					mCoverFlowGallery.setSelection(i);
					page = i;
					updateLRButton(page);
				}
				
			}
			
		}
		
	}
	
	/**
	 * true moves forward and false moves back. Example: with pageCount 3 and page 2, moving
	 * forward returns false and nothing changes.
	 */
	private boolean setPage(boolean updown) {

		boolean check = false;
		
		if (updown) {
			// up
			if (page<pageCount-1) {
				
				page += 1;
				
				updateLRButton(page);
				
				check = true;
				
			}
			
		} else {
			// down
			if (page>0) {
				
				page -= 1;
				
				updateLRButton(page);
				
				check = true;

			}
			
		}
		
		return check;
		
	}
	
	
	private void updateLRButton(int pos) {

		
		// Example: with pageCount 1 and pos 0, both this test and the next one hide their arrow.
		if (pos<=0) {
			
        	btn_goleft.setVisibility(View.GONE);
			
		} else {
		
        	btn_goleft.setVisibility(View.VISIBLE);
        	
		}
		
		
		if (pos>=pageCount-1) {
			
        	btn_goright.setVisibility(View.GONE);
			
		} else {
			
        	btn_goright.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	
	
	/**
	 * Scales a 640 px wide design by the actual screen width. If display metrics are unavailable,
	 * the whole method is skipped and the sizes from the layout file remain.
	 */
	private void fitLayout() {

		if (PC_Variables.getDisplayMetrics(null) != null) {

			// Example: a 1080 px wide screen gives a factor of 1.6875, which scales the title
			// bitmap's pixel size below.
			double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
			int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

	        // TOP
	        FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_top);
	        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
	        fllp.setMargins(0, (int)(x_px*0.0156), 0, 0);
	        fl.setLayoutParams(fllp);

	        Button baBack = (Button)findViewById(R.id.i_btn_goback);
	        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)baBack.getLayoutParams();
	        lllp.width = (int)(x_px*0.1094);
	        lllp.height = (int)(x_px*0.1156);
	        lllp.setMargins((int)(x_px*0.0234), 0, 0, 0);
	        baBack.setLayoutParams(lllp);

	        BitmapDrawable img = (BitmapDrawable)getResources().getDrawable( R.drawable.title_composepot );
	        // The title is placed and sized only when the drawable loads.
	        if (img!=null) {

				ImageView btnTitle = (ImageView)findViewById(R.id.i_img_title);
				
	        	btnTitle.setImageDrawable(img);
	        	
	        	Bitmap b = img.getBitmap();

	        	int t_h = b.getHeight();
	        	int t_w = b.getWidth();
	        	
	        	LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.LINEAR, btnTitle, (int)(16*mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(t_w*mFactorSW), (int)(t_h*mFactorSW) );
			}
	        
	        
	        LinearLayout ll = (LinearLayout)findViewById(R.id.i_lay_bgi_dona_box);
	        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)ll.getLayoutParams();
	        fllp1.width = (int)(x_px*0.3031);
	        fllp1.height = (int)(x_px*0.1125);
	        fllp1.setMargins(0, 0, (int)(x_px*0.0188), 0);
	        ll.setLayoutParams(fllp1);
	        

	        TextView tv = (TextView)findViewById(R.id.i_txt_cur_dona);
	        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)tv.getLayoutParams();
	        lllp1.setMargins(0, 0, (int)(x_px*0.005), 0);
	        tv.setLayoutParams(lllp1);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9));
	        
	        
	        Button btn = (Button)findViewById(R.id.i_btn_dona_plus);

        	LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
        	lllp2.width = (int)(x_px*0.0906);
        	lllp2.height = (int)(x_px*0.1031);
        	btn.setLayoutParams(lllp2);

        	
        	// Pots of others
        	ComposeListCoverFlowGallery cog = (ComposeListCoverFlowGallery)findViewById(R.id.i_oth_pots);
        	FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams)cog.getLayoutParams();
        	// Matches the item height the adapter is given in setPotData.
        	fllp4.height = (int)(x_px*1.2403);
        	cog.setLayoutParams(fllp4);


	        // left button
	        btn = (Button)findViewById(R.id.i_btn_goleft);

        	FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams)btn.getLayoutParams();
        	fllp5.width = (int)(x_px*0.1375);
        	fllp5.height = (int)(x_px*0.1406);
        	fllp5.setMargins((int)(x_px*0.02), 0, 0, 0);
        	btn.setLayoutParams(fllp5);


	        // right button
	        btn = (Button)findViewById(R.id.i_btn_goright);

        	FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams)btn.getLayoutParams();
        	fllp6.width = (int)(x_px*0.1375);
        	fllp6.height = (int)(x_px*0.1406);
        	fllp6.setMargins(0, 0, (int)(x_px*0.02), 0);
        	btn.setLayoutParams(fllp6);

        	
		}
        
	}
	
	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

			// Keeps page in step with swipes, so the arrows then move on from the item currently
			// shown.
			now_position = position;
			page = position;

        	updateLRButton(now_position);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction()==MotionEvent.ACTION_DOWN) {

				
			} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				
				
			} else if (event.getAction()==MotionEvent.ACTION_UP) {

		        
			}
			
			// Returns false for every action, so the gallery's own touch handling, such as
			// swiping, still runs.
			return false;
			
		}
		
	};

	
	private static class GroupComparator implements Comparator<ComposeGachaM.ListResultData.Group> {
		
        @Override
        public int compare(ComposeGachaM.ListResultData.Group data1,
        		ComposeGachaM.ListResultData.Group data2) {
            
			// Sorts groups by ascending shoporder; for example, 2 comes before 5 because 2 - 5 is
			// negative.
			return data1.shoporder - data2.shoporder;
        }
    }

	
	/**
	 * Public so the adapter, which is given this activity, can attach it to item views. It expects
	 * each clicked view to carry both the compose-data tag and the group-number tag.
	 */
	public View.OnClickListener potCatOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
        	ComposeGachaM.ListResultData.Item composeItem = (ComposeGachaM.ListResultData.Item)v.getTag(R.string.tag_compose_data);
            
			int cggid = (Integer)v.getTag(R.string.tag_compose_cggid);


			Intent nextIntent = new Intent(ComposeActivity.this, AvatarActivity.class);
			
			nextIntent.putExtra("ba_screen_id", PC_Variables.ScreenId.COMPOSE_ITEM_SELECT);
			nextIntent.putExtra("ba_compose_data", composeItem);
			nextIntent.putExtra("ba_compose_cggid", cggid);

			startActivity(nextIntent);

        }
    };

}
