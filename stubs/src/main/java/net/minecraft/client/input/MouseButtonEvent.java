// Stand-in for net.minecraft.client.input.MouseButtonEvent: a click at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
	public int button() {
		return buttonInfo.button();
	}

	public boolean hasAltDown() {
		return buttonInfo.hasAltDown();
	}
}
