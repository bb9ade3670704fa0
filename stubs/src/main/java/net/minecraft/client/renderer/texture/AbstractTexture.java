// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
