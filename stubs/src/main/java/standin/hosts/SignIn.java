// Stand-in for Microsoft's device-code sign-in, Xbox Live's user authentication and XSTS, and the game's login, profile and skin services: approves a code after its first poll.
package standin.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes by the path's last part: devicecode, token, authenticate (Xbox Live), authorize (XSTS), login, profile; texture/{id} is
 * the skin, link the page a user opens. Each step takes only a token of the kind that it or the step before handed out.
 */
final class SignIn {

	private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private final String self;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> devices = new ConcurrentHashMap<>(); // device code → user code
	private final Map<String, Integer> polls = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>(); // kind + every token handed out → user code
	private final byte[] skin = skin();

	SignIn(String self) {
		this.self = self;
	}

	/** Answers a sign-in request and returns its status, or 0 when the path is none of these. */
	int answer(HttpExchange exchange, String path) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String last = path.substring(path.lastIndexOf('/') + 1);
		JsonObject out = new JsonObject();
		if (path.contains("/texture/")) {
			Hosts.send(exchange, 200, "image/png", skin);
			return 200;
		}
		switch (last) {
			case "link" -> {
				Hosts.send(exchange, 200, "text/plain", "Stand-in sign-in: every code is approved after the launcher's first poll.");
				return 200;
			}
			case "devicecode" -> {
				String user = code(4) + "-" + code(4), device = UUID.randomUUID().toString();
				devices.put(device, user);
				out.addProperty("user_code", user);
				out.addProperty("device_code", device);
				out.addProperty("verification_uri", self + "/link");
				out.addProperty("interval", 1);
				// Device codes here stay valid for as long as the stub runs, unlike Microsoft's,
				// which lapse after expires_in seconds.
				out.addProperty("expires_in", 900);
				out.addProperty("message", "Enter " + user + " at " + self + "/link");
			}
			case "token" -> {
				Map<String, String> form = form(body);
				String user = "refresh_token".equals(form.get("grant_type")) ? tokens.get("refresh " + form.get("refresh_token"))
					: devices.get(form.getOrDefault("device_code", ""));
				if (user == null) return json(exchange, 400, error("expired_token"));
				if (!"refresh_token".equals(form.get("grant_type")) && polls.merge(form.get("device_code"), 1, Integer::sum) == 1) {
					return json(exchange, 400, error("authorization_pending"));
				}
				out.addProperty("access_token", token("microsoft", user));
				out.addProperty("refresh_token", token("refresh", user));
				out.addProperty("token_type", "Bearer");
				out.addProperty("expires_in", 3600);
			}
			case "authenticate", "authorize" -> {
				JsonObject properties = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Properties");
				// Neither request's RelyingParty is read, so one token of kind xsts serves any
				// relying party, whereas the real XSTS service issues a token for the relying
				// party that was asked for.
				String user = last.equals("authenticate") ? tokens.get("microsoft " + properties.get("RpsTicket").getAsString().replaceFirst("^d=", ""))
					: tokens.get("xbox " + properties.getAsJsonArray("UserTokens").get(0).getAsString());
				if (user == null) return json(exchange, 401, new JsonObject());
				out.addProperty("Token", token(last.equals("authenticate") ? "xbox" : "xsts", user));
				out.add("DisplayClaims", JsonParser.parseString("{\"xui\":[{\"uhs\":\"" + uhs(user) + "\"}]}"));
			}
			case "login" -> {
				String[] x = JsonParser.parseString(body).getAsJsonObject().get("xtoken").getAsString().split(";", 2);
				String user = x.length < 2 ? null : tokens.get("xsts " + x[1]);
				if (user == null || !x[0].equals("XBL3.0 x=" + uhs(user))) return json(exchange, 401, error("invalid_token"));
				out.addProperty("access_token", token("game", user));
				out.addProperty("token_type", "Bearer");
				out.addProperty("expires_in", 86400);
			}
			case "profile" -> {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				String user = auth == null ? null : tokens.get("game " + auth.replaceFirst("^Bearer ", ""));
				if (user == null) return json(exchange, 401, error("invalid_token"));
				String id = UUID.nameUUIDFromBytes(("StandIn:" + user).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
				out.addProperty("id", id);
				out.addProperty("name", "Player_" + user.replace("-", ""));
				JsonObject entry = new JsonObject();
				entry.addProperty("state", "ACTIVE");
				entry.addProperty("url", "https://textures.minecraft.net/texture/" + id);
				JsonArray skins = new JsonArray();
				skins.add(entry);
				out.add("skins", skins);
			}
			default -> {
				return 0;
			}
		}
		return json(exchange, 200, out);
	}

	private static int json(HttpExchange exchange, int status, JsonObject body) throws IOException {
		Hosts.send(exchange, status, "application/json", body.toString());
		return status;
	}

	private static JsonObject error(String error) {
		JsonObject out = new JsonObject();
		out.addProperty("error", error);
		return out;
	}

	private String code(int length) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
		return code.toString();
	}

	private String token(String kind, String user) {
		String token = UUID.randomUUID().toString();
		// Nothing ever removes an entry, so every token of every kind is accepted for the stub's
		// whole run, while Microsoft, Xbox Live and the game's services reject a token once its
		// lifetime is over.
		tokens.put(kind + " " + token, user);
		return token;
	}

	/** The Xbox user hash of a user. */
	private static String uhs(String user) {
		return Integer.toUnsignedString(user.hashCode());
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	/** A 64x64 skin of one plain colour, made at start. */
	private static byte[] skin() {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0xFF4A7FC1);
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
