/*
 * Opens the camera facing the requested side and sets up the preview from the requested size,
 * frame rate, focus, flash and zoom. For each request it picks the nearest supported value. Frames
 * arrive in two reused NV21 buffers, and each callback must give its buffer back with
 * addCallbackBuffer. start and stop are synchronized around the camera field, and repeated calls
 * to either change nothing. All public fields must be set before start.
 */
package cz.calnora.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import vision.MultiDetector;

/**
 * Runs the camera preview and hands its frames to {@link #previewCallback} when set, else to {@link #frameProcessor}.
 */
public class CameraController
{
	public Context context;
	public int facing;
	public int requestedPreviewWidth;
	public int requestedPreviewHeight;
	public float requestedFps;
	public String focusMode;
	public String flashMode;
	public float zoom;
	public FrameSize previewSize;
	public Camera.PreviewCallback previewCallback;
	public FrameProcessor frameProcessor;
	public Camera camera;

	/**
	 * Hands each preview frame to the detector, then gives its buffer back to the camera.
	 */
	public class FrameProcessor implements Camera.PreviewCallback
	{
		public final MultiDetector detector;

		public FrameProcessor(MultiDetector detector)
		{
			this.detector = detector;
		}

		@Override public void onPreviewFrame(byte[] data, Camera camera)
		{
			// previewSize comes from the outer controller, and start sets it before any buffer is
			// handed out.
			detector.receiveFrame(data, previewSize.width, previewSize.height);
			// Returns the buffer to the camera's queue. With only two buffers allocated, frames
			// stop once both are held.
			camera.addCallbackBuffer(data);
		}
	}

	public synchronized void start(SurfaceHolder holder) throws IOException
	{
		// Already started: the open camera is kept and nothing is reconfigured.
		if (camera != null)
		{
			return;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId = -1;
		// The loop stops at the first camera whose facing matches, so cameraInfo still holds that
		// camera's data for the orientation below.
		for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing)
			{
				cameraId = i;
			}
		}
		if (cameraId < 0)
		{
			throw new IOException("No camera facing " + facing);
		}
		Camera opened = Camera.open(cameraId);
		Camera.Parameters parameters = opened.getParameters();

		Camera.Size size = null;
		for (Camera.Size candidate : parameters.getSupportedPreviewSizes())
		{
			// Picks the size with the smallest sum of width and height differences, and a tie
			// keeps the earlier one. Asking 1280×720 among 1280×960 (distance 240) and 1024×768
			// (distance 304) picks 1280×960.
			if (size == null || Math.abs(candidate.width - requestedPreviewWidth) + Math.abs(candidate.height - requestedPreviewHeight) < Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight))
			{
				size = candidate;
			}
		}
		parameters.setPreviewSize(size.width, size.height);
		// Camera fps ranges are frames per second times 1000, so 30.0 becomes 30000.
		int fps = (int)(requestedFps * 1000.0f);
		int[] fpsRange = null;
		for (int[] range : parameters.getSupportedPreviewFpsRange())
		{
			// The same nearest rule is applied to both ends: for 30000, [15000, 30000] scores
			// 15000 and [30000, 30000] scores 0.
			if (fpsRange == null || Math.abs(range[0] - fps) + Math.abs(range[1] - fps) < Math.abs(fpsRange[0] - fps) + Math.abs(fpsRange[1] - fps))
			{
				fpsRange = range;
			}
		}
		parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
		parameters.setPreviewFormat(ImageFormat.NV21);
		// Focus and flash are set only when supported; otherwise the camera's defaults stay.
		if (parameters.getSupportedFocusModes().contains(focusMode))
		{
			parameters.setFocusMode(focusMode);
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashMode != null && flashModes != null && flashModes.contains(flashMode))
		{
			parameters.setFlashMode(flashMode);
		}
		if (parameters.isZoomSupported())
		{
			List<Integer> ratios = parameters.getZoomRatios();
			int index = 0;
			// Zoom ratios are in hundredths, with 100 meaning 1×. This takes the last ratio not
			// above zoom×100, so zoom 2.0 with ratios 100, 150, 200, 250 gives index 2.
			while (index + 1 < ratios.size() && ratios.get(index + 1) <= zoom * 100.0f)
			{
				index++;
			}
			parameters.setZoom(index);
		}
		opened.setParameters(parameters);

		// getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
		int degrees = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
		// The front camera's preview is mirrored, hence the reversed formula. Orientation 270 with
		// the display at 90 gives (720 − 270 − 90) % 360 = 0. A back camera at 90 with the display
		// at 0 gives 90.
		opened.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (720 - cameraInfo.orientation - degrees) % 360 : (cameraInfo.orientation - degrees + 360) % 360);

		// Set before the callback is registered, so FrameProcessor reads the new size from the
		// first frame.
		previewSize = new FrameSize(size.width, size.height);
		for (int i = 0; i < 2; i++)
		{
			// NV21 uses 12 bits per pixel, so 640×480 needs 460800 bytes per buffer.
			opened.addCallbackBuffer(new byte[size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
		}
		// A set previewCallback takes the frames instead of the detector.
		opened.setPreviewCallbackWithBuffer(previewCallback != null ? previewCallback : frameProcessor);
		// Assigned before setPreviewDisplay, so if that throws, the field still holds the open
		// camera and stop can release it.
		camera = opened;
		opened.setPreviewDisplay(holder);
		opened.startPreview();
	}

	public synchronized void stop()
	{
		if (camera != null)
		{
			// The callback is cleared before release, and camera is nulled so a later start opens
			// a camera again.
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}
	}

	public void release()
	{
		// frameProcessor must be set even when previewCallback took the frames, or this throws.
		stop();
		frameProcessor.detector.release();
	}
}
