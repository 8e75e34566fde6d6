/*
 * Shows a network-notice screen whose button either retries the connection or simply closes,
 * depending on the CLOSE_YN extra. onCreate turns that extra into canBackBtn, and both the button
 * handler and the back key branch on it.
 */
package jp.elbeza.minime.activity.sub;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BigBackgroundActivity;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class ConnectCheckActivity extends BigBackgroundActivity {

	// デフォルトは閉じない	
	public static final String CLOSE_YN = "close_yn";

	/**
	 * True only when CLOSE_YN is passed explicitly as false; missing extras or a missing key leave
	 * it false, so the back key is ignored.
	 */
	private boolean canBackBtn = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.scr_act_chk_connect);
		
		_fitLayout();
		

        setBackgroundAssetFilename( findViewById(R.id.i_lay_background),
                                   PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5"));
		
        Bundle b = getIntent().getExtras();

        if (b != null) {

        	// A missing key reads as true here, which means the screen is not closable.
        	Boolean bb = b.getBoolean(CLOSE_YN, true);

        	if (bb==false) {
        		
        		canBackBtn = true;

        	} else {
        		
        		canBackBtn = false;
        		
    		}

        } else {
        	
        	canBackBtn = false;
    		
        }
        
	}
	
	//アプリ再接続
	public void checkAndReconnect(final View v) {
		
		if (canBackBtn) {
			
			// In closable mode, when the "ba_network" extra is true, the native side is told the
			// network is back before the screen closes.
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("ba_network",false))
			{
				JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
			}
			finish();
			
			
		} else {
			
	        // In non-closable mode, the screen closes only after a retry once a connection exists;
	        // otherwise it stays open so the user can tap again.
	        CommonServiceLocator comm = CommonServiceLocator.getInstance();
	        if (comm.isNetworkConnected())
	        {
	            JNIInterface.networkRemoteRetry();
	            finish();
	        }
	        
	        
		}
        
    }

	@Override
	public void onBackPressed() {
		
		if (canBackBtn) {
			
			finish();
			
		}
		
	}
	

	/**
	 * Sizes are taken from a 640-wide design. If display metrics are missing, the default
	 * display's width is used instead. For example, w = 1080 gives a factor of 1.6875, so the
	 * background becomes 1080 x 1917.
	 */
	private void _fitLayout() {
		
		int w = 0;

		if (PC_Variables.getDisplayMetrics(null) != null) {
			w = PC_Variables.getDisplayMetrics(null).screenWidth;
		} else {
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			w = display.getWidth();
		}
		double SC_FACTOR = w / 640.0f;

	    // img view
		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background),
						(int)(640*SC_FACTOR), (int)(1136*SC_FACTOR) );

	    // scroll view
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_scr_notice),
						(int)(560*SC_FACTOR), (int)(648*SC_FACTOR) );

	    // Button
		LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_reconnect),
						LayoutUtil.NONE_PARAM, (int)(18*SC_FACTOR), (int)(384*SC_FACTOR), (int)(104*SC_FACTOR) );

	}
	
}
