/*
 * Runs the "my news" list screen. getBody styles the list inside a pull-to-refresh wrapper and
 * places it in the content view. initList sets up a placeholder for an empty list and starts the
 * first fetch of the newest 20 timeline entries on a TimelineThread. Each successful response
 * replaces timelineModel and builds a new MynewsAdapter on the UI thread. A pull refresh repeats
 * the same request without the loading spinner or the error dialog. fitLayoutEmptyView must fill
 * the empty-view fields before initList changes their visibility.
 */
package jp.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.adapter.MynewsAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.TimelineM;
import jp.elbeza.minime.service.social.TimelineThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * <p>
 * マイニュースリスト画面用ハンドラー
 * </p>
 */
public class MynewsHandler extends AbstractBaseListUIHandler {

	/**
	 * 取得するニュース個数
	 */
	public static final int ROWCNT = 20;
	
	/**
	 * Replaced on every successful fetch and read later on the UI thread to build the adapter; it
	 * may be null if the result carried no data.
	 */
	private TimelineM.TimelineList timelineModel;
	private ImageCacheManager cacheManager;
	
	/**
	 * Read only from savedInstanceState, with a default of false; when true, the screen opens with
	 * no transition animation.
	 */
	private boolean fromProfile = false;
	
	//Elbeza Party からの遷移判断用
	private int target_contest_entryid = 0;
	private int target_contest_userid = 0;
	
	
	/**
	 * Shared scratch params: fitLayoutEmptyView reuses this one field for both the icon and the
	 * message.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams listFllp;
	
	//マイニュースが０件の場合に表示するdom
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	/**
	 * Set from the pull-to-refresh wrapper in getBody; while it is null the list is neither styled
	 * nor added to the body.
	 */
	private ListView lv;
	
	/**
	 * 全テンプレートボタン多重クリック不能用フラグ
	 */
	private boolean buttonEnable = true;

	public View getTop() {return null;	}

	public View getBottom() {return null;}

	public View getHeader() {return null;}

	public Bitmap getTitleBitmap() 
	{ 
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_jibunnews); 
	}

	public View getBody(View list) 
	{
		((CommonListActivity) getActivity()).getHeaderCloseButton().setVisibility(View.VISIBLE);
		((CommonListActivity) getActivity()).getHeaderBackButton().setVisibility(View.GONE);
		((CommonListActivity) getActivity()).getHeaderSaveButton().setVisibility(View.GONE);
		
		// コンテントViewを生成
		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.MYNEWS_LIST, mRmpManager);

		// The cast requires the passed view to be a PullToRefreshListView, otherwise it throws
		// ClassCastException.
		if (null != list) 
		{
			PullToRefreshListView plist = (PullToRefreshListView)list;
			lv = plist.getRefreshableView();
		}
		
		if (null != lv) 
		{
			// A fully transparent selector removes the pressed-row highlight.
			lv.setSelector(new ColorDrawable(0x00000000));
			
			Drawable dv = getResources().getDrawable(R.drawable.divider_pop_list);
			lv.setDivider(dv);
			// Sizes scale by mFactorSW; with a factor of 1.5 the divider is 6 px.
			lv.setDividerHeight((int)(mFactorSW * 4.0));
			
			//リストビュー
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			// With mFactorSW 2.0 the margins are left 68, top 32, right 60 and bottom 114 px.
			listFllp.setMargins(
					(int)(mFactorSW * 34.0), (int)(mFactorSW * 16.0), 
					(int)(mFactorSW * 30.0), (int)(mFactorSW * 57.0));

			body.addView(list,listFllp);
		}

		return body;
	}

	public View getFooter() {return null;}

	public void initList(final ListView list, Bundle savedInstanceState) 
	{
		// The same cache manager instance is handed to every adapter this handler creates.
		cacheManager = ImageCacheManager.getInstance(getActivity());

		FlurryAgent.logEvent(this.getString(R.string.f_show_mynews));
		if(savedInstanceState != null) {
			fromProfile = savedInstanceState.getBoolean("ba_from_profile", false);
		}
		if (this.fromProfile) {
			// Zero enter and exit animation ids turn the transition animation off.
			overridePendingTransition(0x0, 0x0);
		}
		
		//0件のときのView
		View listEmptyView = LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		listEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The view starts hidden; after setEmptyView, the ListView shows or hides it depending on
		// whether its adapter is empty.
		listEmptyView.setVisibility(View.GONE);
		// This must run before the visibility calls below, because it assigns listEmptyViewIcon
		// and listEmptyViewMessage.
		fitLayoutEmptyView(listEmptyView);

		((ViewGroup)list.getParent()).addView(listEmptyView);
		// The empty view is added to the list's parent, so the list must already be attached to a
		// ViewGroup.
		list.setEmptyView(listEmptyView);
		
		setBackgroundColor(0xffa8efff);

		//0 件の時にのみ表示するような View はとりあえず Hide
		listEmptyViewIcon.setVisibility(View.INVISIBLE);
		// Both stay invisible until the first successful response, so the "no news" message does
		// not flash while loading.
		listEmptyViewMessage.setVisibility(View.INVISIBLE);

		//ニュース取得
		fetchNewsList(true);
		
		target_contest_entryid = 0;
		target_contest_userid = 0;
	}


	public void onResume() {
		super.onResume();
		// Re-enables the template buttons each time the screen returns to the foreground.
		setButtonEnable(true);
	}
	
	public boolean isButtonEnable() {
		return buttonEnable;
	}

	public void setButtonEnable(boolean buttonEnable) {
		this.buttonEnable = buttonEnable;
	}
	
	/**
	 * Passing true (initial load) shows the spinner and the error dialog; passing false (pull
	 * refresh) shows neither.
	 */
	private void fetchNewsList(final boolean showLoadingDialog)
	{
		DebugManager.printLog("------------- mynews fetchNewsList ---------------");

		// Always asks for the first page: 20 rows from row 0, newest first.
		TimelineThread timelineThread = new TimelineThread("/rpc/social/timeline");
		timelineThread.addParam("rowcnt", ROWCNT);
		timelineThread.addParam("rowno", 0);
		timelineThread.addParam("order", "desc");
		timelineThread.setCompleteListener(new PocketColonyCompleteListener() {
			
			public void onCompleteAction(final JsonResultModel result) {
				
				showLoading(false, "");
				
				DebugManager.printObject(result, new String[]{"---------- mynews list result ----------"});

				if(result.success) 
				{
					timelineModel = (TimelineM.TimelineList) result.getResultData();
					if(timelineModel != null && timelineModel.timelineList != null)
					{
						// 続きがある場合は末尾に読み込み用の行を追加
						if( timelineModel.rowno > 0 ){
							// A later page exists when the response rowno is above 0. For example,
							// 20 entries with rowno 20 give 21 rows, and the last is a loader
							// placeholder.
							TimelineM.Thread blankModel = new TimelineM.Thread();
							blankModel.ui_loader = true;
							timelineModel.timelineList.add(blankModel);
						}
					}
					// The adapter is built even when timelineModel is null.
					runOnUiThread(new Runnable() {

						@Override
						public void run() 
						{
							// The empty-view contents are revealed only here, after data has
							// arrived.
							listEmptyViewIcon.setVisibility(View.VISIBLE);
							listEmptyViewMessage.setVisibility(View.VISIBLE);
							
							setNewListData(new MynewsAdapter(getActivity(), timelineModel, cacheManager, MynewsHandler.this));
							// Ends the pull-to-refresh indicator; the failure branch does the
							// same.
							onRefreshComplete();
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onRefreshComplete();
						}
					});
					// After a failed pull refresh only the indicator stops, with no message shown.
					if(showLoadingDialog) 
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
				}
			}
		});
		// Shown before the request thread starts, so the callback always hides it afterwards.
		if(showLoadingDialog) 
		{
			showLoading(true, "");
		}
		timelineThread.start();
	}


	/**
	 * Only stores the target ids; initList resets both to 0.
	 */
	public void gotoContestFromMyNews(int target_entryid, int target_userid){
		DebugManager.printLog("------------- gotoContestFromMyNews　entryid=" + target_entryid + " userid=" + target_userid + " --------------");
		
		target_contest_entryid = target_entryid;
		target_contest_userid = target_userid;
	}

	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the profile-exit code on to this screen's caller and closes, so the exit carries
		// through the chain of screens.
		if(resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
			//プロフィール編集終了の結果コードだった場合は呼び出し元へそのまま渡し、自画面は閉じる
			setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
			finish();
			return true;
		}
		return false;
	}

	public boolean handleButtons(View v) {return false;}

	public void onItemClick(AdapterView<?> listView, View v, int position, long id)
	{
	}

	public void onPullListRefresh() 
	{
		// Reloads from row 0 and replaces the whole adapter rather than appending to it.
		fetchNewsList(false);
	}

	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {}

	/**
	 * CommonListActivity.onDestroy calls this when the screen is left.
	 */
	public void finalizeScreen() {
		//BGM を元に戻す
		SoundEffectManager.getInstance().popBgm();
		// Resets the current tab to index 0 when the screen is left.
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	/**
	 * The layout must contain img_cryingboy and i_txt_message, each with LinearLayout params, or
	 * the casts fail.
	 */
	void fitLayoutEmptyView(View contentView) {
		listEmptyViewIcon = (ImageView)contentView.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		// Scaled icon size: with a factor of 1.0 it is 215 by 216 px.
		lllp.width = (int)(mFactorSW * 215.0);
		lllp.height = (int)(mFactorSW * 216.0);
		listEmptyViewIcon.setLayoutParams(lllp);
		
		listEmptyViewMessage = (TextView)contentView.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 40.0), (int)(mFactorSW * 40.0), 
				(int)(mFactorSW * 40.0), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		// The size is given in raw pixels, so a factor of 2.0 gives 46 px text.
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 23.0));
		listEmptyViewMessage.setText(R.string.i_list_emp_mynews_none);
		listEmptyViewMessage.setGravity(Gravity.LEFT);
		
		
	}
	
	
	
}
