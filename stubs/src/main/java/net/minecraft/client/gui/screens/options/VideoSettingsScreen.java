// Stand-in for net.minecraft.client.gui.screens.options.VideoSettingsScreen: a plain options page with the GUI scale.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends OptionsSubScreen {
	public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
		super(lastScreen, options, Component.literal("Video Settings"));
	}

	@Override
	protected void addButtons() {
		button(scaleLabel(), this::cycleScale);
	}

	private String scaleLabel() {
		int scale = options.guiScale().get();
		return "GUI Scale: " + (scale == 0 ? "Auto" : String.valueOf(scale));
	}

	private void cycleScale(Button button) {
		// Wraps from 4 back to 0 (Auto) at any window size, whereas the game caps the scale by
		// window size.
		options.guiScale().set((options.guiScale().get() + 1) % 5);
		minecraft.resizeGui();
		button.setMessage(Component.literal(scaleLabel()));
	}
}
