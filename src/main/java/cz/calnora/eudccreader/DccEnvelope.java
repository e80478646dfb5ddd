package cz.calnora.eudccreader;

import usb.Header;
import usb.UsbDeviceMonitor;

/**
 * Holds one decoded envelope; keyId and signature are kept as strings.
 */
public class DccEnvelope
{
	public UsbDeviceMonitor payload;
	public Header header;
	public String keyId;
	public String signature;
}
