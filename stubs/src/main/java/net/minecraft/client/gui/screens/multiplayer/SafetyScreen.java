// Stand-in for net.minecraft.client.gui.screens.multiplayer.SafetyScreen: a plain menu.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;

public class SafetyScreen extends StandInScreen {
	/**
	 * Shows only Done, unlike Minecraft, which offers Proceed and Back and a do-not-show-again
	 * box.
	 */
	public SafetyScreen(Screen lastScreen) {
		super(Component.literal("Caution: Third-Party Online Play"), lastScreen);
	}
}
