// Stand-in for the launcher's outside hosts: the game's, Fabric's and Modrinth's download hosts and the update server serve files from a folder by host and path; sign-in goes to SignIn.
package standin.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/** Answers GET /{host}/{path} with {root}/{host}/{path}, as the launcher's hostsOverride setting asks it. */
public final class Hosts {

	private static volatile boolean log;

	private Hosts() {
	}

	/** Args: ROOT [PORT] (default 8642). */
	public static void main(String[] args) throws IOException {
		log = true;
		HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8642);
		System.out.println("Stand-in hosts on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
	}

	/** Starts the server on loopback (port 0 picks a free one). */
	public static HttpServer start(Path root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		SignIn signIn = new SignIn("http://127.0.0.1:" + server.getAddress().getPort());
		Path base = root.toAbsolutePath().normalize();
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				Path file = base.resolve(path.substring(1)).normalize();
				int status;
				if (file.startsWith(base) && Files.isRegularFile(file)) {
					exchange.getRequestBody().readAllBytes();
					// Files go out with no Content-Type header here, while the real download hosts
					// label theirs.
					exchange.sendResponseHeaders(status = 200, Files.size(file));
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file, out);
					}
				} else {
					status = signIn.answer(exchange, path);
					if (status == 0) send(exchange, status = 404, "text/plain", "Not found: " + path);
				}
				if (log) System.out.println(exchange.getRequestMethod() + " " + path + " " + status);
			} catch (IOException | RuntimeException e) {
				System.out.println(exchange.getRequestURI() + " failed: " + e);
			}
		});
		server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
		server.start();
		return server;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
