/*
 * Binds a paged list of Facebook friends from friendsList.invite_fb_friends to list rows. An item
 * with ui_loader set is a placeholder. Binding it sets isLoadingNextPage and calls the subclass's
 * loadNextPage. When the request finishes, listPageLoader clears the flag, replaces the
 * placeholder with the new page, adds a fresh placeholder while rowno is above zero, and refreshes
 * the list. fitViewLayout sizes each newly inflated row from a 640-pixel-wide design to the real
 * screen width.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.view.PortraitView;

abstract public class BaseFBFriendsAdapter extends BaseAdapter {
	protected Activity activity;
	protected AllFriendListsM friendsList;
	/**
	 * Read and set inside synchronized(this). It is set when a placeholder row starts a request
	 * and cleared only in listPageLoader, so getView starts one request at a time.
	 */
	protected boolean isLoadingNextPage;
	protected LayoutInflater inflater;
	protected ImageCacheManager cacheManager;
	protected FriendsListHandler listHandler;
	protected boolean sendRequestFB;
	
    /**
     * Screen width divided by the 640-pixel design width, and every size in fitViewLayout is a
     * design value times this. On a 1080-pixel-wide screen it is 1.6875, so a height of 109
     * becomes (int)183.94 = 183 px.
     */
    private double SCR_WIDTH = 0;
    private Button btn;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;
    private LinearLayout ll;
    private FrameLayout fl;
    private RelativeLayout rl;
    private TextView tv;
	/**
	 * Starts empty. Only the second constructor replaces it, and it stores the caller's list
	 * object itself, so both sides see the same entries.
	 */
	protected ArrayList<String> checkList = new ArrayList<String>();

	/**
	 * Leaves sendRequestFB false and checkList empty. The handler is cast to FriendsListHandler,
	 * so any other AbstractBaseListUIHandler fails here with a ClassCastException.
	 */
	public BaseFBFriendsAdapter(Activity context, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = (FriendsListHandler) listHandler;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	public BaseFBFriendsAdapter(Activity context, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, ArrayList<String> checkList, boolean sendRequestFB) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = (FriendsListHandler) listHandler;
		this.sendRequestFB = sendRequestFB;
		this.checkList = checkList;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	public BaseFBFriendsAdapter(Activity context, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean sendRequestFB) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = (FriendsListHandler) listHandler;
		this.sendRequestFB = sendRequestFB;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	
	@Override
	public int getCount() {
		// A missing or empty list still reports one row. Its item is null, and getView returns
		// that row without binding any data.
		return friendsList!= null && friendsList.invite_fb_friends!= null && friendsList.invite_fb_friends.size()!=0 ? friendsList.invite_fb_friends.size() : 1 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null in the same cases where getCount falls back to one row. Otherwise position
		// must be below the list size.
		return friendsList!= null && friendsList.invite_fb_friends!= null && friendsList.invite_fb_friends.size()!=0 ? friendsList.invite_fb_friends.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns friend_fbid passed through Long.valueOf, or 0 when there is no list.
		return friendsList!= null && friendsList.invite_fb_friends!= null && friendsList.invite_fb_friends.size()!=0 ? Long.valueOf(friendsList.invite_fb_friends.get(position).friend_fbid) : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // Only fresh rows are resized. A recycled row already carries the scaled layout.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.itm_fb_friends_list, parent, false);
            fitViewLayout(convertView);
        }

		final AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend) getItem(position);
		// This is the fallback row from getCount. It keeps whatever it last showed and drops any
		// click listener left from earlier use.
		if(friend == null) {
			convertView.setOnClickListener(null);
			return convertView;
		}
		// Placeholder row. The check and set of isLoadingNextPage share one synchronized block, so
		// repeated binds of the same placeholder while scrolling start a single request.
		// loadNextPage runs outside the lock.
		if(friend.ui_loader) {
			convertView.setOnClickListener(null);
			synchronized(this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				if(isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
			
		} else {
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			//name
			TextView i_txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
			i_txt_nickname.setText(FbUtil.getUINickname(friend));

			//image
			final PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);

			// Loads the friend's profile picture at the "normal" size through the
			// ImageCacheManager instance, not the cacheManager field.
			ImageCacheManager.getInstance(activity).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid, "normal"), imgProfile.getPortraitImageView());
			imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			//show recommendations for this friend
			final int pos = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listHandler != null) {
						if (listHandler instanceof FriendsListHandler) {
							listHandler.fetchInviteFBFriendsRecommendations(pos);
						}
					}
				}
			});
			
		}
		return convertView;
	}
	/**
	 * Called right after isLoadingNextPage is set. Only listPageLoader clears that flag, so the
	 * request must end by calling listPageLoader, or no later page will ever be requested.
	 */
	abstract protected void loadNextPage();
	
	/**
	 * Runs when a page request finishes, on the UI thread, where the list view reads the list. The
	 * flag is cleared first, so a later placeholder can start a new request even if this call
	 * returns early.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(final JsonResultModel result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (BaseFBFriendsAdapter.this) {
						isLoadingNextPage = false;
					}
					
					try {
						//remove loader
						friendsList.invite_fb_friends.remove(friendsList.invite_fb_friends.size()-1);
						
						if(result.success) { 
							AllFriendListsM friendModel = (AllFriendListsM) result.getResultData();
							// These early returns still refresh the list below, since the
							// placeholder was already removed.
							if(friendModel == null) return;
							
							friendsList.rowno = friendModel.rowno;
							friendsList.totalcnt = friendModel.totalcnt;
								
							if(friendModel.invite_fb_friends == null) return;
								
							friendsList.invite_fb_friends.addAll(friendModel.invite_fb_friends);				
							if(friendsList==null || friendsList.invite_fb_friends==null)
								return;
							
							//if next page exists
							if(friendModel.rowno>0) {
								AllFriendListsM.FBFriend blankModel = new AllFriendListsM.FBFriend();
								blankModel.ui_loader = true;
								friendsList.invite_fb_friends.add(blankModel);
							}
						}
					} finally {
						//refresh the list
						notifyDataSetChanged();
					}
				}
			});
		}
	};	
	
    /**
     * Each LayoutParams is cast to the type of its parent in the row layout: FrameLayout for the
     * data layout, LinearLayout for the profile image, and RelativeLayout for the rest. A layout
     * with different parents fails here. The view and params fields are only scratch references.
     */
    public void fitViewLayout(View convertView) {
        //view
        ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int) (SCR_WIDTH * 109);
        fllp.setMargins((int) (SCR_WIDTH * 10), 0, (int) (SCR_WIDTH * 10), 0);
        ll.setLayoutParams(fllp);
        
        //profile image
        PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 86);
        lllp.height = (int) (SCR_WIDTH * 86);
        lllp.leftMargin = (int) (SCR_WIDTH * 10);
        imgProfile.setLayoutParams(lllp);
        
        //nickname
        tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH * 109);
        rllp.leftMargin = (int) (SCR_WIDTH * 5);
        tv.setLayoutParams(rllp);
        // Text size is in raw pixels, so 28 design units at a scale of 1.6875 give (int)47.25 = 47
        // px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));
        
        //check box
        rl = (RelativeLayout) convertView.findViewById(R.id.i_lay_buttons);
        rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH * 109);
        rllp.setMargins((int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 10), 0);
        rl.setLayoutParams(rllp);
        	ImageView imgView = (ImageView) convertView.findViewById(R.id.i_img_checkbox);
        	rllp = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        	rllp.width = (int) (SCR_WIDTH * 54);
	        rllp.height = (int) (SCR_WIDTH * 54);
	        imgView.setLayoutParams(rllp);
	        
        tv = (TextView) convertView.findViewById(R.id.i_txt_dona);
        Drawable dr = activity.getResources().getDrawable(R.drawable.img_dona);
        // setCompoundDrawables draws the drawable within its own bounds, so the bounds are set
        // first, at 26 by 22 design units.
        dr.setBounds(0, 0, (int) (SCR_WIDTH * 26), (int) (SCR_WIDTH * 22));
        tv.setCompoundDrawables(dr, null, null, null);
        
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tv.setLayoutParams(rllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 12));
    }
}
