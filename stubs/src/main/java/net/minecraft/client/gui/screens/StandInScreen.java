// Stand-in game only: the plain form of the game's own menus — a title, a column of buttons, and Done back to the screen before.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class StandInScreen extends Screen {
	protected final Screen lastScreen;
	private final List<Button> column = new ArrayList<>();

	protected StandInScreen(Component title, Screen lastScreen) {
		super(title);
		this.lastScreen = lastScreen;
	}

	public Screen getLastScreen() {
		return lastScreen;
	}

	/** The buttons of this menu, top to bottom (Done is added after them). */
	protected void addButtons() {
	}

	protected Button button(String label, Button.OnPress onPress) {
		Button button = Button.builder(Component.literal(label), onPress).build();
		column.add(button);
		return addRenderableWidget(button);
	}

	protected boolean hasDoneButton() {
		return true;
	}

	@Override
	protected void init() {
		column.clear();
		addButtons();
		if (hasDoneButton()) button("Done", b -> onClose());
		int y = Math.max(40, height / 2 - column.size() * 12);
		for (Button button : column) {
			button.setPosition(width / 2 - 100, y);
			button.setSize(200, 20);
			y += 24;
		}
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(lastScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
	}
}
