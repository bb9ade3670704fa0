/*
 * Runs a scripted end-to-end check of trip code sharing, hooked to the end of each client tick
 * only when the system property is set in a development environment. Each call to tick waits for a
 * loaded game, counts the ticks that pass, and runs fixed steps at set tick numbers: codec and
 * store fixtures first, then reflective clicks and key presses on the planner and exchange
 * screens, screenshots, a disconnect, and finally restoring the captured user state and stopping
 * the client. Static fields carry the fixtures, the captured settings and the open screens from
 * one step to the next. Any failed check throws, which restores the clipboard and rethrows with
 * the tick number.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.expedition.TripExchange;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.TripExchangeScreen;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Opt-in development integration checks for the Trip Exchange. Runs the
 * share/copy/paste/save/missing/Done paths at GUI scales 2 and 4,
 * keyboard navigation, long task scrolling, live and no-world clipboard imports,
 * persisted copies, user setting/HUD/GUI/clipboard restoration, and screenshots.
 */
public final class DevTripChecks {
    /**
     * ticks counts only ticks that pass the guards in tick, so each step's number is relative to
     * the first eligible tick; checks feeds the final log; scale keeps the user's GUI scale for
     * restoring.
     */
    private static int ticks, checks, scale;
    /**
     * started latches once a world has been seen so steps keep running after the disconnect;
     * pending pauses all steps while a screenshot is being written; hidden keeps the original HUD
     * state.
     */
    private static boolean started, pending, hidden;
    /**
     * clipboard and before are captured at tick 20 and put back at tick 170, and clipboard is also
     * put back when a step fails.
     */
    private static String clipboard;
    private static JsonObject before;
    /**
     * Created by fixtures and shared by every later step; screen is reassigned whenever a new
     * exchange screen opens.
     */
    private static ExpeditionStore store;
    private static ExpeditionPlan outgoing;
    private static ExpeditionScreen planner;
    private static TripExchangeScreen screen;

    private DevTripChecks() {
    }

    public static void init() {
        if (Boolean.getBoolean("zalvidor.tripChecks")
                && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            ClientTickEvents.END_CLIENT_TICK.register(DevTripChecks::tick);
        }
    }

    /**
     * The counter goes up before the test, so a failing assertion is counted too.
     */
    private static void check(boolean ok, String message) {
        checks++;
        if (!ok) throw new IllegalStateException(message);
    }

    /**
     * Looks only at fields declared on the runtime class itself, so an inherited field throws
     * NoSuchFieldException and aborts the run.
     */
    private static Object field(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    private static void set(Object object, String name, Object value) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(object, value);
    }

    /**
     * Wraps arbitrary JSON in the same prefix and unpadded URL-safe Base64 as the codec, so edited
     * payloads can be fed back to decode.
     */
    private static String code(String json) {
        return "GOON-TRIP1:" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Passes only when decode throws IllegalArgumentException; a successful decode fails the
     * check, and any other exception type aborts the run.
     */
    private static void reject(String value) {
        boolean failed = false;
        try {
            TripExchange.decode(value);
        } catch (IllegalArgumentException e) {
            failed = true;
        }
        check(failed, "Malformed code accepted");
    }

    /**
     * Tests the codec, copy naming, missing-supply reports and store failures without any screen;
     * must run before the screen steps because it creates store and outgoing.
     */
    private static void fixtures() throws Exception {
        ExpeditionPlan.Task task = new ExpeditionPlan.Task("Bring spare tools", true);
        outgoing = new ExpeditionPlan(UUID.randomUUID().toString(), "Friends' mining trip",
                List.of(new ExpeditionPlan.Supply("minecraft:torch", 64),
                        new ExpeditionPlan.Supply("minecraft:cooked_beef", 32)),
                List.of(task), new ExpeditionPlan.Destination("private-server.example",
                "Secret base", "minecraft:overworld", 12345, 80, -6789));
        String encoded = TripExchange.encode(outgoing);
        // Strips the prefix and decodes the payload back to JSON text so later checks can search
        // it and edit it by string replacement.
        String json = new String(Base64.getUrlDecoder().decode(encoded.substring("GOON-TRIP1:".length())),
                StandardCharsets.UTF_8);
        check(encoded.length() < 24 * 1024, "Code length");
        // The destination fields, the plan id and the task completion flag must all be absent from
        // the exported text.
        check(!json.contains("private-server") && !json.contains("Secret base")
                && !json.contains("12345") && !json.contains(outgoing.id())
                && !json.contains("done"), "Private destination/identity exported");

        ExpeditionPlan decoded = TripExchange.decode(encoded);
        check(decoded.name().equals(outgoing.name()) && decoded.supplies().equals(outgoing.supplies()),
                "Roundtrip rows");
        // An import gets no destination, tasks reset to not done and a new id.
        check(decoded.destination() == null && !decoded.tasks().getFirst().done()
                && !decoded.id().equals(outgoing.id()), "Import preserved private identity/completion");

        // A name clash with outgoing adds " (2)"; with both the original and that copy present,
        // the next copy gets " (3)".
        ExpeditionPlan copy = TripExchange.freshCopy(decoded, List.of(outgoing));
        check(copy.name().equals(outgoing.name() + " (2)") && !copy.id().equals(decoded.id()),
                "Collision overwrote name/identity");
        ExpeditionPlan third = TripExchange.freshCopy(decoded, List.of(outgoing, copy));
        check(third.name().endsWith(" (3)"), "Repeated collision");
        // 46 letters plus a two-unit surrogate pair make a 48-unit name, so adding " (2)" forces
        // shortening to 48 while keeping the suffix.
        ExpeditionPlan longName = new ExpeditionPlan(UUID.randomUUID().toString(),
                "a".repeat(46) + "\uD83D\uDE00", List.of(), List.of(), null);
        ExpeditionPlan shortened = TripExchange.freshCopy(longName, List.of(longName));
        check(shortened.name().length() <= 48 && shortened.name().endsWith(" (2)"),
                "Unicode name truncation");

        // Torch target 64 with 10 carried must report 54; beef has 40 carried against 32 needed,
        // so it must not appear.
        String missing = TripExchange.missing(outgoing, new ExpeditionInventory.Snapshot(true,
                Map.of("minecraft:torch", 10, "minecraft:cooked_beef", 40)));
        check(missing.contains("54 × minecraft:torch")
                && !missing.contains("minecraft:cooked_beef") && !missing.contains("Secret base"),
                "Missing counts");
        check(TripExchange.missing(outgoing, new ExpeditionInventory.Snapshot(true,
                Map.of("minecraft:torch", 64, "minecraft:cooked_beef", 32))).contains("All carried"),
                "Ready report");
        boolean unavailable = false;
        try {
            // A snapshot whose flag is false stands for no world, and the report must throw rather
            // than guess counts.
            TripExchange.missing(outgoing, new ExpeditionInventory.Snapshot(false, Map.of()));
        } catch (IllegalArgumentException e) {
            unavailable = true;
        }
        check(unavailable, "No-world missing counts invented");

        // Each input below must be refused by decode: empty text, a wrong prefix, a bad Base64
        // character, more than 24 KiB, then edited payloads.
        reject("");
        reject("other:" + encoded);
        reject("GOON-TRIP1:%bad");
        reject("x".repeat(24 * 1024 + 1));
        // These edits rely on the exact serialized spelling; if the codec changes key order or
        // spacing, replace changes nothing, the unedited JSON decodes, and the check fails.
        reject(code(json.replace("\"version\":1", "\"version\":2")));
        reject(code(json.replace("\"target\":64", "\"target\":0")));
        reject(code(json.replace("\"target\":64", "\"target\":1.5")));
        reject(code(json.replace("\"name\":", "\"destination\":{},\"name\":")));
        reject(code(json.replace("\"tasks\":[\"Bring spare tools\"]", "\"tasks\":[true]")));
        // Nesting 100 arrays deep must be refused.
        reject(code("[".repeat(100) + "]".repeat(100)));
        reject("GOON-TRIP1:" + Base64.getUrlEncoder().encodeToString(new byte[] {-61, 40}));
        reject(code(json + " false"));
        reject(code("null"));
        // A target of 4097 must be refused, as must an unknown key.
        reject(code(json.replace("\"target\":64", "\"target\":4097")));
        reject(code(json.replace("\"name\":", "\"unknown\":0,\"name\":")));
        // A store already holding 32 plans must refuse another copy.
        ArrayList<ExpeditionPlan> full = new ArrayList<>();
        for (int i = 0; i < 32; i++)
            full.add(new ExpeditionPlan(UUID.randomUUID().toString(), "Plan " + i, List.of(), List.of(), null));
        boolean limit = false;
        try {
            TripExchange.freshCopy(decoded, full);
        } catch (IllegalArgumentException e) {
            limit = true;
        }
        check(limit, "Full store import accepted");
        // Turns the beef row into a second torch row, so the payload lists the same item twice and
        // must be refused.
        String duplicate = json.replace("{\"item\":\"minecraft:cooked_beef\",\"target\":32}",
                "{\"item\":\"minecraft:torch\",\"target\":32}");
        reject(code(duplicate));
        ArrayList<ExpeditionPlan.Task> rows = new ArrayList<>();
        // 48 tasks must survive an encode/decode round trip intact.
        for (int i = 0; i < 48; i++) rows.add(new ExpeditionPlan.Task("Manual check " + i, false));
        ExpeditionPlan large = new ExpeditionPlan(UUID.randomUUID().toString(), "Long list",
                List.of(), rows, null);
        check(TripExchange.decode(TripExchange.encode(large)).tasks().size() == 48, "Full row capacity");

        // nanoTime gives each run its own directory, so stores from earlier runs are never reused.
        var root = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("trip-fixtures-" + System.nanoTime());
        Files.createDirectories(root);
        store = new ExpeditionStore(root.resolve("plans.json"));
        check(store.save(outgoing), "Fixture save");
        var blocked = root.resolve("blocked.json");
        // A directory sitting where the store file should be makes the store unwritable; save must
        // fail and leave the directory in place.
        Files.createDirectory(blocked);
        ExpeditionStore damaged = new ExpeditionStore(blocked);
        check(!damaged.writable() && !damaged.save(decoded) && Files.isDirectory(blocked),
                "Unreadable store replaced");
        // The first save succeeds so the store holds one plan; swapping the file for a directory
        // makes the next save fail, and memory must still hold one plan.
        ExpeditionStore failing = new ExpeditionStore(root.resolve("failed.json"));
        check(failing.save(outgoing), "Write failure setup");
        Files.delete(root.resolve("failed.json"));
        Files.createDirectory(root.resolve("failed.json"));
        check(!failing.save(decoded) && failing.plans().size() == 1
                && Files.isDirectory(root.resolve("failed.json")), "Failed save changed memory/original");
    }

    /**
     * Scans the screen's private hits list, calling each entry's key accessor reflectively; null
     * means the action is not laid out, which several checks use to prove a button is absent.
     */
    private static Object hit(Object target, String key) throws Exception {
        for (Object h : (List<?>) field(target, "hits")) {
            var m = h.getClass().getDeclaredMethod("key");
            m.setAccessible(true);
            if (m.invoke(h).equals(key)) return h;
        }
        return null;
    }

    /**
     * Reads the hit box reflectively and clicks its centre with the screen's own mouseClicked.
     */
    private static void click(Object target, String key) throws Exception {
        Object h = hit(target, key);
        check(h != null, "Missing action " + key);
        var cls = h.getClass();
        float[] a = new float[4];
        // Planner hits hold corner coordinates, exchange hits hold position and size.
        String[] names = target instanceof TripExchangeScreen ? new String[] {"x", "y", "w", "h"}
                : new String[] {"x1", "y1", "x2", "y2"};
        for (int i = 0; i < 4; i++) {
            var m = cls.getDeclaredMethod(names[i]);
            m.setAccessible(true);
            a[i] = (float) m.invoke(h);
        }
        // Exchange hits store width/height; convert them to corner coordinates.
        if (target instanceof TripExchangeScreen) {
            a[2] += a[0];
            a[3] += a[1];
        }
        // Hit boxes are in the screen's scaled units, so the centre is multiplied by its scale
        // field: a box from 10 to 30 at scale 2 is clicked at 40.
        float s = (float) field(target, "scale");
        ((net.minecraft.client.gui.screens.Screen) target).mouseClicked(new MouseButtonEvent(
                (a[0] + a[2]) * .5 * s, (a[1] + a[3]) * .5 * s, new MouseButtonInfo(1, 0)), false);
    }

    /**
     * Presses key code 43 up to ten times until the focus field equals key, then presses code 40
     * on it; an action more than ten presses away fails the run.
     */
    private static void keyboard(String key) throws Exception {
        for (int i = 0; i < 10; i++) {
            screen.keyPressed(new KeyEvent(43, 0, 0));
            if (field(screen, "focus").equals(key)) {
                screen.keyPressed(new KeyEvent(40, 0, 0));
                return;
            }
        }
        throw new IllegalStateException("Keyboard action missing " + key);
    }

    /**
     * pending makes tick return early until the callback clears it, so no step runs while the
     * image is still being written.
     */
    private static void shot(Minecraft mc, String name) {
        pending = true;
        Screenshot.grab(mc.gameDirectory, "goon-trip-0188-" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }

    private static void paste(Minecraft mc, ExpeditionPlan plan) throws Exception {
        mc.keyboardHandler.setClipboard(TripExchange.encode(plan));
        click(screen, "paste");
    }

    /**
     * Before the first step a player and level are required; after that only load state, overlay
     * and pending are checked, so steps continue on the title screen after the disconnect.
     */
    private static void tick(Minecraft mc) {
        if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending
                || !started && (mc.player == null || mc.level == null)) return;
        started = true;
        ticks++;
        mc.getFramerateLimitTracker().onInputReceived();
        try {
            // Captures user state before fixtures and the scale change, then opens a planner at
            // scale 2 over the fixture store.
            if (ticks == 20) {
                before = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                hidden = mc.gui.hud.isHidden();
                clipboard = mc.keyboardHandler.getClipboard();
                fixtures();
                mc.options.guiScale().set(2);
                mc.resizeGui();
                planner = new ExpeditionScreen(null, store, false);
                mc.gui.setScreen(planner);
            }
            // Renames the draft through its private field without saving; share must open the
            // exchange while the store still holds the original name.
            if (ticks == 35) {
                set(planner, "name", "Unsaved trip title");
                click(planner, "share");
                check(mc.gui.screen() instanceof TripExchangeScreen, "Planner share navigation");
                screen = (TripExchangeScreen) mc.gui.screen();
                check(store.plans().size() == 1
                        && store.plans().getFirst().name().equals(outgoing.name()),
                        "Share saved dirty draft");
            }
            // Copy must export the unsaved draft name; pasting outgoing must only preview, leaving
            // one stored plan and no save action right after the paste.
            if (ticks == 45) {
                click(screen, "copy");
                check(TripExchange.decode(mc.keyboardHandler.getClipboard()).name()
                        .equals("Unsaved trip title"), "Copied wrong draft");
                paste(mc, outgoing);
                check(store.plans().size() == 1 && hit(screen, "save") == null,
                        "Preview changed store or used stale hits");
            }
            // The pasted name clashes with outgoing, so saving by keyboard must add a " (2)" copy
            // with no destination and tasks not done.
            if (ticks == 55) {
                shot(mc, "preview-scale2");
                keyboard("save");
                check(store.plans().size() == 2
                        && store.plans().getLast().name().endsWith(" (2)"), "Save copy overwrite");
                check(store.plans().getLast().destination() == null
                        && !store.plans().getLast().tasks().getFirst().done(), "Saved private state");
            }
            // After saving, save must be gone; missing must copy a report titled with the draft
            // name, and invalid clipboard text must drop the earlier preview.
            if (ticks == 65) {
                check(hit(screen, "save") == null, "Duplicate save available");
                click(screen, "missing");
                check(mc.keyboardHandler.getClipboard().contains(
                        "Missing supplies — Unsaved trip title"), "Live missing action");
                mc.keyboardHandler.setClipboard("not a trip");
                click(screen, "paste");
                check(field(screen, "preview") == null, "Invalid paste retained old preview");
            }
            // A supply with an unknown item id must set the invalid flag and keep save hidden.
            if (ticks == 75) {
                check(hit(screen, "save") == null && store.plans().size() == 2,
                        "Bad code import enabled");
                ExpeditionPlan bad = new ExpeditionPlan(UUID.randomUUID().toString(), "Unavailable",
                        List.of(new ExpeditionPlan.Supply("missing:item", 1)), List.of(), null);
                paste(mc, bad);
                check((boolean) field(screen, "invalid"), "Unknown ID accepted");
            }
            // Done must return to the same planner with its unsaved name and the HUD still hidden.
            if (ticks == 85) {
                check(hit(screen, "save") == null, "Unknown import enabled");
                click(screen, "done");
                check(mc.gui.screen() == planner
                        && field(planner, "name").equals("Unsaved trip title")
                        && mc.gui.hud.isHidden(), "Parent draft/HUD restore");
            }
            if (ticks == 95) shot(mc, "planner-scale2");
            if (ticks == 100) {
                click(planner, "share");
                screen = (TripExchangeScreen) mc.gui.screen();
            }
            // 48 tasks, the last one long, are pasted and the scale raised to 4; at tick 110 more
            // than 48 rows means the long text wrapped instead of being cut.
            if (ticks == 105) {
                ArrayList<ExpeditionPlan.Task> tasks = new ArrayList<>();
                for (int i = 0; i < 48; i++)
                    tasks.add(new ExpeditionPlan.Task(i == 47
                            ? "Remember to bring spare tools and food for every friend before exploring the long abandoned mine"
                            : "Prepare supply cache " + (i + 1), false));
                paste(mc, new ExpeditionPlan(UUID.randomUUID().toString(), "Long friend's checklist",
                        List.of(), tasks, null));
                mc.options.guiScale().set(4);
                mc.resizeGui();
            }
            if (ticks == 110) {
                check(((java.util.List<?>) field(screen, "rows")).size() > 48,
                        "Long task text was truncated");
                // Key code 81 must move scroll above zero; a wheel event at the origin sets a
                // baseline, and one inside the panel must scroll further.
                screen.keyPressed(new KeyEvent(81, 0, 0));
                check((float) field(screen, "scroll") > 0f, "Keyboard scroll");
                float s = (float) field(screen, "scale"), xx = (float) field(screen, "x"),
                        yy = (float) field(screen, "y");
                screen.mouseScrolled(0.0, 0.0, 0.0, -100.0);
                float old = (float) field(screen, "scroll");
                screen.mouseScrolled((xx + 400f) * s, (yy + 200f) * s, 0.0, -100.0);
                check((float) field(screen, "scroll") > old, "List scroll");
            }
            // After the disconnect the exchange opens with a title-screen parent and no world.
            if (ticks == 120) {
                shot(mc, "long-scale4");
                mc.gui.setScreen(null);
                mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                screen = new TripExchangeScreen(new GoonTitleScreen(), store, outgoing);
                mc.gui.setScreen(screen);
            }
            // With no level the missing action must not be offered, but pasting still works.
            if (ticks == 135) {
                check(mc.level == null && hit(screen, "missing") == null, "No-world missing enabled");
                paste(mc, outgoing);
            }
            if (ticks == 145) {
                shot(mc, "no-world-scale4");
                // Saving by keyboard without a world must add a third plan.
                keyboard("save");
                check(store.plans().size() == 3, "No-world keyboard import");
            }
            if (ticks == 155) {
                keyboard("done");
                check(mc.gui.screen() instanceof GoonTitleScreen, "Title return");
                // A new store read from the same file must see all three plans, proving they were
                // written to disk.
                check(new ExpeditionStore(storePath()).plans().size() == 3,
                        "Persisted copies missing");
            }
            // Restores the captured settings, GUI scale, HUD (toggled only if it differs) and
            // clipboard before logging the assertion count and stopping the client.
            if (ticks == 170) {
                mc.gui.setScreen(null);
                ConfigManager.apply(before, true, false);
                mc.options.guiScale().set(scale);
                mc.resizeGui();
                if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
                mc.keyboardHandler.setClipboard(clipboard);
                Goon.LOGGER.info(
                        "TRIP CHECKS PASSED: {} assertions; codec bounds/privacy/roundtrip, "
                                + "missing supplies, collision copies, dirty draft retention, "
                                + "pointer/keyboard/scroll, persistence/scales2+4/no-world/"
                                + "disconnect.",
                        checks);
                mc.stop();
            }
        } catch (Exception e) {
            if (clipboard != null) mc.keyboardHandler.setClipboard(clipboard);
            throw new IllegalStateException("Trip checks tick " + ticks, e);
        }
    }

    /**
     * Reads the store's private file field so the on-disk data can be reopened independently.
     */
    private static java.nio.file.Path storePath() throws Exception {
        return (java.nio.file.Path) field(store, "file");
    }
}
