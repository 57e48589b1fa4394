// Stand-in for the picture host: a tiny in-memory HTTP server on the loopback address (PUT stores, GET answers).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ImageHost {
	private static boolean tried;
	private static ImageHost instance;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final int port;

	private ImageHost(int port) {
		this.port = port;
	}

	/** Starts the host once per process (port: -Dchat.imagePort, default 9934); null when the port was taken. */
	public static synchronized ImageHost start() {
		if (tried)
			return instance;
		tried = true;
		int port = Integer.getInteger("chat.imagePort", 9934);
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ImageHost host = new ImageHost(port);
			http.createContext("/", host::handle);
			http.start();
			instance = host;
		} catch (IOException e) {
			System.out.println("ImageHost: not started on port " + port + ": " + e);
		}
		return instance;
	}

	public int getPort() {
		return port;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			switch (x.getRequestMethod()) {
				case "PUT" -> {
					files.put(path, x.getRequestBody().readAllBytes());
					x.sendResponseHeaders(200, -1);
				}
				case "GET" -> {
					byte[] body = files.get(path);
					if (body == null) {
						x.sendResponseHeaders(404, -1);
					} else {
						x.getResponseHeaders().set("Content-Type", "application/octet-stream");
						x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
						x.getResponseBody().write(body);
					}
				}
				default -> x.sendResponseHeaders(405, -1);
			}
		} finally {
			x.close();
		}
	}
}
