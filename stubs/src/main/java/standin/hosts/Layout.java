// Lays out the folder Hosts serves, from this build (not a stand-in itself): the game's version list, version JSON, client jar, libraries, logging config, assets and Java runtime; Fabric's profile; the update server's releases with their .mrpack.
package standin.hosts;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Every hash and size is computed from the file it describes. URLs name the real hosts; each file lands at {root}/{host}/{path}. */
public final class Layout {

	static final String MAIN_CLASS = "net.fabricmc.loader.impl.launch.knot.KnotClient";
	static final String RUNTIME = "java-runtime-epsilon";
	private static final String DATA = "https://piston-data.mojang.com/v1/objects/";
	private static final String META = "https://piston-meta.mojang.com/";
	private final Path root;

	private Layout(Path root) {
		this.root = root;
	}

	/** Args: ROOT CLIENT_JAR RUNTIME_DIR PACK_DIR, then triples "game|fabric group:artifact:version JAR". */
	public static void main(String[] args) throws Exception {
		Map<String, Path> game = new LinkedHashMap<>(), fabric = new LinkedHashMap<>();
		for (int i = 4; i + 3 <= args.length; i += 3) (args[i].equals("fabric") ? fabric : game).put(args[i + 1], Path.of(args[i + 2]));
		write(Path.of(args[0]), Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), game, fabric);
		System.out.println("Laid out " + args[0]);
	}

	/** packDir holds the bundled pack: modrinth.index.json, overrides.txt and overrides/. */
	public static void write(Path root, Path client, Path runtime, Path packDir, Map<String, Path> game, Map<String, Path> fabric) throws Exception {
		Layout layout = new Layout(root);
		JsonObject index = JsonParser.parseString(Files.readString(packDir.resolve("modrinth.index.json"))).getAsJsonObject();
		String mc = index.getAsJsonObject("dependencies").get("minecraft").getAsString();
		String loader = index.getAsJsonObject("dependencies").get("fabric-loader").getAsString();

		// The game's own version JSON also carries releaseTime, time, minimumLauncherVersion and
		// arguments bound to OS and feature rules, none of which are written here.
		JsonObject version = new JsonObject();
		version.addProperty("id", mc);
		version.addProperty("type", "release");
		version.addProperty("mainClass", "net.minecraft.client.main.Main");
		JsonObject arguments = new JsonObject();
		arguments.add("game", strings("--username", "${auth_player_name}", "--version", "${version_name}", "--gameDir", "${game_directory}",
			"--assetsDir", "${assets_root}", "--assetIndex", "${assets_index_name}", "--uuid", "${auth_uuid}",
			"--accessToken", "${auth_access_token}", "--userType", "${user_type}", "--versionType", "${version_type}"));
		arguments.add("jvm", strings("-Djava.library.path=${natives_directory}", "-Dminecraft.launcher.brand=${launcher_name}",
			"-Dminecraft.launcher.version=${launcher_version}", "-cp", "${classpath}"));
		version.add("arguments", arguments);

		JsonArray libraries = new JsonArray();
		for (var library : game.entrySet()) {
			String path = mavenPath(library.getKey());
			JsonObject artifact = layout.put("https://libraries.minecraft.net/" + path, Files.readAllBytes(library.getValue()));
			artifact.addProperty("path", path);
			JsonObject entry = new JsonObject(), downloads = new JsonObject();
			downloads.add("artifact", artifact);
			entry.add("downloads", downloads);
			entry.addProperty("name", library.getKey());
			libraries.add(entry);
		}
		version.add("libraries", libraries);
		// Only the client download is listed, while the game's version JSON also names server and
		// mapping downloads.
		JsonObject downloads = new JsonObject();
		downloads.add("client", layout.object("client.jar", Files.readAllBytes(client)));
		version.add("downloads", downloads);

		// Log4j's config, as the game ships it; the stand-in game may ignore it.
		JsonObject logging = new JsonObject(), loggingClient = new JsonObject();
		// This config only logs to the console; the client-1.12.xml that the game ships also
		// writes a rolling log file and uses an XML layout for the launcher.
		JsonObject logFile = layout.object("client-1.12.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Configuration status=\"WARN\">\n"
			+ "\t<Appenders><Console name=\"SysOut\" target=\"SYSTEM_OUT\"><PatternLayout pattern=\"[%d{HH:mm:ss}] [%t/%level]: %msg%n\"/></Console></Appenders>\n"
			+ "\t<Loggers><Root level=\"info\"><AppenderRef ref=\"SysOut\"/></Root></Loggers>\n</Configuration>\n").getBytes(StandardCharsets.UTF_8));
		logFile.addProperty("id", "client-1.12.xml");
		loggingClient.addProperty("argument", "-Dlog4j.configurationFile=${path}");
		loggingClient.add("file", logFile);
		loggingClient.addProperty("type", "log4j2-xml");
		logging.add("client", loggingClient);
		version.add("logging", logging);

		// A few asset objects, stored under their hash, and their index.
		JsonObject objects = new JsonObject();
		long totalSize = 0;
		for (var asset : Map.of("pack.mcmeta", "{\"pack\":{\"description\":\"Stand-in game assets\",\"pack_format\":1}}\n",
			"minecraft/lang/en_us.json", "{}\n").entrySet()) {
			byte[] bytes = asset.getValue().getBytes(StandardCharsets.UTF_8);
			String hash = sha(bytes, "SHA-1");
			layout.put("https://resources.download.minecraft.net/" + hash.substring(0, 2) + "/" + hash, bytes);
			JsonObject object = new JsonObject();
			object.addProperty("hash", hash);
			object.addProperty("size", bytes.length);
			objects.add(asset.getKey(), object);
			totalSize += bytes.length;
		}
		JsonObject assets = new JsonObject();
		assets.add("objects", objects);
		JsonObject assetIndex = layout.meta("30.json", assets);
		assetIndex.addProperty("id", "30");
		assetIndex.addProperty("totalSize", totalSize);
		version.add("assetIndex", assetIndex);
		version.addProperty("assets", "30");

		String javaVersion = Files.readString(runtime.resolve("release")).replaceAll("(?s).*JAVA_VERSION=\"([^\"]+)\".*", "$1");
		JsonObject javaVersionEntry = new JsonObject();
		javaVersionEntry.addProperty("component", RUNTIME);
		javaVersionEntry.addProperty("majorVersion", Integer.parseInt(javaVersion.split("[.+]")[0]));
		version.add("javaVersion", javaVersionEntry);
		layout.runtime(runtime, javaVersion);

		// The version list points at the version JSON by its hash.
		JsonObject listed = layout.meta(mc + ".json", version);
		// These entries add size and lack the time and releaseTime fields that the real
		// version_manifest_v2.json gives each of its many versions.
		listed.addProperty("id", mc);
		listed.addProperty("type", "release");
		listed.addProperty("complianceLevel", 1);
		JsonObject manifest = new JsonObject(), latest = new JsonObject();
		latest.addProperty("release", mc);
		latest.addProperty("snapshot", mc);
		manifest.add("latest", latest);
		JsonArray versions = new JsonArray();
		versions.add(listed);
		manifest.add("versions", versions);
		layout.put(META + "mc/game/version_manifest_v2.json", json(manifest));

		// Fabric's profile: its start is the stand-in host, its libraries from Fabric's maven.
		JsonObject profile = new JsonObject();
		profile.addProperty("id", "fabric-loader-" + loader + "-" + mc);
		profile.addProperty("inheritsFrom", mc);
		profile.addProperty("type", "release");
		profile.addProperty("mainClass", MAIN_CLASS);
		JsonObject fabricArguments = new JsonObject();
		fabricArguments.add("game", new JsonArray());
		fabricArguments.add("jvm", new JsonArray());
		profile.add("arguments", fabricArguments);
		JsonArray fabricLibraries = new JsonArray();
		for (var library : fabric.entrySet()) {
			JsonObject entry = layout.put("https://maven.fabricmc.net/" + mavenPath(library.getKey()), Files.readAllBytes(library.getValue()));
			entry.remove("url");
			entry.addProperty("name", library.getKey());
			entry.addProperty("url", "https://maven.fabricmc.net/");
			fabricLibraries.add(entry);
		}
		profile.add("libraries", fabricLibraries);
		layout.put("https://meta.fabricmc.net/v2/versions/loader/" + mc + "/" + loader + "/profile/json", json(profile));

		layout.releases(index, packDir);
	}

	/** The runtime manifest with every file of the runtime folder, and the list of runtimes naming it for this platform. */
	private void runtime(Path runtime, String javaVersion) throws Exception {
		JsonObject files = new JsonObject();
		try (Stream<Path> walk = Files.walk(runtime)) {
			for (Path path : walk.sorted().toList()) {
				if (path.equals(runtime)) continue;
				String name = runtime.relativize(path).toString().replace('\\', '/');
				JsonObject file = new JsonObject();
				if (Files.isSymbolicLink(path)) {
					file.addProperty("type", "link");
					file.addProperty("target", Files.readSymbolicLink(path).toString());
				} else if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
					file.addProperty("type", "directory");
				} else {
					file.addProperty("type", "file");
					file.addProperty("executable", Files.isExecutable(path));
					JsonObject raw = new JsonObject();
					// Only the raw download is given, while runtime manifests on the game's meta
					// host also offer an lzma download for most files.
					raw.add("raw", object(path.getFileName().toString(), Files.readAllBytes(path)));
					file.add("downloads", raw);
				}
				files.add(name, file);
			}
		}
		JsonObject manifest = new JsonObject();
		manifest.add("files", files);
		JsonObject entry = new JsonObject(), name = new JsonObject();
		// The version holds only its name here, while the real runtime list also gives a released
		// time and an availability entry beside the manifest.
		entry.add("manifest", meta("manifest.json", manifest));
		name.addProperty("name", javaVersion);
		entry.add("version", name);
		JsonArray builds = new JsonArray();
		builds.add(entry);
		JsonObject component = new JsonObject(), all = new JsonObject();
		component.add(RUNTIME, builds);
		// The list has one platform key and one component here, while the real all.json names
		// every platform, each with all of its runtime components.
		all.add(platform(), component);
		put(META + "v1/products/java-runtime/2ec0cc96c44e5a76b9c8b7c39df7210883d12871/all.json", json(all));
	}

	/**
	 * Two releases on the update server: the next patch (latest.json), which adds one mod from Modrinth's CDN,
	 * and the next minor under needs-launcher/, which asks for a launcher of its own version.
	 */
	private void releases(JsonObject bundled, Path packDir) throws Exception {
		String[] v = (bundled.get("versionId").getAsString() + ".0.0").split("\\.");
		int major = Integer.parseInt(v[0]), minor = Integer.parseInt(v[1]), patch = Integer.parseInt(v[2]);
		ByteArrayOutputStream mod = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(mod)) {
			zip.putNextEntry(new ZipEntry("fabric.mod.json"));
			zip.write("{\"schemaVersion\":1,\"id\":\"standin_extra\",\"version\":\"1.0.0\",\"name\":\"Stand-in extra mod\",\"environment\":\"client\"}\n"
				.getBytes(StandardCharsets.UTF_8));
		}
		byte[] modBytes = mod.toByteArray();
		String modUrl = "https://cdn.modrinth.com/data/StandIn1/versions/1.0.0/standin-extra-1.0.0.jar";
		put(modUrl, modBytes);
		JsonObject file = new JsonObject(), hashes = new JsonObject(), env = new JsonObject();
		file.addProperty("path", "mods/standin-extra-1.0.0.jar");
		hashes.addProperty("sha1", sha(modBytes, "SHA-1"));
		hashes.addProperty("sha512", sha(modBytes, "SHA-512"));
		file.add("hashes", hashes);
		env.addProperty("client", "required");
		env.addProperty("server", "unsupported");
		file.add("env", env);
		file.add("downloads", strings(modUrl));
		file.addProperty("fileSize", modBytes.length);

		List<String> overrides = Files.readAllLines(packDir.resolve("overrides.txt")).stream().map(String::trim).filter(s -> !s.isEmpty()).toList();
		for (String[] release : new String[][]{{major + "." + minor + "." + (patch + 1), bundled.get("versionId").getAsString(), ""},
			{major + "." + (minor + 1) + ".0", major + "." + (minor + 1) + ".0", "needs-launcher/"}}) {
			JsonObject index = bundled.deepCopy();
			index.addProperty("versionId", release[0]);
			index.getAsJsonArray("files").add(file);
			ByteArrayOutputStream mrpack = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(mrpack)) {
				zip.putNextEntry(new ZipEntry("modrinth.index.json"));
				zip.write(json(index));
				for (String override : overrides) {
					zip.putNextEntry(new ZipEntry("overrides/" + override));
					zip.write(Files.readAllBytes(packDir.resolve("overrides").resolve(override)));
				}
			}
			JsonObject latest = put("https://updates.example/packs/goon-client-" + release[0] + ".mrpack", mrpack.toByteArray());
			latest.add("mrpack", latest.remove("url"));
			latest.addProperty("version", release[0]);
			latest.addProperty("launcher", release[1]);
			latest.addProperty("page", "https://updates.example/launcher");
			put("https://updates.example/" + release[2] + "latest.json", json(latest));
		}
	}

	/** Stores bytes as {root}/{host}/{path} for url and returns {"sha1", "size", "url"}. */
	private JsonObject put(String url, byte[] bytes) throws Exception {
		Path file = root.resolve(url.replaceFirst("^https?://", ""));
		Files.createDirectories(file.getParent());
		Files.write(file, bytes);
		JsonObject entry = new JsonObject();
		entry.addProperty("sha1", sha(bytes, "SHA-1"));
		entry.addProperty("size", bytes.length);
		entry.addProperty("url", url);
		return entry;
	}

	/** A file on the game's data host, under its hash. */
	private JsonObject object(String name, byte[] bytes) throws Exception {
		return put(DATA + sha(bytes, "SHA-1") + "/" + name, bytes);
	}

	/** A JSON file on the game's meta host, under its hash. */
	private JsonObject meta(String name, JsonElement json) throws Exception {
		byte[] bytes = json(json);
		return put(META + "v1/packages/" + sha(bytes, "SHA-1") + "/" + name, bytes);
	}

	private static byte[] json(JsonElement json) {
		return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8);
	}

	private static JsonArray strings(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values) array.add(value);
		return array;
	}

	static String mavenPath(String name) {
		String[] parts = name.split(":");
		return parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2] + (parts.length > 3 ? "-" + parts[3] : "") + ".jar";
	}

	/** The runtime list's key for this machine, as the launcher picks it. */
	private static String platform() {
		String os = System.getProperty("os.name").toLowerCase(Locale.ROOT), arch = System.getProperty("os.arch");
		boolean arm = arch.equals("aarch64") || arch.equals("arm64");
		// Any system that is neither Windows nor Mac maps to linux, and 32-bit Windows to
		// windows-x64, here, though the real list also has linux-i386 and windows-x86 keys.
		return os.contains("win") ? (arm ? "windows-arm64" : "windows-x64") : os.contains("mac") ? (arm ? "mac-os-arm64" : "mac-os") : "linux";
	}

	private static String sha(byte[] bytes, String algorithm) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
	}
}
