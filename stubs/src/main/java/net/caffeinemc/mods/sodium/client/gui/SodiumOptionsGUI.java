// Stand-in for Sodium's video settings screen: a plain screen that goes back to its parent when closed.
package net.caffeinemc.mods.sodium.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SodiumOptionsGUI extends Screen {
	private final Screen prevScreen;

	private SodiumOptionsGUI(Screen prevScreen) {
		super(Component.literal("Sodium Options"));
		this.prevScreen = prevScreen;
	}

	public static Screen createScreen(Screen parent) {
		return new SodiumOptionsGUI(parent);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(prevScreen);
	}
}
