/*
 * Feeds a ListView with Facebook friends who can be invited, sizing every row from a 640-pixel
 * design width held in SCR_WIDTH. getView shows a single empty-notice row when there are no
 * friends or the first friend carries the "null_&" marker name; otherwise it binds friend rows,
 * and position 0 uses a layout with a header showing the invite rewards. The reward strings are
 * read once from the startup settings in the constructor. When sendRequestFB is true, tapping a
 * row toggles its checkmark and writes the friend's id and name into checkList and checkName, the
 * same list objects the caller passed in; otherwise tapping opens the request activity with the
 * whole list.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import jp.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.facebook.FBInvitableFriendM;
import jp.elbeza.minime.service.facebook.FBInvitableFriendM.FBInvitableFriend;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.view.PortraitView;

public class FBFriendInviteAdapter extends BaseAdapter {
	
	
	protected LayoutInflater inflater;
	protected Activity activity = null;
	protected FBInvitableFriendM friendsList = null;
	protected ImageCacheManager cacheManager;
	private Button btn;


	protected boolean isLoadingNextPage;
	protected FriendsListHandler listHandler = null;
	protected boolean sendRequestFB;
	/**
	 * Parallel to the row positions: "" means unchecked, otherwise it holds the checked friend's
	 * id, with checkName holding the matching name at the same index.
	 */
	protected ArrayList<String> checkList = new ArrayList<String>();
	protected ArrayList<String> checkName = new ArrayList<String>();
	/**
	 * ListView recycles views per type, so TYPE_MAX_COUNT must equal the number of distinct values
	 * getItemViewType can return.
	 */
	private static final int TYPE_ITEM_WITH_HEAD = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_MAX_COUNT = 2;
	/**
	 * Screen width divided by 640, so a 1080-pixel screen gives 1.6875 and a 109-unit row becomes
	 * (int)183.9 = 183 pixels.
	 */
	private double SCR_WIDTH ;
	private FrameLayout fl;
	private LinearLayout ll;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private TextView tv;
	private FriendsListHandler handler;	
	/**
	 * Stay "" when the startup settings or the individual value are missing.
	 */
	private String fbreginvite_dona = "";
	private String fblvinvite_dona = "";		
	private String fbinvite_dona  ="";

	
	public FBFriendInviteAdapter(Activity context, FBInvitableFriendM friendsList, ImageCacheManager cacheManager, FriendsListHandler listHandler, ArrayList<String> checkList, ArrayList<String> checkName , boolean sendRequestFB) {
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth/640.0;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.sendRequestFB = sendRequestFB;
		this.checkList = checkList;
		this.checkName = checkName;		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		
		// Each reward value is copied only when the startup settings exist and that value is
		// non-null.
		if(mdir.getStartUpNoAuth()!= null && mdir.getStartUpNoAuth().fbdonasetting.fbreginvite_dona != null){
			fbreginvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fbreginvite_dona;
		}
		if(mdir.getStartUpNoAuth()!= null && mdir.getStartUpNoAuth().fbdonasetting.fblvinvite_dona != null){
			fblvinvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fblvinvite_dona;
		}
		if(mdir.getStartUpNoAuth()!= null && mdir.getStartUpNoAuth().fbdonasetting.fbinvite_dona != null){
			fbinvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fbinvite_dona;
		}
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth/640.0;
		
	}

	@Override
	public int getCount()
	{	
		// An empty or null list still reports one row, so the ListView renders the empty-notice
		// view built in getView.
		return (friendsList!=null && friendsList.friendList.size() != 0)?friendsList.friendList.size():1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is empty, which getView checks through getItem(0) to choose
		// the empty-notice branch.
		return (friendsList!=null && friendsList.friendList.size() != 0)?friendsList.friendList.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{    
		return 0;
	}

	@Override
	public int getItemViewType(int position){
		// Only the first row gets the header layout; every other position, including negative
		// ones, uses the plain row.
		return (position == 0)?TYPE_ITEM_WITH_HEAD:TYPE_ITEM;		
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Empty case: no friends at all, or the first friend's name is the "null_&" marker while
		// the first row (position 0 or -1) is asked for; a fresh layout is inflated each time
		// instead of reusing convertView.
		if (getItem(0) == null || (( (FBInvitableFriend )getItem(0)).name != null && ((position == -1 && ((FBInvitableFriend )getItem(0)).name.equals("null_&"))  || (position == 0 && ((FBInvitableFriend )getItem(0)).name.equals("null_&"))))) {
			double mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
			convertView = inflater.inflate(R.layout.itm_empty_view, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.i_empty_notice);
			FrameLayout.LayoutParams lllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
			lllp.setMargins(0, (int) (70 * mFactorSW), 0, (int) (35 * mFactorSW));
			tv.setLayoutParams(lllp);
			tv.setText(activity.getResources().getString(R.string.m_empty_friend_invite_list_view));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
			TextView tv2 = (TextView) convertView.findViewById(R.id.i_invite_text) ;
			// The invite text is formatted with three arguments: registration reward, level reward
			// and the reward level from fbRewardLv.
			tv2.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,fbRewardLv()));
			tv2.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lllp1 = (FrameLayout.LayoutParams) tv2.getLayoutParams();
			lllp1.setMargins((int)(12*mFactorSW),(int)(10*mFactorSW), (int)(12*mFactorSW), (int)(0*mFactorSW));
			tv2.setLayoutParams(lllp1);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (17 * mFactorSW));
		} else {
			// With a single friend, position -1 is treated as row 0 so it gets the header layout
			// and that friend's data.
			if (position == -1 && friendsList.friendList.size() == 1) {
				position = 0;
			}

			int type = getItemViewType(position);
			switch (type)
			{
			case TYPE_ITEM_WITH_HEAD:
				// Scaling is applied only to newly inflated views; a recycled convertView of the
				// same type already carries the scaled sizes.
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.itm_fb_friends_list_with_head ,parent, false);
					fitViewLayout(convertView);
					fitHeadViewLayout(convertView);
				}
				break;
			case TYPE_ITEM:
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.itm_fb_friends_list, parent, false);
					fitViewLayout(convertView);

				}
				break;
			}

			// Data is rebound on every call because a recycled view may still show another friend.
			final FBInvitableFriend friend = friendsList.friendList.get(position);
			View view = convertView.findViewById(R.id.i_lay_data);
			view.setVisibility(View.VISIBLE);

			view = convertView.findViewById(R.id.i_lay_loading);
			// The loading layout is hidden and the data layout shown, whatever state the recycled
			// view was left in.
			view.setVisibility(View.GONE);

			TextView txtName = (TextView) convertView.findViewById(R.id.i_txt_nickname);
			txtName.setText(friend.name);

			PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
			ImageCacheManager.getInstance(activity).getFromUrl(friend.url, imgProfile.getPortraitImageView());
			imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int pos = position;

			// Default tap action opens FBFriendsRequestInvitableActivity with the whole list
			// serialized under "FBFriendList"; this listener is replaced below when sendRequestFB
			// is true.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (listHandler != null && listHandler instanceof FriendsListHandler) {
						Intent intent = new Intent(activity, FBFriendsRequestInvitableActivity.class);
						Bundle	bundle = new Bundle();
						bundle.putSerializable("FBFriendList", friendsList);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				}
			});

			imgProfile.setFriend(false);
			// Only one empty slot is added, which covers pos only when pos equals the current
			// size; for example, size 3 and pos 3 creates index 3.
			if (pos >= checkList.size()) {
				checkList.add("");
				checkName.add("");
			}
			final ImageView iv = (ImageView) convertView.findViewById(R.id.i_img_checkbox);
			// The checkbox image is always set from checkList, so a recycled view never keeps the
			// previous row's check state.
			if (checkList.get(pos).equals("")) {
				iv.setImageResource(R.drawable.bg_empty_chbx);
			} else {
				iv.setImageResource(R.drawable.bg_chbx);
			}
			if (sendRequestFB) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggle: an empty slot stores this friend's id and name and shows the
						// checked box; a filled slot is reset to "" and shows the empty box.
						if (checkList.get(pos).equals("")) {
							// 該当位置空いたら保存
							checkList.set(pos, friend.id);
							checkName.set(pos, friend.name);
							iv.setImageResource(R.drawable.bg_chbx);
						} else {
							// 該当位置が埋まっていたら消す
							checkList.set(pos, "");
							checkName.set(pos, "");
							iv.setImageResource(R.drawable.bg_empty_chbx);

						}

						// Requests a redraw of the checkbox after its image change.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								iv.invalidate();
							}
						});
					}
				});
			}
		}
		return convertView;

	}

	/**
	 * Scales the shared row parts (data layout, portrait, nickname, button area, checkbox and
	 * reward text) from 640-wide design units; on a 720-pixel screen the factor is 1.125, so the
	 * 86-unit portrait becomes 96 pixels. The ll, fllp, lllp, rllp and tv fields are reused as
	 * scratch variables for each call.
	 */
	public void  fitViewLayout(View convertView) {
		//list view
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.height = (int)(SCR_WIDTH*109);
		fllp.setMargins((int)(SCR_WIDTH*10), 0, (int)(SCR_WIDTH*10), 0);
		ll.setLayoutParams(fllp);
		//画像
		PortraitView	imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams)imgProfile.getLayoutParams();
		lllp.width  = (int)(SCR_WIDTH*86);
		lllp.height = (int)(SCR_WIDTH*86);
		lllp.leftMargin = (int)(SCR_WIDTH*10);
		imgProfile.setLayoutParams(lllp);
		//ニックネーム
		tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH*109);
		rllp.leftMargin = (int)(SCR_WIDTH*5);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*28));

		//ｃｈｅｃｋ　ｂｔｎ(ｉｎｖｉｔｅ)
		rl = (RelativeLayout)convertView.findViewById(R.id.i_lay_buttons);
		rllp= (RelativeLayout.LayoutParams)rl.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH*109);
		rllp.setMargins((int)(SCR_WIDTH*10), (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*10), 0);
		rl.setLayoutParams(rllp);

		ImageView	imgView = (ImageView)convertView.findViewById(R.id.i_img_checkbox);
		rllp = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
		rllp.width  = (int)(SCR_WIDTH*54);
		rllp.height = (int)(SCR_WIDTH*54);
		imgView.setLayoutParams(rllp);

		//ドナテキスト
		tv = (TextView)convertView.findViewById(R.id.i_txt_dona);

		// setCompoundDrawables draws nothing sensible without bounds, so the reward icon is given
		// a scaled 26 by 22 unit size first.
		Drawable dr = activity.getResources().getDrawable(R.drawable.img_dona);
		dr.setBounds(0, 0, (int)(SCR_WIDTH*26), (int)(SCR_WIDTH*22));
		tv.setCompoundDrawables(dr, null, null, null);
		// Each row shows the per-invite reward read in the constructor.
		tv.setText(fbinvite_dona);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*12));
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*12));
	}

	/**
	 * Sizes the header-only parts: the invite text, the divider and a 158-unit top margin on the
	 * data layout that pushes the friend row below the header.
	 */
	public void  fitHeadViewLayout(View convertView){
		TextView i_txt_count2 = (TextView)convertView.findViewById(R.id.i_invite_text);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)i_txt_count2.getLayoutParams();
		lllp.setMargins((int)(SCR_WIDTH*25), (int)(SCR_WIDTH*20), (int)(SCR_WIDTH*25), (int)(SCR_WIDTH*20));
		i_txt_count2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH*23));
		i_txt_count2.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,fbRewardLv()));

		i_txt_count2.setLayoutParams(lllp);

		ImageView divider = (ImageView)convertView.findViewById(R.id.divider_);
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)divider.getLayoutParams();
		lllp1.setMargins((int)(SCR_WIDTH*10), (int)(SCR_WIDTH*0), (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*0));
		divider.setLayoutParams(lllp1);

		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.setMargins((int)(SCR_WIDTH*10), (int)(SCR_WIDTH*158), (int)(SCR_WIDTH*10),0);
		ll.setLayoutParams(fllp);
	}

	/**
	 * Returns the reward level from the startup settings, or "" when those settings are absent, so
	 * the format call in getView and fitHeadViewLayout always gets a third argument.
	 */
	private Object fbRewardLv() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		if (mdir.getStartUpNoAuth() != null) {
			return mdir.getStartUpNoAuth().fbrewardlv;
		}
		return "";
	}

}
