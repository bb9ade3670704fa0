// Stand-in for net.minecraft.world.level.block.BarrelBlock: the barrel.
package net.minecraft.world.level.block;

public class BarrelBlock extends Block {
	public BarrelBlock(Properties properties) {
		super(properties);
	}
}
