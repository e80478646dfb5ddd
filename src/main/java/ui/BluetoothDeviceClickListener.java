/*
 * Stores the chosen entry under the preference's own key and shows it as the summary.
 */
package ui;

import android.content.DialogInterface;

import cz.calnora.preference.ListBtDevicesPreference;

/**
 * Saves the chosen printer of the list and shows it as the summary; the last item, "Do not use device",
 * saves an empty value.
 */
public class BluetoothDeviceClickListener implements DialogInterface.OnClickListener
{
	private final ListBtDevicesPreference preference;
	private final String[] optionsList;

	public BluetoothDeviceClickListener(ListBtDevicesPreference preference, String[] optionsList)
	{
		this.preference = preference;
		this.optionsList = optionsList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The last index is always taken as the empty choice, so optionsList must end with that
		// item. which = length − 1 saves "" and shows an empty summary.
		String value = which == optionsList.length - 1 ? "" : optionsList[which];
		preference.getSharedPreferences().edit().putString(preference.getKey(), value).apply();
		preference.setSummary(value);
	}
}
