/*
 * Shows a login bonus card as a grid of seven-cell rows, one cell per entry in the bonus data,
 * then plays a short scripted effect sequence over today's cell. On each attach the views are
 * sized from the screen width, the grid and today's four-frame scratch animation are built, and
 * the effect script starts from its first step. doNextEffect runs one step per call: instant steps
 * call it again at once, while waiting steps resume it later from a Timer task posted back through
 * a Handler or from an animation end listener. prepare must run before attach, because the grid,
 * the animation and the script all read the model it stores. Detaching cancels the timer, moves
 * the script past its end and releases the rebuilt resources.
 */
package jp.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.RecyclableButton;

public class LoginBonusDialog extends AbstractCommonDialog {

	private Context			context;
	private LayoutInflater	inflater;
	private Activity		owner;
	/**
	 * Filled by makeScratchTable; the scratch step looks up today's cell in it by the tag
	 * "cell_<index>".
	 */
	TableLayout				table;
	
	/**
	 * At most one live timer: every step that schedules a delay cancels the previous one first,
	 * and the task clears the field when it fires.
	 */
	private Timer mTimer;
	private DelayTimerTask delayTimerTask = null;
	
	ImageCacheManager iconImageManager;
	/**
	 * Gates dismissal by the close button and Back; set by any window focus change and by the
	 * popup step, cleared in the constructor, in prepare and after each dismissal.
	 */
	private boolean isShowResultPopup = false;
	private boolean isShowResultPopupDone = false;
	/**
	 * Holds one entry per day in datas, with targetidx as today's index; rewards.get(0) is what
	 * today's cell shows.
	 */
	private CommonMessageM.CommonMessageData loginBonusModel;
	
	/**
	 * Rebuilt on every attach; its frame bitmaps are recycled on detach.
	 */
	private AnimationDrawable scratchAnim = null;
	private RmpManager rmpManager = null;
	
	/**
	 * Clicks made before isShowResultPopup is set do nothing, so the dialog stays up until that
	 * flag is on.
	 */
	private View.OnClickListener	onClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShowResultPopup) {
				DebugManager.printLog("------------- dismiss -----------");
				dismiss();
				
				isShowResultPopup = false;
				isShowResultPopupDone = false;
			}
		}
	};
	
	public LoginBonusDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_login_bonus);
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// owner stays null when the context is not an Activity; the image cache and the popup step
		// both use it.
		owner = (context instanceof Activity) ? (Activity) context : null;
		
		iconImageManager = ImageCacheManager.getInstance(owner);
		
		isShowResultPopup = false;
		isShowResultPopupDone = false;
		
		Button btn_close				= (Button) findViewById(R.id.i_btn_close);
		
		btn_close.setOnClickListener(onClickListener);
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		isShowResultPopup = false;
		isShowResultPopupDone = false;
		
		loginBonusModel = (CommonMessageM.CommonMessageData) data.get("userdata2");
		if (loginBonusModel == null) {
			return;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugManager.printLog("---------- onWindowFocusChanged -----------");
		if (!isShowResultPopup) {
			isShowResultPopup = true;
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// A pending timed step must not run the script once the dialog is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// doNextEffect pre-increments and only runs while the index is below the length, so a
		// timer runnable or animation end that is already queued turns into a no-op instead of
		// touching released views.
		currentEffectIndex = effectScript.length;
		
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		
		if (scratchAnim != null) {
			// The frame count is read first so each decoded frame bitmap can be recycled after the
			// animation stops; with an unknown seal id the animation has no frames and the loop is
			// skipped.
			int fnum = scratchAnim.getNumberOfFrames();
			scratchAnim.stop();
			scratchAnim.setCallback(null);
			
			for (int i=0; i < fnum; i++) {
				Drawable frame = scratchAnim.getFrame(i);
				if (frame instanceof BitmapDrawable) {
					frame.setCallback(null);
					((BitmapDrawable)frame).getBitmap().recycle();
				}
			}
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
    	final ImageView img_finish = (ImageView) findViewById(R.id.i_img_complete);
		// Stays hidden until the complete step fades it in.
		img_finish.setVisibility(View.GONE);
	
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		rmpManager = new RmpManager(context, getWindow());
		rmpManager.addSrcBitmap(R.id.i_img_complete, R.drawable.img_loginbonus_thx);
		
		fitLayout();
		makeScratchTable();
		makeScratchAnimation();
		
		currentEffectIndex = -1;
		doNextEffect();
	}
	
	@Override
	public void onBackPressed() {
		if (isShowResultPopup) {
			DebugManager.printLog("------------- dismiss -----------");
			dismiss();
			isShowResultPopup = false;
			isShowResultPopupDone = false;
		}
	}
	
	/**
	 * Chooses four frames by today's seal id, e.g. seal 3 gives bgi_scratch_03_01 through _04,
	 * each shown 200 ms, 800 ms in all; any id outside 1 to 5 returns with an empty
	 * AnimationDrawable that the scratch step still starts.
	 */
	private void makeScratchAnimation() {
		int delay = 200;
		BitmapDrawable frame1, frame2, frame3, frame4;
		Bitmap bmp;
		
		scratchAnim = new AnimationDrawable();
		
		// Requires targetidx to be a valid index into datas, or get throws.
		int sealid = loginBonusModel.datas.get(loginBonusModel.targetidx).sealid;
		Resources res = context.getResources();
		switch(sealid) {
		case 1:
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_01_01);
			frame1 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_01_02);
			frame2 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_01_03);
			frame3 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_01_04);
			frame4 = new BitmapDrawable(res, bmp);
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_02_01);
			frame1 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_02_02);
			frame2 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_02_03);
			frame3 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_02_04);
			frame4 = new BitmapDrawable(res, bmp);
			break;
		case 3:
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_03_01);
			frame1 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_03_02);
			frame2 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_03_03);
			frame3 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_03_04);
			frame4 = new BitmapDrawable(res, bmp);
			break;
		case 4:
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_04_01);
			frame1 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_04_02);
			frame2 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_04_03);
			frame3 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_04_04);
			frame4 = new BitmapDrawable(res, bmp);
			break;
		case 5:
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_05_01);
			frame1 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_05_02);
			frame2 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_05_03);
			frame3 = new BitmapDrawable(res, bmp);
			bmp = BitmapFactory.decodeResource(res, R.drawable.bgi_scratch_05_04);
			frame4 = new BitmapDrawable(res, bmp);
			break;
		default:
			return;
		}
		
		scratchAnim.addFrame(frame1, delay);
		scratchAnim.addFrame(frame2, delay);
		scratchAnim.addFrame(frame3, delay);
		scratchAnim.addFrame(frame4, delay);
		// One-shot, so the cell keeps showing the last frame when the animation ends.
		scratchAnim.setOneShot(true);
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}
	
	/**
	 * run executes on the Timer's own thread; the Handler is created when the task is constructed
	 * inside doNextEffect, so posting moves the next step back onto that thread.
	 */
	private class DelayTimerTask extends TimerTask {
	    private Handler handler = new Handler();
	    public DelayTimerTask() {
	    }
	    public void run() {
	        handler.post(new Runnable(){
	            @Override
	            public void run() {
	            	// Cleared first so the next step sees no live timer to cancel.
	            	mTimer = null;
	            	doNextEffect(); // Timer終了
	            }
	         });
	    }
	}
	
	private class EffectScriptData {
        /**
         * Only id and param3 are kept; param3 is a delay in milliseconds for the timer steps and a
         * sound id for the sound step.
         */
        public EffectScriptData(int id, int param1, int param2, int param3, int param4) {
            this.id = id;
            this.param3 = param3;
        }
        public int id;
        public int param3;
    }
	
	// エフェクト制御
	private static final int EFFECT_TIMER			= 1; // duration待つ
	private static final int EFFECT_ACTION_WAIT		= 0; // エフェクト待機
	private static final int EFFECT_ACTION_CONTINUE	= 1;
	private static final int EFFECT_FINISH			= 2;
	private static final int EFFECT_SCRATCH			= 3;
	private static final int EFFECT_SHOWPOPUP		= 5;
	private static final int EFFECT_SOUND			= 6;
	private static final int EFFECT_COMPLETE		= 7;
	private static final int EFFECT_COMPLETETIMER	= 8;
	
	/**
	 * -1 means not started; doNextEffect increments before reading, so the first call runs entry
	 * 0.
	 */
	private int currentEffectIndex = -1;
	
	/**
	 * Trace on a day that is not the last: a 2000 ms wait, the sound, the scratch animation plus a
	 * 2000 ms wait, then the complete and complete-timer steps skip straight through, the result
	 * popup opens and finish stops the chain. On the last day a 1000 ms fade-in and a further 2000
	 * ms wait come before the popup.
	 */
	private final EffectScriptData[] effectScript = new EffectScriptData[] {
			//	    	id
			//	    	|					param1
			//	    	|					|					param2
			//	    	|					|					|				param3 		param4
			//	    	|					|					| 				|			|
			new EffectScriptData(EFFECT_TIMER,			EFFECT_ACTION_WAIT,	0,					2000,		0),	
			new EffectScriptData(EFFECT_SOUND, 			EFFECT_ACTION_WAIT,	1,					26,			0),
			new EffectScriptData(EFFECT_SCRATCH, 		EFFECT_ACTION_WAIT,	0,					0,			0),	
			new EffectScriptData(EFFECT_COMPLETE, 		EFFECT_ACTION_WAIT,	0,					0,			0),
			new EffectScriptData(EFFECT_COMPLETETIMER,	EFFECT_ACTION_WAIT,	0,					2000,		0),	
			new EffectScriptData(EFFECT_SHOWPOPUP, 		EFFECT_ACTION_WAIT,	1,					0,			0),
			new EffectScriptData(EFFECT_FINISH, 		EFFECT_ACTION_WAIT,	1,					0,			0),
	};

	/**
	 * Attached only to the complete image's animation, so its end moves the script on.
	 */
	private Animation.AnimationListener effectAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			doNextEffect();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Immediate steps recurse into the next one; timer and animation steps return and are resumed
	 * later; finish and unknown ids end the chain, and an index past the script does nothing.
	 */
	private void doNextEffect() {

		EffectScriptData data;
		int duration;

		currentEffectIndex++;

		if (currentEffectIndex < effectScript.length) {

			data = effectScript[currentEffectIndex];

			switch (data.id) {
			case EFFECT_FINISH:
				break;
				
			case EFFECT_COMPLETE:
				// True when today is not the last entry, e.g. 7 entries with targetidx 4; only
				// targetidx 6 falls through to show the complete image.
				if (loginBonusModel.targetidx < loginBonusModel.datas.size()-1) {
					doNextEffect();
					break;
				}
				ImageView iv = (ImageView) findViewById(R.id.i_img_complete);
				
				AnimationSet anim = new AnimationSet(true);
				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				
				int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
				// With a 1080 px wide screen the image moves from 216 px below to 108 px above its
				// laid-out place while fading in over 1000 ms; fill-after keeps it in the end
				// position.
				TranslateAnimation translate = new TranslateAnimation(0, 0, (int)(x_px*0.2), -(int)(x_px*0.1));

				// セット
				anim.addAnimation(alpha);
				anim.addAnimation(translate);
				anim.setDuration(1000);
				anim.setFillAfter(true);

				// 始動
				iv.startAnimation(anim);
				// Set right after startAnimation, which still catches the end, because the
				// animation only runs on later frames.
				anim.setAnimationListener(effectAnimListener);
				
				iv.setVisibility(View.VISIBLE);
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_LOGINBONUS_COMPLETE);
				
				break;
					
			case EFFECT_TIMER:
				duration = data.param3;
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				// A daemon timer, so its thread does not keep the process alive.
				mTimer = new Timer(true);
				delayTimerTask = null;
				delayTimerTask = new DelayTimerTask();
				mTimer.schedule(delayTimerTask, duration);
				break;
				
			case EFFECT_COMPLETETIMER:
				// Same last-day test as the complete step, so the extra wait only follows the
				// complete animation.
				if (loginBonusModel.targetidx < loginBonusModel.datas.size()-1) {
					doNextEffect();
					break;
				}
					
				duration = data.param3;
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer(true);
				delayTimerTask = null;
				delayTimerTask = new DelayTimerTask();
				mTimer.schedule(delayTimerTask, duration);
				break;
				
			case EFFECT_SCRATCH:
				// テーブルから表示対象のview取得
				View v = table.findViewWithTag("cell_" + loginBonusModel.targetidx);
				// With no matching cell the scratch is skipped and the script goes on.
				if (v == null) {
					doNextEffect();
					break;
				}
				// アニメを適用するview取得
				View v_scratch = v.findViewById(R.id.i_view_scratch);
				// Replaces the cell's cover bitmap set in setScratchData; the script then waits
				// 2000 ms, longer than the 800 ms animation.
				setBackground(v_scratch, scratchAnim);
				scratchAnim.start();
				
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer(true);
				delayTimerTask = null;
				delayTimerTask = new DelayTimerTask();
				mTimer.schedule(delayTimerTask, 2000);
				
				break;
				
				
			case EFFECT_SHOWPOPUP:
				// The result dialog gets the model under "content" and its id under "userdata"; it
				// is only shown while the owner is not finishing, but the flag is set and the
				// script goes on either way.
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("content", loginBonusModel);
				bundle.putInt("userdata", DID_LOGINBONUS_RESULT);
				
				if (!owner.isFinishing()) {
					// モーダルダイログ
					owner.showDialog(DID_LOGINBONUS_RESULT, bundle);
				}
				isShowResultPopup = true;
				
				doNextEffect();
				break;
				
			case EFFECT_SOUND:
				// param3 is passed straight to the sound manager as its sound id.
				int soundid = data.param3;
				SoundEffectManager.getInstance().playSoundEffects(soundid);
				doNextEffect();
				break;
				
			default:
				break;
			}
		}
	}
	
	private void makeScratchTable() {
		int daynum = loginBonusModel.datas.size();
		// Rounds up to whole weeks: 10 days give (9 / 7) + 1 = 2 rows; with 0 days Java truncates
		// -1 / 7 to 0, giving one row.
		int weeknum = ((daynum-1) / 7) + 1;
		
		ImageView iv_bg = (ImageView) findViewById(R.id.i_img_bg);
		// Without a positive bonusid the layout's own background stays.
		if (loginBonusModel.bonusid > 0) {
			String path = PC_ItemFolderPolicy.getImagePathLoginBonusBG(loginBonusModel.bonusid);
			iconImageManager.findFromLocal(path, iv_bg, false);
		}

		table = (TableLayout) findViewById(R.id.i_lay_scratch);
		// Cleared so that attaching again does not stack a second set of rows.
		table.removeAllViews();
		
		for (int w=0; w<weeknum; w++) {
			TableRow tableRow = new TableRow(context);
			int st_d = w * 7;
			int ed_d = st_d + 7;
			
			for (int d=st_d; d<ed_d; d++) {
				// Added to the row before fitLayoutItem, since the view only gets
				// TableRow.LayoutParams, which that method casts to, once a TableRow adds it.
				View v = inflater.inflate(R.layout.itm_loginbonus_item, null);
				tableRow.addView(v);
				v = fitLayoutItem(v);
				v.setTag("cell_" + d);
				
				// Cells past the last day still take up space but stay invisible, so every row
				// keeps seven columns; 10 days leave cells 10 to 13 blank.
				if (d >= daynum) {
					v.setVisibility(View.INVISIBLE);
				} else {
					setScratchData(v, d);
				}
			}
			
			table.addView(tableRow, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}

	}
	
	/**
	 * テーブル各マスのデータ設定
	 * @param v
	 * @param d
	 */
	private void setScratchData(View v, int d) {
		// Seal 0 gets the cover bitmap and seals 1 to 5 the first frame of their scratch set; any
		// other id leaves the background as inflated.
		View v_scratch = v.findViewById(R.id.i_view_scratch);
		int sealid = loginBonusModel.datas.get(d).sealid;
		
		switch (sealid) {
		case 0:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_cover);
			break;
		case 1:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_01_01);
			break;
		case 2:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_02_01);
			break;
		case 3:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_03_01);
			break;
		case 4:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_04_01);
			break;
		case 5:
			rmpManager.addBackgroundBitmap(v_scratch, R.drawable.bgi_scratch_05_01);
			break;
		default:
			break;
		}
		
		ImageView iv = (ImageView) v.findViewById(R.id.i_img_itemthumb);
		String itemkind = null;
		String itemtype = null;
		int itemno = 0;
		
		// Past days show their own item, today shows the first reward, and later days keep
		// itemkind null and show no thumbnail.
		if (d < loginBonusModel.targetidx) {
			itemkind = loginBonusModel.datas.get(d).itemkind;
			itemtype = loginBonusModel.datas.get(d).itemtype;
			itemno = loginBonusModel.datas.get(d).itemno;

		} else if (d == loginBonusModel.targetidx) {
			// 当日分は報酬を表示
			itemkind = loginBonusModel.rewards.get(0).itemkind;
			itemtype = loginBonusModel.rewards.get(0).itemtype;
			itemno = loginBonusModel.rewards.get(0).itemno;
			
		}
		
		if (itemkind != null) {
			// Kinds D and G use bundled icons; every other kind goes through getThumbPath and the
			// image cache.
			if ("D".equals(itemkind)) {
				rmpManager.addSrcBitmap(iv, R.drawable.ico_reward_dona);

			} else if ("G".equals(itemkind)) {
				rmpManager.addSrcBitmap(iv, R.drawable.ico_reward_gt_1);

			} else { // 衣装、アクセサリ（U）、宇宙人（P）、ルーム小物、壁紙（R、F、S、I）
				String path = getThumbPath(itemkind, itemtype, itemno);
				iconImageManager.findFromLocal(path, iv, false);
			}
		}
	}
	
	/**
	 * アイテムの画像ファイルパス取得
	 * @param itemkind
	 * @param itemtype
	 * @param itemno
	 * @return
	 */
	private String getThumbPath(String itemkind, String itemtype, int itemno) {
		// Builds a name from number and type, e.g. kind U, itemno 12 and type "a" give "12_a"; a
		// kind that matches no branch returns null.
		String path = null;
		// 衣装、アクセサリ（U）、宇宙人（P）、ルーム小物、壁紙（R、F、S、I）
		if ("U".equals(itemkind)) { // 衣装、アクセサリ
			path = PC_ItemFolderPolicy.itemImagePathWithName(itemno + "_" + itemtype);
		} else if ("P".equals(itemkind)) { // 宇宙人
			path = PC_ItemFolderPolicy.planetImagePathWithName(itemno + "_" + itemtype);
		} else if ("R".equals(itemkind) || "F".equals(itemkind) || "S".equals(itemkind) || "I".equals(itemkind)) {
			// ルーム小物、壁紙
			path = PC_ItemFolderPolicy.objectImagePathWithName(itemno, itemtype);
		}
		return path;
	}
	
	private View fitLayoutItem(View v) {
		// Every size is a fraction of the screen width; at 1080 px a cell is 128 by 145 with a 3
		// px margin on each side, so seven cells take 7 × 134 = 938 px.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		TableRow.LayoutParams trlp = (TableRow.LayoutParams) v.getLayoutParams();
		trlp.width = (int)(x_px * 0.1188);
		trlp.height = (int)(x_px * 0.1344);
		int margin = (int)(x_px * 0.003);
		trlp.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(trlp);
		
		ImageView iv = (ImageView) v.findViewById(R.id.i_img_itemthumb);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) iv.getLayoutParams(); 
		// At 1080 px the thumbnail is 118 by 114, a little smaller than its 128 by 145 cell.
		fllp.width = (int)(x_px * 0.11);
		fllp.height = (int)(x_px * 0.106);
		iv.setLayoutParams(fllp);
		
		View v_scratch = v.findViewById(R.id.i_view_scratch);
		fllp = (FrameLayout.LayoutParams) v_scratch.getLayoutParams();
		fllp.width = (int)(x_px * 0.1188);
		fllp.height = (int)(x_px * 0.1344);
		v_scratch.setLayoutParams(fllp);
		return v;
	}

	private void fitLayout() {
		// At 1080 px the background is 1012 by 1383, wide enough for the 938 px rows that
		// fitLayoutItem builds.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout.LayoutParams fllp;
		
		ImageView iv = (ImageView) findViewById(R.id.i_img_bg);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams(); 
		fllp.width = (int)(x_px * 0.9375);
		fllp.height = (int)(x_px * 1.2813);
		iv.setLayoutParams(fllp);
		
		ImageView iv1 = (ImageView) findViewById(R.id.i_img_complete);
		fllp = (FrameLayout.LayoutParams) iv1.getLayoutParams();
		fllp.width = (int)(x_px * 0.9344);
		fllp.height = (int)(x_px * 0.65);
		iv1.setLayoutParams(fllp);
		
		RecyclableButton rcbtn = (RecyclableButton) findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) rcbtn.getLayoutParams(); 
		fllp.width = (int)(x_px * 0.1125);
		fllp.height = (int)(x_px * 0.1219);
		rcbtn.setLayoutParams(fllp);
		rcbtn.setBackground(0, R.drawable.btn_pop_close_on, R.drawable.btn_pop_close_off, 0);
	}
	
	@TargetApi(16)
	public static View setBackground(View v, Drawable d) {
		if (Util.hasJellyBean()) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
		return v;
	}

}
