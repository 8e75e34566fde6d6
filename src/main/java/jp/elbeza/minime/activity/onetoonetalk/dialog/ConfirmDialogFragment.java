/*
 * showMe stores the message and the delete flag as fragment arguments and sets the caller as the
 * target fragment, so both survive if the fragment is recreated. onCreateDialog rebuilds the
 * AlertDialog from those arguments. Each button click reports to the target through onClick, and
 * the AlertDialog then closes itself.
 */
package jp.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.elbeza.minime.R;

/**
 * OK / cancel confirmation. The clicked button (DialogInterface.BUTTON_POSITIVE, which equals
 * Activity.RESULT_OK, or BUTTON_NEGATIVE) goes to the target fragment's onActivityResult as the
 * result code.
 */
public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = ConfirmDialogFragment.class.getSimpleName();
	private static final String ARG_MESSAGE_RES_ID = "arg_message_res_id";
	private static final String ARG_IS_DELETE = "arg_is_delete";

	public static void showMe(FragmentManager fm, Fragment target, int requestCode, int messageResId) {
		showMe(fm, target, requestCode, messageResId, false);
	}

	/** With isDelete the positive button is labelled as a removal. */
	public static void showMe(FragmentManager fm, Fragment target, int requestCode, int messageResId, boolean isDelete) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE_RES_ID, messageResId);
		args.putBoolean(ARG_IS_DELETE, isDelete);
		fragment.setArguments(args);
		fragment.setTargetFragment(target, requestCode);
		fragment.show(fm, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The delete form changes only the positive label; the negative button is always cancel.
		int positive = args.getBoolean(ARG_IS_DELETE) ? R.string.l_common_remove_confirm : R.string.l_confirm;
		return new AlertDialog.Builder(getActivity())
				.setMessage(args.getInt(ARG_MESSAGE_RES_ID))
				.setPositiveButton(positive, this)
				.setNegativeButton(R.string.l_cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Fragment target = getTargetFragment();
		// Without a target, the click is dropped. Cancelling the dialog with the back key does not
		// reach onClick, so the target then gets no result.
		if (target != null) {
			target.onActivityResult(getTargetRequestCode(), which, null);
		}
	}
}
