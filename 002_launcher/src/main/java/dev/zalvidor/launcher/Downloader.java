/*
 * Brings a list of files into place for the launcher. fetchAll first drops files already present,
 * then tries a copy from the seed folders for each remaining one and falls back to an HTTP
 * download. Both routes stream through save, which hashes while writing to a .part file, reports
 * bytes to the progress callback and moves the file over its target only after the checks pass.
 * Every request goes through request, which adds a user agent and a timeout and, when
 * Settings.current.hostsOverride is set, rewrites the address onto that host.
 */
package dev.zalvidor.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.LongConsumer;

/**
 * Fetches files checked against a published hash. A file lands under its final name only after
 * its hash (and size, when known) matched, so a broken transfer never leaves a bad file behind.
 */
final class Downloader {

	/**
	 * One client shared by every request; NORMAL follows redirects except from HTTPS to HTTP.
	 */
	static final HttpClient HTTP = HttpClient.newBuilder()
		.followRedirects(HttpClient.Redirect.NORMAL)
		.connectTimeout(Duration.ofSeconds(15))
		.build();

	/** One file to fetch; size -1 means unknown. relative is its path under a seed folder. */
	record Item(String url, Path target, String sha1, long size, String relative) {
	}

	interface Progress {
		void update(long done, long total, String current);
	}

	/**
	 * Searched in list order; the first copy that passes the checks wins.
	 */
	private final List<Path> seeds;

	/** seeds: folders (e.g. an existing .minecraft) whose copies are reused instead of downloaded. */
	Downloader(List<Path> seeds) {
		this.seeds = seeds;
	}

	/**
	 * Brings every item into place. A present file is kept, unless verify is set and its size or
	 * hash is wrong. A missing one is copied from the first seed whose copy matches, else downloaded.
	 */
	void fetchAll(List<Item> items, boolean verify, Progress progress) throws IOException, InterruptedException {
		// Deciding what is needed before any transfer lets total cover only the missing files.
		List<Item> needed = new ArrayList<>();
		for (Item item : items) {
			if (!present(item, verify)) needed.add(item);
		}
		// Unknown sizes count as 0, so when such items are fetched, done can pass total.
		long total = needed.stream().mapToLong(item -> Math.max(0, item.size())).sum();
		// An array so the lambda below can add to it; the items are fetched one after another on
		// the calling thread.
		long[] done = {0};
		for (Item item : needed) {
			String name = item.target().getFileName().toString();
			progress.update(done[0], total, name);
			LongConsumer counter = read -> {
				done[0] += read;
				progress.update(done[0], total, name);
			};
			if (!fromSeed(item, counter)) {
				download(item.url(), item.target(), "SHA-1", item.sha1(), item.size(), counter);
			}
		}
	}

	private static boolean present(Item item, boolean verify) throws IOException {
		Path target = item.target();
		if (!Files.isRegularFile(target)) return false;
		if (!verify) return true;
		// An unknown size skips the size check, and the hash comparison ignores case.
		return (item.size() < 0 || Files.size(target) == item.size()) && hash(target, "SHA-1").equalsIgnoreCase(item.sha1());
	}

	private boolean fromSeed(Item item, LongConsumer counter) throws IOException {
		for (Path seed : seeds) {
			Path copy = seed.resolve(item.relative());
			// The size comparison is a cheap filter before any copying; save still checks the hash
			// while it copies.
			if (!Files.isRegularFile(copy) || item.size() >= 0 && Files.size(copy) != item.size()) continue;
			try (InputStream in = Files.newInputStream(copy)) {
				// save also throws on a hash mismatch, so a bad copy lands in the catch below and
				// leaves target untouched.
				save(in, item.target(), "SHA-1", item.sha1(), item.size(), counter);
				return true;
			} catch (IOException wrongCopy) {
				// A seed copy that doesn't match is skipped; the next seed or the download follows.
			}
		}
		return false;
	}

	/** Downloads url into target, checked against the expected hash and size (-1 = unknown). */
	static void download(String url, Path target, String algorithm, String expected, long size, LongConsumer counter)
		throws IOException, InterruptedException {
		HttpResponse<InputStream> response = HTTP.send(request(url), HttpResponse.BodyHandlers.ofInputStream());
		try (InputStream in = response.body()) {
			// Only 200 is accepted here; the try still closes the body stream.
			if (response.statusCode() != 200) {
				throw new IOException("Download of " + target.getFileName() + " failed (" + response.statusCode() + ")");
			}
			save(in, target, algorithm, expected, size, counter);
		}
	}

	/**
	 * Streams in to a ".part" sibling of target while hashing it, then moves it over target
	 * atomically; on a hash or size mismatch the part file is deleted and nothing lands.
	 */
	private static void save(InputStream in, Path target, String algorithm, String expected, long size, LongConsumer counter)
		throws IOException {
		// toAbsolutePath gives a parent even for a bare file name.
		Files.createDirectories(target.toAbsolutePath().getParent());
		// The part file sits beside target, so the final move stays on the same file system; a
		// leftover part file is overwritten.
		Path part = target.resolveSibling(target.getFileName() + ".part");
		MessageDigest digest = digest(algorithm);
		long written = 0;
		try (OutputStream out = Files.newOutputStream(part)) {
			byte[] buffer = new byte[1 << 16];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				digest.update(buffer, 0, read);
				written += read;
				counter.accept(read);
			}
		} catch (IOException e) {
			// A failed read or write removes the part file before the error goes on.
			Files.deleteIfExists(part);
			throw e;
		}
		// Both checks run on what was actually written; with size -1 only the hash counts.
		if (!HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(expected) || (size >= 0 && written != size)) {
			Files.deleteIfExists(part);
			throw new IOException(target.getFileName() + " didn't match its published checksum, so it wasn't installed. Try again.");
		}
		// Reached only after both checks passed.
		Files.move(part, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** The body of a GET; throws on any answer outside 2xx. */
	static String text(String url) throws IOException, InterruptedException {
		HttpResponse<String> response = HTTP.send(request(url), HttpResponse.BodyHandlers.ofString());
		// Any 2xx status passes, since for example 204 / 100 is 2.
		if (response.statusCode() / 100 != 2) {
			throw new IOException(URI.create(url).getHost() + " answered " + response.statusCode() + " for " + url);
		}
		return response.body();
	}

	static HttpRequest request(String url) {
		// Every request carries the launcher's user agent and a five-minute response timeout, and
		// goes to the rewritten address.
		return HttpRequest.newBuilder(redirected(URI.create(url)))
			.header("User-Agent", "zalvidor-launcher")
			.timeout(Duration.ofMinutes(5))
			.build();
	}

	/** With the hostsOverride setting, https://host/path?q is asked of {hostsOverride}/host/path?q. */
	private static URI redirected(URI uri) {
		String local = Settings.current.hostsOverride;
		// A null or blank setting means no override, and a URL already under the override is left
		// alone so it isn't prefixed twice.
		if (local == null || local.isBlank() || uri.toString().startsWith(local)) return uri;
		return URI.create(local.replaceAll("/+$", "") + "/" + uri.getRawAuthority() + uri.getRawPath()
			+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
	}

	private static MessageDigest digest(String algorithm) {
		try {
			// SHA-1 is among the algorithms every Java platform must provide, so this exception is
			// not expected for it.
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hash(Path path, String algorithm) throws IOException {
		MessageDigest digest = digest(algorithm);
		try (InputStream in = Files.newInputStream(path)) {
			byte[] buffer = new byte[1 << 16];
			int read;
			while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
		}
		// Lower-case hex, the same form save produces for its comparison.
		return HexFormat.of().formatHex(digest.digest());
	}
}
