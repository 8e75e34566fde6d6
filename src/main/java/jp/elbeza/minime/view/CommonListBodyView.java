/*
 * Builds the framed background for a list screen body. It inflates comm_list_center, wraps it in
 * this FrameLayout and sizes every frame piece by a scale factor: screen width over a 640-pixel
 * design width. The constructor picks one of two frame setups by list id, and for five list ids it
 * also shows and sizes an inner content panel. All bitmaps go through one RmpManager, either the
 * caller's or a new one built around the inflated view. Callers reach the inflated view through
 * getTopView and can toggle the content panel and the top and bottom frame strips.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.utility.RmpManager;

public class CommonListBodyView extends FrameLayout {
    private View body = null;
    /**
     * A scale factor, not a width: screen width in pixels divided by 640, so every hard-coded size
     * in this class is in 640-wide design units. On a 1080-pixel-wide screen it is 1.6875, so a
     * 22-unit corner becomes (int)37.125 = 37 px.
     */
    private double SCR_WIDTH = 0;
    private LinearLayout ll;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private ImageView iv;
    private TextView tv;
    
    /**
     * Receives every background bitmap set in this view; it is either supplied by the caller or
     * created in the constructor.
     */
    private RmpManager rmpManagaer;
    
    public CommonListBodyView(Context context, ListId listid, RmpManager rm) {
        super(context);
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView gives
        // it this FrameLayout's default params instead.
        body = LayoutInflater.from(context).inflate(R.layout.comm_list_center, null);
        addView(body);
        
        rmpManagaer = rm;
        // The manager must exist before setDefaultBg, setDefaultBgDona or showContentSquareBg run
        // below, since each calls addBackgroundBitmap on it.
        if (rmpManagaer == null)
            rmpManagaer = new RmpManager(context, body);
        
        // The cast requires the context to be an Activity, or a ClassCastException is thrown. This
        // must also run before the setup calls below, because they multiply every size by
        // SCR_WIDTH, and at its initial 0 all sizes would be 0.
        SCR_WIDTH = PC_Variables.getDisplayMetrics((Activity)context).screenWidth / 640.0;
            
        // The donation history list uses the variant with 13-unit side margins instead of 15;
        // every other piece is sized the same.
        if (listid==ListId.SETTING_DONAHISTORY_LIST)
            setDefaultBgDona(body);
        else        
            setDefaultBg(body);
        
        // Only these five ids get the inner content panel; for the others bg_content keeps
        // whatever visibility and margins the layout gives it.
        if (listid==ListId.VISITOR_LIST ||
            listid==ListId.FRIENDS_LIST ||
            listid==ListId.FRIENDS_ONLY_LIST ||
            listid==ListId.BLOCK_LIST ||
            listid==ListId.SETTING_DONAHISTORY_LIST) {
            
            showContentSquareBg(body);
        }
    }
    
    
    /**
     * Returns the inflated layout, not this FrameLayout wrapper.
     */
    public View getTopView() {
        return body;
    }
    
    
    /**
     * Shows or hides the inner content panel; visibility takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBgContentVisibility(int visibility) {
        if (body!=null) {
            LinearLayout ll = (LinearLayout)body.findViewById(R.id.bg_content);
            ll.setVisibility(visibility);
        }
    }
    
    
    /**
     * Unlike the setter, this has no null check on body; it reads the same bg_content panel.
     */
    public int getBgContentVisibility() {
        LinearLayout ll = (LinearLayout)body.findViewById(R.id.bg_content);
        return ll.getVisibility();
    }
    
    
    /**
     * Toggles the top frame strip and, whatever visibility is passed, sets the main frame's top
     * margin to 0. It reuses the shared ll and fllp fields, so they are left pointing at
     * bg_popuplist.
     */
    public void setBgTopVisibility(int visibility) {
        if (body!=null) {
            ll = (LinearLayout)body.findViewById(R.id.bg_popuplist_top);
            ll.setVisibility(visibility);
            
            ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
            fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
            fllp.topMargin = 0;
            ll.setLayoutParams(fllp); 
        }
    }
    
    
    /**
     * Toggles the bottom strip and, for any visibility value, clears the 15-unit bottom margin
     * that setDefaultBg or setDefaultBgDona put on the main frame, so showing the strip again does
     * not restore it.
     */
    public void setBgBottomVisibility(int visibility) {
        if (body!=null) {
            ll = (LinearLayout)body.findViewById(R.id.bg_popuplist_buttom);
            ll.setVisibility(visibility);
            
            ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
            fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
            fllp.bottomMargin = 0;
            ll.setLayoutParams(fllp); 
        }
    }

    
    /**
     * Sizes the eight border pieces around bg_popuplist. Top corners are 22x22 units, bottom
     * corners 22x46, side edges 22 wide, top and bottom edges 22 and 46 tall, and their other
     * dimension stays as in the layout. Each ImageView gets its bitmap before its size is set. On
     * a 720-wide screen (scale 1.125), the side margins are (int)16.875 = 16 px and the bottom
     * corners are 24x51 px.
     */
    private void setDefaultBg(View body) {
        ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Margins are 15 units on the left, right and bottom, and 0 on top.
        fllp.setMargins((int)(SCR_WIDTH*15), 0, (int)(SCR_WIDTH*15), (int)(SCR_WIDTH*15));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_lt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        // These locals shadow the lllp field, so the field is not changed by this method.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22); lllp.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp1.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp1);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_rt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp2.width = (int)(SCR_WIDTH * 22); lllp2.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp2);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_ml);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp3.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp3);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mr);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp4.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp4);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_lb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp5.width = (int)(SCR_WIDTH * 22); lllp5.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp5);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp6.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp6);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_rb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        LinearLayout.LayoutParams lllp7 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp7.width = (int)(SCR_WIDTH * 22); lllp7.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp7);
    }
    
    /**
     * Same eight pieces, bitmaps and sizes as setDefaultBg; only the frame's side margins differ.
     */
    private void setDefaultBgDona(View body) {
        ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins((int)(SCR_WIDTH*13), 0, (int)(SCR_WIDTH*13), (int)(SCR_WIDTH*15));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_lt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22); lllp.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp1.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp1);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_rt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp2.width = (int)(SCR_WIDTH * 22); lllp2.height = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp2);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_ml);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp3.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp3);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mr);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp4.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp4);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_lb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp5.width = (int)(SCR_WIDTH * 22); lllp5.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp5);
        
        iv = (ImageView)body.findViewById(R.id.bg_popuplist_mb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp6.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp6);

        iv = (ImageView)body.findViewById(R.id.bg_popuplist_rb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        LinearLayout.LayoutParams lllp7 = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp7.width = (int)(SCR_WIDTH * 22); lllp7.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp7);
    }
    
    
    /**
     * Shows bg_content and insets it with margins of 41, 10, 41 and 64 units, then fits its top,
     * middle and bottom strips at 561 units wide.
     */
    private void showContentSquareBg(View body) {
        //　画面全体の角丸四角表示
        ll = (LinearLayout)body.findViewById(R.id.bg_content);
        ll.setVisibility(View.VISIBLE);
        
        ll = (LinearLayout)body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins((int)(SCR_WIDTH*41), (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*41), (int)(SCR_WIDTH*64));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_content_top);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_top);
        // Unlike the two frame setups, this writes into the shared lllp field.
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 561); lllp.height = (int)(SCR_WIDTH * 23);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_content_mid);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_middle);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        // Only the width is set for the middle strip; its height stays as the layout defines it.
        lllp.width = (int)(SCR_WIDTH * 561);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView)body.findViewById(R.id.bg_content_bottom);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_bottom);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        // The bottom strip is 24 units tall, one more than the 23-unit top strip.
        lllp.width = (int)(SCR_WIDTH * 561); lllp.height = (int)(SCR_WIDTH * 24);
        iv.setLayoutParams(lllp);
    }
    
}
