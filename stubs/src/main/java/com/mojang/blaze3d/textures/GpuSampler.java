// Stand-in for com.mojang.blaze3d.textures.GpuSampler: the filter a texture is sampled with (edges always clamp here).
package com.mojang.blaze3d.textures;

import com.mojang.renderpearl.api.textures.FilterMode;

public record GpuSampler(FilterMode filter) {
	public boolean linear() { return filter == FilterMode.LINEAR; }
}
