// Stand-in for net.minecraft.world.TickRateManager: only the members this project calls.
package net.minecraft.world;

public class TickRateManager {
	private boolean frozen;
	private float tickrate = 20f;

	public boolean isFrozen() { return frozen; }
	public void setFrozen(boolean frozen) { this.frozen = frozen; }
	public float tickrate() { return tickrate; }
	public void setTickRate(float rate) { tickrate = rate; }
}
