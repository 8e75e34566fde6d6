/*
 * Runs the intro screen shown by the native layer. Setup registers for layer actions, enables
 * touch and logs a Flurry event. When the enter transition finishes, the activity is marked ready.
 * When the intro closes, a seen flag is saved; a user without a login id is sent to IntroActivity
 * and this activity finishes, while a logged-in user is moved to their own planet. Other actions
 * go to the base handler.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IntroActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;

/**
 * Intro 画面のハンドラークラス
 */
public class IntroUIHandler extends AbstractBaseUIHandler {
    private boolean isLoading						= false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();


    }


    @Override
    public View getView() {

        // The layout is inflated once and reused on later calls. Unlike the shop screens, no width
        // factor is computed here.
        if (mMyScreen == null) {
            mMyScreen	= LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_intro, null);
        }

        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle bundle) {
        // レイヤーからの通知を受け取るようにする
        this.registerLayerActionListener();

        // 画面のタッチを有効にする
        this.onRequestUiAction(ALSL_ACTION_ID.ENABLE_UI);

        /* analytics */
        FlurryAgent.logEvent(getString(R.string.f_intro));
    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    protected void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {

        DebugManager.printLog("--------------- onRequestUiAction action = "+action+" map ---------------");
        switch (action) {
        case ON_ENTER_TRANSITION_DID_FINISH:
            DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH galaxy ---------------");
            // ready 状態にする
            mActivity.isReadyLayer = true;

            break;

        case ON_INTRO_SCENE_CLOSE: {
            /* イントロが閉じられた */
            ResourcesUtil.saveIntPreference("pk_intro_seen", 1);

            // The seen flag is saved before this check, so it is recorded on both paths. A null or
            // empty login id starts IntroActivity with a flag marking a return from another page,
            // and finish() ends this activity once that start has been requested.
            if (TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())){
                /* ログインなどへ遷移 */
                Intent intent = new Intent(mActivity, IntroActivity.class);
                intent.putExtra("bundle_param_return_from_other_page", true);
                startActivity(intent);

                // Activity 終了
                finish();
            } else {
                /* 自分のプラネットに遷移 */
                this.loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), "");
            }
            break;
        }

        default:
            super.onRequestUiAction(action, args);
            break;
        }

        return;
    }

    @Override
    public void reloadData() {

    }
}
