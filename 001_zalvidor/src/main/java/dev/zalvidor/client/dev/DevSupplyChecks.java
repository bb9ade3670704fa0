/*
 * Runs a development-only self-test of the supply-watch feature, driven by a counter that advances
 * once per client tick after a world has loaded. At tick 20 it runs the functional checks in one
 * pass: the persisted watch selection, the expedition plan store, inventory, off-hand and bookmark
 * counts, alerts and cleanup. Later ticks open the planner and settings screens at two GUI scales,
 * take screenshots, click planner buttons through reflection, disconnect and check that state is
 * cleared. The last phase restores the captured config and swapped statics, then stops the client.
 * Static fields carry the module, store, fixture plan and saved values between ticks, and any
 * failed check throws with the tick number attached.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.expedition.SupplySnapshot;
import dev.zalvidor.client.expedition.SupplyWatchState;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.modules.inventory.ExpeditionPlanner;
import dev.zalvidor.client.modules.inventory.SupplyWatch;
import dev.zalvidor.client.tracker.ContainerBookmarks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DevSupplyChecks {
    /**
     * Ticks counted since the run started; it does not advance while a screenshot is pending, so
     * later phases wait for each capture.
     */
    private static int ticks;
    /**
     * Incremented before each assertion is tested, so a failing assertion is counted too; the
     * total is only logged when every phase passes.
     */
    private static int checks;
    /**
     * Original GUI scale, saved at tick 20 and restored in the final phase after the scale 2 and 4
     * screenshots.
     */
    private static int scale;
    /**
     * started latches once a player and level exist, so ticking continues after the deliberate
     * disconnect; pending blocks ticks until the screenshot callback clears it.
     */
    private static boolean started, pending;
    /**
     * Config snapshot captured before any changes and reapplied in the final phase.
     */
    private static JsonObject before;
    /**
     * Previous static values of the planner store and watch state, swapped out in the functional
     * checks and put back at the end.
     */
    private static Object priorStore, priorState;
    private static SupplyWatch module;
    private static ExpeditionStore store;
    private static ExpeditionPlan fixture;
    private static ExpeditionScreen planner;

    private DevSupplyChecks() {}

    /**
     * Registers the tick handler only when the system property is true and Fabric reports a
     * development environment; otherwise nothing runs.
     */
    public static void init() {
        if (Boolean.getBoolean("zalvidor.supplyChecks")
                && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            ClientTickEvents.END_CLIENT_TICK.register(DevSupplyChecks::tick);
        }
    }

    /**
     * Counts the assertion, then throws with the message on failure, which aborts the current tick
     * phase.
     */
    private static void check(boolean ok, String message) {
        checks++;
        if (!ok) throw new IllegalStateException(message);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not inherited, or NoSuchFieldException is thrown.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Reads a static field and optionally overwrites it, returning the old value so callers can
     * swap and later restore in one call; with write false the value argument is ignored.
     */
    private static Object stat(Class<?> owner, String name, Object value, boolean write)
            throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (write) field.set(null, value);
        return old;
    }

    // Clears the refresh cadence so the next sync recomputes rows immediately.
    private static void refresh(Minecraft mc) throws Exception {
        set(module, "nextRefresh", 0L);
        SupplyWatch.sync(mc);
    }

    @SuppressWarnings("unchecked")
    private static List<SupplySnapshot.Row> rows() throws Exception {
        // Returns the module's own list reference, which lets the cadence check compare identity
        // to prove no recomputation happened.
        return (List<SupplySnapshot.Row>) get(module, "rows");
    }

    /**
     * Checks the selection file: a select persists and reloads, a rejected ID leaves memory
     * unchanged, and damaged, oversized or fractional-version files make the state read-only
     * without touching the file.
     */
    private static void stateChecks(Path dir) throws Exception {
        Files.createDirectories(dir);
        Path path = dir.resolve("watch-state.json");
        SupplyWatchState state = new SupplyWatchState(path);
        // A random UUID string serves as a valid plan ID throughout these checks.
        String id = UUID.randomUUID().toString();
        check(state.writable() && state.selected().isEmpty(), "New watch selection invalid");
        check(state.select(id), "Selection save failed");
        check(new SupplyWatchState(path).selected().equals(id), "Selection reload failed");
        check(!state.select("bad-id") && state.selected().equals(id), "Invalid ID published");

        // The file content is compared afterwards to prove a failed select leaves damaged data
        // byte-for-byte intact.
        String damaged = "{not json";
        Files.writeString(path, damaged);
        state.reload();
        check(!state.writable(), "Damaged file writable");
        check(!state.select("") && Files.readString(path).equals(damaged),
                "Damaged file overwritten");

        // Writing a well-formed document with an empty plan must restore writability after reload.
        Files.writeString(path, "{\"version\":1,\"plan\":\"\"}");
        state.reload();
        check(state.writable() && state.selected().isEmpty(), "Repair did not reload");
        // 1025 spaces are not valid content; the check expects the file to be refused as
        // oversized.
        Files.writeString(path, " ".repeat(1025));
        state.reload();
        check(!state.writable(), "Oversized file accepted");
        Files.writeString(path, "{\"version\":1.2,\"plan\":\"\"}");
        state.reload();
        check(!state.writable(), "Fractional version accepted");

        Path directory = dir.resolve("watch-directory");
        Files.createDirectories(directory);
        SupplyWatchState bad = new SupplyWatchState(directory);
        check(!bad.select(id), "Directory accepted as selection file");

        // A directory in place of the target file makes the replace step fail.
        Path failure = dir.resolve("replace-failure.json");
        SupplyWatchState replaceFailure = new SupplyWatchState(failure);
        // The directory is created after the state object, so construction sees no file; keep.txt
        // makes the directory non-empty, and the select must fail without keeping the ID in
        // memory.
        Files.createDirectory(failure);
        Files.writeString(failure.resolve("keep.txt"), "keep");
        check(!replaceFailure.select(id) && replaceFailure.selected().isEmpty(),
                "Failed write published memory");
    }

    private static void functional(Minecraft mc) throws Exception {
        // The nanoTime suffix gives each run its own fixture directory, so files from earlier runs
        // cannot affect the checks.
        Path dir = mc.gameDirectory.toPath().resolve("supply-fixtures-" + System.nanoTime());
        stateChecks(dir);
        store = new ExpeditionStore(dir.resolve("plans.json"));
        store.clear();
        // The fixture plan has three supplies in this order: torch 64, cooked beef 32, obsidian
        // 10; later row indexes rely on this order.
        fixture = new ExpeditionPlan(UUID.randomUUID().toString(), "Adventure supplies", List.of(
                new ExpeditionPlan.Supply("minecraft:torch", 64),
                new ExpeditionPlan.Supply("minecraft:cooked_beef", 32),
                new ExpeditionPlan.Supply("minecraft:obsidian", 10)), List.of(), null);
        check(store.save(fixture), "Plan fixture failed");
        // Points the planner class and the watch class at the fixture store and a fresh selection
        // file, keeping the previous values for the final phase.
        priorStore = stat(ExpeditionPlanner.class, "store", store, true);
        priorState = stat(SupplyWatch.class, "state", new SupplyWatchState(dir.resolve("selection.json")), true);

        // orElseThrow makes the run fail at once if no module with this ID is registered.
        module = (SupplyWatch) ModuleManager.all().stream()
                .filter(item -> item.id().equals("supply_watch")).findFirst().orElseThrow();
        check(!module.enabledByDefault(), "Watch defaults on");
        check(!((dev.zalvidor.client.module.setting.BooleanSetting) module.settings().stream()
                .filter(item -> item.id().equals("alerts")).findFirst().orElseThrow()).isOn(),
                "Alerts default on");

        // Reads the live static bookmark map without replacing it; it is edited in place and
        // restored from the copy in the finally block.
        @SuppressWarnings("unchecked")
        Map<String, ContainerBookmarks.Entry> bookmarks = (Map<String, ContainerBookmarks.Entry>)
                stat(ContainerBookmarks.class, "entries", null, false);
        Map<String, ContainerBookmarks.Entry> oldBookmarks = new LinkedHashMap<>(bookmarks);
        long oldRevision = ContainerBookmarks.revision();
        // The list is live, so stack copies are kept to put the player's real items back
        // afterwards.
        NonNullList<ItemStack> carried = mc.player.getInventory().getNonEquipmentItems();
        List<ItemStack> oldInventory = carried.stream().map(ItemStack::copy).toList();
        ItemStack oldOffHand = mc.player.getItemBySlot(EquipmentSlot.OFFHAND).copy();
        // The window must report focus for the watch to refresh.
        Field focusedField = mc.getWindow().getClass().getDeclaredField("focused");
        focusedField.setAccessible(true);
        boolean oldFocused = focusedField.getBoolean(mc.getWindow());
        try {
            mc.gui.setScreen(null);
            focusedField.setBoolean(mc.getWindow(), true);
            // Empties every non-equipment slot so only the seeded stacks below are counted.
            for (int i = 0; i < carried.size(); i++) mc.player.getInventory().setItem(i, ItemStack.EMPTY);
            mc.player.getInventory().setItem(0, new ItemStack(Items.TORCH, 64));
            mc.player.getInventory().setItem(9, new ItemStack(Items.COOKED_BEEF, 32));
            mc.player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH, 3));
            long now = System.currentTimeMillis();
            bookmarks.clear();
            // Two remembered containers hold torches: 100 seen two hours ago (7,200,000 ms) and 28
            // seen one minute ago.
            bookmarks.put("test-a", new ContainerBookmarks.Entry("test-a", "Seen chest",
                    "minecraft:overworld", 1, 64, 1, now - 7_200_000L,
                    List.of(new ContainerBookmarks.ItemCount("minecraft:torch", "Torch", 100L))));
            bookmarks.put("test-b", new ContainerBookmarks.Entry("test-b", "Seen barrel",
                    "minecraft:the_nether", 2, 64, 2, now - 60_000L,
                    List.of(new ContainerBookmarks.ItemCount("minecraft:torch", "Torch", 28L))));
            // The map was edited directly rather than through the bookmarks class, so the revision
            // is bumped here by hand.
            stat(ContainerBookmarks.class, "revision", oldRevision + 1L, true);

            check(SupplyWatch.watch(fixture.id()) && module.isEnabled(), "Watch action failed");
            refresh(mc);
            check(rows().size() == 3, "Missing supply rows");
            SupplySnapshot.Row torch = rows().getFirst();
            // Carried is 64 in the inventory plus 3 in the off-hand, which makes 67; remembered is
            // 100 plus 28, which makes 128 and stays separate; the target is the plan's 64.
            check(torch.carried() == 67 && torch.remembered() == 128L && torch.target() == 64,
                    "Carried/offhand/remembered counts conflated");
            // The oldest observation is the older of the two containers, now minus two hours.
            check(torch.oldestSeen() == now - 7_200_000L, "Oldest observation lost");
            // The torch row, 67 against a target of 64, is not low; the obsidian row, with none
            // carried, is low.
            check(!torch.low() && rows().get(2).low(), "Low predicate wrong");
            check(new SupplyWatchState(dir.resolve("selection.json")).selected().equals(fixture.id()),
                    "Watched ID did not persist");

            // Notifications are turned on so alerts reach FeedbackHud and can be counted.
            ModuleManager.all().stream()
                    .filter(item -> item.id().equals("notifications")).findFirst().orElseThrow()
                    .loadEnabled(true);
            FeedbackHud.clear();
            BooleanSetting alerts = (BooleanSetting) module.settings().stream()
                    .filter(item -> item.id().equals("alerts")).findFirst().orElseThrow();
            alerts.set(true);
            refresh(mc);
            // Obsidian is already low when alerts are enabled, yet the first refresh must raise
            // nothing, because only a change from ready to low alerts.
            check(FeedbackHud.count() == 0, "Enable produced initial alerts");
            List<SupplySnapshot.Row> cachedRows = rows();
            mc.player.getInventory().setItem(0, new ItemStack(Items.TORCH, 12));
            // Without clearing nextRefresh, sync must keep the same row list instance.
            SupplyWatch.sync(mc);
            check(rows() == cachedRows, "Cadence ignored");
            refresh(mc);
            // 12 torches in slot 0 plus 3 in the off-hand make 15 carried, and 64 minus 15 leaves
            // 49 missing.
            check(rows().getFirst().carried() == 15 && rows().getFirst().missing() == 49,
                    "Inventory decrement missed");
            check(FeedbackHud.count() == 1, "Ready-to-low alert missing");
            FeedbackHud.clear();
            refresh(mc);
            // A second refresh with the same counts must not alert again for a row that is already
            // low.
            check(FeedbackHud.count() == 0, "Low alert repeated");

            // Torches go back to ready, then drop to low while the planner screen is open; that
            // refresh must not alert.
            mc.player.getInventory().setItem(0, new ItemStack(Items.TORCH, 64));
            refresh(mc);
            mc.player.getInventory().setItem(0, new ItemStack(Items.TORCH, 12));
            mc.gui.setScreen(new ExpeditionScreen(null, store, false));
            refresh(mc);
            check(FeedbackHud.count() == 0, "Menu produced warning");
            mc.gui.setScreen(null);

            // An inventory snapshot with a false flag and no counts must produce no rows instead
            // of zero counts.
            List<SupplySnapshot.Row> noWorld = SupplySnapshot.rows(fixture,
                    new ExpeditionInventory.Snapshot(false, Map.of()), Map.of());
            check(noWorld.isEmpty(), "No-world fabricated counts");

            // The torch is already low, 15 against 64, and stays low against the new 128, so no
            // crossing and no alert may result.
            List<SupplySnapshot.Row> previous = rows();
            ExpeditionPlan changed = new ExpeditionPlan(fixture.id(), "Changed targets",
                    List.of(new ExpeditionPlan.Supply("minecraft:torch", 128)), List.of(), null);
            check(store.save(changed), "Target edit failed");
            refresh(mc);
            check(FeedbackHud.count() == 0 && rows().getFirst().target() == 128,
                    "Target change produced spurious alert");
            check(SupplySnapshot.crossedLow(previous, rows()).isEmpty(),
                    "Pure crossing ignored changed target");

            // After the plan is removed, rows are emptied and the display text mentions the
            // removal.
            check(store.remove(fixture.id()), "Plan delete failed");
            refresh(mc);
            check(rows().isEmpty(), "Deleted plan kept old counts");
            check(get(module, "display").toString().contains("removed"), "Missing plan message absent");
            check(!SupplyWatch.watch(UUID.randomUUID().toString()), "Missing plan watch accepted");
            // The fixture is saved again because the later planner phases need a plan to watch.
            check(store.save(fixture), "Restore fixture failed");
            check(SupplyWatch.stop() && !module.isEnabled() && SupplyWatch.selected().isEmpty(),
                    "Stop failed");
            // 7,200,000 ms formats as 2h; a timestamp 10 s in the future still formats as <1m.
            check(SupplyWatch.age(now - 7_200_000L, now).equals("2h")
                    && SupplyWatch.age(now + 10_000L, now).equals("<1m"), "Observation ages wrong");

            check(SupplyWatch.watch(fixture.id()), "Restart watch failed");
            refresh(mc);
            // Disabling through profile loading and then syncing must drop both the rows and the
            // stored world reference; the module is re-enabled for the screen phases.
            module.loadEnabled(false);
            SupplyWatch.sync(mc);
            check(rows().isEmpty() && get(module, "world") == null, "Profile disable retained baseline");
            module.loadEnabled(true);
            refresh(mc);
        } finally {
            focusedField.setBoolean(mc.getWindow(), oldFocused);
            for (int i = 0; i < oldInventory.size(); i++) mc.player.getInventory().setItem(i, oldInventory.get(i));
            mc.player.setItemSlot(EquipmentSlot.OFFHAND, oldOffHand);
            bookmarks.clear();
            bookmarks.putAll(oldBookmarks);
            stat(ContainerBookmarks.class, "revision", ContainerBookmarks.revision() + 1L, true);
        }
        // Recomputes rows from the restored inventory and bookmarks before the screen phases
        // begin.
        refresh(mc);
    }

    private static void shot(Minecraft mc, String name) {
        // Set before the grab; tick returns early until the callback resets it.
        pending = true;
        Screenshot.grab(mc.gameDirectory, "goon-supply-0186-" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }

    /**
     * Finds the planner's clickable region by its key accessor; returns null when the screen did
     * not lay out that action.
     */
    private static Object hit(String key) throws Exception {
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) get(planner, "hits");
        for (Object candidate : list) {
            Method keyAccessor = candidate.getClass().getDeclaredMethod("key");
            keyAccessor.setAccessible(true);
            if (key.equals(keyAccessor.invoke(candidate))) return candidate;
        }
        return null;
    }

    /**
     * Clicks the centre of a region: for example x1 10 and x2 50 at a planner scale of 2 give (10
     * + 50) * 0.5 * 2 = 60 in window coordinates.
     */
    private static void click(String key) throws Exception {
        Object hit = hit(key);
        check(hit != null, "Missing planner action " + key);
        float[] values = new float[4];
        String[] names = {"x1", "y1", "x2", "y2"};
        for (int i = 0; i < values.length; i++) {
            Method accessor = hit.getClass().getDeclaredMethod(names[i]);
            accessor.setAccessible(true);
            values[i] = (float) accessor.invoke(hit);
        }
        float factor = (float) get(planner, "scale");
        planner.mouseClicked(new MouseButtonEvent((values[0] + values[2]) * 0.5 * factor,
                (values[1] + values[3]) * 0.5 * factor, new MouseButtonInfo(1, 0)), false);
    }

    private static void tick(Minecraft mc) {
        // Waits for loading and overlays to finish and for any pending screenshot.
        if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending) return;
        if (!started && (mc.player == null || mc.level == null)) return;
        started = true;
        // Reports input every tick so idle frame-rate limiting does not slow the scripted run.
        mc.getFramerateLimitTracker().onInputReceived();
        ticks++;
        try {
            // Captures config and GUI scale, runs every functional check, then switches to scale 2
            // with only the supply-watch HUD enabled for the screenshot.
            if (ticks == 20) {
                before = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                functional(mc);
                mc.options.guiScale().set(2);
                mc.resizeGui();
                for (HudModule hud : ModuleManager.hudModules()) hud.loadEnabled(hud == module);
            }
            if (ticks == 40) shot(mc, "hud-scale2");
            if (ticks == 45) {
                planner = new ExpeditionScreen(null, store, false);
                mc.gui.setScreen(planner);
            }
            // The gaps between phases give each screen time to render before the screenshot and
            // the clicks.
            if (ticks == 60) {
                shot(mc, "planner-scale2");
                click("stop-watch");
                check(!module.isEnabled() && SupplyWatch.selected().isEmpty(), "Pointer stop failed");
            }
            if (ticks == 70) {
                click("watch");
                check(module.isEnabled() && SupplyWatch.selected().equals(fixture.id()),
                        "Pointer watch failed");
            }
            if (ticks == 75) {
                ClickGuiScreen guiScreen = new ClickGuiScreen(null);
                mc.gui.setScreen(guiScreen);
                guiScreen.openSettingsFor(module);
            }
            if (ticks == 90) shot(mc, "settings-scale2");
            if (ticks == 95) {
                mc.options.guiScale().set(4);
                mc.resizeGui();
                planner = new ExpeditionScreen(null, store, false);
                mc.gui.setScreen(planner);
            }
            if (ticks == 110) {
                // Changing the draft name makes the planner draft unsaved.
                shot(mc, "planner-scale4");
                set(planner, "name", "Unsaved edits");
            }
            if (ticks == 115) {
                // With unsaved edits the planner must not offer the watch action.
                check(hit("watch") == null, "Dirty draft can start stale watch");
                mc.gui.setScreen(null);
                // Disconnecting and syncing must clear the rows and world reference; then every
                // HUD is enabled for the no-world editor.
                mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                SupplyWatch.sync(mc);
                check(rows().isEmpty() && get(module, "world") == null, "Disconnect retained counts");
                for (HudModule hud : ModuleManager.hudModules()) hud.loadEnabled(true);
                mc.gui.setScreen(new HudEditorScreen(new GoonTitleScreen()));
            }
            if (ticks == 135) {
                // Each HUD must report a size of at least 3 by 3 even without a world.
                for (HudModule hud : ModuleManager.hudModules()) {
                    check(hud.screenWidth() >= 3 && hud.screenHeight() >= 3,
                            "No-world HUD failed " + hud.id());
                }
                shot(mc, "no-world-editor-scale4");
            }
            if (ticks == 145) {
                mc.gui.setScreen(null);
                // Reapplies the saved config, puts the original statics back, syncs, and restores
                // the GUI scale before logging success and stopping the client.
                ConfigManager.apply(before, true, false);
                stat(ExpeditionPlanner.class, "store", priorStore, true);
                stat(SupplyWatch.class, "state", priorState, true);
                SupplyWatch.sync(mc);
                mc.options.guiScale().set(scale);
                mc.resizeGui();
                Goon.LOGGER.info("SUPPLY GAME CHECKS PASSED: {} assertions; bounded state/save retention, inventory/offhand/chest separation and ages, threshold/cadence/alerts/menu/target change/deletion/profile/disconnect, planner buttons/dirty draft/scales2+4 and all 38 no-world HUDs", checks);
                mc.stop();
            }
        } catch (Exception failure) {
            // Wraps any failure with the tick number so the failing phase can be identified.
            throw new IllegalStateException("Supply check tick " + ticks, failure);
        }
    }
}
