// Stand-in for net.minecraft.client.renderer.WeatherEffectRenderer: reads the level's rain into the weather render state (the stand-in draws no rain).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.WeatherRenderState;
import net.minecraft.world.level.Level;

public class WeatherEffectRenderer {
	public void extractRenderState(Level level, float partialTick, WeatherRenderState state) {
		state.intensity = level.getRainLevel(partialTick);
	}
}
