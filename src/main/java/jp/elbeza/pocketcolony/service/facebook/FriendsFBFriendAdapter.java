/*
 * Binds friend rows for a list, with getView choosing one of three renderings: an empty-notice row
 * when position is -1 and the first item carries a sentinel nickname, a loading row for items
 * flagged ui_loader, or a data row with nickname, star-sign icon, comment, portrait and click
 * handlers. A loading row calls loadNextPage, which asks the FriendsListHandler for more rows
 * starting at friendsList.rowno. The inherited isLoadingNextPage flag is checked and set under the
 * adapter's lock, so only one request starts at a time. Sizes are scaled by screen width over 640,
 * so layouts are designed for a 640-pixel-wide screen.
 */
package jp.elbeza.pocketcolony.service.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.adapter.BaseFriendsListAdapter;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.activity.sub.InputFollowMessageActivity;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsFBFriendAdapter extends BaseFriendsListAdapter {

	/** 友達リストのアダプターのハンドラ宣言 */
	private FriendsListHandler handler;

	/** スクリーンフォーマット宣言 */
	private double SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;

	/** リストの最上位アイテムが返すIDをたてる定数宣言 */
	private static final int TYPE_ITEM_WITH_HEAD = 0;

	/** リストの普通のアイテムが返すIDをたてる定数宣言 */
	private static final int TYPE_ITEM = 1;

	/**
	 * Android needs every getItemViewType result to lie between 0 and getViewTypeCount() - 1, so
	 * two types give a count of 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;

	/**
	 * コンストラクター
	 * @param context
	 * @param friendsList
	 * @param cacheManager
	 * @param listHandler
	 */
	public FriendsFBFriendAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		// Instance field initializers such as SCR_WIDTH run right after this super call returns,
		// so they read activity as the base constructor left it.
		super(context, friendsList, cacheManager, listHandler);
		// listHandler must really be a FriendsListHandler; any other subtype throws
		// ClassCastException here, at construction.
		handler = (FriendsListHandler)listHandler;
	}

	@Override
	public int getItemViewType(int position) {

		// Only row 0 gets type 0, so the list reuses its view only for that row and keeps it apart
		// from the other rows' pool.
		return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_MAX_COUNT;
	}

	/**
	 * For position -1 with a first item whose nickname equals the sentinel (that nickname must be
	 * non-null), a fresh empty-notice view is inflated, ignoring convertView, with scaled margins
	 * and text size. Unit 0 is COMPLEX_UNIT_PX, so at 1080 pixels wide the text is (int)(23 *
	 * 1.6875) = 38 pixels. Any other -1 falls through to the row path.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/** 友達なしフラグがあれば */
		if (position == -1
				&& ((FriendItem)getItem(0)).nickname.equals("null_&")) {

			/** 全体スケールファクター宣言 */
			final double mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;

			/** 友達なしモード */
			convertView = inflater.inflate(
					R.layout
					.itm_empty_view
					, parent, false);

			/** 友達なしのテキストコントロール宣言 */
			TextView tv = (TextView)convertView.findViewById(R.id.i_empty_notice);

			/**　友達なしのテキストレイアウト宣言 */
			FrameLayout.LayoutParams lllp = (FrameLayout.LayoutParams)tv.getLayoutParams();

			/** 友達なしのテキストレイアウトマージン宣言 */
			lllp.setMargins(
					0
					, (int)(20.0 * mFactorSW)
					, 0
					, (int)(20.0 * mFactorSW));

			/** テキストにテキストレイアウトを付ける */
			tv.setLayoutParams(lllp);

			/** テキストに文字列をつける */
			tv.setText(activity.getResources()
					.getString(R.string.m_empty_friend_add_list_view));

			/** テキストサイズを設定 */
			tv.setTextSize(
					0
					, (int)(23.0 * mFactorSW));

			/** 友達アイテムを表示する場合 */
		} else {

			/** 選択された無効なアイテムがあれば */
			if (position == -1) {

				/** リストが一つのみであれば */
				if (friendsList.friendList.size() == 1) {
					// With exactly one friend, a -1 request is served by that friend at index 0.
					position = 0;
				}
			}

			/** コンバートビューが空白であれば */
			if (convertView == null) {

				/** コンバートビューに一つアイテムのレイアウトをアタッチ */
				convertView = inflater.inflate(R.layout.itm_friends_list, parent, false);

				// Sizing runs only on fresh inflation because a recycled convertView keeps its
				// scaled layout; the binding below runs on every call.
				super.fitViewLayout(convertView);
			}

			/** 選択された一つのユーザーの情報を取得 */
			final FriendItem friend = (FriendItem)getItem(position);

			/** UIローダーがあれば */
			if (friend.ui_loader) {

				/** レイアウトを空ける */
				synchronized (this) {
					// The flag is checked and set under one lock, so two binds of the loader row
					// cannot both start a fetch; later binds only show the spinner and return
					// early.
					convertView.findViewById(R.id.i_lay_data)
					.setVisibility(View.GONE);

					/** ローダーを表示する */
					convertView.findViewById(R.id.i_lay_loading)
					.setVisibility(View.VISIBLE);

					/** ページをロードしているのであれば */
					if (isLoadingNextPage)
						return convertView;

					/** フラグをたてる */
					isLoadingNextPage = true;
				}
				// The fetch starts after the lock is released, so handler work never runs while
				// holding the adapter's monitor.
				loadNextPage();

				/** UIローダーがなければ */
			} else {

				/** レイアウトを表示する */
				convertView.findViewById(R.id.i_lay_data)
				.setVisibility(View.VISIBLE);

				/** ローダーを隠す */
				convertView.findViewById(R.id.i_lay_loading)
				.setVisibility(View.GONE);

				/** ニックネームコントロール宣言 */
				TextView i_txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);

				/** ニックネームにニックネームを設定 */
				i_txt_nickname.setText(FbUtil.getUINickname(friend));

				/** ニックネームレイアウトを設定 */
				RelativeLayout.LayoutParams rllp
				= (RelativeLayout.LayoutParams)i_txt_nickname.getLayoutParams();

				/** マージンを設ける */
				rllp.leftMargin = (int)(SCR_WIDTH * 62);

				/** ニックネームレイアウトを設定 */
				i_txt_nickname.setLayoutParams(rllp);

				/** 星座画像を設定 */
				Drawable dr = activity.getResources()
						.getDrawable(R.drawable.pop_my_planet_01_head_01 + friend.starsignid);

				/** 星座の長さを設定 */
				dr.setBounds(
						0
						, 0
						, (int)(SCR_WIDTH * 52.0 * 0.8f)
						, (int)(SCR_WIDTH * 52.0 * 0.8f));

				/** ニックネームに星座をつける */
				i_txt_nickname.setCompoundDrawables(dr, null, null, null);

				/** コメントコントロール宣言 */
				TextView tv = (TextView)convertView.findViewById(R.id.i_txt_comment);

				/** コメントがあれば */
				if (friend.profile != null && !friend.profile.equals("")) {

					/** コメントを表示する */
					tv.setVisibility(View.VISIBLE);

					/** コメントを文字列を設定 */
					tv.setText(friend.profile);

					/** 3ラインまでに設定 */
					tv.setMaxLines(3);

					/** コメントを表示しない */
				} else {
					// Hiding the comment and clearing its text keeps a recycled row from showing
					// the previous friend's comment.
					tv.setVisibility(View.GONE);

					/** コメントに空白をつける */
					tv.setText(null);
				}

				/** ユーザーポートレイト宣言 */
				final PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);

				/** ユーザーポートレイト画像をロードする */
				cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid)
						, imgProfile.getPortraitImageView());

				/** ユーザーポートレイトのクリックイベント*/
				imgProfile.setOnClickListener(new OnClickListener() {
					// The tap opens the profile dialog for this friend's mid; activity must be an
					// AbsoluteActivity or the cast throws here.
					@Override
					public void onClick(View v) {
						((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
					}
				});

				// Every bind replaces this listener, so the captured friend always matches the row
				// now shown; the tap plays the click sound, then asks the list handler to visit
				// that friend's planet.
				convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
							listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
						}
					});

				/** FacebookのIDがあれば */
				if (friend.fbid != null
						&& !friend.fbid.equals("")) {

					/** フレンドマークを表示する */
					imgProfile.setFriend(true);

					/** 名前のクリックイベントを設定 */
					convertView.findViewById(R.id.i_txt_nickname)
					.setOnClickListener(new OnClickListener() {
						// The popup is rebuilt on each tap: it is inflated, sized by
						// fitPopUpLayout, filled with the Facebook picture for fbid at "normal"
						// size, and shown centered over the list.
						@Override
						public void onClick(View v) {
							/** ダイアログを取得 */
							LayoutInflater layoutInflater = LayoutInflater.from(activity.getBaseContext());
							// With a null root, the layout's own root parameters are dropped, and
							// the PopupWindow's WRAP_CONTENT sizes apply instead.
							View popupView = layoutInflater.inflate(R.layout.pop_fb_friend, null);

							/** ポップウィンドウ宣言 */
							final PopupWindow popupWindow = new PopupWindow(
									popupView
									, ViewGroup.LayoutParams.WRAP_CONTENT
									, ViewGroup.LayoutParams.WRAP_CONTENT);
							// PopupWindow dismisses on outside touches only when it has a
							// background, so setOutsideTouchable depends on this drawable.
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							popupWindow.setOutsideTouchable(true);

							/** UIをフィット */
							fitPopUpLayout(popupView);

							/** ポートレイト画像を設定 */
							PortraitView imgProfile = (PortraitView)popupView.findViewById(R.id.i_img_profile);

							/** ポートレイトにロードする */
							ImageCacheManager.getInstance(activity).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfile.getPortraitImageView());
							// CENTER_CROP fills the portrait frame even when the picture's aspect
							// ratio differs, trimming the overflow.
							imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

							/** ニックネームを設定 */
							((TextView)popupView.findViewById(R.id.i_txt_nickname)).setText(FbUtil.getUINickname(friend));

							/** 閉じるボタンを設定 */
							Button buttonClose = (Button)popupView.findViewById(R.id.i_btn_close);

							/** 閉じるをクリックすれば */
							buttonClose.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});

							/** ウィンドウ表示させる */
							popupWindow.showAtLocation(
									parent
									, Gravity.CENTER
									, 0
									, 0);
						}
					});
				}

				/** マイナスボタンを隠す */
				convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);

				/** プラス加入できるとき */
				convertView.findViewById(R.id.i_btn_plus_friend)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

						/** 加入ユーザーのメッセージ画面を開く */
						Intent intent = new Intent(activity, InputFollowMessageActivity.class);
						// friend travels whole as the ba_user_info extra, so FriendItem must match
						// a Serializable or Parcelable putExtra overload.
						intent.putExtra("ba_user_info", friend);
						// The screen's outcome reaches the activity's onActivityResult under
						// request code 5.
						activity.startActivityForResult(intent, 5);
					}
				});
			}
		}
		// Every path except a loader row that is already loading ends here, returning the reused
		// or newly inflated view.
		return convertView;
	}

	/**
	 * 最上位アイテムのUIを設定
	 * @param convertView
	 */
	public void fitHeadViewLayout(View convertView) {

		/** テキストカウントコントロール宣言 */
		TextView i_txt_count = (TextView)convertView.findViewById(R.id.i_invite_text);

		/** テキストカウントレイアウトを設定 */
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)i_txt_count.getLayoutParams();

		/** テキストカウントレイアウトサイズを設定 */
		lllp.setMargins(
				(int)(SCR_WIDTH * 25)
				, (int)(SCR_WIDTH * 20)
				, (int)(SCR_WIDTH * 25)
				, (int)(SCR_WIDTH * 20));

		/** テキストカウントコントロールにフォントサイズを設定 */
		i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX
				, (int)(SCR_WIDTH * 23));

		/** テキストカウントコントロールにレイアウトを設定 */
		i_txt_count.setLayoutParams(lllp);

		/** デイバダーコントロールを設定 */
		ImageView divider = (ImageView)convertView.findViewById(R.id.divider_);

		/** デバイダーレイアウトを設定 */
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)divider.getLayoutParams();

		/** デイバダーレイアウトサイズを設定 */
		lllp1.setMargins(
				(int)(SCR_WIDTH * 10)
				, (int)(SCR_WIDTH * 0)
				, (int)(SCR_WIDTH * 10)
				, (int)(SCR_WIDTH * 0));

		/** デバイダーコントロールにレイアウトを設定 */
		divider.setLayoutParams(lllp1);

		/** 更新ボタン・ユーザー追加ボックス宣言 */
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data_top);

		/** ユーザー追加ボックスレイアウトを設定 */
		LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)ll.getLayoutParams();

		/** ユーザー追加ボックスレイアウトサイズを設定 */
		lllp2.setMargins(
				(int)(SCR_WIDTH * 10)
				, (int)(SCR_WIDTH * 100)
				, (int)(SCR_WIDTH * 10)
				, 0);

		/** ユーザー追加ボックスコントロールにレイアウトを設定 */
		ll.setLayoutParams(lllp2);
	}

	/**
	 * ポップアップウィンドウのUIを設定
	 *
	 * @param view
	 */
	public void fitPopUpLayout(View view) {

		/** UIのスケールファクター計算 */
		float SC_FACTOR = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0F;

		/** 閉じるボタンコントロール宣言 */
		View bt = view.findViewById(R.id.i_btn_close);
		// SC_FACTOR is recomputed as a float on each call; at 1080 pixels wide it is 1.6875, so
		// the close button becomes (int)(36 * 1.6875) = 60 pixels square.
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR
				, bt
				, (int)(36 * SC_FACTOR)
				, (int)(36 * SC_FACTOR));

		/** ポップアップ背景のコントロール宣言 */
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR
				, view.findViewById(R.id.popup_bg)
				, (int)(610 * SC_FACTOR)
				, (int)(150 * SC_FACTOR));

		/** ポートレイトを設定 */
		PortraitView imgProfile = (PortraitView)view.findViewById(R.id.i_img_profile);

		/** ポートレイトレイアウトを設定 */
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)imgProfile.getLayoutParams();

		/** ポートレイトレイアウトのマージン */
		lllp.leftMargin = (int)(32 * SC_FACTOR);
		// Scaled margins truncate toward zero: 20 * 1.6875 = 33.75 becomes 33 pixels.
		lllp.topMargin = (int)(20 * SC_FACTOR);

		/** ポートレイトにレイアウトを付ける */
		imgProfile.setLayoutParams(lllp);

		/** ユーザーニックネームコントロール宣言 */
		TextView tv = (TextView)view.findViewById(R.id.i_txt_nickname);

		/** ユーザーニックネームにフォントサイズを付ける */
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX
				, (int)(30 * SC_FACTOR));

		// Left and top margins of 36 and 50 design pixels become 60 and 84 at 1080 wide; the
		// padding below adds 10 more on the left.
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.RELATIVE
				, view.findViewById(R.id.i_txt_nickname)
				, (int)(36 * SC_FACTOR)
				, (int)(50 * SC_FACTOR)
				, 0
				, 0);

		/** ユーザーニックネームにパッディングを付ける */
		tv.setPadding((int)(10 * SC_FACTOR)
				, 0
				, 0
				, 0);
	}

	@Override
	protected void loadNextPage() {
		// Reached from getView once the loader row wins the isLoadingNextPage flag; paging resumes
		// at friendsList.rowno and listPageLoader is passed along.
		handler.fetchRecommendedList(friendsList.rowno, listPageLoader, false);
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM model) {
		// Returns the model's own list, not a copy, so the adapter and the model share the same
		// items.
		return model.friendList;
	}
}
