// Stand-in for net.minecraft.client.renderer.entity.state.EntityRenderState: what a frame knows of an entity (here only its name tag).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
	public Component nameTag;
}
