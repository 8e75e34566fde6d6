/*
 * Hosts a style book scene drawn by the native layer and feeds it the user's data. When the enter
 * transition finishes, the own profile mid is sent as {"data":{"ownmid":N}}. On a dona refresh the
 * mid is sent again together with the total dona balance. The close button and the native back and
 * close requests all leave through goBackScreen, while the hardware back key is consumed without
 * action. ENABLE_UI, like every action not handled here, is passed on to the base handler.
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

public class StyleBookHandler extends AbstractBaseUIHandler {

    @SuppressWarnings("unused")
    private static final String TAG = StyleBookHandler.class.getSimpleName();
    @SuppressWarnings("unused")
    private Bundle bundle;
    @SuppressWarnings("unused")
    private boolean nowLoading = false;
    
    @Override
    public View getView() {
    	if(mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fashion_shop, null);
    		// The numerator is cast to double, so this is a floating division, e.g. 1080 / 640 =
    		// 1.6875 rather than 1.
    		mFactorSW = (double)PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640L;
    		fitLayout();
    	}
    	return mMyScreen;
    }

    @Override
    public void initScreen(Bundle param) {
    	registerLayerActionListener();
        // ENABLE_UI has no case in this class, so this call falls through to the base handler's
        // onRequestUiAction.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    	iconImageManager = ImageCacheManager.getInstance(mActivity);

        this.initUI();
    }

    private void initUI() {
    }
    
    @Override
    public void onResume() {
        // The layer listener is registered again on every resume, before the base class resumes.
        registerLayerActionListener();
        super.onResume();
    }

    @Override
    public void finalizeScreen() {
    }
    
    @Override
    public boolean handleButtons(View v) {        
        DebugManager.printLog("debug03","handleButtons handler");
        boolean b_retVal = false;
        
        // The click sound plays for every button, including those handed to the base handler.
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
        
        // The close button exits, but b_retVal stays false for it; only the base handler's result
        // is ever returned as true.
        if(v.getId() == R.id.i_btn_close) {
            DebugManager.printLog("debug03","btn : i_btn_close");
            doExit();
        }
        else {
            b_retVal = super.handleButtons(v);
        }
        

        return b_retVal;
    }  
    
    @Override
    protected void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        switch(action) {
            case ON_ENTER_TRANSITION_DID_FINISH:
            {
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH StyleBookHandler ---------------");
                // The layer is marked ready before data is pushed into the native scene.
                mActivity.isReadyLayer = true;
                
                // profile mid data...
                int uMid = PocketColonyDirector.getInstance().getProfileMid();
                // The mid is inserted as a bare JSON number, e.g. mid 1234 gives
                // {"data":{"ownmid":1234}}.
                String info = "{\"data\":{\"ownmid\":"+ uMid +"}}";
                DebugManager.printLog("debug05", "8888 dona stylebook : "+uMid);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA.value(), info);
            }
            break;
            case ON_REFRESH_DONA_BALANCE:
            {
                DebugManager.printLog("--------------- ON_REFRESH_DONA_BALANCE StyleBookHandler ---------------");
                mActivity.isReadyLayer = true;
                
                // profile mid data...
                int uMid = PocketColonyDirector.getInstance().getProfileMid();
                String info = "{\"data\":{\"ownmid\":"+ uMid +"}}";
                DebugManager.printLog("debug05", "8888 dona stylebook : "+uMid);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA.value(), info);
                
                // dona balance...
                int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
                // The balance uses the key "donut", e.g. a total of 50 gives
                // {"data":{"donut":50}}.
                info = "{\"data\":{\"donut\":"+ donaCnt +"}}";
                DebugManager.printLog("debug05", "8888 dona info : "+info);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), info);
            }
            break;
            // Native back and native close requests both leave through doExit.
            case ON_BACK_BUTTON:            
                doExit();
                break;

            case ON_CLOSE_STYLEBOOK:
                DebugManager.printLog("-------88888-------- ON_CLOSE_STYLEBOOK ---------------");
                doExit();
                break;
            
            default:
                super.onRequestUiAction(action, params);
                break;
        }
    }
    
    @Override
    public boolean handlePopupButtons(View v, int userData, Object userData2) {
        DebugManager.printLog("------------ handlePopupButtons\u3000userdata = "+userData+" ---------------");
        return super.handlePopupButtons(v, userData, userData2);
    }

    @Override
    public boolean onBackPressed() {
        DebugManager.printLog("debug02", "onBackPressed() ");
        // Always consumes the key without leaving; this screen is left only through the close
        // button or the native back and close requests.
        return true; // skip super().
    }
    
    /**
     * Single exit point, used by the close button and by the native back and close actions.
     */
    private void doExit() {
        goBackScreen();
    }

    public void fitLayout() {

    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        
        return super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void reloadData() {
    }
}
