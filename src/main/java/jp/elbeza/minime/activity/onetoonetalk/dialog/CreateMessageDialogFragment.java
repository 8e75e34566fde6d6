/*
 * The caller becomes the target fragment along with its request code. The dialog is built in
 * onCreateDialog without a title bar, and either button sends its result straight to the target's
 * onActivityResult. No arguments are needed.
 */
package jp.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jp.elbeza.minime.R;

/**
 * Text input for a new one-to-one message. Send returns Activity.RESULT_OK with the text under
 * "bundle_message"; cancel returns Activity.RESULT_CANCELED.
 */
public class CreateMessageDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String TAG = CreateMessageDialogFragment.class.getSimpleName();
	public static final String BUNDLE_MESSAGE = "bundle_message";

	private EditText mMessageEditText;

	public static void showMe(FragmentManager fm, Fragment target, int requestCode) {
		CreateMessageDialogFragment fragment = new CreateMessageDialogFragment();
		fragment.setTargetFragment(target, requestCode);
		fragment.show(fm, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_create_message);
		// Kept for onClick, which reads the typed text at the moment send is pressed.
		mMessageEditText = (EditText) dialog.findViewById(R.id.create_message_edit_text);
		dialog.findViewById(R.id.send_button).setOnClickListener(this);
		dialog.findViewById(R.id.cancel_button).setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		Fragment target = getTargetFragment();
		if (target != null) {
			if (v.getId() == R.id.send_button) {
				Intent data = new Intent();
				// An empty field gives an empty string under BUNDLE_MESSAGE.
				data.putExtra(BUNDLE_MESSAGE, mMessageEditText.getText().toString());
				target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
			} else {
				target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
			}
		}
		// Dismisses even without a target, so the dialog never stays open after a click.
		// Cancelling with the back key bypasses onClick and reports nothing.
		dismiss();
	}
}
