package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zalvidor.Goon;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Draws the goon glyph on the screen.
 *
 * <p>The glyph is rasterised once per size and accent and shared. It is bicubically
 * downsampled from a supersampled master produced by {@link LogoArt}.
 */
public final class Logo {
    /** Eviction bound. Only sizes actually drawn are kept, so this stays small. */
    private static final int MAX_CACHED = 12;

    private record Cached(Identifier id, SmoothTexture texture) {}

    /** One entry per {@code (pixel size, accent colour)}, least recently used first. */
    private static final Map<Long, Cached> CACHE = new LinkedHashMap<>(8, 0.75f, true);

    /** Evicted textures, released at the start of the next frame. */
    private static final List<Identifier> RETIRED = new ArrayList<>();

    private static int nextId;

    private Logo() {}

    /** Releases retired textures. Call once at the start of every frame. */
    public static void beginFrame() {
        RETIRED.forEach(id -> Minecraft.getInstance().getTextureManager().release(id));
        RETIRED.clear();
    }

    /**
     * Draws the logo with its top-left at {@code (x, y)} in GUI coordinates at a
     * nominal size of {@code size}. The matrix's x scale is honoured.
     */
    public static void draw(GuiGraphicsExtractor g, float x, float y, float size, int accent, float alpha) {
        if (alpha <= 0.01f || size <= 0) return;

        var p = g.pose();
        int guiScale = Px.guiScale();
        // Target size in framebuffer pixels, never below 8. For example, size 16 at x scale 1 and
        // GUI scale 3 gives 48.
        int pixels = Math.max(8, Math.round(size * p.m00 * guiScale));

        // Key packs the accent's low 24 bits above a 16-bit pixel size, so sizes must stay below
        // 65536 to keep keys distinct. For example, accent 0x3366FF at 48 pixels gives
        // 0x3366FF0030. The accent's alpha byte is not part of the key.
        long key = (long) (accent & 0xFFFFFF) << 16 | pixels;
        Cached c = CACHE.get(key);
        if (c == null) {
            c = register(LogoArt.image(pixels, accent));
            CACHE.put(key, c);
            // Access order puts the least recently drawn entry first. The entry just added is the
            // newest, so it is never the one evicted.
            if (CACHE.size() > MAX_CACHED) {
                Iterator<Map.Entry<Long, Cached>> eldest = CACHE.entrySet().iterator();
                // The texture is not released here, because a quad queued earlier this frame may
                // still sample it. beginFrame releases it.
                RETIRED.add(eldest.next().getValue().id());
                eldest.remove();
            }
        }

        // 1:1 pixels, anchored to a whole pixel, so the artwork is drawn as baked.
        int px = Math.round((p.m00 * x + p.m20) * guiScale);
        int py = Math.round((p.m11 * y + p.m21) * guiScale);
        QuadBatch b = new QuadBatch(1);
        b.add(px, py, px + pixels, py + pixels, 0, 0, 1, 1);
        Px.begin(g);
        // A white tint passes the baked colours through and only alpha varies. For example, alpha
        // 0.5 gives 0x80FFFFFF.
        b.submit(g, c.texture(), Math.round(alpha * 255) << 24 | 0xFFFFFF);
        Px.end(g);
    }

    // ---- rasterisation ------------------------------------------------------

    private static Cached register(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        NativeImage px = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px.setPixel(x, y, img.getRGB(x, y));

        // The counter keeps ids unique, so a new texture never reuses an id still waiting in
        // RETIRED.
        Identifier id = Goon.id("dynamic/logo_" + w + "_" + (nextId++));
        SmoothTexture tex = new SmoothTexture(id.toString(), px);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        return new Cached(id, tex);
    }
}
