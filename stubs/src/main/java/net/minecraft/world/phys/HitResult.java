// Stand-in for net.minecraft.world.phys.HitResult: only the members this project calls.
package net.minecraft.world.phys;

public class HitResult {
}
