// Stand-in for the Fabric loader's FabricLoaderImpl: holds the game dir and the mods Hooks.startClient found.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

	/** A found mod: its parsed fabric.mod.json, where it came from and its file roots. */
	public record Mod(JsonObject json, ModMetadata metadata, ModOrigin origin, List<Path> rootPaths) implements ModContainer {
		@Override
		public ModMetadata getMetadata() {
			return metadata;
		}

		@Override
		public ModOrigin getOrigin() {
			return origin;
		}

		@Override
		public List<Path> getRootPaths() {
			return rootPaths;
		}
	}

	public record Metadata(String getId, String getName, Version getVersion) implements ModMetadata {
	}

	public record PlainVersion(String getFriendlyString) implements Version {
		@Override
		public String toString() {
			return getFriendlyString;
		}
	}

	public record Origin(Kind getKind, List<Path> paths, String parentModId, String parentSubLocation) implements ModOrigin {
		@Override
		public List<Path> getPaths() {
			if (getKind != Kind.PATH) throw new UnsupportedOperationException("Only a PATH origin has paths");
			return paths;
		}
	}

	private final Map<String, Mod> mods = new LinkedHashMap<>();
	private Path gameDir;

	/** The game and the loader itself are listed among the mods, as the loader lists them (the loader's version is the pack's). */
	private FabricLoaderImpl() {
		// Fixed entries; Fabric Loader also lists other built-in mods such as java and takes these
		// versions from the running game and loader.
		for (String[] m : new String[][] {{"minecraft", "Minecraft", "26.3"}, {"fabricloader", "Fabric Loader", "0.17.2"}})
			addMod(new Mod(new JsonObject(), new Metadata(m[0], m[1], new PlainVersion(m[2])), new Origin(ModOrigin.Kind.UNKNOWN, null, null, null), List.of()));
	}

	/** Sets the game dir and makes sure {@code <game dir>/config} exists. */
	public void setGameDir(Path dir) {
		gameDir = dir.toAbsolutePath().normalize();
		try {
			Files.createDirectories(getConfigDir());
		} catch (IOException e) {
			throw new UncheckedIOException("Can't create the config directory", e);
		}
	}

	/** Records {@code mod}; false (and nothing recorded) when a mod with its id was already found. */
	public synchronized boolean addMod(Mod mod) {
		return mods.putIfAbsent(mod.metadata().getId(), mod) == null;
	}

	public synchronized List<Mod> mods() {
		return new ArrayList<>(mods.values());
	}

	/** Until the game sets it: the working directory, as the loader's launcher assumes without --gameDir. */
	@Override
	public Path getGameDir() {
		return gameDir != null ? gameDir : Path.of("").toAbsolutePath();
	}

	@Override
	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return Boolean.getBoolean("fabric.development");
	}

	@Override
	public synchronized boolean isModLoaded(String id) {
		return mods.containsKey(id);
	}

	@Override
	public synchronized Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}
}
