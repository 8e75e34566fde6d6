/*
 * Binds the friendList of an InviteFriendListM to list rows, drawing each FBFriend's nickname and
 * profile picture, and turns an entry flagged ui_loader into a loading row that calls the
 * subclass's loadNextPage. getCount, getItem and getItemId share one empty check, so an absent or
 * empty list shows a single blank row. Fresh rows are sized once by fitViewLayout from a scale
 * factor computed in the constructor. Tapping a friend row passes its position to the
 * FriendsListHandler.
 */
package jp.elbeza.minime.service.facebook;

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
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.view.PortraitView;

public abstract class BaseFBFriendsWithPagingAdapter extends BaseAdapter {


	protected Activity activity;
	protected LayoutInflater inflater;
	protected InviteFriendListM friendsList;
	protected ImageCacheManager cacheManager;
	/**
	 * Set under the adapter's lock when a loader row first triggers loadNextPage, so later redraws
	 * of that row start no second load; nothing in this class sets it back to false.
	 */
	protected boolean isLoadingNextPage;
	protected FriendsListHandler listHandler;
	protected boolean sendRequestFB;

    private FrameLayout fl;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private TextView tv;
    private RelativeLayout rl;
    private RelativeLayout.LayoutParams rllp;
    private Button btn;
    /**
     * Screen width divided by 640, used to scale layout values given in 640-wide units; on a
     * 1080-pixel-wide screen it is 1.6875.
     */
    private double SCR_WIDTH = 0;

    protected ArrayList<String> checkList = new ArrayList<String>();


	public BaseFBFriendsWithPagingAdapter(Activity context, InviteFriendListM friendsList,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean sendRequestFB) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		// The cast requires a FriendsListHandler or null; any other AbstractBaseListUIHandler
		// throws ClassCastException here.
		this.listHandler = (FriendsListHandler) listHandler;
		this.sendRequestFB = sendRequestFB;
		this.SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(activity).screenWidth / 640;
	}

	@Override
	public int getCount() {
		// An absent or empty list still reports one row, so the list shows a single placeholder
		// rather than nothing.
		return (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0) ? 1 :this.friendsList.friendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for that placeholder row whatever the position, which getView uses to hide
		// the row's content.
		return (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0) ? null : this.friendsList.friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Friend IDs are parsed as decimal longs; a missing ID gives 0, and a non-numeric one
		// makes Long.valueOf throw NumberFormatException.
		return (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0) ? Long.valueOf(0) :
								this.friendsList.friendList.get(position).friend_fbid == null ? Long.valueOf(0) : Long.valueOf(this.friendsList.friendList.get(position).friend_fbid);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_fb_friends_list,
					parent, false);
	    	// Sizing runs only on freshly inflated rows; recycled rows keep the sizes already
	    	// applied.
	    	fitViewLayout(convertView);
		}

		AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend)getItem(position);
		if (friend == null) {
			// The placeholder row hides both the data and the loading layouts, leaving an empty
			// row.
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			return convertView;
		}
		if (friend.ui_loader) {
			// The check and the set of isLoadingNextPage happen together under the lock, so only
			// the first of several getView calls on a loader row goes on to loadNextPage, which
			// itself runs outside the lock.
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

			PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);

			ImageCacheManager.getInstance(activity).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid, "normal"), imgProfile.getPortraitImageView());
			imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int pos = position;

			// The listener is replaced each time the row is bound, so a recycled view reports the
			// position it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listHandler != null && listHandler instanceof FriendsListHandler) {
						listHandler.fetchInviteFBFriendsRecommendations(pos);
					}
				}
			});

		}

		return convertView;
	}

    public void fitViewLayout(View convertView){
    	ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // With a factor of 1.6875, the row height of 109 becomes 183 pixels after truncation, and
        // the 10-unit side margins become 16.
        fllp.height = (int) (SCR_WIDTH*109);
        fllp.setMargins((int) (SCR_WIDTH*10), 0, (int) (SCR_WIDTH*10), 0);     //デフォルト値のレイアウトパラメータを変更
        ll.setLayoutParams(fllp);

		PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
        lllp.width  = (int) (SCR_WIDTH*86);          //デフォルト値の 幅 を変更
        lllp.height  = (int) (SCR_WIDTH*86);          //デフォルトのアスペクト比を保ちつつ 高さ を変更
        lllp.leftMargin = (int) (SCR_WIDTH*10);
        imgProfile.setLayoutParams(lllp);

        tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH*109);
        rllp.width = (int) (SCR_WIDTH*330);
        rllp.leftMargin = (int) (SCR_WIDTH*5);
        tv.setLayoutParams(rllp);
        // Text sizes are set in raw pixels, so they scale by the same factor as the layout and not
        // by the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*28));

        rl = (RelativeLayout)convertView.findViewById(R.id.i_lay_buttons);
        rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        rllp.height = (int) (SCR_WIDTH*109);
        rllp.setMargins((int) (SCR_WIDTH*10), (int) (SCR_WIDTH*10), (int) (SCR_WIDTH*10), 0);
        rl.setLayoutParams(rllp);

       ImageView imgView = (ImageView) convertView.findViewById(R.id.i_img_checkbox);
        rllp = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        rllp.width = (int) (SCR_WIDTH*54);
        rllp.height = (int) (SCR_WIDTH*54);
        imgView.setLayoutParams(rllp);

        tv = (TextView)convertView.findViewById(R.id.i_txt_dona);
        Drawable dr = activity.getResources().getDrawable(R.drawable.img_dona);
        // The drawable gets explicit bounds because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws using the bounds already set on it.
        dr.setBounds(0, 0, (int) (SCR_WIDTH*26), (int) (SCR_WIDTH*22));
        tv.setCompoundDrawables(dr, null, null, null);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tv.setLayoutParams(rllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*12));
       }


	/**
	 * Supplied by subclasses; getView calls it after setting isLoadingNextPage, outside the
	 * synchronized block.
	 */
	protected abstract void loadNextPage();

}
