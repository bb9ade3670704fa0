// Stand-in for Xaero's minimap settings screen: a plain screen with a "Change Position" button (opens GuiEditMode) that goes back to {@code escape} when closed.
package xaero.common.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiMinimapSettings extends Screen {
	/** Where closing leads; XaeroCompat sets it by name. */
	public Screen escape;

	public GuiMinimapSettings(Screen parent) {
		super(Component.literal("Xaero's Minimap Settings"));
		this.escape = parent;
	}

	@Override
	protected void init() {
		Button change = addRenderableWidget(Button.builder(Component.literal("Change Position"), b -> minecraft.gui.setScreen(new GuiEditMode(this))).build());
		change.setPosition(width / 2 - 75, height / 2 - 10);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(escape);
	}
}
