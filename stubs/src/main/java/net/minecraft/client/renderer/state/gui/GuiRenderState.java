// Stand-in for net.minecraft.client.renderer.state.gui.GuiRenderState: takes GUI elements; here each is drawn at once by its sink.
package net.minecraft.client.renderer.state.gui;

import java.util.function.Consumer;

public class GuiRenderState {
	private final Consumer<GuiElementRenderState> sink;

	public GuiRenderState(Consumer<GuiElementRenderState> sink) { this.sink = sink; }

	public void addGuiElement(GuiElementRenderState element) { sink.accept(element); }
}
