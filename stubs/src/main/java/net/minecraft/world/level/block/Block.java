// Stand-in for net.minecraft.world.level.block.Block: only the members this project calls.
package net.minecraft.world.level.block;

public class Block {
}
