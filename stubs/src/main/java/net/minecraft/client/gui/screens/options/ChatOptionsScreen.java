// Stand-in for net.minecraft.client.gui.screens.options.ChatOptionsScreen: a plain options page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatOptionsScreen extends OptionsSubScreen {
	/**
	 * Adds no options of its own, unlike Minecraft's page, which lists the chat options.
	 */
	public ChatOptionsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Chat Settings"));
	}
}
