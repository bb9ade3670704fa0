// Stand-in for net.minecraft.world.level.block.state.BlockState: only the members this project calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
