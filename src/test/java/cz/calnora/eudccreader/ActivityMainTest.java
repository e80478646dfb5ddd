/*
 * Drives ActivityMain through Robolectric to check first-start defaults, the single periodic
 * download job and the loading of the stored certificate map. It also covers the camera-permission
 * request, rationale and refusal, the torch toggle, and kiosk mode. Shared preferences and the
 * CertificateStore singleton are read directly, so assertions see exactly what the activity wrote.
 * prefs() and start() are reused by ResultScreenTest.
 */
package cz.calnora.eudccreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import cz.calnora.eu_dccreader.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's start, camera permission, light and kiosk jobs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

  /**
   * Returns the application's default shared preferences, the same store the activity reads and
   * writes.
   */
  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /**
   * Granting CAMERA before setup() lets the activity build its camera source during start; without
   * the grant, the permission request path runs instead.
   */
  static ActivityController<ActivityMain> start(boolean granted) {
    if (granted) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }
    return Robolectric.buildActivity(ActivityMain.class).setup();
  }

  @Test public void firstStartWritesDefaultsSchedulesDownloadAndLoadsSavedList() throws Exception {
    // Stored certificates are a JSON object mapping key to value; after start the same pair must
    // appear in CertificateStore.
    prefs().edit().putString("certificates", "{\"a2lk\":\"Y2VydA==\"}").commit();
    ActivityMain a = start(true).get();
    assertEquals("32", prefs().getString("lineLength", null));
    assertTrue(prefs().getBoolean("isVaccinationRequired", false));
    List<WorkInfo> work = WorkManager.getInstance(a).getWorkInfosForUniqueWork("workerEuDccDownload").get();
    assertEquals(1, work.size());
    assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    // Loading is not finished when setup() returns, so the loop polls up to 100 × 20 ms = 2 s
    // before asserting.
    for (int i = 0; i < 100 && CertificateStore.getInstance().certificates.get("a2lk") == null; i++) Thread.sleep(20);
    assertEquals("Y2VydA==", CertificateStore.getInstance().certificates.get("a2lk"));
    assertNotNull(a.cameraSource);
    // a second start keeps the one periodic work
    Robolectric.buildActivity(ActivityMain.class).setup();
    // Still one entry: starting again enqueues under the same unique name and does not add a
    // second job.
    assertEquals(1, WorkManager.getInstance(a).getWorkInfosForUniqueWork("workerEuDccDownload").get().size());
  }

  @Test public void cameraPermissionIsRequestedAndRefusalFinishes() {
    ActivityMain a = start(false).get();
    assertNull(a.cameraSource);
    // Request code 1 is the value the refusal and the later grant are reported back with.
    assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
    a.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button finishes the activity through a posted message, so the main looper is
    // idled before isFinishing is checked.
    ShadowLooper.idleMainLooper();
    assertTrue(a.isFinishing());

    // with a rationale the snackbar's OK asks again
    shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    // When a rationale is due, start shows a snackbar instead of requesting. So no request is
    // recorded until the snackbar's action is clicked.
    ActivityMain b = Robolectric.buildActivity(ActivityMain.class).setup().get();
    ShadowLooper.idleMainLooper();
    TextView snack = b.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals(b.getString(R.string.permission_camera_rationale), snack.getText().toString());
    assertNull(shadowOf(b).getLastRequestedPermission());
    b.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    assertEquals(1, shadowOf(b).getLastRequestedPermission().requestCode);
    b.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertNotNull(b.cameraSource);
  }

  @Test public void lightButtonSwitchesTheTorch() {
    ActivityController<ActivityMain> c = start(true);
    ActivityMain a = c.get();
    // A null flashMode means the torch is off; each click flips lightOn and switches the camera
    // between torch and null.
    assertNull(a.cameraSource.flashMode);
    a.findViewById(R.id.toggleButton_light).performClick();
    assertTrue(a.lightOn);
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, a.cameraSource.flashMode);
    a.findViewById(R.id.toggleButton_light).performClick();
    assertNull(a.cameraSource.flashMode);
    // The third click leaves the light on, and tearing the activity down stores that state under
    // isLight.
    a.findViewById(R.id.toggleButton_light).performClick();
    c.pause().stop().destroy();
    assertTrue(prefs().getBoolean("isLight", false));
  }

  @Test public void kioskModeHidesLightAndBack() {
    prefs().edit().putBoolean("isKioskMode", true).commit();
    ActivityMain a = start(true).get();
    assertEquals(View.GONE, a.findViewById(R.id.toggleButton_light).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.buttonBack).getVisibility());
    // The back button is hidden in kiosk mode, yet a direct click on it still finishes the
    // activity.
    a.findViewById(R.id.buttonBack).performClick();
    assertTrue(a.isFinishing());
  }
}
