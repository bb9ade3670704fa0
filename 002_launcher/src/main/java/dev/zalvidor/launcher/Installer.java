/*
 * Installs a Fabric modpack for Minecraft into a game directory and registers a custom profile for
 * it in the official launcher's launcher_profiles.json. The install method runs fixed steps: check
 * that the launcher's files exist, fetch the Fabric version json if absent, sync the pack files,
 * then write the profile last. One set of relative paths runs through installMods,
 * installOverrides and removeStale. It must be complete before removeStale, because that set both
 * decides which earlier mods survive and becomes the new record. Progress goes to a Listener as
 * fractions rising from 0.02 to 1.0.
 */
package dev.zalvidor.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Installer {

    static final String PROFILE_KEY = "zalvidor";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Sits in gameDir and holds a JSON array of the relative paths managed by the previous run.
     */
    private static final String MANAGED_FILE = ".zalvidor-managed.json";

    interface Listener {
        void update(String message, double progress);
    }

    private final PackManifest pack;
    private final Path minecraftDir;
    private final Path gameDir;
    private final Settings settings;

    Installer(PackManifest pack, Path minecraftDir, Path gameDir, Settings settings) {
        this.pack = pack;
        this.minecraftDir = minecraftDir;
        this.gameDir = gameDir;
        this.settings = settings;
    }

    /**
     * The profile rewrite in writeLauncherProfile reads and backs up this file, so install refuses
     * to run without it.
     */
    boolean minecraftLauncherFound() {
        return Files.isRegularFile(minecraftDir.resolve("launcher_profiles.json"));
    }

    /**
     * Checks only existence and size, with no hash, so it is cheaper than the check in
     * installMods. An IOException counts as not installed.
     */
    boolean isInstalled(PackManifest.PackFile file) {
        Path path = gameDir.resolve(file.path());
        try {
            return Files.isRegularFile(path) && Files.size(path) == file.size();
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Any exception stops the run before writeLauncherProfile, so the launcher entry is only added
     * or updated after the version json and pack files are in place.
     */
    void install(Listener listener, boolean repair) throws IOException, InterruptedException {
        if (!minecraftLauncherFound()) {
            throw new IOException("Couldn't find the official Minecraft Launcher's files in " + minecraftDir + ". Install the Minecraft Launcher, open it once, then try again.");
        }
        listener.update("Setting up Fabric " + pack.fabricLoader() + " for Minecraft " + pack.minecraft() + "...", 0.02);
        installFabricProfile();
        installPack(listener, repair);
        listener.update("Adding the Goon Client installation to the Minecraft Launcher...", 0.98);
        writeLauncherProfile();
        listener.update("Ready", 1.0);
    }

    /**
     * Callable without install to sync files only, leaving the launcher profile untouched.
     * LinkedHashSet keeps the record in pack order.
     */
    void installPack(Listener listener, boolean repair) throws IOException, InterruptedException {
        Files.createDirectories(gameDir.resolve("mods"));
        Set<String> managed = new LinkedHashSet<>();
        installMods(listener, repair, managed);
        listener.update("Applying default settings...", 0.96);
        installOverrides(managed);
        removeStale(managed);
    }

    private void installFabricProfile() throws IOException, InterruptedException {
        String versionId = pack.fabricProfileId();
        Path versionDir = minecraftDir.resolve("versions").resolve(versionId);
        Path versionJson = versionDir.resolve(versionId + ".json");
        // An existing version json is never fetched again or compared, so only a missing file
        // triggers a request.
        if (!Files.isRegularFile(versionJson)) {
            String url = "https://meta.fabricmc.net/v2/versions/loader/" + pack.minecraft() + "/" + pack.fabricLoader() + "/profile/json";
            HttpResponse<String> response = Downloader.HTTP.send(Downloader.request(url), HttpResponse.BodyHandlers.ofString());
            // A non-200 answer throws before any directory or file is created.
            if (response.statusCode() != 200) {
                throw new IOException("Fabric's servers answered " + response.statusCode() + " for " + url);
            }
            Files.createDirectories(versionDir);
            Files.writeString(versionJson, response.body(), StandardCharsets.UTF_8);
        }
        // Empty placeholder jar named after the version, next to its json.
        Path dummyJar = versionDir.resolve(versionId + ".jar");
        if (!Files.exists(dummyJar)) Files.createFile(dummyJar);
    }

    private void installMods(Listener listener, boolean repair, Set<String> managed) throws IOException, InterruptedException {
        List<PackManifest.PackFile> missing = new ArrayList<>();
        int index = 0;
        for (PackManifest.PackFile file : pack.files()) {
            managed.add(file.path());
            // The multiply happens in double before the divide, so there is no integer truncation.
            // With 4 files this reports 0.05, 0.0875, 0.125 and 0.1625.
            listener.update("Checking " + file.fileName() + "...", 0.05 + 0.15 * index++ / pack.files().size());
            Path path = gameDir.resolve(file.path());
            // Short-circuit order means the SHA-512 is computed only for files that exist and
            // already have the right size.
            if (!Files.isRegularFile(path)
                    || Files.size(path) != file.size()
                    || !Downloader.hash(path, "SHA-512").equalsIgnoreCase(file.sha512())) {
                missing.add(file);
            }
        }

        // The total counts only files that need downloading. The one-element array lets the
        // progress lambda add to a shared counter.
        long total = missing.stream().mapToLong(PackManifest.PackFile::size).sum();
        long[] done = {0};
        for (PackManifest.PackFile file : missing) {
            download(file, listener, done, total);
        }
    }

    private void download(PackManifest.PackFile file, Listener listener, long[] done, long total) throws IOException, InterruptedException {
        // The download goes to a ".part" sibling and replaces the real file only after its SHA-512
        // matches, so a failed or corrupt transfer never leaves a broken mod under the final name.
        // The done counter is shared by all downloads in one run, so progress spans 0.20 to 0.95
        // over all missing bytes. Math.max keeps this from dividing by zero when total is 0.
        Downloader.download(file.url(), gameDir.resolve(file.path()), "SHA-512", file.sha512(), file.size(), read -> {
            done[0] += read;
            // Example: missing files of 30 and 10 MB give total 40 MB, and after 20 MB the
            // progress is 0.20 + 0.75 * 20 / 40 = 0.575.
            listener.update("Downloading " + file.fileName() + "...", 0.20 + 0.75 * done[0] / Math.max(1, total));
        });
    }

    private void installOverrides(Set<String> managed) throws IOException {
        for (String override : pack.overrides()) {
            Path destination = gameDir.resolve(override);
            boolean mod = override.startsWith("mods/");
            // Non-mod overrides, such as default settings, are copied only when absent, so user
            // edits survive. Overrides under mods/ are always overwritten.
            if (!mod && Files.exists(destination)) continue;
            Files.createDirectories(destination.getParent());
            try (InputStream in = pack.openOverride(override)) {
                Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            // Recording mod overrides keeps removeStale from deleting them on the next run.
            if (mod) managed.add(override);
        }
    }

    private void removeStale(Set<String> managed) throws IOException {
        Path log = gameDir.resolve(MANAGED_FILE);
        if (Files.isRegularFile(log)) {
            try {
                // Example: old record ["mods/a.jar","mods/b.jar"] and current set {mods/a.jar,
                // mods/c.jar} delete only mods/b.jar. Mods the user added themselves never appear
                // in a record, so they are left alone.
                for (JsonElement element : JsonParser.parseString(Files.readString(log)).getAsJsonArray()) {
                    String path = element.getAsString();
                    if (!managed.contains(path) && path.startsWith("mods/")) {
                        Files.deleteIfExists(gameDir.resolve(path));
                    }
                }
            } catch (RuntimeException ignored) {}
        }
        JsonArray paths = new JsonArray();
        managed.forEach(paths::add);
        // Written only after cleanup, so an interrupted run still has the old record to compare
        // against next time.
        Files.writeString(log, GSON.toJson(paths), StandardCharsets.UTF_8);
    }

    private void writeLauncherProfile() throws IOException {
        Path profilesFile = minecraftDir.resolve("launcher_profiles.json");
        Path backup = minecraftDir.resolve("launcher_profiles.json.zalvidor-backup");
        // Made only on the first run, so later runs keep the copy from before any install.
        if (!Files.exists(backup)) Files.copy(profilesFile, backup);

        JsonObject root = JsonParser.parseString(Files.readString(profilesFile, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject profiles = root.has("profiles") ? root.getAsJsonObject("profiles") : new JsonObject();
        // The existing entry is reused so keys not set below are kept. "created" is set once,
        // while "lastUsed" is refreshed on every run.
        JsonObject profile = profiles.has(PROFILE_KEY) ? profiles.getAsJsonObject(PROFILE_KEY) : new JsonObject();
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();

        if (!profile.has("created")) profile.addProperty("created", now);
        profile.addProperty("name", "Goon Client");
        profile.addProperty("type", "custom");
        profile.addProperty("lastVersionId", pack.fabricProfileId());
        profile.addProperty("gameDir", gameDir.toAbsolutePath().toString());
        // For example, memoryGb 4 gives "-Xmx4G -Xms1G ..." as the heap settings.
        profile.addProperty("javaArgs", "-Xmx" + settings.memoryGb + "G -Xms1G -XX:+UseG1GC -XX:+ParallelRefProcEnabled -XX:MaxGCPauseMillis=200");
        profile.addProperty("lastUsed", now);
        String icon = iconDataUri();
        // Without the resource, any icon already on the profile stays as it was.
        if (icon != null) profile.addProperty("icon", icon);

        profiles.add(PROFILE_KEY, profile);
        root.add("profiles", profiles);

        // Write to a temp file and atomically swap it in.
        Path temp = profilesFile.resolveSibling("launcher_profiles.json.tmp");
        Files.writeString(temp, GSON.toJson(root), StandardCharsets.UTF_8);
        Files.move(temp, profilesFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Returns null when the resource is missing or unreadable, which tells the caller to skip the
     * icon.
     */
    private static String iconDataUri() {
        try (InputStream in = Installer.class.getResourceAsStream("/icon.png")) {
            return in == null ? null : "data:image/png;base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }
}
