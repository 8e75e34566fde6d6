/*
 * Shows the result of a harvest or gacha draw: an icon, a message with the item's name colored,
 * and text telling where the item was put. The constructor scales the views and registers the
 * buttons. prepare reads a bundle keyed by the DATA_KEY_ constants and picks texts by kind
 * ("tree", "gacha" or anything else) and by itemkind. It also switches between a confirm button
 * and a seed-event button depending on whether an event id is present. onAttachedToWindow then
 * loads the icon from the kind and file name that prepare stored.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.minime.view.ItemThumbView;

public class HarvestDialog extends AbstractCommonDialog {
	/**
	 * Bundle keys read by prepare; the S_ or B_ in each name matches the getString or getBoolean
	 * call used to read it.
	 */
	public static final String	DATA_KEY_S_ICON			= "icon";
	public static final String	DATA_KEY_S_ITEMKIND		= "itemkind";
	public static final String	DATA_KEY_S_NAME			= "name";
	public static final String	DATA_KEY_S_KIND			= "kind";
	public static final String	DATA_KEY_S_DISPVALUE	= "dispvalue";
	public static final String	DATA_KEY_B_DISPFLAG		= "dispflag";
	public static final String	DATA_KEY_S_EVENT		= "harvestevent";

	/**
	 * Opaque ARGB color applied to the item name inside the message.
	 */
	private static final int COLOR_NAME                 = 0xFFD50007;
	private String 				iconFname;
	private String				itemkind;
	private String				kind;
	ImageCacheManager 			iconImageManager;
	private Activity 			owner;
	private String 				eventid;
	
	public static final double FONT_RATE = 0.039;
	private Context context;
	
	/**
	 * fitLayout runs right after setContentView because it looks up views that exist only once the
	 * layout is inflated. The back button is tied to the close button, which prepare shows only
	 * when an event id is present.
	 */
	public HarvestDialog(Context context) {
		super(context);

		setContentView(R.layout.pop_harvest);
		
		
		this.context = context;
		
		//엑티비티 가져오기
		owner = context instanceof Activity ? (Activity)context : null;
		
		// owner is null when the context is not an Activity, and in that case the cache manager is
		// requested with null.
		iconImageManager = ImageCacheManager.getInstance(owner);
		
		fitLayout();
					
		registerButtons(R.id.i_btn_confirm, R.id.i_btn_close, R.id.i_btn_seed_event);
		
		setBackbuttonRefButton(R.id.i_btn_close);
	}
	
	@Override
	public void prepare(Bundle data) {
		// A null bundle leaves every view as inflated and every field unset.
		if(data != null){						
			super.prepare(data);
			this.setCanceledOnTouchOutside(false);
			iconFname = data.getString(DATA_KEY_S_ICON);
			itemkind = data.getString(DATA_KEY_S_ITEMKIND);
			String name = data.getString(DATA_KEY_S_NAME);
			
			// A missing event key and an empty event id both hide the close button; eventid
			// becomes "" when the key is absent, so later checks need only its length.
			if( data.containsKey(DATA_KEY_S_EVENT) ) {
				eventid = data.getString(DATA_KEY_S_EVENT);
				if( eventid != null && eventid.length() > 0 ) {
					findViewById(R.id.i_btn_close).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.i_btn_close).setVisibility(View.GONE);
				}
			} else {
				eventid = "";
				findViewById(R.id.i_btn_close).setVisibility(View.GONE);
			}
			
			String  complete = getString(R.string.f_harvested_l, name);
            SpannableStringBuilder content = new SpannableStringBuilder(complete);
            // The span starts where the first '%' appears in the unformatted string and runs for
            // the length of the name. This assumes the name is inserted at that placeholder and
            // that nothing before it changes length. If '%' sits at index 4 and the name has 6
            // characters, characters 4 to 10 are colored. name must be non-null here.
            content.setSpan(new ForegroundColorSpan(COLOR_NAME), getString(R.string.f_harvested_l).indexOf("%"), getString(R.string.f_harvested_l).indexOf("%") + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView)findViewById(R.id.i_txt_message)).setText(content);
			
			kind = data.getString(DATA_KEY_S_KIND);
			// Built before the branch because all three kinds show this text, each in a different
			// view.
			String checkComment = getConfirmComment(data);
			((TextView)findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);			
			((TextView)findViewById(R.id.i_txt_msg_under_comment)).setVisibility(View.VISIBLE);			
			
			// Tree results show the location under the title plus two lines about giving to a
			// friend. Gacha results replace the message with a centered one, hide the under-title
			// and the last line, and move the location text into the comment view.
			if( kind != null && kind.equals("tree") ) {
	            ((TextView)findViewById(R.id.i_txt_under_title)).setText(checkComment);
	            ((TextView)findViewById(R.id.i_txt_comment)).setText(R.string.m_harvest_tree_give_friend);
				((TextView)findViewById(R.id.i_txt_msg_under_comment)).setText(R.string.m_check_harvest_tree_give_list);
				((TextView)findViewById(R.id.i_txt_harvest_title)).setText(getString(R.string.l_harvest_fruit));
			} else if( kind != null && kind.equals("gacha") ) {
				((TextView)findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
				((TextView)findViewById(R.id.i_txt_message)).setText(getString(R.string.l_check_gacha_goods, name));
				((TextView)findViewById(R.id.i_txt_under_title)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_harvest_title)).setText(getString(R.string.l_gacha_result));
				((TextView)findViewById(R.id.i_txt_comment)).setText(checkComment);
				((TextView)findViewById(R.id.i_txt_msg_under_comment)).setVisibility(View.GONE);
			} else {
				// For other kinds the flag decides whether a detail line built from
				// DATA_KEY_S_DISPVALUE is shown; when the flag is false or absent, since
				// getBoolean defaults to false, the comment view is hidden.
				Boolean flag = data.getBoolean(DATA_KEY_B_DISPFLAG);
				String detailComment;
				if(flag) {					
					String dispName = data.getString(DATA_KEY_S_DISPVALUE);				
					// Chooses between two format strings according to
					// StringUtil.checkKoreanHasTail for the display value.
					if(StringUtil.checkKoreanHasTail(dispName)) {
						detailComment = getString(R.string.f_harvested_detail_o, dispName);
					} else {
						detailComment = getString(R.string.f_harvested_detail_l, dispName);
					}
					((TextView)findViewById(R.id.i_txt_under_title)).setText(checkComment);
					((TextView)findViewById(R.id.i_txt_comment)).setText(detailComment);
				} else {
		            ((TextView)findViewById(R.id.i_txt_under_title)).setText(checkComment);
					((TextView)findViewById(R.id.i_txt_comment)).setVisibility(View.GONE);
				}
				((TextView)findViewById(R.id.i_txt_msg_under_comment)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_harvest_title)).setText(getString(R.string.l_harvest_fruit));
				// When there is a seed event, the under-title is hidden as well.
				if( eventid != null && eventid.length() > 0 ) {
					((TextView)findViewById(R.id.i_txt_under_title)).setVisibility(View.GONE);
				}
			}
			
            // A seed event swaps the confirm button for an image button whose picture is loaded
            // from the local cache at the path PC_ItemFolderPolicy.seedEventBtn gives for the
            // event id. Without an event the confirm button shows instead, so exactly one of the
            // two is visible after prepare.
            if( eventid != null && eventid.length() > 0 ) {
                ImageView checkIv = (ImageView)findViewById( R.id.i_btn_seed_event );
                String checkPath = PC_ItemFolderPolicy.seedEventBtn( eventid );
                DebugManager.printLog("debug05","88888 checkPath : " + checkPath);
                iconImageManager.findFromLocal(checkPath, checkIv, false);
                findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
                findViewById(R.id.i_btn_seed_event).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_btn_confirm).setVisibility(View.VISIBLE);
                findViewById(R.id.i_btn_seed_event).setVisibility(View.GONE);
            }
		}
	}
	
	@Override 
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reads kind and iconFname, which prepare stores, so prepare has to run before the dialog
		// is attached; otherwise both are null and the non-gacha branch is taken.
		ItemThumbView icon=(ItemThumbView)findViewById(R.id.i_img_fruit);
		String path;
		// gacha results may be of any item kind, so pick the folder by kind
		if("gacha".equals(kind))
			path = getPathFromItemKind(iconFname);
		else
			path = PC_ItemFolderPolicy.objectImagePathWithName(iconFname);
			
		// Only a null path falls back to resource 0; getPathFromItemKind returns an empty string
		// for an unknown itemkind, and that string still goes to findFromLocal.
		if( path != null ) {
            cacheManager.findFromLocal(path, icon.getThumbImageView(), true, true, 0, 0);
		}
		else
			icon.setResourcePortrait(0);
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}
	
	/**
	 * Maps the one-letter itemkind to a location string and wraps it in the gacha or the normal
	 * format. "I" and "F" share a target, "R" depends on kind, and a null or unknown itemkind
	 * wraps an empty string.
	 */
	private String getConfirmComment(Bundle data){
		String targetComment="";
		if(itemkind != null){
			switch (itemkind) {
			case "P":
				targetComment = getString(R.string.l_planet);
				break;
			case "R":
				if("gacha".equals(kind)) {
					targetComment = getString(R.string.l_check_where_room);
				} else {
					targetComment = getString(R.string.l_check_where_interior);
				}
				break;
			case "I":
			case "F":
				targetComment = getString(R.string.l_check_where_freezer);
				break;
			case "U":
				targetComment = getString(R.string.l_check_where_closet);
				break;
			}
		}
		
		if("gacha".equals(kind)) {
			return getString(R.string.f_check_gacha_where, targetComment);
		} else {
			return getString(R.string.f_check_where, targetComment);
		}
	}
	
	/**
	 * Picks the image folder by itemkind: "R", "I" and "F" use object images, "P" planet images
	 * and "U" item images; any other value returns "".
	 */
	private String getPathFromItemKind(String fname){
		String path= "";
		if(itemkind != null){
			switch(itemkind){
			case "R":
			case "I":
			case "F":
				path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
				break;
			case "P":
				path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
				break;
			case "U":
				path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
				break;
			}
		}
		return path;
	}
	
	@Override
	public void onBackPressed() {
		// For gacha results, back acts like the confirm button through onCloseProc; other kinds
		// keep the default back handling.
		if("gacha".equals(kind)) {
			onCloseProc(findViewById(R.id.i_btn_confirm));
		}else{
			super.onBackPressed();
		}
	}
	
	private void fitLayout(){
		// Uses the same 640-pixel design base as HarvestCountDialog: each design size is
		// multiplied by screen width / 640 and truncated, so 575 becomes 970 on a 1080-pixel
		// screen.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.f;
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_harvest_title), (int)(575.0*mFactorSW), (int)(64.0*mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_harvest),
				LayoutUtil.NONE_PARAM, (int)(64.0*mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(575.0*mFactorSW), LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close),
				LayoutUtil.NONE_PARAM, (int)(8.0*mFactorSW), (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM, (int)(52.0*mFactorSW), (int)(54.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int)(278.0*mFactorSW), (int)(78.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_fruit), LayoutUtil.NONE_PARAM, (int)(20.0*mFactorSW), LayoutUtil.NONE_PARAM, (int)(20.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_seed_event), (int)(278.0*mFactorSW), (int)(78.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_seed_event), LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_harvest_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_under_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_msg_under_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
	}
}
