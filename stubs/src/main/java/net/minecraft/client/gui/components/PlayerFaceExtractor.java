// Stand-in for net.minecraft.client.gui.components.PlayerFaceExtractor: no skins are loaded here, so a face is a plain placeholder square.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The skin is ignored, so every face is the same two-tone square.
 */
public class PlayerFaceExtractor {
	public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) {
		g.fill(x, y, x + size, y + size, 0xFFB07A5A);
		g.fill(x, y, x + size, y + size / 4, 0xFF4A3222);
	}
}
