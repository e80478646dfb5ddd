package androidx.lifecycle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The signing-certificate store: key id (Base64) to Base64 DER certificate. */
public class l_2
{
	private static final l_2 instance = new l_2();

	public volatile Map<String, String> a = new HashMap<>();

	public static l_2 b()
	{
		return instance;
	}

	/**
	 * Replaces the store with the list in body, a JSON object {"keyId": "certificate", ...}.
	 * A null body (no list saved yet) leaves the store as it was; an unreadable one throws and leaves it too.
	 */
	public void c(String body) throws JSONException
	{
		if (body == null)
		{
			return;
		}
		JSONObject json = new JSONObject(body);
		Map<String, String> certificates = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String keyId = keys.next();
			certificates.put(keyId, json.getString(keyId));
		}
		a = certificates;
	}
}
