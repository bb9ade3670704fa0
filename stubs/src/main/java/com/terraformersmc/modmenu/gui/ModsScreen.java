// Stand-in for Mod Menu's mods screen: a plain screen that goes back to the previous one when closed.
package com.terraformersmc.modmenu.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
	private final Screen previous;

	public ModsScreen(Screen previous) {
		super(Component.literal("Mods"));
		this.previous = previous;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(previous);
	}
}
