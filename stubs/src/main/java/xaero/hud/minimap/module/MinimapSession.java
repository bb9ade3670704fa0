// Stand-in for Xaero's MinimapSession: the minimap of the current world — its size, visibility options and processor.
package xaero.hud.minimap.module;

import xaero.common.HudMod;
import xaero.common.minimap.MinimapProcessor;
import xaero.hud.gui.util.GuiUtils;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.lib.client.config.ClientConfigManager;

public class MinimapSession {
	private final MinimapProcessor processor = new MinimapProcessor();
	private float scale = 1.0F;

	private static ClientConfigManager config() {
		return HudMod.INSTANCE.getHudConfigs().getClientConfigManager();
	}

	/** Refreshes what the next frame needs (here: the size scale from the config). */
	public void prePotentialRender() {
		scale = GuiUtils.getMinimapScale(config());
	}

	/** The map's side in GUI pixels. */
	public int getWidth(double guiScale) {
		return Math.round((processor.isEnlargedMap() ? 160.0F : 80.0F) * scale);
	}

	public boolean isActive() {
		return BuiltInHudModules.MINIMAP.isActive(config());
	}

	public boolean getHideMinimapUnderF3() {
		return config().getBoolean("hide_minimap_under_f3", true);
	}

	public boolean getHideMinimapUnderScreen() {
		return config().getBoolean("hide_minimap_under_screen", true);
	}

	public MinimapProcessor getProcessor() {
		return processor;
	}
}
