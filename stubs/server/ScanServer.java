// Stand-in for the app's scan and settings server, on this machine only (JDK's HTTP server, no dependency).
// POST /getSetting.php answers settings.json; POST /scan.php looks the form field "resource" (a SHA-256)
// up in signatures.txt ("sha256 name" a line) and answers {"virus": "<name>"}, or "" when unknown.
// Start it from the project's folder: java stubs/server/ScanServer.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ScanServer {

	public static final int PORT = 8765;

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs"), PORT);
		System.out.println("Scan and settings server on http://127.0.0.1:" + PORT);
	}

	public static HttpServer start(final Path dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/getSetting.php", exchange -> {
			form(exchange);
			reply(exchange, Files.readString(dir.resolve("settings.json")));
		});
		server.createContext("/scan.php", exchange -> {
			String resource = form(exchange).getOrDefault("resource", "");
			String virus = lookup(dir.resolve("signatures.txt"), resource);
			reply(exchange, "{\"virus\": \"" + virus.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		});
		server.start();
		return server;
	}

	static String lookup(Path signatures, String sha256) throws IOException {
		for (String line : Files.readAllLines(signatures)) {
			String[] entry = line.trim().split("\\s+", 2);
			if (entry.length == 2 && entry[0].equalsIgnoreCase(sha256.trim())) {
				return entry[1];
			}
		}
		return "";
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
