/*
 * Lets the user pick an attached USB device; the summary shows the persisted string. A click lists
 * each device by name with its vendor:product ids, optionally followed by an entry for using no
 * device. UsbDeviceClickListener handles the choice and receives the same label array.
 */
package cz.calnora.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.Preference;

import cz.calnora.eu_dccreader.R;

import support.util.TextJoiner;

import java.util.HashMap;

import ui.UsbDeviceClickListener;

public class ListUsbDevicesPreference extends Preference {

    /**
     * Read from the custom isEmptyValueEnabled attribute and true when the attribute is absent. It
     * decides whether the no-device entry is appended.
     */
    public final boolean emptyValueEnabled;

    public ListUsbDevicesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyValueEnabled = attrs.getAttributeBooleanValue("http://calnora.cz", "isEmptyValueEnabled", true);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        setSummary(getPersistedString(""));
    }

    @Override
    public void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Only on devices reporting this exact model string is the light AppCompat alert theme
        // forced onto the builder's context.
        if ("P2000".equals(Build.MODEL)) {
            builder.getContext().setTheme(R.style.Theme_AppCompat_Light_Dialog_Alert);
        }

        int msgResId;
        UsbManager usbManager = (UsbManager) getContext().getSystemService("usb");
        if (usbManager == null) {
            // nemá zařízení USB
            msgResId = R.string.USB_support_not_found;
            builder.setMessage(msgResId);
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
            // The list still opens when nothing is attached but a device is stored. The no-device
            // entry, if enabled, is then the way to drop the stored choice.
            if (usbDevices.size() > 0 || !getPersistedString("").isEmpty()) {
                String[] optionsList = new String[usbDevices.size() + (emptyValueEnabled ? 1 : 0)];

                int i = 0;
                // HashMap values come in no fixed order, so item positions can differ between
                // openings.
                for (UsbDevice device : usbDevices.values()) {
                    // Ids are zero-padded lowercase hex; for example, vendor 0x1234 and product
                    // 0xAB give 1234:00ab. Without a product name, or below API 21, the label
                    // becomes the localized word for device followed by these ids.
                    String hexDigits = String.format("%04x:%04x", device.getVendorId(), device.getProductId());
                    String deviceName = (Build.VERSION.SDK_INT >= 21) ? device.getProductName() : null;
                    String option;
                    if (deviceName != null) {
                        option = deviceName.trim();
                    } else {
                        option = getContext().getString(R.string.Device) + " " + hexDigits;
                    }
                    optionsList[i++] = TextJoiner.join(option, "\n", hexDigits);
                }

                if (emptyValueEnabled) {
                    // dodatečná položka: zařízení nepoužívat
                    optionsList[i++] = getContext().getString(R.string.Do_not_use_device);
                }

                builder.setTitle(getTitle());
                builder.setItems(optionsList, new UsbDeviceClickListener(this, optionsList));

            } else {
                // žádné připojené zařízení není
                msgResId = R.string.No_USB_device_found;
                builder.setMessage(msgResId);
                builder.setPositiveButton(android.R.string.ok, null);
            }
        }
        AlertDialog alert = builder.create();
        alert.show();
    }
}
