/*
 * Shows the maintenance notice carried in the launching intent, either as plain text or, when it
 * starts with "<html", as HTML in a WebView, over a background image from assets. Sizes are scaled
 * from screen width. Closing sends the "activity_finish" broadcast, which this screen and any
 * other receiver of it answer by finishing. When the user comes back to the screen, maintenance is
 * checked again; if it is over, the cover screen opens.
 */
package jp.elbeza.minime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.startup.MaintenanceM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.Util;

public class MaintenanceActivity extends FragmentActivity {
    /**
     * Equals 1/640, so a font size given for a 640px-wide design is scaled to the real screen
     * width.
     */
    public static final double FONT_RATE = 0.0015625;// 24px -> 0.0375d

	/**
	 * Registered in onCreate and unregistered in onDestroy; finishes this screen when any
	 * component sends "activity_finish".
	 */
	private BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    	// 画面を終了
    	    finish();
    	}
	};

    private Bitmap bg = null;

    private void setBackgroundAssetFilename(View bgView, String filename) {
        try {
            // Decodes only once. The bitmap is kept in bg so onDestroy can detach and recycle it.
            if (bg == null) {
                InputStream is = this.getAssets().open(filename);
                try {
                    bg = BitmapFactory.decodeStream(is);
                    bgView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bg));
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_maintenance);

        setBackgroundAssetFilename(findViewById(R.id.i_lay_background),
        		PC_ItemFolderPolicy.getImagePathMaintenanceWithFileName("bg_maintenance"));

    	// ブロードキャストレシーバ登録
        Util.registerAppReceiver(this, closeAllReceiver, new IntentFilter("activity_finish"));

        // インテントからパラメータ受け取り
        Bundle extra = getIntent().getExtras();
        // With no extras, both message views keep their layout state and nothing is shown.
        if (extra != null) {
            String msg = extra.getString("ba_mtnc_msg");
            TextView msgbox = (TextView)findViewById(R.id.i_txt_mtnc_message);
            WebView webbox = (WebView)findViewById(R.id.i_web_message);

            //HTMLの場合は、webviewで表示
            if (msg != null) {
            	// The check is case-sensitive and looks only at the start, so "<HTML" or leading
            	// whitespace shows as plain text. about:blank is loaded first, then the markup
            	// with no base URL.
            	if(msg.startsWith("<html")) {
            		webbox.loadUrl("about:blank");
            		webbox.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
            		msgbox.setVisibility(View.GONE);
            		webbox.setVisibility(View.VISIBLE);
            	} else {
	                msgbox.setText(msg);
	                msgbox.setVisibility(View.VISIBLE);
	                webbox.setVisibility(View.GONE);
            	}
            }
        }

        //レイアウト調整
        fitLayout();
	}

	@Override
	protected void onDestroy() {
        //ブロードキャストレシーバ解除
        unregisterReceiver(closeAllReceiver);
		super.onDestroy();

		// The background is detached before the bitmap is recycled, so the view is not left
		// holding a recycled bitmap.
		if(bg != null) {
			View b = findViewById(R.id.i_lay_background);
			if(b != null) {
				b.setBackgroundDrawable(null);
			}
			bg.recycle();
			bg = null;
		}
    }

    @Override
    protected void onRestart() {
    	//メンテナンス中か確認
    	Util.checkMaintenance(this, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel rt) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs on the UI thread because it starts an activity and finishes this
						// one. A null result counts as no maintenance, so it too leads to the
						// cover screen.
						MaintenanceM mtnc = (MaintenanceM)rt.getResultData();
						boolean mtncYn = false;
						if (mtnc != null) {
							mtncYn = mtnc.success;
						}

						//メンテナンスの有無を保存
						ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);

						//メンテナンス中でない場合は、カバー画面へ移動
						if (mtncYn == false) {
							Intent intent = new Intent(MaintenanceActivity.this, CoverActivity.class);
							MaintenanceActivity.this.startActivity(intent);
							MaintenanceActivity.this.finish();
						}
					}
				});
			}
		});
        super.onRestart();
    }

	//Flurryセッションスタート
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    //Flurryセッションストップ
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }

    //バックボタンで終了
	@Override
	public void onBackPressed() {
		// Back does not simply finish this screen; it sends the same broadcast as the close
		// button.
		closeMaintenance(null);
	}

	//ボタン押下でアプリ終了
	public void closeMaintenance(View view) {
		DebugManager.printLog("maintance view close  : app finish");
		// アプリ強制終了ブロードキャストレシーバ送信
		sendBroadcast(new Intent("activity_finish"));
	}

	// レイアウト調整
	private void fitLayout() {
		int x_px = 0;
		// If the shared display metrics are not set yet, the width is read straight from the
		// default display.
		if (PC_Variables.getDisplayMetrics(null) == null) {
			PC_Variables.MyDisplayMetrics dm = new PC_Variables.MyDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			x_px = dm.widthPixels;
		} else {
			x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		}

		//背景画像
		View v = findViewById(R.id.i_lay_background);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) v.getLayoutParams();
		// Height is tied to width, not to screen height; at 1080px wide the background is
		// (int)1917.0 = 1917px tall.
		fllp.height = (int)(x_px * 1.775);
		v.setLayoutParams(fllp);

		//閉じるボタン
		v = (Button)findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) v.getLayoutParams();
		fllp.width = (int) (x_px * 0.1125);
		fllp.height = (int) (x_px * 0.1219);
		v.setLayoutParams(fllp);

		//スクロールResource
        ScrollView sv = (ScrollView)findViewById(R.id.i_sv_message);
        fllp = (FrameLayout.LayoutParams) sv.getLayoutParams();
        fllp.width = (int) (x_px * 0.8088);
        fllp.height = (int) (x_px * 0.7517);
        fllp.setMargins(0, (int)(x_px * 0.2269), 0, 0);
        sv.setLayoutParams(fllp);

        WebView wv = (WebView)findViewById(R.id.i_web_message);
        fllp = (FrameLayout.LayoutParams) sv.getLayoutParams();
        fllp.width = (int) (x_px * 0.8088);
        fllp.height = (int) (x_px * 0.7517);
        fllp.setMargins(0, (int)(x_px * 0.2269), 0, 0);
        wv.setLayoutParams(fllp);

        // 文字サイズ
        TextView tv = (TextView)findViewById(R.id.i_txt_mtnc_message);
        // Works out to 0.0375 of the width; at 1080px the text is 40px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 24.0d));
	}
}
