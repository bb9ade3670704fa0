// Stand-in for Litematica's main menu: a plain screen that goes back to its parent when closed.
package fi.dy.masa.litematica.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiMainMenu extends Screen {
	private Screen parent;

	public GuiMainMenu() {
		super(Component.literal("Litematica"));
	}

	public GuiMainMenu setParent(Screen parent) {
		this.parent = parent;
		return this;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
