/*
 * Runs a daily shop screen with four item slots, a dona balance and purchase dialogs. On creation
 * the item list either comes from the server, when no fetch time is stored or the current hour is
 * later than the stored one, or from a privately serialized cache that is drawn at once. A fetched
 * list is kept in model and its images are downloaded natively, and the slots are drawn and the
 * cache saved only when ON_DOWNLOAD_COMPLETE arrives. A purchase goes buyDailyItem, detail dialog,
 * handlePopupButtons, confirmation, fetchBuyDailyItem, optional gift download, setCompleteBuyItem,
 * sharing buyedItem, buyItemNo, purchaseModel and isPurchase along the way.
 */
package jp.elbeza.minime.activity.sub;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.typedshop.TypedshopM.TSItem;
import jp.elbeza.minime.service.typedshop.TypedshopM.buyItemList;
import jp.elbeza.minime.service.typedshop.TypedshopM.buySucessList;
import jp.elbeza.minime.service.typedshop.TypedshopM.itemList;
import jp.elbeza.minime.service.typedshop.TypedshopThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Leans on the superclass for showLoading, showDialog, registerLayerActionListener,
 * setBackgroundAssetFilename and the popup and UI-action callbacks it overrides.
 */
public class DailyShopActivity extends AbstractSubActivity {
	
	/** The Constant SHOP_ID. */
	private final int SHOP_ID = 100;
	
	/** The Constant FILE_NAME. */
	private final String FILE_NAME = "dailyShopItemListCA";
	
	/** The Constant FONT_RATE. */
	public static final double FONT_RATE = 0.039;
	
	/** The Constant ITEM_KIND_ACC. */
	private final String ITEM_KIND_ACC = "U";
	
	/** The Constant ITEM_KIND_ROOM. */
	private final String ITEM_KIND_ROOM = "R";
	
	/** The Constant ITEM_KIND_SEED. */
	private final String ITEM_KIND_SEED = "S";
	
	/** The Constant ITEM_KIND_FOOD. */
	private final String ITEM_KIND_FOOD = "F";
	
	/** The Constant ITEM_KIND_PLANET. */
	private final String ITEM_KIND_PLANET = "P";
	
	/** The Constant ITEM_KIND_INGREDIENT. */
	private final String ITEM_KIND_INGREDIENT = "I";
	
	/** The rmp manager. */
	private RmpManager		rmpManager = null;
		
	/** The cache manager. */
	private ImageCacheManager cacheManager;
	
	/** The model. */
	private itemList		model;
	
	/** The purchase model. */
	private buySucessList	purchaseModel;
	
	/** The buyed item. */
	private TSItem			buyedItem;
	
	/** The buy item no. */
	private int				buyItemNo;
	
	/** The img base. */
	private int[]			imgBase;
	
	/** The img ico. */
	private int[]			imgIco;
	
	/** The img goods. */
	private int[]			imgGoods;
	
	/** The img soldout. */
	private int[]			imgSoldout;
	
	/** The img dona ico. */
	private int[]			imgDonaIco;
	
	/** The txt name. */
	private int[]			txtName;
	
	/** The txt price. */
	private int[]			txtPrice;
	
	/** The txt remain. */
	private int[]			txtRemain;
	
	/** The lay item. */
	private int[]			layItem;
	
	/** The lay item frame. */
	private int[]			layItemFrame;
	
	/** The lay bottom. */
	private int[]			layBottom;
	
	/** The lay bottom sub. */
	private int[]			layBottomSub;
		
	/** Whether a purchase is waiting for its gift download. */
	private boolean			isPurchase = false;
	
    /** The E_ code_ over_ limit. */
    private final int E_CODE_OVER_LIMIT = 1008;
	
	/**
	 * The order of steps matters: the id arrays must exist before fitLayout and setDailyShopItem
	 * index them, and cacheManager must be set before the cached branch draws items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.scr_act_dailyshop );
			
		// Registered before any download is started, so ON_DOWNLOAD_COMPLETE from a fetch begun
		// here can reach onRequestUiAction.
		registerLayerActionListener();
		loadBitmap();
		// Without this, fitLayout would index null arrays.
		initIds();
		cacheManager = ImageCacheManager.getInstance( DailyShopActivity.this );
		fitLayout();

		setBackgroundAssetFilename( findViewById( R.id.i_lay_top ), PC_ItemFolderPolicy.getImagePathEarnDona("bgi_dailyshop_01") );
		setBackgroundAssetFilename( findViewById( R.id.i_lay_middle ), PC_ItemFolderPolicy.getImagePathEarnDona("bgi_dailyshop_02") );
		setBackgroundAssetFilename( findViewById( R.id.i_lay_bottom ), PC_ItemFolderPolicy.getImagePathEarnDona("bgi_dailyshop_03") );
		// The balance shown comes from the director's local total, not from the server.
		setCurrentDona( PocketColonyDirector.getInstance().getTotalDona() );
		
		// No stored fetch time means the list was never fetched, so the server is asked; with a
		// stored time, checkDailyShop decides between a new fetch and the cached list.
		if ( ResourcesUtil.isContainPreference( "pref_key_daily_systime" ) ){
			if ( checkDailyShop() ){
				fetchDailyShopList();
			}else{
				try {
					// getCommonShopModel also starts fetchDailyShopList in its finally block, so
					// the cached items are drawn now and the fetched list is drawn again after its
					// download completes.
					model = getCommonShopModel();
					
					// setDailyShopItem ignores a null or empty model, so a missing cache file
					// leaves the slots as laid out.
					setDailyShopItem( model );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			fetchDailyShopList();
		}
	}
	
	/**
	 * Check daily shop.
	 *
	 * @return true, if successful
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkDailyShop() {
		// Both times are cut to whole hours by formatting and reparsing with this pattern, so only
		// the hour boundary counts: saved 13:05 and now 13:55 both give hour 13 and compare equal
		// (false); now 14:00 is later (true).
		SimpleDateFormat	sdf = new SimpleDateFormat( "yyyyMMddHH" );
		Date	savedDate = null;
		Date	currentDate = null;
		
		
		try {
			// DateFormat.format accepts a Number and reads it as milliseconds since the epoch, so
			// the stored server time must be in that unit.
			savedDate = sdf.parse( sdf.format( ResourcesUtil.loadLongPreference( "pref_key_daily_systime" ) ) ); 
			currentDate = sdf.parse( sdf.format( System.currentTimeMillis() ) );
		} catch (ParseException e) {
			e.printStackTrace();
		}
				
		boolean	retVal = false;
		
		// Strictly later only; an equal hour or a clock set backwards yields false and keeps the
		// cached list.
		if ( currentDate.compareTo( savedDate ) > 0 )
			retVal = true;
			
		return retVal;
	}
	
	/**
	 * Inits the ids.
	 */
	private void initIds() {
		// All twelve arrays list slots 1 to 4 in the same order, so one index addresses the same
		// slot in each; setDailyShopItem, buyDailyItem and setCompleteBuyItem use the position in
		// model.datas as that index.
		imgIco = new int[] { R.id.i_img_ico_1, R.id.i_img_ico_2, R.id.i_img_ico_3, R.id.i_img_ico_4 };
		imgGoods = new int[] { R.id.i_img_goods_1, R.id.i_img_goods_2, R.id.i_img_goods_3, R.id.i_img_goods_4 };
		imgSoldout = new int[] { R.id.i_img_soldout_1, R.id.i_img_soldout_2, R.id.i_img_soldout_3, R.id.i_img_soldout_4 };
		txtRemain = new int[] { R.id.i_txt_remain_1, R.id.i_txt_remain_2, R.id.i_txt_remain_3, R.id.i_txt_remain_4};
		txtName = new int[] { R.id.i_txt_name_1, R.id.i_txt_name_2, R.id.i_txt_name_3, R.id.i_txt_name_4 };
		txtPrice = new int[] { R.id.i_txt_donaprice_1, R.id.i_txt_donaprice_2, R.id.i_txt_donaprice_3, R.id.i_txt_donaprice_4 };
		layItem = new int[] { R.id.i_lay_1, R.id.i_lay_2, R.id.i_lay_3, R.id.i_lay_4 };
		layItemFrame = new int[] { R.id.i_lay_top_1, R.id.i_lay_top_2, R.id.i_lay_top_3, R.id.i_lay_top_4 };
		layBottom = new int[] { R.id.i_lay_bottom_1, R.id.i_lay_bottom_2, R.id.i_lay_bottom_3, R.id.i_lay_bottom_4 };
		imgDonaIco = new int[] { R.id.i_img_dona_icon_1, R.id.i_img_dona_icon_2, R.id.i_img_dona_icon_3, R.id.i_img_dona_icon_4 };
		imgBase = new int[] { R.id.i_img_base_1, R.id.i_img_base_2, R.id.i_img_base_3, R.id.i_img_base_4 };
		layBottomSub = new int[] { R.id.i_lay_bottom_sub_1, R.id.i_lay_bottom_sub_2, R.id.i_lay_bottom_sub_3, R.id.i_lay_bottom_sub_4 };
	}
	
	/**
	 * Fetches the daily shop item list and starts downloading its resources.
	 */
	public void fetchDailyShopList() {
		// Requests the list for shop 100; the listener runs on the request's own thread, so all
		// view and model work is posted to the UI thread.
		TypedshopThread t = new TypedshopThread( "/rpc/typedshop/daily/itemlist" );
		
		t.addParam( "shopid", SHOP_ID );
		
		t.setCompleteListener( new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction( final JsonResultModel result ) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						
						// The loading indicator is hidden on success and on failure; a failed
						// request leaves model as it was.
						showLoading( false, "" );
						
						if ( result.success ) {
							model = (itemList)result.getResultData();
							
							// This server time is what checkDailyShop later compares, hour by
							// hour, against the clock.
							ResourcesUtil.saveLongPreference( "pref_key_daily_systime", result.time );
							
							// Nothing is drawn here; the item images are downloaded first, and
							// onRequestUiAction draws the slots and saves the cache when the
							// download completes with isPurchase false.
							JNIInterface.nDownload( ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue( model.datas, "items" ) );
						}
					}
				});
			}
		});
		
		t.start();
		
		// Shown after start; the callback hides it again.
		showLoading( true, "" );
	}
	
	/**
	 * Sets the current dona.
	 *
	 * @param dona the new current dona
	 */
	private void setCurrentDona( int dona ) {
		((TextView)findViewById( R.id.i_txt_cur_dona )).setText( String.valueOf( dona ) );
	}
	
	/**
	 * Sets the daily shop item.
	 *
	 * @param items the new daily shop item
	 */
	public void setDailyShopItem( final itemList items ) {
		// A null list, null data or zero items leaves every slot untouched.
		if ( items != null && items.datas != null && items.datas.size() > 0 ) {
			final int 	x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
			
			for ( int i = 0 ; i < items.datas.size() ; i++ ) {
								
				// Rare items get the "on" frame pair, others the "off" pair set by loadBitmap, so
				// a slot reused for a non-rare item is reset.
				if ( items.datas.get( i ).rareflg ) {
					((FrameLayout)findViewById( layItemFrame[i] )).setBackgroundResource( R.drawable.bgi_dailyshop_frame_top_on );
					((FrameLayout)findViewById( layBottom[i] )).setBackgroundResource( R.drawable.bgi_dailyshop_frame_bottom_on );
				}else {
					((FrameLayout)findViewById( layItemFrame[i] )).setBackgroundResource( R.drawable.bgi_dailyshop_frame_top_off );
					((FrameLayout)findViewById( layBottom[i] )).setBackgroundResource( R.drawable.bgi_dailyshop_frame_bottom_off );
				}
					
				((ImageView)findViewById( imgIco[i] )).setBackgroundResource( getIconImage( items.datas.get( i ).itemkind ) );

				ImageView imgGoods = ((ImageView)findViewById( this.imgGoods[i] )); 
				// The goods image is looked up by the path built from kind, type and number, the
				// same path the purchase and gift dialogs receive.
				cacheManager.findFromLocal( getGoodsPath( items.datas.get( i ).itemkind, items.datas.get( i ).itemtype, items.datas.get( i ).itemno ), imgGoods, true );

				// The sold-out label is shown for items with none left and hidden otherwise.
				if ( items.datas.get( i ).remain == 0 ) {
					((ImageView)findViewById( imgSoldout[i] )).setVisibility( View.VISIBLE );
				} else {
					((ImageView)findViewById( imgSoldout[i] )).setVisibility( View.INVISIBLE );
				}
						
				((TextView)findViewById( txtRemain[i] )).setVisibility( View.VISIBLE );
				((TextView)findViewById( txtRemain[i] )).setText( getString( R.string.l_dailyshop_goods_count, items.datas.get( i ).remain ) );
						
				// The name font shrinks for long names: the text is measured with at most the
				// screen width, and if it takes more than 0.397 of it the size drops from 0.9 to
				// 0.7 of the base. With a 720 px screen the base is 720 × 0.039 = 28.08, giving 25
				// px normally and 19 px for names wider than 285.84 px.
				final TextView tv = ((TextView)findViewById( txtName[i] ));
				
				tv.setText( items.datas.get( i ).itemname );
				
				// A zero width from the display metrics skips the sizing, so the font set by
				// fitLayout stays.
				if ( x_px > 0 ) {
					int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec( x_px, View.MeasureSpec.AT_MOST ); 
					int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ); 
		
					tv.measure( widthMeasureSpec, heightMeasureSpec );
							
					if ( ( (double)tv.getMeasuredWidth() / x_px ) > 0.397)
						tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(
								(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE) * 0.7d
								) );
					else
						tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(
								(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE) * 0.9d
								) );
				}
				
				((TextView)findViewById( txtPrice[i] )).setText( String.valueOf( items.datas.get( i ).price ) );
			}
		}
	}
		
	/**
	 * Gets the icon image.
	 *
	 * @param itemkind the itemkind
	 * @return the icon image
	 */
	private int getIconImage( String itemkind ) {
		// An item kind outside the six letter codes returns 0, and setBackgroundResource(0) then
		// removes the icon background.
		int	retVal = 0;
		
		if ( ITEM_KIND_ACC.equals( itemkind ) )
			retVal = R.drawable.ico_fashion;
		else if ( ITEM_KIND_ROOM.equals( itemkind ) )
			retVal = R.drawable.ico_interior;
		else if ( ITEM_KIND_SEED.equals( itemkind ) )
			retVal = R.drawable.ico_seed;
		else if ( ITEM_KIND_FOOD.equals( itemkind ) )
			retVal = R.drawable.ico_cook;
		else if ( ITEM_KIND_PLANET.equals( itemkind ) )
			retVal = R.drawable.ico_planet;
		else if ( ITEM_KIND_INGREDIENT.equals( itemkind ) )
			retVal = R.drawable.ico_ingredient;
		
		return retVal;
	}
	
	/**
	 * Gets the goods path.
	 *
	 * @param itemkind the itemkind
	 * @param itemtype the itemtype
	 * @param itemno the itemno
	 * @return the goods path
	 */
	private String getGoodsPath( String itemkind, String itemtype, int itemno ) {
		// Locale.US keeps the number in ASCII digits; item 12 of type "thair" gives "12_thair".
		// Accessories and planets have their own folders, the four other kinds share the object
		// folder, and any other kind returns an empty path.
		String	fname = String.format(Locale.US, "%d_%s", itemno, itemtype);
		String	fullPath = "";
		
		if ( ITEM_KIND_ACC.equals( itemkind )){
			fullPath = PC_ItemFolderPolicy.itemImagePathWithName( fname );
		}		
		else if ( ITEM_KIND_PLANET.equals( itemkind ) ){
			fullPath = PC_ItemFolderPolicy.planetImagePathWithName( fname );
		}		
		else if ( ITEM_KIND_ROOM.equals( itemkind ) || ITEM_KIND_FOOD.equals( itemkind ) || ITEM_KIND_SEED.equals( itemkind ) || ITEM_KIND_INGREDIENT.equals( itemkind )){
			fullPath = PC_ItemFolderPolicy.objectImagePathWithName( fname );
		}
		
		return fullPath;
	}
	
	/**
	 * Buy daily item.
	 *
	 * @param view the view
	 */
	public void buyDailyItem( View view ){
		// A tap on either the slot layout or its top frame selects that slot; the loop stops at
		// the first match.
		for ( int i = 0 ; i < model.datas.size() ; i++ ){
			if ( (view.getId() == layItem[i] )
				|| (view.getId() == layItemFrame[i])){
					
				// Sold-out slots match but open nothing.
				if ( model.datas.get( i ).remain > 0 ){
					// Kept for setCompleteBuyItem, which writes the new stock count back into this
					// slot.
					buyItemNo = i;
					buyedItem = model.datas.get( i );
					// buyedItem is the same object held in model.datas, so the path is set on the
					// model entry too and is serialized with the next save.
					buyedItem.path = getGoodsPath( buyedItem.itemkind, buyedItem.itemtype, buyedItem.itemno );
					
					Bundle args = new Bundle();
					args.putSerializable( "commonshop", buyedItem );
					args.putInt( "userdata", AbstractCommonDialog.DID_DAILYSHOP_DETAIL );								
					
					if (!isFinishing())
						showDialog( AbstractCommonDialog.DID_DAILYSHOP_DETAIL, args );
				}
				
				break;
			} 
		}
	}
	
	/**
	 * Request code 9 is the one onActivityResult checks to refresh the balance.
	 */
	public void buyDona(View v) {
		FlurryAgent.logEvent( (getString(R.string.f_tap_etcdonaplus)) );
		Intent intent = new Intent( this, DonaShopActivity.class );
		startActivityForResult( intent, 9 );
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code refreshes the balance, since the total is read from the director again.
		if (requestCode == 9) {
    		
    		setCurrentDona( PocketColonyDirector.getInstance().getTotalDona() );  
    		
    	} else {
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}

	@Override
	protected void handlePopupButtons( View view, int userData, Object userData2 ) {
		// Dialog DID_DAILYSHOP_DETAIL is the item dialog opened by buyDailyItem. The price is checked against the
		// local total first: too little dona leads to dialog REQ_CODE_GO_TO_DONA_SHOP, enough dona leads to
		// confirmation REQ_CODE_CONFIRM_PURCHASE.
		if ( userData == AbstractCommonDialog.DID_DAILYSHOP_DETAIL && view.getId() == R.id.i_btn_confirm ){
			// The check uses the locally known total; the server still decides the purchase in
			// fetchBuyDailyItem.
			if ( buyedItem.price > PocketColonyDirector.getInstance().getTotalDona() ){
				if ( !isFinishing() )
					showDialog( AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle( getString( R.string.l_not_enough_dona ), getString( R.string.m_not_enough_dona ), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP) );
			}else{
				Bundle args = NotificationDialog.makeBundle( getString( R.string.l_confirm_purchase ), getString( R.string.m_want_to_purchase ), 2, PC_Variables.REQ_CODE_CONFIRM_PURCHASE ); 
				
				if (!isFinishing())
					showDialog( AbstractCommonDialog.DID_NOTIFICATION, args );
			}					
		}else if ( userData == PC_Variables.REQ_CODE_CONFIRM_PURCHASE ) {
			// Only the positive button of the confirmation sends the purchase. userdata DID_DAILYSHOP_DETAIL and
			// REQ_CODE_CONFIRM_PURCHASE are never passed to the superclass.
			if ( view.getId() == R.id.i_btn_positive ) {
				fetchBuyDailyItem();
			}
		}else{
			if (userData == PC_Variables.REQ_CODE_DAILYSHOP_RELOAD) {
				fetchDailyShopList();
			}
			
			if ( userData == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP ) {
	    		// Only the positive button opens the dona shop, with the same request code 9 as
	    		// buyDona.
	    		if(view.getId() == R.id.i_btn_positive) {
	    			Intent intent = new Intent( this, DonaShopActivity.class );
	    			startActivityForResult( intent, 9 );							
	    		}
			}
			
			// Every other userdata, including REQ_CODE_DAILYSHOP_RELOAD and REQ_CODE_GO_TO_DONA_SHOP, is also forwarded to the
			// superclass.
			super.handlePopupButtons( view, userData, userData2 );
		}
	}
	
	/**
	 * Fetch buy daily item.
	 */
	public void fetchBuyDailyItem() {
		// buyedItem must already be set by buyDailyItem, since getBuyItem copies from it.
		TypedshopThread t = new TypedshopThread( "/rpc/typedshop/daily/buyitem" );
		
		t.addParam( "shopid", SHOP_ID );
		
		buyItemList	buyItem = new buyItemList();
		
		buyItem.buyitem = new TSItem[]{ getBuyItem() };
		// Exactly one item is sent per request.
		t.addParam( "items", buyItem.buyitem ) ;
		
		t.setCompleteListener( new PocketColonyListener( this, true ) {
			@Override
			protected void onComplete( final JsonResultModel result, Object obj ) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						showLoading( false, "" );
						
						if ( result.success ) {		
							FlurryAgent.logEvent( getString( R.string.f_buy_kimagure ) );
							
							purchaseModel = (buySucessList)result.getResultData();
							
							// The new balance is the sum of the free and paid amounts in the
							// response; without amounts the shown balance stays.
							if ( result.getAmount() != null ){
								setCurrentDona( result.getAmount().getDonafreeamt() + result.getAmount().getDonapayamt() );
							}
							
							// When the first gift has a positive current count, its images are
							// downloaded first and isPurchase routes the completion to
							// setCompleteBuyItem; otherwise the purchase finishes at once.
							if ( purchaseModel != null && purchaseModel.gifts != null && purchaseModel.gifts.size() > 0 && purchaseModel.gifts.get(0).currentcnt > 0 ){
								isPurchase = true;
								JNIInterface.nDownload( ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue( purchaseModel.gifts, "items" ) );
							}else{
								setCompleteBuyItem( purchaseModel );
							}															
						}else{	
							// The error text is built from the whole result and shown with the
							// dialog's default buttons unless the over-limit branch changes them.
							Bundle data = NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage(result) );
							
							// The over-limit error gets a single close button and userdata REQ_CODE_DAILYSHOP_RELOAD.
							// handlePopupButtons turns that into a fresh list request.
							if ( result.getEcode() == E_CODE_OVER_LIMIT ) {
			        			data.putStringArray( "buttonNames", new String[] {getString(R.string.l_close)} );
			        			data.putInt( "userdata", PC_Variables.REQ_CODE_DAILYSHOP_RELOAD );
			        		}
							
							if (!isFinishing())
								showDialog( AbstractCommonDialog.DID_NOTIFICATION, data );
						}
					}
				});				
			}
		});
		
		t.start();
		showLoading( true, "" );
	}
	
	/**
	 * Gets the buy item.
	 *
	 * @return the buy item
	 */
	public TSItem getBuyItem(){
		// Only item number, kind and type are copied into a new object, so the request carries
		// none of the display fields; type "thair" is sent as "hair".
		TSItem item = new TSItem();
		
		item.itemno = buyedItem.itemno;
		item.itemkind = buyedItem.itemkind;
		item.itemtype = buyedItem.itemtype;
		
		if ( item.itemtype.equals( "thair" ) )
			item.itemtype = "hair";
		
		return item;
	}
	
	/**
	 * Sets the complete buy item.
	 *
	 * @param items the new complete buy item
	 */
	private void setCompleteBuyItem( final buySucessList items ){
		// The first entry of the response's data is taken as the bought item's new stock and
		// written to the slot remembered in buyItemNo.
		model.datas.get( buyItemNo ).remain = items.datas.get( 0 ).remain;
		((TextView)findViewById( txtRemain[buyItemNo] )).setText( getString( R.string.l_dailyshop_goods_count, model.datas.get( buyItemNo ).remain ) );

		// The sold-out label is only shown here, never hidden, since stock can only fall by a
		// purchase.
		if ( model.datas.get( buyItemNo ).remain == 0 )
			((ImageView)findViewById( imgSoldout[buyItemNo] )).setVisibility( View.VISIBLE );

		// Only the first gift is shown, and only when its current count is positive; its image
		// path is built the same way as for shop items.
		if ( items != null && items.gifts != null && items.gifts.size() > 0 && items.gifts.get( 0 ).currentcnt > 0 ){
			Bundle args = new Bundle();
			TSItem 	gift = items.gifts.get( 0 );
			
			gift.path = getGoodsPath( gift.itemkind, gift.itemtype, gift.itemno );
			
			args.putSerializable( "commonshop_gift", gift );				
			
			if (!isFinishing())
				showDialog( AbstractCommonDialog.DID_DAILYSHOP_GIFT, args );
		}
		
		// Reset to slot 0; the next buyDailyItem sets it again before it is used.
		buyItemNo = 0;
		
		// Saving here keeps the cached stock counts in step with the purchase.
		saveCommonShopModel();
	}
	
	@Override
	protected void onPause() {
		// Saved before the activity leaves the foreground so a later onResume reads the current
		// counts.
		saveCommonShopModel();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
        // Registered again on each resume, alongside onCreate, so download completions keep
        // reaching onRequestUiAction.
        registerLayerActionListener();

		try {
			// Reading the cache also starts fetchDailyShopList through getCommonShopModel, so each
			// resume requests the list from the server as well.
			model = getCommonShopModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession( this, PocketColonyDirector.getInstance().getFlurrySessionKey() );	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession( this );		
	}

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases the bitmaps loaded in loadBitmap; the null check makes a repeated call
        // harmless.
        if (rmpManager != null)
        {
            rmpManager.clear();
            rmpManager = null;
        }
    }

	@Override
	public void finish() {
		
		super.finish();
	}
	
	@Override
	public void onClose( View view ) {
		// Saved first so the cache reflects the last shown state before the screen closes with
		// RESULT_OK.
		saveCommonShopModel();
		
		setResult( RESULT_OK );
		finish();
		
		// Restores the previous background music after the screen is finished.
		SoundEffectManager.getInstance().popBgm();
	}
	
	/**
	 * Save common shop model.
	 */
	public void saveCommonShopModel() {
		// A null model is not written, so an unloaded list never overwrites the cache; failures
		// are only printed.
		try {
			if ( model != null )
				saveCommonShopModel( model );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save common shop model.
	 *
	 * @param model the model
	 * @throws Exception the exception
	 */
	public void saveCommonShopModel( itemList model ) throws Exception {
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		try {
			// MODE_PRIVATE replaces the file on each save, so it always holds the latest list
			// only.
			fileOutputStream = getBaseContext().openFileOutput( FILE_NAME , MODE_PRIVATE );
			objectOutputStream = new ObjectOutputStream( fileOutputStream );
			
			objectOutputStream.writeObject( model );
		} catch ( java.io.IOException e ) {
			// I/O failures, including an object that is not Serializable, are rethrown wrapped in
			// a plain Exception.
			throw new Exception( e );
		} finally {
			try {
				if ( fileOutputStream != null )
					fileOutputStream.close();
				
				if ( objectOutputStream != null )
					objectOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Delete common shop model.
	 */
	public void deleteCommonShopModel() {
		// After deletion getCommonShopModel finds no file and returns null.
		deleteFile( FILE_NAME );
	}
	
	/**
	 * Gets the common shop model.
	 *
	 * @return the common shop model
	 * @throws Exception the exception
	 */
	public itemList getCommonShopModel() throws Exception {
		// Returns null when the file is missing, since FileNotFoundException is an IOException, or
		// when the stored class cannot be read.
		itemList model = null;
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		
		try {
			fileInputStream = getBaseContext().openFileInput( FILE_NAME );
			objectInputStream = new ObjectInputStream( fileInputStream );
			
			model = (itemList)objectInputStream.readObject();
		} catch ( ClassNotFoundException e ) {
			e.printStackTrace();
		} catch ( java.io.IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on every call, success or not, so reading the cache always starts a server
				// fetch too.
				fetchDailyShopList();
				
				if ( fileInputStream != null )
					fileInputStream.close();
				
				if ( objectInputStream != null )
					objectInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return model;
	}
	
	@Override
	protected void onRequestUiAction( ALSL_ACTION_ID id, Object... params ) {
		// Only ON_DOWNLOAD_COMPLETE is handled here; every action id, handled or not, is passed to
		// the superclass afterwards.
		switch ( id ) {
			case ON_DOWNLOAD_COMPLETE:
				// isPurchase tells a gift download after a purchase apart from a list download; it
				// is cleared after use so the next completion draws the list.
				if ( isPurchase ){
					setCompleteBuyItem( purchaseModel );
					isPurchase = false;
				}else{
					setDailyShopItem( model );
					
					// ダウンロード完了後にSAVE
					saveCommonShopModel();
				}
				
				break;
		}
		
		super.onRequestUiAction( id, params );
	}
	
	/**
	 * Load bitmap.
	 */
    private void loadBitmap() {
        // A previous manager is cleared first so its bitmaps are released before new ones are
        // loaded.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        rmpManager = new RmpManager(this, getWindow());

        // Each pair is a view id and the drawable to load into it.
        rmpManager.addSrcBitmaps(new int[][] {{R.id.i_img_title, R.drawable.img_dailyshop_title},
        		{R.id.i_img_soldout_1, R.drawable.lbl_soldout}, {R.id.i_img_dona_icon_1, R.drawable.ico_small_dona},
        		{R.id.i_img_soldout_2, R.drawable.lbl_soldout}, {R.id.i_img_dona_icon_2, R.drawable.ico_small_dona},
        		{R.id.i_img_soldout_3, R.drawable.lbl_soldout}, {R.id.i_img_dona_icon_3, R.drawable.ico_small_dona},
        		{R.id.i_img_soldout_4, R.drawable.lbl_soldout}, {R.id.i_img_dona_icon_4, R.drawable.ico_small_dona},
        		});
        
        // Frames start in the "off" style and every slot icon starts as ico_cook until
        // setDailyShopItem sets the real frame and icon.
        rmpManager.addBackgroundBitmaps(new int[][] {
        		{R.id.i_lay_top_1, R.drawable.bgi_dailyshop_frame_top_off}, {R.id.i_lay_bottom_1, R.drawable.bgi_dailyshop_frame_bottom_off},
                {R.id.i_lay_top_2, R.drawable.bgi_dailyshop_frame_top_off}, {R.id.i_lay_bottom_2, R.drawable.bgi_dailyshop_frame_bottom_off},
                {R.id.i_lay_top_3, R.drawable.bgi_dailyshop_frame_top_off}, {R.id.i_lay_bottom_3, R.drawable.bgi_dailyshop_frame_bottom_off},
                {R.id.i_lay_top_4, R.drawable.bgi_dailyshop_frame_top_off}, {R.id.i_lay_bottom_4, R.drawable.bgi_dailyshop_frame_bottom_off},
                {R.id.i_lay_bgi_dona_box, R.drawable.bgi_dona_box},
                {R.id.i_img_ico_1, R.drawable.ico_cook}, {R.id.i_img_ico_2, R.drawable.ico_cook},
                {R.id.i_img_ico_3, R.drawable.ico_cook}, {R.id.i_img_ico_4, R.drawable.ico_cook}
        });
    }
	
	/**
	 * Fit layout.
	 */
    private void fitLayout() {
    	// Without display metrics nothing is resized and the XML sizes stay.
    	if ( PC_Variables.getDisplayMetrics(null) == null) return;
    	
		// Scale against a 640 px wide design: a 1080 px screen gives 1080 / 640 = 1.6875.
		final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		
		final int 	x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout fl = (FrameLayout)findViewById( R.id.i_lay_top );
    	LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
    	
    	// Every size below is a fraction of the screen width; on 1080 px this height is (int)
    	// 146.772 = 146 px.
    	lllp.height = (int) (x_px * 0.1359d);
    	fl.setLayoutParams( lllp);
    	
    	FrameLayout fl1 = (FrameLayout)findViewById( R.id.i_lay_middle );
    	LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) fl1.getLayoutParams();
    	
    	lllp1.height = (int) (x_px * 0.2453d);
    	fl1.setLayoutParams( lllp1);
    	
    	LinearLayout ll = (LinearLayout)findViewById( R.id.i_lay_bottom );
    	LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) ll.getLayoutParams();
    	
    	lllp2.height = (int) (x_px * 1.3938d);
    	ll.setLayoutParams( lllp2 );
    	
    	LinearLayout ll1 = (LinearLayout)findViewById( R.id.i_lay_exit_shop );
    	FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) ll1.getLayoutParams();
    	
    	fllp.setMargins( (int) (x_px * 0.0281d), 0, 0, 0 );
    	ll1.setLayoutParams( fllp );
    	
    	ImageView iv = (ImageView)findViewById( R.id.i_img_exit_shop );    	
    	LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	
    	lllp3.width = (int) (x_px * 0.1094d);
    	lllp3.height = (int) (x_px * 0.1156d);
    	
		iv.setLayoutParams( lllp3 );
		
		// The title keeps its bitmap's aspect: its width and height and a 16 px left margin are
		// all multiplied by mFactorSW.
		BitmapDrawable img = (BitmapDrawable)getResources().getDrawable( R.drawable.img_dailyshop_title );
		
		if ( img != null ) {
			
			ImageView iv1 = ((ImageView)findViewById( R.id.i_img_title ));
			iv1.setImageDrawable(img);
			
			Bitmap bmp = img.getBitmap();
			
			final int	height = bmp.getHeight();
			final int	width = bmp.getWidth();
			
			LayoutUtil.setMarginAndSize( LayoutType.LINEAR, iv1,
					(int)(16*mFactorSW),
					LayoutUtil.NONE_PARAM,
					LayoutUtil.NONE_PARAM,			
					LayoutUtil.NONE_PARAM,
					(int)(width*mFactorSW),
					(int)(height*mFactorSW) );
		}
		
		LinearLayout ll2 = (LinearLayout)findViewById( R.id.i_lay_bgi_dona_box );
    	FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) ll2.getLayoutParams();
    	
    	fllp1.setMargins( 0, 0, (int) (x_px * 0.0188d), 0 );
    	fllp1.width = (int) (x_px * 0.3031d);
    	fllp1.height = (int) (x_px * 0.1125d);
    	
    	ll2.setLayoutParams( fllp1 );
    	
    	TextView tv = (TextView)findViewById( R.id.i_txt_cur_dona );
    	LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) tv.getLayoutParams();
    	
    	lllp4.setMargins( 0, 0, (int) (x_px * 0.005d), 0 );
    	tv.setLayoutParams( lllp4 );
    	// Text sizes are the width times FONT_RATE times a factor; 1080 × 0.039 × 0.9 = 37.908,
    	// cut to 37 px.
    	tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9d) );
    	
    	Button btn = (Button)findViewById( R.id.i_btn_dona_plus );
    	LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams) btn.getLayoutParams();
    	
    	lllp5.width = (int) (x_px * 0.0906d);
    	lllp5.height = (int) (x_px * 0.1031d);
    	
    	btn.setLayoutParams( lllp5 );
    	
    	TextView tv1 = (TextView)findViewById( R.id.i_txt_description );
    	FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) tv1.getLayoutParams();
    	
    	fllp2.width = (int) ( x_px * 0.4853d );
    	fllp2.setMargins( (int) (x_px * 0.06d), (int) (x_px * 0.006d), 0, 0 );
    	
    	tv1.setLayoutParams( fllp2 );
    	tv1.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.1d) );
    	
    	LinearLayout ll3 = (LinearLayout)findViewById( R.id.i_lay_content_top );
    	LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams) ll3.getLayoutParams();
    	
    	lllp6.setMargins( (int) (x_px * 0.02d), 0, (int) (x_px * 0.02d), 0 );
    	ll3.setLayoutParams( lllp6 );
    	
    	LinearLayout ll4 = (LinearLayout)findViewById( R.id.i_lay_content_bottom );
    	LinearLayout.LayoutParams lllp7 = (LinearLayout.LayoutParams) ll4.getLayoutParams();
    	
    	lllp7.setMargins( (int) (x_px * 0.02d), 0, (int) (x_px * 0.02d), 0 );
    	ll4.setLayoutParams( lllp7 );
    	
		// Sizes the same four slots the id arrays list, whether or not the list has items for
		// them.
		for ( int id=0 ; id <4 ; id++ ) {
			
			ImageView iv1 = ((ImageView)findViewById( imgBase[id] ));
			FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams) iv1.getLayoutParams();
        	
        	fllp3.width = (int)(x_px * 0.39d);
        	fllp3.height = (int)(x_px * 0.3515d);
        	
        	fllp3.setMargins( (int)(x_px * 0.02d), (int)(x_px * 0.02d), 0, 0 );
        	iv1.setLayoutParams( fllp3 );
			
			ImageView iv2 = ((ImageView)findViewById( imgGoods[id] ));
        	FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams) iv2.getLayoutParams();
        	
        	fllp4.width = (int)(x_px * 0.2406d);
        	fllp4.height = (int)(x_px * 0.2125d);
        	
        	iv2.setLayoutParams( fllp4 );
        	
        	FrameLayout fl2 = ((FrameLayout)findViewById( layItemFrame[id] ));
        	FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams) fl2.getLayoutParams();
        	
        	fllp5.width = (int)(x_px * 0.4688d);
        	fllp5.height = (int)(x_px * 0.4203d);
        	
        	fl2.setLayoutParams( fllp5 );
        	
        	ImageView iv3 = ((ImageView)findViewById( imgIco[id] ));
        	FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams) iv3.getLayoutParams();
        	
        	fllp6.width = (int)(x_px * 0.1062d);
        	fllp6.height = (int)(x_px * 0.0937d);
        	
        	fllp6.setMargins( (int)(x_px * 0.03d), (int)(x_px * 0.03d), 0, 0 );
        			
        	iv3.setLayoutParams( fllp6 );
        	
        	ImageView iv4 = ((ImageView)findViewById( imgSoldout[id] ));
        	FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams) iv4.getLayoutParams();
        	
        	fllp7.width = (int)(x_px * 0.3281d);
        	fllp7.height = (int)(x_px * 0.25d);
        	
        	iv4.setLayoutParams( fllp7 );
			
			TextView tv2 = ((TextView)findViewById( txtRemain[id]));			
			FrameLayout.LayoutParams fllp8 = (FrameLayout.LayoutParams) tv2.getLayoutParams(); 
			
			fllp8.setMargins( 0, 0, (int)(x_px * 0.076d), (int)(x_px * 0.038d) );
			tv2.setLayoutParams( fllp8 );
			tv2.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9d) );
			
			FrameLayout fl3 = ((FrameLayout)findViewById( layBottom[id] ));
        	LinearLayout.LayoutParams lllp8 = (LinearLayout.LayoutParams) fl3.getLayoutParams();
        	
        	lllp8.width = (int)(x_px * 0.4688d);
        	lllp8.height = (int)(x_px * 0.125d);
        	
        	fl3.setLayoutParams( lllp8 );
        	
        	LinearLayout ll5 = ((LinearLayout)findViewById( layBottomSub[id] ));
        	FrameLayout.LayoutParams fllp9 = (FrameLayout.LayoutParams) ll5.getLayoutParams();
        	
        	fllp9.setMargins( 0, (int)(x_px * 0.01d), 0, 0 );
        	ll5.setLayoutParams( fllp9 );
			
			TextView tv3 = ((TextView)findViewById( txtName[id] ));			
			tv3.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9d) );
			
			TextView tv4 = ((TextView)findViewById( txtPrice[id] ));			
			tv4.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9d) );
			
			ImageView iv5 = ((ImageView)findViewById( imgDonaIco[id] ));
			LinearLayout.LayoutParams lllp9 = (LinearLayout.LayoutParams) iv5.getLayoutParams();
        	
        	lllp9.width = (int)(x_px * 0.0344d);
        	lllp9.height = (int)(x_px * 0.0344d);
        	
        	iv5.setLayoutParams( lllp9 );
		}
    }
}
