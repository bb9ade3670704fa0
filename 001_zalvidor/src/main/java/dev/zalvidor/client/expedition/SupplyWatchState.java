/*
 * Persists which plan ID, if any, the supply watch follows, as a small JSON file with version and
 * plan fields. reload reads and validates the file, and select validates a new ID and writes it. A
 * failed reload sets writable to false, so select refuses until a later reload succeeds. An empty
 * selected string means no plan is watched.
 */
package dev.zalvidor.client.expedition;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.client.utility.LocalFiles;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.UUID;

/** The one watched plan, kept in its own small state file apart from the plan cache. */
public final class SupplyWatchState {
    private final Path file;
    private String selected = "";
    private String error = "";
    private boolean writable = true;

    public SupplyWatchState(Path file) {
        this.file = file;
        reload();
    }

    public String selected() { return selected; }
    public String error() { return error; }
    public boolean writable() { return writable; }

    public void reload() {
        try {
            String next = "";
            if (!Files.notExists(file, LinkOption.NOFOLLOW_LINKS)) {
                // The 1024-byte cap covers a version number and one 36-character ID.
                JsonObject root = JsonParser.parseString(LocalFiles.read(file, 1024L)).getAsJsonObject();
                if (!root.getAsJsonPrimitive("version").isNumber() || root.get("version").getAsBigDecimal().intValueExact() != 1
                    || !root.getAsJsonPrimitive("plan").isString()) throw new IllegalArgumentException();
                next = validate(root.get("plan").getAsString());
            }
            // Fields change only after the whole file has validated; on failure selected keeps its
            // previous value.
            selected = next;
            error = "";
            writable = true;
        } catch (Exception e) {
            writable = false;
            error = "Watch file unreadable; original kept. Repair supply-watch.json, then Re-read.";
        }
    }

    public boolean select(String id) {
        if (!writable) return false;
        try {
            String next = validate(id);
            JsonObject root = new JsonObject();
            root.addProperty("version", 1);
            root.addProperty("plan", next);
            // The file is written before selected changes, so a failed write leaves the old
            // selection in memory.
            LocalFiles.write(file, root.toString());
            selected = next;
            error = "";
            return true;
        } catch (Exception e) {
            error = "Couldn't save the watched plan. Check the config folder is writable.";
            return false;
        }
    }

    private static String validate(String id) {
        // Accepts the empty string (no watch) or a canonical UUID. UUID.toString gives lowercase
        // with full hyphenated groups, so uppercase or shortened forms fail the round trip, and
        // the length check runs before parsing.
        if (id == null || id.length() > 36 || (!id.isEmpty() && !UUID.fromString(id).toString().equals(id))) {
            throw new IllegalArgumentException();
        }
        return id;
    }
}
