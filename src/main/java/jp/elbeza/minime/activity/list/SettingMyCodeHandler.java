/*
 * Shows the user's own invitation code and lets them copy it to the clipboard. getBody builds the
 * scaled layout and wires the copy button, and initList runs a slide-in transition and requests
 * the code. The request's callback fills the code text on the UI thread or shows an error dialog.
 * copyMyCode relies on the model stored by that callback.
 */
package jp.elbeza.minime.activity.list;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.service.event.EventThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

@SuppressLint("NewApi")
public class SettingMyCodeHandler extends AbstractBaseListUIHandler {
	public static final int FONT_SIZE=25;
	/**
	 * Assigned in getBody and again in initList from the activity's views; the fetch callback
	 * writes the code into it.
	 */
	private TextView tvcode;
	/**
	 * Result of the last successful fetch; it stays null until then, and copyMyCode reads mycode
	 * from it.
	 */
	private EventM.InvitaionMyCodeResultData model;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mycode);
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_mycode, null);
		// Sizes are base values scaled by mFactorSW; the label, code and notice texts share one
		// font size of FONT_SIZE units.
		int edit_height =(int)(84*mFactorSW);
		int font_size = (int)(FONT_SIZE*mFactorSW);

		TextView tv = (TextView)body.findViewById(R.id.i_lb_txt_code);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);

		tvcode  = (TextView)body.findViewById(R.id.i_txt_code);
		tvcode.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tvcode, edit_height);

		TextView tv1 = (TextView)body.findViewById(R.id.i_lb_mycode_notice);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);

		Button btn = (Button)body.findViewById(R.id.i_btn_copy);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btn, (int)(602*mFactorSW), (int)(92*mFactorSW));

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyMyCode();
			}
		});
		return body;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(ListView list, Bundle args) {

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		tvcode = (TextView)findViewById(R.id.i_txt_code);
		_getCode();

	}

	@Override
	public void finalizeScreen() {
	}

	@Override
	public boolean handleButtons(View button) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
	}

	@Override
	public boolean onBackPressed() {
		finish();
		// Plays the platform slide animations in the reverse direction of the transition set in
		// initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}
	/**
	 * Starts the code request and shows the loading indicator; the callback hides it on both
	 * success and failure, and switches to the UI thread first because it updates views and
	 * dialogs.
	 */
	private void _getCode(){
		EventThread.invitaionMyCode(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.success){
							model=(EventM.InvitaionMyCodeResultData) result.getResultData();
							tvcode.setText(model.mycode);
						}else{
							// Dialog DID_NOTIFICATION is also used for the copy confirmation in copyMyCode.
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		showLoading(true,"");
	}
	@SuppressLint("NewApi")
	public void copyMyCode() {
		try {

			// If the code has not loaded yet, model is null and the resulting exception is caught,
			// so nothing is copied and no confirmation appears; any clipboard failure ends the
			// same way.
			ClipboardUtil.setText(getActivity(), model.mycode);

		} catch (Exception e) {
			return;
		}

		Bundle data = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	}

}
