/*
 * HUD module that lists countdown timers from one static TimerEngine, which the timer screen also
 * uses. sync is the driver. It clears every timer when the client level object changes, advances
 * the engine at most once per 250 ms, and posts a notification for each timer the tick reports
 * completed when alerts are allowed. collect turns the engine's rows into display lines,
 * rebuilding them only when the row list, the finished toggle or the row limit changes.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.TimerScreen;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.tools.TimerEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Compact HUD for the manual timer list.  Finished rows can be kept visible or hidden.
 */
public final class SessionTimers extends TextHudModule {

    private static SessionTimers instance;
    private static final TimerEngine ENGINE = new TimerEngine(System::nanoTime);
    private static Object world;
    /**
     * nanoTime before which sync skips ticking. It is reset to 0 on a world change so the next
     * call ticks at once.
     */
    private static long next;

    @SuppressWarnings("this-escape")    private final BooleanSetting alerts = add(new BooleanSetting("alerts", "Show a notification when focused in game", false));
    private final BooleanSetting finished = add(new BooleanSetting("finished", "Keep finished timers visible", true));
    private final NumberSetting rows = add(new NumberSetting("rows", "Maximum timers shown", 4, 1, 8, 1));
    private List<TimerEngine.Row> lastRows = List.of();
    private List<Line> display = List.of();
    private boolean lastFinished;
    private int lastLimit;

    public SessionTimers() {
        super("session_timers", "Session Timers", "Manual countdowns for farm checks, potions and other reminders",
                Category.UTILITY, false, HudPosition.rightMiddle(2, 80));
        instance = this;
        add(new ButtonSetting("open", "Start, pause, restart or stop timers", "Open timers", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new TimerScreen(mc.gui.screen()));
        }));
    }

    public static TimerEngine engine() { return ENGINE; }

    public static void start(String name, int seconds) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) throw new IllegalArgumentException("Join a world to start a session timer.");
        sync(mc);
        ENGINE.start(name, seconds);
        instance.setEnabled(true);
    }

    public static void sync(Minecraft mc) {
        if (world != mc.level) {
            ENGINE.clear();
            world = mc.level;
            next = 0;
            if (instance != null) { instance.lastRows = List.of(); instance.display = List.of(); }
        }
        // Nothing to advance without a level or with no timers.
        if (mc.level == null || ENGINE.size() == 0) return;
        long now = System.nanoTime();
        if (now < next) return;
        next = now + 250_000_000L;
        List<TimerEngine.Row> completed = ENGINE.tick();
        // Alerts fire only when the module and its alerts setting are on, a player exists, no
        // screen or overlay is open and the window has focus. Otherwise the rows completed by this
        // tick are not posted.
        if (instance != null && instance.isEnabled() && instance.alerts.isOn() && mc.player != null
                && mc.gui.screen() == null && mc.gui.overlay() == null && mc.isWindowActive()) {
            for (TimerEngine.Row row : completed)
                FeedbackHud.post("timer:" + row.id(), row.name(), "Timer finished", true);
        }
    }

    @Override public boolean isVisible(Minecraft mc) { return ENGINE.size() > 0; }
    @Override protected String countLabel() { return "Timers"; }

    @Override protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        List<TimerEngine.Row> snapshot = ENGINE.rows();
        // The cache is keyed on the identity of the rows list plus both settings, because changing
        // either setting alters the output for the same rows.
        if (snapshot != lastRows || lastFinished != finished.isOn() || lastLimit != rows.intValue()) {
            ArrayList<Line> next = new ArrayList<>();
            for (TimerEngine.Row row : snapshot) {
                // Hidden finished rows are skipped before the limit check, so they take no slots.
                // With rows set to 2, finished off and timers [finished A, B, C], the HUD shows B
                // and C.
                if (row.finished() && !finished.isOn()) continue;
                if (next.size() >= rows.intValue()) break;
                next.add(new Line(row.name(), row.display()));
            }
            display = List.copyOf(next);
            lastRows = snapshot;
            lastFinished = finished.isOn();
            lastLimit = rows.intValue();
        }
        lines.addAll(display);
        if (editing && lines.isEmpty()) lines.add(new Line("Check farm (preview)", "5:00"));
    }
}
