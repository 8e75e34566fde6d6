/*
 * Runs the face inventory screen, which the native layer draws while this handler passes events
 * between that layer and the app. initScreen registers for layer notifications, enables touch and
 * sends the donut balance through JNIInterface.set. The balance is sent again once the layer's
 * enter transition finishes. Layer actions arrive in onRequestUiAction: a back action or the close
 * button leaves through goBackScreen, an open-view action starts the gacha ticket list or switches
 * to the costume screen, and an item-set completion rewrites the shared user item list and applies
 * face parts through PocketColonyDirector. Actions, buttons and popups not handled here fall
 * through to the base handler.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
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
 * FaceInventory 画面のハンドラークラス
 */
public class FaceInventoryHandler extends AbstractBaseUIHandler {
    private static final String TAG = FaceInventoryHandler.class.getSimpleName();

    private boolean nowLoading = false;

    private Bundle bundle = null;

    @Override
    public View getView() {
        if (mMyScreen == null) {
            // The view is inflated only on the first call and then reused from mMyScreen. The
            // width factor is the screen width over a 640 px base, so a 1080 px wide screen gives
            // 1.6875.
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_face_inventory, null);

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
        // The balance is wrapped in a small JSON object, so 120 donuts becomes
        // {"data":{"donut":120}}.
        String info = "{\"data\":{\"donut\":"+donaCnt+"}}";
        DebugManager.printLog("debug03"," dona info : "+info);

        JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
    }

    @Override
    public void onResume() {
        // Layer registration is repeated on every resume, before the base class resumes.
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

        // Only the close button is handled here, and it returns false after exiting. Every other
        // button's result comes from the base handler.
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

        case ON_OPEN_VIEW:{
        	String szTemp = (String) args[0];
        	DebugManager.printLog("debug03"," ON_OPEN_VIEW str : "+szTemp);
			String szType = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(szTemp,"target");
			DebugManager.printLog("debug03"," ON_OPEN_VIEW type : "+szType);

			// The target is compared case-insensitively, and targets other than these two do
			// nothing.
			if(szType.equalsIgnoreCase("gumballticket")) {

				Intent intent = new Intent(mActivity, CommonListActivity.class);
	            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);

	            // The result comes back with REQ_CODE_GACHA_SHOP, which onActivityResult here does
	            // not special-case, so the base handler processes it.
	            startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
			}else if(szType.equalsIgnoreCase("fashioninventory")) {
				// onBackPressed in this class only logs and returns true, so the actual screen
				// switch is done by replaceUserInterface.
				this.onBackPressed();
				this.replaceUserInterface(PC_Variables.ScreenId.PLANET_CHANGE_COSTUME);
			}
            break;
        }

        case ON_SET_AVATAR_ITEM_COMPLETE:
        	if(args != null && args.length > 0)
        	{
        		ArrayList<AvatarM.Item> tempItemslist = new ArrayList<AvatarM.Item>();
        		JSONArray temp = null;
        		JSONArray faceTemp = null;
        		try {
					// The payload must be a JSON object holding both an "items" array and a
					// "faceitems" array.
					JSONObject obj = new JSONObject((String)args[0]);
					temp = obj.getJSONArray("items");
					faceTemp = obj.getJSONArray("faceitems");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		// パラメーター保存
        		PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<AvatarM.Item>();

        		// The shared user item list was just replaced with a fresh list, so after this
        		// loop it holds only the items in this payload. An entry missing itemno or
        		// itemtype is skipped by its catch while the remaining entries are still added.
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
        		// Face parts are gathered into a local list, and changeColonianFace runs only when
        		// at least one part parsed. An empty faceitems array leaves the current face
        		// unchanged.
        		ArrayList<AvatarM.Face> tempFacepartslist = new ArrayList<AvatarM.Face>();
        		for(int i = 0; i < faceTemp.length(); i++) {
        			JSONObject info;
					try {
						info = faceTemp.getJSONObject(i);
						AvatarM.Face data = new AvatarM.Face();

	        			data.itemno = info.getInt("itemno");
	        			data.itemtype =info.getString("itemtype");
	        			data.coloridx = info.getInt("coloridx");

	        			tempFacepartslist.add(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
        		if(tempFacepartslist != null && tempFacepartslist.size() > 0) {
        			PocketColonyDirector.getInstance().changeColonianFace(tempFacepartslist);
        		}
        	}
        	break;

        case ON_ENTER_TRANSITION_DID_FINISH:
        	// When the enter transition ends, the layer is marked ready and the donut balance is
        	// sent again, repeating what initUI sent during setup.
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

        // The donut-shop request opens the shop only on the positive button, and that is the only
        // case where true is returned. The confirm branch re-enables touch but still returns
        // false.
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
		// Reports the back press as handled without leaving the screen. Leaving happens only
		// through the ON_BACK_BUTTON action or the close button, both of which call doExit.
		return true;
	}

	private void doExit() {

        this.goBackScreen();

	}

	public void fitLayout() {

	}

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 各画面からの戻り
         */
        if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT) {
        	// Textures are reloaded after returning from the gift confirmation, before the base
        	// handler sees the result.
        	JNIInterface.reloadAllTextures();
        }

        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        return super.onActivityResult(requestCode, resultCode, data);
    }
}
