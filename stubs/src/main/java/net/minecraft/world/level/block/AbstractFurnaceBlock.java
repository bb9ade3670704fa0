// Stand-in for net.minecraft.world.level.block.AbstractFurnaceBlock: furnace-like blocks.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock extends Block {
	public AbstractFurnaceBlock(Properties properties) {
		super(properties);
	}
}
