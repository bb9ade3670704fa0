// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: a texture image plus the sampler it is drawn with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.FilterMode;

public abstract class AbstractTexture implements AutoCloseable {
	protected GpuTexture texture;
	protected GpuTextureView textureView;
	protected GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);

	public GpuTexture getTexture() { return texture; }
	public GpuTextureView getTextureView() { return textureView; }
	public GpuSampler getSampler() { return sampler; }

	/**
	 * Closes only the texture and leaves the view open; the game's version also closes the view
	 * and clears both fields.
	 */
	@Override public void close() { if (texture != null) texture.close(); }
}
