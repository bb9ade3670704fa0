// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: a texture over a NativeImage (the image is shared, so upload has nothing to copy).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
	private final Supplier<String> label;
	private NativeImage pixels;

	public DynamicTexture(Supplier<String> label, NativeImage pixels) {
		this.label = label;
		setPixels(pixels);
	}

	public void setPixels(NativeImage pixels) {
		// The previous image is not closed here, unlike the game's DynamicTexture, which closes it
		// when swapping.
		this.pixels = pixels;
		texture = new GpuTexture(pixels.image(), TextureFormat.RGBA8, false);
		textureView = new GpuTextureView(texture);
	}

	public void upload() { texture.image = pixels.image(); }

	@Override public String toString() { return "DynamicTexture[" + label.get() + "]"; }
}
