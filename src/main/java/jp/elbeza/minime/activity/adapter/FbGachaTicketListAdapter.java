/*
 * Shows a list of gacha tickets in which the last row may be a placeholder whose ui_loader flag is
 * set, and fills it page by page. When getView first draws that placeholder, it asks FbGachaThread
 * for the next page after mLastRowNo. The reply is handled on the UI thread: the placeholder is
 * dropped, the new tickets are appended and a fresh placeholder is added while more pages remain.
 * mLoading and mLastRowNo carry this paging state between calls, and the caller-supplied list is
 * changed in place.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.fbgacha.FbGachaM;
import jp.elbeza.minime.service.fbgacha.FbGachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.ItemThumbView;

public class FbGachaTicketListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<FbGachaM.fbGachaTic> data;
	/**
	 * Formats each ticket's expiretime as "yyyy/MM/dd HH:mm:ss" for the subtitle row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	private Activity activity;

	/**
	 * Paging cursor sent with each request and replaced by the rowno of each successful reply; a
	 * negative value means no placeholder is appended, so loading stops.
	 */
	private long mLastRowNo;
	/**
	 * Set when a request starts and cleared in the UI-thread callback, so redrawing the
	 * placeholder row while a request is pending sends no second request.
	 */
	private boolean mLoading;
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Number of tickets asked for in each page request.
	 */
	private static final int RECORED_PER_PAGE = 10;

	public FbGachaTicketListAdapter(Activity context, List<FbGachaM.fbGachaTic> data, long lastRowNo) {
		this.activity = context;
		this.data = data;
		this.mLastRowNo = lastRowNo;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return ((data != null) && (position >= 0) && (position < data.size()) ) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the ticket id as the row id, and 0 for positions outside the list.
		return ((data != null) && (position >= 0) && (position < data.size()) ) ? data.get(position).ticketid : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.itm_gacha_ticket_list, parent, false);
			// Scales margins, sizes and text once per inflated view; recycled views keep the
			// scaled values.
			convertView = fitLayout(convertView);

			holder = new ViewHolder();
			holder.layData 		= convertView.findViewById(R.id.i_lay_data);
			holder.layLoading 	= convertView.findViewById(R.id.i_lay_loading);
			holder.imgTicket 	= (ItemThumbView)convertView.findViewById(R.id.i_img_gacha_ticket);
			holder.txtTitle 	= (TextView)convertView.findViewById(R.id.i_txt_title);
			holder.txtSubTitle 	= (TextView)convertView.findViewById(R.id.i_txt_subtitle);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final FbGachaM.fbGachaTic item = (FbGachaM.fbGachaTic) getItem(position);
		if (item != null) {

			if (item.ui_loader) {

				holder.layData.setVisibility(View.GONE);
				holder.layLoading.setVisibility(View.VISIBLE);
				// A recycled view may still carry layClicker from a ticket row, so the placeholder
				// row is made unclickable here.
				convertView.setOnClickListener(null);
				if (!mLoading) {
						mLoading = true;

						FbGachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyCompleteListener() {
							@Override
							public void onCompleteAction(final JsonResultModel result) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mLoading = false;
										// Removes the last element, which is the placeholder row
										// that started this request. On failure, or when the reply
										// has no items, no new placeholder is added, so no further
										// page is requested.
										data.remove(data.size() - 1);
										if (result.success) {
											FbGachaM.FbGachaTicketList model = (FbGachaM.FbGachaTicketList) result.getResultData();

											mLastRowNo = model.rowno;
											if (model.items != null) {
												for (FbGachaM.fbGachaTic item : model.items) {
													data.add(item);
												}
												if (mLastRowNo >= 0) {
													FbGachaM.fbGachaTic loader = new FbGachaM.fbGachaTic();
													loader.ui_loader = true;
													data.add(loader);
												}
											}
										}
										// Runs on every reply so the list redraws without the old
										// placeholder even when nothing was added.
										notifyDataSetChanged();
									}
								});
							}
						});
				}

			} else {
				holder.layData.setVisibility(View.VISIBLE);
				holder.layLoading.setVisibility(View.GONE);

				holder.txtTitle.setText(item.ticketname);
				holder.txtSubTitle.setText(activity.getString(R.string.f_gacha_ticket_date, sdf.format(item.expiretime)));

				holder.imgTicket.setResourcePortrait(R.drawable.ico_fb_gacha_ticket);

				convertView.setOnClickListener(layClicker);
			}
		}

		return convertView;
	}

	private View fitLayout(View view) {
	    // Sizes are given for a 640-px-wide design and scaled by the real screen width; for
	    // example, a 1080-px screen gives 1.6875, so the 112 thumbnail becomes 189 px.
	    final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.i_lay_data),
                (int)(mFactorSW * 2),
                (int)(mFactorSW * 2),
                (int)(mFactorSW * 2),
                (int)(mFactorSW * 2));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, view.findViewById(R.id.i_lay_gacha_ticket),
                (int)(mFactorSW * 4),
                (int)(mFactorSW * 5),
                (int)(mFactorSW * 4),
                (int)(mFactorSW * 5),
                (int)(mFactorSW * 112),
                (int)(mFactorSW * 112));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_txt_subtitle),
                (int)(mFactorSW * 318),
                (int)(mFactorSW * 38));
        ((TextView)view.findViewById(R.id.i_txt_title)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int)(mFactorSW * 27));
        ((TextView)view.findViewById(R.id.i_txt_subtitle)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int)(mFactorSW * 20));
        ((TextView)view.findViewById(R.id.i_txt_subtitle)).setPadding(
                0, 
                0, 
                (int)(mFactorSW * 10), 
                0);

        return view;
    }
	
	/**
	 * Shared by all ticket rows; a tap only plays the button click sound.
	 */
	private OnClickListener layClicker = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		}
	};

	class ViewHolder{
		View layData;
		View layLoading;
		ItemThumbView imgTicket;
		TextView txtTitle;
		TextView txtSubTitle;
	}
}
