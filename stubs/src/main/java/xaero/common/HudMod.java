// Stand-in for Xaero's minimap's HudMod: the mod's main object; its client side counts as loaded when the loader found "xaerominimap".
package xaero.common;

import net.fabricmc.loader.api.FabricLoader;
import xaero.lib.client.config.ClientConfigManager;

public class HudMod {
	public static final HudMod INSTANCE = new HudMod();

	private final HudConfigs configs = new HudConfigs();

	public boolean isLoadedClient() {
		return FabricLoader.getInstance().isModLoaded("xaerominimap");
	}

	public HudConfigs getHudConfigs() {
		return configs;
	}

	/** Holds the client config manager that XaeroCompat looks up by name. */
	public static class HudConfigs {
		private final ClientConfigManager clientConfigManager = new ClientConfigManager();

		public ClientConfigManager getClientConfigManager() {
			return clientConfigManager;
		}
	}
}
