/*
 * Supplies the rows of an invite-friends list built from the invite_fb_friends entries of an
 * AllFriendListsM. Each constructor calls getDonaPrice once to copy three price strings from the
 * director's startup settings. getView then writes those strings into each row and into the
 * header's invite message. Row 0 uses a layout with a header and later rows use a plain layout. An
 * entry flagged ui_loader shows a loading panel and starts loadNextPage, which asks the
 * FriendsListHandler for the page at friendsList.rowno. When sendRequestFB is set, tapping a row
 * toggles that row's checkList slot between "" and the friend's fbid.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.view.PortraitView;

public class FBFriendsAdapter extends BaseFBFriendsAdapter
{
    /**
     * The listHandler passed in, cast to FriendsListHandler; the first two constructors throw
     * ClassCastException if given any other handler type.
     */
    private FriendsListHandler handler;
    /**
     * The view type values must stay below TYPE_MAX_COUNT, because the list view keeps recycled
     * rows in one pool per type index.
     */
    private static final int TYPE_ITEM_WITH_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MAX_COUNT = 2;
    
    /**
     * Each price defaults to "", so the row and header text show an empty string when the startup
     * settings lack that value.
     */
    private String fbreginvite_dona = "";
    private String fblvinvite_dona = "";
    private String fbinvite_dona = "";
    
    /**
     * Ratio of the screen width to a 640-pixel design width; for example, 1080 px gives 1.6875, so
     * a 20-unit margin becomes 33 px.
     */
    private double SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;

    public FBFriendsAdapter(final Activity context, final AllFriendListsM friendsList,
                            final ImageCacheManager cacheManager, final AbstractBaseListUIHandler listHandler)
    {
        super(context, friendsList, cacheManager, listHandler);
        // Every constructor sets handler, which loadNextPage calls.
        this.handler = (FriendsListHandler)listHandler;
        // Runs after super, so the prices are filled in before any row is bound.
        getDonaPrice();
    }
    
    public FBFriendsAdapter(final Activity context, final AllFriendListsM friendsList,
            final ImageCacheManager cacheManager, final AbstractBaseListUIHandler listHandler, boolean sendRequestFB)
    {
        super(context, friendsList, cacheManager, listHandler,sendRequestFB);
        this.handler = (FriendsListHandler)listHandler;
        getDonaPrice();
    }
    public FBFriendsAdapter(final Activity context, final AllFriendListsM friendsList,
            final ImageCacheManager cacheManager, final FriendsListHandler listHandler, ArrayList<String> checkList, boolean sendRequestFB)
    {
        super(context, friendsList, cacheManager, listHandler,checkList,sendRequestFB);
        this.handler = listHandler;
        getDonaPrice();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header layout; every other position gets the plain row.
        return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
    }
    
    @SuppressWarnings("static-access")
    public void getDonaPrice(){
        
        // Each price is copied only when startup data exists and that value is non-null; otherwise
        // the field keeps its earlier value.
        PocketColonyDirector mdir = PocketColonyDirector.getInstance();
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
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a first entry named "null_&" marks an empty invite list
        if(((AllFriendListsM.FBFriend) this.getItem(0)).nickname != null
                && (position == -1 && ((AllFriendListsM.FBFriend) this.getItem(0)).nickname.equals("null_&") || (position == 0 && ((AllFriendListsM.FBFriend) this.getItem(0)).nickname.equals("null_&")))){
            // Uses the same width ratio as SCR_WIDTH, computed again for this row.
            double mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
        	// The empty-list row is inflated anew on every call and does not reuse convertView.
        	convertView = inflater.inflate(R.layout.itm_empty_view, parent, false);

            TextView tv = (TextView)convertView.findViewById(R.id.i_empty_notice);
            FrameLayout.LayoutParams lllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            // For example, with a 720-px screen the factor is 1.125, giving a top margin of 78 px
            // and a bottom margin of 39 px.
            lllp.setMargins(0, (int)(70.0*mFactorSW), 0, (int)(35.0*mFactorSW));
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
	        // Position -1 becomes 0 only when the list has exactly one entry; otherwise it stays
	        // -1 and takes the plain-row type.
	        if(position == -1 && this.friendsList.invite_fb_friends.size() == 1)
	            position = 0;
	        int type = getItemViewType(position);
	        switch (type) {
               case TYPE_ITEM_WITH_HEAD:
                    // A recycled view already had its layout fitted when it was first inflated, so
                    // fitting runs only on a fresh inflate.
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
	        
	        // The price is written on every bind, loader rows included.
	        TextView i_txt_dona = (TextView) convertView.findViewById(R.id.i_txt_dona);
	        i_txt_dona.setText(fbinvite_dona);
	        
	        final AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend) getItem(position);
	        if (friend.ui_loader) {
	            convertView.setOnClickListener(null);

	            // The flag is checked and set under the adapter's lock, so while isLoadingNextPage
	            // stays true, later binds of the loader row return here without sending another
	            // request.
	            synchronized (this) {
	                convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
	                convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
	                if (this.isLoadingNextPage)
	                    return convertView;
	                this.isLoadingNextPage = true;
	            }
	            // The request is made outside the lock.
	            loadNextPage();
	        } else {
	        // Both panels are reset because a recycled view may last have shown a loader row.
	        convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
	        convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
	        final TextView i_txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
	        i_txt_nickname.setText(FbUtil.getUINickname(friend));
	
	        final PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
	        final ImageCacheManager imageManager = ImageCacheManager.getInstance(activity);
	        // Requests the friend's "normal"-size picture by fbid into the portrait's image view.
	        imageManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid, "normal"), imgProfile.getPortraitImageView());
	        imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	
	        // pos is copied into a final local so the click listeners can capture it.
	        final int pos = position;
	        // When sendRequestFB is true, this listener is replaced below, so the recommendation
	        // fetch happens only when sendRequestFB is false.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                if (listHandler != null && listHandler instanceof FriendsListHandler) {
	                listHandler.fetchInviteFBFriendsRecommendations(pos);
	                }
	            }
	        });
	        imgProfile.setFriend(false);
	        
			// Pads with "" entries up to position, so the get below always finds an entry.
			while(position >= checkList.size()){
	            this.checkList.add("");
	        }
	        final ImageView iv = (ImageView)convertView.findViewById(R.id.i_img_checkbox);
	        // "" means unticked; any other value is the fbid stored by a tap.
	        if(this.checkList.get(position).equals("")){
	        	iv.setImageResource(R.drawable.bg_empty_chbx);
	        }else{
	        	iv.setImageResource(R.drawable.bg_chbx);
	        }
	        if(sendRequestFB){
		        convertView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		                // Each tap flips slot pos: the first tap stores the friend's fbid and
		                // shows the tick, and the next tap puts back "" and shows the empty box.
		                if(checkList.get(pos).equals("")){
		                	checkList.set(pos, friend.friend_fbid);
		                	iv.setImageResource(R.drawable.bg_chbx);
		                }else{
		                	checkList.set(pos, "");
		                	iv.setImageResource(R.drawable.bg_empty_chbx);
		                }
		                // Click handlers run on the UI thread, so runOnUiThread runs invalidate at
		                // once.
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
     * Scales the header text's margins and size, scales the divider margins, and moves the data
     * panel down by 158 units so it sits below the header. It is called only when the header row
     * is first inflated. The casts require these views to sit in the parent layout types named
     * here.
     */
    public void fitHeadViewLayout(View convertView){
        TextView i_txt_count2 = (TextView) convertView.findViewById(R.id.i_invite_text);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)i_txt_count2.getLayoutParams();
        
        lllp.setMargins((int)(SCR_WIDTH*25.0), (int)(SCR_WIDTH*20.0), (int)(SCR_WIDTH*25.0), (int)(SCR_WIDTH*20.0));
        
        i_txt_count2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (SCR_WIDTH * 23.0)));
        // The header message is formatted with the registration and level prices plus fbrewardlv
        // from the startup data.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
            i_txt_count2.setText(activity.getResources().getString(R.string.l_text_invite, fbreginvite_dona, fblvinvite_dona, PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
        i_txt_count2.setLayoutParams(lllp);
        
        ImageView divider = (ImageView) convertView.findViewById(R.id.divider_);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)divider.getLayoutParams();
        
        lllp1.setMargins((int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0));
        
        divider.setLayoutParams(lllp1);
        
        
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        
        fllp.setMargins((int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*158.0), (int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*0.0));
        
        ll.setLayoutParams(fllp);
    }
    
    @Override
    protected void loadNextPage() {
        // The next page starts at the rowno stored in friendsList.
        handler.fetchAllFriendLists(this.friendsList.rowno, listPageLoader, false);
    }
}
