// Stand-in for net.minecraft.world.item.BlockItem: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Identifier id, Block block, Properties properties) {
		super(id, properties);
		this.block = block;
	}
}
