/*
 * Builds the visitor-list screen and loads one page of visitors from the "/rpc/social/visitorlist"
 * service on a background thread. Every size is a design value multiplied by mFactorSW. initList
 * builds the empty-state layout through fitLayoutEmptyView, reads whether the list is the user's
 * own or a room's, then calls fetchVisitorList; pull-to-refresh calls it again without a progress
 * message. On success the result goes into visitors, and on the UI thread the empty-state widgets
 * are revealed, the header shows today's count and a new VisitorListAdapter is installed. The
 * static isMineVisit, shared by all instances, picks the member id, texts and analytics events.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.VisitorListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.VisitorlistM;
import jp.elbeza.minime.service.social.VisitorlistThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class VisitorListHandler extends AbstractBaseListUIHandler {
	
	public static final String BUNDLE_KEY_VISIT_IS_MINE = "visit_is_mine";
	/**
	 * Sent as "rowcnt"; since "rowno" is fixed at 0, each fetch asks for the first 20 rows.
	 */
	public static final int ROWCNT = 20;
	/**
	 * Static, so it keeps its last value across screens; initList overwrites it only when a Bundle
	 * is passed, otherwise the previous screen's value (initially true) is reused.
	 */
	public static boolean isMineVisit = true;
	public static final double FONT_RATE = 24.959999084472656;
	private ImageCacheManager cacheManager;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp, listFllp;
	private TextView tv;
	private ImageView iv;
	private Button btn, emptyBtn;
	/**
	 * Last successful response; replaced on each success and read later by the UI-thread runnable.
	 */
	private VisitorlistM.VisitorList visitors;
	/**
	 * Assigned only in getBody when a list is given, so a null list keeps the earlier value.
	 */
	private ListView lv;
	private TextView emptyTxt;
	private ImageView emptyLogo;
	private TextView headerTxt;
	private boolean fromProfile = false;
	
	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	/** このListのヘッダを取得します */	
	@Override
	public View getHeader() {
		// With mFactorSW of 1.5, the title frame height below becomes (int)(1.5 * 122) = 183 px.
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_visitor, null);
		fl = (FrameLayout)view.findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(mFactorSW * 122);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.title_visiterlist);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.height = (int)(mFactorSW * 60);
		fllp.width = (int)(mFactorSW * 380);
		fllp.topMargin = (int)(mFactorSW * 10);
		iv.setLayoutParams(fllp);
		
		// When the drawable exists, the title image is resized again from the bitmap's own pixel
		// size times mFactorSW, replacing the 380 by 60 set just above; a 200 by 40 bitmap at 1.5
		// becomes 300 by 60.
		final BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.title_select_seiza);
		if(d != null){
			iv = (ImageView)view.findViewById(R.id.title_visiterlist);
			Bitmap bitmap = d.getBitmap();
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int)(mFactorSW *10), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(mFactorSW *w), (int)(mFactorSW *h));
		}
		
		// Close button, 72 by 78 scaled, pushed to the right by a scaled left margin of 552.
		btn = (Button)view.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(mFactorSW * 72);
		fllp.height = (int)(mFactorSW * 78);
		fllp.leftMargin = (int)(mFactorSW * 552);
		fllp.topMargin = (int)(mFactorSW * 10);
		btn.setLayoutParams(fllp);
		
		ll = (LinearLayout)view.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int)(mFactorSW * 94);
		fllp.setMargins((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), 0);
		ll.setLayoutParams(fllp);
		
	    // Edge pieces of the popup background get a scaled 22 px thickness; corner pieces are
	    // fixed in both directions, middle pieces in one only.
	    iv = (ImageView)view.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
	    
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.bg_popuplit_category);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(mFactorSW * 560);
		fllp.height = (int)(mFactorSW * 68);
		fllp.setMargins((int)(mFactorSW * 40), (int)(mFactorSW * 25), 0, 0);
		iv.setLayoutParams(fllp);
		
		// Kept in a field so the fetch callback can write today's visitor count into it; the size
		// is in raw pixels, so it follows mFactorSW and not the user's font scale.
		headerTxt = (TextView)view.findViewById(R.id.i_txt_visit);
		fllp = (FrameLayout.LayoutParams) headerTxt.getLayoutParams();
		fllp.width = (int)(mFactorSW * 560);
		fllp.height = (int)(mFactorSW * 68);
		fllp.setMargins((int)(mFactorSW * 40), (int)(mFactorSW * 25), 0, 0);
		headerTxt.setLayoutParams(fllp);
		headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 28));
		
		return view;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getBody(View list) {
		if(list != null) {
			// A non-null list must be a PullToRefreshListView, or this cast throws
			// ClassCastException.
			lv = ((PullToRefreshListView)list).getRefreshableView();
		}
		CommonListBodyView body = new CommonListBodyView(this.getActivity(), ListId.VISITOR_LIST, this.mRmpManager);
		body.setBgTopVisibility((View.GONE));

		if(lv != null){
			// A transparent selector removes the pressed highlight on rows; the divider is 4 px
			// scaled.
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			lv.setDividerHeight((int)(mFactorSW * 4));
			
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP|Gravity.LEFT);
			listFllp.setMargins((int)(mFactorSW * 43), (int)(mFactorSW * 19), (int)(mFactorSW * 43), (int)(mFactorSW * 67));
			// The pull-to-refresh wrapper, not the inner ListView, is placed in the body, with
			// scaled margins 43, 19, 43 and 67.
			body.addView(list, listFllp);
		}
		return body;
	}
	
	@Override
	public void initList(final ListView listView, Bundle args) {
		cacheManager = ImageCacheManager.getInstance(getActivity());
		this.setBackgroundColor(0xFFA8EFFF);
	    // The empty layout starts GONE; once it is registered as the ListView's empty view, the
	    // list controls its visibility, while its children stay INVISIBLE until a successful
	    // response.
	    final RelativeLayout emptyLayout =  (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_visit_list, null);
		emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyLayout.setVisibility(View.GONE);
		// Must run before the setText calls below, because it is what assigns emptyTxt, emptyLogo
		// and emptyBtn.
		fitLayoutEmptyView(emptyLayout);
	    
	    //Roomから来たか否か
	    if(args != null) {
			isMineVisit = args.getBoolean(BUNDLE_KEY_VISIT_IS_MINE, true);
		}
	    
	    if( isMineVisit ){
	    	emptyTxt.setText(R.string.i_list_emp_visitlist);
	    	FlurryAgent.logEvent(getString(R.string.f_show_snsvistorlist));
	    }else{
	    	emptyTxt.setText(R.string.i_list_emp_visitlist_other);
	    	FlurryAgent.logEvent(getString(R.string.f_show_snsothervistorlist));
	    }
	    
	    ((ViewGroup)listView.getParent()).addView(emptyLayout);
	    listView.setEmptyView(emptyLayout);
	    
	    // The first load shows a progress message and reports errors in a dialog.
	    fetchVisitorList(true);
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void finalizeScreen() {
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	public void fetchVisitorList(final boolean withProgress){
		VisitorlistThread thread = new VisitorlistThread("/rpc/social/visitorlist");
		
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", 0);
		thread.addParam("order", "desc");
		// Defaults to the user's own member id; for another room's list the room owner's id is
		// sent as "omid".
		int whoseMid = PocketColonyDirector.getInstance().getMyMid();
		if( !isMineVisit ) {
			whoseMid = PocketColonyDirector.getInstance().getRoomMid();
		}
		thread.addParam("omid", whoseMid);
		thread.setCompleteListener(new PocketColonyCompleteListener(){
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The loading indicator is hidden for both outcomes, before the result is checked.
				VisitorListHandler.this.showLoading(false, "");
				if( result.success ) {
					visitors = (VisitorlistM.VisitorList)result.getResultData();
					// When the response reports rowno above 0, one extra entry flagged ui_loader
					// is appended after the real visitors; with rowno 0 or no list nothing is
					// added.
					if( visitors != null && visitors.visitorList != null && visitors.rowno > 0 ) {
						VisitorlistM.Thread loaderData = new VisitorlistM.Thread();
						loaderData.ui_loader = true;
						visitors.visitorList.add(loaderData);
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Logo and message become visible only after a success, so a failed
							// first load leaves the empty view blank.
							emptyLogo.setVisibility(View.VISIBLE);
							emptyTxt.setVisibility(View.VISIBLE);
							if( isMineVisit ){
								emptyBtn.setVisibility(View.VISIBLE);
								// The header may not have been built, hence the null check;
								// todayVisitorCount fills the format argument of the string.
								if(headerTxt != null) {
									headerTxt.setText(getString(R.string.l_visitor_today, visitors.todayVisitorCount));
								}
							}else{
								// INVISIBLE keeps the button's space, so the layout does not shift
								// between own and other lists.
								emptyBtn.setVisibility(View.INVISIBLE);
								if(headerTxt != null) {
									headerTxt.setText(getString(R.string.l_visitor_today_other, visitors.todayVisitorCount));
								}
							}

							// Each success installs a fresh adapter rather than updating the old
							// one; onRefreshComplete then ends any pull-to-refresh animation.
							setNewListData(new VisitorListAdapter(getActivity(), visitors,cacheManager, VisitorListHandler.this));
							onRefreshComplete();
						}
					});
				}else{
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Only the initial load shows an error dialog; a failed
							// pull-to-refresh is silent but still stops the refresh indicator.
							if( withProgress ){
								final Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							onRefreshComplete();
						}
						
					});
				}
			}
			
		});
		// The progress state is set before the thread starts, so it is in place before the
		// completion callback can run.
		if( withProgress )
			prepareToReceiveNewListData(getString(R.string.m_visitor_loading_list));
		thread.start();
	}

	@Override
	public void onPullListRefresh() {
		fetchVisitorList(false);
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
	}
	
	/**
	 * Sizes the empty-state views by mFactorSW and stores them in fields; each starts INVISIBLE,
	 * and the button's click calls goToRandomPlanet.
	 */
	void fitLayoutEmptyView(final View emptyLayout) {
		//泣いた
	    emptyLogo = (ImageView)emptyLayout.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams) emptyLogo.getLayoutParams();
		lllp.width = (int)(mFactorSW * 215);
		lllp.height = (int)(mFactorSW * 216);
		emptyLogo.setLayoutParams(lllp);
		emptyLogo.setVisibility(View.INVISIBLE);
		
		//文言
		emptyTxt = (TextView)emptyLayout.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 30), (int)(mFactorSW * 40), (int)(mFactorSW * 30), 0);
		emptyTxt.setLayoutParams(lllp);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 22));
		emptyTxt.setText(R.string.i_list_emp_visitlist);
		emptyTxt.setVisibility(View.INVISIBLE);
		
		//遊びに行くボタン
		emptyBtn = (Button)emptyLayout.findViewById(R.id.visit_btn);
		lllp = (LinearLayout.LayoutParams) emptyBtn.getLayoutParams();
		lllp.width = (int)(mFactorSW * 314);
		lllp.height = (int)(mFactorSW * 92);
		lllp.setMargins((int)(mFactorSW * 40), (int)(mFactorSW * 60), (int)(mFactorSW * 40), 0);
		emptyBtn.setLayoutParams(lllp);
		emptyBtn.setVisibility(View.INVISIBLE);
		emptyBtn.setOnClickListener(new View.OnClickListener() { //ランダム遊びに行くの処理
			@Override
			public void onClick(View v) {
				goToRandomPlanet();
			}
		});
	}
	
}
