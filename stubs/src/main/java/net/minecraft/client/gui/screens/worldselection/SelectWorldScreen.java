// Stand-in for net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: a plain menu (a world is joined with --world at the start).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends StandInScreen {
	/**
	 * Lists no saved worlds, unlike the game.
	 */
	public SelectWorldScreen(Screen lastScreen) {
		super(Component.literal("Select World"), lastScreen);
	}
}
