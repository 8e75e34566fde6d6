/*
 * showMe packs the message's fuid, mailid, own-message flag and text into fragment arguments and
 * sets the caller as the target fragment. onCreateDialog shows the text as the title and builds
 * the menu from mItems, whose order matches the list rows. onItemClick maps the tapped row back
 * through mItems. It either copies the text or reports the removal to the target, and then
 * dismisses.
 */
package jp.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.R;

/**
 * Menu for a long-pressed message: copy its text, and for one's own message, remove it. Remove
 * returns Activity.RESULT_OK with "arg_param_fuid" and "arg_param_mailid" to the target fragment.
 */
public class MessageLongClickDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = MessageLongClickDialogFragment.class.getSimpleName();
	public static final String ARG_PARAM_FUID = "arg_param_fuid";
	public static final String ARG_PARAM_MAILID = "arg_param_mailid";
	private static final String ARG_PARAM_ITSME = "arg_param_itsme";
	private static final String ARG_PARAM_TEXT = "arg_param_text";

	/**
	 * String resource ids of the menu rows, in row order; a row's position is its index here.
	 */
	private ArrayList<Integer> mItems = new ArrayList<Integer>();

	public static void showMe(FragmentManager fm, Fragment target, int requestCode, int fuid, long mailid, boolean itsme, CharSequence text) {
		MessageLongClickDialogFragment fragment = new MessageLongClickDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM_FUID, fuid);
		args.putLong(ARG_PARAM_MAILID, mailid);
		args.putBoolean(ARG_PARAM_ITSME, itsme);
		args.putCharSequence(ARG_PARAM_TEXT, text);
		fragment.setArguments(args);
		fragment.setTargetFragment(target, requestCode);
		fragment.show(fm, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_message_long_click);
		((TextView) dialog.findViewById(R.id.title_text_view)).setText(getArguments().getCharSequence(ARG_PARAM_TEXT));

		// Cleared so that the menu is rebuilt from scratch each time the dialog is created.
		mItems.clear();
		// Copy is always row 0. Remove is row 1, and it appears only for one's own message.
		mItems.add(android.R.string.copy);
		if (getArguments().getBoolean(ARG_PARAM_ITSME)) {
			mItems.add(R.string.l_common_remove_confirm);
		}
		ArrayList<String> labels = new ArrayList<String>();
		for (int resId : mItems) {
			// Labels are resolved in the same order as mItems, so position p shows the text of
			// mItems.get(p).
			labels.add(getString(resId));
		}
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fragment_dialog_message_long_click_list_item, labels));
		list.setOnItemClickListener(this);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle args = getArguments();
		// mItems.get returns an Integer, which is unboxed for the comparison with the resource id.
		if (mItems.get(position) == android.R.string.copy) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is empty; only the message text is placed on the clipboard.
			clipboard.setPrimaryClip(ClipData.newPlainText("", args.getCharSequence(ARG_PARAM_TEXT)));
		} else if (getTargetFragment() != null) {
			Intent data = new Intent();
			// The ids go back under the same keys they were passed in with, so the target reads
			// ARG_PARAM_FUID and ARG_PARAM_MAILID from the data intent.
			data.putExtra(ARG_PARAM_FUID, args.getInt(ARG_PARAM_FUID));
			data.putExtra(ARG_PARAM_MAILID, args.getLong(ARG_PARAM_MAILID));
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
		dismiss();
	}
}
