/*
 * Drives the main activity's camera scanning under Robolectric. It grants the camera permission
 * and registers a fake camera, then fires the preview surface callbacks by hand. It then pushes
 * NV21 frames built in memory through the shadow camera and checks the certificate text and error
 * line after each frame. The same sequence runs twice: once through the activity's default frame
 * path and once with its PreviewFrameCallback installed as the camera source's preview callback.
 */
package cz.calnora.eudccreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import cz.calnora.camera.FrameSize;
import cz.calnora.eu_dccreader.R;

@RunWith(RobolectricTestRunner.class)
public class ScanTest
{
	/**
	 * Any text the decoder can read works here; the tests expect it to become the current
	 * certificate and then be rejected as invalid data.
	 */
	private static final String TEXT = "HC1:NOT-A-CERTIFICATE";

	/** A grey-scale (NV21) frame: white, with the QR code of text in its corner when text is given. */
	private static byte[] frame(FrameSize size, String text) throws Exception
	{
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so a
		// 640x480 preview needs 640*480*3/2 = 460800 bytes; only the luma plane is drawn on.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Filling every byte with 255 makes the whole luma plane white.
		Arrays.fill(data, (byte)255);
		if (text != null)
		{
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++)
			{
				for (int x = 0; x < 200; x++)
				{
					if (qr.get(x, y))
					{
						// Each dark module becomes luma 0, offset 20 pixels from the top-left to
						// leave a white margin; this assumes the preview is at least 220 pixels
						// wide and high so the code stays inside the picture.
						data[(y + 20) * size.width + x + 20] = 0;
					}
				}
			}
		}
		return data;
	}

	/** Starts the screen with the camera permission, creates its preview surface and feeds it a blank frame, then a QR frame. */
	private void scan(boolean fallback) throws Exception
	{
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup())
		{
			ActivityMain activity = controller.get();
			if (fallback)
			{
				// Set before the surface callbacks fire, so it is already in place when the
				// preview starts.
				activity.cameraSource.previewCallback = activity.new PreviewFrameCallback();
			}
			ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(activity.cameraPreview.surfaceView).getFakeSurfaceHolder();
			// Robolectric never creates the surface itself, so every registered callback is told
			// by hand; this is what opens the camera and starts the preview asserted below.
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
			{
				callback.surfaceCreated(holder);
			}
			ShadowCamera camera = Shadows.shadowOf(activity.cameraSource.camera);
			assertTrue(camera.isPreviewing());
			FrameSize size = activity.cameraSource.previewSize;
			TextView errorText = activity.findViewById(R.id.textView_errorText);

			// A blank frame holds no code, so no certificate is set and the error line stays
			// empty.
			camera.invokePreviewCallback(frame(size, null));
			assertNull(activity.currentCertificate);
			assertEquals("", errorText.getText().toString());

			Thread.sleep(30);
			camera.invokePreviewCallback(frame(size, TEXT));
			assertEquals(TEXT, activity.currentCertificate);
			assertEquals(activity.getString(R.string.Invalid_data), errorText.getText().toString());

			// After resetViews the same code is scanned again, and the error line stays empty this
			// time.
			activity.resetViews();
			Thread.sleep(30);
			camera.invokePreviewCallback(frame(size, TEXT));
			assertEquals("", errorText.getText().toString());

			// Pausing the activity must release the camera.
			controller.pause();
			assertTrue(camera.isReleased());
		}
	}

	@Test public void detectorHandsQrTextToCheck() throws Exception
	{
		scan(false);
	}

	@Test public void fallbackCallbackDecodesFrame() throws Exception
	{
		scan(true);
	}
}
