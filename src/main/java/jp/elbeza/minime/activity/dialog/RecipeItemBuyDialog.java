/*
 * Runs a purchase popup for a single item. prepare copies the item's fields from a Bundle, resets
 * the quantity to 1 and caps it at 10 for type "food" or 1 for any other type. onAttachedToWindow
 * then builds the scaled background, sizes the widgets from the screen width, and shows the icon,
 * name, total price and quantity, so it reads the fields prepare set. The minus and plus buttons
 * keep the quantity between 1 and the cap and refresh the total. The buy button sends one entry
 * per unit to CommonListActivity through the owner activity, then closes the dialog.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

public class RecipeItemBuyDialog extends AbstractCommonDialog {
	
    /**
     * Bundle keys that prepare reads; a caller must store each item field under the matching key
     * before passing the Bundle in.
     */
    public static final String DATA_NAME = "recipeitembuy_name";
    public static final String DATA_ID = "recipeitembuy_id";
    public static final String DATA_PRICE = "recipeitembuy_price";
    public static final String DATA_TYPE = "recipeitembuy_type";
    public static final String DATA_OWNNUM = "recipeitembuy_ownnum";
    public static final String DATA_ITEMTYPE = "recipeitembuy_itemtype";
    
    /**
     * Quantity cap used when the item type is exactly "food".
     */
    private static final int MAX_BUY_FOOD_NUM = 10;
    /**
     * Quantity cap for every non-food type, so the plus button can never raise the quantity above
     * 1 for those items.
     */
    private static final int MAX_BUY_COOKER_NUM = 1;
    
    /**
     * Cleared at the start of every buy tap, so a second tap never carries over entries from the
     * first one.
     */
    private ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
    
	String name = "";
	int id = 0;
	int price = 0;
	String type = "";
	int ownnum = 0;
	String itemtype = "";
	
	/**
	 * Quantity chosen by the user, always kept within 1..max_buynum by the two counter listeners.
	 */
	int buynum = 1;
	int max_buynum = 1;
	
	/**
	 * Kept so the buy listener can build its Intent, since that listener only receives the clicked
	 * View.
	 */
	private Context dcontext;
	
	
	public RecipeItemBuyDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_recipe_buy_item);
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
		
		findViewById(R.id.i_btn_itemnum_dec).setOnClickListener(decButtonListener);
		findViewById(R.id.i_btn_itemnum_inc).setOnClickListener(incButtonListener);
		findViewById(R.id.i_btn_itembuy).setOnClickListener(buyButtonListener);
		
		dcontext = context;
		
    	// Logs an analytics event once per dialog construction, not once per showing.
    	FlurryAgent.logEvent(getString(R.string.f_show_ingredientshop));
	}
	
    @Override
    public void prepare(Bundle data) {
        super.prepare(data);
        
        // Resets the quantity so a dialog that is prepared again starts at 1 instead of the last
        // chosen count.
        buynum = 1;
        
        // Bundle.getInt returns 0 for a missing key, so a missing id or price becomes 0 rather
        // than failing.
        id = data.getInt(DATA_ID);
        name = data.getString(DATA_NAME);
        price = data.getInt(DATA_PRICE);
        type = data.getString(DATA_TYPE);
        ownnum = data.getInt(DATA_OWNNUM);
        itemtype = data.getString(DATA_ITEMTYPE);
        
        // DATA_TYPE must be present, because a null type throws at equals. The match is exact and
        // case-sensitive, so "Food" gets the cap of 1.
        if (type.equals("food")){
        	max_buynum = MAX_BUY_FOOD_NUM;
        }
        else {
        	max_buynum = MAX_BUY_COOKER_NUM;
        }
        
    }

    /**
     * Builds the image name from the id (id 123 gives "123_object") and resolves it through
     * PC_ItemFolderPolicy. It shows nothing when the inherited cacheManager is null.
     */
    public void showItemIcon(){
		String   fname;
    	fname = "" + id + "_object";
    	if (cacheManager == null)
    		return;
    	
    	ItemThumbView itv = (ItemThumbView)findViewById(R.id.i_img_food);
    	cacheManager.findFromLocal(PC_ItemFolderPolicy.objectImagePathWithName(fname), itv.getThumbImageView(), true, true, 0, 0);
   }
    
    /**
     * The price label shows the total, not the unit price. For example, a price of 150 and a
     * quantity of 3 display 450.
     */
    public void showItemDetail(){
    	((TextView)findViewById(R.id.i_txt_item_name)).setText(name);
    	((TextView)findViewById(R.id.i_txt_item_price)).setText("" + (price * buynum));
    	((TextView)findViewById(R.id.i_txt_buy_num)).setText("" + buynum);    	
    }
	
    /**
     * At quantity 1 the tap is ignored, so the quantity never drops below 1.
     */
    private View.OnClickListener decButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (buynum > 1){
				buynum --;
				((TextView)findViewById(R.id.i_txt_buy_num)).setText("" + buynum);
		    	((TextView)findViewById(R.id.i_txt_item_price)).setText("" + (price * buynum));
			}
		}
    };

    /**
     * Stops at max_buynum. With a cap of 10 the eleventh tap does nothing.
     */
    private View.OnClickListener incButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (buynum < max_buynum){
				buynum ++;
				((TextView)findViewById(R.id.i_txt_buy_num)).setText("" + buynum);
		    	((TextView)findViewById(R.id.i_txt_item_price)).setText("" + (price * buynum));
			}
		}
    };

    private View.OnClickListener buyButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Builds exactly buynum identical entries. Buying 3 units of item 7 produces three
			// entries with itemno 7, each carrying the unit price and ownnum as count.
			shoppingList.clear();
			
			Intent intent = new Intent(dcontext, CommonListActivity.class);
			boolean isfood = false;
			// Uses the same exact "food" test as prepare, so the cap and this flag always agree.
			if (type.equals("food")) isfood = true;
			
			// one shopping list entry per unit bought
			for (int i = 0;i < buynum;i ++){
				CommonItemM each_item;
				
				each_item = new CommonItemM();
				
				each_item.count = ownnum;
				each_item.price = price;
				each_item.ui_checked = true;
				each_item.itemno = id;
				each_item.itemtype = itemtype;
				each_item.btype = "R";
				each_item.itemname = name;
				each_item.newyn = "N";
				
				shoppingList.add(each_item);
			}
			
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
	        // The ArrayList goes in through the Serializable overload of putExtra.
	        intent.putExtra("ba_shopping_list", shoppingList);
	        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
	        intent.putExtra("ba_shop_is_food", isfood);
	        intent.putExtra("ba_shop_mode", true);
			
			// Needs an owner activity. The result comes back to that activity under request code
			// REQ_CODE_CONFIRM_PURCHASE.
			getOwnerActivity().startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_PURCHASE);
			
			// Closes the dialog only after the activity launch has been requested.
			dismiss();
		}
	
    };

    
    
    /**
     * Sizes every part as a fraction of the screen width, including heights, so proportions do not
     * depend on screen height. On a 640 px wide screen the popup is 512 x 545 (640 x 0.8 and 640 x
     * 0.8516 truncated).
     */
    private void fitDialogSize(){
    	int x_px;
    	
    	x_px  = PC_Variables.getDisplayMetrics(null).screenWidth;
    	
        FrameLayout fl = (FrameLayout) this.findViewById(R.id.i_lay_pop);
        ViewGroup.LayoutParams vglp = fl.getLayoutParams();       
        // The (int) casts truncate, so sizes round down.
        vglp.width = (int)(x_px * 0.8);
        vglp.height = (int)(x_px * 0.8516);
        fl.setLayoutParams(vglp);
        fl = null;
        
        Button btn = (Button) this.findViewById(R.id.i_btn_close);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();        
        fllp.width = (int) (x_px * 0.1125);
        fllp.height = (int) (x_px * 0.1219);
        btn.setLayoutParams(fllp);
        btn = null;
    	
        ItemThumbView itv = (ItemThumbView) this.findViewById(R.id.i_img_food);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();        
        lllp.width = (int) (x_px * 0.2406);
        lllp.height = (int) (x_px * 0.2125);
        lllp.setMargins(0, 0, 0, (int) (x_px * 0.0350));
        itv.setLayoutParams(lllp);
        itv = null;
        
        FrameLayout fl1 = (FrameLayout) this.findViewById(R.id.i_lay_buy_num_controller);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) fl1.getLayoutParams();        
        lllp1.width = (int) (x_px * 0.4344);
        lllp1.height = (int) (x_px * 0.1125);
        lllp1.setMargins(0, (int) (x_px * 0.03), 0, (int) (x_px * 0.03));
        fl1.setLayoutParams(lllp1);
        fl1 = null;
        
        // The decrement and increment buttons get identical sizes so the counter looks symmetric.
        Button btn1 = (Button) this.findViewById(R.id.i_btn_itemnum_dec);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();        
        fllp1.width = (int) (x_px * 0.1219);
        fllp1.height = (int) (x_px * 0.1125);
        btn1.setLayoutParams(fllp1);
        
        btn = (Button) this.findViewById(R.id.i_btn_itemnum_inc);
        fllp1 = (FrameLayout.LayoutParams) btn.getLayoutParams();        
        fllp1.width = (int) (x_px * 0.1219);
        fllp1.height = (int) (x_px * 0.1125);
        btn.setLayoutParams(fllp1);
         
        TextView tv = (TextView) this.findViewById(R.id.i_txt_buy_num);
        // 0.0015625 is 1/640, so the size is 40 px on a 640 px wide screen and 67 px on a 1080 px
        // screen (67.5 truncated).
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.0015625 * 40));
    	        
        btn = (Button) this.findViewById(R.id.i_btn_itembuy);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();        
        lllp.width = (int) (x_px * 0.4344);
        lllp.height = (int) (x_px * 0.1218);
        btn.setLayoutParams(lllp);
        
        ImageView ivt;
        ivt = (ImageView) this.findViewById(R.id.i_img_dona);
        lllp = (LinearLayout.LayoutParams) ivt.getLayoutParams();        
        lllp.width = (int) (x_px * 0.0578);
        lllp.height = (int) (x_px * 0.0531);
        lllp.setMargins((int) (x_px * 0.0100), 0, 0, 0);
        ivt.setLayoutParams(lllp);
        
        tv = (TextView) this.findViewById(R.id.i_txt_item_name);
        // Name and price share one text size: 24 px at a width of 640, scaled the same way.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.0015625 * 24));
         
        tv = (TextView) this.findViewById(R.id.i_txt_item_price);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.0015625 * 24));

    }
    
    /**
     * Scales a framed background built from image pieces. Corners get both dimensions, the top and
     * bottom middles get only a height, and the side middles only a width, so the layout stretches
     * them along the other axis. Returns the same view it was given.
     */
    private View fitLayoutBg(View content){
    	
        LinearLayout ll;
        LinearLayout.LayoutParams lllp;
        FrameLayout.LayoutParams fllp;
        ImageView iv;
        int x_px;

        x_px  = PC_Variables.getDisplayMetrics(null).screenWidth;
    	
        // The bg_popup panel's parent in the inflated layout must be a FrameLayout, or the cast to
        // FrameLayout.LayoutParams fails.
        ll = (LinearLayout) content.findViewById(R.id.bg_popup);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        
        // The panel is slightly smaller than the 0.8 x 0.8516 outer popup set in fitDialogSize.
        fllp.width = (int) (x_px * 0.7625);
        fllp.height = (int) (x_px * 0.8234);
        ll.setLayoutParams(fllp);
        ll = null;

        // top
        iv = (ImageView) content.findViewById(R.id.bg_popup_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        lllp.height = (int) (x_px * 0.0344);
        iv.setLayoutParams(lllp);

        iv = (ImageView) content.findViewById(R.id.bg_popup_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (x_px * 0.0344);
        iv.setLayoutParams(lllp);

        iv = (ImageView) content.findViewById(R.id.bg_popup_rt);        
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        lllp.height = (int) (x_px * 0.0344);
        iv.setLayoutParams(lllp);


        // center
        iv = (ImageView) content.findViewById(R.id.bg_popup_ml);        
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        iv.setLayoutParams(lllp);

        iv = (ImageView) content.findViewById(R.id.bg_popup_mr);        
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        iv.setLayoutParams(lllp);


        // bottom
        iv = (ImageView) content.findViewById(R.id.bg_popup_lb);
        // The bottom row is about twice as tall as the top row (0.0719 against 0.0344).
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        lllp.height = (int) (x_px * 0.0719);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) content.findViewById(R.id.bg_popup_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (x_px * 0.0719);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) content.findViewById(R.id.bg_popup_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (x_px * 0.0344);
        lllp.height = (int) (x_px * 0.0719);
        iv.setLayoutParams(lllp);

    	return content;
    }
    
    @Override
    public void onAttachedToWindow() {
        // Needs an owner activity for the inflater. It then builds the background before sizing
        // and finally shows the data prepared earlier.
        super.onAttachedToWindow();

        LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout fl_bg = (FrameLayout)this.findViewById(R.id.i_lay_bg);
     
        // Clears earlier children so that attaching again replaces the background instead of
        // stacking a second copy.
        fl_bg.removeAllViews();
        View v = inflater.inflate(R.layout.pop_common_bg, null);
        v = fitLayoutBg(v);
        fl_bg.addView(v);
        
        fl_bg = null;
        v = null;
        inflater = null;

        // Runs after the background is in place and before the icon and text are filled in.
        fitDialogSize();

        showItemIcon();
        
        showItemDetail();

    }

    @Override
    public void finalize() {
        super.finalize();
    }
}
