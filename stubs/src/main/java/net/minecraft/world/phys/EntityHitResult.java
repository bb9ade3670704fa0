// Stand-in for net.minecraft.world.phys.EntityHitResult: only the members this project calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
