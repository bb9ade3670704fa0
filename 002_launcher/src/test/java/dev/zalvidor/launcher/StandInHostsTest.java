package dev.zalvidor.launcher;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.hosts.Hosts;
import standin.hosts.Layout;

import javax.imageio.ImageIO;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** The launcher's network jobs against the stand-in hosts on loopback, reached through the hostsOverride setting. */
class StandInHostsTest {

	/**
	 * The main class expected both in the installed Fabric profile and in the launch arguments.
	 */
	private static final String KNOT = "net.fabricmc.loader.impl.launch.knot.KnotClient";
	/**
	 * A static temp folder shared by all tests, holding the made files and the hosts' folder.
	 */
	@TempDir
	static Path made;
	private static HttpServer hosts;
	@TempDir
	Path dir;

	/** Lays out the hosts' folder from small made files: a jar, and a runtime whose java prints its arguments. */
	@BeforeAll
	static void start() throws Exception {
		Path jar = made.resolve("made.jar");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("made.txt"));
		}
		Path runtime = made.resolve("runtime");
		Files.createDirectories(runtime.resolve("bin"));
		Files.writeString(runtime.resolve("release"), "JAVA_VERSION=\"25.0.1\"\n");
		// The fake java only echoes its arguments, so a launch exits with 0 and its output shows
		// the command line; it must be executable to start as a process.
		Files.writeString(runtime.resolve("bin/java"), "#!/bin/sh\necho \"$@\"\n");
		runtime.resolve("bin/java").toFile().setExecutable(true);
		// The bundled pack's folder, found from its index file on the classpath.
		Path pack = Path.of(PackManifest.class.getResource("/pack/modrinth.index.json").toURI()).getParent();
		// Both maps point Maven-style coordinates at the same made jar.
		Layout.write(made.resolve("www"), jar, runtime, pack, Map.of("com.example:game-lib:1", jar), Map.of("net.fabricmc:fabric-loader:0.17.2", jar));
		// Port 0 picks a free port, which settings reads back for hostsOverride.
		hosts = Hosts.start(made.resolve("www"), 0);
	}

	@AfterAll
	static void stop() {
		hosts.stop(0);
	}

	@AfterEach
	void reset() {
		Settings.current = new Settings();
	}

	/** launcher.json as a user writes it: the outside hosts' real addresses, and hostsOverride sending them here. */
	private Settings settings(String updateServer) throws IOException {
		// The same file is rewritten by every call, and only updateServer changes; an empty
		// updateServer makes Updater.check return nothing.
		Files.writeString(Settings.file(dir), "{\"hostsOverride\":\"http://127.0.0.1:" + hosts.getAddress().getPort() + "\",\"updateServer\":\""
			+ updateServer + "\",\"signIn\":{\"clientId\":\"made\",\"deviceCode\":\"https://login.microsoftonline.com/consumers/oauth2/v2.0/devicecode\","
			+ "\"token\":\"https://login.microsoftonline.com/consumers/oauth2/v2.0/token\",\"xboxLive\":\"https://user.auth.xboxlive.com/user/authenticate\","
			+ "\"xsts\":\"https://xsts.auth.xboxlive.com/xsts/authorize\",\"login\":\"https://api.minecraftservices.com/launcher/login\","
			+ "\"profile\":\"https://api.minecraftservices.com/minecraft/profile\"}}");
		return Settings.load(dir);
	}

	private PackManifest newer() throws IOException {
		settings("https://updates.example");
		// The bundled pack's version is passed as the launcher version too; the result is null
		// when the hosts offer nothing newer.
		return Updater.check(dir, PackManifest.load(), PackManifest.load().version()).pack();
	}

	private Installer installer(PackManifest pack) throws IOException {
		Path mc = Files.createDirectories(dir.resolve("mc"));
		// The install adds its profile into this existing "profiles" object, which the install
		// test then reads back.
		Files.writeString(mc.resolve("launcher_profiles.json"), "{\"profiles\":{}}");
		return new Installer(pack, mc, dir, Settings.current);
	}

	@Test
	void checkUpdateFetchesTheNewerPackOrSaysALauncherIsNeeded() throws Exception {
		PackManifest bundled = PackManifest.load(), newer = newer();
		assertNotEquals(bundled.version(), newer.version());
		// Pack files keep their real Modrinth addresses; only hostsOverride sends them to the
		// loopback server.
		assertEquals("cdn.modrinth.com", java.net.URI.create(newer.files().getFirst().url()).getHost());
		settings("https://updates.example/needs-launcher");
		// Here the current pack is the already newer one, so this release must be newer still; it
		// asks for a launcher above the bundled version and offers no pack.
		Updater.Result result = Updater.check(dir, newer, bundled.version());
		assertNull(result.pack());
		assertNotNull(result.launcherNeeded());
	}

	@Test
	void installWritesTheFabricProfileTheModsAndTheLauncherProfile() throws Exception {
		PackManifest pack = newer();
		Installer installer = installer(pack);
		installer.install((status, progress) -> { }, false);
		String id = pack.fabricProfileId();
		assertEquals(KNOT, JsonParser.parseString(Files.readString(dir.resolve("mc/versions/" + id + "/" + id + ".json")))
			.getAsJsonObject().get("mainClass").getAsString());
		assertTrue(installer.isInstalled(pack.files().getFirst()));
		assertEquals(id, JsonParser.parseString(Files.readString(dir.resolve("mc/launcher_profiles.json"))).getAsJsonObject()
			.getAsJsonObject("profiles").getAsJsonObject(Installer.PROFILE_KEY).get("lastVersionId").getAsString());
	}

	@Test
	void repairFixesADamagedMod() throws Exception {
		PackManifest pack = newer();
		PackManifest.PackFile mod = pack.files().getFirst();
		Installer installer = installer(pack);
		installer.install((status, progress) -> { }, false);
		Files.writeString(dir.resolve(mod.path()), "damaged");
		// The second install, with true, must replace the damaged file so that its SHA-512 matches
		// the manifest again.
		installer.install((status, progress) -> { }, true);
		assertEquals(mod.sha512(), Downloader.hash(dir.resolve(mod.path()), "SHA-512"));
	}

	@Test
	void launchDownloadsTheGameFilesAndStartsTheProcess() throws Exception {
		// Skipped on Windows.
		assumeFalse(Rules.isWindows()); // the made runtime's java is a shell script
		Settings settings = settings("");
		GameFiles.LaunchPlan plan = new GameFiles(PackManifest.load(), dir.resolve("game-files"), List.of()).prepare((s, p) -> { }, false);
		assertEquals(KNOT, plan.mainClass());
		Process game = GameLauncher.launch(plan, new GameLauncher.Session("Steve", "0", "0", "legacy"), dir, settings, "1.0.0");
		// The echo script always exits with 0.
		assertEquals(0, game.waitFor());
		// The game's output goes to logs/launcher-output.log, where the echoed arguments must
		// include --gameDir.
		assertTrue(Files.readString(dir.resolve("logs/launcher-output.log")).contains("--gameDir " + dir.toAbsolutePath()));
		assertTrue(Files.readString(plan.nativesDir().resolve("launch-args.txt")).contains(KNOT));
	}

	@Test
	void signInShowsACodeAndEndsInAPlayerWithAFace() throws Exception {
		settings("");
		MicrosoftAuth auth = MicrosoftAuth.configured();
		MicrosoftAuth.DeviceCode code = auth.startDeviceCode();
		assertFalse(code.userCode().isBlank());
		MicrosoftAuth.Account account = auth.waitForDeviceCode(code, () -> false);
		assertTrue(account.tokenValid());
		assertFalse(account.name().isBlank());
		// A UUID without dashes is 32 hex characters.
		assertEquals(32, account.uuid().length());
		var skin = ImageIO.read(Downloader.HTTP.send(Downloader.request(account.skinUrl()), HttpResponse.BodyHandlers.ofInputStream()).body());
		// 64 pixels is the width of a Minecraft skin image.
		assertEquals(64, skin.getWidth());
		// Refreshing must give back the same player.
		assertEquals(account.name(), auth.refresh(account).name());
	}
}
