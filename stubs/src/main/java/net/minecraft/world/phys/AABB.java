// Stand-in for net.minecraft.world.phys.AABB: only the members this project calls.
package net.minecraft.world.phys;

public class AABB {
}
