/*
 * Builds the dialog from the fragment arguments, so it must be created with a Bundle holding them.
 * A missing key gives a null title or message, and OK only dismisses.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** A message dialog with an OK button showing the arguments "title" and "message". */
public class MessageDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
