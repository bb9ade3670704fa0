// Stand-in for net.minecraft.world.phys.shapes.VoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
