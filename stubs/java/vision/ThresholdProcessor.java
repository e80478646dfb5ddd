/* Stands in for the Google Vision MultiProcessor (com.google.android.gms.vision, not served): hands each finding to its listener. */
package vision;

import java.util.List;

/**
 * Calls the listener for each detection in every frame, tracking nothing across frames.
 */
public class ThresholdProcessor<T> extends DetectorProcessor<T>
{
	public interface ThresholdListener<T>
	{
		void onThresholdPassed(T detection);
	}

	public ThresholdListener<T> listener;

	@Override public void receiveDetections(List<T> detections)
	{
		for (T detection : detections)
		{
			listener.onThresholdPassed(detection);
		}
	}

	@Override public void release()
	{
		listener = null;
	}
}
