// Stand-in for com.mojang.blaze3d.textures.GpuTextureView: a view of one GpuTexture.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
	private final GpuTexture texture;

	public GpuTextureView(GpuTexture texture) { this.texture = texture; }

	public GpuTexture texture() { return texture; }
	public void close() {}
}
