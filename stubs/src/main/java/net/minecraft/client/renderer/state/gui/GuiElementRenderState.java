// Stand-in for net.minecraft.client.renderer.state.gui.GuiElementRenderState: only the members this project calls.
package net.minecraft.client.renderer.state.gui;

public interface GuiElementRenderState {
}
