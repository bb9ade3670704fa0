// Stand-in for net.minecraft.client.DeltaTracker: the stand-in loop draws on whole ticks.
package net.minecraft.client;

public class DeltaTracker {
	public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
		// Always 1 here, and the argument is ignored; Minecraft's returns how far the current
		// frame is into the tick.
		return 1.0F;
	}
}
