// Stand-in for com.mojang.blaze3d.systems.SamplerCache: hands out the samplers by filter.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.FilterMode;

public class SamplerCache {
	private final GpuSampler nearest = new GpuSampler(FilterMode.NEAREST), linear = new GpuSampler(FilterMode.LINEAR);

	public GpuSampler getClampToEdge(FilterMode filter) { return filter == FilterMode.LINEAR ? linear : nearest; }
}
