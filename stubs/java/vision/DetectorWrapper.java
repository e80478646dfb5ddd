/* Stands in for the Google Vision BarcodeDetector (com.google.android.gms.vision, not served): finds the code in a grey-scale frame with zxing and hands it to its processor. */
package vision;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the frame's first width times height bytes as luminance with zxing and finds at most one
 * QR code; a failed decode still hands the processor an empty list.
 */
public class DetectorWrapper
{
	public final Object lock = new Object();
	public DetectorProcessor<Detection> processor;
	public final QRCodeReader reader;

	public DetectorWrapper(DetectorFactory factory)
	{
		reader = factory.build();
	}

	public boolean isOperational()
	{
		return reader != null;
	}

	/**
	 * Looks for a code in the frame's luminance (Y) plane and hands what it finds to the processor.
	 */
	public void receiveFrame(byte[] data, int width, int height)
	{
		List<Detection> detections = new ArrayList<>();
		try
		{
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
			detections.add(new Detection(reader.decode(image).getText()));
		}
		catch (ReaderException ignored)
		{
		}
		finally
		{
			reader.reset();
		}
		synchronized (lock)
		{
			if (processor != null)
			{
				processor.receiveDetections(detections);
			}
		}
	}

	public void release()
	{
		synchronized (lock)
		{
			if (processor != null)
			{
				processor.release();
				processor = null;
			}
		}
	}
}
