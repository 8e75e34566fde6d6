/*
 * showMe keeps the message resource id in the fragment arguments and sets the caller as the target
 * with its request code. This lets onCreateDialog rebuild the AlertDialog after the fragment is
 * recreated.
 */
package jp.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.elbeza.minime.R;

/**
 * A notice with an OK button only. OK reports Activity.RESULT_OK to the target fragment under the
 * request code.
 */
public class NotificationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = NotificationDialogFragment.class.getSimpleName();
	private static final String ARG_MESSAGE_RES_ID = "arg_message_res_id";

	public static void showMe(FragmentManager fm, Fragment target, int requestCode, int messageResId) {
		NotificationDialogFragment fragment = new NotificationDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE_RES_ID, messageResId);
		fragment.setArguments(args);
		fragment.setTargetFragment(target, requestCode);
		fragment.show(fm, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getInt(ARG_MESSAGE_RES_ID))
				.setPositiveButton(R.string.l_confirm, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Fragment target = getTargetFragment();
		if (target != null) {
			// The button index in which is ignored; the result is always RESULT_OK with no data.
			// Cancelling with the back key bypasses onClick, so the target then gets nothing.
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}
}
