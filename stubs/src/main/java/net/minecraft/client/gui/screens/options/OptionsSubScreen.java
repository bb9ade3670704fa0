// Stand-in for net.minecraft.client.gui.screens.options.OptionsSubScreen: an options page; Done saves the options and goes back.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;

public class OptionsSubScreen extends StandInScreen {
	protected final Options options;

	public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
		super(title, lastScreen);
		this.options = options;
	}

	@Override
	public void removed() {
		options.save();
	}
}
