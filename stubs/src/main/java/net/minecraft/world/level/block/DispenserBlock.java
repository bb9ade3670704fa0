// Stand-in for net.minecraft.world.level.block.DispenserBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class DispenserBlock {
}
