// Stand-in for Xaero's GuiUtils: the minimap's size factor (XaeroScaleMixin scales getMinimapScale's result).
package xaero.hud.gui.util;

import xaero.lib.client.config.ClientConfigManager;

public final class GuiUtils {
	private GuiUtils() {
	}

	public static float getMinimapScale(ClientConfigManager config) {
		return config.getFloat("minimap_scale", 1.0F);
	}
}
