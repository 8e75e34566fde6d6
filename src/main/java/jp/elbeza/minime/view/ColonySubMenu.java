/*
 * Builds a top-right options button, a badge ribbon and a vertical column of three MenuIcon
 * sub-items, and toggles that column's visibility. The override of isShown reports only the
 * column's visibility, so tapping the button hides the column when it is visible and otherwise
 * calls showMenu. showMenu refreshes each icon from mMenulist and posts a "SHOW" message to the
 * action handler. hideMenu posts the opposite message. A sub-item tap reports its view id as the
 * sub index to the OnMenuSelectedListener. changeMenuIcon, enableButton and clearBadges edit
 * mMenulist and the child at the same index, so list position i must always match child i.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

/**
 * メイン画面のサブメニュー（アイコン+ラベル）
 */
public class ColonySubMenu extends FrameLayout {
	
	/**
	 * Number of MenuIcon children built in init. _setMenuIcons reads exactly this many list
	 * entries, so its list must hold at least this many.
	 */
	private static final int MAX_SUB_MENU_COUNT		= 3;

	private double SC_WIDTH;	
	/**
	 * Scale from a 640-pixel-wide design to the real screen. For example, 1080 px gives 1.6875, so
	 * the 77-unit button becomes (int)129.94 = 129 px wide.
	 */
	private double SC_FACTOR;
	
	/**
	 * Entry i describes child i of subMenuLayout. showMenu, changeMenuIcon, enableButton and
	 * clearBadges all rely on that alignment.
	 */
	private ArrayList<MenuIcon.MenuIconData> mMenulist = null;	
	private LinearLayout subMenuLayout;
	private Button mainMenuIcon;
	private TextView ribbon;
	
	private ImageCacheManager imageManager;
	/**
	 * Receives a Message whose Bundle holds "SHOW": true from showMenu and false from
	 * hideMenu(true).
	 */
	private Handler actionHandler = null;
	
	private ColonyMenuType3.OnMenuSelectedListener mOnMenuSelectedListener;

	public void setActionHandler(Handler handler) {
		actionHandler	= handler;
	}
	
	/**
	 * Not checked before dispatch. It is only passed as the third argument of onMenuSelected, so
	 * clicks are still reported when it is false.
	 */
	public boolean menuEnabled = true;

	public void enableMenu(boolean enable) {
		menuEnabled = enable;
	}

    public ColonySubMenu(Context context) {
        super(context);
        init(context);
    }

    public ColonySubMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public void setMainButton(Button main) {
    	mainMenuIcon = main;
    }
        
    private void init(Context context) {        
    	
    	setClipChildren(false);
    	
        // 表示の基準となる画面幅を取得する
    	
    	Activity activity = (Activity)getContext();
    	
    	// Requires the view's context to be an Activity, because getContext() is cast to Activity
    	// before this line.
    	SC_WIDTH	= PC_Variables.getDisplayMetrics(activity).screenWidth;
		SC_FACTOR	= SC_WIDTH / 640.0;
		
		imageManager = ImageCacheManager.getInstance(activity);
    	
        // メインメニューアイコン
        
    	mainMenuIcon = new Button(context);
        mainMenuIcon.setBackgroundResource(R.drawable.btn_scr_option_x);
        LayoutParams flp = new FrameLayout.LayoutParams(
        		(int)(SC_FACTOR * 77), (int)(SC_FACTOR * 78));
        flp.gravity = Gravity.TOP | Gravity.RIGHT;
        flp.topMargin = (int)(SC_FACTOR * 17);
        flp.rightMargin = (int)(SC_FACTOR * 10);
        addView(mainMenuIcon, flp);
        
        mainMenuIcon.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {

    			// isShown is overridden below, so this tests the sub-menu column, not this
    			// FrameLayout. The click sound plays only when opening.
    			if (isShown()) {
    				/* hide sub menu */
    				hideMenu();
    			} else {
    				/* show sub menu */
    				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
    				showMenu();
    			}
    		}
    	});
        
        // A single ribbon overlays the options button's top-right corner. It starts GONE and is
        // shown or hidden only by setNoticeCount and clearBadges.
        ribbon = new TextView(context);

        ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
        ribbon.setTextColor(Color.WHITE);
        ribbon.setTextSize(12);
        ribbon.setGravity(Gravity.CENTER);
        ribbon.setVisibility(View.GONE);
        
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
        		(int)(SC_FACTOR * 52), (int)(SC_FACTOR * 52));
        
        rlp.gravity = Gravity.TOP | Gravity.RIGHT;
        
        addView(ribbon, rlp);

        // サブメニューレイアウト
        
        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setBackgroundResource(R.drawable.bgi_menu_sub_vert);
        subMenuLayout.setOrientation(LinearLayout.VERTICAL);
        
        flp = new FrameLayout.LayoutParams(
        		(int)(SC_FACTOR * 138), (int)(SC_FACTOR * 401));
        flp.gravity = Gravity.TOP | Gravity.RIGHT;
        flp.topMargin = (int)(SC_FACTOR * 70);
        flp.rightMargin = (int)(SC_FACTOR * 10);
        addView(subMenuLayout, flp);
        
        // サブメニューアイコン
                      
        LinearLayout.LayoutParams iconLP;
                
        // Each icon's id is set to its loop index 0..2, and subMenuClickListener reads that id
        // back as the sub index.
        for(int i = 0; i < MAX_SUB_MENU_COUNT; i++){
        	iconLP = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.WRAP_CONTENT, 
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	// Only the first icon gets a top margin, which offsets the whole column down inside
        	// the background.
        	if (i == 0) iconLP.topMargin = (int)(SC_FACTOR * 30);
        	iconLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
        	
        	MenuIcon menu = new MenuIcon(context, 2, true);
        	
        	menu.setOnClickListener(subMenuClickListener);
        	menu.setOnTouchListener(subMenuTouchListener);
        	menu.setId(i);

        	subMenuLayout.addView(menu, iconLP);        	
        }
        
        subMenuLayout.setVisibility(View.GONE);
        
        subMenuLayout.setId(R.id.i_sub_layout);
        
        // Must run after the loop above, because it casts subMenuLayout's children by index to
        // MenuIcon.
        _setMenuIcons(context);		
	}
    
    /**
     * サブメニューが選択された時のリスナ
     * 
     * ビューの ID をサブメニューのインデックスとして OnMenuSelectedListener に通知する
     */
    
    private View.OnClickListener subMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			
			// メニュー選択後のコールバック 
			
			if(mOnMenuSelectedListener != null) {
				
				int subIndex = v.getId();
				
				// Ids at or beyond the list size are ignored. The main-menu index passed is always
				// 4.
				if (subIndex < mMenulist.size()) {
					mOnMenuSelectedListener.onMenuSelected(4, subIndex,menuEnabled);					
				}
			}			
		}    	
    };
    
	// タグ "通常画像パス####押下画像パス" に従い、押下中と離した時の背景を切り替える
	private OnTouchListener subMenuTouchListener = new OnTouchListener() {
    	// The tag holds "normal####pressed". ACTION_DOWN applies the pressed path and ACTION_UP
    	// restores the normal path; MOVE and CANCEL leave the background as it is.
    	public boolean onTouch(View v, MotionEvent e) {
    		if( null != v.getTag() ) {
				String[] path = ((String)v.getTag()).split("####", 0);
				if ( path != null ) {
					if( e.getAction() == MotionEvent.ACTION_DOWN) {
						if( null != path[1] && !path[1].equals("") ) {
							ImageUtil.setBackgroundWithImagePath(v, path[1], getContext(), imageManager);
						}
					}
					else if(  e.getAction() == MotionEvent.ACTION_UP ) {
						if( !path[0].equals("") ) {
							ImageUtil.setBackgroundWithImagePath(v, path[0], getContext(), imageManager);
						}
					}
				}
			}
    		// Redraws the column background on every touch event, including ones that changed
    		// nothing.
    		subMenuLayout.getBackground().invalidateSelf();
						
			// Returning false leaves the event unconsumed, so the click listener still fires on
			// release.
			return false;
		}
	};

	@Override
	public void draw(Canvas canvas) {
		// Draws nothing in a layout editor's edit mode, so the preview does not depend on display
		// metrics or image caches.
		if(!isInEditMode())
		{
			super.draw(canvas);
		}
	}

	/**
	 * 
	 * サブメニューアイテムを作成
	 * 
	 */
	
	private void _setMenuIcons(Context context) {

        // Three fixed entries built from drawable resources. Their label and count come from
        // whatever MenuIconData's constructor sets.
        ArrayList<MenuIcon.MenuIconData> submenu = new ArrayList<MenuIcon.MenuIconData>();
        submenu.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s51_x));
        submenu.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s53_x));
        submenu.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s54_x));
        mMenulist = submenu;
        
        LinearLayout iconList			= subMenuLayout;

        for(int i = 0; i < MAX_SUB_MENU_COUNT; i++){
        	MenuIcon.MenuIconData label		= submenu.get(i);
        	MenuIcon smi			= (MenuIcon)iconList.getChildAt(i);
        	smi.setMenuData(label.iconResId, label.label, label.count);
        	smi.setDimmed(false);
        }
        
        mMenulist = submenu;        
	}
	
	/**
	 * 
	 * アイコン変更
	 * 
	 */
	public void changeMenuIcon(int subIndex, MenuIcon.MenuIconData menuData){
		// A negative index is ignored. Otherwise the entry is replaced in place, so the list size
		// and child alignment are unchanged, and the child is redrawn at once.
		if(subIndex >= 0){
			mMenulist.remove(subIndex);
			mMenulist.add(subIndex,menuData);
			
			MenuIcon smi			= (MenuIcon)subMenuLayout.getChildAt(subIndex);
			smi.setMenuData(menuData.iconResId, menuData.label, menuData.count);
		}
	}
	
	/**
	 * Only a negative subIndex is rejected, and every index drives the same single ribbon. A
	 * positive cnt shows the number, so cnt 5 shows "5" on the blank mark. -1 shows the new mark
	 * with empty text. Any other negative shows the ribbon with its previous look. 0 hides it.
	 */
	public void setNoticeCount(int subIndex, int cnt)
	{
		if(subIndex >= 0)
		{
			if(cnt > 0) {
				ribbon.setBackgroundResource(R.drawable.wbg_blank_mark);
				ribbon.setText(cnt + "");
				ribbon.setVisibility(View.VISIBLE);
			}
			else if(cnt < 0) {
				if(cnt == -1) {
					ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
					ribbon.setText("");
				}
				ribbon.setVisibility(View.VISIBLE);
			}
			else {
				ribbon.setVisibility(View.GONE);
			}
		}
	}
	
	public void setOnMenuSelectedListener(ColonyMenuType3.OnMenuSelectedListener listener) {
		mOnMenuSelectedListener = listener;
	}
	
    /**
     * サブメニューを表示する
     */
    
    public void showMenu() {
    
    	// Children at or beyond the list size are hidden rather than filled.
    	int count = mMenulist.size();
    	BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
    	
    	MenuIcon mi;
    	MenuIcon.MenuIconData mic;
    	
    	for (int i = 0; i < MAX_SUB_MENU_COUNT; i++) {
    		
    		mi = (MenuIcon)subMenuLayout.getChildAt(i);
    		
    		if (i < count) {
    			 mic = mMenulist.get(i);
    			 
    			 // The badge notice writes -1 into the stored data of entry 1. That value persists
    			 // until clearBadges sets it back to 0, and is written again on each showMenu
    			 // while noticeFlag stays set.
    			 if (i == 1 && badge.noticeFlag) {
    				 mic.count = -1;
    			 }
    			 // A bitmap path, when present, takes priority over the resource id, and the
    			 // second path supplies the pressed image.
    			 if(mic.iconResBitmapPath != null){
        			 mi.setMenuData(mic.iconResBitmapPath, mic.iconResBitmapPath_on, mic.label, mic.count);
    			 }else{
        			 mi.setMenuData(mic.iconResId, mic.label, mic.count);
    			 }
                 mi.setVisibility(VISIBLE);
                 // Re-applies the stored disabled flag, so state set by enableButton survives each
                 // refresh.
                 mi.setEnabled(!mic.disabled);
    		} else {
                mi.setVisibility(GONE);
            }
    	}
    	
    	subMenuLayout.setVisibility(View.VISIBLE);
		// The handler, when one is set, receives a recycled Message carrying "SHOW": true, queued
		// on that handler's thread.
		if (actionHandler != null) {
			Bundle aBundle = new Bundle();
			aBundle.putBoolean("SHOW", true);

			Message msg = Message.obtain();
			msg.setData(aBundle);
			msg.setTarget(actionHandler);
			msg.sendToTarget();
		}

    }
    
    public boolean hideMenu() {    	
    	return hideMenu(true);    	
    }
    
    /**
     * Returns true only when the column was visible and has now been hidden. Passing false for
     * blmsg hides it without notifying actionHandler.
     */
    public boolean hideMenu(boolean blmsg) {
        
    	boolean bHide = false;    	
    	
    	if (isShown() == true) {
    		bHide = true;
    		subMenuLayout.setVisibility(View.GONE);
    		if (blmsg && actionHandler != null) {
    			Bundle aBundle = new Bundle();
    			aBundle.putBoolean("SHOW", false);

    			Message msg = Message.obtain();
    			msg.setData(aBundle);
    			msg.setTarget(actionHandler);
    			msg.sendToTarget();
    		}    		
    		
    	}
    	return bHide;
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    
	/**
	 * Writes the flag into the data as well as the view, because showMenu later resets each
	 * child's enabled state from the data. A negative sub is ignored.
	 */
	public void enableButton(int sub, boolean enable){
		if ( sub >= 0) {
				mMenulist.get(sub).disabled = !enable;
				MenuIcon targetButton = (MenuIcon) subMenuLayout.getChildAt(sub);
				if (targetButton != null) {
					targetButton.setEnabled(enable);
				}			
			}		
	}
	
    /**
     * 最後のメニュー状態のバッジを全て消す.
     */
    public void clearBadges() {
    	// Hides the shared ribbon and zeroes every stored and displayed count. Entry 1 gets -1
    	// again on the next showMenu if the badge notice flag is still set.
    	ribbon.setVisibility(View.GONE);
    	
    	int sub_count = mMenulist.size();
    	
    	for (int si = 0; si < sub_count; si++) {

    		mMenulist.get(si).count = 0;

    		MenuIcon smi			= (MenuIcon)subMenuLayout.getChildAt(si);
			
    		if (smi != null) {
    			smi.setRibbonCount(0);
    		}
    		
    	}
    }    
        
    /*
     * サブメニューが表示されているかどうか
     */
    @Override
    public boolean isShown() {
    	// Ignores this view's own and its ancestors' visibility and reports only whether the
    	// sub-menu column is VISIBLE.
    	return (subMenuLayout.getVisibility() == View.VISIBLE);
    }
    
}
