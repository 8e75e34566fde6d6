/*
 * Builds the rows of a recommended-friends list. When the first item's nickname is the "null_&"
 * marker, position 0 or -1 shows a single empty-list notice instead of a friend row. That notice
 * is sized from the screen width against a 640-pixel base. Otherwise the base adapter builds the
 * row and this class adds two actions. Tapping the nickname of a Facebook-linked friend opens a
 * centred popup with the friend's Facebook portrait and name. The plus button opens
 * InputFollowMessageActivity for a result. Further pages come from fetchRecommendedList, starting
 * at friendsList.rowno.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.activity.sub.InputFollowMessageActivity;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendM.FriendItem;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class FriendsRecommendAdapter extends BaseFriendsListSpecialAdapter  {

	private FriendsListHandler handler;

	public FriendsRecommendAdapter(Activity context, FriendM friendsList,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		super(context, friendsList, cacheManager, listHandler);
		handler = (FriendsListHandler) listHandler;
	}

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = null;

        // The condition holds only when item 0 has a non-null nickname equal to "null_&" and
        // position is 0 or -1. Example: on a 1080-pixel-wide screen the factor is 1.6875, so the
        // margins become 33 px and the text size becomes 38 px.
        if (((FriendItem)getItem(0)).nickname != null && ((position == -1 && (((FriendItem)getItem(0)).nickname).equals("null_&")) || (position == 0 && (((FriendItem)getItem(0)).nickname).equals("null_&")))){
            double mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
            // The empty notice is always inflated fresh, and convertView is not reused for it.
            view = inflater.inflate(R.layout.itm_empty_view, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.i_empty_notice);

            FrameLayout.LayoutParams lllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
            lllp.setMargins(0, (int)(20 * mFactorSW), 0, (int) (20 * mFactorSW));
            tv.setLayoutParams(lllp);

            tv.setText(activity.getResources().getString(R.string.m_empty_friend_add_list_view));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 *mFactorSW));
        }else{
            // A position of -1 is mapped to 0 only when the list holds exactly one entry, so
            // getItem receives a valid index.
            if (position == -1 && friendsList.friendList.size() == 1) {
                position = 0;
            }
            view = super.getView(position, convertView, parent);

            final FriendItem friend = (FriendItem) getItem(position);

            final PortraitView portraitView = ((PortraitView)view.findViewById(R.id.i_img_profile));


            // Only friends with a non-empty fbid get the popup. The listener is cleared otherwise,
            // so that a row view reused from convertView does not keep the popup of a previously
            // bound friend.
            if (friend.fbid != null && !friend.fbid.equals("")) {
                view.findViewById(R.id.i_txt_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater layoutInflater = LayoutInflater.from(activity.getBaseContext());
                        View popupView = layoutInflater.inflate(R.layout.pop_fb_friend, null);

                        final PopupWindow popupWindow = new PopupWindow(popupView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // A PopupWindow needs a background drawable for outside touches to dismiss
                        // it, so these two settings work together.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);

                        // Scales the popup's sizes before it is shown, so it appears at its final
                        // size.
                        fitPopUpLayout(popupView);

                        PortraitView imgProfile = (PortraitView) popupView.findViewById(R.id.i_img_profile);
                        ImageCacheManager.getInstance(activity).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), imgProfile.getPortraitImageView());

                        imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

                        TextView txtName = (TextView) popupView.findViewById(R.id.i_txt_nickname);
                        txtName.setText(FbUtil.getUINickname(friend));

                        Button buttonClose = (Button)popupView.findViewById(R.id.i_btn_close);
                        buttonClose.setOnClickListener(new Button.OnClickListener(){
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }

                        });
                        // Shown centred over the list view passed in as parent, which is why
                        // parent is declared final.
                        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

                    }
                });
            } else {
                view.findViewById(R.id.i_txt_nickname).setOnClickListener(null);
            }

            view.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
            view.findViewById(R.id.i_btn_plus_friend).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // メッセージ入力画面へ
                            SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

                            Intent intent = new Intent(activity, InputFollowMessageActivity.class);
                            intent.putExtra("ba_user_info", friend);
                            // Request code 5 sends the result back to the hosting activity's
                            // onActivityResult.
                            activity.startActivityForResult(intent, 5);
                        }
                    });
        }
        return view;
    }

    /**
     * Scales the popup by screen width / 640. Example: on a 720-pixel screen the factor is 1.125,
     * giving a 40x40 close button and a 686x168 background. It also gives portrait margins of 36
     * left and 22 top, 33 px nickname text, nickname margins of 40 and 56, and 11 px padding. Each
     * value is truncated by the int cast.
     */
    public void fitPopUpLayout(View layout){
        float SC_FACTOR = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0F;
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_btn_close), (int) (36 * SC_FACTOR), (int) (36 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.popup_bg), (int) (610 * SC_FACTOR), (int) (150 * SC_FACTOR));


        PortraitView imageView = (PortraitView) layout.findViewById(R.id.i_img_profile);
        // This cast requires the portrait's parent in pop_fb_friend to be a LinearLayout, while
        // the nickname's margins below are set as RELATIVE layout parameters.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lllp.leftMargin = (int) (32 * SC_FACTOR);
        lllp.topMargin = (int) (20 * SC_FACTOR);
        imageView.setLayoutParams(lllp);

        TextView nickName = (TextView) layout.findViewById(R.id.i_txt_nickname);
        nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * SC_FACTOR));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, layout.findViewById(R.id.i_txt_nickname),
                (int) (36 * SC_FACTOR),
                (int) (50 * SC_FACTOR),
                0, 0);
        nickName.setPadding((int) (10 * SC_FACTOR), 0, 0, 0);
    }

	@Override
	protected void loadNextPage() {
		// Continues from the row number held in friendsList, and the loaded page is delivered
		// through listPageLoader.
		handler.fetchRecommendedList(friendsList.rowno, listPageLoader, false);
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM model) {
		return model.friendList;
	}
	
}
