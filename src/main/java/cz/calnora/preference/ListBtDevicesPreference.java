/*
 * Lets the user pick a paired Bluetooth device; the summary shows the persisted string. A click
 * lists the bonded devices, each as name and address on two lines, plus a final entry for using no
 * device. BluetoothDeviceClickListener handles the choice and receives the same label array. With
 * no adapter, or with no paired devices, a message explains why instead.
 */
package cz.calnora.preference;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import cz.calnora.eu_dccreader.R;

import java.util.Set;

import ui.BluetoothDeviceClickListener;

public class ListBtDevicesPreference extends Preference {

    public ListBtDevicesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        setSummary(getPersistedString(""));
    }

    @Override
    public void onClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        int msgResId;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            // nemá zařízení BT
            msgResId = R.string.BT_support_not_found;
            builder.setMessage(msgResId);
            builder.setPositiveButton(android.R.string.ok, null);

        } else {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            // The array holds one slot per bonded device plus one. For example, 2 devices give 3
            // items, with the no-device entry at index 2.
            if (pairedDevices.size() > 0) {

                // 1 dodatečná položka: zařízení nepoužívat
                String[] optionsList = new String[pairedDevices.size() + 1];

                int i = 0;
                for (BluetoothDevice device : pairedDevices) {
                    optionsList[i++] = device.getName() + "\n" + device.getAddress();
                }

                // dodatečná položka: zařízení nepoužívat
                optionsList[i++] = getContext().getString(R.string.Do_not_use_device);

                builder.setTitle(getTitle());
                builder.setItems(optionsList, new BluetoothDeviceClickListener(this, optionsList));

            } else {
                // žádné spárované zařízení není
                if (btAdapter.isEnabled()) {
                    msgResId = R.string.No_BT_device_found;
                } else {
                    msgResId = R.string.BT_is_OFF;
                }
                builder.setMessage(msgResId);
                builder.setPositiveButton(android.R.string.ok, null);
            }
        }
        builder.create().show();
    }
}
