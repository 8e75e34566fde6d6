/*
 * A simple notice popup that shows an optional title and a content text with one confirm button.
 * makeBundle builds the Bundle that prepare later reads, using the same two keys. The constructor
 * inflates the layout, registers the confirm button with the base dialog and then scales all parts
 * to the screen width, and prepare fills the texts.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;

public class CautionDialog extends AbstractCommonDialog {
	public static final String DATA_KEY_S_CONTENT = "content";
	public static final String DATA_KEY_S_TITLE = "title";
	
	/**
	 * Ratio of screen width to a 640px design, e.g. 720px gives 1.125, so the 35-unit title text
	 * becomes (int)39.375 = 39px.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;		//比率計算

	public CautionDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_caution);
		
		// The confirm button is also given as the back-key reference button; fitLayout runs after
		// setContentView so its findViewById calls can find the inflated views.
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
		
		fitLayout();
	}

	@Override
	public void prepare(Bundle data) {
		if(data == null) return;
		
		super.prepare(data);
		
		// Title is replaced only when the Bundle value is neither null nor empty; otherwise the
		// title text from the layout stays as it is.
		if(!TextUtils.isEmpty(data.getString(DATA_KEY_S_TITLE))) ((TextView)findViewById(R.id.i_txt_title)).setText(data.getString(DATA_KEY_S_TITLE));
		((TextView)findViewById(R.id.i_txt_content)).setText(data.getString(DATA_KEY_S_CONTENT));
	}

	/**
	 * Builds the input for prepare; the keys written here are the same constants prepare reads.
	 */
	public static Bundle makeBundle(String title, String content) {
		Bundle args = new Bundle();
		args.putString(DATA_KEY_S_TITLE, title);
		args.putString(DATA_KEY_S_CONTENT, content);
		return args;
	}
	
	/**
	 * Design values for a 640px-wide screen scaled by mFactorSW; the 572-unit title width leaves
	 * 68 units for its 20-unit side margins and the frame.
	 */
	private void fitLayout(){
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12 * mFactorSW), (int)(18 * mFactorSW), (int)(12 * mFactorSW), 0);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));				//角丸
		// Dimensions given as NONE_PARAM get no scaled size here; only the other value is scaled.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), LayoutUtil.NONE_PARAM, (int)(22 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));		//角丸
	
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), LayoutUtil.NONE_PARAM, (int)(100 * mFactorSW));
		//タイトル
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(572 * mFactorSW), (int)(76 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(20 * mFactorSW), 0, (int)(20 * mFactorSW), 0);
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(35 * mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * mFactorSW));
		findViewById(R.id.i_txt_content).setPadding((int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW), (int)(10 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);		//角丸
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);	//角丸
	
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));				//角丸
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));				//角丸
	
		//閉じるボタン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72 * mFactorSW), (int)(78 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(-1 * mFactorSW), (int)(-20 * mFactorSW));
	}
}
