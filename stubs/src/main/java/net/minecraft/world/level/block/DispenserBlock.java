// Stand-in for net.minecraft.world.level.block.DispenserBlock: dispensers and droppers.
package net.minecraft.world.level.block;

public class DispenserBlock extends Block {
	public DispenserBlock(Properties properties) {
		super(properties);
	}
}
