/*
 * Adapts a paged FriendM list to a ListView, binding each FriendItem to an
 * itm_friends_request_list row whose sizes are scaled from a 640-wide design to the real screen
 * width. A FriendItem flagged ui_loader stands for the next page. When getView binds it, the row
 * shows its loading layout and, guarded by isLoadingNextPage, calls the subclass's loadNextPage.
 * The result arrives in listPageLoader, which clears the flag, replaces the loader row with the
 * new items, adds a fresh loader row while rowno is above zero and refreshes the list on the UI
 * thread.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public abstract class FriendsRequestBaseFriendsListAdapter extends BaseAdapter {
	protected ImageCacheManager cacheManager;
	protected LayoutInflater inflater;
	protected Activity activity;
	protected FriendM friendsList;
	/**
	 * Set under the adapter's lock when a loader row starts a page request and cleared in
	 * listPageLoader; while it is true, further binds of a loader row start no request.
	 */
	protected boolean isLoadingNextPage;
	protected AbstractBaseListUIHandler listHandler;

	private LinearLayout ll;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private Button btn;
	/**
	 * Pixels per design unit: the screen width divided by 640. On a 1080-pixel screen it is
	 * 1.6875, so an 86-unit portrait becomes (int)145.125 = 145 pixels.
	 */
	private double SCR_WIDTH = 0;
	
	public FriendsRequestBaseFriendsListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640d;
	}
	
	public int getCount() {
		// A null FriendM, a null list and an empty list all count as zero rows; getItem and
		// getItemId repeat the same check.
		if (friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0) {
			return 0;
		}
		return friendsList.friendList.size();
	}

	public Object getItem(int position) {
		if (friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0) {
			return null;
		}
		return friendsList.friendList.get(position);
	}

	public long getItemId(int position) {
		if (friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0) {
			return 0;
		}
		return friendsList.friendList.get(position).mid;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated unattached and sized only here, when first created. Recycled rows
			// keep the layout params fitViewLayout set, so only their content is rebound below.
			convertView = inflater.inflate(R.layout.itm_friends_request_list, parent, false);
			fitViewLayout(convertView);
		}
		final FriendItem friend = (FriendM.FriendItem)getItem(position);
		// A loader row switches to the loading layout on every bind, but only a bind that finds
		// isLoadingNextPage false makes the page request.
		if (friend.ui_loader) {
			// The check and the set share the lock listPageLoader takes to clear the flag, so two
			// binds cannot both pass; loadNextPage itself runs outside the lock.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
		} else {
			
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			TextView i_txt_nickname = (TextView)convertView.findViewById(R.id.i_txt_nickname);
			i_txt_nickname.setText(FbUtil.getUINickname(friend));
			// The zodiac icon is found by adding starsignid to the first zodiac resource id, so it
			// relies on those drawables having consecutive ids; starsignid 0 gives icon_zodiac_01.
			Drawable dr = activity.getResources().getDrawable(R.drawable.icon_zodiac_01+(friend.starsignid));
			// Sized like the nickname height set in fitViewLayout, 52 × 0.8 = 41.6 units; on a
			// 1080-pixel screen that is (int)70.2 = 70 pixels square.
			dr.setBounds(0, 0, (int)(SCR_WIDTH* 52 * 0.8f), (int)(SCR_WIDTH* 52 * 0.8f));
			i_txt_nickname.setCompoundDrawables(dr, null, null, null);

			TextView tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
			// Null and empty profile text both hide the comment and clear its text, so a recycled
			// row does not keep the previous friend's comment; other text is capped at three
			// lines.
			if (friend.profile == null || friend.profile.equals("")) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(friend.profile);
				tv.setMaxLines(3);
			}

			PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
			cacheManager.getFromUrl(
					ProfileImgUtil.getUrl(friend.mid),
					imgProfile.getPortraitImageView());
			// Listeners are replaced on every bind so they capture this row's friend and not the
			// one a recycled view last showed.
			imgProfile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
				}
			});
			View btnGo = convertView.findViewById(R.id.i_btn_go_friend);
			btnGo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
				}
			});
			iv = (ImageView)convertView.findViewById(R.id.ico_harvest);
			// The harvest icon is set both ways on each bind because a recycled row may still show
			// it from another friend.
			if (friend.treefood) {
				iv.setVisibility(View.VISIBLE);
			}
			else {
				iv.setVisibility(View.GONE);
			}
		
			
		}
		return convertView;
	}

	/**
	 * Turns the row's design sizes into pixels by multiplying each by SCR_WIDTH and truncating to
	 * int. Each view's parent must match the cast of its layout params, or a ClassCastException is
	 * thrown.
	 */
	public void fitViewLayout(View convertView){
		
		
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data_top);

		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		
		lllp.height = (int) (SCR_WIDTH* 109);
			
		lllp.setMargins((int) (SCR_WIDTH* 10), 0, (int) (SCR_WIDTH* 10), 0);
		
		ll.setLayoutParams(lllp);
		
		PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
	
		lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
		
		lllp.width= (int) (SCR_WIDTH* 86);
		lllp.height= (int) (SCR_WIDTH* 86);
		lllp.leftMargin= (int) (SCR_WIDTH* 10);
		
		imgProfile.setLayoutParams(lllp);
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH* 52 * 0.8f);
		lllp.leftMargin= (int) (SCR_WIDTH* 5);
		tv.setLayoutParams(lllp);
		// Text sizes are given in raw pixels so they follow the same scale as the views; 28 units
		// on a 1080-pixel screen is 47 pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH* 28));
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
		
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height= (int) (SCR_WIDTH* 38);
		lllp.setMargins((int) (SCR_WIDTH* 7), (int) (SCR_WIDTH* 10), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH* 24));
		
		iv = (ImageView)convertView.findViewById(R.id.ico_harvest);
		fllp =(FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH* 44);
		fllp.height = (int) (SCR_WIDTH* 44);
		fllp.bottomMargin = (int) (SCR_WIDTH* 58);
		iv.setLayoutParams(fllp);
	
		btn = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
	
		int btnMargin = 8;
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width= (int) (SCR_WIDTH* 52);
		lllp.height= (int) (SCR_WIDTH* 52);
		lllp.leftMargin= (int) (SCR_WIDTH* btnMargin);
		lllp.rightMargin= (int) (SCR_WIDTH* btnMargin);
		
		btn.setLayoutParams(lllp);

		btn = (Button)convertView.findViewById(R.id.i_btn_go_friend);		
		fllp =(FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH* 70);
		fllp.height = (int) (SCR_WIDTH* 78);
		fllp.leftMargin = (int) (SCR_WIDTH* btnMargin);
		fllp.rightMargin = (int) (SCR_WIDTH* btnMargin);
		btn.setLayoutParams(fllp); 

		btn = (Button)convertView.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width= (int) (SCR_WIDTH* 70);
		lllp.height= (int) (SCR_WIDTH* 76);
		lllp.leftMargin= (int) (SCR_WIDTH* btnMargin);
		lllp.rightMargin= (int) (SCR_WIDTH* btnMargin);
		
		btn.setLayoutParams(lllp);
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment_under);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins((int) (SCR_WIDTH* 25), (int) (SCR_WIDTH* 1), (int) (SCR_WIDTH* 30), (int) (SCR_WIDTH* 5));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH* 24));
	}

	/**
	 * Called from getView after isLoadingNextPage has been set; in this class only listPageLoader
	 * clears the flag again.
	 */
	protected abstract void loadNextPage();
	protected abstract ArrayList<FriendItem> getFriendsListData(FriendM friendsList);

	/**
	 * Completion callback for page requests; it expects a trailing loader row, because its first
	 * step removes the last row.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		
		@Override
		public void onCompleteAction(final JsonResultModel e) {
			// The callback runs off the UI thread, so the list is changed and refreshed on it.
			activity.runOnUiThread(new Runnable() {

				public void run() {
					// Cleared under the lock getView uses, so the next loader row that is bound
					// can start a new request.
					synchronized (FriendsRequestBaseFriendsListAdapter.this) {
						isLoadingNextPage = false;
					}
					// drop the trailing loader row before appending the next page
					friendsList.friendList.remove(friendsList.friendList.size() - 1);
					// On failure the removed loader row is not put back, so paging stops at the
					// rows already loaded.
					if (e.success) {
						FriendM jsonObj = (FriendM)e.getResultData();
						// These early returns add no loader row.
						if (jsonObj == null) {
							FriendsRequestBaseFriendsListAdapter.this.notifyDataSetChanged();
							return;
						}
						friendsList.rowno = jsonObj.rowno;
						
						friendsList.totalcnt = jsonObj.totalcnt;
						// Only the first non-null list among friendList, blockList and helperList
						// is appended, in that order.
						if (jsonObj.friendList != null) {
							friendsList.friendList.addAll(jsonObj.friendList);
						} else if (jsonObj.blockList != null) {
							friendsList.friendList.addAll(jsonObj.blockList);
						} else if (jsonObj.helperList != null) {
							friendsList.friendList.addAll(jsonObj.helperList);
						} else {
							FriendsRequestBaseFriendsListAdapter.this.notifyDataSetChanged();
							return;
						}
						// A positive rowno means another page exists. For example, rowno 40 adds a
						// loader row that requests the next page when it is bound, while rowno 0
						// adds none and the list ends.
						if (friendsList != null && friendsList.friendList != null && jsonObj.rowno > 0) {
							FriendItem blankModel = new FriendItem();
							blankModel.ui_loader = true;
							friendsList.friendList.add(blankModel);
						}
					}
					FriendsRequestBaseFriendsListAdapter.this.notifyDataSetChanged();
				}
			});
			
		}
	};

}
