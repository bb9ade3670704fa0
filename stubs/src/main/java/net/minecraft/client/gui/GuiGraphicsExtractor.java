// Stand-in for net.minecraft.client.gui.GuiGraphicsExtractor: only the members this project calls.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
