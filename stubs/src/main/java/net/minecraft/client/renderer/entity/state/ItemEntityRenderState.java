// Stand-in for net.minecraft.client.renderer.entity.state.ItemEntityRenderState: only the members this project calls.
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState {
}
