// Stand-in for net.minecraft.client.gui.screens.options.controls.KeyBindsScreen: lists every key mapping and its key.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionsSubScreen {
	public KeyBindsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Key Binds"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		int y = 30;
		// Read-only and cut off near the bottom, whereas the game's list scrolls and lets each key
		// be rebound.
		for (KeyMapping mapping : options.keyMappings) {
			if (y > height - 40) break;
			graphics.text(font, Component.translatable(mapping.getName()), width / 2 - 150, y, 0xFFFFFFFF);
			graphics.text(font, mapping.getTranslatedKeyMessage(), width / 2 + 60, y, 0xFFFFFF80);
			y += 10;
		}
	}
}
