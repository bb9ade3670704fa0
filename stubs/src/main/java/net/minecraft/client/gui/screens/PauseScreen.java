// Stand-in for net.minecraft.client.gui.screens.PauseScreen: the game menu (or, without the menu, only the paused state).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends StandInScreen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"), null);
		this.showPauseMenu = showPauseMenu;
	}

	public boolean showsPauseMenu() {
		return showPauseMenu;
	}

	@Override
	protected void addButtons() {
		// Only three buttons, unlike Minecraft's game menu, which also offers advancements,
		// statistics and opening to LAN.
		if (!showPauseMenu) return;
		button("Back to Game", b -> onClose());
		button("Options...", b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)));
		button(minecraft.isLocalServer() ? "Save and Quit to Title" : "Disconnect", b -> minecraft.disconnect(new TitleScreen(), false));
	}

	@Override
	protected boolean hasDoneButton() {
		return false;
	}
}
