/*
 * Keeps the latest start time and length of each item cooldown group, keyed by group, and prunes
 * expired groups whenever active() is read.
 */
package dev.zalvidor.client.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Tracks active item cooldown groups and when they run out. */
public final class CooldownTracker {
	public record Entry(Identifier group, long startedAt, int ticks) {
		public long remainingMs(long now) {
			// Each tick is 50 ms; e.g. 40 ticks started at t end at t+2000 ms, and the result
			// never drops below 0.
			return Math.max(0, startedAt + ticks * 50L - now);
		}
	}

	private static final Map<Identifier, Entry> ACTIVE = new LinkedHashMap<>();

	private CooldownTracker() {
	}

	public static void started(Identifier group, int ticks) {
		// A new start replaces the group's entry; lengths of zero or less are ignored and leave
		// any existing entry in place.
		if (ticks > 0) ACTIVE.put(group, new Entry(group, System.currentTimeMillis(), ticks));
	}

	public static void removed(Identifier group) {
		ACTIVE.remove(group);
	}

	public static void clear() {
		ACTIVE.clear();
	}

	public static List<Entry> active() {
		long now = System.currentTimeMillis();
		ACTIVE.values().removeIf(entry -> entry.remainingMs(now) <= 0);
		// Returns a copy in the map's insertion order.
		return new ArrayList<>(ACTIVE.values());
	}
}
