// Stand-in for net.minecraft.client.gui.render.TextureSetup: only the members this project calls.
package net.minecraft.client.gui.render;

public class TextureSetup {
}
