/*
 * Holds a SurfaceView and starts the CameraController only once a start has been requested and the
 * surface exists, whichever happens second. Callers set cameraSource and startRequested, then call
 * startIfReady. If the surface is not there yet, surfaceCreated calls startIfReady later. After a
 * start, the overlay gets the preview frame size under its lock.
 */
package cz.calnora.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a {@link SurfaceView}, below its other children (the graphic overlay).
 */
public class CameraSourcePreview extends ViewGroup
{
	public final SurfaceView surfaceView;
	public GraphicOverlay<?> overlay;
	public CameraController cameraSource;
	public boolean startRequested;
	public boolean surfaceAvailable;

	public CameraSourcePreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		addView(surfaceView);
	}

	/**
	 * Starts the camera once a start was requested and the surface exists.
	 */
	public void startIfReady() throws IOException
	{
		if (startRequested && surfaceAvailable)
		{
			// Throws IOException when no camera faces the requested side, and startRequested then
			// stays true.
			cameraSource.start(surfaceView.getHolder());
			if (overlay != null)
			{
				// Both sizes change within one hold of overlay.lock.
				synchronized (overlay.lock)
				{
					overlay.frameWidth = cameraSource.previewSize.width;
					overlay.frameHeight = cameraSource.previewSize.height;
				}
				overlay.clear();
			}
			// Cleared only after a successful start, so a failed start is tried again on the next
			// surfaceCreated.
			startRequested = false;
		}
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			// Every child fills the whole view, so the preview and the overlay share one area, and
			// no aspect ratio is kept.
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	public class SurfaceCallback implements SurfaceHolder.Callback
	{
		@Override public void surfaceCreated(SurfaceHolder holder)
		{
			surfaceAvailable = true;
			try
			{
				startIfReady();
			}
			catch (Exception exception)
			{
				// Errors are only logged, and the camera stays unstarted.
				Log.e("CameraSourcePreview", "Could not start camera source.", exception);
			}
		}

		@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}

		@Override public void surfaceDestroyed(SurfaceHolder holder)
		{
			// The running camera is not stopped here; a later start request waits for the next
			// surfaceCreated.
			surfaceAvailable = false;
		}
	}
}
