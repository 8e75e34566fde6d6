/*
 * Builds a scrolling list screen of gacha tickets: a header with the current ticket count, a
 * framed body that holds the ListView, and a footer. When initList runs it styles the list and
 * starts the first fetch. fetchGachaTicketList requests one page from GachaThread and hands the
 * result back on the UI thread. There it either installs a fresh adapter or shows a failure
 * dialog. Every pixel size is a design value multiplied by the inherited mFactorSW, then truncated
 * to int.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.adapter.GachaTicketListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class GachaTicketListHandler extends AbstractBaseListUIHandler {

	//-------------------------------------------------------------------
	// Constant Field
	//-------------------------------------------------------------------
	private final int PAGE = 0;
	/**
	 * Number of records asked for in each ticketList request.
	 */
	private static final int RECORED_PER_PAGE = 10;

	/**
	 * Passed to ticketList together with the page size; as a long field it starts at 0.
	 */
	private long mLastRowNo;

	@Override
	public Bitmap getTitleBitmap(){
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_gacha_ticket);
	}

	@Override
	public View getTop() {
		// The count comes from PocketColonyDirector at the moment the header is built, so the text
		// is only as fresh as the last getTop call.
		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_list_header, null);

        ((TextView)layout.findViewById(R.id.i_txt_ticket_count)).setText(
        		getBaseContext().getString(R.string.l_gacha_ticket_list_header, PocketColonyDirector.getInstance().getGachaCount()));

		return fitTopLayout(layout);
	}

	@Override
	public View getBody(View list) {
		// Shows the inherited header note button for this screen.
		mBtnHeaderNote.setVisibility(View.VISIBLE);
		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);

		FrameLayout list_body = (FrameLayout) layout.findViewById(R.id.bg_popuplist_mid);
		// The ListView supplied by the base class goes into the middle frame, between the left and
		// right edge pieces that fitBodyLayout sizes.
		list_body.addView(list);

		return fitBodyLayout(layout);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, null);

		return fitFooterLayout(layout);
	}

	@Override
	public void initList(ListView list, Bundle param) {
		// The colour is an opaque ARGB int, since its alpha byte is FF.
		setBackgroundColor(0xFFFFE383);

		// A transparent selector means tapped rows get no highlight, which fits onItemClick doing
		// nothing.
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// The divider is 4 design units; with mFactorSW 1.5 it is 6 px.
		list.setDividerHeight((int)(4.0 * mFactorSW));

        // The first load shows the loading message and a dialog on failure.
        fetchGachaTicketList(true);
	}

	public void fetchGachaTicketList(final boolean showLoading){
		GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener(((AbsoluteActivity)this.getActivity()), false){
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				// The callback touches views and dialogs, so its work is posted to the UI thread.
				GachaTicketListHandler.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
				        // The loading state is cleared before checking the result, so it ends on
				        // success and on failure alike.
				        GachaTicketListHandler.this.showLoading(false, "");

				        // A success with a null payload falls to the else branch and counts as a
				        // failure.
				        if (result.isSuccess() && obj != null){
				        	GachaM.TicketListResultData model = (GachaM.TicketListResultData)obj;
				        	// If the call succeeds but items is null, nothing changes and no
				        	// dialog appears.
				        	if(model.items != null){
				        		// a negative rowno means there are no further pages to load
				        		if( model.rowno > -1 ){
				        			// For example, rowno 10 appends one placeholder Item flagged
				        			// ui_loader after the real rows, while rowno -1 adds none.
				        			GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
				        			loader.ui_loader = true;
				        			model.items.add(loader);
				        		}
				        		// Each response replaces the adapter with a new one built from
				        		// this page's items and rowno, instead of adding to the old list.
				        		GachaTicketListHandler.this.setNewListData(new GachaTicketListAdapter(GachaTicketListHandler.this.getActivity(), model.items, model.rowno));
				        	}

				        } else {
				            // Quiet fetches (showLoading false) fail without any dialog.
				            if ( showLoading ) {
				            	Bundle data = NotificationDialog.makeBundle(
				            			GachaTicketListHandler.this.getString(R.string.l_loading_data_fail),
							            GachaTicketListHandler.this.getString(R.string.m_common_load_fail_1));
				            	GachaTicketListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				            }
				        }

					}});

			}});

        if(showLoading){
        	// The loading prompt only appears when showLoading is true; the request is already
        	// running at this point.
        	this.prepareToReceiveNewListData(this.getString(R.string.m_loading_article));
        }
	}

	@Override
	public void finalizeScreen() {
	}

	@Override
	public boolean handleButtons(View view) {
		// Only the header note button is handled, and it opens the caution dialog; false is
		// returned for every view, this one included.
		if(view.getId() == R.id.i_btn_note_header){
	    	this.showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(
	    			getString(R.string.l_gacha_caution_title),
	    			getString(R.string.m_gacha_coution_msg_01)));
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View target, int position, long positionInData) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID requestCode, Object... args) {
	}

	//-------------------------------------------------------------------
	// Resize UI Element
	//-------------------------------------------------------------------
	private View fitTopLayout(View v) {

		// The 15-unit side margins inset the frame; with mFactorSW 1.33, 15*1.33 = 19.95 truncates
		// to 19 px.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.bg_popuplist), (int)(15.0*mFactorSW) , LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM);

		// The 22-unit corner and edge pieces have to match the 22-unit edges that fitBodyLayout
		// and fitFooterLayout set, or the frame borders will not line up.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_lt),    (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mt),          LayoutUtil.NONE_PARAM, (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_rt),    (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mr_sub), (int)(22.0*mFactorSW),       LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_ml_sub), (int)(22.0*mFactorSW),       LayoutUtil.NONE_PARAM);

		// The count label is 250 by 44 units, with 20-unit text set in raw pixels so the system
		// font scaling is not applied a second time.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_ticket_count), (int)(250.0*mFactorSW), (int)(44.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_ticket_count), (int)(4.0*mFactorSW), (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW));
		((TextView)v.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0*mFactorSW));
		((TextView)v.findViewById(R.id.i_txt_ticket_count)).setPadding(0, 0, (int)(15.0*mFactorSW), 0);

		return v;
	}

	/**
	 * Sizes only the body's side margins and its left and right edge strips, and leaves their
	 * heights to the layout.
	 */
	private View fitBodyLayout(View v) {

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.bg_popuplist_middle), (int)(15.0*mFactorSW) , LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW), LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_ml),    (int)(22.0*mFactorSW),       LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mr),    (int)(22.0*mFactorSW),       LayoutUtil.NONE_PARAM);

		return v;
	}

	private View fitFooterLayout(View v) {

		// The footer also gets a 15-unit bottom margin, which the header and body frames do not
		// have.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.bg_popuplist_buttom), (int)(15.0*mFactorSW) , LayoutUtil.NONE_PARAM, (int)(15.0*mFactorSW), (int)(15.0*mFactorSW));

		// The bottom pieces are 46 units tall, more than twice the 22-unit top edge.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_lb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mb), LayoutUtil.NONE_PARAM, (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_rb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));

		return v;
	}

}
