// Stand-in for net.minecraft.client.gui.screens.options.OptionsScreen: the options menu with its pages.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.network.chat.Component;

/**
 * Five page buttons only; the game's options menu also has an FOV slider and further pages, such
 * as language and resource packs.
 */
public class OptionsScreen extends OptionsSubScreen {
	public OptionsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Options"));
	}

	@Override
	protected void addButtons() {
		button("Video Settings...", b -> minecraft.gui.setScreen(new VideoSettingsScreen(this, minecraft, options)));
		button("Music & Sounds...", b -> minecraft.gui.setScreen(new SoundOptionsScreen(this, options)));
		button("Controls...", b -> minecraft.gui.setScreen(new ControlsScreen(this, options)));
		button("Chat Settings...", b -> minecraft.gui.setScreen(new ChatOptionsScreen(this, options)));
		button("Accessibility Settings...", b -> minecraft.gui.setScreen(new AccessibilityOptionsScreen(this, options)));
	}
}
