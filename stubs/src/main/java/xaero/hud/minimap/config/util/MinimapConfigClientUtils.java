// Stand-in for Xaero's MinimapConfigClientUtils: the minimap size picked automatically (XaeroAutoSizeMixin adjusts the scale it reads).
package xaero.hud.minimap.config.util;

import xaero.hud.gui.util.GuiUtils;
import xaero.lib.client.config.ClientConfigManager;

public final class MinimapConfigClientUtils {
	private MinimapConfigClientUtils() {
	}

	/** A side of 80 GUI pixels at scale 1, smaller on a small screen. */
	public static int getAutoMinimapSize(ClientConfigManager config, int screenHeight) {
		float scale = GuiUtils.getMinimapScale(config);
		return Math.max(40, Math.min(Math.round(80 * scale), screenHeight / 3));
	}
}
