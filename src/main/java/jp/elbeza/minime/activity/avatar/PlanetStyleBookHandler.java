/*
 * Drives a style book screen that reuses the fashion shop layout, reacting to action IDs in
 * onRequestUiAction. When the enter transition ends, it sends the profile mid to the native side
 * as JSON under SET_STYLEBOOK_DATA. A donut-balance refresh action resends that data and then also
 * sends the current donut balance. Back and close actions leave through doExit, and buttons and
 * popups otherwise go to the base handler. Unlike the market handler, initScreen and
 * finalizeScreen leave the pokecam flag untouched.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class PlanetStyleBookHandler extends AbstractBaseUIHandler {

    private static final String TAG = PlanetStyleBookHandler.class.getSimpleName();
    private boolean nowLoading = false;
    private Bundle bundle;

    @Override
    public View getView() {
        if (mMyScreen == null) {
            // Reuses the same layout resource as the market screen, inflated once and cached in
            // mMyScreen.
            mMyScreen = LayoutInflater.from(mActivity)
                    .inflate(R.layout.scr_aui_fashion_shop, null);

            // Width scale factor against a 640-pixel reference; for example, 720 / 640 = 1.125.
            mFactorSW = PC_Variables
                    .getDisplayMetrics(getActivity()).screenWidth / 640.0;

            fitLayout();
        }
        return mMyScreen;
    }

    // 画面の初期処理
    @Override
    public void initScreen(Bundle args) {

        registerLayerActionListener();

        // ENABLE_UI is not handled in this class's switch, so the default branch hands it to the
        // base handler.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        iconImageManager = ImageCacheManager.getInstance(mActivity);

        initUI();
    }

    private void initUI() {

    }

    @Override
    public void onResume() {
        // The listener is registered again on every resume, before the base onResume runs.
        registerLayerActionListener();
        super.onResume();
    }

    // 画面を閉じる時の処理
    @Override
    public void finalizeScreen() {
    }

    // ボタンの処理
    @Override
    public boolean handleButtons(View view) {

        boolean ret = false;

        DebugManager.printLog("debug03", "handleButtons handler");
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

        if (view.getId() == R.id.i_btn_close) {
            DebugManager.printLog("debug03", "btn : i_btn_close");
            doExit();
        } else {
            ret = super.handleButtons(view);
        }
        return ret;
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {

        switch (actionId) {
            // シーン（レイヤー）準備完了通知（遷移アニメーション完了後）
            case ON_ENTER_TRANSITION_DID_FINISH:
            {
                DebugManager
                        .printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH StyleBookHandler ---------------");
                mActivity.isReadyLayer = true;

                int ownmid = PocketColonyDirector.getInstance().getProfileMid();

                // For a profile mid of 42 the string is {"data":{"ownmid":42}}.
                String json_ownermid = "{\"data\":{\"ownmid\":" + ownmid + "}}";

                DebugManager.printLog("debug05", "8888 dona stylebook : " + ownmid);

                JNIInterface
                        .set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA
                                .value(), json_ownermid);
                break;
            }

            //ドーナツ残高更新
            case ON_REFRESH_DONA_BALANCE:
            {


                DebugManager
                        .printLog("--------------- ON_REFRESH_DONA_BALANCE StyleBookHandler ---------------");
                // The refresh marks the layer ready and resends the style book data before the
                // balance, so a single refresh updates both values on the native side.
                mActivity.isReadyLayer = true;

                int ownmid = PocketColonyDirector.getInstance().getProfileMid();

                String json_ownermid = "{\"data\":{\"ownmid\":" + ownmid + "}}";

                DebugManager.printLog("debug05", "8888 dona stylebook : " + ownmid);

                JNIInterface
                        .set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA
                                .value(), json_ownermid);

                // ドーナツ残高取得
                int donaCnt = PocketColonyDirector.getInstance()
                        .getTotalDona();

                // Same donut JSON shape that the market screen sends, for example
                // {"data":{"donut":120}}.
                String json_dona = "{\"data\":{\"donut\":" + donaCnt + "}}";

                DebugManager.printLog("debug05", "8888 dona info : " + json_dona);

                JNIInterface
                        .set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE
                                .value(), json_dona);
                break;
            }

            case ON_BACK_BUTTON:

                doExit();
                break;

            case ON_CLOSE_STYLEBOOK:

                DebugManager
                        .printLog("-------88888-------- ON_CLOSE_STYLEBOOK ---------------");

                doExit();
                break;


            default:
                super.onRequestUiAction(actionId, args);
                break;
        }

    }

    // ポップアップボタンの処理
    @Override
    public boolean handlePopupButtons(View view, int requestCode,
                                      Object userData) {
        boolean ret = false;

        DebugManager.printLog("------------ handlePopupButtons　userdata = "
                + requestCode + " ---------------");

        // No popup is handled here; every request code and view goes straight to the base handler.
        ret = super.handlePopupButtons(view, requestCode, userData);


        return ret;

    }



    @Override
    public boolean onBackPressed() {

        DebugManager.printLog("debug02", "onBackPressed() ");

        // Always returns true without exiting; leaving is done through the ON_BACK_BUTTON and
        // ON_CLOSE_STYLEBOOK actions.
        return true;

    }

    // 終了の処理
    private void doExit() {
        goBackScreen();
    }

    public void fitLayout() {

    }

    @Override
    public void reloadData() {


    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        DebugManager.printLog("AvatarActivity onActivityResult, "
                + requestCode + ", " + resultCode);
        // Only logs the result and defers entirely to the base handler.
        return super.onActivityResult(requestCode, resultCode, data);
    }

}
