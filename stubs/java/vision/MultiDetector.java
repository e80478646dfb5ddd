/* Stands in for the Google Vision MultiDetector (com.google.android.gms.vision, not served): hands each frame to all its detectors. */
package vision;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each frame and each release to every detector, in list order.
 */
public class MultiDetector
{
	public final List<DetectorWrapper> detectors = new ArrayList<>();

	public void receiveFrame(byte[] data, int width, int height)
	{
		for (DetectorWrapper detector : detectors)
		{
			detector.receiveFrame(data, width, height);
		}
	}

	public void release()
	{
		for (DetectorWrapper detector : detectors)
		{
			detector.release();
		}
	}
}
