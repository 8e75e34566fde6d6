/*
 * Builds a two-tab header. It inflates hdr_common_tab_header, sizes the left and right tab
 * buttons, and adds the header to this LinearLayout at full width and 114 design units tall. The
 * two tabs at 305 units each plus two 15-unit outer margins make exactly 640 units, the full
 * design width. The setters change the tab labels from string resources.
 */
package jp.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;

public class CommonListTopTabView extends LinearLayout {
    private View top = null;
    private double SCR_WIDTH;
    private Button btn;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    
    public CommonListTopTabView(Context context, ListId listid) {
        super(context);
        top = LayoutInflater.from(context).inflate(R.layout.hdr_common_tab_header, null);
        
        SCR_WIDTH = PC_Variables.getDisplayMetrics((Activity)context).screenWidth / 640.0;

        //タブボタンのサイズを合わせる
        btn = (Button)top.findViewById(R.id.i_btn_tab_left);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*305); lllp.height = (int)(SCR_WIDTH*114);
        lllp.setMargins((int)(SCR_WIDTH*15), 0, 0, 0);
        btn.setLayoutParams(lllp);
        // The text size is set in raw pixels so it scales with SCR_WIDTH rather than with the font
        // scale: 26 units becomes (int)43.875 = 43 px on a 1080-wide screen.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 26));

        btn = (Button)top.findViewById(R.id.i_btn_tab_right);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*305); lllp.height = (int)(SCR_WIDTH*114);
        lllp.setMargins(0, 0, (int)(SCR_WIDTH*15), 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 26));

        // -1 is MATCH_PARENT; the height matches the 114-unit tab buttons.
        addView(top, new LinearLayout.LayoutParams(-1, (int)(SCR_WIDTH*114)));
    }
    

    public View getTopView() {
        return top;
    }
    
    
    /**
     * tabTextLeftId must be a string resource id, since setText(int) looks it up in resources.
     */
    public void setLeftTabTextById(int tabTextLeftId) {
        Button tabLeft = (Button)top.findViewById(R.id.i_btn_tab_left);
        tabLeft.setText(tabTextLeftId);
    }
    
    
    public void setRightTabTextById(int tabTextRightId) {
        Button tabRight = (Button)top.findViewById(R.id.i_btn_tab_right);
        tabRight.setText(tabTextRightId);
    }
}
