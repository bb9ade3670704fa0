/*
 * Persists each module's enabled and favorite flags, its settings and any moved HUD position as
 * one versioned JSON object. Saving is batched: markDirty records when the first unsaved change
 * happened, tick writes once a second has passed, and a failed write stays dirty with a fresh
 * timestamp so a later tick retries it. load reads the file through apply, whose key layout
 * matches what capture writes.
 */
package dev.zalvidor.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.utility.LocalFiles;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Saves and loads every module's state in config/zalvidor/modules.json.
 */
public final class ConfigManager {
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // How long after the first unsaved change the config is written.
    private static final long SAVE_DELAY_MS = 1000;

    private static boolean dirty;

    /**
     * Only meaningful while dirty is true; it holds the time of the first unsaved change, or of
     * the last failed save.
     */
    private static long dirtySince;

    private ConfigManager() {}

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("zalvidor");
    }

    private static Path file() {
        return dir().resolve("modules.json");
    }

    public static void markDirty() {
        // Only the first change stamps the time, so steady edits can't postpone saving: with edits
        // at 0 ms and 900 ms, the write happens on the first tick at or after 1000 ms.
        if (!dirty) {
            dirty = true;
            dirtySince = System.currentTimeMillis();
        }
    }

    /** Called each client tick; only writes once edits settle. */
    public static void tick() {
        if (dirty && System.currentTimeMillis() - dirtySince >= SAVE_DELAY_MS) save();
    }

    public static void load() {
        Path file = file();
        // Without a saved file every module keeps its defaults.
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A startup load sets flags through loadEnabled instead of setEnabled, skips the
            // reset, and drops positions equal to the old left-column default.
            apply(root, false, true);
        } catch (IOException | RuntimeException e) {
            // Malformed JSON or a root that is not an object lands here; modules handled before
            // the failure keep what was already applied.
            Goon.LOGGER.error("Couldn't read {}, using defaults", file, e);
        }
    }

    /**
     * Applies saved module state. With live set, modules are toggled through
     * setEnabled and a module with saved settings is reset to defaults (and
     * its HUD position too) before they are applied.
     *
     * With migrate set, saved HUD positions that match the old left-column
     * default are dropped so the current default applies.
     */
    public static void apply(JsonObject root, boolean live, boolean migrate) {
        JsonObject modules = root.getAsJsonObject("modules");
        if (modules == null) return;
        for (Module module : ModuleManager.all()) {
            JsonObject data = modules.getAsJsonObject(module.id());
            // Modules absent from the file keep their current state, and saved entries for ids
            // with no registered module are ignored because the loop runs over registered modules.
            if (data == null) continue;
            if (data.has("enabled")) {
                if (live) module.setEnabled(data.get("enabled").getAsBoolean());
                else module.loadEnabled(data.get("enabled").getAsBoolean());
            }
            if (data.has("favorite"))
                module.loadFavorite(data.get("favorite").getAsBoolean());
            JsonObject settings = data.getAsJsonObject("settings");
            // Resetting first makes settings missing from the saved object go back to defaults
            // instead of keeping their current values.
            if (live && settings != null) {
                module.resetSettings();
                if (module instanceof HudModule hud) hud.setPosition(hud.defaultPosition());
            }
            if (settings != null) {
                for (Setting<?> setting : module.settings()) {
                    JsonElement value = settings.get(setting.id());
                    // Without the reset, a setting with no saved value keeps whatever value it has
                    // now.
                    if (value != null) setting.fromJson(value);
                }
            }
            // capture writes position keys only for a moved HUD, so no anchorX means the position
            // is left alone; files without pivot keys fall back to the anchor values.
            if (module instanceof HudModule hud && data.has("anchorX")) {
                HudPosition saved = new HudPosition(
                        data.get("anchorX").getAsDouble(),
                        data.get("anchorY").getAsDouble(),
                        data.get("offsetX").getAsInt(),
                        data.get("offsetY").getAsInt(),
                        data.has("pivotX")
                                ? data.get("pivotX").getAsDouble()
                                : data.get("anchorX").getAsDouble(),
                        data.has("pivotY")
                                ? data.get("pivotY").getAsDouble()
                                : data.get("anchorY").getAsDouble());
                // Skipping leaves the module's current position in place, so the present default
                // applies.
                if (migrate && HudPosition.isOldLeftColumnDefault(saved, hud.defaultPosition())) continue;
                hud.setPosition(saved);
            }
        }
    }

    /**
     * Whether the save reached the disk; false leaves it dirty so a later
     * tick retries.
     */
    public static boolean save() {
        boolean saved = writeAtomically(file(), GSON.toJson(capture()));
        // A successful write clears the dirty flag; a failed one keeps it set and restarts the
        // delay, so the retry comes at least a second later.
        dirty = !saved;
        if (!saved) dirtySince = System.currentTimeMillis();
        return saved;
    }

    /** Snapshot of every module's state as JSON. */
    public static JsonObject capture() {
        JsonObject modules = new JsonObject();
        for (Module module : ModuleManager.all()) {
            JsonObject data = new JsonObject();
            data.addProperty("enabled", module.isEnabled());
            data.addProperty("favorite", module.isFavorite());
            // A position equal to the default is not written, so a later change to that default
            // still reaches HUDs the user never moved.
            if (module instanceof HudModule hud && !hud.position().equals(hud.defaultPosition())) {
                HudPosition position = hud.position();
                data.addProperty("anchorX", position.anchorX());
                data.addProperty("anchorY", position.anchorY());
                data.addProperty("offsetX", position.offsetX());
                data.addProperty("offsetY", position.offsetY());
                data.addProperty("pivotX", position.pivotX());
                data.addProperty("pivotY", position.pivotY());
            }
            JsonObject settings = new JsonObject();
            // Every setting is written, including ones at their default values.
            for (Setting<?> setting : module.settings()) settings.add(setting.id(), setting.toJson());
            data.add("settings", settings);
            modules.add(module.id(), data);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.add("modules", modules);
        return root;
    }

    /**
     * Writes the content through LocalFiles. Returns false when the write
     * failed, which callers use to keep holding unsaved changes.
     */
    public static boolean writeAtomically(Path file, String content) {
        try {
            // An IOException is logged and reported as false; other exceptions are not caught here
            // and reach the caller.
            LocalFiles.write(file, content);
            return true;
        } catch (IOException e) {
            Goon.LOGGER.error("Couldn't save {}", file, e);
            return false;
        }
    }
}
