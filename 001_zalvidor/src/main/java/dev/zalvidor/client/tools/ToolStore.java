/*
 * Keeps up to 32 JSON rows, each exactly {id, name, data}, in a file whose root is {version: 1,
 * rows: [...]}. Reading parses strictly with limits on depth and array size and rejects duplicate
 * fields, then validate checks every row and passes its data to the caller's validator. save and
 * remove build a new list, and replace validates, serializes and size-checks it before writing.
 * The in-memory rows change only after the write returns. A failed reload sets writable to false,
 * and replace refuses to run until a reload succeeds.
 */
package dev.zalvidor.client.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import dev.zalvidor.Goon;
import dev.zalvidor.client.utility.LocalFiles;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Bounded, validated local collections; a failed save keeps the existing data. */
public final class ToolStore {
	public static final int LIMIT = 32;
	public static final int BYTES = 262144;
	private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
	private final Path path; private final Consumer<JsonObject> validator;
	private long revision; private List<JsonObject> rows = List.of(); private boolean writable = true; private String error = "";

	public long revision() { return revision; }
	/**
	 * validator is assigned before reload runs, because reload validates every row with it.
	 */
	public ToolStore(Path path, Consumer<JsonObject> validator) { this.path = path; this.validator = validator; reload(); }
	/**
	 * Callers get deep copies, so editing a returned row cannot change the stored rows.
	 */
	public List<JsonObject> rows() { return rows.stream().map(JsonObject::deepCopy).toList(); }
	public String error() { return error; }
	public boolean writable() { return writable; }

	/** Reads the file again; if it cannot be read, the current rows stay and writes are blocked. */
	public void reload() {
		try {
			// A missing file loads as an empty collection. Any read, parse or validation failure
			// jumps to the catch, leaving rows and revision as they were.
			List<JsonObject> next = Files.notExists(path, LinkOption.NOFOLLOW_LINKS)
				? List.of() : decode(LocalFiles.read(path, BYTES));
			rows = next; revision++; writable = true; error = "";
		} catch (Exception ignored) {
			writable = false; error = "Could not read local data. Original retained; repair the file, then Re-read.";
		}
	}

	/**
	 * The row works as an upsert: any row with the same id is dropped and the new one is appended,
	 * so an edited entry moves to the end. The row must carry a string id, otherwise str throws
	 * here instead of save returning false.
	 */
	public boolean save(JsonObject row) { ArrayList<JsonObject> next = new ArrayList<>(rows()); next.removeIf(r -> str(r, "id").equals(str(row, "id"))); next.add(row.deepCopy()); return replace(next); }
	/**
	 * An unknown id still rewrites the file with the unchanged rows.
	 */
	public boolean remove(String id) { return replace(rows.stream().filter(r -> !str(r, "id").equals(id)).toList()); }

	private boolean replace(List<JsonObject> next) {
		if (!writable) return false;
		try {
			validate(next); JsonObject root = new JsonObject(); root.addProperty("version", 1); root.add("rows", JSON.toJsonTree(next));
			// The limit applies to UTF-8 bytes, so multi-byte characters in names or data count
			// more than once.
			String json = JSON.toJson(root); if (json.getBytes(StandardCharsets.UTF_8).length > BYTES) throw new IllegalArgumentException("Local collection is full.");
			// If write throws, the assignment to rows is skipped, so memory still matches the old
			// file.
			LocalFiles.write(path, json); rows = next.stream().map(JsonObject::deepCopy).toList(); revision++; error = ""; return true;
		} catch (Exception e) { if (!(e instanceof IllegalArgumentException)) Goon.LOGGER.warn("Could not save companion data", e); error = e instanceof IllegalArgumentException ? e.getMessage() : "Save failed. Existing data retained."; return false; }
	}

	private List<JsonObject> decode(String json) throws IOException {
		// integer accepts 1.0 as version 1 because the fractional part is zero, but 1.5 throws
		// from intValueExact.
		JsonObject root = parse(json); keys(root, "version", "rows"); if (integer(root, "version") != 1) throw new IllegalArgumentException();
		JsonArray array = root.getAsJsonArray("rows"); if (array.size() > LIMIT) throw new IllegalArgumentException();
		ArrayList<JsonObject> next = new ArrayList<>(); for (JsonElement element : array) next.add(element.getAsJsonObject());
		validate(next); return List.copyOf(next);
	}

	private void validate(List<JsonObject> next) {
		if (next.size() > LIMIT) throw new IllegalArgumentException("At most 32 saved entries.");
		HashSet<String> ids = new HashSet<>(), names = new HashSet<>();
		for (JsonObject row : next) {
			// The name is checked after text strips it, so " Home" and "home" collide in the
			// case-insensitive set. UUID.fromString throws on an id that is not a UUID.
			keys(row, "id", "name", "data"); String id = str(row, "id"), name = text(str(row, "name"), 48); UUID.fromString(id);
			if (!ids.add(id) || !names.add(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException("Choose a unique name.");
			validator.accept(row.getAsJsonObject("data"));
		}
	}

	public static JsonObject entry(String name, JsonObject data) { JsonObject row = new JsonObject(); row.addProperty("id", UUID.randomUUID() + ""); row.addProperty("name", text(name, 48)); row.add("data", data.deepCopy()); return row; }
	/**
	 * Length is measured in UTF-16 units before stripping, so "  ab  " counts as 6. Only unpaired
	 * surrogates appear as SURROGATE code points, so paired characters pass.
	 */
	public static String text(String value, int max) { if (value == null || value.isBlank() || value.length() > max || value.codePoints().anyMatch(c -> Character.isISOControl(c) || Character.getType(c) == Character.SURROGATE)) throw new IllegalArgumentException("Use 1–" + max + " printable characters."); return value.strip(); }
	public static String str(JsonObject o, String key) { JsonPrimitive p = o.getAsJsonPrimitive(key); if (p == null || !p.isString()) throw new IllegalArgumentException("Invalid text."); return p.getAsString(); }
	public static int integer(JsonObject o, String key) { JsonPrimitive p = o.getAsJsonPrimitive(key); if (p == null || !p.isNumber()) throw new IllegalArgumentException("Invalid number."); return p.getAsBigDecimal().intValueExact(); }
	public static boolean bool(JsonObject o, String key) { JsonPrimitive p = o.getAsJsonPrimitive(key); if (p == null || !p.isBoolean()) throw new IllegalArgumentException("Invalid state."); return p.getAsBoolean(); }
	/**
	 * Both a missing key and an extra key fail, because the key set must equal the given names
	 * exactly.
	 */
	public static void keys(JsonObject o, String... keys) { if (o == null || !o.keySet().equals(Set.of(keys))) throw new IllegalArgumentException("Invalid fields."); }

	public static JsonObject parse(String json) throws IOException {
		// This check counts characters, not bytes. Each character needs at least one UTF-8 byte,
		// so any string that passes could still be over BYTES once encoded.
		if (json == null || json.length() > BYTES) throw new IllegalArgumentException("Data too large.");
		// Content after the first value is rejected, and a root that is not an object fails in
		// getAsJsonObject.
		try (JsonReader reader = new JsonReader(new StringReader(json))) { reader.setStrictness(Strictness.STRICT); JsonElement root = read(reader, 0); if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException(); return root.getAsJsonObject(); }
	}

	private static JsonElement read(JsonReader reader, int depth) throws IOException {
		// The root is read at depth 0, so nine levels of nesting are allowed and a tenth fails.
		if (depth > 8) throw new IllegalArgumentException("Data nested too deeply.");
		return switch (reader.peek()) {
			case BEGIN_OBJECT -> { reader.beginObject(); JsonObject out = new JsonObject(); while (reader.hasNext()) { String name = reader.nextName(); if (out.has(name)) throw new IllegalArgumentException("Duplicate field."); out.add(name, read(reader, depth + 1)); } reader.endObject(); yield out; }
			// Each array is capped at 128 elements while it is read, before decode applies the
			// 32-row limit.
			case BEGIN_ARRAY -> { reader.beginArray(); JsonArray out = new JsonArray(); while (reader.hasNext()) { if (out.size() >= (LIMIT * 4)) throw new IllegalArgumentException("Too many rows."); out.add(read(reader, depth + 1)); } reader.endArray(); yield out; }
			case STRING -> new JsonPrimitive(reader.nextString());
			// Numbers are kept as BigDecimal built from the raw text, so no precision is lost to
			// double conversion.
			case NUMBER -> new JsonPrimitive(new BigDecimal(reader.nextString()));
			case BOOLEAN -> new JsonPrimitive(reader.nextBoolean());
			case NULL -> { reader.nextNull(); yield JsonNull.INSTANCE; }
			default -> throw new IllegalArgumentException("Invalid data.");
		};
	}
}
