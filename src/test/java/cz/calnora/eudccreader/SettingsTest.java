/*
 * Checks the way into the settings screen and the screen itself. With no PIN stored, the main
 * activity's settings button opens ActivitySettings at once; with a PIN stored, it opens settings
 * only after the correct PIN is typed. The settings fragment must offer every key in KEYS and save
 * edited text values to the default preferences. The second test also shows that a PIN saved on
 * the settings screen is the one the main screen asks for next.
 */
package cz.calnora.eudccreader;

import static cz.calnora.eudccreader.ActivityMainTest.prefs;
import static cz.calnora.eudccreader.ActivityMainTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import cz.calnora.eu_dccreader.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Opening the settings (with and without PIN) and the settings screen itself. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  /**
   * Every preference key the settings fragment must contain, spelled exactly as listed.
   */
  static final String[] KEYS = {"isGivenName", "isFamilyName", "isBirthdate", "isYearOfBirth", "isAge", "isDetails",
      "isDescription", "notifyTime", "isKioskMode", "pin", "informationText", "isFrontCamera", "isVaccinationRequired",
      "isCompletteVaccinationRequired", "daysAfterVaccination", "isTestRequired", "daysAfterTest", "isRecoveryRequired",
      "daysAfterRecovery", "isBeepErr", "license", "isPrintReceipt", "receiptText", "lineLength", "narrowFont",
      "isSwitch", "cutPaper", "bluetoothPrinter", "usbPrinter"};

  @Test public void settingsButtonOpensSettingsDirectlyOrAfterThePin() {
    ActivityMain a = start(true).get();
    a.findViewById(R.id.buttonSettings).performClick();
    // Kept so it can be handed back as the activity result later, letting the activity see its own
    // settings request return.
    Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(ActivitySettings.class.getName(), opened.getComponent().getClassName());
    assertEquals(android.R.anim.fade_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());

    // commit writes synchronously, so the PIN is already stored when the next click reads it.
    prefs().edit().putString("pin", "1234").commit();
    a.findViewById(R.id.buttonSettings).performClick();
    // Idling runs the fragment transaction that shows the PIN dialog.
    ShadowLooper.idleMainLooper();
    PinDialogFragment pin = (PinDialogFragment) a.getSupportFragmentManager().findFragmentByTag("pin");
    EditText edit = pin.getDialog().findViewById(R.id.editText);
    // A partial PIN leaves the dialog open and starts nothing.
    edit.setText("12");
    assertTrue(pin.getDialog().isShowing());
    assertNull(shadowOf(a).getNextStartedActivityForResult());
    // Typing the full PIN is enough, with no button press: once the main looper runs, the dialog
    // is gone and settings have been started.
    edit.setText("1234");
    ShadowLooper.idleMainLooper();
    assertNull(a.getSupportFragmentManager().findFragmentByTag("pin"));
    assertEquals(ActivitySettings.class.getName(),
        shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

    // coming back restarts the camera and clears the result
    Object camera = a.cameraSource;
    // Puts the screen into a result state that returning from settings is expected to clear.
    a.verifyCertificate("not a certificate");
    shadowOf(a).receiveResult(opened, Activity.RESULT_CANCELED, null);
    // A different object shows the camera source was rebuilt on return, not merely resumed.
    assertNotSame(camera, a.cameraSource);
    assertEquals("", ((TextView) a.findViewById(R.id.textView_errorText)).getText().toString());
  }

  @Test public void settingsScreenShowsEveryPreferenceAndClosesWithTheFade() {
    ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    assertTrue((s.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    PreferenceFragmentCompat f = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings);
    for (String key : KEYS) assertNotNull(key, f.findPreference(key));
    f.findPreference("isKioskMode").performClick();
    // The PIN is edited twice so that the third round can check its dialog opens prefilled with
    // the 4321 saved in the first round.
    for (String[] typed : new String[][] {{"pin", "4321"}, {"notifyTime", "9"}, {"pin", "4321"}}) {
      f.findPreference(typed[0]).performClick();
      ShadowLooper.idleMainLooper();
      // The androidx preference library shows its text editors as a DialogFragment under this
      // fixed tag.
      AlertDialog editor = (AlertDialog) ((DialogFragment) f.getFragmentManager()
          .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
      EditText text = editor.findViewById(android.R.id.edit);
      // Each editor starts with the stored value, or an empty field when nothing is stored.
      assertEquals(prefs().getString(typed[0], ""), text.getText().toString());
      text.setText(typed[1]);
      editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(typed[1], prefs().getString(typed[0], null));
    }
    assertTrue(s.onSupportNavigateUp());
    assertTrue(s.isFinishing());
    assertEquals(android.R.anim.fade_out, shadowOf(s).getPendingTransitionExitAnimationResourceId());
    // the changed value is what the main screen reads next
    ActivityMain a = start(true).get();
    assertEquals(View.GONE, a.findViewById(R.id.buttonBack).getVisibility());
    a.findViewById(R.id.buttonSettings).performClick();
    ShadowLooper.idleMainLooper();
    assertNotNull(a.getSupportFragmentManager().findFragmentByTag("pin"));
    assertNull(shadowOf(a).getNextStartedActivityForResult());
  }
}
