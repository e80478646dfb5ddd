/*
 * Handles the main screen's buttons, choosing the work by the action code given at construction.
 * The light toggle flips the activity's lightOn flag and releases the preview's current camera
 * source. It then has the activity build a new source for the new flag and hands that source to
 * the preview to start. Settings first asks for a PIN when one is stored.
 */
package app.handlers;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import cz.calnora.camera.CameraSourcePreview;
import cz.calnora.eudccreader.ActivityMain;
import cz.calnora.eudccreader.ActivitySettings;
import cz.calnora.eudccreader.PinDialogFragment;

/**
 * The main screen's buttons: 0 light toggle, 1 settings, 2 back.
 */
public class ActionClickListener implements View.OnClickListener
{
	public final ActivityMain activity;
	public final int action;

	public ActionClickListener(ActivityMain activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	@Override public void onClick(View view)
	{
		switch (action)
		{
			case 0:
			{
				// Flipped before startCamera, which receives the new value.
				activity.lightOn = !activity.lightOn;
				CameraSourcePreview preview = activity.cameraPreview;
				// CameraController.release stops and frees the open camera before startCamera
				// builds a new source.
				if (preview.cameraSource != null)
				{
					preview.cameraSource.release();
				}
				activity.startCamera(activity.lightOn);
				try
				{
					preview.cameraSource = activity.cameraSource;
					preview.startRequested = true;
					preview.startIfReady();
				}
				catch (Exception exception)
				{
					// When the start fails, the new source is released and dropped from the
					// activity.
					activity.cameraSource.release();
					activity.cameraSource = null;
				}
				break;
			}
			case 1:
			{
				// A non-empty stored "pin" sends the user through the PIN dialog. With none
				// stored, settings open directly under request code 0 with a fade transition.
				if (!PreferenceManager.getDefaultSharedPreferences(activity).getString("pin", "").isEmpty())
				{
					new PinDialogFragment().show(activity.getSupportFragmentManager(), "pin");
				}
				else
				{
					activity.startActivityForResult(new Intent(activity, ActivitySettings.class), 0);
					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				break;
			}
			case 2:
			{
				activity.finish();
				break;
			}
		}
	}
}
