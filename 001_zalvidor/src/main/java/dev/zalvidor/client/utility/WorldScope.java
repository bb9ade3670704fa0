/*
 * Identifies the current world with a SHA-256 hex key and a cleaned display name. A singleplayer
 * world is keyed by its absolute, normalized save path with an "sp:" prefix. A server is keyed by
 * its lower-cased host and port with an "mp:" prefix.
 */
package dev.zalvidor.client.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

/** Hashed scope of the current world. Singleplayer is keyed by world path; multiplayer by server address. */
public record WorldScope(String key, String name) {
    public static WorldScope current(Minecraft mc) {
        // Returns null when there is no connection, or when a multiplayer session has no server
        // entry.
        if (mc.getConnection() == null) return null;
        IntegratedServer integrated = mc.getSingleplayerServer();
        if (integrated != null) {
            return of("sp:" + integrated.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize(),
                    integrated.getWorldData().getLevelName());
        }
        ServerData server = mc.getCurrentServer();
        if (server == null) return null;
        ServerAddress address = ServerAddress.parseString(server.ip);
        return of("mp:" + address.getHost().toLowerCase(Locale.ROOT) + ":" + address.getPort(), server.name);
    }

    public static WorldScope of(String identity, String name) {
        // A null or blank name becomes "World", and names are capped at 96 code points.
        return new WorldScope(hash(identity), clean(name == null || name.isBlank() ? "World" : name, 96));
    }

    public static String hash(String value) {
        try {
            // Every Java platform is required to provide SHA-256, so the catch below is not
            // expected to run; the result is always 64 hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Removes ISO control characters and truncates by code points, so a surrogate pair is never
     * split. For example, 50 emoji are 100 chars, which is over a max of 96, but only 50 code
     * points, so all of them are kept.
     */
    public static String clean(String value, int max) {
        String text = value.codePoints().filter(c -> !Character.isISOControl(c))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        return text.length() > max
                ? text.substring(0, text.offsetByCodePoints(0, Math.min(max, text.codePointCount(0, text.length()))))
                : text;
    }
}
