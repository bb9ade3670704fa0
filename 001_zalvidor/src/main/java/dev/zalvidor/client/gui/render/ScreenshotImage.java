/*
 * Turns one screenshot file into a drawable texture. decode reads and scales the file and may run
 * off the render thread. The constructor copies the result into a NativeImage and registers it on
 * the render thread. draw fits it letterboxed into a box until close releases the texture, after
 * which draw does nothing.
 */
package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zalvidor.Goon;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * One screenshot preview: decoded off the render thread, uploaded as a texture on it, drawn
 * fitted into a box and released with close().
 */
public final class ScreenshotImage {
    /** Previews are scaled down to this width; the largest view is well under it on most screens. */
    private static final int MAX_WIDTH = 1280;
    /**
     * Suffix of each preview's texture id, increased once per instance.
     */
    private static int nextId;

    private final Identifier id;
    private final SmoothTexture texture;
    private final int width;
    private final int height;
    /**
     * Set once by close; draw and close both check it, so a released texture is never drawn or
     * released twice.
     */
    private boolean closed;

    /** Uploads the image. Runs on the render thread. */
    public ScreenshotImage(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        // Screenshots are opaque, so every pixel gets full alpha.
        NativeImage pixels = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels.setPixel(x, y, image.getRGB(x, y) | 0xFF000000);
        // The counter keeps ids unique, so a preview never replaces another one still shown.
        id = Goon.id("dynamic/screenshot_" + (nextId++));
        texture = new SmoothTexture(id.toString(), pixels);
        Minecraft.getInstance().getTextureManager().register(id, texture);
    }

    /**
     * Reads an image file and scales it down to at most MAX_WIDTH wide, keeping its aspect. Safe
     * off the render thread. A file ImageIO can't read throws IOException.
     */
    public static BufferedImage decode(Path file) throws IOException {
        BufferedImage source = ImageIO.read(file.toFile());
        // ImageIO.read returns null when no reader recognises the file, and this turns that into
        // an IOException so callers handle one failure type.
        if (source == null) throw new IOException("Not a readable image: " + file);
        return Backdrop.scaled(source, MAX_WIDTH);
    }

    /** Draws the whole image as large as fits in the box, centred; the box's spare strips stay as they are. */
    public void draw(GuiGraphicsExtractor g, float x, float y, float w, float h) {
        if (closed || w <= 0 || h <= 0) return;
        // The smaller ratio makes both sides fit. A 1280 × 720 image in a 400 × 300 box scales by
        // 0.3125 to 400 × 225, leaving 37.5 above and below.
        float scale = Math.min(w / width, h / height);
        float dw = width * scale, dh = height * scale;
        float left = x + (w - dw) / 2f, top = y + (h - dh) / 2f;
        int[] r = Px.rect(g, left, top, left + dw, top + dh);
        QuadBatch batch = new QuadBatch(1);
        batch.add(r[0], r[1], r[2], r[3], 0, 0, 1, 1);
        Px.begin(g);
        batch.submit(g, texture, 0xFFFFFFFF);
        Px.end(g);
    }

    /** Releases the texture. Later draws do nothing, and closing again is harmless. */
    public void close() {
        if (closed) return;
        // closed is set before the release, so a second close returns early without releasing
        // again.
        closed = true;
        Minecraft.getInstance().getTextureManager().release(id);
    }
}
