/* Stands in for the Google Vision Barcode (com.google.android.gms.vision, not served): one code found in a frame. */
package vision;

/**
 * Carries only the raw value.
 */
public class Detection
{
	public final String rawValue;

	public Detection(String rawValue)
	{
		this.rawValue = rawValue;
	}
}
