// Stand-in for com.mojang.blaze3d.platform.NativeImage: pixels in a BufferedImage (TYPE_INT_ARGB); get/setPixel use ARGB.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private BufferedImage image;

	public NativeImage(int width, int height, boolean clear) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

	public NativeImage(BufferedImage source) {
		image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		var g = image.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
	}

	public static NativeImage read(InputStream in) throws IOException {
		BufferedImage read = ImageIO.read(in);
		if (read == null) throw new IOException("Not a readable image");
		return new NativeImage(read);
	}

	public BufferedImage image() { return image; }
	public int getWidth() { return image.getWidth(); }
	public int getHeight() { return image.getHeight(); }
	public int getPixel(int x, int y) { return image.getRGB(x, y); }
	public void setPixel(int x, int y, int argb) { image.setRGB(x, y, argb); }
	public void fillRect(int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) image.setRGB(i, j, argb);
	}

	public void writeToFile(Path path) throws IOException { ImageIO.write(image, "png", path.toFile()); }
	public void writeToStream(OutputStream out) throws IOException { ImageIO.write(image, "png", out); }

	@Override public void close() {}
}
