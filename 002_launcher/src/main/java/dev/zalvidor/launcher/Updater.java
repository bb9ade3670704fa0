/*
 * Looks for a newer pack on the update server, downloads it into the updates cache checked by
 * SHA-1, and later picks the newest valid pack found in that cache. check compares the release's
 * version with the current pack, and its minimum launcher version with this launcher, both through
 * compare. It then validates the download with PackManifest.fromArchive. newestCached rescans the
 * same folder with the same comparison, so a pack that check left there is picked up by later
 * calls.
 */
package dev.zalvidor.launcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Asks the update server (the updateServer setting) for the newest release. Its answer to
 * GET {updateServer}/latest.json is {"version", "launcher" (the oldest launcher that can install
 * it), "mrpack" (its link), "sha1", "size" (optional), "page" (optional, where to get a new
 * launcher)}. A newer pack is downloaded to {gameDir}/updates/{version}.mrpack.
 */
final class Updater {

	/** What a check found: a downloaded newer pack, or a release this launcher is too old for. */
	record Result(PackManifest pack, Release launcherNeeded) {
	}

	record Release(String version, URI page) {
	}

	private static final Result NOTHING = new Result(null, null);

	private Updater() {
	}

	/** Never throws: no server set, no answer, nothing newer or a bad download all give an empty result. */
	static Result check(Path gameDir, PackManifest current, String launcherVersion) {
		// The settings are read from gameDir on every call, so a changed updateServer takes effect
		// on the next check.
		String server = Settings.load(gameDir).updateServer;
		if (server == null || server.isBlank()) return NOTHING;
		try {
			JsonObject release = JsonParser.parseString(Downloader.text(server.replaceAll("/+$", "") + "/latest.json")).getAsJsonObject();
			String version = release.get("version").getAsString();
			// An equal version also gives nothing: compare("1.1.0", "1.1.0") is 0.
			if (compare(version, current.version()) <= 0) return NOTHING;
			// Example: launcher "2.0.0" against this launcher's "1.0.0" gives a launcherNeeded
			// result and skips the download.
			if (release.has("launcher") && compare(release.get("launcher").getAsString(), launcherVersion) > 0) {
				return new Result(null, new Release(version, release.has("page") ? URI.create(release.get("page").getAsString()) : null));
			}
			// Characters outside letters, digits, '.', '+' and '-' become '_', so "1.2 beta/3" is
			// saved as "1.2_beta_3.mrpack" and can't leave the cache folder.
			Path target = cache(gameDir).resolve(version.replaceAll("[^A-Za-z0-9.+-]", "_") + ".mrpack");
			// The download is checked against the release's sha1; size is -1 when the server gives
			// none, and progress is ignored.
			Downloader.download(release.get("mrpack").getAsString(), target, "SHA-1", release.get("sha1").getAsString(),
				release.has("size") ? release.get("size").getAsLong() : -1, read -> {
				});
			try {
				return new Result(PackManifest.fromArchive(target), null);
			} catch (IOException invalid) {
				Files.deleteIfExists(target); // never offered again by newestCached
				return NOTHING;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return NOTHING;
		} catch (Exception e) {
			return NOTHING;
		}
	}

	/** The newest valid pack in the update cache when it is newer than the bundled one, else the bundled one. */
	static PackManifest newestCached(Path gameDir, PackManifest bundled) {
		PackManifest newest = bundled;
		Path cache = cache(gameDir);
		if (!Files.isDirectory(cache)) return bundled;
		try (DirectoryStream<Path> packs = Files.newDirectoryStream(cache, "*.mrpack")) {
			for (Path file : packs) {
				try {
					PackManifest pack = PackManifest.fromArchive(file);
					// Only a strictly newer version replaces the current choice, so on a tie the
					// bundled pack or the earlier file is kept.
					if (compare(pack.version(), newest.version()) > 0) newest = pack;
				} catch (IOException invalid) {
					// A damaged or unsafe pack is skipped.
				}
			}
		} catch (IOException ignored) {
		}
		return newest;
	}

	private static Path cache(Path gameDir) {
		return gameDir.resolve("updates");
	}

	/** Compares dotted versions number by number: "1.10.0" is newer than "1.9.2". */
	private static int compare(String a, String b) {
		// Parts are split on '.', '+' and '-'; missing or non-numeric parts count as 0, so "1.0"
		// equals "1.0.0" and "1.0.0-beta" equals "1.0.0".
		String[] x = a.split("[.+-]"), y = b.split("[.+-]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int order = Long.compare(number(x, i), number(y, i));
			if (order != 0) return order;
		}
		return 0;
	}

	private static long number(String[] parts, int i) {
		try {
			return i < parts.length ? Long.parseLong(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
