// Stand-in for net.minecraft.client.gui.screens.DeathScreen: "You Died!" with the cause, Respawn and Title Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class DeathScreen extends StandInScreen {
	private final Component causeOfDeath;
	private final boolean hardcore;

	public DeathScreen(Component causeOfDeath, boolean hardcore) {
		super(Component.literal(hardcore ? "Game Over!" : "You Died!"), null);
		this.causeOfDeath = causeOfDeath;
		this.hardcore = hardcore;
	}

	@Override
	protected void addButtons() {
		// The server respawns the player with full health.
		if (!hardcore) button("Respawn", b -> {
			// Restores health on the client and closes at once, unlike Minecraft, which asks the
			// server to respawn and enables the buttons only after a short delay.
			minecraft.player.setHealth(minecraft.player.getMaxHealth());
			minecraft.gui.setScreen(null);
		});
		button("Title Screen", b -> minecraft.disconnect(new TitleScreen(), false));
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

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		if (causeOfDeath != null) graphics.centeredText(font, causeOfDeath, width / 2, 30, 0xFFFFFFFF);
	}
}
