/*
 * Sends one blocking request per call and keeps the response body in responseData. One instance
 * therefore serves one request at a time, and its body must be read before the next call. The
 * status code is returned for every response, error codes included. Only I/O failures break out,
 * thrown as UncheckedIOException.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP client over HttpURLConnection. The system property {@code eudcc.server}
 * (e.g. {@code http://127.0.0.1:8765}), when set, replaces scheme, host and port of every request.
 */
public class HttpRequestClient
{
	public static final String SERVER_PROPERTY = "eudcc.server";

	/** Body of the last response (error body for codes of 400 and up), null if there was none. */
	public byte[] responseData;

	private final int timeoutMillis;

	/** @param timeoutSeconds connect and read timeout */
	public HttpRequestClient(int timeoutSeconds)
	{
		// Seconds become milliseconds; 0 means no timeout for HttpURLConnection.
		this.timeoutMillis = timeoutSeconds * 1000;
	}

	/** GET, or POST when body is not null; returns the status code. */
	public int request(String url, String body, String contentType, Map<String, String> headers)
	{
		// Cleared first, so a failed request never leaves the previous body behind.
		responseData = null;
		try
		{
			URL target = new URL(url);
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null)
			{
				// Only the path and query of the original URL are kept; scheme, host and port come
				// from the server property.
				target = new URL(new URL(server), target.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			try
			{
				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);
				if (headers != null)
				{
					for (Map.Entry<String, String> header : headers.entrySet())
					{
						// Caller headers are set first, so the Content-Type set below for a POST
						// replaces any given here.
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (body != null)
				{
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					try (OutputStream out = conn.getOutputStream())
					{
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				// Sends the request and waits for the status line. For codes 400 and up, the body
				// is read from the error stream instead.
				int code = conn.getResponseCode();
				try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream())
				{
					// getErrorStream can be null when the server sent no body, and responseData
					// then stays null.
					if (in != null)
					{
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[8192];
						for (int n; (n = in.read(chunk)) != -1; )
						{
							buffer.write(chunk, 0, n);
						}
						responseData = buffer.toByteArray();
					}
				}
				return code;
			}
			finally
			{
				// Runs after the body is read and on every exit, exceptions included.
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** POST of a JSON body; returns the status code. */
	public int post(String url, String json, String contentType, Map<String, String> headers)
	{
		// A null content type defaults to JSON in UTF-8, and a null json sends a GET instead.
		return request(url, json, contentType != null ? contentType : "application/json; charset=utf-8", headers);
	}
}
