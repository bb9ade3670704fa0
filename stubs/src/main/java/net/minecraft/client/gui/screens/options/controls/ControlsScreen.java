// Stand-in for net.minecraft.client.gui.screens.options.controls.ControlsScreen: a plain options page leading to the key binds.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.MouseSettingsScreen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends OptionsSubScreen {
	public ControlsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Controls"));
	}

	@Override
	protected void addButtons() {
		// Only these two buttons, whereas the game's screen also has sneak and sprint toggles.
		button("Mouse Settings...", b -> minecraft.gui.setScreen(new MouseSettingsScreen(this, options)));
		button("Key Binds...", b -> minecraft.gui.setScreen(new KeyBindsScreen(this, options)));
	}
}
