/*
 * Runs the fashion shop screen drawn by the native layer. It registers for layer actions, enables
 * touch and sends the donut balance at setup, then sends the balance again after the enter
 * transition. An item-set completion replaces the shared user item list; face parts are not read
 * here. Leaving through the back action or the close button returns to the previous screen and
 * then opens GeneralShopActivity in shop mode. A gift confirmation that comes back without
 * RESULT_OK additionally asks the layer to update its scene.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FashionShop 画面のハンドラークラス
 */
public class FashionShopHandler extends AbstractBaseUIHandler {
    private static final String TAG = FashionShopHandler.class.getSimpleName();

    private boolean nowLoading = false;

    private Bundle bundle = null;

    @Override
    public View getView() {
        if (mMyScreen == null) {
            // The view is inflated once and cached. mFactorSW scales against a 640 px base width;
            // for example, a 720 px screen gives 1.125.
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fashion_shop, null);

            // 画面幅の比率を計算する
            mFactorSW	= (double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640;
            fitLayout();
        }

        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle args) {
        // レイヤーからの通知を受け取るようにする
        this.registerLayerActionListener();

        // 画面のタッチを有効にする
        this.onRequestUiAction(ALSL_ACTION_ID.ENABLE_UI);

        // image cache manager のインスタンス取得
        iconImageManager = ImageCacheManager.getInstance(mActivity);

        this.initUI();
    }

    private void initUI() {
        // ドーナツの残高をレイヤーに渡す
        int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
        // For example, a balance of 50 is sent as {"data":{"donut":50}}.
        String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
        DebugManager.printLog("debug03"," dona info : "+info);

        JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
    }

    @Override
    public void onResume() {
        this.registerLayerActionListener();
        super.onResume();
    }

    @Override
    public void finalizeScreen() {
    }


    @Override
    public boolean handleButtons(View button) {
        boolean blRet					= false;
        DebugManager.printLog("debug03", "handleButtons handler");

        //SE
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

        // The close button returns false after exiting, and other buttons return whatever the base
        // handler returns.
        if (button.getId() == R.id.i_btn_close) {
            // 閉じる
            DebugManager.printLog("debug03","btn : i_btn_close");
            this.doExit();
        } else {
            blRet = super.handleButtons(button);
        }
        return blRet;
    }

    /*
     * レイヤーからの delegate
     */
    @Override
    protected void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {

        switch (action) {
        case ON_BACK_BUTTON:
        	doExit();
        	break;
        case ON_SET_AVATAR_ITEM_COMPLETE:
        	if(args != null && args.length > 0)
        	{
        		ArrayList<AvatarM.Item> tempItemslist = new ArrayList<AvatarM.Item>();
        		JSONArray temp = null;
        		try {
					// Only the "items" array is read from this payload.
					temp = new JSONObject((String)args[0]).getJSONArray("items");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		// パラメーター保存
        		PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<AvatarM.Item>();

        		// The shared user item list was replaced just before this loop, so afterwards it
        		// contains only this payload's items. Entries that fail to parse are skipped, and
        		// the rest are kept.
        		for(int i = 0; i < temp.length(); i ++) {
        			JSONObject info;
					try {
						info = temp.getJSONObject(i);
						AvatarM.Item data = new AvatarM.Item();

						data.itemno = info.getInt("itemno");
						data.itemtype =info.getString("itemtype");
						PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.add(data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
        	}
        	break;

        // Marks the layer ready and re-sends the balance in the same JSON shape that initUI uses.
        case ON_ENTER_TRANSITION_DID_FINISH:
        	DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
        	// ready 状態にする
        	mActivity.isReadyLayer = true;
        	// ドーナツの残高をレイヤーに渡す
            int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
            String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
            DebugManager.printLog("debug03"," dona info : "+info);

            JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
        	break;

        default:
            super.onRequestUiAction(action, args);
            break;
        }
        return;
    }

    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2) {
        boolean blRet	= false;
        DebugManager.printLog("------------ handlePopupButtons　userdata = "+userdata+" ---------------");

        // Only the positive button on the donut-shop request opens the shop and returns true. A
        // confirm on the gacha request re-enables touch but returns false.
        if (userdata == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP_NATIVE && button.getId() == R.id.i_btn_positive) {
        	// ドーナツチャージへ
        	showDonaShop(button);
        	DebugManager.printLog("debug03"," popup dona charege fashionshop");
            blRet					= true;
        }else if (button.getId() == R.id.i_btn_confirm) {
            if (userdata == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
                onRequestUiAction(ALSL_ACTION_ID.ENABLE_UI);
            }
        } else {
            blRet
            = super.handlePopupButtons(button, userdata, userData2);
        }
        return blRet;
    }

	@Override
	public void reloadData() {
	}

	@Override
	public boolean onBackPressed() {
		DebugManager.printLog("debug02", "onBackPressed() ");
		return true;
	}

	private void doExit() {

        // After going back, shop mode is switched on and GeneralShopActivity is started.
        // ba_from_room is true only when the current place type is the room.
        this.goBackScreen();
        PocketColonyDirector.getInstance().setNowShopMode(true);
        Intent intent = new Intent(mActivity, GeneralShopActivity.class);
        intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().getPlaceType()==PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
        startActivity(intent);


	}

	public void fitLayout() {

	}

    @Override
	 public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 各画面からの戻り
         */
        if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT) {
        	JNIInterface.reloadAllTextures();

			// Any result other than RESULT_OK also sends a scene update with an empty string
			// payload, after the textures are reloaded.
			if (resultCode != Activity.RESULT_OK) {
				JNIInterface.set(ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
				DebugManager.printLog("fashion onActivityResult, " + requestCode + ", " + resultCode);
			}
        }

        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        return super.onActivityResult(requestCode, resultCode, data);
    }
}
