// Stand-in for net.minecraft.client.gui.screens.options.LanguageSelectScreen: a plain options page (English only).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends OptionsSubScreen {
	/**
	 * The language manager is ignored, unlike Minecraft, which lists its languages to pick from.
	 */
	public LanguageSelectScreen(Screen lastScreen, Options options, LanguageManager languageManager) {
		super(lastScreen, options, Component.literal("Language"));
	}
}
