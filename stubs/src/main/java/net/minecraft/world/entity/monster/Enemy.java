// Stand-in for net.minecraft.world.entity.monster.Enemy: only the members this project calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
