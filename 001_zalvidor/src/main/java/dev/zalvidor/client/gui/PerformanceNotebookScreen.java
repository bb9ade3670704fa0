/*
 * Shows a panel for starting or cancelling a 60-second frame capture, keeping a baseline,
 * comparing against it and exporting results. refresh copies PerformanceNotebook state into
 * heading and values on init and then at most every 250 ms from tick. Each render pass rebuilds
 * the hits list, which the mouse and keyboard handlers search afterwards. Exports and folder
 * opening run on daemon threads that write the volatile status, error and working fields read by
 * the render thread. While working is set, every button except Done and Cancel is disabled.
 */
package dev.zalvidor.client.gui;

import com.mojang.blaze3d.Blaze3D;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.tracker.NotebookCapture;
import dev.zalvidor.client.tracker.NotebookComparison;
import dev.zalvidor.client.tracker.PerformanceNotebook;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Manual measurement controls for the performance notebook. */
public final class PerformanceNotebookScreen extends Screen implements GoonScreen {
	/**
	 * Order matters: refresh fills values by index, with 0 as active duration, 1 as sample count,
	 * 2 to 5 as FPS and frame times, 6 as long-frame counts and 7 as memory.
	 */
	private static final String[] LABELS = {"Active measured duration", "Samples", "Mean FPS",
			"P95 frame time", "P99 frame time", "Max frame time", "Frames >33 ms / >50 ms",
			"Heap / process resident RAM at review"};

	/**
	 * Buttons are identified by Action so that focus can survive the per-frame rebuild of hits,
	 * which creates new Hit objects every pass.
	 */
	private enum Action {DONE, START, CANCEL, EXPORT, OPEN_FOLDER, BASELINE, CLEAR_BASELINE, COMPARE,
			EXPORT_COMPARE}

	/**
	 * Bounds are in the screen's own layout units (mouse coordinates divided by s), not in window
	 * pixels.
	 */
	private record Hit(Action action, float x1, float y1, float x2, float y2, Runnable run) {
	}

	private final Screen parent;
	/**
	 * Only enabled buttons are added, so Tab cycling and clicks skip buttons that are disabled in
	 * the current frame.
	 */
	private final List<Hit> hits = new ArrayList<>();
	/**
	 * comparisonReport and comparisonBaseline hold the snapshots last passed to
	 * NotebookComparison.review; they are compared by reference to decide when the cached review
	 * is stale.
	 */
	private PerformanceNotebook.Snapshot report, comparisonReport, comparisonBaseline;
	private NotebookComparison.Review comparison;
	private boolean comparing;
	private final String[] values = new String[LABELS.length];
	private Action focus;
	private float s, x, y, w, h;
	private long refreshedAt;
	private String heading = "Ready for a local 60-second capture.";
	private volatile String status = "Start replaces the current capture. A kept baseline survives until cleared or the game closes.";
	private volatile boolean working;
	private volatile boolean error;

	public PerformanceNotebookScreen(Screen parent) {
		super(Component.literal("Performance Notebook"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		GlassUi.hideHud(minecraft);
		// Takes the smaller of the menu scale and the factor that fits a 650×514 layout, floored
		// at .01 so the divisions by s never divide by zero. For example, a 1300×1028 window gives
		// 2 for both ratios, so s is at most 2.
		s = Math.max(.01F, Math.min(Ui.menuScale(width, height), Math.min(width / 650F, height / 514F)));
		float vw = width / s, vh = height / s;
		// The panel is capped at 630×484 with at least 14 units of margin on each side, then
		// centred. For example, if vw is 500, then w is 472 and x is 14.
		w = Math.min(630, vw - 28);
		h = Math.min(484, vh - 28);
		x = (vw - w) / 2;
		y = (vh - h) / 2;
		refresh();
	}

	@Override
	public void tick() {
		super.tick();
		// 250,000,000 ns is 250 ms, which throttles the calls into the notebook.
		if (System.nanoTime() - refreshedAt > 250_000_000L) {
			refresh();
		}
	}

	private void refresh() {
		refreshedAt = System.nanoTime();
		if (PerformanceNotebook.running()) {
			// Clearing report while running disables the export, baseline and compare buttons and
			// hides the comparison view until the capture ends.
			report = null;
			heading = "Capturing: " + PerformanceNotebook.number(PerformanceNotebook.elapsedSeconds())
					+ " / 60 s wall time. Close this menu to measure gameplay.";
			values[0] = PerformanceNotebook.number(PerformanceNotebook.activeSeconds()) + " s";
			values[1] = Integer.toString(PerformanceNotebook.samples());
			for (int i = 2; i < values.length; i++) {
				values[i] = "Available when capture ends";
			}
			return;
		}
		report = PerformanceNotebook.snapshot();
		if (report == null) {
			heading = minecraft.level == null
					? "Join a world to start. Finished results remain available after disconnect."
					: "Ready for a local 60-second capture.";
			Arrays.fill(values, "—");
			return;
		}
		NotebookCapture.Result result = report.result();
		heading = PerformanceNotebook.stopLabel(result) + " · "
				+ PerformanceNotebook.number(result.elapsedSeconds()) + " s elapsed";
		values[0] = PerformanceNotebook.number(result.activeSeconds()) + " s";
		values[1] = Integer.toString(result.samples());
		// With zero samples, the rate and percentile values are not meaningful, so placeholders
		// replace them; duration, sample and long-frame counts are still shown.
		values[2] = result.samples() == 0 ? "Unavailable: no eligible intervals" : PerformanceNotebook.number(result.meanFps());
		values[3] = result.samples() == 0 ? "—" : PerformanceNotebook.number(result.p95Ms()) + " ms";
		values[4] = result.samples() == 0 ? "—" : PerformanceNotebook.number(result.p99Ms()) + " ms";
		values[5] = result.samples() == 0 ? "—" : PerformanceNotebook.number(result.maxMs()) + " ms";
		values[6] = result.over33() + " / " + result.over50();
		values[7] = PerformanceNotebook.memory(report.reviewMemory().heapUsed()) + " / "
				+ PerformanceNotebook.memory(report.reviewMemory().processBytes());
	}

	private static void text(GuiGraphicsExtractor g, String value, float x, float y,
			float size, boolean bold, int color) {
		// The standard muted grey is drawn a little lighter on this screen.
		GoonFont.draw(g, value, x, y, size, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR,
				color == 0xFF8B9099 ? 0xFFD4D2DC : color, false);
	}

	private static String shorten(String value, float width, float size) {
		return Ui.ellipsize(value, width, size, GoonFont.Weight.REGULAR);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int realX, int realY, float dt) {
		hits.clear();
		int mx = (int) (realX / s), my = (int) (realY / s);
		g.pose().pushMatrix();
		g.pose().scale(s, s);
		GlassUi.panel(g, x, y, w, h, 1);
		text(g, "Performance Notebook", x + 18, y + 17, 15, true, 0xFFF4F5F7);
		button(g, Action.DONE, "Done", x + w - 70, y + 15, 52, mx, my, this::onClose);
		text(g, shorten(heading, w - 36, 8.2F), x + 18, y + 51, 8.2F, false,
				report != null && report.result().early() ? 0xFFF5B83D : 0xFF8B9099);
		text(g, "Menus, loading, focus loss and pauses are excluded. Excluded intervals never join up.",
				x + 18, y + 72, 7.6F, false, 0xFF8B9099);
		if (report != null && report.result().provisional()) {
			text(g, "Provisional metrics: insufficient sample (need at least 5 s active and 120 samples).",
					x + 18, y + 84, 7.4F, true, 0xFFF5B83D);
		}
		Shapes.rect(g, x + 18, y + 94, x + w - 18, y + 94.5F, 0xFF26272B);
		PerformanceNotebook.Snapshot baseline = PerformanceNotebook.baseline();
		// The review is recomputed only when refresh fetches a different snapshot object or the
		// kept baseline changes. It is not recomputed every frame.
		if (comparisonReport != report || comparisonBaseline != baseline) {
			comparisonReport = report;
			comparisonBaseline = baseline;
			comparison = NotebookComparison.review(baseline, report);
		}
		// Rows are read from comparison only here, where both baseline and report are non-null.
		boolean showComparison = comparing && baseline != null && report != null;
		if (showComparison) {
			text(g, "Baseline", x + 230, y + 96, 7.3F, true, 0xFF8B9099);
			text(g, "Current", x + 355, y + 96, 7.3F, true, 0xFF8B9099);
			text(g, "Delta", x + 480, y + 96, 7.3F, true, 0xFF8B9099);
			for (int i = 0; i < comparison.rows().size(); i++) {
				NotebookComparison.Row row = comparison.rows().get(i);
				float yy = y + 116 + i * 20;
				text(g, row.label(), x + 18, yy, 8.2F, false, 0xFF8B9099);
				text(g, row.baseline(), x + 230, yy, 8.2F, true, 0xFFF4F5F7);
				text(g, row.current(), x + 355, yy, 8.2F, true, 0xFFF4F5F7);
				text(g, row.delta(), x + 480, yy, 8.2F, true, 0xFFF4F5F7);
			}
			wrappedNote(g, comparison.warning(), x + 18, y + 286, w - 36, 0xFFF5B83D);
		} else {
			for (int i = 0; i < LABELS.length; i++) {
				// Eight rows at a 22-unit pitch from y + 106 end at y + 260, above the notes at y
				// + 286.
				float yy = y + 106 + i * 22;
				text(g, LABELS[i], x + 18, yy, 8.2F, false, 0xFF8B9099);
				text(g, shorten(values[i] == null ? "—" : values[i], w - 310, 8.2F), x + 295, yy, 8.2F,
						true, 0xFFF4F5F7);
			}
			text(g, "P95/P99 are frame-time percentiles, not 1% low FPS. No GPU instrumentation.",
					x + 18, y + 286, 7.4F, false, 0xFF8B9099);
			text(g, "Start settings and cached start/review memory are included in the summary.",
					x + 18, y + 300, 7.4F, false, 0xFF8B9099);
		}
		text(g, "Delta = current minus baseline. Frame times are in ms; long-frame rates are per 1,000 frames.",
				x + 18, y + 319, 7.2F, false, 0xFF8B9099);
		text(g, baseline == null ? "No baseline kept. Finish a capture, then Keep baseline."
				: "Baseline kept for this session · " + baseline.result().samples() + " samples · "
						+ PerformanceNotebook.number(baseline.result().activeSeconds()) + " s active",
				x + 18, y + 338, 7.6F, true, 0xFFF4F5F7);
		// 51 is the 18-unit margin on each side plus three 5-unit gaps. For example, w = 630 gives
		// four buttons 144.75 wide.
		float cw = (w - 51) / 4;
		button(g, Action.BASELINE, baseline == null ? "Keep baseline" : "Replace baseline", x + 18,
				y + 357, cw, mx, my, () -> {
			// If keepBaseline returns false, status and the view are left unchanged.
			if (PerformanceNotebook.keepBaseline()) {
				status = "Baseline kept. Change a setting, repeat the same route, then compare.";
				error = false;
				refresh();
			}
		});
		button(g, Action.CLEAR_BASELINE, "Clear baseline", x + 23 + cw, y + 357, cw, mx, my, () -> {
			PerformanceNotebook.clearBaseline();
			// Comparison mode is switched off because it needs a baseline; otherwise Compare would
			// still read "Show summary".
			comparing = false;
			status = "Baseline cleared. Current capture retained.";
			error = false;
		});
		button(g, Action.COMPARE, comparing ? "Show summary" : "Compare", x + 28 + cw * 2,
				y + 357, cw, mx, my, () -> comparing = !comparing);
		button(g, Action.EXPORT_COMPARE, "Export comparison", x + 33 + cw * 3, y + 357, cw, mx,
				my, this::exportComparison);
		text(g, "Exports stay local. Baselines are not saved across game restarts.", x + 18, y + 396,
				7.4F, false, 0xFF8B9099);
		float bw = (w - 51) / 4, by = y + h - 65;
		button(g, Action.START, "Start 60 s", x + 18, by, bw, mx, my, this::start);
		button(g, Action.CANCEL, "Cancel capture", x + 23 + bw, by, bw, mx, my, () -> {
			PerformanceNotebook.cancel();
			status = "Stopped early. Partial results can be exported.";
			refresh();
		});
		button(g, Action.EXPORT, working ? "Working…" : "Export CSV + summary", x + 28 + bw * 2, by,
				bw, mx, my, this::export);
		button(g, Action.OPEN_FOLDER, "Open folder", x + 33 + bw * 3, by, bw, mx, my, this::openFolder);
		text(g, shorten(status, w - 36, 7.6F), x + 18, y + h - 29, 7.6F, false, error ? 0xFFF5B83D : 0xFF8B9099);
		for (Hit hit : hits) {
			// Hits already hold only enabled buttons; the check is repeated so that a button
			// disabled since it was added gets no outline.
			if (hit.action == focus && enabled(hit.action)) {
				Shapes.outline(g, hit.x1 - 1, hit.y1 - 1, hit.x2 + 1, hit.y2 + 1, 5, Ui.accent());
			}
		}
		g.pose().popMatrix();
		super.extractRenderState(g, realX, realY, dt);
	}

	/**
	 * Greedy word wrap at size 7.4 with 12 units per line. A single word wider than width is drawn
	 * on its own line rather than split, and the last line is always drawn.
	 */
	private static void wrappedNote(GuiGraphicsExtractor g, String value, float x, float y,
			float width, int color) {
		String line = "";
		int row = 0;
		for (String word : value.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (GoonFont.width(next, 7.4F, GoonFont.Weight.REGULAR) > width && !line.isEmpty()) {
				text(g, line, x, y + row++ * 12, 7.4F, false, color);
				line = word;
			} else {
				line = next;
			}
		}
		text(g, line, x, y + row * 12, 7.4F, false, color);
	}

	private void exportComparison() {
		if (!enabled(Action.EXPORT_COMPARE)) {
			return;
		}
		// The snapshots and folder are taken on the render thread, so the worker exports exactly
		// what was shown when the button was pressed.
		PerformanceNotebook.Snapshot baselineSnapshot = PerformanceNotebook.baseline(), currentReport = report;
		Path folder = PerformanceNotebook.folder();
		// working is set before the thread starts, so enabled() blocks a second export in the same
		// or the next frame.
		working = true;
		error = false;
		status = "Saving comparison…";
		Thread worker = new Thread(() -> {
			try {
				PerformanceNotebook.exportComparison(baselineSnapshot, currentReport, folder);
				status = "Comparison saved in reports. Nothing uploaded.";
			} catch (Exception e) {
				error = true;
				status = "Couldn't save comparison. Check the game folder is writable.";
			} finally {
				working = false;
			}
		}, "Goon notebook comparison");
		// As a daemon thread, the worker does not keep the JVM running if the game exits mid-save.
		worker.setDaemon(true);
		worker.start();
	}

	private void start() {
		if (PerformanceNotebook.start(minecraft)) {
			// Closing every screen lets the capture measure gameplay; menus are excluded from
			// measurement.
			minecraft.gui.setScreen(null);
		} else {
			status = "Join a world before starting a capture.";
			error = true;
		}
	}

	private void export() {
		// These guards repeat the EXPORT enabled rule, but the snapshot is fetched fresh rather
		// than taken from the report field.
		if (working || PerformanceNotebook.running()) {
			return;
		}
		PerformanceNotebook.Snapshot snapshot = PerformanceNotebook.snapshot();
		if (snapshot == null) {
			return;
		}
		Path folder = PerformanceNotebook.folder();
		working = true;
		error = false;
		status = "Saving CSV and summary…";
		Thread worker = new Thread(() -> {
			try {
				PerformanceNotebook.export(snapshot, folder);
				status = "Saved CSV and summary in the reports folder. Nothing uploaded.";
			} catch (Exception e) {
				error = true;
				status = "Couldn't save the report. Check the game folder is writable.";
			} finally {
				working = false;
			}
		}, "Goon notebook export");
		worker.setDaemon(true);
		worker.start();
	}

	private void openFolder() {
		if (working) {
			return;
		}
		Path folder = PerformanceNotebook.folder();
		working = true;
		error = false;
		Thread worker = new Thread(() -> {
			try {
				// The folder is created first, so it can be opened before any export exists.
				Files.createDirectories(folder);
				Blaze3D.openPath(folder);
				status = "Reports folder opened.";
			} catch (Exception e) {
				error = true;
				status = "Couldn't open the reports folder.";
			} finally {
				working = false;
			}
		}, "Goon notebook folder");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * enabled is checked when drawing and again when clicking or pressing a key, so state that
	 * changes between frames, such as a worker finishing, is respected.
	 */
	private boolean enabled(Action action) {
		return switch (action) {
			case DONE -> true;
			case START -> !working && PerformanceNotebook.canStart(minecraft);
			case CANCEL -> PerformanceNotebook.running();
			case EXPORT -> !working && !PerformanceNotebook.running() && report != null;
			case OPEN_FOLDER -> !working;
			case BASELINE -> !working && !PerformanceNotebook.running() && report != null
					&& report.result().samples() > 0;
			case CLEAR_BASELINE -> !working && PerformanceNotebook.baseline() != null;
			case COMPARE, EXPORT_COMPARE -> !working && !PerformanceNotebook.running()
					&& report != null && PerformanceNotebook.baseline() != null;
		};
	}

	private void button(GuiGraphicsExtractor g, Action action, String label, float bx, float by,
			float bw, int mx, int my, Runnable run) {
		boolean enabled = enabled(action);
		// Every button is 24 units tall; hover shading appears only on enabled buttons.
		boolean hover = enabled && Ui.inside(mx, my, bx, by, bx + bw, by + 24);
		Shapes.panel(g, bx, by, bx + bw, by + 24, 5, hover ? 0xFF25262B : 0xFF1E1F23, 0xFF26272B);
		String shown = shorten(label, bw - 10, 7.3F);
		text(g, shown, bx + (bw - GoonFont.width(shown, 7.3F, GoonFont.Weight.BOLD)) / 2, by + 8, 7.3F,
				true, enabled ? 0xFFF4F5F7 : 0xFF5D6169);
		if (enabled) {
			hits.add(new Hit(action, bx, by, bx + bw, by + 24, run));
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
		// Only button 1 reaches the hit test. Every event returns true, so none passes to the
		// superclass.
		if (e.button() != 1) {
			return true;
		}
		for (Hit hit : hits) {
			if (enabled(hit.action)
					&& Ui.inside(e.x() / s, e.y() / s, hit.x1, hit.y1, hit.x2, hit.y2)) {
				// Setting focus on click makes Tab continue from the button just clicked.
				focus = hit.action;
				hit.run.run();
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		// Escape
		if (e.key() == 41) {
			onClose();
			return true;
		}
		// Tab cycles focus, Shift+Tab backwards
		if (e.key() == 43 && !hits.isEmpty()) {
			// index stays -1 when focus is null or its button is not in this frame's enabled hits.
			int index = -1;
			for (int i = 0; i < hits.size(); i++) {
				if (hits.get(i).action == focus) {
					index = i;
				}
			}
			// Example: with 5 hits and focus at index 0, Shift+Tab gives floorMod(-1, 5) = 4, the
			// last button. With no focus, Tab picks the first hit and Shift+Tab the last.
			int selected = index < 0 ? e.hasShiftDown() ? hits.size() - 1 : 0
					: Math.floorMod(index + (e.hasShiftDown() ? -1 : 1), hits.size());
			focus = hits.get(selected).action;
			return true;
		}
		// Enter or Space activates the focused button
		if (e.key() == 40 || e.key() == 44) {
			for (Hit hit : hits) {
				// Only the focused button runs, and only if it is still enabled; otherwise the key
				// falls through to the superclass.
				if (hit.action == focus && enabled(hit.action)) {
					hit.run.run();
					return true;
				}
			}
		}
		return super.keyPressed(e);
	}

	@Override
	public void removed() {
		// Restores the HUD hidden in init, whichever way the screen is left.
		GlassUi.restoreHud(minecraft);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the panel is open.
		return false;
	}
}
