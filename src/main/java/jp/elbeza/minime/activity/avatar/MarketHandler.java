/*
 * Drives the market screen by reacting to action IDs that arrive in onRequestUiAction. When the
 * layer's enter transition ends, it pushes the current donut balance to the native side as a small
 * JSON string. Close and back actions leave through doExit, a sold-count action stores the parsed
 * count in the planet info, and the recipe and medal list actions start RecipeActivity or
 * CommonListActivity for a result. initScreen and finalizeScreen set and clear the profile pokecam
 * hide flag on the shared PocketColonyDirector, so they work as a pair. Button and popup handlers
 * deal with a few view IDs and pass every other one to the base handler.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class MarketHandler extends AbstractBaseUIHandler {

    private static final String TAG = MarketHandler.class.getSimpleName();
    private boolean nowLoading = false;
    private Bundle bundle;

    @Override
    public View getView() {
        // The layout is inflated only on the first call, and later calls return the same view, so
        // fitLayout runs once per handler.
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity)
                    .inflate(R.layout.scr_aui_fashion_shop, null);

            // Scale factor against a 640-pixel reference width; for example, a 1080-pixel-wide
            // screen gives 1080 / 640 = 1.6875.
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

        // ENABLE_UI has no case in this class's switch, so it falls to the default branch and
        // reaches the base handler.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        iconImageManager = ImageCacheManager.getInstance(mActivity);

        initUI();
    }

    private void initUI() {
        // Set to true here and back to false in finalizeScreen, so the flag stays on only while
        // this screen is open.
        PocketColonyDirector.getInstance().setHideProfilePokecam(true);
    }

    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
    }

    // 画面を閉じる時の処理
    @Override
    public void finalizeScreen() {
        PocketColonyDirector.getInstance().setHideProfilePokecam(false);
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

        DebugManager.printLog(TAG, actionId.name());

        switch (actionId) {
            // シーン（レイヤー）準備完了通知（遷移アニメーション完了後）
            case ON_ENTER_TRANSITION_DID_FINISH: {

                DebugManager
                        .printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
                // The flag on the activity is set before the balance is sent, so the layer counts
                // as ready from this action onward.
                mActivity.isReadyLayer = true;

                // ドーナツ残高取得
                int donaCnt = PocketColonyDirector.getInstance()
                        .getTotalDona();

                // The JSON is built by string concatenation; a balance of 120 gives
                // {"data":{"donut":120}}.
                String json_dona = "{\"data\":{\"donut\":" + donaCnt + "}}";

                DebugManager.printLog("debug03", " dona info : " + json_dona);

                JNIInterface
                        .set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE
                                .value(), json_dona);

                break;
            }


            // 端末のBackキーが押された場合に呼ばれるUIハンドラです。
            case ON_BACK_BUTTON:

                doExit();
                break;


            case ON_CLOSE_MARKET:

                doExit();
                break;

            
            case ON_MARKET_SOLD_CNT:
            {
                // args[0] must be a JSON string holding "soldcnt"; the cast and the index assume
                // the caller supplied it.
                int soldcnt = PocketColonyDirector.getInstance()
                        .getTargetKeyIntFromJson((String)args[0], "soldcnt");
                PocketColonyDirector.getInstance().getPlanetInfo().marketsoldcnt = soldcnt;
            }
            break;




            // レシピリスト画表示
            case ON_SHOW_RECIPE_LIST:
            {
                String type = PocketColonyDirector.getInstance()
                        .getTargetKeyStringFromJson((String)args[0], "target");
                DebugManager.printLog("debug05", "target : " + type );
                // Only the targets "FOOD" and "INGREDIENT" open the recipe screen, and any other
                // target does nothing; the two branches differ only in the starting tab.
                if (!type.isEmpty() && type.equals("FOOD")) {

                    Intent intent = new Intent(mActivity, RecipeActivity.class);
                    intent.putExtra("ba_from_room", false);
                    intent.putExtra("ba_disable_eat", true);
                    intent.putExtra("ba_recipe_tab", RecipeActivity.TAB_COOK);
                    // Both tabs use the same request code, so onActivityResult cannot tell which
                    // tab was opened.
                    startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);
                } else if (!type.isEmpty() && type.equals("INGREDIENT")) {
                    Intent intent = new Intent(mActivity, RecipeActivity.class);
                    intent.putExtra("ba_from_room", false);
                    intent.putExtra("ba_disable_eat", true);
                    intent.putExtra("ba_recipe_tab", RecipeActivity.TAB_INGREDIENT);
                    startActivityForResult(intent, PC_Variables.REQ_CODE_FOOD);

                }

            }
            break;



            // メダルリスト
            case ON_SHOW_MEDAL_LIST: {

                // The "comlistid" extra tells CommonListActivity to show the medal group list.
                Intent listActivity = new Intent(mActivity,
                        CommonListActivity.class);

                listActivity.putExtra("comlistid",
                        AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);

                startActivityForResult(listActivity, PC_Variables.REQ_CODE_COMMON_MENU);

                break;

            }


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

        // The positive button on the donut-shop popup opens the charge screen and returns true.
        // The confirm button re-enables the UI only for a confirmed gacha and returns false either
        // way. Every other combination goes to the base handler.
        if (requestCode == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_NATIVE
                && view.getId() == R.id.i_btn_positive) {

            showDonaShop(view); // ドーナツチャージ画面へ

            DebugManager.printLog("debug03",
                    " popup dona charege fashionshop");

            ret = true;
        } else if (view.getId() == R.id.i_btn_confirm) {

            switch (requestCode) {
                case AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED: {
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                    break;
                }
            }
            ret = false;
        } else {
            ret = super.handlePopupButtons(view, requestCode, userData);
        }

        return ret;

    }


    @Override
    public boolean onBackPressed() {

        DebugManager.printLog("debug02", "onBackPressed() ");

        // Always returns true without calling doExit; leaving on back is done in the
        // ON_BACK_BUTTON case instead.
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
        // リセット
        if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT) {
            // After the gift confirmation result, the native textures are reloaded before the
            // result is passed on to the base handler.
            JNIInterface.reloadAllTextures();
        }
        DebugManager.printLog("AvatarActivity onActivityResult, "
                + requestCode + ", " + resultCode);
        return super.onActivityResult(requestCode, resultCode, data);
    }

}
