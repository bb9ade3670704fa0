// Stand-in for net.minecraft.world.entity.EntityType: only the members this project calls.
package net.minecraft.world.entity;

public class EntityType {
}
