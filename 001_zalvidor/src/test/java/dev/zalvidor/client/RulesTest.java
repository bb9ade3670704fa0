/*
 * Checks, through the test game that TestGame's join, input and call helpers drive, three things:
 * faulty commands answer with an error and change nothing, waypoints are filed by the player's
 * dimension and by save folder, and damaged waypoint or module files leave the state as it was.
 * Each test joins a world built from JSON, either with JobsTest.world or from a literal string. It
 * then feeds chat or world lines and reads back the chat replies.
 */
package dev.zalvidor.client;

import static dev.zalvidor.client.TestGame.call;
import static dev.zalvidor.client.TestGame.input;
import static dev.zalvidor.client.TestGame.join;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, where a fault would hide: errors, dimensions, damaged files. */
class RulesTest {
	private static final String PREFIX = "Goon Client \u00bb ";

	@Test
	void badCommandsAreAnsweredWithAnErrorAndChangeNothing() {
		join(JobsTest.world("Errors", "\"dimension\": \"end\""));
		// Each of the four lines must draw exactly one reply. The first two replies must not carry
		// the client's prefix, and the last two must.
		List<String> chat = input("/zalvidor nosuch", "/wp add bad x 1 2", "/zalvidor portal", "/wp remove ghost");
		assertEquals(4, chat.size(), chat.toString());
		assertFalse(chat.get(0).startsWith(PREFIX), chat.get(0));
		assertFalse(chat.get(1).startsWith(PREFIX), chat.get(1));
		// The world's dimension is the End, so the portal estimate has no answer here.
		assertEquals(PREFIX + "Portal conversion is only defined for the Overworld and Nether.", chat.get(2));
		assertEquals(PREFIX + "No waypoint called 'ghost'", chat.get(3));
		assertNull(TestGame.screen(), "an unknown subcommand doesn't run /zalvidor itself");
		assertTrue(call(WaypointManager::all).isEmpty());
	}

	@Test
	void waypointsKeepTheirDimensionAcrossVisits() {
		join(JobsTest.world("Realm", "\"pos\": [0.5, 64, 0.5]"));
		input("/wp add base", "disconnect");
		assertTrue(call(WaypointManager::all).isEmpty(), "leaving forgets the world's waypoints");
		// The same level name and folder bring back "base", which was saved during the first
		// visit.
		join(JobsTest.world("Realm", "\"pos\": [10.5, 70, 10.5], \"dimension\": \"nether\""));
		// Explicit coordinates still take the player's dimension.
		List<String> chat = input("/wp add gate 1 2 3", "/wp list", "/zalvidor portal");
		// "base" stays filed under the Overworld, where it was added, even though the player now
		// stands in the Nether.
		assertEquals(List.of("base"), call(() -> WaypointManager.inDimension("minecraft:overworld").stream().map(Waypoint::name).toList()));
		assertEquals(List.of("gate"), call(() -> WaypointManager.inDimension("minecraft:the_nether").stream().map(Waypoint::name).toList()));
		// The distance from the player at 10.5, 70, 10.5 to base at 0.5, 64, 0.5 is the square
		// root of 100 + 36 + 100, which is about 15.4 and is shown as 15.
		assertTrue(chat.contains(PREFIX + " base: 0 64 0 (Overworld, 15m)"), chat.toString());
		// Block X and Z of 10 in the Nether, times 8, give 80 in the Overworld.
		assertEquals(PREFIX + "Overworld portal estimate: X 80, Z 80 (vanilla 8:1; height and portal placement may differ)", chat.getLast());
		// A second save with the same level name keeps its own waypoints.
		input("disconnect");
		// The folder differs from the level name, so the waypoints from the first visit must not
		// load.
		join("{\"name\": \"Realm\", \"folder\": \"Realm (1)\", \"player\": {}}");
		assertTrue(call(WaypointManager::all).isEmpty(), "another save of the same name");
	}

	@Test
	void damagedFilesLeaveTheDefaults() throws Exception {
		// This is the file the waypoint manager reads for the single-player world "Damaged".
		Path waypoints = call(() -> ConfigManager.dir().resolve("waypoints/sp_Damaged.json"));
		Files.createDirectories(waypoints.getParent());
		// The JSON is cut off mid-object, so it cannot be parsed.
		Files.writeString(waypoints, "[{\"name\": \"half\"");
		join(JobsTest.world("Damaged", ""));
		assertTrue(call(WaypointManager::all).isEmpty());

		List<Boolean> before = call(() -> ModuleManager.all().stream().map(Module::isEnabled).toList());
		List<Boolean> after = call(() -> {
			Path file = ConfigManager.dir().resolve("modules.json");
			String kept = Files.exists(file) ? Files.readString(file) : null;
			// The truncated modules file must leave every module's enabled flag as it was before
			// the load.
			Files.writeString(file, "{\"modules\": {\"coordinates\": {\"enabled\": fal");
			try {
				ConfigManager.load();
				return ModuleManager.all().stream().map(Module::isEnabled).toList();
			} finally {
				// The former file is put back, or removed if none existed, so later tests see the
				// config they had before.
				if (kept != null) Files.writeString(file, kept);
				else Files.delete(file);
			}
		});
		assertEquals(before, after);
	}
}
