/*
 * Backs a list of friends who can be asked for help. Each row shows a friend's nickname and
 * profile picture, plus either a checkbox or a countdown until the friend can be asked again. The
 * model's fblist is read by index, and a trailing entry flagged ui_loader stands for more data.
 * Drawing that entry asks the activity for the next page, and listPageLoader later swaps in the
 * results on the UI thread. Row taps flip getSticked on the shared friend objects, and haveSticked
 * scans those flags to drive the activity's button.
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
import java.util.concurrent.TimeUnit;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.FBAskForHelpActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.facebook.FBHelpTargetM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.view.PortraitView;

public class FBAskForHelpAdapter extends BaseAdapter {

	/**
	 * アイテムの種類
	 */
	private static final int TYPE_MAX_COUNT = 2;
	private static final int TYPE_ITEM_WITH_HEAD = 0;
	private static final int TYPE_ITEM = 1;

	protected Activity activity;
	protected LayoutInflater inflater;
	protected ImageCacheManager cacheManager;
	protected FriendsListHandler listHandler;
	protected FBHelpTargetM friendsList;
	/**
	 * Set under the adapter's lock when the loader row is drawn and cleared in listPageLoader, so
	 * repeated draws of that row start no extra fetch while one is pending.
	 */
	protected boolean isLoadingNextPage;
	/**
	 * When false, rows get no click listener, so checkboxes are shown but cannot be toggled.
	 */
	protected boolean sendRequestFB;

	/**
	 * Scratch fields that fitViewLayout reuses for every row it sizes.
	 */
	private LinearLayout ll;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private RelativeLayout rl;
	private TextView tv;
	private Button btn;
	private FrameLayout fl;
	// Scale factor relative to a 640px-wide screen
	private double SCR_WIDTH = 0;

	private FBAskForHelpActivity handler;

	protected ArrayList<String> checkList = new ArrayList<String>();

	/**
	 * Reset to the empty checkbox whenever any row is unticked; ticking a row leaves it alone.
	 */
	public ImageView imageViewSpecial = null;

	public FBAskForHelpAdapter(Activity context, FBHelpTargetM friendsList, ImageCacheManager cacheManager,
			AbstractBaseListUIHandler listHandler, boolean sendRequestFB, FBAskForHelpActivity handler,
			ImageView imageViewSpecial) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = context;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = (FriendsListHandler) listHandler;
		this.sendRequestFB = sendRequestFB;
		this.imageViewSpecial = imageViewSpecial;
		// The cast to double keeps the fraction; for example, a 1080-pixel-wide screen gives 1080
		// / 640 = 1.6875, where integer division would give 1.
		this.SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(activity).screenWidth / 640;
		this.handler = handler;
	}

	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count includes the trailing loader entry when one is present.
		if (friendsList == null || friendsList.fblist == null || friendsList.fblist.size() == 0)
			return 0;

		return friendsList.fblist.size();
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {

		if (friendsList == null || friendsList.fblist == null || friendsList.fblist.size() == 0)
			return null;

		return friendsList.fblist.get(position);
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		if (friendsList == null || friendsList.fblist == null || friendsList.fblist.size() == 0)
			return 0;

		return Long.valueOf(friendsList.fblist.get(position).fbid);
	}

	/*
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.itm_fb_friends_askforhelp, parent, false);
			// Sizing runs only on fresh inflation; recycled views keep the sizes they were given
			// here.
			fitViewLayout(vi);
		}

		final FBHelpTargetM.FBFriend friend = (FBHelpTargetM.FBFriend) FBAskForHelpAdapter.this.getItem(position);

		if (friend.ui_loader) {
			vi.setOnClickListener(null);
			// The check and the set happen under the same monitor that listPageLoader uses to
			// clear the flag, so two draws cannot both pass the check.
			synchronized (FBAskForHelpAdapter.this) {
				vi.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				vi.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				if (isLoadingNextPage) {
					// If you are already loading the next page, you will not
					// need to do anything
					return vi;
				}
				isLoadingNextPage = true;
			}
			// Called outside the lock; the fetch result comes back through listPageLoader.
			loadNextPage();
		} else {

			// Show relevant layouts
			vi.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			vi.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			TextView i_txt_nickname = ((TextView) vi.findViewById(R.id.i_txt_nickname));
			i_txt_nickname.setText(FbUtil.getUINickname(friend));

			// A friend can be asked once the list's currentTime has reached friend.time; otherwise
			// a countdown replaces the checkbox.
			if (canRequest(friendsList.currentTime, friend.time)) {
				vi.findViewById(R.id.i_img_checkbox).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.i_img_help_complete).setVisibility(View.GONE);
				vi.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
			} else {
				vi.findViewById(R.id.i_img_checkbox).setVisibility(View.GONE);
				vi.findViewById(R.id.i_img_help_complete).setVisibility(View.VISIBLE);

				// Positive here because canRequest failed. Dividing by 1000 turns milliseconds
				// into seconds; for example, 90061000 ms gives 90061 s and the text "1:1:1:1
				// left".
				long diffTime = friend.time - friendsList.currentTime;
				TextView i_txt_time = ((TextView) vi.findViewById(R.id.i_txt_comment));
				i_txt_time.setText(getTimeLeft(diffTime / 1000) + " left");
				i_txt_time.setVisibility(View.VISIBLE);
			}

			// Set profile images
			PortraitView imgProfile = (PortraitView) vi.findViewById(R.id.i_img_profile);
			ImageCacheManager.getInstance(activity).getFromUrl(
					ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
					imgProfile.getPortraitImageView());
			imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setFriend(false);
			// Marks the friend as having had its profile image requested.
			friend.getProfile = true;

			final ImageView iv = (ImageView) vi.findViewById(R.id.i_img_checkbox);

			// Recycled views may carry another friend's checkbox image, so it is set from
			// getSticked on every draw.
			if (!friend.getSticked) {
				iv.setImageResource(R.drawable.bg_empty_chbx);
			} else {
				iv.setImageResource(R.drawable.bg_chbx);
			}

			// The listener captures this row's friend and checkbox view, so a tap changes only
			// that friend's flag.
			if (this.sendRequestFB) {
				vi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!friend.getSticked) {
							friend.getSticked = true;
							iv.setImageResource(R.drawable.bg_chbx);
						} else {
							friend.getSticked = false;
							iv.setImageResource(R.drawable.bg_empty_chbx);
							// Only unticking touches imageViewSpecial; it is cleared to the empty
							// checkbox and redrawn on the UI thread.
							imageViewSpecial.setImageResource(R.drawable.bg_empty_chbx);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									imageViewSpecial.invalidate();
								}
							});
						}
						// The button is set disabled while any friend is ticked and enabled when
						// none are, as the calls below pass.
						if (haveSticked()) {
							((FBAskForHelpActivity) activity).setButtonEnable(false);
						} else {
							((FBAskForHelpActivity) activity).setButtonEnable(true);
						}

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

		return vi;
	}

	public boolean haveSticked() {
		// Scans the whole list, including any loader entry, and stops at the first ticked friend.
		for (FBHelpTargetM.FBFriend f : friendsList.fblist) {
			if (f.getSticked)
				return true;
		}
		return false;
	}

	public String getTimeLeft(long seconds) {
		// Splits a count of seconds into day:hour:minute:second with no zero padding; each smaller
		// unit subtracts the larger unit's total. For example, 3725 gives 0:1:2:5.
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
		long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

		return String.valueOf(day) + ":" + String.valueOf(hours) + ":" + String.valueOf(minute) + ":"
				+ String.valueOf(second);
	}

	public boolean canRequest(long currentTime, long time) {
		// Equal times count as requestable.
		if ((currentTime - time) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Load the next page
	 */
	protected void loadNextPage() {
		// Load the next page
		handler.fetchFBFriendList(friendsList.rowno, listPageLoader, false);
	}

	/**
	 * Delegate when paging processing is completed
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(final JsonResultModel result) {
			// The list is changed and the adapter notified on the UI thread, where the list view
			// reads them.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (FBAskForHelpAdapter.this) {
						// Cleared first, under the same lock as in getView, so a later draw of a
						// loader row can fetch again.
						isLoadingNextPage = false;
					}

					try {
						// Delete loading objects
						friendsList.fblist.remove(friendsList.fblist.size() - 1);

						if (result.success) {
							FBHelpTargetM friendModel = (FBHelpTargetM) result.getResultData();

							// An early return inside the try still reaches the finally block, so
							// the list is refreshed without the loader row.
							if (friendModel == null)
								return;

							// The paging cursor moves forward so the next loadNextPage asks from
							// the new rowno.
							friendsList.rowno = friendModel.rowno;
							friendsList.totalcnt = friendModel.totalcnt;

							if (friendModel.fblist == null) {
								return;
							}

							// Add friend data to Adapter
							friendsList.fblist.addAll(friendModel.fblist);

							// More data remains, so append a loader item
							if (friendsList != null && friendsList.fblist != null
									&& friendModel.rowno > 0) {
								FBHelpTargetM.FBFriend blankModel = new FBHelpTargetM.FBFriend();
								blankModel.ui_loader = true;
								friendsList.fblist.add(blankModel);
							}
						}
					} finally {
						// Refresh the list
						notifyDataSetChanged();
					}
				}
			});
		}
	};

	/**
	 * Multiplies sizes laid out for a 640-pixel-wide design by SCR_WIDTH and truncates them to
	 * whole pixels. For example, at 1.6875 the 109-pixel row height becomes 183. Text sizes are
	 * set in raw pixels, so they scale with the screen width rather than with font settings.
	 */
	public void fitViewLayout(View convertView) {
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (SCR_WIDTH * 109);
		fllp.setMargins((int) (SCR_WIDTH * 10), 0, (int) (SCR_WIDTH * 10), 0);
		ll.setLayoutParams(fllp);

		PortraitView imgProfile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 86);
		lllp.height = (int) (SCR_WIDTH * 86);
		lllp.leftMargin = (int) (SCR_WIDTH * 10);
		imgProfile.setLayoutParams(lllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.topMargin = (int) (SCR_WIDTH * 15);
		rllp.leftMargin = (int) (SCR_WIDTH * 25);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));

		rl = (RelativeLayout) convertView.findViewById(R.id.i_lay_buttons);
		rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		rllp.height = (int) (SCR_WIDTH * 109);
		rllp.setMargins((int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 10), 0);
		rl.setLayoutParams(rllp);

		ImageView imgView = (ImageView) convertView.findViewById(R.id.i_img_checkbox);
		rllp = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		rllp.width = (int) (SCR_WIDTH * 54);
		rllp.topMargin = (int) (SCR_WIDTH * 13);
		rllp.height = (int) (SCR_WIDTH * 54);
		imgView.setLayoutParams(rllp);

		ImageView iv = (ImageView) convertView.findViewById(R.id.i_img_help_complete);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int) (SCR_WIDTH * 89);
		rllp.height = (int) (SCR_WIDTH * 77);
		iv.setLayoutParams(rllp);

		TextView tv2 = (TextView) convertView.findViewById(R.id.i_txt_comment);
		rllp = (RelativeLayout.LayoutParams) tv2.getLayoutParams();
		// Bounds are set before setCompoundDrawables because that call draws the icon at the
		// bounds already set on it. This gives a watch icon of 28 by 23 design pixels.
		Drawable dr2 = activity.getResources().getDrawable(R.drawable.icon_watch_s);
		dr2.setBounds(0, 0, (int) (SCR_WIDTH * 28), (int) (SCR_WIDTH * 23));
		tv2.setCompoundDrawables(dr2, null, null, null);
		tv2.setCompoundDrawablePadding((int) (SCR_WIDTH * 10));
		tv2.setLayoutParams(rllp);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 20));
	}
}
