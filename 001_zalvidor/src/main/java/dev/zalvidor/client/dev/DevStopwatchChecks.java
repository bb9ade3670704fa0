/*
 * Runs a scripted check tour of the session stopwatch, but only when a system property is set in a
 * development environment. A tick listener counts client ticks once a world is joined, and acts at
 * fixed tick numbers. It first tests the engine against a controllable clock and probes the studio
 * screen's settings-row cache through reflection. It then drives the stopwatch screen with
 * synthetic clicks, scrolls and key presses, and takes screenshots. Static fields carry state
 * between ticks, including the config, gui scale, HUD visibility and clipboard that are restored
 * at the end; any failed check throws with the tick number attached.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.gui.StopwatchScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.modules.utility.SessionStopwatch;
import dev.zalvidor.client.tools.StopwatchEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

/** Development harness proving the session stopwatch engine and UI. */
public final class DevStopwatchChecks {

    /**
     * Ticks counted since the tour started; every scripted step is keyed to an exact value, so
     * steps run once and in order.
     */
    private static int tick;
    /**
     * Number of check calls made so far, reported in the final log line.
     */
    private static int checks;
    private static int scale;
    private static boolean started;
    /**
     * True while a screenshot is being written; tick returns early, so numbering pauses until the
     * grab callback clears it.
     */
    private static boolean pending;
    /**
     * HUD visibility when the tour began, compared at tick 125 and restored at tick 195.
     */
    private static boolean hidden;
    private static JsonObject before;
    private static StopwatchScreen screen;
    /**
     * Engine millis read right after the UI pause click at tick 40, which must be unchanged at
     * tick 50.
     */
    private static long paused;
    private static String clipboard;

    public static void init() {
        // Both conditions must hold, so a normal launch never registers the listener.
        if (!Boolean.getBoolean("zalvidor.stopwatchChecks")
                || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevStopwatchChecks::tick);
    }

    private static void check(boolean value, String message) {
        checks++;
        if (!value) throw new IllegalStateException(message);
    }

    /**
     * Searches the runtime class first and then each superclass, so private inherited fields are
     * reachable; a field in a subclass shadows one of the same name higher up. Throws
     * NoSuchFieldException if no class in the chain declares it.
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
     * Uses the same class-chain search as field; Field.set unboxes wrapper values such as Integer
     * for primitive fields.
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
     * Reads the screen's private hits list and calls each hit's key accessor. The checks treat an
     * absent key as a control that is not offered, as with the lap button while paused.
     */
    private static boolean has(CompanionScreen screen, String key) throws Exception {
        for (Object hit : (List<?>) field(screen, "hits")) {
            Method method = hit.getClass().getDeclaredMethod("key");
            method.setAccessible(true);
            if (method.invoke(hit).equals(key)) return true;
        }
        return false;
    }

    /**
     * Clicks the centre of the first hit whose key matches, converting its box to screen pixels
     * with the screen's scale. For example, x=10, y=20, w=40, h=10 at scale 2 clicks (60, 50).
     * Throws if no hit has that key.
     */
    private static void click(CompanionScreen screen, String key) throws Exception {
        for (Object hit : (List<?>) field(screen, "hits")) {
            Class<?> type = hit.getClass();
            Method k = type.getDeclaredMethod("key");
            k.setAccessible(true);
            if (!k.invoke(hit).equals(key)) continue;
            float[] value = new float[4];
            String[] names = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) {
                Method m = type.getDeclaredMethod(names[i]);
                m.setAccessible(true);
                value[i] = (float) m.invoke(hit);
            }
            float currentScale = (float) field(screen, "scale");
            screen.mouseClicked(new MouseButtonEvent((value[0] + value[2] / 2f) * currentScale, (value[1] + value[3] / 2f) * currentScale, new MouseButtonInfo(1, 0)), false);
            return;
        }
        throw new IllegalStateException("Missing action " + key);
    }

    /**
     * Passes only when the action throws IllegalArgumentException; returning normally fails the
     * check, and any other exception propagates to the caller.
     */
    private static void reject(Runnable action, String message) {
        boolean bad = false;
        try { action.run(); } catch (IllegalArgumentException expected) { bad = true; }
        check(bad, message);
    }

    /**
     * The engine reads time from the AtomicLong, so every reading is set by hand in nanoseconds
     * and converted to whole milliseconds.
     */
    private static void fixtures() {
        AtomicLong clock = new AtomicLong();
        StopwatchEngine e = new StopwatchEngine(clock::get);
        check(!e.snapshot().started() && !e.snapshot().running(), "Initial ready");
        // Compares identity, so the idle engine must return the same snapshot object each time.
        check(e.snapshot() == e.snapshot(), "Idle snapshot reused");
        reject(e::pauseOrResume, "Empty pause rejected");
        reject(() -> e.lap("Lap"), "Empty lap rejected");
        reject(() -> e.start("\n"), "Blank name");
        reject(() -> e.start("x".repeat(33)), "Name bound");
        reject(() -> e.start("x\ny"), "Control character");
        e.start("Farm experiment");
        reject(() -> e.start("Other"), "Double start rejected");
        // 1,234,567,890 ns truncates to 1234 ms, which is both the split and the total since the
        // start at 0.
        clock.set(1_234_567_890L);
        StopwatchEngine.Lap lap = e.lap("Before changes");
        check(lap.splitMillis() == 1234L && lap.totalMillis() == 1234L, "Lap exact millis");
        reject(() -> e.lap("Double"), "Same instant lap rejected");
        e.pauseOrResume();
        long paused = e.snapshot().millis();
        StopwatchEngine.Snapshot snap = e.snapshot();
        // Two minutes elapse while paused and must not change the reading or the snapshot object.
        clock.addAndGet(120_000_000_000L);
        check(e.snapshot().millis() == paused && e.snapshot() == snap, "Paused excludes time and reuses snapshot");
        reject(() -> e.lap("Paused"), "Paused lap rejected");
        e.pauseOrResume();
        clock.addAndGet(2_000_000_000L);
        lap = e.lap("After changes");
        // Resumed for 2 s, so the split is 2000 ms and the total is 1234 + 2000 = 3234 ms.
        check(lap.splitMillis() == 2_000L && lap.totalMillis() == 3_234L, "Pause excluded from lap");
        // The snapshot taken before the second lap must still show one lap.
        check(snap.laps().size() == 1 && e.snapshot().laps().size() == 2, "Immutable prior laps");
        // The loop adds 30 laps (i from 2 to 31) to the existing 2, which reaches the 32 limit.
        for (int i = 2; i < 32; i++) {
            clock.addAndGet(1_000_000_000L);
            e.lap("Checkpoint " + i);
        }
        check(e.snapshot().laps().size() == 32, "32 lap limit");
        reject(() -> e.lap("Overflow"), "Lap overflow rejected");
        check(e.report().contains("Farm experiment") && e.report().contains("Before changes") && !e.report().contains("C:\\"), "Explicit report shape");
        e.reset();
        check(!e.snapshot().started() && e.snapshot().laps().isEmpty(), "Reset clears run");
        // 65,400 ms formats as 1:05.4, and 3,661,200 ms as 1:01:01.2, with hours shown only when
        // non-zero.
        check(StopwatchEngine.format(0L) .equals("0:00.0") && StopwatchEngine.format(65_400L) .equals("1:05.4") && StopwatchEngine.format(3_661_200L) .equals("1:01:01.2"), "Time formats");
        clock.set(Long.MAX_VALUE - 1_000_000_000L);
        e.start("Wrap");
        // Adding 2 s near Long.MAX_VALUE wraps the clock negative, and the engine must still
        // report 2000 ms elapsed.
        clock.addAndGet(2_000_000_000L);
        check(e.snapshot().millis() == 2_000L, "Monotonic wrap");
        e.reset();
        clock.set(0);
        e.start("Backwards");
        // A reading earlier than the start must give 0, not a negative time.
        clock.set(-1);
        check(e.snapshot().millis() == 0L, "Backwards clock guarded");
        e.reset();
        clock.set(0);
        e.start("Limit");
        // 691,200,000,000,000 ns is eight days; the reading must clamp to 604,800,000 ms (seven
        // days) and stop running.
        clock.set(691_200_000_000_000L);
        check(!e.snapshot().running() && e.snapshot().millis() == 604_800_000L, "Seven-day clamp");
        e.pauseOrResume();
        check(!e.snapshot().running(), "Limit cannot resume");
    }

    /**
     * Sets pending before the grab; the callback clears it, so later steps wait until the file is
     * written.
     */
    private static void shot(Minecraft client, String name) {
        pending = true;
        Screenshot.grab(client.gameDirectory, "goon-stopwatch-0192-" + name + ".png", client.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }

    /**
     * Points slot_1 of the quick_wheel module at the given destination, then opens the wheel;
     * orElseThrow fails the tour if the module or setting is missing.
     */
    private static void wheel(Minecraft client, String choice) {
        Module wheel = ModuleManager.all().stream().filter(m -> m.id().equals("quick_wheel")).findFirst().orElseThrow();
        ((ModeSetting) wheel.settings().stream().filter(s -> s.id().equals("slot_1")).findFirst().orElseThrow()).set(choice);
        client.gui.setScreen(new QuickWheelScreen(null, -1));
    }

    /**
     * Sends two key presses to whichever screen is open; the following checks expect them to open
     * the slot_1 destination.
     */
    private static void choose(Minecraft client) {
        client.gui.screen().keyPressed(new KeyEvent(30, 0, 0));
        client.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
    }

    private static void tick(Minecraft client) {
        // Waits for loading to finish, for no overlay, and for any pending screenshot.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending) return;
        // The world is required only to begin; after started is set, ticks continue, which the
        // steps after the disconnect at tick 145 depend on.
        if (!started && (client.level == null || client.player == null)) return;
        started = true;
        tick++;
        // Marks input as received each tick, so the frame-rate limit tracker sees the scripted
        // session as active.
        client.getFramerateLimitTracker().onInputReceived();
        try {
            // Saves everything restored at tick 195 before changing it, then runs the engine
            // fixtures and checks that the settings rows are cached. The cache must be rebuilt
            // when the search, group or page field changes.
            if (tick == 15) {
                before = ConfigManager.capture();
                scale = client.options.guiScale().get();
                hidden = client.gui.hud.isHidden();
                clipboard = client.keyboardHandler.getClipboard();
                fixtures();
                StudioScreen studio = new StudioScreen(null, StudioScreen.Page.MAIN);
                Method method = StudioScreen.class.getDeclaredMethod("settingList");
                method.setAccessible(true);
                List<?> rows = (List<?>) method.invoke(studio);
                check(rows == method.invoke(studio), "Settings rows cached");
                set(studio, "search", "stopwatch");
                List<?> found = (List<?>) method.invoke(studio);
                check(found.size() == 1 && found != rows, "Settings search invalidates cache");
                set(studio, "search", "");
                set(studio, "group", 1);
                check(((List<?>) method.invoke(studio)).size() == 2, "Group invalidates cache");
                set(studio, "page", StudioScreen.Page.INTERFACE);
                check(method.invoke(studio) != found, "Page invalidates cache");
                client.options.guiScale().set(2);
                client.resizeGui();
                screen = new StopwatchScreen(null);
                client.gui.setScreen(screen);
            }
            // Starting from the screen must also enable the stopwatch HUD module.
            if (tick == 30) {
                click(screen, "start");
                check(SessionStopwatch.engine().snapshot().running(), "UI start");
                check(ModuleManager.all().stream().filter(m -> m.id().equals("session_stopwatch")).findFirst().orElseThrow().isEnabled(), "Start enables HUD");
            }
            // Five ticks after the start, the open menu must not have stopped the clock.
            if (tick == 35) {
                check(SessionStopwatch.engine().snapshot().millis() > 0L, "Menus count real time");
                click(screen, "lap");
            }
            if (tick == 40) {
                click(screen, "pause");
                paused = SessionStopwatch.engine().snapshot().millis();
            }
            // Ten ticks after the pause, the reading must be exact, and the lap control must be
            // absent; the second pause click resumes.
            if (tick == 50) {
                check(SessionStopwatch.engine().snapshot().millis() == paused, "UI pause stable");
                check(!has(screen, "lap"), "Paused lap disabled");
                click(screen, "pause");
            }
            // Seven direct laps plus the one at tick 35 give the eight checked at tick 95.
            if (tick == 55 || tick == 60 || tick == 65 || tick == 70 || tick == 75 || tick == 80 || tick == 85) {
                SessionStopwatch.engine().lap("Checkpoint " + tick);
            }
            if (tick == 95) {
                check(SessionStopwatch.engine().snapshot().laps().size() == 8, "Eight real laps");
                click(screen, "copy");
                // The copied report must include the run name and the last lap.
                check(client.keyboardHandler.getClipboard().contains("Farm test") && client.keyboardHandler.getClipboard().contains("Checkpoint 85"), "UI report clipboard");
                shot(client, "scale2");
            }
            // A scroll at the screen origin falls outside the lap list and is ignored; one at
            // panel offset (80, 250), scaled to pixels, must scroll it. The gui scale then changes
            // to 4 for the next screenshot.
            if (tick == 100) {
                float s = (float) field(screen, "scale");
                float x = (float) field(screen, "x");
                float y = (float) field(screen, "y");
                screen.mouseScrolled(0, 0, 0, -100);
                check((float) field(screen, "scroll") == 0f, "Outside scroll ignored");
                screen.mouseScrolled((x + 80f) * s, (y + 250f) * s, 0, -100);
                check((float) field(screen, "scroll") > 0f, "Lap scrolling");
                client.options.guiScale().set(4);
                client.resizeGui();
            }
            // A single reset click only arms confirmation, so the run must survive it.
            if (tick == 110) {
                shot(client, "scale4");
                click(screen, "reset");
                check(SessionStopwatch.engine().snapshot().started(), "Reset requires confirmation");
            }
            // Copy clears the armed reset, and the following reset click arms it again.
            if (tick == 115) {
                click(screen, "copy");
                check(!(boolean) field(screen, "confirmReset"), "Copy disarms reset");
                click(screen, "reset");
            }
            // The second consecutive click confirms, and a new run name is set for the start at
            // tick 125.
            if (tick == 120) {
                click(screen, "reset");
                check(!SessionStopwatch.engine().snapshot().started(), "Confirmed reset");
                set(screen, "name", "Second run");
            }
            // Closing the screen must leave HUD visibility as it was at the start.
            if (tick == 125) {
                click(screen, "start");
                screen.onClose();
                check(client.gui.hud.isHidden() == hidden, "Stopwatch restores HUD");
                wheel(client, "Stopwatch");
            }
            if (tick == 130) {
                choose(client);
                check(client.gui.screen() instanceof StopwatchScreen, "Wheel stopwatch destination");
                wheel(client, "Sound Inspector");
            }
            if (tick == 135) {
                choose(client);
                check(client.gui.screen() instanceof SoundInspectorScreen, "Wheel inspector destination");
                client.gui.setScreen(null);
                shot(client, "hud");
            }
            // Opens the stopwatch over the title screen after leaving the world; ticks continue
            // because started is already set.
            if (tick == 145) {
                client.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                screen = new StopwatchScreen(new GoonTitleScreen());
                client.gui.setScreen(screen);
            }
            // Twenty ticks after the disconnect, the run must be cleared, and starting without a
            // world must be refused both by the static start and by the screen's controls.
            if (tick == 165) {
                check(!SessionStopwatch.engine().snapshot().started() && SessionStopwatch.engine().snapshot().laps().isEmpty(), "Disconnect clears run");
                reject(() -> SessionStopwatch.start("No world"), "No-world start rejected");
                check(!has(screen, "start") && !has(screen, "lap"), "No-world controls disabled");
                shot(client, "no-world");
                for (HudModule hud : ModuleManager.hudModules()) hud.setEnabled(true);
                client.gui.setScreen(new HudEditorScreen(null));
            }
            // Pins the registry to 87 modules, 44 of them HUD modules.
            if (tick == 180) {
                check(ModuleManager.all().size() == 87 && ModuleManager.hudModules().size() == 44, "87 modules/44 HUDs");
                shot(client, "all-hud-no-world");
            }
            // Restores the saved config, scale, clipboard and HUD visibility before stopping the
            // client; toggle runs only when the visibility differs.
            if (tick == 195) {
                client.gui.setScreen(null);
                ConfigManager.apply(before, true, false);
                ConfigManager.save();
                client.options.guiScale().set(scale);
                client.resizeGui();
                client.keyboardHandler.setClipboard(clipboard);
                if (client.gui.hud.isHidden() != hidden) client.gui.hud.toggle();
                Goon.LOGGER.info("STOPWATCH CHECKS PASSED: {} assertions; clock/laps/cache/limits/export/UI/scroll/confirmation/wheel/scales/disconnect/all44HUDs.", checks);
                client.stop();
            }
        } catch (Exception error) {
            throw new IllegalStateException("Stopwatch tour failed at " + tick, error);
        }
    }
}
