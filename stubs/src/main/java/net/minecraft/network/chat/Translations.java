// Stand-in game only: English text for translation keys from any assets/<namespace>/lang/en_us.json on the class path; an unknown key is shown as itself.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Translations {
	private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
	private static final Set<String> LOADED = new HashSet<>();

	private Translations() {
	}

	public static String get(String key) {
		String text = lookup(key);
		return text == null ? key : text;
	}

	/**
	 * Lang files load lazily here. On each lookup, every dot-separated part of the key is tried as
	 * a namespace, and each namespace's file is read at most once. The game instead reads all
	 * namespaces' lang files when resources load.
	 */
	private static String lookup(String key) {
		// The namespace is one of the key's parts: "key.zalvidor.open_menu" reads assets/zalvidor/lang/en_us.json.
		for (String part : key.split("\\.")) load(part);
		return TEXTS.get(key);
	}

	private static synchronized void load(String namespace) {
		if (namespace.isEmpty() || !LOADED.add(namespace)) return;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = Translations.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
			if (in == null) return;
			for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
				TEXTS.putIfAbsent(e.getKey(), e.getValue().getAsString());
		} catch (Exception e) {
			// A broken lang file leaves its keys untranslated.
		}
	}

	static String format(String pattern, Object[] args) {
		if (args.length == 0) return pattern;
		StringBuilder sb = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%' && i + 1 < pattern.length()) {
				char d = pattern.charAt(i + 1);
				if (d == '%') { sb.append('%'); i++; continue; }
				if (d == 's' || d == 'd') { sb.append(next < args.length ? args[next++] : ""); i++; continue; }
				int dollar = pattern.indexOf("$s", i);
				if (Character.isDigit(d) && dollar > 0) {
					int n = Integer.parseInt(pattern.substring(i + 1, dollar)) - 1;
					sb.append(n >= 0 && n < args.length ? args[n] : "");
					i = dollar + 1;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
