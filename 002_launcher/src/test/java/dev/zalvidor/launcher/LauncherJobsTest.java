/*
 * Runs each launcher job end to end against a loopback HttpServer started by serve: the checkup
 * scan, seeded and hash-checked downloads, pack install, update checks and Microsoft sign-in.
 * Every route adds to the shared requests counter, so the tests can assert how many network calls
 * a job made. stop shuts the server after each test, and all files go under the per-test folder
 * dir.
 */
package dev.zalvidor.launcher;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.function.Supplier;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** One short check per launcher job, against loopback servers only. */
class LauncherJobsTest {

	@TempDir
	Path dir;
	private HttpServer server;
	/**
	 * JUnit makes a new instance for each test method, so this count starts at 0 in every test.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@AfterEach
	void stop() {
		if (server != null) server.stop(0);
	}

	/** Starts a loopback server; each path answers its bytes, or its text as JSON. Returns its address. */
	private String serve(Map<String, Supplier<?>> routes) throws IOException {
		// Port 0 lets the system choose a free port; the address returned below reads that port
		// back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		routes.forEach((path, answer) -> server.createContext(path, exchange -> {
			requests.incrementAndGet();
			// The request body is read to its end before the reply is written.
			exchange.getRequestBody().readAllBytes();
			// The supplier is called for each request, so an answer can change between requests,
			// as the polls counter and the launcher array do.
			Object body = answer.get();
			// A byte[] is sent as it is and anything else as its UTF-8 text, always with status
			// 200; the /token pending answer therefore comes as a 200 with an "error" field.
			byte[] bytes = body instanceof byte[] raw ? raw : body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		}));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String sha1(byte[] bytes) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
	}

	@Test
	void checkupReportsTheBundledPackAndAnUnmetDependency() throws Exception {
		// The bundled pack is expected to target Minecraft 26.3.
		PackManifest pack = PackManifest.load();
		assertEquals("26.3", pack.minecraft());
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// An in-memory mod jar whose fabric.mod.json depends on "absent", which nothing in dir
		// provides.
		try (ZipOutputStream zip = new ZipOutputStream(jar)) {
			zip.putNextEntry(new ZipEntry("fabric.mod.json"));
			zip.write("{\"schemaVersion\":1,\"id\":\"extra\",\"version\":\"1\",\"depends\":{\"absent\":\"*\"}}".getBytes(StandardCharsets.UTF_8));
		}
		Files.createDirectories(dir.resolve("mods"));
		Files.write(dir.resolve("mods/extra.jar"), jar.toByteArray());

		LaunchCheckup.Report report = LaunchCheckup.scan(dir, pack);
		assertTrue(report.complete());
		assertEquals(1, report.roots());
		assertTrue(report.text().contains("Dependency not in inventory: absent"), report.text());
		assertTrue(report.text().contains("Goon Client is not installed"));
		assertEquals(report.text(), Files.readString(LaunchCheckup.save(report, dir)));
	}

	@Test
	void downloaderCopiesSeedsChecksDownloadsAndRefusesBadHashes() throws Exception {
		byte[] data = "library bytes".getBytes(StandardCharsets.UTF_8);
		String base = serve(Map.of("/lib.jar", () -> data));
		Path seed = dir.resolve("seed");
		Files.createDirectories(seed.resolve("libraries"));
		Files.write(seed.resolve("libraries/seeded.jar"), data);
		// The first item's url, /none.jar, has no route, so it can only succeed by copying
		// libraries/seeded.jar from the seed folder.
		Downloader downloader = new Downloader(List.of(seed));
		// Holds the last progress report: bytes done, then total.
		long[] last = new long[2];

		downloader.fetchAll(List.of(
			new Downloader.Item(base + "/none.jar", dir.resolve("store/seeded.jar"), sha1(data), data.length, "libraries/seeded.jar"),
			new Downloader.Item(base + "/lib.jar", dir.resolve("store/lib.jar"), sha1(data), -1, "libraries/lib.jar")),
			false, (done, total, current) -> { last[0] = done; last[1] = total; });
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("store/seeded.jar")));
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("store/lib.jar")));
		assertEquals(1, requests.get()); // the seeded file wasn't downloaded
		// Both items count toward progress: "library bytes" is 13 bytes, so done ends at 26, even
		// though only one of them was downloaded.
		assertEquals(2L * data.length, last[0]);

		Path bad = dir.resolve("store/bad.jar");
		IOException refused = assertThrows(IOException.class, () -> downloader.fetchAll(
			List.of(new Downloader.Item(base + "/lib.jar", bad, sha1(new byte[1]), -1, "x")), true, (d, t, c) -> { }));
		assertTrue(refused.getMessage().contains("checksum"));
		// Neither the target nor its .part file may remain after a refused download.
		assertFalse(Files.exists(bad));
		assertFalse(Files.exists(dir.resolve("store/bad.jar.part")));
	}

	@Test
	void installerDownloadsThePacksModsCheckedBySha512() throws Exception {
		byte[] mod = "mod jar".getBytes(StandardCharsets.UTF_8);
		String base = serve(Map.of("/mod.jar", () -> mod));
		String sha512 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(mod));
		PackManifest pack = new PackManifest("1.0.0", "26.3", "0.17.2",
			List.of(new PackManifest.PackFile("mods/mod.jar", base + "/mod.jar", sha1(mod), sha512, mod.length)), List.of(), null, List.of());
		Installer installer = new Installer(pack, dir.resolve("mc"), dir, new Settings());
		// The mod's path "mods/mod.jar" lands under dir, the second constructor argument, not
		// under dir/mc.
		installer.installPack((status, progress) -> { }, false);
		assertArrayEquals(mod, Files.readAllBytes(dir.resolve("mods/mod.jar")));
		installer.installPack((status, progress) -> { }, false);
		assertEquals(1, requests.get()); // an intact file isn't fetched again
	}

	@Test
	void updaterFetchesANewerPackOrAsksForANewLauncher() throws Exception {
		ByteArrayOutputStream mrpack = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(mrpack)) {
			zip.putNextEntry(new ZipEntry("modrinth.index.json"));
			zip.write("{\"versionId\":\"1.1.0\",\"files\":[],\"dependencies\":{\"minecraft\":\"26.3\",\"fabric-loader\":\"0.17.2\"}}".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("overrides/options.txt"));
			zip.write("guiScale:2\n".getBytes(StandardCharsets.UTF_8));
		}
		byte[] packBytes = mrpack.toByteArray();
		// A one-element array so the /latest.json route reads the current minimum launcher version
		// on each request.
		String[] launcher = {"1.0.0"};
		String sha1 = sha1(packBytes);
		// The mrpack link reads the port inside the supplier, which runs only once the server has
		// started, so server is set by then.
		String base = serve(Map.of("/pack.mrpack", () -> packBytes, "/latest.json", () -> "{\"version\":\"1.1.0\",\"launcher\":\"" + launcher[0]
			+ "\",\"mrpack\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/pack.mrpack\",\"sha1\":\"" + sha1
			+ "\",\"page\":\"https://updates.example/launcher\"}"));
		// check reads updateServer from this file through Settings.load.
		Files.writeString(Settings.file(dir), "{\"updateServer\":\"" + base + "\"}");
		PackManifest bundled = PackManifest.load();

		launcher[0] = "2.0.0";
		// With a 2.0.0 minimum against launcher 1.0.0, nothing is downloaded and only the needed
		// release is reported.
		Updater.Result tooOld = Updater.check(dir, bundled, "1.0.0");
		assertNull(tooOld.pack());
		assertEquals("1.1.0", tooOld.launcherNeeded().version());

		launcher[0] = "1.0.0";
		// Now the pack is downloaded to dir/updates/1.1.0.mrpack, and its overrides are listed
		// without the "overrides/" prefix.
		Updater.Result newer = Updater.check(dir, bundled, "1.0.0");
		assertEquals("1.1.0", newer.pack().version());
		assertEquals(List.of("options.txt"), newer.pack().overrides());
		assertEquals("1.1.0", Updater.newestCached(dir, bundled).version());
		// Against the 1.1.0 pack itself, the same release is no longer newer.
		assertEquals(new Updater.Result(null, null), Updater.check(dir, newer.pack(), "1.0.0"));

		// With the server gone, check must swallow the connection failure and return the empty
		// result.
		server.stop(0);
		server = null;
		assertEquals(new Updater.Result(null, null), Updater.check(dir, bundled, "1.0.0"));
	}

	@Test
	void microsoftDeviceCodeSignInEndsInAGameAccount() throws Exception {
		Settings.load(dir);
		// The settings written so far have no signIn, so there is no MicrosoftAuth.
		assertNull(MicrosoftAuth.configured());
		AtomicInteger polls = new AtomicInteger();
		String base = serve(Map.of(
			"/devicecode", () -> "{\"user_code\":\"ABCD-1234\",\"device_code\":\"dc\",\"verification_uri\":\"https://signin.example/link\",\"interval\":0,\"expires_in\":60}",
			"/token", () -> polls.incrementAndGet() == 1 ? "{\"error\":\"authorization_pending\"}"
				: "{\"access_token\":\"ms\",\"refresh_token\":\"r1\",\"expires_in\":3600}",
			"/xbox", () -> "{\"Token\":\"xbl\",\"DisplayClaims\":{\"xui\":[{\"uhs\":\"u1\"}]}}", "/xsts", () -> "{\"Token\":\"xsts\"}",
			"/login", () -> "{\"access_token\":\"game\",\"expires_in\":86400}",
			"/profile", () -> "{\"id\":\"0123abcd\",\"name\":\"Steve\",\"skins\":[{\"state\":\"ACTIVE\",\"url\":\"https://textures.example/s.png\"}]}"));
		Files.writeString(Settings.file(dir), "{\"signIn\":{\"clientId\":\"test-client\",\"deviceCode\":\"" + base + "/devicecode\",\"token\":\""
			+ base + "/token\",\"xboxLive\":\"" + base + "/xbox\",\"xsts\":\"" + base + "/xsts\",\"login\":\"" + base + "/login\",\"profile\":\"" + base + "/profile\"}}");
		Settings.load(dir);
		MicrosoftAuth auth = MicrosoftAuth.configured();

		MicrosoftAuth.DeviceCode code = auth.startDeviceCode();
		assertEquals("ABCD-1234", code.userCode());
		assertEquals("signin.example", code.verificationLink().getHost());
		MicrosoftAuth.Account account = auth.waitForDeviceCode(code, () -> false);
		assertEquals(2, polls.get());
		assertEquals(7, requests.get()); // the device code, two polls, Xbox Live, XSTS, the login, the profile
		// expiresAt is taken from the result because it depends on the clock.
		assertEquals(new MicrosoftAuth.Account("Steve", "0123abcd", "game", "r1", account.expiresAt(), "https://textures.example/s.png"), account);
		assertTrue(account.tokenValid());
		new AccountStore(dir).save(account);
		assertEquals(account, new AccountStore(dir).load());

		// An expiresAt of 0 is always in the past, so the token is never valid.
		assertFalse(new MicrosoftAuth.Account("Steve", "0123abcd", "old", "r1", 0, null).tokenValid());
		// refresh goes through /token and the whole chain again, ending in the same game token.
		assertEquals("game", auth.refresh(account).minecraftToken());
		// A cancelled supplier that returns true throws after the first zero-length sleep.
		assertThrows(IOException.class, () -> auth.waitForDeviceCode(code, () -> true));
	}
}
