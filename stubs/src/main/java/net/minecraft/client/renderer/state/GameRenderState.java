// Stand-in for net.minecraft.client.renderer.state.GameRenderState: only the members this project calls.
package net.minecraft.client.renderer.state;

public class GameRenderState {
	public final OptionsRenderState optionsRenderState = new OptionsRenderState();
	public final LightmapRenderState lightmapRenderState = new LightmapRenderState();
}
