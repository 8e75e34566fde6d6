/*
 * Runs a selection screen whose scene is drawn by the native layer reached through JNIInterface.
 * When the native scene reports that its enter transition finished, an offer list is requested on
 * a UserThread and a loading indicator is shown. On success the list, plus any set number chosen
 * earlier, is pushed into the native scene. On failure a notification dialog is shown, and its
 * button leads back to the intro screen. A native SC_OK_SELECT stores the chosen setno in the
 * shared registration info, opens sign-up and closes this screen, while the title-bar button opens
 * sign-in instead.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IntroActivity;
import jp.elbeza.minime.activity.SigninupActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.user.OfferListM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectColonianUIHandler extends AbstractBaseUIHandler {

    /**
     * True from the start of the offer-list request until its listener reports either outcome;
     * while it is true, onBackPressed does nothing, so the screen cannot be left mid-request.
     */
    private boolean isLoading = false;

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
        // The layout is inflated once and cached in mMyScreen, so later calls return the same view
        // without re-running the layout code.
        if(mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_select_colonian, null);
            // Positions are designed for a 640-wide screen and scaled by width; on a 1080px screen
            // the factor is 1.6875, so x=390 becomes (int)658.125 = 658 and width 234 becomes 394.
            double SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

            View btn_titlebar_l = mMyScreen.findViewById(R.id.i_btn_titlebar_l);
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn_titlebar_l, (int)(390*SC_FACTOR), (int)(10*SC_FACTOR), (int)(234*SC_FACTOR), (int)(74*SC_FACTOR));
        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle param) {
        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_PLANET);

        registerLayerActionListener();
        // The same width-based factor as getView; the button layout is applied again here together
        // with the title bar height of 122 design units.
        double SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

        View lay_titlebar = findViewById(R.id.i_lay_titlebar);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, lay_titlebar, (int)(122*SC_FACTOR));
        View btn_titlebar_l = findViewById(R.id.i_btn_titlebar_l);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn_titlebar_l, (int)(390*SC_FACTOR), (int)(10*SC_FACTOR), (int)(234*SC_FACTOR), (int)(74*SC_FACTOR));

        FlurryAgent.logEvent(getString(R.string.f_tutorial1));

    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it navigated away; while loading it returns false and leaves the
        // screen as it is.
        boolean b_retVal = false;
        if(!isLoading) {
            Intent myintent = IntroActivity.buildBackIntent(mActivity);
            startActivity(myintent);
            finish();
            // After the intro activity starts and this one finishes, the native side is switched
            // to the blank scene so the selection scene does not stay active.
            JNIInterface.go(JNIInterface.ALI_SCENE_ID.BLANK.value(), "");
            b_retVal = true;
        }
        return b_retVal;
    }

    @Override
    public boolean handleButtons(View v) {
        boolean b_retVal = false;
        if(v.getId() == R.id.i_btn_titlebar_l) {
            try {
                // A failure to play the click sound is swallowed so that the navigation below
                // still happens.
                SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
            } catch(Exception e) {
            }
            goToRegisterPage();

            b_retVal = true;
        } else {
            b_retVal = super.handleButtons(v);
        }
        return b_retVal;
    }

    /**
     * Opens sign-up with loading type SIGNIN. This activity stays open, unlike the SC_OK_SELECT
     * path, which passes SIGNUP and finishes.
     */
    private void goToRegisterPage() {
        Intent intent = new Intent(mActivity, SigninupActivity.class);
        Bundle startupBundle = new Bundle();
        startupBundle.putInt("ba_loading_type", SigninupActivity.SIGNIN);
        intent.putExtras(startupBundle);
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    /**
     * The complete listener is attached before start so no result can be missed; loading state is
     * cleared in both branches of the listener.
     */
    private void fetchColonianOfferList() {
        UserThread t = new UserThread("/rpc/usr/offerlist");
        t.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel result) {
                if (result.success) {
                    SelectColonianUIHandler.this.showLoading(false, "");
                    isLoading = false;
                    OfferListM otm = (OfferListM)result.getResultData();
                    // The typed offer list is turned into a string by the director and handed to
                    // the native scene as its model data.
                    String sz = PocketColonyDirector.getInstance().makeStringWithObjValue(otm);

                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SC_MODEL_DATA.value(), sz);

                    PocketColonyDirector.Registration registinfo = PocketColonyDirector.getInstance().registInfo;
                    // A setno of 0 or more means a set was already picked, and it is re-sent as
                    // {"data":{"intVal":N}}, e.g. setno 3 gives {"data":{"intVal":3}}; a negative
                    // setno skips this.
                    if(registinfo.setno >= 0) {
                        String param = "{\"data\":{\"intVal\":" + registinfo.setno +"}}";
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM.value(), param);
                    }

            } else {
                    SelectColonianUIHandler.this.showLoading(false, "");
                    isLoading = false;
                // The error dialog is posted to the UI thread rather than shown directly from the
                // listener.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                            // The dialog carries REQ_CODE_CANCEL_AND_CLOSE, which
                            // handlePopupButtons maps to going back to the intro screen.
                            SelectColonianUIHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CANCEL_AND_CLOSE));
                    }
                };
                    SelectColonianUIHandler.this.runOnUiThread(r);
            }
            }
        });
        t.start();
        showLoading(true, "");
        isLoading = true;
    }

    @Override
    public boolean handlePopupButtons(View v, int userData, Object userData2) {
        // the error dialog of the offer list request leads back to the intro screen
        if(userData == PC_Variables.REQ_CODE_CANCEL_AND_CLOSE) {
            // isLoading was already cleared in the failure branch, so this back call does
            // navigate.
            onBackPressed();
        }
        return super.handlePopupButtons(v, userData, userData2);
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        switch (action) {
            case ON_ENTER_TRANSITION_DID_FINISH: {
                // Each time the native scene reports this event, a new offer-list request is
                // started.
                fetchColonianOfferList();
            }
            break;

            case ON_LOAD_COMPLETE: {
                DebugManager.printLog("PlanetUIHandler... LOAD_COMPLETE");
            }
            break;

            case SC_OK_SELECT: {
                // params[0] is a JSON string from the native scene; if parsing fails, the earlier
                // setno is kept and sign-up still opens.
                String szTemp = (String)params[0];
                try {
                    JSONObject jsondata = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(szTemp);
                    PocketColonyDirector.getInstance().registInfo.setno = jsondata.getInt("setno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bundle startupBundle = new Bundle();
                Intent intent = new Intent(mActivity, SigninupActivity.class);
                // Unlike the title-bar button, this path opens sign-up with SIGNUP and then
                // finishes this activity.
                startupBundle.putInt("ba_loading_type", SigninupActivity.SIGNUP);
                intent.putExtras(startupBundle);
                startActivity(intent);
                finish();

                // An "activity_finish" broadcast is sent before the native scene is set to blank.
                Intent i= new Intent("activity_finish");
                mActivity.sendBroadcast(i);
                JNIInterface.go(JNIInterface.ALI_SCENE_ID.BLANK.value(), "");
            }
            break;
            default:
                super.onRequestUiAction(action, params);
        }
    }
    @Override
    public void reloadData() {
    }

}
