/*
 * Feeds a list view with rows of three collection cells for a compose gacha screen. Each row is a
 * list of integers added through add. A negative first entry turns the row into a blank spacer;
 * otherwise each entry is an index into composedItemList, and a negative index leaves an invisible
 * placeholder that keeps the grid aligned. getView inflates a row once and builds a ViewHolder of
 * three cells sized from the screen width. On every call it puts each cell's cached card back into
 * its column and fills it through makeUserItem. getPathFromItemKind picks the image folder from
 * the item kind passed to the constructor.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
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

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class ComposeCollectionAdapter extends BaseAdapter{
    
    /**
     * Text size as a fraction of screen width; the name label uses 85% of it, so a 640-pixel
     * screen gives (int)(640*0.039*0.85) = 21 pixels.
     */
    public static final double FONT_RATE = 0.039;

    private LayoutInflater inflater;
    /**
     * One entry per list row, each holding column indices into composedItemList, or a negative
     * first value for a spacer row.
     */
    private List<List> items;
    List<ComposeGachaM.CollectionResultData.Item> composedItemList;
    private ImageCacheManager iconImageManager;
    private String itemkind = null; 
    
    /**
     * Cached per inflated row and stored as its tag, so views are looked up and sized only once
     * per row view.
     */
    public class ViewHolder {
        /**
         * One column cell: flay_col is the slot in the row layout, and flay_item is the separately
         * inflated card that gets placed into it.
         */
        public class UserItem {
            public FrameLayout flay_col;

            public FrameLayout flay_item;

            public ImageView iv_thumb;
            public TextView tv_name;
            
            public ImageView iv_frame;
            public ImageView iv_get;
        }

        public UserItem[] userItem;
        public LinearLayout llay_cols;
        public View v_blank;
  
    }
    
    public ComposeCollectionAdapter(Activity context, ImageCacheManager image_manager,  List<ComposeGachaM.CollectionResultData.Item> composedItemList, String itemkind) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<List>();

        this.composedItemList = composedItemList;
        this.iconImageManager = image_manager;
        this.itemkind = itemkind;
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
        DebugManager.printLog("------------ getView position=" + position + " -------------");
        
        View v = convertView;
        FrameLayout.LayoutParams fllp;
        ViewHolder viewHolder;
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
        
        if (v == null) {
            v = inflater.inflate(R.layout.itm_compose_user_item_row, null);
            viewHolder = new ViewHolder();
            viewHolder.llay_cols = (LinearLayout)v.findViewById(R.id.i_lay_cols);
            // The padding and every size below scale with the screen width in pixels; on a
            // 640-pixel screen the top padding is (int)12.8 = 12.
            viewHolder.llay_cols.setPadding(0, (int)(x_px * 0.02), 0, 0);

            viewHolder.v_blank = v.findViewById(R.id.i_view_blank);
            fllp = (FrameLayout.LayoutParams)viewHolder.v_blank.getLayoutParams();
            fllp.height = (int)(x_px * 0.2000);
            viewHolder.v_blank.setLayoutParams(fllp);
            
            // The shared row layout has a fourth column that this three-column grid never uses.
            FrameLayout flay_col = (FrameLayout)v.findViewById(R.id.i_lay_compose_item_col_4);
            flay_col.setVisibility(View.GONE);
            
            viewHolder.userItem = new ViewHolder.UserItem[3];
            for (int i=0; i<3; i++) {
                viewHolder.userItem[i] = viewHolder.new UserItem();
                // Column ids are computed by adding i to the first column id, so the row layout's
                // column ids must be consecutive and in order.
                viewHolder.userItem[i].flay_col = (FrameLayout)v.findViewById(R.id.i_lay_compose_item_col_1 + i);     
                viewHolder.userItem[i].flay_item = (FrameLayout)inflater.inflate(R.layout.itm_compose_collection_item, null);  
                viewHolder.userItem[i].iv_frame = (ImageView)viewHolder.userItem[i].flay_item.findViewById(R.id.i_img_frame);
                viewHolder.userItem[i].iv_thumb = (ImageView)viewHolder.userItem[i].flay_item.findViewById(R.id.i_img_thumb);
                viewHolder.userItem[i].tv_name = (TextView)viewHolder.userItem[i].flay_item.findViewById(R.id.i_txt_name);
                viewHolder.userItem[i].iv_get = (ImageView)viewHolder.userItem[i].flay_item.findViewById(R.id.i_img_get_label);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_frame.getLayoutParams();
                // At 640 pixels wide the frame becomes 192 by (int)252.03 = 252, and the thumbnail
                // below becomes 153 by 136.
                fllp.width = (int)(x_px * 0.3000);
                fllp.height = (int)(x_px * 0.3938);
                viewHolder.userItem[i].iv_frame.setLayoutParams(fllp);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_thumb.getLayoutParams();
                fllp.width = (int)(x_px * 0.2406);
                fllp.height = (int)(x_px * 0.2125);
                fllp.setMargins(0, (int)(x_px * 0.0650), 0, 0);
                viewHolder.userItem[i].iv_thumb.setLayoutParams(fllp);
                
                viewHolder.userItem[i].tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px*FONT_RATE*0.85));
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].tv_name.getLayoutParams();
                fllp.setMargins(0, 0, 0, (int)(x_px * 0.03));
                fllp.width = (int)(x_px * 0.2600);
                viewHolder.userItem[i].tv_name.setLayoutParams(fllp);
                
                fllp = (FrameLayout.LayoutParams)viewHolder.userItem[i].iv_get.getLayoutParams();
                fllp.width = (int)(x_px * 0.2844);
                fllp.height = (int)(x_px * 0.0844);
                viewHolder.userItem[i].iv_get.setLayoutParams(fllp);
            }
         
            v.setTag(viewHolder);
            
        } else {  
            viewHolder = (ViewHolder)v.getTag();
        }

        List itemrow = (List) getItem(position);
        if(itemrow != null) { 
            // A negative first index marks a spacer row: the columns are hidden and only the blank
            // view is shown, one fifth of the screen width tall.
            if ((Integer)itemrow.get(0) < 0) {
                viewHolder.llay_cols.setVisibility(View.GONE);
                viewHolder.v_blank.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llay_cols.setVisibility(View.VISIBLE);
                viewHolder.v_blank.setVisibility(View.GONE);
       
                for (int col=0; col<3; col++) {
                    // removeAllViews detaches the card added on the previous bind, because addView
                    // throws if the view still has a parent.
                    viewHolder.userItem[col].flay_col.removeAllViews();
                    int rowid = (Integer)itemrow.get(col);     

                    FrameLayout incLayout = makeUserItem(rowid, viewHolder.userItem[col]);
                    viewHolder.userItem[col].flay_col.addView(incLayout);    
                }
            }
        }
        return v;
     }

    /**
     * Fills the cached card for one index and returns that same card; it never inflates a new
     * view.
     */
    FrameLayout makeUserItem(int rowid, ViewHolder.UserItem userItemviewHolder) {
        FrameLayout flay_item;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        
        DebugManager.printLog("--------- makeUserItem rowid = " + rowid + " ---------");
        
        // A negative index makes the card invisible rather than gone, so it still takes up its
        // column's space.
        if (rowid < 0) {
            userItemviewHolder.flay_item.setVisibility(View.INVISIBLE);
            flay_item = userItemviewHolder.flay_item;   // 表示すべきアイテムがないときは、non表示でフェイクアイテムを作る
            
        } else {
            userItemviewHolder.flay_item.setVisibility(View.VISIBLE);
            ComposeGachaM.CollectionResultData.Item row = composedItemList.get(rowid);
            
            // The image name joins item number and type with an underscore; itemno 105 and
            // itemtype 2 give "105_2", which the kind-specific folder policy turns into a local
            // path.
            String fname = row.itemno + "_" + row.itemtype;
            String path = getPathFromItemKind(fname);
            
            if(path != null) {
                iconImageManager.findFromLocal(path, userItemviewHolder.iv_thumb, false);
            }
            
            // Collected items get the lit frame, the get label and a warm name color; all others
            // get the off frame, no label and a near-white name.
            if (row.hasGot()) {
                userItemviewHolder.iv_get.setVisibility(View.VISIBLE);
                userItemviewHolder.iv_frame.setImageResource(R.drawable.bgi_compose_collection_item);
                userItemviewHolder.tv_name.setTextColor(Color.rgb(0xf2, 0xa5, 0x2a));
            } else {
                userItemviewHolder.iv_get.setVisibility(View.GONE);
                userItemviewHolder.iv_frame.setImageResource(R.drawable.bgi_compose_collection_item_off);
                userItemviewHolder.tv_name.setTextColor(Color.rgb(0xf2, 0xf2, 0xf2));
            }

            userItemviewHolder.tv_name.setText(row.itemname);   
            flay_item = userItemviewHolder.flay_item;    
        }
        return flay_item;
    }
    
    /**
     * Maps the kind to a folder policy: "U" for item images, "R" for object images and "P" for
     * planet images. A null or any other kind returns an empty string.
     */
    private String getPathFromItemKind(String fname) {
        DebugManager.printLog("---- fname=" + fname + " itemkind=" + itemkind + " ----");
        
        String path = "";
        if (itemkind != null) {
            switch(itemkind) {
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
        }
        return path;
    }
}
