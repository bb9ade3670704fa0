// Stand-in for net.minecraft.client.gui.screens.CreditsAndAttributionScreen: a plain menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Shows only a title and Done, unlike Minecraft's screen, which has credits, attribution and
 * licence buttons.
 */
public class CreditsAndAttributionScreen extends StandInScreen {
	public CreditsAndAttributionScreen(Screen lastScreen) {
		super(Component.literal("Credits and Attribution"), lastScreen);
	}
}
