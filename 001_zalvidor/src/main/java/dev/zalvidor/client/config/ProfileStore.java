/*
 * Manages the setup library: built-in presets generated from the registered modules, up to 32
 * saved setups stored as JSON files in the config directory's profiles folder, and the load,
 * auto-arrange and undo actions that apply them to the live configuration. Saved files hold a
 * version, a name and a settings object, and every write, load and listing passes the settings
 * through validate, which checks them against the registered modules and their declared settings.
 * Load, arrange and undo each capture the current state, apply, then save, and reapply the capture
 * if saving fails; on success the capture becomes the single undo step. Create, import, overwrite,
 * delete, load, arrange and undo report outcomes as Result values rather than throwing.
 */
package dev.zalvidor.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.zalvidor.Goon;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.utility.Interface;
import dev.zalvidor.client.tools.ToolStore;
import dev.zalvidor.client.utility.LocalFiles;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Local setup library and validated backup/restore. */
public final class ProfileStore {
    /**
     * Cap in bytes (128 KiB) on a saved setup's serialized JSON, used both when writing in write
     * and when reading files back in list.
     */
    private static final int MAX_BYTES = 128 * 1024;
    /**
     * Most saved setup files allowed; create and importHud refuse once this many exist, and list
     * throws once it sees more correctly named files than this.
     */
    private static final int LIMIT = 32;
    /**
     * Configuration captured before the last successful load or arrange; only one level is kept,
     * each new change replaces it, and null means Undo has nothing to restore.
     */
    private static JsonObject undo;
    /**
     * Name shown for the last applied change, either a setup name or "Auto layout", reset to empty
     * by a successful undo.
     */
    private static String lastApplied = "";

    private ProfileStore() {}

    public record Profile(String id, String name, String description, boolean builtin, JsonObject settings) {
        /**
         * Counts entries under "modules" whose enabled flag is true; entries without an enabled
         * key are not counted, and settings must contain a "modules" object or the loop throws.
         */
        public int enabledCount() {
            int count = 0;
            for (var e : settings.getAsJsonObject("modules").entrySet()) {
                JsonObject data = e.getValue().getAsJsonObject();
                if (data.has("enabled") && data.get("enabled").getAsBoolean()) count++;
            }
            return count;
        }
    }

    /**
     * Outcome of a user action: whether it succeeded, plus the message to show.
     */
    public record Result(boolean ok, String message) {}

    private static Path dir() { return ConfigManager.dir().resolve("profiles"); }
    private static Path file(String id) {
        // Only 32 lowercase hex digits are accepted, so the resolved path is always a plain file
        // directly inside the profiles folder; the ids made by create and importHud (a random UUID
        // with its dashes removed) have this form.
        if (!id.matches("[a-f0-9]{32}")) throw new IllegalArgumentException("Invalid setup ID");
        return dir().resolve(id + ".json");
    }

    public static boolean canUndo() { return undo != null; }
    public static String lastApplied() { return lastApplied; }

    /**
     * Builds the presets fresh on each call from the currently registered modules, each with an
     * "on" set forced enabled and an "off" set forced disabled (see preset). Combatant is inserted
     * at the front, so the order is Combatant, All HUD, Minimal, Exploration, Survival, Builder,
     * Boss run.
     */
    public static List<Profile> presets() {
        List<Profile> result = new ArrayList<>();
        Set<String> allHud = ModuleManager.hudModules().stream().map(Module::id).collect(Collectors.toSet());
        result.add(preset("all_hud", "All HUD", "Every HUD panel, automatically fitted around the map and a clear centre. Gameplay features stay on their defaults.", allHud, Set.of()));
        Set<String> minimal = Set.of("fps", "coordinates", "armor", "minimap", "notifications");
        // Every HUD module outside the minimal five is switched off, so Minimal shows only those
        // panels while non-HUD modules stay at their defaults.
        Set<String> minimalOff = new HashSet<>(allHud);
        minimalOff.removeAll(minimal);
        result.add(preset("minimal", "Minimal", "Essential information with a clear view of the world.", minimal, minimalOff));
        result.add(preset("exploration", "Exploration", "Navigation, nearby entities, light and mining information.", Set.of("compass", "waypoint_list", "nearby_entities", "light_level", "mining"), Set.of("inventory_hud", "target")));
        result.add(preset("survival", "Survival", "Everyday exploration, food and survival information.", Set.of("nutrition", "inventory_hud", "death_tracker", "adventure_log"), Set.of()));
        result.add(preset("builder", "Builder", "Building information and materials, with a quieter combat HUD.", Set.of("inventory_hud", "mining", "chunk_borders", "light_level"), Set.of("target", "attack_indicator", "danger_meter")));
        result.add(preset("boss", "Boss run", "Preparation, inventory supplies and combat readouts.", Set.of("boss_prep", "nutrition", "hit_distance", "inventory_hud", "shield_status", "loot_tracker"), Set.of()));
        Set<String> combatant = Set.of("fps", "memory", "speed", "coordinates", "clock",
                "potions", "active_modules", "cooldowns", "inventory_hud", "target",
                "notifications", "armor", "minimap");
        Set<String> others = new HashSet<>();
        // Combatant likewise turns off each HUD module missing from its own list.
        for (HudModule module : ModuleManager.hudModules()) if (!combatant.contains(module.id())) others.add(module.id());
        result.addFirst(preset("combatant", "Combatant", "The Combatant-style HUD: pills, Potions, Keybinds, Cooldowns, Inventory and the target card.", combatant, others));
        return result;
    }

    /**
     * Returns the presets followed by readable saved setups; files that fail parsing, key,
     * version, name or settings checks are skipped and logged. A missing folder yields only the
     * presets, while a non-directory path, more than 4096 .json entries or more than 32 correctly
     * named files throws instead.
     */
    public static List<Profile> list() throws IOException {
        List<Profile> result = new ArrayList<>(presets());
        if (Files.notExists(dir(), LinkOption.NOFOLLOW_LINKS)) return result;
        if (!Files.isDirectory(dir(), LinkOption.NOFOLLOW_LINKS)) throw new IOException("Invalid setup directory");
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir(), "*.json")) {
            int seen = 0, validIds = 0;
            for (Path path : stream) {
                // More than 4096 .json entries of any name abort the scan with an exception.
                if (++seen > 4096) throw new IOException("Too many setup files");
                String id = path.getFileName().toString().replaceFirst("\\.json$", "");
                // Names not of the 32-hex form are ignored without counting toward LIMIT;
                // correctly named files count even if their contents are later rejected.
                if (!id.matches("[a-f0-9]{32}")) continue;
                if (++validIds > LIMIT) throw new IOException("Too many saved setups");
                try {
                    JsonObject data = ToolStore.parse(LocalFiles.read(path, MAX_BYTES));
                    ToolStore.keys(data, "version", "name", "settings");
                    // Only version 1 files are accepted; any other version is skipped as invalid.
                    if (ToolStore.integer(data, "version") != 1) throw new IllegalArgumentException();
                    String name = ToolStore.str(data, "name");
                    if (!validName(name)) throw new IllegalArgumentException();
                    JsonObject settings = data.getAsJsonObject("settings");
                    validate(settings);
                    result.add(new Profile(id, name, "Saved modules, settings and HUD positions.", false, settings));
                } catch (RuntimeException | IOException error) {
                    // Only the file name is logged, and the rejected file is left on disk.
                    Goon.LOGGER.warn("Skipped invalid Goon setup {}", path.getFileName());
                }
            }
        }
        // Built-ins come first, and two built-ins compare equal so the stable sort keeps their
        // preset order; saved setups follow, ordered by name ignoring case.
        result.sort((a, b) -> a.builtin() && b.builtin() ? 0 : a.builtin() != b.builtin() ? (a.builtin() ? -1 : 1) : String.CASE_INSENSITIVE_ORDER.compare(a.name(), b.name()));
        return result;
    }

    /**
     * Counts only correctly named setup files and stops at LIMIT, because callers only test
     * whether the folder is full; the 4096 cap on scanned entries matches list.
     */
    private static int fileCount() throws IOException {
        if (Files.notExists(dir(), LinkOption.NOFOLLOW_LINKS)) return 0;
        if (!Files.isDirectory(dir(), LinkOption.NOFOLLOW_LINKS)) throw new IOException("Invalid setup directory");
        int count = 0, seen = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir(), "*.json")) {
            for (Path f : stream) {
                if (++seen > 4096) throw new IOException("Too many setup files");
                if (f.getFileName().toString().matches("[a-f0-9]{32}\\.json")
                        && ++count >= LIMIT) return count;
            }
        }
        return count;
    }

    /** Add an imported setup without replacing or deleting the player's setup. */
    public static Result importHud(HudExchange.Card card) {
        try {
            HudExchange.validate(card);
            // Checked against the files on disk, including any whose contents list would skip.
            if (fileCount() >= LIMIT) return new Result(false, LIMIT + " saved setup files. Remove one before importing.");
            List<Profile> saved = list();
            String base = card.name().strip(), name = base;
            int suffix = 2;
            // Names are compared in lower case and include the built-in presets, so an import
            // called "minimal" is saved as "minimal (2)".
            Set<String> names = saved.stream()
                    .map(p -> p.name().toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
            while (names.contains(name.toLowerCase(Locale.ROOT))) {
                String tail = " (" + suffix++ + ")";
                // Shortens the base so base plus suffix fits 32 chars: a 32-char base with " (2)"
                // keeps its first 28 characters.
                int end = Math.min(base.length(), 32 - tail.length());
                // Backs off one more char when the cut would leave a lone high surrogate, keeping
                // a surrogate pair whole.
                if (end > 0 && Character.isHighSurrogate(base.charAt(end - 1))) end--;
                name = base.substring(0, end) + tail;
            }
            // Each import gets a new random id, so no existing setup file is replaced.
            write(UUID.randomUUID().toString().replace("-", ""), name,
                    card.settings().deepCopy());
            return new Result(true, "Saved “" + name + "”. Load it in Configs when ready; Undo restores the previous setup.");
        } catch (IOException | RuntimeException e) {
            // Any failure from validation, counting, listing or writing is reported the same way.
            return new Result(false, "Couldn't import the HUD preset. Existing setups retained.");
        }
    }

    /**
     * Builds a preset's settings: every registered module gets an enabled flag, and HUD modules
     * also get their default anchor, offset and pivot. A module is enabled if it is in on, or if
     * it is on by default and not in off; a default-on module listed in off ends disabled, and one
     * listed in both sets ends enabled.
     */
    private static Profile preset(String id, String name, String description, Set<String> on, Set<String> off) {
        JsonObject modules = new JsonObject();
        for (Module module : ModuleManager.all()) {
            JsonObject data = new JsonObject();
            data.addProperty("enabled", on.contains(module.id()) || module.enabledByDefault() && !off.contains(module.id()));
            if (module instanceof HudModule hud) {
                HudPosition pos = hud.defaultPosition();
                data.addProperty("anchorX", pos.anchorX());
                data.addProperty("anchorY", pos.anchorY());
                data.addProperty("offsetX", pos.offsetX());
                data.addProperty("offsetY", pos.offsetY());
                data.addProperty("pivotX", pos.pivotX());
                data.addProperty("pivotY", pos.pivotY());
            }
            modules.add(module.id(), data);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.add("modules", modules);
        // The root has the version/modules shape validate expects, and builtin is true, which
        // makes overwrite and delete refuse it.
        return new Profile(id, name, description, true, root);
    }

    /**
     * Captures the live configuration for saving with each module's favorite flag removed, so
     * saved and imported setups do not carry favorites.
     */
    private static JsonObject snapshot() {
        JsonObject root = ConfigManager.capture();
        for (var e : root.getAsJsonObject("modules").entrySet()) {
            e.getValue().getAsJsonObject().remove("favorite");
        }
        return root;
    }

    /**
     * Length counts UTF-16 chars, so names made of supplementary characters fit fewer than 32
     * symbols; any ISO control code point rejects the name.
     */
    private static boolean validName(String name) {
        return name != null && !name.isBlank() && name.length() <= 32
                && name.codePoints().noneMatch(Character::isISOControl);
    }

    public static Result create(String name) {
        name = name.strip();
        // The check runs on the stripped name, so "  Base  " is saved as "Base".
        if (!validName(name)) return new Result(false, "Use a name with 1–32 visible characters.");
        try {
            // Only saved setups are checked for a clashing name here, so a saved setup may share a
            // name with a built-in preset.
            List<Profile> saved = list().stream().filter(p -> !p.builtin()).toList();
            if (fileCount() >= LIMIT) return new Result(false, "You have " + LIMIT + " setups. Remove one before saving another.");
            // Matching ignores case, so "Pvp" clashes with an existing "PVP".
            for (Profile profile : saved) if (profile.name().equalsIgnoreCase(name)) {
                return new Result(false, "That name is already saved. Select it to overwrite, or use another name.");
            }
            write(UUID.randomUUID().toString().replace("-", ""), name, snapshot());
            return new Result(true, "Saved “" + name + "” from your current setup.");
        } catch (IOException | RuntimeException e) { return new Result(false, "Couldn't save the setup. Check that your config folder is writable."); }
    }

    /** Replace one named setup with the current settings. */
    public static Result overwrite(Profile profile) {
        if (profile.builtin()) {
            return new Result(false, "Save a named copy to customize a built-in setup.");
        }
        try {
            // Keeps the existing id and name, so the same file is replaced with the current
            // configuration.
            write(profile.id(), profile.name(), snapshot());
            return new Result(true, "Updated “" + profile.name() + "”.");
        } catch (IOException | RuntimeException e) {
            return new Result(false, "Couldn't update the saved setup.");
        }
    }

    public static Result delete(Profile profile) {
        if (profile.builtin()) return new Result(false, "Built-in setups cannot be removed.");
        try {
            // An already missing file makes Files.delete throw, which is reported as a failed
            // Result.
            Files.delete(file(profile.id()));
            return new Result(true, "Removed “" + profile.name() + "”. Your current settings are unchanged.");
        } catch (IOException | RuntimeException e) {
            return new Result(false, "Couldn't remove the saved setup.");
        }
    }

    /**
     * Validates before serializing, so a setup that fails validate is never written, and rejects
     * the text when its UTF-8 encoding exceeds MAX_BYTES; multi-byte characters count by bytes,
     * not chars.
     */
    private static void write(String id, String name, JsonObject settings) throws IOException {
        validate(settings);
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.addProperty("name", name);
        root.add("settings", settings);
        String text = ConfigManager.GSON.toJson(root);
        if (text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > MAX_BYTES) {
            throw new IOException("Setup too large");
        }
        LocalFiles.write(file(id), text);
    }

    /**
     * Applies a setup to the live configuration and persists it. If validation, applying or saving
     * fails, the state captured first is applied again; only a fully saved load updates undo and
     * lastApplied.
     */
    public static Result load(Profile profile) {
        JsonObject before = ConfigManager.capture();
        try {
            validate(profile.settings());
            ConfigManager.apply(profile.settings(), true, false);
            if (profile.builtin()) {
                // Saved setups skip this step and keep the layout they applied.
                ModuleManager.hudModules().forEach(h -> h.scale.reset());
                Interface.automaticHud();
            }
            // A failed save returns false instead of throwing; the captured state is reapplied and
            // undo keeps its earlier value.
            if (!ConfigManager.save()) {
                ConfigManager.apply(before, true, false);
                return new Result(false, "Could not save the loaded setup. Previous settings restored; check folder access.");
            }
            undo = before;
            lastApplied = profile.name();
            return new Result(true, "Loaded “" + profile.name() + "”. Undo restores your previous setup.");
        } catch (RuntimeException e) {
            ConfigManager.apply(before, true, false);
            return new Result(false, "Couldn't load this setup. Your previous settings were restored.");
        }
    }

    /**
     * Resets every HUD panel to its default position and runs the automatic layout on the current
     * setup, with the same save-or-reapply and undo handling as load.
     */
    public static Result arrangeCurrent() {
        JsonObject before = ConfigManager.capture();
        ModuleManager.hudModules().forEach(HudModule::resetPosition);
        Interface.automaticHud();
        if (!ConfigManager.save()) {
            ConfigManager.apply(before, true, false);
            return new Result(false, "Could not save layout. Previous layout restored.");
        }
        undo = before;
        lastApplied = "Auto layout";
        return new Result(true, "Arranged enabled HUD panels. Undo restores the previous layout.");
    }

    /**
     * Undo is one step: on success the snapshot is cleared, so a second call reports nothing to
     * undo. If saving fails, the pre-undo state is reapplied and the snapshot is kept for a retry.
     */
    public static Result undo() {
        if (undo == null) return new Result(false, "There is no setup change to undo.");
        JsonObject current = ConfigManager.capture();
        ConfigManager.apply(undo, true, false);
        if (!ConfigManager.save()) {
            ConfigManager.apply(current, true, false);
            return new Result(false, "Could not save Undo. Current setup retained; try again.");
        }
        undo = null;
        lastApplied = "";
        return new Result(true, "Restored the setup from before your last load.");
    }

    /** Full validation before a setup can enter the restore/apply path. */
    static void validate(JsonObject root) {
        // A missing version, a version other than 1 or a non-object modules entry fails before any
        // module is inspected.
        if (root == null || !root.has("version") || root.get("version").getAsInt() != 1
                || !root.has("modules") || !root.get("modules").isJsonObject()) {
            throw new IllegalArgumentException("Invalid setup");
        }
        for (Module module : ModuleManager.all()) {
            JsonElement entry = root.getAsJsonObject("modules").get(module.id());
            if (entry == null) continue;
            if (!entry.isJsonObject()) throw new IllegalArgumentException("Invalid module");
            JsonObject data = entry.getAsJsonObject();
            // enabled, when present, must be a JSON boolean; the string "true" or the number 1
            // fails.
            if (data.has("enabled") && (!data.get("enabled").isJsonPrimitive()
                    || !data.getAsJsonPrimitive("enabled").isBoolean())) {
                throw new IllegalArgumentException("Invalid switch");
            }
            if (data.has("settings")) {
                if (!data.get("settings").isJsonObject()) throw new IllegalArgumentException("Invalid settings");
                JsonObject settings = data.getAsJsonObject("settings");
                for (Setting<?> setting : module.settings()) {
                    JsonElement value = settings.get(setting.id());
                    // Button settings are skipped, so any value under their id passes.
                    if (value == null || setting instanceof ButtonSetting) continue;
                    if (!value.isJsonPrimitive()) throw new IllegalArgumentException("Invalid value");
                    JsonPrimitive primitive = value.getAsJsonPrimitive();
                    if (setting instanceof BooleanSetting && !primitive.isBoolean()) throw new IllegalArgumentException("Invalid boolean");
                    // Number settings must be finite; a literal such as 1e400 reads as infinity
                    // and is rejected.
                    if (setting instanceof NumberSetting && (!primitive.isNumber() || !Double.isFinite(value.getAsDouble()))) {
                        throw new IllegalArgumentException("Invalid number");
                    }
                    // Mode values must be strings found in the setting's mode list.
                    if (setting instanceof ModeSetting mode && (!primitive.isString()
                            || !mode.modes().contains(value.getAsString()))) {
                        throw new IllegalArgumentException("Unknown choice");
                    }
                }
            }
            // Position checks start only when anchorX is present; then anchorX, anchorY, offsetX
            // and offsetY must all be numbers, while pivots are optional.
            if (module instanceof HudModule && data.has("anchorX")) {
                for (String key : List.of("anchorX", "anchorY", "offsetX", "offsetY")) {
                    if (!data.has(key) || !data.get(key).isJsonPrimitive() || !data.getAsJsonPrimitive(key).isNumber()) {
                        throw new IllegalArgumentException("Invalid position");
                    }
                }
                // Anchors, and any pivots given, must be fractions from 0 to 1 inclusive.
                for (String key : List.of("anchorX", "anchorY", "pivotX", "pivotY")) {
                    if (data.has(key)) {
                        double n = data.get(key).getAsDouble();
                        if (!Double.isFinite(n) || n < 0 || n > 1) {
                            throw new IllegalArgumentException("Invalid anchor");
                        }
                    }
                }
                // Offsets must be whole numbers within ±10000: 12.0 passes, 12.5 fails because
                // Math.rint gives 12, and 10001 fails the range.
                for (String key : List.of("offsetX", "offsetY")) {
                    double n = data.get(key).getAsDouble();
                    if (!Double.isFinite(n) || Math.abs(n) > 10_000 || n != Math.rint(n)) {
                        throw new IllegalArgumentException("Invalid offset");
                    }
                }
            }
        }
    }
}
