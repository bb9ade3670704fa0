/*
 * Runs a scripted tour of the Sound Inspector and Sound Control modules inside a live development
 * client, and throws at the first expectation that does not hold. init hooks tick onto the end of
 * each client tick. tick counts ticks once a world has been joined and runs a fixed step at chosen
 * tick numbers. State captured at tick 15 (config, GUI scale, HUD visibility, category volumes,
 * module and engine handles) lives in static fields that later steps read and the last step
 * restores. Reflection helpers reach private engine and screen state, and work that must run on
 * the sound thread goes through the engine's executor with a three-second wait.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.utility.SoundControl;
import dev.zalvidor.client.modules.utility.SoundInspector;
import dev.zalvidor.client.tools.SoundJournal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import static org.lwjgl.openal.AL10.AL_GAIN;
import static org.lwjgl.openal.AL10.alGetSourcef;
import static org.lwjgl.openal.AL10.alListenerf;

/** Executes the real Sound Inspector and Sound Control workflow during development. */
public final class DevInspectorChecks {
    /**
     * A looped beacon ambient sound serves as the probe whose real OpenAL gain is measured after
     * each override change.
     */
    private static final Identifier ID = Identifier.parse("minecraft:block.beacon.ambient");
    private static final Map<SoundSource, Double> volumes = new EnumMap<>(SoundSource.class);
    /**
     * tick counts only ticks that passed the gates in tick, and checks counts every assertion for
     * the final log line.
     */
    private static int tick, checks, scale;
    /**
     * started latches on the first tick with a world and player, so the tour keeps running after
     * the disconnect step; pending pauses ticking while a screenshot is written.
     */
    private static boolean started, pending, hidden;
    private static JsonObject before;
    private static SoundInspector module;
    private static SoundControl mixer;
    private static SoundEngine engine;
    private static SimpleSoundInstance loop;
    /**
     * Volume the engine computes for the loop with no overrides, with every category at 1 and
     * Sound Control off; expected gains are fractions of it.
     */
    private static float vanilla;
    private static SoundInspectorScreen screen;
    /**
     * Resource reload future started at tick 115 and polled at tick 116.
     */
    private static CompletableFuture<Void> reloaded;

    public static void init() {
        // Both the system property zalvidor.inspectorChecks=true and a Fabric development
        // environment are required, otherwise nothing is registered.
        if (!Boolean.getBoolean("zalvidor.inspectorChecks")
                || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevInspectorChecks::tick);
    }

    /**
     * Every call increments checks; a false condition aborts the tour with the message, which tick
     * then wraps with the current tick number.
     */
    private static void check(boolean condition, String message) {
        checks++;
        if (!condition) throw new IllegalStateException(message);
    }

    private static void near(float actual, float expected, String label) {
        // Absolute tolerance of 0.0005, so 0.2502 against 0.25 passes but 0.251 fails.
        check(Math.abs(actual - expected) < 0.0005f, label + ": " + actual + " vs " + expected);
    }

    private static Object field(Object object, String name) throws Exception {
        // Walks from the runtime class up through its superclasses and returns the first declared
        // field with that name, so a subclass field hides a superclass one of the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) try {
            Field value = type.getDeclaredField(name);
            value.setAccessible(true);
            return value.get(object);
        } catch (NoSuchFieldException ignored) {}
        // Reached only when no class in the hierarchy declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Finds the entry in the screen's private hits list whose key() matches, reads its x, y, w and
     * h accessors, and clicks the centre converted by the screen's scale field; for example x=10,
     * w=20, scale=2 gives a click at x=40. Only the first match is clicked.
     */
    private static void click(CompanionScreen screen, String key) throws Exception {
        for (Object hit : (List<?>) field(screen, "hits")) {
            Class<?> type = hit.getClass();
            Method keyMethod = type.getDeclaredMethod("key");
            keyMethod.setAccessible(true);
            if (!keyMethod.invoke(hit).equals(key)) continue;
            float[] bounds = new float[4];
            String[] names = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) {
                Method value = type.getDeclaredMethod(names[i]);
                value.setAccessible(true);
                bounds[i] = (float) value.invoke(hit);
            }
            float zoom = (float) field(screen, "scale");
            screen.mouseClicked(new MouseButtonEvent((bounds[0] + bounds[2] / 2f) * zoom,
                    (bounds[1] + bounds[3] / 2f) * zoom, new MouseButtonInfo(1, 0)), false);
            return;
        }
        throw new IllegalStateException("Missing action " + key);
    }

    /**
     * Passes only when the action throws IllegalArgumentException; returning normally fails the
     * check, and any other exception escapes to tick.
     */
    private static void reject(Runnable action, String message) {
        boolean accepted = true;
        try { action.run(); } catch (IllegalArgumentException expected) { accepted = false; }
        check(!accepted, message);
    }

    /**
     * Exercises SoundJournal on a clock that only moves when now is advanced by hand, covering
     * idle capture, caching, gain overrides, size bounds, watch expiry, clearing and input length
     * limits.
     */
    private static void fixtures() {
        AtomicLong now = new AtomicLong();
        SoundJournal journal = new SoundJournal(now::get);
        check(!journal.watching() && journal.rows().isEmpty(), "Empty idle journal");
        journal.record("minecraft:test", "BLOCKS");
        check(journal.rows().isEmpty(), "Idle no capture");
        journal.watch();
        journal.record("minecraft:test", "BLOCKS");
        check(journal.rows().size() == 1, "First capture");
        // With nothing recorded in between, rows() is expected to return the same list object.
        check(journal.rows() == journal.rows(), "Cached list identity");
        journal.record("minecraft:test", "BLOCKS");
        // The clock is advanced before reading rows, so the two records are expected to show up as
        // two requests on one row.
        now.addAndGet(250_000_000L);
        check(journal.rows().getFirst().requests() == 2, "Counts playback starts");
        journal.adjust("minecraft:test", 25);
        // An override of 25 replaces the group gain of 0.8 entirely rather than scaling it, giving
        // 0.25.
        near(journal.gain("minecraft:test", 0.8f), 0.25f, "Override replaces group");
        check(journal.rows().getFirst().adjusted(), "Adjustment immediately visible");
        journal.restore("minecraft:test");
        near(journal.gain("minecraft:test", 0.8f), 0.8f, "Group fallback");
        reject(() -> journal.adjust("missing", 50), "Unobserved gain rejected");
        reject(() -> journal.adjust("minecraft:test", 101), "Invalid gain rejected");

        // 180 distinct ids go in and only 128 rows are expected to be kept.
        for (int i = 0; i < 180; i++) journal.record("test:event_" + i, "BLOCKS");
        now.addAndGet(250_000_000L);
        check(journal.rows().size() == 128, "128 event bound");
        // Ids 52 to 67 give 16 overrides; a 17th must be rejected until one is restored.
        for (int i = 52; i < 68; i++) journal.adjust("test:event_" + i, 0);
        check(journal.adjustments() == 16, "16 gain bound");
        reject(() -> journal.adjust("test:event_68", 50), "Gain overflow rejected");
        journal.restore("test:event_52");
        journal.adjust("test:event_68", 50);
        check(journal.adjustments() == 16, "Restored slot reusable");
        // A fresh watch is expected to keep only the 16 overridden ids, each with its request
        // count back at zero.
        journal.watch();
        check(journal.rows().size() == 16 && journal.rows().stream().allMatch(row -> row.requests() == 0),
                "New watch retains labelled earlier overrides");
        now.addAndGet(60_000_000_000L);
        check(!journal.watching(), "Watch auto expires");
        journal.record("test:late", "BLOCKS");
        check(journal.rows().stream().noneMatch(row -> row.id().equals("test:late")), "Expired capture ignored");
        journal.clear();
        check(journal.rows().isEmpty() && journal.adjustments() == 0, "Disconnect clear");
        journal.watch();
        // An id of 257 characters and a category of 33 characters are each expected to be dropped.
        journal.record("x".repeat(257), "BLOCKS");
        check(journal.rows().isEmpty(), "ID length bound");
        journal.record("test:ok", "x".repeat(33));
        check(journal.rows().isEmpty(), "Category length bound");
    }

    /**
     * Runs work on the engine's private executor and blocks the client thread until it finishes; a
     * failure inside work comes back as an ExecutionException, and a timeout after three seconds
     * as a TimeoutException, both caught by tick.
     */
    private static void soundThread(Runnable work) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        ((Executor) field(engine, "executor")).execute(() -> {
            try {
                work.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get(3, TimeUnit.SECONDS);
    }

    /**
     * Reads the gain actually set on the loop's OpenAL source: it finds the loop's channel handle
     * in the engine's private instanceToChannel map and queries AL_GAIN from inside the channel's
     * execute callback.
     */
    private static float gain() throws Exception {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Map<SoundInstance, ChannelAccess.ChannelHandle> handles = (Map) field(engine, "instanceToChannel");
        ChannelAccess.ChannelHandle handle = handles.get(loop);
        // A null handle means the engine no longer tracks the loop, for example because it was
        // stopped or never started.
        check(handle != null, "Loop channel retained");
        CompletableFuture<Float> result = new CompletableFuture<>();
        handle.execute(channel -> {
            try {
                result.complete(alGetSourcef((int) field(channel, "source"), AL_GAIN));
            } catch (Throwable t) { result.completeExceptionally(t); }
        });
        return result.get(3, TimeUnit.SECONDS);
    }

    /**
     * Calls the engine's private calculateVolume for the current loop, giving the volume it would
     * apply before any inspector or mixer change.
     */
    private static float calculated() throws Exception {
        Method volume = SoundEngine.class.getDeclaredMethod("calculateVolume", SoundInstance.class);
        volume.setAccessible(true);
        return (float) volume.invoke(engine, loop);
    }

    /**
     * Creates a looping beacon ambient sound at volume 1 and pitch 1, placed at the player. It
     * replaces loop, so later gain reads follow the newest instance.
     */
    private static void play(Minecraft client) {
        loop = new SimpleSoundInstance(ID, SoundSource.BLOCKS, 1f, 1f, RandomSource.create(), true,
                0, SoundInstance.Attenuation.LINEAR, client.player.getX(), client.player.getY(), client.player.getZ(), false);
        client.getSoundManager().play(loop);
    }

    /**
     * pending stays true until the screenshot callback runs, and tick returns early meanwhile, so
     * later steps never overlap the capture.
     */
    private static void shot(Minecraft client, String name) {
        pending = true;
        Screenshot.grab(client.gameDirectory, "goon-inspector-0192-" + name + ".png",
                client.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }

    private static void tick(Minecraft client) {
        // Waits until loading has finished, no overlay is showing and no screenshot is in flight.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending) return;
        // The world requirement applies only before the first counted tick, so the steps after the
        // disconnect still run.
        if (!started && (client.level == null || client.player == null)) return;
        started = true;
        tick++;
        // Reports input on every tick so the framerate limiter treats the client as active while
        // the tour runs.
        client.getFramerateLimitTracker().onInputReceived();
        try {
            if (tick == 15) {
                before = ConfigManager.capture();
                scale = client.options.guiScale().get();
                hidden = client.gui.hud.isHidden();
                fixtures();
                module = (SoundInspector) ModuleManager.all().stream()
                        .filter(candidate -> candidate.id().equals("sound_inspector")).findFirst().orElseThrow();
                mixer = (SoundControl) ModuleManager.all().stream()
                        .filter(candidate -> candidate.id().equals("sound_control")).findFirst().orElseThrow();
                engine = (SoundEngine) field(client.getSoundManager(), "soundEngine");
                // Listener gain 0 silences output while per-source gains remain measurable.
                soundThread(() -> alListenerf(AL_GAIN, 0f));
                // Saves each category volume and sets it to 1 so the measured gains depend only on
                // the module overrides.
                for (SoundSource source : SoundSource.values()) {
                    volumes.put(source, client.options.getSoundSourceOptionInstance(source).get());
                    client.options.getSoundSourceOptionInstance(source).set(1d);
                }
                check(!module.enabledByDefault(), "Default off");
                client.gui.setScreen(null);
                // Sound Control is turned off before vanilla is measured, so the baseline has no
                // group gain in it.
                mixer.loadEnabled(false);
                SoundInspector.watch();
                play(client);
                vanilla = calculated();
            }
            // Ten ticks after playback starts, the request is expected in the journal; it is then
            // muted and sync pushes the change to the live sound.
            if (tick == 25) {
                check(SoundInspector.journal().rows().stream().anyMatch(row -> row.id().equals(ID.toString())),
                        "Real SoundEngine request captured");
                SoundInspector.journal().adjust(ID.toString(), 0);
                SoundInspector.sync(client);
            }
            if (tick == 35) {
                near(gain(), 0f, "Existing loop muted");
                SoundInspector.journal().adjust(ID.toString(), 25);
                SoundInspector.sync(client);
            }
            if (tick == 45) {
                // An override of 25 gives vanilla * 0.25. Turning on Sound Control with beacons at
                // 50 must not change SoundControl.gain for the id, because the individual override
                // wins; after restore, the 50% group value applies at tick 55.
                near(gain(), vanilla * .25f, "Loop live unmute");
                mixer.loadEnabled(true);
                ((NumberSetting) mixer.settings().stream().filter(setting -> setting.id().equals("beacons"))
                        .findFirst().orElseThrow()).set(50d);
                SoundControl.sync(client);
                near(SoundControl.gain(ID), .25f, "Individual precedence");
                SoundInspector.journal().restore(ID.toString());
                SoundInspector.sync(client);
            }
            if (tick == 55) {
                near(gain(), vanilla * .5f, "Restore group gain");
                // The loop is muted and then restarted, to check that a sound muted from its first
                // tick stays muted.
                SoundInspector.journal().adjust(ID.toString(), 0);
                SoundInspector.sync(client);
                client.getSoundManager().stop(loop);
                play(client);
            }
            if (tick == 65) {
                near(gain(), 0f, "Initially muted loop retained");
                // With the inspector disabled, only the 50% group gain from Sound Control is
                // expected to remain.
                module.loadEnabled(false);
                SoundInspector.sync(client);
            }
            if (tick == 75) {
                near(gain(), vanilla * .5f, "Disabled inspector restores group");
                module.loadEnabled(true);
                SoundInspector.sync(client);
                // Uses GUI scale 2 and opens the inspector screen with no parent, selects the
                // loop's row at tick 85, and applies the 50% action at tick 90.
                client.options.guiScale().set(2);
                client.resizeGui();
                screen = new SoundInspectorScreen(null);
                client.gui.setScreen(screen);
            }
            if (tick == 85) click(screen, "event:" + ID);
            if (tick == 90) {
                click(screen, "gain:50");
                SoundInspector.sync(client);
            }
            if (tick == 92) shot(client, "scale2");
            if (tick == 95) {
                near(gain(), vanilla * .5f, "UI gain action");
                click(screen, "restore");
                check(SoundInspector.journal().adjustments() == 0, "UI restore");
                // Re-watching and recording 25 ids gives the list enough rows to scroll at tick
                // 105.
                SoundInspector.journal().watch();
                SoundInspector.journal().record(ID.toString(), "BLOCKS");
                for (int i = 0; i < 24; i++) {
                    SoundInspector.journal().record("example:long_event_" + i, "BLOCKS");
                }
            }
            if (tick == 105) {
                // A scroll at (0, 0) lies outside the panel and must leave scroll at 0; one at
                // panel offset (60, 180), converted by the screen scale, must move it. A negative
                // vertical amount is expected to increase scroll.
                float zoom = (float) field(screen, "scale"), x = (float) field(screen, "x"), y = (float) field(screen, "y");
                screen.mouseScrolled(0, 0, 0, -100);
                check((float) field(screen, "scroll") == 0f, "Outside scroll ignored");
                screen.mouseScrolled((x + 60f) * zoom, (y + 180f) * zoom, 0, -100);
                check((float) field(screen, "scroll") > 0f, "Inside scroll works");
                client.options.guiScale().set(4);
                client.resizeGui();
            }
            if (tick == 115) {
                shot(client, "scale4");
                // Closing the screen is expected to put the HUD back to the visibility saved at
                // tick 15.
                screen.onClose();
                check(client.gui.hud.isHidden() == hidden, "HUD restored");
                client.getSoundManager().stop(loop);
                // Resource reload starts here, with the loop stopped first; tick 116 waits for it
                // to finish.
                reloaded = client.reloadResourcePacks();
            }
            if (tick == 116) {
                // Decrementing tick holds the counter at 116 across client ticks until the reload
                // completes, so later step numbers count from its completion.
                if (!reloaded.isDone()) {
                    tick--;
                    return;
                }
                reloaded.join();
                // After the reload, the listener is silenced again and a new loop starts with the
                // mute already in place.
                soundThread(() -> alListenerf(AL_GAIN, 0f));
                SoundInspector.journal().adjust(ID.toString(), 0);
                SoundInspector.sync(client);
                play(client);
            }
            if (tick == 130) {
                near(gain(), 0f, "Mute survives resource reload");
                // resetLevels is expected to drop the override, so the loop returns to the 50%
                // group gain.
                SoundInspector.journal().resetLevels();
                SoundInspector.sync(client);
            }
            if (tick == 140) {
                near(gain(), vanilla * .5f, "Reset levels restores loop");
                client.getSoundManager().stop(loop);
                // After the disconnect, the inspector screen opens over the title screen with no
                // world loaded. By tick 160 the journal must be empty, and starting a watch must
                // throw IllegalArgumentException.
                client.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                screen = new SoundInspectorScreen(new GoonTitleScreen());
                client.gui.setScreen(screen);
            }
            if (tick == 160) {
                check(SoundInspector.journal().rows().isEmpty() && SoundInspector.journal().adjustments() == 0,
                        "Disconnect clears history/levels");
                reject(SoundInspector::watch, "No-world capture rejected");
                shot(client, "no-world");
            }
            if (tick == 175) {
                client.gui.setScreen(null);
                // Puts back the saved config, GUI scale and category volumes, re-syncs both
                // modules, restores listener gain to 1, logs the assertion count and stops the
                // client.
                ConfigManager.apply(before, true, false);
                ConfigManager.save();
                client.options.guiScale().set(scale);
                client.resizeGui();
                for (Map.Entry<SoundSource, Double> entry : volumes.entrySet()) {
                    client.options.getSoundSourceOptionInstance(entry.getKey()).set(entry.getValue());
                }
                SoundControl.sync(client);
                SoundInspector.sync(client);
                soundThread(() -> alListenerf(AL_GAIN, 1f));
                Goon.LOGGER.info("SOUND INSPECTOR CHECKS PASSED: {} assertions; bounds/cache/real-playback/loop mute/unmute/group precedence/disable/resource reload/UI/scales/disconnect.", checks);
                client.stop();
            }
        } catch (Exception failure) {
            throw new IllegalStateException("Sound inspector tour failed at " + tick, failure);
        }
    }
}
