// Stand-in for net.minecraft.client.input.MouseButtonInfo: a mouse button (1 left, 2 middle, 3 right) and SDL modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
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
