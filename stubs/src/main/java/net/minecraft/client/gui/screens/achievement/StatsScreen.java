// Stand-in for net.minecraft.client.gui.screens.achievement.StatsScreen: a plain menu.
package net.minecraft.client.gui.screens.achievement;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;

public class StatsScreen extends StandInScreen {
	/**
	 * The stats are ignored and only Done is shown, unlike Minecraft, which lists general, item
	 * and mob statistics.
	 */
	public StatsScreen(Screen lastScreen, StatsCounter stats) {
		super(Component.literal("Statistics"), lastScreen);
	}
}
