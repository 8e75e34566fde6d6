/*
 * Adapts a FriendM model into one scrolling list of up to three titled sections: friend requests,
 * new friends and the paged friend list, which are kept in that order in the all list as (title,
 * list) pairs. Every position is mapped to a section and an index by walking the sections and
 * adding up their sizes. Rows are inflated once, scaled to the screen width, then rebound on each
 * call by section. A FriendItem flagged ui_loader sits at the end of friendList as a loading row;
 * binding it starts loadNextPage, and the listPageLoader callback swaps it for the fetched page.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import jp.elbeza.minime.activity.widget.AmazingAdapter;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;
import jp.elbeza.minime.view.RecyclableButton;

/**
 * 友だちリストのリストアダプタ
 */
public class FriendsMultipleAdapter extends AmazingAdapter {

	/** 友だち申請ステータス */
	public static final int REQUEST_FRIEND = 0;

	/** 新マブ */
	public static final int NEW_FRIEND = 1;

	/** 友だちリスト */
	public static final int FRIEND_LIST = 2;

	/**
	 * Obtained from the activity in the constructor and used only to inflate new rows in
	 * getAmazingView.
	 */
	protected LayoutInflater inflater;

	/** アクティビティ **/
	protected Activity activity;

	/** 親リストビュー */
	private ListView listView;

	/** 親リストデータ */
	protected FriendM friendsList;

	/**
	 * Loads profile images by URL straight into the portrait image views of each row.
	 */
	protected ImageCacheManager cacheManager;

	/** 次のページをロード中判定 */
	protected boolean isLoadingNextPage;

	/**
	 * Several calls cast this to FriendsListwithMultipleAdaptersHandler, so the adapter needs an
	 * instance of that subtype for accepting requests and fetching pages.
	 */
	protected AbstractBaseListUIHandler listHandler;

	/**
	 * Sections in display order; each pair holds the title and a reference to one of friendsList's
	 * own lists, so items appended to friendsList.friendList show up without rebuilding this list.
	 */
	List<Pair<String, ArrayList<FriendItem>>> all = null;

	// Aspect Fit
	private double SCR_WIDTH = 0;

	/**
	 * Only ever compared with "follow" in doRequestFriend, where it picks the approve button and
	 * the text of the delete dialog.
	 */
	private String type = "follower";

	/**
	 * Scratch references shared by fitViewLayout and getAmazingView; they are overwritten on each
	 * use and hold no per-row state.
	 */
	private LinearLayout ll; // layout
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv; // text view
	private Button btn; // button
	private ImageView iv; // image view

	/** リストの1ページロード結果ハンドラ */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(JsonResultModel result) {
			// The flag is shared with getAmazingView, so it is cleared under the same lock on the
			// adapter.
			synchronized (FriendsMultipleAdapter.this) {
				isLoadingNextPage = false;
			}
			// ローディングひょうじを消す
			friendsList.friendList.remove(friendsList.friendList.size() - 1);

			// On failure nothing is appended, so no new loading row is added and scrolling no
			// longer triggers another page request.
			if (result.success) {
				final FriendM friendModel = (FriendM) result.getResultData();
				// With no model the method hides the loading indicator, refreshes the list and
				// returns here.
				if (friendModel == null) {
					listHandler.showLoading(false, "");
					notifyDataSetChanged();
					return;
				}
				// rowno is the cursor that loadNextPage passes to the next fetch; a positive value
				// is what makes the block below append another loading row.
				friendsList.rowno = friendModel.rowno;
				friendsList.totalcnt = friendModel.totalcnt;
				if (friendModel.friendList != null) {
					friendsList.friendList.addAll(friendModel.friendList);
				}

				// The new loading row goes last so that the removal at the top of this callback
				// takes it away again when the next page arrives.
				if (friendsList != null && friendsList.friendList != null && friendModel.rowno > 0) {
					FriendItem blankModel = new FriendItem();
					blankModel.ui_loader = true;
					friendsList.friendList.add(blankModel);
				}
			}
			listHandler.showLoading(false, "");
			notifyDataSetChanged();
		}
	};

	/**
	 * @param activity
	 *            アクティビティ
	 * @param friendsList
	 *            新マブリストデータ
	 */
	public FriendsMultipleAdapter(ListView listView, Activity activity, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		// Titles are built here once from the counts at construction time; the friends title uses
		// totalcnt rather than the size of the loaded list.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.listView = listView;

		// A null list adds no section, so section indexes shift down; later code therefore
		// compares list references rather than indexes to learn a row's kind.
		all = new ArrayList<Pair<String, ArrayList<FriendM.FriendItem>>>();

		if (friendsList.requestList != null) {
			all.add(new Pair<String, ArrayList<FriendItem>>(
					activity.getString(R.string.friend_list_title_friend_request, friendsList.requestList.size()), friendsList.requestList));
		}

		if (friendsList.newFriendList != null) {
			all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_new_friends, friendsList.newFriendList.size()),
					friendsList.newFriendList));
		}

		if (friendsList.friendList != null) {
			all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_friends, friendsList.totalcnt), friendsList.friendList));
		}

		// Scale factor against a 640-pixel-wide design; on a 1080-pixel screen it is 1.6875, so an
		// 86-unit portrait becomes (int)145.125 = 145 px.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		// The total includes any trailing loading row, since that row is a real element of
		// friendList.
		int res = 0;
		for (int i = 0; i < all.size(); i++)
			res += all.get(i).second.size();
		return res;
	}

	@Override
	public FriendItem getItem(int position) {
		// Stays null when position is past the last section, which getAmazingView has to allow
		// for.
		FriendItem item = null;
		// Running start offset of the current section. With sizes 2, 3 and 10, position 4 fails
		// the first range (0..1), matches the second (2..4) and returns element 4 - 2 = 2.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				item = all.get(i).second.get(position - c);
				break;
			}
			c += all.get(i).second.size();
		}
		return item;
	}

	/**
	 * Ids are just positions, so they do not stay stable when items are inserted or removed.
	 */
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Left empty; paging is driven by the loading row bound in getAmazingView instead.
	 */
	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		// The header view inside each row is shown only when the base adapter asks for it, and
		// hidden otherwise because rows are recycled.
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			final TextView lSectionTitle = (TextView) view.findViewById(R.id.list_header_title);

			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);

		}
		else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		// Scaling is done only for freshly inflated rows; recycled rows keep the layout params set
		// the first time.
		if (convertView == null) {
			// LayoutInflaterを使用し、viewCustom画像一覧リソースレイアウトをView型へ変換します。
			convertView = inflater.inflate(R.layout.itm_amazing_friends_list_with_icon, null);
			fitViewLayout(convertView);
		}
		final FriendItem friend = getItem(position);
		// Loading row: the data part is hidden and, unless a load is already flagged, the flag is
		// set under the lock and the next page is requested.
		if (friend != null && friend.ui_loader) {
			/** ローディングを表示する */
			// データ部を非表示
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
			synchronized (FriendsMultipleAdapter.this) {
				// Returns the row in its loading state without issuing another request.
				if (isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
		}
		else {
			// Both visibilities are reset on every bind because a recycled view may last have been
			// a loading row.
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			TextView i_txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
			if (friend != null) {
				i_txt_nickname.setText(FbUtil.getUINickname(friend));
			}

			Drawable dr = null;
			// A null friend also lands in the catch, because friend.starsignid throws inside the
			// try, and the row returns with only the nickname updated. A missing drawable id
			// leaves the row without a star sign icon.
			try{
				// 星座アイコン（先頭のリソースIDに星座番号を加算）
				dr = activity.getResources().getDrawable(R.drawable.ico_const_small_00 + friend.starsignid);
			}
			catch(Exception e){
				if (friend == null) {
					return convertView;
				}
			}

			if (dr != null) {
				// Same size as the nickname height set in fitViewLayout, so the icon fills the
				// text line; at scale 1.0 this is (int)41.6 = 41 px.
				dr.setBounds(0, 0, (int) (52.0 * SCR_WIDTH * 0.8), (int) (52.0 * SCR_WIDTH * 0.8));
			}
			i_txt_nickname.setCompoundDrawables(dr, null, null, null);

			TextView tv;
			tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
			// Profile text goes in the upper comment; doRequestFriend hides this view again for
			// request rows.
			if (friend.profile != null && !friend.profile.equals("")) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(friend.profile);
				tv.setMaxLines(3);
			}
			else {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			}

			iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
			iv.setVisibility(friend.treefood?View.VISIBLE:View.GONE);

			ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
			// Grey is set on every bind first so a recycled row never keeps the pink of a
			// new-friend row; doNewFriend overrides it afterwards.
			ll.setBackgroundColor(Color.rgb(238, 238, 238));

			// The icon is shown when the flag is false, i.e. the visibility is the inverse of
			// cantodaytouch; the same holds for watering below.
			if (!friend.cantodaytouch) {
				convertView.findViewById(R.id.ico_touching).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.ico_touching).setVisibility(View.GONE);
			}
			if (!friend.cantodaywater) {
				convertView.findViewById(R.id.ico_watering).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.ico_watering).setVisibility(View.GONE);
			}

			// -1 means the position lies outside all sections, and then no case of the switch
			// below runs.
			int section = getSectionForPosition(position);
			if (section >= 0) {
				ArrayList<FriendItem> sectionList = all.get(section).second;
				// Identity checks against friendsList's lists turn the section index into
				// REQUEST_FRIEND, NEW_FRIEND or FRIEND_LIST no matter which sections were skipped
				// as null.
				section = sectionList == friendsList.requestList ? REQUEST_FRIEND
						: sectionList == friendsList.newFriendList ? NEW_FRIEND : FRIEND_LIST;
			}
			// 惑星に行く
			convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					// The friend captured here is the one bound at this moment; rebinding the row
					// replaces the listener.
					listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
				}
			});
			switch (section) {
				// 友だち申請
				case REQUEST_FRIEND: {
					doRequestFriend(convertView, friend);
					break;
				}
				// 新マブ
				case NEW_FRIEND: {
					doNewFriend(convertView, friend);
					break;
				}
				// 友だちリスト
				case FRIEND_LIST: {
					doFriend(convertView, friend);
					break;
				}
			}

		}
		// Each section handler resets every view it may change, since one recycled view can be
		// bound to rows of any section.
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		// The pinned header view is expected to be a TextView itself.
		TextView lSectionHeader = (TextView) header;

		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		// alpha is shifted into the top byte of an ARGB int; alpha 255 gives 0xFFBBFFBB, alpha 0
		// leaves the header fully transparent, and the text color fades the same way.
		lSectionHeader.setBackgroundColor(alpha << 24 | (0x00bbffbb));
		lSectionHeader.setTextColor(alpha << 24 | (0x00000000));
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last one; with no sections at all the
		// clamp gives -1, the loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= all.size())
			section = all.size() - 1;
		int c = 0;
		// Returns the start offset of the section; with sizes 2, 3 and 10, section 2 starts at 2 +
		// 3 = 5.
		for (int i = 0; i < all.size(); i++) {
			if (section == i) {
				return c;
			}
			c += all.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Stays -1 when no section contains the position, which callers such as bindSectionHeader
		// use as an array index without a check.
		int i = -1;
		int c = 0;
		for (int j = 0; j < all.size(); j++) {
			if (position >= c && position < c + all.get(j).second.size()) {
				i = j;
				break;
			}
			c += all.get(j).second.size();
		}
		return i;
	}

	@Override
	public String[] getSections() {
		// Titles are returned in the same order as the sections, so a section index can index this
		// array directly.
		String[] res = new String[all.size()];
		for (int i = 0; i < all.size(); i++)
			res[i] = all.get(i).first;
		return res;
	}

	/**
	 * 友だち申請
	 * 
	 * @param friend
	 */
	public void doRequestFriend(View convertView, final FriendItem friend) {

		// プロフィール画像
		PortraitView imgProfile = ((PortraitView) convertView.findViewById(R.id.i_img_profile));

		// The app's own portrait is loaded for every request row, even when the Facebook portrait
		// is the one shown below.
		cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());

		imgProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});

		// Marks this portrait as not a friend's, unlike rows bound by doFriend.
		imgProfile.setFriend(false);

		// プロフィール画像（FB）
		PortraitView imgProfileFB = ((PortraitView) convertView.findViewById(R.id.i_img_profile_fb));
		imgProfileFB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the Facebook portrait switches the director's current tab before the
				// profile dialog opens.
				PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});

		// Facebook連携しているかどうか判断
		if (friend.fbid != null && !friend.fbid.equals("")) {
			// Exactly one of the two portraits stays visible: the Facebook one when fbid is
			// non-empty, otherwise the app's own one.
			cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfileFB.getPortraitImageView());
			imgProfileFB.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
			imgProfileFB.setVisibility(View.VISIBLE);
			imgProfile.setVisibility(View.GONE);
		}
		else {
			imgProfileFB.setVisibility(View.GONE);
			imgProfile.setVisibility(View.VISIBLE);
		}

		// 一言コメント
		TextView tv;
		// The upper comment filled in getAmazingView is hidden for requests; the request message
		// goes in the lower comment instead.
		tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
		// 非表示
		tv.setVisibility(View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_comment_under);
		// Hidden when the message is null or empty so a recycled row shows no stale text.
		if (friend.reqmessage != null && !friend.reqmessage.equals("")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(friend.reqmessage);
		}
		else {
			tv.setVisibility(View.GONE);
		}

		// ボタン表示設定
		if (type.equals("follow")) {
			// 承認要求中なので承認ボタン表示させない
			convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
		}
		else {
			// 承認ボタン
			convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
			((RecyclableButton) convertView.findViewById(R.id.i_btn_plus_friend)).setBackground(0, R.drawable.btn_syonin_s_on, R.drawable.btn_syonin_s, 0);
			// The listener is set only in this branch, so a row whose button is hidden keeps
			// whatever listener it last had, but cannot be tapped.
			convertView.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no handler, tapping approve does nothing.
					if(listHandler != null)
					((FriendsListwithMultipleAdaptersHandler)listHandler).reqAcceptRequest(friend.mid);
				}
			});

		}

		// 削除ボタン
		convertView.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				Bundle data;
				// Both branches build a notification bundle with the friend's mid; they differ
				// only in the strings and in the codes passed with them.
				if (type.equals("follow")) {
					data = NotificationDialog.makeBundle(activity.getString(R.string.l_cancel_sent_request),
							activity.getString(R.string.m_want_to_cancel_sent_request),
							2, 3, friend.mid);
				}
				else {
					data = NotificationDialog.makeBundle(activity.getString(R.string.l_reject_received_request),
							activity.getString(R.string.m_want_to_reject_received_request),
							2, 2, friend.mid);
				}

				// Avoids showing a dialog for an activity that is already closing.
				if (!activity.isFinishing()) {
					activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				}
			}// onClick
		});

	}

	/**
	 * 新マブ
	 * 
	 * @param friend
	 */
	public void doNewFriend(View convertView, FriendM.FriendItem friend) {
		// New friends share the friend-row binding and differ only in this pink background, set
		// after the grey that getAmazingView applies.
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
		ll.setBackgroundColor(Color.rgb(255, 238, 238));
		
		doFriend(convertView, friend);
	}

	/**
	 * 友だちリスト
	 * 
	 * @param convertView
	 * @param friend
	 */
	public void doFriend(View convertView, FriendM.FriendItem friend) {
		// プロフィール画像
		PortraitView imgProfile = ((PortraitView) convertView.findViewById(R.id.i_img_profile));
		// Same portrait loading and click handling as for request rows, without the setFriend
		// call.
		cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());

		imgProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});

		// Friend rows never show the request message or the approve button, so both are reset here
		// for views recycled from request rows.
		convertView.findViewById(R.id.i_txt_comment_under).setVisibility(View.GONE);

		convertView.findViewById(R.id.i_btn_go_friend).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);

		// Replaces the listener set in getAmazingView with one doing the same work.
		convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		// Repeats the hide from above, so the button stays gone whatever the order of the steps
		// before it.
		convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);

		// プロフィール画像（FB）
		PortraitView imgProfileFB = ((PortraitView) convertView.findViewById(R.id.i_img_profile_fb));
		imgProfileFB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});

		// Facebook連携しているかどうか判断
		if (friend.fbid != null && !friend.fbid.equals("")) {
			// Same Facebook-or-app portrait choice as in doRequestFriend.
			cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfileFB.getPortraitImageView());
			imgProfileFB.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
			imgProfileFB.setVisibility(View.VISIBLE);
			imgProfile.setVisibility(View.GONE);
		}
		else {
			imgProfileFB.setVisibility(View.GONE);
			imgProfile.setVisibility(View.VISIBLE);
		}

		// 削除ボタン
		convertView.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				Bundle data;
				// Unlike requests, removal of a friend always uses the same strings and codes,
				// keyed by the friend's mid.
				data = NotificationDialog.makeBundle(activity.getString(R.string.l_remove_friend),
						activity.getString(R.string.m_want_to_remove_friend2),
						2, 6, friend.mid);

				// Avoids showing a dialog for an activity that is already closing.
				if (!activity.isFinishing()) {
					activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				}
			}// onClick
		});
	}

	@SuppressWarnings("deprecation")
	public void fitViewLayout(View convertView){
		// Each cast must match the parent layout type in the row XML: LinearLayout params for
		// views in a LinearLayout, FrameLayout params for views in a FrameLayout.
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data_top);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// Every size below is a 640-wide design value times SCR_WIDTH, truncated to int; at scale
		// 1.5 this row is (int)163.5 = 163 px tall.
		lllp.height = (int)(109.0*SCR_WIDTH);
		lllp.setMargins((int)(10.0*SCR_WIDTH), 0, (int)(10.0*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);

		PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		fllp = (FrameLayout.LayoutParams) imgProfile.getLayoutParams();
		fllp.width = (int)(86.0*SCR_WIDTH);
		fllp.height = (int)(86.0*SCR_WIDTH);
		fllp.leftMargin = (int)(11.0*SCR_WIDTH);
		fllp.bottomMargin = (int)(5.0*SCR_WIDTH);
		imgProfile.setLayoutParams(fllp);

		PortraitView imgProfileFB = (PortraitView) convertView.findViewById(R.id.i_img_profile_fb);
		fllp = (FrameLayout.LayoutParams) imgProfileFB.getLayoutParams();
		fllp.width = (int)(86.0*SCR_WIDTH);
		fllp.height = (int)(86.0*SCR_WIDTH);
		fllp.leftMargin = (int)(11.0*SCR_WIDTH);
		fllp.bottomMargin = (int)(5.0*SCR_WIDTH);
		imgProfileFB.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int)(52.0*SCR_WIDTH*0.8);
		lllp.leftMargin = (int)(5.0*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// Text sizes are given in raw pixels so they scale with the same factor as the views
		// rather than with screen density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*SCR_WIDTH));

		tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int)(38.0*SCR_WIDTH);
		lllp.setMargins((int)(7.0*SCR_WIDTH), (int)(10.0*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0*SCR_WIDTH));

		// Design units of horizontal spacing on each side of the three buttons, scaled like the
		// other values.
		int btnMargin = 8;

		iv = (ImageView) convertView.findViewById(R.id.ico_watering);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(39.0*SCR_WIDTH);
		fllp.height = (int)(39.0*SCR_WIDTH);
		fllp.bottomMargin = (int)(5.0*SCR_WIDTH);
		iv.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.ico_touching);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(39.0*SCR_WIDTH);
		fllp.height = (int)(39.0*SCR_WIDTH);
		// The touching icon sits above the watering icon by stacking bottom margins: 5 + 39 = 44
		// would touch it, so 41 overlaps it slightly.
		fllp.bottomMargin = (int)(41.0*SCR_WIDTH);
		iv.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(44.0*SCR_WIDTH);
		fllp.height = (int)(44.0*SCR_WIDTH);
		fllp.bottomMargin = (int)(58.0*SCR_WIDTH);
		iv.setLayoutParams(fllp);

		btn = (Button) convertView.findViewById(R.id.i_btn_minus_friend);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(52.0*SCR_WIDTH);
		lllp.height = (int)(52.0*SCR_WIDTH);
		lllp.leftMargin = (int)(btnMargin*SCR_WIDTH);
		lllp.rightMargin = (int)(btnMargin*SCR_WIDTH);
		btn.setLayoutParams(lllp);

		btn = (Button) convertView.findViewById(R.id.i_btn_go_friend);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(70.0*SCR_WIDTH);
		fllp.height = (int)(78.0*SCR_WIDTH);
		fllp.leftMargin = (int)(btnMargin*SCR_WIDTH);
		fllp.rightMargin = (int)(btnMargin*SCR_WIDTH);
		btn.setLayoutParams(fllp);

		btn = (Button) convertView.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(70.0*SCR_WIDTH);
		lllp.height = (int)(76.0*SCR_WIDTH);
		lllp.leftMargin = (int)(btnMargin*SCR_WIDTH);
		lllp.rightMargin = (int)(btnMargin*SCR_WIDTH);
		btn.setLayoutParams(lllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_comment_under);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins((int)(25.0*SCR_WIDTH), (int)(1.0*SCR_WIDTH), (int)(30.0*SCR_WIDTH), (int)(5.0*SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0*SCR_WIDTH));
	}
	/**
	 * もっとマブを読み込む
	 */
	protected void loadNextPage() {
		// A null request or new-friend list counts as empty. The fetch is issued only when the
		// sections hold exactly these lists.
		if (getCount() == friendsList.friendList.size() + sizeOf(friendsList.newFriendList) + sizeOf(friendsList.requestList)) {
			// Shows the handler's loading overlay with a generic message; the listener hides it
			// again whatever the result.
			listHandler.showLoading(true, activity.getString(R.string.m_loading_general_data));
			synchronized (FriendsMultipleAdapter.this) {
				isLoadingNextPage = false;
			}
			((FriendsListwithMultipleAdaptersHandler)listHandler).fetchNewFriendList(friendsList.rowno, listPageLoader, false);

		}
	}

	/**
	 * Lets loadNextPage count an absent list as empty instead of failing on null.
	 */
	private static int sizeOf(ArrayList<FriendItem> list) {
		return list == null ? 0 : list.size();
	}
}
