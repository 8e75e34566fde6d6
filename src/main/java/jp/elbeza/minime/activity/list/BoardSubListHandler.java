/*
 * Shows the threads of one bulletin-board category as a pull-to-refresh list. initList reads the
 * category from the extras, puts its name in the header and calls fetchList. fetchList requests
 * the newest ROWCNT threads on a background BbsThread, and its completion listener posts list and
 * dialog updates through runOnUiThread. On success a new BoardSubListAdapter replaces the list
 * data; on failure an error dialog appears only for fetches that were not pull-to-refresh.
 * Returning with RESULT_OK from the write screen, or under COMMENT_CHANGED, reloads the list.
 * Header and body sizes are fixed pixel values multiplied by mFactorSW.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.adapter.BoardSubListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.BoardSubWriteActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.BbsM;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.CommonListBottomCenterButtonView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class BoardSubListHandler extends AbstractBaseListUIHandler {

	private ListView lv;

	/**
	 * Extras key for the serialized BbsM.CategoryList; initList casts and dereferences it with no
	 * null check, so callers must supply it.
	 */
	public static final String CATEGORY = "CATEGORY";

	/**
	 * Request code that onActivityResult treats like a board change: a RESULT_OK under it reloads
	 * the list.
	 */
	public static final int COMMENT_CHANGED = 4; 

	/**
	 * Page size, sent as rowcnt on every fetch.
	 */
	public static final int ROWCNT = 10;
	
	/**
	 * Scratch fields reused step after step in getHeader, so each holds only the last view
	 * assigned to it.
	 */
	private LinearLayout ll;
	private FrameLayout fl;
	private ImageView iv;
	private Button btn;
	private TextView tv;
	
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	
	private  ImageCacheManager cacheManager;  
	
    @Override
    public View getHeader(){
        LinearLayout header = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_board_sublist, null);
		
        //タイトル
        fl = (FrameLayout) header.findViewById( R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams( );
        // With mFactorSW 1.5 the title frame becomes 183 px tall.
        lllp.height = (int)( 122  * mFactorSW );
        fl.setLayoutParams( lllp );

        BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_kejiban);

        // The title image is sized to its bitmap's own dimensions times mFactorSW; a 200 x 100
        // bitmap at factor 0.5 becomes 100 x 50.
        if(img != null)
        {
        	iv = (ImageView) header.findViewById( R.id.kejiban_header_title );
            iv.setImageDrawable(img);
            
            Bitmap bmp = img.getBitmap();
        	int height = bmp.getHeight();
        	int width  = bmp.getWidth();
        	
	        LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME, iv,
					LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW),
					LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
					(int) (width * mFactorSW),
					(int) (height * mFactorSW) );

	        
        }

        // handleButtons maps this button's id to onBackPressed.
        btn = (Button)header.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams( );
		fllp.width = (int)(70 * mFactorSW);  
		fllp.height = (int)(74 * mFactorSW);
		fllp.leftMargin = (int)(18 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams( fllp );
		
		// handleButtons does not match this id, so a click on it returns false there.
		btn = (Button)header.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams( );
		fllp.width = (int)(72 * mFactorSW);
		fllp.height = (int)(78 * mFactorSW);
		fllp.leftMargin = (int)(552 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams( fllp );

		// Frame behind the category name: corner images are 22 * mFactorSW square, the top middle
		// gets only a height and the side pieces only a width.
		ll = (LinearLayout)header.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams( );
		fllp.height = (int)(97 * mFactorSW);
		fllp.setMargins((int)(15 *  mFactorSW), 0, (int)(15 *  mFactorSW), 0);
		ll.setLayoutParams( fllp );

		iv = (ImageView)header.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams( );
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams( lllp );
		
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams( );
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams( lllp );

		iv = (ImageView)header.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams( );
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams( lllp );

		iv = (ImageView)header.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams( );
		lllp.width = (int)(22 * mFactorSW);
		iv.setLayoutParams( lllp );
		
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams( );
		lllp.width = (int)(22 * mFactorSW);
		iv.setLayoutParams( lllp );
		
		// initList finds this same id through findViewById to set the category name.
		tv = (TextView)header.findViewById(R.id.kejibanname );
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams( );
		fllp.width = (int) ( 560 * mFactorSW );
		fllp.height = (int)( 68 * mFactorSW );
		
		fllp.leftMargin =  (int)( 40 *  mFactorSW );
		fllp.topMargin =  (int)( 25 *  mFactorSW );
		tv.setLayoutParams( fllp );
		// Pixel units keep the text scaled with mFactorSW rather than with the user's font
		// setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 *  mFactorSW) );
		
        return header;
    }
    
    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    @Override
    public View getTop(){

        return null;
    }
    
    @Override
    public View getBody(View list) {
    	// When list is null, lv keeps its earlier value and no list view is added to the body.
    	if( list != null ) lv = ( (PullToRefreshListView) list).getRefreshableView(); 
    	
        CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.BOARDSUB_LIST, mRmpManager);
        body.setBgTopVisibility(View.GONE);
        body.setBgBottomVisibility(View.GONE);
        
        if( lv != null )
        {
	        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        lv.setDivider( getResources().getDrawable( R.drawable.divider_pop_list ) );
	        lv.setDividerHeight( (int) ( 4 * mFactorSW) );
        
			// The list fills the body minus 41 * mFactorSW on each side and small top and bottom
			// margins.
			listFllp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP );
	    	listFllp.setMargins( (int)( 41 *  mFactorSW ),
					(int)( 2 *  mFactorSW  ),
					(int)( 41 *  mFactorSW ),
					(int)( 3 *  mFactorSW  ) );
	
	        if( list != null ) body.addView(list,listFllp);
        }
        
        return body;
    }

    private FrameLayout.LayoutParams listFllp;
    
    @Override
    public View getBottom(){
        return null;
    }
    
    @Override
    public View getFooter(){        
        CommonListBottomCenterButtonView bottom = new CommonListBottomCenterButtonView(getActivity(), ListId.BOARDSUB_LIST);
        bottom.setCenterButtonById(R.drawable.btn_board_post_x);
        return bottom;
    }    
    
    /**
     * Set in initList; fetchList and handleButtons both read its catid.
     */
    private BbsM.CategoryList category;
    
    private TextView tvheader;
    
    @Override
    public void initList( ListView list, Bundle extras ){
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        cacheManager = ImageCacheManager.getInstance( getActivity( ) );
        setBackgroundColor(0xffa8efff); //背景色
        category = (BbsM.CategoryList) extras.getSerializable( CATEGORY );
        tvheader = (TextView)findViewById(R.id.kejibanname);
        tvheader.setText( category.cat_name );
        fetchList(true);
    }
    
	/**
	 * showLoadingDiaglog only decides whether a failure shows a dialog; pull-to-refresh passes
	 * false, initList and onActivityResult pass true. The loading indicator is shown either way.
	 */
	private void fetchList(boolean showLoadingDiaglog){
		
		final BbsThread thread = new BbsThread( "/rpc/social/bbs/thread/list" );
		thread.addParam( "catid", category.catid );
		thread.addParam( "rowcnt", ROWCNT );
		// Every fetch starts at row 0, so a reload replaces the list instead of appending to it.
		thread.addParam( "rowno", 0 );
		thread.addParam( "order", "desc" );

		//成功時の処理
		thread.setCompleteListener( new PocketColonyCompleteListener( ) {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// This listener runs off the UI thread; only the later list and dialog work is
				// posted back explicitly.
				showLoading(false, "");
				// Common data in the response is processed before success is checked, so it is
				// handled for failed results too.
				PocketColonyDirector.getInstance( ).processCommonData( result );

				if (!result.success) {
					runOnUiThread( new Runnable( ) {
						public void run() {
							// Ends the pull-to-refresh spinner on failure as well, so it does not
							// keep spinning.
							onRefreshComplete( );
						}
					} );
					if (showLoadingDiaglog) {
						runOnUiThread( new Runnable( ) {
							public void run() {
								showDialog( AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle( "", ErrorMessageUtil
												.makeErrorMessage( result ) ) );
							}
						} );
					}
				}
				else {
					// Kept in a field so the posted Runnable can read it.
					list = (BbsM.ThreadList) result.getResultData( );
					// When the server reports rowno above 0, a blank Thread flagged ui_loader is
					// appended as the last row; a result with rowno 0 gets no such row.
					if ( list != null && list.threadList != null && list.rowno > 0 ) {
						BbsM.Thread model = new BbsM.Thread( );
						model.ui_loader = true;
						list.threadList.add( model );
					}
	                runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
			                setNewListData(new BoardSubListAdapter(getActivity(), list, category, cacheManager));
			                onRefreshComplete( );
							
						}
					});				    
				}
				
	            
			}
		});
        // The loading indicator is shown before start so the listener's showLoading(false) comes
        // after it.
        showLoading(true, "");
		thread.start( );

	}
	
	private BbsM.ThreadList list = null;
	
    @Override
    public void finalizeScreen(){
    	SoundEffectManager.getInstance().popBgm();
    }

    @Override
    public boolean handleButtons(View view) {
		// Opens the posting screen for this category under BOARD_CHANGED so its result reaches
		// onActivityResult.
		if (view.getId() == R.id.i_btn_bottom_center) {
	        Intent intent = new Intent( getActivity( ), BoardSubWriteActivity.class );
	        intent.putExtra( "catid", category.catid );
			startActivityForResult( intent, BoardActivity.BOARD_CHANGED );
		} else if (view.getId() == R.id.i_btn_backe) {
            onBackPressed();
		} else {
			// Unmatched ids return false so the caller can handle them.
			return false;
		}
		return true;
    }

    @Override
    public boolean onBackPressed(){
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public boolean onActivityResult( int requestCode, int resultCode, Intent data )
    {
        
        // The exit code is checked before the request code, so it closes this screen from any
        // child and passes the same code up the chain.
        if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
        	setResult( AbsoluteActivity.PROFILE_EXIT_RESULTCODE );
        	finish();
        } else if ( requestCode == BoardActivity.BOARD_CHANGED && resultCode == Activity.RESULT_OK){
        	setResult( Activity.RESULT_OK );
            fetchList(true);
        } else if ( requestCode == COMMENT_CHANGED && resultCode == Activity.RESULT_OK){
            fetchList(true);
        } else {
        	return false;
        }
        return true;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... objects) {
    	
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPullListRefresh() {
		// false keeps a failed pull-to-refresh from opening an error dialog.
		fetchList(false);
	}
	
    
    
}
