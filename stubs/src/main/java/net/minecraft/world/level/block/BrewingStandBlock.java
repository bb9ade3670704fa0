// Stand-in for net.minecraft.world.level.block.BrewingStandBlock: the brewing stand.
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {
	public BrewingStandBlock(Properties properties) {
		super(properties);
	}
}
