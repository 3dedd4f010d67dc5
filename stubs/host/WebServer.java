/*
 * Stand-in for the radio's web server, which can't be reached here: a small HTTP server (plain
 * JDK) that serves the files of one folder, at each port given, and answers 404 for a missing file.
 * The app reads the channel feeds from it (url_xml_ch01..04: localhost:8080), and, on port 80 with
 * stubs/hosts pointing the radio's host names at 127.0.0.1, the DJ banners and country flags.
 *
 *   java stubs/host/WebServer.java stubs/sample 8080 80
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WebServer {

	/** Serves the files below folder at port on every address of this machine. */
	public static HttpServer start(Path folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				String type = URLConnection.guessContentTypeFromName(file.toString());
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			start(Paths.get(args[0]), Integer.parseInt(args[i]));
			System.out.println("serving " + args[0] + " at port " + args[i]);
		}
	}
}
