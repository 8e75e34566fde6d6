/*
 * Adapter that turns a list of CommonItemM records into rows of the itm_shopping layout for a
 * shopping or purchase list. getView inflates a row only when no recycled view is passed in,
 * scales that new row to the screen width through fitLayout, and caches its widgets in a
 * ViewHolder kept as the row tag. It then binds the item, choosing which price, count, error and
 * check widgets show from isShoppingList, inShop, buyItemType and the item's own fields. For plant
 * items in a shopping list, clicks on the plus icon go to ShoppingListHandler.onItemClick. inShop
 * is read both when a row is first sized and on every bind, so setInShop affects rows sized or
 * bound after the call.
 */
package jp.elbeza.minime.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.ShoppingListHandler;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

public class PurchaseAdapter extends BaseAdapter {

	/**
	 * Text sizes are the screen width times this ratio times a per-widget factor; on a 720 px
	 * screen the item name gets 720 × 0.039 × 1.2 = 33.7, truncated to 33 px.
	 */
	public static final double FONT_RATE = 39.0/1000f;
	
	private LayoutInflater inflater;
	
	private ArrayList<CommonItemM> list;
	
	private PC_Variables.ITEM_TYPE buyItemType;	
	
	private Context context;
	
	/**
	 * Assigned only by the handler-based constructor; clickListener forwards plus-icon clicks to
	 * it.
	 */
	private ShoppingListHandler handler;
	
	/**
	 * Chosen by the caller; together with inShop and buyItemType it decides which widgets a row
	 * shows.
	 */
	private boolean isShoppingList;
	
	/**
	 * Defaults to false until setInShop is called.
	 */
	private boolean inShop;
	
	private ImageCacheManager iconImageManager;
	
	public PurchaseAdapter(ShoppingListHandler handler,
							ArrayList<CommonItemM> list,
							boolean isShopping,
							PC_Variables.ITEM_TYPE buyItemType,
							ImageCacheManager iconImageManager)
	{
		// The inflater and the context both come from the handler's base context.
		inflater = LayoutInflater.from(handler.getBaseContext());
		this.list = list;
		this.iconImageManager = iconImageManager;
		this.isShoppingList = isShopping;
		this.buyItemType = buyItemType;
		this.context = handler.getBaseContext();
		this.handler = handler;
	}
	
	public PurchaseAdapter(Context context,
			ArrayList<CommonItemM> list,
			boolean isShopping,
			PC_Variables.ITEM_TYPE buyItemType,
			ImageCacheManager iconImageManager)
	{
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.iconImageManager = iconImageManager;
		this.isShoppingList = isShopping;
		this.buyItemType = buyItemType;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list range throw from ArrayList.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// fitLayout runs only on this fresh-inflation path, so each row is sized once and a
			// recycled row keeps the inShop-dependent margin it got when it was first created.
			convertView = inflater.inflate(R.layout.itm_shopping, null);
			convertView = fitLayout(convertView);
			viewHolder = new ViewHolder();
			
			// Check
			viewHolder.btnCheck = convertView.findViewById(R.id.i_btn_check);
			// Shipping Price
			viewHolder.layShippingPrice = convertView.findViewById(R.id.i_lay_shipping_price);
			// Purchase
			viewHolder.layPurchasePrice = convertView.findViewById(R.id.i_lay_purchase_price);
			
			viewHolder.txtShippingPrice = (TextView)convertView.findViewById(R.id.i_txt_shipping_price);
			viewHolder.txtShippingTag = (TextView)convertView.findViewById(R.id.i_txt_l_shipping_price);
			viewHolder.txtErrMsg = (TextView)convertView.findViewById(R.id.i_txt_error_message);
			viewHolder.txtErrHave = (TextView)convertView.findViewById(R.id.i_txt_error_already_have);
			viewHolder.txtPriceTag = (TextView)convertView.findViewById(R.id.i_txt_purchase_price_tag);
			viewHolder.txtItemName = (TextView)convertView.findViewById(R.id.i_txt_item_name);
			viewHolder.txtPrice = (TextView)convertView.findViewById(R.id.i_txt_purchase_price);
			viewHolder.txtItemCnt = (TextView)convertView.findViewById(R.id.i_txt_item_total_count);
			viewHolder.imgItemPic = (ItemThumbView)convertView.findViewById(R.id.i_img_item_pic);
			viewHolder.imgPlus = (ImageView) convertView.findViewById(R.id.i_img_plus_seed_count);
			viewHolder.imgRecipeCategoryDigi = (RelativeLayout) convertView.findViewById(R.id.i_lay_stomachpoint_number);
			
			// The holder sits in the untagged slot; the plus icon below uses keyed tags, so the
			// two do not clash.
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CommonItemM item = (CommonItemM)getItem(position);
		
		// Only plant items in a shopping list show the plus icon. The row view, parent and
		// position are stored on the icon so clickListener can rebuild the onItemClick arguments;
		// they are rewritten on every bind, so a recycled icon reports its current position.
		if(buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && isShoppingList) {
			viewHolder.imgPlus.setVisibility(View.VISIBLE);
			viewHolder.imgPlus.setOnClickListener(clickListener);
			viewHolder.imgPlus.setTag(R.id.TAG_SHOPLIST_VIEW, convertView);
			viewHolder.imgPlus.setTag(R.id.TAG_SHOPLIST_PARENT, parent);
			viewHolder.imgPlus.setTag(R.id.TAG_SHOPLIST_POSITION, position);
		} else {
			if(isShoppingList) {
				viewHolder.imgPlus.setVisibility(View.GONE);
			} else {
				viewHolder.imgPlus.setVisibility(View.GONE);
			}
		}
		
		// Builds the icon file name as itemno, an underscore, then the type, where "hair" becomes
		// "thair"; itemno 12 with type "hair" gives "12_thair", and with type "shoes" gives
		// "12_shoes".
		String fname = (item.itemno + "_");
		if(TextUtils.equals(item.itemtype, "hair")){
			fname += "thair";
		}else{
			fname += item.itemtype;
		}
		
		// The thumbnail, the stomach-point digits and the gumball badge are handled only when
		// btype is non-empty; an empty btype just hides the digits.
		if(!TextUtils.isEmpty(item.btype)){
			
			String path = PC_ItemFolderPolicy.getPathByBtype(item.btype, fname);
			
			DebugManager.printLog(path);
			
			// A null path from the folder policy skips the image load.
			if(path != null) {
				iconImageManager.findFromLocal(
						path, 
						viewHolder.imgItemPic.getThumbImageView(), 
						true, 
						true, 
						0, 
						0);
			}
			
			if(item.stomachpoint > 0) {
				viewHolder.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);
				ImageUtil.digitToImage(context, viewHolder.imgRecipeCategoryDigi, item.stomachpoint);
			} else {
				viewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
			}
			
			viewHolder.imgItemPic.setGumballIcon(item.isGumball);
		}
		else{
			viewHolder.imgRecipeCategoryDigi.setVisibility(View.GONE);
		}
		
		// Gumball items get the no_gift image on the check widget and show the blinder layer over
		// the row.
		if (item.isGumball) {
			
			((ImageView)viewHolder.btnCheck).setImageResource(R.drawable.no_gift);
			
			convertView.findViewById(R.id.i_lay_blinder).setVisibility(View.VISIBLE);
			
		}
		
		// Every bind first resets the messages, the count and the check widget, because a recycled
		// row may still show the previous item's state.
		viewHolder.txtItemName.setText(item.itemname);
		viewHolder.txtPrice.setText(""+item.price);
		viewHolder.txtErrMsg.setVisibility(View.GONE);
		viewHolder.txtErrHave.setVisibility(View.GONE);
		viewHolder.txtItemCnt.setVisibility(View.GONE);
		viewHolder.btnCheck.setVisibility(View.VISIBLE);
		if(inShop) {
			
			// In a shop, a non-shopping list shows the shipping layout with a fixed price of "0".
			if(!isShoppingList) {
				
				/** SHOPPING LIST > SHIPPING PRICE */
				viewHolder.layShippingPrice.setVisibility(View.VISIBLE);
				viewHolder.txtShippingPrice.setText("0");
				viewHolder.txtErrMsg.setVisibility(View.GONE);
				
			}
			else {
				
				/** PURCHASE > PURCHASE PRICE */
				viewHolder.txtItemCnt.setVisibility(View.VISIBLE);
				// The count label defaults to "1 ". An owned non-plant item shows the
				// already-owned notice, while an owned plant shows its owned count instead.
				viewHolder.txtItemCnt.setText("1 ");
				viewHolder.txtErrMsg.setVisibility(View.GONE);
				if(item.count > 0 && buyItemType != PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
					viewHolder.txtErrHave.setVisibility(View.VISIBLE);
					viewHolder.txtErrHave.setText(R.string.m_already_owned);
				} else if(item.count > 0 && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
					viewHolder.txtItemCnt.setText(item.count + " ");
					
					int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
					// Margins are given in units of a 640 px wide screen; on 1080 px, SCR_WIDTH is
					// 1.6875 and 183 units become 308 px.
					final double SCR_WIDTH = x_px / 640f;
					LayoutUtil.setMargin(
							LayoutUtil.LayoutType.FRAME,
							viewHolder.layPurchasePrice,
							(int)(183 * SCR_WIDTH),
							LayoutUtil.NONE_PARAM,
							LayoutUtil.NONE_PARAM,
							LayoutUtil.NONE_PARAM);
				}
				viewHolder.txtPriceTag.setVisibility(View.GONE);
				viewHolder.txtShippingPrice.setVisibility(View.GONE);
				viewHolder.txtShippingTag.setVisibility(View.GONE);
				
			}
			
			// A present flag of exactly "N" hides both price layouts and the check widget, shows
			// the can't-send message and clears ui_checked on the item object itself, so the
			// unchecked state stays in the list after the row scrolls away.
			if(item.presentyn != null && item.presentyn.equals("N")) {
				
				/** PRESENT CHECK */
				viewHolder.layShippingPrice.setVisibility(View.GONE);
				viewHolder.layPurchasePrice.setVisibility(View.GONE);
				viewHolder.txtErrMsg.setVisibility(View.VISIBLE);
				viewHolder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
				item.ui_checked = false;
				viewHolder.btnCheck.setVisibility(View.GONE);
				
			}
			
		}
		else {
			
			// Outside a shop, any non-empty present flag that isPresent rejects gives the same
			// message and clears ui_checked, but leaves the check widget visible.
			if(!TextUtils.isEmpty(item.presentyn)&&!item.isPresent()) {
				
				/** PRESENT CHECK */
				viewHolder.layShippingPrice.setVisibility(View.GONE);
				viewHolder.layPurchasePrice.setVisibility(View.GONE);
				viewHolder.txtErrMsg.setVisibility(View.VISIBLE);
				viewHolder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
				item.ui_checked = false;
				
			}
			else if(item.count > 0) {
				
				/** SHIPPING PRICE */
				viewHolder.txtShippingPrice.setVisibility(View.VISIBLE);
				viewHolder.layPurchasePrice.setVisibility(View.GONE);
				viewHolder.txtErrMsg.setVisibility(View.GONE);
				String shippingPrice = "" + item.price;
				DebugManager.printError("shippingPrice : " + shippingPrice);
				viewHolder.txtShippingPrice.setText(shippingPrice);
				
			}
			else {
				
				/** CAN NOT GIVE LAST 1 ITEM */
				viewHolder.layShippingPrice.setVisibility(View.GONE);
				viewHolder.layPurchasePrice.setVisibility(View.GONE);
				viewHolder.txtErrMsg.setVisibility(View.VISIBLE);
				viewHolder.txtErrMsg.setText(R.string.m_cant_give_last_one);
				
			}
		}
		// This runs after the branches above, so an item they unchecked is shown unselected.
		viewHolder.btnCheck.setSelected(item.ui_checked);
		
		return convertView;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// The plus icon's own view id is passed as the id argument, letting the handler tell
			// this click apart from a normal row click.
			handler.onItemClick((AdapterView<?>) v.getTag(R.id.TAG_SHOPLIST_PARENT),
								(View) v.getTag(R.id.TAG_SHOPLIST_VIEW),
								(Integer) v.getTag(R.id.TAG_SHOPLIST_POSITION),
								v.getId());
			
		}
	};
	
	public void setInShop(boolean inShop) {
		// Rows already on screen pick up the new value only when they are bound again.
		this.inShop = inShop;
	}
	
	private View fitLayout(View v){
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		// All sizes scale with the screen width; pixel constants are multiplied by width / 640, so
		// on 720 px they grow by 1.125.
		final double SCR_WIDTH = x_px / 640f;
		int margin = 0;
		
		/***** item icon *****/
		FrameLayout layItemPic = (FrameLayout) v.findViewById(R.id.i_lay_item_pic);
		// Each cast assumes the widget's parent type in itm_shopping; changing that layout's
		// containers breaks these casts.
		LinearLayout.LayoutParams lllpLayItemPic = (LinearLayout.LayoutParams)layItemPic.getLayoutParams();
		// On 720 px the icon frame and the thumbnail become 173 × 153 px, each with a 5-unit left
		// margin.
		lllpLayItemPic.width = (int)(x_px * 0.2406);
		lllpLayItemPic.height = (int)(x_px * 0.2125);
		lllpLayItemPic.setMargins((int)(5 * SCR_WIDTH), 0, 0, 0);
		layItemPic.setLayoutParams(lllpLayItemPic);
		
		ItemThumbView imgItemPic = (ItemThumbView) v.findViewById(R.id.i_img_item_pic);
		FrameLayout.LayoutParams fllpImgItemPic = (FrameLayout.LayoutParams)imgItemPic.getLayoutParams();
		fllpImgItemPic.width = (int)(x_px * 0.2406);
		fllpImgItemPic.height = (int)(x_px * 0.2125);
		fllpImgItemPic.setMargins((int)(5 * SCR_WIDTH), 0, 0, 0);
		imgItemPic.setLayoutParams(fllpImgItemPic);
		
		
		/***** item name frame *****/
		LinearLayout layRight = (LinearLayout) v.findViewById(R.id.i_lay_right);
		LinearLayout.LayoutParams lllpLayRight = (LinearLayout.LayoutParams)layRight.getLayoutParams();
		lllpLayRight.setMargins((int)(x_px * 0.015), 0, 0, 0);
		layRight.setLayoutParams(lllpLayRight);
		
		/** ITEM NAME */
		TextView txtItemName = (TextView) v.findViewById(R.id.i_txt_item_name);
		txtItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.2));
		
		/***** price info frame *****/
		/** PRICE INFO */
		FrameLayout layPriceInfo = (FrameLayout) v.findViewById(R.id.i_lay_price_info);
		LinearLayout.LayoutParams lllpLayPriceInfo = (LinearLayout.LayoutParams)layPriceInfo.getLayoutParams();
		lllpLayPriceInfo.setMargins(0, (int)(x_px * 0.008), 0, 0);
		layPriceInfo.setLayoutParams(lllpLayPriceInfo);
		
		/** ERROR MESSAGE */
		TextView txtErrMsg = (TextView) v.findViewById(R.id.i_txt_error_message);
		txtErrMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		FrameLayout.LayoutParams fllpTxtErrMsg = (FrameLayout.LayoutParams)txtErrMsg.getLayoutParams();
		fllpTxtErrMsg.setMargins(0, (int)(x_px * 0.008), 0, 0);
		txtErrMsg.setLayoutParams(fllpTxtErrMsg);
		// Error message padding is 0.2% of the width, so on 720 px it is 1 px on each side.
		margin = (int)(x_px * 0.002);
		txtErrMsg.setPadding(margin, margin, margin, margin);
		
		/** ITEM COUNT */
		TextView txtItemCnt = (TextView) v.findViewById(R.id.i_txt_item_total_count);
		txtItemCnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		
		RelativeLayout.LayoutParams rllpTxtItemCnt = (RelativeLayout.LayoutParams)txtItemCnt.getLayoutParams();
		// The count label becomes 116 × 38 units, with 15 units of right padding.
		rllpTxtItemCnt.width = (int)(116 * SCR_WIDTH);
		rllpTxtItemCnt.height = (int)(38 * SCR_WIDTH);
		rllpTxtItemCnt.setMargins(0, (int)(x_px * 0.008), 0, 0);
		txtItemCnt.setLayoutParams(rllpTxtItemCnt);
		
		margin = (int)(15 * SCR_WIDTH);
		txtItemCnt.setPadding(0, 0, margin, 0);
		
		/** SHIPPING PRICE TAG */
		TextView txtLShippingPrice = (TextView) v.findViewById(R.id.i_txt_l_shipping_price);
		txtLShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		
		/** SHIPPING PRICE */
		TextView txtShippingPrice = (TextView) v.findViewById(R.id.i_txt_shipping_price);
		txtShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		
		LinearLayout.LayoutParams lllpTxtShippingPrice = (LinearLayout.LayoutParams)txtShippingPrice.getLayoutParams();
		lllpTxtShippingPrice.setMargins((int)(x_px * 0.02), 0, 0, 0);
		txtShippingPrice.setLayoutParams(lllpTxtShippingPrice);
		
		// setCompoundDrawables uses the bounds exactly as set, so they are set first; on 720 px
		// the icon is 36 × 38 px.
		Drawable img = context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona);
		img.setBounds(0, 0, (int)(x_px * 0.05), (int)(x_px * 0.0531));
		txtShippingPrice.setCompoundDrawables(null, null, img, null);
		
		/** PURCHASE LAYOUT */
		LinearLayout layPurchase = (LinearLayout) v.findViewById(R.id.i_lay_purchase_price);
		FrameLayout.LayoutParams fllpLayPurchase = (FrameLayout.LayoutParams)layPurchase.getLayoutParams();
		
		// A non-shopping list in a shop moves the purchase layout 163 units from the left;
		// otherwise it gets 18.38% of the width on the left and 2% on the right. inShop is read
		// here only when a row is first inflated.
		if(inShop && !isShoppingList){
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
					v.findViewById(R.id.i_lay_purchase_price),
					(int)(163 * SCR_WIDTH),
					LayoutUtil.NONE_PARAM,
					LayoutUtil.NONE_PARAM,
					LayoutUtil.NONE_PARAM);
		}
		else{
			fllpLayPurchase.setMargins((int)(x_px * 0.1838), 0, (int)(x_px * 0.02), 0);
			layPurchase.setLayoutParams(fllpLayPurchase);
		}
		
		/** PURCHASE TAG */
		TextView txtPriceTag = (TextView) v.findViewById(R.id.i_txt_purchase_price_tag);
		txtPriceTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		
		/** PURCHASE PRICE */
		TextView txtPrice = (TextView) v.findViewById(R.id.i_txt_purchase_price);
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.0));
		
		LinearLayout.LayoutParams lllpTxtPrice = (LinearLayout.LayoutParams)txtPrice.getLayoutParams();
		lllpTxtPrice.setMargins((int)(x_px * 0.02), 0, 0, 0);
		txtPrice.setLayoutParams(lllpTxtPrice);
		
		// The icon is loaded again instead of reusing img, so the purchase price gets its own
		// instance with its own bounds.
		img = context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona);
		img.setBounds(0, 0, (int)(x_px * 0.05), (int)(x_px * 0.0531));
		txtPrice.setCompoundDrawables(null, null, img, null);
		
		/** CHECK BUTTON */
		ImageView btnCheck = (ImageView) v.findViewById(R.id.i_btn_check);
		LinearLayout.LayoutParams lllpBtnCheck = (LinearLayout.LayoutParams)btnCheck.getLayoutParams();
		// The check button is a square 7.19% of the width on each side, 51 px on a 720 px screen,
		// with a 1% margin on every side.
		lllpBtnCheck.width = (int)(x_px * 0.0719);
		lllpBtnCheck.height = (int)(x_px * 0.0719);
		margin = (int)(x_px * 0.01);
		lllpBtnCheck.setMargins(margin, margin, margin, margin);
		btnCheck.setLayoutParams(lllpBtnCheck);
		
		/** PURCHASE INFO */
		TextView txtErrHave = (TextView) v.findViewById(R.id.i_txt_error_already_have);
		// The already-owned notice uses 0.8 times the base font ratio, smaller than the other
		// labels.
		txtErrHave.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 0.8));
		
		/** PLANT BUTTON */
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE,
				v.findViewById(R.id.i_img_plus_seed_count),
				(int)(-14 * SCR_WIDTH),
				0,
				0,
				0,
				(int)(54 * SCR_WIDTH),
				(int)(38 * SCR_WIDTH));
		
		
		return v;
	}
	
	/**
	 * Holds the widgets found once per inflated row, so a bind skips the lookups. The check widget
	 * and both price layouts are kept as plain View; getView casts the check widget to ImageView
	 * where it needs to.
	 */
	class ViewHolder{
		TextView txtErrMsg;
		TextView txtErrHave;
		TextView txtShippingPrice;
		TextView txtShippingTag;
		TextView txtItemName;
		TextView txtPriceTag;
		TextView txtPrice;
		TextView txtItemCnt;
		ItemThumbView imgItemPic;
		RelativeLayout imgRecipeCategoryDigi;
		ImageView imgPlus;
		
		View btnCheck;
		View layPurchasePrice;
		View layShippingPrice;
	}
}
