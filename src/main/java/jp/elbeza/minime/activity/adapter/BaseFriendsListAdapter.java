/*
 * Binds a paged list of friends from friendsList.friendList to list rows. Each row shows a name
 * with a star sign icon, profile text, a photo, a harvest icon and a visit button. A trailing item
 * with ui_loader set is a placeholder: binding it sets isLoadingNextPage and calls the subclass's
 * loadNextPage. listPageLoader later removes the placeholder and appends the next page, taken from
 * whichever of friendList, blockList or helperList the response holds. It adds a new placeholder
 * while rowno is above zero. When a SeparatedListAdapter is given, refreshes go to that outer
 * adapter. fitViewLayout scales new rows from a 640-pixel design width.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

abstract public class BaseFriendsListAdapter extends BaseAdapter {
	protected Activity activity;
	protected FriendM friendsList;
	/**
	 * Read and set inside synchronized(this). It is set when a placeholder row starts a request
	 * and cleared only in listPageLoader.
	 */
	protected boolean isLoadingNextPage;
	protected LayoutInflater inflater;
	protected ImageCacheManager cacheManager;
	protected AbstractBaseListUIHandler listHandler;
	
    /**
     * Screen width over 640, the multiplier for every design size. On a 720-pixel-wide screen it
     * is 1.125, so the 86-unit profile image becomes (int)96.75 = 96 px.
     */
    private double SCR_WIDTH = 0;
    private Button btn;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout ll;
    private TextView tv;
    private ImageView iv;
    /**
     * When set, it receives the refresh calls in place of this adapter. It stays null unless the
     * second constructor is used.
     */
    private SeparatedListAdapter separatedListAdapter = null;
    /**
     * Only fitViewLayout reads this, to give new rows a separate background color.
     */
    private boolean isNewFriendList = false;
	
	/**
	 * Leaves isNewFriendList false and separatedListAdapter null, so refreshes notify this
	 * adapter.
	 */
	public BaseFriendsListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	/**
	 * For a list shown inside a SeparatedListAdapter. isNewFriendList only changes the row
	 * background.
	 */
	public BaseFriendsListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean isNewFriendList, SeparatedListAdapter adapter) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.isNewFriendList = isNewFriendList;
		this.separatedListAdapter = adapter; 
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	@Override
	public int getCount() {
		// Reports zero rows for a missing or empty list, so no row is bound in that case.
		return friendsList!= null && friendsList.friendList!= null && friendsList.friendList.size()!=0 ? friendsList.friendList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or a position past the end.
		return friendsList!= null && friendsList.friendList!= null && friendsList.friendList.size()!=0 && position < friendsList.friendList.size() ? friendsList.friendList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return friendsList!= null && friendsList.friendList!= null && friendsList.friendList.size()!=0 && position < friendsList.friendList.size() ? friendsList.friendList.get(position).mid : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        if(convertView==null){
            convertView = inflater.inflate(R.layout.itm_friends_list, parent, false);
            fitViewLayout(convertView);
        }

		final FriendM.FriendItem friend = (FriendM.FriendItem) getItem(position);
		// Placeholder row. The check and set of isLoadingNextPage share one synchronized block, so
		// repeated binds while scrolling start only one request. loadNextPage runs outside the
		// lock.
		if(friend.ui_loader) {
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
			// star sign icons are consecutive drawable ids starting here
			Drawable dr = activity.getResources().getDrawable(R.drawable.ico_const_small_00 + friend.starsignid);
			// A square of 52 × 0.8 = 41.6 design units. At a scale of 1.125 that is (int)46.8 = 46
			// px, the same as the nickname height set in fitViewLayout.
			dr.setBounds(0, 0, (int) (SCR_WIDTH * 52 * 0.8f), (int) (SCR_WIDTH * 52 * 0.8f));
			i_txt_nickname.setCompoundDrawables(dr, null, null, null);
			
			//message
			TextView tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
			// Null or empty profile text hides the comment view and clears it, so a recycled row
			// never shows the previous friend's text.
			if (friend.profile != null && !friend.profile.equals("")) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(friend.profile);
				tv.setMaxLines(3);
			} else {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			}
			
			//image
			PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
			// Uses the cacheManager passed in, with a URL built from the friend's mid.
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());
			// Listeners are set again on every bind, so a recycled row always acts on the friend
			// it now shows. The cast requires the hosting activity to be an AbsoluteActivity.
			imgProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
					
				}
			});
			
			//visit friend
			convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
				}
			});
			
			//harvest status
			iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
			// Shown only when treefood is true, and hidden otherwise so a recycled row loses the
			// icon.
			iv.setVisibility(friend.treefood ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	abstract protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendModel);

	/**
	 * Called right after isLoadingNextPage is set. Since only listPageLoader clears that flag, the
	 * request must end by calling listPageLoader, or paging stops for good.
	 */
	abstract protected void loadNextPage();
	
	/**
	 * Runs when a page request finishes, on the UI thread, where the list view reads the list. The
	 * flag is cleared first, so a later placeholder can retry even if this call returns early.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(final JsonResultModel result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (BaseFriendsListAdapter.this) {
						isLoadingNextPage = false;
					}
					
					try {
						//remove loader
						friendsList.friendList.remove(friendsList.friendList.size()-1);
						
						if(result.success) {
							FriendM friendModel = (FriendM) result.getResultData();
							// Early returns below still refresh the list, though rowno and
							// totalcnt may already be updated.
							if(friendModel == null) return;
							
							friendsList.rowno = friendModel.rowno;
							friendsList.totalcnt = friendModel.totalcnt;
								
							// The first non-null of friendList, blockList and helperList is
							// appended. This lets subclasses for different lists share one loader.
							// If all three are null, the method refreshes the list and returns.
							if(friendModel.friendList != null)
								friendsList.friendList.addAll(friendModel.friendList);
							else if(friendModel.blockList != null)
								friendsList.friendList.addAll(friendModel.blockList);
							else if(friendModel.helperList != null)
								friendsList.friendList.addAll(friendModel.helperList);
							else
								return;
								
							if(friendsList==null || friendsList.friendList==null)
								return;
							
							//if next page exists
							if(friendModel.rowno>0) {
								FriendM.FriendItem blankModel = new FriendM.FriendItem();
								blankModel.ui_loader = true;
								friendsList.friendList.add(blankModel);
							}
						}
					} finally {
						//refresh the list
						// When wrapped, the outer SeparatedListAdapter is notified instead of this
						// one.
						if (separatedListAdapter != null)
							separatedListAdapter.notifyDataSetChanged();
						else
							notifyDataSetChanged();
					}
				}
			});
		}
	};	
	
    /**
     * Each LayoutParams is cast to its parent's type: LinearLayout for the top data layout, both
     * images, the texts and the plus and minus buttons, and FrameLayout for the harvest icon and
     * the go button. The fields written here are only scratch references.
     */
    public void fitViewLayout(View convertView) {
    	
    	// Only rows of a new friends list get this background, and only when first inflated, since
    	// recycled rows skip fitViewLayout.
    	if (isNewFriendList) {
    		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
    		ll.setBackgroundColor(Color.rgb(255, 238, 238));
    	}
    	
        //view
        ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data_top);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 109);
        lllp.setMargins((int) (SCR_WIDTH * 10), 0, (int) (SCR_WIDTH * 10), 0);
        ll.setLayoutParams(lllp);
        
        //profile image
        PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 86);
        lllp.height = (int) (SCR_WIDTH * 86);
        lllp.leftMargin = (int) (SCR_WIDTH * 10);
        imgProfile.setLayoutParams(lllp);
        
        //facebook profile image
        PortraitView imgProfileFB = (PortraitView) convertView.findViewById(R.id.i_img_profile_fb);
        lllp = (LinearLayout.LayoutParams) imgProfileFB.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 86);
        lllp.height = (int) (SCR_WIDTH * 86);
        lllp.leftMargin = (int) (SCR_WIDTH * 10);
        imgProfileFB.setLayoutParams(lllp);
        
        //nickname
        tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 52 * 0.8f);
        lllp.leftMargin = (int) (SCR_WIDTH * 5);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));

        //comment
        tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int) (SCR_WIDTH * 38);
        lllp.setMargins((int) (SCR_WIDTH * 7), (int) (SCR_WIDTH * 10), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 24));
        
        //harvest icon
    	int btnMargin = 8;
        
    	iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH * 44);
        fllp.height = (int) (SCR_WIDTH * 44);
        fllp.bottomMargin = (int) (SCR_WIDTH * 58);
        iv.setLayoutParams(fllp);
        
        //minus friend button
        btn = (Button) convertView.findViewById(R.id.i_btn_minus_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 52);
        lllp.height = (int) (SCR_WIDTH * 52);
        lllp.leftMargin = (int) (SCR_WIDTH * btnMargin);
        lllp.rightMargin = (int) (SCR_WIDTH * btnMargin);
        btn.setLayoutParams(lllp);
        
        //go friend button
        btn = (Button) convertView.findViewById(R.id.i_btn_go_friend);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH * 70);
        fllp.height = (int) (SCR_WIDTH * 78);
        fllp.leftMargin = (int) (SCR_WIDTH * btnMargin);
        fllp.rightMargin = (int) (SCR_WIDTH * btnMargin);
        btn.setLayoutParams(fllp);
        
        //plus friend button
        btn = (Button) convertView.findViewById(R.id.i_btn_plus_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 70);
        lllp.height = (int) (SCR_WIDTH * 76);
        lllp.leftMargin = (int) (SCR_WIDTH * btnMargin);
        lllp.rightMargin = (int) (SCR_WIDTH * btnMargin);
        btn.setLayoutParams(lllp);
        
        tv = (TextView) convertView.findViewById(R.id.i_txt_comment_under);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Margins of 25, 1, 30 and 5 design units, left, top, right and bottom, each truncated to
        // whole pixels after scaling.
        lllp.setMargins((int)(SCR_WIDTH * 25), (int)(SCR_WIDTH * 1), (int)(SCR_WIDTH * 30), (int)(SCR_WIDTH * 5));
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 24));

    }
}
