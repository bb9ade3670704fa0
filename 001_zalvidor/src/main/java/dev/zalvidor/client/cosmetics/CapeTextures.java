/*
 * Builds one texture per cape id on first request and caches it. The cape is painted into a
 * 1024x512 ARGB image, copied pixel by pixel into a NativeImage and registered with Minecraft's
 * texture manager under an id-specific identifier. Callers get back an asset that points at it.
 * Later calls for the same id return the cached asset without repainting.
 */
package dev.zalvidor.client.cosmetics;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.zalvidor.Goon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public final class CapeTextures {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 512;
    public static final int UV_SCALE = 16;
    /**
     * Cached assets keyed by cape id; a HashMap with no locking.
     */
    private static final Map<String, ClientAsset.ResourceTexture> TEXTURES = new HashMap<>();

    private CapeTextures() {}

    public static ClientAsset.ResourceTexture texture(String id) {
        // "none" and unknown ids return null and nothing is built; computeIfAbsent paints and
        // registers each valid id only once.
        if (id.equals("none") || !CapeCatalog.valid(id)) return null;
        return TEXTURES.computeIfAbsent(id, key -> {
            CapeCatalog.Cape cape = CapeCatalog.find(key);
            BufferedImage art = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = art.createGraphics();
            // Fills the whole sheet with the edge colour first, so any area the two faces don't
            // cover stays dark instead of transparent.
            g.setColor(CapeArt.EDGE);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // With UV_SCALE 16, one face starts at x=192 and the other at x=16, and both start at
            // y=16 through face's own offset.
            CapeArt.face(g, cape, 12 * UV_SCALE, true);
            CapeArt.face(g, cape, UV_SCALE, false);
            g.setColor(new Color(cape.color()));
            // Draws a 2-pixel strip in the cape colour at y=272, spanning 21 texels (336 px) from
            // x=16.
            g.fillRect(UV_SCALE, 17 * UV_SCALE, 21 * UV_SCALE, 2);
            g.dispose();

            NativeImage pixels = new NativeImage(WIDTH, HEIGHT, true);
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) pixels.setPixel(x, y, art.getRGB(x, y));
            }
            // The same identifier serves as both fields of the returned asset.
            Identifier location = Goon.id("dynamic/capes/" + key);
            Minecraft.getInstance().getTextureManager().register(location, new CapeTexture(key, pixels));
            return new ClientAsset.ResourceTexture(location, location);
        });
    }

    /**
     * Sets clamp-to-edge linear sampling before the first upload, so filtering at a border does
     * not blend in texels from the opposite edge.
     */
    private static final class CapeTexture extends DynamicTexture {
        CapeTexture(String key, NativeImage pixels) {
            super(() -> "Goon cape " + key, pixels);
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
            upload();
        }
    }
}
