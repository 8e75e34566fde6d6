/*
 * Builds the rows of a friend-request list, where type "follow" means requests the user sent and
 * any other value means requests the user received. The constructor keeps either a
 * FriendsListHandler, which is used for paging, or a FriendsListRemodelHandler, which is used for
 * accepting requests. Each row shows the request message and a portrait that opens the sender's
 * profile. The minus button opens a confirmation NotificationDialog to cancel or reject the
 * request. For received requests only, the plus button accepts the request through the remodel
 * handler.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.activity.list.FriendsListRemodelHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsRequestAdapter extends FriendsRequestBaseFriendsListAdapter {

	private String type;
	private FriendsListHandler handler = null;
	private FriendsListRemodelHandler remodelHandler = null;

	public FriendsRequestAdapter(Activity context, FriendM friendsList,
			ImageCacheManager cacheManager, String strScreenName, AbstractBaseListUIHandler listHandler) {
		super(context, friendsList, cacheManager, listHandler);
		this.type = strScreenName;
		// Any handler that is not a FriendsListHandler is cast to FriendsListRemodelHandler, so
		// exactly one of the two fields is set and listHandler must be one of these types.
		if(listHandler instanceof FriendsListHandler)
		    handler = (FriendsListHandler)listHandler;
		else 
		    remodelHandler = (FriendsListRemodelHandler)listHandler;
			
	}



	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A position of -1 is mapped to 0 only when the list holds exactly one entry, so getItem
		// receives a valid index.
		if (position == -1 && friendsList.friendList.size() == 1) {
			position = 0;
		}
		View view = super.getView(position, convertView, parent);
		final FriendItem friend = (FriendItem)getItem(position);

		// Null items and loader rows are returned as the base adapter built them.
		if (friend != null && !friend.ui_loader) {

			PortraitView imgProfile = (PortraitView) view.findViewById(R.id.i_img_profile);
            imgProfile.setFriend(false);
			PortraitView imgProfileFB = (PortraitView) view.findViewById(R.id.i_img_profile_fb);

            // Only the Facebook portrait gets a click listener. It sets the current tab to the
            // visitor request code before asking the activity, which must be an AbsoluteActivity,
            // to fetch and open the profile dialog.
            imgProfileFB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                	PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
                	((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
                }

            });

			if (friend.fbid != null && !friend.fbid.equals("")) {
				cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfileFB.getPortraitImageView());
				imgProfileFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				imgProfileFB.setVisibility(View.VISIBLE);
				imgProfile.setVisibility(View.GONE);
			}
			else {
				imgProfileFB.setVisibility(View.GONE);
				imgProfile.setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
			TextView txtReq = ((TextView)view.findViewById(R.id.i_txt_comment_under));


			// A null or empty request message hides the text line instead of showing a blank one.
			if (friend.reqmessage != null && !friend.reqmessage.equals("")) {
			    txtReq.setVisibility(View.VISIBLE);
			    txtReq.setText(friend.reqmessage);
			 }else{
			     txtReq.setVisibility(View.GONE);
			 }

			// type must be non-null. For sent requests the accept button is hidden, and for
			// received ones accepting works only when the remodel handler is present.
			if(type.equals("follow"))
			    view.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			else
			    view.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// 友達申請を受諾する
                        if(remodelHandler != null)
                            remodelHandler.reqAcceptRequest(friend.mid);
                    }
                });
			// Both branches build the same dialog bundle with friend.mid. They differ in the title
			// and message strings and in the fourth argument, which is 3 for cancelling a sent
			// request and 2 for rejecting a received one.
			view.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		            Bundle pars;
		            if (type.equals("follow")) {
		                // 友達申請取り消し
		                pars = NotificationDialog.makeBundle(
		                        activity.getString(R.string.l_cancel_sent_request),
		                        activity.getString(R.string.m_want_to_cancel_sent_request),
		                        2,
		                        3,
		                        friend.mid);
		            }
		            else {
		                // 友達申請拒否
		                pars = NotificationDialog.makeBundle(
		                        activity.getString(R.string.l_reject_received_request),
		                        activity.getString(R.string.m_want_to_reject_received_request),
		                        2,
		                        2,
		                        friend.mid);
		            }
		            // The dialog is not shown once the activity is finishing.
		            if(!activity.isFinishing())
		            	activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, pars);
			    }});
		}
		
		return view;
	}

	@Override
	protected void loadNextPage() {
	    // Only the FriendsListHandler case loads further pages; with the remodel handler this
	    // method does nothing.
	    if(handler != null)
	        handler.fetchFriendRequestList(type, friendsList.rowno, listPageLoader, false);
		
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM model) {
		return model.friendList;
	}
	
}
