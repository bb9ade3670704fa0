/*
 * Drives the mod end to end in a game running inside the test JVM. Each test joins a world
 * described as JSON through TestGame.join, then feeds it chat commands, key presses, clicks and
 * waits through input. It then checks the chat lines that come back, the open screen, the static
 * trackers or the files written under TestGame.dir(). Reads and changes of game state go through
 * TestGame.run or call. Shared state, such as module flags and saved configs, is either compared
 * with a value read first or restored in a finally block. Screenshot tests count the pixels that
 * differ between a baseline shot and a later one.
 */
package dev.zalvidor.client;

import static dev.zalvidor.client.TestGame.call;
import static dev.zalvidor.client.TestGame.input;
import static dev.zalvidor.client.TestGame.join;
import static dev.zalvidor.client.TestGame.mc;
import static dev.zalvidor.client.TestGame.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.zalvidor.client.compat.ModMenuCompat;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.GoonOptionsScreen;
import dev.zalvidor.client.gui.ScreenshotScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.expedition.TripExchange;
import dev.zalvidor.client.gui.TripExchangeScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.hud.MinimapHud;
import dev.zalvidor.client.modules.inventory.ExpeditionPlanner;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.tracker.FarmReports;
import dev.zalvidor.client.tracker.SessionStats;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** One test per job of the mod, in the stand-in game as ZalviDor joins it. */
class JobsTest {
	/**
	 * Builds a world JSON whose player object holds the caller's text verbatim, so player must be
	 * zero or more JSON members; for example world("Keys", "") gives {"name": "Keys", "player":
	 * {}}.
	 */
	static String world(String name, String player) {
		return "{\"name\": \"" + name + "\", \"player\": {" + player + "}}";
	}

	/**
	 * Looks a module up by its id among all registered modules; an unknown id throws from
	 * orElseThrow and so fails the calling test.
	 */
	static Module module(String id) {
		return ModuleManager.all().stream().filter(m -> m.id().equals(id)).findFirst().orElseThrow();
	}

	@Test
	void commandsAnswerFromTheWorldFile() {
		join(world("Commands", "\"pos\": [100.5, 64, -19.5]"));
		// Four commands produce five chat lines, because /wp list answers with a header line
		// followed by one line per waypoint.
		List<String> chat = input("/zalvidor coords", "/wp add home", "/wp list", "/zalvidor portal");
		// The position 100.5, 64, -19.5 is reported as the block 100 64 -20, which is each
		// coordinate rounded down.
		assertTrue(chat.get(0).endsWith("[minecraft:overworld]: 100 64 -20"), chat.get(0));
		assertTrue(chat.get(1).endsWith("Added waypoint 'home' at 100 64 -20"), chat.get(1));
		assertTrue(chat.get(2).endsWith("1 waypoints:"), chat.get(2));
		assertTrue(chat.get(3).contains("home: 100 64 -20 (Overworld, 0m)"), chat.get(3));
		// The expected X 12 and Z -3 are 100 / 8 = 12.5 and -20 / 8 = -2.5, each rounded down.
		assertTrue(chat.get(4).contains("Nether portal estimate: X 12, Z -3"), chat.get(4));
		assertEquals(5, chat.size());
	}

	@Test
	void lootExportWritesItsCsv() throws Exception {
		join(world("Farm World", "\"pos\": [0, 64, 0]"));
		List<String> chat = input("/zalvidor loot export");
		assertEquals(1, chat.size());
		// The saved path is whatever follows the marker "Saved reports: ", whose length is the 15
		// added to its index.
		Path csv = Path.of(chat.getFirst().substring(chat.getFirst().indexOf("Saved reports: ") + 15));
		assertTrue(csv.startsWith(TestGame.dir().resolve("zalvidor/reports")), csv.toString());
		String text = Files.readString(csv);
		// The report starts with the byte order mark U+FEFF ahead of the CSV header row.
		assertTrue(text.startsWith("\uFEFFkind,id,name,count,per_hour,"), text);
		assertTrue(text.contains("Farm World"), text);
		// A Markdown report with the same base name is written next to the CSV.
		assertTrue(Files.exists(Path.of(csv.toString().replaceAll("\\.csv$", ".md"))));
	}

	@Test
	void openMenuKeyOpensTheClickGui() {
		join(world("Keys", ""));
		// No screen is open after joining, so the screen found after the key press must have been
		// opened by that press.
		assertNull(screen());
		input("key 229");
		assertInstanceOf(ClickGuiScreen.class, screen());
	}

	@Test
	void modMenuJarOpensTheConfigScreenAndTheMinimapJarAddsItsHud() {
		assertTrue(ModuleManager.hudModules().stream().anyMatch(MinimapHud.class::isInstance));
		join(world("Mods", ""));
		TestGame.run(() -> mc().gui.setScreen(ModMenuCompat.modsScreen(null)));
		// The mod is listed third, after the game and the loader; its Config button is right of the centre.
		int scale = mc().getWindow().getGuiScale();
		// The x is 90 GUI units right of the centre. The y reads as a 30-unit top offset plus two
		// 16-unit rows plus 7 units into the third row. Both are multiplied by the GUI scale to
		// turn them into window pixels.
		input("click " + (screen().width / 2 + 90) * scale + " " + (30 + 2 * 16 + 7) * scale);
		assertInstanceOf(ClickGuiScreen.class, screen());
	}

	@Test
	void toggledModuleIsSavedAndLoadsBack() {
		// Only the module's saved flag changes here; its starting value is kept in was so the
		// finally block can put it back.
		Module module = module("afk_timer");
		boolean was = call(module::isEnabled);
		Path file = call(() -> ConfigManager.dir().resolve("modules.json"));
		try {
			TestGame.run(module::toggle);
			// The change is written by the tick once edits settle.
			TestGame.await(() -> Boolean.valueOf(!was).equals(saved(file, "afk_timer")), "modules.json to hold the toggle");
			assertEquals(!was, call(() -> {
				// Sets the in-memory flag back to the old value first, so the flipped value seen
				// afterwards can only have come from ConfigManager.load reading the file.
				module.loadEnabled(was);
				ConfigManager.load();
				return module.isEnabled();
			}));
		} finally {
			TestGame.run(() -> {
				// Restores the original flag and writes it out, so later tests see the same
				// modules.json as before.
				module.setEnabled(was);
				ConfigManager.save();
			});
		}
	}

	/**
	 * Any failure along the chain, such as an unreadable file, bad JSON or a missing modules or id
	 * object, becomes null instead of an exception.
	 */
	private static Boolean saved(Path file, String id) {
		try {
			return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("modules").getAsJsonObject(id).get("enabled").getAsBoolean();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	void sessionStatsCountABrokenBlock() {
		join("{\"name\": \"Mine\", \"player\": {\"pos\": [0.5, 64, 0.5]}, \"blocks\": [{\"pos\": [1, 64, 0], \"block\": \"diamond_ore\"}, {\"pos\": [2, 64, 0], \"block\": \"stone\"}]}");
		assertEquals(0, call(SessionStats::blocksMined));
		input("break 1 64 0", "break 2 64 0");
		assertEquals(2, call(SessionStats::blocksMined));
		// Both breaks count as mined blocks, but only one ore entry exists and its count is 1, so
		// of the two blocks only diamond_ore is tallied as an ore.
		assertEquals(List.of(1), call(() -> List.copyOf(SessionStats.ores().values())));
	}

	@Test
	void aKilledMobCountsOnceInTheLootReport() {
		join("{\"name\": \"Farm\", \"player\": {\"pos\": [0.5, 64, 0.5]}, \"entities\": [{\"type\": \"zombie\", \"pos\": [1.5, 64, 0.5], \"health\": 1}]}");
		int kills = call(() -> FarmReports.snapshot().kills());
		// The zombie has 1 health, so the first attack kills it. The second attack, after two
		// waits, must not add a kill, which is why the expected count is exactly one more than the
		// count read before.
		input("attack zombie", "wait 2", "attack zombie", "wait 2");
		assertEquals(kills + 1, call(() -> FarmReports.snapshot().kills()));
	}

	@Test
	void theForwardKeyWalksThePlayerAndDistanceFills() {
		join(world("Walk", "\"pos\": [0.5, 64, 0.5], \"yaw\": 0"));
		double before = call(SessionStats::distance);
		input("keydown 26", "wait 10");
		// Velocity per tick times 20 ticks per second gives 4.317 blocks per second while the key
		// is held.
		assertEquals(4.317, call(() -> mc().player.getDeltaMovement().z) * 20, 1e-9);
		input("keyup 26");
		// After ten ticks of walking the tracked distance must have grown by more than 2 blocks.
		assertTrue(call(SessionStats::distance) - before > 2, "distance travelled");
	}

	@Test
	void glideDimensionAndQuitToTitleLines() {
		join(world("Trip", "\"dimension\": \"overworld\""));
		input("glide");
		// The flight HUD is expected to be visible once the glide input has run.
		assertTrue(call(() -> ((HudModule) module("flight_hud")).isVisible(mc())));
		input("dimension nether", "wait 2");
		// Changing dimension appends an adventure log entry, which is read back from the end of
		// the list.
		assertEquals("Entered The Nether", call(() -> AdventureLog.entries().getLast().title()));
		input("disconnect");
		assertInstanceOf(TitleScreen.class, screen());
	}

	@Test
	void zalvidorOpensTheClickGuiAndItDrawsIntoAScreenshot() throws Exception {
		join(world("Menu", ""));
		// The plain shot is taken before the menu opens, so the later comparison counts only what
		// the menu drew.
		input("screenshot plain");
		input("/zalvidor", "screenshot clickgui");
		assertInstanceOf(ClickGuiScreen.class, screen());
		BufferedImage plain = ImageIO.read(TestGame.dir().resolve("screenshots/plain.png").toFile());
		BufferedImage menu = ImageIO.read(TestGame.dir().resolve("screenshots/clickgui.png").toFile());
		// Screenshots are saved at the window's pixel size, not at the GUI's scaled size.
		assertEquals(mc().getWindow().getWidth(), menu.getWidth());
		int changed = 0;
		for (int y = 0; y < menu.getHeight(); y++)
			for (int x = 0; x < menu.getWidth(); x++) if (menu.getRGB(x, y) != plain.getRGB(x, y)) changed++;
		// The menu's panels cover a good part of the window.
		assertTrue(changed > menu.getWidth() * menu.getHeight() / 5, "changed pixels: " + changed);
	}

	@Test
	void leftButtonActsOnTheOptionsHubAndTheScreenshotBrowser() throws Exception {
		join(world("Buttons", ""));
		TestGame.run(() -> mc().gui.setScreen(new GoonOptionsScreen(null)));
		// Clicks the same point of the options hub's panel twice, first with button 3 and then
		// with button 1; only the second click may close the screen.
		TestGame.clickPanel(580, 366, 489, 339, 3);
		assertInstanceOf(GoonOptionsScreen.class, screen(), "a right click on Done does nothing");
		TestGame.clickPanel(580, 366, 489, 339, 1);
		assertNull(screen(), "a left click on Done closes the hub");

		Path shot = TestGame.dir().resolve("screenshots/newest.png");
		Files.createDirectories(shot.getParent());
		ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", shot.toFile());
		// The file's modified time is set a day ahead so that it sorts first as the newest
		// screenshot.
		Files.setLastModifiedTime(shot, FileTime.fromMillis(System.currentTimeMillis() + 86_400_000L));
		TestGame.run(() -> mc().gui.setScreen(new ScreenshotScreen(null)));
		// Twenty ticks give the browser time to list the directory and lay out its tiles before
		// anything is clicked.
		TestGame.ticks(20);
		TestGame.clickPanel(600, 360, 110, 118, 1); // the first tile
		TestGame.clickPanel(600, 360, 277, 331, 1); // its Copy path button
		assertEquals(shot.toAbsolutePath().toString(), call(() -> mc().keyboardHandler.getClipboard()));
	}

	/** The pixels that differ between two screenshots in the middle of the window, clear of the HUD. */
	static int changedInTheMiddle(Path a, Path b) throws Exception {
		// Compares only the box with x from 160 to 693 and y from 60 to 369, which is 534 by 310
		// or 165,540 pixels. Both images must be at least 694 by 370.
		BufferedImage one = ImageIO.read(a.toFile()), two = ImageIO.read(b.toFile());
		int changed = 0;
		for (int y = 60; y < 370; y++)
			for (int x = 160; x < 694; x++) if (one.getRGB(x, y) != two.getRGB(x, y)) changed++;
		return changed;
	}

	@Test
	void worldDrawingModulesDrawIntoAScreenshot() throws Exception {
		// Night time, a downward pitch, a snowball in slot 0, a nearby zombie and a stone block
		// give the drawing modules something to draw.
		join("{\"name\": \"Night\", \"time\": 18000, \"player\": {\"pos\": [0.5, 64, 0.5], \"pitch\": 15, \"inventory\": [{\"id\": \"snowball\", \"slot\": 0}]},"
				+ " \"entities\": [{\"type\": \"zombie\", \"pos\": [1, 64, 6], \"health\": 15}], \"blocks\": [{\"pos\": [0, 64, 2], \"block\": \"stone\"}]}");
		input("screenshot world");
		for (String id : List.of("block_focus", "spawn_overlay", "chunk_borders", "spawn_range", "projectile_guide", "health_bars",
				"damage_numbers", "hitboxes", "build_assistant", "breadcrumbs")) {
			// Each module is switched on alone and switched off again after its shot, so every
			// shot differs from world.png only by that module's drawing.
			TestGame.run(() -> module(id).setEnabled(true));
			// Build Assistant's box: both corners on the block looked at.
			if (id.equals("build_assistant")) TestGame.run(() -> List.of(true, false).forEach(AdventureTools.BuildAssistant::select));
			// Damage Numbers shows a hit; Breadcrumbs a trail walked out and back.
			if (id.equals("damage_numbers")) input("attack 0");
			else if (id.equals("breadcrumbs")) input("tp 0.5 64 4", "tp 0.5 64 0.5");
			else TestGame.ticks(10);
			input("screenshot " + id);
			TestGame.run(() -> module(id).setEnabled(false));
			int changed = changedInTheMiddle(TestGame.dir().resolve("screenshots/world.png"), TestGame.dir().resolve("screenshots/" + id + ".png"));
			// More than 100 changed pixels in the middle region count as the module having drawn.
			assertTrue(changed > 100, id + " changed pixels: " + changed);
		}
	}

	@Test
	void tripCodeNamingOakLogIsSavedAsANewPlan() {
		join(world("Trip", ""));
		ExpeditionStore store = ExpeditionPlanner.store();
		int before = call(() -> store.plans().size());
		// A new plan with a random id and a single supply of 64 oak logs; it is also handed to the
		// screen as the plan being exchanged.
		ExpeditionPlan plan = new ExpeditionPlan(java.util.UUID.randomUUID().toString(), "Logs", List.of(new ExpeditionPlan.Supply("minecraft:oak_log", 64)), List.of(), null);
		TestGame.run(() -> {
			// The clipboard holds the encoded plan, which is what the Paste preview step reads.
			mc().keyboardHandler.setClipboard(TripExchange.encode(plan));
			mc().gui.setScreen(new TripExchangeScreen(null, store, plan));
		});
		// The 660 x 410 panel, centred and scaled as TripExchangeScreen lays it out: Paste preview, then Save new plan.
		Screen screen = screen();
		// The panel's scale is the smallest of the menu scale and the factors that fit 690 by 440
		// units; for example a 427 by 240 screen gives 240 / 440 ≈ 0.545 unless the menu scale is
		// smaller.
		float scale = Math.min(Ui.menuScale(screen.width, screen.height), Math.min(screen.width / 690F, screen.height / 440F));
		float x = (screen.width / scale - 660) / 2, y = (screen.height / scale - 410) / 2, pixels = scale * mc().getWindow().getGuiScale();
		// Panel coordinates are offset by the centring margin and then multiplied by the panel
		// scale times the GUI scale to give window pixels.
		input("click " + (x + 586) * pixels + " " + (y + 80) * pixels);
		input("click " + (x + 484) * pixels + " " + (y + 326) * pixels);
		// Saving adds exactly one plan, at the end of the list, holding the pasted oak log supply.
		assertEquals(before + 1, call(() -> store.plans().size()));
		assertEquals("minecraft:oak_log", call(() -> store.plans().getLast().supplies().getFirst().item()));
	}

	@Test
	void saveOnTheBuiltInTabTakesTheNextFreeSetupName() throws Exception {
		join(world("Setups", ""));
		TestGame.run(() -> mc().gui.setScreen(new StudioScreen(null, StudioScreen.Page.CONFIGS)));
		TestGame.ticks(2);
		// Only setups that are not built in are counted, because Save is expected to add user
		// setups.
		long before = call(() -> ProfileStore.list().stream().filter(p -> !p.builtin()).count());
		// In StudioScreen's content units: the tab row at the top of the content, its "Built in" third, then Save beside it.
		float s = studioField("s"), left = studioField("left"), row = studioField("top") + 6;
		double pixels = s * mc().getWindow().getGuiScale();
		// Selects the built-in tab first, so each Save starts from a built-in setup.
		input("click " + (left + 72) * pixels + " " + row * pixels);
		String save = "click " + (left + 115) * pixels + " " + row * pixels;
		// Two Saves in a row must create two setups, so the second must take a different free name
		// and not overwrite the first.
		input(save, save);
		assertEquals(before + 2, call(() -> ProfileStore.list().stream().filter(p -> !p.builtin()).count()));
	}

	/**
	 * Reads a private float field by reflection from the screen open right now, which must be a
	 * StudioScreen or getFloat throws.
	 */
	static float studioField(String name) throws ReflectiveOperationException {
		var field = StudioScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(screen());
	}
}
