// Stand-in for net.minecraft.world.level.material.Fluid: only the members this project calls.
package net.minecraft.world.level.material;

public final class Fluid {
	private final String name;
	private final FluidState defaultState;

	Fluid(String name) {
		this.name = name;
		defaultState = new FluidState(this);
	}

	public FluidState defaultFluidState() { return defaultState; }
	@Override public String toString() { return "minecraft:" + name; }
}
