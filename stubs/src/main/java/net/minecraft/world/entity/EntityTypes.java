// Stand-in for net.minecraft.world.entity.EntityTypes: only the members this project calls.
package net.minecraft.world.entity;

public class EntityTypes {
}
