/*
 * Lets the user edit a nickname, a profile text and a recommend-acceptance checkbox, then saves
 * them to the server. initList reads the launch bundle and calls _getProfile. When the profile
 * arrives, the fields are filled and change listeners are attached. From then on
 * _checkSaveButtonEnable and checkChanged compare the edited fields against the loaded smodel.
 * saveProfile sends the edits, copies them into smodel and shared director state on success, and
 * can report them through a Messenger. Leaving with unsaved edits opens a confirmation dialog
 * whose request code handlePopupButtons resolves.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class SettingProfileHandler extends AbstractBaseListUIHandler {

	// FONT SIZE
	public static final int FONT_SIZE = 25;
	
	// SETTING MODEL
	private SettingM.MyProfileResultData smodel = null;
	
	// TOP SUBVIEWS
	private EditText evname;
	private EditText evinfo;
	private CheckBox cbaccept;
	private Button saveBtn;

	/**
	 * Set from the "ba_direct" extra in initList. It decides whether the header back button is
	 * shown and which enter and exit animations are used.
	 */
	private boolean direct;
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_edit_profile);
	}
	
	@Override
	public View getTop() {
		return null;
	}
	
	/**
	 * Attached to the checkbox only after the profile has loaded, so taps made before then do not
	 * touch the save button.
	 */
	private View.OnClickListener checkWatcher = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_checkSaveButtonEnable();
		}
	};
	
	/**
	 * Registered only after the loaded values are written into the fields, so filling them in does
	 * not fire it; every later keystroke re-evaluates the save button.
	 */
	private TextWatcher profileEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			_checkSaveButtonEnable();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Does nothing until the profile has loaded and the views exist. The save button is disabled
	 * only when all three fields match smodel. For example, with a loaded nickname "Ann", typing
	 * "Anna" enables it, and deleting back to "Ann" disables it again.
	 */
	private void _checkSaveButtonEnable() {
		if(smodel == null || evname == null || evinfo == null || cbaccept == null) return;
		
		// Only a recommendyn of exactly "Y" counts as checked; any other value, including null,
		// compares as unchecked.
		if(smodel.nickname.equals(evname.getText().toString()) && smodel.profile.equals(evinfo.getText().toString()) && cbaccept.isChecked() == "Y".equals(smodel.recommendyn)) {
			saveBtn.setEnabled(false);
		} else {
			saveBtn.setEnabled(true);
		}
	}
	
	@Override
	public View getBody(View more) {
		setBackgroundColor(0xFFF2F2F2);
		FrameLayout body = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_profile, null);
		// mFactorSW scales design sizes to pixels. With a factor of 0.5, fields are 42 px tall and
		// text is 12 px, since 12.5 is truncated by the int cast.
		int edit_height = (int)(mFactorSW * 84.0);
		int font_size = (int)(mFactorSW * (double)FONT_SIZE);
		
		// Keeps the soft keyboard closed when the screen opens, until the user taps a field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		evname = (EditText)body.findViewById(R.id.i_edit_name);
		evinfo = (EditText)body.findViewById(R.id.i_edit_info); 
		cbaccept = (CheckBox)body.findViewById(R.id.i_chk_accept);
		
		LayoutUtil.setHeight(LayoutType.LINEAR, evname, edit_height);
		evname.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		LayoutUtil.setHeight(LayoutType.LINEAR, evinfo, (int)(mFactorSW * 278.0));
		evinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		
		// keep the parent from stealing touches while the profile field is being scrolled
		evinfo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				// While a finger is down on the profile field, the parent may not intercept
				// touches, so the multi-line text can scroll; ACTION_UP hands control back.
				// Returning false lets the EditText still handle the event itself.
				if(v.getId()==R.id.i_edit_info){ 
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false); 
							break;
					} 
				} 
				return false;
			}
		});
		
		LayoutUtil.setHeight(LayoutType.LINEAR, body.findViewById(R.id.i_fr_accept), edit_height);
		
		TextView nicknameTitle = (TextView)body.findViewById(R.id.i_lb_nick_name);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		nicknameTitle = (TextView)body.findViewById(R.id.i_lb_nick_name_2);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		nicknameTitle = (TextView)body.findViewById(R.id.i_lb_userinfo);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		nicknameTitle = (TextView)body.findViewById(R.id.i_lb_userinfo_2);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		
		nicknameTitle = (TextView)body.findViewById(R.id.i_lb_accept);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		nicknameTitle = (TextView)body.findViewById(R.id.i_lb_accept_2);
		nicknameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		
		// SAVE BUTTON
		saveBtn = (Button)body.findViewById(R.id.i_btn_save);
		LayoutUtil.setSize(LayoutType.LINEAR, saveBtn, (int)(mFactorSW * 308.0), (int)(mFactorSW * 90.0));
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();				
			}
		});
		
		
		// Only the nickname is filtered: line feeds are blocked and length is capped at 16. The
		// profile text gets no filter here.
		InputFilter lineFilter = StringUtil.getTextViewLineFeedDisableFilter(); 
		evname.setFilters(new InputFilter[] {lineFilter, new StringUtil.LimitLengthFilter(16, evname, getBaseContext())});
				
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
	public void initList(ListView lv, Bundle bundle) { 
		// The bundle must be non-null. In direct mode the Messenger stored under "ba_hanlder"
		// later receives the saved values.
		direct = bundle.getBoolean("ba_direct",false);
		if(direct){
			messengerFromProfilePop = (Messenger) bundle.get("ba_hanlder");
			mBtnHeaderBack.setVisibility(View.GONE);
			overridePendingTransition(R.anim.ani_enter, 0);
		}else {
			mBtnHeaderBack.setVisibility(View.VISIBLE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		// Starts the load; the listeners and smodel depend on its callback.
		_getProfile();
	}
	@Override
	public void finalizeScreen() {
		// Closes the keyboard when the screen is torn down.
		_hideInput();
	}
	@Override
	public boolean handleButtons(View v) { return false; }
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) { }
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID eActionID, Object... params) {  }

	@Override
	public boolean onSavePressed() {
		// Routes the save action through the same path as the on-screen save button.
		saveProfile();
		return true;
	}

	@Override
	public boolean onClosePressed(){
		// The dialog codes REQ_CODE_CONFIRM_AND_CLOSE (close) and REQ_CODE_CONFIRM_AND_CONTINUE
		// (back) are matched in handlePopupButtons to decide how to leave once the user confirms.
		if(checkChanged()){
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE));
		}else {
			_hideInput();
			closeActivity();
	    }
		return true;
	}
	
	

	@Override
	public boolean onBackPressed() { 
		if(checkChanged()){
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE));
		}else {
			_hideInput();
			finish();
			if(direct){
				overridePendingTransition(0, R.anim.ani_exit);
			}else {
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		return true;
	}
	
	private boolean checkChanged(){
		// Before the profile loads, or if loading failed, nothing counts as changed, so leaving
		// never prompts.
		if(smodel == null) return false;
		return !smodel.nickname.equals(evname.getText().toString()) || !smodel.profile.equals(evinfo.getText().toString()) || cbaccept.isChecked() != "Y".equals(smodel.recommendyn);
	}
	@Override
	public boolean handlePopupButtons(View v, int code, Object userData) {
		// Only the positive button triggers an exit. Other codes, such as the nickname error, and
		// every button press go on to the superclass.
		if(code == PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE){
			if(v.getId() == R.id.i_btn_positive){
				_hideInput();
				closeActivity();
			}
		}else if(code == PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE) {
			if(v.getId() == R.id.i_btn_positive) {
				_hideInput();
				finish();
				if(direct){
					overridePendingTransition(0, R.anim.ani_exit);
				}else {
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}
		}
		return super.handlePopupButtons(v, code, userData);
	}
	
	private void _hideInput() {
		// Hides the keyboard for both fields' window tokens, and only while an input method is
		// accepting text.
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputManager != null && inputManager.isAcceptingText())
		{
			inputManager.hideSoftInputFromWindow(evname.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(evinfo.getWindowToken(), 0);
		}
	}
	
	private void _getProfile() {
		// The listener may be called off the UI thread, so all view and model updates go through
		// runOnUiThread. The loading indicator is cleared on both success and failure.
		SettingThread.myProfile(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// On failure smodel stays null. Save then sends nothing, and checkChanged
						// reports no change.
						if(result.success) {
							smodel = (SettingM.MyProfileResultData) result.getResultData();
							evname.setText(smodel.nickname);
							evinfo.setText(smodel.profile);
							cbaccept.setChecked("Y".equals(smodel.recommendyn));
							// Listeners are added after setText, so these initial values are not
							// treated as edits.
							evname.addTextChangedListener(profileEditWatcher);
							evinfo.addTextChangedListener(profileEditWatcher);
							cbaccept.setOnClickListener(checkWatcher);
							_checkSaveButtonEnable();
							
						} else {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
				
			}
		});
		showLoading(true, "");
	}
	
	private Messenger messengerFromProfilePop = null;
	public void saveProfile() {
		// A nickname made only of spaces is rejected. Otherwise the untrimmed text is what gets
		// compared and sent, and nothing is sent while smodel is null.
		if( StringUtil.isEmptyString( StringUtil.trimOnlySpace(evname.getText().toString()) ) ){
			runOnUiThread(nicknameInvalid);
		}else if(smodel != null) {
			// Analytics events are logged per changed field when the request is made, whether or
			// not the save later succeeds.
			if(smodel.nickname.equals(evname.getText().toString()) == false)  {
				FlurryAgent.logEvent(getString(R.string.f_edit_nickname));
			}
			
			if(smodel.profile.equals(evinfo.getText().toString()) == false) {
				FlurryAgent.logEvent(getString(R.string.f_edit_profiletext));
			}
			
	
			
			SettingThread.updateProfileInfo(evname.getText().toString(), evinfo.getText().toString(), cbaccept.isChecked()? "Y":"N", new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// showCompleteDialog runs before smodel is updated because it compares
							// the fields against smodel. If the model were copied first, every
							// flag would be false and the generic message would always appear.
							if(result.success) {
								// SUCCESS TO SAVE
								
								showCompleteDialog();

								// PROCESS COMMON DATA
								PocketColonyDirector.getInstance().processCommonData(result);
								
								// UPDATE SETTING MODEL
								smodel.nickname = evname.getText().toString();
								smodel.profile = evinfo.getText().toString();
								smodel.recommendyn = cbaccept.isChecked() ? "Y" : "N";
								
								// UPDATE MYUSER SETTING
								PocketColonyDirector.getInstance().getMyUserProfile().nickname = smodel.nickname;
								
								// Besides the shared profile object, the director's colonian name
								// is updated to the new nickname.
								PocketColonyDirector.getInstance().setColonianName(smodel.nickname);
								
								// The fields now equal smodel, so this disables the save button.
								_checkSaveButtonEnable();
								
								// Two separate messages are sent, the nickname first and then the
								// profile, each with one key in its data bundle. Both go out even
								// if that value did not change, and send failures are ignored.
								if(messengerFromProfilePop !=null){
									Bundle data = new Bundle();
									data.putString("CHANGED_NICKNAME", smodel.nickname);
									Message message = Message.obtain();
									message.setData(data);
									try {
										messengerFromProfilePop.send(message);
									} catch (RemoteException e) {}
								}
								
								if(messengerFromProfilePop !=null){
									Bundle data = new Bundle();
									data.putString("CHANGED_PROFILE", smodel.profile);
									Message message = Message.obtain();
									message.setData(data);
									try {
										messengerFromProfilePop.send(message);
									} catch (RemoteException e) {}
								}

							} else {
								// FAILED TO SAVE
								evname.setText(smodel.nickname);
								evinfo.setText(smodel.profile);
								cbaccept.setChecked("Y".equals(smodel.recommendyn));
								// The setText calls above revert the fields to the last saved
								// values; the text watchers fire and the save button is disabled
								// again.
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
							showLoading(false, "");
						}
					});					
				}
			});
			// The loading indicator is shown after the request is issued and is cleared in the
			// callback.
			showLoading(true, "");
		}
		// Runs on every path, including an invalid nickname and a save that sends nothing.
		_hideInput();
	}

	/**
	 * Shows the nickname error with the username label as its title, under its own request code,
	 * which handlePopupButtons passes to the superclass.
	 */
	private Runnable nicknameInvalid = new Runnable() {
		@Override
		public void run() {
		    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_username), getString(R.string.m_invalid_nickname), 1, PC_Variables.REQ_CODE_USERNAME_ERROR));
		}
	};

	/**
	 * Picks the success message. A change to the nickname alone gets the nickname message. Any
	 * other combination, for example nickname plus profile, or no change at all, gets the generic
	 * saved message.
	 */
	void showCompleteDialog() {
		boolean isChangedNick = false;
		boolean isChangedProfile = false;
		boolean isChangedRecommend = false;
		
		if(smodel.nickname.equals(evname.getText().toString()) == false) 
			isChangedNick = true;
		if(smodel.profile.equals(evinfo.getText().toString()) == false)
			isChangedProfile = true;
		if(cbaccept.isChecked() != "Y".equals(smodel.recommendyn))
			isChangedRecommend = true;
		
		if(isChangedNick && isChangedProfile == false && isChangedRecommend == false) {
			Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_edit_nickname),  getString(R.string.m_edit_nickname));
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
		} else {
		    Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_edit_profile), getString(R.string.l_saving_setting_data_done));
	        showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
		}
	}
}
