// Stand-in for Litematica's Configs: the options the mod mirrors, with Litematica's defaults.
package fi.dy.masa.litematica.config;

import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed;

/**
 * Declares only five of Litematica's many options.
 */
public final class Configs {
	private Configs() {
	}

	public static final class Generic {
		private Generic() {
		}

		public static final ConfigBoolean EASY_PLACE_MODE = new ConfigBoolean("easyPlaceMode", false);
		public static final ConfigBoolean PICK_BLOCK_ENABLED = new ConfigBoolean("pickBlockEnabled", true);
		public static final ConfigBoolean PLACEMENT_RESTRICTION = new ConfigBoolean("placementRestriction", false);
		public static final ConfigBoolean TOOL_ITEM_ENABLED = new ConfigBoolean("toolItemEnabled", true);
	}

	public static final class Visuals {
		private Visuals() {
		}

		public static final ConfigBooleanHotkeyed ENABLE_RENDERING = new ConfigBooleanHotkeyed("enableRendering", true);
	}
}
