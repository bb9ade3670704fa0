/*
 * Front end for the session stopwatch kept by SessionStopwatch's StopwatchEngine: it starts a
 * named run, pauses or resumes it, records labelled laps, copies a text report and resets with a
 * two-click confirmation. Each frame it takes one engine snapshot and uses it to decide every
 * label and enabled state, while actions call the engine directly and take effect from the next
 * frame. The confirmReset flag holds the pending reset; each of start, pause, lap, copy and the
 * confirming click itself clears it. Run-changing actions require a loaded level and player.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.modules.utility.SessionStopwatch;
import dev.zalvidor.client.tools.StopwatchEngine;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class StopwatchScreen extends CompanionScreen {
    /**
     * Pending run name and lap label typed by the user; they persist across frames but are only
     * read when Start or Lap is clicked.
     */
    private String name = "Farm test", label = "Checkpoint";

    /**
     * Set by the first Reset click so that the second click actually discards the run; other
     * actions clear it so that a stale confirmation cannot fire later.
     */
    private boolean confirmReset;

    public StopwatchScreen(Screen parent) {
        super("Session stopwatch", parent);
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        StopwatchEngine engine = SessionStopwatch.engine();
        // A single snapshot per frame keeps the name, timer text, state and laps consistent with
        // each other while drawing.
        var snap = engine.snapshot();
        // Start, pause and lap require both a level and a player.
        var playing = this.minecraft.level != null && this.minecraft.player != null;
        this.text(
                g,
                "Real elapsed time includes menus and focus loss. Pause manually to exclude a break.",
                this.x + 18,
                this.y + 54,
                8,
                0xFFD4D2DC);
        this.text(
                g,
                "Up to 32 laps; seven-day limit. Run and laps clear when you leave the world. Copy to keep a report.",
                this.x + 18,
                this.y + 72,
                8,
                0xFFD4D2DC);
        // Once a run has started, its name is shown on a button that is passed false and an empty
        // action, so it can no longer be edited.
        if (snap.started())
            this.button(
                    g,
                    "run_name",
                    snap.name(),
                    this.x + 18,
                    this.y + 96,
                    248,
                    mx,
                    my,
                    false,
                    () -> {});
        else
            this.input(
                    g,
                    "name",
                    "Run name",
                    this.x + 18,
                    this.y + 96,
                    248,
                    mx,
                    my,
                    32,
                    () -> this.name,
                    v -> this.name = v);
        this.button(
                g,
                "start",
                "Start new run",
                this.x + 278,
                this.y + 96,
                112,
                mx,
                my,
                playing && !snap.started(),
                () -> {
                    // Starts from the typed name; the start button is only offered when no run has
                    // started.
                    SessionStopwatch.start(this.name);
                    this.confirmReset = false;
                    this.status = "Run started; stopwatch HUD enabled.";
        });
        // The label flips with snap.running, so the same action pauses a running run and resumes a
        // paused one.
        this.button(g, 
                "pause",
                snap.running() ? "Pause" : "Resume",
                this.x + 402,
                this.y + 96,
                112,
                mx,
                my,
                playing && snap.started(),
                () -> {
                    engine.pauseOrResume();
                    this.confirmReset = false;
        });
        this.button(g, 
                "reset",
                this.confirmReset ? "Confirm reset" : "Reset run",
                this.x + 526,
                this.y + 96,
                116,
                mx,
                my,
                snap.started(),
                () -> {
                    // Two-step reset: the first click only arms the confirmation and explains it;
                    // the second click, with confirmReset already true, calls engine.reset.
                    if (!this.confirmReset) {
                        this.confirmReset = true;
                        this.status =
                                "Reset discards this run and laps. Copy report first, or click Confirm reset.";
                    } else {
                        engine.reset();
                        this.confirmReset = false;
                        this.status = "Run cleared. Ready for a new stopwatch.";
                    }
        });
        // State is derived from the two snapshot flags: running shows Running, started without
        // running shows Paused, and otherwise Ready.
        this.text(g, 
                (snap.started() ? snap.name() : "No run")
                        + " · "
                        + snap.display()
                        + " · "
                        + (snap.running() ? "Running" : snap.started() ? "Paused" : "Ready"),
                this.x + 18,
                this.y + 140,
                13,
                0xFFF4F5F7);
        this.input(g, 
                "label",
                "Lap label",
                this.x + 18,
                this.y + 166,
                248,
                mx,
                my,
                32,
                () -> this.label,
                v -> this.label = v);
        this.button(g, 
                "lap",
                "Record lap",
                this.x + 278,
                this.y + 166,
                112,
                mx,
                my,
                playing && snap.running() && snap.laps().size() < 32,
                () -> {
                    // Uses the lap that engine.lap returns for the status message, not the
                    // snapshot, which was taken before the lap existed.
                    var newLap = engine.lap(this.label);
                    this.confirmReset = false;
                    this.status =
                            "Lap "
                                    + newLap.number()
                                    + " recorded: "
                                    + newLap.split()
                                    + ". No farm-output estimate is inferred.";
        });
        this.button(g, 
                "copy",
                "Copy report",
                this.x + 402,
                this.y + 166,
                240,
                mx,
                my,
                snap.started(),
                () -> {
                    // The report text is built by the engine at click time, so it includes laps
                    // recorded after this frame's snapshot.
                    this.minecraft.keyboardHandler.setClipboard(engine.report());
                    this.confirmReset = false;
                    this.status =
                            "Run name, lap labels and times copied. Your labels may contain personal details.";
        });
        this.text(g, "Lap / name", this.x + 24, this.y + 209, 8, 0xFFD4D2DC);
        this.text(g, "Split", this.x + 440, this.y + 209, 8, 0xFFD4D2DC);
        this.text(g, "Total", this.x + 550, this.y + 209, 8, 0xFFD4D2DC);
        List<StopwatchEngine.Lap> laps = snap.laps();
        // Lap rows are 27 units apart in a 138-unit-tall list area, so about five laps show at
        // once.
        this.beginList(g, this.x + 18, this.y + 230, this.w - 36, 138, laps.size(), 27);
        for (var i = 0; i < laps.size(); i++) {
            var lap = laps.get(i);
            // Rows are positioned from y + 230 minus the inherited scroll offset and are drawn
            // only when rowVisible accepts them.
            var yy = this.y + 230 + i * 27 - this.scroll;
            if (this.rowVisible(yy, 23)) {
                this.text(g, 
                        this.fit(lap.number() + " · " + lap.label(), 390),
                        this.x + 24,
                        yy + 7,
                        9,
                        0xFFF4F5F7);
                this.text(g, lap.split(), this.x + 440, yy + 7, 9, 0xFFF4F5F7);
                this.text(g, lap.total(), this.x + 550, yy + 7, 9, 0xFFD4D2DC);
            }
        }
        this.endList(g);
        // With no laps, the hint depends on whether a world is loaded, since laps cannot be
        // recorded otherwise.
        if (laps.isEmpty())
            this.text(
                    g,
                    playing
                            ? "Record a lap when you finish a circuit or change a farm test."
                            : "Join a world to start a stopwatch.",
                    this.x + 24,
                    this.y + 244,
                    9,
                    0xFFD4D2DC);
    }
}
