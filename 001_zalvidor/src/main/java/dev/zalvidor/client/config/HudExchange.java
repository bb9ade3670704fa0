/*
 * Captures each registered HUD module's enabled flag, its boolean, number and mode settings and
 * its position into a versioned JSON card, and converts that card to and from a prefixed, URL-safe
 * Base64 code. capture builds the card, encode wraps it with the format and game version, and
 * decode unwraps and checks both. capture, encode, decode and diff all run validate, which checks
 * the card against the modules registered right now, so a card built for a different set of
 * options is rejected. diff compares a card with a fresh capture and only describes changes.
 * Failures surface as IllegalArgumentException carrying a user-facing message.
 */
package dev.zalvidor.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.tools.ToolStore;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class HudExchange {
	/**
	 * decode rejects any code that lacks this prefix once surrounding whitespace is stripped.
	 */
	public static final String PREFIX = "GOON-HUD1:";
	/**
	 * Caps the UTF-8 JSON payload; it is checked after building it in encode and again after
	 * Base64 decoding in decode.
	 */
	public static final int BYTES = 65_536;
	/**
	 * A full 65,536-byte payload encodes to 87,382 unpadded Base64 characters, plus the
	 * 10-character prefix, which stays below this raw-length cap.
	 */
	public static final int CODE = 92_160;
	private HudExchange() {}

	/**
	 * settings holds the inner object with version and modules, not the outer wrapper that encode
	 * adds.
	 */
	public record Card(String name, JsonObject settings) {}

	/**
	 * The name passes through ToolStore.text with a limit of 32, and the finished card is
	 * validated before it is returned, so a capture that decode would refuse also fails here.
	 */
	public static Card capture(String name) {
		JsonObject modules = new JsonObject();
		for (HudModule hud : ModuleManager.hudModules()) {
			JsonObject data = new JsonObject();
			data.addProperty("enabled", hud.isEnabled());
			JsonObject settings = new JsonObject();
			// Only these three setting types are stored; validate later demands exactly this key
			// set for each module.
			for (Setting<?> setting : hud.settings()) if (supported(setting)) settings.add(setting.id(), setting.toJson());
			data.add("settings", settings);
			HudPosition position = hud.position();
			data.addProperty("anchorX", position.anchorX()); data.addProperty("anchorY", position.anchorY());
			data.addProperty("offsetX", position.offsetX()); data.addProperty("offsetY", position.offsetY());
			data.addProperty("pivotX", position.pivotX()); data.addProperty("pivotY", position.pivotY());
			modules.add(hud.id(), data);
		}
		JsonObject root = new JsonObject();
		root.addProperty("version", 1);
		root.add("modules", modules);
		Card card = new Card(ToolStore.text(name, 32), root);
		validate(card);
		return card;
	}

	private static boolean supported(Setting<?> s) { return s instanceof BooleanSetting || s instanceof NumberSetting || s instanceof ModeSetting; }

	/**
	 * The game version "26.3" and format 1 written here are the values decode requires.
	 */
	public static String encode(Card card) {
		validate(card);
		JsonObject root = new JsonObject();
		root.addProperty("version", 1); root.addProperty("minecraft", "26.3");
		root.addProperty("name", card.name()); root.add("settings", card.settings());
		byte[] bytes = root.toString().getBytes(StandardCharsets.UTF_8);
		if (bytes.length > BYTES) throw new IllegalArgumentException("HUD card is too large.");
		// The URL-safe alphabet uses '-' and '_' in place of '+' and '/', and no '=' padding is
		// added.
		return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public static Card decode(String code) {
		// The length check runs before strip, so surrounding whitespace counts toward the CODE
		// limit.
		if (code == null || code.length() > CODE) throw new IllegalArgumentException("HUD code is too large.");
		code = code.strip();
		if (!code.startsWith(PREFIX)) throw new IllegalArgumentException("Copy a complete GOON-HUD1 code.");
		// Errors from Base64 decoding are IllegalArgumentException too, so they pass through with
		// their own message; every other exception becomes the generic invalid-code message.
		try {
			byte[] bytes = Base64.getUrlDecoder().decode(code.substring(PREFIX.length()));
			if (bytes.length > BYTES) throw new IllegalArgumentException("HUD code is too large.");
			// A fresh CharsetDecoder reports malformed input by default, so invalid UTF-8 throws
			// and is caught, instead of being replaced.
			String json = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
			JsonObject root = ToolStore.parse(json);
			ToolStore.keys(root, "version", "minecraft", "name", "settings");
			if (ToolStore.integer(root, "version") != 1 || !ToolStore.str(root, "minecraft").equals("26.3")) throw new IllegalArgumentException("This HUD card needs Minecraft 26.3 and format 1.");
			Card card = new Card(ToolStore.str(root, "name"), root.getAsJsonObject("settings"));
			validate(card); return card;
		} catch (IllegalArgumentException e) { throw e; } catch (Exception e) { throw new IllegalArgumentException("Invalid HUD code. Existing setups are unchanged."); }
	}

	public static void validate(Card card) {
		ToolStore.text(card.name(), 32);
		ToolStore.keys(card.settings(), "version", "modules");
		if (ToolStore.integer(card.settings(), "version") != 1) throw new IllegalArgumentException("Invalid HUD version.");
		JsonObject modules = card.settings().getAsJsonObject("modules");
		// A card must name between 1 and 64 panels, and each key must match a registered module
		// id.
		if (modules.isEmpty() || modules.size() > 64) throw new IllegalArgumentException("Invalid HUD panel count.");
		for (Map.Entry<String, JsonElement> entry : modules.entrySet()) {
			HudModule hud = ModuleManager.hudModules().stream().filter(h -> h.id().equals(entry.getKey())).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unavailable HUD: " + entry.getKey()));
			JsonObject data = entry.getValue().getAsJsonObject();
			ToolStore.keys(data, "enabled", "settings", "anchorX", "anchorY", "offsetX", "offsetY", "pivotX", "pivotY");
			ToolStore.bool(data, "enabled");
			// Anchors and pivots are fractions: 0.5 passes, while -0.1 or 1.2 fail.
			for (String k : List.of("anchorX", "anchorY", "pivotX", "pivotY")) { double n = number(data.get(k)); if (n < 0 || n > 1) throw new IllegalArgumentException("Invalid HUD anchor."); }
			// Offsets must be whole numbers within ±10,000: 12.0 passes, but 12.5 or -10,001 fail.
			for (String k : List.of("offsetX", "offsetY")) { double n = number(data.get(k)); if (n != Math.rint(n) || Math.abs(n) > 10_000) throw new IllegalArgumentException("Invalid HUD offset."); }
			JsonObject settings = data.getAsJsonObject("settings");
			Set<String> expected = hud.settings().stream().filter(HudExchange::supported).map(Setting::id).collect(Collectors.toSet());
			// Key-set equality means a card that misses one supported option, or carries an extra
			// one, fails.
			if (!settings.keySet().equals(expected)) throw new IllegalArgumentException("HUD options differ from this client version.");
			for (Map.Entry<String, JsonElement> value : settings.entrySet()) {
				Setting<?> setting = hud.settings().stream().filter(candidate -> candidate.id().equals(value.getKey()) && supported(candidate)).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("Unavailable HUD option: " + hud.name() + " / " + value.getKey()));
				JsonElement v = value.getValue();
				// Numbers are checked against the setting's own min and max, and a mode string
				// must be one of its modes().
				if (setting instanceof BooleanSetting) { if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException("Invalid switch."); }
				else if (setting instanceof NumberSetting n) { double d = number(v); if (d < n.min() || d > n.max()) throw new IllegalArgumentException("Slider is outside its allowed range."); }
				else if (setting instanceof ModeSetting m) { if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString() || !m.modes().contains(v.getAsString())) throw new IllegalArgumentException("Unavailable HUD style."); }
			}
		}
	}

	/**
	 * Rejects a missing element, a non-number, and NaN or infinite values.
	 */
	private static double number(JsonElement v) { if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException("Invalid HUD number."); double n = v.getAsDouble(); if (!Double.isFinite(n)) throw new IllegalArgumentException("Invalid HUD number."); return n; }

	/**
	 * Modules absent from the card are skipped, because validate accepts a subset of the
	 * registered panels; output follows the registry's order.
	 */
	public static List<String> diff(Card card) {
		validate(card); ArrayList<String> result = new ArrayList<>();
		JsonObject current = capture("Current").settings().getAsJsonObject("modules");
		for (HudModule hud : ModuleManager.hudModules()) {
			JsonObject incoming = card.settings().getAsJsonObject("modules").getAsJsonObject(hud.id()); if (incoming == null) continue;
			JsonObject old = current.getAsJsonObject(hud.id());
			if (!old.get("enabled").equals(incoming.get("enabled"))) result.add(hud.name() + ": " + (incoming.get("enabled").getAsBoolean() ? "enabled" : "disabled"));
			boolean position = false;
			// Any change among the six coordinates yields a single "position changes" line, not
			// one line per field.
			for (String k : List.of("anchorX", "anchorY", "offsetX", "offsetY", "pivotX", "pivotY")) position |= !old.get(k).equals(incoming.get(k));
			if (position) result.add(hud.name() + ": position changes");
			for (Setting<?> setting : hud.settings()) {
				// Unsupported settings are not in the card, so v is null for them and they are
				// skipped.
				JsonElement v = incoming.getAsJsonObject("settings").get(setting.id());
				// Both values print as JSON text, so a mode change reads like "Style: \"A\" →
				// \"B\"", with quotes.
				if (v != null && !v.equals(old.getAsJsonObject("settings").get(setting.id()))) result.add(hud.name() + " / " + setting.name() + ": " + old.getAsJsonObject("settings").get(setting.id()) + " → " + v);
			}
		}
		// The result is never empty, and an unmodifiable copy is returned.
		if (result.isEmpty()) result.add("No HUD differences from your current setup.");
		return List.copyOf(result);
	}
}
