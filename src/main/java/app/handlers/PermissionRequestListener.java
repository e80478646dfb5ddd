/*
 * Repeats the permission request for the stored permissions. The answer arrives in the activity's
 * permission result callback under request code 1.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the permissions again (request code 1) from the rationale's action.
 */
public class PermissionRequestListener implements View.OnClickListener
{
	public final Activity activity;
	public final String[] permissions;

	public PermissionRequestListener(Activity activity, String[] permissions)
	{
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override public void onClick(View view)
	{
		ActivityCompat.requestPermissions(activity, permissions, 1);
	}
}
