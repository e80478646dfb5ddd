/*
 * Reads the stored "isFrontCamera" flag, which is false when it was never set.
 */
package app.handlers;

import android.content.Context;
import android.preference.PreferenceManager;

public class CameraPreferences
{
	public static boolean isFrontCamera(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFrontCamera", false);
	}
}
