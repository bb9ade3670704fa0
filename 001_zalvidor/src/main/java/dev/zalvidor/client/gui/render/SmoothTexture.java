/*
 * Builds a texture from an image and uploads it as soon as it is constructed, so callers can
 * register and draw it without a separate upload step.
 */
package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.renderer.texture.DynamicTexture;

/** Dynamic texture sampled with linear filtering and clamped edges. */
final class SmoothTexture extends DynamicTexture {
    SmoothTexture(String name, NativeImage image) {
        super(() -> name, image);
        // Clamping stops quads that sample at a texture border from picking up texels wrapped in
        // from the opposite edge.
        this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        this.upload();
    }
}
