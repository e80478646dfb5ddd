/*
 * Launches the app the way a launcher would, runs the certificate download once, feeds one scan to
 * the main screen and prints the resulting view tree; it reports rather than asserts. The launcher
 * activity is found through the package manager. The download worker is built by hand and called
 * directly, and print walks the content view recursively.
 */
package cz.calnora.eudccreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.Data;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.SynchronousExecutor;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host (README: run with -Dtest=StartApp): the launcher activity that the manifest declares,
 * the daily download run once against the server that eudcc.server names, then what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test public void start() throws Exception {
    // Printed first so the output shows which server the run used, or null when the property is
    // unset.
    System.out.println("server setting eudcc.server = " + System.getProperty("eudcc.server"));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Takes the first activity that answers MAIN/LAUNCHER for this package; an empty result would
    // throw IndexOutOfBoundsException.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
    Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    // The launcher intent is passed on, so the activity starts with the same intent a launcher
    // would send.
    Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
    // Minimal parameters (a random id, no input data or tags, zero run attempts, a synchronous
    // executor) are enough for doWork to be called directly without WorkManager.
    WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
        new WorkerParameters.RuntimeExtras(), 0, new SynchronousExecutor(), null,
        WorkerFactory.getDefaultWorkerFactory(), null, null);
    System.out.println("download: " + new WorkerDownload(activity, parameters).doWork()
        + ", signing certificates in the store: " + CertificateStore.getInstance().certificates.size());
    ((ActivityMain) activity).verifyCertificate(ResultScreenTest.code(ResultScreenTest.DCC, new byte[] {1, 2, 3, 4}));
    // Runs the UI work posted by the scan before the tree is printed.
    ShadowLooper.idleMainLooper();
    System.out.println("main screen of " + main.getName() + " after a scan of a certificate for Jan Novak:");
    print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
  }

  /**
   * Prints one line per view: the class name, its resource entry name when it has an id, TextView
   * text in quotes, and (hidden) for both INVISIBLE and GONE. It then recurses into children with
   * two more spaces of indent.
   */
  static void print(View view, String indent) {
    String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
  }
}
