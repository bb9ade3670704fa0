/*
 * Turns a plan into a text code and back for sharing, and builds a renamed copy and a
 * missing-supplies summary from plans. encode writes only the name, supply rows and task labels as
 * JSON, then URL-safe Base64 without padding after PREFIX. decode reverses this under size,
 * nesting, key-set and type checks, maps every failure to one message and returns a preview with a
 * fresh ID. freshCopy gives a preview a name that no existing plan uses.
 */
package dev.zalvidor.client.expedition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/** Shareable trip codes: a prefixed, Base64-encoded JSON list of supplies and tasks. */
public final class TripExchange {
    public static final String PREFIX = "GOON-TRIP1:";
    /**
     * Base64 of the 16 KiB JSON cap is at most 21846 characters, so with the 11-character prefix
     * any code from encode stays under 24576.
     */
    public static final int MAX_CODE = 24 * 1024;
    public static final int MAX_JSON = 16 * 1024;
    /**
     * Strict mode makes the parser refuse lenient syntax such as comments or unquoted names.
     */
    private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.STRICT).create();

    private TripExchange() {}

    public static String encode(ExpeditionPlan plan) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "goon-trip");
        root.addProperty("version", 1);
        root.addProperty("name", plan.name());
        root.add("supplies", GSON.toJsonTree(plan.supplies()));
        JsonArray tasks = new JsonArray();
        // Only labels are shared; done flags, the plan ID and the destination stay local.
        for (ExpeditionPlan.Task task : plan.tasks()) tasks.add(task.label());
        root.add("tasks", tasks);
        byte[] bytes = GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_JSON) throw new IllegalArgumentException("This list is too large to share.");
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static ExpeditionPlan decode(String code) {
        try {
            // The limit applies to the raw input before stripping, so surrounding whitespace
            // counts toward it.
            if (code == null || code.length() > MAX_CODE) throw new IllegalArgumentException();
            code = code.strip();
            if (!code.startsWith(PREFIX)) throw new IllegalArgumentException();
            byte[] bytes = Base64.getUrlDecoder().decode(code.substring(PREFIX.length()));
            if (bytes.length > MAX_JSON) throw new IllegalArgumentException();
            // A fresh decoder reports malformed UTF-8 as an exception instead of substituting
            // replacement characters.
            String json = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            // Reject nesting deeper than four levels before handing the text to the parser.
            int depth = 0;
            boolean quoted = false, escape = false;
            // Brackets inside strings are skipped by way of the quoted and escape flags. A valid
            // code reaches depth 3: root object, supplies array, supply object.
            for (int i = 0; i < json.length(); i++) {
                char c = json.charAt(i);
                if (quoted) {
                    if (escape) escape = false;
                    else if (c == '\\') escape = true;
                    else if (c == '"') quoted = false;
                } else if (c == '"') quoted = true;
                else if (c == '{' || c == '[') { if (++depth > 4) throw new IllegalArgumentException(); }
                else if (c == '}' || c == ']') if (--depth < 0) throw new IllegalArgumentException();
            }
            if (depth != 0 || quoted) throw new IllegalArgumentException();
            JsonObject root = GSON.fromJson(json, JsonObject.class);
            // Exact key sets: an extra or missing field rejects the code.
            keys(root, Set.of("format", "version", "name", "supplies", "tasks"));
            if (!string(root.get("format")).equals("goon-trip") || integer(root.get("version")) != 1) throw new IllegalArgumentException();
            JsonArray supplies = root.getAsJsonArray("supplies"), tasks = root.getAsJsonArray("tasks");
            if (supplies.size() + tasks.size() > ExpeditionPlan.MAX_ROWS) throw new IllegalArgumentException();
            List<ExpeditionPlan.Supply> rows = new ArrayList<>();
            for (JsonElement value : supplies) {
                JsonObject row = value.getAsJsonObject(); keys(row, Set.of("item", "target"));
                rows.add(new ExpeditionPlan.Supply(string(row.get("item")), integer(row.get("target"))));
            }
            List<ExpeditionPlan.Task> checks = new ArrayList<>();
            // Tasks arrive as plain strings and always start unchecked.
            for (JsonElement task : tasks) checks.add(new ExpeditionPlan.Task(string(task), false));
            return new ExpeditionPlan(UUID.randomUUID().toString(), string(root.get("name")), rows, checks, null);
        } catch (Exception e) {
            // Every failure, including constructor validation and parse errors, becomes this same
            // message.
            throw new IllegalArgumentException("Invalid trip code. Copy the complete GOON-TRIP1 code (24 KiB maximum).");
        }
    }

    public static ExpeditionPlan freshCopy(ExpeditionPlan preview, List<ExpeditionPlan> existing) {
        if (existing.size() >= ExpeditionStore.MAX_PLANS) {
            throw new IllegalArgumentException("32 plans saved. Delete a saved plan before importing.");
        }
        Set<String> names = new HashSet<>();
        for (ExpeditionPlan plan : existing) names.add(plan.name().toLowerCase(Locale.ROOT));
        String name = preview.name();
        // Names compare case-insensitively. With "Nether" and "Nether (2)" saved, an imported
        // "nether" becomes "nether (3)", and each attempt cuts from the original name.
        for (int n = 2; names.contains(name.toLowerCase(Locale.ROOT)); n++) {
            String suffix = " (" + n + ")";
            // Keep the suffixed name within the 48-character plan name limit.
            int end = Math.min(preview.name().length(), 48 - suffix.length());
            // A 48-character name with suffix " (2)" is cut to 44 characters; stepping back once
            // more when the cut ends on a high surrogate keeps a pair whole.
            if (end > 0 && Character.isHighSurrogate(preview.name().charAt(end - 1))) end--;
            name = preview.name().substring(0, end) + suffix;
        }
        return new ExpeditionPlan(UUID.randomUUID().toString(), name, preview.supplies(),
            preview.tasks().stream().map(t -> new ExpeditionPlan.Task(t.label(), false)).toList(), null);
    }

    public static String missing(ExpeditionPlan plan, ExpeditionInventory.Snapshot inventory) {
        if (!inventory.available()) throw new IllegalArgumentException("Join a world to count carried supplies.");
        StringBuilder out = new StringBuilder("Missing supplies — ").append(plan.name()).append('\n');
        int rows = 0;
        for (ExpeditionPlan.Supply supply : plan.supplies()) {
            // Target 64 torches with 20 carried gives need 44 and the line "44 × minecraft:torch";
            // carrying more than the target gives 0 and no line.
            int need = Math.max(0, supply.target() - inventory.count(supply.item()));
            if (need > 0) {
                out.append(need).append(" × ").append(supply.item()).append('\n');
                rows++;
            }
        }
        if (rows == 0) out.append("All carried supply targets met.\n");
        return out.append("Carried inventory only; manual checks and stored items excluded.").toString();
    }

    private static void keys(JsonObject object, Set<String> expected) {
        // Set.equals ignores order, so keys may appear in any order.
        if (!object.keySet().equals(expected)) throw new IllegalArgumentException();
    }

    private static String string(JsonElement value) {
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (!p.isString()) throw new IllegalArgumentException();
        return p.getAsString();
    }

    private static int integer(JsonElement value) {
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (!p.isNumber()) throw new IllegalArgumentException();
        // Rejects fractions and out-of-int values, such as 1.5 or 3000000000.
        return p.getAsBigDecimal().intValueExact();
    }
}
