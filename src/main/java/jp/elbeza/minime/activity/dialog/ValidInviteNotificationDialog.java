/*
 * Shows a notification popup whose title, message, buttons and styling all come from a Bundle.
 * Callers build that Bundle with the static makeBundle overloads. prepare then scales the layout
 * to the screen through fitLayout and applies the Bundle's keys in a fixed order: button preset,
 * label overrides, message alignment, then button backgrounds. For two request codes,
 * handlePopupButtons opens the profile dialog using parameters from makeParamsForProfile; every
 * other code goes to the base class.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;

public class ValidInviteNotificationDialog extends AbstractCommonDialog {

    /**
     * Design sizes assume a 640-unit-wide screen, and this factor scales them to the real width;
     * for example, on a 1080-wide screen it is 1080 / 640 = 1.6875.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
    int item_height = (int) (mFactorSW * 60.0);
    /** タイトル - String */
    public static final String DATA_KEY_S_TITLE = "title";
    /** メッセージ - String */
    public static final String DATA_KEY_S_MESSAGE = "message";

    public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
    public static final String DATA_KEY_I_BUTTONS = "buttons";
    public static final String DATA_KEY_B_BUTTON_COLORS = "buttonColors";
    public static final String DATA_KEY_B_SET_MARGIN = "set_margin";
    public static final String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
    public static final String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";

    public static final double FONT_RATE = 0.039;

    private TextView txtDesc;

    /**
     * The layout is inflated and both buttons are registered with the base class before any
     * prepare call; the negative button is also passed as the back-key reference.
     */
    public ValidInviteNotificationDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_notification_valid_code);

        registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);
        setBackbuttonRefButton(R.id.i_btn_negative);
    }

    public void prepare(Bundle data) {
        // A null Bundle returns before super.prepare and fitLayout, so no text, size or button
        // setup from this method is applied.
        if (data == null) return;
        super.prepare(data);

        // layout
        fitLayout();

        // arguments
        TextView txtTitle = (TextView) this.findViewById(R.id.i_txt_title);
        txtTitle.setText(data.getString(DATA_KEY_S_TITLE));

        txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
        txtDesc.setText(data.getString(DATA_KEY_S_MESSAGE));
        // Lets a message longer than the view scroll inside it rather than being cut off.
        txtDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

        // ボタンラベル
        Button i_btn_positive = (Button) this.findViewById(R.id.i_btn_positive);
        Button i_btn_negative = (Button) this.findViewById(R.id.i_btn_negative);

        // The preset defaults to 1 when the key is absent, as with the two-argument makeBundle.
        // Preset 1 hides the positive button and gives the negative one the confirm label and the
        // positive background. Presets 2 to 4 show both buttons with different label pairs. Any
        // other value changes no label or visibility.
        int buttonsId = data.getInt(DATA_KEY_I_BUTTONS, 1);
        if (buttonsId == 1) {
            i_btn_positive.setVisibility(View.GONE);
            i_btn_negative.setText(R.string.l_confirm);
            i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
        }
        else if (buttonsId == 2) {
            i_btn_positive.setVisibility(View.VISIBLE);
            i_btn_negative.setText(R.string.l_no);
            i_btn_positive.setText(R.string.l_ok);
        }
        else if (buttonsId == 3) {
            i_btn_positive.setVisibility(View.VISIBLE);
            i_btn_negative.setText(R.string.l_dont_save_and_close);
            i_btn_positive.setText(R.string.l_save_and_close);
        }
        else if (buttonsId == 4) {
            i_btn_positive.setVisibility(View.VISIBLE);
            i_btn_negative.setText(R.string.l_goback_hira);
            i_btn_positive.setText(R.string.l_ok);
        }

        // Explicit names override the preset labels: index 0 goes to the negative button and index
        // 1 to the positive one, and extra entries are ignored. For example, {"Cancel"} with
        // preset 2 replaces only the negative label.
        if (data.containsKey(DATA_KEY_SA_BUTTON_NAMES)) {
            String[] buttonNames = data.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
            if (buttonNames.length > 0) {
                i_btn_negative.setText(buttonNames[0]);
            }
            if (buttonNames.length > 1) {
                i_btn_positive.setText(buttonNames[1]);
            }
        }

        // The left key takes priority: if it is present, the right key is never read, even when
        // the left value is false. Gravity changes only for a true flag; otherwise the layout's
        // own gravity stays.
        TextView msgTextV = (TextView) findViewById(R.id.i_txt_noti_desc);
        if (data.containsKey(DATA_KEY_B_ALLIGN_LEFT)) {
            boolean isLeft = data.getBoolean(DATA_KEY_B_ALLIGN_LEFT);
            if (isLeft) {
                msgTextV.setGravity(Gravity.LEFT);
            }
        }
        else if (data.containsKey(DATA_KEY_B_ALLIGN_RIGHT)) {
            boolean isRight = data.getBoolean(DATA_KEY_B_ALLIGN_RIGHT);
            if (isRight) {
                msgTextV.setGravity(Gravity.RIGHT);
            }
        }
        // If the colour key is present and true, the backgrounds are swapped so the negative
        // button looks positive. If it is present but false, no background is set here at all. If
        // it is absent, every preset except 1 gets the normal pairing, and preset 1 keeps the
        // single positive style set above.
        if (data.containsKey(DATA_KEY_B_BUTTON_COLORS)) {
            boolean isSwapColors = data.getBoolean(DATA_KEY_B_BUTTON_COLORS);
            if (isSwapColors) {
                i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
                i_btn_positive.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
            }
        }
        else {
            if (buttonsId != 1) {
                i_btn_negative.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
                i_btn_positive.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
            }
        }
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public static void setButtonColors(int negative, int positive) {
    }

    /**
     * Holds only title and message; with no button key, prepare falls back to preset 1.
     */
    public static Bundle makeBundle(String title, String message) {
    	Bundle ret = new Bundle();
    	ret.putString(DATA_KEY_S_TITLE, title);
    	ret.putString(DATA_KEY_S_MESSAGE, message);
    	return ret;
    }

    public static Bundle makeBundle(String title, String message, int buttons) {
        Bundle ret = makeBundle(title, message);
        ret.putInt(DATA_KEY_I_BUTTONS, buttons);
        return ret;
    }

    /**
     * Each longer overload builds on the three-argument form and adds an int "userdata" key.
     */
    public static Bundle makeBundle(String title, String message, int buttons, int userdata) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        return ret;
    }

    /**
     * The later overloads differ only in how "userdata2" is stored, and a null value leaves that
     * key out. A literal null argument cannot be passed without a cast, because the String,
     * Integer, Long and Serializable overloads all match it.
     */
    public static Bundle makeBundle(String title, String message, int buttons, int userdata, String userdata2) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        if (userdata2 != null) {
            ret.putString("userdata2", userdata2);
        }
        return ret;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Integer userdata2) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        if (userdata2 != null) {
            ret.putInt("userdata2", userdata2);
        }
        return ret;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Integer userdata2, int bbstype) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        if (userdata2 != null) {
            ret.putInt("userdata2", userdata2);
        }
        // The "bbstype" key is stored only for values above zero; zero or a negative value leaves
        // it absent.
        if (bbstype > 0) {
            ret.putInt("bbstype", bbstype);
        }
        return ret;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Long userdata2) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        if (userdata2 != null) {
            ret.putLong("userdata2", userdata2);
        }
        return ret;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Serializable userdata2) {
        Bundle ret = makeBundle(title, message, buttons);
        ret.putInt("userdata", userdata);
        if (userdata2 != null) {
            ret.putSerializable("userdata2", userdata2);
        }
        return ret;
    }

    /**
     * Returns true when one of the two block codes is handled here, even if the owner activity is
     * finishing and no dialog is shown. For any other code it returns the base class's result.
     */
    @Override
    public boolean handlePopupButtons(View v, int userdata, Object userData2) {
        // POP_REQ_BLOCK_MODIFY_CONFIRMED / POP_REQ_UNBLOCK_MODIFY_CONFIRMED: open the profile dialog (DID_PROFILE) with block "Y" / "N"
        if (userdata == POP_REQ_BLOCK_MODIFY_CONFIRMED) {
            if (!getOwnerActivity().isFinishing()) {
                getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("Y"));
            }
        } else if (userdata == POP_REQ_UNBLOCK_MODIFY_CONFIRMED) {
            if (!getOwnerActivity().isFinishing()) {
                getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("N"));
            }
        }
        else {
            return super.handlePopupButtons(v, userdata, userData2);
        }
        return true;
    }

    /**
     * Reads the colonian set from the director, building one from the room mid when none is
     * stored; only its userId is used. The block flag is written onto the profile model object the
     * director returns before that object is put in the Bundle.
     */
    public Bundle makeParamsForProfile(String blocked){
        ProfileDialog.UserColonianIdSet set = PocketColonyDirector.getInstance().getColonianSet();

        if (set == null) {
            set = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
        }

        int userID = set.userId;
        ProfileM tmpModel = PocketColonyDirector.getInstance().getProfileModel();

        tmpModel.block = blocked;

        Bundle params = new Bundle();

        params.putSerializable("profile", tmpModel);
        params.putInt("userdata", DID_PROFILE);
        params.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(userID));
        params.putBoolean("toRoom", true);
        // Clearing the stored set here means the next call, unless something sets it again, falls
        // back to the room mid.
        PocketColonyDirector.getInstance().setColonianSet(null);
        return params;
    }

	/**
	 * Every size is a 640-wide design value times mFactorSW, truncated by the int cast. At a
	 * factor of 1.6875, a 228x80 button becomes 384x135, 28-unit text becomes 47 px and the
	 * 30-unit title becomes 50 px. Pixel units are used, so no density scaling is added on top.
	 */
	private void fitLayout() {

        // layout size
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title), (int) (575 * mFactorSW), (int) (64 * mFactorSW));
        // title text size
        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));

        // desc
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setPadding((int)(7 * mFactorSW), (int)(15 * mFactorSW), (int)(7 * mFactorSW), (int)(20 * mFactorSW));

        // button
        ((Button) findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        ((Button) findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        // buttonに余白追加
        ((Button) findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
        ((Button) findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));



        // layout
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        // The side strips get a scaled width of 22 design units, and LayoutUtil.NONE_PARAM is
        // passed for the dimension not set here.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        // The button row and both buttons share the 80-unit height, so the row fits the buttons at
        // any scale.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), LayoutUtil.NONE_PARAM, (int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_negative), (int)(228 * mFactorSW), (int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_positive), (int)(228 * mFactorSW), (int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int)(575 * mFactorSW), (int)(34 * mFactorSW));

    }

}
