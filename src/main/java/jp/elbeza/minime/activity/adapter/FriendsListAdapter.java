/*
 * Builds the rows of a paged friends list on top of BaseFriendsListAdapter. Each row gets a
 * profile picture, an optional popup on the nickname and a remove-friend confirmation. The
 * constructors store the list handler in one of two fields by its runtime type, and loadNextPage
 * sends paging requests to whichever field was set. getView lets the superclass build the row
 * first, then changes visibility and click listeners, leaving loader placeholder rows as built.
 * fitPopUpLayout scales the popup from a 640-pixel-wide reference layout to the current screen
 * width.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsListAdapter extends BaseFriendsListAdapter {
    private String searchWord;
    /**
     * After construction exactly one of these two fields is non-null; a listHandler that is not a
     * FriendsListHandler is cast to FriendsListRemodelHandler, so any other type throws
     * ClassCastException here.
     */
    private FriendsListHandler handler = null;
    private FriendsListRemodelHandler handlerRemodel = null;

    public FriendsListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, String search, AbstractBaseListUIHandler listHandler) {
        super(context, friendsList, cacheManager, listHandler);
        this.searchWord = search;
        if(listHandler instanceof FriendsListHandler){
            this.handler=(FriendsListHandler)listHandler;
        }else {
            this.handlerRemodel = (FriendsListRemodelHandler)listHandler;
        }
    }

    /**
     * Same as the first constructor, but also passes isNewFriendList and separatedListAdapter on
     * to the superclass.
     */
    public FriendsListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, String search, AbstractBaseListUIHandler listHandler, boolean isNewFriendList, SeparatedListAdapter separatedListAdapter) {
        super(context, friendsList, cacheManager, listHandler, isNewFriendList, separatedListAdapter);
        this.searchWord = search;
        if(listHandler instanceof FriendsListHandler){
            this.handler=(FriendsListHandler)listHandler;
        }else {
            this.handlerRemodel = (FriendsListRemodelHandler)listHandler;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // a single-item list may be asked for position -1
        if (position == -1 && this.friendsList.friendList.size() == 1) {
            // Only remaps -1 to 0 when the list holds exactly one friend; with any other size -1
            // is passed on unchanged.
            position = 0;
        }
        
        View v = super.getView(position, convertView, parent);
        final FriendM.FriendItem friend = (FriendM.FriendItem)getItem(position);
        // Loader placeholder rows are returned exactly as the superclass built them, with none of
        // the changes below.
        if (friend.ui_loader) {
            return v;
        }

        // Hidden on every friend row this adapter binds.
        v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);

        final PortraitView imgProfile = (PortraitView)v.findViewById(R.id.i_img_profile);
        PortraitView imgProfileFB = (PortraitView)v.findViewById(R.id.i_img_profile_fb);
        // Listeners are set on every call, so a recycled row never keeps the previous friend's
        // listener; the final friend is captured for the click.
        imgProfileFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        // The current tab is set before the profile dialog is requested.
		        PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_VISITOR);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});
        // A non-null, non-empty fbid shows the second portrait and enables the nickname popup;
        // otherwise the plain portrait is shown.
        if (friend.fbid != null && !friend.fbid.equals("")) {
        	cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfileFB.getPortraitImageView());
        	imgProfileFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        	
        	imgProfileFB.setVisibility(View.VISIBLE);
        	imgProfile.setVisibility(View.GONE);
        	
        	v.findViewById(R.id.i_txt_nickname).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Create dialog
					View inflate = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.pop_fb_friend,null);
					// The close listener below reaches the popup through this array's single
					// element.
					final PopupWindow[] popupWindow = new PopupWindow[1];
			        popupWindow[0] = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        // Together with setOutsideTouchable, gives the popup a background so a touch
			        // outside it can dismiss it.
			        popupWindow[0].setBackgroundDrawable(new BitmapDrawable());
			        popupWindow[0].setOutsideTouchable(true);
			        
			        // Sizes are applied to the inflated layout before the image and text are
			        // filled in.
			        fitPopUpLayout(inflate);
			        
			        PortraitView imgProfile = (PortraitView)inflate.findViewById(R.id.i_img_profile);
			        ImageCacheManager.getInstance(activity).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid,"normal"),imgProfile.getPortraitImageView());
			        imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			        TextView tv  = (TextView)inflate.findViewById(R.id.i_txt_nickname);
			        tv.setText(FbUtil.getUINickname(friend));
			        
			        Button buttonClose = (Button)inflate.findViewById(R.id.i_btn_close);
			        buttonClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow[0].dismiss();			
						}
					});
			        // Centred on the list's parent view rather than on the tapped row.
			        popupWindow[0].showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			});
        }
        else {
        	imgProfileFB.setVisibility(View.GONE);
        	imgProfile.setVisibility(View.VISIBLE);
        	// Cleared so a recycled row does not keep a popup listener for an earlier friend.
        	v.findViewById(R.id.i_txt_nickname).setOnClickListener(null);
        }

        v.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
                // The bundle carries the title, message and the friend's mid for the confirmation
                // dialog.
                Bundle data = NotificationDialog.makeBundle(
                        activity.getString(R.string.l_remove_friend),
                        activity.getString(R.string.m_want_to_remove_friend2),
                        2,
                        6,
                        friend.mid);

                // Skips showing the dialog while the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                }
            }
        });

        return v;
    }
    
    /**
     * Every size is a reference value times screenWidth / 640; for a 480-pixel screen the factor
     * is 0.75, so the close button is 27x27 and the background 457x112 after int truncation.
     */
    public void fitPopUpLayout(View view)
    {
    	float SC_FACTOR  = (float)PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0F;
    	
    	//Close button
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_close),(int)(36*SC_FACTOR),(int)(36*SC_FACTOR));
    	
    	//BG
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.popup_bg),(int)(610*SC_FACTOR),(int)(150*SC_FACTOR));
    	
    	//Face
    	PortraitView imgProfile = (PortraitView)view.findViewById(R.id.i_img_profile);
    	// The portrait's parent must use LinearLayout params, or this cast throws.
    	LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
    	lllp.leftMargin = (int)(32*SC_FACTOR);
    	lllp.topMargin = (int)(20*SC_FACTOR);
    	imgProfile.setLayoutParams(lllp);
    	
    	//Tv on the right
    	TextView tv  = (TextView)view.findViewById(R.id.i_txt_nickname);
    	// Pixel units are used because the size comes from the pixel screen width; at width 1280
    	// the factor is 2.0 and the text is 60px.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*SC_FACTOR));
    	LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.i_txt_nickname),(int)(36*SC_FACTOR), (int)(50*SC_FACTOR),0,0);
    	tv.setPadding((int)(10*SC_FACTOR), 0, 0, 0);
    }

    @Override
    protected void loadNextPage() {
    	// Both paths continue from the model's current rowno; only the FriendsListHandler path
    	// also passes the search word.
    	if(handler!=null)
    		handler.fetchFriendList(searchWord, friendsList.rowno, listPageLoader, false);
    	else
    		handlerRemodel.fetchFriendList(friendsList.rowno, listPageLoader, false);
    }

    @Override
    protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM model) {
        // Returns the model's own list rather than a copy.
        return model.friendList;
    }
}
