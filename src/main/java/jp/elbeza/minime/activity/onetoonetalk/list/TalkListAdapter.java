/*
 * A CursorAdapter over the talk list cursor. newView inflates the row layout, and bindView
 * converts the cursor's current row with TalkListRow.generateFromCursor and fills every view from
 * it. The mode applies to the whole adapter: changeMode stores it and redraws. bindView then shows
 * either the unread and arrow container or the delete button. Delete clicks go to the listener
 * with the row's message number.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListRow;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

/**
 * Rows of the talk list, read from the local talk_list table. In NORMAL mode a row shows the
 * unread count and an arrow; in EDIT mode it shows a delete button instead.
 */
public class TalkListAdapter extends CursorAdapter {

	public enum Mode {
		NORMAL, EDIT
	}

	public interface OnDeleteButtonClickListener {
		void onDeleteButtonClickListener(int msgid);
	}

	private LayoutInflater mLayoutInflater;
	private OnDeleteButtonClickListener mOnDeleteButtonClickListener;
	private Mode mMode = Mode.NORMAL;

	public TalkListAdapter(Context context, Cursor c, OnDeleteButtonClickListener listener) {
		// Flags 0 sets neither auto-requery nor a content observer, so the cursor is not requeried
		// when its data changes.
		super(context, c, 0);
		mLayoutInflater = LayoutInflater.from(context);
		mOnDeleteButtonClickListener = listener;
	}

	public void changeMode(Mode mode) {
		mMode = mode;
		// Rebinds the visible rows, so each one switches between the normal container and the
		// delete button.
		notifyDataSetChanged();
	}

	public Mode getCurrentMode() {
		return mMode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.fragment_talk_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// bindView also runs for recycled rows, so every view below is set on each call, including
		// its visibility.
		final TalkListRow row = TalkListRow.generateFromCursor(cursor);

		ImageView profile = ((PortraitView) view.findViewById(R.id.profile_image_view)).getPortraitImageView();
		// The portrait is chosen in this order. A retired friend gets the placeholder. Otherwise a
		// non-empty fbid picks the profile picture URL at normal size, and failing that, a URL is
		// built from mid.
		if (row.friendinfo.isRetired()) {
			profile.setImageResource(R.drawable.ico_na_body_thumb);
		} else if (!TextUtils.isEmpty(row.friendinfo.fbid)) {
			ImageCacheManager.getInstance(context).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(row.friendinfo.fbid, "normal"), profile);
		} else {
			// mid is narrowed to int for the URL helper.
			ImageCacheManager.getInstance(context).getFromUrl(ProfileImgUtil.getUrl((int) row.friendinfo.mid), profile);
		}
		((TextView) view.findViewById(R.id.name_text_view)).setText(row.friendinfo.nickname);
		((TextView) view.findViewById(R.id.comment_text_view)).setText(row.lmd);
		((TextView) view.findViewById(R.id.datetime_text_view)).setText(
				DateFormat.format(context.getString(R.string.onetoonetalk_talkroom_datetime_format), row.ut));

		TextView unread = (TextView) view.findViewById(R.id.unread_count_text_view);
		unread.setText(String.valueOf(row.nmc));
		// INVISIBLE keeps the badge's space when the count is 0 or less.
		unread.setVisibility(row.nmc > 0 ? View.VISIBLE : View.INVISIBLE);

		View deleteButton = view.findViewById(R.id.delete_button);
		view.findViewById(R.id.normal_mode_container).setVisibility(mMode == Mode.NORMAL ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(mMode == Mode.EDIT ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind and holds the row just bound, so a recycled button
		// never reports the message number of its previous row.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				if (mOnDeleteButtonClickListener != null) {
					// msgno is narrowed to int for the listener. With no listener, a click only
					// plays the sound.
					mOnDeleteButtonClickListener.onDeleteButtonClickListener((int) row.msgno);
				}
			}
		});
	}
}
