// Stand-in for net.minecraft.world.level.block.ShulkerBoxBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock {
}
