// Stand-in for net.minecraft.world.entity.Entity: only the members this project calls.
package net.minecraft.world.entity;

public class Entity {
}
