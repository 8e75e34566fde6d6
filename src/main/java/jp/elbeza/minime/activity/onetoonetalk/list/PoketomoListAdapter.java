/*
 * Builds the rows of a friends list: a portrait, the friend's nickname with a star-sign icon, and
 * a button that acts as a click on the row. A friend with a non-empty fbid gets a Facebook picture
 * in one PortraitView; other friends get an app portrait looked up by mid in a second
 * PortraitView, and the unused one is hidden. Rows are recycled through a ViewHolder kept in the
 * view tag, and init clears the old image, text and listener before each rebind. Images load
 * through ImageCacheManager into the portrait's ImageView.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class PoketomoListAdapter extends ArrayAdapter<FriendM.FriendItem> {
	
	private static final String TAG = PoketomoListAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;

	public PoketomoListAdapter(Context context, List<FriendM.FriendItem> lFriendItem) {
		super(context, 0, lFriendItem);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			// The button is resized by fitLayout only here, when the row is first inflated, so
			// recycled rows keep the size they already have.
			view = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
			holder = new ViewHolder(view);
			fitLayout(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		//Init data
		holder.init();
		FriendM.FriendItem friend = getItem(position);
		
		boolean isFBFriend = false;
		// isFBFriend is also passed to setFriend, so the app portrait is always marked false and
		// the Facebook portrait true.
		if(friend.fbid != null && !(friend.fbid.equals(""))){
			isFBFriend = true;
		}
		String nameStr = FbUtil.getUINickname(friend);
		
		if(!isFBFriend){

			this.setProfileImage(holder.profileImageView, friend.mid, isFBFriend);
			this.setName(holder.nameTextView, nameStr, friend.starsignid);
			holder.imgProfileFB.setVisibility(View.GONE);
			holder.profileImageView.setVisibility(View.VISIBLE);
			
		}else{
			
			this.setFBProfileImage(holder.imgProfileFB, friend.fbid, isFBFriend);
			this.setName(holder.nameTextView, nameStr, friend.starsignid);
			holder.profileImageView.setVisibility(View.GONE);
			holder.imgProfileFB.setVisibility(View.VISIBLE);
			
		}
		
		// The button forwards to performItemClick with the row position as both position and id,
		// so the list's OnItemClickListener handles the action; parent must be an AbsListView or
		// the cast throws.
		holder.startOneToOneTalkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				
				((AbsListView) parent).performItemClick(v, position, position);
				
			}
		});

		return view;
	}

	private void setProfileImage(PortraitView portraitView, int colonianId, boolean isFriend) {

		String profileUrl = ProfileImgUtil.getUrl(colonianId);
		portraitView.setFriend(isFriend);
		ImageView imgView = portraitView.getPortraitImageView();

		ImageCacheManager mImageCacheManager = ImageCacheManager.getInstance(this.getContext());
		mImageCacheManager.getFromUrl(profileUrl, imgView);
	}

	private void setFBProfileImage(PortraitView portraitView, String fbid, boolean isFriend) {

		portraitView.setFriend(isFriend);

		ImageCacheManager mImageCacheManager = ImageCacheManager.getInstance(this.getContext());
		mImageCacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(fbid, "normal"), portraitView.getPortraitImageView());
		// CENTER_CROP fills the portrait frame with the Facebook picture, cropping its edges
		// instead of letterboxing.
		portraitView.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);		
	}

	private void setName(TextView nameTextView, String name, int starId) {

		nameTextView.setText(name);

		// show the star sign icon left of the name
		final Context c = this.getContext();
		final String packageName = c.getPackageName();
		final Resources resource = c.getResources();
		// Example: starId 7 gives "ico_const_small_07"; Locale.US keeps the digits ASCII.
		// getIdentifier returns 0 when no such drawable exists, and 0 here means no left icon is
		// drawn.
		final String drawableIdAsString = String.format(Locale.US,"ico_const_small_%1$02d", starId);
		final int drawrbleResourceID = resource.getIdentifier(drawableIdAsString, "drawable", packageName);
		nameTextView.setCompoundDrawablesWithIntrinsicBounds(drawrbleResourceID, 0, 0, 0);
	}

	/**
	 * Hides the view for a null or empty comment; otherwise it sets the text.
	 */
	private void setComment(TextView commentTextView, String comment) {
		if (TextUtils.isEmpty(comment)) {
			commentTextView.setVisibility(View.GONE);

		} else {
			commentTextView.setText(comment);
		}
	}

	private void fitLayout(View v)
	{
		if(PC_Variables.getDisplayMetrics(null) == null)
			return;

		// Scales against a 640-pixel-wide design: a 1080-pixel screen gives a factor of 1.6875 and
		// a 118 x 131 button. Without display metrics, the method returns early and the XML size
		// stays.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.start_onetoonetalk_button), (int) (70*mFactorSW), (int) (78*mFactorSW));


	}

	
	/**
	 * Holds the row's child views, looked up once per inflated row and reused on each recycle.
	 */
	private static class ViewHolder {
        public static final int LAYOUT_RESOURCE_ID = R.layout.fragment_poketomo_list_item;
        public PortraitView profileImageView;
        public PortraitView imgProfileFB;
        public TextView nameTextView;
        public ImageButton startOneToOneTalkButton;

        public ViewHolder(View v) {
            profileImageView = (PortraitView) v.findViewById(R.id.profile_image_view);
            imgProfileFB = (PortraitView) v.findViewById(R.id.i_img_profile_fb);
            nameTextView = (TextView) v.findViewById(R.id.name_text_view);
            startOneToOneTalkButton = (ImageButton) v.findViewById(R.id.start_onetoonetalk_button);
        }

        /**
         * Clearing first stops a recycled row from showing the previous friend's picture or a
         * stale click handler while the new image loads.
         */
        public void init() {
        	profileImageView.setImageBitmap(null);
        	imgProfileFB.setImageBitmap(null);
            nameTextView.setText("");
            startOneToOneTalkButton.setOnClickListener(null);
        }
    }

}
