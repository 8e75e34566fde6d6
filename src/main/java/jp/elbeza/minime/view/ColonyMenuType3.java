/*
 * Builds and runs a bottom-of-screen menu panel: a row of four main icons, a strip of up to five
 * sub icons with a pointer arrow, a toggle button that slides the row off and on screen, and a
 * name box with portrait and sign images. Tapping a main icon fills the shared sub icon views from
 * mSubMenulist for that index and records it in mCurrentSelectedMainMenuIndex; tapping a sub icon
 * reports that pair to the OnMenuSelectedListener. The data lists mirror the icons, so badge,
 * label and enabled changes are stored there and pushed to a view only when that view currently
 * shows the entry. A linked ColonySubMenu and this panel hide each other's open menus through
 * handlers. addLinkedSubMenu must be called before anything opens, closes or clears a sub-menu,
 * because those paths use linkedSubMenu without a null check.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

public class ColonyMenuType3 extends FrameLayout {
	/**
	 * Number of main icon views created in init, and the bound for every per-main loop and index
	 * check. It also divides the width when placing the arrow. _setMenuIcons reads mainmenu.get(i)
	 * up to this count, so that list must hold at least four entries.
	 */
	private static final int MAX_MENU_COUNT = 4;
	/**
	 * Five sub icon views are created once and shared by every main menu; showSubMenu refills them
	 * and hides any view past the list size. Entries beyond five in a sub list are never shown.
	 */
	private static final int MAX_SUB_MENU_COUNT = 5;
	/**
	 * @param mOnMenuSelectedListener the mOnMenuSelectedListener to set
	 */
	public void setOnMenuSelectedListener(OnMenuSelectedListener mOnMenuSelectedListener) {
		this.mOnMenuSelectedListener = mOnMenuSelectedListener;
	}

	/**
	 * Text size in pixels as a fraction of screen width: at 1080 pixels, (int)(1080*0.039) gives
	 * 42, and the 0.9 variant used for long names gives 37.
	 */
	private static final double FONT_RATE = 0.039;
	private double SC_WIDTH;
	/**
	 * Screen width divided by 640, so every size here is written for a 640-wide layout and scaled;
	 * at 1080 pixels the factor is 1.6875 and a value of 70 becomes 118.
	 */
	private double SC_FACTOR;

	private LinearLayout mainMenuLayout;
	private LinearLayout subMenuLayout;

	/**
	 * At -1 no sub-menu is open. changeMenuIcon, setNoticeCount and enableButton update a sub icon
	 * view only when this equals their mainIndex, because the shared sub views hold just that
	 * menu's data.
	 */
	private int			mCurrentSelectedMainMenuIndex = -1;		//	現在サブ表示しているIndex

	private OnMenuSelectedListener	mOnMenuSelectedListener;

	/**
	 * Index i matches main icon view i, and mSubMenulist index i holds that main's sub entries.
	 * setNoticeCount and enableButton change entries in place, so a sub-menu shows those values
	 * the next time showSubMenu refills it.
	 */
	private ArrayList<MenuIcon.MenuIconData>				mMainMenulist				= null;
	private ArrayList<ArrayList<MenuIcon.MenuIconData>>		mSubMenulist				= null;

	private ImageView downArrow;
	private FrameLayout planetName;

	/**
	 * Receives "MAIN_MENU_IS_SHOWN" each time the toggle button is tapped, carrying the state from
	 * before the tap.
	 */
	private Handler showHideHandler = null;

	public void setMainMenuShowHideHandler(Handler h) {
		showHideHandler = h;
	}

	/**
	 * Must be set through addLinkedSubMenu before showSubMenu, hideSubMenu(false) or clearBadges
	 * run.
	 */
	private ColonySubMenu 		linkedSubMenu;

	/**
	 * 子メニューのハンドラーを追加する
	 * @param sub
	 */
	public void addLinkedSubMenu(ColonySubMenu sub) {
		this.linkedSubMenu = sub;
		// When the linked menu reports "SHOW", this panel closes its own strip with onlyMe true so
		// it does not call back into the linked menu and hide the menu that just opened. It then
		// shows the tap-to-close layer; "SHOW" false removes that layer.
		this.linkedSubMenu.setActionHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				boolean show = msg.getData().getBoolean("SHOW");
				if (show) {
					hideSubMenu(true);
					LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME,
							subCloser, (int) (SC_FACTOR * 480));
					subCloser.setVisibility(VISIBLE);
				} else {
					subCloser.setVisibility(GONE);
				}
			}
		});
	}

	public ColonyMenuType3(Context context) {
		super(context);
		init(context);
	}

	public ColonyMenuType3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Pins the toggle button and the name box directly above the main row by setting their bottom
	 * margins to the row's height from the previous measure pass. Before the row has been measured
	 * the height is 0, so the margins are left as they are.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//  サイズ測定
		int mH = mainMenuLayout.getMeasuredHeight();

		if ( mH > 0 ) {
			//  メニュー開閉ボタンサイズ調整
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
				flp.bottomMargin = mH;
				closeButton.setLayoutParams( flp );
			flp = (FrameLayout.LayoutParams)planetName.getLayoutParams();
			flp.bottomMargin = mH ;
			planetName.setLayoutParams( flp );
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Not checked before a sub click is handled; it is only passed to onMenuSelected as the
	 * enabled argument.
	 */
	public boolean menuEnabled = true;
	public void enableMenu(boolean enable) {
		this.menuEnabled = enable;
	}

	private ImageCacheManager imageManager;

	/**
	 * Skips drawing in the layout editor preview, where isInEditMode is true.
	 */
	@Override
	public void draw(Canvas canvas) {
		if(!this.isInEditMode()) {
			super.draw(canvas);
		}
	}

	/**
	 * Children are added in z-order: planetName is inserted at index 0 below the tap-to-close
	 * layer, and the main row, sub strip and arrow are added after the layer, so they sit above
	 * it. That order lets taps on the icons reach the icons while taps anywhere else reach the
	 * layer.
	 */
	private void init(Context context) {
		setClipChildren(false);

		// The context must be an Activity; any other context makes this cast throw.
		Activity activity = (Activity) getContext();

		SC_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth;
		SC_FACTOR = SC_WIDTH / 640.0;

		imageManager = ImageCacheManager.getInstance(activity);

		//  サブメニュー閉じるボタン表示
		subCloser = new LinearLayout(context);
		FrameLayout.LayoutParams flp= new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT );
		flp.gravity = Gravity.LEFT;
		// 640 scaled is the full screen width, so when visible the layer catches every tap not
		// taken by a view above it.
		flp.width = (int)(SC_FACTOR * 640);
		addView(subCloser, flp);
		subCloser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSubMenu();
			}
		});
		subCloser.setVisibility(GONE);

		//	名前とかのボックス
		_addNameLabel();

		//	メインメニュー
		closeButton = new Button(context);
		closeButton.setBackgroundResource(R.drawable.btn_menu_down_x);
		flp= new FrameLayout.LayoutParams( (int)(SC_FACTOR * 70), (int)(SC_FACTOR * 78) );
		flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		flp.rightMargin = (int)(10.0*SC_FACTOR);
		addView(closeButton, flp );
		closeButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager
						.getInstance()
						.playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

				// The message is sent before isShown flips, so true means the row is about to
				// close.
				if(showHideHandler != null) {
					Bundle b = new Bundle();
					b.putBoolean("MAIN_MENU_IS_SHOWN", isShown);
					Message m = Message.obtain();
					m.setData(b);
					m.setTarget(showHideHandler); // メインメニューの表示・非表示を通知する
					m.sendToTarget();
				}

				TranslateAnimation ta;
				// Opening first resets the bottom margin to 0 so the row is back in place, then
				// slides it up from one row height below to its resting position.
				if ( ! isShown ) {
					//  メニューを開く
					closeButton.setBackgroundResource(R.drawable.btn_menu_down_x);
					FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)getLayoutParams();
					flp.bottomMargin = 0;
					setLayoutParams( flp );
					planetName.setVisibility( View.VISIBLE );
					ta = new TranslateAnimation( TranslateAnimation.ABSOLUTE,
							0, TranslateAnimation.ABSOLUTE, 0,
							TranslateAnimation.ABSOLUTE, mainMenuLayout.getHeight(), TranslateAnimation.ABSOLUTE, 0 );
					ta.setDuration( 300 );
					ta.setAnimationListener( new Animation.AnimationListener() {
						@Override
						public void onAnimationStart( Animation animation ) {
						}

						@Override
						public void onAnimationRepeat( Animation animation ) {
						}

						@Override
						public void onAnimationEnd( Animation animation ) {
							// Clearing now_animation lets the main icons accept taps again.
							setAnimation( null );
							now_animation = false;
						}
					});

				} else {
					//  メニューを閉じる
					closeButton.setBackgroundResource(R.drawable.btn_menu_up_x);

					// Closing slides the row down by its own height. The negative bottom margin is
					// set only in onAnimationEnd, so the row stays off screen after the animation
					// is removed. With a 120-pixel row the margin becomes -120, and the toggle
					// button, which sits 120 above the bottom, ends at the lower edge.
					ta = new TranslateAnimation( TranslateAnimation.ABSOLUTE,
							0, TranslateAnimation.ABSOLUTE, 0,
							TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, mainMenuLayout.getHeight() );
					ta.setDuration( 300 );
					ta.setAnimationListener( new Animation.AnimationListener() {
						@Override
						public void onAnimationStart( Animation animation ) {
						}

						@Override
						public void onAnimationRepeat( Animation animation ) {
						}

						@Override
						public void onAnimationEnd( Animation animation ) {
							setAnimation( null );

							FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)getLayoutParams();
							flp.bottomMargin = -mainMenuLayout.getHeight();
							setLayoutParams( flp );
							planetName.setVisibility( View.GONE );

							now_animation = false;
						}
					});
				}

				// isShown flips at the moment of the tap, not at the end of the slide;
				// now_animation blocks main icon taps until onAnimationEnd runs.
				isShown = ! isShown;	//  表示状態反転
				startAnimation( ta );
				now_animation = true;

				isNameShown = ! isNameShown;
				// Keeps the director's flag in step with the new state.
				PocketColonyDirector.getInstance().mainMenuOpened = isShown;
				if ( mOnMenuSelectedListener != null ) {
					mOnMenuSelectedListener.onMenuDisplayChanged( isShown );
				}
			}
		});

		// The panel starts open with no animation running.
		isShown = true;
		isNameShown = true;
		now_animation = false;

		mainMenuLayout = new LinearLayout(context);
		mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.BOTTOM;
		flp.leftMargin = (int)(SC_FACTOR * 12);
		flp.rightMargin = (int)(SC_FACTOR * 4);
		addView(mainMenuLayout, flp);

		//	 メインメニューを作成
		LinearLayout.LayoutParams iconLP;
		for (int i = 0; i < MAX_MENU_COUNT; i++) {
			iconLP = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT );
			// With wrap-content widths, equal 0.25 weights share the row's leftover width evenly
			// among the four icons.
			iconLP.weight = 0.25f;
			MenuIcon menu = new MenuIcon(context, 1);
			menu.setOnClickListener(mainMenuClickListener);
			// The click listener reads this id back as the main index. Sub icons reuse ids 0 to 4
			// inside a different parent.
			menu.setId(i);
			mainMenuLayout.addView(menu, iconLP);
		}

		//	サブメニューレイアウト
		subMenuLayout = new LinearLayout(context);
		subMenuLayout.setBackgroundResource(R.drawable.bgi_menu_sub);
		subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		flp = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		flp.width = (int)(SC_FACTOR * 628);
		flp.height = (int)(SC_FACTOR * 133);
		flp.gravity = Gravity.BOTTOM;
		flp.bottomMargin = (int)(SC_FACTOR * 10);
		flp.leftMargin = (int)(SC_FACTOR * 6);
		flp.rightMargin = (int)(SC_FACTOR * 6);
		addView(subMenuLayout, flp );

		//	サブメニューを作成
		for (int i = 0; i < MAX_SUB_MENU_COUNT; i++) {
			iconLP = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT );
			// Only the first sub icon gets the left inset, which shifts the whole strip of icons
			// right.
			if ( i == 0 ) iconLP.leftMargin = (int)(SC_FACTOR * 28);
			iconLP.topMargin = (int)(SC_FACTOR * 3.6f);
			iconLP.gravity = Gravity.TOP | Gravity.LEFT;
			MenuIcon menu = new MenuIcon(context, 2);
			menu.setOnClickListener(subMenuClickListener);
			menu.setOnTouchListener(subMenuTouchListener);
			menu.setId(i);
			subMenuLayout.addView(menu, iconLP);
		}
		// The strip stays hidden until showSubMenu sets its content and position.
		subMenuLayout.setVisibility(GONE);
		subMenuLayout.setId(R.id.i_sub_layout);

		//	下向き三角
		downArrow = new ImageView(context);
		downArrow.setImageResource(R.drawable.bgi_menu_sub_arrow);
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		flp.width = (int)(SC_FACTOR * 32);
		flp.height = (int)(SC_FACTOR * 30);
		flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		addView(downArrow, flp );
		// showSubMenu positions the arrow under the tapped main icon.
		downArrow.setVisibility(GONE);

		//  メニューの設定
		_setMenuIcons( context );
	}

	/**
	 * The null check makes this run only once. The name box's children are added in a fixed order
	 * (0 name text, 1 frame, 2 portrait, 3 conste image), and setDefaultProfilePic,
	 * setFBProfilePic, setNameAndIcon and changeNickname reach them by those indexes, so
	 * reordering or inserting children breaks those methods.
	 */
	private void _addNameLabel() {
		if ( planetName == null ) {
			Context context = getContext();
			planetName = new FrameLayout(context);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			flp.height = (int)(150 * SC_FACTOR);
			planetName.setPadding((int)(SC_FACTOR*10), 0, (int)(SC_FACTOR*10), 0);
			addView(planetName, 0, flp);

			TextView name = new TextView(context);
			// At 1080 pixels this gives 135 pixels of left padding and 32 of right.
			name.setPadding((int)(SC_WIDTH*0.125), 0, (int)(SC_WIDTH*0.03), 0);
			name.setTextColor(0xff011918);
			name.setShadowLayer(1.0f, 1, 1, 0xff223d3c);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (SC_WIDTH * FONT_RATE * 1.0f));
			name.setMinEms(10);
			name.setSingleLine(true);
			name.setGravity(Gravity.CENTER_VERTICAL);

			flp = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, (int)(SC_FACTOR*64) );
			flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			flp.leftMargin = (int)(30*SC_FACTOR);
			flp.bottomMargin = (int)(0*SC_FACTOR);
			planetName.addView(name, flp);

			ImageView fbFrame = new ImageView(context);
			// A square frame 0.1343 of the width across, about 145 pixels at 1080.
			flp = new FrameLayout.LayoutParams( (int)(SC_WIDTH*0.1343),
					(int)(SC_WIDTH*0.1343) );
			flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			flp.bottomMargin = (int)(0*SC_FACTOR);
			planetName.addView(fbFrame, flp);

			// Child 2 is later cast to ImageView in setFBProfilePic, so this view must be an
			// ImageView.
			PortraitView.Portrait fbProfilePic = new PortraitView.Portrait(context);
			flp = new FrameLayout.LayoutParams( (int)(SC_WIDTH*0.1156),
					(int)(SC_WIDTH*0.1156) );
			flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			flp.leftMargin = (int)(6*SC_FACTOR);
			flp.bottomMargin = (int)(6*SC_FACTOR);
			planetName.addView(fbProfilePic, flp);

			ImageView conste = new ImageView(context);
			flp = new FrameLayout.LayoutParams( (int)(SC_WIDTH*0.0635), (int)(SC_WIDTH*0.0625) );
			flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			flp.bottomMargin = (int)(56*SC_FACTOR);
			flp.leftMargin = (int)(50*SC_FACTOR);
			planetName.addView(conste, flp);
		}
	}

	/**
	 * メニューに使用する画像アイコンを設定して回る
	 */
	private void _setMenuIcons( Context context ) {

		// Sub list sizes are 5, then 4 or 5, then 1, then 5, in main-index order. Only the main
		// icons are filled here; sub icons are filled when a sub-menu opens.
		ArrayList<MenuIcon.MenuIconData>				mainmenu	= new ArrayList<MenuIcon.MenuIconData>();
		mainmenu.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_m1_x ) );
		mainmenu.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_m2_x ) );
		mainmenu.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_m3_x ) );
		mainmenu.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_m4_x ) );

		ArrayList<ArrayList<MenuIcon.MenuIconData>>		submenu		= new ArrayList<ArrayList<MenuIcon.MenuIconData>>();

		ArrayList<MenuIcon.MenuIconData> subData = new ArrayList<MenuIcon.MenuIconData>();
		submenu.add( subData );
		subData.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s11_x ));
		subData.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s12_x ));
		subData.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s13_x ));
		subData.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s14_x ));
		subData.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s15_x ));
		ArrayList<MenuIcon.MenuIconData> subData1 = new ArrayList<MenuIcon.MenuIconData>();
		submenu.add( subData1 );
		subData1.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s21_x ));
		subData1.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s22_x ));

		subData1.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s23_x ));
		subData1.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s24_x ));
		//ガチャ
		if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.gachalist) {
			subData1.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s25_x ));
		}

		ArrayList<MenuIcon.MenuIconData> subData2 = new ArrayList<MenuIcon.MenuIconData>();
		submenu.add( subData2 );
		subData2.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s31_x ));

		ArrayList<MenuIcon.MenuIconData> subData3 = new ArrayList<MenuIcon.MenuIconData>();
		submenu.add( subData3 );
		subData3.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s41_x ));
		subData3.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s42_x ));
		subData3.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s43_x ));
		subData3.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s44_x ));
		subData3.add( new MenuIcon.MenuIconData( R.drawable.btn_menu_s45_x ));

		MenuIcon menu;

		for (int i = 0; i < MAX_MENU_COUNT; i++) {
			MenuIcon.MenuIconData data = mainmenu.get(i);
			menu = (MenuIcon) mainMenuLayout.getChildAt(i);
			menu.setMenuData(data.iconResId, data.label, data.count);
			menu.setDimmed(false);
		}

		mMainMenulist	= mainmenu;
		mSubMenulist	= submenu;
	}

	/**
	 * メインメニューのオブジェクトをIndexを指定して変更する．
	 * "-1"をサブメニューのIndexに指定すると，メインメニューそのものの属性を変更する．
	 * @param mainIndex
	 * @param subIndex
	 */
	public void changeMenuIcon( int mainIndex, int subIndex, MenuIcon.MenuIconData data ) {
		// subIndex is not range-checked here; it must be below the size of that main's list, or
		// remove throws.
		if ( mainIndex < 0 || mainIndex >= MAX_MENU_COUNT ) {
			//  そんなメニューはないわい
			return;
		}

		MenuIcon menu;
		if ( subIndex < 0 ) {
			//  メインメニュー
			menu = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			// Removing and re-adding at the same index replaces the entry. The main icon view is
			// updated at once.
			mMainMenulist.remove( mainIndex );
			mMainMenulist.add( mainIndex, data );
			menu.setMenuData(data.iconResId, data.label, data.count);
		} else {
			//  サブメニュー
			mSubMenulist.get(mainIndex).remove(subIndex);
			mSubMenulist.get(mainIndex).add(subIndex, data);
			// When another sub-menu is open, or none is, only the stored entry changes, and the
			// new data appears the next time this menu opens.
			if ( mCurrentSelectedMainMenuIndex == mainIndex ) {
				menu = (MenuIcon) subMenuLayout.getChildAt(subIndex);
				menu.setMenuData(data.iconResId, data.label, data.count);
			}
		}
	}

	/**
	 * Stores the count in the entry as well as the view, so a sub-menu opened later shows it.
	 * setBadgeInfo passes -1 as a count, and that value goes to setRibbonCount as is.
	 */
	public void setNoticeCount( int mainIndex, int subIndex, int count ) {
		if ( mainIndex < 0 || mainIndex >= MAX_MENU_COUNT ) {
			//  そんなメニューはないわい
			return;
		}

		MenuIcon menu;
		if ( subIndex < 0 ) {
			//  メインメニュー
			menu = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			menu.setRibbonCount(count);
			mMainMenulist.get(mainIndex).count = count;
		} else {
			mSubMenulist.get(mainIndex).get(subIndex).count = count;
			if ( mCurrentSelectedMainMenuIndex == mainIndex ) {
				menu = (MenuIcon)subMenuLayout.getChildAt(subIndex);
				menu.setRibbonCount(count);
			}
		}
	}

	private OnClickListener mainMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DebugManager.printLog("debug03", " 8888888888888  getId(): " + v.getId() );
			// Main icon 2 never opens a sub-menu. It reports sub entry 1 of main 2 as selected and
			// enabled, and returns before the animation and visibility checks.
			if(v.getId() == 2)
			{
				DebugManager.printLog("debug03", " 8888888888888  click  222222  " );

				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				mOnMenuSelectedListener.onMenuSelected( 2 , 1, true );
				return;
			}

			// Taps are ignored while the row is sliding or after it has been closed.
			if ( now_animation ) return;
			if ( ! isShown ) return;

			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			int index = v.getId();
			// Tapping the open menu's icon closes the strip; tapping another icon switches
			// straight to it, because showSubMenu overwrites the index and refills every view.
			if ( mCurrentSelectedMainMenuIndex == index ) {
				//  移動解除状態に遷移
				hideSubMenu();
			} else {
				showSubMenu( index );
			}
		}
	};

	private OnClickListener subMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			// Ignored when no listener is set or no sub-menu is open.
			if ( mOnMenuSelectedListener == null || mCurrentSelectedMainMenuIndex == -1 ) {
				return;
			}
			int subIndex = v.getId();
			// Ids at or past the list size belong to hidden views and are not reported. The
			// enabled argument comes from menuEnabled, not from the entry's disabled flag.
			if ( subIndex < mSubMenulist.get(mCurrentSelectedMainMenuIndex).size() ) {
				mOnMenuSelectedListener.onMenuSelected(mCurrentSelectedMainMenuIndex, subIndex, menuEnabled );
			}
		}
	};

	private OnTouchListener subMenuTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getTag() != null )
			{
				// The tag holds two image paths joined by "####": part 0 is used on release and
				// part 1 on press. Split with limit 0 drops trailing empty parts, so the tag must
				// have a non-empty part after the separator for path[1] to exist on touch down.
				String[] path = ((String)v.getTag()).split("####", 0);
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if(!path[1].equals("")){
						ImageUtil.setBackgroundWithImagePath(v, path[1], getContext(), imageManager );
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(!path[0].equals("")){
						ImageUtil.setBackgroundWithImagePath(v, path[0], getContext(), imageManager );
					}
				}
			}
			// Returning false leaves the event to the view, so the click listener still fires
			// after the image swap.
			subMenuLayout.getBackground().invalidateSelf();
			return false;
		}
	};

	/**
	 * メニュー選択を受け取るリスナ
	 */
	public interface OnMenuSelectedListener {
		void onMenuSelected( int mainIndex, int subIndex, boolean enabled );
		void onMenuDisplayChanged( boolean isShow );
	}

	/**
	 * サブメニューを表示する．
	 */
	private void showSubMenu( int index ) {
		// Set before the refill so the badge and enable methods treat this menu as the one on
		// display from here on.
		mCurrentSelectedMainMenuIndex = index;

		ArrayList<MenuIcon.MenuIconData>	subList	= mSubMenulist.get(index);
		MenuIcon menu;

		int count = subList.size();
		for (int i = 0; i < MAX_SUB_MENU_COUNT; i++) {
			menu = (MenuIcon) subMenuLayout.getChildAt(i);
			if ( i < count ) {
				MenuIcon.MenuIconData data = subList.get(i);
				// An entry with a bitmap path uses its normal and pressed images; otherwise it
				// falls back to its resource id.
				if ( data.iconResBitmapPath != null ) {
					menu.setMenuData( data.iconResBitmapPath, data.iconResBitmapPath_on, data.label, data.count );
				}else{
					menu.setMenuData(data.iconResId, data.label, data.count);
				}
				menu.setVisibility( View.VISIBLE );
				menu.setEnabled(!data.disabled);
			} else {
				menu.setVisibility( View.GONE );
			}
		}

		//  連動するサブメニューを閉じる
		if ( mCurrentSelectedMainMenuIndex != -1 ) {
			linkedSubMenu.hideMenu(false);
		} else {
			linkedSubMenu.hideMenu();
		}

		subMenuLayout.setVisibility(View.VISIBLE);
		downArrow.setVisibility(View.VISIBLE);
		// The toggle button is hidden while a strip is open; hideSubMenu shows it again.
		closeButton.setVisibility( View.GONE );

		//  矢印の移動
		int h = mainMenuLayout.getHeight();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) downArrow.getLayoutParams();
		// With a width of 1080, w is 270, and index 1 gives 270 + (270-32)/2 + 8 = 397. Index 3
		// gives 937, then loses (int)(10*1.6875) = 16 to become 921.
		int w = getWidth() / MAX_MENU_COUNT;
		flp.leftMargin = w * index + (w - 32) / 2 + (int)(5*SC_FACTOR);
		if(index==3)
		{
			flp.leftMargin = flp.leftMargin - (int)(10 * SC_FACTOR);
		}
		// With a 120-pixel row and a factor of 1.6875, the arrow sits 120-50 = 70 pixels up and
		// the strip 120-11 = 109 pixels up, so both overlap the top of the row.
		flp.bottomMargin = h - (int)(30*SC_FACTOR);
		downArrow.setLayoutParams(flp);

		flp = (FrameLayout.LayoutParams) subMenuLayout.getLayoutParams();
		flp.bottomMargin = h - (int)(7*SC_FACTOR);
		subMenuLayout.setLayoutParams( flp );

		// The selected icon keeps its normal image and the others switch to their alternate image;
		// hideSubMenu restores all four.
		for ( int i=0; i<MAX_MENU_COUNT; i++ ) {
			MenuIcon child = (MenuIcon)mainMenuLayout.getChildAt(i);
			if ( i == index ) {
				//  選択されてる奴
				switch ( i ) {
					case 0:
						child.setBackground( R.drawable.btn_menu_m1_x );
						break;
					case 1:
						child.setBackground( R.drawable.btn_menu_m2_x );
						break;
					case 2:
						child.setBackground( R.drawable.btn_menu_m3_x );
						break;
					case 3:
						child.setBackground( R.drawable.btn_menu_m4_x );
						break;
				}
			} else {
				//  選択されてないもの
				switch ( i ) {
					case 0:
						child.setBackground( R.drawable.btn_menu_m1_on );
						break;
					case 1:
						child.setBackground( R.drawable.btn_menu_m2_on );
						break;
					case 2:
						child.setBackground( R.drawable.btn_menu_m3_on );
						break;
					case 3:
						child.setBackground( R.drawable.btn_menu_m4_on );
						break;
				}
			}
		}

		// Full width, so a tap anywhere outside the icons closes the strip.
		LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME,
				subCloser, (int)(SC_FACTOR*640));
		subCloser.setVisibility(VISIBLE);
	}

	/**
	 * メインメニューを隠す．
	 */
	public boolean hideMenu() {
		// Unlike the toggle button, this jumps with no animation, and it does not notify the
		// handler, the listener or the director flag.
		isShown = false;
		closeButton.setBackgroundResource(R.drawable.btn_menu_up_x);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)getLayoutParams();
		flp.bottomMargin = -mainMenuLayout.getHeight();
		setLayoutParams( flp );
		hideNameAndIcon();
		return true;
	}

	/**
	 * Hide sub menu
	 */
	public boolean hideSubMenu() {
		return hideSubMenu(false);
	}

	/**
	 * onlyMe true leaves the linked menu alone. Returns true only when a strip was open and has
	 * now closed.
	 */
	public boolean hideSubMenu(boolean onlyMe) {
		boolean isChanged = false;
		if ( ! onlyMe) linkedSubMenu.hideMenu();
		if ( mCurrentSelectedMainMenuIndex != -1 ) {
			//  メニュー表示されている
			mCurrentSelectedMainMenuIndex = -1;
			downArrow.setVisibility(View.GONE);
			subMenuLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			isChanged = true;

			for ( int i = 0; i<MAX_MENU_COUNT; i++ ) {
				MenuIcon child = (MenuIcon)mainMenuLayout.getChildAt(i);
				switch ( i ) {
					case 0:
						child.setBackground( R.drawable.btn_menu_m1_x );
						break;
					case 1:
						child.setBackground( R.drawable.btn_menu_m2_x );
						break;
					case 2:
						child.setBackground( R.drawable.btn_menu_m3_x );
						break;
					case 3:
						child.setBackground( R.drawable.btn_menu_m4_x );
						break;
				}
			}

			subCloser.setVisibility(GONE);
		}
		return isChanged;
	}

	/**
	 * メニューを表示する
	 * @return
	 */
	public boolean openMenu() {
		// Unlike the toggle button's open path, the margin here is 2 scaled pixels instead of 0,
		// and isShown is left unchanged.
		closeButton.setVisibility( View.VISIBLE );
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)getLayoutParams();
		flp.bottomMargin = (int)(SC_FACTOR * 2);
		setLayoutParams( flp );
		showNameAndIcon();
		return true;
	}

	/**
	 * メニューと開閉ボタンを隠す
	 * @return
	 */
	public boolean closeMenu() {
		// Also hides the toggle button, which hideMenu leaves visible; isShown is left unchanged.
		closeButton.setVisibility( View.GONE );
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)getLayoutParams();
		flp.bottomMargin = -mainMenuLayout.getHeight();
		setLayoutParams( flp );
		hideNameAndIcon();
		return true;
	}

	/**
	 *  GONEに入れ替え
	 */
	public void setDefaultProfilePic() {
		//	変更前のプロフは非表示
		planetName.getChildAt(1).setVisibility( View.GONE );
		planetName.getChildAt(2).setVisibility( View.GONE );

		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)planetName.getChildAt(0).getLayoutParams();
		flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		flp.bottomMargin = (int)(2*SC_FACTOR);
		flp.width = LayoutParams.WRAP_CONTENT;
		flp.height = (int)(64*SC_FACTOR);
		flp.leftMargin = (int)(13*SC_FACTOR);
		planetName.getChildAt(0).setLayoutParams( flp );

		//	星座は
		flp = (FrameLayout.LayoutParams)planetName.getChildAt(3).getLayoutParams();
		flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		flp.width = (int)(SC_WIDTH*0.118);
		flp.height = (int)(SC_WIDTH*0.118);
		flp.bottomMargin = (int)(2*SC_FACTOR);
		flp.leftMargin = (int)(0*SC_FACTOR);
		planetName.getChildAt(3).setLayoutParams( flp );
	}

	/**
	 * VISIBLEにしてFacebookのプロフ写真を入れる
	 */
	public void setFBProfilePic(Activity activity, String fbid) {
		// Restores the positions _addNameLabel set, except for the name's 2-pixel scaled bottom
		// margin. The portrait is then loaded through the cache manager from a profile picture URL
		// built from fbid with size "normal".
		planetName.getChildAt(1).setVisibility(View.VISIBLE);
		planetName.getChildAt(2).setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)planetName.getChildAt(0).getLayoutParams();
		flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		flp.bottomMargin = (int)(2*SC_FACTOR);
		flp.width = LayoutParams.WRAP_CONTENT;
		flp.height = (int)(64*SC_FACTOR);
		flp.leftMargin = (int)(30*SC_FACTOR);
		planetName.getChildAt(0).setLayoutParams( flp );

		//	星座は
		flp = (FrameLayout.LayoutParams)planetName.getChildAt(3).getLayoutParams();
		flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		flp.width = (int)(SC_WIDTH*0.0635);
		flp.height = (int)(SC_WIDTH*0.0625);
		flp.bottomMargin = (int)(56*SC_FACTOR);
		flp.leftMargin = (int)(50*SC_FACTOR);
		planetName.getChildAt(3).setLayoutParams( flp );

		ImageCacheManager.getInstance(activity).getFromUrl(
				ProfileImgUtil.getProfilePicFBUrl(fbid, "normal"),
				(ImageView)planetName.getChildAt(2) );
		((ImageView)planetName.getChildAt(2)).setScaleType( ImageView.ScaleType.CENTER_CROP );
	}

	public void setNameAndIcon( Context context, boolean isPlanet ) {
		DebugManager.printLog("----------- setNameAndIcon ------------");

		// Recomputes the scale from the display metrics, so layout values set after this use the
		// current width.
		SC_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;
		SC_FACTOR = SC_WIDTH / 640.0;

		PocketColonyDirector dir = PocketColonyDirector.getInstance();
		ProfileM roomProfile = dir.getRoomUserProfile();
		TextView nicknameTextView = (TextView) planetName.getChildAt(0);

		String nickname = "";

		// In the user's own room the user's own nickname is used, otherwise the room owner's; when
		// neither profile is available the name stays empty.
		if(dir.isMyRoom() && dir.getMyUserProfile() != null)
		{
			nickname = dir.getMyUserProfile().nickname;
		}
		else if (roomProfile != null)
		{
			nickname = roomProfile.nickname;
		}

		// Title, frame and conste image change only when a room profile exists, while the
		// background, color and padding below apply whenever the text view exists.
		if ( roomProfile != null && nicknameTextView != null ) {
			String title;
			if ( isPlanet ) {
				title = context.getString(R.string.f_menu_owner_name_planet, nickname );
			} else {
				title = context.getString(R.string.f_menu_owner_name_room, nickname );
			}
			DebugManager.printLog("------------ title = "+title+" -----------");
			nicknameTextView.setText(title);

			// Measures the title against the screen width. Above 78% of it (842 pixels at 1080),
			// the text drops to 0.9 of the base size, 37 pixels instead of 42. Nothing here sets
			// the base size back, so a shorter name set later keeps the smaller size.
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					PC_Variables.getDisplayMetrics(null).screenWidth, MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			nicknameTextView.measure(widthMeasureSpec, heightMeasureSpec);
			// 現在のサイズと比較する
			if ( ((double)nicknameTextView.getMeasuredWidth() / (double)PC_Variables.getDisplayMetrics(null).screenWidth) > 0.78 ) {
				// 現在のサイズより10%小さくする
				nicknameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
			}

			ImageView thumbNail = (ImageView) planetName.getChildAt(1);
			thumbNail.setImageResource(R.drawable.main_thum_frame_02);

			ImageView consteImage = ((ImageView)planetName.getChildAt(3));
			// Resource ids are offset from the first image: starsignid 1 gives ico_const_medium_01
			// itself and 3 gives that id plus 2.
			consteImage.setImageResource( R.drawable.ico_const_medium_01 + roomProfile.starsignid - 1 );		//	星座画像の先頭のIDから starsignidを-1加算
		}

		if ( nicknameTextView != null ) {
			nicknameTextView.setBackgroundResource(dir.isMyRoom()?R.drawable.bg_namewaku_me:R.drawable.bg_namewaku_you
			);

			nicknameTextView.setTextColor(0xff011918);


			// Replaces the width-based padding from _addNameLabel with 70 and 20 scaled pixels.
			nicknameTextView.setPadding((int)(SC_FACTOR * 70), 0, (int)(SC_FACTOR * 20), 0);
		}
	}

	/**
	 * Applies the same title format and width check as setNameAndIcon, with a nickname given by
	 * the caller and no profile lookup or image changes.
	 */
	public void changeNickname(Context context, boolean isPlanet, String nickname) {
		TextView nicknameTextView = (TextView) planetName.getChildAt(0);
		String title;
		if ( isPlanet ) {
			title = context.getString(R.string.f_menu_owner_name_planet, nickname );
		} else {
			title = context.getString(R.string.f_menu_owner_name_room, nickname );
		}
		DebugManager.printLog("------------ title = "+title+" -----------");
		nicknameTextView.setText(title);

		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				PC_Variables.getDisplayMetrics(null).screenWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		nicknameTextView.measure(widthMeasureSpec, heightMeasureSpec);
		// 現在のサイズと比較する
		if ( ((double)nicknameTextView.getMeasuredWidth() / (double)PC_Variables.getDisplayMetrics(null).screenWidth) > 0.78 ) {
			// 現在のサイズより10%小さくする
			nicknameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
		}
	}

	public void hideNameAndIcon() {
		this.planetName.setVisibility(GONE);

		this.isNameShown = false;
	}
	public void showNameAndIcon() {
		this.planetName.setVisibility(VISIBLE);

		this.isNameShown = true;
	}

	/**
	 * ボタンの有効化・無効化
	 * @param main
	 * @param sub
	 * @param enabled
	 */
	public void enableButton(int main, int sub, boolean enabled) {
		// Stores the inverse of enabled in the entry, since showSubMenu calls
		// setEnabled(!disabled) when it refills a view. A sub view is updated at once only when
		// its menu is open.
		if (main < 0 || main >= MAX_MENU_COUNT) {
			//  そんなメニューはないわい
			return;
		}

		MenuIcon targetButton = null;

		if (sub < 0) {
			targetButton = (MenuIcon) mainMenuLayout.getChildAt(main);
			mMainMenulist.get(main).disabled = enabled?false:true;
		} else {
			mSubMenulist.get(main).get(sub).disabled = enabled?false:true;
			if (mCurrentSelectedMainMenuIndex == main) {
				targetButton = (MenuIcon) subMenuLayout.getChildAt(sub);
			}
		}

		if (targetButton != null) {
			targetButton.setEnabled(enabled);
		}
	}

	private Button closeButton;
	/**
	 * The transparent full-width layer below the icons; a tap on it closes the strip.
	 */
	private LinearLayout subCloser;

	/**
	 * True from the start of a slide until onAnimationEnd; blocks main icon taps in that time.
	 */
	private boolean now_animation = false;

	private boolean isShown;				//  メニューが表示されている
	private boolean isNameShown;

	/**
	 * Zeroes every stored count, then clears the shared sub views by position for each list.
	 * getChildAt returns null past the five views, so the null check skips those positions.
	 */
	public void clearBadges() {
		for (int mi = 0;mi< MAX_MENU_COUNT; mi++) {
			((MenuIcon)mainMenuLayout.getChildAt(mi)).setRibbonCount(0);
			mMainMenulist.get(mi).count = 0;

			int sub_count = mSubMenulist.get(mi).size();
			for ( int si=0; si<sub_count; si++ ) {
				mSubMenulist.get(mi).get(si).count = 0;
				MenuIcon smi = (MenuIcon)subMenuLayout.getChildAt(si);
				if ( smi != null ) smi.setRibbonCount(0);
			}

		}
		linkedSubMenu.clearBadges();
	}

	/**
	 * A null badge changes nothing. Otherwise all badges are cleared first so that flags absent
	 * from this badge lose their ribbons, then each flag marks entries 0 to 4 of main menu 3 with
	 * -1.
	 */
	public void setBadgeInfo( BadgeM badge ) {
		if ( badge != null ) {
			clearBadges();
			if ( badge.mybbsFlag ) {
				setNoticeCount(3, 0, -1);
			}
			if ( badge.mynewsFlag ) {
				setNoticeCount(3, 1, -1);
			}
			if ( badge.minimailFlag ) {
				setNoticeCount(3, 2, -1);
			}
			if ( badge.recvDonaFlag ) {
				setNoticeCount(3, 3, -1);
			}
			if ( badge.frReqCnt > 0 ) {
				setNoticeCount(3, 4, -1);
			}
			// Main icon 3 gets a ribbon whenever any of its five entries is marked.
			if ( badge.frReqCnt > 0 || badge.mybbsFlag || badge.mynewsFlag || badge.minimailFlag || badge.recvDonaFlag ) {
				setNoticeCount(3, -1, -1);
			}

			// The notice flag goes to the linked menu, not to this panel.
			if ( badge.noticeFlag ) {
				linkedSubMenu.setNoticeCount(1,-1);
			}
		}
	}
}
