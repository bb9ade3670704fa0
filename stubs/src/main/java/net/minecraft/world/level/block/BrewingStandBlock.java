// Stand-in for net.minecraft.world.level.block.BrewingStandBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class BrewingStandBlock {
}
