// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
