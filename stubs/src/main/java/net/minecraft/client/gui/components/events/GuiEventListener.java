// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener: something on a screen that takes input.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Every default does nothing and returns false, meaning not handled, so implementers override only
 * what they use.
 */
public interface GuiEventListener {
	default void mouseMoved(double x, double y) {
	}

	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return false;
	}

	default boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return false;
	}

	default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		return false;
	}

	default boolean keyPressed(KeyEvent event) {
		return false;
	}

	default boolean keyReleased(KeyEvent event) {
		return false;
	}

	default boolean charTyped(CharacterEvent event) {
		return false;
	}

	default boolean isMouseOver(double x, double y) {
		return false;
	}

	default void setFocused(boolean focused) {
	}

	default boolean isFocused() {
		return false;
	}
}
