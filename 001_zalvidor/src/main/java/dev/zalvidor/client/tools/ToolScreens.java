/*
 * Opens the measurement screen on the client and hands it the screen shown at the time.
 */
package dev.zalvidor.client.tools;

import dev.zalvidor.client.gui.MeasurementScreen;

import net.minecraft.client.Minecraft;

/** Opens tool screens. */
public final class ToolScreens {
	private ToolScreens() {}

	public static void measurements() {
		Minecraft mc = Minecraft.getInstance();
		mc.gui.setScreen(new MeasurementScreen(mc.gui.screen()));
	}
}
