/*
 * Counts picked-up items by item type for one session, and derives hourly rates plus XP and kill
 * gains relative to the SessionStats values taken at reset. The first pickup starts a session if
 * reset was never called. rows() builds sorted lists and caches them. It rebuilds them after any
 * pickup or reset, and otherwise every half second, because rates change as time passes.
 */
package dev.zalvidor.client.tracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

/** Session item counts. */
public final class LootTracker {
    public record Row(ItemStack icon, long count, long perHour) {}

    /**
     * An item counts as valuable if it is in this set or its rarity is RARE or EPIC.
     */
    private static final Set<Item> VALUABLE = Set.of(
            Items.DIAMOND, Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, Items.NETHERITE_INGOT,
            Items.TOTEM_OF_UNDYING, Items.HEART_OF_THE_SEA, Items.TRIDENT, Items.ELYTRA,
            Items.NAUTILUS_SHELL, Items.WITHER_SKELETON_SKULL, Items.DRAGON_EGG, Items.NETHER_STAR,
            Items.HEAVY_CORE, Items.SNIFFER_EGG, Items.ENCHANTED_GOLDEN_APPLE, Items.SHULKER_SHELL);

    private static final Map<Item, Long> COUNTS = new LinkedHashMap<>();
    private static final Map<Item, ItemStack> ICONS = new LinkedHashMap<>();
    private static long startedAt;
    private static long startedEpochMs;
    private static int xpAtStart;
    private static int killsAtStart;
    /**
     * Increased by each pickup and reset; rows() compares it with cachedRevision to decide whether
     * to rebuild.
     */
    private static long revision;
    /**
     * Starts at -1, so the first rows() call always builds.
     */
    private static long cachedRevision = -1L;
    private static long cachedAt;
    private static List<Row> cachedAll = List.of();
    private static List<Row> cachedValuable = List.of();

    private LootTracker() {}

    public static void reset() {
        COUNTS.clear();
        ICONS.clear();
        startedAt = System.nanoTime();
        startedEpochMs = System.currentTimeMillis();
        revision++;
        xpAtStart = SessionStats.xpGained();
        killsAtStart = SessionStats.mobsKilled();
    }

    public static void onPickup(ItemStack stack, int amount) {
        if (stack.isEmpty() || amount <= 0) return;
        revision++;
        // A startedAt of 0 means no session yet. The reset runs before the merge, so this first
        // pickup is still counted.
        if (startedAt == 0L) reset();
        COUNTS.merge(stack.getItem(), (long) amount, Long::sum);
        // Keeps a copy of the first stack seen for each item, at count 1, as its display icon.
        ICONS.putIfAbsent(stack.getItem(), stack.copyWithCount(1));
    }

    public static boolean isValuable(ItemStack stack) {
        return VALUABLE.contains(stack.getItem())
                || stack.getRarity() == Rarity.RARE
                || stack.getRarity() == Rarity.EPIC;
    }

    public static List<Row> rows(boolean valuableOnly) {
        long now = System.nanoTime();
        // 500,000,000 ns is 0.5 s. Without a time-based refresh, per-hour values would stay frozen
        // between pickups.
        if (cachedRevision != revision || now - cachedAt >= 500_000_000L) {
            ArrayList<Row> rows = new ArrayList<>(COUNTS.size());
            for (var entry : COUNTS.entrySet()) {
                rows.add(new Row(ICONS.get(entry.getKey()), entry.getValue(), perHour(entry.getValue())));
            }
            // The sort is stable, so items with equal counts keep the order they were first picked
            // up, from the LinkedHashMap.
            rows.sort(Comparator.comparingLong(Row::count).reversed());
            cachedAll = List.copyOf(rows);
            cachedValuable = rows.stream().filter(row -> isValuable(row.icon())).toList();
            cachedRevision = revision;
            cachedAt = now;
        }
        return valuableOnly ? cachedValuable : cachedAll;
    }
    public static long startedEpochMs() { return startedEpochMs; }

    public static long elapsedMs() {
        return startedAt == 0L ? 0L : Math.max(0L, (System.nanoTime() - startedAt) / 1_000_000L);
    }
    /**
     * Integer division truncates, with the same 60 s floor as FarmReports.rate. For example, 45
     * items after 10 minutes gives 45 × 3,600,000 / 600,000 = 270.
     */
    public static long perHour(long count) { return count * 3_600_000L / Math.max(60_000L, elapsedMs()); }
    public static int xpGained() {
        // Clamped at zero so a drop in the SessionStats counter never reports negative gains.
        return startedAt == 0L ? 0 : Math.max(0, SessionStats.xpGained() - xpAtStart);
    }
    public static int kills() {
        return startedAt == 0L ? 0 : Math.max(0, SessionStats.mobsKilled() - killsAtStart);
    }
}
