/*
 * Gacha purchase dialog. The constructor sets the pop_buy_gacha layout, scales it to the screen,
 * then registers the ticket, dona and negative buttons and passes the negative one to
 * setBackbuttonRefButton. prepare forwards to the superclass only when a bundle is given.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;

public class BuyGachaDialog extends AbstractCommonDialog {

    public static final String DATA_KEY_S_RESULT = "result";

    /**
     * フォントレート
     */
    public static final double FONT_RATE = 0.039;

    public BuyGachaDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_buy_gacha);

        fitLayout();
        registerButtons(
                R.id.i_btn_gacha_buy_ticket,
                R.id.i_btn_negative,
                R.id.i_btn_gacha_buy_dona);

        setBackbuttonRefButton(R.id.i_btn_negative);
    }

    @Override
    public void prepare(Bundle savedInstanceState) {
        // With a null bundle, super.prepare is not called.
        if (savedInstanceState != null) {
            super.prepare(savedInstanceState);
        }
    }

    public void fitLayout() {
    	// Sizes use 640-wide design pixels. On a 1080-pixel screen the factor is 1.6875, so each
    	// button becomes 469×131.
    	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;// レイアウトのx座標調整用
        // Vertical values use the width factor too, so the design's proportions hold on any aspect
        // ratio.
        double mFactorSH = mFactorSW;// レイアウトのy座標調整用

        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title), (int) (575 * mFactorSW), (int) (64 * mFactorSW));
        TextView titleTV = (TextView) findViewById(R.id.i_txt_title);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSH));


        TextView descTV = (TextView) findViewById(R.id.i_txt_noti_desc);
        descTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (29 * mFactorSH));


        // All three buttons get the same 278×78 design size and a 10-unit top margin.
        Button button = (Button) findViewById(R.id.i_btn_gacha_buy_ticket);
        LayoutUtil.setSize(LayoutType.LINEAR, button, (int) (278 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setMargin(LayoutType.LINEAR, button, 0, (int) (10 * mFactorSW), 0, 0);

        Button button1 = (Button) findViewById(R.id.i_btn_gacha_buy_dona);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_gacha_buy_dona), (int) (278 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setMargin(LayoutType.LINEAR, button1, 0, (int) (10 * mFactorSW), 0, 0);

        Button button2 = (Button) findViewById(R.id.i_btn_negative);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_negative), (int) (278 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setMargin(LayoutType.LINEAR, button2, 0, (int) (10 * mFactorSW), 0, 0);


    }
}
