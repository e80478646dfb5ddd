/*
 * Builds a progress dialog from the fragment arguments, which must be set before it is shown.
 */
package ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/** An indeterminate progress dialog showing the arguments "title" and "message". */
public class ProgressDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Not cancelable, so back and touches outside it do not close it; code must dismiss it.
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}
}
