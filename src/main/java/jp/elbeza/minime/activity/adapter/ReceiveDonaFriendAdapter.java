/*
 * Lists friends from a FriendRankingM.DonaUserList, each row with a profile portrait loaded by
 * mid, a nickname and one action button. A friend whose dona is not yet received gets the receive
 * button while ReceiveAllDone is false; every other row gets the send button, whose background
 * shows whether dona was already given. Clicks go to listeners held by the
 * ReceiveFriendDonaActivity. Each button's tag carries the row position and, for sending, a
 * status. Button backgrounds live in an RmpManager that unloadBitmap releases and the next getView
 * recreates.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.sub.ReceiveFriendDonaActivity;
import jp.elbeza.minime.service.friend.FriendRankingM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.view.PortraitView;

public class ReceiveDonaFriendAdapter extends BaseAdapter {

    private LayoutInflater   inflater;
    private final Activity   context;
    private ImageCacheManager iconImageManager;
    private FriendRankingM.DonaUserList receiveDonaList;

    /**
     * Supplies the window for RmpManager and the two click listeners.
     */
    private ReceiveFriendDonaActivity activity = null;

    int iconsize;
    int skillthumbsize;
    /**
     * Screen width over 640, used to scale the button sizes.
     */
    private double SCR_WIDTH = 0.0;
    int hatena_size_x;
    int hatena_size_y;

    // 全ドナ受け取り完了したか
    public boolean ReceiveAllDone = false;

    /**
     * Holds the button background bitmaps; it is null after unloadBitmap until getView rebuilds
     * it.
     */
    private RmpManager rmpManager = null;

    public ReceiveDonaFriendAdapter(Activity context, ImageCacheManager iconImageManager, ReceiveFriendDonaActivity act,  FriendRankingM.DonaUserList receiveDonaList) {
        this.context    = context;
        this.inflater   = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager    = iconImageManager;
        this.receiveDonaList = receiveDonaList;
        this.activity    = act;

        SCR_WIDTH  = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;

        if(rmpManager != null){
            rmpManager.clear();
            rmpManager = null;
        }

        rmpManager = new RmpManager(this.context, act.getWindow());
    }

    /**
     * Releases the backgrounds; a later getView creates a new manager, so rows can still be bound
     * afterwards.
     */
    public void unloadBitmap(){
        if(rmpManager != null){
            rmpManager.clear();
            rmpManager = null;
        }
    }

    @Override
    public int getCount() {

        if(this.receiveDonaList == null || this.receiveDonaList.friendList == null || this.receiveDonaList.friendList.size() == 0) return 0;

        return this.receiveDonaList.friendList.size();

    }

    @Override
    public Object getItem(int position) {

        if(this.receiveDonaList == null || this.receiveDonaList.friendList == null || this.receiveDonaList.friendList.size() == 0) return null;
        // Out-of-range positions give null rather than reaching the list.
        if(position < 0 || position >= this.receiveDonaList.friendList.size()) return null;

        return this.receiveDonaList.friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does nothing on a missing or empty list; otherwise removes by index without notifying, so
     * the list view sees the change only after notifyDataSetChanged.
     */
    public void remove(int position) {

        if(this.receiveDonaList == null || this.receiveDonaList.friendList == null || this.receiveDonaList.friendList.size() == 0) return;

        this.receiveDonaList.friendList.remove(position);
    }

    public void clear(){
        // Empties the friend list in place; receiveDonaList and its list must exist.
        this.receiveDonaList.friendList.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recreated here after unloadBitmap so backgrounds can be set again.
        if(rmpManager == null){
            rmpManager = new RmpManager(this.context, activity.getWindow());
        }

        View v = convertView;
        int btn_status = 0;

        if (v == null) {
            v  = inflater.inflate(R.layout.itm_receive_dona_friend, null);
        }

        // If the entry is null, the view is returned without rebinding.
        FriendRankingM.FriendItem item = this.receiveDonaList.friendList.get(position);
        if(item != null){

            // レイアウト変更
            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.i_lay_friend);
            FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)rl.getLayoutParams();
            // Row height is 16.6% of screen width, for example 106 px on a 640-pixel-wide screen.
            fllp.height =(int)(PC_Variables.getDisplayMetrics(this.context).screenWidth * 0.166);
            rl.setLayoutParams(fllp);

            // profile icon
            PortraitView iconBitmap = (PortraitView) v.findViewById(R.id.i_img_profile);
            iconImageManager.getFromUrl(ProfileImgUtil.getUrl(item.mid), iconBitmap.getPortraitImageView());
            // nickname
            TextView txtBitmap;
            txtBitmap = (TextView) v.findViewById(R.id.i_txt_from);
            // Nickname text is 4.68% of screen width in raw pixels, 29 on a 640-pixel screen after
            // truncation.
            txtBitmap.setText(item.nickname);
            //フォントサイズを変更
            txtBitmap.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(this.context).screenWidth * 0.039*1.2));

            // 受け取り済みか受け取り前かでボタン切り替え
            if(item.alreadyReceiveDona == false && ReceiveAllDone == false){

                // ドナ受け取りボタンを表示
                Button btn = ((Button)v.findViewById(R.id.i_btn_receive_dona));
                // The receive button is 176 by 68 design units and tagged item-<position>. The
                // send button is hidden because a recycled row may show it.
                btn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)btn.getLayoutParams();

                p.width = (int)(SCR_WIDTH*176);
                p.height = (int)(SCR_WIDTH*68);
                p.leftMargin = (int)(SCR_WIDTH*7);

                btn.setLayoutParams(p);
                btn.setTag("item-" + position);
                btn.setOnClickListener(activity.onReceiveDonaClickListener);

                ((Button)v.findViewById(R.id.i_btn_send_dona)).setVisibility(View.GONE);


            }else{

                // ドナ送付ボタンを表示
                ((Button)v.findViewById(R.id.i_btn_receive_dona)).setVisibility(View.GONE);
                // The send button is 78 by 82 design units.
                Button btn = ((Button)v.findViewById(R.id.i_btn_send_dona));
                btn.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)btn.getLayoutParams();

                p.width = (int)(SCR_WIDTH*78);
                p.height = (int)(SCR_WIDTH*82);
                p.leftMargin = (int)(SCR_WIDTH*7);

                btn.setLayoutParams(p);

                // ドナ送付済みか否か
                if(item.alreadygavedonaflag == true){
                    // Status 1 marks dona already given and 2 not yet given, carried in the tag as
                    // senddona-<status>-<position>. For example, an ungiven friend at row 3 is
                    // tagged senddona-2-3.
                    btn_status = 1;
                    rmpManager.addBackgroundBitmap(btn, R.drawable.btn_givendona);
                }
                else{
                    btn_status = 2;
                    rmpManager.addBackgroundBitmap(btn, R.drawable.btn_givedona);
                }

                btn.setTag("senddona-" + btn_status + "-" + position);
                btn.setOnClickListener(activity.sendDonaOnClickListener);

            }
        }

        return v;
    }

    /**
     * Marks every friend with this mid as already given, so the next bind shows the given
     * background with status 1. Rows redraw only when the list view rebinds.
     */
    public void setPresentDisableMid(int mid) {

        DebugManager.printLog("debug05", "send mid : " + mid);

        //ドナを送信済みにする
        if(this.receiveDonaList != null && this.receiveDonaList.friendList != null && this.receiveDonaList.friendList.size()>0){

            for(FriendRankingM.FriendItem item : this.receiveDonaList.friendList){
                if(item.mid == mid) item.alreadygavedonaflag = true;
            }
        }
    }

}
