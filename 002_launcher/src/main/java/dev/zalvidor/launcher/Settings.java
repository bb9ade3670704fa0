package dev.zalvidor.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Persisted launcher preferences (launcher.json). Values are normalised on load,
 * and a missing or unreadable file falls back to the defaults.
 */
final class Settings {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    int memoryGb = 4;
    boolean closeAfterLaunch = true;
    boolean useOfficialLauncher = false;
    boolean autoUpdate = true;
    String theme = LauncherTheme.DEFAULT;
    String backdrop = "Horizon";
    boolean ambientMotion = true;
    /** Base address of the update server; empty turns update checks off. */
    String updateServer = "";
    /** Microsoft sign-in endpoints and client id; null means sign-in isn't set up. */
    MicrosoftAuth.Endpoints signIn;
    /** A local server that takes every request instead, as {hostsOverride}/{host}/{path}; empty = none. */
    String hostsOverride = "";

    /** The settings last loaded, read by MicrosoftAuth.configured(), which has no game folder. */
    static volatile Settings current = new Settings();

    static Path file(Path gameDir) {
        return gameDir.resolve("launcher.json");
    }

    static Settings load(Path gameDir) {
        try {
            Path file = file(gameDir);
            if (Files.exists(file)) {
                // Keys missing from the file keep the field defaults, because Gson builds the
                // object through the no-argument constructor.
                Settings settings = GSON.fromJson(
                        Files.readString(file, StandardCharsets.UTF_8), Settings.class);
                // Gson returns null for empty content, which falls through to the defaults.
                if (settings != null) {
                    // Clamps to 2..16, so a stored 32 becomes 16 and 0 becomes 2.
                    settings.memoryGb = Math.max(2, Math.min(16, settings.memoryGb));
                    settings.theme = LauncherTheme.find(settings.theme).name();
                    settings.backdrop = LauncherArt.style(settings.backdrop);
                    return current = settings;
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Fall back to the defaults.
        }
        return current = new Settings();
    }

    void save(Path gameDir) {
        // Discards the success flag, so a failed write goes unnoticed here.
        persist(gameDir);
    }

    /**
     * Writes the file atomically; failures are reported to the caller rather than
     * thrown.
     */
    boolean persist(Path gameDir) {
        Path temp = null;
        try {
            Files.createDirectories(gameDir);
            // The temp file is created in the target directory so the move stays on one file
            // system and can be atomic.
            temp = Files.createTempFile(gameDir, "launcher-", ".tmp");
            Files.writeString(temp, GSON.toJson(this), StandardCharsets.UTF_8);
            try {
                Files.move(temp, file(gameDir),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file(gameDir), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // After a successful move this finds nothing, and after a failure it removes the
            // leftover temp file.
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException ignored) {
                }
            }
        }
    }
}
