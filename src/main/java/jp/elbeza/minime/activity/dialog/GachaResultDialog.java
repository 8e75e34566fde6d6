/*
 * Shows a gacha draw result and can offer to draw again. prepare reads the item name, icon file
 * name and kind code, two repeat flags and a price from a Bundle and fills the texts. When either
 * flag is set, the confirm button is hidden and a row of repeat buttons is shown instead: a ticket
 * button, a dona button or both, with a description above them. The icon is loaded when the dialog
 * attaches to a window, from a folder chosen by the kind code stored in prepare, so prepare has to
 * run before the dialog is shown.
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
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

public class GachaResultDialog extends AbstractCommonDialog {

	public static final double FONT_RATE = 0.039;

	/**
	 * Bundle keys for prepare: name, icon and item kind are read with getString, the two repeat
	 * keys with getBoolean and the repeat price key with getInt; the kind, dispvalue and dispflag
	 * keys are not read here.
	 */
	public static final String DATA_KEY_S_KIND = "kind";
	public static final String DATA_KEY_S_NAME = "name";
	public static final String DATA_KEY_S_DISPVALUE = "dispvalue";
	public static final String DATA_KEY_S_ITEMKIND = "itemkind";
	public static final String DATA_KEY_S_ICON = "icon";
	public static final String DATA_KEY_B_DISPFLAG = "dispflag";
	public static final String DATA_KEY_B_REPEAT_BUY_TICKET = "repeat_buy_ticket";
	public static final String DATA_KEY_B_REPEAT_BUY_DONA = "repeat_buy_dona";
	public static final String DATA_KEY_B_REPEAT_PRICE = "repeat_price";

	/**
	 * Price formatted into the dona repeat description; prepare sets it to 0 when the Bundle has
	 * no price key.
	 */
	private int price;
	private String iconFname;
	private String itemkind;
	/**
	 * Filled from Bundle.getBoolean, which gives false for a missing key, so after prepare runs
	 * with a Bundle they are never null.
	 */
	private Boolean repeat_buy_ticket;
	private Boolean repeat_buy_dona;

	private static final int COLOR_NAME		= 0xffd50007;

	/**
	 * All four button ids are registered, including the repeat-negative button that the back key
	 * is then tied to; the layout must be inflated before fitLayout looks up views by id.
	 */
	public GachaResultDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_gacha_result);
		fitLayout();

		registerButtons(R.id.i_btn_confirm, R.id.i_btn_gacha_buy_dona, R.id.i_btn_repeat_negative, R.id.i_btn_gacha_buy_ticket);

		setBackbuttonRefButton(R.id.i_btn_repeat_negative);
	}

	@Override
	public void prepare(Bundle data) {
		// With no Bundle the method returns before super.prepare, leaving the texts, flags and
		// price from any earlier call.
		if (null == data) {
			return;
		}

		super.prepare(data);
		setCanceledOnTouchOutside(false);
		// Kept in fields because the icon is loaded later, in onAttachedToWindow.
		iconFname = data.getString(DATA_KEY_S_ICON);
		itemkind = data.getString(DATA_KEY_S_ITEMKIND);
		String name = data.getString(DATA_KEY_S_NAME);
		repeat_buy_ticket = data.getBoolean(DATA_KEY_B_REPEAT_BUY_TICKET);
		repeat_buy_dona = data.getBoolean(DATA_KEY_B_REPEAT_BUY_DONA);
		if (data.containsKey(DATA_KEY_B_REPEAT_PRICE)) {
			price = data.getInt(DATA_KEY_B_REPEAT_PRICE);
		} else {
			price = 0;
		}

		String gachaOwnStr = this.getString(R.string.f_harvested_l, name);
		SpannableStringBuilder builder = new SpannableStringBuilder(gachaOwnStr);
		// The span runs from 0 to name.length(), so it colors the name only if the format places
		// it first; a five-letter name colors characters 0 to 4.
		builder.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)findViewById(R.id.i_txt_message)).setText(builder);

		String checkComment = getConfirmComment(data);

		((TextView)findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView)findViewById(R.id.i_txt_message)).setText(this.getString(R.string.l_check_gacha_goods, name));
		((TextView)findViewById(R.id.i_txt_harvest_title)).setText(this.getString(R.string.l_gacha_result));

		((TextView)findViewById(R.id.i_txt_comment)).setText(checkComment);

		// With neither flag set, this method leaves the confirm and repeat buttons as they are.
		// With ticket false, dona true and price 300, confirm and the ticket button are hidden,
		// the dona button is shown and 300 is formatted into the description.
		if (repeat_buy_ticket || repeat_buy_dona) {
			// 리핏뽑기
			findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
			findViewById(R.id.i_lay_repeat_btns).setVisibility(View.VISIBLE);

			// When both flags are set, both buttons are shown but the description uses the ticket
			// text.
			if (repeat_buy_ticket) {
				findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.i_txt_noti_desc)).setText(this.getString(R.string.m_gacha_repeat_buy_ticket));
			} else {
				findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_noti_desc)).setText(this.getString(R.string.f_gacha_repeat_buy_dona, price));
			}
			if (repeat_buy_dona) {
				findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.GONE);
			}
		}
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
			cacheManager.findFromLocal(path, iconView.getThumbImageView(), true, true, 0, 0);
		} else {
			iconView.setResourcePortrait(0);
		}
	}

	@Override
	public void finalize() {
		super.finalize();
	}

	private String getConfirmComment(Bundle data) {

		String targetComment = "";

		if (null != itemkind && itemkind instanceof String) {
			switch (itemkind) {
				case "R":
					targetComment = this.getString(R.string.l_check_where_room);
					break;
				case "I":
				case "F":
					targetComment = this.getString(R.string.l_check_where_freezer); //freezer
					break;
				case "U":
					targetComment = this.getString(R.string.l_check_where_closet); //closet
					break;
				case "P":
					targetComment = this.getString(R.string.l_planet); //planet
					break;
				case "FP":
					targetComment = this.getString(R.string.l_check_where_face); //face part
					break;
			}
		}
		String confirmStr = this.getString(R.string.f_check_gacha_where, targetComment);
		return confirmStr;
	}

	private String getPathFromItemKind(String fname) {
		String path = "";

		if (null != itemkind && itemkind instanceof String) {
			switch (itemkind) {
				case "R":
				case "F":
				case "I":
					path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
					break;
				case "P":
					path = PC_ItemFolderPolicy.planetImagePathWithName(fname); //planet
					break;
				case "U":
					path = PC_ItemFolderPolicy.itemImagePathWithName(fname); //closet
					break;
				case "FP":
					path = PC_ItemFolderPolicy.itemFacePartPathWithName(fname);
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

		((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (28 * mFactorSW)));

		// The description above the repeat buttons gets only a top margin; the other three margins
		// are set to 0.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_noti_desc),			0, ((int)(10 * mFactorSW)), 0, 0);

		// Each of the three repeat buttons is 278 by 78 design pixels with a 10-pixel top gap;
		// with factor 1.6875 that gives 469 by 131 px and a 16 px gap.
		Button repeat1 = (Button)findViewById(R.id.i_btn_gacha_buy_ticket);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, repeat1, (int) (278 * mFactorSW), (int) (78 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, repeat1, 0, (int) (10 * mFactorSW), 0, 0);

		Button repeat2 = (Button)findViewById(R.id.i_btn_gacha_buy_dona);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, repeat2, (int)(278 * mFactorSW), (int)(78 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, repeat2, 0, (int) (10 * mFactorSW), 0, 0);

		Button repeat3 = (Button)findViewById(R.id.i_btn_repeat_negative);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, repeat3, (int)(278 * mFactorSW), (int)(78 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, repeat3, 0, (int) (10 * mFactorSW), 0, 0);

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
