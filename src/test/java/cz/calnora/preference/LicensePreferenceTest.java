/*
 * Drives the license preference end to end. A code typed into its edit dialog is checked against
 * the server named by the HttpRequestClient property while a progress dialog is shown. The outcome
 * appears in an OK dialog, in the preference summary and in the stored license JSON. Both tests
 * share checkLicense and differ only in the server: one refuses the code and one is not listening
 * at all.
 */
package cz.calnora.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.widget.EditText;
import androidx.preference.PreferenceFragmentCompat;
import com.sun.net.httpserver.HttpServer;
import cz.calnora.eu_dccreader.R;
import cz.calnora.eudccreader.ActivitySettings;
import http.HttpRequestClient;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LicensePreferenceTest
{
	@After
	public void clearServer()
	{
		// Cleared after each test so the chosen port does not leak into later tests.
		System.clearProperty(HttpRequestClient.SERVER_PROPERTY);
	}

	/** Enters a code through the settings screen; returns the message shown under LICENSE. */
	private String checkLicense(int port)
	{
		System.setProperty(HttpRequestClient.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		List<Runnable> background = new ArrayList<>();
		// AsyncTask background work is collected instead of run, so the progress dialog can be
		// seen while the check is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		try (ActivityController<ActivitySettings> c = Robolectric.buildActivity(ActivitySettings.class).setup())
		{
			ActivitySettings a = c.get();
			LicensePreference p = (LicensePreference) ((PreferenceFragmentCompat) a.getSupportFragmentManager()
					.findFragmentById(R.id.settings)).findPreference("license");
			p.performClick();
			ShadowLooper.idleMainLooper();
			// These dialogs live in the framework FragmentManager, not the support one that holds
			// the settings fragment.
			FragmentManager fm = a.getFragmentManager();
			Dialog d = ((DialogFragment) fm.findFragmentByTag("dialogEditLicense")).getDialog();
			((EditText) d.findViewById(R.id.editText_code)).setText("ABC123");
			d.findViewById(R.id.button_done).performClick();
			ShadowLooper.idleMainLooper();
			assertNotNull(fm.findFragmentByTag("dialogProgress"));
			// Runs the queued license check; idling then delivers its result on the main thread
			// and dismisses the progress dialog.
			background.forEach(Runnable::run);
			ShadowLooper.idleMainLooper();
			assertNull(fm.findFragmentByTag("dialogProgress"));
			// In both failure cases the license stays inactive, and level 0 is stored together
			// with the code entered.
			assertTrue(p.getSummary().toString().startsWith("ACTIVE\t: NO\n"));
			assertEquals("{\"licenseLevel\":0,\"licenseCode\":\"ABC123\"}",
					p.getSharedPreferences().getString("license", null));
			AlertDialog shown = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("dialogOk")).getDialog();
			assertEquals("LICENSE", shadowOf(shown).getTitle().toString());
			return shadowOf(shown).getMessage().toString();
		}
	}

	@Test
	public void serverRefusesCode() throws Exception
	{
		HttpServer server = StubServer.start(0, Paths.get("none"));
		try
		{
			assertEquals("License code not valid.", checkLicense(server.getAddress().getPort()));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void noServerShowsFailure() throws Exception
	{
		int port;
		// Binding to port 0 on loopback yields a free port; closing the socket at once leaves
		// nothing listening there, so the check fails with a ConnectException.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = closed.getLocalPort();
		}
		assertTrue(checkLicense(port).startsWith("License check failed\n\njava.net.ConnectException"));
	}
}
