// Stand-in for net.minecraft.client.renderer.entity.state.ItemEntityRenderState: a dropped item's frame state (the mod's mixin adds fields).
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState extends EntityRenderState {
	public float ageInTicks;
}
