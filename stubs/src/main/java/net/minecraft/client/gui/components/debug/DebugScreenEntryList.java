// Stand-in for net.minecraft.client.gui.components.debug.DebugScreenEntryList: which F3 entries are on.
package net.minecraft.client.gui.components.debug;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Nothing here adds to the set, so every entry reads as off.
 */
public class DebugScreenEntryList {
	private final Set<Identifier> enabled = new HashSet<>();

	public boolean isCurrentlyEnabled(Identifier id) {
		return enabled.contains(id);
	}
}
