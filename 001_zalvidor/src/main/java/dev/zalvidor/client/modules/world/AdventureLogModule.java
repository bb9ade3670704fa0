/*
 * Watches the local world each tick to feed the adventure log with dimension trips and boss kills.
 * It also takes delayed screenshots for events that AdventureLog reports through its screenshot
 * hook. The constructor registers that hook and an enabled check with AdventureLog. The hook
 * queues one countdown per event, and onTick detects world and dimension changes, then runs boss
 * tracking and the screenshot countdowns. Each reset (no player, new world, new dimension,
 * disable) empties the boss map and the screenshot queue.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.ZalviDor;
import dev.zalvidor.client.gui.AdventureLogScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

public class AdventureLogModule extends dev.zalvidor.client.module.Module {

    /**
     * Entity types counted as bosses; the discovery scan in trackBosses picks up only these.
     */
    private static final Set<EntityType<?>> BOSSES = Set.of(
            EntityTypes.ENDER_DRAGON, EntityTypes.WITHER,
            EntityTypes.ELDER_GUARDIAN, EntityTypes.WARDEN);
    /**
     * Ticks between a queued event and its screenshot; with the pre-decrement in takeScreenshots,
     * a shot queued now is taken on the twelfth following tick.
     */
    private static final int SCREENSHOT_DELAY_TICKS = 12;

    private final BooleanSetting travel =
            add(new BooleanSetting("travel", "Log trips between dimensions", true));
    private final BooleanSetting shotBosses =
            add(new BooleanSetting("shot_bosses", "Screenshot boss kills", true));
    private final BooleanSetting shotDrops =
            add(new BooleanSetting("shot_drops", "Screenshot rare finds", false));
    private final BooleanSetting shotAdvancements =
            add(new BooleanSetting("shot_advancements", "Screenshot advancements", false));

    /**
     * Tracked bosses keyed by entity id, each valued with the display name captured when first
     * seen, which is the name logged on death.
     */
    private final Map<Integer, String> bosses = new HashMap<>();
    /**
     * Queued screenshots as two-element arrays: remaining ticks, then the ordinal of the
     * AdventureLog.Type that triggered it.
     */
    private final List<int[]> pendingShots = new ArrayList<>();

    private String lastWorld;
    private String lastDimension;
    /**
     * Countdown to the next boss scan; zero means scan on the next tick, which every reset relies
     * on to rescan at once.
     */
    private int discoveryTicks;
    private long discoveryScans;

    public AdventureLogModule() {
        super("adventure_log", "Adventure Log",
                "Records deaths, bosses, rare finds, advancements and trips, with auto screenshots",
                Category.WORLD, true);
        add(new ButtonSetting("open", "See everything you've done here", "Open Log",
                () -> ZalviDor.openNextTick(new AdventureLogScreen(null))));
        // Events are queued only when their type's toggle is on and the module is enabled; a type
        // without a toggle never screenshots.
        AdventureLog.setScreenshotHook(type -> {
            boolean on = switch (type) {
                case BOSS -> shotBosses.isOn();
                case DROP -> shotDrops.isOn();
                case ADVANCEMENT -> shotAdvancements.isOn();
                default -> false;
            };
            if (on && isEnabled()) {
                pendingShots.add(new int[] { SCREENSHOT_DELAY_TICKS, type.ordinal() });
            }
        });
        AdventureLog.setEnabledCheck(this::isEnabled);
    }

    @Override
    public void onTick(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            bosses.clear();
            pendingShots.clear();
            lastWorld = null;
            lastDimension = null;
            discoveryTicks = 0;
            return;
        }
        String world = WaypointManager.worldKey();
        String dimension = mc.level.dimension().identifier().toString();
        // Joining a different world adopts the current dimension as the starting point, so
        // arriving in a world is not logged as a trip.
        if (!Objects.equals(world, lastWorld)) {
            lastWorld = world;
            lastDimension = dimension;
            bosses.clear();
            pendingShots.clear();
            discoveryTicks = 0;
        }
        if (!dimension.equals(lastDimension)) {
            // A null last dimension leaves nothing to travel from, so no trip is logged then.
            if (travel.isOn() && lastDimension != null) {
                AdventureLog.onTravel(dimension, mc.player.blockPosition());
            }
            lastDimension = dimension;
            bosses.clear();
            pendingShots.clear();
            discoveryTicks = 0;
        }
        trackBosses(mc, dimension);
        takeScreenshots(mc);
    }

    @Override
    public void loadEnabled(boolean enabled) {
        // Clears tracked state whenever the loaded enabled state differs from the current one,
        // before the base class applies it.
        if (isEnabled() != enabled) onDisable();
        super.loadEnabled(enabled);
    }

    @Override
    protected void onDisable() {
        bosses.clear();
        pendingShots.clear();
        lastWorld = null;
        lastDimension = null;
        discoveryTicks = 0;
    }

    private void trackBosses(Minecraft mc, String dimension) {
        // Known bosses are settled first: one that is dead or dying is logged once and dropped;
        // one that has vanished, was removed or is over 160 blocks from the player is dropped
        // without logging.
        var it = bosses.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Entity e = mc.level.getEntity(entry.getKey());
            if (e instanceof LivingEntity living && living.isDeadOrDying()) {
                AdventureLog.onBossKilled(entry.getValue(), e.blockPosition(), dimension);
                it.remove();
            } else if (e == null || e.isRemoved() || e.distanceToSqr(mc.player) > 160.0 * 160.0) {
                it.remove();
            }
        }
        // Scan for new bosses only every tenth tick
        if (discoveryTicks-- > 0) return;
        // With 9 stored here, the post-decrement test returns on the next nine ticks (9 down to 1)
        // and scans again on the tenth.
        discoveryTicks = 9;
        discoveryScans++;
        // The scan area is the player's box grown by 160 on every axis, a cube, while removal
        // above uses a 160-block sphere; only bosses not yet dying are added, and putIfAbsent
        // keeps the name already stored for a known id.
        for (Entity e : mc.level.getEntities(mc.player, mc.player.getBoundingBox().inflate(160.0),
                e -> BOSSES.contains(e.getType()))) {
            if (e instanceof LivingEntity living && !living.isDeadOrDying()) {
                bosses.putIfAbsent(e.getId(), e.getType().getDescription().getString());
            }
        }
    }

    private void takeScreenshots(Minecraft mc) {
        Iterator<int[]> it = pendingShots.iterator();
        while (it.hasNext()) {
            int[] shot = it.next();
            if (--shot[0] <= 0) {
                it.remove();
                // The stored ordinal is mapped back to its type, and that type's lower-cased name
                // plus the local time form the file name.
                String type = AdventureLog.Type.values()[shot[1]].name().toLowerCase();
                String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
                Screenshot.grab(mc.gameDirectory, "goon-" + type + "-" + stamp + ".png",
                        mc.gameRenderer.mainRenderTarget(), 1, message -> {});
            }
        }
    }
}
