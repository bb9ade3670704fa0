// Stand-in for net.minecraft.world.level.block.AbstractFurnaceBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock {
}
