/*
 * Shows the login-bonus rewards as a paged dialog with one page per reward in a ViewFlipper.
 * prepare reads the reward list from the Bundle, builds every page up front and wires the confirm
 * button. Horizontal flings move the page index through setPage, flip the view and let changePage
 * swap the button art between "next" and "ok". Bitmaps for the background and the reward icons are
 * registered with an RmpManager when the window attaches and released when it detaches.
 * onAttachedToWindow relies on prepare having run first, because viewFlipper is only assigned
 * there.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.RecyclableButton;

public class LoginBonusResultDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener
{
	/**
	 * Base text size as a fraction of screen width; fitLayoutSubView scales it by 1.3, 1.1 and
	 * 0.9. At 720px wide, 720*0.039*1.3 = 36.5, which becomes 36px.
	 */
	public static final double FONT_RATE = 0.039;
	/**
	 * Bundle key under which prepare expects a serializable CommonMessageData.
	 */
	public static final String DATA_KEY_O_CONTENT = "content";
	/**
	 * Zero-based index of the visible reward page, kept between 0 and pageCount-1 by setPage.
	 */
	private int page = 0;
	/**
	 * Equals the number of rewards and so the number of flipper children.
	 */
	private int pageCount = 0;
	CommonMessageM.CommonMessageData loginBonus;
	/**
	 * Created in prepare and read by both dispatchTouchEvent and the flipper's touch listener.
	 */
	private GestureDetector gestureDetector;
	private ViewFlipper viewFlipper;
	/**
	 * Kept so onBackPressed can run the same action; it is assigned only by prepare with a
	 * non-null bundle.
	 */
	private View.OnClickListener confirmClickListener;
	/**
	 * Rebuilt on each attach and cleared on detach, so its bitmaps live only while the window is
	 * shown.
	 */
	private RmpManager rmpManager = null;
	private Context context;
	private LayoutInflater inflater;

	public LoginBonusResultDialog(Context context)
	{
		super(context);
		this.context = context;
		setContentView(R.layout.pop_loginbonus_result);
		
		// Must follow setContentView because it looks up views in the inflated layout.
		fitLayout();
	}
	
	@Override
	public void prepare(Bundle data)
	{
		// A null bundle leaves the dialog as it was.
		if( data != null ){
			super.prepare(data);
			
			// Resetting the index and removing old pages keeps a second prepare on the same dialog
			// from stacking pages.
			page = 0;
			viewFlipper = (ViewFlipper) findViewById(R.id.i_vf_items);
			viewFlipper.removeAllViews();
			
			loginBonus = (CommonMessageM.CommonMessageData) data.getSerializable(DATA_KEY_O_CONTENT);
			pageCount = loginBonus.rewards.size();
			RecyclableButton btn_conf = (RecyclableButton)findViewById(R.id.i_btn_confirm);
			// With one reward, 0 >= 0 holds, so "ok" art shows at once; with three rewards, 0 >= 2
			// fails and "next" art shows.
			if( page >= pageCount - 1 ){
				btn_conf.setBackground(0, R.drawable.btn_ok_278_78_on, R.drawable.btn_ok_278_78_off, 0);
			}else{			
				btn_conf.setBackground(0, R.drawable.btn_nextgo_278_79_on, R.drawable.btn_nextgo_278_79_off, 0);
			}

			((Button)findViewById(R.id.i_btn_confirm)).setOnClickListener(
					confirmClickListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DebugManager.printLog("---------- onClickConfirm --------");
							SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
							// The flag is set on the director before the dialog closes.
							PocketColonyDirector.getInstance().setIfLoginBounsDismiss(true);
							dismiss();
						}
					});

			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for( int i=0; i<pageCount; i++ ){
				// Each page is inflated without a parent and then sized by fitLayoutSubView.
				View v = inflater.inflate(R.layout.cmp_loginbonus_result_item, null);
				v = fitLayoutSubView(v);
				
				String itemkind = loginBonus.rewards.get(i).itemkind;
				String name = loginBonus.rewards.get(i).itemname;
				int itemnum = loginBonus.rewards.get(i).count;
				
				String checkComment = getConfirmComment(itemkind);
				
				((TextView)v.findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
				((TextView)v.findViewById(R.id.i_txt_comment)).setText(checkComment);
				
				// Kind "D" shows its count in a separate view with a singular or plural message;
				// other kinds show the item name instead.
				if( "D".equals(itemkind) ){
					((TextView)v.findViewById(R.id.i_txt_dona_count)).setText("" + itemnum);
					((TextView)v.findViewById(R.id.i_txt_dona_count)).setVisibility(View.VISIBLE);
					if( itemnum > 1 )
						((TextView)v.findViewById(R.id.i_txt_message)).setText(getString(R.string.longin_tieckt_donuts));
					else
						((TextView)v.findViewById(R.id.i_txt_message)).setText(getString(R.string.longin_tieckt_donut));
				}else{
					((TextView)v.findViewById(R.id.i_txt_dona_count)).setVisibility(View.GONE);
					((TextView)v.findViewById(R.id.i_txt_message)).setText(name);
				}
				
				TextView tv = (TextView)v.findViewById(R.id.i_txt_itemnum);
				// A "×N" badge appears only for non-"D" kinds with a count above 1; a count of 3
				// gives "×3", and a count of 1 hides it.
				if( ! "D".equals(itemkind) && itemnum > 1 ){
					tv.setText("\u00D7"+itemnum);
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
				
				viewFlipper.addView(v);
			}
			
			// Until this runs the detector is null, and dispatchTouchEvent then treats every touch
			// as consumed.
			gestureDetector = new GestureDetector(context, this);

			viewFlipper.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean result = gestureDetector.onTouchEvent(event);
					return result;
				}
			});
			
		}
	}
	
	
	/**
	 * Passing true advances and false goes back. It returns true only if the index changed: with
	 * pageCount 3 and page 2, setPage(true) returns false and page stays 2.
	 */
	private boolean setPage(boolean check)
	{
		if( check ){
			if( page < pageCount - 1 ){
				page = page + 1;
				return true;
			}
		}else{
			if( page > 0 ){
				page = page - 1;
				return true;
			}
		}
		return false;
	}
	
	@Override public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Releases the registered bitmaps once the window is gone.
		if( rmpManager != null ){
			rmpManager.clear();
			rmpManager = null;
		}
	}
	
	@Override public void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Clears any manager left from an earlier attach before making a new one.
		if( rmpManager != null ){
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context,getWindow());
		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_loginbonus, R.drawable.bgi_loginbonus_get);
		// Child i is matched to reward i, which holds because prepare adds one page per reward in
		// list order.
		for(int i=0;i<viewFlipper.getChildCount();i++){
			ImageView icon = (ImageView)viewFlipper.getChildAt(i).findViewById(R.id.i_img_fruit);
				final String itemkind = loginBonus.rewards.get(i).itemkind;
				// A null kind leaves the icon untouched.
				if( itemkind != null ){
					if( "D".equals(itemkind) ){
						rmpManager.addSrcBitmap(icon,R.drawable.ico_reward_dona);
					}else if( "G".equals(itemkind) ){
						rmpManager.addSrcBitmap(icon,R.drawable.ico_reward_gt_1);
					}else{
						// Builds the icon file name from item number and type; itemno 12 with
						// itemtype "a" gives "12_a". Locale.US keeps the digits ASCII.
						final String iconFname = String.format(Locale.US, "%d_%s",
								loginBonus.rewards.get(i).itemno, loginBonus.rewards.get(i).itemtype);
						// Kinds outside P, R, F, I, S and U get an empty path from
						// getPathFromItemKind.
						final String path = getPathFromItemKind(iconFname, itemkind);
						if( path != null )
							cacheManager.findFromLocal(path, icon, false);
						else 
							icon.setImageBitmap(null);
					}
				}
		}

		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_LOGINBONUS_GET);
	}
	

	@Override
	public void finalize(){
		DebugManager.printLog("------- finalize ---------");
		// Drops the detector reference before the superclass finalizer runs.
		gestureDetector = null;
		super.finalize();
	}


	/**
	 * Maps the kind letter to a location string and formats it into f_check_gacha_where. "F" and
	 * "I" share the freezer text, and null or unlisted kinds format with an empty string.
	 */
	private String getConfirmComment(String itemkind)
	{
		String targetComment = "";
		if(itemkind != null) {
			if(itemkind.equals("R")) {
				targetComment = getString(R.string.l_check_where_room);
			} else if(itemkind.equals("F") || itemkind.equals("I")) {
				targetComment = getString(R.string.l_check_where_freezer);
			} else if(itemkind.equals("U")) {
				targetComment = getString(R.string.l_check_where_closet);
			} else if(itemkind.equals("P")) {
				targetComment = getString(R.string.l_planet);
			} else if(itemkind.equals("S")) {
				targetComment = getString(R.string.l_planter);
			} else if(itemkind.equals("D")) {
				targetComment = getString(R.string.l_dona_bank);
			} else if(itemkind.equals("G")) {
				targetComment = getString(R.string.l_gachashop);
			}
		}
		return getString(R.string.f_check_gacha_where , targetComment);
	}


	/**
	 * Picks the folder by kind: "P" is planet, "R", "F", "I" and "S" are object, and "U" is item.
	 * Any other kind, including null, returns an empty string.
	 */
	private String getPathFromItemKind(String fname, String itemkind)
	{
		DebugManager.printLog("---- fname="+fname+" itemkind="+itemkind+" ----");
		String path = "";
		if( itemkind != null ){
			if( itemkind.equals("P") )
			{
				path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
			}
			else if( itemkind.equals("R") || itemkind.equals("F") || itemkind.equals("I") || itemkind.equals("S") )
			{
				path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
			}
			else if( itemkind.equals("U")  )
			{
				path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
			}
		}
		return path;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The detector sees every event first. If it consumes the event, or is still null, the
		// event stops here and child views such as the button never receive it; otherwise normal
		// dispatch runs.
		return ( gestureDetector == null || gestureDetector.onTouchEvent(event) ) ? true : super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		DebugManager.printLog("-------- onFling "+velocityX +" "+ velocityY+" --------");
		float dx = Math.abs(velocityX);
		float dy = Math.abs(velocityY);
		// Only horizontal-dominant flings faster than 300 px/s count. velocityX -800 with
		// velocityY 200 is handled, while velocityX 250 falls through and returns false.
		if( dx > dy && dx > 300.0f ){
			// A finger moving right advances and one moving left goes back; at either end setPage
			// refuses and the flipper stays put.
			if( e1.getX() < e2.getX() ){	//次へ
				if( setPage(true) ){
					viewFlipper.showNext();
					changePage();
				}
			}else{	//戻る
				if( setPage(false) ){
					viewFlipper.showPrevious();
					changePage();
				}
			}
			// The fling is reported as consumed even when the page did not change.
			return true;
		}
		return false;
	}
	
	@Override 
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Scrolling does not drive paging.
		return false;
	}
	@Override
	public boolean onDown(MotionEvent envent)
	{
		DebugManager.printLog("onDown", "onDown");
		// GestureDetector returns onDown's result for down events, so returning false lets the
		// down reach super.dispatchTouchEvent and the button stays tappable.
		return false;
	}
	@Override
	public void onShowPress(MotionEvent envent)
	{
		DebugManager.printLog("onShowPress", "onShowPress");
	}
	@Override
	public boolean onSingleTapUp(MotionEvent envent)
	{
		DebugManager.printLog("onSingleTapUp", "onSingleTapUp");
		return false;
	}
	@Override
	public void onLongPress(MotionEvent envent)
	{
		DebugManager.printLog("onLongPress", "onLongPress");
	}


	/**
	 * Applies the same last-page test as prepare after each page change.
	 */
	private void changePage()
	{
		RecyclableButton btn_conf = (RecyclableButton)findViewById(R.id.i_btn_confirm);
		if( page >= pageCount - 1 ){
			btn_conf.setBackground(0, R.drawable.btn_ok_278_78_on, R.drawable.btn_ok_278_78_off, 0);
		}else{			
			btn_conf.setBackground(0, R.drawable.btn_nextgo_278_79_on, R.drawable.btn_nextgo_278_79_off, 0);
		}
		
	}


	
	/**
	 * Sizes are fractions of screen width. At 720px the frame is 517x605, the flipper top margin
	 * is 139, and the button is 312x87 with a bottom margin of 44.
	 */
	private void fitLayout()
	{
		final int x_px = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;	
		
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_loginbonus);
		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
		vglp.width  = (int)(x_px * 0.7188);
		vglp.height = (int)(x_px * 0.8406);
		fl.setLayoutParams(vglp);
		
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.i_vf_items);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)vf.getLayoutParams();
		fllp.setMargins(0, (int)(x_px * 0.1938), 0, 0);
		vf.setLayoutParams(fllp);
			
		Button btn = (Button)findViewById(R.id.i_btn_confirm);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp1.width = (int)(x_px * 0.4344);
		fllp1.height = (int)(x_px * 0.1218);
		fllp1.setMargins(0, 0, 0, (int) (x_px * 0.0620));
		btn.setLayoutParams(fllp1);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back runs the confirm action, so it also sets the director flag.
		confirmClickListener.onClick((Button)findViewById(R.id.i_btn_confirm));
	}
	
	/**
	 * Scales one page's views and returns the same view. At 720px the padding is 11 and the icon
	 * 174x154; text sizes come out at 36 for the count, 30 for the message and badge, and 25 for
	 * the comment.
	 */
	private View fitLayoutSubView(View v)
	{
		final int x_px = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;	
		
		int padding = (int)(x_px * 0.0160);
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.i_lay_content);
		ll.setPadding(padding, padding, padding, padding);
		
		ImageView iv = (ImageView)v.findViewById(R.id.i_img_fruit);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(x_px * 0.2422);
		fllp.height = (int)(x_px * 0.2141);
		iv.setLayoutParams(fllp);
		
		TextView tv = (TextView)v.findViewById(R.id.i_txt_dona_count);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.3));
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins(0, (int)(x_px * 0.0300), 0, (int)(x_px * 0.0300));
		tv.setLayoutParams(lllp);
		
		TextView tv1 = (TextView)v.findViewById(R.id.i_txt_message);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.1));
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)tv1.getLayoutParams();
		lllp1.setMargins((int)(x_px * 0.0200), (int)(x_px * 0.0300), 0, 0);
		tv1.setLayoutParams(lllp1);
		
		TextView tv2 = (TextView)v.findViewById(R.id.i_txt_comment);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 0.9));
		LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)tv2.getLayoutParams();
		lllp2.setMargins(0, (int)(x_px * 0.0100), 0, 0);
		tv2.setLayoutParams(lllp2);
		
		TextView tv3 = (TextView)v.findViewById(R.id.i_txt_itemnum);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.1));
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)tv3.getLayoutParams();
		fllp1.setMargins((int)(x_px * 0.13), 0, 0, (int)(x_px * 0.0200));
		tv3.setLayoutParams(fllp1);
		return v;
	}
}
