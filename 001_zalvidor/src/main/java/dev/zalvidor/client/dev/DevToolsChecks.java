/*
 * Runs a scripted check tour of the measurement tools inside a running development client and then
 * stops the client. Every end-of-tick call advances a shared counter, and fixed tick numbers
 * trigger the steps. At tick 20 it saves the user's config, GUI scale, HUD visibility and
 * clipboard, runs direct assertions on measurement math, JSON parsing, a file-backed store and the
 * inventory, flight and build modules, and then opens a measurement screen. Later ticks click,
 * type, scroll, resize, screenshot and disconnect through that screen, and at tick 140 the saved
 * state is restored. Private reflection helpers read and write private fields and press hit boxes
 * by key, and any exception restores the clipboard and is rethrown with the tick number.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.MeasurementScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.tools.BuildMeasure;
import dev.zalvidor.client.tools.ToolStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DevToolsChecks {
    /**
     * tick counts only the calls that pass the start gate in tick, so the step numbers are
     * relative to the first tick with a world loaded; checks counts every assertion and is logged
     * at the end; scale keeps the user's GUI scale until tick 140.
     */
    private static int tick, checks, scale;
    /**
     * started latches on the first tick that has a level and a player, so the tour keeps running
     * after the tick 80 disconnect; pending holds every step back while a screenshot is being
     * written.
     */
    private static boolean started, pending, hidden;
    private static String clipboard;
    private static JsonObject before;
    private static ToolStore store;
    private static MeasurementScreen screen;

    /**
     * The counter goes up before the test, so a failing assertion is also counted; the exception
     * carries the label up to tick's catch, which adds the tick number.
     */
    private static void check(boolean value, String label) {
        checks++;
        if (!value) throw new IllegalStateException(label);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses so private fields declared in a
        // parent are found too; the first declaring class wins, so a subclass field shadows a
        // parent field of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try { Field field = type.getDeclaredField(name); field.setAccessible(true); return field.get(owner); }
            catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Uses the same hierarchy walk as field but writes the value, so screen and module fields can
     * be driven without public setters.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try { Field field = type.getDeclaredField(name); field.setAccessible(true); field.set(owner, value); return; }
            catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Finds the hit whose key() matches and clicks its centre. Hit boxes are in unscaled
     * units, so with x=10, w=20 and scale=2 the click lands at (10 + 10) * 2 = 40.
     */
    private static void click(CompanionScreen view, String key) throws Exception {
        // Each hit entry is read through its declared no-argument methods key, x, y, w and h; only
        // the first entry whose key matches is clicked.
        for (Object hit : (List<?>) field(view, "hits")) {
            Class<?> type = hit.getClass();
            Method getKey = type.getDeclaredMethod("key"); getKey.setAccessible(true);
            if (!getKey.invoke(hit).equals(key)) continue;
            float[] parts = new float[4]; String[] names = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) { Method method = type.getDeclaredMethod(names[i]); method.setAccessible(true); parts[i] = (float) method.invoke(hit); }
            float scale = (float) field(view, "scale");
            view.mouseClicked(new MouseButtonEvent((parts[0] + parts[2] / 2F) * scale, (parts[1] + parts[3] / 2F) * scale, new MouseButtonInfo(1, 0)), false);
            return;
        }
        // If no hit carries the key, the step fails instead of doing nothing silently, so a
        // renamed or hidden action stops the tour.
        throw new IllegalStateException("Missing action " + key);
    }

    // Only active in a development environment with -Dzalvidor.toolsChecks=true.
    public static void init() {
        if (Boolean.getBoolean("zalvidor.toolsChecks") && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            // The cast chooses the EndTick listener type for the method reference; registration
            // happens only when both the system property and the development-environment test
            // hold.
            ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) DevToolsChecks::tick);
        }
    }

    /**
     * Direct assertions that need a live player and game directory; they also leave store holding
     * 23 rows, which the screen steps at ticks 35 to 55 count on.
     */
    private static void fixtures(Minecraft client) throws Exception {
        BuildMeasure measure = new BuildMeasure(0, 0, 0, 2, 2, 2);
        // Corners are inclusive, so 0 to 2 spans 3 blocks per axis: volume 3*3*3 = 27, shell 27
        // minus the one interior block = 26, area 3*3 = 9.
        check(measure.volume() == 27L && measure.shell() == 26L && measure.area() == 9L && measure.stacks() == 1L, "Inclusive measure math");
        check(new BuildMeasure(2, 2, 2, 0, 0, 0).volume() == 27L && new BuildMeasure(2, 2, 2, 0, 0, 0).shell() == 26L, "Reversed corners");
        check(new BuildMeasure(0, 0, 0, 0, 0, 0).shell() == 1L, "Single block shell");
        // A span from 0 to 4096 on x must be refused with IllegalArgumentException; any other
        // exception type escapes and fails the whole tour.
        boolean rejected = false; try { new BuildMeasure(0, 0, 0, 4096, 0, 0); } catch (IllegalArgumentException exception) { rejected = true; }
        check(rejected, "Measurement range");
        // Each string must make ToolStore.parse throw: a duplicate key, arrays nested 15 deep,
        // trailing text after the object, and an unquoted key.
        reject("{\"x\":1,\"x\":2}"); reject("{\"x\":" + "[".repeat(15) + "0" + "]".repeat(15) + "}"); reject("{} false"); reject("{x:1}");
        // The nanoTime suffix gives each run a fresh directory, so files left by earlier runs
        // cannot change the row counts.
        Path directory = client.gameDirectory.toPath().resolve("tools-fixtures-" + System.nanoTime()); Files.createDirectories(directory);
        Path path = directory.resolve("measure.json"); store = new ToolStore(path, MeasurementScreen::validate);
        check(store.save(ToolStore.entry("Tower", MeasurementScreen.data(measure))), "Save measurement");
        // A second store opened on the same path must read back the one saved row, which shows the
        // save reached disk.
        check(new ToolStore(path, MeasurementScreen::validate).rows().size() == 1, "Measurement persistence");
        JsonObject duplicate = ToolStore.entry("Tower", MeasurementScreen.data(measure));
        check(!store.save(duplicate) && store.rows().size() == 1, "Duplicate retention");
        // A directory placed where the JSON file should be makes the store unreadable; it must
        // report itself not writable and refuse saves.
        Path blocked = directory.resolve("blocked.json"); Files.createDirectory(blocked);
        ToolStore unreadable = new ToolStore(blocked, MeasurementScreen::validate);
        check(!unreadable.writable() && !unreadable.save(duplicate), "Damaged file retained");
        // Adds 22 rows to the single Tower row for 23; the store's error text is added to each
        // label so a failure shows its cause.
        for (int i = 0; i < 22; i++) check(store.save(ToolStore.entry("Saved measure " + i, MeasurementScreen.data(measure))), "Save row " + i + " / " + store.error());
        Path failing = directory.resolve("failed-write.json"); ToolStore guarded = new ToolStore(failing, MeasurementScreen::validate);
        // After one good save the file is swapped for a directory, so the next save must fail
        // while the in-memory row and the directory both remain.
        check(guarded.save(ToolStore.entry("Retain", MeasurementScreen.data(measure))), "Failure setup"); Files.delete(failing); Files.createDirectory(failing);
        check(!guarded.save(ToolStore.entry("Rejected", MeasurementScreen.data(measure))) && guarded.rows().size() == 1 && Files.isDirectory(failing), "Failed replacement retains memory/original");
        Inventory inventory = client.player.getInventory(); ArrayList<ItemStack> original = new ArrayList<>();
        // Copies and clears the first 36 slots so the capacity numbers are predictable; the copies
        // are put back after the checks.
        for (int i = 0; i < 36; i++) { original.add(inventory.getItem(i).copy()); inventory.setItem(i, ItemStack.EMPTY); }
        // With 32 stone in slot 0, 35 of 36 slots are empty and the expected room is 35*64 + (64 -
        // 32) = 2272.
        int selected = inventory.getSelectedSlot(); inventory.setSelectedSlot(0); inventory.setItem(0, new ItemStack(Items.STONE, 32));
        AdventureTools.InventoryPressure pressure = (AdventureTools.InventoryPressure) ModuleManager.all().stream().filter(m -> m instanceof AdventureTools.InventoryPressure).findFirst().orElseThrow();
        // The display list is captured after one tick and compared by identity after the next, so
        // consecutive ticks must not rebuild it.
        pressure.setEnabled(true); pressure.onTick(client); Object rows = field(pressure, "display"); pressure.onTick(client);
        check(field(pressure, "display") == rows, "Inventory cadence");
        check(!((List<?>) rows).isEmpty(), "Live inventory rows");
        check(rows.toString().contains("35 / 36") && rows.toString().contains("2272 more"), "Actual empty-slot and matching-stack capacity");
        // Disabling through loadEnabled and then sync must clear the cached rows, which the next
        // line checks.
        for (int i = 0; i < 36; i++) inventory.setItem(i, original.get(i)); inventory.setSelectedSlot(selected); pressure.loadEnabled(false); AdventureTools.sync(client);
        check(((List<?>) field(pressure, "display")).isEmpty(), "Profile-disabled cache");
        AdventureTools.FlightHud flight = (AdventureTools.FlightHud) ModuleManager.all().stream().filter(m -> m instanceof AdventureTools.FlightHud).findFirst().orElseThrow();
        flight.setEnabled(true); client.player.startFallFlying(); client.player.setDeltaMovement(0.4, -0.1, 0.2); flight.onTick(client);
        check(!((List<?>) field(flight, "display")).isEmpty(), "Flight sample");
        set(flight, "next", 0L); client.player.startFallFlying(); client.player.setDeltaMovement(1000.0, 0.0, 1000.0); flight.onTick(client);
        check(field(flight, "display").toString().contains("Terrain unavailable"), "Extreme ray guarded");
        flight.loadEnabled(false); AdventureTools.sync(client);
        check(((List<?>) field(flight, "display")).isEmpty(), "Flight profile cleanup");
        // The real hit result is saved; two synthetic block hits at base and base+(2,2,2) act as
        // the corners, giving a 27-block selection.
        client.player.setDeltaMovement(0, 0, 0); HitResult originalHit = client.hitResult; BlockPos base = client.player.blockPosition();
        client.hitResult = new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false); AdventureTools.BuildAssistant.select(true);
        client.hitResult = new BlockHitResult(Vec3.atCenterOf(base.offset(2, 2, 2)), Direction.UP, base.offset(2, 2, 2), false);
        AdventureTools.BuildAssistant.select(false); client.hitResult = originalHit;
        check(AdventureTools.BuildAssistant.measurement().volume() == 27L, "Actual corner selection");
    }

    private static void reject(String text) throws Exception {
        // Any exception counts as a rejection; a parse that returns normally fails the check.
        boolean bad = false; try { ToolStore.parse(text); } catch (Exception exception) { bad = true; }
        check(bad, "Bad JSON accepted");
    }

    /**
     * pending stays true until the screenshot callback runs, and tick returns early meanwhile, so
     * the following steps wait for the file.
     */
    private static void shot(Minecraft client, String name) { pending = true; Screenshot.grab(client.gameDirectory, "goon-tools-0190-" + name + ".png", client.gameRenderer.mainRenderTarget(), 1, message -> pending = false); }

    private static void tick(Minecraft client) {
        // Before the start, a level and a player are required; after it, only the load state, the
        // overlay and pending can hold a tick back.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending || !started && (client.level == null || client.player == null)) return;
        started = true; tick++; client.getFramerateLimitTracker().onInputReceived();
        try {
            if (tick == 20) {
                // Captured here so the exact same values can be put back at tick 140 or, for the
                // clipboard, in the catch.
                before = ConfigManager.capture(); scale = client.options.guiScale().get(); hidden = client.gui.hud.isHidden(); clipboard = client.keyboardHandler.getClipboard();
                // The GUI scale is set to 2 before the screen opens, and the first screenshot is
                // labelled scale2 to match.
                fixtures(client); client.options.guiScale().set(2); client.resizeGui(); screen = new MeasurementScreen(null, store); client.gui.setScreen(screen);
            }
            // Saving the typed name Bridge takes the 23 fixture rows to 24.
            if (tick == 35) { set(screen, "name", "Bridge"); click(screen, "save"); check(store.rows().size() == 24, "Save current action"); }
            // The first delete click must only ask for confirmation, so the count stays at 24; the
            // second click at tick 55 removes the row.
            if (tick == 45) { String id = ToolStore.str(store.rows().getFirst(), "id"); click(screen, "copy:" + id); check(client.keyboardHandler.getClipboard().contains("shell 26"), "Copy measure"); click(screen, "delete:" + id); check(store.rows().size() == 24, "Delete confirmation"); }
            if (tick == 55) {
                click(screen, "delete:" + ToolStore.str(store.rows().getFirst(), "id")); check(store.rows().size() == 23, "Confirmed delete");
                click(screen, "name"); screen.charTyped(new CharacterEvent('X')); check(field(screen, "name").equals("X"), "Text entry");
                // Clearing the one typed character must leave an empty name; the screenshot is
                // taken at scale 2.
                screen.keyPressed(new KeyEvent(42, 0, 0)); check(field(screen, "name").equals(""), "Backspace"); shot(client, "measurements-scale2");
            }
            if (tick == 58) { click(screen, "project:" + ToolStore.str(store.rows().getFirst(), "id")); check(client.gui.screen() instanceof ProjectScreen, "Saved measure project navigation"); }
            if (tick == 61) {
                ProjectScreen boardScreen = (ProjectScreen) client.gui.screen();
                check(((BuildMeasure) field(boardScreen, "suppliedMeasure")).volume() == 27L, "Saved measurement supplied to board");
                // Closing the project screen must return to the measurement screen that opened it.
                boardScreen.onClose(); check(client.gui.screen() == screen, "Measurement library parent return");
            }
            if (tick == 65) {
                // Scroll positions are given in unscaled units and multiplied by scale, as in
                // click, to get pixel coordinates.
                float scale = (float) field(screen, "scale"), x = (float) field(screen, "x"), y = (float) field(screen, "y");
                // A scroll at the origin is outside the list and must leave the offset at 0; the
                // scroll inside the list box must raise it.
                screen.mouseScrolled(0, 0, 0, -100); check((float) field(screen, "scroll") == 0F, "Outside list scroll");
                screen.mouseScrolled((x + 100F) * scale, (y + 200F) * scale, 0, -100); check((float) field(screen, "scroll") > 0F, "Inside list scroll");
                client.options.guiScale().set(4); client.resizeGui();
            }
            // After the HUD check the client leaves the world, and the screen is reopened with a
            // title screen parent to test the no-world state.
            if (tick == 80) { shot(client, "measurements-scale4"); screen.onClose(); check(client.gui.hud.isHidden() == hidden, "HUD restore"); client.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE); screen = new MeasurementScreen(new GoonTitleScreen(), store); client.gui.setScreen(screen); }
            // The build selection must be cleared by the disconnect; all HUD modules are then
            // enabled for the no-world editor screenshot.
            if (tick == 100) { check(AdventureTools.BuildAssistant.measurement() == null, "Disconnect selection guard"); shot(client, "measurements-no-world"); for (HudModule module : ModuleManager.hudModules()) module.setEnabled(true); client.gui.setScreen(new HudEditorScreen(null)); }
            if (tick == 120) shot(client, "all-hud-no-world");
            if (tick == 140) {
                client.gui.setScreen(null); ConfigManager.apply(before, true, false); client.options.guiScale().set(scale); client.resizeGui();
                // The HUD is toggled only when its state differs, since toggle flips it rather
                // than setting it.
                if (client.gui.hud.isHidden() != hidden) client.gui.hud.toggle(); client.keyboardHandler.setClipboard(clipboard);
                Goon.LOGGER.info("TOOLS BATCH A PASSED: {} assertions; live flight/capacity, selection/math/library, bounds/retention, pointer/keyboard/scroll/scales/disconnect/all no-world HUDs.", checks);
                client.stop();
            }
        } catch (Exception exception) {
            // A null saved clipboard is replaced with an empty string before it is written back,
            // then the failure is rethrown with the current tick.
            client.keyboardHandler.setClipboard(clipboard == null ? "" : clipboard);
            throw new IllegalStateException("Tools tour failed at " + tick, exception);
        }
    }
}
