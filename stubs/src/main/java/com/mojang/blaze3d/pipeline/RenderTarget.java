// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget: a colour buffer held as a BufferedImage (TYPE_INT_ARGB, top row first).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public class RenderTarget {
	public final String label;
	public int width, height;
	protected GpuTexture colorTexture;
	protected GpuTextureView colorTextureView;

	public RenderTarget(String label, int width, int height, TextureFormat format) {
		this.label = label;
		this.width = width;
		this.height = height;
		colorTexture = new GpuTexture(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), format == null ? TextureFormat.RGBA8 : format, true);
		colorTextureView = new GpuTextureView(colorTexture);
	}

	/** The frame image: what the GUI draws into and what a screenshot saves. */
	public BufferedImage image() { return colorTexture.image; }

	public GpuTexture getColorTexture() { return colorTexture; }
	public GpuTextureView getColorTextureView() { return colorTextureView; }

	/** Fills the whole image with one ARGB colour. */
	public void clear(int argb) { Arrays.fill(((DataBufferInt) image().getRaster().getDataBuffer()).getData(), argb); }

	public void copyColorFrom(RenderTarget other) {
		var g = image().createGraphics();
		g.setComposite(java.awt.AlphaComposite.Src);
		g.drawImage(other.image(), 0, 0, width, height, null);
		g.dispose();
	}

	public void destroyBuffers() { colorTexture.close(); }
}
