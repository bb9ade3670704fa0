/*
 * Checks events that reach the mod only through its mixins, in a game started through KnotClient
 * by KnotStartTest.start. game seeds modules.json and a single-player world named Hooks. Each test
 * then runs a short input script and checks the log, saved JSON files or screenshots. Adventure
 * entries land in config/zalvidor/adventure/sp_Hooks.json, named after that world.
 */
package dev.zalvidor.client;

import static dev.zalvidor.client.KnotStartTest.start;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's own doings that reach the mod through its mixins, in the game started through KnotClient. */
class PlayerHooksTest {
	/** The game dir with those modules switched on and a world of its own ({@code player}: the player's keys). */
	static Path game(Path dir, String modules, String player) throws Exception {
		Files.createDirectories(dir.resolve("config/zalvidor"));
		// modules is inserted verbatim as JSON members of the modules object, so an empty string
		// switches nothing on.
		Files.writeString(dir.resolve("config/zalvidor/modules.json"), "{\"modules\": {" + modules + "}}");
		// player text is appended right after pos inside the player object, so a non-empty value
		// must begin with a comma.
		Files.writeString(dir.resolve("world.json"), "{\"name\": \"Hooks\", \"singleplayer\": true, \"player\": {\"name\": \"Tester\", \"pos\": [0.5, 64, 0.5]" + player + "}}");
		return dir;
	}

	@Test
	void toggleSprintSprintsTheWalkingPlayerWhileTheWindowHasFocus(@TempDir Path dir) throws Exception {
		// Forward for 20 ticks from z 0.5: 5.6 blocks sprinting, 4.3 walking.
		String walk = "keydown 26\nwait 18\nkeyup 26\n/zalvidor coords\n";
		// The same walk runs twice: once focused, then after teleporting back and unfocusing the
		// window.
		String log = start(game(dir, "\"toggle_sprint\": {\"enabled\": true}", ""), walk + "tp 0.5 64 0.5\nunfocus\n" + walk + "quit\n");
		// From z 0.5, a 5.6-block sprint ends at block 6 and a 4.3-block walk at block 4, so both
		// coordinates lines must appear.
		assertTrue(log.contains("[minecraft:overworld]: 0 64 6\n") && log.contains("[minecraft:overworld]: 0 64 4\n"), log);
	}

	@Test
	void ownChatLineIsArchivedAsAPlayerMessage(@TempDir Path dir) throws Exception {
		String log = start(game(dir, "\"chat_workspace\": {\"enabled\": true}", ""), "hello\n/zalvidor chat\nwait 5\nclick 710 207\nquit\n");
		String saved = Files.readString(dir.resolve("config/zalvidor/chat-bookmarks.json"));
		assertTrue(saved.contains("\"source\": \"Player\"") && saved.contains("\\u003cTester\\u003e hello"), log + saved);
	}

	@Test
	void anEnderPearlStartsItsCooldownAndAnEarnedAdvancementIsLogged(@TempDir Path dir) throws Exception {
		String log = start(game(dir, "", ", \"inventory\": [{\"id\": \"ender_pearl\"}]"),
				"wait 3\nscreenshot before\nclick 0 0 3\nwait 3\nscreenshot after\nadvancement story/mine_stone Stone Age\nquit\n");
		BufferedImage before = ImageIO.read(dir.resolve("screenshots/before.png").toFile()), after = ImageIO.read(dir.resolve("screenshots/after.png").toFile());
		int changed = 0;
		// The Cooldowns HUD, top right.
		for (int y = 0; y < 60; y++)
			for (int x = 700; x < 854; x++) if (before.getRGB(x, y) != after.getRGB(x, y)) changed++;
		// More than 50 changed pixels in that corner count as the cooldown being drawn.
		assertTrue(changed > 50, "changed pixels: " + changed);
		assertTrue(Files.readString(dir.resolve("config/zalvidor/adventure/sp_Hooks.json")).contains("Stone Age"), log);
	}

	@Test
	void theDeathScreenNamesTheCause(@TempDir Path dir) throws Exception {
		// Dealing 20 damage with a cause kills the player, and the death line, including the
		// player's name, must be logged.
		String log = start(game(dir, "", ""), "hurt 20 fell from a high place\nwait 5\nquit\n");
		assertTrue(Files.readString(dir.resolve("config/zalvidor/adventure/sp_Hooks.json")).contains("Tester fell from a high place"), log);
	}
}
