/*
 * Renders the same rows as FBFriendsAdapter, but for an InviteFriendListM, and keeps each
 * selection on the friend's getSticked flag. When sendRequestFB is set, tapping a row flips that
 * flag and then calls setButtonEnable on the hosting FBFriendsRequestActivityWithPaging. It passes
 * false when haveSticked finds any ticked friend in the list and true when it finds none. A
 * trailing ui_loader placeholder starts loadNextPage, which asks the activity for the page at
 * rowno and passes listPageLoader as the callback. listPageLoader replaces the placeholder with
 * the new friends, adds a new placeholder while a positive rowno comes back, and notifies the
 * adapter. isLoadingNextPage, guarded by the adapter's lock, keeps a single page request in
 * flight.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.BaseFBFriendsWithPagingAdapter;
import jp.elbeza.minime.service.facebook.InviteFriendListM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.view.PortraitView;

public class FBFriendsWithPagingAdapter extends BaseFBFriendsWithPagingAdapter
{
    /**
     * The activity that fetches pages; onClick separately casts activity to the same class to
     * toggle its button.
     */
    private FBFriendsRequestActivityWithPaging handler;
    private static final int TYPE_ITEM_WITH_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MAX_COUNT = 2;
    
    private String fbreginvite_dona = "";
    private String fblvinvite_dona = "";
    private String fbinvite_dona = "";
    
    /**
     * Ratio of the screen width to a 640-pixel design width; for example, 720 px gives 1.125, so a
     * 160-unit margin becomes 180 px.
     */
    private double SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;

    public FBFriendsWithPagingAdapter(final Activity context, final InviteFriendListM friendsList,
            final ImageCacheManager cacheManager, final AbstractBaseListUIHandler listHandler, boolean sendRequestFB, 
            FBFriendsRequestActivityWithPaging handler)
    {
        super(context, friendsList, cacheManager, listHandler,sendRequestFB);
        this.handler = handler;
        // Runs after super, so the prices are set before any row is bound.
        getDonaPrice();
    }
    
    @SuppressWarnings("static-access")
    public void getDonaPrice(){
        
        PocketColonyDirector mdir = PocketColonyDirector.getInstance();
        // Each price is copied only when startup data exists and the value is non-null; otherwise
        // the "" default stays.
        if(mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().fbdonasetting.fbreginvite_dona != null){
           fbreginvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fbreginvite_dona;
        }
        if(mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().fbdonasetting.fblvinvite_dona != null){
           fblvinvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fblvinvite_dona;
        }
        if(mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().fbdonasetting.fbinvite_dona != null){
            fbinvite_dona = mdir.getStartUpNoAuth().fbdonasetting.fbinvite_dona;
         }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header layout.
        return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
    }
    
    
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a first entry named "null_&" marks an empty invite list
        if(((AllFriendListsM.FBFriend) this.getItem(0)).nickname != null
                && (position == -1 && ((AllFriendListsM.FBFriend) this.getItem(0)).nickname.equals("null_&") || (position == 0 && ((AllFriendListsM.FBFriend) this.getItem(0)).nickname.equals("null_&")))){
            double mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
        	// The empty-list row is inflated anew on every call and does not reuse convertView.
        	convertView = inflater.inflate(R.layout.itm_empty_view, parent, false);

            // Sets the empty row's height to 150 design units; for example, a 1280-px screen gives
            // 300 px. The params come from inflating against parent.
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.height = (int)(150.0 * mFactorSW);
            convertView.setLayoutParams(lp);
            
            TextView tv = (TextView)convertView.findViewById(R.id.i_empty_notice);
            FrameLayout.LayoutParams lllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            // Unlike FBFriendsAdapter, the notice gets 12-unit side margins and no bottom margin.
            lllp.setMargins((int)(12.0*mFactorSW), (int)(70.0*mFactorSW), (int)(12.0*mFactorSW), (int)(0.0*mFactorSW));
            tv.setLayoutParams(lllp);
            tv.setText(activity.getResources().getString(R.string.m_empty_friend_invite_list_view));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23.0 * mFactorSW));

            TextView tv2 = (TextView)convertView.findViewById(R.id.i_invite_text);
            // Without startup data, tv2 keeps whatever text the layout gives it.
            if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
                tv2.setText(activity.getResources().getString(R.string.l_text_invite, fbreginvite_dona, fblvinvite_dona, PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
            tv2.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lllp1 = (FrameLayout.LayoutParams)tv2.getLayoutParams();
            lllp1.setMargins((int)(12.0*mFactorSW), (int)(10.0*mFactorSW), (int)(12.0*mFactorSW), (int)(0.0*mFactorSW));
            tv2.setLayoutParams(lllp1);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(17.0 * mFactorSW));
        }else{
	        // Position -1 becomes 0 only when friendList holds exactly one entry.
	        if(position == -1 && this.friendsList.friendList.size() == 1)
	            position = 0;
	        int type = getItemViewType(position);
	        switch (type) {
               case TYPE_ITEM_WITH_HEAD:
                    // Layout fitting runs only on a fresh inflate, because a recycled view of the
                    // same type has already been fitted.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.itm_fb_friends_list_with_head, parent, false);
                        super.fitViewLayout(convertView);
                        fitHeadViewLayout(convertView);
                    }
                    break;
                case TYPE_ITEM:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.itm_fb_friends_list, parent, false);
                        super.fitViewLayout(convertView);
                    }
                    break;
            }
	        
	        TextView i_txt_dona = (TextView) convertView.findViewById(R.id.i_txt_dona);
	        i_txt_dona.setText(fbinvite_dona);
	        
	        // A ui_loader entry is the placeholder that listPageLoader appends after the last
	        // friend while more pages remain.
	        final AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend) getItem(position);
	        if (friend.ui_loader) {
	            convertView.setOnClickListener(null);

	            // The flag is checked and set under the same lock that listPageLoader takes to
	            // clear it, so only one page request runs at a time.
	            synchronized (this) {
	                convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
	                convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
	                if (this.isLoadingNextPage)
	                    return convertView;
	                this.isLoadingNextPage = true;
	            }
	            loadNextPage();
	        } else {
	            // Both panels are reset because a recycled view may last have shown a loader row.
	            convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		        convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		        final TextView i_txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		        i_txt_nickname.setText(FbUtil.getUINickname(friend));
		
		        final PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		        final ImageCacheManager imageManager = ImageCacheManager.getInstance(activity);
		        // Requests the friend's "normal"-size picture by fbid into the portrait's image
		        // view.
		        imageManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid, "normal"), imgProfile.getPortraitImageView());
		        imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		        imgProfile.setFriend(false);
		        
				
		        final ImageView iv = (ImageView)convertView.findViewById(R.id.i_img_checkbox);
		        // The tick state is read from the friend object, so it follows the friend across
		        // recycled views and added pages.
		        if(!friend.getSticked){
		        	iv.setImageResource(R.drawable.bg_empty_chbx);
		        }else{
		        	iv.setImageResource(R.drawable.bg_chbx);
		        }
		        if(sendRequestFB){
			        convertView.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View arg0) {
			                // Flips the friend's flag and the checkbox image together, so the two
			                // stay in step.
			                if(!friend.getSticked){
			                	friend.getSticked = true;
			                	iv.setImageResource(R.drawable.bg_chbx);
			                }else{
			                	friend.getSticked = false;
			                	iv.setImageResource(R.drawable.bg_empty_chbx);
			                }
			                // Scans the whole list after every tap, so the button state covers
			                // ticks on rows that are off screen.
			                if(haveSticked())
			                	((FBFriendsRequestActivityWithPaging)activity).setButtonEnable(false);
			                else
			                	((FBFriendsRequestActivityWithPaging)activity).setButtonEnable(true);
                        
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
        }
        return convertView;
    }
    
    
    /**
     * Returns true at the first ticked friend in friendList and false when none is ticked or the
     * list is empty.
     */
    public boolean haveSticked(){
    	for(AllFriendListsM.FBFriend f : friendsList.friendList){
    		if(f.getSticked)
    			return true;
    	}
		return false;
    }
    
    /**
     * Scales the header text, the divider margins and the data panel's offset of 160 units. It is
     * called only when the header row is first inflated.
     */
    public void fitHeadViewLayout(View convertView){
        TextView i_txt_count2 = (TextView) convertView.findViewById(R.id.i_invite_text);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)i_txt_count2.getLayoutParams();
        
        lllp.setMargins((int)(SCR_WIDTH*25.0), (int)(SCR_WIDTH*20.0), (int)(SCR_WIDTH*25.0), (int)(SCR_WIDTH*20.0));
        
        i_txt_count2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (SCR_WIDTH * 23.0)));
        if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
            i_txt_count2.setText(activity.getResources().getString(R.string.l_text_invite, fbreginvite_dona, fblvinvite_dona, PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
        i_txt_count2.setLayoutParams(lllp);
        
        ImageView divider = (ImageView) convertView.findViewById(R.id.divider_);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)divider.getLayoutParams();
        
        lllp1.setMargins((int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0));
        
        divider.setLayoutParams(lllp1);
        
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();

        // On API level 11 or lower, the data panel gets a fixed height of 262 units; above level
        // 11, the nickname's top margin is set to 37 units instead.
        if(Build.VERSION.SDK_INT <= 11){
        	fllp.height = (int)(SCR_WIDTH * 262.0);
        }
        fllp.setMargins((int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*160.0), (int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0));
        
        ll.setLayoutParams(fllp);
        
        if(Build.VERSION.SDK_INT > 11){
        	TextView tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
            rllp.topMargin = (int)(SCR_WIDTH * 37.0);
            tv.setLayoutParams(rllp);
        }
    }
    
    @Override
    protected void loadNextPage() {
        // Asks the activity for the page starting at the current rowno, with listPageLoader as the
        // callback.
        handler.fetchFBFriendList(this.friendsList.rowno, listPageLoader, false);
    }
    /**
     * Callback for each page fetch; it does all its list changes inside a Runnable posted to the
     * UI thread.
     */
    protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        @Override
        public void onCompleteAction(final JsonResultModel result) {
            // The list is changed and the adapter notified on the UI thread, where the list view
            // reads them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared first, so the next bind of a new placeholder can start
                    // another fetch.
                    synchronized(FBFriendsWithPagingAdapter.this) {
                        FBFriendsWithPagingAdapter.this.isLoadingNextPage = false;
                    }

                    try {
                        // remove placeholder
                        FBFriendsWithPagingAdapter.this.friendsList.friendList.remove(FBFriendsWithPagingAdapter.this.friendsList.friendList.size() - 1);

                        // On failure, only the placeholder is removed, so the list ends without a
                        // loader row.
                        if(result.success) {
                            final InviteFriendListM friendModel = (InviteFriendListM) result.getResultData();
                            // A null model returns with rowno and totalcnt unchanged.
                            if(friendModel == null)
                                return;
                            // rowno and totalcnt are copied before the friendList null check, so
                            // they are updated even when no friends come back.
                            FBFriendsWithPagingAdapter.this.friendsList.rowno = friendModel.rowno;
                            FBFriendsWithPagingAdapter.this.friendsList.totalcnt = friendModel.totalcnt;
                            if(friendModel.friendList == null)
                                return;
                            FBFriendsWithPagingAdapter.this.friendsList.friendList.addAll(friendModel.friendList);

                            // add placeholder if have next page
                            if((FBFriendsWithPagingAdapter.this.friendsList != null && FBFriendsWithPagingAdapter.this.friendsList.friendList != null && friendModel.rowno > 0)) {
                                // A fresh placeholder flagged ui_loader goes last; binding it in
                                // getView requests the following page.
                                final AllFriendListsM.FBFriend blankModel = new AllFriendListsM.FBFriend();
                                blankModel.ui_loader = true;
                                FBFriendsWithPagingAdapter.this.friendsList.friendList.add(blankModel);
                            }
                        }
                    } finally {
                        // The data set change is announced also after an early return above.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    };
}
