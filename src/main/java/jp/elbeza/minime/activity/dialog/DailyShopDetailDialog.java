/*
 * Shows one daily-shop item with its thumbnail, name, price and description, plus close and
 * confirm buttons. The constructor builds and sizes the whole layout once, as fractions of the
 * screen width, inflating the shared frame background into i_lay_bg and registering both buttons.
 * prepare then fills the views from a TypedshopM.TSItem stored in the bundle under
 * DATA_KEY_O_COMMONSHOP, loading the thumbnail through ImageCacheManager.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.typedshop.TypedshopM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.view.ItemThumbView;

public class DailyShopDetailDialog extends AbstractCommonDialog {

    /**
     * Bundle key under which prepare expects a serializable TypedshopM.TSItem.
     */
    public static final String DATA_KEY_O_COMMONSHOP = "commonshop";
    /**
     * Multiplied by 24 for each text size, giving 0.0375 of the screen width; a 1080 px screen
     * gives 40 px text.
     */
    public static final double FONT_RATE = 0.0015625;

    public DailyShopDetailDialog(Context parent) {
        super(parent);
        // The parent must be an Activity: owner is null otherwise, and the next line calls it.
        owner = (parent instanceof Activity) ? (Activity) parent : null;
        setContentView(R.layout.pop_dailyshop_detail);

        LayoutInflater factory = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout content = (FrameLayout) factory.inflate(R.layout.pop_common_bg, null);
        FrameLayout flay_bg = (FrameLayout) findViewById(R.id.i_lay_bg);
        flay_bg.removeAllViews();
        // FrameLayout converts the given LinearLayout params to its own type when adding, which is
        // why fitLayoutBg can cast content's params to FrameLayout.LayoutParams; the weight has no
        // effect here.
        flay_bg.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        // Sizing happens once, here, after setContentView so every view can be found.
        fitLayoutBg(content);
        fitLayout();

        registerButtons(R.id.i_btn_close);
        registerButtons(R.id.i_btn_confirm);
        // Names the close button as the back-button reference for the base class.
        this.setBackbuttonRefButton(R.id.i_btn_close);
    }

    @Override
    public void prepare(Bundle data) {
        // A null bundle leaves the views as they were, without calling super.prepare.
        if(data == null) {
            return ;
        }
        super.prepare(data);
        // The item must be present; a missing key leaves model null and the next lines throw.
        model = (TypedshopM.TSItem) data.getSerializable(DATA_KEY_O_COMMONSHOP);
        cacheManager = ImageCacheManager.getInstance(owner);
        ItemThumbView imgGoods = (ItemThumbView) findViewById(R.id.i_img_goods);
        // The thumbnail comes from the item's path. In the lines below, String.valueOf turns a
        // null name into the text "null".
        cacheManager.findFromLocal(model.path, imgGoods.getThumbImageView(), true, true, 0,0);
        ((TextView)findViewById(R.id.i_txt_name)).setText(String.valueOf(model.itemname));
        ((TextView)findViewById(R.id.i_txt_donaprice)).setText(String.valueOf(model.price));
        ((TextView)findViewById(R.id.i_txt_desc)).setText(model.description);

    }



    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Sizes the popup to 0.8 x 0.8563 of the screen width, 864 x 924 px on a 1080 px screen. The
     * content area gets the same 0.7625 x 0.8234 size that fitLayoutBg gives the background frame,
     * so both line up.
     */
    private void fitLayout() {
        //スクリーンサイズ取得
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_pop);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.width = (int)(x_px * 0.8000);
        fllp.height = (int)(x_px * 0.8563);
        fl.setLayoutParams(fllp);

        // The close button sits in the popup's FrameLayout, next to the content.
        Button btn = (Button) findViewById(R.id.i_btn_close);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp1.width = (int)(x_px * 0.1125);
        fllp1.height = (int)(x_px * 0.1219);
        btn.setLayoutParams(fllp1);

        LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_content);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp2.width = (int)(x_px * 0.7625);
        fllp2.height = (int)(x_px * 0.8234);
        ll.setLayoutParams(fllp2);

        ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_goods);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();
        lllp.width = (int)(x_px * 0.2406);
        lllp.height = (int)(x_px * 0.2125);
        // Top and bottom margins space the thumbnail from the popup edge and from the name.
        lllp.setMargins(0, (int)(x_px * 0.0723), 0, (int)(x_px *0.0395));
        itv.setLayoutParams(lllp);

        TextView tv = (TextView) findViewById(R.id.i_txt_name);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(x_px * FONT_RATE * 24.000));

        tv = (TextView) findViewById(R.id.i_txt_donaprice);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 24.000));

        ImageView iv = (ImageView) findViewById(R.id.i_img_dona_ico);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp1.width = (int)(x_px * 0.0344);
        lllp1.height = (int)(x_px * 0.0344);
        iv.setLayoutParams(lllp1);

        tv = (TextView) findViewById(R.id.i_txt_desc);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp2.setMargins((int)(x_px * 0.0460), (int)(x_px * 0.0200), (int)(x_px *0.0400), (int)(x_px * 0.0395));
        tv.setLayoutParams(lllp2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(x_px * FONT_RATE * 24.000));

        // The confirm button is an ImageButton inside a LinearLayout, so its bottom margin sets
        // the gap below it.
        ImageButton imgbtn = (ImageButton) findViewById(R.id.i_btn_confirm);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) imgbtn.getLayoutParams();
        lllp3.width = (int)(x_px * 0.4344);
        lllp3.height = (int)(x_px * 0.1218);
        lllp3.setMargins(0, 0, 0, (int)(x_px * 0.0855));
        imgbtn.setLayoutParams(lllp3);
    }

    /**
     * Sizes the frame root to match the content area, then each piece as in ComposeResultDialog:
     * 0.0344 corners and edges, 0.0719 bottom row. Each block is scoped so it can reuse the name
     * lllp.
     */
    private View fitLayoutBg(View content) {
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) content.getLayoutParams();
        fllp.width = (int)(x_px * 0.7625);
        fllp.height = (int)(x_px * 0.8234);
        content.setLayoutParams(fllp);

        ImageView iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            lllp.height = (int)(x_px * 0.0344);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_mt);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.height = (int)(x_px * 0.0344);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_rt);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            lllp.height = (int)(x_px * 0.0344);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_ml);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_mr);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_lb);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            lllp.height = (int)(x_px * 0.0719);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_mb);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.height = (int)(x_px * 0.0719);
            iv.setLayoutParams(lllp);
        }
        iv = (ImageView) content.findViewById(R.id.bg_popup_rb);
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int)(x_px * 0.0344);
            lllp.height = (int)(x_px * 0.0719);
            iv.setLayoutParams(lllp);
        }
        return content;
    }

    /**
     * The parent Activity, or null when the parent is not one; it supplies the inflater and the
     * image cache.
     */
    private Activity owner;

    /**
     * The item passed in the last successful prepare.
     */
    private TypedshopM.TSItem model;

}
