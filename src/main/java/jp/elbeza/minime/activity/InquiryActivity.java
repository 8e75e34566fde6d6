/*
 * Shows either the FAQ page or the inquiry form in a WebView built in code, framed by a title bar
 * and back, forward, refresh and close buttons. The WebViewClient callbacks keep the buttons and
 * spinner in step with loading, and now_loading stops the close button while a page loads. After
 * every page finishes, loadJS passes the app, user and version details gathered by getAppInfo to
 * the page as URL-encoded JSON. Image pickers opened by the page store their callback in
 * mUploadMessage, and onActivityResult answers it.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.service.event.EventThread;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.Util;

public class InquiryActivity extends AbstractActivity {
	/**
	 * Intent extra keys; only DATA_KEY_B_FAQ is read here, and it picks the FAQ URL over the
	 * inquiry URL.
	 */
	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_B_FAQ = "faq";

	public Button btnBack = null;
	public Button btnForward = null;
	public Button btnRefresh = null;
	public TextView txtTitle = null;

	private WebView wv = null;
	private JSAppInfo jsAppInfo = null;
	private LinearLayout mll = null;
	private ProgressBar loading;

	/**
	 * Set in onPageStarted and cleared in onPageFinished; while true the close listener does
	 * nothing.
	 */
	boolean now_loading = false;

	private boolean isFaq = false;

	// 読み込み中は閉じない
	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!now_loading) {
				onClose(null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: fitLayout assigns txtTitle and loading, and setButtons assigns
		// btnRefresh, all of which the WebView callbacks set up in setWebView use.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_inquiry);

		if (getIntent() != null) {
			isFaq = getIntent().getBooleanExtra(DATA_KEY_B_FAQ, false);
		}

		fitLayout();
		setButtons();
		setWebView();
	}

	private void setButtons() {
		Button close = (Button)findViewById(R.id.i_btn_close);
		close.setOnClickListener(onCloseClickListener);

		btnBack = (Button)findViewById(R.id.i_btn_back);
		// Navigation buttons start disabled and are enabled by checkHistoryButton or
		// onPageFinished once the WebView has history or a loaded page.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(wv.canGoBack()) {
					wv.goBack();
				}
			}
		});

		btnForward = (Button)findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(wv.canGoForward()) {
					wv.goForward();
				}
			}
		});

		btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				wv.reload();

			}
		});
	}

	/**
	 * Called after each finished page and each history update, so the arrows match the WebView's
	 * back and forward state.
	 */
	public void checkHistoryButton() {
		if(wv.canGoForward()) {
			btnForward.setEnabled(true);
		} else {
			btnForward.setEnabled(false);
		}

		if(wv.canGoBack()) {
			btnBack.setEnabled(true);
		} else {
			btnBack.setEnabled(false);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// The string resources hold only the host and path; the scheme is added here.
		String contents = "https://";

	    if(isFaq){
	    	contents += getString(R.string.FAQ_URL);
	    } else {
	    	contents += getString(R.string.INQUIRY_URL);
	    }

	    jsAppInfo = new JSAppInfo();
		// Filled before the first load so loadJS has data to send when the first page finishes.
		getAppInfo();

		// The WebView is created in code and added to i_lay_content, not taken from the layout.
		wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setVerticalScrollbarOverlay(true);

		wv.getSettings().setDomStorageEnabled(true);

		mll = (LinearLayout)findViewById(R.id.i_lay_content);
		mll.addView(wv);

		wv.setWebViewClient(new WebViewClient() {

	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	DebugManager.printLog("debug03", "on page started");
	        	// Refresh is disabled for the length of the load and enabled again in
	        	// onPageFinished.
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
	        	// Runs on every finished page, including pages reached by links, so each page gets
	        	// the app data again.
	        	loadJS();
	            super.onPageFinished(view, url);
	        }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret;

				// URLリンクのパラメータで判定
				if(url.contains("openInNewBrowser=true")) {
					// システムブラウザで開く
					DebugManager.printLog("debug03", "Open in SYS browser: "+url);
					wv.stopLoading();
					Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

					ret = true;
				} else {
					DebugManager.printLog("debug03", "Open in APP browser: "+url);

					// アプリ内ブラウザで開く
					ret = super.shouldOverrideUrlLoading(view, url);
				}

				return ret;
			}

	        @Override
	        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
	        	checkHistoryButton();
	            super.doUpdateVisitedHistory(view, url, isReload);
	        }

	    });

		// ファイルchooser呼び出し
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			// Every form stores the page's callback and opens a chooser limited to images; the
			// picked item comes back in onActivityResult under REQ_CODE_FILECHOOSER.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,getString(R.string.i_inquiry_pic_select)), REQ_CODE_FILECHOOSER);
			    }

		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		    	mUploadMessage = uploadMsg;
		    	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    	i.addCategory(Intent.CATEGORY_OPENABLE);
		    	i.setType("image/*");
		    	startActivityForResult(Intent.createChooser(i,getString(R.string.i_inquiry_pic_select)), REQ_CODE_FILECHOOSER);
		    }

		    // The one-argument form hands empty type and capture strings to the three-argument
		    // form.
		    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		      openFileChooser(uploadMsg, "", "");
		    }

		    @Override
			public void onReceivedTitle(WebView view, String title) {
		    	super.onReceivedTitle(view, title);
		    	// Empty titles are skipped, so the bar keeps the last non-empty title.
		    	if(!TextUtils.isEmpty(title)) {
		    		txtTitle.setText(view.getTitle());
		    	}
			}
	     });
		wv.loadUrl(contents);
	}

	/**
	 * Gathers the fields loadJS sends: the APPID string, or "" if empty; the profile nickname, or
	 * ""; the invite code; and the version name. Fields email, model, os and no are never set here
	 * and stay null.
	 */
	private void getAppInfo() {
		String appid = getString(R.string.APPID);

		if (appid != null && appid.length() > 0) {
			jsAppInfo.appid = appid;
		} else {
			jsAppInfo.appid = "";
		}

        ProfileM info = PocketColonyDirector.getInstance().getMyUserProfile();
        if(info != null && info.nickname != null && info.nickname.length() > 0){
        	jsAppInfo.colonian = info.nickname;
        } else {
        	jsAppInfo.colonian = "";
        }

        if (info != null) {
        	jsAppInfo.mycode = info.invitecode;
        } else {
        	jsAppInfo.mycode = null;
        }

        // When the profile has no invite code, it is fetched asynchronously. Any page that
        // finishes before the reply sends a null or empty mycode. Only a successful result fills
        // it in.
        if(jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")){
        	EventThread.invitaionMyCode(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(JsonResultModel result) {
					if (result.success) {
						EventM.InvitaionMyCodeResultData model = (EventM.InvitaionMyCodeResultData)result.getResultData();
						jsAppInfo.mycode = model.mycode;

						DebugManager.printLog("debug03","info.invitecode: "+model.mycode);
					}
				}
			});
        }

        CommonServiceLocator comm = CommonServiceLocator.getInstance();
        jsAppInfo.version = comm.getAppInfo().versionName;

        DebugManager.printLog("debug03", jsAppInfo.toString());
	}

	/*
	 * 端末IDに、端末IDと異なるUCID(MACアドレス/端末ID由来)だけを追記して返す
	 */
	private static String getDeviceIdForInquire() {
		CommonServiceLocator comm = CommonServiceLocator.getInstance();

		String device_id = Util.getDeviceInfo();
		String device_id_sub1 = comm.getUcidFromMacAddressForInquire();
		String device_id_sub2 = comm.getUcidFromDeviceIdForInquire();

		if(device_id_sub1 != null && !"".equals(device_id_sub1) && device_id_sub1.equals(device_id) == false){
			device_id += "\n" + device_id_sub1;
		}

		if(device_id_sub2 != null && !"".equals(device_id_sub2) && device_id_sub2.equals(device_id) == false){
			device_id += "\n" + device_id_sub2;
		}

		return device_id;
	}

	/**
	 * Plain holder serialised by JsonUtil in loadJS; its public field names make up the JSON sent
	 * to the page.
	 */
	public class JSAppInfo{
		public String appid;
		public String email;
		public String mycode;
		public String colonian;
		public String model;
		public String os;
		public String version;
		public String no;

		@Override
		public String toString(){
			return "JSAppInfo [appid=" + appid + ", email=" + email + ", mycode=" + mycode + ", colonian=" + colonian
					+ ", model=" + model + ", os=" + os + ", version=" + version + ", no=" + no + "]";
		}
	}

	public void loadJS() {
		if (wv != null) {
			String json = "";
			String urlJason = "";

			// If serialising fails, json stays "" and an empty value is still passed to the page.
			try {
				json = JsonUtil.makeJson(jsAppInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				urlJason = URLEncoder.encode(json, "UTF-8");
				// URLEncoder turns spaces into '+', so these become %20; for example "a b" becomes
				// "a%20b". A literal '+' was already encoded as %2B, so it is not touched.
				urlJason = urlJason.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Calls the page's setFormVal function with the encoded JSON inside single quotes.
			// Encoding keeps quotes and other special characters out of the script text.
			wv.loadUrl("javascript:setFormVal('" + urlJason + "')");
		}
	}

	void fitLayout() {
		final int width = PC_Variables.getDisplayMetrics(null).screenWidth;

		// Sizes are given for a 640px-wide design and scaled by screen width. At 1080px the factor
		// is 1.6875, so each bar is (int)101.25 = 101px tall and the WebView gets screenHeight
		// minus 202.
		final double mFactorSW = width / 640f;

		int top_height = (int)(60.0*mFactorSW);
		int bottom_height = (int) (60.0*mFactorSW);
		int middle_height = PC_Variables.getDisplayMetrics(null).screenHeight - top_height - bottom_height;

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), width, top_height);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), width, middle_height);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), width, bottom_height);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), (int)(20.0*mFactorSW), 0, (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int)(20.0*mFactorSW), 0, (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));

		txtTitle = (TextView)findViewById(R.id.i_txt_title);
		txtTitle.setText("");
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int)(20.0*mFactorSW), 0, (int)(520.0*mFactorSW), (int)(60.0*mFactorSW));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));

		loading = (ProgressBar)findViewById(R.id.i_web_progress);
		loading.setVisibility(View.GONE);
	}

	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that ties the chooser result to mUploadMessage.
	 */
	private static int REQ_CODE_FILECHOOSER = 37750;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      if(requestCode==REQ_CODE_FILECHOOSER){
        if(mUploadMessage==null) return ;
        Uri uri = null;
        // A cancelled pick or a missing intent passes null, which still answers the page's
        // callback. The field is then cleared so a later result is ignored.
        if(intent!=null&&resultCode==RESULT_OK) uri =intent.getData();
        mUploadMessage.onReceiveValue(uri);
        mUploadMessage=null;
      }
    }

	@Override
	public void onClose(View view) {
		super.onClose(view);

	    // Hides the soft keyboard left open by the web form, using the WebView's window token.
	    InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
	    if (imm.isAcceptingText()) {
	        imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
	    }
	}

	@Override
	public void finish() {
		// The WebView is taken out of the layout, and its history and cache are cleared, before it
		// is destroyed.
		mll.removeAllViews();

		if(wv != null){
			wv.clearHistory();
			wv.clearCache(true);
			wv.removeAllViews();
			wv.destroy();
		}

		DebugManager.printLog("debug03", " finish done.");
		super.finish();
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
}
