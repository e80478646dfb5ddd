/* Stands in for the Google Vision barcode detector's options (com.google.android.gms.vision, not served): the formats to find. */
package vision;

/**
 * Holds only the format bits.
 */
public class DetectorOptions
{
	/** Vision's format bits; 256 is QR_CODE. */
	public int formats;
}
