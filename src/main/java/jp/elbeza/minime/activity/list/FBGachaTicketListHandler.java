/*
 * Builds a popup-styled screen that lists gacha tickets under a header showing the ticket count.
 * getTop inflates the header and keeps its count TextView, getBody wraps the supplied list, and
 * initList styles the list and then calls fetchFbGachaTicketList. That method sends a request to
 * FbGachaThread.ticketList, and the reply is handled on the UI thread. On success it sets the
 * count, adds a trailing loader row when more rows remain, and installs a fresh adapter; on
 * failure it may show a dialog. The fit*Layout helpers scale each frame piece by mFactorSW.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import jp.elbeza.minime.activity.adapter.FbGachaTicketListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.fbgacha.FbGachaM;
import jp.elbeza.minime.service.fbgacha.FbGachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class FBGachaTicketListHandler extends AbstractBaseListUIHandler {

	/**
	 * Page size sent to ticketList as the number of rows to request.
	 */
	private static final int RECORED_PER_PAGE = 10;

	private TextView ticketCnt;

	/**
	 * Row position sent with each ticketList request.
	 */
	private long mLastRowNo;

	private final int PAGE = 0;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_fb_gacha_ticket);
	}

	@Override
	public View getTop() {
		// ticketCnt is assigned only here, so the fetch callback, which writes to it, depends on
		// getTop having run before a reply arrives.
		FrameLayout top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_list_header, null);
		ticketCnt = (TextView)top.findViewById(R.id.i_txt_ticket_count);
		return fitTopLayout(top);
	}

	@Override
	public View getBody(View list) {
		mBtnHeaderNote.setVisibility(View.VISIBLE);
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);
		FrameLayout list_body = (FrameLayout)body.findViewById(R.id.bg_popuplist_mid);
		list_body.addView(list);
		return fitBodyLayout(body);
	}

	@Override
	public void initList(ListView list, Bundle extras) {
		setBackgroundColor(0xffffe383);
		list.setSelector(new ColorDrawable(0x00000000));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// The divider height scales with the screen factor; if mFactorSW is 1.5, the height is 6
		// px.
		list.setDividerHeight((int)(4.0 * mFactorSW));

		//get ticket list
		fetchFbGachaTicketList(true);
	}

	@Override
	public View getFooter() {
		FrameLayout footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, null);
		return fitFooterLayout(footer);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean handleButtons(View btn) {
		if (R.id.i_btn_note_header == btn.getId()) {
			// The header note button opens a caution dialog with the gacha notice text; other
			// buttons fall through.
			showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), getString(R.string.m_gacha_coution_msg_01)));
		}
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... cookies) {
	}

	public void fetchFbGachaTicketList(final boolean showloading){
		FbGachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loading indicator is cleared before the success check, so it is
						// hidden on both the success and failure paths.
						showLoading(false, "");
						if(result.success){
							FbGachaM.FbGachaTicketList model = (FbGachaM.FbGachaTicketList)result.getResultData();
							
							// When items is null, nothing changes: the count and the list keep
							// their previous contents.
							if(model.items != null){
								ticketCnt.setText(""+model.cnt);
							
								// a trailing loader row marks that more pages exist
								if(model.rowno>-1){
									// The marker item has ui_loader set and is added after the
									// real tickets, so it is always the last row; model.rowno is
									// also passed to the adapter.
									FbGachaM.fbGachaTic loader = new FbGachaM.fbGachaTic();
									loader.ui_loader = true;
									model.items.add(loader);
								}
								
								// A new adapter replaces the list data on each reply rather than
								// adding to the existing rows.
								FBGachaTicketListHandler.this.setNewListData(new FbGachaTicketListAdapter(getActivity(), model.items, model.rowno));
							}
						} else {
							// The failure dialog appears only for fetches that showed loading;
							// other failed fetches pass silently.
							if (showloading) {
								Bundle data = NotificationDialog.makeBundle(FBGachaTicketListHandler.this.getString(R.string.l_loading_data_fail),
										FBGachaTicketListHandler.this.getString(R.string.m_common_load_fail_1));
								FBGachaTicketListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					}
				});
				
			}
		});
		if (showloading) {
			// When this is called on the UI thread, the callback's posted Runnable cannot run
			// until this method returns, so the loading state set here comes before the result is
			// shown.
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}
	
	@Override
	public void finalizeScreen() {
	}

	/**
	 * Applies 15-unit side margins and 22-unit corner and edge pieces, all multiplied by
	 * mFactorSW. The count text gets 250 by 44 units and a 20-unit pixel font; at a factor of 2,
	 * that is 500 by 88 px with a 40 px font.
	 */
	private View fitTopLayout(View view) {
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.bg_popuplist),
				(int) (15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int) (15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_lt),
				(int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_mt),
				LayoutUtil.NONE_PARAM,
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_rt),
				(int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_mr_sub),
				(int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_ml_sub),
				(int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.i_txt_ticket_count),
				(int)(250.0 * mFactorSW),
				(int)(44.0 * mFactorSW));
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.i_txt_ticket_count),
				(int)(4.0 * mFactorSW),
				(int)(15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int)(15.0 * mFactorSW));
		((TextView)view.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
		((TextView)view.findViewById(R.id.i_txt_ticket_count)).setPadding(0, 0, (int)(15.0 * mFactorSW), 0);

		return view;
	}

	/**
	 * Gives the body frame the same 15-unit side margins and 22-unit side strips as the header, so
	 * the edges line up.
	 */
	private View fitBodyLayout(View view) {
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.bg_popuplist_middle),
				(int) (15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int) (15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_ml),
				(int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_mr),
				(int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);

		return view;
	}

	/**
	 * The footer uses a 15-unit bottom margin and 46-unit-high bottom pieces, closing the frame
	 * that the header and body begin.
	 */
	private View fitFooterLayout(View view) {
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.bg_popuplist_buttom),
				(int) (15.0 * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int) (15.0 * mFactorSW),
				(int) (15.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_lb),
				(int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_mb),
				LayoutUtil.NONE_PARAM,
				(int) (46.0 * mFactorSW));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_rb),
				(int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));

		return view;
	}
}
