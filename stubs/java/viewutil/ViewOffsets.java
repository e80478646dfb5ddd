package viewutil;

import android.view.View;

/**
 * Stand-in for the material view helper that reads a view's own elevation.
 */
public class ViewOffsets
{
	/** The view's elevation in pixels. */
	public static float getOffset(View view)
	{
		return view.getElevation();
	}
}
