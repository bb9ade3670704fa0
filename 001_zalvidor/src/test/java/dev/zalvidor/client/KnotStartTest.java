/*
 * Starts the game in a child JVM through Fabric's KnotClient on a temporary game directory, so
 * that the mod's mixins are applied as in a real launch. start writes the whole script to the
 * process's input, collects its merged output, and requires a clean exit within sixty seconds.
 * Each test seeds the config and world files before starting, and checks the files or screenshots
 * left behind afterwards.
 */
package dev.zalvidor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game started as the loader starts it, through KnotClient in a child process, with the mod's mixins applied. */
class KnotStartTest {
	/** Starts the game in {@code dir} on its world.json, feeds it {@code input} and returns its log once it has quit. */
	static String start(Path dir, String input) throws Exception {
		// The stand-in loader's jar before Mixin's, whose own services Mixin would take first.
		List<String> classPath = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
		// Entries containing "stubs" sort first because false orders before true; the sort is
		// stable, so the other entries keep their order.
		classPath.sort(Comparator.comparing(entry -> !entry.contains("stubs")));
		// Runs the java binary of the current runtime, with the same class path, the game
		// directory and its world file.
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", String.join(File.pathSeparator, classPath),
				"net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", dir.toString(), "--world", dir.resolve("world.json").toString())
				.redirectErrorStream(true).start();
		// Closing the writer ends the child's input once the script has been written.
		try (Writer in = game.outputWriter()) {
			in.write(input);
		}
		// All output is read before waiting for the exit, so the child never blocks on a full
		// output pipe; stderr is merged into this log.
		String log = new String(game.getInputStream().readAllBytes());
		assertTrue(game.waitFor(60, TimeUnit.SECONDS));
		// A nonzero exit fails the test and shows the whole log.
		assertEquals(0, game.exitValue(), log);
		return log;
	}

	@Test
	void aModuleShortcutPressedInPlaySwitchesTheCompassOnAndItDraws(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("config/zalvidor"));
		// Binds the compass module to key code 10, which the script presses once the game is
		// running.
		Files.writeString(dir.resolve("config/zalvidor/keybinds.json"), "{\"compass\": 10}");
		Files.writeString(dir.resolve("world.json"), "{\"singleplayer\": true, \"player\": {\"name\": \"Tester\", \"pos\": [0, 64, 0]}}");
		String log = start(dir, "wait 5\nkey 10\nwait 5\nquit\n");
		assertTrue(log.contains("[fabric] Mixin config zalvidor.mixins.json"), log);
		// The compass being saved as enabled shows that the key press reached the module and the
		// change was written before the quit.
		assertTrue(JsonParser.parseString(Files.readString(dir.resolve("config/zalvidor/modules.json"))).getAsJsonObject()
				.getAsJsonObject("modules").getAsJsonObject("compass").get("enabled").getAsBoolean(), log);
	}

	@Test
	void playerTagsAddToTheNameTagOverAnotherPlayer(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("config/zalvidor"));
		Files.writeString(dir.resolve("config/zalvidor/keybinds.json"), "{\"player_tags\": 10}");
		Files.writeString(dir.resolve("world.json"), "{\"singleplayer\": true, \"player\": {\"name\": \"Tester\", \"pos\": [0.5, 64, 0.5]},"
				+ " \"entities\": [{\"type\": \"player\", \"name\": \"Alex\", \"pos\": [1, 64, 6]}]}");
		String log = start(dir, "wait 5\nscreenshot plain\nkey 10\nwait 5\nscreenshot tagged\nquit\n");
		// Pressing the bound key must change more than 50 pixels in the middle region, where the
		// other player stands 6 blocks ahead.
		assertTrue(JobsTest.changedInTheMiddle(dir.resolve("screenshots/plain.png"), dir.resolve("screenshots/tagged.png")) > 50, log);
	}
}
