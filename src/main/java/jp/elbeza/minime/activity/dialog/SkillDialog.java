/*
 * Shows a skill's detail popup: its icon, title, description, a checklist of its conditions and a
 * button to learn it. prepare() stores the skill from "userdata2". On attach the shared frame is
 * inflated and sized, all views are scaled from screen width, and then the button, icon and detail
 * are filled in that order. The learn button starts dimmed and disabled; showSkillDetail
 * re-enables it when the skill is unlocked and, if the skill costs cook points, sets it to open a
 * confirmation dialog carrying the skill. The context must be a RecipeActivity, which is called
 * back in finalize.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

/** スキル詳細ダイアログ
 *
 */
public class SkillDialog extends AbstractCommonDialog {
	
	/** フォントサイズの大きさのための乗数 */
	private final double FONT_RATE = 1.0 / 640.0;

	/** Resources */
	private Resources res;
	/** コンテキスト */
	private Context context;
	/** スキル情報 */
	private RecipeM.SkillList skill;
	
	/** コンストラクタ
	 */
	public SkillDialog(Context context) {
		super(context);

		setContentView(R.layout.pop_recipe_skill_info);
		// Both the close and the learn buttons are registered with the base dialog; back maps to
		// close.
		registerButtons(R.id.i_btn_close, R.id.i_btn_recipe_start);
		setBackbuttonRefButton(R.id.i_btn_close);
		// Resources are kept for the drawables and strings used later, including inside the learn
		// button's click listener.
		res = context.getResources();
		this.context = context;
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);

		this.skill = (RecipeM.SkillList) data.get("userdata2");

		if (skill == null) {
			return;
		}		
	}
	
	/** スキル習得ボタンの状態を変更
	 */
	public void showSkillGetButton() {
		// 習得ボタンを半透明にしてタッチ不可にする
		int btn_img_id = R.drawable.btn_recipe_skillget;
		
		Button button = (Button) findViewById(R.id.i_btn_recipe_start);


		// mutate() gives this button its own drawable state, so setting alpha to 60 of 255 does
		// not also fade other users of the same drawable resource.
		Drawable d = res.getDrawable(btn_img_id).mutate();
		d.setAlpha(60);
		button.setBackgroundDrawable(d);
		// Dimmed and disabled is the starting state; showSkillDetail, which runs after this,
		// brings it back to full alpha and enabled for unlocked skills.
		button.setEnabled(false);

	}
	
	/** スキル画像を表示
	 */
	public void showSkillIcon() {


		ItemThumbView itv = (ItemThumbView) this.findViewById(R.id.i_img_cooking);
		// Mastered skills show their real icon (skill id plus "_skill"); all others get a blank
		// thumbnail, a question-mark image and a text label.
		if (skill.ismaster) {
			String fname = skill.skillid + "_skill";
		
		    if(this.cacheManager != null){
					cacheManager.findFromLocal(PC_ItemFolderPolicy.skillImagePathWithName(fname), itv.getThumbImageView(),true,true, 0,0);
		    }
		}
		else {
			cacheManager.findFromLocal("blank_skill_thumb", itv.getThumbImageView(), true, true, 0,0);

			((ImageView)this.findViewById(R.id.i_img_food_category)).setImageResource(R.drawable.img_hatena);
			TextView tv=(TextView)this.findViewById(R.id.i_txt_recipe_skill_level);

			// Label size is screen width times 24/640, e.g. 40 px on a 1080 px screen.
			final int labelSize = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 24);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);


			// When not locked the label shows the get-skill string; when locked it shows the
			// needed level, such as "Lv5" for a needlevel of 5.
			if (!skill.conditioninfo.islock) {
				tv.setText(res.getString(R.string.l_recipe_skill_get));
			}
			else {
				tv.setText("Lv" + skill.needlevel);
			}
		}
	}

	/** スキル詳細情報を表示
	 */
	public void showSkillDetail() {
		// スキルタイトル
		((TextView)findViewById(R.id.i_recipe_info_title_label)).setText(skill.skilltitle);

		// スキル詳細
		((TextView)findViewById(R.id.i_txt_recipe_desc)).setText(skill.skillinfo);


		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// 必要スキルイメージ部分のレイアウトを作成
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_recipe_necessary);
		// Left and top padding of 0.02 of the width, 12 px at 640.
		fl.setPadding((int) (x_px*0.02),(int) (x_px*0.02), 0, 0);


		// Cleared so each call rebuilds the checklist instead of adding rows to an old one.
		fl.removeAllViews();
		TableLayout tableLayout = new TableLayout(context);
		tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		fl.addView(tableLayout);

		// 必要材料表示
		int checkboxsize = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.06);
		// Check boxes are squares of 0.06 of the width (38 px at 640), and each text is indented
		// by 0.01 of the width (6 px).
		int txtmargin = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.01);
		// One table row per condition: a ticked or unticked box chosen by con.clear, followed by
		// its description. An empty condition list leaves the table empty.
		for (RecipeM.Condition con : skill.conditioninfo.conditions)  {
			TableRow tr = new TableRow(context);
			tableLayout.addView(tr,new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT));
		

			ImageView iv = new ImageView(context);
			if (con.clear) {
				iv.setImageResource(R.drawable.img_checkboxon);
			}
			else {
				iv.setImageResource(R.drawable.img_checkboxoff);
			}

			tr.addView(iv, new TableRow.LayoutParams(checkboxsize, checkboxsize));

			TextView tv = new TextView(context);

			TableRow.LayoutParams tlp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			tlp.setMargins(txtmargin, 0, 0, 0);
			tv.setLayoutParams(tlp);

			tv.setTextColor(Color.parseColor("#3d2a18"));
			tv.setText(con.desc);
			final int labelSize = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 24);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
	        // Horizontal scrolling keeps each description on one line instead of wrapping.
	        tv.setHorizontallyScrolling(true);
			tr.addView(tv);
		}
	        
		// スキル習得ボタンを押下可能にするか否か。
		Button button = (Button) findViewById(R.id.i_btn_recipe_start);
		// This is the mutated drawable set by showSkillGetButton, so the alpha changes below act
		// on that copy.
		Drawable d = button.getBackground();
		
		// Unlocked skills get full alpha (255) and an enabled button; locked ones keep alpha 60
		// and a disabled button.
		if (!skill.conditioninfo.islock) {
			// スキル習得可能な場合
			d.setAlpha(255);

			button.setEnabled(true);
			
			// A confirmation listener is attached only when the skill costs cook points; at zero
			// or less no listener is set here.
			if (skill.conditioninfo.needcookpnt > 0) {

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The message is formatted with the skill's cook point cost; the bundle is
						// then extended with button labels and routing data.
						Bundle data = NotificationDialog.makeBundle(
								res.getString(R.string.l_recipe_skill_get_conf_title),
								res.getString(R.string.f_recipe_get_conf_message, skill.conditioninfo.needcookpnt),
								2);

						// The two button labels go in no-then-ok order.
						data.putStringArray("buttonNames",
								new String[] {
										getString(R.string.l_recipe_get_conf_no),
										getString(R.string.l_recipe_get_conf_ok) });
						// Tags the request with DID_RECIPE_SKILL_GET_CONF and sends the skill back
						// under the same "userdata2" key that prepare() reads.
						data.putInt("userdata", DID_RECIPE_SKILL_GET_CONF);
						data.putSerializable("userdata2", skill);

							// The confirmation is shown only while the owner activity is not
							// finishing.
							if (!getOwnerActivity().isFinishing())
								getOwnerActivity().showDialog(DID_NOTIFICATION, data);
						}
				});
			}
		} else {
			d.setAlpha(60);

			button.setEnabled(false);
		}

		// The drawable is set back on the button so the alpha change shows.
		button.setBackgroundDrawable(d);

		
	}
	
	/** レイアウトサイズの設定
	 */
	private void fitDialogSize() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// レシピ情報ポップアップのサイズを調整
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_recipe_info);
		// The popup is 0.9406 by 1.0125 of the width, 601 by 648 px at 640, so it is slightly
		// taller than wide on every screen.
		fl.setLayoutParams(culLayoutParamsSizeFromX(fl, 0.9406, 1.0125));


		// 閉じるボタン
		Button btn = (Button) findViewById(R.id.i_btn_close);
		btn.setLayoutParams(culLayoutParamsSizeFromX(btn, 0.1125, 0.1219));

		// 必要材料テキスト枠
		LinearLayout ll = (LinearLayout)findViewById(R.id.i_lay_necessary);
		ll.setLayoutParams(culLayoutParamsSizeFromX(ll, 0.7844, 0.3781));


		// 必要材料テキスト
		TextView tv = (TextView) findViewById(R.id.i_txt_recipe_necessary_item);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
		((LinearLayout.LayoutParams) tv.getLayoutParams()).setMargins((int) (x_px * 0.03), (int) (x_px * 0.02), 0, 0);
		tv.setLayoutParams(tv.getLayoutParams());



		// レシピ情報タイトル
		tv = (TextView) findViewById(R.id.i_recipe_info_title_label);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 26));
		tv.setLayoutParams(culLayoutParamsSizeFromX(tv, 0.7844, 0.0688));
		// Top margin is 0.0422 of the width (27 px at 640) and bottom margin 0.01 (6 px).
		tv.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams) tv.getLayoutParams(), 0.0, 0.0422, 0.0, 0.01));


		
		// 必要材料テキスト
		tv = (TextView) findViewById(R.id.i_txt_recipe_necessary_item);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));



		// スキル情報枠
		ll = (LinearLayout)findViewById(R.id.i_lay_cook_info);
		ll.setLayoutParams(culLayoutParamsSizeFromX(ll, 0.7844, 0.2594));


		// スキル画像を表示
		ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_cooking);
		// These views must sit in a FrameLayout, or the params cast throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itv.getLayoutParams();
		lp.width = (int) (x_px * 0.2031);
		lp.height = (int) (x_px * 0.2031);
		itv.setLayoutParams(lp);


		// スキルレベル
		ImageView iv = (ImageView) findViewById(R.id.i_img_food_category);
		lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.1);
		// The level image is 0.1 by 0.1438 of the width, 64 by 92 px at 640, with a 9 px bottom
		// gap.
		lp.height = (int) (x_px * 0.1438);
		lp.setMargins(0, 0, 0, (int) (x_px * 0.015));
		iv.setLayoutParams(lp);



		// スキル情報本文タイトル
		tv = (TextView) findViewById(R.id.i_txt_recipe_info);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
		tv.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams) tv.getLayoutParams(), 0.0, 0.02, 0.0, 0.0));


		// スキル情報本文
		tv = (TextView) findViewById(R.id.i_txt_recipe_desc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
		tv.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams) tv.getLayoutParams(), 0.0, 0.02, 0.0, 0.0));


		// スキル表示の条件本文
		tv = (TextView) findViewById(R.id.i_txt_recipe_info_message);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));

		// スキル習得ボタン
		Button button = (Button) findViewById(R.id.i_btn_recipe_start);
		// The learn button is 0.5281 by 0.1219 of the width, 337 by 78 px at 640, placed 0.0391 of
		// the width (25 px) below the content above it.
		button.setLayoutParams(culLayoutParamsSizeFromX(button, 0.5281, 0.1219));
		button.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams) button.getLayoutParams(), 0.0, 0.0391, 0.0, 0.0));


	}
	
	/** 窓用背景の作成
	 */
	private View fitLayoutBg(View content) {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// 背景の背景横
		LinearLayout ll = (LinearLayout) content.findViewById(R.id.bg_popup);
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// The frame body is 0.9031 by 0.9844 of the width, a little smaller than the 0.9406 by
		// 1.0125 popup it sits in.
		lp.width = (int) (x_px * 0.9031);
		lp.height = (int) (x_px * 0.9844);
		ll.setLayoutParams(lp);

		// 背景の文言左上
		ImageView iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
		ViewGroup.LayoutParams lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		// Corners are 0.0344 of the width square (22 px at 640) and the bottom row is 0.0719 tall
		// (46 px). Middle pieces only get their thickness; the other dimension stays as the layout
		// sets it.
		final int cornerWidth = (int) (x_px * 0.0344);
		lp2.width = cornerWidth;
		lp2.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp2);

		// 背景の文言上
		iv = (ImageView) content.findViewById(R.id.bg_popup_mt);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp2);

		// 背景の文言右上
		iv = (ImageView) content.findViewById(R.id.bg_popup_rt);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.width = (int) (x_px * 0.0344);
		lp2.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp2);

		// 背景の文言左
		iv = (ImageView) content.findViewById(R.id.bg_popup_ml);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.width = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp2);

		// 背景の文言右
		iv = (ImageView) content.findViewById(R.id.bg_popup_mr);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.width = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp2);

		// 背景の文言左下
		iv = (ImageView) content.findViewById(R.id.bg_popup_lb);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.width = (int) (x_px * 0.0344);
		lp2.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp2);

		// 背景の文言下
		iv = (ImageView) content.findViewById(R.id.bg_popup_mb);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp2);

		// 背景の文言右下
		iv = (ImageView) content.findViewById(R.id.bg_popup_rb);
		lp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp2.width = (int) (x_px * 0.0344);
		lp2.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp2);

		return content;
	}
	
	/**
	 * 渡されたViewGroupのレイアウトサイズを設定します。
	 * </br>
	 * ViewGroup v, 比率x, 比率y
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(ViewGroup v, double rate_x, double rate_y){
		// Width and height both come from screen width times the rates, so the shape keeps the
		// same aspect on any screen height. The view's own params object is changed and returned,
		// and the caller passes it back to setLayoutParams so the view lays out again.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_x);
		lp.height = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_y);
		return lp;
	}
	
	/**
	 * 渡されたTextViewのレイアウトサイズを設定します。
	 * </br>
	 * TextView v, 比率x, 比率y
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(TextView v, double rate_x, double rate_y){
		// Same sizing as the ViewGroup overload, for TextViews, which are not ViewGroups.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_x);
		lp.height = (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_y);
		return lp;
	}
	
	/**
	 * 渡されたLinearLayoutのレイアウトのマージンを設定します。
	 */
	private ViewGroup.LayoutParams culLayoutParamsMargin_LinearLayout(LinearLayout.LayoutParams lp, double rate_left, double rate_top, double rate_right, double rate_bottom){
		// All four margins are fractions of the screen width, including top and bottom, so
		// vertical gaps scale with width too.
		lp.setMargins((int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_left),
				(int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_top),
				(int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_right),
				(int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * rate_bottom));
		return lp;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		LayoutInflater inflater = (LayoutInflater) getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 背景表示
		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_bg);
		// Cleared first so a repeated attach does not stack a second frame.
		fl.removeAllViews();
		View v = inflater.inflate(R.layout.pop_common_bg, null);
		v = fitLayoutBg(v);
		fl.addView(v);

		// スキル情報ポップアップのサイズを調整
		fitDialogSize();

		// スキル習得ボタンの状態を変更
		showSkillGetButton();
		// Runs after showSkillGetButton because showSkillDetail may undo its dimming; both need
		// prepare() to have stored the skill.
		showSkillIcon();
		showSkillDetail();

	}	
	
	@Override
	public void finalize(){
		((RecipeActivity) context).dialogClosed();
		// Drops the skill reference after notifying the activity and before the base finalizer
		// runs.
		skill = null;
		super.finalize();
	}

}
