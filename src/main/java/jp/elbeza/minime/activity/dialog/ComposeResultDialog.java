/*
 * Shows the result of a compose action as a dialog with the item's thumbnail, its name and a line
 * saying where to find it. When the bundle carries a ticket count above zero, a Next button is
 * shown that turns the same dialog into a ticket-present screen. prepare copies the bundle into
 * fields, restores the popup background and rebuilds the frame background, then picks which button
 * is visible. onAttachedToWindow then sizes the views and fills the thumbnail and texts from those
 * fields, so prepare must run before the dialog is shown. All sizes are fractions of the screen
 * width.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * ガチャ/チケットの表示ダイアログ
 */
public class ComposeResultDialog extends AbstractCommonDialog {

    /**
     * Kept from the parent context so string formatting and inflation can happen after
     * construction.
     */
    private Resources res;
    private LayoutInflater inflater;
    /**
     * The popup's original background, captured once; prepare puts it back because next() replaces
     * it with the lucky background.
     */
    private Drawable popBg;

    public ComposeResultDialog(Context parent) {
        super(parent);
        this.setContentView(R.layout.pop_compose_result);
        registerButtons(R.id.i_btn_ok);
        // Read here, before any prepare or next() can change the background.
        popBg = findViewById(R.id.i_lay_pop).getBackground();
        res = parent.getResources();
        inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the item fields used later by showItemIcon and showItemDetail. A missing int key
     * yields 0 and a missing string key yields null, so itemkind may be null here.
     */
    @Override
    public void prepare(Bundle data) {
        super.prepare(data);

        itemno = data.getInt(DATA_ITEMNO);
        itemtype = data.getString(DATA_ITEMTYPE);
        itemkind = data.getString(DATA_ITEMKIND);
        itemname = data.getString(DATA_NAME);
        ticketnum = data.getInt(DATA_TICKETNUM);

        // Undoes the background swap done by next() when the dialog is prepared again.
        findViewById(R.id.i_lay_pop).setBackgroundDrawable(popBg);
        FrameLayout fl_bg = (FrameLayout) findViewById(R.id.i_lay_bg);
        // Cleared first so preparing again does not stack a second frame; next() also empties this
        // container.
        fl_bg.removeAllViews();
        View v = inflater.inflate(R.layout.pop_common_bg, null);
        v = fitLayoutBg(v);
        fl_bg.addView(v);

        Button btn_ok = (Button) findViewById(R.id.i_btn_ok);
        Button btn_next = (Button) findViewById(R.id.i_btn_next);
        // For example, ticketnum 3 shows only Next, whose listener runs next(), while 0 or a
        // negative count shows only the OK button registered in the constructor.
        if (ticketnum > 0) {
            btn_next.setVisibility(View.VISIBLE);
            btn_next.setEnabled(true);
            btn_ok.setVisibility(View.GONE);
            btn_ok.setEnabled(false);
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
        } else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setEnabled(true);
            btn_next.setVisibility(View.GONE);
            btn_next.setEnabled(false);
        }

        // Played on every prepare, whichever button layout was chosen.
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_COMPOSE_GET);
    }

    /**
     * Switches to the ticket screen and puts the OK button in place of Next. On a 1080 px wide
     * screen the popup becomes 823 x 982 px, taller than the 823 x 793 set by fitDialogSize, to
     * fit the lucky background.
     */
    private void next() {
        Button btn_ok = (Button) findViewById(R.id.i_btn_ok);
        Button btn_next = (Button) findViewById(R.id.i_btn_next);
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setEnabled(true);
        btn_next.setVisibility(View.GONE);
        btn_next.setEnabled(false);

        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_pop);
        fl.setBackgroundResource(R.drawable.bgi_compose_result_lucky);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.width = (int)(x_px * 0.7625);
        fllp.height = (int)(x_px * 0.9094);
        fl.setLayoutParams(fllp);

        FrameLayout fl_bg = (FrameLayout) findViewById(R.id.i_lay_bg);
        // Removes the drawn frame so only the lucky background shows.
        fl_bg.removeAllViews();

        ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_thumb);
        // A fixed ticket icon replaces the item thumbnail, with the frame hidden.
        itv.setResourcePortrait(R.drawable.ico_reward_gt_1);
        itv.setFrameVisibility(View.INVISIBLE);
        TextView tv = (TextView) findViewById(R.id.i_txt_getitem);
        tv.setText(res.getString(R.string.f_compose_ticket_present, ticketnum));

        TextView tv1 = (TextView) findViewById(R.id.i_txt_message);
        // Same format string as getConfirmComment, filled with the gacha shop label instead of an
        // item location.
        tv1.setText(res.getString(R.string.f_check_gacha_where, res.getString(R.string.l_gachashop)));
    }


    /**
     * サムネイルの読み込み表示
     */
    public void showItemIcon() {
        // Cache key is itemno and itemtype joined by an underscore, e.g. itemno 12 and itemtype
        // "a" give "12_a". Nothing happens when the inherited cacheManager is null.
        String fname = itemno + "_" + itemtype;

        if (cacheManager != null) {
            ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_thumb);
            itv.setFrameVisibility(View.VISIBLE);
            String path = getPathFromItemKind(fname);
            // An empty path comes from an itemkind other than R, U or P, or a null one; the
            // loading icon is shown instead.
            if (path != null && !"".equals(path)) {
                cacheManager.findFromLocal(path, itv.getThumbImageView(), true, true, 0,0);
            } else {
                DebugManager.printLog("---------- path = null error -----------");
                itv.setResourcePortrait(R.drawable.ico_loading);
            }
        }
    }


    /**
     * Shows the item name and the place hint from getConfirmComment.
     */
    public void showItemDetail() {
        TextView tv = (TextView) findViewById(R.id.i_txt_getitem);
        tv.setText(res.getString(R.string.f_compose_get_item, itemname));
        tv = (TextView) findViewById(R.id.i_txt_message);
        tv.setText(getConfirmComment());
    }


    /**
     * Filled from the bundle in prepare; the defaults apply until then.
     */
    int itemno = 0;
    String itemtype = "";
    int ownnum = 0;
    String itemkind = "";
    String itemname = "";
    int ticketnum = 0;
    /**
     * Maps itemkind U to the closet label, R to the room label and P to the planet label, then
     * formats it into the hint string. A null or other kind formats an empty string into it.
     */
    private String getConfirmComment() {
        String targetComment = "";

        if (itemkind != null) {
            switch(itemkind) {
            case "U":
                targetComment = getString(R.string.l_check_where_closet);
                break;
            case "R":
                targetComment = getString(R.string.l_check_where_room);
                break;
            case "P":
                targetComment = getString(R.string.l_planet);
                break;
            default:
                break;
            }
        }

        String comment = getString(R.string.f_check_gacha_where, targetComment);

        return comment;
    }



    /**
     * Does not call super, so the back key only logs and leaves the dialog open.
     */
    @Override
    public void onBackPressed() {
        DebugManager.printLog("-------- onBackPressed ---------");
    }

    /**
     * Bundle keys read by prepare.
     */
    public static final String DATA_ITEMNO = "data_itemno";
    public static final String DATA_ITEMTYPE = "data_itemtype";
    public static final String DATA_ITEMKIND = "data_itemkind";
    public static final String DATA_NAME = "data_itemname";
    public static final String DATA_TICKETNUM = "data_ticketnum";
    /**
     * Text size in px is the screen width times this rate; on a 1080 px screen the item text is 42
     * px and the message, at 0.9 of that, is 37 px.
     */
    public static final double FONT_RATE = 0.039;

    /**
     * Scales the popup, thumbnail, texts and buttons from the screen width. Each cast must match
     * the parent layout type of the view in pop_compose_result, or it throws ClassCastException.
     */
    private void fitDialogSize() {
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_pop);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.width = (int)(x_px * 0.7625);
        // 1080 px wide gives a popup of 823 x 793 px, the same size fitLayoutBg gives the frame.
        fllp.height = (int)(x_px * 0.7344);
        fl.setLayoutParams(fllp);

        ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_thumb);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();
        lllp.width = (int)(x_px * 0.2406);
        lllp.height = (int)(x_px * 0.2125);
        lllp.setMargins(0, 0, 0, (int)(x_px * 0.05));
        itv.setLayoutParams(lllp);

        TextView tv = (TextView) findViewById(R.id.i_txt_getitem);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        llp.setMargins(0, 0, 0, (int)(x_px * 0.04));
        tv.setLayoutParams(llp);

        TextView tv1 = (TextView) findViewById(R.id.i_txt_message);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 0.9));
        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        llp1.setMargins(0, 0, 0, (int)(x_px * 0.02));
        tv1.setLayoutParams(llp1);

        FrameLayout fl1 = (FrameLayout) findViewById(R.id.i_lay_btn);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) fl1.getLayoutParams();
        lllp1.setMargins(0, 0, 0, (int)(x_px * 0.0922));
        fl1.setLayoutParams(lllp1);

        // Both buttons get the same size, so either one fills the same space when the other is
        // gone.
        Button btn = (Button) findViewById(R.id.i_btn_ok);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp1.width = (int)(x_px * 0.3813);
        fllp1.height = (int)(x_px * 0.1188);
        btn.setLayoutParams(fllp1);

        Button btn1 = (Button) findViewById(R.id.i_btn_next);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
        fllp2.width = (int)(x_px * 0.3813);
        fllp2.height = (int)(x_px * 0.1188);
        btn1.setLayoutParams(fllp2);

    }

    /**
     * Sizes the frame pieces of pop_common_bg: corners are 0.0344 of the width square, top and
     * side edges get only that thickness, and the bottom row is 0.0719 tall. On 1080 px that is 37
     * px corners and a 77 px bottom.
     */
    private View fitLayoutBg(View content) {
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        LinearLayout ll = (LinearLayout) content.findViewById(R.id.bg_popup);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.width = (int)(x_px * 0.7625);
        fllp.height = (int)(x_px * 0.7344);
        ll.setLayoutParams(fllp);

        ImageView iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(x_px * 0.0344);
        lllp.height = (int)(x_px * 0.0344);
        iv.setLayoutParams(lllp);

        ImageView iv1 = (ImageView) content.findViewById(R.id.bg_popup_mt);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) iv1.getLayoutParams();
        // Only the thickness is set for edge pieces; their length is left to the layout.
        lllp1.height = (int)(x_px * 0.0344);
        iv1.setLayoutParams(lllp1);

        ImageView iv2 = (ImageView) content.findViewById(R.id.bg_popup_rt);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) iv2.getLayoutParams();
        lllp2.width = (int)(x_px * 0.0344);
        lllp2.height = (int)(x_px * 0.0344);
        iv2.setLayoutParams(lllp2);

        ImageView iv3 = (ImageView) content.findViewById(R.id.bg_popup_ml);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) iv3.getLayoutParams();
        lllp3.width = (int)(x_px * 0.0344);
        iv3.setLayoutParams(lllp3);

        ImageView iv4 = (ImageView) content.findViewById(R.id.bg_popup_mr);
        LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) iv4.getLayoutParams();
        lllp4.width = (int)(x_px * 0.0344);
        iv4.setLayoutParams(lllp4);

        ImageView iv5 = (ImageView) content.findViewById(R.id.bg_popup_lb);
        LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams) iv5.getLayoutParams();
        lllp5.width = (int)(x_px * 0.0344);
        lllp5.height = (int)(x_px * 0.0719);
        iv5.setLayoutParams(lllp5);

        ImageView iv6 = (ImageView) content.findViewById(R.id.bg_popup_mb);
        LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams) iv6.getLayoutParams();
        lllp6.height = (int)(x_px * 0.0719);
        iv6.setLayoutParams(lllp6);

        ImageView iv7 = (ImageView) content.findViewById(R.id.bg_popup_rb);
        LinearLayout.LayoutParams lllp7 = (LinearLayout.LayoutParams) iv7.getLayoutParams();
        lllp7.width = (int)(x_px * 0.0344);
        lllp7.height = (int)(x_px * 0.0719);
        iv7.setLayoutParams(lllp7);

        return content;

    }

    /*__________________________________________________*/
    /*____________インフラストラクチャ部____________*/
    /*__________________________________________________*/
    private String getPathFromItemKind(String fname) {
        DebugManager.printLog("---- fname=" + fname + " itemkind=" + itemkind + " ----");
        // Starts empty so an unknown or null kind returns "", which showItemIcon treats like a
        // missing path.
        String path = "";
        if (itemkind != null) {
            switch (itemkind) {
                case "R":
                    path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
                    break;

                case "U":
                    path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
                    break;

                case "P":
                    path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
                    break;

                default:
                    break;
            }
        }
        return path;
    }

    /**
     * Runs each time the dialog's window is attached: sizing first, then the thumbnail, then the
     * texts, all using the fields set in prepare.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        fitDialogSize();
        showItemIcon();
        showItemDetail();
    }


    @Override
    public void finalize() {
        super.finalize();
    }
}
