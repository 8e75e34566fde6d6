/*
 * Feeds a list view with gift entries, either received or sent, drawn from a PresentM.PresentList
 * whose presentlist the adapter both reads and changes. getView binds ordinary entries to a
 * recycled row showing a thumbnail, a kind icon, a new badge, the from/to nickname, the item name
 * and a date. An entry flagged ui_loader instead shows the loading panel and starts a
 * PresentThread for the next 20 entries. That request's callback posts two UI-thread tasks in
 * order: the first drops the last element, and the second appends the new page, copies rowno and
 * rowcnt and starts native downloads. isLoadingNextPage, guarded by the adapter's monitor, keeps a
 * second request from starting while one is outstanding.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.GiftListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class GiftListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private PresentM.PresentList presents;
	private GiftListHandler handler;
	/**
	 * True when the list shows received gifts; it turns on the new badge and picks the from
	 * caption rather than the to caption.
	 */
	private boolean received;
	private ImageCacheManager cacheManager;
	/**
	 * Set when a next-page request starts and cleared on the UI thread when it returns; it is read
	 * and written only inside blocks synchronized on the adapter.
	 */
	private boolean isLoadingNextPage;
	/**
	 * Scale factor from a 640-pixel-wide design to the real screen width, fixed at construction;
	 * for example, a 1080-pixel screen gives 1.6875.
	 */
	private double SCR_WIDTH	= 0;
	/**
	 * Scratch fields that fitLayout overwrites for each inflated row, so they only hold the last
	 * inflated row's views and parameters.
	 */
	private LinearLayout layout;
	private FrameLayout.LayoutParams frameLayoutParams;
	private LinearLayout.LayoutParams loadingLayoutParams;
	private TextView progressText;


	/**
	 * The PresentList is kept by reference, so the paging code below grows the caller's list in
	 * place.
	 */
	public GiftListAdapter(Activity activity, boolean isReceived, PresentM.PresentList presents, ImageCacheManager cacheManager, GiftListHandler handler) {
		this.inflater = LayoutInflater.from(activity);
		this.activity	  = activity;
		this.received = isReceived;
		this.presents = presents;
		this.cacheManager = cacheManager;
		this.handler = handler;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		// A null list, a missing presentlist and an empty list all count as zero rows.
		return (presents == null || presents.presentlist == null || presents.presentlist.size() == 0) ? 0 : presents.presentlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		return (presents == null || presents.presentlist == null || presents.presentlist.size() == 0) ? null : 
			(presents.presentlist.size() < (position + 1) ? null : presents.presentlist.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Uses the gift's seq as the row id; an absent or empty list gives 0.
		return (presents == null || presents.presentlist == null || presents.presentlist.size() == 0) ? 0 : presents.presentlist.get(position).seq;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (converView == null) {
			// fitLayout rescales a row only when it is first inflated; recycled rows reuse that
			// sizing and the cached holder.
			converView = inflater.inflate(R.layout.itm_gift, null);

			converView = fitLayout(converView);

			holder = new ViewHolder();
			holder.imgItemPic	= (ItemThumbView) converView.findViewById(R.id.i_img_item_pic);
			holder.imgType		= (ImageView) converView.findViewById(R.id.i_img_item_type);
			holder.imgNew		= (ImageView) converView.findViewById(R.id.i_img_item_new);
			holder.txtFrom		= (TextView) converView.findViewById(R.id.i_txt_from);
			holder.txtItemName	= (TextView) converView.findViewById(R.id.i_txt_item_name);
			holder.txtDate		= (TextView) converView.findViewById(R.id.i_txt_date);
			converView.setTag(holder);
		} else {
			holder	= (ViewHolder) converView.getTag();
		}
		
		PresentM.PresentItem present	= (PresentM.PresentItem) getItem(position);
		
		// The paging callback removes the last element of the list, so the placeholder entry is
		// expected to sit at the end; binding it is what triggers the next-page load.
		if (present.ui_loader) {
			
			// Check-and-set under the adapter's monitor, so repeated getView calls for the
			// placeholder start at most one request, although the panel is switched to loading
			// every time.
			synchronized (GiftListAdapter.this) {
				// preloaderのViewにセットして終了
				converView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				converView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
							
				if (isLoadingNextPage) {
					return converView;
				}			
				
				isLoadingNextPage = true;
			}

			// 現在の rowno で次ページの list をコール
			PresentThread thread	= new PresentThread("/rpc/present/list");
			// Asks for 20 rows starting at the rowno the previous page returned, in descending
			// order, for the same listtype.
			thread.addParam("rowcnt", 20);
			thread.addParam("rowno", presents.rowno);
			thread.addParam("order", "desc");
			thread.addParam("listtype", presents.listtype);
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel result) {
					
					// Posted first, so the trailing element is removed on the UI thread before the
					// new page is appended; this runs on success and on failure alike.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (GiftListAdapter.this) {
								isLoadingNextPage = false;
							}
							presents.presentlist.remove(presents.presentlist.size()-1);
							notifyDataSetChanged();
						}
					});
					// Set from the callback's thread, not from the UI thread.
					handler.isAdapter	= true;
					
					if (result.success) {
						final PresentM.PresentList relist	= (PresentM.PresentList) result.getResultData();
						
						// The list update and notifyDataSetChanged are posted to the UI thread
						// because this callback runs off it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty or missing page leaves the entries unchanged, but rowno
								// and rowcnt are still copied from any non-null result, which
								// moves the paging cursor.
								if (relist != null && relist.presentlist != null && relist.presentlist.size() > 0) {
									presents.presentlist.addAll(relist.presentlist);
								}
								if (relist != null) {
									presents.rowno	  = relist.rowno;
									presents.rowcnt   = relist.rowcnt;
								}
								notifyDataSetChanged();
								// 付加情報
								if (relist != null && relist.presentlist != null && relist.presentlist.size() > 0) {
									// Hands the new page's items to the native layer to start
									// their downloads, and only when at least one entry arrived.
									JNIInterface.nDownload(
											ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(),
											PocketColonyDirector.getInstance().makeStringWithArrayValue(relist.presentlist, "items"));
								}
							}
						});
					} else {
						// next page ERROR
						DebugManager.printObject(MynewsAdapter.class, new String[] { "next page load error" });
					}
				}
			});
			thread.start();
			
		} else {
		
			// プリローダー用のビューを隠す
			converView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			converView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		 
			// The file name base joins itemno and itemtype with an underscore; for example, itemno
			// 123 and itemtype hair give 123_hair.
			String fname = present.itemno  + "_" + present.itemtype;
			String path	 = null;
			int resVal	 = 0;
			
			// A null kind is written back to the item as NA, which matches none of the branches
			// below.
			present.itemkind	= present.itemkind == null ? "NA" : present.itemkind;
			
			// Each known kind picks a type icon and an image path from the folder policy; any
			// other kind leaves path null and resVal 0.
			if (present.itemkind.equals("I")) {
				//食糧 I
				resVal = R.drawable.ico_gift_type_food;
				path   = PC_ItemFolderPolicy.objectImagePathWithName(fname);
			} else if (present.itemkind.equals("F")) {
				// 料理 F
				resVal = R.drawable.ico_gift_type_food;
				path   = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(fname);
			} else if (present.itemkind.equals("R")) {
				// インテリア R
				resVal = R.drawable.ico_gift_type_interior;
				path   = PC_ItemFolderPolicy.objectImagePathWithName(fname);
			} else if (present.itemkind.equals("U")) {
				// Splits the name back into itemno and itemtype; for hair the thair file is used
				// instead, so 123_hair becomes 123_thair.
				String[] nameAry = fname.split("_");
				String itemno = nameAry[0];
				String itemType = nameAry[1];
				if ("hair".equals(itemType)) {
					fname = itemno + "_thair";
				}
				// ファッション U
				resVal = R.drawable.ico_gift_type_fashion;
				path   = PC_ItemFolderPolicy.itemImagePathWithName(fname);
			} else if (present.itemkind.equals("P")) {
				// すまむ P
				resVal = R.drawable.ico_gift_type_planet;
				path   = PC_ItemFolderPolicy.planetImagePathWithName(fname);
			} else if (present.itemkind.equals("FP")) {
				// 顔パーツ FP
				resVal = R.drawable.ico_gift_type_face;
				path   = PC_ItemFolderPolicy.itemFacePartPathWithName(fname);
			} 
			
			// Known kinds load the thumbnail through the cache; otherwise the thumbnail view is
			// given resource 0.
			if (path != null) { 
				cacheManager.findFromLocal(path, holder.imgItemPic.getThumbImageView(), true, true, 0, 0);
			} else {
				holder.imgItemPic.setResourcePortrait(0);
			}
			
			// Gift 받을경우에만 체크
			if (received && !present.checked) {
				// The new badge shows only for received gifts that are not yet checked; INVISIBLE
				// keeps the badge's space in the layout.
				holder.imgNew.setVisibility(View.VISIBLE);
			} else {
				holder.imgNew.setVisibility(View.INVISIBLE);
			}
			// iconタイプ
			if (resVal != 0) {
				holder.imgType.setImageResource(resVal);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous entry's icon.
				holder.imgType.setImageDrawable(null);
			}
			// 友達
			if (received) {
				holder.txtFrom.setText(activity.getString(R.string.f_from, present.nickname));
			} else {
				holder.txtFrom.setText(activity.getString(R.string.f_to, present.nickname));
			}
			
			// item name
			holder.txtItemName.setText(present.itemname);
		 	// 日付
			holder.txtDate.setText(DateFormat.format(activity.getString(R.string.f_date_till_3), present.create_time));
		}
		
		return converView;
	}

	/**
	 * Caches a row's child views on the row's tag, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ItemThumbView imgItemPic;
		ImageView imgType;
		ImageView imgNew;
		TextView txtFrom;
		TextView txtItemName;
		TextView txtDate;
	}

	/**
	 * Converts 640-wide design sizes to pixels by multiplying by screen width / 640 and
	 * truncating; on a 1080-pixel screen the 149 row height becomes 251 and a 24 text size becomes
	 * 40 px.
	 */
	private View fitLayout(View view) {

		// Same ratio as SCR_WIDTH but read with a null context; the data and loading panels use
		// SCR_WIDTH, while the inner views use this value.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;


		// layoutサイズを変更
		layout = (LinearLayout) view.findViewById(R.id.i_lay_data); // layout
		// The panels are cast to FrameLayout.LayoutParams, so this relies on both sitting in a
		// FrameLayout; they get the same height, so switching between them keeps the row size.
		frameLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();

		frameLayoutParams.height = (int)(149 * SCR_WIDTH);
		frameLayoutParams.setMargins((int)(2 * SCR_WIDTH), 0, (int)(5 * SCR_WIDTH), 0);

		layout.setLayoutParams(frameLayoutParams);

		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_item), (int)(5 * mFactorSW), 
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_item_name), 
				(int)(5 * mFactorSW), 
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_detail), 
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, 
				(int)(5 * mFactorSW), LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_detail), 
				(int)(70 * mFactorSW), (int)(74 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), 
				(int)(44 * mFactorSW), (int)(46 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_new), 
				(int)(70 * mFactorSW), (int)(72 * mFactorSW));

		((TextView)view.findViewById(R.id.i_txt_from)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		((TextView)view.findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		((TextView)view.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		
		//loader
		layout = (LinearLayout) view.findViewById(R.id.i_lay_loading); // layout
		frameLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();

		frameLayoutParams.height = (int)(149 * SCR_WIDTH);
		// The loading panel gets a 2-unit right margin where the data panel gets 5.
		frameLayoutParams.setMargins((int)(2 * SCR_WIDTH), 0, (int)(2 * SCR_WIDTH), 0);

		layout.setLayoutParams(frameLayoutParams);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		loadingLayoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
		loadingLayoutParams.width = (int)(30 * SCR_WIDTH);
		loadingLayoutParams.height = (int)(30 * SCR_WIDTH);
		loadingLayoutParams.leftMargin = (int)(24 * SCR_WIDTH);
		
		progressBar.setLayoutParams(loadingLayoutParams);
		
		// The spinner and its label are sized with the same factor; the label's 28-unit text
		// becomes 47 px on a 1080-pixel screen.
		progressText = (TextView) view.findViewById(R.id.progress_text);
		loadingLayoutParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
		loadingLayoutParams.width = (int) (200 * SCR_WIDTH);
		loadingLayoutParams.height = (int) (80 * SCR_WIDTH);
		loadingLayoutParams.leftMargin = (int) (24 * SCR_WIDTH);
		progressText.setLayoutParams(loadingLayoutParams);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));
		
		return view;
		
	}

}
