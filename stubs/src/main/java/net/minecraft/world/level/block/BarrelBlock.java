// Stand-in for net.minecraft.world.level.block.BarrelBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class BarrelBlock {
}
