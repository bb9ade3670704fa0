// Stand-in for net.minecraft.client.renderer.state.WeatherRenderState: how much rain or snow the frame shows (0 to 1).
package net.minecraft.client.renderer.state;

public class WeatherRenderState {
	public float intensity;
}
