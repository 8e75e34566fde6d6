/*
 * Shows a payment page in a WebView built at runtime from the URL passed in the intent extra. A
 * toolbar offers back, forward, refresh and close buttons, and the page-load callbacks and history
 * updates keep their enabled state in step. The page reports its outcome through the JavaScript
 * bridge object "minime". A "success" result fetches the new balance on a BillThread, stores it in
 * the director and shows a dialog; any other result shows an error dialog. The dialog's user-data
 * code then decides in handlePopupButtons whether RESULT_OK is set before the screen closes.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;

public class PaymentWebActivity extends AbstractActivity {

	/**
	 * Intent extra key under which the caller passes the page URL; it is read once in onCreate.
	 */
	public final static String DATA_KEY_PAY_URL = "payurl";

	public Button btnBack = null;
	public Button btnForward = null;
	public Button btnRefresh = null;
	public TextView txtTitle = null;

	private WebView wv = null;
	/**
	 * True from onPageStarted until onPageFinished; while it is set the close button does nothing.
	 */
	boolean now_loading = false;
	private LinearLayout mll;
    private ProgressBar loading;

    private String payURL = "";
    /**
     * Created on the UI thread with the activity; the JavaScript bridge posts its work here
     * because bridge methods are called on a WebView background thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Codes stored as "userdata" in notification dialog bundles and passed back to
     * handlePopupButtons to pick how the screen closes.
     */
    public static final int NOTIFICATION_CHARGE_DONE = 5;
    public static final int NOTIFICATION_CHARGE_ERROR = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_inquiry);


        if (getIntent() != null) {
            payURL = getIntent().getStringExtra(PaymentWebActivity.DATA_KEY_PAY_URL);
        }

		// Order matters: fitLayout looks up the progress bar and setButtons the refresh button,
		// and the WebView callbacks use both once setWebView starts loading.
		fitLayout();
		setButtons();

        setWebView();
	}

    /**
     * Back, forward and refresh start disabled; the page callbacks enable them after a load
     * finishes or history changes.
     */
    private void setButtons() {
        Button closeBtn = (Button)findViewById(R.id.i_btn_close);
        closeBtn.setOnClickListener(onCloseClickListener);

        btnBack = (Button)findViewById(R.id.i_btn_back);
        btnBack.setEnabled(false);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            }
        });

        btnForward = (Button)findViewById(R.id.i_btn_forward);
        btnForward.setEnabled(false);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv.canGoForward()) {
                    wv.goForward();
                }
            }
        });

        btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
        btnRefresh.setEnabled(false);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.reload();
            }
        });
    }

    /**
     * Copies the WebView history state into the back and forward buttons; it is called after each
     * page finish and history update.
     */
    public void checkHistoryButton() {
        if (wv.canGoForward()) {
            btnForward.setEnabled(true);
        } else {
            btnForward.setEnabled(false);
        }

        if (wv.canGoBack()) {
            btnBack.setEnabled(true);
        } else {
            btnBack.setEnabled(false);
        }
    }

	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// A tap on close while a page is loading is dropped, so the screen cannot be left
			// mid-transition.
			if(now_loading == false){
			   onClose(null);
			}
		}
	};
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){

        if (payURL != "") {
            String contents = payURL;

            wv = new WebView(PaymentWebActivity.this);
            wv.getSettings().setJavaScriptEnabled(true);

            // Exposes WebAppInterface to page JavaScript as the global "minime", so the page
            // reports the result by calling minime.chargeDone(result).
            wv.addJavascriptInterface(new WebAppInterface(PaymentWebActivity.this), "minime");

            // Wide viewport together with overview mode scales the page to fit the screen width.
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);

            wv.setVerticalScrollbarOverlay(true);
            wv.getSettings().setDomStorageEnabled(true);

            // The WebView lives inside this content layout; finish() empties the layout before
            // destroying the view.
            mll = (LinearLayout) findViewById(R.id.i_lay_content);
            mll.addView(wv);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    DebugManager.printLog("debug03", "on page started");
                    // Shows the spinner and disables refresh for the length of the load;
                    // onPageFinished reverses both.
                    loading.setVisibility(View.VISIBLE);
                    now_loading = true;
                    btnRefresh.setEnabled(false);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DebugManager.printLog("debug03", "on page finished");
                    btnRefresh.setEnabled(true);
                    now_loading = false;
                    loading.setVisibility(View.GONE);
                    checkHistoryButton();
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean overUrl = true;
                    // A URL carrying openInNewBrowser=true is handed to the system browser through
                    // ACTION_VIEW, and returning true keeps the WebView from loading it; any other
                    // URL takes the base behaviour, which lets the WebView load it itself.
                    if (url.contains("openInNewBrowser=true")) {
                        DebugManager.printLog("debug03", "Open in SYS browser: " + url);

                        wv.stopLoading();

                        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openIntent);
                        overUrl = true;
                    } else {
                        DebugManager.printLog("debug03", "Open in APP browser: " + url);
                        overUrl = super.shouldOverrideUrlLoading(view, url);
                    }
                    return overUrl;
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    // History can change without a full page finish, for example on in-page
                    // navigation, so the buttons are refreshed here as well.
                    checkHistoryButton();
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            });

            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                    // Alerts fall through to the default WebChromeClient handling.
                    return super.onJsAlert(view, url, message, result);
                }
            });

            wv.loadUrl(contents);
        }
    }

    /**
     * Sizes the screen against a 640-pixel-wide design, scaling each design value by
     * screenWidth/640. On a 1080-pixel-wide screen the factor is 1.6875, so the 60-pixel top and
     * bottom bars become (int)101.25 = 101 pixels.
     */
    void fitLayout(){
        int width;
        int top_height;
        int bottom_height;
        int middle_height;
        double mFactorSW;
        width = PC_Variables.getDisplayMetrics(null).screenWidth;
        mFactorSW = (float) width / 640;

        top_height    = (int)(60.0 * mFactorSW);
        bottom_height  = (int)(60.0 * mFactorSW);
        // The middle web area takes the rest of the height, e.g. screenHeight minus 202 on that
        // 1080-wide screen.
        middle_height = PC_Variables.getDisplayMetrics(null).screenHeight - top_height - bottom_height;

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), width, top_height);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), width, middle_height);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), width, bottom_height);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back) , (int)(20.0 * mFactorSW), 0, (int)(60.0 * mFactorSW), (int)(60.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), (int)(60.0 * mFactorSW), (int)(60.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int)(20.0 * mFactorSW), 0, (int)(60.0 * mFactorSW), (int)(60.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), (int)(60.0 * mFactorSW), (int)(60.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(60.0 * mFactorSW), (int)(60.0 * mFactorSW));

        txtTitle = (TextView)findViewById(R.id.i_txt_title);
        txtTitle.setText("");

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int)(20.0 * mFactorSW), 0, (int)(520.0 * mFactorSW), (int)(60.0 * mFactorSW));
        // Text size is 24 design pixels scaled, e.g. (int)(24 × 1.6875) = 40 pixels on a 1080-wide
        // screen.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));

        loading = (ProgressBar)findViewById(R.id.i_web_progress);
        // Stays hidden until onPageStarted shows it.
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onClose(View target){
        super.onClose(target);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()){
            imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
        }
    }

	@Override
	public void finish() {
		mll.removeAllViews();
		if (wv != null) {
			wv.clearHistory();
			wv.clearCache(true);
			wv.removeAllViews();
			wv.destroy();
		}
		DebugManager.printLog("debug03", " finish done.");
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session is opened here and closed in onStop, matching the visible lifetime.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance()
				.getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    /**
     * Requests the balance endpoint on a BillThread and shows the loading indicator right after
     * starting it. The listener moves each result onto the UI thread with runOnUiThread. On
     * success it stores the AmountVo in the director, sets RESULT_OK and shows a success dialog
     * tagged NOTIFICATION_CHARGE_DONE; on failure it shows a dialog with a message built from the
     * result.
     */
    private void fetchDona() {
        BillThread t = new BillThread("/rpc/bill/dona/myDonaBalance");

        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object arg) {
                if(result.success) {
                    PocketColonyDirector.getInstance().setAmount((AmountVo)result.getResultData());

                    DebugManager.printLog("debug03", " charge dona getDonafreeamt  " + ((AmountVo)result.getResultData()).getDonafreeamt());
                    DebugManager.printLog("debug03", " charge dona getDonapayamt  " + ((AmountVo)result.getResultData()).getDonapayamt());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");

                            // The result is set before the dialog appears, and handlePopupButtons
                            // sets it again when the success dialog's button is pressed.
                            setResult(RESULT_OK);

                            Bundle data = NotificationDialog.makeBundle(
                                    getString(R.string.m_charge_dona_success),
                                    getString(R.string.m_already_dona_charged_other));
                            data.putInt("userdata", NOTIFICATION_CHARGE_DONE);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                        }
                    });

                } else {
                    DebugManager.printError("DIDN'T RECEIVE DONA");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");

                            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("",
                                            ErrorMessageUtil.makeErrorMessage(result),
                                            1,
                                            37688));
                        }
                    });
                }
            }

        });
        t.start();
        showLoading(true, "");
    }

    @Override
    protected void handlePopupButtons(View target, int userData, Object optional) {
        if (userData == NOTIFICATION_CHARGE_DONE) {
            setResult(RESULT_OK);
            onClose(null);
        } else if (userData == NOTIFICATION_CHARGE_ERROR){
            onClose(null);
        }
    }

    /**
     * Bridge object registered under the name "minime"; its methods run the outer activity's
     * dialog and fetch logic through mHandler.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void chargeDone(String str) {

            String re = str.isEmpty() ? "charge reult none" : str;

            if (re.equals("success")) {

                mHandler.post(new Runnable() {
                    public void run() {
                        DebugManager.printLog("debug03", " charge dona success  ");
                        fetchDona();
                    }
                }) ;
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        DebugManager.printLog("debug03", " charge dona error  ");

                        Bundle data = NotificationDialog.makeBundle(
                                getString(R.string.l_buy_dona_error),
                                getString(R.string.m_buy_dona_fail_with_other));
                        data.putInt("userdata", NOTIFICATION_CHARGE_ERROR);
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                    }
                }) ;
            }
        }
    }
}
