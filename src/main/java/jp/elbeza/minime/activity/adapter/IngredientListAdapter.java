/*
 * Shows ingredient stock for RecipeActivity as a grid with four tiles per list row. Each row in
 * items is a list of indices into ingredients.datas, and a negative index stands for an empty
 * cell. getView binds each index to a tile showing its image and count, and tags the tile for the
 * activity's shared click listener. When a row within the last five is bound and the ingredient
 * list's rowno has moved past the one last requested, the adapter asks the activity for more.
 * addData then merges the result into the shared ingredient list.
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
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.food.FoodM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class IngredientListAdapter extends BaseAdapter {
	
	/** コンテキスト */
	private final Activity context;	
    /**
     * Rows of ingredient indices; add appends rows, and nothing here removes them.
     */
    private List<List> items;
    /** レイアウトxml要素 */
    private LayoutInflater inflater;
    
    private ImageCacheManager iconImageManager;

	/**
	 * Tile sizes in pixels from the screen width: icons and thumbnails are 23% of it, and
	 * thumbnail height is a further 0.88 of that; a 1080-pixel screen gives 248 and 218.
	 */
	int iconsize;
	int thumbsize_x;
	int thumbsize_y;
	int getlabel_width;
	int getlabel_height;
	
	private FoodM.IngredientPublicList ingredients = null;

	/**
	 * rowno for which more data was last requested; -1 lets the first check pass.
	 */
	long showedRowno = -1;
	private RecipeActivity activity;

	    
	
	
	public IngredientListAdapter(Activity context, ImageCacheManager iconImageManager, FoodM.IngredientPublicList ingredients, RecipeActivity activity) {
		this.context = context;
        items = new ArrayList<List>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
		iconsize = (int)( PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		thumbsize_x = (int)( PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		thumbsize_y = (int)( PC_Variables.getDisplayMetrics(context).screenWidth * 0.23 * 0.88 );
		
		this.ingredients = ingredients;
		this.activity	 = activity;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int val) {
		// Negative or too-large positions give null.
		return (items == null || items.size() == 0 || val < 0 ? null : (items.size() < (val + 1) ? null : items.get(val)));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Each row needs at least four entries, since getView reads columns 0 to 3.
	 */
	public void add(List<Integer> list){
		items.add(list);
	}
	public void  addData(FoodM.IngredientPublicList newingredients) {
		// Merges a fetched page into the shared list that makeIngredienttem indexes into.
		ingredients.addData(newingredients);
	}


	@Override
	public View getView(final int actPosition, View convertView, final ViewGroup parent) {
        final View view;

        if(convertView == null) {
        	
            view = inflater.inflate(R.layout.itm_recipe_row, null);
            
            
            ViewHolder viewHolder = new ViewHolder();
            
            // Each column gets its own tile, inflated once per row view and kept in the holder for
            // reuse.
            viewHolder.item = new ViewHolder.Item[4];
            
            for(int i=0;i<4;i++){
            	
            	viewHolder.item[i] = viewHolder.new Item();
            	// Column frames are found by adding i to the first column's id, which depends on
            	// the four ids being consecutive.
            	viewHolder.item[i].layItemCol = (FrameLayout) view.findViewById(R.id.i_lay_recipe_row_col_0 + i);
            	
    			viewHolder.item[i].layItem = (LinearLayout) inflater.inflate( R.layout.ico_recipe_stock_item_x, null );

    			viewHolder.item[i].layRecipeStockItemBg = (FrameLayout) viewHolder.item[i].layItem.findViewById(R.id.i_lay_recipe_stock_item_bg);
    			viewHolder.item[i].layRecipeStockItemNum = (FrameLayout) viewHolder.item[i].layItem.findViewById(R.id.i_lay_recipe_stock_item_num);
    			viewHolder.item[i].layRecipeStockItemImg = (FrameLayout) viewHolder.item[i].layItem.findViewById(R.id.i_lay_recipe_stock_item_img);
    			viewHolder.item[i].txtRecipeStockItemNum = (TextView) viewHolder.item[i].layItem.findViewById(R.id.i_txt_recipe_stock_item_num);
    			viewHolder.item[i].imgRecipeStockItemImg = (ImageView) viewHolder.item[i].layItem.findViewById(R.id.i_img_recipe_stock_item_img);
    			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)viewHolder.item[i].layRecipeStockItemBg.getLayoutParams();
    	        lparams.height = iconsize;
    	        
    	        viewHolder.item[i].layRecipeStockItemBg.setLayoutParams(lparams);
    	        
    	        lparams = (LinearLayout.LayoutParams)viewHolder.item[i].layRecipeStockItemNum.getLayoutParams();
    	        lparams.height = (int)( PC_Variables.getDisplayMetrics(context).screenWidth * 0.047 );
    	        
    	        viewHolder.item[i].layRecipeStockItemNum.setLayoutParams(lparams);
    	        
    	        FrameLayout.LayoutParams lpframe = (FrameLayout.LayoutParams)viewHolder.item[i].layRecipeStockItemImg.getLayoutParams();
    	        
    	        lpframe.width = iconsize;
    	        lpframe.height = iconsize;
    	        
    	        viewHolder.item[i].layRecipeStockItemImg.setLayoutParams(lpframe);
    	        // text size 修正
				viewHolder.item[i].txtRecipeStockItemNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)( ( PC_Variables.getDisplayMetrics(context).screenWidth * ( 1.0 / 640.0 ) ) * 24 * (1.0) ));
         
    	        lpframe = (FrameLayout.LayoutParams)viewHolder.item[i].imgRecipeStockItemImg.getLayoutParams();
    	        
    	        lpframe.width = thumbsize_x;
    	        lpframe.height = thumbsize_y;
    	        lpframe.setMargins(0, (int)(PC_Variables.getDisplayMetrics(context).screenWidth * 0.02), 0, 0);
    	        
                viewHolder.item[i].imgRecipeStockItemImg.setLayoutParams(lpframe);
    	        
    	        // All tiles share the activity's click listener; only the tag set in
    	        // makeIngredienttem differs between them.
    	        viewHolder.item[i].layItem.setOnClickListener(activity.ingredientOnClickListener);
            }
            
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
        }
        
        final ViewHolder holder = (ViewHolder) view.getTag();
		
		List<Integer> itemrow = items.get(actPosition);

		
       if(itemrow != null) {
            for (int col = 0; col< 4; col++) {
            	// The column is emptied before the held tile is added back, because a view can
            	// have only one parent.
            	holder.item[col].layItemCol.removeAllViews();
            	int rowid = itemrow.get(col);
            	LinearLayout inc = makeIngredienttem(rowid, holder.item[col]);
    			
            	holder.item[col].layItemCol.addView(inc);
            }
            
            // 末尾付近で次ページのアイテムを取得
            if(ingredients.rowno > showedRowno && actPosition >= (this.getCount() - 5 ) ) {
            	// Recording rowno before the request makes it fire once per rowno; with 12 rows,
            	// binding position 7 or later triggers it.
            	showedRowno = ingredients.rowno;
            	activity.getNewIngredientListJson();
            }
        }
        

        return view;
	}
	
	LinearLayout makeIngredienttem(int rowid, ViewHolder.Item itemviewHolder) {
        LinearLayout rowview;

            if(rowid < 0){
            	// Empty cell: the count is hidden and the tag and image are cleared, so a recycled
            	// tile shows nothing from its last use.
            	itemviewHolder.txtRecipeStockItemNum.setVisibility(View.GONE);
         
            	itemviewHolder.layItem.setTag(null);
            	itemviewHolder.imgRecipeStockItemImg.setImageBitmap(null);
            	rowview = itemviewHolder.layItem;
            } else {
        		
            	String num_suf =  context.getResources().getString(R.string.l_recipe_item_num_suf);
            	FoodM.IngredientList row =  ingredients.datas.get(rowid);
            	String path = PC_ItemFolderPolicy.objectImagePathWithName(row.fname);
        		// If the policy gives no path, the tile keeps whatever image it had.
        		if (path != null) {
        			iconImageManager.findFromLocal( path,  itemviewHolder.imgRecipeStockItemImg, false);
				} 
        		itemviewHolder.txtRecipeStockItemNum.setText( num_suf + " " + row.count);
        		itemviewHolder.txtRecipeStockItemNum.setVisibility(View.VISIBLE);
        		// The tag carries the row index and item number; for example, index 3 and item
        		// number 1001 give tag_ingredient_item-3-1001.
        		itemviewHolder.layItem.setTag("tag_ingredient_item-" + rowid +  "-" + row.itemno );
        		rowview = itemviewHolder.layItem;
            }
               
            return rowview;
	}

	//このアダプタで使用する項目を保持するViewHolder
	public class ViewHolder {
		
		//行の各列となるアイテム
			public Item[] item;
				/**
				 * Views of one tile: the column frame in the row, plus the inflated tile with its
				 * background, count and image parts.
				 */
				public class Item {
		            public FrameLayout layItemCol;
		            public LinearLayout layItem;
		            public FrameLayout layRecipeStockItemBg;
		            public FrameLayout layRecipeStockItemNum;
		            public FrameLayout layRecipeStockItemImg;
		            public TextView txtRecipeStockItemNum;
		            public ImageView imgRecipeStockItemImg;
				}
        
	}
	
	
}
