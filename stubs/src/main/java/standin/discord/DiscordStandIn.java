// Stand-in for the Discord desktop client's local Rich Presence IPC socket (discord-ipc-N): answers the handshake and each command, prints the activity.
package standin.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Frames are opcode and length (little-endian ints) then JSON: 0 handshake, 1 frame, 2 close, 3 ping, 4 pong. */
public final class DiscordStandIn implements AutoCloseable {
	private final Path socket;
	private final ServerSocketChannel server;
	private final Set<SocketChannel> clients = ConcurrentHashMap.newKeySet();
	private final List<JsonElement> activities = new CopyOnWriteArrayList<>();

	private DiscordStandIn(Path socket, ServerSocketChannel server) {
		this.socket = socket;
		this.server = server;
		Thread accept = new Thread(this::accept, "Discord stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	/** Args: [DIR] – default: the first directory the client looks in ($XDG_RUNTIME_DIR, $TMPDIR, $TMP, $TEMP, /tmp). */
	public static void main(String[] args) throws IOException, InterruptedException {
		DiscordStandIn discord = start(args.length > 0 ? Path.of(args[0]) : defaultDir());
		Runtime.getRuntime().addShutdownHook(new Thread(discord::close));
		System.out.println("Discord stand-in listening on " + discord.socket() + " (Ctrl-C stops it)");
		Thread.sleep(Long.MAX_VALUE);
	}

	public static Path defaultDir() {
		for (String key : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
			String value = System.getenv(key);
			if (value != null && !value.isBlank()) return Path.of(value);
		}
		return Path.of("/tmp");
	}

	/** Listens on the first free discord-ipc-0..9 in dir; a socket file nothing listens on is taken over. */
	public static DiscordStandIn start(Path dir) throws IOException {
		// A Unix domain socket is used on every platform here, whereas the Discord client on
		// Windows offers discord-ipc-N as a named pipe.
		for (int n = 0; n < 10; n++) {
			Path path = dir.resolve("discord-ipc-" + n);
			if (Files.exists(path)) {
				try (SocketChannel probe = SocketChannel.open(UnixDomainSocketAddress.of(path))) {
					continue;
				} catch (IOException stale) {
					Files.delete(path);
				}
			}
			ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
			server.bind(UnixDomainSocketAddress.of(path));
			return new DiscordStandIn(path, server);
		}
		throw new IOException("discord-ipc-0..9 are all taken in " + dir);
	}

	public Path socket() {
		return socket;
	}

	/** Every activity set so far, in order; JsonNull where one was cleared. */
	public List<JsonElement> activities() {
		return List.copyOf(activities);
	}

	@Override
	public void close() {
		try {
			server.close();
			for (SocketChannel c : clients) c.close();
			Files.deleteIfExists(socket);
		} catch (IOException ignored) {
		}
	}

	private void accept() {
		while (server.isOpen()) {
			try {
				SocketChannel client = server.accept();
				clients.add(client);
				Thread t = new Thread(() -> serve(client), "Discord stand-in client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(SocketChannel client) {
		boolean ready = false;
		try (client) {
			while (true) {
				ByteBuffer head = read(client, 8).order(ByteOrder.LITTLE_ENDIAN);
				int op = head.getInt(), length = head.getInt();
				if (length < 0 || length > 64 * 1024) throw new IOException("bad frame length " + length);
				byte[] payload = read(client, length).array();
				if (op == 3) { send(client, 4, payload); continue; }
				if (op == 2) return;
				JsonObject in = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject out = new JsonObject();
				if (op == 0) {
					String id = in.has("client_id") ? in.get("client_id").getAsString() : "";
					// Only the form of client_id is checked here; the Discord client also looks
					// the application up and closes the connection for one it does not know.
					if (!in.has("v") || in.get("v").getAsInt() != 1 || !id.matches("[0-9]{17,20}")) {
						out.addProperty("code", 4000);
						out.addProperty("message", "Invalid client id or version");
						send(client, 2, bytes(out));
						return;
					}
					ready = true;
					System.out.println("[discord] handshake from application " + id);
					JsonObject user = new JsonObject(), data = new JsonObject();
					// READY carries only a fixed user id and name here, while the Discord client's
					// READY also sends a config object and fuller user data.
					user.addProperty("id", "100000000000000001");
					user.addProperty("username", "standin");
					data.addProperty("v", 1);
					data.add("user", user);
					out.addProperty("cmd", "DISPATCH");
					out.addProperty("evt", "READY");
					out.add("data", data);
					out.add("nonce", JsonNull.INSTANCE);
				} else if (op == 1) {
					String cmd = in.has("cmd") ? in.get("cmd").getAsString() : "";
					out.addProperty("cmd", cmd);
					out.add("nonce", in.has("nonce") ? in.get("nonce") : JsonNull.INSTANCE);
					JsonObject args = in.has("args") && in.get("args").isJsonObject() ? in.getAsJsonObject("args") : new JsonObject();
					// Every command but SET_ACTIVITY gets an ERROR here, though the Discord client
					// also serves others such as SUBSCRIBE and AUTHORIZE.
					if (ready && "SET_ACTIVITY".equals(cmd) && args.has("activity")) {
						JsonElement activity = args.get("activity");
						activities.add(activity);
						System.out.println("[discord] activity " + (activity.isJsonNull() ? "cleared" : activity) + " (pid " + (args.has("pid") ? args.get("pid") : "?") + ")");
						out.add("data", activity);
						out.add("evt", JsonNull.INSTANCE);
					} else {
						JsonObject error = new JsonObject();
						error.addProperty("code", 4000);
						error.addProperty("message", ready ? "Unknown command " + cmd : "Not ready");
						out.add("data", error);
						out.addProperty("evt", "ERROR");
					}
				} else continue;
				send(client, 1, bytes(out));
			}
		} catch (IOException | RuntimeException e) {
			// The client went away or sent something unreadable: drop it.
		} finally {
			clients.remove(client);
			System.out.println("[discord] client disconnected");
		}
	}

	private static ByteBuffer read(SocketChannel c, int n) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(n);
		while (b.hasRemaining()) if (c.read(b) < 0) throw new EOFException();
		return b.flip();
	}

	private static void send(SocketChannel c, int op, byte[] payload) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(op).putInt(payload.length).put(payload).flip();
		while (b.hasRemaining()) c.write(b);
	}

	private static byte[] bytes(JsonObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}
}
