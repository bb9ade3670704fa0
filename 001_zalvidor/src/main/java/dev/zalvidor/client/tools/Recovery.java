/*
 * Helps the player return to their latest death. latest picks the newest death waypoint, direction
 * gives distance and a turn hint toward it, and plan builds a fixed recovery expedition aimed at
 * it. A set of ticked task names is tied to a key made of the world, the death time and the
 * position. sync runs before each read or toggle and clears the set when that key changes, so a
 * new death or another world starts with nothing ticked.
 */
package dev.zalvidor.client.tools;

import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class Recovery {
    private static String key = "";
    private static final Set<String> checks = new HashSet<>();

    private Recovery() {
    }

    public static Waypoint latest() {
        Waypoint best = null;
        for (Waypoint point : WaypointManager.all()) {
            // Only a strictly later created time replaces best, so among ties the first found
            // wins.
            if (point.death() && (best == null || point.created() > best.created()))
                best = point;
        }
        return best;
    }

    public static void sync() {
        Waypoint d = latest();
        // The key is empty when there is no world or no death, so leaving the world also clears
        // the checks.
        String next = WaypointManager.worldKey() == null || d == null
                ? "" : WaypointManager.worldKey() + ":" + d.created() + ":" + d.x() + ":" + d.z();
        if (!next.equals(key)) {
            key = next;
            checks.clear();
        }
    }

    public static boolean done(String task) {
        sync();
        return checks.contains(task);
    }

    public static void toggle(String task) {
        sync();
        // remove returns false when the task is absent, and then it is added, so each call flips
        // its state.
        if (!checks.remove(task))
            checks.add(task);
    }

    public static String direction(Minecraft mc, Waypoint d) {
        if (mc.player == null || mc.level == null)
            return "Join a world";
        if (!d.dimension().equals(mc.level.dimension().identifier().toString()))
            return "Other dimension: " + d.dimension();
        double dx = d.x() + 0.5 - mc.player.getX();
        double dz = d.z() + 0.5 - mc.player.getZ();
        // atan2(−dx, dz) gives 0 for a target due +Z and 90 for one due −X, matching the player's
        // yaw, so the wrapped difference runs −180..180 with negatives meaning left.
        float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float turn = Mth.wrapDegrees(bearing - mc.player.getYRot());
        // Within 12° either way counts as ahead; the distance comes from the waypoint's own
        // distanceTo, and Y is the death's block height.
        return String.format(Locale.ROOT, "%.0f m · %s · Y %d",
                d.distanceTo(mc.player.getX(), mc.player.getY(), mc.player.getZ()),
                Math.abs(turn) < 12f ? "ahead" : turn < 0f ? "turn left" : "turn right", d.y());
    }

    public static ExpeditionPlan plan() {
        Waypoint d = latest();
        if (d == null || WaypointManager.worldKey() == null)
            throw new IllegalArgumentException("No recorded death in this world.");
        // A random UUID is used per call, so repeated plans for the same death are separate plans.
        return new ExpeditionPlan(UUID.randomUUID().toString(), "Recovery",
                List.of(new ExpeditionPlan.Supply("minecraft:cooked_beef", 16),
                        new ExpeditionPlan.Supply("minecraft:torch", 32),
                        new ExpeditionPlan.Supply("minecraft:cobblestone", 64)),
                List.of(new ExpeditionPlan.Task("Equip spare armor and tools", false),
                        new ExpeditionPlan.Task("Choose a safe route and return point", false),
                        new ExpeditionPlan.Task("Retrieve your gear manually", false)),
                new ExpeditionPlan.Destination(WaypointManager.worldKey(), d.name(), d.dimension(),
                        d.x(), d.y(), d.z()));
    }
}
