/* Stands in for the Google Vision BarcodeDetector builder (com.google.android.gms.vision, not served): builds a zxing QR reader. */
package vision;

import android.content.Context;

import com.google.zxing.qrcode.QRCodeReader;

/**
 * Ignores the context; builds a QR reader only, and null when the QR bit is unset.
 */
public class DetectorFactory
{
	public final DetectorOptions options;

	public DetectorFactory(Context context, DetectorOptions options)
	{
		this.options = options;
	}

	/**
	 * The reader for the asked formats, or null when they hold no QR code, the only format this stand-in reads.
	 */
	public QRCodeReader build()
	{
		return (options.formats & 256) != 0 ? new QRCodeReader() : null;
	}
}
