// Stand-in for net.minecraft.client.gui.screens.WorldOptionsScreen: a plain menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class WorldOptionsScreen extends StandInScreen {
	public WorldOptionsScreen(Screen lastScreen, ClientLevel level) {
		super(Component.literal("World Options"), lastScreen);
	}
}
