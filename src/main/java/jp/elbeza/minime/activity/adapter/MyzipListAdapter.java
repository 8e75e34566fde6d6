/*
 * Feeds a list view with the threads of one owner's board and loads more of them a page at a time.
 * The list may end with a placeholder row flagged ui_loader. When getView draws that row, it asks
 * the server for the next 10 threads, starting at the saved rowno. The reply is handled on the UI
 * thread: it replaces the placeholder with the new threads, adds a new placeholder while rowno
 * stays above zero, and refreshes the list. The isLoadingNextPage flag, guarded by the adapter's
 * monitor, keeps that request from being sent twice, and changeLayoutFit scales each newly
 * inflated row to the screen width.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.service.social.MyBbsThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.minime.utility.ViewUtil;

public class MyzipListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Shared paged list that is changed in place by page loads. Its last element may be the loader
	 * row, and its rowno is the offset for the next request.
	 */
	private MyBbsM.ThreadList myBbsThread;
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	/**
	 * Set once, in milliseconds (server seconds × 1000), and passed with each post time to
	 * TimeUtil.getDateStr, so every row is formatted against the same moment.
	 */
	private long now;
	private ImageCacheManager cacheManager;
	/**
	 * True from the moment a loader row starts a request until its reply has been handled; read
	 * and written only while holding this adapter's monitor.
	 */
	private boolean isLoadingNextPage;

	public MyzipListAdapter(Activity context, MyBbsM.ThreadList myBbsThread, ImageCacheManager cacheManager, int bbsowner_userid, String bbsowner_coloniannickname) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.myBbsThread = myBbsThread;
		this.cacheManager = cacheManager;
		this.bbsowner_userid = bbsowner_userid;
		this.bbsowner_coloniannickname = bbsowner_coloniannickname;
		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		// Ratio of the screen width to a 640 px design width; for example, 1080 px gives 1.6875.
		// changeLayoutFit reads it, so it must be set before the first row is inflated.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		// The count includes the loader row when one is present.
		return (myBbsThread.threadList == null) ? 0 : myBbsThread.threadList.size();
	}

	@Override
	public MyBbsM.Thread getItem(int position) {
		return (myBbsThread.threadList == null) ? null : myBbsThread.threadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever a page is added or the loader row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = inflater.inflate(R.layout.itm_board_second, parent, false);
			// Only freshly inflated rows are scaled; recycled rows already carry their scaled
			// sizes.
			changeLayoutFit(convertView);
		}
		
		final MyBbsM.Thread bbs = getItem(position);
		
		// getView can run many times for the same loader row while it stays on screen. The
		// check-and-set below lets only the first call send a request; later calls just show the
		// loading layout.
		if (bbs.ui_loader) {
			// next page loader
			
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				// Clears any thread click listener left on a recycled row.
				convertView.setOnClickListener(null);
				if (isLoadingNextPage) { //すでにロード中なら重複実行を避ける
					return convertView;
				} else {
					isLoadingNextPage = true;
				}
			}
			
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

			// 次ページのロード処理
			MyBbsThread myBbsT = new MyBbsThread("/rpc/social/mybbs/thread/list");
			myBbsT.addParam("omid", bbsowner_userid);
			myBbsT.addParam("rowcnt", 10);
			// rowno comes from the previous reply, so each request continues where the last page
			// ended; rowcnt 10 is the page size.
			myBbsT.addParam("rowno", myBbsThread.rowno);
			myBbsT.addParam("order", "desc");
			myBbsT.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// The list is only changed on the UI thread, where getView also runs.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (MyzipListAdapter.this) {
								// The flag is cleared before the list changes, so the loader row
								// added below can start the next request when the refreshed list
								// draws it.
								isLoadingNextPage = false;
							}
							
							// 最後のローダーを削除
							myBbsThread.threadList.remove(myBbsThread.threadList.size()-1);
							
							if (result.success) {
								// next page データ追加
								MyBbsM.ThreadList data = (MyBbsM.ThreadList)result.getResultData();
								if (data != null) {
									if (data.threadList != null)	{
										myBbsThread.threadList.addAll(data.threadList);
									}
									myBbsThread.rowcnt = data.rowcnt;
									// The rowno from the reply becomes the next offset and decides
									// whether another page exists.
									myBbsThread.rowno = data.rowno;
									if (myBbsThread != null && myBbsThread.threadList != null) {
										// For example, a reply with rowno 20 adds a loader and the
										// next request asks for rowno 20; a reply with rowno 0
										// adds none, and paging stops.
										if (data.rowno > 0) {
											// 次の page count > 0 なら、最後に Loader を追加
											MyBbsM.Thread blankModel = new MyBbsM.Thread();
											blankModel.ui_loader = true;
											myBbsThread.threadList.add(blankModel);
										}
									}
								}
							} else {
								// next page 失敗
								DebugManager.printObject(MyzipListAdapter.class, new String[]{"next page load error"});
							}
							// The list has changed, so it is refreshed; on failure too, because the
							// loader row was already removed.
							MyzipListAdapter.this.notifyDataSetChanged();
						}
					});
				}
			});
			// The request runs asynchronously; this row keeps showing the loading layout until the
			// reply refreshes the list.
			myBbsT.start();

		} else {
			// Data
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			
			ImageView ivbody =	(ImageView)convertView.findViewById(R.id.i_img_body);
			TextView tvnickname =	(TextView)convertView.findViewById(R.id.i_nickname);		// コロニアンのニックネーム
			TextView tvdate =		(TextView)convertView.findViewById(R.id.i_txt_time);		// 掲示日時
			TextView tvcontent =	(TextView)convertView.findViewById(R.id.i_content);		// 書き込み内容
			TextView tvcomment =	(TextView)convertView.findViewById(R.id.i_comment);		// コメント数
			TextView tvmycode =	(TextView)convertView.findViewById(R.id.i_my_code);		// mycode
			
			// The signed-in user's own image comes from getMyProfileImage; other users' images are
			// fetched by URL from their mid.
			if(bbs.mid == PocketColonyDirector.getInstance().getMyMid()){
				cacheManager.getMyProfileImage("body", ivbody);
			}else{
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(bbs.mid, "body"), ivbody);
			}

			// フレンド
			ImageView ivfriend = (ImageView)convertView.findViewById(R.id.i_img_friend);
			if(bbs.friend) {
				ivfriend.setVisibility(View.VISIBLE);
			}else{
				ivfriend.setVisibility(View.GONE);
			}
			
			// mycode
			if(bbs.invitationcode != null &&
				bbs.invitationcode.length() > 0) {
				tvmycode.setText(bbs.invitationcode);
				tvmycode.setVisibility(View.VISIBLE);
			}else{
				tvmycode.setVisibility(View.GONE);
			}
			
			tvnickname.setText(bbs.nickname);
			// Starsign
			Drawable icon = context.getResources().getDrawable(R.drawable.ico_primary_sign_00 + bbs.starsignid);
			double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
			icon.setBounds(0, 0, (int)(52 * x_rate), (int)(52 * x_rate));
			tvnickname.setCompoundDrawables(icon, null, null, null);

			tvdate.setText(TimeUtil.getDateStr(now, bbs.ct));
			tvcontent.setText((bbs.btx == null ? "" : bbs.btx));
			// Limits the post text to 5 lines with an ellipsis.
			ViewUtil.applyContentViewEllipsize(tvcontent, 5);
			tvcomment.setText(bbs.commentCnt+"");
			// Both listeners are set on every bind because rows are recycled; each captures this
			// row's bbs.
			ivbody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// マイプロ開く
					((AbsoluteActivity) context).fetchAndOpenProfileDialog(bbs.mid, false);
					DebugManager.printLog("debug03", " BBS imgProfile mid: " + bbs.mid);
					return;
				}
			});
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// コメント一覧画面に遷移
						Intent intent = new Intent(context, CommonListActivity.class);
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
						intent.putExtra("INTENTTYPE", true);
						intent.putExtra("MYBBS", bbs);
						intent.putExtra("ba_userid", bbsowner_userid);
						intent.putExtra("ba_nickname", bbsowner_coloniannickname);
						
						// The result code lets the calling activity react when the comment screen
						// reports changes.
						context.startActivityForResult(intent, BoardActivity.MYZIP_COMMERNT_CHANGED);
					}
				});
		}
		
		return (convertView);
	}

	/**
	 * Scratch references used only inside changeLayoutFit; they keep no meaning between calls.
	 */
	private LinearLayout ll;
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private ImageView iv;
	private TextView tv;
	private double SCR_WIDTH = 0;

	/**
	 * 画面解像度に合わせる
	 * @param convertView
	 */
	private void changeLayoutFit(View convertView) {
		// ScreenWidth は 640 ベース
		
		// データレイアウト
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
		// Each block reads the view's current LayoutParams, scales design pixels by SCR_WIDTH, and
		// writes them back. The casts must match each parent's type (LinearLayout or FrameLayout),
		// or they throw a ClassCastException.
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.topMargin = (int)(10 * SCR_WIDTH);
		ll.setLayoutParams(lllp);
		
		// 画像バックフレーム(背景)
		fl = (FrameLayout)convertView.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.width = (int)(188 * SCR_WIDTH);
		lllp.height = (int)(225 * SCR_WIDTH);
		lllp.leftMargin = (int)(4 * SCR_WIDTH);
		fl.setLayoutParams(lllp);
			
		// 画像本体
		iv = (ImageView)convertView.findViewById(R.id.i_img_body);
		// The square image sits in a 188 × 225 frame; the remaining 37 design px lie below it.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(188*SCR_WIDTH), (int)(188*SCR_WIDTH)); // 正方形
			
		// friend
		iv = (ImageView)convertView.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(30 * SCR_WIDTH);
		fllp.height = (int)(34 * SCR_WIDTH);
		// topMargin 154 plus height 34 equals 188, so the friend badge's bottom edge lines up with
		// the bottom of the square image.
		fllp.topMargin = (int)(154 * SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		// mycode
		tv = (TextView)convertView.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int)(138 * SCR_WIDTH);
		fllp.height = (int)(30 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		// Text sizes are given in raw pixels because they are already scaled to the screen width.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SCR_WIDTH));
		
		// コンテンツレイヤー
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(17 * SCR_WIDTH), 0, (int)(4 * SCR_WIDTH), 0);

		// ニックネーム
		tv = (TextView)convertView.findViewById(R.id.i_nickname);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int)(52 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));
		
		// ボディ
		tv = (TextView)convertView.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins(0, (int)(10 * SCR_WIDTH), (int)(5 * SCR_WIDTH), (int)(8 * SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * SCR_WIDTH));
		
		// 下方タイムアイコン等
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(50 * SCR_WIDTH);
		lllp.bottomMargin = (int)(10 * SCR_WIDTH);
		ll.setLayoutParams(lllp);
		
		// コメント数アイコン
		iv = (ImageView)convertView.findViewById(R.id.i_img_resnum_lead);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(40 * SCR_WIDTH);
		lllp.height = (int)(44 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// コメント数
		tv = (TextView)convertView.findViewById(R.id.i_comment);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.leftMargin = (int)(12 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));
		
		// 投稿日
		tv = (TextView)convertView.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.rightMargin = (int)(10 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * SCR_WIDTH));
		
		// next page uiロード
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		// The loader row gets a fixed scaled height, for example 100 × 1.6875 = 168 px on a 1080
		// px screen.
		lllp.height = (int)(100 * SCR_WIDTH);
		ll.setLayoutParams(lllp);
	}

}
