// Stand-in for net.minecraft.world.level.block.HopperBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class HopperBlock {
}
