// Stand-in for net.minecraft.client.gui.components.Button: a labelled button; a left click or Enter calls its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Draws a flat grey box with centred text instead of Minecraft's button sprites; clicks and key
 * presses both end in onPress.
 */
public class Button extends AbstractWidget {
	public static final int DEFAULT_WIDTH = 150, DEFAULT_HEIGHT = 20;
	protected final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	public void onPress() {
		onPress.onPress(this);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		onPress();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!active || !visible || !isFocused() || event.key() != 40 && event.key() != 44) return false;
		onPress();
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(x, y, x + width, y + height, !active ? 0xFF2A2A2A : isHovered || isFocused() ? 0xFF6A6A6A : 0xFF4A4A4A);
		g.outline(x, y, width, height, isHovered || isFocused() ? 0xFFFFFFFF : 0xFF000000);
		var font = Minecraft.getInstance().font;
		g.centeredText(font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x, y, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		/**
		 * Every built button sits at 0,0 and is 150 by 20, since this Builder has no pos, size or
		 * bounds setters, unlike Minecraft's.
		 */
		public Button build() {
			return new Button(x, y, width, height, message, onPress);
		}
	}
}
