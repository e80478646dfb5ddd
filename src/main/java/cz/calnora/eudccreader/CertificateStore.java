/*
 * A process-wide singleton holding key-id-to-certificate strings. load builds a complete new map
 * and swaps the volatile field in one assignment. Readers therefore see the whole old map or the
 * whole new one, never a half-filled map.
 */
package cz.calnora.eudccreader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The signing-certificate store: key id (Base64) to Base64 DER certificate. */
public class CertificateStore
{
	private static final CertificateStore instance = new CertificateStore();

	/**
	 * This class never edits a map once it is published; new data always arrives in a fresh map.
	 */
	public volatile Map<String, String> certificates = new HashMap<>();

	public static CertificateStore getInstance()
	{
		return instance;
	}

	/**
	 * Replaces the store with the list in body, a JSON object {"keyId": "certificate", ...}.
	 * A null body (no list saved yet) leaves the store as it was; an unreadable one throws and leaves it too.
	 */
	public void load(String body) throws JSONException
	{
		if (body == null)
		{
			return;
		}
		JSONObject json = new JSONObject(body);
		Map<String, String> loaded = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String keyId = keys.next();
			loaded.put(keyId, json.getString(keyId));
		}
		certificates = loaded;
	}
}
