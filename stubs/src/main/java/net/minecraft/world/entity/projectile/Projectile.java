// Stand-in for net.minecraft.world.entity.projectile.Projectile: only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
	public Projectile(EntityType<?> type, Level level) {
		super(type, level);
	}
}
