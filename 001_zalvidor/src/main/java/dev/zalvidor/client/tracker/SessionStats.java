/*
 * Accumulates per-session gameplay counters in static fields. tick, run each client tick, adds
 * horizontal distance, XP gains and credited kills and trims the mining-rate window, while the on*
 * hooks record attacks, broken blocks, deaths and pickups as they happen. Kills are inferred: an
 * attacked living entity is remembered with its attack time and counted if tick finds it dead or
 * dying within five seconds. reset restarts the clock and clears every counter.
 */
package dev.zalvidor.client.tracker;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Lightweight counters for the current session. */
public final class SessionStats {
    private static final long KILL_CREDIT_MS = 5_000L;
    private static final long RATE_WINDOW_MS = 60_000L;

    /**
     * Set at class load, so before the first reset the duration counts from when the class was
     * first used.
     */
    private static long startedAt = System.currentTimeMillis();
    private static int blocksMined, mobsKilled, deaths, itemsPickedUp, xpGained;
    private static double distance;
    /**
     * Insertion-ordered and keyed by display name, so ores are listed in the order they were first
     * mined.
     */
    private static final Map<String, Integer> ORES = new LinkedHashMap<>();
    /**
     * Timestamps are appended at the current time, so the deque stays oldest-first and trimming
     * only needs to look at its head.
     */
    private static final Deque<Long> RECENT_BLOCKS = new ArrayDeque<>();
    private static final Map<Integer, Long> RECENTLY_ATTACKED = new HashMap<>(); // entity id -> attack time
    private static Vec3 lastPosition;
    private static ResourceKey<Level> lastDimension;
    /**
     * -1 means no reading yet, so the first tick only anchors the total instead of counting
     * existing XP as gained.
     */
    private static int lastTotalXp = -1;

    private SessionStats() {}

    public static void reset() {
        startedAt = System.currentTimeMillis();
        blocksMined = mobsKilled = deaths = itemsPickedUp = xpGained = 0;
        distance = 0;
        ORES.clear(); RECENT_BLOCKS.clear(); RECENTLY_ATTACKED.clear();
        lastPosition = null; lastDimension = null; lastTotalXp = -1;
    }

    /** Called every client tick. */
    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        Vec3 pos = mc.player.position();
        // Distance is added only within one dimension; the first tick after a dimension change
        // just re-anchors the position.
        if (lastPosition != null && mc.level.dimension() == lastDimension) {
            double dx = pos.x - lastPosition.x, dz = pos.z - lastPosition.z;
            // Horizontal only, Y is ignored; e.g. dx 3 and dz 4 give 5 blocks.
            double d = Math.sqrt(dx * dx + dz * dz);
            // A step of 10 blocks or more in one tick is dropped entirely, not clamped.
            if (d < 10) distance += d; // ignore teleport jumps
        }
        lastPosition = pos;
        lastDimension = mc.level.dimension();

        int total = mc.player.totalExperience;
        // Only increases count: spending XP lowers the total without subtracting, and later gains
        // are measured from the new lower value.
        if (lastTotalXp >= 0 && total > lastTotalXp) xpGained += total - lastTotalXp;
        lastTotalXp = total;

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Long>> it = RECENTLY_ATTACKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> e = it.next();
            Entity ent = mc.level.getEntity(e.getKey());
            // Entries past the credit window, or whose entity is no longer loaded, are dropped
            // without a kill.
            if (now - e.getValue() > KILL_CREDIT_MS || ent == null) { it.remove(); continue; }
            // A still-living entity stays in the map until it dies or its window runs out.
            if (ent instanceof LivingEntity le && le.isDeadOrDying()) { mobsKilled++; it.remove(); }
        }

        while (!RECENT_BLOCKS.isEmpty() && now - RECENT_BLOCKS.peekFirst() > RATE_WINDOW_MS) RECENT_BLOCKS.pollFirst();
    }

    public static void onAttack(Entity target) {
        // Attacking the same entity again restarts its credit window; a dying one was counted already.
        if (target instanceof LivingEntity le && !le.isDeadOrDying()) RECENTLY_ATTACKED.put(target.getId(), System.currentTimeMillis());
    }

    public static void onBlockBroken(BlockState state) {
        // Each break is timestamped so blocksPerMinute can count those within the last minute.
        blocksMined++;
        RECENT_BLOCKS.addLast(System.currentTimeMillis());
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Ores are matched by registry path, ending in "_ore" or exactly ancient_debris, but
        // counted under the display name.
        if (path.endsWith("_ore") || path.equals("ancient_debris")) {
            ORES.merge(state.getBlock().getName().getString(), 1, Integer::sum);
        }
    }

    public static void onDeath() { deaths++; }
    public static void onPickup(int count) { itemsPickedUp += count; }

    public static long durationMs() { return System.currentTimeMillis() - startedAt; }
    public static int blocksMined() { return blocksMined; }
    /**
     * Counts breaks newer than 60 s as of the last tick's trim, not a computed rate; with no
     * ticks, older entries stay counted.
     */
    public static int blocksPerMinute() { return RECENT_BLOCKS.size(); }
    /**
     * Returns the live map, so later breaks show up in it without calling again.
     */
    public static Map<String, Integer> ores() { return ORES; }
    public static int mobsKilled() { return mobsKilled; }
    public static int deaths() { return deaths; }
    public static int itemsPickedUp() { return itemsPickedUp; }
    public static int xpGained() { return xpGained; }
    public static double distance() { return distance; }

    public static String formatDuration(long ms) {
        // Integer division truncates, e.g. 3_725_000 ms gives "1:02:05" and 65_000 ms gives
        // "1:05".
        long s = ms / 1000, h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, sec) : String.format("%d:%02d", m, sec);
    }

    public static String formatDistance(double blocks) {
        // Below 1000 the value is truncated to whole metres, e.g. 999.9 gives "999 m", while 1500
        // gives "1.50 km".
        return blocks >= 1000 ? String.format("%.2f km", blocks / 1000) : String.format("%d m", (int) blocks);
    }
}
