// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer: fills an entity's render state (the stand-in game draws no entities).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	public abstract S createRenderState();

	public void extractRenderState(T entity, S state, float partialTick) {
		state.nameTag = getNameTag(entity);
	}

	/** The name shown over the entity. */
	protected Component getNameTag(T entity) {
		return entity.getDisplayName();
	}
}
