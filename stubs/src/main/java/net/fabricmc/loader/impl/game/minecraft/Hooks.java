// Stand-in for the Fabric loader's game hook: the stand-in game's Minecraft constructor calls it; it finds the mods and runs their client entrypoints.
package net.fabricmc.loader.impl.game.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl.Mod;

public final class Hooks {
	private static ClassLoader modLoader;

	private Hooks() {
	}

	/**
	 * Finds the mods once: those on the class path (a run from the build), then the jars in {@code <game dir>/mods},
	 * which go to {@code addJar}. Returns the mixin configs they name. KnotClient calls it before the game starts.
	 */
	public static List<String> findMods(Path gameDir, Consumer<URL> addJar) {
		FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
		loader.setGameDir(gameDir);
		modLoader = Hooks.class.getClassLoader();
		try {
			Enumeration<URL> found = modLoader.getResources("fabric.mod.json");
			while (found.hasMoreElements()) addClassPathMod(found.nextElement(), addJar);
			Path modsDir = loader.getGameDir().resolve("mods");
			if (Files.isDirectory(modsDir)) {
				List<Path> files = new ArrayList<>();
				try (DirectoryStream<Path> dir = Files.newDirectoryStream(modsDir, "*.jar")) {
					dir.forEach(files::add);
				}
				files.sort(null);
				for (Path jar : files) addJarMod(jar, new FabricLoaderImpl.Origin(ModOrigin.Kind.PATH, List.of(jar), null, null), addJar);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Couldn't look for mods", e);
		}
		for (Mod mod : loader.mods()) System.out.println("[fabric] Found mod " + mod.metadata().getId() + " " + mod.metadata().getVersion().getFriendlyString());
		List<String> configs = new ArrayList<>();
		// An object entry's environment is ignored, so every config is applied; Fabric Loader
		// skips configs whose environment is not client.
		for (Mod mod : loader.mods()) configs.addAll(names(mod.json(), "mixins", "config"));
		return configs;
	}

	/** Called from the Minecraft constructor: finds the mods, unless KnotClient did, and runs their {@code client} entrypoints. */
	public static void startClient(File runDir, Object gameInstance) {
		FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
		if (modLoader == null) {
			List<URL> jars = new ArrayList<>();
			findMods(runDir.toPath(), jars::add);
			if (!jars.isEmpty()) modLoader = new URLClassLoader("mods", jars.toArray(URL[]::new), modLoader);
		}
		Thread.currentThread().setContextClassLoader(modLoader);

		List<Throwable> errors = new ArrayList<>();
		for (Mod mod : loader.mods()) {
			for (String name : entrypoints(mod, "client")) {
				try {
					ClientModInitializer init = create(name, ClientModInitializer.class);
					init.onInitializeClient();
				} catch (Throwable t) {
					errors.add(new RuntimeException("Entrypoint 'client' of mod " + mod.metadata().getId() + " (" + name + ") failed", t));
				}
			}
		}
		if (loader.isModLoaded("modmenu")) {
			for (Mod mod : loader.mods()) {
				for (String name : entrypoints(mod, "modmenu")) {
					try {
						ModMenu.register(mod.metadata().getId(), create(name, ModMenuApi.class));
					} catch (Throwable t) {
						errors.add(new RuntimeException("Entrypoint 'modmenu' of mod " + mod.metadata().getId() + " (" + name + ") failed", t));
					}
				}
			}
		}
		if (!errors.isEmpty()) {
			RuntimeException e = new RuntimeException("Could not run the mods' entrypoints due to errors");
			errors.forEach(e::addSuppressed);
			throw e;
		}
	}

	private static void addClassPathMod(URL url, Consumer<URL> addJar) throws IOException {
		try {
			URI uri = url.toURI();
			if ("jar".equals(uri.getScheme())) {
				String spec = uri.getSchemeSpecificPart();
				Path jar = Path.of(new URI(spec.substring(0, spec.indexOf("!/"))));
				Path root = jarRoot(jar);
				add(readJson(root), jar, root, new FabricLoaderImpl.Origin(ModOrigin.Kind.PATH, List.of(jar), null, null), addJar);
			} else if ("file".equals(uri.getScheme())) {
				Path root = Path.of(uri).getParent();
				add(read(Files.newInputStream(root.resolve("fabric.mod.json"))), root, root, new FabricLoaderImpl.Origin(ModOrigin.Kind.PATH, List.of(root), null, null), addJar);
			}
		} catch (URISyntaxException | RuntimeException e) {
			System.err.println("[fabric] Skipping " + url + ": " + e);
		}
	}

	private static void addJarMod(Path jar, ModOrigin origin, Consumer<URL> addJar) throws IOException {
		Path root = jarRoot(jar);
		JsonObject json = readJson(root);
		if (json == null) {
			root.getFileSystem().close();
			System.err.println("[fabric] " + jar.getFileName() + " has no fabric.mod.json; not a mod");
			return;
		}
		if (add(json, jar, root, origin, addJar)) addJar.accept(jar.toUri().toURL());
	}

	/** Records the mod, then its nested jars (listed under "jars"), which are copied out next to the mods. */
	private static boolean add(JsonObject json, Path file, Path root, ModOrigin origin, Consumer<URL> addJar) throws IOException {
		// Only id, name, version and jars are read here: the mod's environment and dependencies go
		// unchecked, so a server-only mod still loads, unlike under Fabric Loader.
		String id = json.get("id").getAsString();
		String name = json.has("name") ? json.get("name").getAsString() : id;
		String version = json.has("version") ? json.get("version").getAsString() : "0";
		Mod mod = new Mod(json, new FabricLoaderImpl.Metadata(id, name, new FabricLoaderImpl.PlainVersion(version)), origin, List.of(root));
		if (!FabricLoaderImpl.INSTANCE.addMod(mod)) {
			System.err.println("[fabric] Mod " + id + " was found twice; keeping the first, ignoring " + file);
			return false;
		}
		if (json.has("jars")) {
			Path cache = FabricLoaderImpl.INSTANCE.getGameDir().resolve(".fabric").resolve("processedMods").resolve(id);
			for (JsonElement entry : json.getAsJsonArray("jars")) {
				String inner = entry.getAsJsonObject().get("file").getAsString();
				Path source = root.resolve(inner);
				if (!Files.isRegularFile(source)) continue;
				Files.createDirectories(cache);
				Path copy = cache.resolve(Path.of(inner).getFileName().toString());
				Files.copy(source, copy, StandardCopyOption.REPLACE_EXISTING);
				addJarMod(copy, new FabricLoaderImpl.Origin(ModOrigin.Kind.NESTED, null, id, inner), addJar);
			}
		}
		return true;
	}

	private static Path jarRoot(Path jar) throws IOException {
		return FileSystems.newFileSystem(jar).getPath("/");
	}

	private static JsonObject readJson(Path root) throws IOException {
		Path json = root.resolve("fabric.mod.json");
		return Files.isRegularFile(json) ? read(Files.newInputStream(json)) : null;
	}

	private static JsonObject read(InputStream in) throws IOException {
		try (in) {
			return JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The class names listed for {@code key} under "entrypoints" (a name, or an object with "value"). */
	private static List<String> entrypoints(Mod mod, String key) {
		// An entry's adapter is ignored and every name is loaded as a Java class, where Fabric
		// Loader would use the named language adapter.
		return mod.json().has("entrypoints") ? names(mod.json().getAsJsonObject("entrypoints"), key, "value") : List.of();
	}

	/** The names listed under {@code key}: each a string, or an object naming it under {@code field}. */
	private static List<String> names(JsonObject json, String key, String field) {
		List<String> names = new ArrayList<>();
		if (!json.has(key)) return names;
		for (JsonElement e : json.getAsJsonArray(key)) names.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
		return names;
	}

	private static <T> T create(String name, Class<T> type) throws ReflectiveOperationException {
		// Fabric Loader's default adapter also accepts Class::method and Class::field entrypoints;
		// this stub refuses them.
		if (name.contains("::")) throw new IllegalArgumentException("Only class entrypoints are supported: " + name);
		Class<?> c = Class.forName(name, true, modLoader);
		return type.cast(c.getDeclaredConstructor().newInstance());
	}
}
