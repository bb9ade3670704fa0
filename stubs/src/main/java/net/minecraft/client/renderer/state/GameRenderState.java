// Stand-in for net.minecraft.client.renderer.state.GameRenderState: the render states GameRenderer fills each frame.
package net.minecraft.client.renderer.state;

public class GameRenderState {
	public final OptionsRenderState optionsRenderState = new OptionsRenderState();
	public final LightmapRenderState lightmapRenderState = new LightmapRenderState();
	public final WeatherRenderState weatherRenderState = new WeatherRenderState();
	public float fov = 70f;
}
