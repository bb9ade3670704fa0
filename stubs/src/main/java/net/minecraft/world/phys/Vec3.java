// Stand-in for net.minecraft.world.phys.Vec3: only the members this project calls.
package net.minecraft.world.phys;

public class Vec3 {
}
