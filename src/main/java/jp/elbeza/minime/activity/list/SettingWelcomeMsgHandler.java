/*
 * Lets the user view and edit the welcome message shown to visitors. initList fetches the current
 * message through SettingThread; the result is kept in model and fills the edit field. The save
 * button sends the edited text back and updates model on success. Both network calls show a
 * loading indicator and handle their results on the UI thread. model is also the baseline for
 * unsaved-change checks: leaving with edits asks for confirmation, and the dialog's positive
 * button completes the close or back in handlePopupButtons.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Setting - Welcome Message 画面
 */
public class SettingWelcomeMsgHandler extends AbstractBaseListUIHandler {

    public static final int FONT_SIZE = 25;

	private EditText ethello;
	/**
	 * Holds the last message known on the server. It stays null until the fetch succeeds, and
	 * while it is null no unsaved-change prompt appears.
	 */
	private SettingM.VisitMessageResultData model;
	private InputMethodManager imm;
	private Button btnSave;
	
	/**
	 * True while the text is 30 characters or fewer. It starts false, so text over 30 on the very
	 * first change, such as a long fetched message, raises no warning.
	 */
	private boolean isMaxMessage;

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_welcome_msg);
    }
    
    @Override
    public View getTop(){
    	return null;
    }

    @Override
    public View getBody(View list) {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout view = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_welcome_msg, null);
        int editHeight = (int)(84 * mFactorSW);
        int fontSize = (int)(FONT_SIZE * mFactorSW);
        TextView textView = (TextView) view.findViewById(R.id.i_lb_edit_hello);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ethello = (EditText) view.findViewById(R.id.i_edit_hello);
        ethello.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// btnSave is assigned further down, but this watcher only runs on later text changes,
		// including the setText done when the fetched message arrives.
		ethello.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Warn only once each time the text goes past 30 characters
				if (s.length() > 30) {
					// Typing the 31st character shows the warning. The 32nd does not, since the
					// flag is already false. Deleting back to 30 rearms it.
					if (isMaxMessage) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.m_setting_charactar_exceed),
								1));
					}
					isMaxMessage = false;
				} else {
					isMaxMessage = true;
				}

				// Save is enabled only when the text has a non-whitespace character, so text made
				// only of spaces keeps it disabled.
				if (s.length() >= 1 && s.toString().trim().length() >= 1) {
					btnSave.setEnabled(true);
				} else {
					btnSave.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, ethello, editHeight);
        textView = (TextView) view.findViewById(R.id.i_lb_edit_hello_hint);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        btnSave = (Button) view.findViewById(R.id.i_btn_save);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnSave, (int)(308 * mFactorSW), (int)(90 * mFactorSW));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWelcomMessage();
            }
        });
        return view;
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
    public void initList(ListView list, Bundle bundle) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The loading indicator raised by the fetch stays up until its callback runs, on success
        // or failure.
        _getVisitMessage();
    }

    @Override
    public void finalizeScreen() {
        if (imm != null){
        	imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args) {
    }

    @Override
    public boolean handleButtons(View sender) {
        return false;
    }

    @Override
    public boolean onClosePressed() {
        // With unsaved edits the close is deferred: the dialog carries REQ_CODE_CONFIRM_AND_CLOSE,
        // and handlePopupButtons closes only on the positive button. Returning true marks the
        // press as handled either way.
        if(checkChanged()){
        	showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 
        			2, 
        			PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE));
        }else{
        	_hideInput();
        	closeActivity();
        }
    	
    	
        return true;
    }
    
    @Override
    public boolean onBackPressed() {
        // Same check as close, but with REQ_CODE_CONFIRM_AND_CONTINUE, so the confirmed path
        // finishes with the back animation instead of calling closeActivity.
        if(checkChanged()){
        	showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 
        			2, 
        			PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE));
        }else{
        	_hideInput();
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return true;
    }
    
    private void _hideInput() {
		if (imm != null){
			imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
		}
	}
    
    private boolean checkChanged(){
    	// TextUtils.equals tolerates a null message. Editing and then restoring the original text
    	// counts as no change.
    	return model != null && !TextUtils.equals(ethello.getText().toString(), model.message);
    	
    }
    @Override
    public boolean handlePopupButtons(View sender, int userdata, Object userData) {
    	// The request code sent with the dialog selects which leave action the positive button
    	// completes. Other buttons leave the screen open, and every press still reaches the base
    	// class.
    	if(userdata == PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE){
    		if (sender.getId() == R.id.i_btn_positive) {
    			_hideInput();
    			closeActivity();
    		} 
    	}else if(userdata == PC_Variables.REQ_CODE_CONFIRM_AND_CONTINUE){
    		if (sender.getId() == R.id.i_btn_positive) {
    			_hideInput();
    			finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    		} 
    	}
    	
    	return super.handlePopupButtons(sender, userdata, userData);
    }
    

    private void _getVisitMessage( ){
    	SettingThread.visitMessage(new PocketColonyCompleteListener() {
    		public void onCompleteAction(final JsonResultModel result) {
    			runOnUiThread(new Runnable() {
					@Override
    				public void run() {
                        // On failure model stays null, so later saves always send and leaving
                        // never prompts.
                        if (result.success ) {
                        	model = (SettingM.VisitMessageResultData)result.getResultData();
                        	ethello.setText(model.message);
                        	ethello.setSelection(ethello.length());
                        } else {
                        	showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1));
                        }
                        showLoading(false, "");
                	}
    			});
            }
        });
    	showLoading(true, "");
    }
    
    public void saveWelcomMessage()
    {
    	// Skips the request when a loaded message exists and the text matches it; with no model,
    	// every press sends.
    	if(model == null || !ethello.getText().toString().equals(model.message)){
    		final String savedMessage;
    		// Empty text is replaced by the default visitor message from resources, so an empty
    		// string is never sent from here.
    		if(ethello.getText().toString() == null || "".equals(ethello.getText().toString())){
        		savedMessage = getResources().getString(R.string.m_visitor_default_message);
        	}else {
        		savedMessage = ethello.getText().toString();
        	}
    		SettingThread.updateVisitMessage(savedMessage,  new PocketColonyCompleteListener() {
        		public void onCompleteAction(final JsonResultModel result) {
        			runOnUiThread(new Runnable() {
    					@Override
        				public void run() {
    						if (result.success ) {
    							if (model != null) {
    								// Updating the baseline makes checkChanged report no change
    								// for the saved text, so leaving afterwards does not prompt.
    								model.message = savedMessage;
    							}
    							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_setting_hello_1), getString(R.string.l_setting_hello_saved));
        						showDialog(AbstractCommonDialog.DID_NOTIFICATION,data);
                            } else {
                            	showDialog(AbstractCommonDialog.DID_NOTIFICATION,NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1));
                            }
                            showLoading(false, "");
                    	}
        			});
                }
            });
    		showLoading(true, "");
    	}
    }
}
