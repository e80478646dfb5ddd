/*
 * Keeps a license code and level as one JSON string in the preference store and shows them as a
 * two-line summary. onAttached loads the stored state. A click while the level is 0 opens
 * EditLicenseDialog, whose Done button stores the code and runs LicenseCheckTask. That task shows
 * a progress dialog and posts the code to the license server off the main thread. On a positive
 * level it persists the state and rebuilds the summary, then removes the progress dialog and shows
 * the server's message or a failure message. The context must be an Activity, because every dialog
 * is shown through its fragment manager.
 */
package cz.calnora.preference;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TabStopSpan;
import android.util.AttributeSet;

import androidx.preference.Preference;

import cz.calnora.eu_dccreader.R;

import http.HttpRequestClient;

import org.json.JSONException;
import org.json.JSONObject;

import ui.MessageDialogFragment;
import ui.ProgressDialogFragment;

public class LicensePreference extends Preference implements EditLicenseDialog.LicenseEditListener {
    /**
     * Cached summary, so the background task can rebuild it and onPostExecute can apply it on the
     * main thread.
     */
    public CharSequence summaryText;
    public String licenseCode = "";
    /**
     * A value above 0 shows as active in the summary, and while it is 0 a click opens the edit
     * dialog.
     */
    public int licenseLevel = 0;

    public LicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final CharSequence buildSummary() {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        Resources res = this.getContext().getResources();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(res.getString(R.string.ACTIVE))
                .append("\t: ")
                .append(this.licenseLevel > 0 ? res.getString(R.string.YES) : res.getString(R.string.NO))
                .append("\n")
                .append(res.getString(R.string.CODE))
                .append("\t: ")
                .append(this.licenseCode);


        // Converts 64 dp to pixels against the 160 dpi baseline, so the values after each tab line
        // up; for example, 480 dpi gives 64 * 3 = 192 px.
        int tabStop = (int) (64f * (this.getContext().getResources().getDisplayMetrics().densityDpi / 160f));
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        spannableString.setSpan(new TabStopSpan.Standard(tabStop), 0, spannableString.length(), 0);

        builder.append(spannableString);

        return builder;
    }

    /**
     * Posts {"licenseCode": code} as JSON and returns the response body, decoded with the platform
     * default charset.
     */
    public static String requestLicenseCheck(LicensePreference preference) throws JSONException {
        JSONObject jsonObject;
        String url = "https://license-server.example/covid/check_license_eudccreader.php";
        jsonObject = new JSONObject();
        jsonObject.put("licenseCode", preference.licenseCode);
        String jsonBody = jsonObject.toString();
        HttpRequestClient requestClient = new HttpRequestClient(4);
        requestClient.post(url, jsonBody, null, null);

        String result = null;
        byte[] response = requestClient.responseData;
        if (response != null)
            result = new String(response); // převod na String

        // vrací JSON: { "licenseLevel":int , "message":"..." }
        new JSONObject(result);
        return result;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        String p = this.getPersistedString(null);
        try {
            // Any failure to read or parse the stored value ends in the empty catch, leaving the
            // fields as they were. The level is read before the code, so a stored value that lacks
            // licenseCode still updates the level.
            JSONObject json = new JSONObject(p);

            // prijmout, co prislo z predchoziho ulozeni
            this.licenseLevel = json.getInt("licenseLevel");
            this.licenseCode = json.getString("licenseCode");

        } catch (Exception e) {
        }
        this.summaryText = buildSummary();
        setSummary(this.summaryText);
    }

    @Override
    public void onClick() {
        // Once the level is nonzero, the code can no longer be edited from here.
        if (this.licenseLevel != 0) {
            return;
        }
        EditLicenseDialog dialogFragment = new EditLicenseDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        // The dialog writes back to this preference through listener, so listener must be set
        // before show.
        dialogFragment.listener = this;
        dialogFragment.show(((Activity) this.getContext()).getFragmentManager(), "dialogEditLicense");
    }

    @Override
    public boolean persistString(String value) {
        return super.persistString(value);
    }

    /**
     * Produces the same shape that onAttached reads back, {"licenseLevel": n, "licenseCode":
     * "..."}.
     */
    public final String toJsonState() {
        JSONObject jsonState = new JSONObject();
        try {
            // zakodovat stav objektu
            jsonState.put("licenseLevel", licenseLevel);
            jsonState.put("licenseCode", licenseCode);
        } catch (Exception e) {
        }
        String jsonString = jsonState.toString();
        return jsonString;
    }

    public class LicenseCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {

            String message;
            try {
                String result = requestLicenseCheck(LicensePreference.this);

                // The level from the server replaces the field even when it is 0 or negative. Only
                // a positive level is persisted and re-summarized; otherwise the stored state and
                // summaryText keep their earlier contents.
                LicensePreference.this.licenseLevel = new JSONObject(result).getInt("licenseLevel");

                if (LicensePreference.this.licenseLevel > 0) {
                    String stateInJson = toJsonState();
                    persistString(stateInJson);
                    LicensePreference.this.summaryText = buildSummary();
                }

                message = new JSONObject(result).getString("message");

            } catch (Exception e) {
                // Any exception, from the network or from JSON, becomes a localized failure text
                // followed by the exception message, and onPostExecute shows it.
                message = LicensePreference.this.getContext().getString(R.string.License_check_failed) + "\n\n" + e.getMessage();
            }
            return message;
        }

        @Override
        public void onPostExecute(String resultMessage) {
            LicensePreference.this.setSummary(LicensePreference.this.summaryText);

            FragmentManager fragmentManager = ((Activity) LicensePreference.this.getContext()).getFragmentManager();
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragmentManager
                    .findFragmentByTag("dialogProgress");
            // Removes the progress dialog that onPreExecute showed, found by its tag. Allowing
            // state loss lets this commit run even after the activity has saved its state.
            fragmentManager.beginTransaction().remove(progressDialogFragment).commitAllowingStateLoss();

            try {
                String titleStr = LicensePreference.this.getContext().getString(R.string.LICENSE);
                MessageDialogFragment dialogFragment = new MessageDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", titleStr);
                args.putString("message", resultMessage);
                dialogFragment.setArguments(args);

                dialogFragment.show(fragmentManager, "dialogOk");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FragmentManager fragmentManager = ((Activity) LicensePreference.this.getContext()).getFragmentManager();
            String messageStr = LicensePreference.this.getContext().getString(R.string.Communication_in_progress);
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", messageStr);
            progressDialogFragment.setArguments(args);

            progressDialogFragment.show(fragmentManager, "dialogProgress");
        }
    }
}
