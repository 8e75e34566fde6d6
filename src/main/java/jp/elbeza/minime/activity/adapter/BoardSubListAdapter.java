/*
 * Adapter that shows one category's bulletin-board threads in a list, each row sized from a
 * 640-pixel-wide reference design. getView inflates a row and scales it once through
 * changeLayoutFit, then fills it from the thread at that position. If the item is a placeholder
 * flagged ui_loader, getView instead fetches the next 10 threads in the background. On the UI
 * thread it then swaps the placeholder for the new rows, appends a fresh placeholder when the
 * response's rowno is positive, and notifies the list. The isLoadingNextPage flag, guarded by the
 * adapter's monitor, keeps a second fetch from starting while one is in flight.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.BoardSubListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.BbsM;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.minime.utility.ViewUtil;

public class BoardSubListAdapter extends BaseAdapter {

	/**
	 * Ratio of screen width to 640, used to scale every design-pixel size; for example a
	 * 1080-pixel screen gives 1.6875, so a 188 design width becomes 317 pixels.
	 */
	private double SCR_WIDTH = 0;

	private Activity context;
	private BbsM.ThreadList listbbs;
	private BbsM.CategoryList category;

	private boolean isLoadingNextPage;
	private LayoutInflater inflater;
	private ImageCacheManager cacheManager;
	/**
	 * The director's system time times 1000, fixed at construction, so every row's date string is
	 * measured against the same instant.
	 */
	private long now;
	/**
	 * Scratch references reused by changeLayoutFit while it walks the row's views; they hold no
	 * state between calls.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout fl;
	private ImageView iv;
	private TextView tv;
	private boolean editmode;

	public BoardSubListAdapter(Activity context, final BbsM.ThreadList listbbs,
			final BbsM.CategoryList category, ImageCacheManager cacheManager) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.listbbs = listbbs;
		this.category = category;
		this.cacheManager = cacheManager;

		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		// Zero when either the wrapper or its inner list is null, so an adapter built without data
		// shows an empty list.
		return (listbbs == null || listbbs.threadList == null) ? 0
				: listbbs.threadList.size();
	}

	@Override
	public BbsM.Thread getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return (listbbs == null || listbbs.threadList == null || listbbs.threadList
				.size() <= position) ? null : listbbs.threadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable when rows are inserted or
		// removed.
		return (listbbs == null || listbbs.threadList == null || listbbs.threadList
				.size() == 0) ? 0 : position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final BbsM.Thread bbs;
		// Only freshly inflated rows are scaled; recycled rows already carry the scaled layout
		// parameters.
		if (view == null) {
			view = inflater.inflate(R.layout.itm_board_second, parent, false);
			changeLayoutFit(view);
		}

		bbs = getItem(position);
		if (bbs == null) {
			view = null;
		} else if (bbs.ui_loader) {
			view.setOnClickListener(null);

			// The check and the set happen under one lock, so only the first bind of a placeholder
			// starts a request; later binds just show the loading view and return.
			synchronized (BoardSubListAdapter.this) {
				view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				view.findViewById(R.id.i_lay_loading)
						.setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return view;
				}
				isLoadingNextPage = true;
			}
			view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
			// Requests 10 threads in descending order, starting at the cursor listbbs.rowno saved
			// from the previous page.
			BbsThread thread = new BbsThread("/rpc/social/bbs/thread/list");
            thread.addParam("catid", category.catid);
            thread.addParam("rowcnt", 10);
            thread.addParam("rowno", listbbs.rowno);
            thread.addParam("order", "desc");
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// Common response data is processed on the callback's thread before the list
					// work is posted to the UI thread.
					PocketColonyDirector.getInstance().processCommonData(result);
					// The list is changed and the adapter notified on the UI thread, where the list
					// view reads them, so the work is posted through the activity.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (BoardSubListAdapter.this) {
								// The flag is cleared before the early return, so an empty list
								// cannot leave paging blocked.
								isLoadingNextPage = false;
							}
							if (listbbs == null || listbbs.threadList == null
									|| listbbs.threadList.size() < 1) {
								return;
							}
							// Drops the last entry, where the loader placeholder sits; on failure
							// or an empty page no placeholder is re-added, so paging stops there.
							listbbs.threadList.remove(listbbs.threadList.size() - 1);
							if (result.success) {
								BbsM.ThreadList list = (BbsM.ThreadList) result.getResultData();
								if (list != null && list.threadList != null
										&& list.threadList.size() > 0) {
									listbbs.threadList.addAll(list.threadList);
									// A positive rowno marks the next page's start; for example a
									// response with rowno 20 makes the next request begin at row
									// 20 behind a new placeholder.
									if (listbbs != null
											&& listbbs.threadList != null
											&& list.rowno > 0) {
										BbsM.Thread blankModel = new BbsM.Thread();
										blankModel.ui_loader = true;
										listbbs.threadList.add(blankModel);
										listbbs.rowno = list.rowno;
									}
								}
							} else {
								DebugManager.printObject(MynewsAdapter.class,
										new String[] { "next page load error" });
							}
							// Runs on success and failure alike, because the placeholder was
							// removed in both cases.
							notifyDataSetChanged();
						}
					});
				}
			});
			thread.start();

		} else {
			view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			ImageView ivbody = (ImageView) view.findViewById(R.id.i_img_body);
			TextView tvnickname = (TextView) view.findViewById(R.id.i_nickname);
			TextView tvdate = (TextView) view.findViewById(R.id.i_txt_time);
			TextView tvcontent = (TextView) view.findViewById(R.id.i_content);
			TextView tvcomment = (TextView) view.findViewById(R.id.i_comment);
			TextView tvmycode = (TextView) view.findViewById(R.id.i_my_code);

			ImageView ivfriend = (ImageView) view.findViewById(R.id.i_img_friend);
			if (bbs.friend) {
				ivfriend.setVisibility(View.VISIBLE);
			} else {
				ivfriend.setVisibility(View.GONE);
			}

			// The user's own threads use the cached own profile image; other authors' images are
			// loaded by a URL built from their mid.
			int mid = PocketColonyDirector.getInstance().getMyMid();

			if (bbs.mid == mid) {
				cacheManager.getMyProfileImage("body", ivbody);
			} else {
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(bbs.mid, "body"), ivbody);
			}
			// Tapping the body image opens the author's profile instead of the comment list, which
			// the row's own click listener opens.
			ivbody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AbsoluteActivity) context).fetchAndOpenProfileDialog(bbs.mid, false);
				}
			});

			// The invitation-code label appears only when the code is non-null and non-empty.
			if (bbs.invitationcode != null && bbs.invitationcode.length() > 0) {
				tvmycode.setText(bbs.invitationcode);
				tvmycode.setVisibility(View.VISIBLE);
			} else {
				tvmycode.setVisibility(View.GONE);
			}

			tvnickname.setText(bbs.nickname);
			// 星座アイコン表示
			Drawable icon = context.getResources().getDrawable(R.drawable.ico_const_small_00 + bbs.starsignid);
			double x_rate = PC_Variables.getDisplayMetrics((Activity)null).screenWidth / 640.0F;
			// setCompoundDrawables uses the bounds as given, so they are set here: a
			// 52-design-pixel square, about 58 pixels on a 720-wide screen.
			icon.setBounds(0, 0, (int) (52 * x_rate), (int) (52 * x_rate));
			tvnickname.setCompoundDrawables(icon, null, null, null);

			tvdate.setText(TimeUtil.getDateStr(now, bbs.ct));
			tvcontent.setText(bbs.btx == null ? "" : bbs.btx);
			ViewUtil.applyContentViewEllipsize(tvcontent, 5);

			// Concatenating with an empty string passes text, since setText with a bare int would
			// treat the count as a resource id.
			tvcomment.setText("" + bbs.commentCnt);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the comment list for this thread, passing the category name as the
					// title and the thread itself under BBS.
					Intent intent = new Intent(context, CommonListActivity.class);
					intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
					intent.putExtra("INTENTTYPE", true);
					intent.putExtra("BBSTITLE", category.cat_name);
					intent.putExtra("BBS", bbs);
					// Request code COMMENT_CHANGED identifies this comment-list launch in the
					// activity's result handling.
					context.startActivityForResult(intent, BoardSubListHandler.COMMENT_CHANGED);
				}
			});
		}
		return view;
	}

	/**
	 * Only replaces the data; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(BbsM.ThreadList list) {
		this.listbbs = list;
	}

	public void setEditmode(boolean flg) {
		this.editmode = flg;
	}


	public boolean isEditmode() {
		return editmode;
	}
	/**
	 * Converts every width, height, margin and text size from the 640-wide design into pixels by
	 * multiplying by SCR_WIDTH and truncating to int. Text sizes are set in raw pixels so they
	 * follow the same scale. The casts assume each view's parent in itm_board_second is the
	 * matching LinearLayout or FrameLayout.
	 */
	private void changeLayoutFit(View view) {
		ll = (LinearLayout)view.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH*10);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout)view.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*188);
		lllp.height = (int)(SCR_WIDTH*225);
		lllp.leftMargin =(int)(SCR_WIDTH*4);
		fl.setLayoutParams(lllp);

		iv = (ImageView)view.findViewById(R.id.i_img_body);
		// The body image is a 188-design-pixel square inside its 188 by 225 frame, leaving room
		// below it within the frame.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(SCR_WIDTH*188), (int)(SCR_WIDTH*188));

		iv = (ImageView)view.findViewById(R.id.i_img_friend);
		// The friend badge is pushed 154 design pixels down inside the frame, overlapping the
		// lower part of the body image.
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH*30);
		fllp.height = (int)(SCR_WIDTH*34);
		fllp.topMargin = (int)(SCR_WIDTH*154);
		iv.setLayoutParams(fllp);

		tv = (TextView)view.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH*138);
		fllp.height = (int)(SCR_WIDTH*30);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*20));

		ll  = (LinearLayout)view.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(SCR_WIDTH*17), 0, (int)(SCR_WIDTH*4), 0);

		tv = (TextView)view.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*30));

		tv = (TextView)view.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins(0, (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*5), (int)(SCR_WIDTH*8));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*26));

		ll = (LinearLayout)view.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH*50);
		lllp.bottomMargin = (int)(SCR_WIDTH*10);
		ll.setLayoutParams(lllp);

		iv = (ImageView)view.findViewById(R.id.i_img_resnum_lead);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*40);
		lllp.height = (int)(SCR_WIDTH*44);
		iv.setLayoutParams(lllp);

		tv = (TextView)view.findViewById(R.id.i_comment);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.leftMargin = (int)(SCR_WIDTH*12);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24));

		tv = (TextView)view.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.rightMargin = (int)(SCR_WIDTH*10);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*22));

		// The loading row is 100 design pixels tall, with the spinner and its caption placed 24
		// design pixels apart from the left.
		ll = (LinearLayout)view.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH*100);
		lllp.setMargins((int)(SCR_WIDTH*2), 0, (int)(SCR_WIDTH*2), 0);
		ll.setLayoutParams(lllp);

		ProgressBar pb = (ProgressBar)view.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*30);
		lllp.height = (int)(SCR_WIDTH*30);
		lllp.leftMargin = (int)(SCR_WIDTH*24);
		pb.setLayoutParams(lllp);

		tv = (TextView)view.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width  = (int)(SCR_WIDTH*200);
		lllp.height = (int)(SCR_WIDTH*80);
		lllp.leftMargin = (int)(SCR_WIDTH*24);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*28));
	}
}
