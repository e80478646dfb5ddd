/*
 * Background job that downloads the list of signing certificates and loads it into the shared
 * CertificateStore. It also stores the raw response under "certificates" in the default
 * preferences.
 */
package cz.calnora.eudccreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import http.HttpRequestClient;

public class WorkerDownload extends Worker
{
	public WorkerDownload(Context ctx, WorkerParameters parameters)
	{
		super(ctx, parameters);
	}

	@Override
	public ListenableWorker.Result doWork()
	{
		CertificateStore cs = CertificateStore.getInstance();
		Context context = getApplicationContext();
		
		try
		{
			HttpRequestClient client = new HttpRequestClient(4);

			int res = client.request("https://dgcverify.mzcr.cz/api/v1/verify/NactiPodpisoveCertifikaty", null, null, null);
						
			// Only an HTTP 200 response replaces the store and the saved copy, so after any other
			// status the old certificates stay.
			if (res == 200)
			{
				String body =   (client.responseData != null ? new String(client.responseData) : null);
				cs.load(body);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				prefs.edit().putString("certificates", body).apply();
			}
		}
		catch (Exception e) {
			//do nothing
		}
					
		// Success is reported whatever happened, so WorkManager never retries this run.
		return ListenableWorker.Result.success();
	}
	
}
