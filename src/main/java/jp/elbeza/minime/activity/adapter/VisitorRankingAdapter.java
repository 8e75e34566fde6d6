/*
 * Feeds an Android list with a paged visitor ranking, one row per visitor and a trailing loader
 * row that pulls the next page. getView builds each row from listData.rankingList and sizes every
 * view in 640-unit design coordinates scaled by SCR_WIDTH. When the loader row is drawn,
 * loadNextPage asks the handler activity for rows after listData.rowno, and the isLoadingNextPage
 * flag keeps a second request from starting. The listPageLoader callback then, on the UI thread,
 * drops the loader row, appends the page, re-adds a loader if more rows remain and refreshes the
 * list. Bitmaps go through rmpManager, which unloadBitmap releases and getView recreates on
 * demand.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.VisitorRankingActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.social.VisitorlistM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.StarsignIconUtil;
import jp.elbeza.minime.view.PortraitView;

public class VisitorRankingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	private ImageCacheManager iconImageManager;
	/**
	 * Scale factor from 640-unit design coordinates to pixels: screen width divided by 640. On a
	 * 720-pixel-wide screen it is 1.125, so a 110-unit row becomes (int) 123.75 = 123 px.
	 */
	private double SCR_WIDTH = 0.0;
	/**
	 * The player's own mid, taken once from PocketColonyDirector; a row whose mid matches it is
	 * highlighted and loses its visit button and harvest icon.
	 */
	private int _mid = 0;
	private VisitorRankingActivity activity;
	/**
	 * Holds the bitmaps set on row image views; unloadBitmap nulls it and getView builds a new one
	 * before binding.
	 */
	private RmpManager rmpManager = null;
	private VisitorlistM.VisitorRankList listData;
	private VisitorRankingActivity handler;
	/**
	 * True from the moment a loader row starts a fetch until listPageLoader runs; read and written
	 * only while holding the adapter's lock.
	 */
	protected boolean isLoadingNextPage;

	/**
	 * Scratch layout-param and view fields, overwritten on every getView call; they carry no
	 * per-row state between calls.
	 */
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private ImageView iv;
	private TextView tv;
	private LinearLayout ll;
	private FrameLayout fl;
	private Button btn;


	/**
	 * Fixed at construction; when true, rank-change indicators are hidden and visit buttons get
	 * the handler's newVisitOnClickListener.
	 */
	private boolean isNewbie = false;

	/**
	 * The cast throws ClassCastException unless context is a VisitorRankingActivity, which also
	 * supplies the window for the RmpManager.
	 */
	public VisitorRankingAdapter(Activity context, ImageCacheManager iconImageManager, VisitorlistM.VisitorRankList listData, VisitorRankingActivity handler){
		this.context	 = context;
		this.activity	 = (VisitorRankingActivity)context;
		this.handler = handler;

		this.inflater   	   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager  = iconImageManager;
		this.SCR_WIDTH         = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0F;
		PocketColonyDirector singleton = PocketColonyDirector.getInstance();
		this._mid = singleton.getMyMid();
		this.listData = listData;
		isLoadingNextPage = false;
		if( rmpManager != null ) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager( this.context, activity.getWindow() );
	}
	


	/**
	 * Same setup as the four-argument constructor, plus the isNewbie mode flag.
	 */
	public VisitorRankingAdapter(Activity context, ImageCacheManager iconImageManager, VisitorlistM.VisitorRankList listData, VisitorRankingActivity handler , boolean isNewbie){
		this.context	 = context;
		this.activity	 = (VisitorRankingActivity)context;
		this.handler = handler;

		this.inflater   	   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager  = iconImageManager;
		this.SCR_WIDTH         = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0F;
		PocketColonyDirector singleton = PocketColonyDirector.getInstance();
		this._mid = singleton.getMyMid();
		this.listData = listData;
		isLoadingNextPage = false;
		if( rmpManager != null ) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager( this.context, activity.getWindow() );
		this.isNewbie = isNewbie;
	}

	/**
	 * Releases held bitmaps; the adapter stays usable because the next getView call creates a new
	 * manager.
	 */
	public void unloadBitmap(){
		if( this.rmpManager != null) {
			this.rmpManager.clear();
			this.rmpManager = null;
		}
	}
	
	@Override
	public int getCount() {
		if (listData == null || listData.rankingList == null || listData.rankingList.size() == 0){
			return 0;
		}
		else{
			return listData.rankingList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (listData == null || listData.rankingList == null || listData.rankingList.size() == 0){
			return null;
		}
		else if (position < 0 || position >= listData.rankingList.size()){
			return null;
		}
		else{
			return listData.rankingList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(rmpManager == null){
			rmpManager = new RmpManager(context, activity.getWindow());
		}

		VisitRankViewHolder holder;
		View row = convertView;

		if (row == null) {
			row = inflater.inflate(R.layout.itm_visitor_ranking, null);
			holder = new VisitRankViewHolder();
			holder.layVisitorRanking 	 = (LinearLayout)row.findViewById(R.id.i_lay_visitor_ranking);
			holder.layRank 						 = (FrameLayout)row.findViewById(R.id.i_lay_rank);
			holder.imgRank 						 = (ImageView)row.findViewById(R.id.i_img_rank);
			holder.txtRank 						 = (TextView)row.findViewById(R.id.i_txt_rank);
			holder.imgStarsign 				 = (ImageView)row.findViewById(R.id.i_img_starsign);
			holder.layRankChange 			 = (LinearLayout)row.findViewById(R.id.i_lay_rank_change);
			holder.icoRankChange 			 = (ImageView)row.findViewById(R.id.ico_rank_change);
			holder.txtRankChange 			 = (TextView)row.findViewById(R.id.i_txt_rank_change);
			holder.imgProfile 				 = (PortraitView)row.findViewById(R.id.i_img_profile);
			holder.imgProfileFB 			 = (PortraitView)row.findViewById(R.id.i_img_profile_fb);
			holder.layTxt 						 = (LinearLayout)row.findViewById(R.id.i_lay_txt);
			holder.txtNickname 				 = (TextView)row.findViewById(R.id.i_txt_nickname);
			holder.txtCount 					 = (TextView)row.findViewById(R.id.i_txt_count);
			holder.layBtn 						 = (FrameLayout)row.findViewById(R.id.i_lay_btn);
			holder.btnVisit 					 = (Button)row.findViewById(R.id.i_btn_visit);
			holder.imgHarvest 				 = (ImageView)row.findViewById(R.id.ico_harvest);
			holder.layLoading 				 = (LinearLayout)row.findViewById(R.id.i_lay_loading);

			row.setTag(holder);
		}
		else {
			holder = (VisitRankViewHolder)row.getTag();
		}

		final VisitorlistM.VisitorItem friendItem = (VisitorlistM.VisitorItem) getItem(position);

		if (friendItem != null) {
			// the trailing loader row triggers fetching the next page once
			if (friendItem.ui_loader) {
				// Checking and setting the flag under one lock means only the first draw of the
				// loader row starts a request; later redraws return the row while the fetch is
				// pending.
				synchronized (this) {
					fllp = (FrameLayout.LayoutParams) holder.layLoading.getLayoutParams();
					fllp.height = (int) (SCR_WIDTH * (double) 110);
					holder.layLoading.setLayoutParams(fllp);
					holder.layLoading.setVisibility(View.VISIBLE);
					holder.layVisitorRanking.setVisibility(View.GONE);

					if (isLoadingNextPage) {
						return row;
					}
					isLoadingNextPage = true;
				}

				// Called outside the lock, so the request does not hold the adapter's lock.
				loadNextPage();
			} else {
				holder.layLoading.setVisibility(View.GONE);
				holder.layVisitorRanking.setVisibility(View.VISIBLE);
				// Own row: pink background and no visit button; other rows get a transparent
				// background and have the button restored.
				if(friendItem.mid == _mid){
					holder.layVisitorRanking.setBackgroundColor(Color.argb(0xff, 0xff, 0xaf, 0xaf));
					holder.btnVisit.setVisibility(View.GONE);
					holder.layBtn.setVisibility(View.GONE);
				}else{
					holder.layVisitorRanking.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
					holder.btnVisit.setVisibility(View.VISIBLE);
					holder.layBtn.setVisibility(View.VISIBLE);
				}

				fllp = (FrameLayout.LayoutParams) holder.layVisitorRanking.getLayoutParams();
				fllp.height = (int) (SCR_WIDTH * (double) 110);
				holder.layVisitorRanking.setLayoutParams(fllp);

				lllp = (LinearLayout.LayoutParams) holder.layRank.getLayoutParams();
				lllp.width = (int) (SCR_WIDTH * (double) 73);
				lllp.height = (int) (SCR_WIDTH * (double) 105);
				lllp.rightMargin = (int) (SCR_WIDTH * (double) 6);
				lllp.leftMargin = (int) (SCR_WIDTH * (double) 2);
				holder.layRank.setLayoutParams(lllp);

				int rank = friendItem.rank;
				int topmargin;

				// Ranks 4 and up are drawn as text; 0 uses a small 32x22 image; 1 to 3 use 51-wide
				// images, rank 1 taller (67, top margin 14) than ranks 2 and 3 (53, top margin
				// 28), keeping their lower edges aligned at 81 units.
				if (rank >= 4){
					holder.txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * (double) 35));
					holder.txtRank.setTextColor(Color.parseColor("#644024"));
					holder.txtRank.setVisibility(View.VISIBLE);
					holder.imgRank.setVisibility(View.GONE);
				}
				else if (rank == 0) {
					fllp = (FrameLayout.LayoutParams) holder.imgRank.getLayoutParams();
					fllp.width = (int) (SCR_WIDTH * (double) 32);
					fllp.height = (int) (SCR_WIDTH * (double) 22);
					holder.imgRank.setLayoutParams(fllp);
					holder.txtRank.setVisibility(View.GONE);
					holder.imgRank.setVisibility(View.VISIBLE);
				}
				else {
					int width = (int) (SCR_WIDTH * (double) 51);
					int height;
					if (rank == 1){
						height = (int) (SCR_WIDTH * (double) 67);
						topmargin = (int) (SCR_WIDTH * 14);
					}else{
						height = (int) (SCR_WIDTH * (double) 53);
						topmargin = (int) (SCR_WIDTH * 28);
					}
					LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, holder.imgRank, LayoutUtil.NONE_PARAM, topmargin, width, height);
					holder.txtRank.setVisibility(View.GONE);
					holder.imgRank.setVisibility(View.VISIBLE);
				}

				// Picks the rank image for ranks 0 to 3 and otherwise writes the number into the
				// text view made visible above.
				switch (rank) {
					case 0:
						rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number0);
						break;
					case 1:
						rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number1);
						break;
					case 2:
						rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number2);
						break;
					case 3:
						rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number3);
						break;
					default:
						holder.txtRank.setText(rank + "");
						break;
				}

				LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, holder.layRankChange, (int) (SCR_WIDTH * (double) 1), (int) (SCR_WIDTH * (double) 82), (int) (SCR_WIDTH * (double) 73), (int) (SCR_WIDTH * (double) 23));
				iv = holder.icoRankChange;
				// Resetting the icon to 22x23 on every bind stops a recycled row from keeping the
				// wider 34x16 size set for a new entry.
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * (double) 22), (int) (SCR_WIDTH * (double) 23));
				tv = holder.txtRankChange;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * (double) 20));

				// brank is the earlier rank, with 0 marking a new entry. For rank 5 and brank 8
				// the arrow01 icon shows with text 3; for rank 8 and brank 5 the arrow02 icon
				// shows with text 3; equal ranks show arrow03 and no text.
				int brank = friendItem.brank;
				if (brank == 0){
					tv.setVisibility(View.GONE);
					iv.setBackgroundResource(R.drawable.ranking_arrow_new_s);
					LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * (double) 34), (int) (SCR_WIDTH * (double) 16));
				}
				else if (rank == brank){
					tv.setVisibility(View.GONE);
					iv.setBackgroundResource(R.drawable.ranking_arrow03_s);
				}
				else if (rank > brank){
					iv.setBackgroundResource(R.drawable.ranking_arrow02_s);
					tv.setVisibility(View.VISIBLE);
					tv.setText((rank - brank) + "");
				}
				else if (brank > rank){
					iv.setBackgroundResource(R.drawable.ranking_arrow01_s);
					tv.setVisibility(View.VISIBLE);
					tv.setText((brank - rank) + "");
				}
				else {
					tv.setVisibility(View.GONE);
					iv.setBackgroundResource(R.drawable.ranking_arrow03_s);
				}
				// Since isNewbie never changes, this hiding applies to every row of this adapter.
				if(isNewbie) {
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}

				iconImageManager.getFromUrl(ProfileImgUtil.getUrl(friendItem.mid), holder.imgProfile.getPortraitImageView());
				// With a non-empty fbid the Facebook picture, center-cropped, replaces the
				// mid-based portrait; both portraits get their visibility set on each bind.
				if(friendItem.fbid != null && friendItem.fbid.length() > 0) { // ここでfbからのデータとする
					iconImageManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friendItem.fbid, "normal"), holder.imgProfileFB.getPortraitImageView());
					holder.imgProfileFB.getPortraitImageView().setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
					holder.imgProfileFB.setFriend(friendItem.friend);
					holder.imgProfileFB.setVisibility(View.VISIBLE);
					holder.imgProfile.setVisibility(View.GONE);
					DebugManager.printLog("debug02", "   fb visiable: friendItem.treefood :" + friendItem.treefood);
				}else{
					iconImageManager.getFromUrl(ProfileImgUtil.getUrl(friendItem.mid), holder.imgProfile.getPortraitImageView());
					holder.imgProfile.setFriend(friendItem.friend);
					holder.imgProfileFB.setVisibility(View.GONE);
					holder.imgProfile.setVisibility(View.VISIBLE);
					DebugManager.printLog("debug02", "no fb visiable: friendItem.treefood :" + friendItem.treefood);
				}

				// The starsign icon is a square of 45 design units, its height copied from the
				// computed width.
				rmpManager.addSrcBitmap(holder.imgStarsign, StarsignIconUtil.getStarsignSIcon(friendItem.starsignid));
				lllp = (LinearLayout.LayoutParams) holder.imgStarsign.getLayoutParams();
				lllp.width = (int) (SCR_WIDTH * (double) 45);
				lllp.height = lllp.width;
				lllp.leftMargin = (int) (SCR_WIDTH * (double) 15);
				lllp.topMargin = (int) (SCR_WIDTH * (double) 18);
				holder.imgStarsign.setLayoutParams(lllp);

				holder.txtNickname.setText(FbUtil.getUINickname(friendItem));
				holder.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * (double) 33));

				LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, holder.layTxt, (int) (SCR_WIDTH * (double) 5), (int) (SCR_WIDTH * (double) 18), (int) (SCR_WIDTH * (double) 10), LayoutUtil.NONE_PARAM);
				int score =  friendItem.score;
				holder.txtCount.setVisibility(View.VISIBLE);
				// A score of 0 or 1 uses the singular string, above 1 the plural one; a negative
				// score hides the count but INVISIBLE keeps its space in the layout.
				if (score == 1 || score == 0){
			    	holder.txtCount.setText(context.getResources().getString(R.string.visitor_ranking_visitor, score));
				}
				else if (score > 1){
					holder.txtCount.setText(context.getResources().getString(R.string.visitor_ranking_visitors, score));
				}
				else{
			    	holder.txtCount.setVisibility(View.INVISIBLE);
				}
				// This later call leaves the nickname at 28 design units, replacing the size set
				// right after its text.
				holder.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * (double) 28));

				lllp = (LinearLayout.LayoutParams) holder.layBtn.getLayoutParams();
				lllp.width = (int) (SCR_WIDTH * (double) 78);
				lllp.height = (int) (SCR_WIDTH * (double) 104);
				lllp.leftMargin = (int) (SCR_WIDTH * (double) 7);
				lllp.rightMargin = (int) (SCR_WIDTH * (double) 13);
				holder.layBtn.setLayoutParams(lllp);

				fllp = (FrameLayout.LayoutParams) holder.btnVisit.getLayoutParams();
				fllp.width = (int) (SCR_WIDTH * (double) 70);
				fllp.height = (int) (SCR_WIDTH * (double) 78);
				holder.btnVisit.setLayoutParams(fllp);

				fllp = (FrameLayout.LayoutParams) holder.imgHarvest.getLayoutParams();
				fllp.width = (int) (SCR_WIDTH * (double) 44);
				fllp.height = (int) (SCR_WIDTH * (double) 44);
				holder.imgHarvest.setLayoutParams(fllp);

				// The button and harvest images go through rmpManager so unloadBitmap releases
				// them with the rest.
				rmpManager.addBackgroundBitmap(holder.btnVisit, R.drawable.btn_friend_sub_visit_off);
				rmpManager.addBackgroundBitmap(holder.imgHarvest, R.drawable.icn_harvest);

				// The harvest icon follows treefood, except on the player's own row, where it is
				// always hidden.
				holder.imgHarvest.setVisibility(friendItem.treefood ? View.VISIBLE : View.GONE);
				// 自分のデータはtree food非表示とする
				if(friendItem.mid == _mid){
					holder.imgHarvest.setVisibility(View.GONE);
				}
				// Every row's button shares one listener object from the handler, so the position
				// stored in the tag is what tells rows apart.
				holder.btnVisit.setTag(position);

				if(isNewbie){
					holder.btnVisit.setOnClickListener(handler.newVisitOnClickListener);
				}else {
					holder.btnVisit.setOnClickListener(handler.visitOnClickListener);
				}

                // New listeners are made on each bind so they capture the current friendItem, not
                // the item a recycled row showed before; each tap marks the visitor tab current
                // and opens that mid's profile dialog.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						PocketColonyDirector singleton = PocketColonyDirector
								.getInstance();
						singleton.setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
						DebugManager.printLog("debug03", " visit ranking imgProfile mid: " + friendItem.mid);

						((AbsoluteActivity) context).fetchAndOpenProfileDialog(friendItem.mid, false);
                    }
                });
					holder.imgProfileFB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PocketColonyDirector singleton = PocketColonyDirector
									.getInstance();
							singleton.setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
							DebugManager.printLog("debug03", " visit ranking imgProfileFB mid: " + friendItem.mid);
							((AbsoluteActivity) context).fetchAndOpenProfileDialog(friendItem.mid, false);
						}
					});
				// Tapping anywhere on the row opens the same profile dialog as the portraits.
				row.setId(position);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					PocketColonyDirector singleton = PocketColonyDirector
									.getInstance();
							singleton.setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
							DebugManager.printLog("debug03", " visit ranking imgProfileFB mid: " + friendItem.mid);
							((AbsoluteActivity) context).fetchAndOpenProfileDialog(friendItem.mid, false);
					}
				});
			}
		}
		return row;
	}

	/**
	 * listData.rowno is the paging cursor handed to the activity; the result comes back through
	 * listPageLoader.
	 */
	private void loadNextPage(){
		handler.fetchRanking(listData.rowno, listPageLoader, false);
	}
	
	/**
	 * Completes a page fetch. The flag is cleared first so a later loader row can trigger again,
	 * even if this page fails or is empty.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener(){
		@Override
		public void onCompleteAction(final JsonResultModel result){
			// The list is changed and refreshed on the UI thread, where getView also runs.
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					synchronized (VisitorRankingAdapter.this) {
						isLoadingNextPage = false;
					}
					// drop the loader row before appending the new page
					listData.rankingList.remove(listData.rankingList.size() -1);
					// On failure the loader row is removed and not re-added, so paging stops for
					// this list.
					if(result.success){
						VisitorlistM.VisitorRankList friendModel = (VisitorlistM.VisitorRankList)result.getResultData();
						// rowno is copied even when the page is empty; a rowno of 0 means no
						// loader row is added, ending paging.
						listData.rowno = friendModel.rowno;
						DebugManager.printLog("debug03", " new page rowno : "  + friendModel.rowno );
						if(friendModel != null && friendModel.rankingList != null && friendModel.rankingList.size() > 0){

							listData.rankingList.addAll(friendModel.rankingList);
							// A new loader row goes at the end only when the page had rows and
							// rowno is above 0.
							if(listData != null && listData.rankingList != null  && friendModel.rowno > 0){
								VisitorlistM.VisitorItem blankModel = new VisitorlistM.VisitorItem();
								blankModel.ui_loader = true;
								listData.rankingList.add(blankModel);
							}

						}
					}

					// Runs on both success and failure so the removed loader row also disappears
					// from the screen.
					notifyDataSetChanged();
					DebugManager.printLog("debug03", " notifyDataSetChanged(); " );
				}
				});
		}
	};

	/**
	 * One instance per inflated row, stored in the row's tag so recycled rows skip findViewById.
	 */
	public class VisitRankViewHolder{
		public LinearLayout layVisitorRanking;
		public FrameLayout layRank;
		public ImageView imgRank;
		public TextView txtRank;
		public ImageView imgStarsign;
		public LinearLayout layRankChange;
		public ImageView icoRankChange;
		public TextView txtRankChange;
		public PortraitView imgProfile;
		public PortraitView imgProfileFB;
		public LinearLayout layTxt;
		public TextView txtNickname;
		public TextView txtCount;
		public FrameLayout layBtn;
		public Button btnVisit;
		public ImageView imgHarvest;
		public LinearLayout layLoading;
	}
}
