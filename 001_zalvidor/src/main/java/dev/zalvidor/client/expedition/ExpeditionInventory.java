/*
 * Takes a read-only tally of the item stacks the local player carries, keyed by registry ID, so
 * they can be compared with plan targets. capture walks the non-equipment inventory list, then the
 * offhand and four armor slots, and merges each non-empty stack into one map. It wraps that map in
 * an immutable Snapshot, or returns an unavailable, empty Snapshot when there is no player or
 * world.
 */
package dev.zalvidor.client.expedition;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Local inventory and equipment counts; never includes containers. */
public final class ExpeditionInventory {
    private ExpeditionInventory() {}

    public record Snapshot(boolean available, Map<String, Integer> counts) {
        public Snapshot {
            counts = Map.copyOf(counts);
        }

        public int count(String item) {
            // Items not in the map count as zero, so callers never handle null.
            return counts.getOrDefault(item, 0);
        }
    }

    private static final EquipmentSlot[] EQUIPMENT = {
        EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public static Snapshot capture(Minecraft mc) {
        // Count only main/equipment/hotbar slots; never open or probe containers.
        if (mc == null || mc.player == null || mc.level == null) return new Snapshot(false, Map.of());
        Map<String, Integer> counts = new HashMap<>();
        for (ItemStack stack : mc.player.getInventory().getNonEquipmentItems()) add(counts, stack);
        for (EquipmentSlot slot : EQUIPMENT) add(counts, mc.player.getItemBySlot(slot));
        return new Snapshot(true, counts);
    }

    private static void add(Map<String, Integer> counts, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Stacks of one item in several slots add up, e.g. 40 torches in one slot and 24 in
        // another give minecraft:torch → 64.
        counts.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount(), Integer::sum);
    }
}
