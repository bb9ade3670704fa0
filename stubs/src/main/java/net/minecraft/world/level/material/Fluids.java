// Stand-in for net.minecraft.world.level.material.Fluids: only the members this project calls.
package net.minecraft.world.level.material;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid("empty");
	public static final Fluid WATER = new Fluid("water");
	/**
	 * There are no flowing water or flowing lava kinds, unlike Minecraft's Fluids.
	 */
	public static final Fluid LAVA = new Fluid("lava");

	private Fluids() {
	}
}
