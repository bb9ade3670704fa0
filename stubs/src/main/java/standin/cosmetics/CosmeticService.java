// Stand-in for the cosmetic service (and the game's session server it checks joins with): proves accounts, stores shared capes, answers lookups.
package standin.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Session server: POST /session/minecraft/join {accessToken, selectedProfile, serverId} records a join (what the game's
 * SessionService.joinServer sends to -Dminecraft.api.session.host).
 * Cosmetic service: POST /v1/challenge {name, uuid, serverId} → {challenge, serverId}; POST /v1/verify {challenge} →
 * {token} once that profile joined that serverId; PUT /v1/me {cape} with "Bearer token" → {uuid, cape};
 * GET /v1/profiles?ids=a,b → {profiles: [{uuid, cape}]} for the ids that shared a cape.
 */
public final class CosmeticService implements AutoCloseable {
	private record Challenge(UUID uuid, String name, String serverId, long expires) {
	}

	private static final long TTL = 60_000;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> joins = new ConcurrentHashMap<>(); // serverId → profile id (no dashes)
	private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
	private final Map<String, UUID> tokens = new ConcurrentHashMap<>();
	private final Map<UUID, String> capes = new ConcurrentHashMap<>();
	private final boolean log;

	private CosmeticService(int port, boolean log) throws IOException {
		this.log = log;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "Cosmetic stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Args: [PORT] (default 8650). */
	public static void main(String[] args) throws IOException {
		CosmeticService service = new CosmeticService(args.length > 0 ? Integer.parseInt(args[0]) : 8650, true);
		System.out.println("Cosmetic stand-in on " + service.address() + " (session server on the same address)");
	}

	/** Starts the service on loopback (port 0 picks a free one). */
	public static CosmeticService start(int port) throws IOException {
		return new CosmeticService(port, false);
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
			JsonObject out = new JsonObject();
			int status;
			try {
				status = switch (method + " " + path) {
					case "POST /session/minecraft/join" -> join(body(exchange));
					case "POST /v1/challenge" -> challenge(body(exchange), out);
					case "POST /v1/verify" -> verify(body(exchange), out);
					case "PUT /v1/me" -> share(exchange, body(exchange), out);
					case "GET /v1/profiles" -> lookup(exchange.getRequestURI().getQuery(), out);
					default -> 404;
				};
			} catch (RuntimeException e) {
				status = 400;
			}
			if (status != 200) out.addProperty("error", status == 404 ? "not found" : status == 403 ? "forbidden" : "bad request");
			if (log) System.out.println("[cosmetics] " + method + " " + path + " → " + status);
			byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			if (status == 204) exchange.sendResponseHeaders(204, -1);
			else {
				exchange.sendResponseHeaders(status, bytes.length);
				try (OutputStream o = exchange.getResponseBody()) {
					o.write(bytes);
				}
			}
		}
	}

	private static JsonObject body(HttpExchange exchange) throws IOException {
		byte[] bytes = exchange.getRequestBody().readNBytes(65536);
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private int join(JsonObject in) {
		String token = in.get("accessToken").getAsString(), profile = in.get("selectedProfile").getAsString(), serverId = in.get("serverId").getAsString();
		// Any non-blank access token passes here for any profile of 32 lowercase hex digits,
		// whereas the game's session server answers 403 unless the token is valid and owns the
		// selected profile.
		if (token.isBlank() || !profile.matches("[0-9a-f]{32}") || serverId.isBlank()) return 403;
		joins.put(serverId, profile);
		if (log) System.out.println("[session] profile " + profile + " joined " + serverId);
		return 204;
	}

	private int challenge(JsonObject in, JsonObject out) {
		UUID uuid = UUID.fromString(in.get("uuid").getAsString());
		String name = in.get("name").getAsString(), serverId = in.get("serverId").getAsString();
		if (name.isBlank() || !serverId.matches("[0-9a-f]{1,64}")) return 400;
		String challenge = hex(32);
		challenges.put(challenge, new Challenge(uuid, name, serverId, System.currentTimeMillis() + TTL));
		out.addProperty("challenge", challenge);
		out.addProperty("serverId", serverId);
		return 200;
	}

	/** The challenge is used once; it proves the account only if that profile joined the challenge's serverId. */
	private int verify(JsonObject in, JsonObject out) {
		Challenge c = challenges.remove(in.get("challenge").getAsString());
		if (c == null || c.expires < System.currentTimeMillis()) return 403;
		String joined = joins.remove(c.serverId);
		if (joined == null || !joined.equals(c.uuid.toString().replace("-", ""))) return 403;
		String token = hex(32);
		tokens.put(token, c.uuid);
		if (log) System.out.println("[cosmetics] verified " + c.name + " (" + c.uuid + ")");
		out.addProperty("token", token);
		return 200;
	}

	private int share(HttpExchange exchange, JsonObject in, JsonObject out) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		UUID uuid = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
		if (uuid == null) return 403;
		String cape = in.get("cape").getAsString();
		if (!cape.matches("[a-z0-9_]{1,64}")) return 400;
		capes.put(uuid, cape);
		if (log) System.out.println("[cosmetics] " + uuid + " shares cape " + cape);
		out.addProperty("uuid", uuid.toString());
		out.addProperty("cape", cape);
		return 200;
	}

	private int lookup(String query, JsonObject out) {
		if (query == null || !query.startsWith("ids=")) return 400;
		String[] ids = query.substring(4).split(",");
		if (ids.length > 64) return 400;
		JsonArray profiles = new JsonArray();
		for (String id : ids) {
			UUID uuid = UUID.fromString(id);
			String cape = capes.get(uuid);
			if (cape == null) continue;
			JsonObject p = new JsonObject();
			p.addProperty("uuid", uuid.toString());
			p.addProperty("cape", cape);
			profiles.add(p);
		}
		if (log) System.out.println("[cosmetics] lookup of " + ids.length + " player(s) found " + profiles);
		out.add("profiles", profiles);
		return 200;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}
}
