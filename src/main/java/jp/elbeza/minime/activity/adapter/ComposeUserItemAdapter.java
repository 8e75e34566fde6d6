/*
 * Feeds a list view with rows of four selectable item cells for choosing items to compose. Rows
 * are integer lists added through add. A negative first entry makes a blank row, and a negative
 * entry leaves an invisible cell. Cell data is read by index from the activity's
 * mUseritemResultData.items each time a row is bound. Every card also gets the activity's
 * itemOnClickListener, so selection counts changed by the activity show up the next time getView
 * binds that row.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.sub.ComposeItemSelectActivity;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class ComposeUserItemAdapter extends BaseAdapter{
    
    /**
     * At 640 pixels wide the count text is (int)(640*0.039) = 24 pixels.
     */
    public static final double FONT_RATE = 0.039;

    private LayoutInflater inflater;
    /**
     * Each element is one row of four indices into the activity's item list, or a negative first
     * value for a spacer row.
     */
    private List<List> items;
    private ImageCacheManager mIconImageManager;
    /**
     * Supplies both the item data and the click listener, so it must be ready before getView runs.
     */
    private ComposeItemSelectActivity mActivity;
    final int ITEM_TYPE_ITEM = 1;
    final int ITEM_TYPE_PLANET = 2;
    final int ITEM_TYPE_ROOM = 3;
    
    private String mItemKind;
    
    /**
     * Cached per inflated row as its tag; each of the four cells keeps its own inflated card.
     */
    public class ViewHolder {
        public class UserItem {
            public FrameLayout flay_col;

            public LinearLayout llay_item;

            public ImageView iv_thumb;
            public TextView tv_num;   
            
            public ImageView iv_frame;
            public ImageView iv_num;
        }

        public UserItem[] userItem;
        public LinearLayout llay_cols;
        public View v_blank;
    }
    int iconsize;
    int thumbsize_x;
    int thumbsize_y;
    int getlabel_width;
    int getlabel_height;
    
    public ComposeUserItemAdapter(Activity context, ImageCacheManager image_manager,  ComposeItemSelectActivity activity, String itemkind) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<List>();

        mIconImageManager = image_manager;
        mActivity = activity;
        mItemKind = itemkind;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return ((items != null) && (position >= 0) && (position < items.size()))?
                items.get(position): null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void add(List<Integer> list) {
        items.add(list);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        FrameLayout.LayoutParams fllp;
        ViewHolder viewHolder;
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
        
        if (v == null) {
            v = inflater.inflate(R.layout.itm_compose_user_item_row, null);
            viewHolder = new ViewHolder();
            viewHolder.llay_cols = (LinearLayout)v.findViewById(R.id.i_lay_cols);

            viewHolder.v_blank = v.findViewById(R.id.i_view_blank);
            fllp = (FrameLayout.LayoutParams)viewHolder.v_blank.getLayoutParams();
            // Spacer rows are (int)89.98 = 89 pixels tall on a 640-pixel screen.
            fllp.height = (int)(x_px * 0.1406);
            viewHolder.v_blank.setLayoutParams(fllp);
            
            viewHolder.userItem = new ViewHolder.UserItem[4];
            for (int i=0; i<4; i++) {
                viewHolder.userItem[i] = viewHolder.new UserItem();
                // Column ids are found by adding i to the first column id, so the four column ids
                // must be consecutive and in order.
                viewHolder.userItem[i].flay_col = (FrameLayout)v.findViewById(R.id.i_lay_compose_item_col_1 + i);     
                viewHolder.userItem[i].llay_item = (LinearLayout)inflater.inflate(R.layout.itm_compose_user_item, null);  
                viewHolder.userItem[i].iv_frame = (ImageView)viewHolder.userItem[i].llay_item.findViewById(R.id.i_img_select_frame);
                viewHolder.userItem[i].iv_thumb = (ImageView)viewHolder.userItem[i].llay_item.findViewById(R.id.i_img_thumb);
                viewHolder.userItem[i].iv_num = (ImageView)viewHolder.userItem[i].llay_item.findViewById(R.id.i_img_select_num);
                viewHolder.userItem[i].tv_num = (TextView)viewHolder.userItem[i].llay_item.findViewById(R.id.i_txt_num);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_frame.getLayoutParams();
                // On a 640-pixel screen the selection frame is 134 by 136, the thumbnail 126 by
                // 111 and the number badge 44 by 41.
                fllp.width = (int)(x_px * 0.2094);
                fllp.height = (int)(x_px * 0.2125);
                viewHolder.userItem[i].iv_frame.setLayoutParams(fllp);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_thumb.getLayoutParams();
                fllp.width = (int)(x_px * 0.1969);
                fllp.height = (int)(x_px * 0.1738);
                viewHolder.userItem[i].iv_thumb.setLayoutParams(fllp);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_num.getLayoutParams();
                fllp.width = (int)(x_px * 0.0688);
                fllp.height = (int)(x_px * 0.0656);
                viewHolder.userItem[i].iv_num.setLayoutParams(fllp);
                
                viewHolder.userItem[i].tv_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*1.0));
                
                // The listener is attached once per card; the tag set in makeUserItem records
                // which item the card currently shows.
                viewHolder.userItem[i].llay_item.setOnClickListener(mActivity.itemOnClickListener);
            }
         
            v.setTag(viewHolder);
            
        } else {  
            viewHolder = (ViewHolder)v.getTag();
        }

        List itemrow = (List) getItem(position);
        // A negative first index makes this a spacer row that hides all four columns.
        if ((Integer)itemrow.get(0) < 0) {
            viewHolder.llay_cols.setVisibility(View.GONE);
            viewHolder.v_blank.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llay_cols.setVisibility(View.VISIBLE);
            viewHolder.v_blank.setVisibility(View.GONE);
   
            for (int col=0; col<4; col++) {
                // Detaches the card bound last time, since addView throws if the view still has a
                // parent.
                viewHolder.userItem[col].flay_col.removeAllViews();
                int rowid = (Integer)itemrow.get(col);     

                LinearLayout incLayout = makeUserItem(rowid, viewHolder.userItem[col]);
                viewHolder.userItem[col].flay_col.addView(incLayout);    
            }
        }
        return v;
     }

    /**
     * Binds the cached card to one index of the activity's item list and returns that same card.
     */
    LinearLayout makeUserItem(int rowid, ViewHolder.UserItem userItemviewHolder) {
        LinearLayout llay_item;
        
        if (rowid < 0) {
            // Invisible rather than gone, so the empty column still keeps its width.
            userItemviewHolder.llay_item.setVisibility(View.INVISIBLE);
            llay_item = userItemviewHolder.llay_item;   // 表示すべきアイテムがないときは、non表示でフェイクアイテムを作る
            
        } else {
            userItemviewHolder.llay_item.setVisibility(View.VISIBLE);
            ComposeGachaM.UseritemResultData.Item row = mActivity.mUseritemResultData.items.get(rowid);
            
            String fname = row.itemno + "_" + row.itemtype;
            String path = getPathFromItemKind(fname);
            
            if(path != null) {
                mIconImageManager.findFromLocal(path, userItemviewHolder.iv_thumb, false);
            }
            
            // With no selection, the frame and number are hidden. One selection shows only the
            // frame. Two or more also show a number image chosen by resource offset: 2 picks
            // selectnum01 and 3 the drawable right after it, so those drawables must be declared
            // in order.
            if (row.selectednum > 0) {
                userItemviewHolder.iv_frame.setVisibility(View.VISIBLE);
                if (row.selectednum > 1) {
                    userItemviewHolder.iv_num.setImageResource(R.drawable.cga_compose_item_selectnum01 + (row.selectednum - 2));
                    userItemviewHolder.iv_num.setVisibility(View.VISIBLE);
                } else {
                    userItemviewHolder.iv_num.setVisibility(View.INVISIBLE);
                }
            } else {
                userItemviewHolder.iv_frame.setVisibility(View.INVISIBLE);
                userItemviewHolder.iv_num.setVisibility(View.INVISIBLE);
            }
            
            // Shows how many are still available: usecnt 5 with 2 selected shows "3".
            userItemviewHolder.tv_num.setText("" + (row.usecnt - row.selectednum));
            // Encodes index and item number; index 7 with item number 301 gives "tag_item-7-301".
            userItemviewHolder.llay_item.setTag("tag_item-" + rowid + "-" + row.itemno);
            llay_item = userItemviewHolder.llay_item;    
        }
        return llay_item;
    }
    
    /**
     * Uses the same kind-to-folder mapping as the collection adapter: "U", "R" or "P", and an
     * empty string for any other kind.
     */
    private String getPathFromItemKind(String fname) {
        String path = "";

        switch (mItemKind) {
        case "U":
            path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
            break;
        case "R":
            path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
            break;
        case "P":
            path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
            break;
        default:
            break;
        }

        return path;
    }
}
