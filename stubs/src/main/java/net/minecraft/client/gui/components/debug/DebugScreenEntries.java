// Stand-in for net.minecraft.client.gui.components.debug.DebugScreenEntries: ids of the F3 screen's entries.
package net.minecraft.client.gui.components.debug;

import net.minecraft.resources.Identifier;

/**
 * Holds only the GPU utilization id; no other entries are defined here.
 */
public final class DebugScreenEntries {
	public static final Identifier GPU_UTILIZATION = Identifier.withDefaultNamespace("gpu_utilization");

	private DebugScreenEntries() {
	}
}
