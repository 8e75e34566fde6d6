package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.medal.LazyMedalInfoM;
import jp.elbeza.minime.service.medal.MedalThread;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class RoomUIHandler extends AbstractBaseUIHandler {
    private Timer mTimer;
    private MyTimerTask timerTask = null;
    private Timer onResumeTimer;
    private OnResumeTimerTask onResumeTimerTask = null; // onResume後にUIを有効化する遅延タイマー用

    private boolean layerActionFlg = false;

    /**
     * One-shot task that re-enables the layer UI which onResume disabled; its Handler binds to the
     * looper of the thread that builds the task (onResume's), so the UI work runs there instead of
     * on the Timer thread.
     */
    private class OnResumeTimerTask extends TimerTask {

        private Handler handler = new Handler();

        public OnResumeTimerTask() {
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {

                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                    layerActionFlg = true;

                    // タイマー削除
                    if (onResumeTimer != null) {
                        // Clearing the fields lets the next onResume schedule a new delay, since
                        // it only schedules while onResumeTimer is null.
                        onResumeTimerTask = null;
                        onResumeTimer.cancel();
                        onResumeTimer = null;
                    }
                }
            });
        }
    }

    private void initScreenAfterLayerReady() {

        DebugManager.printLog("------------- RoomUIHandler initScreenAfterLayerReady ---------------");

        PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        // バッチ表示(お願いバッジ)
        if (mdir.getRoomInfo().wishList) {
            findViewById(R.id.i_badge_wish).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_badge_wish).setVisibility(View.GONE);
        }

        // コロニー情報
        mdir.getRoomInfo().isMyColony = mdir.isMyRoom();

        // 配置IDを追加 clientseq
        int i = 0;
        // Numbers items 1..n in list order before the room data is serialized; an empty list sends
        // no numbers.
        for (RoomM.Item item : mdir.getRoomInfo().items) {
            i++;
            item.clientseq = i;
        }

        // ルームデータを再送する
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_INFO.value(),
                mdir.makeStringWithObjValue(mdir.getRoomInfo()),
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS());

        DebugManager.printLog("------------ getRoomInfo = "+mdir.makeStringWithObjValue(mdir.getRoomInfo())+" ----------------");

        // 植物がなければ空文字を送信
        if (mdir.getPlantInfo() != null && mdir.getPlantInfo().items.size() != 0) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(),
                    mdir.makeStringWithObjValue(mdir.getPlantInfo()));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(), "");
        }

        // コロニーユーザ情報
        if (mdir.isMyRoom()) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(),
                    mdir.makeStringWithObjValue(mdir.getPlanetInfo().targetAvatar));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(), mdir.makeStringWithObjValue(mdir.getPlanetInfo().myAvatar));
        }

        // -1 marks an unset value; cooking resumes only when recipe, cooker item and skill are all
        // set, with the completion flags reset first.
        if (mdir.getRecipeid() != -1 && mdir.getCookeritemno() != -1 && mdir.getSkillid() != -1) {
            mMyScreen.setVisibility(View.GONE);
            this.cookSendCompleteFlag = false;
            this.cookAnimationCompleteFlag = false;
            this.cookCompleteFlag = false; // フラグ初期化

            int skillid = mdir.getSkillid();

            this.recipe_get_flg = mdir.getRecipegetflg();
            this.isCook = true;
            this.selectedRecipe = mdir.getRecipeid();
            this.use_skillid = skillid; // スキルid
            this.makecount = mdir.getMakecount(); // 製作数
            this.foodName = mdir.getFoodname();

            getDataForCooking(mdir.getRecipeid(), mdir.getCookeritemno(), mdir.getSkillid());
        }
    }

    /**
     * 訪問ユーザーに関する情報を取得する
     */
    public void getVisitUserList() {
        MedalThread thread = new MedalThread("/rpc/medal/lazymedalinfo");
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, final Object obj) {
                // Failures are dropped; on success the visitor data is handled on the UI thread.
                if (result.isSuccess()) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessReceivedVisitorList((LazyMedalInfoM) obj);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 訪問ユーザーに関する通信後処理
     */
    public void onSuccessReceivedVisitorList(LazyMedalInfoM model) {
        // Visitor info is sent only when userCnt is nonzero; a null or empty message becomes the
        // default text before serialization.
        if (model != null && model.lastOne != null && model.lastOne.userCnt != 0) {
            if (model.lastOne.visitMessage == null || model.lastOne.visitMessage.equals(""))
                model.lastOne.visitMessage = getString(R.string.m_visitor_default_message);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(model));

            // mid is filled after SET_VISITOR_INFO is serialized, so only the colonian info string
            // carries it.
            model.lastOneAvatar.mid = model.lastOne.userid;
            onSuccessDataWithColonianId(model.lastOneAvatar, true);
        }

        if (model != null && model.lastOnePresentAvatar != null && model.lastOnePresent != 0) {
            // The present's seq, as text, is stored as the check time after sending, so the same
            // present is not sent again on later resumes.
            String ctime = String.valueOf(model.lastOnePresentAvatar.seq);
            if (!ctime.equals(PocketColonyDirector.getInstance().getPresentCheckTime())) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECEIVED_PRESENT_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(model.lastOnePresentAvatar));
                // As above, mid is set after SET_RECEIVED_PRESENT_INFO is serialized.
                model.lastOnePresentAvatar.mid = model.lastOnePresent;
                onSuccessDataWithColonianId(model.lastOnePresentAvatar, false);
                PocketColonyDirector.getInstance().setPresentCheckTime(ctime);
            }
        }
    }

    public void onSuccessDataWithColonianId(Object obj, boolean isVisitor) {
        if (isVisitor) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_COLONIAN_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(obj));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PRESENT_COLONIAN_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(obj));
        }
    }

    // ドーナ情報の設定
    private void fillDonaInfo() {
        PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        AmountVo amount = mdir.getAmount();
        PocketColonyDirector.getInstance().setAmount(amount);

        int totalDona = 0;
        if (amount != null) {
            // Paid plus free, e.g. 120 + 30 = 150; stays 0 when amount is null.
            totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
        }

        // anidonaとカウントが一致した場合はリセット
        if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne) {
            countDonaPlusOne = 0;
            PocketColonyDirector.getInstance().getAmount().setAnidona(0);
        }
        //既に表示済みの場合は抜ける
        if (!alreadyShownBigDona) {
            if (PocketColonyDirector.getInstance().getAmount().getAnidona() != 0) {
                alreadyShownBigDona = false;
            }

            // The total is written only while countDonaPlusOne is 0, whatever anidona holds.
            if (countDonaPlusOne == 0 && countDonaPlusOne == PocketColonyDirector.getInstance().getAmount().getAnidona()) {
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
            } else if (countDonaPlusOne == 0 && countDonaPlusOne != PocketColonyDirector.getInstance().getAmount().getAnidona()) {
                // 共通ドーナ
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
            }

            if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne)countDonaPlusOne = 0;
        }
    }

    /**
     * キーボードを強制的に閉じる
     */
    public static void hide_keyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a fresh View stands in so there is always a view to ask for a
        // window token.
        if (view == null) view = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ライフサイクル

    @Override
    public void onResume() {
        DebugManager.printLog("------------- RoomUIHandler onResume ------------");

        // キーボードを閉じる
        this.hide_keyboard(mActivity);

        // メンテナンスしていないチェック
        if (!ResourcesUtil.isContainPreference("pk_now_maintenance") || ResourcesUtil.loadBoolPreference("pk_now_maintenance") == false) {
            // レイヤーアクションの遅延制御
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
            layerActionFlg = false;

            // A resume within the pending second sends DISABLE_UI again but does not add a second
            // timer; the pending task still enables the UI.
            if (onResumeTimer == null) {
                // Daemon timer, so it never keeps the process alive.
                onResumeTimer = new Timer(true);
                onResumeTimerTask = new OnResumeTimerTask();
                onResumeTimer.schedule(onResumeTimerTask, 1000);
            }

            findViewById(R.id.i_txt_common_alert).setVisibility(View.GONE);
            registerLayerActionListener();

            PocketColonyDirector mdir = PocketColonyDirector.getInstance();

            // Both user level and stomach are needed; without either, the timer stops and the app
            // restarts.
            if (mdir.getUserLevel() != null && PocketColonyDirector.getInstance().getStomach() != null) {
                //名前変更チェック
                checkRename();

                reloadData();

                checkEvent();
                // ドーナの取り出し
                fillDonaInfo();

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SERVER_TIME_INFO.value(), mdir.makeStringWithIntValue(mdir.getSystemTime()));

                // バッジ情報の更新
                updateBadgeInfo();

                // 現在の胃袋数値等を確認
                updateNowStomach(mdir.getStomach());
                // Any earlier 1-second timer is cancelled first so only one ticks; a cancelled
                // Timer can't be rescheduled, hence a new one below.
                if (this.mTimer != null) {
                    this.timerTask = null;
                    this.mTimer.cancel();
                    this.mTimer = null;
                }

                // 1秒ごとの共通タイマー処理のため
                this.mTimer = new Timer(true);
                this.timerTask = new MyTimerTask();
                // No initial delay: the first tick runs at once, then every 1000 ms.
                this.mTimer.schedule(timerTask, 0, 1000);

                // Premiumバナーを見えなくする
                if (mdir.getDonaPremium() != null && mdir.getDonaPremium().premiumno == 0) {
                    if (((ImageView) findViewById(R.id.i_img_banner_rookie)).getVisibility() == View.VISIBLE)
                        ((ImageView) findViewById(R.id.i_img_banner_rookie)).setVisibility(View.GONE);
                    else if (((ImageView) findViewById(R.id.i_img_banner_premium)).getVisibility() == View.VISIBLE)
                        ((ImageView) findViewById(R.id.i_img_banner_premium)).setVisibility(View.GONE);
                }

                // バナー関連のカウントダウンタイマー停止処理
                if (!mdir.getIsShowBanner()) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }

                // メッセージの更新
                if (!mdir.getNowShopMode() && !mdir.getIsMoving()) {
                    checkCommonMessage();
                }

                // 課金プレイヤー誘導処理
                checkDonaPremium();

                // Tipボタンの表示切り替え
                if (mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv) {
                    findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
                }

            } else {
                // 不正のため、再起動
                if (this.mTimer != null) {
                    this.timerTask = null;
                    this.mTimer.cancel();
                    this.mTimer = null;
                }

                doRestart();

            }
        }
    }

    @Override
    public void onPause() {

        DebugManager.printLog("-------------- RoomUIHandler onPause -------------");

        // Views may be absent, hence the null checks.
        TextView tv = (TextView) findViewById(R.id.i_txt_energy_diff);
        if (tv != null)
            tv.setVisibility(View.GONE);
        tv = (TextView) findViewById(R.id.i_txt_level_diff);
        if (tv != null)
            tv.setVisibility(View.GONE);

        // Only the 1-second timer stops here; a pending onResumeTimer task still fires and
        // re-enables the UI.
        if (this.mTimer != null) {
            this.timerTask = null;
            this.mTimer.cancel();
            this.mTimer = null;
        }

    }

    /**
     * タイマーを停止する
     */
    @Override
    public void finalizeScreen() {

        if (this.mTimer != null) {
            this.timerTask = null;
            this.mTimer.cancel();
            this.mTimer = null;
        }

        // Both timers are stopped here, unlike onPause.
        if (this.onResumeTimer != null) {
            this.onResumeTimerTask = null;
            this.onResumeTimer.cancel();
            this.onResumeTimer = null;
        }
    }

}
