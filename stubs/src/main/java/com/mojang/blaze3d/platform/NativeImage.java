// Stand-in for com.mojang.blaze3d.platform.NativeImage: pixels in a BufferedImage (TYPE_INT_ARGB); get/setPixel use ARGB.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class NativeImage implements AutoCloseable {
	private BufferedImage image;

	/**
	 * Ignores clear; the freshly made BufferedImage starts transparent either way.
	 */
	public NativeImage(int width, int height, boolean clear) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

	public NativeImage(BufferedImage source) {
		image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		var g = image.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
	}

	public BufferedImage image() { return image; }
	public void setPixel(int x, int y, int argb) { image.setRGB(x, y, argb); }

	/**
	 * Does nothing here, whereas the real NativeImage frees its native pixel memory.
	 */
	@Override public void close() {}
}
