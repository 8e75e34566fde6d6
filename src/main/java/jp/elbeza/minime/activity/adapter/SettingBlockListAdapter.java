/*
 * Turns the shared friends-list row into a block-list row. Loader rows are left as the base class
 * draws them. Other rows hide the minus button and ignore portrait taps, and they use the plus
 * button to block or unblock depending on the mode. In search mode a tap blocks the user at once
 * and drops the row; in list mode it first opens a confirmation dialog. Paging goes to the
 * block-list fetch or the search fetch, depending on the same mode flag.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingBlockListHandler;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;
import jp.elbeza.minime.view.RecyclableButton;

public class SettingBlockListAdapter extends BaseFriendsListAdapter {
	private SettingBlockListHandler handler;

	private boolean isSearchMode;
	private boolean canPaging;

	public SettingBlockListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, String search,
			AbstractBaseListUIHandler listHandler, boolean blSearch) {
		super(context, friendsList, cacheManager, listHandler);

		this.handler = (SettingBlockListHandler) listHandler;
		this.isSearchMode = blSearch;

		// loadNextPage fetches only while this stays true.
		this.canPaging = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		final FriendItem friend = (FriendItem) getItem(position);

		// Loader rows keep the base layout untouched.
		if (!friend.ui_loader) {
			Button headerBlockButton = (Button) v.findViewById(R.id.i_btn_minus_friend);
			headerBlockButton.setVisibility(View.GONE);

			Button goButton = (Button)v.findViewById(R.id.i_btn_go_friend);
			final RecyclableButton addButton = (RecyclableButton) v.findViewById(R.id.i_btn_plus_friend);
			PortraitView portraitView = (PortraitView)v.findViewById(R.id.i_img_profile);

			// Tapping the portrait does nothing on this screen.
			portraitView.setOnClickListener(null);

			if (this.isSearchMode == false) {
				goButton.setVisibility(View.GONE);
				addButton.setBackground(0, R.drawable.btn_block_sub_remove_on, R.drawable.btn_block_sub_remove_off, 0);
				// Sizes scale with mFactorSW: 54x54 in list mode and 72x76 in search mode, so a
				// factor of 1.5 gives 81x81 or 108x114.
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, addButton, (int) (listHandler.mFactorSW * 54), (int) (listHandler.mFactorSW * 54));
			} else {
				addButton.setBackground(0, R.drawable.btn_block_sub_add_on, R.drawable.btn_block_sub_add_off, 0);
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, addButton, (int) (listHandler.mFactorSW * 72), (int) (listHandler.mFactorSW * 76));
			}

			// The go button is hidden in list mode, so this listener only matters in search mode.
			goButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

					handler.loadToMoveToPlanet(friend.mid, friend.nickname);
				}
			});
			addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSearchMode) {
						// The row is removed from the local list before the block request is sent,
						// and notifyDataSetChanged redraws without it.
						friendsList.friendList.remove(position);
						handler.setUserBlock(friend.mid);
						notifyDataSetChanged();
					} else {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

						// The dialog receives the title, a message with the nickname, the request
						// code POP_REQ_REMOVE_BLOCK_SET and the friend's mid; it is not shown if
						// the activity is finishing.
						Bundle data = NotificationDialog.makeBundle(
								activity.getString(R.string.l_remove_block),
								activity.getString(R.string.f_want_to_remove_block, friend.nickname),
								2, AbstractCommonDialog.POP_REQ_REMOVE_BLOCK_SET,
								friend.mid);
						if (!activity.isFinishing()) {
							activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				}
			});
		}

		return v;
	}

	@Override
	protected void loadNextPage() {
		if (this.canPaging) {
			if (this.isSearchMode == false) {
				// friendsList.rowno is the paging position, and listPageLoader is passed to either
				// fetch.
				this.handler.fetchBlockUserList(this.friendsList.rowno, this.listPageLoader, false);
			} else {
				this.handler.fechtSearchUserList(this.friendsList.rowno, this.listPageLoader, false);
			}
		}
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM model) {
		return model.friendList;
	}
}
