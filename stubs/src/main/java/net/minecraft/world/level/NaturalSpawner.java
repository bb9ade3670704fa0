// Stand-in for net.minecraft.world.level.NaturalSpawner: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
	private NaturalSpawner() {
	}

	/** A mob may stand in a block with no collision and no fluid. */
	public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid, EntityType<?> type) {
		// The entity type is ignored here, unlike Minecraft, which also turns down blocks that are
		// dangerous to that type.
		return state.getCollisionShape(level, pos).isEmpty() && fluid.isEmpty();
	}
}
