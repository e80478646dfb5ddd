/*
 * A Runnable that carries one payload to ActivityMain.showCertificate, so the result can be shown
 * by whatever thread or handler runs it.
 */
package app.handlers;

import cz.calnora.eudccreader.ActivityMain;
import cz.calnora.eudccreader.DccPayload;

/**
 * Shows a checked certificate on the main screen.
 */
public class ShowResultRunnable implements Runnable
{
	public final ActivityMain activity;
	public final DccPayload payload;

	public ShowResultRunnable(ActivityMain activity, DccPayload payload)
	{
		this.activity = activity;
		this.payload = payload;
	}

	@Override public void run()
	{
		activity.showCertificate(payload);
	}
}
