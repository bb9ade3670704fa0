// Stand-in for net.minecraft.client.gui.render.GuiRenderer: ends the frame's GUI (the stand-in draws each GUI element as it is added, so only the drawing surface is released).
package net.minecraft.client.gui.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class GuiRenderer {
	public void render(GuiGraphicsExtractor graphics) {
		// Only closes the graphics, unlike Minecraft, whose GUI renderer draws the frame's
		// collected GUI elements here.
		graphics.close();
	}
}
