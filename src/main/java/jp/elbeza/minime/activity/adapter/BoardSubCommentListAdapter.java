/*
 * Supplies the rows of a bulletin-board comment list, scaling every row from a 640-pixel-wide
 * design to the real screen width. Each data row shows the commenter's body image, nickname with a
 * star-sign icon, an optional invitation code, a relative time, the text, and buttons to visit,
 * delete or report. The comment list is shared with a handler: binding the trailing loader row
 * asks the handler for the next page. A UI-thread callback then drops the loader, appends the
 * fetched comments, re-adds a loader while the returned rowno is positive, and refreshes the
 * response count. Delete and report taps open notification dialogs that carry the row position.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.BoardSubCommentHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.BbsM.Comment;
import jp.elbeza.minime.service.social.BbsM.Comments;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.TimeUtil;

/**
 * 掲示板のコメント一覧アダプタークラスを処理するためのクラスです。
 */
public class BoardSubCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept as an Activity because the click handlers cast it to AbsoluteActivity and
	 * CommonListActivity and use it to show dialogs.
	 */
	private Activity       context;

	/**
	 * Reference time in milliseconds for the relative date text, taken once at construction so
	 * every row is measured against the same instant.
	 */
	private long now = 0;
	/**
	 * Scale factor from design pixels to real pixels, e.g. a 1080-pixel-wide screen gives 1080 /
	 * 640 = 1.6875, so a 138-pixel design width becomes (int) 232.875 = 232.
	 */
	private double SCR_WIDTH = 0; // 640
	private ImageCacheManager cacheManager;

	/**
	 * Scratch references that only changeLayoutFit uses; they hold nothing between calls.
	 */
	private LinearLayout ll;
	private Button btn;
	private FrameLayout fl;
	private ImageView iv;
	private TextView tv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams  fllp;

	/* データ */
	private Comments comments;

	/**
	 * Guards against starting a second page fetch while one is running; getView sets it under the
	 * adapter lock and the load callback clears it.
	 */
	private boolean isLoadingNextPage;

	private BoardSubCommentHandler handler;

	/**
	 * When true, the user's own comments show the trash button in place of the colonian button.
	 */
	private boolean editmode;
	/**
	 * Latches once any loaded page contained one of the user's comments, so checkEditable stops
	 * scanning after that.
	 */
	private boolean canedit = false;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param comments
	 * @param cacheManager
	 * @param handler
	 */
	public BoardSubCommentListAdapter(Activity context, Comments comments, ImageCacheManager cacheManager, BoardSubCommentHandler handler) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context  = context;
		this.comments = comments;
		this.cacheManager = cacheManager;
		this.handler      = handler;
		this.isLoadingNextPage = false;

		// Multiplied by 1000 so the director's system time is in the same milliseconds unit that
		// TimeUtil.getDateStr receives.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(context).screenWidth / 640.0;
	}

	/**
	 * リストの要素数を返す。
	 */
	public int getCount() {
		// The count includes the trailing loader row when one is present.
		return (comments != null && comments.commentList != null) ? comments.commentList.size() : 0;
	}

	/**
	 * リストの要素を返す。
	 */
	public Comment getItem(int position) {
		// Returns null for a position past the end; getView uses the result without a null check,
		// so it must only be asked for positions below getCount.
		return (comments != null && comments.commentList != null && comments.commentList.size() > position) ? comments.commentList.get(position) : null;
	}

	/**
	 * リストの要素のIDを返す。
	 */
	public long getItemId(int position) {
		// The position doubles as the id; an empty or missing list yields 0.
		return (comments == null || comments.commentList == null || comments.commentList.size() == 0) ? 0 : position;
	}

	/**
	 * リスト内の1行を表すViewを返す。
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		/* Viewの作成 */
		if (convertView == null) {
			// Inflation and scaling happen only for fresh views; recycled views keep their scaled
			// layout params, so changeLayoutFit runs once per created view.
			convertView = inflater.inflate(R.layout.itm_comment, parent, false);

			// レイアウトのサイズ調整 ★
			changeLayoutFit(convertView);
		}

		/* データの設定 */
		final Comment comment = getItem(position);

		// A loader row is a placeholder Comment with ui_loader set, appended at the end of the
		// list while more pages exist.
		if (comment.ui_loader) {
			// The check-and-set runs under the lock so that only the first bind of the loader
			// starts a fetch; later binds while loading only show the spinner.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if (isLoadingNextPage) return convertView;

				isLoadingNextPage = true;
			}

			// The fetch is started outside the lock; its result arrives through listPageLoader.
			loadNextPage();

		} else {
			// A recycled view may last have shown a loader, so both sections are reset explicitly.
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			TextView  tvnickname = (TextView)convertView.findViewById(R.id.i_nickname);
			TextView  tvdate = (TextView)convertView.findViewById(R.id.i_txt_time);
			TextView  tvcontent = (TextView)convertView.findViewById(R.id.i_content);
			Button    bcolonian = (Button)convertView.findViewById(R.id.i_btn_colonian);
			Button    btrash = (Button)convertView.findViewById(R.id.b_trash);
			ImageView commentReport = (ImageView) convertView.findViewById(R.id.btn_coment_report);
            TextView tvmycode = (TextView)convertView.findViewById(R.id.i_my_code);

			/* イメージ身体画像の設定 ★ */
			ImageView ivbody = (ImageView)convertView.findViewById(R.id.i_img_body);
			int mid = PocketColonyDirector.getInstance().getMyMid();
			// Own comments use the cached own profile image; other comments load the body
			// thumbnail by URL built from the commenter's mid.
			if (comment.mid == mid) {
				cacheManager.getMyProfileImage("body_thumb", ivbody);

			} else {
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(comment.mid, "body_thumb"), ivbody);
			}
			// Tapping the body image opens the commenter's profile dialog.
			ivbody.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					((AbsoluteActivity)context).fetchAndOpenProfileDialog(comment.mid ,false);
				}
			});

			/* イメージ友達画像の設定 */
			ImageView ivfriend = (ImageView)convertView.findViewById(R.id.i_img_friend);
			// Visibility is set in both branches because views are recycled between rows.
			if (comment.friend) {
				ivfriend.setVisibility(View.VISIBLE);
			} else {
				ivfriend.setVisibility(View.GONE);
			}

			/* メッセージの設定 */
			tvnickname.setText(comment.nickname);
			// The icon resource is ico_const_small_00 offset by starsignid, so the star-sign
			// drawables must have consecutive ids in starsignid order.
			Drawable icon = context.getResources().getDrawable(R.drawable.ico_const_small_00 + comment.starsignid);
			// Same ratio as SCR_WIDTH, recomputed here; the icon is 52 design pixels square, e.g.
			// 87 pixels at scale 1.6875.
			double x_rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
			icon.setBounds(0, 0, (int)(52 * x_rate), (int)(52 * x_rate));
			tvnickname.setCompoundDrawables(icon, null, null, null);

			// The invitation code is shown only when it is non-null and non-empty.
			if( comment.invitationcode != null && comment.invitationcode.length() > 0 ){
                tvmycode.setText(comment.invitationcode);
                tvmycode.setVisibility(View.VISIBLE);
			}else{
				tvmycode.setVisibility(View.GONE);
			}
			tvdate.setText(TimeUtil.getDateStr(now, comment.ct));
            tvcontent.setText(comment.ctx);
            // btnTrashボタンの設定
            if (comment.mid == PocketColonyDirector.getInstance().getMyMid() && editmode) {
                bcolonian.setVisibility(View.GONE);
                btrash.setVisibility(View.VISIBLE);
            } else {
                bcolonian.setVisibility(View.VISIBLE);
                btrash.setVisibility(View.GONE);
            }
			// On own comments a nickname tap offers deletion and the report button is hidden; on
			// others the report button shows and the nickname listener is cleared so a recycled
			// view cannot keep a delete handler.
			if (comment.mid == PocketColonyDirector.getInstance().getMyMid()) {
				tvnickname.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						Bundle data = NotificationDialog.makeBundle(context.getString(R.string.l_want_to_delete_article), //
								context.getString(R.string.m_want_to_delete_article), 2, AbstractCommonDialog.POP_REQ_REMOVE_COMMENT, position);
						// Skips the dialog when the activity is finishing.
						if( !context.isFinishing() ){
							context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
                convertView.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);

			} else {
                convertView.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
                tvnickname.setOnClickListener(null);
			}

			/** コロニー画像をクリックしたらここに飛ぶ */
			bcolonian.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((CommonListActivity)context).loadToMoveToPlanet(comment.mid, comment.nickname);
				}
			});

			// Opens the same deletion dialog as the nickname tap, carrying this row's position.
			btrash.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					DebugManager.printLog("debug02", "delPosition adapter : " + position);
					Bundle data = NotificationDialog.makeBundle(context.getString(R.string.l_want_to_delete_article), //
							context.getString(R.string.m_want_to_delete_article), 2, AbstractCommonDialog.POP_REQ_REMOVE_COMMENT, position);
					if( !context.isFinishing() ){
						context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				}
			});

			commentReport.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					DebugManager.printLog("debug02", "delPosition adapter : " + position);
					// The report dialog has an empty title and uses the report request code, also
					// carrying the position.
					Bundle data = NotificationDialog.makeBundle("", //
							context.getString(R.string.l_bbs_report), 2, AbstractCommonDialog.POP_REQ_REPORT_COMMENT, position);
					if( !context.isFinishing() ){
						context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 掲示板のコメント情報をセットする
	 */
	public void setData(Comments comments) {
		// Only replaces the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.comments = comments;
	}

	/**
	 * Takes effect on the next bind, so the list needs a refresh after a change.
	 */
	public void setEditmode(boolean editmode){
		this.editmode = editmode;
	}

	public boolean isEditmode(){
		return this.editmode;
	}

	/**
	 * Removes by index, so the position must still match the current list; the handler then
	 * updates the shown response count.
	 */
	public void delCommentItem( int positon ){
		comments.commentList.remove( positon );
		notifyDataSetChanged();
		handler.refleshResNum();
	}

	/**
	 * 次のページのコメントを取得する
	 */
	public void loadNextPage() {
		// Passes comments.rowno as the cursor for the next page; the result arrives on
		// listPageLoader.
		handler.fetchCommentList( comments.rowno, listPageLoader, false );
	}

	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

		/**
		 * 実行
		 */
		public void onCompleteAction(final JsonResultModel result) {

			// The completion may arrive off the UI thread, so all list changes are posted to it.
			context.runOnUiThread(new Runnable() {
				public void run() {

					synchronized (BoardSubCommentListAdapter.this) {
						// Cleared on the UI thread before the list is updated, so only a getView
						// for a newly added loader row can start the next fetch.
						isLoadingNextPage = false;
					}

					// With nothing in the list there is no loader to replace, so the update and
					// count refresh are skipped.
					if( comments == null || comments.commentList == null || comments.commentList.size() < 1 )
						return;

					// Drops the last element, which is the loader row that triggered this fetch.
					comments.commentList.remove( comments.commentList.size()-1 );

					// On failure the loader is not re-added, so paging stops.
					if (result.success) {
						Comments commentsModel = (Comments) result.getResultData();
						// rowno is the cursor for the following page; a value of 0 or below means
						// no more pages.
						comments.rowno = commentsModel.rowno;

						// An empty page adds nothing and no loader, which ends paging; a non-empty
						// one is appended and checked for own comments.
						if (commentsModel != null && commentsModel.commentList != null && commentsModel.commentList.size() > 0) {
							comments.commentList.addAll(commentsModel.commentList);
							checkEditable(commentsModel.commentList);

							// A new loader row at the end lets the next bind of that row fetch the
							// following page.
							if( comments != null && comments.commentList != null && comments.rowno > 0 ){
								Comment blankModel = new Comment();
								blankModel.ui_loader = true;
								comments.commentList.add( blankModel );
							}
						}
					}

					notifyDataSetChanged();

					handler.refleshResNum();
				}
			});
		}
	};

	/**
	 * レイアウトのサイズ調整する
	 *
	 * @param v
	 */
	private void changeLayoutFit( View v ){

		// Scales each child from design pixels with SCR_WIDTH, e.g. a 15-pixel top margin at scale
		// 1.6875 becomes 25.
		ll = (LinearLayout)v.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH * 15.0);
		ll.setLayoutParams(lllp);
		// image boddy
		fl = (FrameLayout)v.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width      = (int)(SCR_WIDTH * 138.0);
		lllp.height     = (int)(SCR_WIDTH * 200.0);
		lllp.leftMargin = (int)(SCR_WIDTH * 4.0);
		fl.setLayoutParams(lllp);

		iv = (ImageView)v.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutType.FRAME, iv, (int)(SCR_WIDTH * 114.0), (int)(SCR_WIDTH * 114.0));

		iv = (ImageView)v.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width     = (int)(SCR_WIDTH * 30.0);
		fllp.height    = (int)(SCR_WIDTH * 34.0);
		fllp.topMargin = (int)(SCR_WIDTH * 80.0);
		iv.setLayoutParams(fllp);
		// mycode
        tv = (TextView)v.findViewById(R.id.i_my_code);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 20.0) );
		// NONE_PARAM leaves the left position unchanged while the top, width and height are set.
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, v.findViewById(R.id.i_my_code), LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH * 120.0), (int)(SCR_WIDTH * 138.0), (int)(SCR_WIDTH * 30.0));

		LayoutUtil.setPositionAndSize(LayoutType.FRAME, v.findViewById(R.id.btn_coment_report), (int)(SCR_WIDTH * 5.0), (int)(SCR_WIDTH * 156.0), (int)(SCR_WIDTH * 44.0), (int)(SCR_WIDTH * 44.0));

		// content
		ll = (LinearLayout)v.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutType.LINEAR, ll, (int)(SCR_WIDTH * 17.0), 0, (int)(SCR_WIDTH * 4.0), 0);

		tv = (TextView)v.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 30.0) );

		tv = (TextView)v.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int)(SCR_WIDTH * 10.0), (int)(SCR_WIDTH * 5.0), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24.0) );

		// bottom
		ll = (LinearLayout)v.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH * 10.0);
		lllp.bottomMargin = (int)(SCR_WIDTH * 10.0);

		// The bottom bar gets a fixed scaled height of 80 design pixels.
		lllp.height = (int)(SCR_WIDTH * 80.0);

		ll.setLayoutParams(lllp);

		tv = (TextView)v.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int)(SCR_WIDTH * 10.0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 22.0) );

		// colocone image
		btn = (Button)v.findViewById(R.id.i_btn_colonian);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width       = (int)(SCR_WIDTH *  70.0);
		lllp.height      = (int)(SCR_WIDTH *  78.0);
		lllp.rightMargin = (int)(SCR_WIDTH *  10.0);
		btn.setLayoutParams(lllp);

		// trash
		btn = (Button)v.findViewById(R.id.b_trash);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width        = (int)(SCR_WIDTH * 64.0);
		lllp.height       = (int)(SCR_WIDTH * 64.0);
		lllp.rightMargin  = (int)(SCR_WIDTH * 10.0);
		btn.setLayoutParams(lllp);
		btn.setPadding((int)(SCR_WIDTH * 3.0), (int)(SCR_WIDTH * 7.0), (int)(SCR_WIDTH * 3.0), (int)(SCR_WIDTH * 7.0));

		// loading
		ll = (LinearLayout)v.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 150.0);
		lllp.setMargins((int)(SCR_WIDTH * 2.0), 0, (int)(SCR_WIDTH * 2.0), 0);
		ll.setLayoutParams(lllp);

		ProgressBar pb = (ProgressBar)v.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams) pb.getLayoutParams();
		lllp.width  = (int)(SCR_WIDTH * 30.0);
		lllp.height = (int)(SCR_WIDTH * 30.0);
		lllp.leftMargin = (int)(SCR_WIDTH * 24.0);
		pb.setLayoutParams(lllp);

		tv = (TextView)v.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width  = (int)(SCR_WIDTH * 200.0);
		lllp.height = (int)(SCR_WIDTH * 80.0);
		lllp.leftMargin = (int)(SCR_WIDTH * 24.0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28.0) );
	}

	/**
	 * 自分のコメントが含まれていれば編集ボタンを有効にする
	 *
	 * @param commentList
	 */
	private void checkEditable( List<Comment> commentList ){
		DebugManager.printLog("-------- checkEditable ---------");
		// Once editing is enabled there is nothing more to find.
		if( canedit == true )
			return;
		DebugManager.printLog("-------- bbbb ---------");
		if (commentList != null && commentList.size() > 0) {
			DebugManager.printLog("-------- cccc ---------");
			for( Comment row : commentList ){
				// The first own comment on the page tells the handler to enable the edit button,
				// then the scan stops.
				if (   row.mid == PocketColonyDirector.getInstance().getMyMid() ){
					DebugManager.printLog("-------- dddd ---------");
					canedit = true;
					handler.setEditButtonForPaging( canedit );
					return;
				}
			}
		}
	}
}
