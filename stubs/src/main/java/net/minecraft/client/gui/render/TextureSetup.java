// Stand-in for net.minecraft.client.gui.render.TextureSetup: the texture and sampler a GUI element is drawn with.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texure0, GpuSampler sampler0) {
	private static final TextureSetup NONE = new TextureSetup(null, null);

	public static TextureSetup singleTexture(GpuTextureView view, GpuSampler sampler) { return new TextureSetup(view, sampler); }
}
