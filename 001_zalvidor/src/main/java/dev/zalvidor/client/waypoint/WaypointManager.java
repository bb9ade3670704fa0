package dev.zalvidor.client.waypoint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-world waypoint store. Waypoints are scoped to the world/server you are
 * on: onJoin loads that world's file, onLeave forgets them, and every add or
 * remove writes straight back to disk.
 *
 * Singleplayer keys off the save's folder; multiplayer keys off the server
 * address, so reconnecting to the same server reloads the same set.
 */
public final class WaypointManager {

    /** Colours handed to new waypoints in rotation. */
    private static final int[] PALETTE = {
        0xFF3DDC97, 0xFF4DA3FF, 0xFF9D8CFF, 0xFFF5B83D, 0xFFFF6B9A, 0xFFFF8A3D, 0xFFE6E7EA
    };

    /** Colour used for death markers. */
    public static final int DEATH_COLOR = 0xFFF0616D;

    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    private static String worldKey;
    private static String worldName = "";

    private WaypointManager() {
    }

    public static void onJoin(Minecraft mc) {
        worldKey = computeWorldKey(mc);
        worldName = computeWorldName(mc);
        // Clear before looking for the file, so a world without a file starts empty instead of
        // keeping the previous world's list.
        WAYPOINTS.clear();

        Path file = file();
        if (file == null || !Files.exists(file)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                WAYPOINTS.add(Waypoint.fromJson(element.getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            // A bad entry stops the loop, but waypoints read before it stay loaded.
            Goon.LOGGER.error("Couldn't read waypoints from {}", file, e);
        }
    }

    /** Forgets the current world and its waypoints. */
    public static void onLeave() {
        // worldName is kept, but with no key file() is null, so save writes nothing until the next
        // onJoin.
        worldKey = null;
        WAYPOINTS.clear();
    }

    public static String worldKey() {
        return worldKey;
    }

    public static String worldName() {
        return worldName;
    }

    public static List<Waypoint> all() {
        // Read-only view of the live list, so it reflects later adds and removes.
        return Collections.unmodifiableList(WAYPOINTS);
    }

    public static List<Waypoint> inDimension(String dimension) {
        // A fresh copy, so callers may change it freely.
        List<Waypoint> result = new ArrayList<>();
        for (Waypoint waypoint : WAYPOINTS) {
            if (waypoint.dimension().equals(dimension)) {
                result.add(waypoint);
            }
        }
        return result;
    }

    public static Optional<Waypoint> byName(String name) {
        return WAYPOINTS.stream().filter(w -> w.name().equalsIgnoreCase(name)).findFirst();
    }

    /** Replaces any waypoint with the same name, ignoring case. */
    public static void add(Waypoint waypoint) {
        // Removing first keeps names unique ignoring case, and the new waypoint moves to the end
        // of the list.
        WAYPOINTS.removeIf(w -> w.name().equalsIgnoreCase(waypoint.name()));
        WAYPOINTS.add(waypoint);
        save();
    }

    public static boolean remove(String name) {
        boolean removed = WAYPOINTS.removeIf(w -> w.name().equalsIgnoreCase(name));
        if (removed) {
            save();
        }
        return removed;
    }

    public static int clearDeaths() {
        int before = WAYPOINTS.size();
        WAYPOINTS.removeIf(Waypoint::death);
        // Writes the file even when no death markers were removed.
        save();
        return before - WAYPOINTS.size();
    }

    /** Picks a palette colour based on the current waypoint count. */
    public static int nextColor() {
        // The colour follows the current count, so with 8 waypoints it is index 8 % 7 = 1, and
        // removing waypoints can make colours repeat.
        return PALETTE[WAYPOINTS.size() % PALETTE.length];
    }

    public static int deathCount() {
        return (int) WAYPOINTS.stream().filter(Waypoint::death).count();
    }

    private static void save() {
        Path file = file();
        if (file == null) {
            return;
        }
        JsonArray array = new JsonArray();
        for (Waypoint waypoint : WAYPOINTS) {
            array.add(waypoint.toJson());
        }
        ConfigManager.writeAtomically(file, ConfigManager.GSON.toJson(array));
    }

    private static Path file() {
        // Null means no world is joined, and both load and save then skip the disk.
        return worldKey == null ? null : ConfigManager.dir().resolve("waypoints").resolve(worldKey + ".json");
    }

    private static String computeWorldName(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            return server.getWorldData().getLevelName();
        }
        ServerData data = mc.getCurrentServer();
        if (data == null) {
            return "Unknown server";
        }
        // Fall back to the address when the server info has no name of its own.
        return data.name != null && !data.name.isBlank() ? data.name : data.ip;
    }

    /**
     * Two folders whose names differ only in replaced characters share one file; "sp_My World!" and
     * "sp_My World?" both become "sp_My_World_".
     */
    private static String computeWorldKey(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        String key;
        if (server != null) {
            key = "sp_" + server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName();
        } else {
            ServerData data = mc.getCurrentServer();
            key = "mp_" + (data != null ? data.ip : "unknown");
        }
        // Replace characters that are unsafe in file names.
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
