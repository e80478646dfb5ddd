/*
 * Shows a dialog with a text field for the license code. Pressing Done hands the code to the
 * owning LicensePreference, which stores it and starts the server check, and then the dialog
 * closes. The caller must set listener to a LicensePreference before showing the dialog.
 */
package cz.calnora.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cz.calnora.eu_dccreader.R;

public class EditLicenseDialog extends DialogFragment {
    public LicenseEditListener listener;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();

        View contentView = inflater.inflate(R.layout.layout_edit_license, null); // null je parametr "parent"


        final EditText editText_code = contentView.findViewById(R.id.editText_code);

        Button doneBtn = contentView.findViewById(R.id.button_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast means listener must be a LicensePreference. The code is saved together
                // with the current level before the task starts, so the entered code stays stored
                // even if the check fails.
                LicensePreference preference = (LicensePreference) listener;
                preference.licenseCode = editText_code.getText().toString();
                preference.persistString(preference.toJsonState());
                preference.new LicenseCheckTask().execute();
                EditLicenseDialog.this.dismiss();
            }
        });

        return new AlertDialog.Builder(activity)
                .setView(contentView)
                .setTitle(R.string.License_data)
                .create();
    }


    // Marks the owner that receives the entered license code.
    public interface LicenseEditListener {
    }
}
