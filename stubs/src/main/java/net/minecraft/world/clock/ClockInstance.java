// Stand-in for net.minecraft.world.clock.ClockInstance: only the members this project calls.
package net.minecraft.world.clock;

public interface ClockInstance {
	long totalTicks();

	float partialTick();

	float rate();

	boolean isPaused();
}
