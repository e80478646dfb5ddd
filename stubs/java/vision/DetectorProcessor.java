/* Stands in for the Google Vision Detector.Processor (com.google.android.gms.vision, not served): receives a detector's findings per frame. */
package vision;

import java.util.List;

/**
 * Both methods are empty; subclasses act.
 */
public class DetectorProcessor<T>
{
	public void receiveDetections(List<T> detections)
	{
	}

	public void release()
	{
	}
}
