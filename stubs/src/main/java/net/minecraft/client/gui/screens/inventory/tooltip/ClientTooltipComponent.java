// Stand-in for net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent: one drawable part of a tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientTooltipComponent {
	int getHeight(Font font);

	int getWidth(Font font);

	default void extractImage(Font font, int mouseX, int mouseY, int width, int height, GuiGraphicsExtractor graphics) {
	}
}
