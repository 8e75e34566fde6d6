/*
 * Builds the rows of a friend list in which tapping a friend's portrait hands that friend back to
 * the calling screen and closes it. getView lets the base adapter build each row, then hides the
 * comment and the plus and minus buttons. It shows either the Facebook portrait, loaded through
 * the cache manager, or the standard portrait, depending on whether the friend has a non-empty
 * fbid. Paging goes through loadNextPage, which continues from friendsList.rowno. When searchWord
 * is "bundlekeytreehelper" it fetches the helper list; otherwise it runs a search on that word.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsOnlyListHandler;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsOnlyListAdapter extends BaseFriendsListAdapter {

	/**
	 * When true, the go-friend button and the harvest icon are hidden; when false, the go-friend
	 * button is shown and only plays a click sound.
	 */
	private boolean selectionMode;
	private FriendsOnlyListHandler handler;
	// screen:bundlekeytreehelper
	private String searchWord;
	
	/**
	 * Passes null as the handler to the base class and keeps its own cast copy, so listHandler
	 * must be a FriendsOnlyListHandler or a ClassCastException is thrown here.
	 */
	public FriendsOnlyListAdapter(Activity context, FriendM friendsList,
			boolean selectionMode, String strScreenName,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		super(context, friendsList, cacheManager, null);
		this.selectionMode = selectionMode;
		this.searchWord = strScreenName;
		handler = (FriendsOnlyListHandler) listHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		final FriendItem friend = (FriendItem) getItem(position);
		// Rows flagged ui_loader are returned exactly as the base adapter built them.
		if (!friend.ui_loader) {

            if (selectionMode) {
                view.findViewById(R.id.i_btn_go_friend).setVisibility(View.GONE);
                view.findViewById(R.id.ico_harvest).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.i_btn_go_friend).setVisibility(View.VISIBLE);
                view.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
                    }
                });
            }

			((TextView)view.findViewById(R.id.i_txt_nickname)).setText(FbUtil.getUINickname(friend));
			view.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);

			view.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			view.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);

			// The standard portrait and the Facebook portrait both return the friend through
			// goSendingGift, so whichever one is visible acts the same way.
			final PortraitView imgProfile = ((PortraitView)view.findViewById(R.id.i_img_profile));

            imgProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goSendingGift(friend);
                }

            });

			final PortraitView imgProfileFB = (PortraitView) view.findViewById(R.id.i_img_profile_fb);

            imgProfileFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goSendingGift(friend);
                }
            });


			// A null or empty fbid falls to the standard portrait; the friend flag is passed to
			// whichever portrait is shown.
			if (friend.fbid != null && !friend.fbid.equals("")) {
				cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfileFB.getPortraitImageView());
				imgProfileFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				imgProfileFB.setVisibility(View.VISIBLE);
				imgProfile.setVisibility(View.GONE);
				imgProfileFB.setFriend(friend.friend);
			} else {
				imgProfileFB.setVisibility(View.GONE);
				imgProfile.setVisibility(View.VISIBLE);
				imgProfile.setFriend(friend.friend ? true : false);
			}

		}

		return view;
	}

    /**
     * Stores the friend under the "friend" extra, sets RESULT_OK and finishes. The transition
     * override comes right after finish so the slide animation applies to this screen closing.
     */
    public void goSendingGift(FriendM.FriendItem friend){
        Intent intent = new Intent();
        intent.putExtra("friend", friend);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
	protected void loadNextPage() {
	    // searchWord must be non-null, because equals is called on it.
	    if (searchWord.equals("bundlekeytreehelper")) {
	        handler.fetchHelperList(friendsList.rowno, listPageLoader, false);
	    } else {
	        handler.searchFriendsList(friendsList.rowno, searchWord, listPageLoader, false);
	    }
	}
	
	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM model) {
		return model.friendList;
	}
	
}
