// Stand-in for net.minecraft.client.gui.components.DebugScreenOverlay: the F3 screen, toggled by F3 (scancode 60).
package net.minecraft.client.gui.components;

/**
 * Only flips a flag; nothing here draws the debug screen.
 */
public class DebugScreenOverlay {
	private boolean shown;

	public boolean showDebugScreen() {
		return shown;
	}

	public void toggleOverlay() {
		shown = !shown;
	}
}
