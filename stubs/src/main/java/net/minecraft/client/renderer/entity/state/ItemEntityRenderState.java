// Stand-in for net.minecraft.client.renderer.entity.state.ItemEntityRenderState: a plain holder (the mod's mixin adds fields).
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState {
}
