package dev.zalvidor.launcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** The pack's modrinth.index.json, stripped down to what the installer needs. */
record PackManifest(String version, String minecraft, String fabricLoader,
                    List<PackManifest.PackFile> files, List<String> overrides, Path archive, List<PackManifest.PackFile> bundled) {

	/** Hosts an update's mod downloads may come from; anything else rejects the update. */
	private static final java.util.Set<String> DOWNLOAD_HOSTS = java.util.Set.of(
		"cdn.modrinth.com", "github.com", "raw.githubusercontent.com", "gitlab.com");

	/**
	 * Entries from bundledMods carry only path and sha512. Their url and sha1 are empty and their
	 * size is 0.
	 */
	record PackFile(String path, String url, String sha1, String sha512, long size) {
		/** "sodium-fabric-0.9.2+mc26.3.jar", as the file is named in mods/. */
		String fileName() {
			// A path with no slash is returned whole, because lastIndexOf gives -1 and the
			// substring starts at 0.
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/** Parses the pack index bundled into the launcher jar, plus its override listing. */
	static PackManifest load() throws IOException {
		JsonObject index;
		try (InputStream in = resource("/pack/modrinth.index.json")) {
			index = JsonParser.parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		List<String> overrides = new java.util.ArrayList<>();
		try (InputStream in = resource("/pack/overrides.txt")) {
			// Trimming also strips the "\r" left by CRLF line endings. Blank lines are dropped.
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!line.isBlank()) {
					overrides.add(line.trim());
				}
			}
		}
		// A null archive tells openOverride and changelogText to read overrides from the jar's
		// resources.
		return parse(index, overrides, null);
	}

	/**
	 * Parses a downloaded .mrpack; its overrides are read in place from the archive.
	 *
	 * <p>The archive is treated as untrusted: download hosts and every override and download
	 * path are validated here.
	 */
	static PackManifest fromArchive(Path mrpack) throws IOException {
		// Structural problems with the archive surface as a plain IOException.
		try (ZipFile zip = new ZipFile(mrpack.toFile())) {
			ZipEntry indexEntry = zip.getEntry("modrinth.index.json");
			if (indexEntry == null) {
				throw new IOException(mrpack.getFileName() + " isn't a modpack (no modrinth.index.json)");
			}
			JsonObject index;
			try (InputStream in = zip.getInputStream(indexEntry)) {
				index = JsonParser.parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			List<String> overrides = new java.util.ArrayList<>();
			var entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && entry.getName().startsWith("overrides/")) {
					String path = entry.getName().substring("overrides/".length());
					requireSafePath(path); // the .mrpack is downloaded, so don't trust its entry names
					overrides.add(path);
				}
			}
			PackManifest pack = parse(index, overrides, mrpack);
			for (PackFile file : pack.files()) {
				requireSafePath(file.path()); // keeps downloads inside the game directory
				// URI.create throws IllegalArgumentException on a malformed link, which the
				// RuntimeException handler turns into an IOException. The host must match exactly,
				// so subdomains of allowed hosts are rejected, and the scheme must be https.
				java.net.URI url = java.net.URI.create(file.url());
				if (!"https".equals(url.getScheme()) || !DOWNLOAD_HOSTS.contains(url.getHost())) {
					throw new IOException("The update links " + file.fileName() + " from " + url.getHost() + ", which isn't allowed");
				}
			}
			return pack;
		} catch (RuntimeException e) {
			// A non-IOException from gson (wrong shape, missing key) lands here as one clean line.
			throw new IOException("Couldn't read " + mrpack.getFileName() + ": " + e.getMessage(), e);
		}
	}

	private static PackManifest parse(JsonObject index, List<String> overrides, Path archive) {
		List<PackFile> files = new java.util.ArrayList<>();
		// Only the first download URL of each file is kept. A missing key throws a gson runtime
		// exception, which load() does not convert.
		for (var element : index.getAsJsonArray("files")) {
			JsonObject file = element.getAsJsonObject();
			JsonObject hashes = file.getAsJsonObject("hashes");
			files.add(new PackFile(
				file.get("path").getAsString(),
				file.getAsJsonArray("downloads").get(0).getAsString(),
				hashes.get("sha1").getAsString(),
				hashes.get("sha512").getAsString(),
				file.get("fileSize").getAsLong()));
		}
		// Mod jars listed under zalvidor.bundledMods, known only by file name and sha512.
		List<PackFile> bundled = new java.util.ArrayList<>();
		if (index.has("zalvidor") && index.getAsJsonObject("zalvidor").has("bundledMods")) {
			for (var e : index.getAsJsonObject("zalvidor").getAsJsonArray("bundledMods")) {
				JsonObject m = e.getAsJsonObject();
				bundled.add(new PackFile("mods/" + m.get("file").getAsString(), "", "", m.get("sha512").getAsString(), 0));
			}
		}
		JsonObject dependencies = index.getAsJsonObject("dependencies");
		return new PackManifest(
			index.get("versionId").getAsString(),
			dependencies.get("minecraft").getAsString(),
			dependencies.get("fabric-loader").getAsString(),
			List.copyOf(files), List.copyOf(overrides), archive, List.copyOf(bundled));
	}

	/** Rejects anything that isn't a plain relative path inside the game directory. */
	private static void requireSafePath(String path) throws IOException {
		// "mods/a.jar" passes. "/x", "C:/x", "a\\b", "../x", "mods/./a" and "mods//a" are
		// rejected, and so is a trailing slash, which leaves an empty segment.
		boolean safe = !path.isBlank()
			&& !path.startsWith("/") && !path.startsWith("\\")
			&& !path.contains(":") && !path.contains("\\");
		if (safe) {
			for (String part : path.split("/")) {
				if (part.isEmpty() || part.equals("..") || part.equals(".")) {
					safe = false;
					break;
				}
			}
		}
		if (!safe) {
			throw new IOException("The update contains an unsafe file path: " + path);
		}
	}

	/** A stream over one override file, from the bundled resources or the downloaded archive. */
	InputStream openOverride(String path) throws IOException {
		if (archive == null) {
			return resource("/pack/overrides/" + path);
		}
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			ZipEntry entry = zip.getEntry("overrides/" + path);
			if (entry == null) {
				throw new IOException("Missing " + path + " in " + archive.getFileName());
			}
			try (InputStream in = zip.getInputStream(entry)) { // zip streams die with the ZipFile
				// The entry is read fully into memory, so the returned stream stays usable after
				// the ZipFile closes.
				return new java.io.ByteArrayInputStream(in.readAllBytes());
			}
		}
	}

	private static InputStream entryStream(ZipFile zip, String path) throws IOException {
		ZipEntry entry = zip.getEntry("overrides/" + path);
		if (entry == null) {
			throw new IOException("Missing " + path + " in " + zip.getName());
		}
		return zip.getInputStream(entry);
	}

	/** The pack changelog, read out of the zalvidor jar overridden into this pack. */
	String changelogText() {
		for (String path : overrides) {
			if (path.startsWith("mods/zalvidor-") && path.endsWith(".jar")) {
				// A null resource is allowed in try-with-resources and is simply skipped on close.
				// An I/O error on one jar moves on to the next matching override.
				try (var zip = archive == null ? null : new ZipFile(archive.toFile());
					 var raw = zip == null ? resource("/pack/overrides/" + path) : entryStream(zip, path);
					 var jar = new ZipInputStream(raw)) {
					ZipEntry entry;
					// ZipInputStream reads the entries in order. The first CHANGELOG.md match is
					// returned.
					while ((entry = jar.getNextEntry()) != null) {
						if (entry.getName().equals("assets/zalvidor/CHANGELOG.md")) {
							return new String(jar.readAllBytes(), StandardCharsets.UTF_8);
						}
					}
				} catch (IOException ignored) {
				}
			}
		}
		// Returns null when no override jar contains the changelog.
		return null;
	}

	static InputStream resource(String path) throws IOException {
		InputStream in = PackManifest.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("Missing bundled file " + path);
		}
		return in;
	}

	/** "fabric-loader-&lt;loader&gt;-&lt;minecraft&gt;", the Fabric profile id. */
	String fabricProfileId() {
		// For example, loader 0.16.0 on minecraft 1.21 gives "fabric-loader-0.16.0-1.21".
		return "fabric-loader-" + fabricLoader + "-" + minecraft;
	}

	/** In-game path of the pack's client jar, e.g. "mods/zalvidor-1.7.0.jar". */
	String clientJarPath() {
		return overrides.stream()
			.filter(o -> o.startsWith("mods/zalvidor-") && o.endsWith(".jar"))
			.findFirst().orElse("mods/zalvidor-" + version + ".jar");
	}

	/** All mods the pack installs (downloaded, bundled, and override mods). */
	int modCount() {
		// Any override under mods/ counts, not only .jar files.
		return files.size() + bundled.size() + (int) overrides.stream().filter(o -> o.startsWith("mods/")).count();
	}

}
