/*
 * Shows a login-bonus stamp card as a dialog: a grid of day cells built from the model given to
 * prepare, a scripted animation that stamps the current day, an optional completion image, and
 * then a result dialog opened on the owning Activity. prepare must run before the window attaches,
 * because onAttachedToWindow lays out and builds the table from that model and resets the script
 * index to -1. The first focus gain starts doNextEffect. Each step then advances at once, after a
 * Timer delay posted back through a Handler, or from an animation-end listener.
 */
package jp.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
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
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.RecyclableButton;

//----------------------------------------------------------------------------------------------------
public class LoginStampDialog extends AbstractCommonDialog{
    /**
     * Loads item, cover, stamp and background images by local path into the views; it is obtained
     * for owner, which is null when the context is not an Activity.
     */
    ImageCacheManager iconImageManager;
    private Context context;
    private Activity owner;
    private LayoutInflater inflater;
    /**
     * Scale from the 640-pixel design width to the screen, fixed at construction; on a 1080-wide
     * screen it is 1.6875, so a 114-unit cell becomes (int) 192.375 = 192 px.
     */
    private double mFactorSW = (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f);
    /**
     * Pending delay for the current timer step; it is set back to null when its task fires, and
     * cancelled before a new delay is scheduled, so at most one delay from this dialog is pending.
     */
    private Timer mTimer;
    private DelayTimerTask delayTimerTask = null;
    /**
     * True from attach until a dismiss through the close button or back key; both handlers ignore
     * input while it is false.
     */
    private boolean isShowPopup = false;

    /**
     * Stamp grid placement and cell size in 640-based design units, each multiplied by mFactorSW;
     * 570 = 5 × 114 and 456 = 4 × 114, so the area holds five columns and four rows of cells.
     */
    private static final int STAMPX = 13;
    private static final int STAMPY = 344;
    private static final int STAMPWIDTH = 570;
    private static final int STAMPHEIGHT = 456;
    private static final int CELLWIDTH = 114;
    private static final int CELLHEIGHT = 114;
    /**
     * Step kinds stored in effectScript and dispatched by the switch in doNextEffect.
     */
    private static final int EFFECT_TIMER = 1;
    private static final int EFFECT_ACTION_WAIT = 0;
    private static final int EFFECT_ACTION_CONTINUE = 1;
    private static final int EFFECT_FINISH = 2;
    private static final int EFFECT_SCRATCH = 3;
    private static final int EFFECT_SCRATCH_2 = 4;
    private static final int EFFECT_SHOWPOPUP = 5;
    private static final int EFFECT_SOUND = 6;
    private static final int EFFECT_COMPLETE = 7;
    private static final int EFFECT_COMPLETETIMER = 8;

    private TableLayout table;
    private RmpManager rmpManager = null;
    private ImageView imgBg;
    private ImageView imgNewStamp;
    private ImageView imgNewStampAni;
    private RecyclableButton btnClose;
    private FrameLayout flBg;
    /**
     * Login-bonus data from prepare: datas fills the grid, sno is the day being stamped counting
     * from 1, and the first reward picks the result dialog.
     */
    private CommonMessageM.CommonMessageData loginBonusModel;
    //----------------------------------------------------------------------------------------------------
    public LoginStampDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_login_stamp);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null when the context is not an Activity; the popup step calls owner.isFinishing and
        // owner.showDialog, so that step needs an Activity context.
        this.owner = context instanceof Activity ? (Activity) context : null;
        iconImageManager = ImageCacheManager.getInstance(owner);
        // close
        ((Button) findViewById(R.id.i_btn_close)).setOnClickListener(onClickListener);
    }

    //----------------------------------------------------------------------------------------------------
    @Override
    public void prepare(Bundle data) {
        super.prepare(data);
        isShowPopup = false;
        // Read from key "userdata2"; onAttachedToWindow dereferences it in fitLayout and
        // makeStampTable, so the bundle must carry it before the dialog is attached.
        loginBonusModel = (CommonMessageM.CommonMessageData) data.get("userdata2");
        if(loginBonusModel != null && loginBonusModel.datas != null && loginBonusModel.datas.size() != 0 ){
            // With at least one day, the director's dismiss flag is cleared, and while it stays
            // false the close button and back key leave the dialog open.
            PocketColonyDirector.getInstance().setIfLoginBounsDismiss(false);

        }
    }

    //----------------------------------------------------------------------------------------------------
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugManager.printLog("debug02" ," -onAttachedToWindow  1111");
        ((ImageView)findViewById(R.id.i_img_complete)).setVisibility(View.GONE);
        // A previous RmpManager is cleared before a new one is bound to this window, so
        // re-attaching never keeps two.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        rmpManager = new RmpManager(context, getWindow());
        rmpManager.addSrcBitmap(R.id.i_img_complete, R.drawable.img_loginbonus_thx);
        // レイアウト
        fitLayout();
        // Runs after fitLayout, which assigns btnClose, flBg and the stamp views later used by the
        // focus handler and the effect script.
        makeStampTable();
        isShowPopup = true;
        // Resetting to -1 lets the next focus gain restart the script from step 0 on every attach.
        currentEffectIndex = -1;
        DebugManager.printLog("debug02" ," -onAttachedToWindow  last ");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The script starts on the first focus gain after attach, when the index moves from -1 to
        // step 0. Later focus gains do not advance it.
        if(hasFocus && currentEffectIndex < 0){
            doNextEffect();
            DebugManager.printLog("debug04", "--doNextEffect( start ) --focus :  " + hasFocus);
        }else{
            DebugManager.printLog("debug04", "--doNextEffect( start ) --focus :  " + hasFocus);
        }
        // Runs on every focus change, so btnClose must already have been assigned by fitLayout
        // during attach.
        btnClose.setEnabled(true);
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onDetachedFromWindow() {
        // Releasing here means a later attach always starts with a fresh RmpManager.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        super.onDetachedFromWindow();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored unless the popup is shown and the director allows dismissal; isShowPopup
        // is cleared so a second press does nothing.
        if (isShowPopup) {
            if (PocketColonyDirector.getInstance().isIfLoginBounsDismiss()) {
                DebugManager.printLog("------------- dismiss -----------");
                dismiss();
                isShowPopup = false;
            }
        }
    }

    @Override
    public void finalize(){
        super.finalize();
    }
    //----------------------------------------------------------------------------------------------------
    private class DelayTimerTask extends TimerTask {
        private Handler handler = new Handler();

        public void run() {
            // advance the effect script on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before advancing so the next timer step does not try to cancel a
                    // Timer whose task has already run.
                    mTimer = null;
                    doNextEffect();
                }
            });

        }

    }

    /**
     * One script step: id is the step kind and value its parameter, a delay in milliseconds for
     * timer steps.
     */
    private class EffectScriptData {
        public int id, value;

        public EffectScriptData(int id, int action, int aniOrder, int value,
                                int sound) {
            this.id = id;
            this.value = value;
        }
    }

    /**
     * Index of the step being run; -1 means not started, and doNextEffect increments before
     * reading, so the first call runs step 0.
     */
    private int currentEffectIndex = -1;
    /**
     * Steps in order: waits of 300, 300 and 700 ms (1300 ms in all), the stamp drop, the stamp
     * fade with frame shake, the completion image and a 1000 ms hold (both only when sno is 20),
     * the result popup, and the finish step, which ends the chain.
     */
    private final EffectScriptData[] effectScript = new EffectScriptData[]{

            // 待機
            new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 300, 0),
            new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 300, 0),
            new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 700, 0),

            // 移動スタンプに対してエフェクト
            new EffectScriptData(EFFECT_SCRATCH, EFFECT_ACTION_WAIT, 0, 0, 0),
            new EffectScriptData(EFFECT_SCRATCH_2, EFFECT_ACTION_WAIT, 0, 0, 0),

            // 完了画像
            new EffectScriptData(EFFECT_COMPLETE, EFFECT_ACTION_WAIT, 0, 0, 0),

            // 1秒後
            new EffectScriptData(EFFECT_COMPLETETIMER, EFFECT_ACTION_WAIT, 0,  1000, 0),

            // ログインボーナス開く
            new EffectScriptData(EFFECT_SHOWPOPUP, EFFECT_ACTION_WAIT, 1, 0, 0),

            // 終了
            new EffectScriptData(EFFECT_FINISH, EFFECT_ACTION_WAIT, 1, 0, 0),
    };

    /**
     * Listens to the frame shake in EFFECT_SCRATCH_2: the fixed stamp appears as the shake starts,
     * and at its end the animated stamp is hidden and the script advances.
     */
    private Animation.AnimationListener stampAnimListener_2 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
            imgNewStamp.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            imgNewStampAni.setVisibility(View.GONE);
            doNextEffect();
        }
    };
    /**
     * Advances the script when the stamp-drop or completion animation ends.
     */
    private Animation.AnimationListener effectAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            doNextEffect();
        }
    };


    /**
     * Runs the next step and returns; a step either recurses at once, schedules a delay, or starts
     * an animation whose listener calls back here. Past the last step a call does nothing, and the
     * finish step makes no further call, so the chain stops there.
     */
    private void doNextEffect() {
        currentEffectIndex++;
        if (currentEffectIndex < effectScript.length) {
            EffectScriptData data = effectScript[currentEffectIndex];
            DebugManager.printLog("debug02", " -- doNextEffect()  data.id : " + data.id);
            switch (data.id) {
                case EFFECT_TIMER: {
                    // TIMER
                    int delay = data.value;

                    // Only one delay may be pending; a leftover Timer is cancelled before a new
                    // daemon Timer runs the task once after delay ms.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mTimer = new Timer(true);
                    delayTimerTask = null;
                    delayTimerTask = new DelayTimerTask();
                    mTimer.schedule(delayTimerTask, delay);
                }
                break;

                // Plays the sound id held in value and moves on without waiting.
                case EFFECT_SOUND: {
                    int soundid = data.value;
                    SoundEffectManager.getInstance().playSoundEffects(soundid);
                    doNextEffect();
                }
                break;

                // The close button is enabled on every day; sno 20 shows the completion image, and
                // any other day skips straight to the next step.
                case EFFECT_COMPLETE: {
                    btnClose.setEnabled(true);
                    if (loginBonusModel.sno != 20){
                        doNextEffect();
                    }else{
                        ImageView iv = (ImageView) findViewById(R.id.i_img_complete);

                        AnimationSet anim = new AnimationSet(true);
                        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
                        // Moves vertically from 20% of screen width below its place to 10% above
                        // while fading in; on a 640-wide screen that is from +128 px to -64 px.
                        TranslateAnimation translate = new TranslateAnimation(0, 0, (int)(x_px*0.2), -(int)(x_px*0.1));
                        anim.addAnimation(alpha);
                        anim.addAnimation(translate);
                        // fillAfter keeps the image at its end position and full opacity after the
                        // 1000 ms run, and effectAnimListener then advances.
                        anim.setDuration(1000);
                        anim.setFillAfter(true);

                        iv.startAnimation(anim);
                        anim.setAnimationListener(effectAnimListener);
                        iv.setVisibility(View.VISIBLE);
                        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_LOGINBONUS_COMPLETE);
                    }
                }
                break;

                // For sno 20 this holds the completion image for 1000 ms with a timer like
                // EFFECT_TIMER; other days pass straight through.
                case EFFECT_COMPLETETIMER: {
                    if (loginBonusModel.sno != 20){
                        doNextEffect();
                    }else{
                        // TIMER
                        int delay = data.value;

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mTimer = new Timer(true);
                        delayTimerTask = null;
                        delayTimerTask = new DelayTimerTask();
                        mTimer.schedule(delayTimerTask, delay);
                    }
                }
                break;

                // Drops the animated stamp onto the current cell by scaling it from 3.5 times to
                // normal size about its centre in 200 ms at full opacity, then effectAnimListener
                // advances; without the view the step is skipped.
                case EFFECT_SCRATCH: {
                    if (imgNewStampAni == null) {
                        doNextEffect();
                    } else {
                        AnimationSet anim = new AnimationSet(true);
                        AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
                        ScaleAnimation scaleAni = new ScaleAnimation(
                                3.5f, 1.0f, 3.5f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.addAnimation(alpha);
                        anim.addAnimation(scaleAni);
                        anim.setDuration(200);
                        anim.setFillAfter(true);

                        imgNewStampAni.startAnimation(anim);
                        anim.setAnimationListener(effectAnimListener);
                        imgNewStampAni.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case EFFECT_SCRATCH_2: {
                    if (imgNewStampAni == null) {
                        doNextEffect();
                    } else {
                        // 拡大しながら消えるエフェクト
                        AnimationSet anim = new AnimationSet(true);
                        // The animated stamp grows to 1.5 times while fading out over 200 ms; this
                        // set has no listener, so the script advances from the frame shake
                        // instead.
                        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                        ScaleAnimation scaleAni = new ScaleAnimation(
                                1.0f, 1.5f, 1.0f, 1.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.addAnimation(alpha);
                        anim.addAnimation(scaleAni);
                        anim.setDuration(200);
                        anim.setFillAfter(true);

                        imgNewStampAni.startAnimation(anim);

                        // フレームを揺らすエフェクト
                        AnimationSet animSetAll = new AnimationSet(true);
                        // Six 40 ms pieces start at 0, 40, 80, 120, 160 and 200 ms, so the shake
                        // lasts 240 ms; each rotates flBg about its centre by -0.6, 0.6, 0.4,
                        // -0.4, -0.2 or 0.2 degrees, and the first four also nudge it down 4 px
                        // and back, then 2 px and back.
                        AnimationSet animSet1 = new AnimationSet(true);
                        RotateAnimation animation_rotate_1 = new RotateAnimation(0, -0.6f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animSet1.addAnimation(animation_rotate_1);
                        TranslateAnimation animation_translate_1 = new TranslateAnimation(0, 0, 0, 4.0f);
                        animSet1.addAnimation(animation_translate_1);
                        animSet1.setDuration(40);
                        animSetAll.addAnimation(animSet1);

                        AnimationSet animSet2 = new AnimationSet(true);
                        RotateAnimation animation_rotate_2 = new RotateAnimation(0, 0.6f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animSet2.addAnimation(animation_rotate_2);
                        TranslateAnimation animation_translate_2 = new TranslateAnimation(0, 0, 4.0f, 0);
                        animSet2.addAnimation(animation_translate_2);
                        animSet2.setStartOffset(40);
                        animSet2.setDuration(40);
                        animSetAll.addAnimation(animSet2);

                        AnimationSet animSet3 = new AnimationSet(true);
                        RotateAnimation animation_rotate_3 = new RotateAnimation(0, 0.4f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animSet3.addAnimation(animation_rotate_3);
                        TranslateAnimation animation_translate_3 = new TranslateAnimation(0, 0, 0, 2.0f);
                        animSet3.addAnimation(animation_translate_3);
                        animSet3.setStartOffset(80);
                        animSet3.setDuration(40);
                        animSetAll.addAnimation(animSet3);

                        AnimationSet animSet4 = new AnimationSet(true);
                        RotateAnimation animation_rotate_4 = new RotateAnimation(0, -0.4f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animSet4.addAnimation(animation_rotate_4);
                        TranslateAnimation animation_translate_4 = new TranslateAnimation(0, 0, 2.0f, 0);
                        animSet4.addAnimation(animation_translate_4);
                        animSet4.setStartOffset(120);
                        animSet4.setDuration(40);
                        animSetAll.addAnimation(animSet4);

                        RotateAnimation animation_rotate_5 = new RotateAnimation(0, -0.2f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animation_rotate_5.setStartOffset(160);
                        animation_rotate_5.setDuration(40);
                        animSetAll.addAnimation(animation_rotate_5);

                        RotateAnimation animation_rotate_6 = new RotateAnimation(0, 0.2f, flBg.getWidth() / 2, flBg.getHeight() / 2);
                        animation_rotate_6.setStartOffset(200);
                        animation_rotate_6.setDuration(40);
                        animSetAll.addAnimation(animation_rotate_6);

                        animSetAll.setFillAfter(true);
                        flBg.startAnimation(animSetAll);

                        animSetAll.setAnimationListener(stampAnimListener_2);
                    }
                }
                break;

                // Opens the result dialog on owner when a first reward exists and the owner is not
                // finishing, then runs the finish step at once without waiting for that dialog;
                // rewards must hold at least one entry because get(0) is read.
                case EFFECT_SHOWPOPUP: {
                    if (loginBonusModel != null){
                        if (loginBonusModel.rewards != null && loginBonusModel.rewards.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("content", loginBonusModel);

                            // Any reward kind containing "C" opens dialog DID_LOGINBONUS_SPECIAL_RESULT, and all others
                            // open DID_LOGINBONUS_RESULT. The model goes in "content" and the id in "userdata".
                            // This requires owner to be an Activity.
                            if( loginBonusModel.rewards.get(0).itemkind.indexOf("C") > -1 ){
                                DebugManager.printLog("debug03"," 333333333 DID_LOGINBONUS_SPECIAL_RESULT ");
                                bundle.putInt("userdata", DID_LOGINBONUS_SPECIAL_RESULT);
                                if(!owner.isFinishing())
                                    owner.showDialog(DID_LOGINBONUS_SPECIAL_RESULT, bundle);
                            } else{
                                DebugManager.printLog("debug03"," 333333333 DID_LOGINBONUS_RESULT ");
                                bundle.putInt("userdata", DID_LOGINBONUS_RESULT);
                                if(!owner.isFinishing())
                                    owner.showDialog(DID_LOGINBONUS_RESULT, bundle);
                            }
                        }
                    }
                    doNextEffect();
                }
                break;

                case EFFECT_FINISH: {
                    // When the first reward kind contains "C", its time is copied into the startup
                    // auth's premiumtime; other kinds change nothing. No step follows, so the
                    // script stays finished until the next attach resets the index.
                    if (loginBonusModel != null && loginBonusModel.rewards != null && loginBonusModel.rewards.get(0) != null &&  loginBonusModel.rewards.get(0).itemkind != null &&  loginBonusModel.rewards.get(0).itemkind.indexOf("C") > -1 ){
                        DebugManager.printLog("debug02"," loging bonus  is on compian");
                        PocketColonyDirector.getInstance().getStartUpAuth().premiumtime = loginBonusModel.rewards.get(0).time;
                    }else{
                        DebugManager.printLog("debug02"," loging bonus not compian");
                    }
                }
                break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    /**
     * タッチイベント処理
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Dismisses only while the popup is shown and the director's flag allows it, then clears
        // isShowPopup so repeated taps are ignored.
        @Override
        public void onClick(View v) {
            DebugManager.printLog("debug02","--close btn onClickListener   ");
            if (isShowPopup) {
                if (PocketColonyDirector.getInstance().isIfLoginBounsDismiss()) {
                    DebugManager.printLog("------------- dismiss -----------");
                    dismiss();
                    isShowPopup = false;
                }
            }
        }
    };

    /**
     * Each cell is tagged "cell_" plus its index and shows its item thumbnail, a cover for kinds
     * U, P, R, F, S and I, and a check on days already collected.
     */
    private void makeStampTable(){
        int daynum = loginBonusModel.datas.size();;
        final int lineItemCount = 5;
        // Rounds up to whole rows of five: 20 days give 4 rows and 7 give 2 (cells 0–4 and 5–6);
        // an empty list gives ((0 - 1) / 5) + 1 = 1 row with no cells, since Java division
        // truncates toward zero.
        final int lineNum = ((daynum - 1) / lineItemCount) + 1;
        TableLayout.LayoutParams layoutParam = null;
        // テーブル
        table = (TableLayout) findViewById(R.id.i_lay_stamp);
        table.removeAllViews();
        for ( int w = 0 ; w < lineNum ; w++ ) {
            TableRow tableRow = new TableRow(context);

            int st_d = w * 5;
            int ed_d = st_d + 5;
            if (ed_d > daynum ){
                ed_d = daynum;
            }
            for( int d = st_d ; d < ed_d; d++ ){
                // Added to the row before fitLayoutItem, because that method casts its layout
                // params to TableRow.LayoutParams, which the view only gets once TableRow.addView
                // assigns default params.
                final View itemView = inflater.inflate(R.layout.itm_loginstamp_item , null);
                tableRow.addView(itemView);
                final View lo = fitLayoutItem(itemView);
                lo.setTag("cell_" + d);
                CommonMessageM.CommonMessageData.LoginBonusItem item = loginBonusModel.datas.get(d);

                ImageView itemIv = (ImageView) lo.findViewById(R.id.i_img_itemthumb);
                String path = getStampPath(item.itemkind, item.itemtype, item.itemno, item.count);
                iconImageManager.findFromLocal(path, itemIv, false);

                ImageView coverIv = (ImageView) lo.findViewById(R.id.i_img_itemcover);
                if ("U".equals(item.itemkind)
                        || "P".equals(item.itemkind)
                        || "R".equals(item.itemkind)
                        || "F".equals(item.itemkind)
                        || "S".equals(item.itemkind)
                        || "I".equals(item.itemkind)
                        ) {
                    String coverPath = PC_ItemFolderPolicy.loginBonusItemCover();
                    iconImageManager.findFromLocal(coverPath, coverIv, false);
                    // With a cover, the thumbnail shrinks to 88 × 88 design units at offset (20,
                    // 24) inside the 114-unit cell so the cover frames it.
                    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, itemIv,(int) (20 * mFactorSW), (int) (24 * mFactorSW), (int) (88 * mFactorSW), (int) (88 * mFactorSW));
                    coverIv.setVisibility(View.VISIBLE);
                } else {
                    coverIv.setVisibility(View.GONE);
                }
                // チェック
                ImageView checkIv = (ImageView) lo.findViewById(R.id.i_img_check);
                // Days before the one being stamped get a check: sno 7 checks cells 0 to 5 and
                // leaves cell 6 for the animated stamp; sno of 0 or 1 checks none.
                if ( loginBonusModel.sno > 0 && d < loginBonusModel.sno -1){// 　一番目も既にチェックが表示
                    String  checkPath = PC_ItemFolderPolicy.loginBonusStampCover();
                    iconImageManager.findFromLocal(checkPath , checkIv, false);
                    checkIv.setVisibility(View.VISIBLE);
                }else{
                    checkIv.setVisibility(View.GONE);
                }
            }
            // Each row is one cell tall, 114 design units scaled by mFactorSW.
            layoutParam = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    (int) (CELLHEIGHT * mFactorSW));
            table.addView(tableRow, layoutParam);
        }
    }

    /**
     * Exact kinds U, P, R, F, S, I, D and G are tested first, then any kind containing "C" gets
     * the chance-sticker path; anything else returns null. D and G use count instead of the item
     * number and type.
     */
    private String getStampPath(String itemkind, String itemtype, int itemno, int count) {
        String path = null;

        if ("U".equals(itemkind)) {
            path = PC_ItemFolderPolicy.itemImagePathWithName(itemno + "_" + itemtype);
        } else if ("P".equals(itemkind)) {
            path = PC_ItemFolderPolicy.planetImagePathWithName(itemno + "_" + itemtype);
        } else if ("R".equals(itemkind)
                || "F".equals(itemkind)
                || "S".equals(itemkind)
                || "I".equals(itemkind)) {
            path = PC_ItemFolderPolicy.objectImagePathWithName(itemno, itemtype);
        }else if ("D".equals(itemkind)) {
            path = PC_ItemFolderPolicy.loginBonusDona(count);
        }else if ("G".equals(itemkind)) {
            path = PC_ItemFolderPolicy.loginBonusGachaTicket(count);
        }else if (itemkind.indexOf("C") > -1) {
            path = PC_ItemFolderPolicy.loginBonusChanceSticker(itemkind);
        }

        return path;
    }

    /**
     * Sizes the cell and its thumbnail, cover and check images to one 114 × 114 design-unit
     * square; the params cast requires the view to be inside a TableRow already.
     */
    private View fitLayoutItem(final View v) {
        TableRow.LayoutParams trlp = (TableRow.LayoutParams) v.getLayoutParams();
        trlp.width = (int) (CELLWIDTH * mFactorSW);
        trlp.height = (int) (CELLHEIGHT * mFactorSW);
        v.setLayoutParams(trlp);
        // 画像
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_itemthumb), (int) (CELLWIDTH * mFactorSW), (int) (CELLHEIGHT * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_itemcover), (int) (CELLWIDTH * mFactorSW), (int) (CELLHEIGHT * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_check), (int) (CELLWIDTH * mFactorSW), (int) (CELLHEIGHT * mFactorSW));

        return v;
    }


    //----------------------------------------------------------------------------------------------------
    private void fitLayout() {
        //底
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), (int) (600 * mFactorSW), (int) (826 * mFactorSW));
        // 完　
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_complete), (int) (598 * mFactorSW), (int) (416 * mFactorSW));

        // 閉じる
       btnClose = (RecyclableButton)findViewById(R.id.i_btn_close);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(72*mFactorSW), (int)(78*mFactorSW));
        btnClose.setBackground(0, R.drawable.btn_pop_close_off_login, R.drawable.btn_pop_close_on, R.drawable.btn_pop_close_off_login);

        // This frame is the view shaken in EFFECT_SCRATCH_2, and its size sets the rotation pivot.
        flBg = (FrameLayout) findViewById(R.id.i_bg_frame);
        //スタンプのバック
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_stamp), (int) (STAMPX * mFactorSW), (int) (STAMPY * mFactorSW), (int) (STAMPWIDTH * mFactorSW), (int) (STAMPHEIGHT * mFactorSW));
        imgBg = (ImageView) findViewById(R.id.i_img_bg);
        // Background priority: a named bgimg first, then a positive dsid, else background 1; bgimg
        // must not be null, as isEmpty is called on it.
        if (!loginBonusModel.bgimg.isEmpty() && loginBonusModel.bgimg.length() > 0) {
            String path = PC_ItemFolderPolicy.getImagePathLoginStampBGIMG( loginBonusModel.bgimg );
            iconImageManager.findFromLocal(path, imgBg, false);
        }else {
            if ( loginBonusModel.dsid > 0 ){
                String path = PC_ItemFolderPolicy.getImagePathLoginStampBG( loginBonusModel.dsid );
                iconImageManager.findFromLocal(path, imgBg, false);
            }else{ // 　１番を取り敢えずロード
                String path = PC_ItemFolderPolicy.getImagePathLoginStampBG( 1 );
                iconImageManager.findFromLocal(path, imgBg, false);
            }
        }

        //　移動スタンぷ
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_stamp), (int) (CELLWIDTH * mFactorSW), (int) (CELLHEIGHT * mFactorSW));
        // The fixed and animated stamps both load the stamp cover image and start hidden; the
        // script reveals them.
        imgNewStamp = (ImageView) findViewById(R.id.i_img_new_stamp);
        String  stampPath = PC_ItemFolderPolicy.loginBonusStampCover();
        iconImageManager.findFromLocal(stampPath , imgNewStamp, false);
        imgNewStamp.setVisibility(View.GONE);

        // エフェクト　スタンぷ
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_stamp_ani), (int) (CELLWIDTH * mFactorSW), (int) (CELLHEIGHT * mFactorSW));
        imgNewStampAni = (ImageView) findViewById(R.id.i_img_new_stamp_ani);

        String  stampAniPath = PC_ItemFolderPolicy.loginBonusStampCover();
        iconImageManager.findFromLocal(stampAniPath , imgNewStampAni, false);
        imgNewStampAni.setVisibility(View.GONE);

        int line = 0;
        int lintCount = 0;
        if (loginBonusModel.sno > 1) { // 　一番目を　　既にチェックが表示
            line = (loginBonusModel.sno -1) / 5;
            lintCount = (loginBonusModel.sno -1) % 5;
        }
        DebugManager.printLog("debug02","line" + line);
        DebugManager.printLog("debug02","lintCount" + lintCount);
        // Both stamps sit over that cell; with a factor of 1.0 and sno 7 this is x = 13 + 114 =
        // 127 and y = 344 + 114 = 458.
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, imgNewStamp,(int)(STAMPX * mFactorSW) + (int) (CELLWIDTH * mFactorSW * lintCount), (int) (STAMPY * mFactorSW) + (int) (CELLHEIGHT * mFactorSW * line));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, imgNewStampAni,(int)(STAMPX * mFactorSW) + (int) (CELLWIDTH * mFactorSW * lintCount), (int) (STAMPY * mFactorSW) + (int) (CELLHEIGHT * mFactorSW * line));

    }

    /**
     * Uses setBackground on API 16 and above and setBackgroundDrawable below, returning the same
     * view for chaining.
     */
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
