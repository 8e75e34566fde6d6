/*
 * Shows a web page in an embedded WebView inside a dialog, with back, forward, refresh and close
 * controls, and sends some URLs elsewhere. The caller builds the dialog and then calls prepare()
 * with a Bundle whose "url" entry is loaded. NestedWebViewClient handles each navigation in one of
 * four ways: store links, or links marked for a new browser, open in an external activity; a close
 * command dismisses the dialog; app-scheme links become an inner-link event for the dialog
 * listener; everything else loads normally. App details gathered in the constructor are sent as
 * JSON to the page's setFormVal function after every finished page.
 */
package jp.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.InnerLinkM;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.service.event.EventThread;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.Util;

public class WebBrowserDialog extends AbstractCommonDialog {
	private WebView webView;
	private Context context;
	public static final String URL = "url";
	public Button btnBack = null;
	public Button btnForward = null;
	public Button btnRefresh = null;
	public TextView txtTitle = null;
	private ProgressBar loading;
	
	/**
	 * Filled once by getAppInfo() in the constructor. The mycode field may be overwritten later by
	 * an asynchronous callback, and each loadJS() call serializes whatever values it holds at that
	 * moment.
	 */
	private JSAppInfo jsAppInfo = null;
	
	public WebBrowserDialog(Context context) {
		super(context);
		this.context = context;
		
		setContentView(R.layout.pop_web_browser);
		
		loading = (ProgressBar)findViewById(R.id.i_web_progress);
		loading.setVisibility(View.GONE);
		
		webView = (WebView)findViewById(R.id.i_webbrowser);
		// Setting a WebChromeClient lets the page's JavaScript alert() calls be handled. The
		// override only defers to the default behaviour.
		webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }});
		webView.setWebViewClient(new NestedWebViewClient());
		
		// Content debugging is turned on only when PHASE is not "R" and the device runs KitKat or
		// newer, because setWebContentsDebuggingEnabled needs API 19.
		if (!Variables.PHASE.equals("R") && Util.hasKitKat()) {
			fixNewAndroidAPIforJs(webView);
		}
		
		if (Util.hasJellyBean()) {
			fixNewAndroidAPIforAjax(webView);
		}
		
		Button closeBtn = (Button)findViewById(R.id.i_btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnBack = (Button)findViewById(R.id.i_btn_back);
		// The history buttons start disabled. checkHistoryButton() enables them once the WebView
		// has history in that direction.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
			
		btnForward = (Button)findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		
		btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
		// Refresh stays disabled while a page loads: onPageStarted disables it and onPageFinished
		// enables it again.
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		txtTitle = (TextView)findViewById(R.id.i_txt_title);
		txtTitle.setText("");
		
		jsAppInfo = new JSAppInfo();
		// Must run after jsAppInfo is created, because getAppInfo() writes straight into its
		// fields.
		getAppInfo();
		
		webView.getSettings().setJavaScriptEnabled(true);
		_fitLayout();
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		String url = data.getString(URL);
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key first walks the WebView history. Only when there is nothing to go back to
		// does the dialog's default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Keeps the back and forward buttons in step with the WebView history. It is called from
	 * doUpdateVisitedHistory and onPageFinished.
	 */
	public void checkHistoryButton() {
		if (webView.canGoForward()) {
			btnForward.setEnabled(true);
		} else {
			btnForward.setEnabled(false);
		}
		
		if (webView.canGoBack()) {
			btnBack.setEnabled(true);
		} else {
			btnBack.setEnabled(false);	
		}
		
	}
	
	private class NestedWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Starts as true so that the store, close and app-scheme branches all report the URL
			// as handled and the WebView does not load it. Only the last branch asks the default
			// client.
			boolean ret = true;
			
			DebugManager.printLog("----------- url = " + url + " -------------");
			
			// Either condition matches, so a URL whose query contains openInNewBrowser=true is
			// handed to ACTION_VIEW whatever its host. The context must be an Activity for the
			// cast below.
			if ( url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true") ) {
				// MARKETアプリ起動させてWebView側では読み込まない
				view.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				((Activity)context).startActivity(intent);
				ret = true;
			} else if ( url.startsWith("pokecolocmd:close()")) {
				// WebView閉じる
				dismiss();
			} else if( url.startsWith("pokecolo://") ) {
				// 内部リンクの場合
				
				DebugManager.printLog("--------- inner link ----------");
				
				// The dialog is dismissed before the event is raised. innerLink() still reads this
				// dialog's listener and userData fields.
				dismiss();
				innerLink(url);
				
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			
			return ret;
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			checkHistoryButton();
			super.doUpdateVisitedHistory(view, url, isReload);
		};
		
		@Override
		public void onPageFinished(WebView view, String url) {
			btnRefresh.setEnabled(true);
			checkHistoryButton();
			loading.setVisibility(View.GONE);
			txtTitle.setText(view.getTitle());
			
			// Runs after every finished page, including reloads and back or forward moves, so
			// setFormVal only ever receives data once the page has loaded.
			loadJS();			// jsへの受け渡し
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			btnRefresh.setEnabled(false);
			loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	
	private void _fitLayout(){
		
    	// Sizes scale by screen width divided by 640. For example, a width of 1080 gives a factor
    	// of 1.6875, so each bar is (int)101.25 = 101 px high and the WebView gets screenHeight
    	// minus 202.
    	int width = PC_Variables.getDisplayMetrics(null).screenWidth;
    	double mFactorSW = width / 640.0f;
    	
    	int top_height = (int)(60.0*mFactorSW);
    	int bottom_height = (int)(60.0*mFactorSW);
    	int middle_height = PC_Variables.getDisplayMetrics(null).screenHeight - top_height - bottom_height; 
    	
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), width, top_height);
    	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), width, middle_height);
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), width, bottom_height);

    	
    	// 戻る・進むボタン(左端)
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), (int)(20.0*mFactorSW), 0, (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
    	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
    	
    	// ReLoad (右端)
    	LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int)(20.0*mFactorSW), 0, (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
    	
    	// Close Button
    	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
    	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(60.0*mFactorSW), (int)(60.0*mFactorSW));
    	
    	// Title
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int)(20.0*mFactorSW), 0, (int)(520.0*mFactorSW), (int)(60.0*mFactorSW));
    	// Text size is in raw pixels and is truncated to an int, so a factor of 1.6875 gives
    	// (int)40.5 = 40 px.
    	txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0*mFactorSW));

	}
	
	private void innerLink(String url) {
		
		DebugManager.printLog("------- innerLink url = " + url + " -------");
		
		if ( url != null ) {
			InnerLinkM innerLinkParam = new InnerLinkM(url);
			DebugManager.printObject(innerLinkParam, "------ innerLinkParam --------");
			// With no listener set, the link is dropped, even though the caller has already
			// dismissed the dialog. The director flag is set before the event fires so the
			// listener can see that an inner link is in progress.
			if ( mOnCommonDialogListener != null ) {
				PocketColonyDirector.getInstance().isNowInnerLink = true;
				mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.INNER_LINK, userData, innerLinkParam);
			}
		}
				
	}
	
	/**
	 * webView loadUrl後に呼び出さないといけない
	 */
	public void loadJS() {

		if (webView != null) {
			// If makeJson throws, json stays empty and setFormVal receives an empty string.
			String json = "";
			String urlJason = "";
			try {
				json = JsonUtil.makeJson(jsAppInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 日本語が文字化けしないようにURLエンコードする
				urlJason = URLEncoder.encode(json, "UTF-8");
				// URLEncoder writes spaces as '+'. Replacing them with %20 lets the page decode
				// spaces correctly, so "a b" becomes "a+b" and then "a%20b".
				urlJason = urlJason.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The encoded JSON is placed inside a single-quoted JavaScript string literal and
			// passed to setFormVal, a function the loaded page must define.
			webView.loadUrl("javascript:setFormVal('" + urlJason + "')");
		}
	}

	/**
	 * アプリ情報
	 */
	private void getAppInfo() {

		// APPID
		String appid = getString(R.string.APPID);
		// An empty or missing APPID resource becomes "" rather than null in the JSON.
		if (appid != null && appid.length() > 0) {
			jsAppInfo.appid = appid;
		} else {
			jsAppInfo.appid = "";
		}

		// ニックネーム
		ProfileM info = PocketColonyDirector.getInstance().getMyUserProfile();
		if (info != null && info.nickname != null && info.nickname.length() > 0) {
			jsAppInfo.colonian = info.nickname;
		} else {
			jsAppInfo.colonian = "";
		}

		// Without a profile, mycode is null, which triggers the server request below.
		if (info != null) {
			jsAppInfo.mycode = info.invitecode;
		} else {
			jsAppInfo.mycode = null;
		}

		// 招待コード
		if (jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")) {

			// The server reply arrives later and overwrites mycode. Only loadJS() calls made after
			// that point send the fetched code.
			PocketColonyCompleteListener completeListener = new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(JsonResultModel result) {
					// On failure mycode keeps the empty string set below.
					if (result.success == true) {
						EventM.InvitaionMyCodeResultData model = (EventM.InvitaionMyCodeResultData) result.getResultData();
						jsAppInfo.mycode = model.mycode;
						DebugManager.printLog("debug03", "info.invitecode: " + model.mycode);
					} else {
						// 失敗したらしゃーないので空で
					}
				}
			};

			EventThread.invitaionMyCode(completeListener);

			// 一回空でいいので返す
			jsAppInfo.mycode = "";
		}

		// バージョン
		CommonServiceLocator comm = CommonServiceLocator.getInstance();
		// The app's versionName goes into the version field.
		jsAppInfo.version = comm.getAppInfo().versionName;

		DebugManager.printLog("debug03", jsAppInfo.toString());
	}

	
	/**
	 * Serialized by JsonUtil for the page. In this dialog email, model, os and no are never
	 * assigned, so they stay null.
	 */
	public class JSAppInfo {
		public String appid;
		public String email;
		public String mycode;
		public String colonian;
		public String model;
		public String os;
		public String version;
		public String no;
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("JSAppInfo [appid=");
			builder.append(appid);
			builder.append(", email=");
			builder.append(email);
			builder.append(", mycode=");
			builder.append(mycode);
			builder.append(", colonian=");
			builder.append(colonian);
			builder.append(", model=");
			builder.append(model);
			builder.append(", os=");
			builder.append(os);
			builder.append(", version=");
			builder.append(version);
			builder.append(", no=");
			builder.append(no);
			builder.append("]");
			return builder.toString();
		}
	}
	
	/**
	 * WebViewのデバッグ(inspectモード)を有効にする
	 */
	@TargetApi(19)
	private void fixNewAndroidAPIforJs(WebView webView) {
		
		try {
			// Any exception is swallowed, so a failure leaves debugging off without interrupting
			// construction.
			WebView.setWebContentsDebuggingEnabled(true);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * KitKit以上からとれる
	 * @param webView
	 * @param js
	 */
	@TargetApi(19)
	private void fixNewAndroidAPIforEvaluateJs(WebView webView, String js) {
		
		try {
			// Runs the given script. The callback ignores the returned value.
			webView.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
				}
			});
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Jelly Bean以上でないとうまくいかない。
	 * @param webView
	 */
	@TargetApi(16)
	private void fixNewAndroidAPIforAjax(WebView webView) {
		
		try {
			// Lets scripts in file: URLs reach any origin. Any exception is swallowed.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Starts from the primary device info and adds each secondary ID on a new line, but only if
	 * that ID is non-empty and differs from the string built so far. For example, primary "A",
	 * first secondary "B" and an empty second gives "A\nB".
	 */
	private static String getDeviceIdForInquire() {
		
		String device_id = Util.getDeviceInfo();
		String device_id_sub1 = CommonServiceLocator.getInstance().getUcidFromMacAddressForInquire();
		String device_id_sub2 = CommonServiceLocator.getInstance().getUcidFromDeviceIdForInquire();
		
		// セカンダリIDがとれて、既存IDと異なる場合
		if( device_id_sub1 != null && !"".equals(device_id_sub1) && !device_id_sub1.equals(device_id) ) {
			device_id = device_id + "\n" + device_id_sub1;
		}
		
		// セカンダリIDがとれて、既存IDと異なる場合
		if( device_id_sub2 != null && !"".equals(device_id_sub2) && !device_id_sub2.equals(device_id) ) {
			device_id = device_id + "\n" + device_id_sub2;
		}
		
		return device_id;
	}
}
