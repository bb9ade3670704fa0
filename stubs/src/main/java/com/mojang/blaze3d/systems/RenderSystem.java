// Stand-in for com.mojang.blaze3d.systems.RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
	private static final SamplerCache SAMPLERS = new SamplerCache();

	public static SamplerCache getSamplerCache() { return SAMPLERS; }
}
