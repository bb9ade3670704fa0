// Stand-in for net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen: a plain options page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AccessibilityOptionsScreen extends OptionsSubScreen {
	/**
	 * Adds no options of its own, unlike Minecraft's page, which lists the accessibility options.
	 */
	public AccessibilityOptionsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Accessibility Settings"));
	}
}
