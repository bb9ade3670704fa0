// Stand-in for net.minecraft.client.input.MouseButtonInfo: a mouse button (1 left, 2 middle, 3 right) and SDL modifier bits.
package net.minecraft.client.input;

/**
 * The game's buttons count from 0 instead.
 */
public record MouseButtonInfo(int button, int modifiers) {
	public boolean hasAltDown() {
		return (modifiers & 0x300) != 0;
	}
}
