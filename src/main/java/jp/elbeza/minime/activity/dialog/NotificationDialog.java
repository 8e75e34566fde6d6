/*
 * Shows a popup with a title, a message and one or two buttons, configured from a Bundle passed to
 * prepare. The static makeBundle overloads write the same keys that prepare reads ("title",
 * "message", "buttons"), plus "userdata" and optional "userdata2" and "bbstype" entries. All sizes
 * are design units for a 640-pixel-wide screen, multiplied by mFactorSW. The message height is
 * fixed after the first layout pass, using its line count. When a block or unblock confirmation is
 * handled, the owner activity opens the profile dialog with a Bundle from makeParamsForProfile,
 * which also clears the director's stored colonian set.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;

public class NotificationDialog extends AbstractCommonDialog{
    /**
     * Ratio of screen width to the 640-pixel design width, computed once per instance. For
     * example, a 1080-pixel screen gives 1.6875.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
	public final static String DATA_KEY_S_TITLE = "title";
	public final static String DATA_KEY_S_MESSAGE = "message";
	public static final String DATA_KEY_I_BUTTONS = "buttons";
	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
	public static final String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";
	public static final String DATA_KEY_B_BUTTON_COLORS = "buttonColors";
	public static final String DATA_KEY_B_SET_MARGIN = "set_margin";
	public final static double FONT_RATE = 0.039;
    /**
     * A 60-unit height scaled by mFactorSW. With a factor of 1.6875 this is 101.25, truncated to
     * 101 px.
     */
    int item_height = (int) (mFactorSW * 60);
    private TextView txtDesc;

    /**
     * The layout is inflated here, so the findViewById calls in prepare and fitLayout find their
     * views from the first prepare onward.
     */
    public NotificationDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_notification);
        registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);    // backbuttonで動くボタン
        // The back key acts as the negative button, which is the only button still visible in
        // single-button mode.
        setBackbuttonRefButton(R.id.i_btn_negative);
    }

    @Override
    public void prepare(Bundle data) {
        // With a null Bundle nothing is applied, not even super.prepare, so the dialog keeps
        // whatever a previous prepare set.
        if (data != null) {
            super.prepare(data);

            // リソース調整用スケーリング間処理
            fitLayout();

            TextView i_txt_title = (TextView) findViewById(R.id.i_txt_title);
            i_txt_title.setText(data.getString("title"));

            txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
            txtDesc.setText(data.getString("message"));

            // 幅を固定してメッセージを測定し、レイアウト後に行数から高さを決める
            txtDesc.measure(View.MeasureSpec.makeMeasureSpec(550 - (int)(40*PC_Variables.displayMetrics.scaledDensity), View.MeasureSpec.EXACTLY),0);
            ViewTreeObserver vto = txtDesc.getViewTreeObserver(); 
            // getLineCount is only reliable after layout, so the height is set in a global-layout
            // callback rather than right after setText.
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
                @SuppressWarnings("deprecation")
                @Override 
                public void onGlobalLayout() { 
                    LayoutUtil.setHeight(LayoutType.LINEAR, txtDesc, (int)(40 * mFactorSW) * (txtDesc.getLineCount() + 1));
                    
                    txtDesc.setPadding(0, (int)(7 * mFactorSW), 0, (int)(7 * mFactorSW));
                    
                    ViewTreeObserver obs = txtDesc.getViewTreeObserver(); 
                    // The listener removes itself so the height is set once per prepare. Otherwise
                    // the relayout caused by setHeight would call it again.
                    obs.removeGlobalOnLayoutListener(this); 
                } 
               });

            Button i_btn_positive = (Button) findViewById(R.id.i_btn_positive);
            Button i_btn_negative = (Button) findViewById(R.id.i_btn_negative);

            // When the key is missing, mode 1 is used. Values other than 1–5 leave the button
            // texts and visibility from the layout or from an earlier prepare.
            int buttonsId = data.getInt(DATA_KEY_I_BUTTONS, 1);
            // In single-button mode the negative button becomes a confirm button with the positive
            // background, so the back key maps to the confirm action.
            if (buttonsId == 1) {
                //単一の確認ボタンを表示
                i_btn_positive.setVisibility(View.GONE);
                i_btn_negative.setText(R.string.l_confirm);
                i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
            }
            else if (buttonsId == 2) {
                i_btn_positive.setVisibility(View.VISIBLE);
                i_btn_negative.setText(R.string.l_no);
                i_btn_positive.setText(R.string.l_yes);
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
            else if (buttonsId == 5) {
                i_btn_positive.setVisibility(View.VISIBLE);
                i_btn_negative.setText(R.string.l_no_fb);
                i_btn_positive.setText(R.string.l_yes_fb);
            }

            // Custom names override the preset labels by index: 0 is the negative button and 1 is
            // the positive one. Extra entries are ignored.
            if (data.containsKey(DATA_KEY_SA_BUTTON_NAMES)) {
                String btnNames[] = data.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
                if (btnNames.length > 0) i_btn_negative.setText(btnNames[0]);
                if (btnNames.length > 1) i_btn_positive.setText(btnNames[1]);
            }

            // テキスト配置
            TextView msgTextV = (TextView) findViewById(R.id.i_txt_noti_desc);
            // The left key is checked first. If it is present, the right key is never read, even
            // when the left value is false.
            if (data.containsKey(this.DATA_KEY_B_ALLIGN_LEFT)) {
                boolean isLeft = data.getBoolean(DATA_KEY_B_ALLIGN_LEFT, false);
                if (isLeft) {
                    msgTextV.setGravity(Gravity.LEFT);
                }
            }
            else if (data.containsKey(this.DATA_KEY_B_ALLIGN_RIGHT)) {
                boolean isRight = data.getBoolean(DATA_KEY_B_ALLIGN_RIGHT, false);
                if (isRight) {
                    msgTextV.setGravity(Gravity.RIGHT);
                }
            }
            // When the key is present and true, the colors are swapped so the negative button
            // looks positive. When it is present and false, the backgrounds are not touched at
            // all.
            if (data.containsKey(this.DATA_KEY_B_BUTTON_COLORS)) {
                if (data.getBoolean(DATA_KEY_B_BUTTON_COLORS)) {
                    i_btn_negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
                    i_btn_positive.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
                }
            }
            else {
                // Without the colors key, two-button modes get the standard drawables. Mode 1
                // keeps the positive drawable it was given above.
                if (buttonsId != 1) {
                    i_btn_negative.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
                    i_btn_positive.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
    }

    @SuppressWarnings("unused")
    public static void setButtonColors(int i_btn_negative, int i_btn_positive) {
    }

    /**
     * The base Bundle holds only the title and message. prepare then falls back to single-button
     * mode.
     */
    public static Bundle makeBundle(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY_S_TITLE, title);
        bundle.putString(DATA_KEY_S_MESSAGE, message);
        return bundle;
    }

    /**
     * buttons selects one of the presets 1–5 in prepare.
     */
    public static Bundle makeBundle(String title, String message, int buttons) {
        Bundle bundle = NotificationDialog.makeBundle(title, message);
        bundle.putInt("buttons", buttons);
        return bundle;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        return bundle;
    }

    /**
     * userdata2 is written only when non-null, so a missing entry means no second value was given.
     */
    public static Bundle makeBundle(String title, String message, int buttons, int userdata, String userdata2) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        if (userdata2 != null) {
            bundle.putString("userdata2", userdata2);
        }
        return bundle;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Integer userdata2) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        if (userdata2 != null) {
            bundle.putInt("userdata2", userdata2);
        }
        return bundle;
    }

    /**
     * bbstype is stored only when it is positive. Zero or a negative value leaves the key absent.
     */
    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Integer userdata2, int bbstype) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        if (userdata2 != null) {
            bundle.putInt("userdata2", userdata2);
        }
        if (bbstype > 0) {
            bundle.putInt("bbstype", bbstype);
        }
        return bundle;
    }

    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Long userdata2) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        if (userdata2 != null) {
            bundle.putLong("userdata2", userdata2);
        }
        return bundle;
    }

    /**
     * A Serializable userdata2 is stored with putSerializable, under the same "userdata2" key the
     * other overloads use for Integer, Long and String.
     */
    public static Bundle makeBundle(String title, String message, int buttons, int userdata, Serializable userdata2) {
        Bundle bundle = NotificationDialog.makeBundle(title, message, buttons);
        bundle.putInt("userdata", userdata);
        if (userdata2 != null) {
            bundle.putSerializable("userdata2", userdata2);
        }
        return bundle;
    }

    /**
     * Two request codes are handled here, and each reopens the profile dialog: block passes "Y"
     * and unblock passes "N". Every other code goes to the base class, whose result is returned.
     */
    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2) {
        boolean ret = true;
        if (userdata == POP_REQ_BLOCK_MODIFY_CONFIRMED) {
            // The profile dialog is not shown when the owner activity is already finishing.
            if (!getOwnerActivity().isFinishing()) {
                getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("Y"));
            }
        }
        else if (userdata == POP_REQ_UNBLOCK_MODIFY_CONFIRMED) {
            if (!getOwnerActivity().isFinishing()) {
                getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("N"));
            }
        }
        else {
            ret = super.handlePopupButtons(button, userdata, userData2);
        }
        return ret;
    }

    /**
     * The colonian set comes from the director, or, when it is null, a new one is built from the
     * room mid. The set is cleared at the end, so the next call falls back to the room mid unless
     * a new set is stored.
     */
    public Bundle makeParamsForProfile(String block) {
        ProfileDialog.UserColonianIdSet cols = PocketColonyDirector.getInstance().getColonianSet();
        if (cols == null) {
            cols = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
        }
        ProfileM model = PocketColonyDirector.getInstance().getProfileModel();
        // The director's shared profile model is changed in place, so anything else holding that
        // model sees the new block value.
        model.block = block;
        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", model);
        bundle.putInt("userdata", DID_PROFILE);
        bundle.putSerializable("userdata2", cols);
        bundle.putBoolean("toRoom", true);
        PocketColonyDirector.getInstance().setColonianSet(null);
        return bundle;
    }

    // ダイアログ内のパーツの配置とサイズ調整
    private void fitLayout(){
        // The title bar is 575 × 64 units. Text is 30 units for the title and 28 for the message
        // and buttons, in raw pixels after scaling.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title), (int)(575 * mFactorSW), (int)(64 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        ((Button) findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
        ((Button) findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
        ((Button) findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));

        // The side pieces of the frame are 22 units wide. NONE_PARAM leaves their heights as the
        // layout defines them.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        // The button row and both buttons are 80 units tall, and each button is 228 units wide.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), LayoutUtil.NONE_PARAM, (int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_negative), (int)(228 * mFactorSW), (int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_positive), (int)(228 * mFactorSW), (int)(80 * mFactorSW));

        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int)(575 * mFactorSW), (int)(34 * mFactorSW));
    }
}
