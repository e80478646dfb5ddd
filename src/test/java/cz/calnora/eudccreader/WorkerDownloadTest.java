/*
 * Runs the certificate download worker against a local stub server whose response comes from a
 * temporary file. It then checks the in-memory CertificateStore and the list saved under the
 * certificates preference. Each test gets a fresh file and server. The server address reaches the
 * worker through the HttpRequestClient system property, which is set before and cleared after
 * every test.
 */
package cz.calnora.eudccreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.SynchronousExecutor;
import com.sun.net.httpserver.HttpServer;
import http.HttpRequestClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkerDownloadTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	private Path list;
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		list = Files.createTempFile("certificates", ".json");
		// Started on port 0; the port actually bound is read back from the server's address below.
		server = StubServer.start(0, list);
		System.setProperty(HttpRequestClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() throws Exception
	{
		// Cleared first so later tests cannot reach the server stopped on the next line.
		System.clearProperty(HttpRequestClient.SERVER_PROPERTY);
		server.stop(0);
		Files.deleteIfExists(list);
	}

	private Result runWorker()
	{
		// Calls doWork directly on the test thread, with parameters carrying no input and a
		// synchronous executor.
		return new WorkerDownload(ctx, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
				Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, new SynchronousExecutor(),
				null, WorkerFactory.getDefaultWorkerFactory(), null, null)).doWork();
	}

	@Test
	public void downloadFillsStoreAndSavesList() throws Exception
	{
		// Two entries; the store is expected to hold them exactly as written, keys and values
		// unchanged.
		String body = "{\"a2lkMQ==\":\"Y2VydDE=\",\"a2lkMg==\":\"Y2VydDI=\"}";
		Files.write(list, body.getBytes("UTF-8"));
		assertEquals(Result.success(), runWorker());
		assertEquals(Map.of("a2lkMQ==", "Y2VydDE=", "a2lkMg==", "Y2VydDI="), CertificateStore.getInstance().certificates);
		// The raw response body is saved unchanged, character for character.
		assertEquals(body, prefs.getString("certificates", null));
	}

	@Test
	public void non200KeepsStoreAndSavedList() throws Exception
	{
		// Without the file, the stub answers with a non-200 status.
		Files.delete(list);
		CertificateStore.getInstance().load("{\"a2lk\":\"Y2VydA==\"}");
		prefs.edit().putString("certificates", "{\"a2lk\":\"Y2VydA==\"}").commit();
		Map<String, String> before = CertificateStore.getInstance().certificates;
		assertEquals(Result.success(), runWorker());
		// The same instance, not just equal contents: the failed download leaves the store
		// untouched, and the worker still reports success.
		assertSame(before, CertificateStore.getInstance().certificates);
		assertEquals("{\"a2lk\":\"Y2VydA==\"}", prefs.getString("certificates", null));
	}
}
