// Stand-in for net.minecraft.world.phys.shapes.CollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
	static CollisionContext empty() { return new CollisionContext() {}; }

	/**
	 * The entity is ignored here, whereas Minecraft builds a context from that entity.
	 */
	static CollisionContext of(Entity entity) { return empty(); }
}
