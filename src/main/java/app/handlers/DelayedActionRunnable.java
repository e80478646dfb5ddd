/*
 * Sleeps on the thread that runs it, so it must run off the UI thread; resetViews is then posted
 * to the UI thread.
 */
package app.handlers;

import cz.calnora.eudccreader.ActivityMain;

/**
 * Waits the given number of seconds, then clears the result from the main screen.
 */
public class DelayedActionRunnable implements Runnable
{
	public final ActivityMain activity;
	public final int seconds;

	public DelayedActionRunnable(ActivityMain activity, int seconds)
	{
		this.activity = activity;
		this.seconds = seconds;
	}

	@Override public void run()
	{
		try
		{
			// An interrupt only cuts the wait short; the views are still reset.
			Thread.sleep(seconds * 1000L);
		}
		catch (InterruptedException ignored)
		{
		}
		activity.runOnUiThread(activity::resetViews);
	}
}
