/*
 * Shows a popup with up to six stacked buttons whose labels, tags, backgrounds and back-key
 * mapping come from a Bundle, plus a separate confirm button tagged "close". The constructor
 * inflates the layout, saves each button's default background and scales all sizes once. prepare
 * first resets all six buttons to hidden, empty, untagged and default background, then applies the
 * Bundle, so a reused instance keeps nothing from the previous call except its back-button
 * mapping.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;

public class NotificationVariableDialog extends AbstractCommonDialog{
    public final static String DATA_KEY_S_TITLE = "title";
    public final static String DATA_KEY_S_MESSAGE = "message";
    public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
    public static final String DATA_KEY_SA_BUTTON_TAGS = "buttonTags";
    public static final String DATA_KEY_IA_BUTTON_COLORS = "buttonColors";
    public static final String DATA_KEY_I_BUTTONNUM = "buttonnum";
    public static final String DATA_KEY_I_BACKBUTTON_INDEX = "backbuttonIndex";
    public final static double FONT_RATE = 0.039;

    /**
     * Index i of the Bundle arrays maps to the button at position i. The array must hold exactly
     * MAX_BUTTON_NUM ids, because the loops index it up to that count.
     */
    private int[] btnidArray = new int[]{
            R.id.i_btn_notification_1,
            R.id.i_btn_notification_2,
            R.id.i_btn_notification_3,
            R.id.i_btn_notification_4,
            R.id.i_btn_notification_5,
            R.id.i_btn_notification_6,
    };
    private static final int MAX_BUTTON_NUM = 6;
    /**
     * The backgrounds are saved before any prepare, so the reset can restore the layout's
     * drawables after a custom color has replaced them.
     */
    private Drawable[] defaultBackgrounds = new Drawable[MAX_BUTTON_NUM];
    
    public NotificationVariableDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_notification_variable);
        for(int i=0;i<MAX_BUTTON_NUM;i++){
            defaultBackgrounds[i] = findViewById(btnidArray[i]).getBackground();
        }
        // Scaling runs once, here in the constructor, not on every prepare.
        fitLayout();
    }

    @Override
    public void prepare(Bundle data) {
        if (data != null) {
            super.prepare(data);

            TextView i_txt_title = (TextView) findViewById(R.id.i_txt_title);
            i_txt_title.setText(data.getString("title"));

            ((TextView) findViewById(R.id.i_txt_noti_desc)).setText(data.getString("message"));
            
            //TextViewの高さを自動調整
            findViewById(R.id.i_txt_noti_desc).measure(View.MeasureSpec.makeMeasureSpec(450 - (((int)(28*PC_Variables.displayMetrics.scaledDensity))), View.MeasureSpec.EXACTLY),0);

            Button btn;
            // Each button is registered again on every prepare, whether or not it will be shown.
            for(int i=0;i<MAX_BUTTON_NUM;i++){
                btn = (Button)findViewById(btnidArray[i]);
                btn.setText("");
                btn.setVisibility(View.GONE);
                btn.setTag(null);
                btn.setBackgroundDrawable(defaultBackgrounds[i]);
                registerButtons(btnidArray[i]);
            }
            // buttonNames must be present, and buttonTags must be at least as long as it. More
            // than six names runs past btnidArray.
            String[] btnNames = data.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
            String[] btnTags = data.getStringArray(DATA_KEY_SA_BUTTON_TAGS);
            for(int i=0;i<btnNames.length;i++){
                btn = (Button)findViewById(btnidArray[i]);
                btn.setText(btnNames[i]);
                btn.setTag(btnTags[i]);
                btn.setVisibility(View.VISIBLE);
            }

            // Each entry is a drawable resource id for the button at the same index. Zero or a
            // negative value keeps the default. The array needs at least as many entries as there
            // are names.
            if (data.containsKey(DATA_KEY_IA_BUTTON_COLORS)) {
                int[] colors = data.getIntArray(DATA_KEY_IA_BUTTON_COLORS);
                for (int i = 0; i < btnNames.length; i++) {
                    if (colors[i] > 0) {
                        btn = (Button) findViewById(btnidArray[i]);
                        btn.setBackgroundResource(colors[i]);
                    }
                }
            }

            // An out-of-range index is swallowed by the empty catch, which leaves the back-key
            // mapping from any earlier prepare in place.
            if (data.containsKey(DATA_KEY_I_BACKBUTTON_INDEX)) {
                int index = data.getInt(DATA_KEY_I_BACKBUTTON_INDEX);
                try {
                    setBackbuttonRefButton(btnidArray[index]);
                }
                catch (Exception e) {
                }
            }

            //確認ボタン
            findViewById(R.id.i_btn_confirm).setTag("close");
            registerButtons(R.id.i_btn_confirm);
        }
    }

    /**
     * Only title and message are written. Callers must add buttonNames and buttonTags, because
     * prepare reads them without checking.
     */
    public static Bundle makeBundle(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY_S_TITLE, title);
        bundle.putString(DATA_KEY_S_MESSAGE, message);
        return bundle;
    }


    // ダイアログ内のパーツの配置とサイズ調整
    private void fitLayout(){
        // Screen width over 640. For example, a 720-pixel screen gives 1.125, so the 500-unit
        // popup becomes 562 px.
        double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(500 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12*mFactorSW),(int)(18*mFactorSW),(int)(12*mFactorSW),(int)(12*mFactorSW));
        
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * mFactorSW), (int)(24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), LayoutUtil.NONE_PARAM, (int)(24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * mFactorSW), (int)(24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
        
        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (29 * mFactorSW));

        // Every button is 378 × 78 units with 28-unit text and 12 units of bottom padding. The
        // sixth button also gets a 20-unit margin.
        for(int i=0;i<MAX_BUTTON_NUM;i++){
            LayoutUtil.setSize(LayoutType.LINEAR, findViewById(btnidArray[i]), (int)(378 * mFactorSW), (int)(78 * mFactorSW));
            ((Button) findViewById(btnidArray[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));            
            findViewById(btnidArray[i]).setPadding(0, 0, 0, (int)(12 * mFactorSW));
            if(i == MAX_BUTTON_NUM-1){
                LayoutUtil.setMargin(LayoutType.LINEAR, findViewById(btnidArray[i]), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(20 * mFactorSW));
            }
        }
        // The confirm button is 72 × 78 units. Its negative margins of 1 and 20 units shift it
        // outward within the frame.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72 * mFactorSW), (int)(78 * mFactorSW));
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_btn_confirm), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(-1*mFactorSW), (int)(-20*mFactorSW));
    }
}
