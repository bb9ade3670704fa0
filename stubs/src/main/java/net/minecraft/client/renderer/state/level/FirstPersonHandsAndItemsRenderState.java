// Stand-in for net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState: a plain holder.
package net.minecraft.client.renderer.state.level;

public class FirstPersonHandsAndItemsRenderState {
}
