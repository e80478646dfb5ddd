package cz.calnora.eudccreader;

import usb.BluetoothPrinter;
import usb.UsbDeviceMonitor;

/**
 * Holds the chosen receipt printers; their addresses are kept as strings, empty when none is chosen.
 */
public class DccEnvelope
{
	public UsbDeviceMonitor usbPrinter;
	public BluetoothPrinter bluetoothPrinter;
	public String bluetoothAddress = "";
	public String usbDeviceName = "";
}
