// Stand-in for net.minecraft.tags.FluidTags: only the members this project calls.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
	public static final TagKey<Fluid> WATER = new TagKey<>("minecraft:water", f -> f == Fluids.WATER);
	public static final TagKey<Fluid> LAVA = new TagKey<>("minecraft:lava", f -> f == Fluids.LAVA);

	private FluidTags() {
	}
}
