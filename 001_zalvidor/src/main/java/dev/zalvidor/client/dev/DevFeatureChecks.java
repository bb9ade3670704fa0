/*
 * Drives a scripted run of in-game checks, one call per client tick, against the spawn overlay,
 * nearby entities, AFK timer, loot tracker and adventure log modules in an integrated singleplayer
 * world. The caller passes an increasing step counter: fixed steps set up the world, change
 * settings or the held item, and later steps read module internals by reflection and throw
 * IllegalStateException on any mismatch. Static fields carry baselines and scheduled steps between
 * calls and are never reset here, so steps must arrive in order. Once the spawn scan is seen
 * complete, the remaining steps are scheduled relative to that step, and done runs last.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.input.InputActivity;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.tracker.LootTracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.state.BlockState;

/** Automated feature checks that need real client ticks and world commands. */
public final class DevFeatureChecks {
    /**
     * Largest per-tick cell count seen from step 11 on, reported when the scan completes.
     */
    private static int maxCells;
    /**
     * First step at which the completed spawn scan was verified; -1 until then, which also keeps
     * the step-450 timeout armed.
     */
    private static int completedAt = -1;
    /**
     * Step for the HUD layout check, fifteen steps after the radius-change checks; -1 until
     * scheduled.
     */
    private static int finishAt = -1;
    /**
     * Baselines taken at step 0 so later counts measure only what this run added.
     */
    private static int bossBefore;
    private static long discoveriesBefore;

    private DevFeatureChecks() {}

    /**
     * Throws NoSuchElementException when no module has this id, so a renamed module fails the run
     * at once.
     */
    private static Module module(String id) {
        return ModuleManager.all().stream().filter(m -> m.id().equals(id))
                .findFirst().orElseThrow();
    }

    /**
     * Only finds fields declared on the runtime class itself, not inherited ones; any reflection
     * failure is rethrown unchecked.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Applies the value through the setting's JSON loader, the same path a loaded config takes.
     */
    private static void setting(Module m, String id, JsonElement value) {
        m.settings().stream().filter(s -> s.id().equals(id)).findFirst()
                .orElseThrow().fromJson(value);
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The command is queued onto the server thread, so its effect shows on a later tick rather
     * than when this returns; the execute prefix makes ~ coordinates relative to the nearest
     * player.
     */
    private static void run(Minecraft mc, String command) {
        IntegratedServer server = mc.getSingleplayerServer();
        require(server != null, "Integrated dev world required");
        server.execute(() -> server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "execute as @p at @p run " + command));
    }

    private static int bossCount() {
        return (int) AdventureLog.entries().stream()
            .filter(e -> e.type() == AdventureLog.Type.BOSS).count();
    }

    /**
     * The completion message callback is ignored, so a failed save does not stop the run.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, "goon-0178-" + name + ".png",
            mc.gameRenderer.mainRenderTarget(), 1, message -> { });
    }

    /**
     * Each call does the work for its step; steps above 10 always sample the scan budget, and
     * steps from 90 on poll for scan completion.
     */
    public static void tick(Minecraft mc, int step, Runnable done) {
        Module spawn = module("spawn_overlay");
        Module nearby = module("nearby_entities");
        Module afk = module("afk_timer");
        Module loot = module("loot_tracker");
        Module log = module("adventure_log");

        // Setup runs once: night, clear weather, a fresh tagged warden three blocks away with AI
        // off, and a fixed set of enabled HUD modules.
        if (step == 0) {
            require(FabricLoader.getInstance().isDevelopmentEnvironment(),
                "Development environment required");
            mc.gui.setScreen(null);
            mc.options.guiScale().set(2);
            mc.resizeGui();
            run(mc, "gamemode creative");
            run(mc, "time set 18000");
            run(mc, "weather clear");
            // Clearing earlier test entities first keeps boss discovery and the step-70 death
            // count to this one warden.
            run(mc, "kill @e[tag=goon178_test]");
            run(mc, "summon minecraft:warden ~3 ~ ~ "
                + "{Tags:[\"goon178_test\"],NoAI:1b,Silent:1b}");
            for (dev.zalvidor.client.hud.HudModule hud : ModuleManager.hudModules()) {
                hud.loadEnabled(Set.of("fps", "memory", "coordinates",
                    "nearby_entities", "loot_tracker", "afk_timer",
                    "minimap").contains(hud.id()));
            }
            log.loadEnabled(true);
            setting(log, "shot_bosses", new JsonPrimitive(false));
            discoveriesBefore = ((Number) field(log, "discoveryScans")).longValue();
            bossBefore = bossCount();
            // Bone gets 64 and rotten flesh 32, so bone sorts first; holding a bone with
            // held_item_only set should leave only the bone row at step 30.
            LootTracker.reset();
            LootTracker.onPickup(new ItemStack(Items.BONE), 64);
            LootTracker.onPickup(new ItemStack(Items.ROTTEN_FLESH), 32);
            mc.player.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(Items.BONE));
            setting(loot, "held_item_only", new JsonPrimitive(true));
        }

        if (step == 10) {
            setting(spawn, "radius", new JsonPrimitive(32));
            spawn.setEnabled(true);
        }
        if (step > 10) {
            int n = ((Number) field(spawn, "lastTickCells")).intValue();
            // Every tick after the radius change must stay within 4096 cells, or the run fails on
            // that tick.
            require(n <= 4096,
                "Spawn scan exceeded cell budget");
            maxCells = Math.max(maxCells, n);
        }

        // A thousand onTick calls in one frame may trigger at most one recount, while a settings
        // change must force a new one.
        if (step == 20) {
            long before = ((Number) field(nearby, "scans")).longValue();
            for (int i = 0; i < 1000; ++i) {
                nearby.onTick(mc);
            }
            require((((Number) field(nearby, "scans")).longValue() - before) <= 1L,
                "Entity recount ran repeatedly within one frame");
            setting(nearby, "radius", new JsonPrimitive(16));
            nearby.onTick(mc);
            require(((Number) field(nearby, "scans")).longValue() > before,
                "Entity setting did not invalidate cache");
            List<LootTracker.Row> first = LootTracker.rows(false);
            for (int i = 0; i < 100; ++i) {
                // Compared by identity: the same list instance must come back until a pickup
                // changes the counts.
                require(LootTracker.rows(false) == first,
                    "Loot cache re-sorted within one frame");
            }
            LootTracker.onPickup(new ItemStack(Items.BONE), 10);
            // 64 bones plus 10 gives 74; bone stays the first row. A pickup of -3 must be ignored,
            // leaving 74.
            require(LootTracker.rows(false).getFirst().count() == 74L,
                "Pickup did not invalidate loot cache");
            LootTracker.onPickup(new ItemStack(Items.BONE), -3);
            require(LootTracker.rows(false).getFirst().count() == 74L,
                "Invalid pickup reduced counts");

            // Two updates 125 seconds apart with an unchanged input sequence, so the clock sees no
            // activity in between.
            dev.zalvidor.client.tracker.IdleClock clock =
                (dev.zalvidor.client.tracker.IdleClock) field(afk, "clock");
            clock.reset();
            long now = System.nanoTime();
            clock.update(now - 125_000_000_000L,
                InputActivity.sequence(), false, false);
            clock.update(now, InputActivity.sequence(), false, false);
            Goon.LOGGER.info("0.17.8 CHECK: 1000 entity reads reused cache; "
                + "settings refreshed; loot cache/pickup validation passed");
        }

        // The prepared list holds the rows the loot module will draw.
        if (step == 30) {
            List<?> prepared = (List<?>) field(loot, "prepared");
            require(prepared.size() == 1, "Held item focus did not filter rows");
            require(((LootTracker.Row) prepared.getFirst()).icon().getItem()
                == Items.BONE, "Wrong held-item row");
            shot(mc, "farm-focus");
        }

        // Empty hand at 35, checked at 40: held-item focus with nothing held must show no rows,
        // not all of them; the bone returns at 45.
        if (step == 35) {
            mc.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        if (step == 40) {
            require(((List<?>) field(loot, "prepared")).isEmpty(),
                "Empty-hand focus showed unrelated loot");
            shot(mc, "empty-hand-focus");
        }
        if (step == 45) {
            mc.player.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(Items.BONE));
        }

        // The warden summoned at step 0 must be in the bosses map by now; killing it here lets
        // step 70 expect exactly one new BOSS entry.
        if (step == 50) {
            require(!((Map<?, ?>) field(log, "bosses")).isEmpty(),
                "Boss discovery missed test boss");
            run(mc, "kill @e[tag=goon178_test]");
        }
        if (step == 70) {
            require(bossCount() == bossBefore + 1,
                "Boss death was missed or logged repeatedly");
            long sequence = InputActivity.sequence();
            // Handle plus one stands for another window, so this keystroke must leave the input
            // sequence unchanged.
            mc.keyboardHandler.charTyped(mc.getWindow().handle() + 1L,
                new CharacterEvent('x'));
            require(InputActivity.sequence() == sequence, "Wrong-window input counted");
            mc.keyboardHandler.charTyped(mc.getWindow().handle(),
                new CharacterEvent('x'));
            // The real-window keystroke counts only while the window is focused, so the check
            // allows for an unfocused test window.
            require(InputActivity.sequence() == sequence
                + (mc.isWindowActive() ? 1 : 0), "Typing activity hook/focus guard failed");
            afk.onTick(mc);
            if (mc.isWindowActive()) {
                require(((dev.zalvidor.client.tracker.IdleClock)
                    field(afk, "clock")).idleMillis() < 1_000L,
                    "Typing did not reset AFK");
            }
            Goon.LOGGER.info("0.17.8 CHECK: held/empty focus, raw typing "
                + "activity/window guard, and exactly one tracked boss death passed");
        }

        // Runs on the first step from 90 on where the module reports a completed scan. The
        // discovery budget grows with the step: at step 120, at most 15 scans.
        if (step >= 90 && completedAt < 0
                && ((Number) field(spawn, "completedScans")).intValue() > 0) {
            compareSpawn(mc, spawn);
            completedAt = step;
            shot(mc, "bounded-spawn-overlay");
            long discoveries = ((Number) field(log, "discoveryScans")).longValue()
                - discoveriesBefore;
            require(discoveries <= (step / 10) + 3,
                "Boss discovery was not throttled");
            Goon.LOGGER.info("0.17.8 CHECK: spawn radius 32 completed with "
                + "at most {} cells per tick; {} boss discoveries across {} ticks",
                maxCells, discoveries, step);
        }
        // Five steps after completion: shrinking the radius to 4 must restart the scan and drop
        // every marker more than 4 blocks from scanCentre in x or z.
        if (completedAt > 0 && step == completedAt + 5) {
            setting(spawn, "radius", new JsonPrimitive(4));
            spawn.onTick(mc);
            require(((Number) field(spawn, "scanRadius")).intValue() == 4,
                "Radius change did not restart scan");
            BlockPos origin = (BlockPos) field(spawn, "scanCentre");
            for (Object spot : (List<?>) field(spawn, "spots")) {
                try {
                    Class<?> spotClass = spot.getClass();
                    java.lang.reflect.Method x = spotClass.getDeclaredMethod("x");
                    java.lang.reflect.Method z = spotClass.getDeclaredMethod("z");
                    x.setAccessible(true);
                    z.setAccessible(true);
                    require(Math.abs(((Number) x.invoke(spot)).intValue() - origin.getX()) <= 4
                            && Math.abs(((Number) z.invoke(spot)).intValue() - origin.getZ()) <= 4,
                        "Radius change retained out-of-range marker");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            // Disabling as a preset load does must clear both the markers and the scan cursor.
            spawn.loadEnabled(false);
            require(((List<?>) field(spawn, "spots")).isEmpty()
                && field(spawn, "cursor") == null, "Preset disable retained spawn scan");
            // Loads the all_hud preset and opens the HUD editor at scale 3; the fifteen-step gap
            // gives the layout time to settle before it is verified.
            ProfileStore.load(ProfileStore.presets().stream()
                .filter(p -> p.id().equals("all_hud")).findFirst().orElseThrow());
            mc.gui.setScreen(new HudEditorScreen(null));
            mc.options.guiScale().set(3);
            mc.resizeGui();
            finishAt = step + 15;
        }
        if (finishAt > 0 && step == finishAt) {
            DevMenuPreview.verifyLayout(mc);
            shot(mc, "all-hud-37");
        }
        // Five steps after the final screenshot the warden is removed and the caller is told the
        // run is finished.
        if (finishAt > 0 && step == finishAt + 5) {
            run(mc, "kill @e[tag=goon178_test]");
            Goon.LOGGER.info("0.17.8 FEATURE CHECKS PASSED: AFK, loot "
                + "focus/cache, nearby cache, incremental spawn, boss "
                + "tracking and 37-HUD layout");
            done.run();
        }
        // If no completed scan was seen by step 451, the run fails instead of waiting forever.
        if (step > 450 && completedAt < 0) {
            throw new IllegalStateException(
                "Budgeted scan failed to complete in dev tour");
        }
    }

    /**
     * Rebuilds the expected marker set by a full scan around the module's own scanCentre and
     * requires it to equal the module's markers exactly, keyed as "x,y,z" strings.
     */
    private static void compareSpawn(Minecraft mc, Module module) {
        BlockPos centre = (BlockPos) field(module, "scanCentre");
        java.util.HashSet<String> expected = new java.util.HashSet<>();
        // Radius must match the 32 set at step 10; the scan covers 65 × 65 × 33 = 139,425
        // positions.
        int radius = 32, vertical = 16;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int light = mc.level.dimensionType().monsterSpawnBlockLightLimit();
        for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
                for (int y = -vertical; y <= vertical; ++y) {
                    pos.set(centre.getX() + x, centre.getY() + y,
                        centre.getZ() + z);
                    // Positions at or beyond the build limits, or in unloaded chunks, are skipped.
                    if (pos.getY() <= mc.level.getMinY()
                            || pos.getY() >= mc.level.getMaxY()
                            || !mc.level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState s = mc.level.getBlockState(pos);
                    // A marker needs an empty spawnable block for a zombie, a valid zombie spawn
                    // surface below, an empty block above, and block light at or under the
                    // dimension's monster limit; sky light is not checked.
                    if (!NaturalSpawner.isValidEmptySpawnBlock(mc.level,
                            pos, s, s.getFluidState(), EntityTypes.ZOMBIE)) {
                        continue;
                    }
                    BlockPos below = pos.below();
                    if (!mc.level.getBlockState(below).isValidSpawn(
                            mc.level, below, EntityTypes.ZOMBIE)) {
                        continue;
                    }
                    BlockPos above = pos.above();
                    BlockState a = mc.level.getBlockState(above);
                    if (NaturalSpawner.isValidEmptySpawnBlock(mc.level,
                            above, a, a.getFluidState(), EntityTypes.ZOMBIE)
                            && mc.level.getBrightness(LightLayer.BLOCK, pos)
                                <= light) {
                        expected.add(pos.getX() + "," + pos.getY() + ","
                            + pos.getZ());
                    }
                }
            }
        }
        java.util.HashSet<String> actual = new java.util.HashSet<>();
        for (Object spot : (List<?>) field(module, "spots")) {
            try {
                Class<?> c = spot.getClass();
                java.lang.reflect.Method x = c.getDeclaredMethod("x");
                java.lang.reflect.Method y = c.getDeclaredMethod("y");
                java.lang.reflect.Method z = c.getDeclaredMethod("z");
                x.setAccessible(true);
                y.setAccessible(true);
                z.setAccessible(true);
                // Marker y is floored because it may be fractional, while x and z are used as
                // returned.
                actual.add(x.invoke(spot) + ","
                    + (int) Math.floor(((Number) y.invoke(spot)).doubleValue())
                    + "," + z.invoke(spot));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        require(!actual.isEmpty(), "Spawn test had no markers");
        // On mismatch only the two set sizes are reported, not which positions differ.
        require(actual.equals(expected), "Incremental spawn markers differ: "
            + actual.size() + " vs " + expected.size());
        Goon.LOGGER.info("0.17.8 CHECK: {} radius-32 markers match the full "
            + "reference scan", actual.size());
    }
}
