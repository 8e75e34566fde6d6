/*
 * Runs the screen where a user types a four-block event code and sends it to the server. getBody
 * builds the views and must run before initList, which attaches one TextWatcher per field. The
 * watchers move focus forward as each field fills and spread text pasted into the first field
 * across the other three. Each watcher re-runs _checkSaveButtonEnable, which enables the save
 * button only when every field holds 4 characters and the wait stored in the "pro_code_t" and
 * "pro_code_time_limit" preferences has passed. saveEventcode records the click time, sends the
 * joined code and shows a dialog for the reward or error the server returns.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class SettingEventCodeHandler extends AbstractBaseListUIHandler {
    /**
     * Text size in pixels before scaling by mFactorSW; the label, the notice and all four code
     * fields use it.
     */
    public static final int FONT_SIZE = 25;
    private EditText etCode1, etCode2, etCode3, etCode4,eventcode;

    private EventM.InvitaionMyCodeResultData model;
    private Button saveBtn;
    /**
     * Picks the field that receives focus once the first field is full: 1, 2 and 3 mean etCode2,
     * etCode3 and etCode4. A paste sets it to the last block it filled, and the focus step that
     * follows sets it back to 1.
     */
    private int focusId = 1;

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_pcode);
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBody(View list) {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_eventcode, null);
        // Scaled once for every text view here; with mFactorSW at 1.5 the size is (int)(25 * 1.5)
        // = 37 px.
        final int font_size = (int) (FONT_SIZE * mFactorSW);

        // Keeps the soft keyboard from opening by itself when the screen appears; it opens only
        // once the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView tv = (TextView) body.findViewById(R.id.i_lb_txt_code);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        etCode1 = (EditText) body.findViewById(R.id.l_code_1);
        etCode2 = (EditText) body.findViewById(R.id.l_code_2);
        etCode3 = (EditText) body.findViewById(R.id.l_code_3);
        etCode4 = (EditText) body.findViewById(R.id.l_code_4);
        etCode1.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        etCode2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        etCode3.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        etCode4.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        TextView tv1 = (TextView) body.findViewById(R.id.i_lb_eventcode_notice);

        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        saveBtn = (Button) body.findViewById(R.id.i_btn_save);
        // The 308 x 90 button size is scaled by the same factor as the text, so the layout keeps
        // its proportions across screen widths.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, saveBtn, (int) (308 * mFactorSW), (int) (90 * mFactorSW));
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEventcode();
            }
        });

        return body;
    }

    /**
     * Watches the first field, which also takes pastes; it runs again whenever its own text is
     * replaced below.
     */
    private TextWatcher codeEditWatcher1 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            _checkSaveButtonEnable();

            if (etCode1 != null) {

                // More than 4 characters at once means a paste: characters 4 to 15 are split into
                // the other fields and the first field is cut back to 4.
                if (s.length() > 4) {
                    // pasted text: spread it over the following fields in blocks of 4
                    for (int i = 1; i < 4; i++) {
                        // For a 10-character paste, i = 1 copies characters 4..7 into etCode2 and
                        // i = 2 copies 8..9 into etCode3; 10 > 12 fails, so etCode4 is left alone
                        // and focusId ends at 2.
                        if (s.length() > (i * 4)) {
                            CharSequence temp;

                            // The end index is clamped to the text length, so a short last block
                            // is copied as it is instead of throwing.
                            temp = s.subSequence((i * 4), (i * 4) + 4 > s.length() ? s.length() : (i * 4) + 4);

                            switch (i) {
                            case 1:
                                etCode2.setText(temp);
                                // Focus is requested after setText, so it overrides any focus move
                                // made by etCode2's own watcher while the text was being set.
                                etCode2.requestFocus();
                                break;
                            case 2:
                                etCode3.setText(temp);
                                etCode3.requestFocus();
                                break;
                            case 3:
                                etCode4.setText(temp);
                                etCode4.requestFocus();
                                break;
                            }

                            // Records the last block written so that the focus step run by the
                            // truncation below lands on that block.
                            focusId = i;
                        }
                    }

                    CharSequence temp = s.subSequence(0, 4);
                    // Setting the first 4 characters fires this watcher again with length 4, which
                    // takes the else branch: focus moves to the block chosen by focusId, and the
                    // caret goes to its end.
                    etCode1.setText(temp);
                } else if (etCode1.getText().toString().length() == 4) {
                    if (StringUtil.trimOnlySpace(etCode1.getText().toString()).length() == 4) {

                        switch (focusId) {
                        case 1:
                            etCode2.requestFocus();
                            etCode2.setSelection(etCode2.getText().length());
                            break;
                        case 2:
                            etCode3.requestFocus();
                            etCode3.setSelection(etCode3.getText().length());
                            break;
                        case 3:
                            etCode4.requestFocus();
                            etCode4.setSelection(etCode4.getText().length());
                            break;
                        }
                        // Reset so that the next time the field fills by typing, focus goes to
                        // etCode2.
                        focusId = 1;
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Moves focus to etCode3 when the second field is full; it does not handle pastes.
     */
    private TextWatcher codeEditWatcher2 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            _checkSaveButtonEnable();
            if (etCode2 != null) {
                if (etCode2.getText().toString().length() == 4) {
                    if (StringUtil.trimOnlySpace(etCode2.getText().toString()).length() == 4) {
                        etCode3.requestFocus();
                    }
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Same rule as the second field, moving focus to etCode4.
     */
    private TextWatcher codeEditWatcher3 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            _checkSaveButtonEnable();

            if (etCode3 != null) {
                if (etCode3.getText().toString().length() == 4) {
                    if (StringUtil.trimOnlySpace(etCode3.getText().toString()).length() == 4) {
                        etCode4.requestFocus();
                    }
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * The last field has nowhere to move focus, so it only refreshes the save button.
     */
    private TextWatcher codeEditWatcher4 = new TextWatcher() {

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
     * Does nothing until getBody has assigned all four fields. The button is rechecked only on
     * text changes, in initList and after a save response, so it does not re-enable by itself once
     * the wait runs out.
     */
    private void _checkSaveButtonEnable() {
        if (etCode1 != null && etCode2 != null && etCode3 != null && etCode4 != null) {
            // Both values default to 0, so before any save the wait check always passes.
            long lastClkTime = ResourcesUtil.loadLongPreference("pro_code_t", 0);
            int btnLimitSecs = ResourcesUtil.loadIntPreference("pro_code_time_limit", 0);

            DebugManager.printLog("debug03", "lastClkTime: " + lastClkTime);
            DebugManager.printLog("debug03", "btnLimitSecs: " + btnLimitSecs);
            DebugManager.printLog("debug03", "NOW         : " + System.currentTimeMillis());

            // With a 30-second limit and the last click 10 s ago, 10000 < 30000 disables the
            // button and skips the field check; with a limit of 0 the difference is never below 0
            // unless the clock goes back.
            if (System.currentTimeMillis() - lastClkTime < btnLimitSecs * 1000) {
                saveBtn.setEnabled(false);
                DebugManager.printLog("debug03", "check : return");
                return;
            } else {
                DebugManager.printLog("debug03", "check : go ahead ");
            }

            // Every field must hold 4 characters after trimOnlySpace, so a complete code is 16
            // characters.
            if (StringUtil.trimOnlySpace(etCode1.getText().toString()).length() == 4
                    && StringUtil.trimOnlySpace(etCode2.getText().toString()).length() == 4
                    && StringUtil.trimOnlySpace(etCode3.getText().toString()).length() == 4
                    && StringUtil.trimOnlySpace(etCode4.getText().toString()).length() == 4) {
                saveBtn.setEnabled(true);
                DebugManager.printLog("debug03", "set btn : enable ");
            } else {
                saveBtn.setEnabled(false);
                DebugManager.printLog("debug03", "set btn : disable ");
            }
        }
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
        etCode1.addTextChangedListener(codeEditWatcher1);
        etCode2.addTextChangedListener(codeEditWatcher2);
        etCode3.addTextChangedListener(codeEditWatcher3);
        etCode4.addTextChangedListener(codeEditWatcher4);

        // Sets the starting button state, which also applies any wait still left from an earlier
        // session.
        _checkSaveButtonEnable();
    }

    @Override
    public void finalizeScreen() {
        _hideInput();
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
        // Closes the keyboard before the activity finishes, and the reverse slide animation
        // mirrors the way the screen came in.
        _hideInput();

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Returning true tells the caller that the back press has been handled.
        return true;
    }

    @Override
    public boolean onClosePressed() {
        _hideInput();

        closeActivity();
        return true;
    }

    // キーボード非表示
    private void _hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only asks to hide the keyboard when an input method is currently taking text, doing
            // so for the window of each of the four fields.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(etCode1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etCode2.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etCode3.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etCode4.getWindowToken(), 0);
            }
        }
    }

    /**
     * Only reachable from the save button, which _checkSaveButtonEnable enables only when all four
     * fields are full and no wait is running.
     */
    private void saveEventcode() {
        // The click time is stored before the request, so the wait is measured from the click and
        // not from the server's answer.
        ResourcesUtil.saveLongPreference("pro_code_t", System.currentTimeMillis());

        // The code is joined from the raw field text, without trimming.
        String promoCode = etCode1.getText().toString()
                + etCode2.getText().toString()
                + etCode3.getText().toString()
                + etCode4.getText().toString();

        SettingThread.updatePromoCode(promoCode, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // The listener may run off the UI thread, so every dialog and view update is
                // posted to it.
                SettingEventCodeHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            SettingM.CodePromoResultData codeResult = (SettingM.CodePromoResultData) result.getResultData();

                            // A response that succeeds but carries no reward (flag false, or a
                            // null or empty type list) is shown as an error using the server's own
                            // message.
                            if (!codeResult.rewardSuccess || codeResult.rewardType == null || codeResult.rewardType.size() <= 0){
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), codeResult.message, 1));
                                // The wait is saved only on this branch; a positive limitsecs
                                // starts a wait counted from the click time saved earlier, and
                                // anything else clears it.
                                if (codeResult.limitsecs > 0) {
                                    ResourcesUtil.saveIntPreference("pro_code_time_limit", codeResult.limitsecs);
                                } else {
                                    ResourcesUtil.saveIntPreference("pro_code_time_limit", 0);
                                }
                            } else {
                                // Only the first reward type is used to pick the message.
                                String rewardType = codeResult.rewardType.get(0);

                                // Type "D" fills the message with codeResult.dona and the word "
                                // donuts"; it does not read the items list.
                                if (rewardType.equals("D")) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                            getString(R.string.l_event_result_title),
                                            getString(R.string.l_event_result_desp_dona, codeResult.dona, " donuts"),
                                            1));
                                } else {
                                    // One dialog is shown for each item whose tp matches the
                                    // chosen type, so several matching items give several dialogs.
                                    for (SettingM.Item otherReward : codeResult.items) {
                                        if (otherReward.tp.equals(rewardType)) {
                                            switch (otherReward.tp) {
                                                case "R":
                                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                                            getString(R.string.l_event_result_title),
                                                            getString(R.string.l_event_result_r, otherReward.name),
                                                            1));
                                                    break;
                                                case "P":
                                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                                            getString(R.string.l_event_result_title),
                                                            getString(R.string.l_event_result_p, otherReward.name),
                                                            1));
                                                    break;
                                                case "A":
                                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                                            getString(R.string.l_event_result_title),
                                                            getString(R.string.l_event_result_a, otherReward.name),
                                                            1));
                                                    break;
                                                case "F":
                                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                                            getString(R.string.l_event_result_title),
                                                            getString(R.string.l_event_result_f, otherReward.name),
                                                            1));
                                                    break;
                                                default:
                                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                                            getString(R.string.l_event_result_title),
                                                            getString(R.string.l_event_result_default, otherReward.name),
                                                            1));
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Rechecks at once so a wait saved above disables the button; for
                            // example, a limitsecs of 60 keeps it off for 60 s after the click.
                            _checkSaveButtonEnable();
                        } else {
                            // A failed request leaves the stored wait unchanged.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                    getString(R.string.l_error),
                                    result.getMessage(),
                                    1));
                        }

                        showLoading(false, "");
                        // Runs for both success and failure, after the loading indicator is
                        // hidden.
                        _checkSaveButtonEnable();
                    }
                });
            }
        });

        // The loading indicator is cleared by the response handler on the UI thread.
        showLoading(true, "");
    }

}
