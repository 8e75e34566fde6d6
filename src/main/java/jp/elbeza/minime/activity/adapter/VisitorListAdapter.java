/*
 * Backs a paged visitor list with visitors.visitorList. A model flagged ui_loader acts as the
 * trailing loading row. Drawing it shows the loading layout and, unless a request is already
 * running, starts a VisitorlistThread for the next 20 entries from visitors.rowno. On the UI
 * thread the completion removes that loader, appends the page, adds a new loader when the server
 * reports a positive rowno, and refreshes, or shows a notification dialog on failure. Other rows
 * show a portrait, nickname with star-sign icon, date, action text and a harvest marker, all sized
 * from a 640 px design width through SCR_WIDTH.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.VisitorListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.social.VisitorlistM;
import jp.elbeza.minime.service.social.VisitorlistThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.minime.view.PortraitView;

public class VisitorListAdapter extends BaseAdapter {
	/*********************************************
	 * リスト アダプタ クラス
	 *********************************************/
	private Activity activity;
	private LayoutInflater inflater;
	private ImageCacheManager cacheManager;
	private VisitorlistM.VisitorList visitors;
	/**
	 * Stops duplicate page requests: set under the adapter's lock in getView and cleared under the
	 * same lock when the response arrives.
	 */
	private boolean isLoadingNext;
	private VisitorListHandler handler;
	/**
	 * Captured once at construction; every relative date is measured against it, so shown ages do
	 * not advance while this adapter lives.
	 */
	public long now;
	/**
	 * Indexed by each visitor's type to get the action text.
	 */
	public String[] actionNames;

	public final static int DEFAULT_ICON_VIEW_SIZE	= 45;
	public final static int DEFAULT_ICON_SIZE		= 64;
	
	public VisitorListAdapter(Activity context, VisitorlistM.VisitorList visitors, ImageCacheManager cacheManager, VisitorListHandler handler) {
		this.activity = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cacheManager = cacheManager;
		this.visitors = visitors;
		this.isLoadingNext = false;
		this.now = System.currentTimeMillis();
		actionNames = context.getResources().getStringArray(R.array.a_visitor_action);
		this.handler = handler;
        
        // Ratio of screen width to the 640 px design, e.g. 1080 / 640 = 1.6875. Field initializers
        // run before the constructor body, so the later "= 0" on the field does not overwrite
        // this.
        SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0f;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return visitors == null || visitors.visitorList == null || visitors.visitorList.size() == 0 ? 0 : visitors.visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		// No range check is made, and getView casts the result without a null check.
		return visitors == null || visitors.visitorList == null || visitors.visitorList.size() == 0 ? null : visitors.visitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return visitors == null || visitors.visitorList == null
				|| visitors.visitorList.size() == 0 ? 0 : (long) position;
	}

	private double SCR_WIDTH = 0;
	/**
	 * Scratch references used while sizing a row in changeLayoutFit (and iv in getView); nothing
	 * is read from them across calls.
	 */
	private LinearLayout ll;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private Button btn;
	private FrameLayout fl;
	private TextView tv;
	private ImageView iv;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.itm_helper_list, null);
			// Scaling is applied only when a row is first inflated; a recycled row already carries
			// the scaled sizes.
			changeLayoutFit(v);
		}

		final VisitorlistM.Thread visitorModel = (VisitorlistM.Thread)getItem(position);
		if (visitorModel.ui_loader) {
			synchronized (this) {
				v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				v.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				
				// getView can run again for the same loader row while its request is pending; in
				// that case the row is only shown as loading.
				if (isLoadingNext) {
					return v;
				}
				
				isLoadingNext = true;
			}
			
			VisitorlistThread thread = new VisitorlistThread("/rpc/social/visitorlist");
			
			// パラメータ設定
			thread.addParam("rowcnt", 20);
			// rowno is the paging cursor returned with the previous page.
			thread.addParam("rowno", visitors.rowno);
			thread.addParam("order", "desc");
			
			int whoseMid = PocketColonyDirector.getInstance().getMyMid();
			// The static flag chooses whose visitors to fetch: the user's own mid or the current
			// room owner's.
			if (!VisitorListHandler.isMineVisit) {
				whoseMid = PocketColonyDirector.getInstance().getRoomMid();
			}
			thread.addParam("omid", whoseMid);
	
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					PocketColonyDirector.getInstance().processCommonData(result);
					
					// The list is changed and refreshed on the UI thread, where getView also runs.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							synchronized (VisitorListAdapter.this) {
								// Cleared first so that a loader row added below can start the
								// next request when it is drawn.
								isLoadingNext = false;
							}
							
							// Drops the trailing loader entry on success and on failure alike;
							// after a failure no loader remains, so paging stops.
							visitors.visitorList.remove(visitors.visitorList.size() - 1);
							
							if (result.success) {
								VisitorlistM.VisitorList relist = (VisitorlistM.VisitorList)result.getResultData();
								if(relist != null){
									if (relist.visitorList != null && relist.visitorList.size() > 0) {
										visitors.visitorList.addAll(relist.visitorList);
										
										// A new loader is appended only when this page had entries
										// and the server's rowno is positive; otherwise the list
										// has no more pages to request.
										if (visitors != null && visitors.visitorList != null && relist.rowno > 0) {
											VisitorlistM.Thread blankModel = new VisitorlistM.Thread();
											blankModel.ui_loader = true;
											visitors.visitorList.add(blankModel);
										}
									}
									
									// The cursor and today's count are updated even when the page
									// came back empty.
									visitors.rowno = relist.rowno;
									visitors.todayVisitorCount = relist.todayVisitorCount;
								}
								notifyDataSetChanged();
							} else {
								notifyDataSetChanged();
								// The dialog is skipped once the activity is finishing.
								if (!activity.isFinishing()) {
									activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							}
						}
					});
				}
			});
			
			thread.start();
		} else {
			v.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			
			PortraitView imgProfile = (PortraitView)v.findViewById(R.id.i_img_profile);
			PortraitView imgProfileFB = (PortraitView)v.findViewById(R.id.i_img_profile_fb);
			// The external portrait is used only when fpopen is set and fbid exists; otherwise the
			// profile image for targetMid is shown, and exactly one of the two views is visible.
			if (visitorModel.fpopen == true && visitorModel.fbid != null) {
				cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(visitorModel.fbid, "normal"), imgProfileFB.getPortraitImageView());
				imgProfileFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgProfileFB.setFriend("friend".equals(visitorModel.status));
                imgProfileFB.setVisibility(View.VISIBLE);
                imgProfile.setVisibility(View.GONE);
			} else {
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(visitorModel.targetMid), imgProfile.getPortraitImageView());
				imgProfile.setFriend("friend".equals(visitorModel.status));
                imgProfileFB.setVisibility(View.GONE);
                imgProfile.setVisibility(View.VISIBLE);
			}
			
			// ニックネーム
			TextView i_txt_nickname = (TextView)v.findViewById(R.id.i_txt_nickname);
			i_txt_nickname.setText(FbUtil.getUINickname(visitorModel));
			
			// star sign icons are consecutive drawable ids starting at this one
			Drawable icon = this.activity.getResources().getDrawable(R.drawable.ico_const_small_00 + visitorModel.targetStarSignid);
	        
	        double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	        // setCompoundDrawables uses the drawable's own bounds, so they must be set; 52 *
	        // 1.6875 gives 87 px on a 1080 px screen.
	        icon.setBounds(0, 0, (int)(52 * x_rate), (int)(52 * x_rate));
	        
	        i_txt_nickname.setCompoundDrawables(icon, null, null, null);
			
			// 日付
			TimeUtil.TimeAgo timeago = TimeUtil.getTimeAgo(now, visitorModel.actiondate);
			// A FAR age shows the absolute date as yyyy/MM/dd; nearer ones use TimeUtil's relative
			// text.
			if (timeago.type == TimeUtil.TimeAgo.TimeAgoType.FAR) {
				((TextView)v.findViewById(R.id.i_txt_date)).setText(DateFormat.format("yyyy/MM/dd", visitorModel.actiondate));
			} else {
				((TextView)v.findViewById(R.id.i_txt_date)).setText(TimeUtil.getDateStr(timeago));
			}
			
			// アクション文字列
			((TextView)v.findViewById(R.id.i_txt_action)).setText(actionNames[visitorModel.type]);
			
			// 作物ドロップ
			iv = (ImageView)v.findViewById(R.id.ico_harvest);
			// The harvest icon is visible only when treefood is set.
			iv.setVisibility(visitorModel.treefood ? View.VISIBLE : View.GONE);
			
			// Listeners are reassigned on every bind so a recycled row acts on its current
			// visitor, not the one it showed before.
			imgProfile.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(visitorModel.targetMid, false);
				}
			});
			imgProfileFB.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(visitorModel.targetMid, false);
				}
			});
			
			v.findViewById(R.id.i_btn_visit).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Goes to the visitor's planet through the handler with their mid and
					// nickname.
					handler.goToOtherUserPlanet(visitorModel.targetMid, visitorModel.targetNickname);
				}
			});
		}
		
		return v;
	}

	/**
	 * Scales every sized child of a row from the 640 px design, e.g. with SCR_WIDTH 1.125 the row
	 * height 111 becomes 124 px and the portrait 86 becomes 96 px. Each getLayoutParams cast must
	 * match the child's parent type (FrameLayout or LinearLayout), or the cast throws.
	 */
	private void changeLayoutFit(View v){
		ll = (LinearLayout)v.findViewById(R.id.i_lay_data);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int)(SCR_WIDTH * 111f);
		fllp.setMargins((int)(SCR_WIDTH * 15f), (int)(SCR_WIDTH * 10f), (int)(SCR_WIDTH * 15f), (int)(SCR_WIDTH * 10f));
        ll.setLayoutParams(fllp);
        
        PortraitView imgProfile = (PortraitView)v.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams)imgProfile.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 86f);
        lllp.height = (int)(SCR_WIDTH * 86f);
		lllp.setMargins(0, (int)(SCR_WIDTH * 3f), 0, (int)(SCR_WIDTH * 3f));
        imgProfile.setLayoutParams(lllp);
        PortraitView imgProfileFB = (PortraitView)v.findViewById(R.id.i_img_profile_fb);
        lllp = (LinearLayout.LayoutParams)imgProfileFB.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 86f);
        lllp.height = (int)(SCR_WIDTH * 86f);
		lllp.setMargins(0, (int)(SCR_WIDTH * 3f), 0, (int)(SCR_WIDTH * 3f));
        imgProfileFB.setLayoutParams(lllp);
        
        tv = (TextView)v.findViewById(R.id.i_txt_nickname);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 260f);
        lllp.height = (int)(SCR_WIDTH * 48f);
		lllp.setMargins((int)(SCR_WIDTH * 18f), 0, 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 26f));
        
        tv = (TextView)v.findViewById(R.id.i_txt_action);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 138f);
        lllp.height = (int)(SCR_WIDTH * 38f);
		lllp.setMargins((int)(SCR_WIDTH * 18f), (int)(SCR_WIDTH * 6f), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24f));
        
        tv = (TextView)v.findViewById(R.id.i_txt_date);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        // Only the right margin and text size change here; width and height stay as the layout
        // defines them.
        lllp.rightMargin = (int)(SCR_WIDTH * 11f);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18f));
		
        fl = (FrameLayout)v.findViewById(R.id.i_lay_btn);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 78f);
        lllp.height = (int)(SCR_WIDTH * 104f);
		lllp.leftMargin = (int)(SCR_WIDTH * 7f);
		lllp.rightMargin = (int)(SCR_WIDTH * 13f);
        fl.setLayoutParams(lllp);
        btn = (Button)v.findViewById(R.id.i_btn_visit);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(SCR_WIDTH * 70f);
        fllp.height = (int)(SCR_WIDTH * 78f);
        btn.setLayoutParams(fllp);
        
        iv = (ImageView)v.findViewById(R.id.ico_harvest);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)(SCR_WIDTH * 44f);
        fllp.height = (int)(SCR_WIDTH * 44f);
        iv.setLayoutParams(fllp);
        
        // The loading layout gets the same height and margins as the data layout, so switching
        // between them keeps the row height.
        ll = (LinearLayout)v.findViewById(R.id.i_lay_loading);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int)(SCR_WIDTH * 111f);
		fllp.setMargins((int)(SCR_WIDTH * 15f), (int)(SCR_WIDTH * 10f), (int)(SCR_WIDTH * 15f), (int)(SCR_WIDTH * 10f));
        ll.setLayoutParams(fllp);
	}
	
}
