/* Stands in for the Google Vision MultiDetector (com.google.android.gms.vision, not served): hands each frame to all its detectors. */
package t2;

import java.util.ArrayList;
import java.util.List;

import u2.DetectorWrapper;

public class d_2
{
	public final List<DetectorWrapper> c = new ArrayList<>();

	public void receiveFrame(byte[] data, int width, int height)
	{
		for (DetectorWrapper detector : c)
		{
			detector.receiveFrame(data, width, height);
		}
	}

	public void release()
	{
		for (DetectorWrapper detector : c)
		{
			detector.release();
		}
	}
}
