/*
 * Shows a popup announcing a learned skill, with the skill's icon, title and description.
 * prepare() stores the skill from the bundle key "userdata2". Attaching to a window then does the
 * rest in order: it inflates the shared popup frame into the background slot, scales every piece
 * from the screen width, and fills in the icon and text. When the dialog stops it calls back the
 * owning RecipeActivity, so the constructor's context must be that activity.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * スキル習得完了ダイアログ。<br>
 *
 */
public class SkillClearedDialog extends AbstractCommonDialog {

	/**
	 * Kept so onStop can call back the creating activity; the cast there throws ClassCastException
	 * if the dialog was built with any context other than a RecipeActivity.
	 */
	private Context context;
	/** スキル情報
	 */
	private RecipeM.SkillList skill;
	
	/** コンストラクタ
	 */
	public SkillClearedDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_skill_cleared_info);
		registerButtons(R.id.i_btn_close);
		// The close button is also the back-key target, so pressing back acts like tapping it.
		setBackbuttonRefButton(R.id.i_btn_close);
		this.context = context;
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);

		// The skill must be a RecipeM.SkillList stored under "userdata2"; if the key is absent the
		// field is left null.
		this.skill = (RecipeM.SkillList) data.get("userdata2");

		if(skill == null) {
			return;
		}		
	}
	
	/** スキル習得アイコン画像を表示
	 */
	public void showSkillIcon() {
		// The icon name is the skill id plus "_skill", turned into a path by the folder policy and
		// loaded into the thumb's image view; nothing is loaded when no cache manager is set.
		String fname = skill.skillid + "_skill";

        if(this.cacheManager != null){
        	ItemThumbView itv = (ItemThumbView) this.findViewById(R.id.i_img_skill);
				cacheManager.findFromLocal(PC_ItemFolderPolicy.skillImagePathWithName(fname), itv.getThumbImageView(),true,true, 0,0);
        }
	}
	
	/** スキル習得詳細情報を表示
	 */
	public void showSkillDetail() {
		((TextView)findViewById(R.id.i_txt_skill_name)).setText(skill.skilltitle);
		((TextView)findViewById(R.id.i_txt_skill_desc)).setText(skill.skillinfo);
		
 	}
	
	/** ダイアログのサイズを変更
	 */
	private void fitDialogSize() {

		// Every size here is a fraction of screen width: on a 640 px wide screen the frame becomes
		// 488 by 478 px (0.7625 and 0.7469, truncated by the int cast).
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_skill_info);
		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
		vglp.width = (int)(x_px*0.7625);
		vglp.height= (int)(x_px*0.7469);
		fl.setLayoutParams(vglp);
		
		
		
		// スキルの画像サイズ/マージン設定
		ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_skill);

		ViewGroup.LayoutParams lp = itv.getLayoutParams();

		// A square thumbnail of 0.2031 of the width, 129 px at 640 px, with a bottom gap of 0.032
		// of the width (20 px).
		final int thumbWidth = (int) (x_px * 0.2031);
		lp.width = thumbWidth;
		lp.height = (int) (x_px * 0.2031);
		((LinearLayout.LayoutParams) lp).setMargins(0, 0, 0, (int) (x_px * 0.032));
		itv.setLayoutParams(lp);


		
		// スキルタイトル
		TextView tv = (TextView) findViewById(R.id.i_txt_skill_name);
		// 0.0015625 is 1/640, so the text is 24 px on a 640 px screen and grows linearly, e.g. 40
		// px at 1080 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.0015625 * 24));
		((LinearLayout.LayoutParams) tv.getLayoutParams()).setMargins(0, 0, 0, (int) (x_px * 0.02));
		// The margins were changed on the view's own params object; setting it back makes the view
		// lay out again with them.
		tv.setLayoutParams(tv.getLayoutParams());


		
		// スキル情報詳細
		TextView descText = (TextView) findViewById(R.id.i_txt_skill_desc);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.0015625 * 24));



		// OKボタン
		Button button = (Button) findViewById(R.id.i_btn_close);

		lp = button.getLayoutParams();
		lp.width = (int) (x_px * 0.3810);
		// Height follows the already truncated width at ratio 0.311: at 640 px the button is 243
		// by 75 px.
		lp.height = (int) (lp.width * 0.311);
		((LinearLayout.LayoutParams) lp).setMargins(0, (int) (x_px * 0.056), 0, 0);
		button.setLayoutParams(lp);


		
	}

	/** 背景のサイズ変更
	 */
	private View fitLayoutBg(View content) {
		// Sizes the eight corner and edge images of the inflated frame. Corners are 0.0344 of the
		// width wide (22 px at 640), the bottom row is 0.0719 tall (46 px). The middle pieces only
		// get the thickness they share with their row or column; their other dimension stays as
		// the layout sets it. Each piece must sit in a LinearLayout, or the params cast fails.
		ViewGroup.LayoutParams lp;
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// 背景
		ImageView iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		final int cornerWidth = (int) (x_px * 0.0344);
		lp.width = cornerWidth;
		lp.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mt);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_rt);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.0344);
		lp.height = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_ml);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mr);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.0344);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_lb);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.0344);
		lp.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_mb);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp);

		iv = (ImageView) content.findViewById(R.id.bg_popup_rb);
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (x_px * 0.0344);
		lp.height = (int) (x_px * 0.0719);
		iv.setLayoutParams(lp);

		return content;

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

		// Content is filled only after sizing, and relies on prepare() having stored the skill.
		showSkillIcon();
		showSkillDetail();
	}

	
	@Override
	protected void onStop() {
		// Tells the owning RecipeActivity the dialog has closed.
		super.onStop();
		((RecipeActivity) context).dialogClosed();
	}

	@Override
	public void finalize(){
		// Drops the skill reference before the base finalizer runs.
		skill = null;
		super.finalize();
	}

}
