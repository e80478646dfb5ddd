/*
 * Stores the chosen entry under the preference's own key and shows it as the summary.
 */
package ui;

import android.content.DialogInterface;

import cz.calnora.preference.ListUsbDevicesPreference;

/**
 * Saves the chosen printer of the list and shows it as the summary; the last item, "Do not use device" (when
 * the preference offers it), saves an empty value.
 */
public class UsbDeviceClickListener implements DialogInterface.OnClickListener
{
	private final ListUsbDevicesPreference preference;
	private final String[] optionsList;

	public UsbDeviceClickListener(ListUsbDevicesPreference preference, String[] optionsList)
	{
		this.preference = preference;
		this.optionsList = optionsList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// With emptyValueEnabled false, the last entry is a real device and is saved by name. With
		// it true, which = length − 1 saves "" instead.
		String value = which == optionsList.length - 1 && preference.emptyValueEnabled ? "" : optionsList[which];
		preference.getSharedPreferences().edit().putString(preference.getKey(), value).apply();
		preference.setSummary(value);
	}
}
