// Stand-in for net.minecraft.client.ClientClockManager: the client's world clocks; one tick count shared by every clock.
package net.minecraft.client;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.ClockInstance;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.clock.WorldClock;

public class ClientClockManager implements ClockManager {
	private long ticks;

	public void tick() {
		ticks++;
	}

	public void setTotalTicks(long ticks) {
		this.ticks = ticks;
	}

	@Override
	public ClockInstance getInstance(Holder<WorldClock> definition) {
		return new ClockInstance() {
			@Override public long totalTicks() { return ticks; }
			@Override public float partialTick() { return 0F; }
			@Override public float rate() { return 1F; }
			@Override public boolean isPaused() { return Minecraft.getInstance() != null && Minecraft.getInstance().isPaused(); }
		};
	}
}
