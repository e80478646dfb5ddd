/*
 * Stand-in for the two servers the app talks to, on 127.0.0.1:
 * - the Czech ministry's verification server (dgcverify.mzcr.cz): GET /api/v1/verify/NactiPodpisoveCertifikaty
 *   answers the signing-certificate list read from the file given (404 when it cannot be read);
 * - the licence server: POST /covid/check_license_eudccreader.php always refuses (licenseLevel 0).
 * Run: java stubs/server/stub/StubServer.java <port> <certificates-file>
 * and start the app with -Deudcc.server=http://127.0.0.1:<port>.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers any method on either path prefix. The certificate file is read anew on each request, and
 * an empty file gives a 200 with no body. The licence answer never varies.
 */
public class StubServer
{
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port). */
	public static HttpServer start(int port, Path certificates) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v1/verify/NactiPodpisoveCertifikaty", exchange ->
		{
			byte[] body;
			try
			{
				body = Files.readAllBytes(certificates);
			}
			catch (IOException e)
			{
				send(exchange, 404, new byte[0]);
				return;
			}
			send(exchange, 200, body);
		});
		server.createContext("/covid/check_license_eudccreader.php", exchange ->
		{
			exchange.getRequestBody().readAllBytes();
			send(exchange, 200, "{\"licenseLevel\":0,\"message\":\"License code not valid.\"}"
					.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
