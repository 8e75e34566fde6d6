/*
 * Binds comment rows for a comment-board list and pages in more comments through a trailing
 * placeholder row. getView inflates itm_comment and scales it once through changeLayoutFit,
 * relative to a 640-pixel-wide design. It then either fills the comment's data panel or, for a
 * placeholder row (ui_loader), shows the loading panel and calls loadNextPage. loadNextPage asks
 * the handler for the page after comments.rowno, and listPageLoader merges the result on the UI
 * thread. The isLoadingNextPage flag, guarded by the adapter's monitor, keeps one fetch at a time.
 * The trash and report buttons open a notification dialog carrying the row position.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.MyzipCommentHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.TimeUtil;

public class MyzipCommentListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private Activity context;
	private ImageCacheManager cacheManager;
	private MyzipCommentHandler handler;

	private MyBbsM.Comments comments;

	/**
	 * Set when a placeholder bind starts a fetch and cleared in listPageLoader; both reads and
	 * writes happen under the adapter's monitor.
	 */
	private boolean isLoadingNextPage;
	/**
	 * Captured once, so every row's date text is measured from the same instant until a new
	 * adapter is built.
	 */
	private long now;
	/**
	 * While false, every data row shows the visit button and hides the trash button.
	 */
	private boolean editmode;

	/**
	 * Scratch references reused by changeLayoutFit for each view it adjusts; they hold no state
	 * between calls that matters.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;

	/**
	 * Screen width divided by the 640-pixel design width; on a 1080-pixel screen it is 1.6875, so
	 * a 138-pixel design width becomes (int)232.875 = 232.
	 */
	private double SCR_WIDTH = 0;
	private LinearLayout ll;
	private FrameLayout fl;

	private ImageView iv;
	private TextView tv;
	private Button btn;

	public MyzipCommentListAdapter(Activity context, MyBbsM.Comments commentData, ImageCacheManager ivCanche, MyzipCommentHandler aHandler)
	{
		this.inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.context = context;
		this.comments = commentData;
		this.cacheManager = ivCanche;
		this.handler = aHandler;

		isLoadingNextPage = false;
		// System time is taken from the director and multiplied by 1000, putting it in the unit
		// TimeUtil.getDateStr receives alongside comment.ct.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640d;
	}

	public int getCount()
	{
		// Counts 0 when either the data or its list is null, so the list shows empty instead of
		// failing.
		return (comments != null && comments.commentList != null) ? comments.commentList.size() : 0;
	}

	public MyBbsM.Comment getItem(int position)
	{
		// Returns null only when getCount is 0, so getView never receives null from it during
		// normal list binding.
		return (comments != null && comments.commentList != null) ? comments.commentList.get(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Layout scaling runs only on a fresh inflation; a recycled view already carries the
		// scaled sizes.
		if(convertView == null)
		{
			convertView =  inflater.inflate(R.layout.itm_comment, parent, false);
			
			changeLayoutFit(convertView);
		}

		final MyBbsM.Comment comment = getItem(position);
		// A placeholder row has no comment data; binding it is what triggers the next-page fetch.
		if(comment.ui_loader)
		{
			// The check-and-set under the lock lets only the first bind start a fetch; rebinds
			// during loading just return the loading view.
			synchronized (this)
			{
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				if(isLoadingNextPage)
				{
					return convertView;
				}
				else
				{
					isLoadingNextPage = true;
				}
			}

			// Called outside the lock so the handler's fetch does not hold the adapter's monitor.
			loadNextPage();
		}
		else
		{
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			TextView tvnickname = (TextView)convertView.findViewById(R.id.i_nickname);
			TextView tvdate = (TextView)convertView.findViewById(R.id.i_txt_time);
			TextView tvcontent = (TextView)convertView.findViewById(R.id.i_content);
			Button bcolonian = (Button)convertView.findViewById(R.id.i_btn_colonian);
			Button btrash = (Button)convertView.findViewById(R.id.b_trash);
			ImageView commentReport = (ImageView) convertView.findViewById(R.id.btn_coment_report);

			TextView tvmycode = (TextView) convertView.findViewById(R.id.i_my_code);

			ImageView ivbody = (ImageView)convertView.findViewById(R.id.i_img_body);
			int mid = PocketColonyDirector.getInstance().getMyMid();
			// For the user's own comment, the body image comes from the cached own profile, and
			// the report button is hidden; other users' images load by URL and can be reported.
			if(comment.mid==mid)
			{
				cacheManager.getMyProfileImage("body_thumb", ivbody);
				convertView.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
			}
			else
			{
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(comment.mid, "body_thumb"), ivbody);
				convertView.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
			}

			ivbody.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					((AbsoluteActivity) context).fetchAndOpenProfileDialog(comment.mid, false);

				}
			});

			// フレンド表示
			ImageView ivfriend = (ImageView)convertView.findViewById(R.id.i_img_friend);
			if(comment.friend==true)
			{
				ivfriend.setVisibility(View.VISIBLE);
			}
			else
			{
				ivfriend.setVisibility(View.GONE);
			}

			// 星座追記
			tvnickname.setText(comment.nickname );
			// Picks the icon by adding starsignid to the id of ico_const_small_00, so the small
			// star-sign drawables must have consecutive resource ids.
			Drawable icon = context.getResources().getDrawable(R.drawable.ico_const_small_00+comment.starsignid);
			// Same 640-pixel scaling as SCR_WIDTH; a 52-pixel design icon becomes (int)87.75 = 87
			// on a 1080-pixel screen.
			double x_rate = PC_Variables.getDisplayMetrics( null ).screenWidth / 640f;
			icon.setBounds(0, 0, (int)(52 * x_rate), (int)(52 * x_rate));
			tvnickname.setCompoundDrawables(icon, null, null, null);

			if (comment.invitationcode != null && comment.invitationcode.length() > 0)
			{
				tvmycode.setVisibility(View.VISIBLE);
				tvmycode.setText(comment.invitationcode);
			}
			else
			{
				tvmycode.setVisibility(View.GONE); //招待コード未記入
			}
			tvdate.setText(TimeUtil.getDateStr(now, comment.ct));
			tvcontent.setText(comment.ctx);

			// && binds tighter than ||, so the trash button shows only in edit mode when the board
			// is the user's own or the comment is the user's own; otherwise the visit button
			// shows.
			if ((handler.isMyBbs()== false) && (comment.mid != PocketColonyDirector.getInstance().getMyMid()) || editmode == false)
			{
				bcolonian.setVisibility(View.VISIBLE);
				btrash.setVisibility(View.GONE);
			}
			else
			{
				bcolonian.setVisibility(View.GONE);
				btrash.setVisibility(View.VISIBLE);
			}
			
			bcolonian.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					((CommonListActivity)context).loadToMoveToPlanet(comment.mid,comment.nickname); 
				}
			});

			btrash.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View v)
				{
		            SoundEffectManager.getInstance().playSoundEffects( SoundEffectManager.SFX_ID_BUTTON_CLICK );

					// The position captured at bind time goes into the bundle with
					// POP_REQ_REMOVE_COMMENT, so the dialog's result refers to this row index.
					Bundle data = NotificationDialog.makeBundle( context.getString(R.string.l_want_to_delete_article), context.getString( R.string.m_want_to_delete_article ), 2, AbstractCommonDialog.POP_REQ_REMOVE_COMMENT, Integer.valueOf(position) );
					// Skips the dialog when the activity is finishing, since showing one then
					// would fail.
					if (context.isFinishing() == false) {
						context.showDialog( AbstractCommonDialog.DID_NOTIFICATION, data );   
					}
				}
			});

            commentReport.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    SoundEffectManager.getInstance().playSoundEffects( SoundEffectManager.SFX_ID_BUTTON_CLICK );
					DebugManager.printLog("debug02","delPosition adapter : " + position);
					// The report dialog reuses the notification layout with an empty title and
					// carries the row position under POP_REQ_REPORT_COMMENT.
					Bundle data = NotificationDialog.makeBundle("", context.getString( R.string.l_bbs_report ), 2, AbstractCommonDialog.POP_REQ_REPORT_COMMENT, Integer.valueOf(position) );
                    if (context.isFinishing() == false) {
                        context.showDialog( AbstractCommonDialog.DID_NOTIFICATION, data );
					}
                }
            });
		}

		return convertView;
	}

	public void setData(MyBbsM.Comments commentData)
	{
		// Only swaps the reference; the list redraws after notifyDataSetChanged is called.
		this.comments = commentData;
	}

	public void setEditmode( boolean isEdit )
	{
		editmode = isEdit;
	}

	public boolean isEditmode(){
		return editmode;
	}

	public void delCommentItem(int positon){
		// Removes by index with no range or null check, so the position must still be valid in the
		// current list.
		comments.commentList.remove(positon);
		notifyDataSetChanged();
		// After the removal, the handler is told to update its response count.
		handler.refleshResNum();
	}
	
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener()
	{
		// Runs the merge on the UI thread because it mutates the list the adapter is displaying.
		public void onCompleteAction(final JsonResultModel result)
		{
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					synchronized (MyzipCommentListAdapter.this)
					{
						// Cleared as the UI update runs, so a new fetch can start once the placeholder
						// is bound again.
						isLoadingNextPage = false;
					}

					// If the data was emptied meanwhile, the result is dropped but the loading
					// flag is still cleared.
					if(comments == null || comments.commentList == null || comments.commentList.size() < 1)
					{
						return;
					}
					// 追加ローダー用コメントを削除
					comments.commentList.remove(comments.commentList.size()-1);

					// On failure the placeholder stays removed and is not re-added, so paging
					// stops until the data is replaced.
					if(result.success)
					{
						MyBbsM.Comments commentData =(MyBbsM.Comments)result.getResultData();

						if(commentData != null && commentData.commentList != null)
						{
							comments.commentList.addAll(commentData.commentList);


							if( comments != null )
							{
								// Scans all rows, old and new, for one written by the current
								// user, and enables the handler's edit button only if it finds
								// one.
								boolean flg = false;
								if(comments.commentList != null && comments.commentList.size() > 0)
								{
									for(MyBbsM.Comment row : comments.commentList)
									{
										if(row.mid == PocketColonyDirector.getInstance().getMyMid())
										{
											flg = true;
											break;
										}
									}
								}
								handler.setEditButtonFromAdapter(flg);
							}

							// 次のページがあるなら追加ローダー用のコメントを追加(Comment構造体を借りる)
							if(comments != null && comments.commentList != null && commentData.rowno > 0)
							{
								MyBbsM.Comment blanksource = new MyBbsM.Comment();
								blanksource.ui_loader = true;
								comments.commentList.add(blanksource);
							}

						}
						
						if(commentData != null)
						{
							// Stores the cursor that loadNextPage sends on the next request.
							comments.rowno = commentData.rowno;
						}
					}

					notifyDataSetChanged();
					handler.refleshResNum();
				}
			});
		}
	};

	public void loadNextPage()
	{
		// Requests the page after comments.rowno, with listPageLoader receiving the result;
		// comments must be non-null here.
		handler.fetchCommentList(comments.rowno, listPageLoader, false);
	}

	// レイアウト調整
	private void changeLayoutFit(View convertView){
		// 本体画像周り
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
		// Every size below is a design pixel value at 640 width multiplied by SCR_WIDTH and
		// truncated to int.
		lllp = (LinearLayout.LayoutParams)(ll.getLayoutParams());
		lllp.topMargin = (int)(15 * SCR_WIDTH);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout)convertView.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams)(fl.getLayoutParams());
		lllp.width = (int)(138 * SCR_WIDTH);
		lllp.height = (int)(200 * SCR_WIDTH);
		lllp.leftMargin = (int)(4 * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		iv = (ImageView)convertView.findViewById(R.id.i_img_body);
		// The body image is kept square at 114 design pixels inside its 138 by 200 frame.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(114 * SCR_WIDTH), (int)(114 * SCR_WIDTH));

		iv = (ImageView)convertView.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams)(iv.getLayoutParams());
		fllp.width = (int)(30 * SCR_WIDTH);
		fllp.height = (int)(34 * SCR_WIDTH);
		fllp.topMargin = (int)(80 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView)convertView.findViewById(R.id.i_my_code);
		// Text sizes are set in raw pixels so they scale with screen width rather than with font
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SCR_WIDTH));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_my_code), LayoutUtil.NONE_PARAM, (int)(120 * SCR_WIDTH), (int)(138 * SCR_WIDTH), (int)(30 * SCR_WIDTH));

        //報告ボタン
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.btn_coment_report), (int)(5 * SCR_WIDTH), (int)(156 * SCR_WIDTH), (int)(44 * SCR_WIDTH), (int)(44 * SCR_WIDTH));

		// 本体画像右枠広め
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(17 * SCR_WIDTH), 0, (int)(4 * SCR_WIDTH), 0);

		tv = (TextView)convertView.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));

		tv = (TextView)convertView.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams)(tv.getLayoutParams());
		lllp.setMargins(0, (int)(10 * SCR_WIDTH), (int)(5 * SCR_WIDTH), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// 時間周り
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams)(ll.getLayoutParams());
		lllp.topMargin = (int)(10 * SCR_WIDTH);
		lllp.bottomMargin = (int)(10 * SCR_WIDTH);
		lllp.height = (int)(80 * SCR_WIDTH);
		ll.setLayoutParams(lllp);

		tv = (TextView)convertView.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams)(tv.getLayoutParams());
		lllp.rightMargin = (int)(10 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * SCR_WIDTH));

		btn = (Button)convertView.findViewById(R.id.i_btn_colonian);
		lllp = (LinearLayout.LayoutParams)(btn.getLayoutParams());
		lllp.width = (int)(70 * SCR_WIDTH);
		lllp.height = (int)(78 * SCR_WIDTH);
		lllp.rightMargin = (int)(10 * SCR_WIDTH);
		btn.setLayoutParams(lllp);

		btn = (Button)convertView.findViewById(R.id.b_trash);
		lllp = (LinearLayout.LayoutParams)(btn.getLayoutParams());
		lllp.width = (int)(64 * SCR_WIDTH);
		lllp.height = (int)(64 * SCR_WIDTH);
		lllp.rightMargin = (int)(10 * SCR_WIDTH);
		btn.setLayoutParams(lllp);
		// Padding shrinks the trash icon within its 64-pixel button.
		btn.setPadding((int)(3 * SCR_WIDTH), (int)(7 * SCR_WIDTH), (int)(3 * SCR_WIDTH), (int)(7 * SCR_WIDTH));

		// ローダー周り
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)(ll.getLayoutParams());
		// Loading panel height is fixed at 150 design pixels, so the placeholder row keeps the
		// same height whatever it shows.
		lllp.height = (int)(150 * SCR_WIDTH);
		lllp.setMargins((int)(2 * SCR_WIDTH), 0, (int)(2 * SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);

		ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams)(pb.getLayoutParams());
		lllp.width = (int)(30 * SCR_WIDTH);
		lllp.height = (int)(30 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		pb.setLayoutParams(lllp);

		tv = (TextView)convertView.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams)(tv.getLayoutParams());
		lllp.width = (int)(200 * SCR_WIDTH);
		lllp.height = (int)(80 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));
	}
}
