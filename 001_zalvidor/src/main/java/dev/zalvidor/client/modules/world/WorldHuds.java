/*
 * Several text HUD modules report world facts: the light where the player stands, nearby entities,
 * mining session stats and the closest waypoints. Each module fills a list of Line rows in
 * collect. When there is no player or world, the light, entity and waypoint modules show fixed
 * sample rows instead of live data. NearbyEntities is the only module with its own state: it keeps
 * a cached scan that both onTick and collect refresh through the same staleness check. The shared
 * arrowTo helper turns a target position into one of eight arrows relative to the player's facing,
 * and the waypoint list uses it.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.Text;
import dev.zalvidor.client.tracker.SessionStats;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public final class WorldHuds {

    /**
     * Index 0 means straight ahead, and each later entry turns a further 45 degrees clockwise,
     * matching the sector index that arrowTo computes.
     */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    private WorldHuds() {}

    /** Compass arrow pointing from the player towards a point. */
    static String arrowTo(Minecraft mc, double x, double z) {
        // The method reads mc.player without a check, so callers must already know the player
        // exists.
        double dx = x - mc.player.getX();
        double dz = z - mc.player.getZ();
        // The atan2 result is converted from radians to degrees, and 90 is subtracted to match the
        // player's yaw convention. For example, a target due +z (dx 0, dz 10) gives atan2 90 and a
        // bearing of 0.
        float bearing = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90f;
        float diff = Mth.wrapDegrees(bearing - mc.player.getYRot());
        // Rounding the relative angle to 45-degree sectors gives the index. A player with yaw 90
        // and that +z target has diff -90, which rounds to -2, and floorMod makes that 6, so the
        // arrow is "←". Both +180 and -180 map to index 4.
        return ARROWS[Math.floorMod(Math.round(diff / 45f), 8)];
    }

    /** Sky light and block light where you stand, and whether mobs can spawn there. */
    public static class LightLevel extends TextHudModule {

        /**
         * When this is on, the sky light level is appended to the block light value on the same
         * row.
         */
        private final BooleanSetting sky = add(new BooleanSetting("sky", "Show sky light", true));

        public LightLevel() {
            super("light_level", "Light Level", "Block light where you stand and whether mobs can spawn there",
                    Category.WORLD, false, HudPosition.topCenter(0, 30));
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            if (mc.player == null || mc.level == null) {
                lines.add(new Line("Light", "7"));
                return;
            }
            BlockPos pos = mc.player.blockPosition();
            int block = mc.level.getBrightness(LightLayer.BLOCK, pos);

            String value = Integer.toString(block);
            if (sky.isOn()) {
                value += "  (sky " + mc.level.getBrightness(LightLayer.SKY, pos) + ")";
            }
            lines.add(new Line("Light", value));

            // The raw brightness combines block light with sky light reduced by the current sky
            // darkening, so it changes with the time of day.
            int effective = mc.level.getRawBrightness(pos, mc.level.getSkyDarken());
            // Any block light wins first. Otherwise, at 7 or below the spot counts as spawnable
            // now. Above 7 with no block light, only sky light keeps it bright: at noon, block 0
            // and sky 15 give the "at night" row.
            if (block > 0) {
                lines.add(new Line("", "Too bright for mobs", 0xFF4ADE80));
            } else if (effective <= 7) {
                lines.add(new Line("", "Mobs can spawn here", 0xFFF0616D));
            } else {
                lines.add(new Line("", "Mobs can spawn here at night", 0xFFF5B83D));
            }
        }
    }

    /** A count of nearby mobs, animals, items and players. */
    public static class NearbyEntities extends TextHudModule {

        private final NumberSetting radius = add(new NumberSetting("radius", "Radius", 32, 8, 64, 4, " blocks"));
        private final NumberSetting maxTypes = add(new NumberSetting("max_types", "Mob types shown", 5, 1, 10, 1));
        private final BooleanSetting players = add(new BooleanSetting("players", "Include players", false));

        // Entity scans are cached and redone every half second, or sooner when
        // the player moves or a setting changes.
        private final List<Line> snapshot = new ArrayList<>();
        private ClientLevel sampledWorld;
        private long sampledAt;
        private long scans;
        /**
         * A radius of -1 can never equal the setting (minimum 8), and sampledWorld starts null, so
         * the first refresh always scans.
         */
        private double sampledRadius = -1;
        private int sampledTypes;
        private boolean sampledPlayers;
        private double sx, sy, sz;

        public NearbyEntities() {
            super("nearby_entities", "Nearby Entities", "Hostile mobs, animals and dropped items around you",
                    Category.WORLD, false, HudPosition.rightMiddle(2, 30));
        }

        @Override
        public void loadEnabled(boolean enabled) {
            // If enabling or disabling through loadEnabled changes the state, the cache is
            // cleared, so re-enabling never shows a stale scan.
            if (isEnabled() != enabled) onDisable(); // drop the cached scan when the state changes
            super.loadEnabled(enabled);
        }

        @Override
        protected void onDisable() {
            snapshot.clear();
            // A null world never matches a live level, so the next refresh is forced to rescan.
            sampledWorld = null;
            sampledAt = 0L;
        }

        @Override
        public void onTick(Minecraft mc) {
            refresh(mc);
        }

        private void refresh(Minecraft mc) {
            if (mc.player == null || mc.level == null) {
                onDisable();
                return;
            }
            // A cached scan is reused only if the world and all three settings are unchanged, less
            // than 0.5 s (500,000,000 ns) has passed, and the squared distance moved is under 16,
            // meaning less than 4 blocks.
            long now = System.nanoTime();
            double dx = mc.player.getX() - sx;
            double dy = mc.player.getY() - sy;
            double dz = mc.player.getZ() - sz;
            // Also rescan if the player has walked a few blocks, so the list
            // does not lag visibly behind while the timer runs out.
            if (sampledWorld == mc.level
                    && sampledRadius == radius.get().doubleValue()
                    && sampledTypes == maxTypes.intValue()
                    && sampledPlayers == players.isOn()
                    && now - sampledAt < 500_000_000L
                    && dx * dx + dy * dy + dz * dz < 16.0) {
                return;
            }
            sampledWorld = mc.level;
            sampledAt = now;
            sampledRadius = radius.get().doubleValue();
            sampledTypes = maxTypes.intValue();
            sampledPlayers = players.isOn();
            sx = mc.player.getX();
            sy = mc.player.getY();
            sz = mc.player.getZ();

            snapshot.clear();
            scan(mc, snapshot);
            scans++;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            if (mc.player == null || mc.level == null) {
                lines.add(new Line("Zombie", "x3", 0xFFF0616D));
                return;
            }
            // Refreshing here as well as in onTick gives data even before the first tick. The
            // cache check keeps repeated calls cheap.
            refresh(mc);
            lines.addAll(snapshot);
        }

        private void scan(Minecraft mc, List<Line> lines) {
            // Inflating the player's box by the radius on every side makes the area a box, not a
            // sphere. With radius 32 it reaches 32 blocks past each face of the hitbox.
            AABB area = mc.player.getBoundingBox().inflate(radius.get().doubleValue());

            Map<String, Integer> hostile = new HashMap<>();
            int passive = 0;
            int items = 0;
            int playerCount = 0;
            // The player itself and dead entities are excluded from the query.
            for (var entity : mc.level.getEntities(mc.player, area, Entity::isAlive)) {
                // The order of these checks matters. Enemy is tested before LivingEntity so
                // hostile mobs are not also counted as animals, and Player is tested before
                // LivingEntity for the same reason.
                if (entity instanceof Enemy) {
                    // Entities are keyed by their display name, so types that share a name are
                    // counted together.
                    hostile.merge(entity.getType().getDescription().getString(), 1, Integer::sum);
                } else if (entity instanceof ItemEntity item) {
                    // Stack sizes are summed rather than entities: drops of 64 and 3 count as 67.
                    items += item.getItem().getCount();
                } else if (entity instanceof Player) {
                    playerCount++;
                } else if (entity instanceof LivingEntity) {
                    passive++;
                }
            }

            int total = hostile.values().stream().mapToInt(Integer::intValue).sum();
            lines.add(new Line("Hostile", Integer.toString(total),
                    total > 0 ? 0xFFF0616D : 0xFF4ADE80));
            // Types are listed from most to fewest, capped at the setting. Ties come out in
            // HashMap order.
            hostile.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(maxTypes.get().intValue())
                    .forEach(e -> lines.add(new Line("  " + e.getKey(), "x" + e.getValue(), 0xFF8B9099)));

            lines.add(new Line("Animals", Integer.toString(passive)));
            lines.add(new Line("Items", Integer.toString(items)));
            if (players.isOn()) lines.add(new Line("Players", Integer.toString(playerCount)));
        }
    }

    /** Blocks mined, rate, ores this session and tool wear. */
    public static class Mining extends TextHudModule {

        public Mining() {
            super("mining", "Mining Stats", "Blocks mined, blocks per minute, ores found and tool wear",
                    Category.WORLD, false, HudPosition.bottomRight(2, 80));
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            lines.add(new Line("Mined", Integer.toString(SessionStats.blocksMined())));
            lines.add(new Line("Rate", SessionStats.blocksPerMinute() + " /min"));

            // Only the four most-found ore types are shown, highest count first.
            SessionStats.ores().entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(4L)
                    .forEach(e -> lines.add(new Line("  " + e.getKey(), "x" + e.getValue(), 0xFFF4F5F7)));

            // Unlike the other modules, this one has no sample rows. Without a player, the tool
            // row is simply left out.
            if (mc.player != null) {
                ItemStack tool = mc.player.getMainHandItem();
                if (tool.isDamageableItem()) {
                    // For example, a maximum durability of 250 with damage 200 gives 50 uses left,
                    // and 0.2 is passed as the colour fraction.
                    int left = tool.getMaxDamage() - tool.getDamageValue();
                    lines.add(new Line("Tool", left + " uses left",
                            Ui.healthColor((float) left / tool.getMaxDamage())));
                }
            }
        }
    }

    /** The closest waypoints in the current dimension. */
    public static class WaypointList extends TextHudModule {

        private final NumberSetting count = add(new NumberSetting("count", "Waypoints shown", 5, 1, 10, 1));

        public WaypointList() {
            super("waypoint_list", "Waypoint List", "Closest waypoints with distance and direction",
                    Category.WORLD, false, HudPosition.topRight(2, 110));
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            if (mc.player == null || mc.level == null) {
                lines.add(new Line("Base", "↑ 120m"));
                return;
            }
            // Waypoints are filtered by the full dimension id string of the current level.
            List<Waypoint> waypoints = WaypointManager.inDimension(mc.level.dimension().identifier().toString());
            if (waypoints.isEmpty()) {
                // The hint appears only while editing. Otherwise the module adds no rows at all.
                if (editing) lines.add(new Line("", "No waypoints yet (/wp add <name>)", 0xFF8B9099));
                return;
            }
            double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();
            // Waypoints are sorted by straight-line distance from the player. The arrow targets
            // the block centre (+0.5), and the shown distance is truncated to whole metres.
            waypoints.stream()
                    .sorted(Comparator.comparingDouble(w -> w.distanceTo(px, py, pz)))
                    .limit(count.intValue())
                    .forEach(w -> lines.add(new Line(w.name(),
                            arrowTo(mc, w.x() + 0.5, w.z() + 0.5) + " " + (int) w.distanceTo(px, py, pz) + "m",
                            w.color())));
        }
    }

    /**
     * The namespace before the first colon is stripped, so "minecraft:the_nether" passes
     * "the_nether" to prettify. An id without a colon is passed whole.
     */
    public static String dimensionName(String id) {
        int colon = id.indexOf(':');
        return Text.prettify(colon >= 0 ? id.substring(colon + 1) : id);
    }
}
