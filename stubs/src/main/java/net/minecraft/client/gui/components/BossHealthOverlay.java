// Stand-in for net.minecraft.client.gui.components.BossHealthOverlay: the boss bars shown (none unless the world adds them).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds boss bars by id in insertion order, which reset empties, but it has no way to add or draw
 * them.
 */
public class BossHealthOverlay {
	final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

	public void reset() {
		events.clear();
	}
}
