/*
 * Extends the friend search list adapter so each bound row shows either an FB portrait or the
 * user's own portrait, resized to the screen, plus an action button chosen by the friend's status.
 * The constructor keeps the list handler in one of three typed fields according to its runtime
 * class. loadNextPage sends the next search page request, with the current rowno and the inherited
 * listPageLoader callback, to whichever of those fields is set.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import jp.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import jp.elbeza.minime.activity.sub.InputFollowMessageActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsSearchAdapter extends BaseFriendsSearchListAdapter {
	private String searchWord;
	private FriendsListHandler handler = null;
	private FriendsListRemodelHandler remodelHandler = null;
	private FriendsListwithMultipleAdaptersHandler multipleHandler = null;
	
	private LinearLayout ll;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private Button btn;
	private double SCR_WIDTH = 0;
	
	public FriendsSearchAdapter(Activity context, FriendM friendList, ImageCacheManager	cacheManager, String search, AbstractBaseListUIHandler handler) {
		super(context, friendList, cacheManager, handler);
		searchWord = search;
		// The casts use the inherited listHandler, not the parameter. At most one typed field is
		// set, and if the handler matches none of the three classes, loadNextPage sends no
		// request.
		if (handler instanceof FriendsListHandler) {
			this.handler = (FriendsListHandler)listHandler;
		} else if (handler instanceof FriendsListRemodelHandler) {
			this.remodelHandler = (FriendsListRemodelHandler)listHandler;
		} else if (handler instanceof FriendsListwithMultipleAdaptersHandler) {
			this.multipleHandler = (FriendsListwithMultipleAdaptersHandler)listHandler;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base row is bound first and then adjusted; when getItem returns null, the row is
		// returned exactly as the base built it.
		View ret = super.getView(position, convertView, parent);
		final FriendItem friend = (FriendItem)getItem(position);
		if (friend != null) {
			final PortraitView imgProfile = (PortraitView)ret.findViewById(R.id.i_img_profile);
			final PortraitView imgProfileFB = (PortraitView)ret.findViewById(R.id.i_img_profile_fb);
			
			// Tapping the FB portrait sets the current tab to PC_Variables.REQ_CODE_VISITOR before
			// it opens the profile dialog for this friend's mid.
			imgProfileFB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
				}
			});
			
			// A null or empty fbid falls back to the own portrait. Otherwise the FB picture is
			// loaded at "normal" size and center-cropped, and only one of the two portraits is
			// visible. Either way the friend mark is set only when friendstatus is exactly
			// "friend".
			if (friend.fbid != null && !friend.fbid.equals("")){
				cacheManager.getFromUrl(
						ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
						imgProfileFB.getPortraitImageView());
				imgProfileFB.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
				imgProfileFB.setVisibility(View.VISIBLE);
				imgProfile.setVisibility(View.GONE);
				imgProfileFB.setFriend("friend".equals(friend.friendstatus));
			}else {
				imgProfileFB.setVisibility(View.GONE);
				imgProfile.setVisibility(View.VISIBLE);
				imgProfile.setFriend("friend".equals(friend.friendstatus));
			}
			
			// Sizes are applied again on every bind, not only when a row is inflated.
			fitLayout(ret);
			
			if (friend.cantodaytouch) {
				ret.findViewById(R.id.ico_touching).setVisibility(View.GONE);
			}
			else {
				ret.findViewById(R.id.ico_touching).setVisibility(View.GONE);
			}
			if (friend.cantodaywater) {
				ret.findViewById(R.id.ico_watering).setVisibility(View.GONE);
			}
			else {
				ret.findViewById(R.id.ico_watering).setVisibility(View.GONE);
			}
			// "follow" and "friend" both show the minus button, which opens a confirmation dialog
			// titled for cancelling the sent request or removing the friend. Any other status
			// shows the plus button, which opens the follow message screen.
			if (friend.friendstatus.equals("follow")) {
				// 送信済み
				ret.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
				ret.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
				ret.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						// Differs from the remove-friend bundle only in its strings and its fourth
						// argument, 3 here against 6 there; both pass the friend's mid.
						Bundle bundle = NotificationDialog.makeBundle(
								activity.getString(R.string.l_cancel_sent_request),
								activity.getString(R.string.m_want_to_cancel_sent_request),
								2,
								3, friend.mid);
						if (!activity.isFinishing())
							activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
					}
				});
			}
			else if (friend.friendstatus.equals("friend")) {
				// フレンド
				ret.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
				ret.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
				ret.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						Bundle bundle = NotificationDialog.makeBundle(
								activity.getString(R.string.l_remove_friend),
								activity.getString(R.string.m_want_to_remove_friend),
								2, 6,friend.mid);
						if (!activity.isFinishing())
							activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION,bundle);
					}
				});
			}
			else {
				// お気に入りに登録
				ret.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
				ret.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
				ret.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						
						Intent intent = new Intent(activity, InputFollowMessageActivity.class);
						// The whole FriendItem travels as the extra, so it must stay storable in
						// an Intent; the result returns to the activity under request code 5.
						intent.putExtra("ba_user_info", friend);
						activity.startActivityForResult(intent, 5);
						
					}
				});
			}

		}
		return ret;
	}
	
	private void fitLayout(View convertView){		
			
		 // Computed again on each call from the current screen width. On a 720-pixel screen it is
		 // 1.125, so the 86-unit portraits become (int)96.75 = 96 pixels.
		 SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640d;
		
		 PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		 // Both portraits get the same size and offsets, so switching between them in getView does
		 // not shift the row.
		 fllp = (FrameLayout.LayoutParams) imgProfile.getLayoutParams();
		
		 fllp.width= (int) (SCR_WIDTH * 86);
		 fllp.height= (int) (SCR_WIDTH * 86);
		 fllp.leftMargin= (int) (SCR_WIDTH * 11);
		 fllp.bottomMargin= (int) (SCR_WIDTH * 5);
		 imgProfile.setLayoutParams(fllp);
			
		 PortraitView imgProfileFB = (PortraitView)convertView.findViewById(R.id.i_img_profile_fb);
		 fllp = (FrameLayout.LayoutParams) imgProfileFB.getLayoutParams();
			
		 fllp.width= (int) (SCR_WIDTH * 86);
		 fllp.height= (int) (SCR_WIDTH * 86);
		 fllp.leftMargin= (int) (SCR_WIDTH * 11); 
		 fllp.bottomMargin= (int) (SCR_WIDTH * 5); 
		 imgProfileFB.setLayoutParams(fllp);	
		
		 iv = (ImageView)convertView.findViewById(R.id.ico_watering); 
		 fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		 fllp.width= (int) (SCR_WIDTH * 39 );
		 fllp.height= (int) (SCR_WIDTH * 39 );
		 fllp.bottomMargin = (int) (SCR_WIDTH * 5 ); 
		 iv.setLayoutParams(fllp);
		
		 // The touching icon sits 41 units from the bottom against 5 for the watering icon, which
		 // places it above that icon.
		 iv = (ImageView)convertView.findViewById(R.id.ico_touching); 
		 fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		 fllp.width= (int) (SCR_WIDTH * 39 );
		 fllp.height= (int) (SCR_WIDTH * 39 );
		 fllp.bottomMargin = (int) (SCR_WIDTH * 41 ); 
		 iv.setLayoutParams(fllp);
		
	}

	@Override
	protected void loadNextPage() {
		// The first two handlers get the search word, the current rowno as the page offset and
		// listPageLoader as the callback.
		if (handler != null) {
			handler.searchUserList(searchWord,
					friendsList.rowno,
					listPageLoader,
					false);
		} else if (remodelHandler != null) {
			remodelHandler.searchUserList(searchWord,
					friendsList.rowno,
					listPageLoader,
					false);
		} else if (multipleHandler != null) {
			// For the multiple-adapters handler, a loading indicator is shown and
			// isLoadingNextPage is cleared before the request is sent rather than when it
			// completes. A refresh is then posted to the UI thread.
			listHandler.showLoading(true, activity.getString(R.string.m_loading_general_data));
			synchronized (this) {
				isLoadingNextPage = false;
			}
			multipleHandler.searchNewUserList(searchWord,
					friendsList.rowno,
					listPageLoader,
					false);
			activity.runOnUiThread(new Runnable() {

				public void run() {
					FriendsSearchAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM friendsList) {
		// Returns the FriendM's own list, not a copy.
		return friendsList.friendList;
	}

}
