/*
 * Shows one user's profile as a popup and turns its buttons into friend, block, chat, camera,
 * stylebook, bulletin-board and room or planet navigation actions. The constructor sizes every
 * view from the screen width and attaches the fixed click listeners. prepare must then run with a
 * bundle holding a ProfileM, because every listener reads info and several also read idSet and
 * mdir, which prepare sets. Friend requests go through FriendThread, hop back onto the UI thread
 * and report through NotificationDialog on the owner activity. Background bitmaps live in an
 * RmpManager that is rebuilt on each prepare and cleared, with the full-body bitmap, when the
 * window detaches.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.activity.sub.InputFollowMessageActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Dialog showing a user's profile with friend, block and navigation actions.
 */
public class ProfileDialog extends AbstractCommonDialog implements
		View.OnClickListener {
	/**
	 * Bundle key for the ProfileM to show; prepare returns early, leaving the views untouched,
	 * when it is missing.
	 */
	public static final String DATA_KEY_O_PROFILE = "profile";
	public static final String DATA_KEY_B_CENTER_ENABLE = "enableCenter";
	public static final String DATA_KEY_B_CENTER_TO_ROOM = "toRoom";
	/**
	 * Bundle key read by prepare into isMyPlanet, defaulting to false.
	 */
	public static final String DATA_KEY_B_MY_PLANET = "myPlanet";
	/**
	 * When true and the profile text is blank, prepare shows the viewer's own empty-profile
	 * message instead of the generic one.
	 */
	public static final String DATA_KEY_B_FROM_LAYER = "fromLayer";
	/**
	 * When true, prepare hides both stylebook buttons, and the camera button as well if the
	 * director's hide-pokecam flag is set.
	 */
	public static final String DATA_KEY_B_HIDE_SIDE_FUNC = "hideside";
	/**
	 * Text size as a fraction of screen width: on a 1080-pixel-wide screen 1080 * 0.039 = 42.12,
	 * cast to 42 px.
	 */
	private static final double FONT_RATE = 0.039;
	/**
	 * Screen width over a 640-pixel design width, so design sizes scale to the device: on a 1080
	 * px screen it is 1.6875, and a 124 px design width becomes (int) 209.25 = 209.
	 */
	public double mFactorSW;

	/** Owner activity */
	private Activity owner;
	/** Context */
	private Context dcontext;
	/**
	 * Full-body image decoded by ImageLoadingThread and drawn by uiHandler; recycled in
	 * onDetachedFromWindow.
	 */
	private Bitmap abitmap = null;
	/** Profile being shown */
	private ProfileM info;
	/**
	 * Taken from userData2 in prepare; its userId drives the profile image URL, the chat target
	 * and the unfollow request.
	 */
	private UserColonianIdSet idSet;
	public EditText editProfile = null;
	public TextView textNickname = null;
	private boolean isMyPlanet = false;
	/**
	 * Rebuilt by loadBitmap on every prepare and released on detach; holds the text-view
	 * backgrounds, the star-sign icon and the full-body placeholder.
	 */
	private RmpManager rmpManager = null;
	private boolean ifHideSideFunc = false;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the dialog and may touch views there. The message content is ignored: any
	 * message just redraws abitmap when one is present.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// abitmap is null after a failed decode, and the current image is then left in place.
			if(abitmap != null) {
				((ImageView) findViewById(R.id.i_img_fullbody)).setImageBitmap(abitmap);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * For the viewer's own profile this opens the blocked-user list. For anyone else it builds a
	 * two-button confirmation whose request code picks unblock or block and carries info.mid for
	 * the follow-up action.
	 */
	private View.OnClickListener blockButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PocketColonyDirector.getInstance().isMyId(info.mid)) {
				Intent intent = new Intent(getOwnerActivity(), CommonListActivity.class);
	            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BLOCK_LIST);
	            getOwnerActivity().startActivity(intent);
			} else {
				Bundle data;
				if (info.isBlock()) {
					data = NotificationDialog.makeBundle(
							getString(R.string.l_remove_block),
							getString(R.string.f_want_to_remove_block, info.nickname),
							2,
							POP_REQ_REMOVE_BLOCK,
							info.mid);
				} else {
					data = NotificationDialog.makeBundle(
							getString(R.string.l_want_to_block_user),
							getString(R.string.f_want_to_block_user, info.nickname),
							2,
							POP_REQ_BLOCK_USER,
							info.mid);
				}

				// The popup is dismissed only when the confirmation can be shown; on a finishing
				// owner both steps are skipped.
				if (!getOwnerActivity().isFinishing()) {
					dismiss();
					getOwnerActivity().showDialog(DID_NOTIFICATION, data);
				}
			}
		}
    };

    // Receives the nickname and profile changed in the profile editor
    private Handler onApplyChangedProfileData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Either key may be absent, so each field is updated only when its value arrives: a
            // nickname-only change leaves the profile text as it was.
            Bundle b = msg.getData();
            String nickname = b.getString("CHANGED_NICKNAME");
            String profile = b.getString("CHANGED_PROFILE");
            if (nickname != null) {
                textNickname.setText(nickname);
                DebugManager.printLog("## CHANAGED_NICKNAME : " + nickname );
            }
            if (profile != null) {
                editProfile.setText(profile);
                DebugManager.printLog("## CHANAGED_PROFILE : " + profile );
            }
        }
    };

    /**
     * Set in prepare; leftButtonListener uses it without a null check, so a tap before prepare
     * would fail.
     */
    private PocketColonyDirector mdir;

	/**
	 * The branch order matches the artwork chosen in setupBottomButtons. Own profile opens the
	 * profile editor; friend opens chat; no relation or suspended sends a friend request; follow
	 * cancels it; follower accepts. Any other status does nothing.
	 */
	private View.OnClickListener leftButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mdir.isMyId(info.mid)) {
				FlurryAgent.logEvent(getString(R.string.f_tap_profileedit));
				Intent intent = new Intent(getOwnerActivity(), CommonListActivity.class);
	            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE);
	            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
	            intent.putExtra("ba_direct", true);
	            // The Messenger lets the editor send changed nickname and profile text back into
	            // onApplyChangedProfileData, so this open popup updates without being rebuilt.
	            intent.putExtra("ba_hanlder", new Messenger(onApplyChangedProfileData));
	            // The result arrives in the owner activity's onActivityResult under
	            // REQ_CODE_COMMON_MENU, not in this dialog.
	            getOwnerActivity().startActivityForResult(intent, PC_Variables.REQ_CODE_COMMON_MENU);
			} else if (info.isFriendStatusFriend()) {
				sendMinimail();
			} else if (info.isFriendStatusNone() || info.isFriendStausSupend()) {
				sendRequestFriend();
			} else if (info.isFriendStatusFollow()) {
				sendRequestFriendCancel();
			} else if (info.isFriendStatusFollower()) {
				sendRequestAllow();
			}
		}
	};

	/**
	 * Dims the tapped button to alpha 125; onAttachedToWindow restores 255 when the popup is shown
	 * again. The popup is dismissed whether or not a camera exists.
	 */
	private View.OnClickListener cameraButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView cameraButton = ((ImageView) findViewById(R.id.i_btn_pop_camera));
			cameraButton.setAlpha(125);
			if (checkCameraHardware(dcontext)) {
				Intent i = new Intent(getOwnerActivity(),AvatarActivity.class);
				i.putExtra("ba_camera_is_mine",info.mid);
				DebugManager.printLog("debug05","8888 is mid  : " + info.mid);
				// CLEAR_TOP with SINGLE_TOP reuses a running AvatarActivity: activities above it
				// are cleared and the existing instance receives this intent through onNewIntent.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("ba_screen_id", PC_Variables.ScreenId.CAMERA_OVERLAY);
				getOwnerActivity().startActivity(i);
				dismiss();
			} else {
				// Shown on the owner activity after this popup is dismissed, so the message
				// outlives the profile popup.
				Bundle data = NotificationDialog.makeBundle("","No camera available");

				if (!getOwnerActivity().isFinishing()) {
					getOwnerActivity().showDialog(DID_NOTIFICATION,
							data);
				}
				dismiss();
			}
		}
	};

	/**
	 * Same flow as the camera button but opens the stylebook scene, with no hardware check.
	 */
	private View.OnClickListener fashionButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView fashionButton = ((ImageView) findViewById(R.id.i_btn_pop_fashion));
			fashionButton.setAlpha(125);

			Intent i = new Intent(getOwnerActivity(), AvatarActivity.class);
			i.putExtra("ba_camera_is_mine", info.mid);
			DebugManager.printLog("debug05", "8888 is mid  : " + info.mid);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_STYLEBOOK);
			getOwnerActivity().startActivity(i);
			dismiss();

		}
	};

	/**
	 * Same flow as the stylebook button but opens the planet stylebook scene.
	 */
	private View.OnClickListener planetFashionButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView fashionButton = ((ImageView) findViewById(R.id.i_btn_pop_planet_fashion));
			fashionButton.setAlpha(125);

			Intent i = new Intent(getOwnerActivity(), AvatarActivity.class);
			i.putExtra("ba_camera_is_mine", info.mid);
			DebugManager.printLog("debug05", "8888 is mid  : " + info.mid);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_PLANET_STYLEBOOK);
			getOwnerActivity().startActivity(i);
			dismiss();

		}
	};

	/**
	 * Dismisses first, then opens the bulletin board through the dialog's own context. info.mid is
	 * passed as both the user id and the colonian id.
	 */
	private View.OnClickListener centerButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			Context con = getContext();

			Intent intent = new Intent(con, BoardActivity.class);
            intent.putExtra("ba_userid", info.mid);
            intent.putExtra("ba_colonianid", info.mid);
            intent.putExtra("ba_nickname", info.nickname);
			con.startActivity(intent);
		}
	};

	/**
	 * The owner activity must implement IAbsoluteActivity; otherwise the cast throws when the
	 * button is tapped.
	 */
	private View.OnClickListener rightButtonToPlanetListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismiss();
			((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(info.mid, info.nickname);
		}
	};

	/**
	 * Same cast requirement as the planet listener; the owner loads this user's room.
	 */
	private View.OnClickListener rightButtonToRoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismiss();
			((IAbsoluteActivity) getOwnerActivity()).loadToMoveToRoom(info.mid, info.nickname);
		}
	};

	/**
	 * The layout must be set before any findViewById. The right button gets no listener here,
	 * because setupBottomButtons chooses it once the profile is known.
	 */
	public ProfileDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_profile3);
		this.dcontext = context;
		// owner stays null for a non-Activity context; onMyCodeClick dereferences owner, so the
		// invite-code tap needs an Activity context.
		this.owner = (context instanceof Activity) ? (Activity) context : null;
		// Computed before fitLayoutBg and fitLayout, which both multiply design sizes by it.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

		fitLayoutBg();
		fitLayout();
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);

		findViewById(R.id.btn_block).setOnClickListener(blockButtonListener);
		findViewById(R.id.i_btn_left).setOnClickListener(leftButtonListener);
		findViewById(R.id.i_btn_center).setOnClickListener(centerButtonListener);
		findViewById(R.id.i_btn_pop_camera).setOnClickListener(cameraButtonListener);
		findViewById(R.id.i_btn_pop_fashion).setOnClickListener(fashionButtonListener);
		findViewById(R.id.i_btn_pop_planet_fashion).setOnClickListener(planetFashionButtonListener);

		// Kept in fields so onApplyChangedProfileData can update them after the editor returns.
		editProfile = ((EditText) findViewById(R.id.i_txt_comment));
		textNickname = ((TextView) findViewById(R.id.i_txt_name));
	}

	// Restore the side buttons' alpha, dimmed when they were tapped
	@Override
	public void onAttachedToWindow() {
		DebugManager.printLog("..........ProfileDialog onAttachedToWindow............");

		((ImageView) findViewById(R.id.i_btn_pop_camera)).setAlpha(255);
		((ImageView) findViewById(R.id.i_btn_pop_fashion)).setAlpha(255);
		((ImageView) findViewById(R.id.i_btn_pop_planet_fashion)).setAlpha(255);
        super.onAttachedToWindow();
	}

	/**
	 * Releases the RmpManager so the next prepare starts with an empty one.
	 */
	@Override
	public void onDetachedFromWindow() {
		DebugManager.printLog("..........ProfileDialog onDetachedFromWindow............");
		super.onDetachedFromWindow();
		if(rmpManager != null){
			rmpManager.clear();
			rmpManager = null;
		}

		if(abitmap != null) {
			ImageView ivbody = (ImageView) findViewById(R.id.i_img_fullbody);
			if (ivbody != null) {
				// The image view is cleared before recycling, so it never tries to draw a recycled
				// bitmap.
				ivbody.setImageBitmap(null);
				ivbody.setImageDrawable(null);
			}
			abitmap.recycle();
		}
	}

	@Override
	public void prepare(Bundle data) {
		if (data == null)
			return;
		super.prepare(data);

		info = (ProfileM) data.get(DATA_KEY_O_PROFILE);
		if (info == null)
			return;
		DebugManager.printLog("..........ProfileDialog prepare............");

        loadBitmap();
        mdir = PocketColonyDirector.getInstance();
        // Records which profile is open in the shared director.
        mdir.setProfileMid(info.mid);
        cacheManager = ImageCacheManager.getInstance(owner);
        if (data.containsKey(DATA_KEY_B_HIDE_SIDE_FUNC)) {
        	DebugManager.printLog("debug05", "8888 hidesidefunc : hideside");
        	ifHideSideFunc  = data.getBoolean(DATA_KEY_B_HIDE_SIDE_FUNC, false);
        }
        ImageView btnIV = (ImageView)findViewById(R.id.i_btn_pop_camera);
        String btnPath = "";
        // Own profile uses the btn_pokecam artwork at 124x110 design px; a friend uses
        // btn_pokecam_f at 152x138 (257x232 px on a 1080 px screen). Anyone else gets no camera
        // button. These sizes replace the one set in fitLayout.
        if (mdir.isMyId(info.mid)) {
        	FlurryAgent.logEvent(getString(R.string.f_show_myprofile));
        	findViewById(R.id.i_btn_pop_camera).setVisibility(View.VISIBLE);
        	btnPath = PC_ItemFolderPolicy.profileBtnPath("btn_pokecam");
        	cacheManager.findFromLocal(btnPath, btnIV, false);
        	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_pop_camera), (int) (124 * mFactorSW),
                    (int) (110 * mFactorSW));
        } else if (info.isFriendStatusFriend()){
        	FlurryAgent.logEvent(getString(R.string.f_show_myprofile));
        	findViewById(R.id.i_btn_pop_camera).setVisibility(View.VISIBLE);
        	btnPath = PC_ItemFolderPolicy.profileBtnPath("btn_pokecam_f");
        	cacheManager.findFromLocal(btnPath, btnIV, false);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_pop_camera), (int) (152 * mFactorSW),
                    (int) (138 * mFactorSW));
        } else {
        	FlurryAgent.logEvent(getString(R.string.f_show_otherprofile));
        	findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
        }

        // Applied after the status checks, so when both flags are set the camera is hidden even
        // for the viewer's own profile.
        if (PocketColonyDirector.getInstance().isHideProfilePokecam() && ifHideSideFunc) {
        	findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
        }

        // The stylebook button shows only when the startup menu setting enables it and side
        // functions are not hidden; otherwise it is GONE.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebook && !ifHideSideFunc) {
        	btnIV = (ImageView)findViewById(R.id.i_btn_pop_fashion);
        	btnPath = PC_ItemFolderPolicy.profileBtnPath("btn_stylebook_new");
        	cacheManager.findFromLocal(btnPath, btnIV, false);
        	findViewById(R.id.i_btn_pop_fashion).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.i_btn_pop_fashion).setVisibility(View.GONE);
        }

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebookplanet && !ifHideSideFunc) {
        	btnIV = (ImageView)findViewById(R.id.i_btn_pop_planet_fashion);
        	btnPath = PC_ItemFolderPolicy.profileBtnPath("btn_stylebook_pl");
        	cacheManager.findFromLocal(btnPath, btnIV, false);
        	findViewById(R.id.i_btn_pop_planet_fashion).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.i_btn_pop_planet_fashion).setVisibility(View.GONE);
        }


		// userData2 must hold a UserColonianIdSet, or this cast throws. Its userId is compared
		// with the viewer's mid to choose the image source.
		idSet = (UserColonianIdSet) userData2;

		textNickname.setText(info.nickname);

		// The badge sizes below are fractions of screen width: at 1080 px the icon is 53x57 px
		// with 10 px right padding.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        ImageView iv = (ImageView) findViewById(R.id.i_img_ico_tomo);
		if (info.isFriendStatusFriend()) {
			iv.setImageResource(R.drawable.icn_poketomo);
			iv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rllp.width = (int) (x_px * 0.0496);
			rllp.height = (int) (x_px * 0.0531);
			iv.setLayoutParams(rllp);
			iv.setPadding(0, 0, (int) (x_px * 0.0109), 0);
		} else {
			iv.setVisibility(View.GONE);
		}

		// Uses the same ImageView as the friend badge, so a non-empty fbid shows the Facebook icon
		// even for a friend.
		if (info.fbid != null && !info.fbid.equals("")) {
			iv.setImageResource(R.drawable.icn_facebook);
			iv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rllp.width = (int) (x_px * 0.0496);
			rllp.height = (int) (x_px * 0.0531);
			iv.setLayoutParams(rllp);
			iv.setPadding(0, 0, (int) (x_px * 0.0109), 0);
		}

		isMyPlanet = data.getBoolean(DATA_KEY_B_MY_PLANET, false);
		DebugManager.printLog("debug03", "isVisitRoom : " + isMyPlanet);
		// A profile of only whitespace counts as empty; info.profile must not be null, since trim
		// is called on it.
		if (!info.profile.trim().equals("")) {
			editProfile.setText(info.profile);
		} else {
			if (data.getBoolean(DATA_KEY_B_FROM_LAYER, false))
				editProfile.setText(R.string.m_nothing_profile_message_mine);
			else
				editProfile.setText(R.string.m_nothing_profile_message);
		}

		// Star sign icons are consecutive drawables starting from the first sign
		int cid = info.starsignid - 1;
		// For example, starsignid 3 gives offset 2, so bgi_prof_s01 + 2 is used.
		rmpManager.addSrcBitmap(R.id.i_img_constellation, R.drawable.bgi_prof_s01 + cid);
		((TextView) findViewById(R.id.i_txt_constellation)).setText(info.starsignname);

		TextView txtLevel = ((TextView) findViewById(R.id.i_txt_lv));

		// Gray "Lv." prefix
		SpannableStringBuilder sp = new SpannableStringBuilder("Lv.   " + info.lv);
		// The span covers indices 0 to 3, exactly "Lv."; the three spaces and the level keep the
		// default color, so level 12 reads "Lv.   12".
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtLevel.setText(sp);

		((TextView) findViewById(R.id.i_txt_treename)).setText(info.treeitemname);

		// Invite code; tapping it copies it to the clipboard
		if (info.invitecode != null && info.invitecode.length() > 0) {
			((TextView) findViewById(R.id.i_txt_code)).setText(getString(R.string.l_profile_code, info.invitecode));
			// The click listener is attached only when a code is shown; the dialog's onClick
			// routes it to onMyCodeClick.
			findViewById(R.id.i_txt_code).setOnClickListener(this);
		} else {
			((TextView) findViewById(R.id.i_txt_code)).setVisibility(View.GONE);
		}

		ImageView imgTree = ((ImageView) findViewById(R.id.i_img_tree));
	    // The tree image path is built from the numeric tree item number and loaded without the
	    // memory cache.
	    cacheManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathTree(String.valueOf(info.treeitemno)), imgTree, null);

		ImageView ivbody = (ImageView) findViewById(R.id.i_img_fullbody);
		// The placeholder is registered through rmpManager before loading starts, so something is
		// shown until the real image arrives.
		rmpManager.addSrcBitmap(ivbody, R.drawable.ico_na_profile);
	    int mid = PocketColonyDirector.getInstance().getMyMid();
	    // The viewer's own image comes from the cache manager. Any other user's image loads by
	    // URL, with the placeholder shown while loading, on failure and for an empty URI, and is
	    // not kept in the memory cache.
	    if (idSet.userId == mid) {
	    	cacheManager.getMyProfileImage("profile", ivbody);
	    } else {
	    	DisplayImageOptions displayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
					.showImageForEmptyUri(R.drawable.ico_na_profile)
					.showImageOnFail(R.drawable.ico_na_profile)
					.showImageOnLoading(R.drawable.ico_na_profile)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(false)
					.build();
	    	String uri = ProfileImgUtil.getUrl(idSet.userId, "profile");
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	    	imageLoader.displayImage(uri, ivbody, displayImageOptions);
	    }

		setupBottomButtons(mdir);
		setupBlockButton(mdir);
	}

	/**
	 * A null director falls back to the singleton. The left artwork matches leftButtonListener's
	 * branches, and the center button is always the bulletin board. On the right, another user's
	 * profile offers their room only when the viewer is outside their own room, the current room
	 * owner is this user and the place type is planet; every other case offers a planet, or entry
	 * to the own room when the viewer is on their own planet.
	 */
	private void setupBottomButtons(PocketColonyDirector dir) {
		if (dir == null) {
			dir = PocketColonyDirector.getInstance();
		}

		Button left = ((Button) findViewById(R.id.i_btn_left));
		Button center = ((Button) findViewById(R.id.i_btn_center));
		Button right = ((Button) findViewById(R.id.i_btn_right));

		if (dir.isMyId(info.mid)) {
			left.setBackgroundResource(R.drawable.btn_profile_editprofile_x);

		} else {
			if (info.isFriendStatusFriend()) {
				left.setBackgroundResource(R.drawable.btn_profile_chat_x);
			} else if (info.isFriendStatusNone()
					|| info.isFriendStausSupend()) {
				left.setBackgroundResource(R.drawable.btn_profile_friend_request_x);
			} else if (info.isFriendStatusFollow()) {
				left.setBackgroundResource(R.drawable.btn_profile_cancelrequest_x);
			} else if (info.isFriendStatusFollower()) {
				left.setBackgroundResource(R.drawable.btn_profile_approve_x);
			} else {
				// Used when the friend status matches none of the checks; leftButtonListener then
				// does nothing on tap.
				left.setBackgroundResource(R.drawable.btn_profile_editprofile_x);
			}
		}

		if (dir.isMyId(info.mid)) {
			center.setBackgroundResource(R.drawable.btn_profile_bulletin_x);

		} else {
			center.setBackgroundResource(R.drawable.btn_profile_bulletin_x);
		}

		if (dir.isMyRoom() && dir.isMyId(info.mid)) {
			if (dir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
				right.setBackgroundResource(R.drawable.btn_profile_enterroom_x);
				right.setOnClickListener(rightButtonToRoomListener);
			} else if (dir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
				right.setBackgroundResource(R.drawable.btn_profile_myplenet_x);
				right.setOnClickListener(rightButtonToPlanetListener);
			} else {
				right.setBackgroundResource(R.drawable.btn_profile_myplenet_x);
				right.setOnClickListener(rightButtonToPlanetListener);
			}
		} else if (!dir.isMyRoom() && dir.isMyId(info.mid)) {
			right.setBackgroundResource(R.drawable.btn_profile_myplenet_x);
			right.setOnClickListener(rightButtonToPlanetListener);
		} else if (dir.isMyRoom() && !dir.isMyId(info.mid)) {
			right.setBackgroundResource(R.drawable.btn_profile_visit_plenet_x);
			right.setOnClickListener(rightButtonToPlanetListener);
		} else if (!dir.isMyRoom() && dir.getRoomMid() != info.mid) {
			right.setBackgroundResource(R.drawable.btn_profile_visit_plenet_x);
			right.setOnClickListener(rightButtonToPlanetListener);
		} else if (!dir.isMyRoom() && dir.getRoomMid() == info.mid
				&& dir.getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
			right.setBackgroundResource(R.drawable.btn_profile_visit_plenet_x);
			right.setOnClickListener(rightButtonToPlanetListener);
		} else {
			right.setBackgroundResource(R.drawable.btn_profile_visit_room_x);
			right.setOnClickListener(rightButtonToRoomListener);
		}

	}

	/**
	 * Artwork matches blockButtonListener: own profile shows the blocked list, a blocked user
	 * shows unblock, anyone else shows block.
	 */
	private void setupBlockButton(PocketColonyDirector dir) {
		if (dir == null) {
			dir = PocketColonyDirector.getInstance();
		}

		Button i_btn_block = ((Button) findViewById(R.id.btn_block));

		if (dir.getMyMid() == info.mid) {
			i_btn_block.setBackgroundResource(R.drawable.btn_profile_blockedlist_x);
		} else if (info.isBlock()) {
			i_btn_block.setBackgroundResource(R.drawable.btn_profile_unblock_x);
		} else {
			i_btn_block.setBackgroundResource(R.drawable.btn_profile_block_x);
		}
	}

	@Override
	public void finalize() {
	}

	/**
	 * Both the package-manager camera feature and a nonzero count from the legacy Camera API are
	 * required.
	 */
	private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
        	if( Camera.getNumberOfCameras() > 0 ){
        		return true;
        	}
        }
        return false;
    }

	/**
	 * Dismisses first, then opens the one-to-one chat with idSet.userId as the partner and the
	 * profile's nickname and friend status.
	 */
	private void sendMinimail() {
		dismiss();
		FriendM.FriendItem friendList = new FriendM.FriendItem();
        friendList.mid = idSet.userId;
        friendList.nickname = info.nickname;
        friendList.friendstatus = info.friendstatus;

        Context context = getContext();
		Intent intent = OneToOneTalkActivity.newIntent(context, friendList);
		context.startActivity(intent);
	}

	/**
	 * Copies the profile fields the follow-message screen needs, plays the click sound and starts
	 * it for a result with request code 5, handled by the owner activity.
	 */
	private void sendRequestFriend() {

		FriendM.FriendItem friend = new FriendM.FriendItem();
		friend.mid = info.mid;
		friend.friendstatus = info.friendstatus;
		friend.nickname = info.nickname;
		friend.starsignid = info.starsignid;
		friend.starsignname = info.starsignname;

		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

		Intent intent = new Intent(getOwnerActivity(), InputFollowMessageActivity.class);
		intent.putExtra("ba_user_info", friend);
		getOwnerActivity().startActivityForResult(intent, 5);
		dismiss();
	}

	/**
	 * Unfollows idSet.userId. The completion callback moves onto the UI thread before touching
	 * views, hides the loading indicator and shows success or the server error. This popup is not
	 * dismissed here, unlike in sendRequestAllow.
	 */
	private void sendRequestFriendCancel() {
		final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();

		FriendThread.unFollow(idSet.userId, new PocketColonyListener(getOwnerActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {

				getOwnerActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.showLoading(false, null);

						Bundle data;

				        if (result.isSuccess()) {
				        	// On success the dialog listener, when set, receives FRIEND_FOLLOW
				        	// with both user-data values so the caller can refresh its own state.
				        	if (mOnCommonDialogListener != null) {
								mOnCommonDialogListener.onDialogEvent(
										OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW,
										userData, userData2);
							}

				        	refreshProfileDialog();

				            data = NotificationDialog.makeBundle(
				            		getString(R.string.m_friend_deleting_request),
				            		getString(R.string.m_friend_request_delete),
									1);
				        } else {
				        	data = NotificationDialog.makeBundle("",
				        			ErrorMessageUtil.makeErrorMessage(result));
				        }

				        if (!getOwnerActivity().isFinishing()) {
			    			getOwnerActivity().showDialog(DID_NOTIFICATION, data);
			    		}
					}
				});
			}
		});

		// The loading indicator is started after the request is queued; the completion runnable
		// turns it off.
		activity.showLoading(true, getString(R.string.m_friend_request_deleting));
	}

	/**
	 * Follows back the user in userData2, which turns a follower into a friend. The popup is
	 * dismissed right after the request starts, and the result appears as a notification on the
	 * owner activity.
	 */
	private void sendRequestAllow() {
		final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();
		int partnerMid = ((UserColonianIdSet) userData2).userId;

		FriendThread.follow(partnerMid, new PocketColonyListener(getOwnerActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {

				getOwnerActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.showLoading(false, null);

						Bundle data;

				        if (result.isSuccess()) {
				        	if (mOnCommonDialogListener != null) {
								mOnCommonDialogListener.onDialogEvent(
										OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW,
										userData, userData2);
							}

				        	refreshProfileDialog();

				            data = NotificationDialog.makeBundle(
				            		getString(R.string.l_accept_received_request),
				            		getString(R.string.m_became_friend),
									1);

				             // When the loaded room belongs to the user in userData and harvesting
				             // was off while the tree still has food, harvesting is enabled and
				             // the planet is marked as a friend's.
				             if (PocketColonyDirector.getInstance().getRoomMid() == userData) {
				            	 if (!PocketColonyDirector.getInstance().getCanHarvest() && PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {
				            		 PocketColonyDirector.getInstance().setCanHarvest(true);
				            		 PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
				            		 // Notify the native side that the relationship changed
				            		 String str = "{\"data\":{\"isFriend\":true}}";
				    				 // The native layer is given the JSON flag through the
				    				 // relationship-changed set id.
				    				 JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), str);
				            	}
				            }
				        } else {
				        	data	= NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage(result));
				        }

				        if (!getOwnerActivity().isFinishing()) {
			    			getOwnerActivity().showDialog(DID_NOTIFICATION, data);
			    		}
					}
				});
			}
		});



		activity.showLoading(true, getString(R.string.m_friend_sending_friend));
		dismiss();
	}

	private void refreshProfileDialog() {
		IAbsoluteActivity mActivity = (IAbsoluteActivity) getOwnerActivity();
	}

    /**
     * Uses two scalings: fractions of screen width (x_px) and design pixels times a 640-based
     * factor (SC_FACTOR is the same ratio as mFactorSW, as a float). At 1080 px the popup frame is
     * 1080 * 0.9875 = 1066.5, cast to 1066 px wide.
     */
    private void fitLayout() {
    	int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
    	float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        {
        	FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_pop_profile);
    		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
    		vglp.width = (int) (x_px * 0.9875);
    		fl.setLayoutParams(vglp);
        }

        {
    		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_pop);
    		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
    		fllp.setMargins(0, (int) (x_px * 0.0281), 0, 0);
    		ll.setLayoutParams(fllp);
        }

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_center_header), (int) (90 * mFactorSW),
                (int) (3 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (500 * mFactorSW),
                (int) (60 * mFactorSW));

        {
        	FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_constellation);
        	LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        	lllp.width = (int) (x_px * 0.38);
        	fl.setLayoutParams(lllp);

        	TextView tv = (TextView) findViewById(R.id.i_txt_constellation);
        	tv.setPadding((int) (x_px * 0.07), 0, (int) (x_px * 0.02), 0);
        	FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        	fllp.width = (int) (x_px * 0.3281);
        	fllp.height = (int) (x_px * 0.0625);
        	fllp.setMargins((int) (x_px * 0.0406), (int) (x_px * 0.0094), (int) (x_px * 0.01), 0);
        	tv.setLayoutParams(fllp);
        	// Base font size: 1080 * 0.039 = 42 px on a 1080 px screen; the level and comment text
        	// use the same size.
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.0));

        	ImageView iv = (ImageView) findViewById(R.id.i_img_constellation);
        	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        	flp.width = (int) (x_px * 0.0813);
        	flp.height = (int) (x_px * 0.0813);
        	iv.setLayoutParams(flp);
        }

		{
			TextView tv = (TextView) findViewById(R.id.i_txt_lv);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.0));

	    	LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
	    	lllp.width = (int) (x_px * 0.1938);
	    	lllp.height = (int) (x_px * 0.0625);
	    	tv.setLayoutParams(lllp);

        }
        {
        	ImageView iv = (ImageView) findViewById(R.id.i_img_hill);
        	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        	flp.width = (int) (x_px * 0.9);
        	flp.height = (int) (x_px * 0.1719);
        	iv.setLayoutParams(flp);

        	ImageView iv2 = (ImageView) findViewById(R.id.i_img_tree);
        	FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) iv2.getLayoutParams();
        	flp2.width = (int) (x_px * 0.4375);
        	flp2.height = (int) (x_px * 0.4375);
        	iv2.setLayoutParams(flp2);

            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_tree), LayoutUtil.NONE_PARAM,
                    (int) (30 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
        }

        {
        	ImageView iv = (ImageView) findViewById(R.id.i_img_fullbody);
        	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        	flp.width = (int) (x_px * 0.664);
        	flp.height = (int) (x_px * 0.575);
        	iv.setLayoutParams(flp);

        	EditText et = (EditText) findViewById(R.id.i_txt_comment);
        	et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.0));
        	LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) et.getLayoutParams();
        	lllp.width = (int) (x_px * 0.688);
        	lllp.height = (int) (x_px * 0.322);
        	lllp.setMargins((int) (x_px * 0.0238), (int) (x_px * 0.0183), 0, (int) (x_px * 0.0229));
        	et.setLayoutParams(lllp);
        	et.setPadding((int) (x_px * 0.02), (int) (x_px * 0.02), (int) (x_px * 0.02), (int) (x_px * 0.02));
        }

		{
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_block), (int) (2 * mFactorSW),
                    LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (118 * mFactorSW),
                    (int) (110 * mFactorSW));

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_left), (int) (1 * mFactorSW),
                    LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (162 * mFactorSW),
                    (int) (110 * mFactorSW));

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_center), (int) (162 * mFactorSW),
                    (int) (110 * mFactorSW));

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_right), (int) (1 * mFactorSW),
                    LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (163 * mFactorSW),
                    (int) (110 * mFactorSW));
        }

		{
			TextView tv = (TextView) findViewById(R.id.i_txt_code);
			// The code text is 0.9 of the base size: 1080 * 0.039 * 0.9 = 37.9, cast to 37 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9));
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lllp.setMargins((int) (x_px * 0.0238), 0, 0, 0);
			tv.setLayoutParams(lllp);
		}
		TextView tv = (TextView) findViewById(R.id.i_txt_name);
		// The nickname is 1.4 times the base: 1080 * 0.039 * 1.4 = 58.97, cast to 58 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.4));

		{
			TextView tv2 = (TextView) findViewById(R.id.i_txt_treename);
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tv2.getLayoutParams();
			lllp.width = (int) (x_px * 0.688);
			lllp.height = (int) (x_px * 0.0625);
			lllp.setMargins((int) (x_px * 0.0238), 0, 0, 0);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9));
			tv2.setPadding((int) (x_px * 0.0735), 0, 0, 0);
		}
		// For own and friend profiles, the camera size set here is later replaced by the size
		// prepare sets.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_pop_camera), LayoutUtil.NONE_PARAM,
                (int) (362 * SC_FACTOR), (int) (16 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (124 * SC_FACTOR),
                (int) (110 * SC_FACTOR));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_pop_fashion), LayoutUtil.NONE_PARAM,
                (int) (510 * SC_FACTOR), (int) (16 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (120 * SC_FACTOR),
                (int) (91 * SC_FACTOR));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_pop_planet_fashion), LayoutUtil.NONE_PARAM,
                (int) (620 * SC_FACTOR), (int) (16 * SC_FACTOR), LayoutUtil.NONE_PARAM, (int) (120 * SC_FACTOR),
                (int) (91 * SC_FACTOR));
    }

    /**
     * Runs before fitLayout in the constructor and sizes the popup shell in design pixels: the
     * 610x860 frame becomes 1029x1451 px at 1080 px width.
     */
    private void fitLayoutBg() {
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (610 * mFactorSW),
				(int) (860 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_name), (int) (610 * mFactorSW),
				(int) (56 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (68 * mFactorSW),
				(int) (68 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_center), (int) (4 * mFactorSW),
				(int) (0 * mFactorSW), (int) (4 * mFactorSW), LayoutUtil.NONE_PARAM,
				(int) (602 * mFactorSW), (int) (694 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_bottom_btn),
				(int) (610 * mFactorSW), (int) (110 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_line),
				(int) (603 * mFactorSW), (int) (2 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_middle), LayoutUtil.NONE_PARAM,
				(int) (322 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
	}

    /**
     * Clears any previous manager first, so a repeated prepare does not keep the old bitmaps
     * alive. The new manager is bound to this dialog's window.
     */
    private void loadBitmap() {
    	if(rmpManager!=null){
    		rmpManager.clear();
    		rmpManager = null;
    	}

    	rmpManager = new RmpManager(getContext(), getWindow());

    	// Each row pairs a view id with the drawable used as that view's background.
    	int[][] a = new int[][] {
    			{R.id.i_txt_constellation, R.drawable.bgi_prof_starsign},
    			{R.id.i_txt_lv, R.drawable.bgi_prof_level},
    			{R.id.i_txt_treename, R.drawable.bg_profile_tree},
    			{R.id.i_txt_comment, R.drawable.bg_profile_naiyo}
    	};

    	rmpManager.addBackgroundBitmaps(a);
    }

	/**
	 * Only the invite-code view uses this dialog as its click listener; other ids fall through.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.i_txt_code:
			onMyCodeClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the invite code to the clipboard and confirms on the owner activity, which must be
	 * non-null here.
	 */
	private void onMyCodeClick() {
		String myCode = info.invitecode;
		ClipboardUtil.setText(getContext(), myCode);
		Bundle data = NotificationDialog.makeBundle("",
				getString(R.string.p_setting_mycode_3));
		if (!owner.isFinishing()) {
			owner.showDialog(DID_NOTIFICATION, data);
		}
	}

	/**
	 * Downloads a full-body image from the URL set through setImageUrl, which must be called
	 * before start. It swaps the result into abitmap and asks uiHandler to redraw.
	 */
	private class ImageLoadingThread extends Thread {
    	private String url;

    	public void setImageUrl(String url) {
    		this.url = url;
    	}

    	@Override
    	public void run() {
    		InputStream is = null;

    		try {
		    	URL newurl = new URL(url);
		    	is = newurl.openConnection().getInputStream();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

    		if (is != null) {
    			// The old bitmap is recycled and nulled before decoding, so a failed decode leaves
    			// abitmap null; uiHandler then skips the redraw.
    			if (abitmap != null) {
    				ImageView ivbody = (ImageView) findViewById(R.id.i_img_fullbody);
    				if (ivbody != null) {
    					ivbody.setImageBitmap(null);
    					ivbody.setImageDrawable(null);
    				}
    				abitmap.recycle();
    				abitmap = null;
    			}

    			Bitmap bit = BitmapFactory.decodeStream(is);

    			if(bit != null) {
    				abitmap = bit;
    			}
    			uiHandler.sendEmptyMessage(1);
    		}

    	}
    }

	/**
	 * Serializable holder for the user id passed to the dialog.
	 */
	public static class UserColonianIdSet implements Serializable {
		/**
		 * serialVersionUID.
		 */
		private static final long serialVersionUID = 1188690781769760912L;
		/**
		 * userId
		 */
		public int userId;

		/**
		 * constructor
		 */
		public UserColonianIdSet(int userId) {
			// Serializable so it can travel in a bundle. prepare reads userData2 as this type, and
			// its userId drives the image source, chat, unfollow and follow-back.
			this.userId = userId;
		}
	}

}
