// Stand-in for net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState: only the members this project calls.
package net.minecraft.client.renderer.state.level;

public class FirstPersonHandsAndItemsRenderState {
}
