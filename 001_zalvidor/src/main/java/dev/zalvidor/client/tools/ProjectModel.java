/*
 * Holds a building project as JSON (material targets, checklist stages and an optional measurement
 * note) and turns it into a shareable text code and back. validate is the one check of the data's
 * shape, and both encode and decode run it. Both also clear every stage's done flag, so a shared
 * copy starts unchecked. The code is PREFIX plus unpadded URL-safe Base64 of UTF-8 JSON that wraps
 * the data with a format tag, version 1 and the entry name. fresh renames an imported project so
 * it does not clash with saved ones.
 */
package dev.zalvidor.client.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ProjectModel {
    public static final String PREFIX = "GOON-PROJECT1:";

    private ProjectModel() {
    }

    public static JsonObject empty() {
        JsonObject d = new JsonObject();
        d.add("materials", new JsonArray());
        d.add("stages", new JsonArray());
        d.addProperty("measurement", "");
        return d;
    }

    public static void validate(JsonObject d) {
        ToolStore.keys(d, "materials", "stages", "measurement");
        JsonArray materials = d.getAsJsonArray("materials");
        JsonArray stages = d.getAsJsonArray("stages");
        // The 48-row cap counts both lists together, so 40 materials leave room for 8 stages.
        if (materials.size() + stages.size() > 48) throw new IllegalArgumentException("At most 48 material/stage rows.");
        String measurement = ToolStore.str(d, "measurement");
        if (!measurement.isEmpty()) ToolStore.text(measurement, 256);
        // Tracks item IDs so a repeat is rejected; each ID must be lowercase namespace:path, at
        // most 128 chars, and not air.
        HashSet<String> ids = new HashSet<>();
        for (JsonElement e : materials) {
            JsonObject r = e.getAsJsonObject();
            ToolStore.keys(r, "item", "target");
            String item = ToolStore.str(r, "item");
            if (item.length() > 128 || !item.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                    || item.equals("minecraft:air") || !ids.add(item))
                throw new IllegalArgumentException("Use each valid item ID once.");
            int n = ToolStore.integer(r, "target");
            if (n < 1 || n > 1000000) throw new IllegalArgumentException("Material targets: 1–1,000,000.");
        }
        for (JsonElement e : stages) {
            JsonObject r = e.getAsJsonObject();
            ToolStore.keys(r, "label", "role", "done");
            ToolStore.text(ToolStore.str(r, "label"), 96);
            ToolStore.text(ToolStore.str(r, "role"), 32);
            ToolStore.bool(r, "done");
        }
    }

    public static String encode(JsonObject entry) {
        // Works on a deep copy so clearing done flags leaves the stored entry untouched.
        JsonObject d = entry.getAsJsonObject("data").deepCopy();
        validate(d);
        for (JsonElement e : d.getAsJsonArray("stages"))
            e.getAsJsonObject().addProperty("done", false);
        JsonObject root = new JsonObject();
        root.addProperty("format", "goon-project");
        root.addProperty("version", 1);
        root.addProperty("name", ToolStore.str(entry, "name"));
        root.add("data", d);
        byte[] bytes = root.toString().getBytes(StandardCharsets.UTF_8);
        // 32768 bytes encode to at most 43,691 Base64 characters plus the prefix, which fits under
        // the 49152 that decode accepts.
        if (bytes.length > 32768) throw new IllegalArgumentException("Project too large to share.");
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static JsonObject decode(String code) {
        try {
            // Length is checked before strip, so surrounding whitespace counts toward the 49152
            // limit.
            if (code == null || code.length() > 49152 || !code.strip().startsWith(PREFIX)) throw new IllegalArgumentException();
            byte[] bytes = Base64.getUrlDecoder().decode(code.strip().substring(PREFIX.length()));
            if (bytes.length > 32768) throw new IllegalArgumentException();
            // A fresh CharsetDecoder reports malformed input as an error instead of replacing it,
            // so bad UTF-8 is rejected.
            String json = StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(bytes)).toString();
            JsonObject root = ToolStore.parse(json);
            ToolStore.keys(root, "format", "version", "name", "data");
            if (!ToolStore.str(root, "format").equals("goon-project") || ToolStore.integer(root, "version") != 1)
                throw new IllegalArgumentException();
            JsonObject d = root.getAsJsonObject("data");
            validate(d);
            for (JsonElement e : d.getAsJsonArray("stages"))
                e.getAsJsonObject().addProperty("done", false);
            return ToolStore.entry(ToolStore.str(root, "name"), d);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid project code. Copy the complete GOON-PROJECT1 code (48 KiB maximum).");
        }
    }

    public static JsonObject fresh(JsonObject preview, List<JsonObject> saved) {
        String base = ToolStore.str(preview, "name");
        String name = base;
        HashSet<String> names = new HashSet<>();
        for (JsonObject r : saved)
            names.add(ToolStore.str(r, "name").toLowerCase(Locale.ROOT));
        int n = 2;
        // Names match case-insensitively, and " (2)", " (3)"… is tried until one is free; the base
        // is cut so the result stays within 48 chars (44 kept for " (2)") without splitting a
        // surrogate pair.
        while (names.contains(name.toLowerCase(Locale.ROOT))) {
            String suffix = " (" + n + ")";
            int end = Math.min(base.length(), 48 - suffix.length());
            if (end > 0 && Character.isHighSurrogate(base.charAt(end - 1))) end--;
            name = base.substring(0, end) + suffix;
            n++;
        }
        return ToolStore.entry(name, preview.getAsJsonObject("data"));
    }
}
