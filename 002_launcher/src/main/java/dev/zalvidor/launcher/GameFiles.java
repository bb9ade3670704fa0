/*
 * Builds a launch plan in one pass. It reads the vanilla version JSON and the Fabric profile, and
 * merges their libraries into one ordered map keyed without version. It queues the client jar and
 * the log config, then downloads those, the asset index and its objects, and the Java runtime,
 * reporting progress from 0.02 up to 0.95. Files land under the store path in a fixed layout
 * (versions, libraries, assets, runtime, natives), which the returned LaunchPlan points at. The
 * pack supplies the Minecraft and loader versions, while seeds feed the shared Downloader and, as
 * per-component paths, a separate runtime one.
 */
package dev.zalvidor.launcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches everything the game needs into the local store: the Minecraft
 * client jar, every library, the Java runtime and the game assets, each
 * checked against the SHA-1 published alongside it.
 */
final class GameFiles {

    /**
     * Downloaded fresh on each vanillaVersion call; vanillaVersion scans its versions array for
     * id, url and sha1 fields.
     */
    private static final String VERSION_MANIFEST =
            "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json";
    /**
     * Keyed first by the platform name from Rules.runtimePlatform, then by runtime component;
     * installRuntime takes the first entry it finds there.
     */
    private static final String RUNTIME_MANIFEST =
            "https://piston-meta.mojang.com/v1/products/java-runtime/"
                    + "2ec0cc96c44e5a76b9c8b7c39df7210883d12871/all.json";
    /**
     * Objects are addressed by hash under this base, so a hash starting ab is fetched from ab/
     * followed by the full hash.
     */
    private static final String ASSETS_URL = "https://resources.download.minecraft.net/";

    /**
     * Everything needed to start the game. {@code classpath} lists Fabric's
     * libraries first, then vanilla's, then the client jar.
     */
    record LaunchPlan(
            Path java,
            List<Path> classpath,
            String mainClass,
            String versionId,
            String versionType,
            JsonObject vanilla,
            JsonObject fabric,
            Path assetsRoot,
            String assetIndex,
            Path nativesDir,
            Path loggingConfig) {
    }

    private final PackManifest pack;
    private final Path store;
    private final List<Path> seeds;
    /**
     * Shared by every fetch in this class except the runtime files, which get their own Downloader
     * built from runtimeSeeds.
     */
    private final Downloader downloader;

    GameFiles(PackManifest pack, Path store, List<Path> seeds) {
        this.pack = pack;
        this.store = store;
        this.seeds = seeds;
        this.downloader = new Downloader(seeds);
    }

    /**
     * The verify flag reaches the library, client, log-config, asset-index and runtime fetches;
     * the asset objects are fetched with false and the version JSON with true.
     */
    LaunchPlan prepare(Installer.Listener listener, boolean verify)
            throws IOException, InterruptedException {
        String mc = pack.minecraft();
        listener.update("Getting Minecraft " + mc + " info...", 0.02);

        // The vanilla JSON must come first, because its downloads, libraries, logging, assetIndex
        // and javaVersion blocks feed every later step.
        JsonObject vanilla = vanillaVersion(mc);
        JsonObject fabric = fabricProfile();
        // The Fabric profile's id, not the Minecraft version, names the natives directory and the
        // version passed to the game.
        String versionId = fabric.get("id").getAsString();

        List<Path> classpath = new ArrayList<>();
        List<Downloader.Item> items = new ArrayList<>();

        // Fabric's own libraries. Their listed hashes are used where present;
        // otherwise the .sha1 published next to the jar is read.
        Map<String, Downloader.Item> libraries = new LinkedHashMap<>();
        // Within Fabric's list, put lets a later entry with the same key replace an earlier one,
        // while the LinkedHashMap keeps the earlier slot in the order.
        for (JsonElement e : fabric.getAsJsonArray("libraries")) {
            addFabricLibrary(e.getAsJsonObject(), libraries);
        }

        // Vanilla's libraries. Rules decide per-OS; natives come as their own
        // jars and get unpacked into the natives directory instead.
        List<Path> nativeJars = new ArrayList<>();
        for (JsonElement e : vanilla.getAsJsonArray("libraries")) {
            // Vanilla entries go in with putIfAbsent, so a vanilla library whose key Fabric
            // already holds is dropped even when versions differ: Fabric's org.example:lib:2.0
            // keeps vanilla's org.example:lib:1.0 off the classpath.
            addVanillaLibrary(e.getAsJsonObject(), libraries, nativeJars);
        }

        // Fabric first, so it shadows duplicates on the classpath.
        for (Downloader.Item item : libraries.values()) {
            items.add(item);
            // Native jars stay in this map too, so they are downloaded and put on the classpath as
            // well as being unpacked later.
            classpath.add(item.target());
        }

        JsonObject client = vanilla.getAsJsonObject("downloads").getAsJsonObject("client");
        // The client jar is added after the loop, so it always sits last on the classpath.
        Path clientJar = store.resolve("versions").resolve(mc).resolve(mc + ".jar");
        items.add(new Downloader.Item(client.get("url").getAsString(), clientJar,
                client.get("sha1").getAsString(), client.get("size").getAsLong(),
                "versions/" + mc + "/" + mc + ".jar"));
        classpath.add(clientJar);

        // The log4j config the client is launched with.
        Path loggingConfig = null;
        // Gson returns null for a missing member, so without a logging or logging.client block,
        // loggingConfig stays null and no log4j flag is added at launch.
        JsonObject logging = vanilla.has("logging")
                ? vanilla.getAsJsonObject("logging").getAsJsonObject("client") : null;
        if (logging != null) {
            JsonObject file = logging.getAsJsonObject("file");
            String id = file.get("id").getAsString();
            loggingConfig = store.resolve("assets").resolve("log_configs").resolve(id);
            items.add(new Downloader.Item(file.get("url").getAsString(), loggingConfig,
                    file.get("sha1").getAsString(), file.get("size").getAsLong(),
                    "assets/log_configs/" + id));
        }

        listener.update("Downloading Minecraft and libraries...", 0.05);
        // This batch spans 0.05 to 0.30 of the bar: with done 50 of total 200, fraction gives 0.25
        // and the bar reads 0.05 + 0.25 × 0.25 = 0.1125.
        downloader.fetchAll(items, verify, (done, total, current) ->
                listener.update("Downloading " + current + "...",
                        0.05 + 0.25 * fraction(done, total)));

        // Asset index, then the objects it names.
        JsonObject assetIndex = vanilla.getAsJsonObject("assetIndex");
        String indexId = assetIndex.get("id").getAsString();
        Path indexFile = store.resolve("assets").resolve("indexes").resolve(indexId + ".json");
        // The index must be on disk before it is parsed below, so it gets its own blocking fetch
        // with a no-op progress callback.
        downloader.fetchAll(List.of(new Downloader.Item(assetIndex.get("url").getAsString(),
                indexFile, assetIndex.get("sha1").getAsString(), assetIndex.get("size").getAsLong(),
                "assets/indexes/" + indexId + ".json")), verify, (d, t, c) -> {
        });

        List<Downloader.Item> objects = new ArrayList<>();
        JsonObject index = JsonParser.parseString(Files.readString(indexFile, StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : index.getAsJsonObject("objects").entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            String hash = object.get("hash").getAsString();
            // Objects sit in a folder named by the hash's first two characters, so hash ab34… maps
            // to ab/ab34…; a hash shorter than two characters throws here.
            String relative = hash.substring(0, 2) + "/" + hash;
            objects.add(new Downloader.Item(ASSETS_URL + relative,
                    store.resolve("assets").resolve("objects").resolve(relative), hash,
                    object.get("size").getAsLong(),
                    "assets/objects/" + relative));
        }
        listener.update("Checking game assets...", 0.30);
        // Assets span 0.30 to 0.70; shifting right by 20 divides by 1,048,576, so 5,242,880 >> 20
        // shows as 5 MB.
        downloader.fetchAll(objects, false, (done, total, current) ->
                listener.update("Downloading game assets (" + (done >> 20) + " / "
                        + (total >> 20) + " MB)...", 0.30 + 0.40 * fraction(done, total)));

        // The runtime comes after assets and reports from 0.72 to 0.94.
        Path javaPath = installRuntime(vanilla, listener, verify);

        listener.update("Preparing native libraries...", 0.95);
        Path nativesDir = store.resolve("natives").resolve(versionId);
        // Natives unpack into a java subfolder, while the plan carries the parent nativesDir,
        // which GameLauncher also uses for its argument file.
        extractNatives(nativeJars, nativesDir.resolve("java"));
        // versionType falls back to release when the vanilla JSON has no type field.
        return new LaunchPlan(javaPath, classpath, fabric.get("mainClass").getAsString(),
                versionId, vanilla.has("type") ? vanilla.get("type").getAsString() : "release",
                vanilla, fabric, store.resolve("assets"), indexId,
                nativesDir, loggingConfig);
    }

    /**
     * Takes the first exact id match in the version list and downloads that version's JSON with
     * verification on and size -1 into versions/mc/mc.json. It then parses the saved file; no
     * match raises IOException.
     */
    private JsonObject vanillaVersion(String mc) throws IOException, InterruptedException {
        Path file = store.resolve("versions").resolve(mc).resolve(mc + ".json");
        // the version list gives this version's own (hash-pinned) manifest url
        JsonObject manifest = JsonParser.parseString(Downloader.text(VERSION_MANIFEST)).getAsJsonObject();
        for (JsonElement element : manifest.getAsJsonArray("versions")) {
            JsonObject version = element.getAsJsonObject();
            if (version.get("id").getAsString().equals(mc)) {
                downloader.fetchAll(List.of(new Downloader.Item(version.get("url").getAsString(),
                                file, version.get("sha1").getAsString(), -1,
                                "versions/" + mc + "/" + mc + ".json")),
                        true, (d, t, c) -> {
                        });
                return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new IOException("Minecraft " + mc + " isn't in Mojang's version list");
    }

    /**
     * The profile is downloaded from the Fabric meta service only when no regular file exists at
     * versions/id/id.json; otherwise the stored copy is parsed as it is.
     */
    private JsonObject fabricProfile() throws IOException, InterruptedException {
        String id = pack.fabricProfileId();
        Path file = store.resolve("versions").resolve(id).resolve(id + ".json");
        if (!Files.isRegularFile(file)) {
            String url = "https://meta.fabricmc.net/v2/versions/loader/"
                    + pack.minecraft() + "/" + pack.fabricLoader() + "/profile/json";
            // Files.writeString does not create parent folders, so they are made first.
            Files.createDirectories(file.getParent());
            Files.writeString(file, Downloader.text(url), StandardCharsets.UTF_8);
        }
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void addFabricLibrary(JsonObject library, Map<String, Downloader.Item> libraries)
            throws IOException, InterruptedException {
        String name = library.get("name").getAsString();
        String path = mavenPath(name);
        // The listed url is joined to the Maven path with no separator added, so it must already
        // end where the path begins.
        String url = library.get("url").getAsString() + path;

        String sha1;
        long size;
        if (library.has("sha1")) {
            sha1 = library.get("sha1").getAsString();
        } else {
            // without a listed hash, read the SHA-1 published next to the jar
            sha1 = Downloader.text(url + ".sha1").trim();
        }
        // -1 marks a size the profile doesn't give.
        size = library.has("size") ? library.get("size").getAsLong() : -1;
        libraries.put(dedupeKey(name), new Downloader.Item(url,
                store.resolve("libraries").resolve(path), sha1, size, "libraries/" + path));
    }

    /**
     * Skips libraries the rules reject and native jars for other platforms. Unlike Fabric entries,
     * it takes the path, url, hash and size straight from downloads.artifact rather than building
     * a Maven path.
     */
    private void addVanillaLibrary(JsonObject library, Map<String, Downloader.Item> libraries,
            List<Path> nativeJars) {
        if (!Rules.allowed(library.getAsJsonArray("rules"))) return;
        String name = library.get("name").getAsString();
        String classifier = classifier(name);
        // Natives come as one jar per platform; only ours counts.
        if (classifier != null && classifier.startsWith("natives-")
                && !classifier.equals(Rules.nativesClassifier())) {
            return;
        }
        JsonObject artifact = library.getAsJsonObject("downloads").getAsJsonObject("artifact");
        String path = artifact.get("path").getAsString();
        Path target = store.resolve("libraries").resolve(path);
        libraries.putIfAbsent(dedupeKey(name), new Downloader.Item(artifact.get("url").getAsString(),
                target, artifact.get("sha1").getAsString(), artifact.get("size").getAsLong(),
                "libraries/" + path));
        // Only a natives- classifier that passed the platform check above reaches here, so every
        // jar added is for this platform.
        if (classifier != null && classifier.startsWith("natives-")) {
            nativeJars.add(target);
        }
    }

    /**
     * Resolves the component named in javaVersion for this platform through the runtime manifest
     * and loads the first entry's file manifest. It installs each entry of type file under
     * runtime/component; a missing or empty entry list raises IOException.
     */
    private Path installRuntime(JsonObject vanilla, Installer.Listener listener, boolean verify)
            throws IOException, InterruptedException {
        String component = vanilla.getAsJsonObject("javaVersion").get("component").getAsString();
        String platform = Rules.runtimePlatform();
        JsonArray entries = JsonParser.parseString(Downloader.text(RUNTIME_MANIFEST))
                .getAsJsonObject().getAsJsonObject(platform).getAsJsonArray(component);
        if (entries == null || entries.isEmpty()) {
            throw new IOException("Mojang has no " + component + " Java runtime for " + platform);
        }
        JsonObject manifestRef = entries.get(0).getAsJsonObject().getAsJsonObject("manifest");
        JsonObject manifest = JsonParser.parseString(
                Downloader.text(manifestRef.get("url").getAsString())).getAsJsonObject();

        Path root = store.resolve("runtime").resolve(component);
        List<Downloader.Item> files = new ArrayList<>();
        List<Path> executables = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : manifest.getAsJsonObject("files").entrySet()) {
            JsonObject file = entry.getValue().getAsJsonObject();
            Path target = root.resolve(entry.getKey());
            switch (file.get("type").getAsString()) {
                // Directories are made at once while the manifest is walked; any type other than
                // directory or file falls to the default branch and is skipped.
                case "directory" -> Files.createDirectories(target);
                case "file" -> {
                    JsonObject raw = file.getAsJsonObject("downloads").getAsJsonObject("raw");
                    files.add(new Downloader.Item(raw.get("url").getAsString(), target,
                            raw.get("sha1").getAsString(), raw.get("size").getAsLong(),
                            component + "/" + entry.getKey()));
                    // Executable flags are only collected here and set after the fetch, since the
                    // files must exist first.
                    if (file.has("executable") && file.get("executable").getAsBoolean()) {
                        executables.add(target);
                    }
                }
                default -> {
                }
            }
        }
        listener.update("Checking Java " + vanilla.getAsJsonObject("javaVersion")
                .get("majorVersion").getAsInt() + "...", 0.72);
        // A fresh Downloader is built so its seeds are the per-component runtime folders from
        // runtimeSeeds instead of the shared seed list.
        new Downloader(runtimeSeeds(component, platform)).fetchAll(files, verify,
                (done, total, current) -> listener.update("Downloading Java ("
                        + (done >> 20) + " / " + (total >> 20) + " MB)...",
                        0.72 + 0.22 * fraction(done, total)));
        for (Path executable : executables) {
            // the runtime manifest marks which files must be executable
            executable.toFile().setExecutable(true);
        }
        // On Windows the console-less javaw.exe is chosen, elsewhere bin/java; if it is absent
        // after the fetch, IOException is raised.
        Path javaPath = root.resolve(Rules.isWindows() ? "bin/javaw.exe" : "bin/java");
        if (!Files.isRegularFile(javaPath)) {
            throw new IOException("The Java runtime didn't install correctly (missing " + javaPath + ")");
        }
        return javaPath;
    }

    /**
     * Maps each seed in order to seed/runtime/component/platform, then appends the LOCALAPPDATA
     * folder last, and only when that variable is set.
     */
    private List<Path> runtimeSeeds(String component, String platform) {
        List<Path> result = new ArrayList<>();
        for (Path seed : seeds) {
            result.add(seed.resolve("runtime").resolve(component).resolve(platform));
        }
        // The Microsoft Store launcher keeps its runtimes in its package folder;
        // reusing them spares a download.
        String local = System.getenv("LOCALAPPDATA");
        if (local != null) {
            result.add(Path.of(local, "Packages", "Microsoft.4297127D64EC6_8wekyb3d8bbwe",
                    "LocalCache", "Local", "runtime", component, platform));
        }
        return result;
    }

    /**
     * Walks each native jar in list order and copies out entries ending in .dll, .so or .dylib,
     * compared in lower case, skipping directories and META-INF. A name already present is never
     * overwritten, so the first jar to supply a name wins and reruns leave earlier copies in
     * place.
     */
    private static void extractNatives(List<Path> jars, Path dir) throws IOException {
        Files.createDirectories(dir);
        for (Path jar : jars) {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (entry.isDirectory() || name.startsWith("META-INF/")) continue;
                    String lower = name.toLowerCase(Locale.ROOT);
                    if (!lower.endsWith(".dll") && !lower.endsWith(".so") && !lower.endsWith(".dylib")) {
                        continue;
                    }
                    // natives nested in folders are placed flat in the natives dir
                    Path target = dir.resolve(name.substring(name.lastIndexOf('/') + 1));
                    if (!Files.exists(target)) {
                        copy(zip, target);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, Path target) throws IOException {
        // Writes to a sibling .part file and then moves it onto the target, so the target name
        // appears only once the copy has finished; a .part left by an earlier failure is replaced.
        // Files.copy leaves the stream open, which lets a ZipInputStream go on to its next entry.
        Path part = target.resolveSibling(target.getFileName() + ".part");
        Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Maven path for an {@code group:artifact:version[:classifier]} name. */
    static String mavenPath(String name) {
        // Group dots become slashes, followed by artifact and version folders and the file
        // artifact-version[-classifier].jar, so org.example:lib:1.2:natives-linux gives
        // org/example/lib/1.2/lib-1.2-natives-linux.jar. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and parts past the fourth are ignored.
        String[] parts = name.split(":");
        String file = parts[1] + "-" + parts[2] + (parts.length > 3 ? "-" + parts[3] : "") + ".jar";
        return parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + file;
    }

    private static String classifier(String name) {
        // Returns the fourth colon-separated part, or null when there are three or fewer, so
        // org.example:lib:1.2 gives null.
        String[] parts = name.split(":");
        return parts.length > 3 ? parts[3] : null;
    }

    /** Group, artifact and classifier without the version, so each library is listed once. */
    private static String dedupeKey(String name) {
        // org.example:lib:1.2 and org.example:lib:1.3 both map to org.example:lib, while
        // org.example:lib:1.2:natives-linux maps to org.example:lib:natives-linux, keeping natives
        // apart from the main jar.
        String[] parts = name.split(":");
        return parts[0] + ":" + parts[1] + (parts.length > 3 ? ":" + parts[3] : "");
    }

    private static double fraction(long done, long total) {
        // A zero or negative total counts as complete, and a done that overshoots total is capped
        // at 1.
        return total <= 0 ? 1 : Math.min(1, (double) done / total);
    }
}
