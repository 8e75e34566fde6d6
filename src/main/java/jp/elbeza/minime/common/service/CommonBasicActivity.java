/*
 * Base activity that checks the app version against server data and shows a scaled pop-up dialog,
 * either for a forced update or for a header error message broadcast under the action "CHEADER_E".
 * onCreate registers that receiver first and then calls the onCreateUpdateDialog hook. Subclasses
 * start a check with sendCheckMessage or sendCheckMessageWithoutDialog; both test the network
 * first and then poll the shared AppInfo through updateDialogHandlerAction. onCreateDialog builds
 * dialog 3 or 10000 from resource ids looked up in the CommonServiceLocator, and its button
 * listeners dismiss the dialog and then call doUpdateAction, doConfirmAction or onCancelBtn, which
 * subclasses may override.
 */
package jp.elbeza.minime.common.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.Util;

/**
 * ポケットコロニー版、バージョンチェック共通基本アクティビティクラス
 * バージョンチェックを使う場合は、このクラスから継承してください。
 *
 */
@SuppressLint("Registered")
public class CommonBasicActivity extends Activity {
    
    /**
     * Dialog id for the forced-update pop-up. showDialog, onCreateDialog, the listeners and
     * doUpdateAction all use this same value, so they stay on the same case.
     */
    protected static final int DIALOG_MINVERSION_APP = 3;

    /**
     * Number of polling retries made by updateDialogHandlerAction while AppInfo is not yet usable;
     * it is capped at 10 and reset to 0 once AppInfo is read.
     */
    private int dialogTime;

    /**
     * Defaults used by sendCheckMessageWithoutDialog when the locator holds no non-blank title or
     * message; the two-argument overload replaces both when the network is up.
     */
    private String progressTitle = "Wait";
    private String progressMessage = "Downloading...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //cheaderエラーbroadcast受信用
        Util.registerAppReceiver(this, cheaderErrReceiver, new IntentFilter("CHEADER_E"));

        // The hook runs after the receiver is registered, so a subclass that starts a check here
        // can already get header-error dialogs.
        onCreateUpdateDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        //cheaderエラーbroadcastレシーバ削除
        unregisterReceiver(cheaderErrReceiver);
        super.onDestroy();
    }
    
    /**
     * バージョンチェックのダイアログを作成する処理
     * 子クラスで上書いて設定することができる。
     */
    public void onCreateUpdateDialog() {}
    
    /**
     * バージョンチェック画面の中[取り消し]ボタンを押した処理
     */
    public void onCancelBtn() {}

    /**
     * ネットワーク接続チェック
     * @return 接続されていればtrue
     */
    private boolean isActiveNetwork() {
        // Starts true and turns false only when the locator reports no connection; in that case it
        // also shows a long toast and broadcasts "app_finish" through the application context
        // before returning.
        boolean result = true;
        if (!CommonServiceLocator.getInstance().isNetworkConnected()) {
            Resources res = this.getResources();
            // The string resource id is stored in the locator under a key spelled like the R
            // field, unboxed from Integer and then resolved through Resources.
            String msg = res.getString((Integer)CommonServiceLocator.getInstance().getData("R.string.common_version_network_notconnected"));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

            //ネットワークがつながってなければ終了
            Application app = CommonServiceLocator.getInstance().getApplication();
            app.getApplicationContext().sendBroadcast(new Intent("app_finish"));
            result = false;
        }
        return result;
    }
    
    /**
     * 単独でバージョンチェック
     */
    public void sendCheckMessage() {
        // No check is scheduled when the network is down; isActiveNetwork has already sent the
        // finish broadcast by then.
        if (this.isActiveNetwork()) {
            this.updateDialogHandlerAction();
        }
    }

    /**
     * ProgressDialogを表示しないバージョンチェック
     */
    public void sendCheckMessageWithoutDialog() {

        // Null or whitespace-only values fall back to the current fields; for example, a title of
        // "  " becomes "Wait" if no earlier call replaced that field.
        CommonServiceLocator csl = CommonServiceLocator.getInstance();
        String mTitle = (String) csl.getData("DownloadProgressTitle");
        String mMessage = (String) csl.getData("DownloadProgressMessage");

        if ( (null == mTitle) || ("".equals(mTitle.trim())) ) {
            mTitle = this.progressTitle;
        }
        if ( (null == mMessage) || ("".equals(mMessage.trim())) ) {
            mMessage = this.progressMessage;
        }

        this.sendCheckMessageWithoutDialog(mTitle, mMessage);
    }

    /**
     * ProgressDialogを表示しないバージョンチェック
     */
    public void sendCheckMessageWithoutDialog(String mTitle, String mMessage) {
        // The fields are only replaced when the network check passes, so an offline call leaves
        // the previous title and message in place.
        if (this.isActiveNetwork()) {
            this.progressTitle = mTitle;
            this.progressMessage = mMessage;
            this.updateDialogHandlerAction();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Every dialog built here is non-cancelable, has no title bar and uses a transparent
        // window background, so only its buttons close it.
        Dialog d = new Dialog(this);
        d.setCancelable(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 背景を透明にする
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        // アプリのバージョンチェック
        Integer dialogResourceID = (Integer) locator.getData("R.layout.common_version_dialog");
        // The layout id comes from the locator as an Integer; setContentView must run before the
        // findViewById calls below, or they find nothing.
        d.setContentView(dialogResourceID);

        // ダイアログのメッセージ、ボタン等の設定
        boolean flg = true;
        // flg records whether the id matched a known dialog; btnParam and cbtnParam hold the
        // listener chosen for the main button.
        boolean btnParam = false;
        OnClickListener cbtnParam = null;

        // Both buttons start with the update and cancel labels and a visible, enabled cancel
        // button; each case below then adjusts them.
        Button btn = (Button) d.findViewById((Integer)locator.getData("R.id.common_btn_update"));
        btn.setText((Integer) locator.getData("R.string.common_btn_update"));
        Button btnCancel = (Button) d.findViewById((Integer)locator.getData("R.id.common_btn_cancel"));
        btnCancel.setText((Integer) locator.getData("R.string.common_btn_cancel"));
        btnCancel.setEnabled(true);
        btnCancel.setVisibility(View.VISIBLE);
        android.widget.TextView textView = (android.widget.TextView) d.findViewById((Integer) locator.getData("R.id.common_version_title"));
        String title = null;
        String stringMessage = null;
        String txtStr = null;
        android.widget.TextView message = (android.widget.TextView) d.findViewById((int) locator.getData("R.id.common_version_txt"));
        
        // Forced-update case: only the update button remains, the cancel button is disabled and
        // GONE, and the title and body come from locator strings.
        if (id == DIALOG_MINVERSION_APP) {
            //アプリのバージョンチェック
            btnParam = true;
            cbtnParam = new UpdateClickListener(DIALOG_MINVERSION_APP);
            btnCancel.setEnabled(false);
            btnCancel.setVisibility(View.GONE);
            title = (String) locator.getData("R.string.common_min_version_check_title");
            stringMessage = (String) locator.getData("R.string.common_min_version_confirm_app");
            txtStr = stringMessage;
        }
        else if (id == 10000) {
            //cheaderのエラーコードに応じて、エラーメッセージ内容を変更↓　↓
            btnParam = true;
            // Header-error case: the main button becomes a confirm button wired to
            // ComfirmClickListener, and the body is the "msg" string from args. title stays null,
            // so the title view is cleared. args must not be null here; cheaderErrReceiver always
            // passes a Bundle.
            btn.setText((Integer) locator.getData("R.string.l_confirm"));
            cbtnParam = new ComfirmClickListener(10000);
            stringMessage = args.getString( "msg" );//cheaderのendpointcode
            txtStr = stringMessage;
        }
        else {
            // Any other id goes to the framework's onCreateDialog.
            flg = false;
        }
        
        if(flg) {
            textView.setText(title);
            message.setText(txtStr);

            // Sizes are scaled from a 640-pixel-wide design. mFactorSW is screenWidth / 640, so on
            // a 1080-wide screen it is 1.6875 and the 28px title text becomes (int)(28 * 1.6875) =
            // 47px. When no display metrics are available, all scaling is skipped.
            if (PC_Variables.getDisplayMetrics(null) != null) {
                final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, textView, (int)(575 * mFactorSW), (int)(64 * mFactorSW));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));

                btn.setPadding(0, 0, 0, (int)(12 * mFactorSW));
                btnCancel.setPadding(0, 0, 0, (int)(12 * mFactorSW));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btn, (int)(228 * mFactorSW), (int)(80 * mFactorSW));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnCancel, (int)(228 * mFactorSW), (int)(80 * mFactorSW));
                // The side and bottom frame pieces of the pop-up background use the same factor;
                // NONE_PARAM is passed for the dimension that is not set.
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34 * mFactorSW));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, d.findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
            }

            OnClickListener clickListener = null;
            // The cancel listener is created for both matched ids, but for id 3 its button is
            // hidden, so it only takes effect in the header-error case.
            OnClickListener cancelListener = new UpdateCancelClickListener(id);
            //更新・確定ボタンへのリスナー設定
            clickListener = btnParam ? cbtnParam : null;
            btn.setOnClickListener(clickListener);

            //取り消しボタンへのリスナー設定
            if (null != cancelListener) {
                btnCancel.setOnClickListener(cancelListener);
            }
            // The Activity keeps the returned dialog and reuses it on later showDialog calls with
            // the same id.
            return d;
        }
        return super.onCreateDialog(id, args);
    }
    
    /**
     * バージョンチェックのダイアログの[更新]ボタンを押した時の処理
     * ここで状況に応じて処理を上書く
     * @param dialogId
     */
    public void doUpdateAction(int dialogId) {
        // Only DIALOG_MINVERSION_APP is handled. The intent comes from MarketFactory, and a null
        // intent does nothing, which leaves this activity open.
        switch (dialogId) {
        case DIALOG_MINVERSION_APP:
            // アプリアップデート画面遷移
            MarketIService ms = MarketFactory.getMarketService(this);
            Intent intent = ms.getMarketUpdateIntent();
            if (null != intent) {
                // サービス起動の場合
                boolean startService = intent.getBooleanExtra("MARKET_STARTSERVICE", false);
                if (startService) {
                    startService(intent);
                    finish();
                } else {
                    startActivity(intent);
                    finish();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    broadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
                    sendBroadcast(new Intent("activity_finish"));
                }
            }
            break;
        }
    }
    
    /**
     *  バージョンチェックのダイアログが成功で取得できたらダイアログを変更して表示する
     */
    public void updateDialogHandlerAction() {
        // Polls until AppInfo exists with a non-negative serverMinVersionCode. Each miss schedules
        // another call 500 ms later on a new Handler, at most 10 times (about 5 seconds), and then
        // stops without notice. Once the data is present, PocketColonyDirector's force-update flag
        // is set from isForceUpdate and the counter resets.
        try {
            AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
            if (appInfo != null && appInfo.serverMinVersionCode >= 0) {
                if (appInfo.isForceUpdate()) {
                    // 強制アップデート
                    if(!isFinishing()) {
                        showDialog(DIALOG_MINVERSION_APP, null);
                        PocketColonyDirector.getInstance().setForceUpdate(true);
                    }
                } else {
                    PocketColonyDirector.getInstance().setForceUpdate(false);
                    
                }
                dialogTime = 0;
            }
            else {
                if (dialogTime < 10) {
                    ++dialogTime;
                    Handler h = new Handler() {
                        public void handleMessage(Message msg) {
                            updateDialogHandlerAction();
                        }
                    };
                    // The message content is ignored; its only job is to re-enter this method
                    // after the delay.
                    h.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
        catch(Exception e) {
            // Any exception ends this attempt, and polling stops because no retry has been
            // scheduled.
            e.printStackTrace();
        }
    }

    /**
     * バージョンチェックのダイアログの[確定]ボタンを押した時の処理
     * 状況に応じて処理を上書いてください。
     * @param dialogId
     */
    public void doConfirmAction( int dialogId ) {
        // Id 10000 comes from cheaderErrReceiver, and confirming it finishes this activity; other
        // ids do nothing unless a subclass overrides this method.
        switch (dialogId) {
            //cheaderErrReceiverでdialogIdが10000になるためここに
            case 10000 :
                //初期画面はアプリ終了
                finish();
                break;
        }
    }

    /**
     * バージョンチェックダイアログの[更新]ボタンに設定したリスナークラス
     */
    protected class UpdateClickListener implements View.OnClickListener {
        int dialogId;
        
        UpdateClickListener(int dialogId){
            this.dialogId = dialogId;
        }
  
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before doUpdateAction runs, so it is closed even when the
            // action finishes the activity.
            CommonBasicActivity.this.dismissDialog(this.dialogId);
            doUpdateAction(this.dialogId);
        }
    }
    
    /**
     * ダイアログの[確定]ボタンに設定したリスナークラス
     * cheaderのエラーのチェックダイアログが表示されるときに使う
     */
    protected class ComfirmClickListener implements View.OnClickListener {
        int dialogId;
        
        ComfirmClickListener( int dialogId ) {
            this.dialogId = dialogId;
        }
  
        @Override
        public void onClick(View v) {
            // This dismisses dialog 10000 and then calls doConfirmAction, which by default
            // finishes the activity.
            CommonBasicActivity.this.dismissDialog(this.dialogId);
            doConfirmAction( this.dialogId );
        }
    }
    
    /**
     * バージョンチェックダイアログの[取り消し]ボタンに設定したリスナークラス
     */
    protected class UpdateCancelClickListener implements View.OnClickListener {
        int dialogId;
        
        UpdateCancelClickListener(int dialogId){
            this.dialogId = dialogId;
        }
  
        @Override
        public void onClick(View v) {
            // The subclass hook runs while the dialog is still showing, and the dismissal follows.
            onCancelBtn();
            CommonBasicActivity.this.dismissDialog(this.dialogId);
        }
    }

    /**
     * Registered in onCreate for "CHEADER_E". It copies the intent's "msg" extra into a Bundle and
     * shows dialog 10000 with it unless the activity is finishing; a missing extra gives a null
     * body text.
     */
    private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle args = new Bundle();
            args.putString("msg", intent.getStringExtra("msg"));
            if (!isFinishing()) {
                showDialog(10000, args);
            }
        }
    };
}
