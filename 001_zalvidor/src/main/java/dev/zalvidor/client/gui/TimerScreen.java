/*
 * Draws the session-timer screen. A name field, a seconds field and preset buttons feed a Start
 * action that creates a timer through SessionTimers. A scrolling list shows each row of
 * SessionTimers.engine() with pause, restart and stop controls. content rebuilds everything from
 * the engine's current rows on each call, so the screen's own state is just the two field texts.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.modules.utility.SessionTimers;
import dev.zalvidor.client.tools.TimerEngine;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** Session reminders with labels, live remaining time and capacity-aware controls. */
public final class TimerScreen extends CompanionScreen {
    private String name = "Check farm";
    private String duration = "300";

    public TimerScreen(Screen parent) {
        super("Session timers", parent);
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Real elapsed time: countdowns keep running in menus and while the world is paused.",
                x + 18, y + 54, 8, 0xFFD4D2DC);
        text(g, "Up to eight timers. They clear when you leave the world or close the client; nothing is saved.",
                x + 18, y + 72, 8, 0xFFD4D2DC);
        input(g, "name", "Reminder name", x + 18, y + 96, 230, mx, my, 32, () -> name, v -> name = v);
        // The five-character limit allows values up to 99999, so a number above the 86400 shown in
        // the label can still be typed.
        input(g, "duration", "Seconds (1–86400)", x + 260, y + 96, 130, mx, my, 5, () -> duration, v -> duration = v);
        // Start is enabled only while a level and a player exist and fewer than eight timers are
        // held by the engine.
        button(g, "start", "Start timer", x + 402, y + 96, 112, mx, my, minecraft.level != null
                && minecraft.player != null && SessionTimers.engine().size() < 8, () -> {
                    int seconds;
                    // This lambda checks only that the text parses as an integer; a parse failure
                    // becomes an IllegalArgumentException whose message is written for the user.
                    try {
                        seconds = Integer.parseInt(duration);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Enter a whole number of seconds, 1–86400.");
                    }
                    SessionTimers.start(name, seconds);
                    status = "Started " + name + ". HUD enabled; notifications use the module's optional setting.";
                });
        button(g, "clear", "Clear finished", x + 526, y + 96, 116, mx, my,
                SessionTimers.engine().rows().stream().anyMatch(TimerEngine.Row::finished), () -> {
                    SessionTimers.engine().clearFinished();
                    status = "Finished timers cleared.";
                });
        // Presets only rewrite the seconds text; a timer still starts only from the Start button.
        button(g, "three", "3 min", x + 18, y + 132, 70, mx, my, true, () -> duration = "180");
        button(g, "five", "5 min", x + 100, y + 132, 70, mx, my, true, () -> duration = "300");
        button(g, "fifteen", "15 min", x + 182, y + 132, 70, mx, my, true, () -> duration = "900");
        text(g, "Seconds", x + 274, y + 142, 8, 0xFFD4D2DC);
        List<TimerEngine.Row> rows = SessionTimers.engine().rows();
        // Rows are 36 units apart inside a 194-unit-high list, and row i sits at y + 174 + 36i -
        // scroll. For example, row 2 with scroll 40 lands at y + 206. rowVisible decides whether
        // its 30-unit body is drawn.
        beginList(g, x + 18, y + 174, w - 36, 194, rows.size(), 36);
        for (int i = 0; i < rows.size(); i++) {
            TimerEngine.Row r = rows.get(i);
            float yy = y + 174 + i * 36 - scroll;
            if (!rowVisible(yy, 30)) {
                continue;
            }
            text(g, fit(r.name(), 245), x + 23, yy + 4, 9, 0xFFF4F5F7);
            text(g, r.finished() || r.paused() ? r.display() : "Running · " + r.display(), x + 23, yy + 19,
                    8, 0xFFD4D2DC);
            // Button keys embed the row id so each row's controls stay distinct. The lambdas
            // capture the row and act on its id, and Pause is disabled once a timer has finished.
            button(g, "pause:" + r.id(), r.paused() ? "Resume" : "Pause", x + 278, yy, 110, mx, my, !r.finished(),
                    () -> SessionTimers.engine().pauseOrResume(r.id()));
            button(g, "restart:" + r.id(), "Restart", x + 400, yy, 110, mx, my, true,
                    () -> SessionTimers.engine().restart(r.id()));
            button(g, "stop:" + r.id(), "Stop", x + 522, yy, 116, mx, my, true, () -> {
                SessionTimers.engine().stop(r.id());
                status = "Timer stopped. You can start another reminder above.";
            });
        }
        endList(g);
        // With no rows, the hint depends on whether a level is loaded, which mirrors one of
        // Start's enable conditions.
        if (rows.isEmpty()) {
            text(g, minecraft.level == null ? "Join a world to start a session timer."
                    : "No timers yet. Name a reminder, enter seconds, then Start.", x + 23, y + 185, 9, 0xFFD4D2DC);
        }
    }
}
