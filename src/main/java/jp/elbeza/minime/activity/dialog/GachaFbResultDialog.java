/*
 * Shows the result of a gacha draw as a popup with a title, a message with the item name, a
 * comment on where the item was put, one confirm button and the item's icon. The constructor
 * inflates the layout and scales it to the screen width. prepare reads the name, icon file name
 * and item kind code from a Bundle and fills the texts. The icon is loaded only when the dialog
 * attaches to a window, from a folder chosen by the stored kind code, so prepare has to run before
 * the dialog is shown.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * 뽑기 결과를 보여주는 창
 * TODO GachaResultDialog와 중복된 코드가 매우 많음
 */
public class GachaFbResultDialog extends AbstractCommonDialog {

	public static final double FONT_RATE = 0.039;

	/**
	 * Bundle keys for prepare; of these only the name, icon and item kind keys are read here, each
	 * with getString.
	 */
	public static final String DATA_KEY_S_KIND = "kind";
	public static final String DATA_KEY_S_NAME = "name";
	public static final String DATA_KEY_S_DISPVALUE = "dispvalue";
	public static final String DATA_KEY_S_ITEMKIND = "itemkind";
	public static final String DATA_KEY_S_ICON = "icon";
	public static final String DATA_KEY_B_DISPFLAG = "dispflag";

	private int price;
	private String iconFname;
	private String itemkind;

	/**
	 * Color given to the item name at the start of the harvested message.
	 */
	private static final int COLOR_NAME		= 0xffd50007;

	/**
	 * The layout must be inflated before fitLayout, which looks up its views by id; only the
	 * confirm button is registered, and the back key is tied to the repeat-negative button id.
	 */
	public GachaFbResultDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_gacha_fb_result);
		fitLayout();

		registerButtons(R.id.i_btn_confirm);

		setBackbuttonRefButton(R.id.i_btn_repeat_negative);
	}

	@Override
	public void prepare(Bundle data) {
		// With no Bundle the method returns before super.prepare, so the texts and icon fields
		// keep whatever they held before.
		if (null == data) {
			return;
		}

		super.prepare(data);
		// Touches outside the popup do not cancel it.
		setCanceledOnTouchOutside(false);
		// Kept in fields because the icon is loaded later, in onAttachedToWindow, not here.
		iconFname = data.getString(DATA_KEY_S_ICON);
		itemkind = data.getString(DATA_KEY_S_ITEMKIND);
		String name = data.getString(DATA_KEY_S_NAME);
		String gachaOwnStr = this.getString(R.string.f_harvested_l, name);
		SpannableStringBuilder builder = new SpannableStringBuilder(gachaOwnStr);
		// The span runs from 0 to name.length(), so it colors the name only if the format places
		// it first; a five-letter name colors characters 0 to 4.
		builder.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)findViewById(R.id.i_txt_message)).setText(builder);

		String checkComment = getConfirmComment(data);

		((TextView)findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.i_txt_message)).setGravity( Gravity.CENTER_HORIZONTAL);
		((TextView)findViewById(R.id.i_txt_message)).setText( this.getString( R.string.l_check_gacha_goods, name));
		((TextView)findViewById(R.id.i_txt_harvest_title)).setText(this.getString(R.string.l_gacha_result));

		((TextView)findViewById(R.id.i_txt_comment)).setText( checkComment);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		//fill ImageView
		ItemThumbView iconView = (ItemThumbView)findViewById(R.id.i_img_fruit);
		// getPathFromItemKind returns an empty string, not null, when the kind is null or has no
		// case, so that case still goes to findFromLocal.
		String path = getPathFromItemKind(iconFname);
		if (null != path) {
			cacheManager.findFromLocal( path, iconView.getThumbImageView(), true, true, 0, 0);
		} else {
			iconView.setResourcePortrait( 0);
		}
	}

	@Override
	public void finalize() {
		super.finalize();
	}

	private String getConfirmComment(Bundle data) {

		String targetComment = "";

		if( null != itemkind && itemkind instanceof String){
			switch (itemkind) {
				case "R":
					targetComment = this.getString( R.string.l_check_where_room);
					break;
				case "I":
				case "F":
					targetComment = this.getString( R.string.l_check_where_freezer); //freezer
					break;
				case "U":
					targetComment = this.getString( R.string.l_check_where_closet); //closet
					break;
				case "P":
					targetComment = this.getString( R.string.l_planet); //planet
					break;
			}
		}
		String confirmStr = this.getString( R.string.f_check_gacha_where, targetComment);
		return confirmStr;
	}

	private String getPathFromItemKind( String fname) {
		String path = "";

		if( null != itemkind && itemkind instanceof String) {
			switch (itemkind) {
				case "R":
				case "F":
				case "I":
					path = PC_ItemFolderPolicy.objectImagePathWithName( fname);
					break;
				case "P":
					path = PC_ItemFolderPolicy.planetImagePathWithName( fname); //planet
					break;
				case "U":
					path = PC_ItemFolderPolicy.itemImagePathWithName( fname); //closet
					break;
			}
		}
		return path;
	}

	/**
	 * Sizes are made for a 640-pixel-wide screen and scaled by screenWidth / 640, each product
	 * truncated by the int cast; on a 1080-wide screen the factor is 1.6875, so the title is 970
	 * by 108 px and its text 50 px.
	 */
	private void fitLayout() {
		// LayoutUtil을 이용한 크기 조정
		// 기준 해상도에서 픽셀 하나당 픽셀 비율
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

		// 최상단 타이틀
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_harvest_title),   (int) (575 * mFactorSW), ((int)(64 * mFactorSW)));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm),         (int) (278 * mFactorSW), ((int)(80 * mFactorSW)));

		// 중앙 이미지 마진
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_fruit),		LayoutUtil.NONE_PARAM, ((int)(20 * mFactorSW)), LayoutUtil.NONE_PARAM, ((int)(20 * mFactorSW)));
		// 중앙 확인 버튼 마진
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm),		LayoutUtil.NONE_PARAM, ((int)(15 * mFactorSW)), LayoutUtil.NONE_PARAM, ((int)(15 * mFactorSW)));

		// 텍스트 사이즈
		((TextView)findViewById(R.id.i_txt_harvest_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (30 * mFactorSW)));
		((TextView)findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (28 * mFactorSW)));
		((TextView)findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (24 * mFactorSW)));

		// popup_bg 사이즈 (모서리만 있고 유동적인 image)
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml),	(int) (  22 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr),	(int) (  22 * mFactorSW), LayoutUtil.NONE_PARAM);

		// Bottom row of the frame: both corners are 22 by 46 design pixels, and the middle piece
		// gets only the 46 height, with NONE_PARAM passed for its width.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb),	(int) (  22 * mFactorSW), (int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb),	LayoutUtil.NONE_PARAM, (int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb),	(int) (  22 * mFactorSW), (int) (46 * mFactorSW));
	}
}
