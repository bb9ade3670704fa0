// Stand-in for Iris's shader pack screen: a plain screen that goes back to its parent when closed.
package net.irisshaders.iris.gui.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShaderPackScreen extends Screen {
	private final Screen parent;

	public ShaderPackScreen(Screen parent) {
		super(Component.literal("Shader Packs"));
		this.parent = parent;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
