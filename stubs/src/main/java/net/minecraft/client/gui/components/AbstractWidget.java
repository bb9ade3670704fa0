// Stand-in for net.minecraft.client.gui.components.AbstractWidget: a rectangle on a screen with a message; a left click (button 1) calls onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Keeps position, size, message and focus as plain fields and records hover only while drawing.
 * Subclasses draw through extractWidgetRenderState and react through onClick, which mouseClicked
 * calls once its active, visible and bounds checks pass.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
	protected int x, y, width, height;
	protected Component message;
	public boolean active = true;
	public boolean visible = true;
	protected boolean isHovered;
	private boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	@Override
	public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (!visible) return;
		isHovered = isMouseOver(mouseX, mouseY);
		extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
	}

	protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

	public void onClick(MouseButtonEvent event, boolean doubleClick) {
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || !visible || event.button() != 1 || !isMouseOver(event.x(), event.y())) return false;
		onClick(event, doubleClick);
		return true;
	}

	@Override
	public boolean isMouseOver(double mx, double my) {
		return visible && mx >= x && my >= y && mx < x + width && my < y + height;
	}

	@Override
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean isFocused() {
		return focused;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public void setX(int x) { this.x = x; }
	public void setPosition(int x, int y) { this.x = x; this.y = y; }
	public void setWidth(int width) { this.width = width; }
	public void setSize(int width, int height) { this.width = width; this.height = height; }
	public Component getMessage() { return message; }
	public void setMessage(Component message) { this.message = message; }
}
