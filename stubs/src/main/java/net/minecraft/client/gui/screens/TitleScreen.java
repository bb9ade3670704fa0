// Stand-in for net.minecraft.client.gui.screens.TitleScreen: the main menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/**
 * Only four buttons, each opening its menu with this screen to go back to; the game's main menu
 * has further buttons and draws a logo and splash text.
 */
public class TitleScreen extends StandInScreen {
	public TitleScreen() {
		super(Component.literal("Minecraft"), null);
	}

	@Override
	protected void addButtons() {
		button("Singleplayer", b -> minecraft.gui.setScreen(new SelectWorldScreen(this)));
		button("Multiplayer", b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this)));
		button("Options...", b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)));
		button("Quit Game", b -> minecraft.stop());
	}

	@Override
	protected boolean hasDoneButton() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
