// Stand-in for net.minecraft.client.renderer.state.LightmapRenderState: only the members this project calls.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
}
