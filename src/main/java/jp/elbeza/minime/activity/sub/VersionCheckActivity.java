/*
 * Runs the app version check: onCreateUpdateDialog asks the parent to send the check, then
 * updateDialogHandlerAction reads AppInfo. If a forced update is required it shows dialog id 3;
 * otherwise it finishes. Until AppInfo holds a non-negative serverMinVersionCode, the method
 * retries every 500 ms, up to 10 times, and then finishes. A local receiver for the app-close
 * broadcast is registered in onCreate and removed in onDestroy.
 */
package jp.elbeza.minime.activity.sub;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import jp.elbeza.minime.common.model.AppInfo;
import jp.elbeza.minime.common.service.CommonBasicActivity;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;

public class VersionCheckActivity extends CommonBasicActivity
{
    private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver; //アプリ終了
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver( this ); //アプリ終了ブロードキャスト用のBroadcastrecieverを作成
        
		 //ローカルブロードキャストへの登録
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( AppClosingBroadcastReceiver.ACTION_APP_CLOSE );
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only ACTION_APP_CLOSE sent through LocalBroadcastManager in this process reaches the
        // receiver, and onDestroy unregisters this same instance.
        localBroadcastManager.registerReceiver(mAppClosingBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ローカルブロードキャストへの 解除設定
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mAppClosingBroadcastReceiver);
    }

    @Override
    public void onCreateUpdateDialog()
    {
    	//サーバーからアプリVerを取得する
        super.sendCheckMessage();
    }
    
    @Override
    public void doUpdateAction(int pDialogId)
    {
    	super.doUpdateAction(pDialogId);
        finish();
    }
    
    @Override
    public void onCancelBtn()
    {
        finish();
        
    }
    
    /** リトライ回数 */
    private int retryCnt;
    
    @Override
    public void updateDialogHandlerAction()
    {
        try{
        	AppInfo appinfo = CommonServiceLocator.getInstance().getAppInfo();
        	if ( null != appinfo && appinfo.serverMinVersionCode >= 0 )
        	{
        		if ( appinfo.isForceUpdate() )
        		{
        			if( !isFinishing() ){
        				showDialog(3, null);
        			}
        			
        		} else {
        	        finish();
        		}
    			// The counter is reset after a usable answer so that a later check starts again
    			// with all retries.
    			retryCnt = 0;
        	} else {
        		// Trace: each failure raises retryCnt from 1 up to 10 and schedules one more call
        		// 500 ms later. The next failure, at 10, finishes the screen about 5 s after the
        		// first attempt.
        		if (retryCnt < 10) {
        			retryCnt++;
        			//0.5秒後にリトライ
        			Handler handler = new Handler(){
        	        	@Override
        	        	public void handleMessage(Message pMsg)
        	        	{
        	        		updateDialogHandlerAction();
        	        	}
        	        };
        	        handler.sendEmptyMessageDelayed(0, 500);
        		} else {
               		 finish();
        		}
        	}
        } catch( Exception e ){
            // Exceptions are only printed and no retry is scheduled, so the screen stays open.
            e.printStackTrace();
        }

    }
    
}
