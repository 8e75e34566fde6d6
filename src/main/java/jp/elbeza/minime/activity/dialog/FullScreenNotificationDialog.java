package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.InnerLinkM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;

public class FullScreenNotificationDialog extends AbstractCommonDialog{

	public static final double FONT_RATE = 0.039;

	public static final String TITLE = "title";
	public static final String DESCRIPTION = "desciption";
	public static final String TIME = "time";
	public static final String NPC_NAME = "npcname";
	public static final String NPC_ID = "npcid";
	public static final String JSINFO = "jsinfo";

	/**
	 * Kept for the Activity casts in the link handler; the dialog must be built with an Activity
	 * context.
	 */
	private Context context;

    public FullScreenNotificationDialog(Context context){
        super(context);

        this.context = context;

        setContentView(R.layout.fullscreen_notification);
        fitLayout();

        registerButtons(R.id.i_btn_close);
    	setBackbuttonRefButton(R.id.i_btn_close);
    }

    @Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// 未作成ならば作成する
		if( cacheManager == null ){
			cacheManager = ImageCacheManager.getInstance( getOwnerActivity() );
		}

        ((TextView) findViewById(R.id.i_txt_title)).setText( data.getString(TITLE) );

        String contents = data.getString(DESCRIPTION);

        TextView tv = (TextView) findViewById(R.id.i_txt_comment);
        WebView wv = (WebView)findViewById(R.id.i_web_comment);

        // A null or empty body takes the text branch, so the WebView stays hidden.
        if(contents != null && "".equals(contents) == false && contents.contains("<html")){
		    // Clears any page from an earlier prepare() before the new client and content are set.
		    wv.loadUrl("about:blank");
			tv.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);

		    wv.setWebViewClient(new WebViewClient(){

		        @Override
		        public boolean shouldOverrideUrlLoading(final WebView view, String url){

		            DebugManager.printLog("----------- url = " + url + " -------------");

		            boolean flag = true;
		            if (url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true")){
		            	view.stopLoading();
		            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            	((Activity) context).startActivity(i);
		            	flag = true;
		            }else if (url.startsWith("pokecolocmd:close()") == true){
		            	dismiss();
		            }else if (url.startsWith("pokecolo://")){
		            	DebugManager.printLog("--------- inner link ----------");
		            	// The dialog is dismissed before the inner link is passed on.
		            	dismiss();
		            	innerLink(url);
		            }else {
		            	Bundle args = new Bundle();
		            	args.putString("url", url);
		            	((Activity) context).showDialog(DID_WEB_BROWSER, args);
		            }
		            return flag;
		        }
		    });


			// The body is passed as an HTML string with no base URL.
			wv.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
		}else {
			wv.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText( contents );
		}

		// Runs in both branches, so it is also set when the WebView stays hidden.
		wv.getSettings().setJavaScriptEnabled(true);
	}

    /**
     * Logs the URL and always returns true.
     */
    protected boolean isURLMatching(String url){
    	DebugManager.printLog("## URL : " + url );
    	boolean bHttp = true;
    	return bHttp;
    }

    protected void openNextActivity(){
    }

    /**
     * Scales sizes from a 640px design width. For example, on a 720px screen factorSW is 1.125,
     * the header is (int)(68*1.125) = 76px tall, and the title text is (int)(25*1.125) = 28px.
     */
    private void fitLayout(){

		double factorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		// ダイアログの Width Height を設定
		LayoutUtil.setSize( LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop), (int)(640.0 * factorSW), LayoutUtil.NONE_PARAM );
		// ヘッダーWidth Height
		LayoutUtil.setSize( LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_header), LayoutUtil.NONE_PARAM, (int)(68.0 * factorSW) );

		((TextView)findViewById(R.id.i_txt_title)).setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(25.0 * factorSW) );
		LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_title), (int)(5.0 * factorSW), 0, (int)(72.0 * factorSW), 0 );
		LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), LayoutUtil.NONE_PARAM, (int)(0.0 * factorSW), (int)(18.0 * factorSW), (int)(0.0 * factorSW), (int)(72.0 * factorSW), (int)(68.0 * factorSW) );

        ((TextView)findViewById(R.id.i_txt_comment)).setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(25.0 * factorSW) );
        ((TextView)findViewById(R.id.i_txt_comment)).setPadding( (int)(3.0 * factorSW), (int)(3.0 * factorSW), (int)(3.0 * factorSW), (int)(3.0 * factorSW));
    }

    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }

    @Override
    public void finalize() {
    	super.finalize();
    }

	/**
	 * Sets the director's isNowInnerLink flag before notifying the listener. Without a listener,
	 * the link is parsed and then dropped.
	 */
	private void innerLink( String url ){
		DebugManager.printLog("------- innerLink url = " + url + " -------");
		if( url != null ){
			InnerLinkM innerLinkParam = new InnerLinkM(url);
			if (mOnCommonDialogListener != null){
				PocketColonyDirector.getInstance().isNowInnerLink = true;
				mOnCommonDialogListener.onDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK,userData,innerLinkParam);
			}
		}
	}

}
