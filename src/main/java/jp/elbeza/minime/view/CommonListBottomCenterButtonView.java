/*
 * Builds the footer of a list screen. It inflates comm_list_bottom_center_buttom into this
 * FrameLayout and sizes its footer frame in 640-wide design units scaled by screen width.
 * setCenterButtonById then places a state-list image horizontally centered in the footer. The
 * listid argument is not read by the shown code. Unlike the body view, the border pieces here are
 * only sized; no bitmaps are assigned in code.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.utility.LayoutUtil;

public class CommonListBottomCenterButtonView extends FrameLayout {
    private View bottom = null;
    /**
     * Screen width divided by 640; all constants below are in 640-wide design units.
     */
    private double SCR_WIDTH = 0;
    private Activity activity;

    private Button btn;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams listFllp;
    private FrameLayout fl;
    private LinearLayout ll;
    private RelativeLayout rl;
    private ImageView iv;
    private TextView tv;
    
    public CommonListBottomCenterButtonView(Context context, ListId listid) {
        super(context);
        activity = (Activity)context;
        SCR_WIDTH = PC_Variables.getDisplayMetrics((Activity)context).screenWidth / 640.0;

        bottom = LayoutInflater.from(activity).inflate(R.layout.comm_list_bottom_center_buttom, null);        
        addView(bottom);

        setDefaultBg();                
    }
    
    
    public View getTopView() {
        return bottom;
    }
    
    
    /**
     * btnId must name a drawable whose root is a selector, or the cast throws ClassCastException.
     * The size is taken from the intrinsic size of the drawable for the current state and treated
     * as design units.
     */
    public void setCenterButtonById(int btnId) {
        StateListDrawable img = (StateListDrawable)activity.getResources().getDrawable(btnId); 
        
        if (img!=null) {
            iv = (ImageView)bottom.findViewById(R.id.i_btn_bottom_center);
            iv.setImageDrawable(img);
            
            Drawable bmp = img.getCurrent();
            int height = bmp.getIntrinsicHeight();
            int width = bmp.getIntrinsicWidth();

            // Left is (640 - width) / 2 in integer design units and then scaled; top is fixed at
            // 10 units. A 200x100 image on a 1080-wide screen (scale 1.6875) lands at left 371 px
            // and top 16 px, with a size of 337x168 px.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)((640-width)/2 * SCR_WIDTH), (int)(10*SCR_WIDTH),
                    (int)(width *SCR_WIDTH), (int)(height *SCR_WIDTH));
        }
    }
        
    
    
    private void setDefaultBg() {
        ll = (LinearLayout)bottom.findViewById(R.id.bg_popuplist_footer);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // The footer is 155 units tall, with 15-unit side and bottom margins matching the body
        // frame's default margins.
        fllp.height = (int)(SCR_WIDTH*155); 
        fllp.setMargins((int)(SCR_WIDTH * 15), 0, (int)(SCR_WIDTH * 15), (int)(SCR_WIDTH * 15));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22); lllp.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 22); lllp.height = (int)(SCR_WIDTH * 46);
        iv.setLayoutParams(lllp);
    }
}
