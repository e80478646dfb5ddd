/*
 * A dialog button handler that finishes the held activity whichever button was pressed, since
 * which is never checked.
 */
package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when the dialog's button is pressed.
 */
public class FinishActivityListener implements DialogInterface.OnClickListener
{
	public final Activity activity;

	public FinishActivityListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
