// Stand-in for net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: a plain menu.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends StandInScreen {
	/**
	 * Shows only Done, unlike Minecraft's screen, which lists, adds and joins servers.
	 */
	public JoinMultiplayerScreen(Screen lastScreen) {
		super(Component.literal("Play Multiplayer"), lastScreen);
	}
}
