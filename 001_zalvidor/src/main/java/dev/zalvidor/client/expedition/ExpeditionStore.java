/*
 * Keeps saved expedition plans in one JSON file and mirrors them in an immutable in-memory list.
 * The constructor calls reload, which decodes the file or starts empty when no file exists. save,
 * remove and clear all build a candidate list and pass it to replace, which encodes and writes the
 * file and only then swaps the list. A failed read sets readable to false, which blocks every
 * later write until a reload succeeds. encode and decode both run validate, so the same limits
 * hold in both directions.
 */
package dev.zalvidor.client.expedition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.zalvidor.client.utility.LocalFiles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Local file of at most 32 saved expedition plans. */
public final class ExpeditionStore {
    public static final int MAX_PLANS = 32;
    public static final long MAX_BYTES = 512L * 1024L;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    /**
     * Replaced as a whole and never mutated, so a list already handed out stays unchanged after
     * later saves.
     */
    private List<ExpeditionPlan> plans = List.of();
    private String error = "";
    private boolean readable = true;

    public ExpeditionStore(Path file) {
        this.file = file;
        reload();
    }

    public List<ExpeditionPlan> plans() { return plans; }
    public String error() { return error; }
    public boolean writable() { return readable; }

    public void reload() {
        try {
            // With NOFOLLOW_LINKS, a dangling link counts as existing and goes to the read path
            // instead of being treated as no file.
            if (Files.notExists(file, LinkOption.NOFOLLOW_LINKS)) plans = List.of();
            else plans = decode(LocalFiles.read(file, MAX_BYTES));
            error = "";
            readable = true;
        } catch (IOException | RuntimeException e) {
            // Preserve bytes on recoverable faults; new data cannot overwrite unreadable state.
            readable = false;
            // plans keeps its earlier value, so the last good list stays visible while writes are
            // blocked.
            error = "Plans file could not be read. Original retained; repair or move expedition-plans.json, then Re-read.";
        }
    }

    public boolean save(ExpeditionPlan plan) {
        List<ExpeditionPlan> next = new ArrayList<>(plans);
        // Replacing by ID moves an edited plan to the end of the list. encode's validate then
        // rejects a 33rd plan or a name that clashes with another plan.
        next.removeIf(p -> p.id().equals(plan.id()));
        next.add(plan);
        return replace(next);
    }

    public boolean remove(String id) {
        return replace(plans.stream().filter(p -> !p.id().equals(id)).toList());
    }

    public boolean clear() { return replace(List.of()); }

    private boolean replace(List<ExpeditionPlan> next) {
        if (!readable) return false;
        try {
            String json = encode(next);
            LocalFiles.write(file, json);
            // The list changes only after the write returns, so a failed write leaves it matching
            // the last successful file.
            plans = List.copyOf(next);
            error = "";
            return true;
        } catch (IOException | RuntimeException e) {
            // Retain the immutable UI snapshot after a failed replacement write.
            error = e instanceof IllegalArgumentException ? e.getMessage() : "Couldn't save plans. Check the config folder is writable and retry.";
            return false;
        }
    }

    public static String encode(List<ExpeditionPlan> plans) {
        validate(plans);
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        // Gson omits null fields by default, so a plan without a destination is written with no
        // destination key, and decode reads that back as null.
        root.add("plans", GSON.toJsonTree(plans));
        String json = GSON.toJson(root);
        if (json.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) throw new IllegalArgumentException("Plans file exceeds 512 KiB.");
        return json;
    }

    public static List<ExpeditionPlan> decode(String json) {
        // Checked before parsing, so an oversized file is refused without building a tree.
        if (json.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) throw new IllegalArgumentException("Plans file exceeds 512 KiB.");
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // A missing key, a wrong JSON type or a fractional number throws a runtime exception,
        // which reload catches just like the explicit rejections.
        if (integer(root, "version") != 1) throw new IllegalArgumentException("Unsupported plans version.");
        JsonArray array = root.getAsJsonArray("plans");
        if (array.size() > MAX_PLANS) throw new IllegalArgumentException("At most 32 named plans.");
        List<ExpeditionPlan> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject p = element.getAsJsonObject();
            JsonArray supplies = p.getAsJsonArray("supplies"), tasks = p.getAsJsonArray("tasks");
            // The row count is checked before any row is built, which bounds the work on an
            // oversized array.
            if (supplies.size() + tasks.size() > ExpeditionPlan.MAX_ROWS) throw new IllegalArgumentException("Too many checklist rows.");
            List<ExpeditionPlan.Supply> s = new ArrayList<>();
            for (JsonElement row : supplies) {
                JsonObject r = row.getAsJsonObject();
                s.add(new ExpeditionPlan.Supply(string(r, "item"), integer(r, "target")));
            }
            List<ExpeditionPlan.Task> t = new ArrayList<>();
            for (JsonElement row : tasks) {
                JsonObject r = row.getAsJsonObject();
                JsonPrimitive done = r.getAsJsonPrimitive("done");
                if (!done.isBoolean()) throw new IllegalArgumentException("Invalid checklist state.");
                t.add(new ExpeditionPlan.Task(string(r, "label"), done.getAsBoolean()));
            }
            ExpeditionPlan.Destination destination = null;
            // Treats both an absent key and an explicit JSON null as no destination.
            if (p.has("destination") && !p.get("destination").isJsonNull()) {
                JsonObject d = p.getAsJsonObject("destination");
                destination = new ExpeditionPlan.Destination(string(d, "world"), string(d, "name"), string(d, "dimension"), integer(d, "x"), integer(d, "y"), integer(d, "z"));
            }
            result.add(new ExpeditionPlan(string(p, "id"), string(p, "name"), s, t, destination));
        }
        // Rules that span plans (count, unique IDs, case-insensitive unique names) run only after
        // each plan has passed its own constructor.
        validate(result);
        return List.copyOf(result);
    }

    private static String string(JsonObject object, String key) {
        JsonPrimitive p = object.getAsJsonPrimitive(key);
        if (!p.isString()) throw new IllegalArgumentException("Invalid text field.");
        return p.getAsString();
    }

    private static int integer(JsonObject object, String key) {
        JsonPrimitive p = object.getAsJsonPrimitive(key);
        if (!p.isNumber()) throw new IllegalArgumentException("Invalid number field.");
        // intValueExact throws ArithmeticException for fractions or values beyond int, such as 4.5
        // or 3000000000, rather than truncating.
        return p.getAsBigDecimal().intValueExact();
    }

    private static void validate(List<ExpeditionPlan> plans) {
        if (plans.size() > MAX_PLANS) throw new IllegalArgumentException("At most 32 named plans.");
        if (plans.stream().map(ExpeditionPlan::id).distinct().count() != plans.size()) throw new IllegalArgumentException("Duplicate plan ID.");
        // Names are lowercased with Locale.ROOT, so "Nether" and "nether" clash whatever the
        // system locale is.
        if (plans.stream().map(p -> p.name().toLowerCase(Locale.ROOT)).distinct().count() != plans.size()) {
            throw new IllegalArgumentException("A plan with this name already exists. Choose another name.");
        }
    }
}
