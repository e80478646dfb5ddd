/*
 * Watches USB attach, detach and a custom permission broadcast, acting only on a device whose
 * formatted vendor:product id equals vidPid. On attach it beeps and requests permission. When
 * permission is granted, it opens a connection and records the first interface and an OUT
 * endpoint. On detach it beeps and releases the connection through disconnect. The receiver
 * registers during construction and works entirely through this object's public fields, so those
 * fields change as broadcasts arrive.
 */
package usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class UsbDeviceMonitor
{
    public Context context;
    public UsbManager usbManager;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint endpoint;
    /**
     * Compared against the form matchesDevice produces: four lowercase hex digits, a colon, four
     * more, as in 0403:6001.
     */
    public String vidPid;

    public UsbDeviceMonitor(Context context)
    {
        this.context = context;

        IntentFilter itemFilter = new IntentFilter();
        itemFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        itemFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        itemFilter.addAction("com.example.device.USB_PERMISSION");

        // receiver is a field initializer, so it is already assigned by the time the constructor
        // body registers it.
        context.registerReceiver(receiver, itemFilter);

        usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if(matchesDevice(device)) {
                    // Plays a short tone on the alarm stream at volume 100 for 200 ms on each
                    // matching attach.
                    new ToneGenerator(AudioManager.STREAM_ALARM, 100).startTone(93, 200);

                    // The permission answer comes back as a broadcast with the custom action
                    // registered above, which the third branch handles.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(UsbDeviceMonitor.this.context, 0, new Intent("com.example.device.USB_PERMISSION"), 0);

                    usbManager.requestPermission(device, permissionIntent);
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (matchesDevice(device)) {
                    new ToneGenerator(AudioManager.STREAM_ALARM, 100).startTone(93, 200);

                    disconnect();
                }
            }
            else if ("com.example.device.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A denied permission, or a device with no interfaces, leaves connection,
                    // usbInterface and endpoint unchanged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null && device.getInterfaceCount() > 0) {
                            usbInterface = device.getInterface(0);

                            // The loop keeps the last OUT endpoint. With OUT endpoints at indexes
                            // 1 and 3, endpoint ends as index 3. If none is OUT, endpoint keeps
                            // its earlier value.
                            for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
                                if (usbInterface.getEndpoint(index).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    endpoint = usbInterface.getEndpoint(index);
                                }
                            }

                            // openDevice can return null, and disconnect checks for that before
                            // touching the connection.
                            connection = usbManager.openDevice(device);
                        }
                    }
                }
            }
        }
    };

    public final boolean matchesDevice(UsbDevice device) {
        // Formats ids as zero-padded lowercase hex. Vendor 1027 and product 24577 give 0403:6001.
        String connected = String.format("%04x:%04x", device.getVendorId(), device.getProductId());

        return connected.equals(vidPid);
    }

    public final void disconnect() {
        // Acts only when a connection is open. Clearing the field afterwards makes a second call
        // do nothing.
        if(connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
