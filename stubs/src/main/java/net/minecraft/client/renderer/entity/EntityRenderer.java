// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer: fills an entity's render state (the stand-in game draws only its name tag).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	public abstract S createRenderState();

	/** The name tag shows over other players and over entities with a custom name. */
	public void extractRenderState(T entity, S state, float partialTick) {
		boolean shown = entity instanceof Player ? entity != Minecraft.getInstance().player : entity.shouldShowName();
		state.nameTag = shown ? getNameTag(entity) : null;
	}

	/** The name shown over the entity. */
	protected Component getNameTag(T entity) {
		return entity.getDisplayName();
	}
}
