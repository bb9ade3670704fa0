/*
 * Links each world or server, by its 64-hex key, to one setup from ProfileStore, applies that
 * setup on join and restores the previous configuration on leave. Links persist in
 * server-profiles.json; before a linked setup is applied, the live configuration is written to a
 * journal file, which onLeave deletes after restoring and which init replays if it is still
 * present at startup. init must run first: it resets state, recovers any journal, loads links, and
 * on any failure clears ready, which blocks linking and automatic loading until init runs again.
 */
package dev.zalvidor.client.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;
import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.utility.LocalFiles;
import dev.zalvidor.client.utility.WorldScope;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One optional setup per world/server. A restore journal lets the previous
 * setup be recovered on the next startup.
 */
public final class ServerProfiles {
    /**
     * A link target: the setup id looked up in ProfileStore.list on join, plus its name for
     * display.
     */
    private record Binding(String profile, String name) {}

    /**
     * Links by scope key, insertion-ordered so save writes them in the order they were read and
     * added; capped at 128.
     */
    private static final Map<String, Binding> bindings = new LinkedHashMap<>();
    /**
     * World or server currently joined, or null outside one; enter sets it even when linking is
     * unavailable.
     */
    private static WorldScope current;
    /**
     * Configuration captured before a linked setup was applied in the current scope; non-null only
     * while a restore on leave is pending.
     */
    private static JsonObject before;
    /**
     * False after a failed init or failed restore; while false no links are changed or applied.
     */
    private static boolean ready;

    private ServerProfiles() {}

    private static Path file() {
        return ConfigManager.dir().resolve("server-profiles.json");
    }

    private static Path journal() {
        return ConfigManager.dir().resolve("server-profile-restore.json");
    }

    public static void init() {
        bindings.clear();
        current = null;
        before = null;
        ready = true;
        try {
            // A journal left from an earlier session means the setup in use then was never
            // restored, so it is applied now and persisted before the journal is removed.
            if (Files.exists(journal())) {
                JsonObject old = JsonParser.parseString(
                        LocalFiles.read(journal(), 256 * 1024L)).getAsJsonObject();
                ProfileStore.validate(old);
                JsonObject modules = old.getAsJsonObject("modules");
                // HUD modules named in the journal are first reset to their default positions,
                // then the journal is applied over them.
                for (Module module : ModuleManager.all()) {
                    if (module instanceof HudModule hud && modules.has(module.id())) {
                        hud.setPosition(hud.defaultPosition());
                    }
                }
                ConfigManager.apply(old, false, false);
                // Write the recovered state straight to disk before the journal is removed.
                LocalFiles.write(ConfigManager.dir().resolve("modules.json"),
                        ConfigManager.GSON.toJson(ConfigManager.capture()));
                ConfigManager.markDirty();
                ConfigManager.save();
                Files.delete(journal());
            }
            if (Files.exists(file())) {
                JsonObject data = JsonParser.parseString(LocalFiles.read(file(), 64 * 1024L)).getAsJsonObject();
                // A missing version or bindings object throws, which disables automatic setups for
                // the session.
                if (data.get("version").getAsInt() != 1) throw new IllegalArgumentException();
                for (var e : data.getAsJsonObject("bindings").entrySet()) {
                    // Stops at 128 links, the same cap bind enforces; keys not of the 64-hex form
                    // are dropped and disappear from the file at the next save.
                    if (bindings.size() == 128) break;
                    if (!e.getKey().matches("[a-f0-9]{64}")) continue;
                    JsonObject value = e.getValue().getAsJsonObject();
                    bindings.put(e.getKey(), new Binding(value.get("profile").getAsString(),
                            WorldScope.clean(value.get("name").getAsString(), 96)));
                }
            }
        } catch (Exception e) {
            ready = false;
            Goon.LOGGER.warn("Automatic setups unavailable: check the local profile files. Existing files retained.");
        }
    }

    /**
     * Rewrites the whole link file from the in-memory map.
     */
    private static void save() throws java.io.IOException {
        JsonObject values = new JsonObject();
        bindings.forEach((key, b) -> {
            JsonObject v = new JsonObject();
            v.addProperty("profile", b.profile());
            v.addProperty("name", b.name());
            values.add(key, v);
        });
        JsonObject data = new JsonObject();
        data.addProperty("version", 1);
        data.add("bindings", values);
        LocalFiles.write(file(), ConfigManager.GSON.toJson(data));
    }

    public static boolean canLink() { return ready && current != null; }

    public static String linkLabel() {
        if (!ready) return "Automatic setups unavailable: check local profile files.";
        if (current == null) return "Join a world or server to link a setup.";
        Binding b = bindings.get(current.key());
        return b == null ? "No automatic setup for " + current.name() : "On join: " + b.name();
    }

    public static boolean linked() {
        return current != null && bindings.containsKey(current.key());
    }

    public static ProfileStore.Result bind(ProfileStore.Profile profile) {
        if (!canLink()) return new ProfileStore.Result(false, "Join a world or server first.");
        // At 128 links a new world is refused, but relinking an already linked world still works
        // because it only replaces an entry.
        if (bindings.size() >= 128 && !linked()) {
            return new ProfileStore.Result(false, "128 worlds are linked. Unlink one before adding another.");
        }
        // The map changes before saving; on failure the previous binding is put back or the new
        // one removed, so memory matches the file.
        Binding previous = bindings.put(current.key(), new Binding(profile.id(), profile.name()));
        try {
            save();
            return new ProfileStore.Result(true, "“" + profile.name() + "” will load next time you join this world/server.");
        } catch (Exception e) {
            if (previous == null) bindings.remove(current.key());
            else bindings.put(current.key(), previous);
            return new ProfileStore.Result(false, "Couldn't save the link. Check the config folder.");
        }
    }

    public static ProfileStore.Result unbind() {
        if (!canLink()) return new ProfileStore.Result(false, "Join the linked world/server first.");
        // Removing when nothing is linked still rewrites the file and reports success.
        Binding previous = bindings.remove(current.key());
        try {
            save();
            return new ProfileStore.Result(true, "Automatic setup removed. Current settings are unchanged.");
        } catch (Exception e) {
            if (previous != null) bindings.put(current.key(), previous);
            return new ProfileStore.Result(false, "Couldn't remove the link. Check the config folder.");
        }
    }

    public static void onJoin(net.minecraft.client.Minecraft mc) {
        enter(WorldScope.current(mc));
    }

    /** Scope-aware join hook. */
    public static void enter(WorldScope scope) {
        // Leaving the previous scope first restores any setup applied there before the new one is
        // considered.
        if (current != null) onLeave();
        current = scope;
        // current is set before these checks, so onLeave and linkLabel follow the new scope even
        // when nothing is applied.
        if (!ready || scope == null) return;
        Binding binding = bindings.get(scope.key());
        if (binding == null) return;
        try {
            // Linked ids are matched against presets and saved setups alike, so a built-in id such
            // as "minimal" can be linked.
            ProfileStore.Profile profile = ProfileStore.list().stream()
                    .filter(p -> p.id().equals(binding.profile())).findFirst().orElse(null);
            if (profile == null) {
                GoonChat.error("Linked setup is missing. Open Configs to choose another.");
                return;
            }
            JsonObject snapshot = ConfigManager.capture();
            // The journal is written before loading, so if the session ends before onLeave, init
            // can recover the pre-join configuration.
            LocalFiles.write(journal(), ConfigManager.GSON.toJson(snapshot));
            ProfileStore.Result result = ProfileStore.load(profile);
            if (result.ok()) {
                before = snapshot;
                GoonChat.info("Automatic setup: " + profile.name() + ". Your previous setup returns when you leave.");
            } else {
                // load has already reapplied the previous configuration on failure, so the journal
                // is no longer needed.
                Files.deleteIfExists(journal());
                GoonChat.error(result.message());
            }
        } catch (Exception e) {
            GoonChat.error("Couldn't apply the automatic setup. Check local profile files.");
        }
    }

    public static void onLeave() {
        // before is cleared first so a failing restore is not retried in memory; if any step
        // throws, the journal stays on disk for init to recover.
        if (before != null) {
            JsonObject restore = before;
            before = null;
            try {
                ConfigManager.apply(restore, true, false);
                // The captured state goes straight to modules.json, independent of the value
                // save() returns, which is not examined here.
                LocalFiles.write(ConfigManager.dir().resolve("modules.json"),
                        ConfigManager.GSON.toJson(ConfigManager.capture()));
                ConfigManager.markDirty();
                ConfigManager.save();
                Files.deleteIfExists(journal());
            } catch (Exception e) {
                ready = false;
                Goon.LOGGER.warn("Automatic setup restore needs recovery on next startup.");
            }
        }
        // current is cleared whether or not a restore was pending.
        current = null;
    }
}
