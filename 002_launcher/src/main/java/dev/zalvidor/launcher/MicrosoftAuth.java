/*
 * Runs Microsoft's device-code sign-in in three calls. startDeviceCode gets a code to show the
 * user, and waitForDeviceCode polls the token endpoint until the user accepts it. finish, which
 * refresh also reaches, then passes the Microsoft token through Xbox Live, XSTS and the game
 * login, and reads the profile into an Account. Form requests go through post and JSON requests
 * through postJson; both send on Downloader.HTTP and read the reply with answer, which turns a
 * non-2xx status or an unreadable body into an IOException. The only state is the Endpoints
 * record; when it is null, as in demo, every entry point throws before any request is sent.
 */
package dev.zalvidor.launcher;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Microsoft device-code sign-in: the user enters a short code on Microsoft's page, the launcher
 * polls for the sign-in token, trades it through Xbox Live and XSTS for a game token and reads
 * the player's profile.
 * Every address and the client id come from the signIn setting.
 */
final class MicrosoftAuth {

	/** launcher.json's "signIn": the client id and the six endpoints of the flow. */
	record Endpoints(String clientId, String deviceCode, String token, String xboxLive, String xsts, String login, String profile) {
	}

	/** A signed-in player. expiresAt is the game token's end, in epoch milliseconds. */
	record Account(String name, String uuid, String minecraftToken, String refreshToken, long expiresAt, String skinUrl) {
		/**
		 * Example: with expiresAt 1,000,000 the token counts as valid only while the clock is
		 * below 940,000; a null token or an expiresAt of 0 is never valid.
		 */
		boolean tokenValid() {
			// A minute's margin, so the token doesn't run out while the game starts.
			return minecraftToken != null && System.currentTimeMillis() < expiresAt - 60_000;
		}
	}

	/** The code the user enters; interval in seconds, expiresAt in epoch milliseconds. */
	record DeviceCode(String userCode, String verificationUri, String deviceCode, int interval, long expiresAt) {
		URI verificationLink() {
			return URI.create(verificationUri);
		}
	}

	/**
	 * offline_access is the OAuth scope that makes the token endpoint also return a refresh_token,
	 * which finish keeps so that refresh can use it later.
	 */
	private static final String SCOPE = "XboxLive.signin offline_access";

	private final Endpoints endpoints;

	MicrosoftAuth(Endpoints endpoints) {
		this.endpoints = endpoints;
	}

	/** Null when this build's settings have no sign-in. */
	static MicrosoftAuth configured() {
		// Settings.current is read at call time, so the result follows the most recent
		// Settings.load.
		Endpoints endpoints = Settings.current.signIn;
		return endpoints == null ? null : new MicrosoftAuth(endpoints);
	}

	/** Offline stand-in for --screenshot: it shows the signed-in pages and refuses to sign in. */
	static MicrosoftAuth demo() {
		return new MicrosoftAuth(null);
	}

	DeviceCode startDeviceCode() throws IOException, InterruptedException {
		// okOnly is true here, so any non-2xx reply throws instead of being parsed; expires_in is
		// in seconds, so 900 gives expiresAt = now + 900,000 ms.
		JsonObject answer = post(endpoints().deviceCode(), Map.of("client_id", endpoints.clientId(), "scope", SCOPE), true);
		// Without an interval the standard's 5 seconds apply.
		int interval = answer.has("interval") ? answer.get("interval").getAsInt() : 5;
		return new DeviceCode(answer.get("user_code").getAsString(), answer.get("verification_uri").getAsString(),
			answer.get("device_code").getAsString(), interval,
			System.currentTimeMillis() + answer.get("expires_in").getAsLong() * 1000);
	}

	/** Polls until the user signed in; throws when cancelled, expired or refused. */
	Account waitForDeviceCode(DeviceCode code, BooleanSupplier cancelled) throws IOException, InterruptedException {
		// A local copy, because slow_down raises it for the rest of this wait only; for example, 5
		// becomes 10 after one slow_down.
		long interval = code.interval();
		while (true) {
			// The sleep comes before every poll, including the first, so a cancel or an expiry is
			// noticed only up to one interval late; an interval of 0 polls at once.
			Thread.sleep(interval * 1000);
			if (cancelled.getAsBoolean()) throw new IOException("Sign-in cancelled");
			if (System.currentTimeMillis() > code.expiresAt()) throw new IOException("The code expired. Try again.");
			// okOnly is false because a pending answer comes as an error status with a JSON body;
			// parsing it anyway lets the switch below act on its "error" field.
			JsonObject answer = post(endpoints().token(), Map.of("client_id", endpoints.clientId(),
				"grant_type", "urn:ietf:params:oauth:grant-type:device_code", "device_code", code.deviceCode()), false);
			String error = answer.has("error") ? answer.get("error").getAsString() : null;
			if (error == null) return finish(answer);
			switch (error) {
				// Not signed in yet: poll again at the same interval.
				case "authorization_pending" -> {
				}
				// Each slow_down adds 5 seconds to every later wait, as the device-code standard
				// asks.
				case "slow_down" -> interval += 5;
				case "expired_token" -> throw new IOException("The code expired. Try again.");
				// Any other error ends the wait, with the server's description when it gives one
				// and the bare error code otherwise.
				default -> throw new IOException(answer.has("error_description") ? answer.get("error_description").getAsString() : error);
			}
		}
	}

	/** Signs in again from the saved refresh token, for an account whose game token ran out. */
	Account refresh(Account account) throws IOException, InterruptedException {
		// Fails before any request, so a missing refresh token never reaches the endpoints.
		if (account.refreshToken() == null) throw new IOException("Sign in with Microsoft again");
		return finish(post(endpoints().token(), Map.of("client_id", endpoints.clientId(),
			"grant_type", "refresh_token", "refresh_token", account.refreshToken(), "scope", SCOPE), true));
	}

	/** Trades the Microsoft token through Xbox Live and XSTS for a game token, then reads the player's name, UUID and skin. */
	private Account finish(JsonObject microsoft) throws IOException, InterruptedException {
		// Step one: the Microsoft access token, prefixed "d=", is exchanged for an Xbox Live
		// token; a non-2xx answer throws.
		JsonObject xbox = answer(postJson(endpoints.xboxLive(), Map.of("Properties", Map.of("AuthMethod", "RPS", "SiteName", "user.auth.xboxlive.com",
			"RpsTicket", "d=" + microsoft.get("access_token").getAsString()), "RelyingParty", "http://auth.xboxlive.com", "TokenType", "JWT")), true);
		// Kept as a raw response, not parsed yet, so that a 401 can be examined for its XErr code
		// before the general status check below.
		HttpResponse<String> authorised = postJson(endpoints.xsts(), Map.of("Properties", Map.of("SandboxId", "RETAIL",
			"UserTokens", List.of(xbox.get("Token").getAsString())), "RelyingParty", "rp://api.minecraftservices.com/", "TokenType", "JWT"));
		// String.valueOf of the JsonElement prints a numeric XErr as its digits; any status other
		// than 401 gives "", which matches neither message, and other 401 codes go on to throw the
		// generic status error below.
		String xErr = authorised.statusCode() == 401 ? String.valueOf(answer(authorised, false).get("XErr")) : "";
		if (xErr.equals("2148916233")) throw new IOException("This account has no Xbox profile: make one at xbox.com first");
		if (xErr.equals("2148916238")) throw new IOException("A child account: an adult must add it to a Microsoft family");
		// The user hash from the first xui claim is joined with the XSTS token as "XBL3.0
		// x={uhs};{token}" for the game login.
		String uhs = xbox.getAsJsonObject("DisplayClaims").getAsJsonArray("xui").get(0).getAsJsonObject().get("uhs").getAsString();
		JsonObject game = answer(postJson(endpoints.login(), Map.of("xtoken", "XBL3.0 x=" + uhs + ";"
			+ answer(authorised, true).get("Token").getAsString(), "platform", "PC_LAUNCHER")), true);
		String token = game.get("access_token").getAsString();
		// newBuilder(request, filter) copies the GET that Downloader.request builds, keeping every
		// header because the filter always returns true, and adds the bearer token.
		HttpResponse<String> response = send(HttpRequest.newBuilder(Downloader.request(endpoints.profile()), (k, v) -> true)
			.header("Authorization", "Bearer " + token).build());
		// Checked before answer, which would otherwise turn the 404 into a generic "answered 404".
		if (response.statusCode() == 404) throw new IOException("This Microsoft account doesn't own Minecraft");
		JsonObject profile = answer(response, true);
		String skin = null;
		JsonArray skins = profile.getAsJsonArray("skins");
		if (skins != null) {
			for (JsonElement element : skins) {
				JsonObject entry = element.getAsJsonObject();
				// The first skin is the fallback, and each ACTIVE entry replaces it, so the last
				// ACTIVE one wins; for [A inactive, B active] the result is B's url, and with no
				// skins array it stays null.
				if (skin == null || entry.has("state") && entry.get("state").getAsString().equals("ACTIVE")) skin = entry.get("url").getAsString();
			}
		}
		// expiresAt comes from the game login's expires_in, not the Microsoft token's; a missing
		// refresh_token is stored as null, so a later refresh refuses.
		return new Account(profile.get("name").getAsString(), profile.get("id").getAsString(), token,
			microsoft.has("refresh_token") ? microsoft.get("refresh_token").getAsString() : null,
			System.currentTimeMillis() + game.get("expires_in").getAsLong() * 1000, skin);
	}

	/**
	 * Only the public entry points go through this guard; finish and the helpers use the field
	 * directly, since they run only after the guard passed.
	 */
	private Endpoints endpoints() throws IOException {
		if (endpoints == null) throw new IOException("Sign-in isn't available in this preview");
		return endpoints;
	}

	/** A form POST; unless okOnly, an error answer comes back as its JSON (the poll reads it). */
	private static JsonObject post(String url, Map<String, String> form, boolean okOnly) throws IOException, InterruptedException {
		// Keys and values are URL-encoded as UTF-8 and joined with &, so the scope is sent as
		// scope=XboxLive.signin+offline_access; the parameter order follows Map.of's unspecified
		// order.
		String body = form.entrySet().stream()
			.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
			.collect(Collectors.joining("&"));
		return answer(send(HttpRequest.newBuilder(Downloader.request(url), (k, v) -> true)
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(body)).build()), okOnly);
	}

	private static HttpResponse<String> postJson(String url, Object body) throws IOException, InterruptedException {
		// Gson writes the nested Maps and Lists as JSON objects and arrays.
		return send(HttpRequest.newBuilder(Downloader.request(url), (k, v) -> true)
			.header("Content-Type", "application/json").header("Accept", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(body))).build());
	}

	private static HttpResponse<String> send(HttpRequest request) throws IOException, InterruptedException {
		return Downloader.HTTP.send(request, HttpResponse.BodyHandlers.ofString());
	}

	private static JsonObject answer(HttpResponse<String> response, boolean okOnly) throws IOException {
		// Statuses 200 to 299 pass; a 401, for example, becomes "Sign-in failed: <host> answered
		// 401". With okOnly false, any status is parsed.
		if (okOnly && response.statusCode() / 100 != 2) {
			throw new IOException("Sign-in failed: " + response.uri().getHost() + " answered " + response.statusCode());
		}
		try {
			// A syntax error, or a body that isn't a JSON object such as an array, throws a
			// RuntimeException, which is rethrown as an IOException naming the host.
			return JsonParser.parseString(response.body()).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new IOException("Sign-in failed: unreadable answer from " + response.uri().getHost(), e);
		}
	}
}
