/*
 * Shows a notice from an NPC in a dialog that can be filled again and again. The constructor
 * inflates the layout, scales it to the screen with fitLayout and wires the confirm button. Each
 * prepare call then fills the dialog from a Bundle keyed by the NPC_ID, NPC_NAME, TITLE and
 * DESCRIPTION constants. prepare rebuilds an RmpManager for the background bitmaps and takes the
 * NPC picture either from a resource or from the local image cache. It shows the description in a
 * TextView, or in a WebView when it holds HTML, and link taps in the WebView leave the dialog. The
 * RmpManager is the state that prepare and onDetachedFromWindow share, and the latter releases it.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.view.RecyclableButton;

public class NpcNotificationDialog extends AbstractCommonDialog {
	
	public static final String NPC_ID = "npcid";
	public static final String NPC_NAME = "npcname";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "desciption";
	public static final String TIME = "time";
	
	/**
	 * A new manager is created in each prepare call and cleared both there and in
	 * onDetachedFromWindow, so at most one manager holds this dialog's bitmaps at a time.
	 */
	private RmpManager rmpManager = null;
	
	public static final double FONT_RATE = 0.039;
	
	private Context context;

	/**
	 * Views are sized only here, so later prepare calls change content and visibility but never
	 * resize anything.
	 */
	public NpcNotificationDialog(Context context) {
		super(context);
		this.context = context;
		
		setContentView(R.layout.pop_npc_notification);
		fitLayout();
		
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
		
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		setCanceledOnTouchOutside(false);
		
		// Clearing the previous manager first lets prepare run again on the same dialog without
		// keeping the bitmaps of the earlier notice.
		if(rmpManager != null){
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context,getWindow());
		
		
		// Each row pairs a view id with the drawable that the RmpManager applies to that view as
		// its background.
		int []bgdrawables2d[] =
		{
			{R.id.i_img_pop_notice_top, R.drawable.bgi_pop_notice_top},
			{R.id.i_lay_pop_notice_mid, R.drawable.bgi_pop_notice_mid},
			{R.id.i_img_title,R.drawable.bgi_pop_notice_title},
			{R.id.i_img_line,R.drawable.img_notice_title_line},
			{R.id.i_lay_comment_desc,R.drawable.bgi_pop_notice_desc},
			{R.id.i_img_pop_notice_btm, R.drawable.bgi_pop_notice_btm},
			{R.id.i_txt_npc_name,R.drawable.bgi_pop_notice_npc},
		};
		rmpManager.addBackgroundBitmaps(bgdrawables2d);
		
		// NPC icons are found by offsetting a base resource id with the NPC id
		if(ResourcesUtil.isNpcRectIcon(context.getResources(), R.drawable.ico_npc_rect_00+data.getInt(NPC_ID))){
			rmpManager.addSrcBitmap(R.id.i_img_npc, (R.drawable.ico_npc_rect_00+data.getInt(NPC_ID)));
		} else{
			
			// When no matching resource icon exists, the picture is loaded from a local file whose
			// path is built from the NPC id. The cache manager is fetched on first use and then
			// reused.
			ImageView thumbView = (ImageView) findViewById(R.id.i_img_npc);
			if(cacheManager == null)
				cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
			
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(data.getInt(NPC_ID)), 
					thumbView,false);
		}
		
		((TextView)findViewById(R.id.i_txt_npc_name)).setText(data.getString(NPC_NAME));
		((TextView)findViewById(R.id.i_txt_npc_name)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.i_txt_subtitle)).setText(data.getString(TITLE));
		
		((RecyclableButton)findViewById(R.id.i_btn_confirm)).setBackground(
				0,R.drawable.btn_confirm_286_on,	
				R.drawable.btn_confirm_286_off,
				0);
		
		String contents = data.getString(DESCRIPTION);
		//html형식이면 web을 뿌린다.
		TextView txtvcomment = ((TextView)findViewById(R.id.i_txt_comment));
		WebView webcomment = ((WebView)findViewById(R.id.i_web_comment));
		// A description such as "<html><body>…</body></html>" goes to the WebView, and any text
		// without "<html" is shown as plain text. In both cases the view that is not used is
		// hidden.
		if(contents.contains("<html")){
			// Blanking the WebView first drops any page left from an earlier prepare call before
			// the new HTML is loaded.
			webcomment.loadUrl("about:blank");

			txtvcomment.setVisibility(View.GONE);
			webcomment.setVisibility(View.VISIBLE);
			webcomment.setWebViewClient(new WebViewClient(){
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					DebugManager.printLog("----------- url = "+(url)+ " -------------");
						// Play Store links and any URL carrying openInNewBrowser=true are handed
						// to an outside app through ACTION_VIEW. The context passed to the
						// constructor must be an Activity for this cast to succeed.
						if(url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true")){
							view.stopLoading();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							((Activity)context).startActivity(intent);
							return true;
						}else {
							// Other links are not opened in this WebView. They are passed as "url"
							// to the activity's dialog DID_WEB_BROWSER, and returning true cancels the load.
							boolean handled = true;
							Bundle args = new Bundle();
							args.putString("url", url);
							((Activity)context).showDialog(DID_WEB_BROWSER,args);
						return handled;
						}
				}});
			// The HTML is loaded as data with no base URL. The client above is set before loading,
			// so link taps on this content reach it.
			webcomment.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
			
		} else {
			webcomment.setVisibility(View.GONE);
			txtvcomment.setVisibility(View.VISIBLE);
			txtvcomment.setText(contents);
		}
	}
	
	protected boolean isURLMatching(String url) {
		DebugManager.printLog("## URL : "+url);
		return true;
	}
	
	protected void openNextActivity() {
		
	}

	private void fitLayout() {
		// All sizes below are given for a 640-pixel-wide design and multiplied by this factor. On
		// a 1080-pixel-wide screen the factor is 1.6875, so the 608-wide top image becomes 1026
		// pixels.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_img_pop_notice_top),
				(int)(608*mFactorSW),
				(int)(40*mFactorSW));
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_lay_pop_notice_mid),
				(int)(608*mFactorSW),
				LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_img_pop_notice_btm),
				(int)(608*mFactorSW),
				(int)(54*mFactorSW));
		
		// The title image is sized from its own bitmap's width and height rather than from fixed
		// numbers, scaled by the same factor.
		BitmapDrawable dr = (BitmapDrawable)context.getResources().getDrawable(R.drawable.bgi_pop_notice_title);
		if(dr != null){
			ImageView i_img_title = (ImageView)findViewById(R.id.i_img_title);
			i_img_title.setImageDrawable(dr);
			Bitmap img = dr.getBitmap();
			int imgheight = img.getHeight();
			int imgwidth = img.getWidth();
			LayoutUtil.setSize(LayoutType.LINEAR, i_img_title,(int)(imgwidth*mFactorSW), (int)(imgheight*mFactorSW));
		}
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_lay_npc),
				(int)(534*mFactorSW),
				(int)(130*mFactorSW));
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_lay_comment_desc),
				(int)(534*mFactorSW),
				LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_img_line),
				(int)(534*mFactorSW),
				(int)(4*mFactorSW));
		
		
		
		
		LayoutUtil.setSize(LayoutType.LINEAR,
				findViewById(R.id.i_btn_confirm),
				(int)(286*mFactorSW),
				(int)(94*mFactorSW));
		
		LayoutUtil.setSize(LayoutType.FRAME,
				findViewById(R.id.i_txt_npc_name),
				(int)(92*mFactorSW),
				(int)(28*mFactorSW));
		
		LayoutUtil.setSize(LayoutType.FRAME,
				findViewById(R.id.i_img_npc),
				(int)(120*mFactorSW),
				(int)(120*mFactorSW));
		
		// Margins are scaled the same way as sizes: at a factor of 1.6875 the 15-unit side margins
		// become 25 pixels. NONE_PARAM is passed for the sides not set here.
		LayoutUtil.setMargin(LayoutType.LINEAR,
				findViewById(R.id.i_lay_npc),
				(int)(15*mFactorSW),LayoutUtil.NONE_PARAM,
				(int)(15*mFactorSW),(int)(10*mFactorSW));
		LayoutUtil.setMargin(LayoutType.LINEAR,
				findViewById(R.id.i_lay_comment_desc),
				(int)(15*mFactorSW),LayoutUtil.NONE_PARAM,
				(int)(15*mFactorSW),(int)(15*mFactorSW));
		LayoutUtil.setMargin(LayoutType.LINEAR,
				findViewById(R.id.i_img_line),
				LayoutUtil.NONE_PARAM,(int)(12*mFactorSW),
				LayoutUtil.NONE_PARAM,(int)(12*mFactorSW));
		
		
		
		((TextView)findViewById(R.id.i_txt_subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*mFactorSW));
		((TextView)findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25*mFactorSW));
		((TextView)findViewById(R.id.i_txt_npc_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(16*mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_subtitle)).setPadding((int)(10*mFactorSW),0,0,0);
		((TextView)findViewById(R.id.i_txt_comment)).setPadding((int)(3*mFactorSW),(int)(3*mFactorSW),(int)(3*mFactorSW),(int)(3*mFactorSW));
		((WebView)findViewById(R.id.i_web_comment)).setPadding((int)(3*mFactorSW),(int)(3*mFactorSW),(int)(3*mFactorSW),(int)(3*mFactorSW));
		
	}
	@Override
	public void onDetachedFromWindow() {

		// Releases the bitmaps held for this notice when the dialog leaves the window. prepare
		// builds a new manager the next time it runs.
		if(rmpManager != null){
			rmpManager.clear();
			rmpManager = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void finalize() {
		super.finalize();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
}
