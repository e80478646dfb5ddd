/*
 * Runs one of two main-screen tasks chosen by action; every nonzero value shows the empty result.
 */
package app.handlers;

import android.preference.PreferenceManager;

import cz.calnora.eudccreader.ActivityMain;
import cz.calnora.eudccreader.CertificateStore;

import org.json.JSONException;

/**
 * 0: loads the certificate list saved under "certificates" into the store; 1: shows "no certificate".
 */
public class ActionRunnable implements Runnable
{
	public final ActivityMain activity;
	public final int action;

	public ActionRunnable(ActivityMain activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	@Override public void run()
	{
		if (action == 0)
		{
			try
			{
				// A missing "certificates" entry passes null, which load ignores. Unreadable JSON
				// is swallowed, so the store keeps its previous list.
				CertificateStore.getInstance().load(PreferenceManager.getDefaultSharedPreferences(activity).getString("certificates", null));
			}
			catch (JSONException ignored)
			{
			}
		}
		else
		{
			activity.showCertificate(null);
		}
	}
}
