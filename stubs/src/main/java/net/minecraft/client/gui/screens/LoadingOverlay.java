// Stand-in for net.minecraft.client.gui.screens.LoadingOverlay: the game's loading overlay while its resources load at start (a plain fill).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LoadingOverlay extends Overlay {
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Only fills the window with one colour and never removes itself, unlike Minecraft's
		// overlay, which shows a logo and progress bar and fades out.
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFFEF323D);
	}
}
