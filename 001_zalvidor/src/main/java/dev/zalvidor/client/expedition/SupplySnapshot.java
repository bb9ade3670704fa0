/*
 * Builds per-item supply rows for a plan by joining carried counts from an inventory snapshot with
 * totals remembered from container bookmarks, and spots items that have just fallen short.
 * remembered folds the bookmark entries into one total and an oldest sighting per item. rows pairs
 * each plan supply with both values, and crossedLow compares two successive row lists.
 */
package dev.zalvidor.client.expedition;

import dev.zalvidor.client.tracker.ContainerBookmarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Carried counts compared with plan targets, alongside remembered container counts. */
public final class SupplySnapshot {
    public record Remembered(long count, long oldestSeen) {}

    public record Row(String item, int carried, int target, long remembered, long oldestSeen) {
        public boolean low() { return carried < target; }
        public int missing() { return Math.max(0, target - carried); }
    }

    private SupplySnapshot() {}

    public static Map<String, Remembered> remembered(List<ContainerBookmarks.Entry> entries) {
        // Stored box contents are context, not carried supplies: never let them cancel a shortage.
        Map<String, Remembered> result = new HashMap<>();
        for (ContainerBookmarks.Entry entry : entries) {
            for (ContainerBookmarks.ItemCount item : entry.items()) {
                Remembered old = result.get(item.id());
                // Counts add up and oldestSeen keeps the minimum: 5 torches seen at 100 plus 3
                // seen at 50 give count 8 and oldestSeen 50.
                result.put(item.id(), new Remembered(item.count() + (old == null ? 0 : old.count()),
                    old == null ? entry.seen() : Math.min(old.oldestSeen(), entry.seen())));
            }
        }
        return Map.copyOf(result);
    }

    public static List<Row> rows(ExpeditionPlan plan, ExpeditionInventory.Snapshot inventory, Map<String, Remembered> seen) {
        // Without a player or world there are no rows at all, rather than rows that claim zero
        // carried.
        if (!inventory.available()) return List.of();
        List<Row> rows = new ArrayList<>(plan.supplies().size());
        for (ExpeditionPlan.Supply supply : plan.supplies()) {
            Remembered memory = seen.get(supply.item());
            rows.add(new Row(supply.item(), inventory.count(supply.item()), supply.target(),
                memory == null ? 0 : memory.count(), memory == null ? 0 : memory.oldestSeen()));
        }
        return List.copyOf(rows);
    }

    // Notify only an item that was adequate for the same target on one completed refresh and newly short now.
    public static Set<String> crossedLow(List<Row> previous, List<Row> current) {
        Map<String, Row> before = new HashMap<>();
        previous.forEach(row -> before.put(row.item(), row));
        Set<String> changed = new LinkedHashSet<>();
        for (Row row : current) {
            Row old = before.get(row.item());
            // Items new to the list or with a changed target are skipped. For example, torch at 64
            // of 64 and then 63 of 64 is reported, while 63 of 64 and then 63 of 128 is not.
            if (old != null && old.target() == row.target() && !old.low() && row.low()) changed.add(row.item());
        }
        return Set.copyOf(changed);
    }
}
