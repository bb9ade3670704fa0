// Stand-in for net.minecraft.client.input.KeyEvent: a key press in the host's numbering (SDL scancodes, SDL modifier bits).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
	/**
	 * Tests SDL's two shift bits, not GLFW's one.
	 */
	public boolean hasShiftDown() {
		return (modifiers & 0x3) != 0;
	}

	public boolean hasControlDown() {
		return (modifiers & 0xC0) != 0;
	}

	public boolean hasAltDown() {
		return (modifiers & 0x300) != 0;
	}
}
