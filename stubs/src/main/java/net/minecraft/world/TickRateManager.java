// Stand-in for net.minecraft.world.TickRateManager: only the members this project calls.
package net.minecraft.world;

public class TickRateManager {
	private boolean frozen;

	/**
	 * Always false here, as nothing sets frozen.
	 */
	public boolean isFrozen() { return frozen; }
}
