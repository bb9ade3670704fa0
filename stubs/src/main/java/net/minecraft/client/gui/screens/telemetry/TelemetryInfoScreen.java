// Stand-in for net.minecraft.client.gui.screens.telemetry.TelemetryInfoScreen: a plain menu.
package net.minecraft.client.gui.screens.telemetry;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;

public class TelemetryInfoScreen extends StandInScreen {
	/**
	 * Ignores options and lists no telemetry events, unlike the game's screen.
	 */
	public TelemetryInfoScreen(Screen lastScreen, Options options) {
		super(Component.literal("Telemetry Data Collection"), lastScreen);
	}
}
