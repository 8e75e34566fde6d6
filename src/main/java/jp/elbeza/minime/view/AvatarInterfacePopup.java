/*
 * Builds a popup that stacks a progress gauge above a speech-bubble frame holding up to three menu
 * icons, with a two-image background that is resized to fit the icon row. Callers fill the icons
 * through setMenuIcons, which posts relayout so the background width follows the bubble's measured
 * width. A tapped icon plays a click sound and, if a listener is set and the icon is not disabled,
 * reports the popup id, the icon index and the stored object. showProgress starts a
 * once-per-second Handler loop that advances the gauge and the countdown text. When the countdown
 * runs out, the loop turns the first icon into a harvest button and switches the popup id to
 * ROOM_PLANT_COMPLETE, which later clicks then report.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALSL_DIALOG_ID;

public class AvatarInterfacePopup extends LinearLayout
{
	public static final float BUBBLE_HEIGHT = 93;	//Avatar InterFace popup正式サイズ
	public static final float ITEM_WIDTH = 52;	//Avatar InterFace item幅正式サイズ

	/**
	 * Holds exactly MAX_BUTTON_COUNT MenuIcon children, created in the constructor; a child's
	 * position is the index reported to the listener and used by setMenuIcons and enableButton.
	 */
	private LinearLayout buttons;

	/**
	 * Read at click time, so the timer's switch to ROOM_PLANT_COMPLETE affects every click after
	 * the countdown ends.
	 */
	private JNIInterface.ALSL_DIALOG_ID mPopupId;
	
	private OnMenuClickListener mOnMenuClickListener;
	private Object iosObject = null;							//<DIALOG_IDによってiOSから送られてくるObjectを格納する

	public static final double FONT_RATE = 0.039;		//	画面幅に対するフォントサイズの比率
	public static final int MAX_BUTTON_COUNT = 3;

	//DIALOG_IDがROOM_GROW_PLANTとROOM_PLANT_COMPLETE
	private BubbleProgressBar progress;
    /**
     * Tick state read by timerHandler: each tick adds one to curSeconds and takes one from
     * progressSecondsLeft.
     */
    private int maxSeconds;
    private int curSeconds;
    private int progressSecondsLeft;		// 成長完了までの残り秒数（ローカル）

	private static final int MENU_TEXT_COLOR = 0xff816333;
	public static final int BASE_BUTTON_PADDING = 8;

	public interface OnMenuClickListener
	{
		void onMenuClick( JNIInterface.ALSL_DIALOG_ID popId, int iconIndex, Object iosObject );
	}

	// メニュー項目のサイズが決まった後で再描画処理
	private Runnable relayout = new Runnable()
	{
		@Override
		public void run()
		{
			//吹き出し背景をボタン領域と合わせる
			FrameLayout bubble = (FrameLayout)getChildAt(1);
			// Child 1 is the bubble and its child 0 is the background row; these indexes depend on
			// the addView order in the constructor.
			LinearLayout bg = (LinearLayout)bubble.getChildAt(0);
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)bg.getLayoutParams();
			// Gives the background a fixed pixel width copied from the bubble, which wraps the
			// button row, in place of its MATCH_PARENT width.
			flp.width = bubble.getMeasuredWidth();
			bg.setLayoutParams(flp);
		}
	};

	/**
	 * popupId picks the icon text size and is reported on clicks; object is kept and passed back
	 * unchanged to the listener.
	 */
	public AvatarInterfacePopup( final Context _context, ALSL_DIALOG_ID popupId, Object object )
	{
		super(_context);

		this.setOrientation(VERTICAL);
		
		mPopupId = popupId;
		iosObject = object;
		
		Resources res = _context.getResources();

		// ゲージ部分の作成
		progress = new BubbleProgressBar( _context, 4, 0, 0, 
				res.getDrawable(R.drawable.wbg_grow_progress_bg),
				res.getDrawable(R.drawable.wbg_grow_progress_l),
				res.getDrawable(R.drawable.wbg_grow_progress_c),
				res.getDrawable(R.drawable.wbg_grow_progress_r));
		progress.setRightTextSize(8.f);
		LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		progressLp.gravity = Gravity.CENTER_HORIZONTAL;
		// Added first so it is child 0, which leaves the bubble as child 1 for relayout.
		this.addView( progress, progressLp );

		// 吹き出し部分の作成
		FrameLayout bubble = new FrameLayout( _context );
		LinearLayout.LayoutParams bubbleLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		bubbleLp.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(bubble, bubbleLp);

		LinearLayout bg = new LinearLayout( _context );
		bg.setOrientation(HORIZONTAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
				);
		bubble.addView(bg, flp);

		// 背景は左右2枚の画像を半分ずつ並べる
		ImageView left = new ImageView(_context);
		left.setBackgroundResource(R.drawable.bgi_ip_left );
		// Both halves share this params object: zero width with weight 0.5 each splits the row
		// evenly, and the height is 29.38% of screen width, e.g. 293px on a 1000px-wide screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int)(PC_Variables.getDisplayMetrics( null ).screenWidth*0.2938));
		lp.weight = 0.5f;
		bg.addView(left, lp);
		ImageView right = new ImageView(_context);
		right.setBackgroundResource(R.drawable.bgi_ip_right );
		bg.addView(right, lp);

		// ボタン領域
		buttons = new LinearLayout( _context );
		buttons.setOrientation(HORIZONTAL);
		flp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		// Padding on every side is 3.1% of screen width, e.g. 31px on a 1000px screen.
		int width = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.031);
		buttons.setPadding( width, width, width, width );
		// Added after the background, so the buttons draw on top of it.
		bubble.addView(buttons, flp );

		// ボタンだけは最初に単体作成
		for ( int i=0; i< MAX_BUTTON_COUNT; i++ )
		{
			MenuIcon icon = new MenuIcon(_context );
			buttons.addView(icon, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				));

			icon.setId(R.id.popup_button1 + i );
			icon.setTextColor(MENU_TEXT_COLOR);

			if (popupId == ALSL_DIALOG_ID.ROOM_GROW_PLANT || popupId == ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE) {
				//植え込み時のAvatarInterfacePopupのテキストサイズ
				int fontSize = (int)((PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE) * 0.9);
				// Planting popups use 90% of the base size (3.9% of screen width): int(1000 *
				// 0.039 * 0.9) = 35px on a 1000px screen.
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
				icon.setTextScale( 0.9f );
			}
			else {
				//Room画面のAvatarInterfacePopupのテキストサイズ
				int fontSize = (int)((PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE) * 0.8);
				// Other popups use 80% of the base size, e.g. int(39 * 0.8) = 31px on a 1000px
				// screen.
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
				icon.setTextScale( 1.0f );
			}

			final int index = i;
			icon.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The sound plays on every tap, even when no listener is set or the icon is
					// disabled.
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					if ( mOnMenuClickListener != null ) {
						// The disabled flag is read at tap time, so values set later by
						// setMenuIcons take effect.
						MenuIcon thisIcon = (MenuIcon)buttons.getChildAt(index);
						if (!thisIcon.disabled) {
							mOnMenuClickListener.onMenuClick(mPopupId, index, iosObject);
						}
					}
				}
			} );
		}
	}

	/**
	 * Each non-null entry fills, shows and sets the disabled flag of the icon at the same
	 * position; a null entry hides that icon with GONE, which narrows the row before relayout
	 * runs.
	 */
	public void setMenuIcons( MenuIcon.MenuIconData data1, MenuIcon.MenuIconData data2, MenuIcon.MenuIconData data3 )
	{
		MenuIcon thisIcon = (MenuIcon)buttons.getChildAt(0);
		if (data1 != null ) {
			thisIcon.setMenuData(data1, data1.count);
			thisIcon.setVisibility(View.VISIBLE);
			thisIcon.disabled = data1.disabled;
		} else {
			thisIcon.setVisibility(View.GONE);
		}
		thisIcon = (MenuIcon)buttons.getChildAt(1);
		if (data2 != null ) {
			DebugManager.printLog("setMenuIcons.... data2? " + data2.count );
			thisIcon.setMenuData(data2, data2.count);
			thisIcon.setVisibility(View.VISIBLE);
			thisIcon.disabled = data2.disabled;
		} else {
			thisIcon.setVisibility(View.GONE);
		}
		thisIcon = (MenuIcon)buttons.getChildAt(2);
		if (data3 != null ) {
			thisIcon.setMenuData(data3, data3.count);
			thisIcon.setVisibility(View.VISIBLE);
			thisIcon.disabled = data3.disabled;
		} else {
			thisIcon.setVisibility(View.GONE);
		}
		
		post(relayout);
	}

	public void setOnMenuClickListener( OnMenuClickListener l )
	{
		mOnMenuClickListener = l;
	}

	/**
	 * Example: cur 100 and max 3700 leave 3600 seconds, so the first text is 1h00m00s.
	 */
	public void showProgress( int cur, int max )
	{
		maxSeconds = max;
		curSeconds = cur;
		progressSecondsLeft = max - cur;
		
		progress.setRightText(setGrowTime( maxSeconds, curSeconds ) );
		//Handler経由でプログレスを設定する
		timerHandler.removeMessages( 1 );
		timerHandler.sendEmptyMessage( 1 );
		progress.setVisibility( View.VISIBLE );
	}

	public void hideProgress()
	{
		progress.setVisibility( View.GONE );
	}

	/**
	 * Uses View.setEnabled, which is separate from the disabled flag checked in the click
	 * listener.
	 */
	public void enableButton( int i, boolean enabled )
	{
		MenuIcon button = (MenuIcon)buttons.getChildAt(i);
		button.setEnabled(enabled);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the popup; each message is one tick.
	 */
	private Handler timerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Max and progress are set on every tick because showProgress may have changed them
			// between ticks.
			progress.setMax(maxSeconds);
			progress.setProgress(curSeconds);

			// This branch sends no further message, so the loop stops. Example: 2 seconds left
			// shows 2s, then 1s, and the third tick lands here.
			if (progressSecondsLeft <= 0)
			{
				// ボタンの画像を切り替える
				MenuIcon button = (MenuIcon)buttons.getChildAt(0);
				button.setMenuData(R.drawable.btn_ip_plant_comp_harvest_x, getContext().getString(R.string.l_harvest), 0);
				// From now on clicks report ROOM_PLANT_COMPLETE, whatever id the popup was built
				// with.
				mPopupId = JNIInterface.ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE;
				// 0:00に表示する文字列を"complete!"に変える
				progress.setRightText("complete!");
				progress.setRightTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else
			{
				// The text uses the values from before this tick's increment.
				progress.setRightText(setGrowTime( maxSeconds, curSeconds ) );
				// プログレスバー更新の前処理
				progressSecondsLeft--;
				curSeconds++;
				// Schedules the next tick one second later.
				sendEmptyMessageDelayed( 1, 1000L );
			}
		}
	};

	@Override
	public void finalize()
	{
		// Drops any queued tick messages when the object is finalized.
		timerHandler.removeMessages( 1 );
	}

	/**
	 * 作物の成長時間を残り時間で表現する（intの引き算、端数は切り捨て）
	 * @param gmin 成長に必要な秒数
	 * @param cmin 経過した秒数
	 * @return 残り時間の文字列
	 */
	public String setGrowTime( int gmin, int cmin )
	{
		String resultText = "";

		// A negative elapsed time counts as zero.
		if( cmin < 0 ){
			cmin = 0;
		}

		int restTime = gmin - cmin;

		// Elapsed time past the goal counts as zero seconds left.
		if ( restTime <= 0 )
		{
			restTime = 0;
		}

		// dd holds hours, hh minutes and mm seconds: 3725 seconds gives 1, 2 and 5, which formats
		// as 1h02m05s.
		int dd = restTime / ( 3600 );
		int hh = (restTime % 3600) / 60;
		int mm = restTime % 60;

		if ( dd > 0 )
		{
			// 1時間以上
			resultText = String.format(Locale.getDefault(), "%dh%02dm%02ds", dd, hh, mm );
		}
		else if ( hh > 0 )
		{
			// 1分以上
			resultText = String.format( Locale.getDefault(), "%dm%02ds", hh, mm );
		}
		else
		{
			// At zero the label is empty; the timer then replaces it with complete!.
			if (mm == 0) {
				resultText = "";
			} else {
				// 1秒以上
				resultText = String.format(Locale.getDefault(), "%ds", mm);
			}
		}

		return resultText;
	}
}
