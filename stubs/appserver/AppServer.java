package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's app server, which can't be had here: POST /register and /unregister
 * (form field regId) store and forget an id; GET lists the ids.
 * Run: java stubs/appserver/AppServer.java [port, 8765 by default]
 */
public class AppServer {
	public final Set<String> ids = ConcurrentHashMap.newKeySet();
	public final HttpServer server;

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String id = body.startsWith("regId=") ? URLDecoder.decode(body.substring(6), StandardCharsets.UTF_8) : "";
		int status = 200;
		if ("GET".equals(exchange.getRequestMethod())) {
			// the list alone
		} else if (id.isEmpty()) {
			status = 400;
		} else if (path.equals("/register")) {
			ids.add(id);
			System.out.println("registered " + id);
		} else if (path.equals("/unregister")) {
			ids.remove(id);
			System.out.println("unregistered " + id);
		} else {
			status = 404;
		}
		byte[] reply = (String.join("\n", ids) + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}
}
