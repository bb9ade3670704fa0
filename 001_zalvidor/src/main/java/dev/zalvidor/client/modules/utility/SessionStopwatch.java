/*
 * HUD module that shows the current stopwatch run's name, elapsed time and latest lap. It is
 * backed by one static StopwatchEngine, which the stopwatch screen also reaches through engine().
 * sync discards the run whenever the client level object changes, and start binds to the current
 * world before starting the engine and enabling the module. collect rebuilds its lines only when
 * the engine hands back a different snapshot object.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.StopwatchScreen;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tools.StopwatchEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Compact HUD for the manual stopwatch. */
public final class SessionStopwatch extends TextHudModule {

    private static final StopwatchEngine ENGINE = new StopwatchEngine(System::nanoTime);
    private static SessionStopwatch instance;
    /**
     * Level the engine was last bound to, compared by identity; null after leaving a world.
     */
    private static Object world;

    private StopwatchEngine.Snapshot previous;
    private List<Line> display = List.of();

    public SessionStopwatch() {
        super("session_stopwatch", "Session Stopwatch", "Time farm tests and travel routes with manual lap checkpoints",
                Category.UTILITY, false, HudPosition.rightMiddle(2, 110));
        instance = this;
        add(new ButtonSetting("open", "Start a run, record laps or copy its report", "Open stopwatch", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new StopwatchScreen(mc.gui.screen()));
        }));
    }

    public static StopwatchEngine engine() { return ENGINE; }

    public static void start(String name) {
        Minecraft mc = Minecraft.getInstance();
        // Requires a loaded world. The module must already be constructed, because instance is
        // dereferenced below without a check.
        if (mc.level == null || mc.player == null) throw new IllegalArgumentException("Join a world to start the stopwatch.");
        sync(mc);
        ENGINE.start(name);
        instance.setEnabled(true);
    }

    public static void sync(Minecraft mc) {
        if (world != mc.level) {
            ENGINE.reset();
            world = mc.level;
            if (instance != null) {
                instance.previous = null;
                instance.display = List.of();
            }
        }
    }

    @Override public boolean isVisible(Minecraft mc) { return ENGINE.snapshot().started(); }
    @Override protected String countLabel() { return "Run"; }

    @Override protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        StopwatchEngine.Snapshot snap = ENGINE.snapshot();
        // Reference comparison: while the engine returns the same snapshot object, repeated calls
        // reuse the cached lines instead of rebuilding them.
        if (snap != previous) {
            ArrayList<Line> next = new ArrayList<>();
            if (snap.started()) {
                next.add(new Line(snap.name() + (snap.running() ? "" : " (paused)"), snap.display()));
                if (!snap.laps().isEmpty()) {
                    StopwatchEngine.Lap lap = snap.laps().getLast();
                    next.add(new Line("Lap " + lap.number() + " · " + lap.label(), lap.split()));
                }
            }
            display = List.copyOf(next);
            previous = snap;
        }
        lines.addAll(display);
        // While the HUD layout is being edited with no run started, a placeholder line keeps the
        // element visible for positioning.
        if (editing && lines.isEmpty()) lines.add(new Line("Stopwatch (preview)", "0:00.0"));
    }
}
