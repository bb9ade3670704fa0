// Stand-in for net.minecraft.world.entity.LivingEntity: only the members this project calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
