// Stand-in for net.minecraft.world.level.block.ShulkerBoxBlock: shulker boxes.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
	public ShulkerBoxBlock(Properties properties) {
		super(properties);
	}
}
