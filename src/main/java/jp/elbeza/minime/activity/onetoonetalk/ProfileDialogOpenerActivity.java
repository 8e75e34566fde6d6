/*
 * Acts as a relay screen for a profile dialog. newIntent packs a user id, a colonian id and a
 * visit flag, and onResume reads them and opens the dialog with the user id and the flag. The
 * camera, fashion and planet fashion buttons start AvatarActivity with the stored user id and a
 * screen id, then finish; any other button except the positive one just finishes. Dismissing the
 * dialog broadcasts ACTION_CLOSE_DIALOG locally. A Flurry session runs from onStart to onStop.
 */
package jp.elbeza.minime.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbstractActivity;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;

/**
 * [簡易説明]
 *  プロフィル取り次ぎのActivity画面
*/
public class ProfileDialogOpenerActivity extends AbstractActivity {
    private static final String TAG = ProfileDialogOpenerActivity.class.getSimpleName();

    /**
     * The three keys below hold the extras that newIntent writes and onResume reads.
     */
    private static final String BUNDLE_PARAM_USER_ID = "bundle_param_user_id";
    private static final String BUNDLE_PARAM_COLONIAN_ID = "bundle_param_colonian_id";
    private static final String BUNDLE_PARAM_VISIT_ROOM = "bundle_param_visit_room";


    /**
     * [簡易説明]
     *  プロフィルActivity生成
     */
    public static Intent newIntent(Context context, int userId, int colonianId, boolean visitRoomFlg) {
        final Intent intent = new Intent(context, ProfileDialogOpenerActivity.class);
        // With CLEAR_TOP, an existing instance is brought forward and the activities above it are
        // cleared, instead of a second relay being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_PARAM_USER_ID, userId);
        intent.putExtra(BUNDLE_PARAM_COLONIAN_ID, colonianId);
        intent.putExtra(BUNDLE_PARAM_VISIT_ROOM, visitRoomFlg);
        return intent;
    }

    /**
     * Local broadcast action sent each time the profile dialog is dismissed.
     */
    public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";
    /**
     * Filled in onResume from the intent and reused as the "ba_camera_is_mine" extra; it stays 0
     * before the first resume and becomes -1 if the extra is absent.
     */
    private int userId = 0;

    //----------------------------------------
    // Override 関係
    //----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Activteの切り替えエフェクトは設定しない
        overridePendingTransition(0, 0);

        // Called both here and again in each onResume.
        registerLayerActionListener();

    }

    @Override
    protected void onResume() {
        super.onResume();

        registerLayerActionListener();

        // Activity生成イベント取り扱う処理
        final Intent handleIntent = getIntent();
        // This runs on every resume, so the profile dialog is fetched and opened again each time
        // the activity returns to the front with its launch intent.
        if(handleIntent != null) {
            userId = handleIntent.getIntExtra(BUNDLE_PARAM_USER_ID, -1);
            final int colonianId = handleIntent.getIntExtra(BUNDLE_PARAM_COLONIAN_ID, -1);
            final boolean visitRoomFlg = handleIntent.getBooleanExtra(BUNDLE_PARAM_VISIT_ROOM, false);
            fetchAndOpenProfileDialog(userId, visitRoomFlg) ;
        }
    }

    @Override
    public void onDismissDialog() {
        super.onDismissDialog();
        // The activity does not finish here; closing is left to the button handling or to
        // receivers of the broadcast.
        final Intent backPressIntent = new Intent(ACTION_CLOSE_DIALOG);
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.sendBroadcast(backPressIntent);
    }
    @Override
    protected void handlePopupButtons(View btn, int popupType, Object param){
        super.handlePopupButtons(btn, popupType, param);
        // カメラ起動
        if(btn.getId() == R.id.i_btn_pop_camera){
            // 本体にカメラが設置されているか確認する
             DebugManager.printLog("debug05", "9999 i_btn_pop_camera pop up ");
            // Both conditions must hold: the package manager reports a camera feature and at least
            // one camera is present. Otherwise a notification dialog is shown instead, and it is
            // skipped if the activity is already finishing.
            if (checkCameraHardware(getBaseContext())) {

                // Activity生成
                final Intent intent = new Intent(this, jp.elbeza.minime.activity.AvatarActivity.class);
             // 自分の管理番号渡し
                intent.putExtra("ba_camera_is_mine", userId);
                DebugManager.printLog("debug05", "8888 is mid  : " + userId);
                // CLEAR_TOP together with SINGLE_TOP reuses an AvatarActivity already on top of
                // the stack through onNewIntent, rather than creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // scene id を渡し
                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CAMERA_OVERLAY);
                startActivity(intent);
                // Finishing right after starting the avatar screen keeps this relay out of the
                // back stack.
                finish();
            } else {
                final Bundle params = NotificationDialog.makeBundle("", "No camera availabe");
                if (!isFinishing()) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, params);
                }
            }
        // ファッションのコーディネーション画面へ
       } else if (btn.getId() == R.id.i_btn_pop_fashion) {
           DebugManager.printLog("debug05", "9999 i_btn_pop_camera pop up ");
           // Activity生成
           final Intent intent = new Intent(this, jp.elbeza.minime.activity.AvatarActivity.class);
           // 自分の管理番号渡し
           intent.putExtra("ba_camera_is_mine", userId);
           DebugManager.printLog("debug05", "8888 is mid  : " + userId);
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
           // scene id を渡し
           intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_STYLEBOOK);
           startActivity(intent);
           finish();
       } else if(btn.getId() == R.id.i_btn_pop_planet_fashion) {
           // プラネットのコーディネーション画面へ
           DebugManager.printLog("debug05", "9999 i_btn_pop_planet_fashion pop up ");
           // Activity生成
           final Intent intent = new Intent(this, jp.elbeza.minime.activity.AvatarActivity.class);
           // 自分の管理番号渡し
           intent.putExtra("ba_camera_is_mine", userId);
           DebugManager.printLog("debug05", "8888 is mid  : " + userId);
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
           // scene id を渡し
           intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_PLANET_STYLEBOOK);
           startActivity(intent);
           finish();
       } else if (btn.getId() != R.id.i_btn_positive){
            // ポップアップ終了
            finish();
        }
    }

    /** このデバイスにカメラがあるかどうか確認します */
    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && Camera.getNumberOfCameras() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start FlurrySDK session
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop FlurrySDK session
        FlurryAgent.onEndSession(this);
    }
}
