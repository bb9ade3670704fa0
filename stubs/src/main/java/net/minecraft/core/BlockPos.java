// Stand-in for net.minecraft.core.BlockPos: only the members this project calls.
package net.minecraft.core;

public class BlockPos {
}
