/*
 * Builds a two-tab gacha ticket screen: one tab lists the tickets the user holds, the other lists
 * used-ticket history. getTop, getBody and getFooter inflate the header, the list area and the tab
 * buttons, scaling every size by mFactorSW. initList selects the first tab through changeTab,
 * which clears the list and starts the matching fetch. Each fetch sends RECORED_PER_PAGE and
 * mLastRowNo to GachaThread and applies the reply on the UI thread only if mFetchTabId still names
 * its tab. changeTab dereferences body and top, so those views must be built before any tab
 * switch.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.adapter.GachaTicketHistoryListAdapter;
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
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class GachaTicketListWithTabHandler extends AbstractBaseListUIHandler{
	
	/**
	 * The currently selected tab button, compared by reference. It is null until the first
	 * changeTab, so the first call always goes through.
	 */
	private View curTabButton = null;
	
	private FrameLayout top = null;
	private FrameLayout body = null;
	private FrameLayout list_body = null;
	
	private LinearLayout bodyHeader = null;
	private LinearLayout ll = null;
	
	private ImageView iv = null;
	private FrameLayout.LayoutParams fllp = null;
	private LinearLayout.LayoutParams lllp = null;
	
	/**
	 * Page size sent with both the ticket and the history request.
	 */
	private static final int RECORED_PER_PAGE = 10;
	/**
	 * Starting row sent with every fetch. No shown code assigns it, so it keeps its default of 0.
	 */
	private long mLastRowNo;
	private FrameLayout.LayoutParams listFllp;
	private RmpManager rmpManagaer;
	/**
	 * Id of the tab whose fetch was started last. Callbacks compare against it to drop replies for
	 * a tab the user has already left.
	 */
	private int mFetchTabId;
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_gacha_ticket);
	}
	

	@Override
	public View getTop() {
		// The ticket count starts from the director's cached gacha count. The history fetch later
		// overwrites it with the server's ticketcnt.
		top = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_list_withtab_header, null);
		((TextView)top.findViewById(R.id.i_txt_ticket_count)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, PocketColonyDirector.getInstance().getGachaCount()));
		((TextView)top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_myticket_withtab));
		return fitTopLayout(top);
	}

	@Override
	public View getBody(View list) {
		// Shows the header note button, whose click handleButtons turns into a caution dialog.
		mBtnHeaderNote.setVisibility(View.VISIBLE);
		
		setBackgroundColor(Color.parseColor("#FFf6f6f6"));
		body = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_gachaticket_withtab_list, null);
		list_body = (FrameLayout)body.findViewById(R.id.bg_popuplist_mid);
		
		showContentSquareBg(body);
		
		// With no list, only the scaled frame and background are returned, and no column is built.
		if (list != null) {
			((ListView)list).setSelector(new ColorDrawable(Color.TRANSPARENT));
			((ListView)list).setDivider(null);

			// A vertical column holds the used-ticket header row above the list. changeTab shows
			// or hides that header per tab.
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);

			bodyHeader = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.top_usedtickets, null);
			fitLayoutBodyHeader(bodyHeader);
			LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The header row has a fixed scaled size. For example, mFactorSW 1.5 gives 560*1.5=840
			// by 52*1.5=78 pixels.
			tv_layout.width = (int) (560.0 * mFactorSW);
			tv_layout.height = (int) (52.0 * mFactorSW);

			ll.addView(bodyHeader, tv_layout);

			LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// Weight 1 lets the list take all height left under the header row.
			lv_layout.weight = 1;
			lv_layout.setMargins(
					(int) (0 * mFactorSW), (int) (0 * mFactorSW),
					(int) (0 * mFactorSW), (int) (0 * mFactorSW));
			ll.addView(list, lv_layout);
			
			listFllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins(
					(int) (0 * mFactorSW), (int) (0 * mFactorSW),
					(int) (0 * mFactorSW), (int) (0 * mFactorSW));
			list_body.addView(ll, listFllp);
		}
		
		return fitBodyLayout(body);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		// The footer holds the two tab buttons whose ids handleButtons and changeTab switch on.
		View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gachaticket_withtab, null);

		LinearLayout ll = (LinearLayout)footer.findViewById(R.id.bg_footer_friends_list);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.setMargins((int)(15.0 * mFactorSW), 0, (int)(15.0 * mFactorSW), (int)(10 * mFactorSW));
		ll.setLayoutParams(lllp);
		
		Button btn;
		btn = (Button)footer.findViewById(R.id.i_btn_friends_list);

		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		// Each tab button is 306 by 139 scaled. Its text size is set in raw pixels, so it scales
		// with the layout rather than with the font preference.
		fllp.width = (int)(306.0 * mFactorSW);
		fllp.height = (int)(139 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(0*mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30*mFactorSW));
		
		
		btn = (Button)footer.findViewById(R.id.i_btn_search_list);

		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(306.0 * mFactorSW);
		fllp.height = (int)(139 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(0*mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30*mFactorSW));
		return footer;
	}

	@Override
	public View getHeader() {
		return null;
	}
	

	@Override
	public void initList(ListView list, Bundle params) {
		// Starts on the held-tickets tab. Because curTabButton is still null here, this always
		// triggers the first fetch.
		changeTab(findViewById((R.id.i_btn_friends_list)));
	}

	@Override
	public void finalizeScreen() {}

	@Override
	public boolean handleButtons(View targetView) {
		// Returns false for every id, including the ones handled here.
		switch(targetView.getId()) {
		case R.id.i_btn_note_header:
			showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), getString(R.string.m_gacha_coution_msg_01)));
			break;
			
		case R.id.i_btn_friends_list:
		case R.id.i_btn_search_list:
			changeTab(targetView);
			break;
		}
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	/**
	 * Sizes the header frame. Each edge and corner piece is 22 scaled units thick, and the frame
	 * has 15-unit side margins.
	 */
	private View fitTopLayout(View top) {
		LayoutUtil.setMargin(LayoutType.FRAME, top.findViewById(R.id.bg_popuplist), (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_lt), (int)(22.0f * mFactorSW), (int)(22.0f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_mt), LayoutUtil.NONE_PARAM, (int)(22.0f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_rt), (int)(22.0f * mFactorSW), (int)(22.0f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_mr_sub), (int)(22.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_ml_sub), (int)(22.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.i_txt_ticket_count), (int)(250.0f * mFactorSW), (int)(44.0f * mFactorSW));
		LayoutUtil.setMargin(LayoutType.LINEAR, top.findViewById(R.id.i_txt_ticket_count),(int)(4.0f * mFactorSW),(int)(15.0f * mFactorSW),LayoutUtil.NONE_PARAM, (int)(15.0f * mFactorSW));
		((TextView)top.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(20f * mFactorSW));
		((TextView)top.findViewById(R.id.i_txt_ticket_count)).setPadding(0, 0, (int)(55f * mFactorSW), 0);
				
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.i_txt_title), (int)(560.0f * mFactorSW), (int)(68.0f * mFactorSW));
		LayoutUtil.setMargin(LayoutType.LINEAR, top.findViewById(R.id.i_txt_title),(int)(5.0f * mFactorSW),0, (int)(5.0f * mFactorSW),(int)(0f * mFactorSW));
		((TextView)top.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(34f * mFactorSW));
		return top;
	}
	
	/**
	 * Gives the body frame the same 15-unit side margins and 22-unit side pieces as the header, so
	 * the two edges line up.
	 */
	private View fitBodyLayout(View body) {
		LayoutUtil.setMargin(LayoutType.FRAME, body.findViewById(R.id.bg_popuplist_middle), (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml), (int)(22.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr), (int)(22.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		return body;
	}
	
	private View fitFooterLayout(View footer) {
		LayoutUtil.setMargin(LayoutType.FRAME, footer.findViewById(R.id.bg_popuplist_buttom), (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0f * mFactorSW), (int)(15.0f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_lb), (int)(22f * mFactorSW), (int)(46f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_mb), LayoutUtil.NONE_PARAM, (int)(46f * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_rb), (int)(22f * mFactorSW), (int)(46f * mFactorSW));
		return footer;
	}
	
	/**
	 * Marks the held-ticket tab as the pending fetch before the request starts, so a reply from an
	 * earlier history fetch will be dropped.
	 */
	public void fetchGachaTicketList(boolean enableLoadingText) {
		mFetchTabId = R.id.i_btn_friends_list;
		GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A stale reply returns here before showLoading(false) runs, so the
						// loading state stays under the control of the newer fetch.
						if(mFetchTabId != R.id.i_btn_friends_list) {
							return;
						}
						showLoading(false, "");
						// A successful reply with null items leaves the list as changeTab cleared
						// it.
						if(result.isSuccess() && obj != null) {
							GachaM.TicketListResultData model = (GachaM.TicketListResultData)obj;
							if(model.items != null) {
								// A rowno of -1 or less adds no extra row. Otherwise an item
								// flagged ui_loader is appended after the real rows, and rowno is
								// handed to the adapter with them.
								if(model.rowno > -1) {
									GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
									loader.ui_loader = true;
									model.items.add(loader);
								}
								setNewListData(new GachaTicketListAdapter(getActivity(), model.items, model.rowno));
							}
						} else {
							// Silent fetches (enableLoadingText false) swallow failures without a
							// dialog.
							if(enableLoadingText) {
								Bundle bun = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bun);
							}
						}
					}
				});
			}
		});
		// The loading message is shown after the request is handed to GachaThread. Only the
		// runOnUiThread callback ends it, with showLoading(false).
		if(enableLoadingText){
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}
	
	/**
	 * Same flow as fetchGachaTicketList, but for used-ticket history, under the history tab id and
	 * with a history adapter.
	 */
	public void fetchGachaHistoryTicketList(boolean enableLoadingText) {
		mFetchTabId = R.id.i_btn_search_list;
		GachaThread.ticketListHistory(RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
			
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mFetchTabId != R.id.i_btn_search_list) {
							return;
						}
						showLoading(false, "");
						if(result.isSuccess() && obj != null) {
							// History replies carry their own ticket count, which replaces the
							// cached count shown by getTop. Unlike changeTab, this line does not
							// check top for null.
							GachaM.TicketHistoryListResultData model = (GachaM.TicketHistoryListResultData)obj;
							((TextView)top.findViewById(R.id.i_txt_ticket_count)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, model.ticketcnt));
							
							if(model.items != null) {
								if(model.rowno > -1) {
									GachaM.TicketHistoryListResultData.Item loader = new GachaM.TicketHistoryListResultData.Item();
									loader.ui_loader = true;
									model.items.add(loader);
								}
								setNewListData(new GachaTicketHistoryListAdapter(getActivity(), model.items, model.rowno));
							}
						} else {
							if(enableLoadingText) {
								Bundle bun = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bun);
							}
						}
					}
				});
			}
		});
		if(enableLoadingText){
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	/**
	 * Reselecting the current button does nothing, so repeated taps never refetch.
	 */
	private void changeTab(View targetView) {
		if(curTabButton != targetView) {
			// Records the tab in the director both as REQ_CODE_FRIEND and as the pressed button
			// id, before the id is checked.
			PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_FRIEND);
			PocketColonyDirector.getInstance().setCurrentFriendTab(targetView.getId());
			if(targetView.getId() == R.id.i_btn_friends_list) {
				setBackgroundColor(Color.parseColor("#FFf6f6f6"));
				// The held-ticket tab hides the content background and the used-ticket header row
				// that getBody and showContentSquareBg set up.
				body.findViewById(R.id.bg_content).setVisibility(View.GONE);
				
				if(top != null){
					((TextView)top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_myticket_withtab));
				}
				((TextView)top.findViewById(R.id.i_txt_ticket_count)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, PocketColonyDirector.getInstance().getGachaCount()));
				
				if(bodyHeader != null){
					bodyHeader.setVisibility(View.GONE);
				}
				// Clearing the adapter first means rows from the other tab never show while the
				// new fetch is pending.
				setNewListData(null);
				fetchGachaTicketList(true);
				
			} else if(targetView.getId() == R.id.i_btn_search_list) {
				body.findViewById(R.id.bg_content).setVisibility(View.VISIBLE);
	
				if(top != null){
					((TextView)top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_usedticket_withtab));
				}
				
				if(bodyHeader != null){
					bodyHeader.setVisibility(View.VISIBLE);
				}
				setNewListData(null);
				fetchGachaHistoryTicketList(true);
			} else {
				// An unknown id leaves the selection styling untouched, although the director
				// values above are already updated.
				return;
			}
			// Restores the previous button's unselected colour before the new one gets the
			// selected colour and state.
			if(curTabButton != null) {
				curTabButton.setSelected(false);
				((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
			}
			curTabButton = targetView;
			((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
			curTabButton.setSelected(true);
		}
	}
	
	/**
	 * Scales the date and description labels of the used-ticket header row to 24-unit text, with
	 * the date inset 23 units from the left.
	 */
	void fitLayoutBodyHeader(View bodyHeader) {		
		((TextView)bodyHeader.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		LayoutUtil.setMargin(LayoutType.LINEAR, bodyHeader.findViewById(R.id.ti_txt_date), (int) (23.0 * mFactorSW), LayoutUtil.NONE_PARAM, (int) (0.0 * mFactorSW), (int) (0 * mFactorSW));
		
		((TextView)bodyHeader.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
	}
	
	
	/**
	 * Builds the content background that the history tab shows. Three image slices, each 561
	 * scaled units wide, sit in a column: the top slice is 23 units high and the bottom slice 24,
	 * while the middle slice keeps the height its layout gives it.
	 */
	private void showContentSquareBg(View body){
		// A new RmpManager is created for each body and given every slice bitmap below through
		// addBackgroundBitmap.
		rmpManagaer = new RmpManager(getActivity(), body);
		
		((LinearLayout)body.findViewById(R.id.bg_content)).setVisibility(View.VISIBLE);
		// The content area is inset 37 units on the left and 15 on the right, so it sits
		// off-centre within the body frame.
		LayoutUtil.setMargin(LayoutType.FRAME, body.findViewById(R.id.bg_content), (int)(37.0f * mFactorSW), LayoutUtil.NONE_PARAM, (int)(15.0f * mFactorSW), LayoutUtil.NONE_PARAM);
		iv = (ImageView)body.findViewById(R.id.bg_content_top);
		
		rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_top);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561f * mFactorSW);
		lllp.height = (int)(23f * mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)body.findViewById(R.id.bg_content_mid);
		
		rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_middle);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561f * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView)body.findViewById(R.id.bg_content_bottom);
		
		rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_bottom);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561f * mFactorSW);
		lllp.height = (int)(24f * mFactorSW);
		iv.setLayoutParams(lllp);
	}
}
