// Stand-in for net.minecraft.world.entity.projectile.Projectile: only the members this project calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
