/*
 * Feeds a list of timeline entries to an Android list view and binds each row from an item layout
 * scaled to a 640-pixel-wide design. The last item can be a loader placeholder (ui_loader);
 * binding it starts a background fetch of the next 20 entries, and the UI thread then swaps the
 * placeholder for the results. Rows whose ct is newer than a read time kept in preferences show a
 * "new" icon, and binding them moves that stored time forward. Tapping a row blocks the handler's
 * button, asks the server for the thread's detail through one of two endpoints chosen by the entry
 * type, then opens the comment list or shows a deleted-thread dialog.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.MynewsHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.social.BbsM;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.service.social.MyBbsThread;
import jp.elbeza.minime.service.social.TimelineM;
import jp.elbeza.minime.service.social.TimelineThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.TimeUtil;

public class MynewsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private TimelineM.TimelineList article;
	private ImageCacheManager cacheManager;
	private MynewsHandler handler;
	private Resources resources;
	/**
	 * Reference time in milliseconds (system time in seconds times 1000) for the relative date
	 * text; notifyDataSetChanged refreshes it.
	 */
	private long now;
	private Activity activity;
	/**
	 * Read time loaded once at construction; rows with a larger ct get the "new" icon for the
	 * whole life of this adapter, even after the preference moves on.
	 */
	private long chkTime = 0;
	/**
	 * Largest ct written to the preference so far, so each bind writes only when a newer entry
	 * appears.
	 */
	private long savedChkTime = 0;
    /**
     * Pixels per design pixel, for example 1080 / 640 = 1.6875, so a 149-unit height becomes
     * (int)251.4 = 251 px.
     */
    private double SCR_WIDTH = 0;
    /**
     * Scratch fields reused by changeLayoutFit for each child it resizes; they hold no state
     * between calls.
     */
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private LinearLayout ll;
    private TextView tv;
    private ImageView iv;
    /**
     * True while a next-page request is in flight; reads and writes happen under the adapter's
     * monitor because the request's callback clears it.
     */
    private boolean isLoadingNextPage;
	
	public MynewsAdapter(Activity context, TimelineM.TimelineList article, ImageCacheManager cacheManager, MynewsHandler handler) {
		// リソースからのレイアウト読み込み準備
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
		this.cacheManager = cacheManager;
		this.article = article;
		this.handler = handler;
		resources = context.getResources();
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.;
		// With no stored read time, 0 is saved so the key exists from now on; chkTime stays 0, so
		// every row with a positive ct shows as new.
		if (ResourcesUtil.isContainPreference("pk_mynews_chktime")) {
			chkTime = ResourcesUtil.loadLongPreference("pk_mynews_chktime");
		} else {
			/*
			 * 既読時間がないときは登録する。
			 */
			ResourcesUtil.saveLongPreference("pk_mynews_chktime", chkTime);
		}
	}

	@Override
	public int getCount() {
		// A null adapter, null list or empty list all count as zero rows.
		return (article == null || article.timelineList == null || article.timelineList.size() == 0) ? 0 : article.timelineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of an exception.
		return (article == null || article.timelineList == null || article.timelineList.size() == 0 || article.timelineList.size() <= position) ? null : article.timelineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return (article == null || article.timelineList == null || article.timelineList.size() == 0) ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated views are resized; a recycled view already carries the scaled
		// sizes.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.itm_mynews, parent, false);
			changeLayoutFit(convertView);
		}
		
		final TimelineM.Thread timeline = (TimelineM.Thread) getItem(position);
		if (timeline == null) {
			convertView = null;
		} else {
			
			/*
			 *  すれ次ページ取得
			 */
			if(timeline.ui_loader){
				// getView can run many times for the loader row while it stays on screen; the flag
				// lets only the first of those calls start a request, and later calls just show
				// the spinner.
				synchronized(this) {
					convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
					convertView.findViewById(R.id.i_img_new).setVisibility(View.GONE);
					convertView.findViewById(R.id.i_img_friend).setVisibility(View.GONE);
					convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
					convertView.setOnClickListener(null);
					if (isLoadingNextPage){
						return convertView;
					} else {
						isLoadingNextPage = true;
					}
				}
				
				TimelineThread timelineThread = new TimelineThread("/rpc/social/timeline");
				timelineThread.addParam("rowcnt", 20);
				// rowno is the offset the server returned with the last page, so each request
				// continues from there.
				timelineThread.addParam("rowno", article.rowno);
				timelineThread.addParam("order", "desc");
				timelineThread.setCompleteListener(new PocketColonyCompleteListener(){
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						// Common response data is handled on the worker thread before the list
						// work moves to the UI thread.
						PocketColonyDirector.getInstance().processCommonData(result);
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// The flag is cleared before any early return below, so a later
								// bind of a loader row can start a new fetch.
								synchronized (MynewsAdapter.this) {
									isLoadingNextPage = false;
								}
								if (article == null || 	article.timelineList == null || article.timelineList.size() < 1) return;
								// Drops the last item, which is taken to be the loader
								// placeholder; this also happens on failure, so after an error no
								// loader row remains and paging stops.
								article.timelineList.remove(article.timelineList.size()-1);
								
								if(result.success){
									final TimelineM.TimelineList relist = (TimelineM.TimelineList)result.getResultData();
									if(relist != null && relist.timelineList != null && relist.timelineList.size() > 0){
										// The list is changed and refreshed on the UI thread.
										article.timelineList.addAll(relist.timelineList);
										// A new placeholder is added only when the server reports
										// a further offset above 0, which then becomes the next
										// start; an empty page also ends paging.
										if(article != null && article.timelineList != null && relist.rowno>0){
											TimelineM.Thread _blankModel = new TimelineM.Thread();
											_blankModel.ui_loader = true;
											article.timelineList.add(_blankModel);
											article.rowno = relist.rowno;
										}
									}
								} else {
									if (!activity.isFinishing()) {
										// The dialog is not shown once the activity is finishing.
										activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								}
								notifyDataSetChanged();
							}
						});
					}
				});
				timelineThread.start();
			}else{
				/*
				 *  1ページ表示
				 */
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
				
				// -/New
				ImageView iconew = (ImageView) convertView.findViewById(R.id.i_img_new);
				// Example with chkTime 1000 and rows bound with ct 1500 then 1200: both show the
				// icon, 1500 is saved because it exceeds savedChkTime 0, and 1200 saves nothing.
				if (timeline.ct > chkTime) {
					iconew.setVisibility(View.VISIBLE);
					if (timeline.ct > savedChkTime) {
						ResourcesUtil.saveLongPreference("pk_mynews_chktime", timeline.ct);
						savedChkTime = timeline.ct;
					}
				} else {
					iconew.setVisibility(View.GONE);
				}
				
				// -/body
				ImageView ivbody = (ImageView) convertView.findViewById(R.id.i_img_body);
				int mid = PocketColonyDirector.getInstance().getMyMid();
				// The user's own entries use the cached own-profile image, and others are loaded
				// by URL built from their mid.
				if (timeline.mid == mid) {
					// ---/ Mine
					cacheManager.getMyProfileImage("body_thumb", ivbody);
				} else {
					cacheManager.getFromUrl(ProfileImgUtil.getUrl(timeline.mid,"body_thumb"), ivbody);
				}
				ivbody.setScaleType(ImageView.ScaleType.FIT_XY);
				// -/Friend
				ImageView ivfriend = (ImageView) convertView.findViewById(R.id.i_img_friend);
				if (timeline.friend) {
					ivfriend.setVisibility(View.VISIBLE);
				} else {
					ivfriend.setVisibility(View.GONE);
				}
				// -/nickname
				TextView i_txt_nickname = (TextView)convertView.findViewById(R.id.i_txt_nickname);
				i_txt_nickname.setText(FbUtil.getUINickname(timeline));
				// 星座アイコン（先頭のリソースIDに星座IDを加算）
				Drawable icon = activity.getResources().getDrawable(R.drawable.ico_const_small_00+timeline.starsignid);
				// Same 640-pixel design scale as SCR_WIDTH, computed on each bind; for a 720-pixel
				// screen the 52-unit icon becomes (int)(52 * 1.125) = 58 px square.
				double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth/640f;
				icon.setBounds(0,0,(int)(52*x_rate),(int)(52*x_rate));
				// setCompoundDrawables needs the bounds set above, or the icon would not be drawn
				// at a usable size.
				i_txt_nickname.setCompoundDrawables(icon, null, null, null );
				// -/hint
				TextView tvhint = (TextView) convertView.findViewById(R.id.l_txt_hint);
				// The four type codes pick a hint string; any other or null type leaves the hint
				// empty.
				if ("AP".equals(timeline.type)) {
					tvhint.setText(resources.getString(R.string.l_board_tl_001));
				} else if ("AC".equals(timeline.type)) {
					tvhint.setText(resources.getString(R.string.l_board_tl_002));
				} else if ("MP".equals(timeline.type)) {
					tvhint.setText(resources.getString(R.string.l_board_tl_003));
				} else if ("MC".equals(timeline.type)) {
					tvhint.setText(resources.getString(R.string.l_board_tl_004));
				} else {
					tvhint.setText("");
				}
				// -/date
				((TextView) convertView.findViewById(R.id.l_txt_date)).setText(TimeUtil.getDateStr(now, timeline.ct));
				// -/ctext
				((TextView) convertView.findViewById(R.id.l_txt_ctext)).setText(timeline.title);
				
				// The row view's id is set to its position.
				convertView.setId(position);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler's button flag stops double taps from starting two requests;
						// the failure paths in checkTitleExist and its helpers set it back, while
						// a successful open leaves it off here.
						if (handler.isButtonEnable()) {
							handler.setButtonEnable(false);
							// 現在表示されているタイトルが存在するかチェック
							if ("MP".equals(timeline.type) || "MC".equals(timeline.type)) {
								checkTitleExist(timeline,timeline.type);

							} else {
								checkTitleExist(timeline,timeline.type);
							}
						}
					}
				});
			}
		}

		
		return convertView;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setArticle(TimelineM.TimelineList article) {
		this.article = article;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refreshing now before redrawing makes every visible relative date use the current time.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		super.notifyDataSetChanged();
	}
	
	// タイプに応じてスレッドの存在をチェック
	public void checkTitleExist(TimelineM.Thread timeline, String timelineType) {
		// "MP" and "MC" go to the mybbs endpoint and all other types to the bbs endpoint; with a
		// null type no request is made, so the button is re-enabled at once.
		if (timelineType != null) {
			if ("MP".equals(timelineType) || "MC".equals(timelineType)) {
				checkTitleExistMine(timeline,timelineType);
			} else {
				checkTitleExistAll(timeline,timelineType);
			}
		} else {
			handler.setButtonEnable(true);
		}
	}
	
	public void checkTitleExistMine(TimelineM.Thread timeline, String timelineType) {
		// keyList needs at least four entries because index 3 supplies omid and index 1 supplies
		// tno.
		if (timeline == null || timeline.keyList == null || timeline.keyList.size() < 4) {
			handler.setButtonEnable(true);
			return;
		}
		MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/detail");
		thread.addParam("omid", timeline.keyList.get(3));
		thread.addParam("tno", timeline.keyList.get(1));

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success the thread detail is passed to CommonListActivity as
						// MYBBSLIST with request code 5001; any failure is shown as a deleted
						// thread.
						if (result.success) {
							MyBbsM.ThreadDetail item = (MyBbsM.ThreadDetail) result.getResultData();
							Intent intent = new Intent(activity, CommonListActivity.class);
							intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
							intent.putExtra("INTENTTYPE", false);
							intent.putExtra("MYBBSLIST", item);
							activity.startActivityForResult(intent, 5001);
						} else {
							Bundle data = NotificationDialog.makeBundle(
									"",
									activity.getString(R.string.m_board_deleted_thread));

							// The userdata value marks the notification as the deleted-thread case
							// for whoever handles the dialog.
							data.putInt("userdata", AbstractCommonDialog.DID_BOARD_DELETED_THREAD);
							if (!activity.isFinishing()) {
								activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
							handler.setButtonEnable(true);
						}
					}
				});
			}
		});

		thread.start();
	}
	
	public void checkTitleExistAll(TimelineM.Thread timeline, String timelineType) {
		// keyList needs at least five entries because index 4 supplies catid and index 1 supplies
		// tno.
		if (timeline == null || timeline.keyList == null || timeline.keyList.size() < 5) {
			handler.setButtonEnable(true);
			return;
		}
		BbsThread thread = new BbsThread("/rpc/social/bbs/thread/detail");
		thread.addParam("catid", timeline.keyList.get(4));
		thread.addParam("tno", timeline.keyList.get(1));

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same flow as checkTitleExistMine, but the detail goes in as BBS and
						// opens the board comment list.
						if (result.success) {
							BbsM.ThreadDetail item = (BbsM.ThreadDetail) result.getResultData();
							Intent intent = new Intent(activity, CommonListActivity.class);
							intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
							intent.putExtra("INTENTTYPE", false);
							intent.putExtra("BBS", item);
							activity.startActivityForResult(intent, 5001);
						} else {
							Bundle data = NotificationDialog.makeBundle(
									"",
									activity.getString(R.string.m_board_deleted_thread));

							data.putInt("userdata", AbstractCommonDialog.DID_BOARD_DELETED_THREAD);
							if (!activity.isFinishing()) {
								activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
							handler.setButtonEnable(true);
						}
					}
				});
			}
		});

		thread.start();
	}
	
	/**
	 * Resizes each child by SCR_WIDTH from fixed design-pixel values; each cast must match the
	 * child's parent layout type, or a ClassCastException is thrown.
	 */
	private void changeLayoutFit(View convertView) {
    	ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data); 
    	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
    	fllp.height = (int)(149*SCR_WIDTH);
    	fllp.setMargins( (int)(2*SCR_WIDTH), 0, (int)(5*SCR_WIDTH), 0); 
    	ll.setLayoutParams(fllp);

    	iv = (ImageView)convertView.findViewById(R.id.i_img_body); 
    	fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
    	fllp.width = (int)(114*SCR_WIDTH);
    	fllp.height = (int)(114*SCR_WIDTH);
    	iv.setLayoutParams(fllp);

    	tv = (TextView)convertView.findViewById(R.id.i_txt_nickname); 
    	lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
    	lllp.height = (int)(52*SCR_WIDTH);
    	lllp.setMargins( (int)(15*SCR_WIDTH), (int)(0*SCR_WIDTH), 0, 0); 
    	tv.setLayoutParams(lllp);
    	// Text sizes are set in raw pixels so they scale with the same factor as the view sizes.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*SCR_WIDTH));

    	tv = (TextView)convertView.findViewById(R.id.l_txt_ctext); 
    	lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
    	lllp.height = (int)(34*SCR_WIDTH);
    	lllp.setMargins( (int)(15*SCR_WIDTH), (int)(1*SCR_WIDTH), 0, 0); 
    	tv.setLayoutParams(lllp);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));

    	tv = (TextView)convertView.findViewById(R.id.l_txt_hint); 
    	lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
    	lllp.height = (int)(28*SCR_WIDTH);
    	lllp.setMargins( (int)(15*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, 0); 
    	tv.setLayoutParams(lllp);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*SCR_WIDTH));

    	tv = (TextView)convertView.findViewById(R.id.l_txt_date); 
    	lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
    	// Only the right margin changes; the date view keeps its layout height and other margins.
    	lllp.rightMargin=(int)(11*SCR_WIDTH);
    	tv.setLayoutParams(lllp);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));

    	iv = (ImageView)convertView.findViewById(R.id.btn_popup_yazirushi); 
    	lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
    	lllp.width = (int)(23*SCR_WIDTH);
    	lllp.height = (int)(36*SCR_WIDTH);
    	lllp.topMargin = (int)(64*SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	iv = (ImageView)convertView.findViewById(R.id.i_img_new); 
    	fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
    	fllp.width = (int)(70*SCR_WIDTH);
    	fllp.height = (int)(70*SCR_WIDTH);
    	iv.setLayoutParams(fllp);

    	iv = (ImageView)convertView.findViewById(R.id.i_img_friend); 
    	fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
    	fllp.width = (int)(30*SCR_WIDTH);
    	fllp.height = (int)(34*SCR_WIDTH);
    	fllp.setMargins( (int)(4*SCR_WIDTH), (int)(100*SCR_WIDTH), 0, 0); 
    	iv.setLayoutParams(fllp);
    	
    	// The loading layout uses the same 149-unit height as the data layout, so the row keeps
    	// its height when it turns into the loader.
    	ll = (LinearLayout)convertView.findViewById(R.id.i_lay_loading); 
    	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
    	fllp.height = (int)(149*SCR_WIDTH);
    	fllp.setMargins( (int)(2*SCR_WIDTH), 0, (int)(2*SCR_WIDTH), 0); 
    	ll.setLayoutParams(fllp);
    	
    	ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progress_bar); 
    	lllp = (LinearLayout.LayoutParams)pb.getLayoutParams();
    	lllp.width = (int)(30*SCR_WIDTH);
    	lllp.height = (int)(30*SCR_WIDTH);
    	lllp.leftMargin = (int)(24*SCR_WIDTH);
    	pb.setLayoutParams(lllp);
    	
    	// The progress text gets a fixed design width of 200 units rather than wrapping its
    	// content.
    	tv = (TextView)convertView.findViewById(R.id.progress_text); 
    	lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
    	lllp.width = (int)(200*SCR_WIDTH);
    	lllp.height = (int)(80*SCR_WIDTH);
    	lllp.leftMargin = (int)(24*SCR_WIDTH);
    	tv.setLayoutParams(lllp);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));
	}
	
}
