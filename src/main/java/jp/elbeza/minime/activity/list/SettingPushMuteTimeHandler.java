/*
 * Lets the user pick a daily push-notification mute window as whole hours (start and end) and
 * saves it to the server. getBody inflates and sizes the layout and assigns saveBtn; initList then
 * reads the existing setting from the launch bundle, shows it, and wires the four picker buttons,
 * so getBody must run first. Taps arrive through handleButtons and long presses through
 * ContinuouslyUp; both go through calculTime, which wraps the hour and marks the screen edited,
 * and then displayTime. saveMuteTime writes "HH:00" strings into smodel.data and sends them; on
 * success the callback sets RESULT_OK with the updated model. Back and close ask for confirmation
 * while isEdited is set.
 */
package jp.elbeza.minime.activity.list;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.CCNEditText;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * 消音時間帯の設定
 */
public class SettingPushMuteTimeHandler extends AbstractBaseListUIHandler {

	/**
	 * Text size in design pixels, scaled by mFactorSW in fitLayout; with a factor of 1.5 it
	 * becomes (int)37.5 = 37 px.
	 */
	public static final int FONT_SIZE	= 25;

	/**
	 * Selects which hour calculTime changes: true means the start hour, false the end hour.
	 */
	public static final boolean TYPE_START	= true;
	public static final boolean TYPE_END	= false;

	/**
	 * 起動Intent Bundle情報
	 */
	public static final String BUNDLE_PUSH_DATA = "pushdata";

	/**
	 * Result intent kept for the whole screen; after a successful save it carries smodel under
	 * BUNDLE_PUSH_DATA, and the leave paths reuse it.
	 */
	private Intent intent = new Intent();			// return as OK or CANCEL

	// Information of UI
	private Button saveBtn;

	// time picker
	private TextView titleTimeStart;
	private TextView titleTimeEnd;
	/**
	 * Picker middle fields; displayTime always writes "HH:00" here, even when the titles show the
	 * "none" text.
	 */
	private CCNEditText selStartView;
	private CCNEditText selEndView;
	/**
	 * A tap is handled by handleButtons; a long press starts a ContinuouslyUp task that repeats
	 * the step until the finger lifts.
	 */
	private Button btnStartUp;
	private Button btnStartDown;
	private Button btnEndUp;
	private Button btnEndDown;

	// smodel info
	private SettingM.PushNoticeResultData smodel = null;

	/**
	 * True while there are unsaved changes; back and close show a confirmation dialog instead of
	 * leaving. It is set by any hour change and by the fallback defaults, and cleared by a clean
	 * load or a successful save.
	 */
	private boolean isEdited = false;
	/**
	 * Static, so it is shared by every instance of this class; saveMuteTime sets it and the save
	 * callback reads it later to decide whether to finish.
	 */
	private static boolean isExit = false;

	/**
	 * Set after at least one successful save; decides RESULT_OK versus RESULT_CANCELED when the
	 * screen is left without saving again.
	 */
	private boolean serverSaved = false;

	// スタート時間/終了時間を格納する変数(時単位)
	private int startHour = 0;
	/**
	 * Hours of the day; calculTime keeps them within 0..23 once they are changed by the buttons.
	 */
	private int endHour = 0;

	@Override
	public Bitmap getTitleBitmap() {
		// A new bitmap is decoded from resources on every call.
		return BitmapFactory.decodeResource( getResources(), R.drawable.bgi_title_edit_push );
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {
		setBackgroundColor( 0xFFF2F2F2 );
		// fitLayout scales the inflated views before the body is returned.
		LinearLayout body = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate( R.layout.bdy_setting_push_mute, null );

		fitLayout( body );

		// _setUIdata later calls setEnabled on this button, so it must be assigned here before
		// initList runs.
		saveBtn = (Button)body.findViewById(R.id.i_btn_save);
		// ボタンサイズ
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, saveBtn, (int)(308.0*mFactorSW), (int)(90.0*mFactorSW));
		saveBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves without exiting: after success the screen stays open with the save button
				// disabled.
				saveMuteTime( false );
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
		// bundle
		if( args != null ) {
			// If args is null or lacks the key, smodel stays null and _setUIdata takes the default
			// hours.
			smodel = (SettingM.PushNoticeResultData) args.getSerializable(BUNDLE_PUSH_DATA);
		}

		// ナビゲーションバーの戻るボタンを表示する
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		//animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// Looked up on the activity rather than on the body, so the inflated body must already be
		// in the view hierarchy.
		titleTimeStart = (TextView)findViewById(R.id.time_start);
		titleTimeEnd = (TextView)findViewById(R.id.time_end);
		selStartView = (CCNEditText)findViewById(R.id.i_img_picker_mid_start);
		selEndView = (CCNEditText)findViewById(R.id.i_img_picker_mid_end);
		btnStartUp = (Button)findViewById(R.id.i_btn_picker_top_start);
		btnStartDown = (Button)findViewById(R.id.i_btn_picker_btm_start);
		btnEndUp = (Button)findViewById(R.id.i_btn_picker_top_end);
		btnEndDown = (Button)findViewById(R.id.i_btn_picker_btm_end);

		// 既存データの設定
		_setUIdata();

		// ボタンの登録
		_initBtn();
	}

	/**
	 * 既存データから開始/終了時刻を設定する
	 */
	private void _setUIdata(){

		// 既存データがあれば、デフォルト数値の修正
		if ( smodel == null || smodel.data == null ||
				smodel.data.pushngstart == null || smodel.data.pushngend == null ||
				smodel.data.pushngstart.length() < 4 || smodel.data.pushngend.length() < 4) {
			// Fallback when no usable data exists: 03:00 to 06:00, marked edited so the defaults
			// can be saved at once. A value such as "3:0" (length 3) lands here.
			startHour = 3;
			endHour = 6;
			saveBtn.setEnabled(true);
			isEdited = true;
		}
		else {
			// Flags a parse failure so the finally block applies the defaults; e.g. "ab:00" makes
			// parseInt throw and gives 3 and 6.
			boolean initTime = false;
			try {
				// Only the part before the colon is read, so "22:30" loads as 22 and would be
				// saved back as "22:00".
				String[] start_split = smodel.data.pushngstart.split(":");
				String[] end_split = smodel.data.pushngend.split(":");

				// A four-character value with no colon, such as "0300", splits into one element
				// and takes the defaults.
				if( start_split.length >= 2 && end_split.length >= 2 ) {
					// 正常時の処理
					startHour	= Integer.parseInt(start_split[0]);
					endHour		= Integer.parseInt(end_split[0]);
					// Loaded as stored, so leaving needs no confirmation until an hour is changed.
					isEdited = false;
				} else {
					// 形式不正時のデフォルト値設定
					startHour = 3;
					endHour = 6;
					saveBtn.setEnabled(true);
					isEdited = true;
				}
			}
			catch (Exception e){
				e.printStackTrace();
				// エラー発生時のデフォルト値設定
				initTime = true;
			}
			finally {
				if ( initTime ) {
					startHour = 3;
					endHour = 6;
					isEdited = true;
				}
			}
		}

		displayTime();
	}


	/**
	 * 各欄に時刻情報を表示する
	 */
	void displayTime(){
		// 開始時間
		String time_text = String.format("%02d:00", startHour);
		// The picker field and the title row get the same text.
		selStartView.setText(time_text);
		titleTimeStart.setText(time_text);

		// 終了時間
		time_text = String.format("%02d:00", endHour);
		selEndView.setText(time_text);
		titleTimeEnd.setText(time_text);

		// 同一時間の場合はタイトル欄に「無し」と表示
		if ( startHour == endHour ){
			// Equal start and end hours show the "none" string in both titles, while the picker
			// fields keep their "HH:00" text.
			titleTimeStart.setText( R.string.l_setting_push_mute_none );	// 消音時刻(開始)
			titleTimeEnd.setText( R.string.l_setting_push_mute_none );		// 消音時刻(終了)
		}
	}

	/**
	 * ＋ー動作設定
	 */
	void _initBtn(){
		// スタート値＋
		btnStartUp.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Each long press replaces upper with a new task stepping one hour every INTERVAL
				// ms; returning true consumes the long click, so no single-step click follows on
				// release.
				upper = new ContinuouslyUp(TYPE_START, 1);
				upper.execute();
				return true;
			}
		});
		btnStartUp.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the repeat when the finger lifts or the gesture is cancelled; cancel(true)
				// interrupts the sleep in doInBackground. Returning false lets the button still
				// handle the touch, so clicks and long clicks keep working.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upper != null) {
						upper.cancel(true);
					}
				}
				return false;
			}
		});
		// スタート値ー
		btnStartDown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_START, -1);
				upper.execute();
				return true;
			}
		});
		btnStartDown.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upper != null) {
						upper.cancel(true);
					}
				}
				return false;
			}
		});

		// エンド値＋
		btnEndUp.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_END, 1);
				upper.execute();
				return true;
			}
		});
		btnEndUp.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upper != null) {
						upper.cancel(true);
					}
				}
				return false;
			}
		});
		// エンド値ー
		btnEndDown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_END, -1);
				upper.execute();
				return true;
			}
		});
		btnEndDown.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upper != null) {
						upper.cancel(true);
					}
				}
				return false;
			}
		});
	}

	/**
	 * ピッカーボタン押下時に時間計算を実施し、各欄へ表示する
	 * @param button	押下されたボタン
	 */
	@Override
	public boolean handleButtons(View button) {
		// One tap moves the hour by exactly one step and refreshes the display.
		if( button.getId() == R.id.i_btn_picker_top_start ) {
			calculTime(TYPE_START, 1);
			displayTime();
		} else if( button.getId() == R.id.i_btn_picker_btm_start ) {
			calculTime(TYPE_START, -1);
			displayTime();
		} else if( button.getId() == R.id.i_btn_picker_top_end ) {
			calculTime(TYPE_END, 1);
			displayTime();
		} else if( button.getId() == R.id.i_btn_picker_btm_end ) {
			calculTime(TYPE_END, -1);
			displayTime();
		} else {
			// Returns false for any other view id so the caller knows the button was not handled
			// here.
			return false;
		}

		return true;
	}

	/**
	 * 長押し連続処理タスク
	 */
	private ContinuouslyUp	upper;

	/**
	 * Adds pls_hour and wraps at the ends: 23 + 1 gives 0, 0 - 1 gives 23. It resets to the
	 * opposite end rather than taking a remainder, so it is exact only for steps of one, which is
	 * what every caller passes. Any change, even one back to the loaded value, enables saving.
	 */
	void calculTime( boolean type, int pls_hour ){
		if ( type ){
			// スタート値
			startHour += pls_hour;
			if ( startHour < 0 )
				startHour = 23;
			if ( startHour > 23 )
				startHour = 0;
		}
		else {
			// エンド値
			endHour += pls_hour;
			if ( endHour < 0 )
				endHour = 23;
			if ( endHour > 23 )
				endHour = 0;
		}

		_checkSaveButtonEnable();
	}

	/**
	 * 長押しを連続タッチ動作に変換する長押し時に動作させたい処理
	 */
	public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {
		/**
		 * Milliseconds between steps: about ten steps a second, so a full 24-hour cycle takes
		 * roughly 2.4 seconds.
		 */
		private static final int INTERVAL = 100;
		boolean type = TYPE_START;
		int puls_hour = 0;

		/**
		 * Constructor
		 * @param type	開始時刻ならtrue
		 * @param puls_hour	加算する時間
		 */
		public ContinuouslyUp( boolean type, int puls_hour ) {
			this.type = type;
			this.puls_hour = puls_hour;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The background thread only sleeps and signals; publishProgress runs onProgressUpdate
			// on the UI thread, so the hours and views are changed only there.
			while (!isCancelled()) {

				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
					// An interrupt from cancel(true) ends the loop at once instead of waiting for
					// the next cancel check.
					break;
				}

				publishProgress((Void)null);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			calculTime(type, puls_hour);
			displayTime();
		}
	}

	@Override
	public void finalizeScreen() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {

	}

	@Override
	public boolean onSavePressed() {
		// Same path as the save button: saves and stays on the screen.
		saveMuteTime(false);
		return true;
	}

	@Override
	public boolean onClosePressed() {
		// REQ_CODE_CONFIRM_AND_CLOSE is the userdata that handlePopupButtons matches, so that a
		// positive answer closes without saving.
		if (isEdited == true) {
			Bundle bundle = NotificationDialog.makeBundle(
					"",
					getString(R.string.m_account_did_not_save),
					2, PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
		} else {
			// Nothing unsaved, so the screen closes without a dialog.
			closeActivity();
		}
		return true;
	}

	/**
	 * 戻るボタン操作時点での処理
	 */
	@Override
	public boolean onBackPressed() {
		// 編集中は終了に告知POPUPを出す
		if ( isEdited ){
			// Tagged with REQ_CODE_PUSH_MUTE_EXIT_SAVE so that handlePopupButtons can save and
			// exit on a positive answer.
			Bundle bundle = NotificationDialog.makeBundle(
					getString(R.string.l_save_and_close),
					getString(R.string.m_want_to_cancel_push),
					2, PC_Variables.REQ_CODE_PUSH_MUTE_EXIT_SAVE);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
		}
		else if(serverSaved){
			// No pending edits, but an earlier save succeeded: the caller receives the updated
			// model.
			intent.putExtra(BUNDLE_PUSH_DATA, smodel);
			this.setResult(RESULT_OK, intent);

			//OKボタン
			finish();
		}
		else{
			// Nothing was saved, so the caller gets a cancel with no data.
			this.setResult(RESULT_CANCELED);

			finish();
		}
		//animation
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * ダイアログのボタン押下処理
	 */
	@Override
	public boolean handlePopupButtons( View button, int userdata, Object userData2)
	{
		boolean ret = true;
		// Positive saves with exit set, so the activity finishes only once the server reports
		// success. Any other button discards the edits and returns RESULT_OK if an earlier save
		// succeeded, else RESULT_CANCELED.
		if(userdata == PC_Variables.REQ_CODE_PUSH_MUTE_EXIT_SAVE){
			if( button.getId() == R.id.i_btn_positive ){
				// はい　＞　保存して終了
				saveMuteTime( true );
			}else{
				// いいえ（このページを閉じる）
				if (serverSaved)
					this.setResult(RESULT_OK, intent);
				else
					this.setResult(RESULT_CANCELED);
				//animation
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				// なしボタン
				finish();
			}
		}else if( userdata == PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE){
				// In this branch super also receives the button for both answers, after
				// closeActivity on a positive one.
				if( button.getId() == R.id.i_btn_positive )
					closeActivity();
				ret = super.handlePopupButtons(button, userdata, userData2);
		}
		else{
			// Other dialogs, such as the save error notification, are left to the base class.
			ret = super.handlePopupButtons(button, userdata, userData2);
		}

		return ret;
	}


	/**
	 * 保存ボタン処理
	 */
	public void saveMuteTime( boolean exit ){
		// The flag is stored in a field because the server answer arrives later; the callback
		// reads it then.
		isExit = exit;
		// 時刻の分は00固定で組み立てる
		smodel.data.pushngstart = String.format(Locale.US, "%02d:00", startHour);
		smodel.data.pushngend = String.format(Locale.US, "%02d:00", endHour);
		// The request reports back through the listener, which hands the result to the UI thread
		// before touching views or fields.
		SettingThread.updatePushNotice(smodel.data,
				new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(JsonResultModel result) {
						// Copied to a final local so the nested Runnable can capture it.
						final JsonResultModel result_ =  result;
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								if( result_.success ){
									// save complete
									intent.putExtra(BUNDLE_PUSH_DATA, smodel);
									// The result is set before any finish so the caller receives
									// the saved model.
									setResult(RESULT_OK, intent);

									// finish does not stop this method; the lines below still run
									// and update the flags.
									if( isExit )
										finish();

									serverSaved = true;
									saveBtn.setEnabled(false);
									isEdited = false;
								} else {
									// 保存Error
									showDialog(AbstractCommonDialog.DID_NOTIFICATION,
											NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result_) ));

								}

								// The loading indicator, shown once the request has been started,
								// is hidden after either outcome.
								showLoading(false, "");
							}
						});
					}
		});
		// Loading
		showLoading(true, "");
	}

	/**
	 * 保存完了時の処理（現在は何もしない）
	 */
	void showCompleteDialog(){
	}

	/**
	 * Always enables saving and marks the screen edited, with no comparison against the stored
	 * value.
	 */
	private void _checkSaveButtonEnable() {
		saveBtn.setEnabled(true);
		isEdited = true;
	}

	/**
	 * レイアウト調整用
	 */
	void fitLayout( View body ){
		// 全体の高さ
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.ll_setting_time_start), (int)(86.0*mFactorSW));
		// Row heights of 86 design pixels, scaled by mFactorSW.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.ll_setting_time_end), (int)(86.0*mFactorSW));
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.ll_setting_time_end), (int)(86.0*mFactorSW));

		// 半形線の調整
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.icn_line_2),(int)(30.0*mFactorSW),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM);
		// タイトルスタート
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.i_title_start),(int)(33.0*mFactorSW),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.i_title_end),(int)(33.0*mFactorSW),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM);
		// Right margins keep the time text in line with the left title margins of 33 design
		// pixels.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.time_start),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(33.0*mFactorSW),LayoutUtil.NONE_PARAM);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.time_end),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,(int)(33.0*mFactorSW),LayoutUtil.NONE_PARAM);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.i_title_notice),(int)(33.0*mFactorSW),(int)(15.0*mFactorSW),(int)(33.0*mFactorSW),LayoutUtil.NONE_PARAM);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.i_title_mid_start),LayoutUtil.NONE_PARAM,(int)(3.0*mFactorSW),LayoutUtil.NONE_PARAM,(int)(7.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR ,body.findViewById(R.id.i_title_mid_end),LayoutUtil.NONE_PARAM,(int)(3.0*mFactorSW),LayoutUtil.NONE_PARAM,(int)(7.0*mFactorSW));

		// The variable is reused to size each of the seven labels at FONT_SIZE.
		TextView title = (TextView)body.findViewById(R.id.i_title_start);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.time_start);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.i_title_end);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.time_end);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.i_title_notice);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.i_title_mid_start);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
		title = (TextView)body.findViewById(R.id.i_title_mid_end);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));

		// Picker sizes in design pixels; with a factor of 2.0 the buttons become 500 x 154 px and
		// the text fields 500 x 192 px.
		final int btn_height = (int)(77  * mFactorSW);
		final int btn_width = (int)(250 * mFactorSW);
		final int txt_height = (int)(96  * mFactorSW);
		EditText editTxt;
		editTxt = (EditText)body.findViewById(R.id.i_img_picker_mid_start);
		// Picker text and button labels use 42 design pixels, larger than the labels.
		editTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		// The cast needs the field's parent to be a LinearLayout; any other parent would throw a
		// ClassCastException here.
		LinearLayout.LayoutParams params_control = (LinearLayout.LayoutParams) editTxt.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = txt_height;
		editTxt.setLayoutParams(params_control);
		Button btn;
		btn = (Button)body.findViewById(R.id.i_btn_picker_top_start);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		params_control = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = btn_height;
		btn.setLayoutParams(params_control);
		btn = (Button)body.findViewById(R.id.i_btn_picker_btm_start);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		params_control = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = btn_height;
		btn.setLayoutParams(params_control);
		editTxt = (EditText)body.findViewById(R.id.i_img_picker_mid_end);
		editTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		params_control = (LinearLayout.LayoutParams) editTxt.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = txt_height;
		editTxt.setLayoutParams(params_control);
		btn = (Button)body.findViewById(R.id.i_btn_picker_top_end);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		params_control = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = btn_height;
		btn.setLayoutParams(params_control);
		btn = (Button)body.findViewById(R.id.i_btn_picker_btm_end);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0*mFactorSW));
		params_control = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params_control.width = btn_width;
		params_control.height = btn_height;
		btn.setLayoutParams(params_control);
	}
}
