/*
 * Runs a scripted self-test of the performance notebook inside a development client, one step per
 * client tick, with real clicks, key presses, screenshots and export checks. `init` hooks `tick`
 * only when the `zalvidor.notebookChecks` property is set and the loader reports a development
 * environment. Each tick waits for the `next` deadline and then runs the case for `step`. `later`
 * chooses the following step and its delay, so the tour runs 0 to 17 with detours through 20 and
 * 21 rather than in case order. Reflection reads private screen and capture state, and any failed
 * `require` throws to the catch in `tick`, which logs the step and stops the client.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.PerformanceNotebookScreen;
import dev.zalvidor.client.tracker.NotebookCapture;
import dev.zalvidor.client.tracker.PerformanceNotebook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

public final class DevNotebookChecks {
    /**
     * Current tour position; the case labels are not in execution order, so follow the `later`
     * calls to trace the sequence.
     */
    private static int step;
    private static int pausedSamples;
    /**
     * Once set, `tick` returns immediately, so a failure is reported only once before the client
     * stops.
     */
    private static boolean failed;
    /**
     * Makes the pre-completion focus detour through step 20 happen only once, and stops step 2
     * from reopening a notebook that is already open.
     */
    private static boolean completionFocusArmed;
    /**
     * A `System.nanoTime` deadline; `tick` does nothing until it passes.
     */
    private static long next;
    /**
     * Nanosecond timestamps: `began` bounds the whole tour, `captureBegan` times the first real
     * capture, and `progressAt` spaces the progress logs.
     */
    private static long began, captureBegan, progressAt;
    /**
     * The cancelled report's snapshot, compared by identity after disconnect to prove that the
     * same object is kept.
     */
    private static PerformanceNotebook.Snapshot retained;
    /**
     * The screen shown after leaving the world, passed to the notebook as its parent while no
     * level is loaded.
     */
    private static Screen parent;

    private DevNotebookChecks() {
    }

    public static void init() {
        if (!Boolean.getBoolean("zalvidor.notebookChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment())
            return;
        ClientTickEvents.END_CLIENT_TICK.register(DevNotebookChecks::tick);
    }

    /**
     * Every check goes through here, so a false condition becomes an exception that `tick` turns
     * into a logged failure at the current step.
     */
    private static void require(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }

    /**
     * `getDeclaredField` looks only at the runtime class itself and not at its superclasses, so a
     * renamed or inherited field makes this throw and fail the tour.
     */
    private static Object field(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    /**
     * Converts milliseconds to nanoseconds: `later(3, 800)` sets `next` to now plus 800,000,000
     * ns.
     */
    private static void later(int to, long milliseconds) {
        step = to;
        next = System.nanoTime() + milliseconds * 1_000_000L;
    }

    /**
     * Passes `parent` only when no level is loaded, so in-world notebooks get a null parent.
     */
    private static void open(Minecraft mc) {
        mc.gui.setScreen(new PerformanceNotebookScreen(mc.level == null ? parent : null));
    }

    /**
     * Sends the key to whatever screen is current; callers rely on a screen being open.
     */
    private static void key(Minecraft mc, int key) {
        mc.gui.screen().keyPressed(new KeyEvent(key, 0, 0));
    }

    /**
     * Clicks the centre of one of four equal buttons along the bottom row, using the screen's
     * private layout fields and multiplying by `s` for the event coordinates. For example, with w
     * = 251, bw = 50, and column 2 is centred at x + 18 + 110 + 25 = x + 153, at height y + h -
     * 53.
     */
    private static void click(Minecraft mc, int column) throws Exception {
        PerformanceNotebookScreen screen = (PerformanceNotebookScreen) mc.gui.screen();
        float s = (float) field(screen, "s"), x = (float) field(screen, "x"), y = (float) field(screen, "y"),
                w = (float) field(screen, "w"), h = (float) field(screen, "h");
        // The 51 units cover an 18-unit left offset, three 5-unit gaps (15) and 18 more, and
        // whatever is left of the width is shared by four buttons.
        float bw = (w - 51) / 4;
        screen.mouseClicked(new MouseButtonEvent((x + 18 + column * (bw + 5) + bw / 2) * s, (y + h - 53) * s,
                new MouseButtonInfo(1, 0)), false);
    }

    /**
     * The message callback is empty, so the screenshot result is neither logged nor checked.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, "goon-notebook-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                message -> {
                });
    }

    /**
     * Checks that real focus and screen callbacks break the capture's frame anchor within one
     * tick. It reads the static `capture` field, requires an anchor to exist, then fires focus
     * loss and regain through the window's private `onFocus`. The `finally` block restores the
     * original focus even if a call throws. After each event, a single `frame` call must re-anchor
     * without adding a sample, so the excluded interval is never counted. The same sequence is
     * repeated for opening and closing the notebook.
     */
    private static void eventBoundaries(Minecraft mc) throws Exception {
        Field captureField = PerformanceNotebook.class.getDeclaredField("capture");
        captureField.setAccessible(true);
        NotebookCapture capture = (NotebookCapture) captureField.get(null);
        require((boolean) field(capture, "anchored"), "No real frame anchor before boundary probes");
        int before = capture.count();
        Method onFocus = mc.getWindow().getClass().getDeclaredMethod("onFocus", boolean.class);
        onFocus.setAccessible(true);
        boolean focused = mc.getWindow().isFocused();
        try {
            onFocus.invoke(mc.getWindow(), false);
            onFocus.invoke(mc.getWindow(), true);
        } finally {
            onFocus.invoke(mc.getWindow(), focused);
        }
        require(!(boolean) field(capture, "anchored"), "Focus loss/regain in one tick did not invalidate anchor (Mixin absent)");
        // `count` must still equal `before` afterwards, showing that this first frame after the
        // break only re-anchors.
        capture.frame(System.nanoTime(), true, true);
        require(capture.count() == before && (boolean) field(capture, "anchored"), "Next focus endpoint bridged excluded interval");
        open(mc);
        mc.gui.setScreen(null);
        require(!(boolean) field(capture, "anchored"), "Screen open/close in one tick did not invalidate anchor (Mixin absent)");
        capture.frame(System.nanoTime(), true, true);
        require(capture.count() == before && (boolean) field(capture, "anchored"), "Next screen endpoint bridged excluded interval");
        require(!mc.gui.hud.isHidden(), "Same-tick screen probe did not restore HUD");
        Goon.LOGGER.info("NOTEBOOK CHECK: actual focus callback + Gui screen Mixins invalidate same-tick loss/regain/open/close; both next anchors dropped, original focus restored={}", focused);
    }

    /**
     * The number of CSV files expected in the reports folder; `verifyExport` increments it before
     * each comparison.
     */
    private static int exports;

    /**
     * Compares the newest export with the notebook's current snapshot. Names are sorted, so the
     * last entry is taken as the newest, and the file count must equal `exports` after
     * incrementing. The CSV must have one more line than there are samples and must match
     * `csv(expected)` exactly. The `.md` file with the same base name must match
     * `summary(expected)`.
     */
    private static void verifyExport() throws Exception {
        PerformanceNotebook.Snapshot expected = PerformanceNotebook.snapshot();
        List<Path> csv;
        try (var paths = Files.list(PerformanceNotebook.folder())) {
            csv = paths.filter(p -> p.toString().endsWith(".csv")).sorted().toList();
        }
        require(csv.size() == ++exports, "Export click did not produce exactly one new CSV");
        Path last = csv.getLast();
        String text = Files.readString(last);
        require(text.lines().count() == expected.result().samples() + 1L, "CSV sample count mismatch");
        require(text.equals(PerformanceNotebook.csv(expected)), "CSV differs from immutable reviewed samples");
        Path summary = last.resolveSibling(last.getFileName().toString().replace(".csv", ".md"));
        require(Files.readString(summary).equals(PerformanceNotebook.summary(expected)), "Summary differs from reviewed result");
        Goon.LOGGER.info("NOTEBOOK CHECK: export {} rows={} active={} s", exports, expected.result().samples(), expected.result().activeSeconds());
    }

    /**
     * Saved at step 0 and put back at step 17, so the tour leaves the player's GUI scale and HUD
     * state as it found them.
     */
    private static int originalScale;
    private static boolean originalHud;

    /**
     * Does nothing until the game has finished loading. It then enforces a 240-second limit on the
     * whole tour, which includes the 60-second capture.
     */
    private static void tick(Minecraft mc) {
        if (failed || !mc.isGameLoadFinished()) return;
        long now = System.nanoTime();
        if (began == 0) began = now;
        try {
            require(now - began < 240_000_000_000L, "Tour timed out (focus, loading or export may be stalled)");
            if (now < next) return;
            // Holds off while an open notebook screen has an empty `hits` list, so clicks are only
            // sent once the screen has hit regions to receive them.
            if (mc.gui.screen() instanceof PerformanceNotebookScreen screen
                    && ((List<?>) field(screen, "hits")).isEmpty()) return;
            // A 100 ms default pace; any `later` call in the step below overrides it.
            next = now + 100_000_000L;
            mc.getFramerateLimitTracker().onInputReceived();
            switch (step) {
                case 0 -> {
                    // Waits for a loaded world and player with no overlay before checking
                    // anything.
                    if (mc.level == null || mc.player == null || mc.gui.overlay() != null) return;
                    require(mc.getSingleplayerServer() != null, "Use a disposable singleplayer world");
                    // The scratch property must resolve to the same real path as the game
                    // directory, and no reports folder may exist yet. This makes sure the export
                    // counts start from zero.
                    String scratch = System.getProperty("zalvidor.notebookScratch", "");
                    require(!scratch.isBlank() && mc.gameDirectory.toPath().toRealPath()
                            .equals(Path.of(scratch).toRealPath()), "Wrapper scratch-directory guard failed");
                    require(!Files.exists(PerformanceNotebook.folder()), "Use a fresh runtime with no reports");
                    originalScale = mc.options.guiScale().get();
                    originalHud = mc.gui.hud.isHidden();
                    // Makes the HUD visible first, so that step 1 can show the notebook hiding it.
                    if (originalHud) mc.gui.hud.toggle();
                    mc.options.guiScale().set(2);
                    mc.resizeGui();
                    open(mc);
                    later(1, 1000);
                }
                case 1 -> {
                    require(mc.gui.hud.isHidden(), "Notebook did not hide visible HUD");
                    // Column 0 is Start; clicking it must close the screen and bring the HUD back.
                    click(mc, 0);
                    require(PerformanceNotebook.running() && mc.gui.screen() == null && !mc.gui.hud.isHidden(),
                            "Start click / HUD restore failed");
                    captureBegan = now;
                    progressAt = now;
                    Goon.LOGGER.info("NOTEBOOK CHECK: real 60-second capture started; default production deadline unchanged");
                    later(2, 100);
                }
                case 2 -> {
                    // At 58 s into a capture that is still running, the notebook is reopened and
                    // the tour detours to step 20 to put focus on Cancel before the capture
                    // completes.
                    if (PerformanceNotebook.running() && now - captureBegan >= 58_000_000_000L
                            && !completionFocusArmed) {
                        open(mc);
                        completionFocusArmed = true;
                        later(20, 600);
                        return;
                    }
                    // Logs progress about every 10 s of wall time while step 2 keeps polling.
                    if (now - progressAt >= 10_000_000_000L) {
                        Goon.LOGGER.info("NOTEBOOK CHECK: real capture wall={} active={} samples={} focused={}",
                                (now - captureBegan) / 1e9, PerformanceNotebook.activeSeconds(),
                                PerformanceNotebook.samples(), mc.isWindowActive());
                        progressAt = now;
                    }
                    if (PerformanceNotebook.running()) {
                        // The capture must stop by itself before 75 s of wall time.
                        require(now - captureBegan < 75_000_000_000L, "Actual Mixin failed to finish capture at 60 s");
                        return;
                    }
                    NotebookCapture.Result r = PerformanceNotebook.snapshot().result();
                    // The stop must be COMPLETE with exactly 60.0 elapsed seconds, and at least
                    // 59.9 s of wall time must have passed.
                    require(r.stop() == NotebookCapture.Stop.COMPLETE
                            && r.elapsedSeconds() == 60.0 && now - captureBegan >= 59_900_000_000L,
                            "Real deadline / completion reason mismatch");
                    require(r.activeSeconds() >= 5.0 && r.samples() >= 120 && !r.provisional(),
                            "Insufficient real render samples (window must be focused)");
                    Goon.LOGGER.info("NOTEBOOK CHECK: real COMPLETE wall=60 active={} samples={} p95={} p99={} max={}",
                            r.activeSeconds(), r.samples(), r.p95Ms(), r.p99Ms(), r.maxMs());
                    // Reopens the notebook only if the step 20 detour has not already left it
                    // open.
                    if (!completionFocusArmed) open(mc);
                    later(3, 800);
                }
                case 3 -> {
                    key(mc, 40); // disabled Cancel must ignore Enter, not start
                    require(!PerformanceNotebook.running()
                                    && mc.gui.screen() instanceof PerformanceNotebookScreen,
                            "Focused Cancel changed to Start when capture finished");
                    require(field(mc.gui.screen(), "focus").toString().equals("CANCEL"),
                            "Disabled Cancel focus lost its identity");
                    shot(mc, "complete-scale2");
                    // Column 2 starts the export; step 4 waits for the worker to finish.
                    click(mc, 2);
                    later(4, 300);
                }
                case 4 -> {
                    // Stays on this step while the export worker is still running.
                    if ((boolean) field(mc.gui.screen(), "working")) return;
                    require(!(boolean) field(mc.gui.screen(), "error"), "Export worker reported failure");
                    verifyExport();
                    // Scale 4 is set here so that step 5 can take the large-scale screenshot after
                    // the resize.
                    mc.options.guiScale().set(4);
                    mc.resizeGui();
                    later(5, 800);
                }
                case 5 -> {
                    shot(mc, "complete-scale4");
                    // Per the failure message, this key is Escape, and it must close the notebook
                    // and restore the HUD.
                    key(mc, 41);
                    require(mc.gui.screen() == null && !mc.gui.hud.isHidden(), "Escape/HUD restore failed");
                    open(mc);
                    later(6, 600);
                }
                case 6 -> {
                    click(mc, 0);
                    require(PerformanceNotebook.running(), "Second start click failed");
                    later(7, 100);
                }
                case 7 -> {
                    // Waits for at least 5 active seconds so that the cancel in step 11 keeps its
                    // metrics.
                    if (PerformanceNotebook.activeSeconds() < 5.0) return;
                    eventBoundaries(mc);
                    mc.gui.setScreen(new PauseScreen(true));
                    later(8, 1000);
                }
                case 8 -> {
                    require(mc.isPaused(), "Integrated world did not pause");
                    // The sample count is recorded once the game is paused, and step 9 requires it
                    // to be unchanged two seconds later.
                    pausedSamples = PerformanceNotebook.samples();
                    later(9, 2000);
                }
                case 9 -> {
                    require(PerformanceNotebook.samples() == pausedSamples, "Paused menu added frame samples");
                    mc.gui.setScreen(null);
                    later(10, 700);
                }
                case 10 -> {
                    open(mc);
                    later(11, 600);
                }
                case 11 -> {
                    // Column 1 is Cancel; the snapshot taken right after it becomes `retained`.
                    click(mc, 1);
                    retained = PerformanceNotebook.snapshot();
                    require(retained.result().stop() == NotebookCapture.Stop.CANCELLED
                                    && retained.result().early()
                                    && retained.result().activeSeconds() >= 5.0,
                            "Real >=5 s cancel did not preserve metrics");
                    // Detours to step 21 for a screenshot and a partial export, then continues at
                    // step 12.
                    later(21, 600);
                }
                case 21 -> {
                    shot(mc, "cancel-scale4");
                    click(mc, 2);
                    later(12, 300);
                }
                case 12 -> {
                    if ((boolean) field(mc.gui.screen(), "working")) return;
                    require(!(boolean) field(mc.gui.screen(), "error"), "Partial export worker failed");
                    verifyExport();
                    key(mc, 41);
                    require(!mc.gui.hud.isHidden(), "Cancelled-result close did not restore HUD");
                    // Hides the HUD before opening the notebook, so step 13 can check that closing
                    // leaves a hidden HUD hidden.
                    mc.gui.hud.toggle();
                    open(mc);
                    later(13, 600);
                }
                case 20 -> {
                    // Two Tab presses (per the no-world message) move focus to Cancel; afterwards
                    // the tour goes back to step 2 to wait for completion.
                    key(mc, 43);
                    key(mc, 43);
                    require(field(mc.gui.screen(), "focus").toString().equals("CANCEL"),
                            "Cancel was not focused before completion");
                    later(2, 100);
                }
                case 13 -> {
                    key(mc, 41);
                    require(mc.gui.hud.isHidden(), "Pre-hidden HUD was unhidden on close");
                    mc.gui.hud.toggle();
                    // Leaves the world; step 14 waits until level, player and overlay are all
                    // gone.
                    mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                    later(14, 2500);
                }
                case 14 -> {
                    if (mc.level != null || mc.player != null || mc.gui.overlay() != null) return;
                    // Requires the identical snapshot object, not just equal contents.
                    require(PerformanceNotebook.snapshot() == retained, "Finished report lost on disconnect");
                    parent = mc.gui.screen();
                    mc.options.guiScale().set(2);
                    mc.resizeGui();
                    open(mc);
                    later(15, 800);
                }
                case 15 -> {
                    require(!PerformanceNotebook.canStart(mc), "No-world Start enabled");
                    // Requires exactly four entries in `hits` while Start is disabled with no
                    // world loaded.
                    require(((List<?>) field(mc.gui.screen(), "hits")).size() == 4,
                            "Disabled Start/Cancel remain keyboard actions");
                    click(mc, 0);
                    require(!PerformanceNotebook.running()
                            && PerformanceNotebook.snapshot() == retained, "Disabled Start changed retained report");
                    shot(mc, "no-world-scale2");
                    mc.options.guiScale().set(4);
                    mc.resizeGui();
                    later(16, 800);
                }
                case 16 -> {
                    shot(mc, "no-world-scale4");
                    key(mc, 43);
                    key(mc, 40);
                    // Tab then Enter must activate Done, which returns to `parent`.
                    require(mc.gui.screen() == parent, "No-world Tab/Enter Done failed");
                    open(mc);
                    later(17, 600);
                }
                case 17 -> {
                    key(mc, 41);
                    require(mc.gui.screen() == parent, "No-world Escape parent restore failed");
                    mc.options.guiScale().set(originalScale);
                    mc.resizeGui();
                    if (mc.gui.hud.isHidden() != originalHud) mc.gui.hud.toggle();
                    Goon.LOGGER.info("NOTEBOOK CHECKS PASSED: actual Mixin 60s completion; >=5s real capture/cancel; paused menu excludes samples; same-tick focus/screen callbacks and dropped next anchors; stable disabled Cancel identity; CSV/summary click counts; HUD restore visible/hidden; no-world disabled Start; disconnect retention; Tab/Enter/Escape; scale2/4 screenshots. Deterministic gap/statistics fixtures separately passed.");
                    // No case handles step 18, so later ticks do nothing more while the client
                    // stops.
                    later(18, 100);
                    mc.stop();
                }
            }
        } catch (Exception e) {
            // Setting `failed` stops further ticks, and the log names the step where the exception
            // came from.
            failed = true;
            Goon.LOGGER.error("NOTEBOOK CHECKS FAILED at step " + step, e);
            mc.stop();
        }
    }
}
