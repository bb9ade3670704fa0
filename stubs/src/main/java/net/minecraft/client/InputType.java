// Stand-in for net.minecraft.client.InputType: whether the last input came from the keyboard or the mouse.
package net.minecraft.client;

public enum InputType {
	NONE, MOUSE, KEYBOARD_ARROW, KEYBOARD_TAB;

	public boolean isKeyboard() {
		return this == KEYBOARD_ARROW || this == KEYBOARD_TAB;
	}
}
