// Stand-in for Xaero's minimap position editor: a plain screen that goes back to its parent when closed.
package xaero.common.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiEditMode extends Screen {
	private final Screen parent;

	public GuiEditMode(Screen parent) {
		super(Component.literal("Xaero's Minimap Edit Mode"));
		this.parent = parent;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
