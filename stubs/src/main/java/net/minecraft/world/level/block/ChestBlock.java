// Stand-in for net.minecraft.world.level.block.ChestBlock: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
	public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", Direction.class, Direction.NORTH);
	public static final EnumProperty<ChestType> TYPE = new EnumProperty<>("type", ChestType.class, ChestType.SINGLE);

	public ChestBlock(Properties properties) {
		// Only facing and type exist here, while Minecraft's chest states also carry a waterlogged
		// property.
		super(properties, FACING, TYPE);
	}

	/** The side the other half of a double chest lies on. */
	public static Direction getConnectedDirection(BlockState state) {
		Direction facing = state.getValue(FACING);
		return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getClockWise().getOpposite();
	}
}
