/*
 * Runs a scripted in-game check of the performance notebook's baseline and comparison screen, but
 * only when a system property is set in a development environment. A client tick handler advances
 * a counter and performs each step at a fixed count. Reflection is used to read the notebook
 * screen's private state, find its clickable actions and swap the notebook's finished report for
 * synthetic snapshots. The steps cover pointer and keyboard use, start and cancel, comparison
 * export, two GUI scales and leaving the world, with screenshots along the way. The last step
 * restores the captured settings and stops the client.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.PerformanceNotebookScreen;
import dev.zalvidor.client.tracker.NotebookCapture;
import dev.zalvidor.client.tracker.NotebookComparison;
import dev.zalvidor.client.tracker.PerformanceNotebook;
import dev.zalvidor.client.util.MemoryStats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

public final class DevComparisonChecks {
	/**
	 * The tick counter selects the step, and checks counts assertions for the final log. scale
	 * keeps the GUI scale read at the first step so the last step can restore it.
	 */
	private static int ticks, checks, scale;
	/**
	 * started stays true after the first run, so later steps still run with no world. pending is
	 * true while a screenshot is being written and pauses the counter. hidden holds the HUD state
	 * to restore.
	 */
	private static boolean started, pending, hidden;
	private static JsonObject before;
	/**
	 * The two synthetic reports; identity comparisons against them show which object the notebook
	 * currently holds.
	 */
	private static PerformanceNotebook.Snapshot baseline, current;
	private static PerformanceNotebookScreen screen;
	private static long exportsBefore;

	private DevComparisonChecks() {}

	/**
	 * The handler is registered only when the boolean system property is true and the loader
	 * reports a development environment, so normal play never runs the steps.
	 */
	public static void init() {
		if (Boolean.getBoolean("zalvidor.comparisonChecks") && FabricLoader.getInstance().isDevelopmentEnvironment())
			ClientTickEvents.END_CLIENT_TICK.register(DevComparisonChecks::tick);
	}

	/**
	 * Every assertion is counted whether it passes or not, and the first failure throws; the tick
	 * handler then wraps it with the current tick.
	 */
	private static void check(boolean ok, String message) {
		checks++;
		if (!ok) throw new IllegalStateException(message);
	}

	/**
	 * Only fields declared on the object's own class are found here, not inherited ones.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	private static void staticField(String name, Object value) throws Exception {
		Field f = PerformanceNotebook.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static NotebookCapture capture() throws Exception {
		Field f = PerformanceNotebook.class.getDeclaredField("capture");
		f.setAccessible(true);
		return (NotebookCapture) f.get(null);
	}

	/**
	 * Builds a report from a fresh capture: one frame at time zero, then count frames spaced by
	 * frame, then a cancel at the last frame time. With 40_000_000 and 200 that gives 201 frames
	 * ending at 8_000_000_000. The changed flag alters only the first settings value (16 instead
	 * of 8), which is what later makes the comparison warn that start settings differ.
	 */
	private static PerformanceNotebook.Snapshot sample(long frame, int count, boolean changed) {
		NotebookCapture notebookCapture = new NotebookCapture();
		notebookCapture.start(0);
		notebookCapture.frame(0, true, true);
		for (int i = 1; i <= count; i++) notebookCapture.frame(i * frame, true, true);
		notebookCapture.stop(count * frame, NotebookCapture.Stop.CANCELLED);
		MemoryStats.Sample memory = new MemoryStats.Sample(-1, 123_000_000, 1_024_000_000);
		return new PerformanceNotebook.Snapshot(notebookCapture.result(),
				new PerformanceNotebook.Settings(changed ? 16 : 8, 5, 120, false, 2, 1600, 900, "CUSTOM"),
				memory, memory);
	}

	/**
	 * Starting and cancelling the notebook's own capture leaves it not running. The static
	 * finished field is then overwritten with the given report, so the screen shows that report.
	 */
	private static void inject(PerformanceNotebook.Snapshot report) throws Exception {
		capture().start(0);
		capture().stop(1, NotebookCapture.Stop.CANCELLED);
		staticField("finished", report);
	}

	private static void open(Minecraft mc) {
		screen = new PerformanceNotebookScreen(mc.level == null ? new GoonTitleScreen() : null);
		mc.gui.setScreen(screen);
	}

	/**
	 * Scans the screen's current hit regions for one whose action name matches. A null result
	 * means the action is not offered right now, and several steps assert exactly that.
	 */
	private static Object hit(String action) throws Exception {
		for (Object h : (List<?>) field(screen, "hits")) {
			Method m = h.getClass().getDeclaredMethod("action");
			m.setAccessible(true);
			if (m.invoke(h).toString().equals(action)) return h;
		}
		return null;
	}

	/**
	 * Clicks the centre of the action's region. The bounds are in the screen's own units, so the
	 * centre is multiplied by its scale field s to get mouse coordinates. For bounds 10..30 by
	 * 20..40 and scale 2, the click lands at 40, 60.
	 */
	private static void click(String action) throws Exception {
		Object h = hit(action);
		check(h != null, "Action unavailable: " + action);
		float[] bounds = new float[4];
		String[] names = {"x1", "y1", "x2", "y2"};
		for (int i = 0; i < 4; i++) {
			Method m = h.getClass().getDeclaredMethod(names[i]);
			m.setAccessible(true);
			bounds[i] = (Float) m.invoke(h);
		}
		float screenScale = (Float) field(screen, "s");
		screen.mouseClicked(new MouseButtonEvent((bounds[0] + bounds[2]) * 0.5 * screenScale,
				(bounds[1] + bounds[3]) * 0.5 * screenScale, new MouseButtonInfo(1, 0)), false);
	}

	// Moves keyboard focus step by step until the action is focused, then activates it.
	private static void keyboard(String action) throws Exception {
		// Fifteen presses bound the search, so the step fails if focus never matches instead of
		// looping forever.
		for (int i = 0; i < 15; i++) {
			screen.keyPressed(new KeyEvent(43, 0, 0));
			Object focus = field(screen, "focus");
			if (focus != null && focus.toString().equals(action)) {
				screen.keyPressed(new KeyEvent(40, 0, 0));
				return;
			}
		}
		throw new IllegalStateException("Keyboard focus missing " + action);
	}

	/**
	 * Returns zero when the notebook folder does not exist yet, so the first export still counts
	 * as exactly one more.
	 */
	private static long countExports() throws Exception {
		if (!Files.isDirectory(PerformanceNotebook.folder())) return 0;
		try (Stream<Path> paths = Files.list(PerformanceNotebook.folder())) {
			return paths.filter(p -> p.getFileName().toString().startsWith("performance-comparison-")).count();
		}
	}

	/**
	 * pending stays true until the grab callback runs, and tick returns early in the meantime, so
	 * the next step waits for the file.
	 */
	private static void shot(Minecraft mc, String name) {
		pending = true;
		Screenshot.grab(mc.gameDirectory, "goon-comparison-0187-" + name + ".png",
				mc.gameRenderer.mainRenderTarget(), 1, m -> pending = false);
	}

	/**
	 * Nothing runs until loading is finished, no overlay is showing and no screenshot is pending.
	 * Before the first run a player and level are also needed, but started lifts that requirement,
	 * so the steps after the disconnect still run.
	 */
	private static void tick(Minecraft mc) {
		if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending || !started &&
				(mc.player == null || mc.level == null)) return;
		started = true;
		mc.getFramerateLimitTracker().onInputReceived();
		ticks++;
		try {
			// The config, GUI scale and HUD state are captured first so the final step can put
			// them back. An empty baseline must also be refused before any baseline is kept.
			if (ticks == 20) {
				before = ConfigManager.capture();
				scale = mc.options.guiScale().get();
				hidden = mc.gui.hud.isHidden();
				Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("entityculling");
				check(mod.isPresent(), "Entity Culling missing");
				check(mod.orElseThrow().getMetadata().getVersion().getFriendlyString().equals("1.11.3"),
						"Wrong Entity Culling version");
				check(PerformanceNotebook.baseline() == null && !PerformanceNotebook.keepBaseline(),
						"Empty baseline accepted");
				// The current report has twice the frames at half the spacing over the same
				// 8_000_000_000 span, and it uses changed settings.
				baseline = sample(40_000_000L, 200, false);
				current = sample(20_000_000L, 400, true);
				inject(baseline);
				mc.options.guiScale().set(2);
				mc.resizeGui();
				open(mc);
			}
			if (ticks == 35) {
				click("BASELINE");
				check(PerformanceNotebook.baseline() == baseline, "Pointer keep baseline failed");
			}
			if (ticks == 40) {
				shot(mc, "baseline-scale2");
				click("START");
				check(PerformanceNotebook.running() && PerformanceNotebook.baseline() == baseline
						&& mc.gui.screen() == null, "Start lost baseline or failed to return to gameplay");
				check(PerformanceNotebook.snapshot() == null, "Running capture has finished report");
			}
			if (ticks == 60) open(mc);
			// While a capture runs, the baseline, compare and export actions must be absent.
			// Cancelling must keep the stored baseline and leave a finished result.
			if (ticks == 70) {
				check(hit("BASELINE") == null && hit("COMPARE") == null && hit("EXPORT_COMPARE") == null,
						"Running capture allows invalid actions");
				click("CANCEL");
				check(!PerformanceNotebook.running() && PerformanceNotebook.snapshot() != null
						&& PerformanceNotebook.baseline() == baseline, "Cancel lost baseline/current result");
				inject(current);
				open(mc);
			}
			if (ticks == 85) {
				keyboard("COMPARE");
				check((Boolean) field(screen, "comparing"), "Keyboard compare failed");
				// Recording the count before the export lets the next step require exactly one new
				// comparison file.
				exportsBefore = countExports();
				click("EXPORT_COMPARE");
			}
			if (ticks == 95) {
				// Hold this step until the export has finished.
				if ((Boolean) field(screen, "working")) {
					// ticks was already incremented on this run, so stepping it back makes the
					// next run land on this step again.
					ticks--;
					return;
				}
				check(!(Boolean) field(screen, "error"), "Comparison export failed");
				check(countExports() == exportsBefore + 1, "Export count wrong");
				try (Stream<Path> paths = Files.list(PerformanceNotebook.folder())) {
					// File names are compared as strings and the greatest is taken as the new
					// export. Its text must equal the summary built directly from the two reports.
					Path report = paths.filter(p -> p.getFileName().toString().startsWith("performance-comparison-"))
							.max(Comparator.comparing(Path::toString)).orElseThrow();
					check(Files.readString(report).equals(NotebookComparison.summary(baseline, current)),
							"Export content mismatch");
				}
				check(((NotebookComparison.Review) field(screen, "comparison")).warning().contains("Start settings differ"),
						"Settings warning absent");
				shot(mc, "compare-scale2");
			}
			if (ticks == 100) {
				// Switches to GUI scale 4; the screenshot at this scale is taken some ticks later.
				mc.options.guiScale().set(4);
				mc.resizeGui();
			}
			if (ticks == 115) shot(mc, "compare-scale4");
			if (ticks == 120) {
				// Clearing the baseline must keep the current report and leave comparing mode.
				click("CLEAR_BASELINE");
				check(PerformanceNotebook.baseline() == null && PerformanceNotebook.snapshot() == current
						&& !(Boolean) field(screen, "comparing"), "Clear deleted current or kept mode");
			}
			if (ticks == 130) {
				keyboard("BASELINE");
				check(PerformanceNotebook.baseline() == current, "Keyboard replace baseline failed");
				// Closes the screen and leaves the world, then reopens the notebook with the title
				// screen as its parent, so the next step can check that results survive the
				// disconnect.
				mc.gui.setScreen(null);
				mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
				open(mc);
			}
			if (ticks == 145) {
				check(mc.level == null && mc.player == null && PerformanceNotebook.baseline() == current
						&& PerformanceNotebook.snapshot() == current, "Disconnect lost results");
				check(hit("START") == null && hit("CANCEL") == null, "No-world controls enabled");
				shot(mc, "no-world-scale4");
			}
			if (ticks == 150) {
				keyboard("CLEAR_BASELINE");
				check(PerformanceNotebook.baseline() == null && PerformanceNotebook.snapshot() == current,
						"No-world clear failed");
			}
			if (ticks == 165) {
				mc.gui.setScreen(null);
				// Restores the config, GUI scale and HUD visibility captured at the first step;
				// the HUD is toggled only if its state now differs.
				ConfigManager.apply(before, true, false);
				mc.options.guiScale().set(scale);
				mc.resizeGui();
				if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
				Goon.LOGGER.info("COMPARISON GAME CHECKS PASSED: {} assertions; Entity Culling1.11.3 loaded, "
						+ "baseline pointer/keyboard/start/cancel/clear, immutable export, changed settings/scales2+4/disconnect/no-world. "
						+ "Metrics fixtures are synthetic, not performance measurements.", checks);
				mc.stop();
			}
		} catch (Exception e) {
			// Failed checks, reflection errors and file errors all reach here and are rethrown
			// with the tick number.
			throw new IllegalStateException("Comparison checks tick " + ticks, e);
		}
	}
}
