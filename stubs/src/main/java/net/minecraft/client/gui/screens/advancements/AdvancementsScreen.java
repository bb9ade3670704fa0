// Stand-in for net.minecraft.client.gui.screens.advancements.AdvancementsScreen: a plain menu.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

public class AdvancementsScreen extends StandInScreen {
	/**
	 * The advancements are ignored and only Done is shown, unlike Minecraft, which draws the
	 * advancement tabs and trees.
	 */
	public AdvancementsScreen(ClientAdvancements advancements, Screen lastScreen) {
		super(Component.literal("Advancements"), lastScreen);
	}
}
