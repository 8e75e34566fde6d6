/*
 * Shows the user's own invite code in a popup with a positive and a close button, the back key
 * acting as close. prepare writes the code to its text view straight away, since the views were
 * created in the constructor. When the dialog is attached to its window, the framed background is
 * inflated and sized and the remaining views are scaled as fractions of screen width. Nothing is
 * reported to the owner on detach.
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

/**
 * 友達招待の案内ダイアログ（自分の招待コードを表示する）
 */
public class InviteReviewDialog extends AbstractCommonDialog {

	/**
	 * Equal to 1/640, so a size N gives N px at 640 px width; e.g. 34 at 1080 px width gives 57 px
	 * after truncation.
	 */
	private static final double FONT_RATE = 0.0015625;
	
	/**
	 * Kept from prepare. A non-String value under "userdata2" throws ClassCastException at the
	 * cast.
	 */
	private String invitecode;
	
	

	
	/**
	 * Registers the positive and close buttons with the base class and maps the back key to close.
	 */
	public InviteReviewDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_friendinvite_review);
		registerButtons(R.id.i_btn_positive, R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		invitecode = (String)data.get("userdata2");
		((TextView)findViewById(R.id.i_txt_yourcode)).setText(invitecode);
	}

	
	/**
	 * ダイアログのサイズを調整する
	 */	
	private void fitDialogSize() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
		// Sizes are truncated by the int cast; at 640 px width the outer frame becomes 601 x 619
		// px.
		vglp.width = (int)(x_px * 0.9406);
		vglp.height = (int)(x_px * 0.9684);
		fl.setLayoutParams(vglp);
		
		
		FrameLayout pop = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)pop.getLayoutParams();
		lp2.width = (int)(x_px * 0.9031);
		lp2.height = (int)(x_px * 0.92);
		pop.setLayoutParams(lp2);
		
		Button btn = (Button)findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams)btn.getLayoutParams();
		lpc.width = (int)(x_px * 0.1125);
		lpc.height = (int)(x_px * 0.1219);
		btn.setLayoutParams(lpc);
		
		TextView txt = (TextView)findViewById(R.id.i_txt_title);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 34.0));
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llp.width = (int)(x_px * 0.8594);
		llp.height = (int)(x_px * 0.1188);
		llp.setMargins(0, (int)(x_px * 0.0266), 0, 0);
		txt.setLayoutParams(llp);
		
		txt = (TextView)findViewById(R.id.i_txt_review_desc);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 26.0));
		llp = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llp.width = (int)(x_px * 0.7454);
		llp.setMargins(0, (int)(x_px * 0.0727), 0, 0);
		txt.setLayoutParams(llp);
		
		// The cast requires the invite-code box to sit in a LinearLayout; it gets the same top gap
		// as the description above it.
		FrameLayout fl2 = (FrameLayout)findViewById(R.id.i_lay_invite_code);
		llp = (LinearLayout.LayoutParams)fl2.getLayoutParams();
		llp.width = (int)(x_px * 0.8);
		llp.height = (int)(x_px * 0.2063);
		llp.setMargins(0, (int)(x_px * 0.0727), 0, 0);
		fl2.setLayoutParams(llp);
		
		
		// Only the font size is scaled here, and the label keeps its layout params unchanged.
		txt = (TextView)findViewById(R.id.i_txt_lbl_yourcode);	// ベースのレイアウトで大きさは与えられる
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 30.0));
		
		txt = (TextView)findViewById(R.id.i_txt_yourcode);	// ベースのレイアウトで大きさは与えられる
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 40.0));
		llp = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llp.setMargins(0, (int)(x_px * 0.0272), 0, 0);
		txt.setLayoutParams(llp);
		
		// The positive button keeps the close button's height but is much wider, at 65.94% of
		// screen width.
		btn = (Button)findViewById(R.id.i_btn_positive);
		llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		llp.width = (int)(x_px * 0.6594);
		llp.height = (int)(x_px * 0.1219);
		llp.setMargins(0, (int)(x_px * 0.0545), 0, 0);
		btn.setLayoutParams(llp);
		
	}

	
	
	/**
	 * ダイアログの背景を調整する
	 */
	private View fitLayoutBg(View content) {
		// Same eight-piece frame sizing as the ingredient dialog: square corners, one-dimension
		// edges, and a taller bottom row.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		ImageView imgv = (ImageView)content.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mt);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_rt);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);

		imgv = (ImageView)content.findViewById(R.id.bg_popup_ml);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mr);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_lb);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_mb);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		imgv = (ImageView)content.findViewById(R.id.bg_popup_rb);
		llp = (LinearLayout.LayoutParams)imgv.getLayoutParams();
		llp.width = (int)(x_px * 0.0344);
		llp.height = (int)(x_px * 0.0719);
		imgv.setLayoutParams(llp);
		
		return content;
	}	
	
	
	/**
	 * The background is built before sizing. The invite code needs no step here because prepare
	 * already set it.
	 */
	@Override
	public void onAttachedToWindow() {
		
		super.onAttachedToWindow();
				
		//ダイアログの背景登録
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout fl_bg = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing first keeps repeated attaches from adding duplicate backgrounds.
		fl_bg.removeAllViews();
		View v = inflater.inflate(R.layout.pop_common_bg, null);
		v = fitLayoutBg(v);
		fl_bg.addView(v);
		
		//ダイアログサイズの調整
		fitDialogSize();

	}
	
	@Override
	public void finalize() {
		super.finalize();
	}
}
