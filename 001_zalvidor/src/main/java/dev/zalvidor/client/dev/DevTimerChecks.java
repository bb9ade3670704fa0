/*
 * Runs a scripted self-test of the session timers on the client tick, counting ticks once a world
 * and player are present. It first checks TimerEngine directly against a fake clock, then drives
 * TimerScreen by reading its private hit list and clicking the centers of those rectangles. It
 * then covers disconnect clearing, the no-world start rejection and the HUD editor. Static fields
 * carry state from one tick to the next: the config snapshot, GUI scale and HUD visibility saved
 * at tick 20 are put back at tick 190 before the client stops, and any failure is rethrown with
 * the tick it happened on.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.TimerScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.utility.SessionTimers;
import dev.zalvidor.client.tools.TimerEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

/** Dev-only checks of the timer engine, timer UI, HUD and disconnect behavior. */
public final class DevTimerChecks {
    /**
     * Counts only ticks that pass the guard at the top of tick, so the step numbers below are not
     * wall-clock ticks; tick 95 also steps it back while it waits.
     */
    private static int ticks;
    /**
     * Counts assertions made through check, including those made through reject, and is reported
     * in the final log line.
     */
    private static int checks;
    private static int scale;
    /**
     * Number of extra ticks spent waiting at step 95; more than 100 aborts the tour.
     */
    private static int finishWait;
    /**
     * Latches true on the first counted tick so the tour keeps running after the disconnect at
     * step 140, when level and player are null.
     */
    private static boolean started;
    /**
     * Set while a screenshot is being written and cleared by the grab callback; tick does nothing
     * until it clears.
     */
    private static boolean pending;
    private static boolean hidden;
    /**
     * Config snapshot, GUI scale and HUD-hidden flag taken at step 20 and restored at step 190.
     */
    private static JsonObject before;
    private static TimerScreen screen;
    private static String id;

    /**
     * Increments the counter before testing, so a failed assertion is still counted; the thrown
     * message is the label.
     */
    private static void check(boolean value, String label) {
        checks++;
        if (!value) throw new IllegalStateException(label);
    }

    /**
     * Looks the field up on the runtime class and then on each superclass, so inherited private
     * fields can be read; it throws only after passing Object.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Uses the same superclass walk as field, but writes the value instead.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(owner, value);
                return;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Finds the first hit whose key() equals key, reads its x, y, w and h accessors and clicks the
     * rectangle's center. For example, x=10, w=20, y=5, h=10 at scale 2 gives the point (40, 20),
     * because the coordinates are multiplied by the screen's scale field.
     */
    private static void click(CompanionScreen screen, String key) throws Exception {
        for (Object hit : (List<?>) field(screen, "hits")) {
            Class<?> type = hit.getClass();
            Method keyMethod = type.getDeclaredMethod("key");
            keyMethod.setAccessible(true);
            if (!keyMethod.invoke(hit).equals(key)) continue;
            float[] v = new float[4];
            String[] names = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) {
                Method method = type.getDeclaredMethod(names[i]);
                method.setAccessible(true);
                v[i] = (float) method.invoke(hit);
            }
            float s = (float) field(screen, "scale");
            screen.mouseClicked(new MouseButtonEvent((v[0] + v[2] / 2f) * s,
                    (v[1] + v[3] / 2f) * s, new MouseButtonInfo(1, 0)), false);
            return;
        }
        // Reached when no hit has the key, which is also what happens if the button is not drawn
        // yet.
        throw new IllegalStateException("Missing timer action " + key);
    }

    public static void init() {
        // Runs only when the zalvidor.timerChecks system property is true and Fabric reports a
        // development environment; otherwise no tick handler is registered.
        if (!Boolean.getBoolean("zalvidor.timerChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevTimerChecks::tick);
    }

    /**
     * Passes only when the call throws IllegalArgumentException; any other exception propagates
     * and fails the tour.
     */
    private static void reject(Runnable call, String label) {
        boolean bad = false;
        try {
            call.run();
        } catch (IllegalArgumentException ignored) {
            bad = true;
        }
        check(bad, label);
    }

    /** Exercises TimerEngine against a controllable clock. */
    private static void fixtures() {
        AtomicLong clock = new AtomicLong();
        // The engine reads time from this AtomicLong, so every elapsed value below is set exactly
        // in nanoseconds.
        TimerEngine e = new TimerEngine(clock::get);
        check(e.size() == 0 && e.rows().isEmpty() && e.tick().isEmpty(), "Empty engine");
        String a = e.start("Check potions", 10);
        check(e.rows().getFirst().seconds() == 10, "Initial seconds");
        // Two calls with no change in between must return the very same rows object.
        check(e.rows() == e.rows(), "Snapshot reused");
        clock.set(1_100_000_000L);
        // 1.1 s into a 10 s timer leaves 8.9 s, which is reported rounded up as 9.
        check(e.rows().getFirst().seconds() == 9, "Ceiling seconds");
        e.pauseOrResume(a);
        check(e.rows().getFirst().paused(), "Pause");
        // Jumping to 80 s while paused must leave the remaining time at 9 and complete nothing.
        clock.set(80_000_000_000L);
        check(e.rows().getFirst().seconds() == 9 && e.tick().isEmpty(), "Paused time excluded");
        e.pauseOrResume(a);
        // After resuming, 8.9 s more brings the active time to 10 s, so the timer finishes on this
        // tick and only on this one.
        clock.addAndGet(8_900_000_000L);
        check(e.tick().size() == 1 && e.rows().getFirst().finished(), "Completion");
        check(e.tick().isEmpty(), "Completion exactly once");
        e.pauseOrResume(a);
        check(e.rows().getFirst().finished(), "Finished pause no-op");
        e.restart(a);
        check(e.rows().getFirst().seconds() == 10 && !e.rows().getFirst().finished(), "Restart");
        reject(() -> e.start("", 30), "Blank name");
        reject(() -> e.start("x\ny", 30), "Control chars");
        reject(() -> e.start("x", 0), "Zero seconds");
        // 86401 is one second over a day; 86400 itself is formatted further down as 24:00:00.
        reject(() -> e.start("x", 86401), "Maximum duration");
        reject(() -> e.start("x".repeat(33), 30), "Name cap");
        // Together with a these make 8 timers, so the ninth start must be rejected.
        for (int i = 0; i < 7; i++) e.start("Check " + i, 1);
        reject(() -> e.start("Overflow", 1), "Eight cap");
        // One second finishes the seven 1 s timers, while the restarted 10 s timer a keeps
        // running, which is why 1 row is left after clearFinished.
        clock.addAndGet(1_000_000_000L);
        check(e.tick().size() == 7, "Batch completion");
        e.clearFinished();
        check(e.size() == 1, "Clear only finished");
        e.stop(a);
        check(e.rows().isEmpty() && e.size() == 0, "Stop");
        e.start("Wrap", 2);
        e.clear();
        check(e.size() == 0, "Clear session");
        check(TimerEngine.time(0).equals("0:00") && TimerEngine.time(65).equals("1:05")
                && TimerEngine.time(3661).equals("1:01:01") && TimerEngine.time(86400).equals("24:00:00"),
                "Time formatting");
        // Long.MAX_VALUE minus 1e9; adding 2e9 wraps the clock negative, yet the elapsed time must
        // still come out as 2 s, leaving 1 of 3.
        clock.set(9_223_372_035_854_775_807L);
        a = e.start("Clock wrap", 3);
        clock.addAndGet(2_000_000_000L);
        check(e.rows().getFirst().seconds() == 1, "Monotonic wrap subtraction");
        e.clear();
        clock.set(0L);
        a = e.start("Backwards clock", 3);
        // The clock moves back 1 s, and the remaining time must stay at the full 3 s instead of
        // growing.
        clock.set(-1_000_000_000L);
        check(e.rows().getFirst().seconds() == 3, "Negative elapsed guarded");
    }

    private static void shot(Minecraft client, String name) {
        pending = true;
        Screenshot.grab(client.gameDirectory,
                "goon-timers-0191-" + name + ".png", client.gameRenderer.mainRenderTarget(), 1,
                m -> pending = false);
    }

    private static void tick(Minecraft client) {
        // Waits for loading to finish, any overlay to close and the last screenshot to be written;
        // before the tour starts it also needs a level and a player.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending
                || !started && (client.level == null || client.player == null)) return;
        started = true;
        ticks++;
        // Marks input as received so the framerate limiter keeps the client rendering at full rate
        // while nothing is pressed.
        client.getFramerateLimitTracker().onInputReceived();
        try {
            if (ticks == 20) {
                before = ConfigManager.capture();
                scale = client.options.guiScale().get();
                hidden = client.gui.hud.isHidden();
                fixtures();
                // Fixes GUI scale 2 so the screen-space click coordinates and the scale2
                // screenshot are reproducible.
                client.options.guiScale().set(2);
                client.resizeGui();
                screen = new TimerScreen(null);
                client.gui.setScreen(screen);
            }
            if (ticks == 35) {
                set(screen, "name", "Potion check");
                set(screen, "duration", "1");
                // Starting from the UI must create one engine timer and also enable the
                // SessionTimers module.
                click(screen, "start");
                check(SessionTimers.engine().size() == 1, "UI start");
                check(ModuleManager.all().stream().filter(m -> m instanceof SessionTimers).findFirst().orElseThrow()
                        .isEnabled(), "Start enables HUD");
                id = SessionTimers.engine().rows().getFirst().id();
            }
            if (ticks == 60) {
                // The one-unit timer started at step 35 must have finished in real time by this
                // step while the menu stays open.
                check(SessionTimers.engine().rows().getFirst().finished(), "Real timer expires in menu");
                click(screen, "restart:" + id);
            }
            if (ticks == 65) {
                click(screen, "pause:" + id);
                check(SessionTimers.engine().rows().getFirst().paused(), "UI pause");
            }
            if (ticks == 75) {
                check(SessionTimers.engine().rows().getFirst().paused(), "Pause remains");
                click(screen, "pause:" + id);
                check(!SessionTimers.engine().rows().getFirst().paused(), "UI resume");
            }
            if (ticks == 95) {
                boolean ready = false;
                for (Object hit : (List<?>) field(screen, "hits")) {
                    Method method = hit.getClass().getDeclaredMethod("key");
                    method.setAccessible(true);
                    if (method.invoke(hit).equals("clear")) ready = true;
                }
                // Holds this step by undoing the increment until the timer has finished and a
                // clear action has been rendered, for at most 100 extra ticks.
                if (!SessionTimers.engine().rows().getFirst().finished() || !ready) {
                    if (++finishWait > 100) throw new IllegalStateException("Timed out awaiting completed timer render");
                    ticks--;
                    return;
                }
                click(screen, "clear");
                check(SessionTimers.engine().size() == 0, "Clear finished UI");
                set(screen, "duration", "not a number");
                click(screen, "start");
                check(SessionTimers.engine().size() == 0 && !((String) field(screen, "status")).isEmpty(),
                        "Bad duration retained");
                set(screen, "duration", "300");
                // Fills the engine to its cap of 8 with durations from 300 to 720 s.
                for (int i = 0; i < 8; i++) SessionTimers.start("Reminder " + (i + 1), 300 + i * 60);
            }
            if (ticks == 100) {
                String first = SessionTimers.engine().rows().getFirst().id();
                // Stopping the first row must leave 7, and Replacement then brings the count back
                // to 8.
                click(screen, "stop:" + first);
                check(SessionTimers.engine().size() == 7, "Stop action");
                SessionTimers.start("Replacement", 300);
            }
            if (ticks == 110) {
                shot(client, "scale2");
                float s = (float) field(screen, "scale");
                float x = (float) field(screen, "x");
                float y = (float) field(screen, "y");
                // A scroll at (0, 0) lies outside the list and must leave scroll at 0; the next
                // one, at (x+80, y+210) scaled, lands inside the list.
                screen.mouseScrolled(0, 0, 0, -100);
                check((float) field(screen, "scroll") == 0f, "Outside timer list scroll");
                screen.mouseScrolled((x + 80) * s, (y + 210) * s, 0, -100);
                check((float) field(screen, "scroll") > 0f, "Inside timer list scroll");
                client.options.guiScale().set(4);
                client.resizeGui();
            }
            if (ticks == 125) {
                shot(client, "scale4");
                // Closing the timer screen must put the HUD back to the hidden state saved at step
                // 20.
                screen.onClose();
                check(client.gui.hud.isHidden() == hidden, "Timer screen restores HUD");
            }
            if (ticks == 140) {
                shot(client, "hud");
                client.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                // Reopens the timer screen with the custom title screen as parent, so the timer UI
                // is also exercised with no world.
                screen = new TimerScreen(new GoonTitleScreen());
                client.gui.setScreen(screen);
            }
            if (ticks == 160) {
                check(SessionTimers.engine().size() == 0, "Disconnect clears timers");
                boolean bad = false;
                try {
                    // Without a world, SessionTimers.start must throw IllegalArgumentException.
                    SessionTimers.start("No-world", 1);
                } catch (IllegalArgumentException ignored) {
                    bad = true;
                }
                check(bad, "No-world start rejected");
                shot(client, "no-world");
                // Turns on every HUD module so the HUD editor screenshot shows all of them with no
                // world.
                for (HudModule hud : ModuleManager.hudModules()) hud.setEnabled(true);
                client.gui.setScreen(new HudEditorScreen(null));
            }
            if (ticks == 175) {
                check(ModuleManager.hudModules().size() == 44 && ModuleManager.all().size() == 87,
                        "Final module counts");
                shot(client, "all-hud-no-world");
            }
            if (ticks == 190) {
                client.gui.setScreen(null);
                // Puts back the config, GUI scale and HUD visibility captured at step 20 before
                // the client stops.
                ConfigManager.apply(before, true, false);
                ConfigManager.save();
                client.options.guiScale().set(scale);
                client.resizeGui();
                if (client.gui.hud.isHidden() != hidden) client.gui.hud.toggle();
                Goon.LOGGER.info("SESSION TIMERS CHECKS PASSED: {} assertions; deterministic " +
                               "clock/pause/restart/complete/bounds/cache/UI/real menu timer/disconnect" +
                               "/scales/all43HUDs.", checks);
                client.stop();
            }
        } catch (Exception e) {
            // Wraps every failure, assertions included, with the step count to show where the tour
            // stopped.
            throw new IllegalStateException("Timers tour failed at " + ticks, e);
        }
    }
}
