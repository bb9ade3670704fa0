// Stand-in for com.mojang.blaze3d.textures.GpuTexture: a texture held as a BufferedImage (TYPE_INT_ARGB), no GPU.
package com.mojang.blaze3d.textures;

import java.awt.image.BufferedImage;

public class GpuTexture {
	public BufferedImage image;
	private final TextureFormat format;
	/** True for render targets, whose v runs bottom-up like GL's. */
	public final boolean flipV;
	private boolean closed;

	public GpuTexture(BufferedImage image, TextureFormat format, boolean flipV) { this.image = image; this.format = format; this.flipV = flipV; }

	public TextureFormat getFormat() { return format; }
	public boolean isClosed() { return closed; }
	/**
	 * Only marks the texture closed, whereas the real texture also frees its GPU memory.
	 */
	public void close() { closed = true; }
}
