// Stand-in for net.minecraft.world.level.block.HopperBlock: the hopper.
package net.minecraft.world.level.block;

public class HopperBlock extends Block {
	public HopperBlock(Properties properties) {
		super(properties);
	}
}
