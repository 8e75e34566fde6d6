/*
 * Drives a list screen that shows one personal bulletin-board thread with its comments below it.
 * initList reads the thread from the intent extras in one of two forms. A bare thread leads to an
 * RPC fetch of the first comment page; a thread detail arrives with its comments already loaded.
 * It then builds a list header with the poster's image, text and comment count. getHeader, getBody
 * and getFooter build fixed views scaled by mFactorSW. Button and popup callbacks start RPC
 * threads that delete or report the thread or a comment, and their listeners post view changes
 * through runOnUiThread.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.adapter.MyzipCommentListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.MyzipCommentWriteActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.service.social.MyBbsThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class MyzipCommentHandler extends AbstractBaseListUIHandler
{
	/** true:IN_FROM_BBSLIST false in from NEWS_VIEW_TYPE_MYPLANET_COMMENT */
	public static final String INTENT_TYPE_BOARD			= "INTENTTYPE";

	/**
	 * Extra key for the Serializable MyBbsM.Thread, read only when the INTENT_TYPE_BOARD extra is
	 * true.
	 */
	public static final String OBJECT_NAME					= "MYBBS";

	/**
	 * Extra key for the Serializable MyBbsM.ThreadDetail, read when the INTENT_TYPE_BOARD extra is
	 * false.
	 */
	public static final String OBJECT_COMMENT_LIST			= "MYBBSLIST";

	/**
	 * Request code passed to startActivityForResult for the comment-write screen and matched again
	 * in onActivityResult.
	 */
	public static final int COMMENT_WRITE_COMPLETE 			= 1;

	/**
	 * Page size sent as rowcnt with every comment-list request.
	 */
	public static final int ROWCNT = 20;

	/**
	 * Index into comments.commentList of the comment being deleted or reported. The response
	 * listener reads this field again, so it must still hold the same index when the response
	 * arrives.
	 */
	private int delPosition;

	/**
	 * Comment-count text view in the list header, rewritten by refleshResNum from bbs.commentCnt.
	 */
	private TextView tvresnum;

	/**
	 * Scratch references reused by every layout method; each holds only the last view or params it
	 * was given.
	 */
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private ImageView iv;
	private TextView tv;
	private ImageView ivfriend;
	private TextView tvtitle;
	private Button bedit;
	private Button btn;
	private ListView lv;
	private ImageView ivbody;
	private LinearLayout ll;
	private MyzipCommentListAdapter adapter;
	private Button bcolonian;
	private Button btrash;

	/**
	 * Current time in milliseconds, captured once in initList and used as the reference point for
	 * the thread's time label.
	 */
	private long now;

	/**
	 * Set when the thread's poster or any loaded comment belongs to the current user; it decides
	 * whether non-owners see the edit button.
	 */
	public boolean ismypost;

	/**
	 * Layout params for the list view inside the body frame, with 26 scaled pixels of inset on
	 * each side.
	 */
	private FrameLayout.LayoutParams listFllp;

	/**
	 * Thread being shown. Every request and most button handlers read its omid, tno and mid.
	 */
	private MyBbsM.Thread bbs;
	/**
	 * Currently loaded comment page. fetchCommentList replaces it wholesale, and delete/report
	 * positions index into its commentList.
	 */
	private MyBbsM.Comments comments;
	/**
	 * User id of the board owner. It is compared with the current user's mid to grant edit rights
	 * regardless of who posted.
	 */
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	private ImageCacheManager cacheManager;

	// true:IN_FROM_BBSLIST false in from NEWS_VIEW_TYPE_MYPLANET_COMMENT
	private boolean intentType;

	/**
	 * Write-comment button from the footer. It is disabled while the adapter is in edit mode and
	 * re-enabled when edit mode ends.
	 */
	private Button commentButton;

	public MyzipCommentHandler()
	{
	}

	/*
	 * この境はリストの一番上に置かれる固定の領域(リストの上辺とドッキングしない) 掲示板のヘッダーとして使用
	 */
	@Override
	public View getHeader() {
		LinearLayout 	layout 	= null;
		
		// Sizes in this method are in base units multiplied by mFactorSW. For example, with a
		// factor of 1.5 the 122-unit title height becomes 183 pixels.
		layout = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_kejiban_comment, null);
		
		fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122 * mFactorSW);
		fl.setLayoutParams(lllp);

		/* ==== Title ====*/
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		// 指定した画像を、タイトルとして設定
		if (drawable != null)
		{
			iv = (ImageView) layout.findViewById(R.id.kejiban_header_title);
			iv.setImageDrawable(drawable);
			// The title image keeps its native aspect ratio: its own bitmap width and height are
			// scaled by the same factor.
			Bitmap org = drawable.getBitmap();
			int height = org.getHeight();
			int width = org.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (width * mFactorSW), (int) (height * mFactorSW));
		}

		/* ==== back button ==== */
		btn = (Button) layout.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70 * mFactorSW);
		fllp.height = (int) (74 * mFactorSW);
		fllp.leftMargin = (int) (18 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		/* ====== close button ======= */
		btn = (Button) layout.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		/* ==== listViewHeader  top背景 ==*/
		ll = (LinearLayout) layout.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (112 * mFactorSW);
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView) layout.findViewById(R.id.bg_list2_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (24 * mFactorSW);

		iv.setLayoutParams(lllp);

		iv = (ImageView) layout.findViewById(R.id.bg_list2_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		tv = (TextView) layout.findViewById(R.id.kejibanname);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (560 * mFactorSW);
		fllp.height = (int) (68 * mFactorSW);
		fllp.leftMargin = (int) (40 * mFactorSW);
		fllp.topMargin = (int) (25 * mFactorSW);
		
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

		return layout;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	/*
	 * この境はリスト本体であり、ここにリストが突っ込まれるべきものである コメントのリストとして使用
	 */
	@Override
	public View getBody(View list) {
		// Builds the frame that hosts the list. With a null list only the background frame is
		// returned.
		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.comm_list_center_comment, null);
		
		ll = (LinearLayout) layout.findViewById(R.id.bg_comment);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);
		
		iv = (ImageView) layout.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		iv.setLayoutParams(lllp);

		if (list != null)
		{
			lv = (ListView) list;
			// A transparent selector hides the row press highlight. The divider drawable is drawn
			// 4 scaled pixels tall between comments.
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_comments_list));
			lv.setDividerHeight((int) (4 * mFactorSW));

			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			// The 26-unit side margins keep the list inside the background, which itself is inset
			// by 13 units.
			listFllp.setMargins((int) (26 * mFactorSW), (int) (0 * mFactorSW), (int) (26 * mFactorSW), (int) (0 * mFactorSW));
			layout.addView(list, listFllp);
		}
		return layout;
	}

	@Override
	public View getBottom() {
		return null;
	}

	/*
	 * この境はリストの一番下に置かれる固定の領域(リストの上辺とドッキングしない) 掲示板のフッターとして使用
	 */
	@Override
	public View getFooter() {
		// Builds the footer with the write-comment and edit buttons. commentButton is kept for
		// later enabling and disabling, while initList looks up b_edit again by id.
		View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_comment, null);

		ll = (LinearLayout) v.findViewById(R.id.bg_comment_bottom);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (171 * mFactorSW);
		ll.setLayoutParams(fllp);
		
		iv = (ImageView) v.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (24 * mFactorSW);
		lllp.leftMargin = (int) (13 * mFactorSW);

		iv.setLayoutParams(lllp);
		
		iv = (ImageView) v.findViewById(R.id.bg_list3_bttm2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (46 * mFactorSW);
		lllp.leftMargin = (int) (13 * mFactorSW);
		lllp.bottomMargin = (int) (10 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		fl = (FrameLayout) v.findViewById(R.id.i_lay_btn);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (171 * mFactorSW);
		fl.setLayoutParams(fllp);
	
		commentButton = (Button) v.findViewById(R.id.i_btn_write_comment);
		fllp = (FrameLayout.LayoutParams) commentButton.getLayoutParams();
		fllp.width = (int) (286 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.leftMargin = (int) (177 * mFactorSW);
		fllp.topMargin = (int) (16 * mFactorSW);
		commentButton.setLayoutParams(fllp);
		
		bedit = (Button) v.findViewById(R.id.b_edit);
		fllp = (FrameLayout.LayoutParams) bedit.getLayoutParams();
		fllp.width = (int) (124 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.rightMargin = (int) (38 * mFactorSW);
		fllp.topMargin = (int) (16 * mFactorSW);
		bedit.setLayoutParams(fllp);

		return v;
	}

	@Override
	public void initList(ListView list, Bundle extras) {
		// The slide-in-right / slide-out-left entrance is mirrored by the reverse animation in
		// onBackPressed.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		cacheManager = ImageCacheManager.getInstance(getActivity());
		setBackgroundColor(0xFFA8EFFF);

		// In the true branch the thread and owner come straight from extras and the comments start
		// empty. In the false branch they are copied out of a ThreadDetail. Both branches must
		// leave bbs non-null, since the rest of this method reads it.
		intentType = (Boolean) extras.get(INTENT_TYPE_BOARD);
		comments = new MyBbsM.Comments();
		comments.commentList = new ArrayList<MyBbsM.Comment>();
		if (intentType)
		{
			bbs = (MyBbsM.Thread) extras.getSerializable(OBJECT_NAME);
			bbsowner_userid = extras.getInt("ba_userid");
			bbsowner_coloniannickname = extras.getString("ba_nickname");
		}
		else
		{
			threadDetail = (MyBbsM.ThreadDetail) extras.getSerializable(OBJECT_COMMENT_LIST);
			if (threadDetail != null)
			{
				bbs = threadDetail.thread;
				bbsowner_userid = bbs.omid;
				comments.commentList = new ArrayList<MyBbsM.Comment>();

				comments.commentList = threadDetail.commentList;
				comments.rowno = threadDetail.rowno;
				comments.rowcnt = threadDetail.rowcnt;
				comments.order = threadDetail.order;
				// Adds a loader row at the end when the detail reports a positive rowno, so the
				// preloaded list ends the same way a fetched page does.
				compileCommentList();

				bbsowner_coloniannickname = threadDetail.onickname;
			}
		}

		// The 1000L factor turns the seconds value into milliseconds and makes the product a long.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		tvtitle = (TextView) findViewById(R.id.kejibanname);

		if (isMyBbs())
			tvtitle.setText(R.string.l_myzipboard);
		else
			tvtitle.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));
		
		// The title is measured with at most the screen width and no height limit, at whatever
		// text size it has at that point, to get its natural width.
		int lmw = View.MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, View.MeasureSpec.AT_MOST);
		int hmh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tvtitle.measure(lmw, hmh);
		
		// タイトルが画面幅の77%を超える場合は文字を小さくする
		if (((double) tvtitle.getMeasuredWidth() / PC_Variables.getDisplayMetrics(null).screenWidth) > 0.77)
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		else
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

		// Starts as true only when the current user owns the thread. fetchCommentList and
		// setEditButton widen or recompute it later.
		ismypost = bbs.omid == PocketColonyDirector.getInstance().getMyMid();
		
		View vlistheader = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_comment_list_header, null);
		
		vlistheader = fitListHeaderdLayout(vlistheader);

		ivbody = (ImageView) vlistheader.findViewById(R.id.i_img_body);
		int mid = PocketColonyDirector.getInstance().getMyMid();
		// When the thread was posted by the current user, the cached own body image is used and
		// the report button is hidden. Otherwise the image is loaded from the poster's profile URL
		// and reporting is offered.
		if (bbs.mid == mid)
		{
			cacheManager.getMyProfileImage("body", ivbody);
			vlistheader.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
		}
		else
		{
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(bbs.mid, "body"), ivbody);
			vlistheader.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
		}
		// Tapping the body image opens the poster's profile dialog through the hosting
		// AbsoluteActivity.
		ivbody.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((AbsoluteActivity) getActivity()).fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});
		ivfriend = (ImageView) vlistheader.findViewById(R.id.i_img_friend);
		if (bbs.friend)
		{
			ivfriend.setVisibility(View.VISIBLE);
		}
		else
		{
			ivfriend.setVisibility(View.GONE);
		}
		TextView tvmycode = (TextView) vlistheader.findViewById(R.id.i_my_code);
		// The invitation code is shown only when it is non-null and non-empty; otherwise its view
		// is removed from the layout.
		if (bbs.invitationcode != null && bbs.invitationcode.length() > 0)
			tvmycode.setText(bbs.invitationcode);
		else
			tvmycode.setVisibility(View.GONE);
		
		
		// The header starts out of edit mode: the planet button is visible and the trash button
		// hidden. The edit button stays hidden until ownership is known.
		bcolonian = (Button) vlistheader.findViewById(R.id.i_btn_colonian);
		bcolonian.setVisibility(View.VISIBLE);
		btrash = (Button) vlistheader.findViewById(R.id.b_trash);
		btrash.setVisibility(View.GONE);
		bedit = (Button) findViewById(R.id.b_edit);
		bedit.setVisibility(View.GONE);
		
		
		((TextView) vlistheader.findViewById(R.id.i_nickname)).setText(bbs.nickname);
		
		// 星座アイコン
		Drawable icon = getResources().getDrawable(R.drawable.ico_const_small_00 + bbs.starsignid);
		// Example: a 1080-pixel-wide screen gives x_rate 1.6875, so the 52-unit icon becomes 87
		// pixels square.
		double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;
		icon.setBounds(0, 0, (int) (52 * x_rate), (int) (52 * x_rate));
		((TextView) vlistheader.findViewById(R.id.i_nickname)).setCompoundDrawables(icon, null, null, null);
		
		((TextView) vlistheader.findViewById(R.id.i_content)).setText(bbs.btx);
		((TextView) vlistheader.findViewById(R.id.i_txt_time)).setText(TimeUtil.getDateStr(now, bbs.ct));
		
		tvresnum = (TextView) vlistheader.findViewById(R.id.i_comment);
		refleshResNum();
		registerButtonListener((Button) vlistheader.findViewById(R.id.i_btn_colonian));
		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(vlistheader);
		list.setHeaderDividersEnabled(false);

		// A bare thread fetches the first page from row 0 with the busy indicator. A preloaded
		// detail gets its adapter immediately, without a request.
		if (intentType)
		{
			list.setAdapter(adapter);
			fetchCommentList(0L, null, true);
		}
		else
		{
			adapter = new MyzipCommentListAdapter(getActivity(), comments, cacheManager, this);
			list.setAdapter(adapter);
		}
	}
	
	/**
	 * Scales every child of the inflated list-header layout by mFactorSW in place and returns the
	 * same view.
	 */
	private View fitListHeaderdLayout(View convertView)
	{
		/* =========== Data leyout =========*/
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (3 * mFactorSW);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout)convertView.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (188 * mFactorSW);
		lllp.height = (int) (225 * mFactorSW);
		lllp.leftMargin = (int) (4 * mFactorSW);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView) convertView.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (188 * mFactorSW), (int) (188 * mFactorSW));
		
		iv = (ImageView) convertView.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (30 * mFactorSW);
		fllp.height = (int) (34 * mFactorSW);
		fllp.topMargin = (int) (154 * mFactorSW);
		iv.setLayoutParams(fllp);
		
		tv = (TextView) convertView.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (138 * mFactorSW);
		fllp.height = (int) (30 * mFactorSW);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));
		
		// nickname gear
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int) (17 * mFactorSW), 0, (int) (4 * mFactorSW), 0);
		
		/* ==== Nickname text ==== */
		tv = (TextView) convertView.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));
		
		/* ==== home text ==== */
		tv = (TextView) convertView.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int) (10 * mFactorSW), (int) (5 * mFactorSW), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (5 * mFactorSW);
		lllp.height = (int) (80 * mFactorSW);
		ll.setLayoutParams(lllp);
		
		iv = (ImageView)convertView.findViewById(R.id.i_img_resnum_lead);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (40 * mFactorSW);
		lllp.height = (int) (44 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		/* ==== number comment text ==== */
		tv = (TextView) convertView.findViewById(R.id.i_comment);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.leftMargin = (int) (12 * mFactorSW);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		
		/* ==== time text ==== */
		tv = (TextView) convertView.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int) (10 * mFactorSW);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));
		
		
		bcolonian = (Button) convertView.findViewById(R.id.i_btn_colonian);
		lllp = (LinearLayout.LayoutParams) bcolonian.getLayoutParams();
		lllp.width = (int) (70 * mFactorSW);
		lllp.height = (int) (78 * mFactorSW);
		lllp.rightMargin = (int) (10 * mFactorSW);
		bcolonian.setLayoutParams(lllp);
		
		btrash = (Button) convertView.findViewById(R.id.b_trash);
		lllp = (LinearLayout.LayoutParams) btrash.getLayoutParams();
		lllp.width = (int) (64 * mFactorSW);
		lllp.height = (int) (64 * mFactorSW);
		lllp.rightMargin = (int) (10 * mFactorSW);
		btrash.setLayoutParams(lllp);
		
		/* ========== bottom view ======= */
		fl = (FrameLayout) convertView.findViewById(R.id.bg_coment_bottom_view);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (588 * mFactorSW);
		lllp.height = (int) (87 * mFactorSW);
		fl.setLayoutParams(lllp);
		
		/* ===== report Button ====== */
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.btn_coment_report), (int)(15 * mFactorSW), (int)(8 * mFactorSW), (int)(44 * mFactorSW), (int)(44 * mFactorSW));

		/* ==== hukidasi ====*/
		iv = (ImageView) convertView.findViewById(R.id.bg_coment_hukidasi);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (588 * mFactorSW);
		fllp.height = (int) (77 * mFactorSW);
		iv.setLayoutParams(fllp);
		
		return convertView;
	}

	/**********************************************************************
	 * コメント一覧取得 : omid, tno
	 **********************************************************************/
	public void fetchCommentList(long rowno, PocketColonyCompleteListener listener, final boolean showBusyIndicator)
	{
		DebugManager.printLog("------------- fetchCommentList"
										+ " rowno = "+ rowno
										+ " --------------");
		MyBbsThread cmThread = new MyBbsThread("/rpc/social/mybbs/comment/list");
		cmThread.addParam("omid", bbs.omid);
		cmThread.addParam("tno", bbs.tno);
		cmThread.addParam("rowcnt", ROWCNT);
		cmThread.addParam("rowno", rowno);
		cmThread.addParam("order", "asc");
		if (listener != null)
		{
			cmThread.setCompleteListener(listener);
		}
		else
		{
			cmThread.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					// The loading state is cleared before the result is checked, so it ends on
					// both success and failure.
					showLoading(false, "");
					PocketColonyDirector.getInstance().processCommonData(result);

					if (result.success)
					{
						// The whole comment set is replaced by the response, and a loader row is
						// appended when its rowno is positive.
						comments = (MyBbsM.Comments) result.getResultData();
						
						compileCommentList();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DebugManager.printLog("--------- aaa ----------");
								// Any loaded comment written by the current user marks this as the
								// user's post, which unlocks the edit button for non-owners.
								if (!ismypost && comments != null && comments.commentList != null && comments.commentList.size() > 0)
								{
									for (Object m : comments.commentList)
									{
										MyBbsM.Comment row = (MyBbsM.Comment) m;
										if (row.mid == PocketColonyDirector.getInstance().getMyMid())
										{
											ismypost = true;
											break;
										}
									}
								}
								if (PocketColonyDirector.getInstance().getMyMid() == bbsowner_userid)
								{
									bedit.setVisibility(View.VISIBLE);
								}
								else
								{
									if (ismypost)
										bedit.setVisibility(View.VISIBLE);
									else
										bedit.setVisibility(View.GONE);
								}

								// Every successful fetch builds a new adapter around the new
								// comment set and hands it to the base class. setEditButton then
								// applies the same ownership rules to that adapter.
								adapter = new MyzipCommentListAdapter(getActivity(), comments, cacheManager, MyzipCommentHandler.this);
								setNewListData(adapter);
								setEditButton();
								refleshResNum();
							}
						});
					}
					else
					{
						// Failures only show an error dialog when the busy indicator was
						// requested; silent fetches fail without feedback.
						if (showBusyIndicator)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyzipCommentHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				}
			});
		}
		cmThread.start();
		// The loading message is shown after the thread starts. The listener clears it with
		// showLoading(false).
		if (showBusyIndicator)
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}

	/**
	 * Guarantees a non-null comment set with a non-null list. It appends a row flagged ui_loader
	 * when rowno is positive, which marks that more rows can be loaded. With rowno 0 the list is
	 * left unchanged.
	 */
	private void compileCommentList() {
		if(this.comments==null){
			this.comments = new MyBbsM.Comments();
			this.comments.commentList = new ArrayList<MyBbsM.Comment>();
		}
		if (comments != null && this.comments.commentList != null && comments.rowno > 0) {
			// 続きを読み込むためのローダー行
			MyBbsM.Comment nllModel = new MyBbsM.Comment();
			nllModel.ui_loader = true;
			this.comments.commentList.add(nllModel);
		}
	}

	@Override
	public void finalizeScreen() {
		// BGM制御
		SoundEffectManager.getInstance().popBgm();
	}

	/**
	 * Detail passed in when the screen is opened with preloaded comments; it stays null in the
	 * bare-thread case.
	 */
	MyBbsM.ThreadDetail threadDetail;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Dispatches every registered button by view id and always reports the click as handled.
	 */
	@Override
	public boolean handleButtons(View v) {
		if (v.getId() == R.id.i_btn_colonian)
		{
			((CommonListActivity) getActivity()).loadToMoveToPlanet(bbs.mid, bbs.nickname);
		}
		else if (v.getId() == R.id.i_btn_backe)
		{
			onBackPressed();
		}
		else if (v.getId() == R.id.i_btn_write_comment)
		{
			// Opens the write screen with the thread's omid and tno. Its result arrives in
			// onActivityResult under COMMENT_WRITE_COMPLETE.
			Intent intent = new Intent(getActivity(), MyzipCommentWriteActivity.class);
			intent.putExtra("omid", bbs.omid);
			intent.putExtra("tno", bbs.tno);
			startActivityForResult(intent, COMMENT_WRITE_COMPLETE);
		}
		else if (v.getId() == R.id.b_edit)
		{
			// Flips the adapter's edit mode and swaps the button between its done and edit images.
			// The write button is disabled while editing so no comment is posted mid-edit.
			adapter.setEditmode(!adapter.isEditmode());
			if (adapter.isEditmode())
			{
				((Button) v).setBackgroundResource(R.drawable.btn_comment_done_x);
				commentButton.setEnabled(false);
			}
			else
			{
				((Button) v).setBackgroundResource(R.drawable.btn_comment_edit_x);
				commentButton.setEnabled(true);
			}
			adapter.notifyDataSetChanged();
			// The thread-level trash button replaces the planet button only in edit mode, and only
			// for the board owner or the thread's poster. Other users keep the planet button.
			if (adapter.isEditmode() && (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid() || bbs.mid == PocketColonyDirector.getInstance().getMyMid()))
			{
				bcolonian.setVisibility(View.GONE);
				btrash.setVisibility(View.VISIBLE);
			}
			else
			{
				bcolonian.setVisibility(View.VISIBLE);
				btrash.setVisibility(View.GONE);
			}
		}
		else if (v.getId() == R.id.b_trash)
		{
			// Asks for confirmation first. The positive answer comes back through
			// handlePopupButtons with REQ_CODE_DELETE.
			Bundle args = NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.m_want_to_delete_article), 2, PC_Variables.REQ_CODE_DELETE);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
		}
		else if (v.getId() == R.id.btn_coment_report)
		{
			Bundle args = NotificationDialog.makeBundle("", getString(R.string.l_bbs_report), 2, PC_Variables.REQ_CODE_BBS_REPORT);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
		}
		
		return true;
	}

	@Override
	public boolean onBackPressed() {
		finish();
		// Uses the reverse slide so leaving mirrors the entrance animation set in initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		// After a successful write, the local count is bumped for immediate display, then the
		// first page is refetched and RESULT_OK is passed on to the caller.
		if (requestCode == COMMENT_WRITE_COMPLETE && resultCode == Activity.RESULT_OK)
		{
			bbs.commentCnt++;
			refleshResNum();
			fetchCommentList(0L, null, true);
			setResult(Activity.RESULT_OK);
			result  = true;
		}
		else if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE)
		{
			// プロフィールパネルからのコールバックで呼びだされた場合、プロフィールで最終的に出た終端処理をするので、呼び出し側も終端処理する
			setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
			finish();
		}
		return result;
	}

	@Override
	public void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID aid, final Object... args) {

	}

	@Override
	public boolean handlePopupButtons(View v, int requestId, Object param) {
		// This check is not part of the else-if chain below, so the remaining request ids are
		// still compared after it.
		if (requestId == AbstractCommonDialog.DID_BOARD_DELETED_THREAD)
		{
			onBackPressed();
		}
		if (requestId == PC_Variables.REQ_CODE_DELETE)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				deleteBbsMine();
				return true;
			}
		}

		else if (requestId == AbstractCommonDialog.POP_REQ_REMOVE_COMMENT)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				// The popup's param carries the list index of the comment to delete. It must be an
				// Integer or this cast fails.
				Integer delPositionInt = (Integer) param;
				_deleteUserComment(delPositionInt.intValue());
				return true;
			}
		}
		else if (requestId == PC_Variables.REQ_CODE_BBS_REPORT)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				reportBbs();
				return true;
			}
		}

		else if (requestId == AbstractCommonDialog.POP_REQ_REPORT_COMMENT)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				// For a comment report the param is likewise the comment's list index as an
				// Integer.
				Integer delPositionInt = (Integer) param;
				DebugManager.printLog("debug02", "delPos from popup : " + delPositionInt);
				_reprotUserComment(delPositionInt.intValue());
				return true;
			}
		}

		// Any other request, or a non-positive button, is left unhandled.
		return false;
	}

	/**
	 *　	掲示板全体削除
	 */
	private void deleteBbsMine() {
		// Deletes the whole thread by omid and tno. On success the screen closes with RESULT_OK;
		// on failure it shows the server error.
		MyBbsThread ct = new MyBbsThread("/rpc/social/mybbs/thread/delete");
		ct.addParam("omid", bbs.omid);
		ct.addParam("tno", bbs.tno);
		PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false)
		{

			@Override
			protected void onComplete(JsonResultModel result, Object data)
			{
			}

			@Override
			public void onCompleteAction(JsonResultModel result)
			{
				final JsonResultModel fResult = result;
				// Loading is cleared both here and again inside the posted runnable, so it is off
				// before the dialog or close happens.
				MyzipCommentHandler.this.showLoading(false, null);

				MyzipCommentHandler.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						MyzipCommentHandler.this.showLoading(false, null);
						if (fResult.success)
						{
							MyzipCommentHandler.this.setResult(Activity.RESULT_OK);
							MyzipCommentHandler.this.onBackPressed();
						}
						else
						{
							MyzipCommentHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyzipCommentHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(fResult)));
								}
							});
						}
					}
				});
			}
		};
		ct.setCompleteListener(listener);
		ct.start();
		MyzipCommentHandler.this.showLoading(true, "");
	}

	/**
	 * 	掲示板全体の報告
	 */
	private void reportBbs() {
		// Reports the whole thread: tno is sent with an empty cno, which separates this from a
		// single-comment report sent to the same endpoint.
		BbsThread ct = new BbsThread("/rpc/social/notify");
		ct.addParam("tno", bbs.tno);
		ct.addParam("cno", "");
		ct.addParam("order", "M");
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener()
		{

			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				MyzipCommentHandler.this.showLoading(false, null);
				PocketColonyDirector.getInstance().processCommonData(result);
				MyzipCommentHandler.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (result.success)
						{
							// A successful thread report closes the screen with RESULT_OK, just as
							// a thread delete does.
							MyzipCommentHandler.this.setResult(Activity.RESULT_OK);
							MyzipCommentHandler.this.onBackPressed();
						}
						else
						{
							MyzipCommentHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyzipCommentHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		};
		ct.setCompleteListener(listener);
		ct.start();
		MyzipCommentHandler.this.showLoading(true, "");
	}

	/**
	 *　	ユーザーコメントの削除
	 */
	private void _deleteUserComment(int pos)
	{
		delPosition = pos;
		// The target comment is read from the list now. Its mid is sent as omid together with its
		// cno and the thread's tno.
		MyBbsM.Comment delBbsModel = this.comments.commentList.get(this.delPosition);
		MyBbsThread ct = new MyBbsThread("/rpc/social/mybbs/comment/delete");
		ct.addParam("omid", delBbsModel.mid);
		ct.addParam("cno", delBbsModel.cno);
		ct.addParam("tno", bbs.tno);
		PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false)
		{
			@Override
			protected void onComplete(JsonResultModel result, Object data)
			{
			}

			@Override
			public void onCompleteAction(JsonResultModel result)
			{
				final JsonResultModel fResult = result;
				MyzipCommentHandler.this.showLoading(false, null);

				MyzipCommentHandler.this.runOnUiThread(new Runnable()
				{
					public void run()
					{

						if (fResult.success)
						{
							// On success the row is removed from the adapter and the thread's
							// comment count is lowered, keeping the header in step without a
							// refetch.
							adapter.delCommentItem(delPosition);
							bbs.commentCnt--;
							refleshResNum();
						}
						else
						{
							MyzipCommentHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyzipCommentHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(fResult)));
								}
							});
						}
					}
				});
			}
		};
		ct.setCompleteListener(listener);
		ct.start();
		MyzipCommentHandler.this.showLoading(true, "");
	}

	/**
	 *　	掲示板のユーザーコメントの報告
	 */
	private void _reprotUserComment(int pos) {

		delPosition = pos;
		// The reported comment is looked up by the same index field used for deletes.
		MyBbsM.Comment repBbsModel = this.comments.commentList.get(this.delPosition);
		BbsThread ct = new BbsThread("/rpc/social/notify");
		ct.addParam("cno", repBbsModel.cno);
		ct.addParam("tno", bbs.tno);
		ct.addParam("order", "M");
		DebugManager.printLog("debug02", "delPosition of func : " + delPosition);
		DebugManager.printLog("debug02", "CNO : " + repBbsModel.cno);
		
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				MyzipCommentHandler.this.showLoading(false, "");
				MyzipCommentHandler.this.runOnUiThread(new Runnable()
				{
					public void run()
					{

						if (result.success)
						{
							// A successful report removes the comment locally and lowers the count
							// exactly as a delete does.
							adapter.delCommentItem(delPosition);
							bbs.commentCnt--;
							refleshResNum();
						}
						else
						{
							MyzipCommentHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyzipCommentHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
						return;
					}
				});
			}
		};
		ct.setCompleteListener(listener);
		ct.start();
		MyzipCommentHandler.this.showLoading(true, "");
	}

	/**
	 * True when the current user owns the board or the thread's omid; initList uses it to choose
	 * the title text.
	 */
	public boolean isMyBbs() {
		return (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid())
		|| (bbs.omid == PocketColonyDirector.getInstance().getMyMid());
	}

	public void copyMyCode(String myCode)
	{
		try
		{
			// Any clipboard exception ends the method quietly, so the confirmation dialog appears
			// only after a successful copy.
			ClipboardUtil.setText(getActivity(), myCode);
		}
		catch (Exception e)
		{
			return;
		}
		Bundle args = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
	}

	/**
	 *	true:コメント編集ボタン表示
	 */
	public void setEditButton()
	{
		// The board owner always keeps the edit button. Everyone else has ismypost recomputed from
		// the thread's poster and the loaded comments.
		if (PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
		{
			ismypost = bbs.mid == PocketColonyDirector.getInstance().getMyMid();
			if (!ismypost && comments != null && comments.commentList != null && comments.commentList.size() > 0)
			{
				for (Object m : comments.commentList)
				{
					MyBbsM.Comment row = (MyBbsM.Comment) m;
					if (row.mid == PocketColonyDirector.getInstance().getMyMid())
					{
						ismypost = true;
						break;
					}
				}
			}
			if (ismypost)
				bedit.setVisibility(View.VISIBLE);
			else
			{
				// Without any own post, edit mode is forced off, the button is hidden and reset to
				// its off image, and writing is re-enabled so no edit state is left behind.
				adapter.setEditmode(false);
				bedit.setVisibility(View.GONE);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
				commentButton.setEnabled(true);
			}
		}
		else
			bedit.setVisibility(View.VISIBLE);
	}

	public void refleshResNum() {
		// Shows bbs.commentCnt as is, so local increments and decrements appear here right away.
		tvresnum.setText(bbs.commentCnt + "");
	}
	
	/**
	 *	true:コメント編集ボタン表示
	 */
	public void setEditButtonFromAdapter(boolean mine)
	{
		// Called from the adapter with whether a row is the user's own. It only acts while
		// ismypost is false, so once a post is known it never hides the edit button.
		if (!ismypost)
		{
			if (PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
			{
				// A non-owner with no known post and no own row loses the edit button and edit
				// mode, just as in setEditButton.
				if (!ismypost && !mine)
				{
					adapter.setEditmode(false);
					bedit.setVisibility(View.GONE);
					bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
					commentButton.setEnabled(true);
				}
				else
					bedit.setVisibility(View.VISIBLE);
			}
			else
				bedit.setVisibility(View.VISIBLE);
		}
	}
}
